/*
 * Lists the teacher's pending teaching plans and leads to the combine, extra-class request and
 * request-history screens. onCreateView starts getTeachPlanPendingDetailsFromServer, whose
 * background step refreshes tp_json_keys through getTeachPlanKeys and then tp_pending_plans
 * through getTeachPlanPendingDetails. onPostExecute then calls populateTeachPlanDetails, which
 * builds one item view per stored plan. The keys must be stored before rendering, because each
 * plan's chapter text is found by looking those key names up in plan_data. Each following screen
 * is placed in scTeachPlanDetailsInTpPending through this fragment's child fragment manager, with
 * its inputs passed as string arguments.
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
import android.widget.Button;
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

public class TeachPlanPendingListFragment extends Fragment {

    /**
     * Set in onAttach; the background fetches use it to build PrefManager for the branch,
     * division, teacher and academic ids in their URLs.
     */
    Context con;
    LinearLayout llTpHolder;
    TextView lblNoRecords;
    ImageView imgHistory;
    CommonClass cc;
    DatabaseAdapter dba;
    /**
     * Opened once per fragment instance: the null check in onCreateView keeps the same handle when
     * the view is recreated, and this class does not close it.
     */
    SQLiteDatabase db;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        con = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears what the child container (scTeachPlanDetailsInTpPending) still holds before this layout
        // is shown; as a ViewPager page the container is the pager, whose other pages stay. inflate passes
        // false because the fragment manager attaches the returned view.
        if (container != null && container.getId() == R.id.scTeachPlanDetailsInTpPending) {
            container.removeAllViews();
        }

        View view = inflater.inflate(R.layout.tp_pending_list, container, false);

        if (db == null) {
            dba = new DatabaseAdapter(getActivity());
            db = dba.getWritableDatabase();
        }

        cc = new CommonClass(getActivity());

        llTpHolder = view.findViewById(R.id.llTpProgressHolder);
        lblNoRecords = view.findViewById(R.id.lblNoRecordsInTpPending);
        // Opens TeachPlanExtraClassStatusFragment in the child container; that screen reads the
        // tp_json_keys rows stored by getTeachPlanKeys here.
        imgHistory = view.findViewById(R.id.btnHistoryInTpPending);

        imgHistory.setVisibility(View.VISIBLE);
        imgHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TeachPlanExtraClassStatusFragment tp = new TeachPlanExtraClassStatusFragment();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.scTeachPlanDetailsInTpPending, tp);
                transaction.commit();
            }
        });

        // call api
        new getTeachPlanPendingDetailsFromServer().execute();

        return view;
    }

    /**
     * Both fetches run in order on one background thread behind a progress dialog the user cannot
     * cancel. Each fetch catches its own exceptions, so a failed key fetch does not stop the
     * pending-plan fetch, and onPostExecute always renders from the tables.
     */
    public class getTeachPlanPendingDetailsFromServer extends AsyncTask<Void, Void, Void> {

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
                // Keys are fetched first because populateTeachPlanDetails needs them to extract
                // the chapter text from plan_data.
                getTeachPlanKeys();

                getTeachPlanPendingDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            authProgressDialog.dismiss();

            // Renders whatever the tables hold after this refresh, which can be the previous plans
            // if getTeachPlanPendingDetails kept them.
            populateTeachPlanDetails();
        }
    }

    /**
     * Rebuilds llTpHolder from tp_pending_plans and wires both buttons of each row. An empty table
     * or a detached fragment shows the no-records label. A JSONException from any plan_data stops
     * the loop with earlier rows kept; the catch block closes the cursor on that path and the
     * close after the loop covers the normal path.
     */
    void populateTeachPlanDetails() {
        Cursor c = null;
        try {
            llTpHolder.removeAllViews();

            c = db.rawQuery("SELECT * FROM tp_pending_plans", null);
            if (c.getCount() != 0 && getActivity() != null) {
                lblNoRecords.setVisibility(View.GONE);

                c.moveToFirst();
                do {
                    View view = getActivity().getLayoutInflater().inflate(R.layout.item_tp_pending, null);

                    TextView lblTime = view.findViewById(R.id.lblTimeInTPPendingItem);
                    TextView lblChapter = view.findViewById(R.id.lblChapterInTPPendingItem);
                    TextView lblPageNumber = view.findViewById(R.id.lblPageNumberInTPPendingItem);
                    Button btnRequestFor = view.findViewById(R.id.btnRequestForInTPPendingItem);
                    Button btnCombine = view.findViewById(R.id.btnCombineForInTPPendingItem);
                    TextView lblGrade = view.findViewById(R.id.lblGradeInTPPendingItem);
                    TextView lblSection = view.findViewById(R.id.lblSectionInTPPendingItem);
                    TextView lblSubject = view.findViewById(R.id.lblSubjectInTPPendingItem);
                    TextView lblDate = view.findViewById(R.id.lblDateInTPPendingItem);

                    String start_time = c.getString(c.getColumnIndex("start_time"));
                    String end_time = c.getString(c.getColumnIndex("end_time"));
                    String plan_data = c.getString(c.getColumnIndex("plan_data"));
                    String class_name = c.getString(c.getColumnIndex("class_name"));
                    String section_name = c.getString(c.getColumnIndex("section_name"));
                    String subject_name = c.getString(c.getColumnIndex("subject_name"));
                    String subject_id = c.getString(c.getColumnIndex("subject_id"));
                    String date = c.getString(c.getColumnIndex("date"));
                    String page_no = c.getString(c.getColumnIndex("page_no"));
                    String progress_id = c.getString(c.getColumnIndex("progress_id"));
                    String class_id = c.getString(c.getColumnIndex("class_id"));
                    String section_id = c.getString(c.getColumnIndex("section_id"));

                    // Both times go from HH:mm:ss to hh:mm a. The resulting lblTime text, "start -
                    // end", is what the buttons later pass as old_time or time, not the raw stored
                    // values.
                    String start_time_am_pm = cc.stringToDate(start_time, "HH:mm:ss", "hh:mm a");
                    String end_time_am_pm = cc.stringToDate(end_time, "HH:mm:ss", "hh:mm a");
                    lblTime.setText(String.format("%s - %s", start_time_am_pm, end_time_am_pm));

                    lblGrade.setText(class_name);
                    lblSection.setText(section_name);
                    lblSubject.setText(subject_name);
                    lblDate.setText(date);
                    lblPageNumber.setText(String.format("%s %s", getString(R.string.page), page_no));

                    StringBuilder sb_plan_data = new StringBuilder();

                    // Same chapter extraction as the extra-class status screen: for each plan
                    // object only the value of the key named chapter (in any case) is appended,
                    // with no separator, so [{"chapter":"A"},{"chapter":"B"}] becomes "AB". A
                    // duplicate chapter row in tp_json_keys would append each value twice.
                    JSONArray jsonArray = new JSONArray(plan_data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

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

                    // Each listener captures this iteration's own locals (sb_plan_data, page_no,
                    // progress_id and others), so every row's buttons carry that row's values.
                    // sb_plan_data is read at click time, after the extraction loop above has
                    // completed it.
                    btnCombine.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                Fragment fragment = new TeachPlanCombineFragment();
                                Bundle args = new Bundle();
                                args.putString("subject_id", subject_id);
                                // The combine screen receives the plan's current chapter, page and
                                // time as old_* values, plus subject_id, progress_id and date.
                                args.putString("old_chap", sb_plan_data.toString());
                                args.putString("old_page", page_no);
                                args.putString("old_time", lblTime.getText().toString());
                                args.putString("progress_id", progress_id);
                                args.putString("date", date);
                                fragment.setArguments(args);

                                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                                transaction.replace(R.id.scTeachPlanDetailsInTpPending, fragment);
                                transaction.commit();
                            }
                        }
                    });

                    btnRequestFor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                // The request screen receives the display names of grade, section
                                // and subject together with their ids, the chapter, date,
                                // formatted time and progress_id.
                                Fragment fragment = new TeachPlanExtraClassRequestFragment();
                                Bundle args = new Bundle();
                                args.putString("chapter", sb_plan_data.toString());
                                args.putString("grade", class_name);
                                args.putString("section", section_name);
                                args.putString("subject", subject_name);
                                args.putString("date", date);
                                args.putString("time", lblTime.getText().toString());
                                args.putString("subject_id", subject_id);
                                args.putString("class_id", class_id);
                                args.putString("section_id", section_id);
                                args.putString("progress_id", progress_id);
                                fragment.setArguments(args);

                                // The new fragment replaces whatever this fragment's child
                                // container holds; the removeAllViews in onCreateView runs only
                                // when a TeachPlanPendingListFragment is itself placed in a
                                // container with this id.
                                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                                transaction.replace(R.id.scTeachPlanDetailsInTpPending, fragment);
                                transaction.commit();
                            }
                        }
                    });

                    llTpHolder.addView(view);
                } while (c.moveToNext());
            } else {
                llTpHolder.removeAllViews();
                lblNoRecords.setVisibility(View.VISIBLE);
            }
            c.close();

        } catch (JSONException e) {
            e.printStackTrace();
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Fetches the plan JSON key names for the stored branch_id and division_id. The table is
     * cleared after the response parses as JSON but before responsecode is checked, so a code
     * other than "1" leaves it empty and every chapter renders blank. A null response or
     * unparseable JSON keeps the old keys. No transaction is used, so a failure partway through
     * keeps the rows inserted so far.
     */
    void getTeachPlanKeys() {
        try {

            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url, jsonStr;

            url = Config.ip + "TeachPlan_api/teachPlanJsonKey/branch_id/" + new PrefManager(con).getBranch_id() + "/division_id/" + new PrefManager(con).getDivision_id();

            // Making a request to url and getting response
            jsonStr = jsonfunctions.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    db.delete("tp_json_keys", null, null);
                    String responseCode = jsonObj.getString("responsecode");
                    if (responseCode.equals("1")) {
                        JSONArray resultArr = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < resultArr.length(); i++) {
                            JSONObject jsonObject = resultArr.getJSONObject(i);

                            ContentValues initialValues = new ContentValues();
                            // One row per key_name, stored exactly as received with no
                            // de-duplication.
                            initialValues.put("key_name", jsonObject.getString("key_name"));
                            db.insert("tp_json_keys", null, initialValues);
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

    /**
     * Fetches the teacher's pending plans by teacher id and academic id. Unlike getTeachPlanKeys,
     * the old rows are replaced only when responsecode is "1" and every insert succeeds; otherwise
     * the previous list stays in place.
     */
    void getTeachPlanPendingDetails() {
        try {

            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url, jsonStr;

            url = Config.ip + "TeachPlan_api/teacherPendingPlans/teacher_id/" + new PrefManager(con).getEmp_id() + "/ac_id/" + new PrefManager(getContext()).getAc_Id();

            // Making a request to url and getting response
            jsonStr = jsonfunctions.makeServiceCall(url, 1);


            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String responseCode = jsonObj.getString("responsecode");

                    if (responseCode.equals("1")) {
                        // The delete sits inside the transaction, so the old plans disappear only
                        // if the whole batch of inserts commits.
                        db.beginTransaction();
                        db.delete("tp_pending_plans", null, null);
                        JSONArray resultArr = jsonObj.getJSONArray("result_arr");
                        // getString throws when any field is missing, and that ends the loop; the
                        // transaction is then rolled back and the earlier list stays.
                        for (int i = 0; i < resultArr.length(); i++) {
                            JSONObject jsonObject = resultArr.getJSONObject(i);

                            ContentValues initialValues = new ContentValues();
                            initialValues.put("progress_id", jsonObject.getString("progress_id"));
                            initialValues.put("subject_id", jsonObject.getString("subject_id"));
                            initialValues.put("plan_id", jsonObject.getString("plan_id"));
                            initialValues.put("plan_data", jsonObject.getString("plan_data"));
                            initialValues.put("page_no", jsonObject.getString("page_no"));
                            initialValues.put("date", jsonObject.getString("date"));
                            initialValues.put("status", jsonObject.getString("status"));
                            initialValues.put("remarks", jsonObject.getString("remarks"));
                            initialValues.put("subject_name", jsonObject.getString("subject_name"));
                            initialValues.put("class_routine_id", jsonObject.getString("class_routine_id"));
                            initialValues.put("class_id", jsonObject.getString("class_id"));
                            initialValues.put("section_id", jsonObject.getString("section_id"));
                            initialValues.put("start_time", jsonObject.getString("start_time"));
                            initialValues.put("end_time", jsonObject.getString("end_time"));
                            initialValues.put("teacher_name", jsonObject.getString("teacher_name"));
                            initialValues.put("class_name", jsonObject.getString("class_name"));
                            initialValues.put("section_name", jsonObject.getString("section_name"));
                            initialValues.put("show_status", jsonObject.getString("show_status"));

                            db.insert("tp_pending_plans", null, initialValues);
                        }
                        // Marks the batch successful, so the endTransaction call in the finally
                        // block commits the delete and inserts instead of rolling them back.
                        db.setTransactionSuccessful();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } finally {
                    // beginTransaction is only reached for responsecode "1". For other codes, or a
                    // parse failure before it, there is no transaction to end, and this check
                    // skips the call.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
