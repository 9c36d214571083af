/*
 * Shows the current branch's semesters, each with its exams nested under it, and passes an exam's
 * id to the host activity when that exam is tapped. On view creation an AsyncTask downloads
 * semesters and then exams on a background thread. It replaces the local "semester" and "exams"
 * tables with them, then on the UI thread reads those tables back to build the cards. The one
 * SQLite handle opened in onCreateView serves both threads and is closed in onDestroyView. The
 * host activity must implement SendExamination.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class ClassTeacherSelectFragment extends Fragment {

    LinearLayout llClassSemester, llDetails, llNoRecords;
    /**
     * Host activity cast in onAttach; populateData's click listeners hand it the tapped exam's id.
     */
    SendExamination sms;
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement SendExamination.
        sms = (SendExamination) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.class_teacher_select, container, false);
        llClassSemester = v.findViewById(R.id.llClassSemester);
        llDetails = v.findViewById(R.id.llDetailsInClassTeacher);
        llNoRecords = v.findViewById(R.id.llNoRecordsInClassTeacher);
        dbh= new DatabaseAdapter(getActivity());
        // Used by the background downloads and by populateData on the UI thread, so it stays open
        // for the life of the view.
        db=dbh.getWritableDatabase();
        cc=new CommonClass(getActivity());

        llClassSemester.removeAllViews();
        // populateData runs only after both downloads finish, in the task's onPostExecute.
        new getClassExamsFromServer().execute();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        db.close();
    }


    /**
     * Runs on the background thread. It builds the URL from the branch and academic-year ids
     * stored in PrefManager, fetches it with makeServiceCall, and rewrites the semester table from
     * result_arr.
     */
    void getSemester(){
        try {
            String url= Config.ip+"Marksheet_api/listSemesters/branch_id/"+new PrefManager(getActivity()).getBranch_id()+"/ac_id/"+new PrefManager(getActivity()).getAc_Id();

            Jsonfunctions sh = new Jsonfunctions();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // The table is cleared once the body parses as JSON, before responsecode is
                    // checked. A reply whose code is not "1" therefore leaves it empty, while a
                    // null or unparseable reply keeps the old rows.
                    db.delete("semester",null,null);

                    // Getting JSON Array node
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");

                        // looping through all semesters
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);

                            ContentValues cv=new ContentValues();
                            // The server's "_id" becomes semester_id, the key that exams rows
                            // point to and populateData joins on.
                            cv.put("semester_id",c.getString("_id"));
                            cv.put("academic_year_id",c.getString("ac_id"));
                            cv.put("semester",c.getString("semester"));
                            db.insert("semester",null,cv);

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
     * Same pattern as getSemester, with the division id added to the URL; it rewrites the exams
     * table.
     */
    void getExams(){
        try {
            String url= Config.ip+"Marksheet_api/listExamsbyBranch/branch_id/"+new PrefManager(getActivity()).getBranch_id()+"/ac_id/"+new PrefManager(getActivity()).getAc_Id()+"/division_id/"+new PrefManager(getActivity()).getDivision_id();

            Jsonfunctions sh = new Jsonfunctions();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Same clearing rule as the semester table: emptied before the response code
                    // is checked.
                    db.delete("exams",null,null);
                    // Getting JSON Array node
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");

                        // looping through all exams
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);

                            ContentValues cv=new ContentValues();
                            cv.put("exam_id",c.getString("exam_id"));
                            // Links each exam to a semester row; exams whose semester_id matches
                            // no semester row are never displayed.
                            cv.put("semester_id",c.getString("semester_id"));
                            // The server field "name" is stored in the title column, which
                            // populateData reads for the label.
                            cv.put("title",c.getString("name"));
                            cv.put("from_date",c.getString("from_date"));
                            cv.put("to_date",c.getString("to_date"));
                            db.insert("exams",null,cv);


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
     * Rebuilds the list from the local tables only, with one term_view per semester row and one
     * exam_view per matching exam inside it. With no semester rows, it shows the no-records panel
     * instead.
     */
    void populateData(){
        try {

            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");
            Cursor cr=db.rawQuery("SELECT * FROM semester",null);

            if (cr.getCount()!=0)
            {
                cr.moveToFirst();
                llClassSemester.removeAllViews();
                int count=0;
                do {
                    final String semester=cr.getString(cr.getColumnIndex("semester"));
                    final String semester_id=cr.getString(cr.getColumnIndex("semester_id"));

                    View term_view=getActivity().getLayoutInflater().inflate(R.layout.term_view,null);

                    TextView ItemLblTermInTermView=term_view.findViewById(R.id.ItemLblTermInTermView);
                    LinearLayout ItemLLInTermView=term_view.findViewById(R.id.ItemLLInTermView);

                    // The count is 1-based and checked for %4 first, then %3, then %2, so the
                    // colours are not a strict cycle. Rows 1–8 get orange, tray, purple, red,
                    // orange, purple, orange, red.
                    count++;
                    if (count%4==0){
                        ItemLblTermInTermView.setBackground(getResources().getDrawable(R.drawable.gradient_color_red));
                    }else if (count%3==0){
                        ItemLblTermInTermView.setBackground(getResources().getDrawable(R.drawable.gradient_color_purple));
                    }else if (count%2==0){
                        ItemLblTermInTermView.setBackground(getResources().getDrawable(R.drawable.gradient_color_tray));
                    }else {
                        ItemLblTermInTermView.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                    }

                    ItemLblTermInTermView.setText(semester);



                    llClassSemester.addView(term_view);

                    // Queried once per semester, with its id bound as a parameter.
                    Cursor cr2=db.rawQuery("SELECT * FROM exams WHERE semester_id =?",new String[]{semester_id});
                    if (cr2.getCount()!=0)
                    {
                        cr2.moveToFirst();
                        do {
                            final String exam_name=cr2.getString(cr2.getColumnIndex("title"));
                            final String exam_id=cr2.getString(cr2.getColumnIndex("exam_id"));
                            Log.e("DAta",exam_name);

                            View exam_view=getActivity().getLayoutInflater().inflate(R.layout.exam_view,null);

                            TextView ItemlblExamInExamView=exam_view.findViewById(R.id.ItemlblExamInExamView);
                            LinearLayout ItemLlExamInExamView=exam_view.findViewById(R.id.ItemLlExamInExamView);

                            ItemlblExamInExamView.setText(exam_name);

                            // exam_id is final, so each listener keeps the id of its own row.
                            ItemLlExamInExamView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sms.sendexamination(exam_id);
                                }
                            });

                            ItemLLInTermView.addView(exam_view);




                        }while (cr2.moveToNext());
                    }
                    cr2.close();

                }while (cr.moveToNext());
                cr.close();
                // Reached only when at least one semester row was drawn.
                llDetails.setVisibility(View.VISIBLE);
                llNoRecords.setVisibility(View.GONE);

            }
            else {
                llClassSemester.removeAllViews();
                cr.close();
                llDetails.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.VISIBLE);
            }
            cr.close();

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Shows a blocking dialog, runs both downloads off the UI thread, then dismisses the dialog
     * and redraws.
     */
    public  class getClassExamsFromServer extends AsyncTask<Void, Void, Void> {


        ProgressDialog authProgressDialog;


        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user cannot dismiss it while the downloads
            // run.
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                // Any exception not caught inside these methods is caught below, so onPostExecute
                // still runs and dismisses the dialog.
                getSemester();
                getExams();

            } catch (Exception e) {

                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // The fragment may have been detached during the download; populateData needs
            // getActivity() and resources, so it is skipped then.
            if (isAdded()){
                populateData();
            }

        }
    }


    /**
     * Callback the host activity implements to receive the id of a tapped exam.
     */
    interface SendExamination{
        void sendexamination(String exam_id);
    }
}
