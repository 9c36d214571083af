/*
 * Builds a supervisor's mark sheet screen: four spinners pick a class, section, semester and exam,
 * and a submit button downloads that section's marks and students and draws one card per student
 * with per-subject grades, total, percentage and comment. Every server list takes the same path: a
 * background task fetches JSON through Jsonfunctions, wipes the matching SQLite table and refills
 * it, then the UI thread rebuilds a spinner or the card list from those tables. The spinner
 * listeners turn display names back into ids through local table lookups and keep them in the four
 * str*ID fields, which the downloads and later queries read. Classes and sections, and semesters
 * and exams, must be stored before their listeners can resolve anything, and the section and exam
 * lists are rebuilt whenever the parent class or semester changes.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class MarkSheetReportFragmentSup extends Fragment {

    /**
     * The spinners hold display text only; each listener below maps the selected text back to an
     * id through a table lookup.
     */
    Spinner SelectClass,SelectSection,spnSelectSemester,spnSelectExam;
    Button btnSubmitInMarkSheet;
    LinearLayout llMarkList;
    /**
     * db is opened in onCreateView and then used both by the UI-thread listeners and by the
     * background tasks' doInBackground methods.
     */
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;
    Typeface tfRobo;
    /**
     * Ids resolved from the current spinner choices. They start empty and are overwritten only
     * when a lookup finds a row, so a choice with no matching row keeps the earlier id;
     * populateExam is the one place that clears strExamID.
     */
    String strClassID="",strSectionID="",strSemesterID="",strExamID="";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.mark_sheet_report, container, false);
        SelectClass = (Spinner) myView.findViewById(R.id.spnSelectClassInMarksheet);
        SelectSection = (Spinner) myView.findViewById(R.id.spnSelectSectionInMarksheet);
        btnSubmitInMarkSheet = (Button) myView.findViewById(R.id.btnSubmitInMarkSheet);
        llMarkList = (LinearLayout) myView.findViewById(R.id.llStudentMarkList);
        spnSelectSemester = (Spinner) myView.findViewById(R.id.spnSelectSemester);
        spnSelectExam = (Spinner) myView.findViewById(R.id.spnSelectExam);
        // The database is opened here, so every listener and task below depends on onCreateView
        // having run first.
        dbh = new DatabaseAdapter(getActivity());
        db = dbh.getWritableDatabase();
        cc=new CommonClass(getActivity());

        // This font is applied to the selected spinner text and to the TextViews that
        // populateMarkList builds.
        tfRobo = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/ROBOTO-LIGHT.TTF");

        // Both startup loads run off the UI thread. With AsyncTask.execute's default serial
        // executor, the exam task's background work starts only after the class task's background
        // work has finished.
        new getClassesFromServer().execute();
        new getExamsFromServer().execute();


        //Spinner Actions
        SelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));

                // The class spinner holds names only, so the id is found by matching Class_Name;
                // if two classes share a name, the first row returned wins.
                Cursor cursor=db.rawQuery("SELECT * FROM Classes WHERE Class_Name=?", new String[]{SelectClass.getSelectedItem().toString()});
                if (cursor.getCount()!=0)
                {
                    cursor.moveToFirst();
                    strClassID=cursor.getString(cursor.getColumnIndex("Class_Id"));
                }
                cursor.close();
                // populateSections runs even when no row matched, so it is then called with
                // whatever strClassID held before, which is the empty string at first.
                populateSections(strClassID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        SelectSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));

                // Filtering on strClassID as well as the name ties a section name used by several
                // classes to the chosen class. This relies on the class listener having resolved
                // strClassID first.
                Cursor cursor=db.rawQuery("SELECT * FROM sections WHERE name=? AND class_id=?", new String[]{SelectSection.getSelectedItem().toString(), strClassID});
                if (cursor.getCount()!=0)
                {
                    cursor.moveToFirst();
                    strSectionID=cursor.getString(cursor.getColumnIndex("section_id"));
                }
                cursor.close();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spnSelectSemester.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));

                // The semester text is matched against the semester column to recover sem_id, the
                // key that exams.semester_id refers to.
                Cursor cursor=db.rawQuery("SELECT * FROM semester WHERE semester=?", new String[]{spnSelectSemester.getSelectedItem().toString()});
                if (cursor.getCount()!=0)
                {
                    cursor.moveToFirst();
                    strSemesterID=cursor.getString(cursor.getColumnIndex("sem_id"));
                    Log.e("Sem Id",strSemesterID);
                }
                cursor.close();
                // The exam list is rebuilt on every semester selection, including when the lookup
                // found nothing and strSemesterID kept its earlier value.
                populateExam(strSemesterID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spnSelectExam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));

                // Exams are matched by title within the chosen semester, so a title shared by two
                // semesters resolves to the exam of strSemesterID.
                Cursor cursor=db.rawQuery("SELECT * FROM exams WHERE title =? AND semester_id=?", new String[]{spnSelectExam.getSelectedItem().toString(), strSemesterID});
                // On no match, for example on the prompt entry, strExamID keeps its earlier value;
                // the submit check keeps the prompt entry from being sent.
                if (cursor.getCount()!=0)
                {
                    cursor.moveToFirst();
                    strExamID=cursor.getString(cursor.getColumnIndex("exam_id"));
                    Log.e("Exam ID",strExamID);
                }
                cursor.close();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Submit validates the spinners only when the device is online; offline, the connectivity
        // alert is the only result.
        btnSubmitInMarkSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //NETWORK CHECK
                if (cc.isOnline()) {
                    // The checks run in the order semester, exam, class, section and stop at the
                    // first spinner still showing its prompt entry. That spinner's selected view
                    // gets an error marker and red text, and no request is made.
                    if (spnSelectSemester.getSelectedItem().toString().equals(getResources().getString(R.string.select_sem)))
                    {
                        TextView errorText=(TextView)spnSelectSemester.getSelectedView();
                        // An empty error message still puts TextView's error indicator on the
                        // selected view.
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_sem));
                    }
                    else if (spnSelectExam.getSelectedItem().toString().equals(getResources().getString(R.string.select_exam)))
                    {
                        TextView errorText=(TextView)spnSelectExam.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_exam));
                    }
                    else if (SelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.selectclass)))
                    {
                        TextView errorText=(TextView)SelectClass.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.selectclass));
                    }
                    else if (SelectSection.getSelectedItem().toString().equals(getResources().getString(R.string.selectsection)))
                    {
                        TextView errorText=(TextView)SelectSection.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.selectsection));
                    }
                    else {
                        // Reached only when all four spinners are off their prompts. The request
                        // uses the ids resolved by the listeners, not the spinner text.
                        new getExamMarksFromServer().execute();
                    }
                }
                else {
                    cc.showAlertForInternet();
                }

            }
        });


        return  myView;
    }

    /**
     * Startup task for the class and section spinners: it downloads both lists into their tables,
     * then fills the class spinner. The section spinner is filled later, by the class listener.
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // getClasses and getSections each catch their own exceptions, so a failure in the
                // first still lets sections download.
                getClasses();
                getSections();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            if(isAdded()) {
                // isAdded guards this because populateClass uses getResources and getActivity,
                // which need the fragment to be attached to its activity.
                populateClass();
            }
        }
    }

    //Get Classes from server
    void getClasses() {
        // Replaces the Classes table with the server's list. The delete comes after the response
        // parses as JSON but before responsecode is checked. Any other code therefore leaves the
        // table empty, while a null response or unparseable text leaves the old rows in place.
        Jsonfunctions jFunctions=new Jsonfunctions();
        try {
            // Making a request to url and getting response
            String url= Config.ip+"Classes_api/classes";
            String jsonStr = jFunctions.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Deleting inside the inner try means a JSONException from the constructor
                    // above skips the delete, but one thrown inside the loop leaves only the rows
                    // inserted before it.
                    db.delete("Classes", null, null);
                    if(jsonObj.getString("responsecode").equals("1"))
                    {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
                            ContentValues cv=new ContentValues();
                            // The server's class_id and name are stored as Class_Id and
                            // Class_Name, the columns that populateClass and the class listener
                            // read.
                            cv.put("Class_Id", c.getString("class_id"));
                            cv.put("Class_Name", c.getString("name"));
                            db.insert("Classes", null, cv);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Get Sections from server
    void getSections() {
        // Uses the same replace pattern as getClasses, for sections. class_id is stored with each
        // row so populateSections and the section listener can filter by class.
        Jsonfunctions jFunctions=new Jsonfunctions();
        try {
            // Making a request to url and getting response
            String url= Config.ip+"Classes_api/sections";
            String jsonStr = jFunctions.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    db.delete("sections", null, null);
                    if(jsonObj.getString("responsecode").equals("1"))
                    {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
                            ContentValues cv=new ContentValues();
                            cv.put("section_id", c.getString("section_id"));
                            cv.put("name", c.getString("name"));
                            cv.put("class_id", c.getString("class_id"));
                            db.insert("sections", null, cv);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Populate Classes to spinner
    void populateClass()
    {
        // Builds the class spinner: the prompt string first, then each Class_Name in query order.
        // With an empty table the adapter is not replaced, so the spinner keeps whatever it showed
        // before.
        Cursor cursor=db.rawQuery("SELECT * FROM Classes", null);
        if (cursor.getCount()!=0)
        {
            List<String> categories = new ArrayList<String>();
            // The prompt sits at position 0, and the submit check compares the selection against
            // this same string.
            categories.add(getResources().getString(R.string.selectclass));

            //moving the cursor to first position
            cursor.moveToFirst();
            do
            {
                categories.add(cursor.getString(cursor.getColumnIndex("Class_Name")));
            }

            //moving the cursor to next position until it is not the last position
            while(cursor.moveToNext());

            //creating an adapter from the array list
            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, categories);

            //setting the adapter to the spinner
            SelectClass.setAdapter(dataAdapter);
        }
    }

    //Populate Section to spinner
    void populateSections(String classID)
    {
        // Works like populateClass but for the sections of one class. If that class has no rows,
        // the adapter is not replaced, so the section spinner keeps its earlier entries.
        Cursor cursor=db.rawQuery("SELECT * FROM sections WHERE class_id=?", new String[]{classID});
        if (cursor.getCount()!=0)
        {
            List<String> categories = new ArrayList<String>();
            categories.add(getResources().getString(R.string.selectsection));

            //moving the cursor to first position
            cursor.moveToFirst();
            do
            {
                categories.add(cursor.getString(cursor.getColumnIndex("name")));
            }

            //moving the cursor to next position until it is not the last position
            while(cursor.moveToNext());

            //creating an adapter from the array list
            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, categories);

            //setting the adapter to the spinner
            SelectSection.setAdapter(dataAdapter);
        }
    }


    /**
     * Submit-time task: it shows a blocking progress dialog, downloads marks, students and grade
     * bands in that order, then either draws the cards or shows a no-records alert.
     */
    public class getExamMarksFromServer extends AsyncTask<Void, Void, Void> {

        private ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            // The last two arguments make the dialog indeterminate and non-cancelable, so the user
            // waits until onPostExecute dismisses it.
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.retrieving), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The three downloads run one after another. A later one still runs when an
                // earlier one fails, because each method catches its own errors.
                getMarkList();
                getStudentList();
                getGrade();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Dismissing can throw IllegalArgumentException when the dialog's window is no
                // longer attached, so that case is only logged.
                authProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Nothing is shown once the fragment has left its activity.
            if (!isAdded()) {
                return;
            }
            // Only MarksReport rows of strExamID are counted, so rows for other exams alone lead
            // to the no-records alert.
            Cursor cursor=db.rawQuery("SELECT * FROM MarksReport WHERE exam_id=?", new String[]{strExamID});
            if (cursor.getCount()!=0)
            {
                // populateMarkList applies the same strExamID filter again while it reads the
                // rows.
                populateMarkList();
            }
            else {
                //NO RECORDS DIALOG
                cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.no_records));
            }
        }
    }

    //Get Mark list from server
    void getMarkList() {
        // Fetches the mark rows for the chosen class and section; the request carries no exam id,
        // so the exam filter is applied only in the later local queries. The table is replaced in
        // the same delete-then-check order as the other downloads.
        Jsonfunctions jFunctions=new Jsonfunctions();
        try {
            // Making a request to url and getting response
            String url= Config.ip+"Students_api/classMarksReport/Class_Id/"+strClassID+"/Section_Id/"+strSectionID;
            String jsonStr = jFunctions.makeServiceCall(url, 1);
            Log.e("eee",Config.ip+"Students_api/classMarksReport/Class_Id/"+strClassID+"/Section_Id/"+strSectionID);

            if (jsonStr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    db.delete("MarksReport", null, null);
                    if(jsonObj.getString("responsecode").equals("1"))
                    {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
                            ContentValues cv=new ContentValues();
                            // All twelve fields are put as strings, including mark_obtained and
                            // mark_total, which populateMarkList later parses or sums. A missing
                            // key throws JSONException and ends the loop, keeping the rows
                            // inserted before it.
                            cv.put("mark_id", c.getString("mark_id"));
                            cv.put("student_id", c.getString("student_id"));
                            cv.put("subject_id", c.getString("subject_id"));
                            cv.put("class_id", c.getString("class_id"));
                            cv.put("section_id", c.getString("section_id"));
                            cv.put("exam_id", c.getString("exam_id"));
                            cv.put("mark_obtained",c.getString("mark_obtained"));
                            cv.put("mark_total",c.getString("mark_total"));
                            cv.put("comment",c.getString("comment"));
                            cv.put("subject_name",c.getString("subject_name"));
                            cv.put("student_name",c.getString("student_name"));
                            cv.put("exam_name",c.getString("exam_name"));

                            db.insert("MarksReport", null, cv);
                            Log.e("Marks","Inserted");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Get Student list from server
    void getStudentList() {
        // Replaces Students with the section's students. Stu_Id is the key populateMarkList joins
        // against MarksReport.student_id, and it is also shown as the roll number.
        Jsonfunctions jFunctions=new Jsonfunctions();
        try {
            // Making a request to url and getting response
            String url= Config.ip+"Students_api/students/Class_Id/"+strClassID+"/Section_Id/"+strSectionID;
            String jsonStr = jFunctions.makeServiceCall(url, 1);
            Log.e("eee",Config.ip+"Students_api/students/Class_Id/"+strClassID+"/Section_Id/"+strSectionID);

            if (jsonStr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    db.delete("Students", null, null);
                    if(jsonObj.getString("responsecode").equals("1"))
                    {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
                            ContentValues cv=new ContentValues();
                            cv.put("Stu_Id", c.getString("student_id"));
                            cv.put("Stu_Name", c.getString("name"));
                            cv.put("Parent_Id",c.getString("parent_id"));

                            db.insert("Students", null, cv);
                        }
                    }
                } catch (JSONException e) {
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
     * Rebuilds llMarkList from the MarksReport, Students and Grade tables, reading marks only for
     * strExamID. Grades come from the inclusive mark_from/mark_upto bands in Grade.
     */
    private void populateMarkList()
    {
        try {
            // Clearing first makes each submit replace the previous cards instead of appending to
            // them.
            llMarkList.removeAllViews();
            // Only students with at least one MarksReport row for the chosen exam get a card. Mark
            // rows whose student_id has no Students row are never shown.
            Cursor cursor = db.rawQuery("SELECT * FROM Students WHERE Stu_Id IN (SELECT student_id FROM MarksReport WHERE exam_id=?)", new String[]{strExamID});
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    // MarksTotal
                    Cursor cursor1=db.rawQuery("SELECT SUM(mark_total) AS total FROM MarksReport WHERE exam_id=? AND student_id=?", new String[]{strExamID, cursor.getString(cursor.getColumnIndex("Stu_Id"))});
                    // An aggregate query always returns exactly one row, so moveToFirst lands on
                    // the sum.
                    cursor1.moveToFirst();
                    String strToatlSum=cursor1.getString(cursor1.getColumnIndex("total"));
                    cursor1.close();
                    Log.e("MarksTotal",strToatlSum);

                    // arrMarks collects each subject's mark text for the total below; subId
                    // collects the matching subject ids in the same order.
                    final List<String> arrMarks = new ArrayList<String>();
                    final List<String> subId = new ArrayList<String>();
                    String strStudentName = cursor.getString(cursor.getColumnIndex("Stu_Name"));
                    String strRollNo = cursor.getString(cursor.getColumnIndex("Stu_Id"));
                    Log.e("Tavi Log", cursor.getString(cursor.getColumnIndex("Stu_Id")));
                    // Each card is a vertical llStudentMain. It holds a header RelativeLayout with
                    // the roll number on the left and the name on the right, then
                    // llSubjectMarkList with one row per subject followed by the total, percentage
                    // and comment rows.
                    LinearLayout llStudentMain = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams studentParam = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    studentParam.setMargins(0, 0, 0, 0);
                    llStudentMain.setLayoutParams(studentParam);
                    llStudentMain.setOrientation(LinearLayout.VERTICAL);
                    llStudentMain.setBackgroundResource(R.drawable.theme_border);

                    RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                    RelativeLayout.LayoutParams relayoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    relayoutParams.setMargins(10, 10, 10, 10);
                    relativeLayout.setLayoutParams(relayoutParams);
                    relativeLayout.setBackgroundResource(R.drawable.theme_border);


                    TextView txtRollNo = new TextView(getActivity());
                    RelativeLayout.LayoutParams txtRollNoParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    txtRollNoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    txtRollNoParams.setMargins(10, 10, 10, 10);
                    txtRollNo.setLayoutParams(txtRollNoParams);
                    // The roll number shown is the Stu_Id value stored by getStudentList.
                    txtRollNo.setText(getResources().getString(R.string.roll_no) + " : " + strRollNo);
                    txtRollNo.setTextSize(18);
                    txtRollNo.setTypeface(tfRobo);
                    txtRollNo.setTextColor(Color.BLACK);


                    TextView txtStudentName = new TextView(getActivity());
                    RelativeLayout.LayoutParams txtStudentNameParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    txtStudentNameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    txtStudentNameParams.setMargins(10, 10, 10, 10);
                    txtStudentName.setLayoutParams(txtStudentNameParams);
                    txtStudentName.setText(strStudentName);
                    txtStudentName.setTextSize(18);
                    txtStudentName.setTypeface(tfRobo);
                    txtStudentName.setTextColor(Color.BLACK);

                    LinearLayout llSubjectMarkList = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams markparams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    llSubjectMarkList.setLayoutParams(markparams);
                    llSubjectMarkList.setOrientation(LinearLayout.VERTICAL);
                    llSubjectMarkList.setBackgroundResource(R.drawable.theme_border);
                    Log.e("Tavi Query", "SELECT * FROM MarksReport WHERE exam_id='" + strExamID + "' AND student_id='" + strRollNo + "'");
                    // One horizontal row is built per mark row of this student and exam, in query
                    // order.
                    Cursor cursor2 = db.rawQuery("SELECT * FROM MarksReport WHERE exam_id=? AND student_id=?", new String[]{strExamID, strRollNo});
                    // strComment is overwritten on every subject row, so the card shows the
                    // comment from the last row the cursor returns.
                    String strComment=null;
                    if (cursor2.getCount() != 0) {
                        cursor2.moveToFirst();
                        do {

                            String strMarks = cursor2.getString(cursor2.getColumnIndex("mark_obtained"));
                            String strSubjectName = cursor2.getString(cursor2.getColumnIndex("subject_name"));
                            String strSubId = cursor2.getString(cursor2.getColumnIndex("subject_id"));
                            strComment=cursor2.getString(cursor2.getColumnIndex("comment"));

                            LinearLayout llParent = new LinearLayout(getActivity());
                            LinearLayout.LayoutParams parentparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            llParent.setLayoutParams(parentparams);
                            llParent.setOrientation(LinearLayout.HORIZONTAL);
                            // A weight sum of 3 with three weight-1 children splits the row into
                            // equal subject, grade and mark columns.
                            llParent.setWeightSum(3);

                            TextView txtSubject = new TextView(getActivity());
                            LinearLayout.LayoutParams subNameParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            subNameParams.setMargins(10, 10, 10, 10);
                            subNameParams.weight = 1;
                            txtSubject.setLayoutParams(subNameParams);
                            txtSubject.setText(strSubjectName);
                            txtSubject.setTextSize(18);
                            txtSubject.setTypeface(tfRobo);
                            txtSubject.setTextColor(Color.BLACK);

                            // A bordered, centered cell showing mark_obtained. Its text is what
                            // the grade lookup and the total below read back.
                            final TextView edtMarks = new TextView(getActivity());
                            LinearLayout.LayoutParams edtMarksParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            edtMarksParams.setMargins(10, 10, 10, 10);
                            edtMarksParams.weight = 1;
                            edtMarks.setLayoutParams(edtMarksParams);
                            edtMarks.setText(strMarks);
                            edtMarks.setTextSize(18);
                            edtMarks.setGravity(Gravity.CENTER);
                            edtMarks.setBackgroundResource(R.drawable.border);
                            edtMarks.setInputType(InputType.TYPE_CLASS_PHONE);
                            edtMarks.setTypeface(tfRobo);
                            edtMarks.setTextColor(Color.BLACK);
                            // The mark text is read back from the view, so the total uses exactly
                            // what is displayed.
                            arrMarks.add(edtMarks.getText().toString());
                            subId.add(strSubId);

                            // txtGrade reuses the subject cell's LayoutParams object, so both
                            // views share margins and weight; a later change to subNameParams
                            // affects both.
                            TextView txtGrade = new TextView(getActivity());
                            subNameParams.setMargins(10, 10, 10, 10);
                            subNameParams.weight = 1;
                            txtGrade.setLayoutParams(subNameParams);
                            txtGrade.setGravity(Gravity.CENTER);
                            txtGrade.setTextSize(18);
                            txtGrade.setTypeface(tfRobo);
                            txtGrade.setTextColor(Color.BLACK);

                            // The child order sets the column order: subject, grade, mark.
                            llParent.addView(txtSubject);
                            llParent.addView(txtGrade);
                            llParent.addView(edtMarks);

                            // "AB", in any case, marks an absent subject. It is shown red in the
                            // grade column and skipped in the range lookup. Any other mark text is
                            // parsed as a number.
                            if (edtMarks.getText().toString().equalsIgnoreCase("AB"))
                            {
                                txtGrade.setText("AB");
                                txtGrade.setTextColor(Color.RED);
                            } else
                              {
                                // The raw mark_obtained value, not its share of mark_total, is
                                // matched against the integer bands, inclusive at both ends. For
                                // example, 45 matches a 40 to 49 band, but 49.5 matches neither 40
                                // to 49 nor 50 to 59 and leaves the cell blank. Non-numeric text
                                // throws NumberFormatException, which the outer catch logs, and
                                // the current card is never added.
                                Cursor gradeCursor = db.rawQuery("SELECT grade_point FROM Grade WHERE mark_from <= " + Double.parseDouble(edtMarks.getText().toString()) + " AND mark_upto >= " + Double.parseDouble(edtMarks.getText().toString()), null);
                                Log.e("CountLog", "SELECT grade_point FROM Grade WHERE mark_from <= '" + edtMarks.getText().toString() + "' AND mark_upto >= '" + edtMarks.getText().toString() + "'");
                                Log.e("CountLog", String.valueOf(gradeCursor.getCount()));
                                // When bands overlap, the first row returned is used; when none
                                // matches, the grade cell stays blank.
                                if (gradeCursor.getCount() != 0) {
                                    gradeCursor.moveToFirst();
                                    String result = gradeCursor.getString(gradeCursor.getColumnIndex("grade_point"));
                                    // Only the exact, case-sensitive "F" is shown red; any other
                                    // grade is green.
                                    if (result.equals("F")) {
                                        txtGrade.setText(result);
                                        txtGrade.setTextColor(Color.RED);
                                    } else {
                                        txtGrade.setText(result);
                                        txtGrade.setTextColor(Color.GREEN);
                                    }
                                }
                                gradeCursor.close();
                            }
                            llSubjectMarkList.addView(llParent);
                        }
                        while (cursor2.moveToNext());

                    }
                    cursor2.close();

                    // The total row has the same three-column weighting as the subject rows above
                    // it.
                    LinearLayout totllparent = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams parentparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    totllparent.setLayoutParams(parentparams);
                    totllparent.setOrientation(LinearLayout.HORIZONTAL);
                    totllparent.setWeightSum(3);

                    TextView txtTotal = new TextView(getActivity());
                    LinearLayout.LayoutParams totParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    totParams.setMargins(10, 10, 10, 10);
                    totParams.weight = 1;
                    txtTotal.setLayoutParams(totParams);
                    txtTotal.setTextSize(18);
                    txtTotal.setText(getResources().getString(R.string.total) + " : ");
                    txtTotal.setTypeface(tfRobo);
                    txtTotal.setTextColor(Color.BLACK);

                    // txtblank fills the middle column so the total lines up under the marks
                    // column.
                    TextView txtblank = new TextView(getActivity());
                    txtblank.setLayoutParams(totParams);
                    txtblank.setGravity(Gravity.CENTER);
                    txtblank.setTextSize(18);
                    txtblank.setTypeface(tfRobo);
                    txtblank.setTextColor(Color.BLACK);

                    // AB entries are left out of the sum, but their mark_total still counts in
                    // strToatlSum, so an absent subject lowers the percentage. For example, marks
                    // 45, AB and 30, each out of 50, give wholeTotal 75, a denominator of 150 and
                    // a percentage of 50.00.
                    double wholeTotal = 0;
                    for (int i = 0; i < arrMarks.size(); i++) {
                        if (!arrMarks.get(i).equalsIgnoreCase("AB")) {
                            // Any other non-numeric mark would already have thrown in the grade
                            // lookup, so this parse only sees text that parsed there.
                            wholeTotal = wholeTotal + Double.parseDouble(arrMarks.get(i));
                        }
                    }

                    final TextView txttotal = new TextView(getActivity());
                    txttotal.setLayoutParams(totParams);
                    txttotal.setTextSize(18);
                    // Locale.ENGLISH keeps a dot as the decimal separator on every device locale,
                    // for example 75.00.
                    txttotal.setText(String.format(Locale.ENGLISH, "%.2f", wholeTotal));
                    txttotal.setGravity(Gravity.CENTER);
                    txttotal.setTypeface(tfRobo);
                    txttotal.setTextColor(Color.BLACK);

                    totllparent.addView(txtTotal);
                    totllparent.addView(txtblank);
                    totllparent.addView(txttotal);

                    // This is double division, so a zero denominator gives Infinity or NaN instead
                    // of throwing, while non-numeric text throws and ends the build.
                    double percentage = ((double)wholeTotal / Double.parseDouble(strToatlSum)) * 100;


                    LinearLayout percentlayout = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams percentparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    percentlayout.setLayoutParams(percentparams);
                    percentlayout.setOrientation(LinearLayout.HORIZONTAL);
                    percentlayout.setWeightSum(3);

                    TextView txtPercent = new TextView(getActivity());
                    // totParams is one LayoutParams object shared by the total, blank, percentage
                    // and comment-label views; each repeated setMargins and weight call sets the
                    // same values on that one object again.
                    totParams.setMargins(10, 10, 10, 10);
                    totParams.weight = 1;
                    txtPercent.setLayoutParams(totParams);
                    txtPercent.setTextSize(18);
                    txtPercent.setText(getResources().getString(R.string.percentage) + " : ");
                    txtPercent.setTypeface(tfRobo);
                    txtPercent.setTextColor(Color.BLACK);


                    // The percentage is truncated to an int before the band lookup, so 79.9 is
                    // looked up as 79; the per-subject lookup above uses the untruncated mark
                    // instead.
                    Cursor ct = db.rawQuery("SELECT grade_point FROM Grade WHERE mark_from <= " + (int) percentage + " AND mark_upto >= " + (int) percentage, null);


                    TextView txtGrade = new TextView(getActivity());
                    totParams.setMargins(10, 10, 10, 10);
                    totParams.weight = 1;
                    txtGrade.setLayoutParams(totParams);
                    txtGrade.setTextSize(18);
                    txtGrade.setTypeface(tfRobo);
                    txtGrade.setGravity(Gravity.CENTER);
                    txtGrade.setTextColor(Color.BLACK);

                    // The same rule as the subject grades applies: F is red, any other grade
                    // green, and no matching band leaves the cell blank.
                    if (ct.getCount() != 0) {
                        ct.moveToFirst();
                        String result = ct.getString(ct.getColumnIndex("grade_point"));
                        txtGrade.setText(result);

                        if (result.equals("F")) {
                            txtGrade.setTextColor(Color.RED);
                        } else {
                            txtGrade.setTextColor(Color.GREEN);
                        }

                    }
                    ct.close();

                    TextView txtPercentage = new TextView(getActivity());
                    totParams.setMargins(10, 10, 10, 10);
                    totParams.weight = 1;
                    txtPercentage.setLayoutParams(totParams);
                    txtPercentage.setTextSize(18);
                    // Formatted like the total, with two decimals and a dot separator, for example
                    // 50.00.
                    txtPercentage.setText(String.format(Locale.ENGLISH, "%.2f", percentage));
                    txtPercentage.setTypeface(tfRobo);
                    txtPercentage.setGravity(Gravity.CENTER);
                    txtPercentage.setTextColor(Color.BLACK);

                    percentlayout.addView(txtPercent);
                    percentlayout.addView(txtGrade);
                    percentlayout.addView(txtPercentage);


                    LinearLayout commentlayout = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams commentparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    commentlayout.setLayoutParams(commentparams);
                    commentlayout.setOrientation(LinearLayout.HORIZONTAL);
                    // A weight sum of 2 gives the label and the comment text one half of the row
                    // each.
                    commentlayout.setWeightSum(2);

                    TextView txtComment = new TextView(getActivity());
                    totParams.setMargins(10, 10, 10, 10);
                    totParams.weight = 1;
                    txtComment.setLayoutParams(totParams);
                    txtComment.setTextSize(18);
                    txtComment.setText(getResources().getString(R.string.comment) + " : ");
                    txtComment.setTypeface(tfRobo);
                    txtComment.setTextColor(Color.BLACK);
                    txtComment.setSingleLine(false);
                    txtComment.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

                    TextView txtStudentComment = new TextView(getActivity());
                    LinearLayout.LayoutParams txtStudentCommentParams = new LinearLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    txtStudentCommentParams.setMargins(10, 10, 10, 10);
                    txtStudentCommentParams.weight = 1;
                    txtStudentComment.setLayoutParams(txtStudentCommentParams);
                    txtStudentComment.setTextSize(18);
                    // A comment that is SQL NULL, or that was stored as the text "null", is shown
                    // as blank.
                    if (strComment == null || strComment.equals("null")) {
                        txtStudentComment.setText("");
                    } else {
                        txtStudentComment.setText(strComment);
                    }
                    txtStudentComment.setGravity(Gravity.LEFT);
                    txtStudentComment.setTypeface(tfRobo);
                    txtStudentComment.setTextColor(Color.BLACK);
                    txtStudentComment.setSingleLine(false);
                    txtStudentComment.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                    commentlayout.addView(txtComment);
                    commentlayout.addView(txtStudentComment);


                    // The subject rows are already in place; the total, percentage and comment
                    // rows follow them.
                    llSubjectMarkList.addView(totllparent);
                    llSubjectMarkList.addView(percentlayout);
                    llSubjectMarkList.addView(commentlayout);

                    relativeLayout.addView(txtRollNo);
                    relativeLayout.addView(txtStudentName);
                    llStudentMain.addView(relativeLayout);
                    llStudentMain.addView(llSubjectMarkList);
                    // The card is attached only once complete, so an exception partway through
                    // adds nothing for that student.
                    llMarkList.addView(llStudentMain);
                }
                while (cursor.moveToNext());

            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Startup task for the semester and exam spinners. It downloads both lists, then fills the
     * semester spinner when any semester was stored; the exam spinner is filled later, by the
     * semester listener through populateExam.
     */
    public class getExamsFromServer extends AsyncTask<Void, Void, Void> {


        private ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Semesters and exams must both be stored before the semester listener's
                // populateExam can find any exams.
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

            // isAdded guards populateSemester, which needs getResources and getActivity.
            if (isAdded()) {

                Cursor cursor = db.rawQuery("SELECT * FROM semester", null);
                if (cursor.getCount() != 0) {
                    populateSemester();
                }

            }
        }

    }

    //Get Semester from server
    void getSemester() {
        // Replaces the semester table. The server's _id becomes sem_id, the value that
        // exams.semester_id is matched against.
        Jsonfunctions jFunctions=new Jsonfunctions();
        try {
            // Making a request to url and getting response
            String url= Config.ip+"Marksheet_api/listSemesters";
            String jsonStr = jFunctions.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    db.delete("semester", null, null);
                    if(jsonObj.getString("responsecode").equals("1"))
                    {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
                            ContentValues cv=new ContentValues();
                            cv.put("sem_id", c.getString("_id"));
                            cv.put("academic_year_id", c.getString("academic_year_id"));
                            cv.put("semester", c.getString("semester"));
                            cv.put("start_date", c.getString("start_date"));
                            cv.put("end_date", c.getString("end_date"));
                            db.insert("semester", null, cv);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Get Exam from server
    void getExams() {
        // Replaces the exams table. semester_id links each exam to a semester row, and title is
        // the text the exam spinner shows and the exam listener matches.
        Jsonfunctions jFunctions=new Jsonfunctions();
        try {
            // Making a request to url and getting response
            String url= Config.ip+"Marksheet_api/listExams";
            String jsonStr = jFunctions.makeServiceCall(url, 1);
            Log.e("Exam",Config.ip+"Marksheet_api/listExams");

            if (jsonStr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    db.delete("exams", null, null);

                    if(jsonObj.getString("responsecode").equals("1"))
                    {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
                            ContentValues cv=new ContentValues();
                            cv.put("exam_id", c.getString("_id"));
                            cv.put("semester_id", c.getString("semester_id"));
                            cv.put("title", c.getString("title"));
                            cv.put("from_date", c.getString("from_date"));
                            cv.put("to_date", c.getString("to_date"));
                            db.insert("exams", null, cv);
                            Log.e("DATA","Inserted");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Get Grade from server
    void getGrade() {
        // Replaces Grade with the server's bands. A non-integer bound throws
        // NumberFormatException, which reaches the outer catch, so only the bands inserted before
        // it remain.
        Jsonfunctions jFunctions=new Jsonfunctions();
        try {
            // Making a request to url and getting response
            String url= Config.ip+"Marksheet_api/listGrades";
            String jsonStr = jFunctions.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    db.delete("Grade", null, null);
                    if(jsonObj.getString("responsecode").equals("1"))
                    {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
                            ContentValues cv=new ContentValues();
                            cv.put("grade_id", c.getString("grade_id"));
                            cv.put("grade_point", c.getString("grade_point"));
                            // The bounds are stored as integers, so the band lookups compare
                            // numbers rather than text.
                            cv.put("mark_from", Integer.parseInt(c.getString("mark_from")));
                            cv.put("mark_upto", Integer.parseInt(c.getString("mark_upto")));
                            db.insert("Grade", null, cv);
                            Log.e("GRADE","Inserted");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Populate Semester to spinner
    void populateSemester() {
        // Puts the prompt first, then the semesters in query order; an empty table leaves the
        // adapter unchanged.
        Cursor cursor1 = db.rawQuery("SELECT * FROM semester", null);
        if (cursor1.getCount() != 0) {
            List<String> categories = new ArrayList<String>();
            categories.add(getResources().getString(R.string.select_sem));
            //moving the cursor to first position
            cursor1.moveToFirst();
            do {
                categories.add(cursor1.getString(cursor1.getColumnIndex("semester")));
            }
            //moving the cursor to next position until it is not the last position
            while (cursor1.moveToNext());

            //creating an adapter from the array list
            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, categories);
            //setting the adapter to the spinner
            spnSelectSemester.setAdapter(dataAdapter);
        }
    }

    //Populate Exam to spinner
    void populateExam(String strSemId) {
        // Lists the titles of the exams whose semester_id equals the given id. When none match,
        // the spinner gets a single no-exams entry.
        Cursor cursor1 = db.rawQuery("SELECT * FROM exams WHERE semester_id =?", new String[]{strSemId});
        if (cursor1.getCount() != 0) {
            List<String> categories = new ArrayList<String>();
            categories.add(getResources().getString(R.string.select_exam));
            //moving the cursor to first position
            cursor1.moveToFirst();
            do {
                categories.add(cursor1.getString(cursor1.getColumnIndex("title")));
            }
            //moving the cursor to next position until it is not the last position
            while (cursor1.moveToNext());

            //creating an adapter from the array list
            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, categories);
            //setting the adapter to the spinner
            spnSelectExam.setAdapter(dataAdapter);
        }
        else
        {
            // The no-exams entry is not the select_exam prompt, so submit validation lets it
            // through. The request then runs with an empty strExamID and ends in the no-records
            // alert, unless a downloaded mark row has an empty exam_id.
            List<String> categories = new ArrayList<String>();
            categories.add(getResources().getString(R.string.no_exams));
            // Clearing the id here stops an exam from a previous semester from being reported
            // under a semester that has no exams.
            strExamID="";

            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, categories);
            //setting the adapter to the spinner
            spnSelectExam.setAdapter(dataAdapter);
        }
    }
}
