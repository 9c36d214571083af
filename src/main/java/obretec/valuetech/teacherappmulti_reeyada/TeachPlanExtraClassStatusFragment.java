/*
 * Shows the teacher's extra-class requests and whether each was approved or rejected. onCreateView
 * opens the local database and starts getExtraClassDetailsFromServer, whose background step calls
 * getExtraClassDetails to replace the tp_extra_class table with the server's rows. Back on the
 * main thread, populateDetails reads that table and inflates one item view per row into
 * llTpHolder. Chapter text is pulled out of each row's plan_data using the key names in
 * tp_json_keys, a table this fragment only reads and TeachPlanPendingListFragment fills. The back
 * button puts the pending list into the child container of this fragment's own layout.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class TeachPlanExtraClassStatusFragment extends Fragment {

    /**
     * Set in onAttach; getExtraClassDetails reads it on the background thread to build
     * PrefManager, which supplies the teacher and academic ids for the request URL.
     */
    Context con;
    LinearLayout llTpHolder;
    TextView lblNoRecords;
    CommonClass cc;
    /**
     * Opened fresh in every onCreateView and closed in onDestroyView, so each view gets its own
     * adapter and db handle.
     */
    DatabaseAdapter dba;
    /**
     * Shared by the background insert step and the main-thread render step; onPostExecute checks
     * isOpen before rendering.
     */
    SQLiteDatabase db;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        con = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empties the parent container before this layout is inflated into it; unlike
        // TeachPlanPendingListFragment, there is no check on the container's id.
        if (container != null) {
            container.removeAllViews();
        }

        View view = inflater.inflate(R.layout.tp_pending_list, container, false);

        dba = new DatabaseAdapter(getActivity());
        db = dba.getWritableDatabase();

        cc = new CommonClass(getActivity());

        llTpHolder = view.findViewById(R.id.llTpProgressHolder);
        lblNoRecords = view.findViewById(R.id.lblNoRecordsInTpPending);

        ImageView btnBack = view.findViewById(R.id.btnBackInTpPending);
        btnBack.setVisibility(View.VISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target container scTeachPlanDetailsInTpPending lies inside this fragment's
                // own tp_pending_list layout. The pending list is therefore hosted by this
                // fragment's child fragment manager instead of replacing this fragment, and each
                // switch between the two screens nests one level deeper.
                TeachPlanPendingListFragment pf = new TeachPlanPendingListFragment();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.scTeachPlanDetailsInTpPending, pf);
                transaction.commit();
            }
        });

        llTpHolder.removeAllViews();

        // call api and get data
        new getExtraClassDetailsFromServer().execute();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        dba.close();
    }

    /**
     * Rebuilds the list only from tp_extra_class, so it shows whatever the last
     * getExtraClassDetails left there, and it must run on the main thread because it inflates and
     * adds views. An empty table or a detached fragment shows the no-records label. A
     * JSONException from plan_data or approved_details ends the loop: rows already added stay and
     * later rows are not shown. The finally block closes the cursor on both paths.
     */
    void populateDetails() {
        Cursor c = null;
        try {
            llTpHolder.removeAllViews();

            c = db.rawQuery("SELECT * FROM tp_extra_class", null);
            // getActivity() is needed because rows are inflated with the activity's inflater; when
            // it is null the else branch runs and shows the no-records label even if rows exist.
            if (c.getCount() != 0 && getActivity() != null) {
                lblNoRecords.setVisibility(View.GONE);

                c.moveToFirst();
                do {
                    // Inflated with a null parent, so the item root's layout_* attributes are
                    // dropped and addView gives it default layout params.
                    View view = getActivity().getLayoutInflater().inflate(R.layout.item_tp_extra_class_status, null);

                    TextView lblChapter = view.findViewById(R.id.lblChapterInTpExtraStatusItem);
                    TextView lblPageNumber = view.findViewById(R.id.lblPageNumberInTpExtraStatusItem);
                    ImageView imgStatus = view.findViewById(R.id.imgStatusInTpExtraStatusItem);
                    TextView lblGrade = view.findViewById(R.id.lblGradeInTpExtraStatusItem);
                    TextView lblSection = view.findViewById(R.id.lblSectionInTpExtraStatusItem);
                    TextView lblSubject = view.findViewById(R.id.lblSubjectInTpExtraStatusItem);
                    TextView lblDate = view.findViewById(R.id.lblDateInTpExtraStatusItem);
                    TextView lblApprovedName = view.findViewById(R.id.lblApprovedNameInTpExtraStatusItem);
                    TextView lblApprovedDate = view.findViewById(R.id.lblApprovedDateInTpExtraStatusItem);

                    String plan_data = c.getString(c.getColumnIndex("plan_data"));
                    String class_name = c.getString(c.getColumnIndex("class_name"));
                    String section_name = c.getString(c.getColumnIndex("section_name"));
                    String subject_name = c.getString(c.getColumnIndex("subject_name"));
                    String added_on = c.getString(c.getColumnIndex("added_on"));
                    String page_no = c.getString(c.getColumnIndex("page_no"));
                    String status = c.getString(c.getColumnIndex("status"));
                    String approved_details = c.getString(c.getColumnIndex("approved_details"));

                    lblPageNumber.setText(String.format("%s %s", getString(R.string.page), page_no));

                    // added_on is read with the pattern yyyy-MM-dd HH:mm:ss and written with
                    // yyyy-MM-dd, so only the date part is shown.
                    String date = cc.stringToDate(added_on, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                    lblGrade.setText(class_name);
                    lblSection.setText(section_name);
                    lblSubject.setText(subject_name);
                    lblDate.setText(date);

                    StringBuilder sb_plan_data = new StringBuilder();

                    // plan_data must be a JSON array of objects. For each object, every key stored
                    // in tp_json_keys is looked up, but only the value of the key named chapter
                    // (in any case) is appended, with no separator. For example,
                    // [{"chapter":"A"},{"chapter":"B"}] with one key row "chapter" gives "AB".
                    // With no chapter row in tp_json_keys the label stays empty, and optString
                    // yields "" for an object lacking that key.
                    JSONArray jsonArray = new JSONArray(plan_data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // The key table is queried again for every plan object of every row, and
                        // each of these cursors is closed before the next object.
                        Cursor c2 = db.rawQuery("SELECT key_name FROM tp_json_keys", null);
                        if (c2.getCount() != 0) {
                            c2.moveToFirst();
                            do {
                                String key_name = c2.getString(c2.getColumnIndex("key_name"));
                                String key_value = jsonObject.optString(c2.getString(c2.getColumnIndex("key_name")));

                                if (key_name.equalsIgnoreCase("chapter")) {
                                    sb_plan_data.append(key_value);
                                }
                            } while (c2.moveToNext());
                        }
                        c2.close();
                    }

                    lblChapter.setText(sb_plan_data.toString());

                    // status "2" = approved, "3" = rejected, anything else hides the status icon
                    if (status.equals("2")) {
                        StringBuilder sb_approved_details = new StringBuilder();

                        // approved_details is parsed only for status "2". It was stored with
                        // optString, so a row without it holds an empty string, which JSONArray
                        // rejects with a JSONException.
                        JSONArray jsonArray2 = new JSONArray(approved_details);
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            JSONObject jsonObject = jsonArray2.getJSONObject(i);

                            String approved_date = jsonObject.getString("approved_date");
                            String start_time = jsonObject.getString("start_time");
                            String end_time = jsonObject.getString("end_time");

                            String start_time_am_pm = cc.stringToDate(start_time, "HH:mm:ss", "hh:mm a");
                            String end_time_am_pm = cc.stringToDate(end_time, "HH:mm:ss", "hh:mm a");

                            // Each approval entry becomes one line of the form "approved_date
                            // (start - end)", with both times converted from HH:mm:ss to hh:mm a;
                            // a newline follows every entry, including the last.
                            sb_approved_details.append(approved_date)
                                    .append(" (")
                                    .append(start_time_am_pm)
                                    .append(" - ")
                                    .append(end_time_am_pm)
                                    .append(")")
                                    .append("\n");
                        }

                        lblApprovedDate.setText(sb_approved_details.toString());

                        // first make items visible
                        lblApprovedDate.setVisibility(View.VISIBLE);
                        lblApprovedName.setVisibility(View.VISIBLE);
                        imgStatus.setVisibility(View.VISIBLE);

                        // then set image type
                        imgStatus.setImageResource(R.mipmap.accepted);
                    } else if (status.equals("3")) {
                        // For a rejection only the icon is shown; the approver name and dates are
                        // hidden because no approved_details are read for this status.
                        imgStatus.setVisibility(View.VISIBLE);

                        imgStatus.setImageResource(R.mipmap.rejected);

                        lblApprovedDate.setVisibility(View.GONE);
                        lblApprovedName.setVisibility(View.GONE);
                    } else {
                        imgStatus.setVisibility(View.GONE);
                        lblApprovedDate.setVisibility(View.GONE);
                        lblApprovedName.setVisibility(View.GONE);
                    }

                    llTpHolder.addView(view);
                } while (c.moveToNext());
            } else {
                llTpHolder.removeAllViews();
                lblNoRecords.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Shows a progress dialog that the user cannot cancel (last argument false) while the request
     * runs. Every exception from the fetch is caught, so onPostExecute always runs and renders
     * whatever the table then holds.
     */
    public class getExtraClassDetailsFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {

            //Initialize progressdialog and with message
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                getExtraClassDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            authProgressDialog.dismiss();

            // Skips populateDetails when db is no longer open, for example after onDestroyView
            // closed the adapter while the request was still running.
            if (db.isOpen()) {
                populateDetails();
            }
        }
    }

    /**
     * Makes a blocking network call, so it is only run from doInBackground. The URL is Config.ip
     * plus the extraClassRequestStatus path with teacher_id and ac_id segments taken from
     * PrefManager.
     */
    void getExtraClassDetails() {
        try {

            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url, jsonStr;

            url = Config.ip + "TeachPlan_api/extraClassRequestStatus/teacher_id/" + new PrefManager(con).getEmp_id() + "/ac_id/" + new PrefManager(con).getAc_Id();

            // Making a request to url and getting response
            jsonStr = jsonfunctions.makeServiceCall(url, 1);

            // The table is cleared before the response is checked. A null response, unparseable
            // JSON or a responsecode other than "1" therefore leaves it empty, and the list shows
            // the no-records label. No transaction is used, so a getString failure partway through
            // the loop keeps the rows inserted before it.
            db.delete("tp_extra_class", null, null);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String responseCode = jsonObj.getString("responsecode");

                    if (responseCode.equals("1")) {
                        JSONArray resultArr = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < resultArr.length(); i++) {
                            JSONObject jsonObject = resultArr.getJSONObject(i);

                            ContentValues initialValues = new ContentValues();
                            // getString throws JSONException for an absent field, while
                            // approved_details below uses optString, so requests without approval
                            // data are still stored.
                            initialValues.put("ex_id", jsonObject.getString("ex_id"));
                            initialValues.put("class_needed", jsonObject.getString("class_needed"));
                            initialValues.put("status", jsonObject.getString("status"));
                            initialValues.put("added_on", jsonObject.getString("added_on"));
                            initialValues.put("page_no", jsonObject.getString("page_no"));
                            initialValues.put("subject_name", jsonObject.getString("subject_name"));
                            initialValues.put("plan_data", jsonObject.getString("plan_data"));

                            initialValues.put("class_name", jsonObject.getString("class_name"));
                            initialValues.put("section_name", jsonObject.getString("section_name"));
                            initialValues.put("approved_details", jsonObject.optString("approved_details"));

                            db.insert("tp_extra_class", null, initialValues);
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
