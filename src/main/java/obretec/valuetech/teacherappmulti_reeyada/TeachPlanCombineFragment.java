/*
 * Shows the next-day teach plans for one subject so the teacher can merge a pending lesson into
 * one of them. onCreateView reads the subject and the old lesson details from the arguments, then
 * starts getTPNextDayDetailsFromServer. Its background step fetches the plans and rewrites the
 * local tp_next_day_plans table; back on the UI thread, populateDetails builds one card per row.
 * Tapping a card's submit button stores that card's date in strWhichDate and runs
 * postCombineClassToServer, which posts the date with progress_id and, on responsecode "1",
 * returns to the pending list. The database opened in onCreateView is shared by all these steps
 * and closed in onDestroyView.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class TeachPlanCombineFragment extends Fragment {
    Context con;
    LinearLayout llTpHolder;
    SQLiteDatabase db;
    DatabaseAdapter dba;
    CommonClass cc;
    /**
     * Identifies the pending lesson being merged; it comes from the arguments and is sent with
     * every combine post.
     */
    String progress_id;
    /**
     * strWhichDate is set by a card's click just before the post; the other fields are read from
     * the arguments and shown on every card.
     */
    String strWhichDate,strSubID,strOldChap,strOldPage,strOldTime;
    /**
     * Written on the background thread by postCombineClass and read in onPostExecute; it is set
     * only when a reply parses and is not cleared between posts.
     */
    String response;
    TextView lblNoRecords;

    public TeachPlanCombineFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view that is destroyed before onCreateView assigned the
        // database.
        if (db != null) {
            db.close();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        if (container != null) {
            container.removeAllViews();
        }

        View rootView = inflater.inflate(R.layout.tp_pending_list, container, false);

        // The database opened here is used by both tasks and by populateDetails, and is closed in
        // onDestroyView.
        dba = new DatabaseAdapter(getActivity());
        db = dba.getWritableDatabase();
        cc = new CommonClass(getActivity());

        llTpHolder=(LinearLayout)rootView.findViewById(R.id.llTpProgressHolder);
        lblNoRecords=(TextView)rootView.findViewById(R.id.lblNoRecordsInTpPending);
        ImageView btnBack=(ImageView)rootView.findViewById(R.id.btnBackInTpPending);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back swaps the pending list into this layout's own container through the child
                // manager, not the activity's manager.
                Fragment f1 = new TeachPlanPendingListFragment();
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.scTeachPlanDetailsInTpPending, f1);
                ft.commit();
            }
        });

        llTpHolder.removeAllViews();

        // Without arguments these fields stay null, and string concatenation puts the text "null"
        // into the fetch URL and the post body.
        if(getArguments()!=null) {
            strSubID=getArguments().getString("subject_id");
            strOldChap=getArguments().getString("old_chap");
            strOldPage=getArguments().getString("old_page");
            strOldTime=getArguments().getString("old_time");
            progress_id=getArguments().getString("progress_id");
        }
        // The fetch runs off the UI thread; cards are built only in the task's onPostExecute.
        new getTPNextDayDetailsFromServer().execute();

        return rootView;
    }




    void populateDetails() {
        Cursor c = null;
        try {
            llTpHolder.removeAllViews();
            // Every row is read without a subject filter, because the table has just been refilled
            // for strSubID alone.
            c = db.rawQuery("SELECT * FROM tp_next_day_plans",null);
            // A fragment that was detached while the fetch ran has no activity; it falls into the
            // no-records branch instead of inflating cards.
            if(c.getCount() != 0 && getActivity() != null) {
                lblNoRecords.setVisibility(View.GONE);
                c.moveToFirst();
                do {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View viewHierarchy = inflater.inflate(R.layout.item_tp_combine,null);
                    TextView lblChapter=(TextView)viewHierarchy.findViewById(R.id.lblChapterInTPCombineItem);
                    final TextView lblPageNumber=(TextView) viewHierarchy.findViewById(R.id.lblPageNumberInTPCombineItem);
                    TextView lblTimings=(TextView)viewHierarchy.findViewById(R.id.lblTimingsInTPCombineItem);
                    TextView lblNewChapter=(TextView)viewHierarchy.findViewById(R.id.lblNewChapterInTPCombineItem);
                    TextView lblNewPageNumber=(TextView) viewHierarchy.findViewById(R.id.lblNewPageNumberInTPCombineItem);
                    TextView lblNewTimings=(TextView)viewHierarchy.findViewById(R.id.lblNewTimingsInTPCombineItem);
                    final Button btnSubmit =(Button)viewHierarchy.findViewById(R.id.btnSubmitInTPCombineItem);
                    TextView lblGrade = (TextView)viewHierarchy.findViewById(R.id.lblGradeInTPCombineItem);
                    TextView lblSection = (TextView)viewHierarchy.findViewById(R.id.lblSectionInTPCombineItem);
                    TextView lblSubject = (TextView)viewHierarchy.findViewById(R.id.lblSubjectInTPCombineItem);
                    TextView lblDate = (TextView)viewHierarchy.findViewById(R.id.lblDateInTPCombineItem);
                    // The old lesson's chapter, page and time come from the arguments, so they are
                    // the same on every card.
                    lblChapter.setText(strOldChap);
                    lblPageNumber.setText(getString(R.string.page)+" "+strOldPage);
                    lblTimings.setText(strOldTime);
                    String start_time = c.getString(c.getColumnIndex("start_time"));
                    String end_time = c.getString(c.getColumnIndex("end_time"));
                    String plan_data = c.getString(c.getColumnIndex("plan_data"));
                    String class_name = c.getString(c.getColumnIndex("class_name"));
                    String section_name = c.getString(c.getColumnIndex("section_name"));
                    String subject_name =c.getString(c.getColumnIndex("subject_name"));
                    final String date = c.getString(c.getColumnIndex("date"));
                    String page_no = c.getString(c.getColumnIndex("page_no"));

                    // Converts 24-hour server times to 12-hour text, e.g. "14:30:00" and
                    // "15:15:00" become "02:30 PM - 03:15 PM".
                    lblNewTimings.setText(cc.stringToDate(start_time,"HH:mm:ss","hh:mm a")+" - "+cc.stringToDate(end_time,"HH:mm:ss","hh:mm a"));

                    lblGrade.setText(class_name);
                    lblSection.setText(section_name);
                    lblSubject.setText(subject_name);
                    lblDate.setText(date);
                    lblNewPageNumber.setText(getString(R.string.page)+" "+page_no);

                    StringBuilder sbChapter = new StringBuilder();

                    // plan_data holds a JSON array. For each element, the values are looked up
                    // under every key listed in tp_json_keys, but only the "chapter" key adds
                    // text. Chapters are joined without a separator, so elements with chapters "A"
                    // and "B" show "AB".
                    JSONArray jsonArray = new JSONArray(plan_data);
                    for(int i=0;i<jsonArray.length();i++) {

                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        // The key list is queried again for each array element and closed after
                        // each pass.
                        Cursor cursor1 = db.rawQuery("SELECT key_name FROM tp_json_keys", null);
                        if(cursor1.getCount() !=0) {
                            cursor1.moveToFirst();
                            do {
                                String key_name = cursor1.getString(cursor1.getColumnIndex("key_name"));
                                // optString yields an empty string when the element lacks the key,
                                // so missing chapters add nothing.
                                String key_value = jsonobject.optString(cursor1.getString(cursor1.getColumnIndex("key_name")));

                                if(key_name.equalsIgnoreCase("chapter")) {
                                    sbChapter.append(key_value);
                                }

                            } while (cursor1.moveToNext());
                        }
                        cursor1.close();
                    }
                    lblNewChapter.setText(sbChapter.toString());
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // date is captured per card, so each button posts its own row's date.
                            strWhichDate = date;
                            new postCombineClassToServer().execute();
                        }
                    });
                    llTpHolder.addView(viewHierarchy);
                }while (c.moveToNext());
            }else {
                llTpHolder.removeAllViews();
                lblNoRecords.setVisibility(View.VISIBLE);
            }
            c.close();
        } catch (JSONException e) {
            e.printStackTrace();
            c.close();
        }


    }

    /**
     * Runs on the background thread and posts teacher_id, progress_id and which_date as a form
     * body. response changes only when the reply parses as JSON and contains responsecode;
     * otherwise it keeps its earlier value.
     */
    void postCombineClass() {
        try {
            String strResult = cc.sendPostData("TeachPlan_api/teachPlanCombine", "teacher_id=" + new PrefManager(con).getEmp_id() + "&progress_id=" + progress_id + "&which_date=" + strWhichDate);

            if (strResult != null) {
                JSONObject k1;
                try {
                    k1 = new JSONObject(strResult);
                    response = k1.getString("responsecode");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    public class postCombineClassToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        protected void onPreExecute() {
            // The dialog is indeterminate and cannot be cancelled, so the user waits until
            // onPostExecute dismisses it.
            authProgressDialog = ProgressDialog.show(con, "",
                    getString(R.string.pls_wait), true, false);


        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                postCombineClass();
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        protected void onPostExecute(Void result) {
            authProgressDialog.dismiss();

            // Comparing against the literal avoids a NullPointerException when no response was
            // ever parsed. The activity check skips both outcomes if the fragment was detached
            // during the post.
            if("1".equals(response) && getActivity() != null) {
                Toast.makeText(con, getString(R.string.updateed_success), Toast.LENGTH_SHORT).show();
                // Success swaps in the pending list through the activity's fragment manager,
                // whereas the back button uses the child manager.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                TeachPlanPendingListFragment fragment = new TeachPlanPendingListFragment();
                fragmentTransaction.replace(R.id.scTeachPlanDetailsInTpPending, fragment);
                fragmentTransaction.commit();
            }else if(getActivity() != null){
                cc.showAlertWithTitle(getString(R.string.alert),getString(R.string.went_wrong));
            }

        }

    }


    public class getTPNextDayDetailsFromServer extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                getTPNextDayDetails();
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // The view may have been destroyed and the database closed while the fetch ran;
            // populating then would query a closed database.
            if (db.isOpen()) {
                populateDetails();
            }
        }

    }

    /**
     * Fetches the plans with teacher and subject ids as URL path segments (service call type 1)
     * and mirrors the result array into tp_next_day_plans.
     */
    void getTPNextDayDetails() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String strResult = jsonfunctions.makeServiceCall(Config.ip+"TeachPlan_api/nextDayTeachPlan/teacher_id/"+new PrefManager(con).getEmp_id()+"/subject_id/"+strSubID, 1);
            // The table is emptied before the result is checked. A failed or empty reply therefore
            // leaves no rows, and the screen shows the no-records label.
            db.delete("tp_next_day_plans", null, null);

            if (strResult != null) {
                JSONObject k1;
                try {
                    k1 = new JSONObject(strResult);

                    // Any responsecode other than "1" leaves the table empty.
                    if(k1.getString("responsecode").equals("1")) {
                            JSONArray jsonarray=k1.getJSONArray("result_arr");
                            for(int i=0;i<jsonarray.length();i++) {

                                JSONObject jsonobject=jsonarray.getJSONObject(i);

                        ContentValues cv = new ContentValues();

                        // getString throws if any listed field is absent. This ends the loop, and
                        // rows already inserted are kept.
                        cv.put("progress_id",  jsonobject.getString("progress_id"));
                        cv.put("subject_id", jsonobject.getString("subject_id"));
                        cv.put("plan_id", jsonobject.getString("plan_id"));
                        cv.put("plan_data", jsonobject.getString("plan_data"));
                        cv.put("page_no", jsonobject.getString("page_no"));
                        cv.put("date", jsonobject.getString("date"));
                        cv.put("status", jsonobject.getString("status"));
                        cv.put("remarks",  jsonobject.getString("remarks"));
                        cv.put("subject_name",  jsonobject.getString("subject_name"));
                                cv.put("class_routine_id", jsonobject.getString("class_routine_id"));
                        cv.put("class_id", jsonobject.getString("class_id"));
                        cv.put("section_id", jsonobject.getString("section_id"));
                        cv.put("start_time", jsonobject.getString("start_time"));
                        cv.put("end_time", jsonobject.getString("end_time"));
                        cv.put("teacher_name", jsonobject.getString("teacher_name"));
                        cv.put("class_name", jsonobject.getString("class_name"));
                        cv.put("section_name", jsonobject.getString("section_name"));

                        db.insert("tp_next_day_plans", null, cv);

                            }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

}
