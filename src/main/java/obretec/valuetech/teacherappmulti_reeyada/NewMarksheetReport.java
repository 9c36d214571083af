/*
 * Shows one exam's mark sheet for a teacher's class-section: three spinners pick the
 * class-section, semester and exam, and the list then shows one card per student with subject
 * marks, total, percentage and grade. Each server fetch runs in an AsyncTask. Its background step
 * calls a get method that replaces one local SQLite table from a JSON response, and its
 * onPostExecute fills a spinner or the mark list from that table. The spinners pass their choices
 * to each other through the strClassID, strSectionID, strSemesterID and strExamID fields, which
 * the request URLs and queries read. Classes and semesters load at start, choosing a semester
 * loads exams, and choosing an exam or pressing submit fetches marks, students and grades before
 * the list is rebuilt.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class NewMarksheetReport extends AppCompatActivity {
    /**
     * Opened in onCreate before any task starts; db, taken from it, is the one handle used both by
     * the UI-thread queries and by the fetch methods run in background tasks.
     */
    DatabaseAdapter dbh;
    Spinner SelectClass,spnSelectSemester,spnSelectExam;
    /**
     * Ids of the current choices, empty until a spinner sets them. The class listener fills the
     * class and section ids, the semester listener fills strSemesterID, and the exam listener or
     * populateExam sets strExamID.
     */
    String strClassID = "";
    String strSectionID = "";
    String strSemesterID = "";
    String strExamID = "";
    Button btnSubmitInMarkSheet;
    /**
     * llMarkList receives one inflated card per student. llDetails and llNoRecords are the outer
     * panels that populateMarkList and the class listener switch between.
     */
    LinearLayout llMarkList,llDetails,llNoRecords;
    SQLiteDatabase db;
    CommonClass cc;
    /**
     * Loaded once in onCreate and applied to the shown item text of each spinner whenever its
     * selection changes.
     */
    Typeface tfRobo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_marksheet_report);

        // Back opens MainActivity and finishes this screen rather than returning to whatever lay
        // below it on the stack.
        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInMarkSheetReport);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(NewMarksheetReport.this, MainActivity.class);
                startActivity(in);
                finish();
            }
        });

        SelectClass = (Spinner)findViewById(R.id.spnSelectClassInMarksheet);
        btnSubmitInMarkSheet = (Button) findViewById(R.id.btnSubmitInMarkSheet);
        llMarkList = (LinearLayout) findViewById(R.id.llStudentMarkList);
        spnSelectSemester = (Spinner) findViewById(R.id.spnSelectSemester);
        spnSelectExam = (Spinner) findViewById(R.id.spnSelectExam);
        llDetails = (LinearLayout) findViewById(R.id.llDetailsInMarkList);
        llNoRecords = (LinearLayout) findViewById(R.id.llNoRecordsInMarkList);

        // The database must be open before the tasks below start, since their background steps
        // write into it.
        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);

        tfRobo = Typeface.createFromAsset(getAssets(), "fonts/Product Sans Regular.ttf");
        // Both tasks show their own non-cancelable dialog in onPreExecute. Each fills its spinner
        // only in onPostExecute, after its table has been replaced.
        new getClassesFromServer().execute();
        new getSemestersFromServer().execute();

        // Position 0 of every spinner here is the prompt label, so each listener treats position 0
        // as no choice and styles it with the default background and colour.
        SelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (SelectClass.getSelectedItemPosition() == 0) {
                    SelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    // Returning the class to its prompt hides both result panels and pushes the
                    // semester back to its prompt.
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                    // When this changes the semester's position, the semester listener runs its
                    // prompt branch, which in turn resets the exam spinner, so one reset cascades
                    // down all three.
                    spnSelectSemester.setSelection(0);

                } else {
                    SelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // The shown text is matched against the same class-section join used to build
                    // the labels.
                    String strSelectedClass = SelectClass.getSelectedItem().toString();

                    if (!strSelectedClass.equals(getString(R.string.select_class))) {
                        // Labels are built as class-section in populateClass and are matched whole
                        // against the names joined the same way. With no
                        // matching row, both ids become null and later URLs carry the text null.
                        Cursor c = db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?", new String[]{strSelectedClass});
                        if (c.getCount() != 0) {
                            c.moveToFirst();
                            strClassID = c.getString(c.getColumnIndex("class_id"));
                            strSectionID = c.getString(c.getColumnIndex("section_id"));
                        } else {
                            strClassID = null;
                            strSectionID = null;
                        }
                        c.close();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each real semester choice resolves its id from the local semester table and then
        // refetches the exam list.
        spnSelectSemester.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spnSelectSemester.getSelectedItemPosition() == 0) {
                    spnSelectSemester.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    spnSelectExam.setSelection(0);
                } else {
                    spnSelectSemester.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // The semester is found by its shown name. With no matching row, strSemesterID
                    // keeps its previous value.
                    Cursor cursor=db.rawQuery("SELECT * FROM semester WHERE semester=?",new String[]{spnSelectSemester.getSelectedItem().toString()});
                    if (cursor.getCount()!=0){
                        cursor.moveToFirst();
                        strSemesterID=cursor.getString(cursor.getColumnIndex("semester_id"));
                        Log.e("Sem Id",strSemesterID);
                    }
                    cursor.close();
                    // Exams are fetched for whatever section strSectionID holds at this moment, so
                    // the class must be chosen first for the list to belong to it. populateExam
                    // then keeps only the exams of strSemesterID.
                    new getExamsFromServer().execute();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Picking a real exam resolves its id and, when online and all three spinners hold real
        // choices, starts the marks fetch straight away without the submit button.
        spnSelectExam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spnSelectExam.getSelectedItemPosition() == 0) {
                    spnSelectExam.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));

                } else {
                    spnSelectExam.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    Cursor cursor=db.rawQuery("SELECT * FROM exams WHERE title =? AND semester_id=?",new String[]{spnSelectExam.getSelectedItem().toString(), strSemesterID});
                    if (cursor.getCount()!=0){
                        cursor.moveToFirst();
                        // With no matching title, strExamID keeps its previous value. Titles are
                        // matched by text within the chosen semester, the one that filled the list.
                        strExamID=cursor.getString(cursor.getColumnIndex("exam_id"));
                        Log.e("Exam ID",strExamID);
                    }
                    cursor.close();

                    // Checks run class, then semester, then exam. Only the first spinner still on
                    // its prompt is marked, and the fetch runs only when none is.
                    if(cc.isOnline()) {
                        if (SelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))) {
                            // getSelectedView is the spinner's shown TextView. setError with an
                            // empty message shows the error icon, and its text is reset to the
                            // prompt in red.
                            TextView errorText = (TextView) SelectClass.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);//just to highlight that this is an error
                            errorText.setText(getResources().getString(R.string.select_class));
                        } else if(spnSelectSemester.getSelectedItem().toString().equals(getResources().getString(R.string.select_semester))){
                            TextView errorText = (TextView) spnSelectSemester.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);//just to highlight that this is an error
                            errorText.setText(getResources().getString(R.string.select_semester));
                        } else if (spnSelectExam.getSelectedItem().toString().equals(getResources().getString(R.string.select_exam))){
                            TextView errorText = (TextView) spnSelectExam.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);//just to highlight that this is an error
                            errorText.setText(getResources().getString(R.string.select_exam));
                        }
                        else {
                            // Same task as the submit button. It fetches marks, students and
                            // grades, then rebuilds the list from strExamID.
                            new getExamMarksFromServer().execute();
                        }
                    } else {
                        cc.showAlertForInternet();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Manual trigger for the same fetch. It checks semester, then exam, then class, which is a
        // different order from the exam listener, so with several prompts left a different spinner
        // is marked first.
        btnSubmitInMarkSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cc.isOnline()){
                    if(spnSelectSemester.getSelectedItem().toString().equals(getResources().getString(R.string.select_semester))){
                        TextView errorText = (TextView)spnSelectSemester.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);//just to highlight that this is an error
                        errorText.setText(getResources().getString(R.string.select_semester));
                    } else if(spnSelectExam.getSelectedItem().toString().equals(getResources().getString(R.string.select_exam))){
                        TextView errorText = (TextView)spnSelectExam.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);//just to highlight that this is an error
                        errorText.setText(getResources().getString(R.string.select_exam));
                    } else if(SelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))){
                        TextView errorText = (TextView) SelectClass.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);//just to highlight that this is an error
                        errorText.setText(getResources().getString(R.string.select_class));
                    } else {
                        new getExamMarksFromServer().execute();
                    }
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

    }

    /**
     * Builds the class spinner from the cached ClassSection table. It runs after getClassList has
     * replaced that table.
     */
    void populateClass() {
        List<String> lables = new ArrayList<String>();
        // The prompt stays at index 0 even when the table is empty, which keeps the listeners'
        // position-0 branch the no-choice case.
        lables.add(getString(R.string.select_class));
        Cursor c = db.rawQuery("SELECT * FROM ClassSection", null);
        if (c.getCount() != 0) {
            c.moveToFirst();
            do {
                // The label format class-section is matched back whole in the class
                // listener.
                lables.add(c.getString(c.getColumnIndex("class_name")) + "-" + c.getString(c.getColumnIndex("section_name")));
            } while (c.moveToNext());
        }
        c.close();
        // The spinner gets a new adapter on each call, so earlier labels are discarded.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, lables);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SelectClass.setAdapter(dataAdapter);
    }


    /**
     * Runs on a background thread. It replaces MarksReport with every mark the server returns for
     * the chosen class and section, covering all exams, and populateMarkList later filters the
     * rows by exam.
     */
    void getMarkList() {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            String url = Config.ip+"Students_api/classMarksReport/Class_Id/" + strClassID + "/Section_Id/" + strSectionID;
            String jsonStr = sh.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The table is emptied only after the reply parses as JSON but before
                    // responsecode is checked. A reply with any other code therefore leaves it
                    // empty, while a null or unparsable reply keeps the old rows.
                    db.delete("MarksReport", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject details = contacts.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("mark_id", details.getString("mark_id"));
                            values.put("student_id", details.getString("student_id"));
                            values.put("subject_id", details.getString("subject_id"));
                            // Class and section come from the current selection, not from the
                            // response, so each row records what was asked for.
                            values.put("class_id", strClassID);
                            values.put("section_id", strSectionID);
                            values.put("exam_id", details.getString("exam_id"));
                            values.put("mark_obtained", details.getString("mark_obtained"));
                            values.put("mark_total", details.getString("mark_total"));
                            values.put("comment", details.getString("comment"));
                            values.put("subject_name", details.getString("subject_name"));
                            values.put("student_name", details.getString("student_name"));
                            // The exam's display name arrives under the key name and is stored as
                            // exam_name.
                            values.put("exam_name", details.getString("name"));
                            db.insert("MarksReport", null, values);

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
     * Replaces the Students table with the chosen class-section's students for the academic year
     * held in PrefManager, using the same delete-then-insert pattern as getMarkList.
     */
    void getStudentList() {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            String url = Config.ip+"Students_api/students/Class_Id/" + strClassID + "/Section_Id/" + strSectionID + "/ac_id/" + new PrefManager(getApplicationContext()).getAc_Id();
            String jsonStr = sh.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    db.delete("Students", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject details = contacts.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            // Server keys are mapped onto the table's own column names: student_id
                            // to Stu_Id, name to Stu_Name and parent_id to Parent_Id.
                            values.put("Stu_Id", details.getString("student_id"));
                            values.put("Stu_Name", details.getString("name"));
                            values.put("Parent_Id", details.getString("parent_id"));
                            db.insert("Students", null, values);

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
     * Runs on the UI thread from onPostExecute and rebuilds the whole list from MarksReport and
     * Grade for strExamID. Any exception in the build is caught at the end, leaving whatever cards
     * were already added.
     */
    private void populateMarkList() {
        try {
            // Clearing first makes each run replace the previous list instead of appending to it.
            llMarkList.removeAllViews();
            // GROUP BY student_id yields one row per student with marks for the chosen exam, so
            // rows of other exams alone lead to the no-records view. The name and id are read
            // from an arbitrary row of each group.
            Cursor c = db.rawQuery("SELECT * FROM MarksReport WHERE exam_id=? GROUP BY  student_id ",new String[]{strExamID});
            Log.e("count",c.getCount()+"");
            if(c.getCount()!=0){
                c.moveToFirst();

                do {
                    // The denominator is the sum of mark_total over all of the student's rows for
                    // this exam, including absent ones. For example, three subjects out of 50 each
                    // give 150.
                    Cursor c1 = db.rawQuery("SELECT SUM(mark_total) AS total FROM MarksReport WHERE exam_id=? AND student_id=?",new String[]{strExamID, c.getString(c.getColumnIndex("student_id"))});
                    c1.moveToFirst();
                    String total = c1.getString(c1.getColumnIndex("total"));
                    c1.close();
                    // SUM yields null only when every mark_total in the group is null. Such a
                    // student gets no card, and continue goes to the while test, which moves to
                    // the next student.
                    if (total == null) {
                        continue;
                    }
                    Log.e("MarksTotal", total);
                    // j counts this student's subject rows. It drives the card's colour and ends
                    // equal to the number of subjects.
                    int j = 0;
                    List<String> marks_obtained = new ArrayList<>();
                    List<String> subject_id = new ArrayList<>();
                    String mark_obtained;
                    String strStudentName = c.getString(c.getColumnIndex("student_name"));
                    String strStudentID = c.getString(c.getColumnIndex("student_id"));
                    Log.e("Emil Log",c.getString(c.getColumnIndex("student_id")));
                    final LayoutInflater li = getLayoutInflater();
                    View v = li.inflate(R.layout.mark_list_view, null);
                    TextView lblRollNo = (TextView) v.findViewById(R.id.ItemLblRollNoInMarkListView);
                    TextView lblStuName = (TextView) v.findViewById(R.id.ItemLblNameInMarkListView);
                    TextView lblTotalMark = (TextView) v.findViewById(R.id.ItemLblTotalInMarkListView);
                    TextView lblGrade = (TextView) v.findViewById(R.id.ItemLblGradeInMarkListView);
                    TextView lblPercentage = (TextView) v.findViewById(R.id.ItemLblPercentageInMarkListView);
                    TextView lblComment = (TextView) v.findViewById(R.id.ItemLblCommentInMarkListView);
                    // This local llDetails holds the card's subject rows and hides the field of
                    // the same name inside the loop body only.
                    LinearLayout llDetails = (LinearLayout) v.findViewById(R.id.ItemLLDetailsInMarkListView);
                    LinearLayout llGradient = (LinearLayout) v.findViewById(R.id.ItemLLGradientInMarkListView);

                    Log.e("Query","SELECT * FROM MarksReport WHERE exam_id='"+strExamID+"' AND student_id='"+strStudentID+"'");
                    String comment = null;
                    // Every subject row for this student and exam. Each becomes one
                    // marks_details_view row inside the card.
                    Cursor cMarkList = db.rawQuery("SELECT * FROM MarksReport WHERE exam_id=? AND student_id=?",new String[]{strExamID, strStudentID});
                    if (cMarkList.getCount()!= 0) {
                        cMarkList.moveToFirst();
                        llDetails.removeAllViews();
                        do {
                            mark_obtained = cMarkList.getString(cMarkList.getColumnIndex("mark_obtained"));
                            String subject = cMarkList.getString(cMarkList.getColumnIndex("subject_name"));
                            String subjectId = cMarkList.getString(cMarkList.getColumnIndex("subject_id"));
                            // Overwritten on each row, so the card shows the comment of the last
                            // subject row read.
                            comment = cMarkList.getString(cMarkList.getColumnIndex("comment"));
                            marks_obtained.add(mark_obtained);
                            subject_id.add(subjectId);
                                /*============   Starting to Inflate Mark Details View   =================*/
                            j = j + 1;

                            // The same llGradient is recoloured on every subject, so the last j
                            // decides the colour. For 1 subject it is tray, 2 purple, 3 red, 4
                            // orange and 5 tray, while 6 is red because 6 % 4 is not 0 but 6 % 3
                            // is.
                            if (j % 4 == 0) {
                                llGradient.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                            } else if (j % 3 == 0) {
                                llGradient.setBackground(getResources().getDrawable(R.drawable.gradient_color_red));
                            } else if (j % 2 == 0) {
                                llGradient.setBackground(getResources().getDrawable(R.drawable.gradient_color_purple));

                            } else {
                                llGradient.setBackground(getResources().getDrawable(R.drawable.gradient_color_tray));
                            }
                            final LayoutInflater li2 = getLayoutInflater();
                            View v2 = li2.inflate(R.layout.marks_details_view, null);
                            TextView lblSubjectName = (TextView) v2.findViewById(R.id.ItemLblSubNameInMarkDetailsView);
                            TextView lblSubMarkObtained = (TextView) v2.findViewById(R.id.ItemLblSubTotalInMarkDetailsView);
                            TextView lblSubGrade = (TextView) v2.findViewById(R.id.ItemLblSubGradeInMarkDetailsView);
                            lblSubjectName.setText(subject);
                            lblSubMarkObtained.setText(mark_obtained);

                            // AB, in any case, marks an absent subject. It is shown as AB in red
                            // and gets no grade lookup.
                            if (lblSubMarkObtained.getText().toString().equalsIgnoreCase("AB")) {
                                lblSubMarkObtained.setText("AB");
                                lblSubMarkObtained.setTextColor(Color.RED);
                            } else {
                                if (!lblSubMarkObtained.getText().toString().isEmpty()) {
                                    // The mark is parsed as a number, truncated to an int and placed
                                    // straight into the SQL, so mark_from and mark_upto compare
                                    // numerically. A non-numeric mark throws here and ends the whole list build.
                                    Cursor grade = db.rawQuery("SELECT grade_point FROM Grade WHERE mark_from <= "+(int) Double.parseDouble(lblSubMarkObtained.getText().toString())+ " AND mark_upto >= " +(int) Double.parseDouble(lblSubMarkObtained.getText().toString()) , null);
                                    Log.e("CountLog", "SELECT grade_point FROM Grade WHERE mark_from <= '" +lblSubMarkObtained.getText().toString() + "' AND mark_upto >= '" +lblSubMarkObtained.getText().toString()+"'");
                                    Log.e("CountLog", String.valueOf(grade.getCount()));
                                    // With no matching grade band, the subject's grade label keeps
                                    // its layout default. The F band is shown in red and every
                                    // other band in green.
                                    if (grade.getCount() != 0) {
                                        grade.moveToFirst();
                                        String value = grade.getString(grade.getColumnIndex("grade_point"));
                                        // The per-subject grade compares the raw mark, not a
                                        // percentage, against the same bands used for the overall
                                        // grade.
                                        if(value.equals("F")){
                                            lblSubGrade.setText(value);
                                            lblSubGrade.setTextColor(Color.RED);
                                        } else {
                                            lblSubGrade.setText(value);
                                            lblSubGrade.setTextColor(Color.GREEN);
                                        }

                                    }
                                    grade.close();
                                }
                            }
                            llDetails.addView(v2);
                                /*============   Ending to Inflate Mark Details View   =================*/
                        } while (cMarkList.moveToNext());
                    }
                    cMarkList.close();
                    double total_mark_obtained = 0;

                    // For example, marks 45, 38 and AB give 83, because absent and blank marks add
                    // nothing to the sum.
                    for (int i = 0; i < marks_obtained.size(); i++) {
                        if (marks_obtained.get(i).equalsIgnoreCase("AB") || marks_obtained.get(i).equals("")) {
                            // absent or blank marks are not counted
                        } else {
                            double d = Double.parseDouble(marks_obtained.get(i));
                            total_mark_obtained = total_mark_obtained + d;
                        }
                    }
                    // With the sums above, 83 / 150 * 100 gives 55.33.
                    double percentage = total_mark_obtained / Double.parseDouble(total) * 100;


                    // The percentage is truncated before the lookup, so 55.33 and 55.99 both match
                    // the band containing 55.
                    Cursor grade = db.rawQuery("SELECT grade_point FROM Grade WHERE mark_from <= " +(int) percentage + " AND mark_upto >= " +(int) percentage, null);
                    if (grade.getCount() != 0) {
                        grade.moveToFirst();
                        String value = grade.getString(grade.getColumnIndex("grade_point"));
                        lblGrade.setText(value);
                        if(value.equals("F")){
                            lblGrade.setTextColor(Color.RED);
                        } else {
                            lblGrade.setTextColor(Color.GREEN);
                        }
                    }
                    grade.close();


                    lblRollNo.setText(strStudentID);
                    lblStuName.setText(strStudentName);
                    // Both labels round with %.0f while the grade lookup truncates. A percentage
                    // of 59.6 therefore shows as 60% but is graded as 59.
                    lblTotalMark.setText(String.format(Locale.ENGLISH,"%.0f",total_mark_obtained));
                    lblPercentage.setText(String.format(Locale.ENGLISH,"%.0f",percentage) + "%");

                    // org.json returns the text null for a JSON null, so both a missing row and
                    // that text leave the comment blank.
                    if (comment == null || comment.equals("null")) {
                        lblComment.setText("");
                    } else {
                        lblComment.setText(comment);
                    }
                    llMarkList.addView(v);
                } while (c.moveToNext());
                // Outside the loop llDetails refers to the field again, so the outer results panel
                // becomes visible once at least one group existed, even if every student was
                // skipped.
                llDetails.setVisibility(View.VISIBLE);
                llNoRecords.setVisibility(View.GONE);
            }
            else {
                // With no rows for strExamID, including when it is empty, the no-records panel
                // replaces the results.
                llDetails.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.VISIBLE);

            }
            // The outer cursor is closed only after every card is built, because each inner query
            // reads student_id from its current row.
            c.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Background step for getExamsFromServer. It replaces the exams table with every exam of the
     * section, across all semesters.
     */
    void getExams() {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            String url = Config.ip+"Marksheet_api/listExams/sec_id/" + strSectionID;
            String jsonStr = sh.makeServiceCall(url, 1);
            Log.e("jsonStr", jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // This follows the same rule as the other fetches: the old exams are dropped
                    // once the reply parses, whatever its responsecode.
                    db.delete("exams", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject details = contacts.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("exam_id", details.getString("exam_id"));
                            values.put("semester_id", details.getString("semester_id"));
                            // The server's name becomes title, which is both the spinner label and
                            // the key the exam listener matches on.
                            values.put("title", details.getString("name"));
                            values.put("from_date",details.getString("from_date"));
                            values.put("to_date",details.getString("to_date"));
                            db.insert("exams", null, values);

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
     * Background step for getSemestersFromServer. It requests the semesters for the branch and
     * academic year stored in PrefManager.
     */
    void getSemester() {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            String url = Config.ip+"Marksheet_api/listSemesters/branch_id/" + new PrefManager(getApplicationContext()).getBranch_id()+"/ac_id/" + new PrefManager(getApplicationContext()).getAc_Id();
            String jsonStr = sh.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    db.delete("semester", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject details = contacts.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            // The server sends the semester id under _id, and it is stored as
                            // semester_id to match the exams rows.
                            values.put("semester_id", details.getString("_id"));
                            values.put("semester", details.getString("semester"));
                            db.insert("semester", null, values);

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
     * Replaces the Grade bands for the chosen class. populateMarkList reads them for both the
     * subject grades and the overall grade.
     */
    void getGrade() {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            String url = Config.ip+"Marksheet_api/listGrades/class_id/" + strClassID;
            String jsonStr = sh.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    db.delete("Grade", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject details = contacts.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("grade_id", details.getString("grade_id"));
                            values.put("grade_point", details.getString("name"));
                            // Bounds are parsed to ints so the range queries compare numbers. A
                            // non-numeric bound throws NumberFormatException, which the outer
                            // catch takes, so only the bands inserted before it remain.
                            values.put("mark_from", Integer.parseInt(details.getString("mark_from")));
                            values.put("mark_upto", Integer.parseInt(details.getString("mark_upto")));
                            db.insert("Grade", null, values);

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
     * Builds the semester spinner. With an empty table the adapter is left as it was, so no prompt
     * entry is added.
     */
    void populateSemester(){
        Cursor cursor=db.rawQuery("SELECT * FROM semester",null);
        if (cursor.getCount()!=0){
            List<String> lables = new ArrayList<String>();
            lables.add(getResources().getString(R.string.select_semester));
            cursor.moveToFirst();
            do {
                lables.add(cursor.getString(cursor.getColumnIndex("semester")));
            } while (cursor.moveToNext());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, lables);
            spnSelectSemester.setAdapter(dataAdapter);
        }
        cursor.close();
    }

    /**
     * Fills the exam spinner with only the given semester's exams, using the titles stored by
     * getExams.
     */
    void populateExam(String semesterID){
        Cursor cursor=db.rawQuery("SELECT * FROM exams WHERE semester_id =?",new String[]{semesterID});
        if (cursor.getCount()!=0){
            List<String> lables = new ArrayList<String>();
            lables.add(getResources().getString(R.string.select_exam));
            cursor.moveToFirst();
            do {
                lables.add(cursor.getString(cursor.getColumnIndex("title")));
            } while (cursor.moveToNext());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, lables);
            spnSelectExam.setAdapter(dataAdapter);
        }
        else{
            // With no exams, the only entry is the no-exams label. Position 0 then always takes
            // the listener's prompt branch, so choosing an exam cannot start a fetch.
            List<String> lables = new ArrayList<String>();
            lables.add(getResources().getString(R.string.no_exams));
            // Clearing the id means a later submit, which passes validation because this label is
            // not the select-exam prompt, reads no old exam's rows.
            strExamID = "";
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, lables);
            spnSelectExam.setAdapter(dataAdapter);
        }
        cursor.close();


    }

    /**
     * Refreshes the three tables that populateMarkList reads and then rebuilds the list on the UI
     * thread.
     */
    public class getExamMarksFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            // The last argument makes the dialog non-cancelable, so it stays until onPostExecute
            // dismisses it.
            authProgressDialog = ProgressDialog.show(NewMarksheetReport.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The three fetches run one after another on this background thread. Grade is
                // therefore filled before populateMarkList queries it, and a failure in one does
                // not stop the others, since each catches its own exceptions.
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
            authProgressDialog.dismiss();
            // It runs after dismiss on the UI thread, which is required because the list is built
            // from inflated views.
            populateMarkList();
        }
    }

    /**
     * The default back handling finishes this activity. MainActivity is then started and a slide
     * animation is applied.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent=new Intent(NewMarksheetReport.this,MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_out_right,R.anim.slide_in_left);
    }

    /**
     * Loads the teacher's class-sections in the background and then rebuilds the class spinner
     * from the refreshed table.
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(NewMarksheetReport.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getClassList();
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
            // This runs even if the fetch failed, filling the spinner from whatever ClassSection
            // still holds.
            populateClass();
        }
    }

    /**
     * Only the Teacher_Id of the first user row is used. With no user row nothing is requested and
     * ClassSection keeps its rows.
     */
    public void getClassList() {
        Jsonfunctions sh = new Jsonfunctions();
        Cursor c = db.rawQuery("SELECT * FROM user", null);
        if (c.getCount() != 0) {
            c.moveToFirst();
            String url = Config.ip+"Classes_api/classSectionByTeacher/teacher_id/" + c.getString(c.getColumnIndex("Teacher_Id"));
            String jsonStr = sh.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // As in the other fetches, a parsed reply empties the table before
                    // responsecode is checked.
                    db.delete("ClassSection", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray contacts = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject details = contacts.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("section_id", details.getString("section_id"));
                            values.put("section_name", details.getString("section_name"));
                            values.put("class_id", details.getString("class_id"));
                            values.put("class_name", details.getString("class_name"));
                            db.insert("ClassSection", null, values);

                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        c.close();
    }

    /**
     * Loads semesters at start and fills the semester spinner when done.
     */
    public class getSemestersFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(NewMarksheetReport.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getSemester();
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
            populateSemester();
        }
    }

    /**
     * Started by each real semester choice. It fetches the section's exams and then narrows the
     * spinner to strSemesterID.
     */
    public class getExamsFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(NewMarksheetReport.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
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
            // The semester id is read when the task finishes, so a semester chosen while the fetch
            // ran decides which exams are shown.
            populateExam(strSemesterID);
        }
    }
}
