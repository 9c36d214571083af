/*
 * Lets a user drill down through class, section, semester and exam spinners and then shows a mark
 * sheet card for each student in the chosen class, section and exam. Each step runs an AsyncTask
 * whose background half downloads one or more lists, deletes the matching local SQLite table and
 * refills it from the response. Its UI-thread half then rebuilds the next spinner from that table.
 * Spinner listeners turn the chosen label back into an ID through a lookup in the same tables and
 * keep it in the string ID fields, which later downloads put into their URLs. So each selection
 * must finish before the next step is taken: class, then section (which loads semesters and
 * exams), then semester, then exam. Choosing an exam or pressing submit with all four chosen
 * downloads marks, students and grade bands and builds the report.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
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
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * The fragment's state is the set of selected IDs plus the shared database handle; every download
 * method writes to a table that a populate method or listener later reads on the UI thread.
 */
public class MarkSheetReportFragment extends Fragment {

    LinearLayout llNoRecords, llDetails, llMarkList;
    Button btnSubmitInMarkSheet;
    /**
     * Set in onAttach, before onCreateView runs, so the database helper, CommonClass and every
     * spinner adapter built here have a context.
     */
    Context con;
    Spinner SelectSection, SelectClass, spnSelectExam, spnSelectSemester;
    DatabaseAdapter dbh;
    /**
     * One writable handle opened in onCreateView and used both from AsyncTask background threads
     * and from listeners on the UI thread.
     */
    SQLiteDatabase db;
    CommonClass cc;
    Typeface tfRobo;
    /**
     * Selected IDs are empty until the matching spinner lookup succeeds, and they keep their last
     * value when a later lookup finds no row; getSections, getMarkList, getStudentList and
     * getGrade build their URLs from them.
     */
    String strClassID = "", strSectionID = "", strSemesterID = "", strExamID = "", responses = "";

