/*
 * Shows stored exam marks for a chosen class section and exam, and lets the user edit them and
 * send them back one student at a time. On creation two background tasks refresh the local
 * ClassSection, semester and exams tables from the server and then fill the class and semester
 * spinners. Choosing a semester refills the exam spinner, and each spinner listener turns the
 * shown text back into IDs held in fields. Submit downloads marks and students into examsresults
 * and Students, then builds one card per student. A card's approve button copies its values into
 * shared fields that PostMarksToServer sends before reloading the list.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.InputFilterMinMax;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class MarkSheetPendingFragment extends Fragment {
    Button btnSubmitInMarkSheet;
    LinearLayout llMarkList;
    Spinner SelectClass, spnSelectExam, spnSelectSemester;
    Typeface tfRobo;
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;
    /**
     * Holds the responsecode read by sendMarks and checked by PostMarksToServer.onPostExecute. It
     * is reset to empty at the start of each send, so any failure to read a code counts as a
     * failed send.
     */
    String response="";
    /**
     * Parallel lists filled by a card's approve button: subject.get(k) is the subject whose mark
     * is marks.get(k). sendMarks joins them in the same order.
     */
    ArrayList<String> subject,marks;
    /**
     * The literal text "null", not a Java null, is what gets sent when the comment box is left
     * empty.
     */
    String comment="null";
    /**
     * IDs resolved from the spinner selections, plus the student chosen by the last approve click.
     * The background methods read them when they build URLs and POST parameters, so they must be
     * set before those tasks run.
     */
    String strClassID = "",strSectionID = "",strSemesterID = "",strExamID = "",Student;

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.mark_sheet_pending, viewGroup, false);
        SelectClass = view.findViewById(R.id.spnSelectClassInMarksheet);
        spnSelectSemester = view.findViewById(R.id.spnSelectSemester);
        spnSelectExam = view.findViewById(R.id.spnSelectExam);
        btnSubmitInMarkSheet = view.findViewById(R.id.btnSubmitInMarkSheet);
        llMarkList = view.findViewById(R.id.llStudentMarkList);

        dbh = new DatabaseAdapter(getActivity());
        // One writable handle is shared by the spinner listeners on the UI thread and by the
        // download and send methods running inside the AsyncTasks.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(getActivity());
        tfRobo = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/ROBOTO-LIGHT.TTF");

        // Both downloads start together. The class spinner and the semester spinner stay empty
        // until their own task's onPostExecute fills them.
        new getClassesFromServer().execute();
        new getExamsFromServer().execute();

        SelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0))
                        .setTypeface(tfRobo, Typeface.BOLD);

                // Setting color of selected item
                ((TextView) adapterView.getChildAt(0))
                        .setTextColor(getResources().getColor(R.color.textColor));

                // The spinner text is the only link back to the data, so the lookup relies on
                // populateClass building it in the same "class_name-section_name" form.
                String Class=SelectClass.getSelectedItem().toString();
                // Picking the placeholder entry leaves the IDs from the earlier selection
                // unchanged.
                if (!Class.equals(getString(R.string.select_class))) {
                    // Entries are built in populateClass as "class_name-section_name" and are
                    // matched whole against the names joined the same way.
                    Cursor cursor = db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?", new String[]{Class});
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        strClassID = cursor.getString(cursor.getColumnIndex("class_id"));
                        strSectionID = cursor.getString(cursor.getColumnIndex("section_id"));
                    } else {
                        // With no matching row both IDs become null, and string concatenation in
                        // getMarkList and getStudentList then puts the text "null" into the
                        // request URL.
                        strClassID = null;
                        strSectionID = null;
                    }
                    cursor.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        spnSelectSemester.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0))
                        .setTypeface(tfRobo, Typeface.BOLD);

                // Setting color of selected item
                ((TextView) adapterView.getChildAt(0))
                        .setTextColor(getResources().getColor(R.color.textColor));

                // A semester is found by its display name. If no row matches, for example when the
                // placeholder is chosen, strSemesterID keeps its previous value.
                Cursor cursor = db.rawQuery("SELECT * FROM semester WHERE semester=?", new String[]{spnSelectSemester.getSelectedItem().toString()});
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    strSemesterID = cursor.getString(cursor.getColumnIndex("semester_id"));
                }
                cursor.close();
                // The exam spinner is rebuilt on every semester selection, so any exam picked
                // earlier is replaced by that semester's list or by the no-exams entry.
                populateExam(strSemesterID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        spnSelectExam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0))
                        .setTypeface(tfRobo, Typeface.BOLD);

                // Setting color of selected item
                ((TextView) adapterView.getChildAt(0))
                        .setTextColor(getResources().getColor(R.color.textColor));

                // The exam is matched on both semester and title, so the same title used in two
                // semesters resolves to the current semester's exam. With no match, strExamID
                // keeps its old value.
                Cursor cursor = db.rawQuery("SELECT * FROM exams WHERE semester_id =? AND title=?", new String[]{String.valueOf(strSemesterID), spnSelectExam.getSelectedItem().toString()});
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    strExamID = cursor.getString(cursor.getColumnIndex("exam_id"));

                }
                cursor.close();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        btnSubmitInMarkSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Checks run in the order semester, exam, class, and only the first unselected
                    // spinner is flagged on each click.
                    if(cc.isOnline()) {
                        if (spnSelectSemester.getSelectedItem().toString().equals(getResources().getString(R.string.select_semester))) {
                            TextView errorText = (TextView) spnSelectSemester.getSelectedView();
                            // An empty error string still shows the error icon on the spinner's
                            // displayed view. Its text is then replaced with the prompt.
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);//just to highlight that this is an error
                            errorText.setText(getResources().getString(R.string.select_semester));
                        }else if (spnSelectExam.getSelectedItem().toString().equals(getResources().getString(R.string.select_exam)) || spnSelectExam.getSelectedItem().toString().equals(getResources().getString(R.string.no_exams))) {
                            TextView errorText = (TextView) spnSelectExam.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);//just to highlight that this is an error
                            errorText.setText(getResources().getString(R.string.select_exam));
                        } else if (SelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))) {
                            TextView errorText = (TextView) SelectClass.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);//just to highlight that this is an error
                            errorText.setText(getResources().getString(R.string.select_class));
                        } else {
                            // All three IDs are in place at this point. The task downloads marks
                            // and students for strClassID and strSectionID, and the cards are
                            // filtered by strExamID.
                            new getExamMarksFromServer().execute();
                        }
                    }else {
                        cc.showAlertForInternet();
                }
            }
        });


        return view;
    }



    /**
     * The placeholder always comes first, at position 0. Each ClassSection row then adds one
     * "class-section" entry, so an empty table leaves only the placeholder.
     */
    void populateClass() {
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.select_class));
        Cursor cursor = db.rawQuery("SELECT * FROM ClassSection", null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                list.add(cursor.getString(cursor.getColumnIndex("class_name")) + "-" + cursor.getString(cursor.getColumnIndex("section_name")));
            } while (cursor.moveToNext());

        }
        cursor.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        SelectClass.setAdapter(dataAdapter);


    }

    /**
     * Runs on a background thread. The teacher id comes from the first row of the user table. If
     * that table is empty, no request is made and ClassSection is left as it was.
     */
    public void getClassList() {
        Jsonfunctions parser = new Jsonfunctions();


        Cursor cursor = db.rawQuery("SELECT * FROM user", null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            String strUrl = Config.ip + "Classes_api/classSectionByTeacher/teacher_id/" + cursor.getString(cursor.getColumnIndex("Teacher_Id"));

            Log.e("URL", strUrl);


            String jsonString = parser.makeServiceCall(strUrl, 1);

            if (jsonString != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    // Rows are cleared as soon as the reply parses as JSON, before responsecode is
                    // checked. A reply whose code is not "1" therefore leaves the table empty,
                    // while a null reply keeps the old rows.
                    db.delete("ClassSection", null, null);

                    if (jsonObj.getString("responsecode").equals("1")) {

                        JSONArray jsonArray = jsonObj.getJSONArray("result_arr");

                        // Each array element becomes one row. A missing key throws JSONException
                        // partway through, and the rows inserted up to that point stay in the
                        // table.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj1 = jsonArray.getJSONObject(i);

                            ContentValues initialValues = new ContentValues();
                            initialValues.put("section_id", jsonObj1.getString("section_id"));
                            initialValues.put("section_name", jsonObj1.getString("section_name"));
                            initialValues.put("class_id", jsonObj1.getString("class_id"));
                            initialValues.put("class_name", jsonObj1.getString("class_name"));
                            db.insert("ClassSection", null, initialValues);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        cursor.close();
    }

    /**
     * Uses the same clear-then-fill pattern as getClassList for the exams table, storing the
     * server's "_id" as exam_id. The outer catch also absorbs errors outside JSON parsing.
     */
    void getExams() {
        try {
            Jsonfunctions parser = new Jsonfunctions();
            String strUrl = Config.ip + "Marksheet_api/listExams";
            String jsonString = parser.makeServiceCall(strUrl, 1);

            if (jsonString != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    // Cleared before the code check, so a reply other than "1" leaves no exams and
                    // every semester then shows the no-exams entry.
                    db.delete("exams", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {

                        JSONArray jsonArray = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj1 = jsonArray.getJSONObject(i);

                            ContentValues initialValues = new ContentValues();
                            initialValues.put("exam_id", jsonObj1.getString("_id"));
                            initialValues.put("semester_id", jsonObj1.getString("semester_id"));
                            initialValues.put("title", jsonObj1.getString("title"));
                            initialValues.put("from_date", jsonObj1.getString("from_date"));
                            initialValues.put("to_date", jsonObj1.getString("to_date"));
                            db.insert("exams", null, initialValues);
                            Log.e("DATA", "Inserted");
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
     * Refreshes the semester table with the same clear-then-fill steps. Its "_id" becomes
     * semester_id, which the exams rows reference and populateExam filters on.
     */
    void getSemester() {
        try {
            Jsonfunctions parser = new Jsonfunctions();
            String strUrl = Config.ip + "Marksheet_api/listSemesters";
            String jsonString = parser.makeServiceCall(strUrl, 1);

            if (jsonString != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    db.delete("semester", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {

                        JSONArray jsonArray = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj1 = jsonArray.getJSONObject(i);
                            ContentValues initialValues = new ContentValues();
                            initialValues.put("semester_id", jsonObj1.getString("_id"));
                            initialValues.put("academic_year_id", jsonObj1.getString("academic_year_id"));
                            initialValues.put("semester", jsonObj1.getString("semester"));
                            initialValues.put("start_date", jsonObj1.getString("start_date"));
                            initialValues.put("end_date", jsonObj1.getString("end_date"));
                            db.insert("semester", null, initialValues);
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
     * The adapter is replaced only when semester rows exist. With an empty table the spinner keeps
     * whatever adapter it had before.
     */
    void populateSemester() {
        Cursor cursor = db.rawQuery("SELECT * FROM semester", null);
        if (cursor.getCount() != 0) {
            List<String> list = new ArrayList<String>();
            list.add(getResources().getString(R.string.select_semester));
            cursor.moveToFirst();
            do {
                list.add(cursor.getString(cursor.getColumnIndex("semester")));

            } while (cursor.moveToNext());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);

            spnSelectSemester.setAdapter(dataAdapter);
        }
        cursor.close();

    }

    /**
     * Exams are listed by title for the given semester, behind a placeholder. With no rows, the
     * only entry is the no-exams text, which the submit check rejects.
     */
    void populateExam(String semesterID) {
        Cursor cursor = db.rawQuery("SELECT * FROM exams WHERE semester_id =?", new String[]{String.valueOf(semesterID)});
        if (cursor.getCount() != 0) {
            List<String> list = new ArrayList<String>();
            list.add(getResources().getString(R.string.select_exam));
            cursor.moveToFirst();
            do {
                list.add(cursor.getString(cursor.getColumnIndex("title")));

            } while (cursor.moveToNext());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);

            spnSelectExam.setAdapter(dataAdapter);
        }else{
            List<String> list = new ArrayList<String>();
            list.add(getResources().getString(R.string.no_exams));

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);

            spnSelectExam.setAdapter(dataAdapter);
        }
        cursor.close();

    }

    /**
     * Fetches marks for the whole class section, for every exam. Filtering by strExamID happens
     * later, in populateMarkList and in getExamMarksFromServer.onPostExecute.
     */
    void getMarkList() {
        try {
            Jsonfunctions parser = new Jsonfunctions();
            String strUrl = Config.ip + "Students_api/classMarks/Class_Id/" + strClassID + "/Section_Id/" + strSectionID;
            String jsonString = parser.makeServiceCall(strUrl, 1);
            Log.e("eee",Config.ip + "Students_api/classMarks/Class_Id/" + strClassID + "/Section_Id/" + strSectionID);

            if (jsonString != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    // Previous results are dropped once the reply parses. Cards are then built
                    // only from this class section's rows.
                    db.delete("examsresults", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {


                        JSONArray jsonArray = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj1 = jsonArray.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            cv.put("mark_id", jsonObj1.getString("mark_id"));
                            cv.put("student_id", jsonObj1.getString("student_id"));
                            cv.put("subject_id", jsonObj1.getString("subject_id"));
                            cv.put("class_id", jsonObj1.getString("class_id"));
                            cv.put("section_id", jsonObj1.getString("section_id"));
                            cv.put("exam_id", jsonObj1.getString("exam_id"));
                            cv.put("mark_obtained", jsonObj1.getString("mark_obtained"));
                            cv.put("mark_total", jsonObj1.getString("mark_total"));
                            cv.put("comment", jsonObj1.getString("comment"));
                            cv.put("subject_name", jsonObj1.getString("subject_name"));
                            cv.put("student_name", jsonObj1.getString("student_name"));
                            cv.put("exam_name", jsonObj1.getString("exam_name"));

                            db.insert("examsresults", null, cv);
                            Log.e("Marks", "Inserted");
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
     * Replaces the Students table with this class section's students. The server fields student_id
     * and name become Stu_Id and Stu_Name, which populateMarkList reads.
     */
    void getStudentList() {
        try {
            Jsonfunctions parser = new Jsonfunctions();
            String strUrl = Config.ip + "Students_api/students/Class_Id/"+strClassID+"/Section_Id/"+strSectionID;
            String jsonString = parser.makeServiceCall(strUrl, 1);
            Log.e("eee",Config.ip + "Students_api/students/Class_Id/"+strClassID+"/Section_Id/"+strSectionID);

            if (jsonString != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    db.delete("Students", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {


                        JSONArray jsonArray = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj1 = jsonArray.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            cv.put("Stu_Id", jsonObj1.getString("student_id"));
                            cv.put("Stu_Name", jsonObj1.getString("name"));
                            cv.put("Parent_Id", jsonObj1.getString("parent_id"));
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
     * Rebuilds the whole list from scratch. A card appears only for a student who is in Students
     * and who also has at least one examsresults row for strExamID.
     */
    private void populateMarkList() {
        try {
            llMarkList.removeAllViews();
            Cursor studentCursor = db.rawQuery("SELECT * FROM Students WHERE Stu_Id IN (SELECT student_id FROM examsresults WHERE exam_id=?)", new String[]{String.valueOf(strExamID)});

            if (studentCursor.getCount() != 0) {
                studentCursor.moveToFirst();
                do {
                    // These lists are created fresh for each student and captured by that
                    // student's approve listener. One EditText and one subject id are added per
                    // result row, so index i refers to the same subject in both lists.
                    final List<EditText> listMarks = new ArrayList<EditText>();
                    final List<String> listsubjectid = new ArrayList<String>();
                    String Stu_Name = studentCursor.getString(studentCursor.getColumnIndex("Stu_Name"));
                    final String Stu_Id = studentCursor.getString(studentCursor.getColumnIndex("Stu_Id"));

                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams llpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llpLayout.setMargins(0, 0, 0, 0);
                    linearLayout.setLayoutParams(llpLayout);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setBackgroundResource(R.drawable.theme_border);

                    RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                    RelativeLayout.LayoutParams rlpLayout = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rlpLayout.setMargins(10, 10, 10, 10);
                    relativeLayout.setLayoutParams(rlpLayout);
                    relativeLayout.setBackgroundResource(R.drawable.theme_border);

                    TextView textview_Roll = new TextView(getActivity());
                    RelativeLayout.LayoutParams rllpLayout = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rllpLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rllpLayout.setMargins(10, 10, 10, 10);
                    textview_Roll.setLayoutParams(rllpLayout);
                    // The roll number shown here is the student's Stu_Id.
                    textview_Roll.setText(getResources().getString(R.string.roll_no) + " : " + Stu_Id );
                    textview_Roll.setTextSize(18);
                    textview_Roll.setTypeface(tfRobo);
                    textview_Roll.setTextColor(Color.BLACK);


                    TextView textview_name = new TextView(getActivity());
                    RelativeLayout.LayoutParams rllpLayout2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rllpLayout2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rllpLayout2.setMargins(10, 10, 10, 10);
                    textview_name.setLayoutParams(rllpLayout2);
                    textview_name.setText(Stu_Name);
                    textview_name.setTextSize(18);
                    textview_name.setTypeface(tfRobo);
                    textview_name.setTextColor(Color.BLACK);

                    LinearLayout linearLayout1 = new LinearLayout(getActivity());
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout1.setOrientation(LinearLayout.VERTICAL);
                    linearLayout1.setBackgroundResource(R.drawable.theme_border);

                    // Each result row for this student and exam becomes one line of the card: the
                    // subject name and an editable mark.
                    Cursor cursor = db.rawQuery("SELECT * FROM examsresults WHERE exam_id=? AND student_id=?", new String[]{String.valueOf(strExamID), String.valueOf(Stu_Id)});
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        do {
                            String mark=cursor.getString(cursor.getColumnIndex("mark_obtained"));
                            String subject_name=cursor.getString(cursor.getColumnIndex("subject_name"));
                            String subject_id=cursor.getString(cursor.getColumnIndex("subject_id"));

                            LinearLayout linearLayout2 = new LinearLayout(getActivity());
                            linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                            // A weight sum of 2 with weight 1 on each child gives the subject name
                            // and the mark field equal halves of the row.
                            linearLayout2.setWeightSum(2);

                            TextView textview_sub = new TextView(getActivity());
                            LinearLayout.LayoutParams llpLayouttext = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            llpLayouttext.setMargins(10, 10, 10, 10);
                            llpLayouttext.weight = 1;
                            textview_sub.setLayoutParams(llpLayouttext);
                            textview_sub.setText(subject_name);
                            textview_sub.setTextSize(18);
                            textview_sub.setTypeface(tfRobo);
                            textview_sub.setTextColor(Color.BLACK);

                            EditText et_mark = new EditText(getActivity());
                            LinearLayout.LayoutParams llpmLayout1 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            llpmLayout1.weight = 1;
                            et_mark.setLayoutParams(llpmLayout1);
                            et_mark.setText(mark);
                            et_mark.setTextSize(18);
                            et_mark.setGravity(Gravity.CENTER);
                            et_mark.setInputType(InputType.TYPE_CLASS_NUMBER);


                            // "AB" marks an absent student; the mark is shown read-only
                            if (mark.equalsIgnoreCase("ab")) {
                                // Filters are cleared so the min-max filter cannot reject the text
                                // "AB". The disabled field still holds "AB", and that text is sent
                                // with the other marks.
                                et_mark.setFilters(new InputFilter[]{});
                                et_mark.setText("AB");
                                et_mark.setTextColor(Color.RED);
                                et_mark.setEnabled(false);
                            } else {
                                et_mark.setEnabled(true);
                                et_mark.setFilters(new InputFilter[]{new InputFilterMinMax(0, 100)});
                            }

                            et_mark.setTypeface(tfRobo);
                            et_mark.setTextColor(Color.BLACK);

                            listMarks.add(et_mark);
                            listsubjectid.add(subject_id);
                            linearLayout2.addView(textview_sub);
                            linearLayout2.addView(et_mark);
                            linearLayout1.addView(linearLayout2);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                    // The comment box is 150 px tall and capped at 50 characters by the
                    // LengthFilter below.
                    final EditText edtcomment = new EditText(getActivity());
                    LinearLayout.LayoutParams lppcLayout = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 150);
                    lppcLayout.setMargins(10, 10, 10, 10);
                    edtcomment.setLayoutParams(lppcLayout);
                    edtcomment.setHint(getResources().getString(R.string.comment));
                    edtcomment.setTextSize(18);
                    edtcomment.setTypeface(tfRobo);
                    edtcomment.setTextColor(Color.BLACK);
                    edtcomment.setSingleLine(false);
                    edtcomment.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                    InputFilter.LengthFilter maxLength = new InputFilter.LengthFilter(50);
                    edtcomment.setFilters(new InputFilter[]{maxLength});

                    Button button = new Button(getActivity());
                    LinearLayout.LayoutParams llpbLayout = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llpbLayout.setMargins(10, 10, 10, 10);
                    llpbLayout.gravity = Gravity.CENTER;
                    button.setLayoutParams(llpbLayout);
                    button.setText(R.string.approve);
                    button.setTextSize(18);
                    button.setTypeface(tfRobo);
                    button.setBackgroundResource(R.color.textColor);
                    button.setTextColor(Color.WHITE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The card's values are copied into fragment fields because sendMarks
                            // reads them on the background thread. Whatever the fields hold when
                            // sendMarks runs is what gets posted.
                            Student=Stu_Id;
                            subject=new ArrayList<>();
                            marks=new ArrayList<>();
                            for (int i = 0; i < listMarks.size(); i++) {
                                Log.e("Value", listMarks.get(i).getText().toString());
                                marks.add(listMarks.get(i).getText().toString());
                            }
                            for (int i = 0; i < listsubjectid.size(); i++) {
                                Log.e("Subject id", listsubjectid.get(i).toString());
                                subject.add(listsubjectid.get(i).toString());
                            }
                            // An empty box sends the text "null". Any typed text replaces the
                            // comment left over from the previous approve.
                            if(edtcomment.getText().toString().length()>0)
                                comment=edtcomment.getText().toString();
                            else
                                comment="null";
                            new PostMarksToServer().execute();
                        }
                    });

                    linearLayout1.addView(edtcomment);
                    linearLayout1.addView(button);
                    relativeLayout.addView(textview_Roll);
                    relativeLayout.addView(textview_name);
                    linearLayout.addView(relativeLayout);
                    linearLayout.addView(linearLayout1);
                    llMarkList.addView(linearLayout);
                } while (studentCursor.moveToNext());
            }
            studentCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a form-encoded POST. The IDs are concatenated as they are, while the joined subject
     * list, the joined marks and the comment go through URLEncoder with UTF-8.
     */
    void sendMarks() {
        response="";
        try {

            // Subject ids and marks are sent as parallel comma-separated lists
            StringBuffer sb=new StringBuffer();
            StringBuffer sbmarks=new StringBuffer();

            for (int k = 0; k < subject.size(); k++) {
                sb.append(subject.get(k).toString());
                sb.append(",");
                sbmarks.append(marks.get(k).toString());
                sbmarks.append(",");
            }
            // The trailing comma is cut off. With subjects ["3","7"] and marks ["45","AB"], the
            // strings become "3,7" and "45,AB", which URLEncoder turns into "3%2C7" and "45%2CAB".
            // An empty subject list makes the end index -1. substring then throws, the outer catch
            // swallows it, and response stays empty.
            String strsubjectid = sb.substring(0, sb.length() - 1);
            String strMark = sbmarks.substring(0, sbmarks.length() - 1);


            Jsonfunctions parser = new Jsonfunctions();
            // This relative path goes to cc.sendPostData together with the parameter string.
            String strUrl = "Marksheet_api/addClassMarks";
            String param = "student_id=" + Student + "&subject_id=" + URLEncoder.encode(strsubjectid, "UTF-8") + "&class_id=" + strClassID + "&section_id=" + strSectionID + "&exam_id=" + strExamID + "&mark_obtained=" + URLEncoder.encode(strMark, "UTF-8") + "&comment=" + URLEncoder.encode(comment, "UTF-8");
            String jsonString = cc.sendPostData(strUrl, param);
            Log.e("Marks", "student_id=" + Student + "&subject_id=" + URLEncoder.encode(strsubjectid, "UTF-8") + "&class_id=" + strClassID + "&section_id=" + strSectionID + "&exam_id=" + strExamID + "&mark_obtained=" + URLEncoder.encode(strMark, "UTF-8") + "");
            Log.e("jsonresponse",jsonString);


            if (jsonString != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    // Only responsecode is kept. If the reply does not parse or lacks the key,
                    // response stays empty and the caller reports failure.
                    response=jsonObj.getString("responsecode");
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
     * Posts one student's marks behind a progress dialog. The dialog is indeterminate and cannot
     * be cancelled, which blocks the screen until the send finishes.
     */
    public class PostMarksToServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(
                    getActivity(), "",
                    getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                sendMarks();
            }catch (Exception e){
            e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // The dialog is dismissed first. The fragment must still be attached before
            // getActivity and getResources are used for the toast.
            if (!isAdded()) return;
            if(response.equals("1"))
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.updateed_success), Toast.LENGTH_SHORT).show();
                // After a successful send the marks and students are downloaded again, and the
                // cards are rebuilt from the server's current data.
                new getExamMarksFromServer().execute();

            }else{
                Toast.makeText(getActivity(), getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads marks and then students, one after the other on the same background thread. The
     * count in onPostExecute therefore sees both tables updated.
     */
    public class getExamMarksFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(
                    getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                getMarkList();
                getStudentList();
            }catch (Exception e){
                e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
                authProgressDialog.dismiss();
            if (!isAdded()) return;
            // Only result rows of strExamID are counted, the rows populateMarkList builds cards from.
            Cursor c = db.rawQuery("SELECT * FROM examsresults WHERE exam_id=?", new String[]{String.valueOf(strExamID)});
            if (c.getCount() != 0) {
                populateMarkList();
            }else{
                // Either no marks came back for this exam or the download failed. In both cases
                // the previous cards stay on screen, because populateMarkList is not called.
                cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.no_records));
            }
            c.close();

        }
    }

    /**
     * Semesters are fetched before exams within a single background run. Only the semester spinner
     * is filled afterwards; the exam spinner is filled later by the semester listener.
     */
    public class getExamsFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                getSemester();
                getExams();
            }catch (Exception e){
                e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // The download can finish after the fragment has been detached. Building spinner
            // adapters needs getActivity and getResources, so the fragment must still be added.
            if(isAdded()) {
                Cursor c = db.rawQuery("SELECT * FROM semester", null);
                if (c.getCount() != 0) {
                    populateSemester();
                }
                c.close();
            }
        }
    }

    /**
     * Refreshes ClassSection with no progress dialog and then rebuilds the class spinner, provided
     * the fragment is still attached.
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                getClassList();
            }catch (Exception e){
                e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(isAdded()) {
                populateClass();
            }
        }
    }
}
