/*
 * Downloads the semesters and exams for the current branch and academic year from the server into
 * local SQLite tables, then builds a list of semester cards, each holding clickable exam rows.
 * onCreateView opens the database and starts getExamsFromServer. Its background step runs
 * getSemester and then getExams, and its main-thread step calls populateData, which reads only
 * from the tables. The host Activity must implement SendExam, because onAttach casts it and each
 * exam row passes its exam id to sendexam. The database handle opened in onCreateView is shared by
 * these methods and closed in onDestroyView.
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

public class SubjectTeacherSelectFragment extends Fragment {
    /**
     * llsemester receives one inflated card per semester; populateData shows either llDetails or
     * llNoRecords, depending on whether any semester rows exist.
     */
    LinearLayout llsemester,llDetails,llNoRecords;
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    SendExam sm;
    CommonClass cc;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host Activity does not implement SendExam, so
        // the fragment cannot be attached to any other host.
        sm = (SendExam) activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.subject_teacher_select,
                container, false);
        llsemester = (LinearLayout)rootView.findViewById(R.id.llSemester);
        llDetails = (LinearLayout)rootView.findViewById(R.id.llDetailsInSubjectTeacher);
        llNoRecords = (LinearLayout)rootView.findViewById(R.id.llNoRecordsInSubjectTeacher);
        dbh = new DatabaseAdapter(getActivity());
        // A writable handle is needed because getSemester and getExams delete and insert rows
        // through this same field.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(getActivity());
        llsemester.removeAllViews();
        // Loading runs off the main thread; the layout stays empty until onPostExecute calls
        // populateData.
        new getExamsFromServer().execute();
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (db != null) db.close();
    }
    /**
     * Replaces the local semester table with the server's list: it builds the request from the
     * stored branch and academic-year ids, parses the reply, clears the table, then inserts one
     * row per element of result_arr.
     */
    void getSemester(){
        try {
            JSONObject jobj = null;
            String jsonStr;
            String url = Config.ip + "Marksheet_api/listSemesters/branch_id/"+new PrefManager(getActivity()).getBranch_id()+"/ac_id/"+new PrefManager(getActivity()).getAc_Id();
            Jsonfunctions sh = new Jsonfunctions();
            jsonStr = sh.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    jobj = new JSONObject(jsonStr);
                    // The table is cleared as soon as the reply parses, before responsecode is
                    // checked. A reply whose code is not "1" therefore leaves no semesters, and
                    // populateData shows the no-records view.
                    db.delete("semester", null, null);
                    if (jobj.getString("responsecode").equals("1")) {
                        JSONArray ja = jobj.getJSONArray("result_arr");
                        for (int i = 0; i < ja.length(); i++) {
                            jobj = ja.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            // The server's "_id" becomes semester_id, the key that populateData
                            // uses to find this semester's exams.
                            cv.put("semester_id", jobj.getString("_id"));
                            cv.put("academic_year_id", jobj.getString("ac_id"));
                            cv.put("semester", jobj.getString("semester"));
                            db.insert("semester", null, cv);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else {
                // A null reply skips the delete, so rows from an earlier load stay in place. A
                // parse failure also leaves them, because the delete comes after the JSONObject is
                // built.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Works the same way as getSemester, but for exams, and also filters the request by division
     * id. Each exam's "name" is stored as title, and its semester_id links it to a semester row.
     */
    void getExams(){
        try {
            JSONObject jobj = null;
            String jsonStr;
            String url = Config.ip + "Marksheet_api/listExamsbyBranch/branch_id/"+new PrefManager(getActivity()).getBranch_id()+"/ac_id/"+new PrefManager(getActivity()).getAc_Id()+"/division_id/"+new PrefManager(getActivity()).getDivision_id();
            Jsonfunctions sh = new Jsonfunctions();
            jsonStr = sh.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    jobj = new JSONObject(jsonStr);
                    // As with semesters, the old exams are removed only once the reply parses, and
                    // they stay removed even if responsecode is not "1".
                    db.delete("exams", null, null);
                    if (jobj.getString("responsecode").equals("1")) {
                        JSONArray ja = jobj.getJSONArray("result_arr");
                        for (int i = 0; i < ja.length(); i++) {
                            jobj = ja.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("exam_id", jobj.getString("exam_id"));
                            cv.put("semester_id", jobj.getString("semester_id"));
                            cv.put("title", jobj.getString("name"));
                            cv.put("from_date", jobj.getString("from_date"));
                            cv.put("to_date", jobj.getString("to_date"));
                            db.insert("exams", null, cv);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Builds the screen from the two local tables. It inflates one term_view per semester row and
     * fills its inner layout with an exam_view for each exam whose semester_id matches. Any
     * exception is caught and printed, so a failure leaves whatever views were already added.
     */
    void populateData(){
        try {
            Typeface fondroid = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Product Sans Regular.ttf");
            Cursor c = db.rawQuery("SELECT * FROM semester", null);
            // An empty semester table takes the else branch, which hides the details and shows the
            // no-records view, even if exam rows exist.
            if (c.getCount() != 0) {
                c.moveToFirst();
                String sem, sem_id;
                LinearLayout llExams;
                TextView lblexam;
                llsemester.removeAllViews();
                int i = 0;
                do {
                    sem = c.getString(c.getColumnIndex("semester"));
                    sem_id = c.getString(c.getColumnIndex("semester_id"));
                    View v1 = getActivity().getLayoutInflater().inflate(R.layout.term_view, null);
                    TextView lblsemhw = (TextView) v1.findViewById(R.id.ItemLblTermInTermView);
                    llExams = (LinearLayout) v1.findViewById(R.id.ItemLLInTermView);
                    i++;
                    // i starts at 1 and is tested for 4, then 3, then 2, so the first match wins.
                    // For example, 1→orange, 2→tray, 3→purple, 4→red, 5→orange, 6→purple (6 is
                    // divisible by 3 before 2 is tried), 8→red and 12→red.
                    if (i % 4 == 0) {
                        lblsemhw.setBackground(getResources().getDrawable(R.drawable.gradient_color_red));
                    } else if (i % 3 == 0) {
                        lblsemhw.setBackground(getResources().getDrawable(R.drawable.gradient_color_purple));
                    } else if (i % 2 == 0) {
                        lblsemhw.setBackground(getResources().getDrawable(R.drawable.gradient_color_tray));
                    } else {
                        lblsemhw.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                    }
                    lblsemhw.setText(sem);
                    llsemester.addView(v1);
                    //------------------------------------------------------- Exams ---------------------------------------------------------------
                    Cursor c1 = db.rawQuery("SELECT * FROM exams WHERE semester_id =?", new String[]{String.valueOf(sem_id)});
                    if (c1.getCount() != 0) {
                        c1.moveToFirst();
                        String exam_title;
                        do {
                            exam_title = c1.getString(c1.getColumnIndex("title"));
                            // A final local copy lets each click listener capture its own row's
                            // exam id, rather than whatever the cursor holds later.
                            final String examid = c1.getString(c1.getColumnIndex("exam_id"));
                            Log.e("DAta", exam_title);
                            View v2 = getActivity().getLayoutInflater().inflate(R.layout.exam_view, null);
                            lblexam = (TextView) v2.findViewById(R.id.ItemlblExamInExamView);
                            LinearLayout llexam = (LinearLayout) v2.findViewById(R.id.ItemLlExamInExamView);
                            lblexam.setText(exam_title);
                            llexam.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Hands control to the host, which replaces this fragment with
                                    // the exam entry screen.
                                    sm.sendexam(examid);
                                }
                            });
                            llExams.addView(v2);
                        } while (c1.moveToNext());
                    }
                    c1.close();
                } while (c.moveToNext());
                // The details view is shown only after at least one semester card has been added.
                llDetails.setVisibility(View.VISIBLE);
                llNoRecords.setVisibility(View.GONE);
            } else {
                llDetails.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.VISIBLE);
                llsemester.removeAllViews();
            }
            c.close();
        }catch (Exception e){e.printStackTrace();}
    }
    ///-------------------------------------------------------- Assync -----------------------------------------------------------------
    public class getExamsFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            // The last argument makes the dialog non-cancelable, so the user cannot dismiss it
            // before the load finishes.
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Exceptions are caught here and inside each method, so onPostExecute always runs
                // and always dismisses the dialog.
                getSemester();
                getExams();
            }
            catch (Exception e){e.printStackTrace();}
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if (authProgressDialog != null) authProgressDialog.dismiss();
            // populateData relies on getActivity() and getResources(), so it is skipped when the
            // fragment is no longer attached.
            if(isAdded())
                populateData();
        }
    }

    /**
     * The callback the host Activity provides so that a tapped exam row can pass its exam id
     * upward.
     */
    interface SendExam{
        void sendexam(String examid);
    }
}