    /**
     * Keeps the host context for use in onCreateView and the download and populate methods.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, as the fragment framework expects; the framework adds the
        // returned view itself.
        View v = inflater.inflate(R.layout.mark_sheet_report, container, false);

        // Initialize controls
        SelectClass = v.findViewById(R.id.spnSelectClassInMarksheet);
        SelectSection = v.findViewById(R.id.spnSelectSectionInMarksheet);
        btnSubmitInMarkSheet = v.findViewById(R.id.btnSubmitInMarkSheet);
        llMarkList = v.findViewById(R.id.llStudentMarkList);
        spnSelectSemester = v.findViewById(R.id.spnSelectSemester);
        spnSelectExam = v.findViewById(R.id.spnSelectExam);
        llDetails = v.findViewById(R.id.llDetailsInMarkSheet);
        llNoRecords = v.findViewById(R.id.llNoRecordsInMarkSheet);
        // The adapter and database are created here, so no listener or task may run before
        // onCreateView, and the class list download started just below depends on db being set.
        dbh = new DatabaseAdapter(con);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(con);

        // Font style application
        tfRobo = Typeface.createFromAsset(con.getAssets(), "fonts/Product Sans Regular.ttf");

        // Call function to get data from server
        new getClassesFromServer().execute();

        // Events to get selected item of spinner
        SelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Class spinner: position 0 is the prompt label that populateClass always puts first,
            // so it only restyles and hides the report panels.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Returning to the prompt hides both the details and the "no records" panels so no
                // stale report stays on screen.
                if (SelectClass.getSelectedItemPosition() == 0) {
                    SelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));

                    // Both panels go away together; populateMarkList is the only place that shows
                    // one of them again.
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                } else {
                    SelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // The class label is mapped back to its ID through ClassSection; when several
                    // rows share the name, the first row read supplies class_id. With no match,
                    // strClassID keeps its previous value and no section download starts.
                    Cursor mCursor = db.rawQuery("SELECT * FROM ClassSection WHERE class_name=?", new String[]{SelectClass.getSelectedItem().toString()});
                    if (mCursor.getCount() != 0) {
                        mCursor.moveToFirst();

                        strClassID = mCursor.getString(mCursor.getColumnIndex("class_id"));

                        // Must come after strClassID is assigned, because getSections reads that
                        // field to build its URL.
                        new getSectionFromServer().execute();
                    }
                    mCursor.close();
                }
            }

            // Left empty: the prompt row at position 0 covers the "nothing chosen" case.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Section spinner: same styling rule as the class spinner, position 0 being the prompt
        // from populateSections.
        SelectSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // A return to the prompt only restyles; it does not clear strSectionID or the
                // report.
                if (SelectSection.getSelectedItemPosition() == 0) {
                    SelectSection.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    SelectSection.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // Matching on both name and class_id picks the section of the current class;
                    // the table already holds only that class's sections because getSections
                    // clears it before each refill.
                    Cursor mCursor = db.rawQuery("SELECT * FROM sections WHERE name=? AND class_id=?", new String[]{SelectSection.getSelectedItem().toString(), strClassID});
                    if (mCursor.getCount() != 0) {
                        mCursor.moveToFirst();
                        strSectionID = mCursor.getString(mCursor.getColumnIndex("section_id"));

                        // Selecting a section is what loads semesters and exams; the semester
                        // spinner stays empty until this task finishes.
                        new getExamsFromServer().execute();
                    }
                    mCursor.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Semester spinner: position 0 is the prompt added by populateSemester.
        spnSelectSemester.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Choosing the prompt restyles only, leaving the exam spinner as it was.
                if (spnSelectSemester.getSelectedItemPosition() == 0) {
                    spnSelectSemester.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    spnSelectSemester.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // Semester label to ID lookup in the semester table filled by getSemester.
                    Cursor mCursor = db.rawQuery("SELECT * FROM semester WHERE semester=?", new String[]{spnSelectSemester.getSelectedItem().toString()});
                    if (mCursor.getCount() != 0) {
                        mCursor.moveToFirst();
                        // If the label has no row, strSemesterID keeps its old value and
                        // populateExam below still runs with it.
                        strSemesterID = mCursor.getString(mCursor.getColumnIndex("semester_id"));
                        Log.e("Sem Id", strSemesterID);
                    }
                    mCursor.close();
                    // Rebuilds the exam spinner from the exams already stored locally; no download
                    // happens here.
                    populateExam(strSemesterID);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Exam spinner: choosing a real exam both resolves its ID and, when every other choice is
        // valid, loads the report straight away.
        spnSelectExam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is either the select_exam prompt or the single no_exams placeholder
                // from populateExam, and in both cases nothing is loaded.
                if (spnSelectExam.getSelectedItemPosition() == 0) {
                    spnSelectExam.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    spnSelectExam.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // Exams are matched by title within the selected semester, the same one that
                    // filled the exam list.
                    Cursor q = db.rawQuery("SELECT * FROM exams WHERE title =? AND semester_id =?", new String[]{spnSelectExam.getSelectedItem().toString(), strSemesterID});
                    // When no exam row matches, strExamID keeps its previous value and the report
                    // query later uses that ID.
                    if (q.getCount() != 0) {
                        q.moveToFirst();
                        strExamID = q.getString(q.getColumnIndex("exam_id"));
                        Log.e("Exam ID", strExamID);
                    }
                    q.close();

                    // Checks run in a fixed order, semester, exam, class, section, and only the
                    // first failing spinner is flagged. The first three compare the shown label
                    // with the prompt string and the section check uses position 0. setError("")
                    // shows the error icon with no message text.
                    if (cc.isOnline()) {

                        // getSelectedView is the TextView the spinner is showing, so recoloring
                        // and retexting it changes only what is on screen, not the adapter data.
                        if (spnSelectSemester.getSelectedItem().toString().equals(getResources().getString(R.string.select_semester))) {
                            TextView errorText = (TextView) spnSelectSemester.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.select_semester));
                        } else if (spnSelectExam.getSelectedItem().toString().equals(getResources().getString(R.string.select_exam))) {
                            TextView errorText = (TextView) spnSelectExam.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.select_exam));
                        } else if (SelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))) {
                            TextView errorText = (TextView) SelectClass.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.select_class));
                        } else if (SelectSection.getSelectedItemPosition() == 0) {
                            TextView errorText = (TextView) SelectSection.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.select_section));
                        } else {
                            // Runs the download and report build with the IDs currently held in
                            // the fields.
                            new getExamMarksFromServer().execute();
                        }
                    } else {
                        // Offline: shows CommonClass's connection alert and starts no task.
                        cc.showAlertForInternet();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Load the mark list on submit
        btnSubmitInMarkSheet.setOnClickListener(new View.OnClickListener() {
            // Submit repeats the exam listener's checks so the report can be reloaded without
            // changing a spinner.
            @Override
            public void onClick(View view) {

                // Same order and same rules as in the exam listener: semester, exam, class, then
                // section by position.
                if (cc.isOnline()) {

                    if (spnSelectSemester.getSelectedItem().toString().equals(getResources().getString(R.string.select_semester))) {
                        TextView errorText = (TextView) spnSelectSemester.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_semester));
                    } else if (spnSelectExam.getSelectedItem().toString().equals(getResources().getString(R.string.select_exam))) {
                        TextView errorText = (TextView) spnSelectExam.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_exam));
                    } else if (SelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))) {
                        TextView errorText = (TextView) SelectClass.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_class));
                    } else if (SelectSection.getSelectedItemPosition() == 0) {
                        TextView errorText = (TextView) SelectSection.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_section));
                    } else {
                        // Starts getExamMarksFromServer, which downloads marks, students and
                        // grades and then calls populateMarkList.
                        new getExamMarksFromServer().execute();
                    }
                } else {
                    cc.showAlertForInternet();
                }
            }
        });


        return v;
    }

    /**
     * Builds its URL from the Teacher_Id of the first row in the local user table and, like the
     * other download methods, replaces one table with the result_arr rows. Nothing runs when the
     * user table is empty.
     */
    public void getClassList() {
        Jsonfunctions jsonfunctions = new Jsonfunctions();
        Cursor cursor = db.rawQuery("SELECT * FROM user", null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();

            String url = Config.ip + "Classes_api/classSectionByTeacher/teacher_id/" + cursor.getString(cursor.getColumnIndex("Teacher_Id"));
            Log.e("URL", url);

            // The second argument 1 is passed as given to Jsonfunctions.makeServiceCall; a null
            // result is treated as "no data".
            String responseStr = jsonfunctions.makeServiceCall(url, 1);
            if (responseStr != null) {
                try {
                    JSONObject parsedArry = new JSONObject(responseStr);
                    // The table is cleared only after the response parses as JSON. A null or
                    // unparsable response leaves the old rows, while a parsed response whose
                    // responsecode is not "1" leaves the table empty.
                    db.delete("ClassSection", null, null);
                    if (parsedArry.getString("responsecode").equals("1")) {
                        JSONArray msgarray = parsedArry.getJSONArray("result_arr");
                        // One ClassSection row per array element; a missing key throws
                        // JSONException and stops the loop, keeping the rows already inserted.
                        for (int i = 0; i < msgarray.length(); i++) {
                            JSONObject jsonObject = msgarray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("section_id", jsonObject.getString("section_id"));
                            cv.put("section_name", jsonObject.getString("section_name"));
                            cv.put("class_id", jsonObject.getString("class_id"));
                            cv.put("class_name", jsonObject.getString("class_name"));
                            db.insert("ClassSection", null, cv);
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
     * Builds the class spinner with the prompt at index 0 and one label per ClassSection row, so a
     * class name repeats when the table holds several rows for it.
     */
    void populateClass() {
        Cursor cls = db.rawQuery("SELECT * FROM ClassSection", null);

        // On an empty table no adapter is set, so the spinner keeps whatever adapter it had
        // before.
        if (cls.getCount() != 0) {
            List<String> labels = new ArrayList<String>();
            labels.add(getResources().getString(R.string.select_class));
            cls.moveToFirst();
            do {
                labels.add(cls.getString(cls.getColumnIndex("class_name")));
            } while (cls.moveToNext());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(con,
                    android.R.layout.simple_list_item_1, labels);
            SelectClass.setAdapter(dataAdapter);
        }
        cls.close();
    }

    /**
     * Refills the Classes table using the branch and division IDs stored in PrefManager; called
     * from getClassesFromServer before getClassSection.
     */
    void getClasses() {


        try {

            PrefManager pm = new PrefManager(con);
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            // Each path segment comes straight from PrefManager, with no encoding.
            String url = Config.ip + "Classes_api/classes/branch_id/" + pm.getBranch_id() + "/division_id/" + pm.getDivision_id();

            String responseStr = jsonfunctions.makeServiceCall(url, 1);
            if (responseStr != null) {
                try {
                    JSONObject parsedArry = new JSONObject(responseStr);
                    // Same replace-on-parse rule as the other downloads: cleared after parsing,
                    // filled only when responsecode is "1".
                    db.delete("Classes", null, null);

                    if (parsedArry.getString("responsecode").equals("1")) {
                        JSONArray msgarray = parsedArry.getJSONArray("result_arr");
                        for (int i = 0; i < msgarray.length(); i++) {
                            JSONObject jsonObject = msgarray.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            cv.put("Class_Id", jsonObject.getString("class_id"));
                            cv.put("Class_Name", jsonObject.getString("name"));

                            db.insert("Classes", null, cv);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Downloads the sections of the class in strClassID, so the class listener must set that field
     * before starting getSectionFromServer.
     */
    void getSections() {
        try {

            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "Classes_api/sections/class_id/" + strClassID;

            String responseStr = jsonfunctions.makeServiceCall(url, 1);
            if (responseStr != null) {
                try {
                    JSONObject parsedArry = new JSONObject(responseStr);
                    // Clearing before insert is what keeps the sections table limited to one
                    // class, which the section listener's lookup relies on.
                    db.delete("sections", null, null);


                    if (parsedArry.getString("responsecode").equals("1")) {
                        JSONArray msgarray = parsedArry.getJSONArray("result_arr");
                        for (int i = 0; i < msgarray.length(); i++) {
                            JSONObject jsonObject = msgarray.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            cv.put("section_id", jsonObject.getString("section_id"));
                            cv.put("name", jsonObject.getString("name"));
                            cv.put("class_id", jsonObject.getString("class_id"));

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

    /**
     * Downloads every mark row for the class and section in strClassID and strSectionID; the exam
     * filter is applied later in populateMarkList, not in this request.
     */
    void getMarkList() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "Students_api/classMarksReport/Class_Id/" + strClassID + "/Section_Id/" + strSectionID;
            Log.e("eee", Config.ip + "Students_api/classMarksReport/Class_Id/" + strClassID + "/Section_Id/" + strSectionID);

            String responseStr = jsonfunctions.makeServiceCall(url, 1);
            if (responseStr != null) {
                try {
                    JSONObject parsedArry = new JSONObject(responseStr);
                    // MarksReport is rebuilt from scratch on each report load, so populateMarkList
                    // sees only this class and section.
                    db.delete("MarksReport", null, null);

                    if (parsedArry.getString("responsecode").equals("1")) {
                        JSONArray msgarray = parsedArry.getJSONArray("result_arr");
                        for (int i = 0; i < msgarray.length(); i++) {
                            JSONObject jsonObject = msgarray.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            cv.put("mark_id", jsonObject.getString("mark_id"));
                            cv.put("student_id", jsonObject.getString("student_id"));
                            cv.put("subject_id", jsonObject.getString("subject_id"));
                            // class_id and section_id come from the fields at download time rather
                            // than from the response.
                            cv.put("class_id", strClassID);
                            cv.put("section_id", strSectionID);
                            cv.put("exam_id", jsonObject.getString("exam_id"));
                            cv.put("mark_obtained", jsonObject.getString("mark_obtained"));
                            cv.put("mark_total", jsonObject.getString("mark_total"));
                            cv.put("comment", jsonObject.getString("comment"));
                            cv.put("subject_name", jsonObject.getString("subject_name"));
                            cv.put("student_name", jsonObject.getString("student_name"));
                            // The exam's display name is read from the response key "name".
                            cv.put("exam_name", jsonObject.getString("name"));

                            db.insert("MarksReport", null, cv);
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
     * Builds the section spinner with the select_section prompt at index 0 followed by each row of
     * the sections table.
     */
    void populateSections() {
        Cursor cls = db.rawQuery("SELECT * FROM sections", null);

        // As with classes, an empty table leaves the previous adapter in place.
        if (cls.getCount() != 0) {
            List<String> labels = new ArrayList<String>();
            labels.add(getResources().getString(R.string.select_section));
            cls.moveToFirst();
            do {
                labels.add(cls.getString(cls.getColumnIndex("name")));
            } while (cls.moveToNext());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(con,
                    android.R.layout.simple_list_item_1, labels);
            SelectSection.setAdapter(dataAdapter);
        }
        cls.close();
    }

    /**
     * Downloads the roster for the selected class and section in the academic year from
     * PrefManager.getAc_Id and replaces the Students table, which populateMarkList joins against
     * MarksReport.
     */
    void getStudentList() {
        try {

            Jsonfunctions jsonfunctions = new Jsonfunctions();
            PrefManager pm = new PrefManager(con);
            String url = Config.ip + "Students_api/students/Class_Id/" + strClassID + "/Section_Id/" + strSectionID + "/ac_id/" + pm.getAc_Id();

            String responseStr = jsonfunctions.makeServiceCall(url, 1);
            if (responseStr != null) {
                try {
                    JSONObject parsedArry = new JSONObject(responseStr);
                    db.delete("Students", null, null);


                    if (parsedArry.getString("responsecode").equals("1")) {
                        JSONArray msgarray = parsedArry.getJSONArray("result_arr");
                        for (int i = 0; i < msgarray.length(); i++) {
                            JSONObject jsonObject = msgarray.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            cv.put("Stu_Id", jsonObject.getString("student_id"));
                            cv.put("Stu_Name", jsonObject.getString("name"));
                            cv.put("Parent_Id", jsonObject.getString("parent_id"));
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
     * Runs on the UI thread after the three report downloads. For each student with marks in the
     * selected exam it inflates one card, adds a row per subject with its own grade, then sums
     * obtained marks and looks up an overall grade from the percentage. Any exception is caught at
     * the end and printed, leaving whatever cards were already added.
     */
    private void populateMarkList() {
        try {
            // before populating remove all views
            llMarkList.removeAllViews();

            // Only students that appear both in the downloaded roster and in MarksReport for
            // strExamID get a card.
            Cursor stu = db.rawQuery("SELECT * FROM Students WHERE Stu_Id IN (SELECT student_id FROM MarksReport WHERE exam_id=?)", new String[]{strExamID});
            if (stu.getCount() != 0) {
                double dPercentage;
                stu.moveToFirst();
                do {
                    // SQLite SUM adds the mark_total values of every subject row, including
                    // subjects marked AB. Example: totals 50, 50 and 50 give "150".
                    Cursor totalCursor = db.rawQuery("SELECT SUM(mark_total) AS total FROM MarksReport WHERE exam_id=? AND student_id=?", new String[]{strExamID, stu.getString(stu.getColumnIndex("Stu_Id"))});
                    totalCursor.moveToFirst();
                    String strGrandTotal = totalCursor.getString(totalCursor.getColumnIndex("total"));
                    totalCursor.close();

                    List<String> markList = new ArrayList<>();
                    // Reassigned on every subject row, so the card shows the comment of the last
                    // row the cursor returns.
                    String strComment = null;

                    String strStudentName = stu.getString(stu.getColumnIndex("Stu_Name"));
                    String strStudentId = stu.getString(stu.getColumnIndex("Stu_Id"));

                    Log.e("Sam Log", stu.getString(stu.getColumnIndex("Stu_Id")));

                    // Inflated without a parent; the card is added to llMarkList at the end of the
                    // loop body.
                    View v = getLayoutInflater().inflate(R.layout.mark_list_view, null);

                    TextView tvRollNo = v.findViewById(R.id.ItemLblRollNoInMarkListView);
                    TextView tvName = v.findViewById(R.id.ItemLblNameInMarkListView);
                    TextView tvTotal = v.findViewById(R.id.ItemLblTotalInMarkListView);
                    TextView tvGrade = v.findViewById(R.id.ItemLblGradeInMarkListView);
                    TextView tvPercentage = v.findViewById(R.id.ItemLblPercentageInMarkListView);
                    TextView tvComment = v.findViewById(R.id.ItemLblCommentInMarkListView);
                    // Inside the loop this local hides the field of the same name; the call after
                    // the loop again refers to the fragment's details panel.
                    LinearLayout llDetails = v.findViewById(R.id.ItemLLDetailsInMarkListView);
                    LinearLayout llGradient = v.findViewById(R.id.ItemLLGradientInMarkListView);

                    // Same exam and student filter as the total above, so the subject rows and the
                    // grand total cover the same rows.
                    Cursor inputCursor = db.rawQuery("SELECT * FROM MarksReport WHERE exam_id=? AND student_id=?", new String[]{strExamID, strStudentId});
                    if (inputCursor.getCount() != 0) {
                        inputCursor.moveToFirst();
                        do {

                            String strMarkObt = inputCursor.getString(inputCursor.getColumnIndex("mark_obtained"));
                            String strSubName = inputCursor.getString(inputCursor.getColumnIndex("subject_name"));
                            strComment = inputCursor.getString(inputCursor.getColumnIndex("comment"));

                            // The raw mark text, including "AB" or an empty string, is kept for
                            // the total below.
                            markList.add(strMarkObt);

                            /* Inflate subject details view */
                            View vDetails = getLayoutInflater().inflate(R.layout.marks_details_view, null);

                            TextView tvSubjectName = vDetails.findViewById(R.id.ItemLblSubNameInMarkDetailsView);
                            TextView tvSubjectMarkObtained = vDetails.findViewById(R.id.ItemLblSubTotalInMarkDetailsView);
                            TextView tvSubjectGrade = vDetails.findViewById(R.id.ItemLblSubGradeInMarkDetailsView);

                            tvSubjectName.setText(strSubName);

                            tvSubjectMarkObtained.setText(strMarkObt);

                            // "AB" is shown in red with no grade; an empty mark gets no grade
                            // lookup. Any other text that does not parse as a number throws here,
                            // and the outer catch ends the whole list build.
                            if (tvSubjectMarkObtained.getText().toString().equalsIgnoreCase("AB")) {
                                tvSubjectMarkObtained.setText("AB");
                                tvSubjectMarkObtained.setTextColor(Color.RED);
                            } else if (!tvSubjectMarkObtained.getText().toString().isEmpty()) {
                                // Grade bands are inclusive at both ends and compare as numbers,
                                // since getGrade stores mark_from and mark_upto as integers. A
                                // mark like "45.5" is truncated to 45 for the lookup.
                                Cursor gradeCursor = db.rawQuery("SELECT grade_point FROM Grade WHERE mark_from <= " + (int) Double.parseDouble(tvSubjectMarkObtained.getText().toString()) + " AND mark_upto >= " + (int) Double.parseDouble(tvSubjectMarkObtained.getText().toString()), null);
                                Log.e("CountLog", "SELECT grade_point FROM Grade WHERE mark_from <= '" + tvSubjectMarkObtained.getText().toString() + "' AND mark_upto >= '" + tvSubjectMarkObtained.getText().toString() + "'");
                                Log.e("CountLog", String.valueOf(gradeCursor.getCount()));
                                // If the bands overlap, the first row SQLite returns decides the
                                // grade; no band gives "-".
                                if (gradeCursor.getCount() != 0) {
                                    gradeCursor.moveToFirst();
                                    String grade = gradeCursor.getString(gradeCursor.getColumnIndex("grade_point"));
                                    // Grade "F" is shown in red and every other grade in green.
                                    if (grade.equals("F")) {
                                        tvSubjectGrade.setText(grade);
                                        tvSubjectGrade.setTextColor(Color.RED);
                                    } else {
                                        tvSubjectGrade.setText(grade);
                                        tvSubjectGrade.setTextColor(Color.GREEN);
                                    }
                                } else {
                                    tvSubjectGrade.setText("-");
                                }
                                gradeCursor.close();
                            }

                            // The subject row goes into this card's own details container.
                            llDetails.addView(vDetails);

                        } while (inputCursor.moveToNext());

                    }
                    inputCursor.close();
                    double dTotal = 0.0;

                    // Sum the obtained marks, skipping absent and empty entries
                    for (int i = 0; i < markList.size(); i++) {

                        // Absent and empty entries add nothing to the obtained total but still
                        // count in strGrandTotal. Example: marks 40, AB and 35 out of 50 each give
                        // dTotal 75 against a total of 150.
                        if (!markList.get(i).equalsIgnoreCase("AB") && !markList.get(i).equals("")) {
                            double total1 = Double.parseDouble(markList.get(i));
                            dTotal += total1;
                        }
                    }

                    // Continuing the example: 75 / 150 * 100 = 50.0.
                    dPercentage = (dTotal / (Double.parseDouble(strGrandTotal))) * 100;

                    // Truncated for the grade lookup, so 59.9 becomes 59.
                    int iPercentage = (int) dPercentage;

                    // The overall grade uses the same inclusive Grade bands as the subject rows,
                    // applied here to the percentage.
                    Cursor gradeCursor = db.rawQuery("SELECT grade_point FROM Grade WHERE mark_from <= " + iPercentage + " AND mark_upto >= " + iPercentage, null);
                    if (gradeCursor.getCount() != 0) {
                        gradeCursor.moveToFirst();
                        String grade = gradeCursor.getString(gradeCursor.getColumnIndex("grade_point"));
                        tvGrade.setText(grade);
                        if (grade.equals("F")) {
                            tvGrade.setTextColor(Color.RED);
                        } else {
                            tvGrade.setTextColor(Color.GREEN);
                        }
                    }

                    tvRollNo.setText(strStudentId);
                    tvName.setText(strStudentName);
                    // %.0f rounds rather than truncates, so 59.9 percent shows as "60%" while its
                    // grade came from the band holding 59.
                    tvTotal.setText(String.format(Locale.ENGLISH, "%.0f", dTotal));

                    tvPercentage.setText(String.format(Locale.ENGLISH, "%.0f", dPercentage) + "%");

                    // Checked before the cursor is closed, because getCount needs the open cursor.
                    if (gradeCursor.getCount() == 0) tvGrade.setText("-");
                    gradeCursor.close();

                    // The stored comment may be the literal text "null", which is shown as blank
                    // like a real null.
                    if (strComment != null && !strComment.equals("null")) {
                        tvComment.setText(strComment);
                    } else {
                        tvComment.setText("");
                    }

                    // Each finished card is appended in the order the Students query returns rows.
                    llMarkList.addView(v);

                } while (stu.moveToNext());

                // This is the fragment's details panel, as the loop's local of the same name is
                // out of scope here.
                llDetails.setVisibility(View.VISIBLE);
                llNoRecords.setVisibility(View.GONE);
            } else {
                // No matching students: the list is cleared again and only the "no records" panel
                // is shown.
                llMarkList.removeAllViews();
                llDetails.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.VISIBLE);
            }
            stu.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads every exam for the branch, academic year and division in PrefManager and replaces
     * the exams table; populateExam later filters these rows by semester.
     */
    void getExams() {
        try {

            PrefManager pm = new PrefManager(con);
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "Marksheet_api/listExamsbyBranch/branch_id/" + pm.getBranch_id() + "/ac_id/" + pm.getAc_Id() + "/division_id/" + pm.getDivision_id();


            String responseStr = jsonfunctions.makeServiceCall(url, 1);
            if (responseStr != null) {
                try {
                    JSONObject parsedArry = new JSONObject(responseStr);

                    // Cleared once parsing succeeds, so a bad response code leaves the exam
                    // spinner with only the no_exams placeholder.
                    db.delete("exams", null, null);

                    if (parsedArry.getString("responsecode").equals("1")) {
                        JSONArray msgarray = parsedArry.getJSONArray("result_arr");
                        for (int i = 0; i < msgarray.length(); i++) {
                            JSONObject jsonObject = msgarray.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            cv.put("exam_id", jsonObject.getString("exam_id"));

                            cv.put("semester_id", jsonObject.getString("semester_id"));

                            // The server's "name" is stored as title, which is the column that
                            // populateExam and the exam listener match on.
                            cv.put("title", jsonObject.getString("name"));
                            cv.put("from_date", jsonObject.getString("from_date"));

                            cv.put("to_date", jsonObject.getString("to_date"));

                            db.insert("exams", null, cv);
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
     * Downloads the semesters for the branch and academic year and replaces the semester table;
     * run before getExams in getExamsFromServer.
     */
    void getSemester() {
        try {

            PrefManager pm = new PrefManager(getContext());
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "Marksheet_api/listSemesters/branch_id/" + pm.getBranch_id() + "/ac_id/" + pm.getAc_Id();

            String responseStr = jsonfunctions.makeServiceCall(url, 1);
            if (responseStr != null) {
                try {
                    JSONObject parsedArry = new JSONObject(responseStr);

                    db.delete("semester", null, null);

                    if (parsedArry.getString("responsecode").equals("1")) {
                        JSONArray msgarray = parsedArry.getJSONArray("result_arr");
                        for (int i = 0; i < msgarray.length(); i++) {
                            JSONObject jsonObject = msgarray.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            // The semester ID is read from the response key "_id".
                            cv.put("semester_id", jsonObject.getString("_id"));
                            cv.put("semester", jsonObject.getString("semester"));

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

    /**
     * Downloads the grade bands for the class in strClassID; bounds are stored as integers so
     * populateMarkList can compare them with integer marks.
     */
    void getGrade() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "Marksheet_api/listGrades/class_id/" + strClassID;

            String responseStr = jsonfunctions.makeServiceCall(url, 1);
            if (responseStr != null) {
                try {
                    JSONObject parsedArry = new JSONObject(responseStr);
                    // Cleared before parsing the bands, so a mark_from or mark_upto that is not an
                    // integer throws mid-loop and keeps only the bands inserted before it.
                    db.delete("Grade", null, null);


                    if (parsedArry.getString("responsecode").equals("1")) {
                        JSONArray msgarray = parsedArry.getJSONArray("result_arr");
                        for (int i = 0; i < msgarray.length(); i++) {
                            JSONObject jsonObject = msgarray.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            cv.put("grade_id", jsonObject.getString("grade_id"));
                            cv.put("grade_point", jsonObject.getString("name"));
                            // Example: a band "41" to "60" is stored as 41 and 60, matching any
                            // truncated mark or percentage from 41 through 60.
                            cv.put("mark_from", Integer.parseInt(jsonObject.getString("mark_from")));
                            cv.put("mark_upto", Integer.parseInt(jsonObject.getString("mark_upto")));

                            db.insert("Grade", null, cv);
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
     * Fills the semester spinner with the select_semester prompt first; choosing a real entry then
     * fills the exam spinner through populateExam.
     */
    void populateSemester() {
        Cursor semester = db.rawQuery("SELECT * FROM semester", null);

        // An empty semester table leaves the spinner's previous adapter in place.
        if (semester.getCount() != 0) {
            List<String> labels = new ArrayList<>();
            labels.add(getResources().getString(R.string.select_semester));
            semester.moveToFirst();
            do {
                labels.add(semester.getString(semester.getColumnIndex("semester")));
            } while (semester.moveToNext());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(con,
                    android.R.layout.simple_list_item_1, labels);
            spnSelectSemester.setAdapter(dataAdapter);
        }
        semester.close();
    }

    /**
     * Lists only the exams of the given semester, with the select_exam prompt first.
     */
    void populateExam(String semesterId) {
        Cursor exams = db.rawQuery("SELECT * FROM exams WHERE semester_id =?", new String[]{semesterId});

        if (exams.getCount() != 0) {
            List<String> labels = new ArrayList<>();
            labels.add(getResources().getString(R.string.select_exam));
            exams.moveToFirst();
            do {
                labels.add(exams.getString(exams.getColumnIndex("title")));
            } while (exams.moveToNext());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(con,
                    android.R.layout.simple_list_item_1, labels);
            spnSelectExam.setAdapter(dataAdapter);
        } else {
            List<String> labels = new ArrayList<>();
            labels.add(getResources().getString(R.string.no_exams));
            // Cleared so an exam from another semester is not reused when the placeholder is
            // showing.
            strExamID = "";
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(con,
                    android.R.layout.simple_list_item_1, labels);
            spnSelectExam.setAdapter(dataAdapter);
        }
        exams.close();
    }

    /**
     * Loads semesters then exams in the background and fills only the semester spinner afterwards;
     * the exam spinner is filled when a semester is chosen.
     */
    public class getExamsFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // show(..., true, false) makes the dialog indeterminate and not cancelable, so the
            // user waits for the download to finish.
            mProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            Void result = null;
            try {
                // The semesters must be stored before populateSemester runs in onPostExecute, and
                // the exams before any semester is chosen.
                getSemester();
                getExams();

            } catch (Exception ex) {
                ex.printStackTrace();

            }

            return result;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // Skips the spinner rebuild when the fragment is no longer attached, because
            // getResources needs an attached fragment.
            if (isAdded()) {
                populateSemester();
            }

        }

    }

    /**
     * Downloads the sections of strClassID and then rebuilds the section spinner if the fragment
     * is still attached.
     */
    public class getSectionFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            Void result = null;
            try {
                getSections();

            } catch (Exception ex) {
                ex.printStackTrace();

            }

            return result;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            if (isAdded()) {
                populateSections();
            }

        }

    }

    /**
     * Downloads marks, the roster and grade bands in that order, then builds the report. All three
     * tables must be refilled before populateMarkList runs, since it joins MarksReport with
     * Students and reads Grade.
     */
    public class getExamMarksFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            Void result = null;
            try {
                getMarkList();
                getStudentList();
                // Grade bands are per class, so they are fetched again for each report load using
                // the current strClassID.
                getGrade();
            } catch (Exception ex) {
                ex.printStackTrace();

            }

            return result;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed without a null check; the dialog is always created in onPreExecute before
            // this runs.
            mProgressDialog.dismiss();
            populateMarkList();

        }

    }

    /**
     * Replaces ClassSection with the class and section pairs for the supervisor whose ID is
     * PrefManager.getEmp_id, and populateClass reads that table afterwards. The response code is
     * also copied into responses. A null response additionally shows a retry alert through
     * CommonClass.
     */
    private void getClassSection() {
        try {

            PrefManager pm = new PrefManager(getContext());
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "Classes_api/classSectionForSupervisor/supervisor_id/" + pm.getEmp_id();

            String responseStr = jsonfunctions.makeServiceCall(url, 1);
            if (responseStr != null) {
                try {
                    JSONObject parsedArry = new JSONObject(responseStr);
                    // Cleared once the response parses, so a code other than "1" leaves the class
                    // spinner without new entries.
                    db.delete("ClassSection", null, null);

                    if (parsedArry.getString("responsecode").equals("1")) {
                        responses = parsedArry.getString("responsecode");
                        JSONArray msgarray = parsedArry.getJSONArray("result_arr");
                        for (int i = 0; i < msgarray.length(); i++) {
                            JSONObject jsonObject = msgarray.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            if (!jsonObject.getString("section_id").equals("") || !jsonObject.getString("section_id").equalsIgnoreCase("NULL") || jsonObject.getString("section_id") != null) {
                                cv.put("section_id", jsonObject.getString("section_id"));
                            }
                            if (!jsonObject.getString("section_name").equals("") || !jsonObject.getString("section_name").equalsIgnoreCase("NULL") || jsonObject.getString("section_name") != null) {
                                cv.put("section_name", jsonObject.getString("section_name"));
                            }
                            if (!jsonObject.getString("class_id").equals("") || !jsonObject.getString("class_id").equalsIgnoreCase("NULL") || jsonObject.getString("class_id") != null) {
                                cv.put("class_id", jsonObject.getString("class_id"));
                            }
                            if (!jsonObject.getString("teacher_id").equals("") || !jsonObject.getString("teacher_id").equalsIgnoreCase("NULL") || jsonObject.getString("teacher_id") != null) {
                                cv.put("teacher_id", jsonObject.getString("teacher_id"));
                            }
                            if (!jsonObject.getString("class_name").equals("") || !jsonObject.getString("class_name").equalsIgnoreCase("NULL") || jsonObject.getString("class_name") != null) {
                                cv.put("class_name", jsonObject.getString("class_name"));
                            }
                            if (!jsonObject.getString("teacher_name").equals("") || !jsonObject.getString("teacher_name").equalsIgnoreCase("NULL") || jsonObject.getString("teacher_name") != null) {
                                cv.put("teacher_name", jsonObject.getString("teacher_name"));
                            }

                            // One row per array element, so a class with several sections appears
                            // once per section in the class spinner.
                            db.insert("ClassSection", null, cv);
                            Log.e("ClassSection", "DataInserted");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle), getResources().getString(R.string.plesetryagain));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of the flow, started from onCreateView: refills Classes and then ClassSection,
     * and fills the class spinner from ClassSection once both downloads end.
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            Void result = null;
            try {
                getClasses();
                // Runs after getClasses and provides the rows populateClass reads; getClasses
                // fills a separate Classes table.
                getClassSection();

            } catch (Exception ex) {
                ex.printStackTrace();

            }

            return result;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // As in the other tasks, the spinner is only rebuilt while the fragment is attached.
            if (isAdded()) {
                populateClass();
            }

        }

    }

}
