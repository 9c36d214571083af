/*
 * Lets a supervisor review exam marks for one class section, edit them and approve them per
 * student, backed by local SQLite tables that mirror server lists. Creating the view starts two
 * background downloads that replace the Classes, sections, Semester and exams tables and then fill
 * the class and semester spinners. Each spinner listener looks up the chosen name's id in those
 * tables and keeps it in a shared field; class and semester selections refill the section and exam
 * spinners. Submit validates the four spinners, downloads marks and students for the class and
 * section, and builds one card per student. A card's approve button copies its values into shared
 * fields and posts them, and a successful post reloads the list.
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
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.InputFilterMinMax;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class MarkSheetPendingFragmentSup extends Fragment {

    /**
     * Typeface for setting font of components
     */
    Typeface tfRobo;

    /**
     * Spinner for choosing class and section
     */
    Spinner SelectClass, SelectSection;

    /**
     * Spinner for choosing semester and exam
     */
    Spinner spnSelectSemester, spnSelectExam;

    /**
     * Layout Containing list of student marks
     */
    LinearLayout llMarkList;

    /**
     * Button for submit filter
     */
    Button btnSubmitInMarkSheet;

    /**
     * Handles database operation
     */
    DatabaseAdapter dbh;

    /**
     * Database for sqlite functions
     */
    SQLiteDatabase db;

    /**
     * Handles common methods used in the app
     */
    CommonClass cc;

    /**
     * Stores the received response from server
     */
    String response = "";

    /**
     * Sent as the comment parameter of the approve request; holds the literal text "null" whenever
     * the comment box was left empty.
     */
    String comment = "null";

    /**
     * Stores ids of selected class, section, semester and exam
     */
    String strClassID = "", strSectionID = "";
    /**
     * Each id stays an empty string until a matching table row is found, and keeps its last value
     * when a later lookup finds nothing. The ids are spliced unescaped into request URLs and the
     * approve body.
     */
    String strSemesterID = "", strExamID = "";

    /**
     * Filled by an approve click with the text of each mark field of one student card, in the same
     * order as subject, so sendMarks pairs them by index.
     */
    ArrayList<String> marks;
    /**
     * Subject ids of the approved student's mark fields, index-aligned with marks.
     */
    ArrayList<String> subject;
    /**
     * Stu_Id of the student whose approve button was pressed last; sent as student_id.
     */
    String Student;


    /**
     * Inflates the layout, opens the database, starts both list downloads and wires the spinner
     * chain: class selection refills sections, semester selection refills exams, and section and
     * exam selections only record ids.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.mark_sheet_pending, container, false);

        SelectClass = mainView.findViewById(R.id.spnSelectClassInMarksheet);
        SelectSection = mainView.findViewById(R.id.spnSelectSectionInMarksheet);
        spnSelectSemester = (Spinner) mainView.findViewById(R.id.spnSelectSemester);
        spnSelectExam = (Spinner) mainView.findViewById(R.id.spnSelectExam);
        btnSubmitInMarkSheet = mainView.findViewById(R.id.btnSubmitInMarkSheet);
        llMarkList = mainView.findViewById(R.id.llStudentMarkList);
        dbh = new DatabaseAdapter(getActivity());
        // One writable handle shared by the UI thread and every background task in this fragment.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(getActivity());
        // Loaded once here and reused for every spinner entry and every view built in
        // populateMarkList.
        tfRobo = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ROBOTO-LIGHT.TTF");

        // The two tasks run independently and each fills only its own spinners, so their
        // completion order does not matter.
        new getClassesFromServer().execute();
        new getExamsFromServer().execute();

        // Adapter changes also fire this listener, so refilling the class spinner cascades into
        // refilling the section spinner.
        SelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));

                // Looks up the displayed name; the first matching row wins. For the placeholder
                // entry no row matches, so strClassID keeps its previous value and sections are
                // refilled for that earlier class.
                Cursor c = db.rawQuery("SELECT * FROM Classes WHERE Class_Name=?", new String[]{SelectClass.getSelectedItem().toString()});
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    strClassID = c.getString(c.getColumnIndex("Class_Id"));
                }
                c.close();

                // Leaves the section spinner unchanged when the class has no sections.
                populateSections(strClassID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same pattern as the class listener, driving the exam spinner from the chosen semester.
        spnSelectSemester.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));

                // Matches on the displayed semester text; the placeholder matches nothing and
                // leaves strSemesterID as it was.
                Cursor c = db.rawQuery("SELECT * FROM Semester WHERE semester=?", new String[]{spnSelectSemester.getSelectedItem().toString()});
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    strSemesterID = c.getString(c.getColumnIndex("sem_id"));
                }
                c.close();


                // Always replaces the exam adapter, so a semester without exams shows a single
                // no-exams entry that submit rejects.
                populateExam(strSemesterID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only records the exam id; the mark list is filtered by it later, not refetched.
        spnSelectExam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));

                // Matches the title within the current semester only, so an equal title under
                // another semester is never picked.
                Cursor c = db.rawQuery("SELECT * FROM exams WHERE semester_id =? AND title=?", new String[]{strSemesterID, spnSelectExam.getSelectedItem().toString()});
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    strExamID = c.getString(c.getColumnIndex("exam_id"));
                }
                c.close();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Records the section id; lookup is scoped to strClassID, so a section name shared by
        // several classes resolves to the current class.
        SelectSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));

                // The placeholder entry matches no row and leaves strSectionID at its previous
                // value.
                Cursor c = db.rawQuery("SELECT * FROM sections WHERE name=? AND class_id=?", new String[]{SelectSection.getSelectedItem().toString(), strClassID});
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    strSectionID = c.getString(c.getColumnIndex("section_id"));
                }
                c.close();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Validates the filters and starts the mark download; nothing is read from the spinners
        // after this point except through the recorded ids.
        btnSubmitInMarkSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, only the connectivity alert is shown and no spinner is checked.
                if(cc.isOnline()) {
                    // Checks run in the order semester, exam, class, section, and only the first
                    // spinner still on its prompt gets marked.
                    if (spnSelectSemester.getSelectedItem().toString().equals(getResources().getString(R.string.select_sem))) {

                        // setError with empty text shows the error icon on the spinner's visible
                        // entry; its text is then replaced by the prompt in red.
                        TextView errorText = (TextView) spnSelectSemester.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);//just to highlight that this is an error

                        errorText.setText(getResources().getString(R.string.select_sem));
                    }
                    else if (spnSelectExam.getSelectedItem().toString().equals(getResources().getString(R.string.select_exam))
                            || spnSelectExam.getSelectedItem().toString().equals(getResources().getString(R.string.no_exams))) {

                        TextView errorText = (TextView) spnSelectExam.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);//just to highlight that this is an error

                        errorText.setText(getResources().getString(R.string.select_exam));
                    } else if (SelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.selectclass))) {

                        TextView errorText = (TextView) SelectClass.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);//just to highlight that this is an error

                        errorText.setText(getResources().getString(R.string.selectclass));
                    } else if (SelectSection.getSelectedItem().toString().equals(getResources().getString(R.string.selectsection))) {
                        TextView errorText = (TextView) SelectSection.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);//just to highlight that this is an error

                        errorText.setText(getResources().getString(R.string.selectsection));

                    }
                    else {
                        // All four ids are now expected to be set; the task reads them from the
                        // fields when it runs.
                        new getExamMarksFromServer().execute();
                    }
                }
                else {
                    cc.showAlertForInternet();
                }

            }
        });

        return mainView;
    }






    /**
     * Async Task for retrieving and storing classes and sections
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {

        /**
         * Nothing is shown while the class lists download.
         */
        protected void onPreExecute() {

        }

        /**
         * Classes download before sections. Each helper catches its own exceptions, so a failed
         * class request still lets the section request run.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                getClasses();
                getSections();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The fragment may have been detached while downloading; getResources and getActivity
            // are unusable then, so the spinner is only filled while it is added.
            if(isAdded()) {
                populateClass();
            }
        }
    }

    /**
     * Method for retrieving classes from server
     */
    void getClasses() {
        // Making a request to url and getting response as a JSON string
        String jsonStr = null;

        try {
            Jsonfunctions jsonobj = new Jsonfunctions();
            // A null response leaves the Classes table untouched, so earlier rows stay usable.
            jsonStr = jsonobj.makeServiceCall(Config.ip + "Classes_api/classes", 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // The table is cleared as soon as the JSON parses, before the response code is
                    // checked, so a code other than "1" leaves Classes empty.
                    db.delete("Classes", null, null);    // Clear classes table

                    String response_code = jsonObj.getString("responsecode");

                    if (response_code.equals("1")) {
                        JSONArray studArray = jsonObj.getJSONArray("result_arr");

                        // Each element becomes one row. A missing key makes getString throw, which
                        // skips the remaining elements but keeps rows already inserted, since no
                        // transaction wraps the loop.
                        for (int i = 0; i < studArray.length(); i++) {
                            JSONObject subject = studArray.getJSONObject(i);

                            ContentValues values1 = new ContentValues();

                            // Class_Id is what the class listener reads back for the chosen
                            // Class_Name.
                            values1.put("Class_Id", subject.getString("class_id"));
                            values1.put("Class_Name", subject.getString("name"));

                            db.insert("Classes", null, values1);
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
     * Method for retrieving sections from server
     */
    void getSections() {
        // Making a request to url and getting response as a JSON string
        String jsonStr = null;

        try {
            Jsonfunctions jsonobj = new Jsonfunctions();
            // Same download-and-replace steps as getClasses, for all sections at once rather than
            // for one class.
            jsonStr = jsonobj.makeServiceCall(Config.ip + "Classes_api/sections", 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Cleared before the response code check, as with Classes.
                    db.delete("sections", null, null);    // Clear sections table

                    String response_code = jsonObj.getString("responsecode");

                    if (response_code.equals("1")) {
                        JSONArray studArray = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < studArray.length(); i++) {
                            JSONObject subject = studArray.getJSONObject(i);

                            ContentValues values1 = new ContentValues();

                            values1.put("section_id", subject.getString("section_id"));
                            values1.put("name", subject.getString("name"));
                            // class_id lets populateSections and the section listener filter
                            // sections by the chosen class.
                            values1.put("class_id", subject.getString("class_id"));

                            db.insert("sections", null, values1);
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
     * Method for populating class spinner
     */
    void populateClass() {
        // Builds the class spinner from whatever the table now holds.
        Cursor c = db.rawQuery("SELECT * FROM Classes", null);

        // An empty table keeps the spinner's previous adapter, so no prompt entry is added either.
        if (c.getCount() != 0) {
            List<String> list = new ArrayList<String>();
            // The prompt goes first, so position 0 is the text submit compares against to detect
            // no selection.
            list.add(getResources().getString(R.string.selectclass));

            c.moveToFirst();
            do {
                list.add((c.getString(c.getColumnIndex("Class_Name"))));
            } while (c.moveToNext());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);
            SelectClass.setAdapter(dataAdapter);
        }
        c.close();
    }

    /**
     * Method for populating section spinner
     */
    void populateSections(String classID) {
        // Lists only the sections of the given class id; an empty or unknown id matches no rows.
        Cursor c = db.rawQuery("SELECT * FROM sections WHERE class_id=?", new String[]{classID});

        // With no sections for the class the old section entries stay, and their ids still resolve
        // against strClassID.
        if (c.getCount() != 0) {
            List<String> list1 = new ArrayList<String>();
            // Prompt first, matching the string submit checks for.
            list1.add(getResources().getString(R.string.selectsection));

            c.moveToFirst();
            do {
                list1.add((c.getString(c.getColumnIndex("name"))));
            } while (c.moveToNext());


            // Setting the adapter re-fires the section listener for the prompt entry, which finds
            // no row and leaves strSectionID unchanged.
            ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list1);
            SelectSection.setAdapter(dataAdapter1);


        }
        c.close();
    }

    /**
     * Async Task for loading and storing semesters and exams
     */
    public class getExamsFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Semesters are downloaded before exams; both helpers catch their own exceptions.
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

            // The semester spinner is only filled while attached and when the Semester table has
            // rows; otherwise it keeps its current adapter.
            if(isAdded()) {
                Cursor cursor = db.rawQuery("SELECT * FROM Semester", null);
                if(cursor.getCount() != 0) {
                    populateSemester();
                }
                cursor.close();
            }
        }
    }

    /**
     * Method for retrieving exams from server
     */
    void getExams() {
        // Making a request to url and getting response as a JSON string
        String jsonStr = null;

        try {
            Jsonfunctions jsonobj = new Jsonfunctions();
            // A null response leaves the exams table as it was.
            jsonStr = jsonobj.makeServiceCall(Config.ip + "Marksheet_api/listExams", 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Cleared once the JSON parses, before the response code check.
                    db.delete("exams", null, null);    // Clear exams table

                    String response_code = jsonObj.getString("responsecode");

                    if (response_code.equals("1")) {
                        JSONArray studArray = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < studArray.length(); i++) {
                            JSONObject subject = studArray.getJSONObject(i);

                            ContentValues values1 = new ContentValues();

                            // The server's _id becomes exam_id, which the exam listener reads and
                            // the mark queries filter on.
                            values1.put("exam_id", subject.getString("_id"));
                            // semester_id ties each exam to Semester.sem_id for populateExam and
                            // the exam listener.
                            values1.put("semester_id", subject.getString("semester_id"));
                            values1.put("title", subject.getString("title"));
                            values1.put("from_date", subject.getString("from_date"));
                            values1.put("to_date", subject.getString("to_date"));


                            db.insert("exams", null, values1);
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
     * Method for retrieving semesters from server
     */
    void getSemester() {
        // Making a request to url and getting response as a JSON string
        String jsonStr = null;

        try {
            Jsonfunctions jsonobj = new Jsonfunctions();
            // Same download-and-replace steps as getExams.
            jsonStr = jsonobj.makeServiceCall(Config.ip + "Marksheet_api/listSemesters", 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Cleared once the JSON parses, before the response code check.
                    db.delete("Semester", null, null);    // Clear semester table

                    String response_code = jsonObj.getString("responsecode");

                    if (response_code.equals("1")) {
                        JSONArray studArray = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < studArray.length(); i++) {
                            JSONObject subject = studArray.getJSONObject(i);

                            ContentValues values1 = new ContentValues();

                            // The server's _id becomes sem_id, which the semester listener reads
                            // back.
                            values1.put("sem_id", subject.getString("_id"));
                            values1.put("academic_year_id", subject.getString("academic_year_id"));
                            // This text is both what the spinner shows and what the listener looks
                            // rows up by.
                            values1.put("semester", subject.getString("semester"));
                            values1.put("start_date", subject.getString("start_date"));
                            values1.put("end_date", subject.getString("end_date"));


                            db.insert("Semester", null, values1);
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
     * Method for populating semester spinner
     */
    void populateSemester() {
        // Fills the semester spinner from the whole Semester table.
        Cursor c = db.rawQuery("SELECT * FROM Semester", null);

        if (c.getCount() != 0) {
            List<String> list = new ArrayList<String>();
            // Prompt first, at position 0, matching the submit check.
            list.add(getResources().getString(R.string.select_sem));

            c.moveToFirst();
            do {
                list.add((c.getString(c.getColumnIndex("semester"))));
            } while (c.moveToNext());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);
            spnSelectSemester.setAdapter(dataAdapter);
        }
        c.close();
    }

    /**
     * Fills the exam spinner with the titles of exams whose semester_id equals the given id,
     * behind the prompt entry.
     */
    void populateExam(String strSemID) {
        Cursor c = db.rawQuery("SELECT * FROM exams WHERE semester_id =?", new String[]{strSemID});

        // For example, a semester with exams titled Midterm and Final gives the entries prompt,
        // Midterm, Final.
        if (c.getCount() != 0) {
            List<String> list = new ArrayList<String>();
            list.add(getResources().getString(R.string.select_exam));

            c.moveToFirst();
            do {
                list.add((c.getString(c.getColumnIndex("title"))));
            } while (c.moveToNext());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);
            spnSelectExam.setAdapter(dataAdapter);
        }
        else {
            // With no exams the spinner gets a single no-exams entry, which the exam listener
            // cannot resolve and submit rejects.
            List<String> list = new ArrayList<String>();
            list.add(getResources().getString(R.string.no_exams));

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);
            spnSelectExam.setAdapter(dataAdapter);
        }
        c.close();
    }

    /**
     * Async Task for loading and storing marks and students
     */
    public class getExamMarksFromServer extends AsyncTask<Void, Void, Void> {

        /**
         * Shown for the whole download and dismissed in onPostExecute.
         */
        ProgressDialog authProgressDialog;

        /**
         * Indeterminate and not cancelable, so the user waits until both downloads end.
         */
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.retrieving), true,
                    false);

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Marks download before students; the list needs both tables, since it joins
                // Students with examsresults.
                getMarkList();
                getStudentList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before the attachment check so the dialog never outlives the task.
            authProgressDialog.dismiss();
            if (!isAdded()) {
                return;
            }

            // Only result rows of strExamID are counted, the rows the list is built from.
            Cursor cursor = db.rawQuery("SELECT * FROM examsresults WHERE exam_id=?", new String[]{strExamID});
            int count = cursor.getCount();
            cursor.close();
            // With no results for the chosen exam an alert is shown instead of building cards.
            if(count != 0) {
                populateMarkList();
            }
            else {
                cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.no_records));
            }
        }
    }

    /**
     * Method for retrieving mark details from server and storing in db
     */
    void getMarkList() {
        // Making a request to url and getting response as a JSON string
        String jsonStr = null;

        try {
            Jsonfunctions jsonobj = new Jsonfunctions();
            // The request carries only class and section; filtering by the chosen exam happens
            // locally through exam_id in the later queries.
            jsonStr = jsonobj.makeServiceCall(Config.ip + "Students_api/classMarks/Class_Id/" + strClassID + "/Section_Id/" + strSectionID, 1);
            Log.e("eee", Config.ip + "Students_api/classMarks/Class_Id/" + strClassID + "/Section_Id/" + strSectionID);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // All previous results are cleared once the JSON parses, whatever the response
                    // code.
                    db.delete("examsresults", null, null);    // Clear student marks table

                    String response_code = jsonObj.getString("responsecode");

                    if (response_code.equals("1")) {
                        JSONArray studArray = jsonObj.getJSONArray("result_arr");

                        // Each element is one stored result row; populateMarkList groups them by
                        // student_id.
                        for (int i = 0; i < studArray.length(); i++) {
                            JSONObject mark = studArray.getJSONObject(i);

                            ContentValues values1 = new ContentValues();

                            values1.put("mark_id", mark.getString("mark_id"));
                            values1.put("student_id", mark.getString("student_id"));
                            values1.put("subject_id", mark.getString("subject_id"));
                            values1.put("class_id", mark.getString("class_id"));
                            values1.put("section_id", mark.getString("section_id"));
                            values1.put("exam_id", mark.getString("exam_id"));
                            // Stored as text; the value "ab" in any letter case later turns into a
                            // disabled AB field.
                            values1.put("mark_obtained", mark.getString("mark_obtained"));
                            values1.put("mark_total", mark.getString("mark_total"));
                            values1.put("comment", mark.getString("comment"));
                            values1.put("subject_name", mark.getString("subject_name"));
                            values1.put("student_name", mark.getString("student_name"));
                            values1.put("exam_name", mark.getString("exam_name"));


                            db.insert("examsresults", null, values1);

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
     * Method for retrieving student details from server, for getting student name
     */
    void getStudentList() {
        // Making a request to url and getting response as a JSON string
        String jsonStr = null;

        try {
            Jsonfunctions jsonobj = new Jsonfunctions();
            // Downloads the students of the chosen class and section, used for names and ids on
            // the cards.
            jsonStr = jsonobj.makeServiceCall(Config.ip + "Students_api/students/Class_Id/" + strClassID + "/Section_Id/" + strSectionID, 1);
            Log.e("eee", Config.ip + "Students_api/students/Class_Id/" + strClassID + "/Section_Id/" + strSectionID);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // The whole Students table is cleared, not just the rows of this class.
                    db.delete("Students", null, null);    // Clear students table for class

                    String response_code = jsonObj.getString("responsecode");

                    if (response_code.equals("1")) {
                        JSONArray studArray = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < studArray.length(); i++) {
                            JSONObject student = studArray.getJSONObject(i);

                            ContentValues values1 = new ContentValues();

                            // Stu_Id is matched against examsresults.student_id when the list is
                            // built.
                            values1.put("Stu_Id", student.getString("student_id"));
                            values1.put("Stu_Name", student.getString("name"));
                            values1.put("Parent_Id", student.getString("parent_id"));


                            db.insert("Students", null, values1);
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
     * method for dynamically populating marks of students
     */
    private void populateMarkList() {

        // Any exception while building stops the loop, leaving the cards built so far on screen.
        try {
            // clear rows of the previous listing
            llMarkList.removeAllViews();

            // students that have marks for the selected exam
            Cursor c = db.rawQuery("SELECT * FROM Students WHERE Stu_Id IN (SELECT student_id FROM examsresults WHERE exam_id=?)", new String[]{strExamID});
            // One card per student who has at least one result row for the chosen exam.
            if (c.getCount() != 0) {

                c.moveToFirst();
                do {
                    // Created fresh for each student and captured by that card's approve listener,
                    // so each button sends only its own fields.
                    final List<EditText> listMarks = new ArrayList<>();
                    final List<String> listsubjectid = new ArrayList<>();
                    String name = c.getString(c.getColumnIndex("Stu_Name"));
                    // Shown as the roll number and sent as student_id on approval.
                    final String rollnum = c.getString(c.getColumnIndex("Stu_Id"));

                    // Outer card, stacked vertically: the header with id and name, then the rows,
                    // comment and button.
                    LinearLayout mdiLay = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams mdiLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    mdiLayParams.setMargins(0, 0, 0, 0);
                    mdiLay.setLayoutParams(mdiLayParams);
                    mdiLay.setOrientation(LinearLayout.VERTICAL);
                    mdiLay.setBackgroundResource(R.drawable.theme_border);


                    // Header row: the id aligned left and the name aligned right.
                    RelativeLayout rlayHeader = new RelativeLayout(getActivity());
                    RelativeLayout.LayoutParams layoutParamsHeader = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsHeader.setMargins(10, 10, 10, 10);
                    rlayHeader.setLayoutParams(layoutParamsHeader);
                    rlayHeader.setBackgroundResource(R.drawable.theme_border);

                    TextView txtRollNum = new TextView(getActivity());
                    RelativeLayout.LayoutParams layoutParamsrollnum = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsrollnum.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParamsrollnum.setMargins(10, 10, 10, 10);
                    txtRollNum.setLayoutParams(layoutParamsrollnum);
                    txtRollNum.setText(getResources().getString(R.string.roll_no)+" : "+rollnum);
                    txtRollNum.setTextSize(18);
                    txtRollNum.setTypeface(tfRobo);
                    txtRollNum.setTextColor(Color.BLACK);

                    TextView txtName = new TextView(getActivity());
                    RelativeLayout.LayoutParams layoutParamsname = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsname.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParamsname.setMargins(10, 10, 10, 10);
                    txtName.setLayoutParams(layoutParamsname);
                    txtName.setText(name);
                    txtName.setTextSize(18);
                    txtName.setTypeface(tfRobo);
                    txtName.setTextColor(Color.BLACK);

                    // Holds one row per subject, followed by the comment box and the approve
                    // button.
                    LinearLayout rowLayout = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowLayout.setLayoutParams(layoutParams1);
                    rowLayout.setOrientation(LinearLayout.VERTICAL);
                    rowLayout.setBackgroundResource(R.drawable.theme_border);

                    // Every result row of this student for the chosen exam, one per subject.
                    Cursor c1 = db.rawQuery("SELECT * FROM examsresults WHERE exam_id=? AND student_id=?", new String[]{strExamID, rollnum});
                    if (c1.getCount() != 0) {
                        c1.moveToFirst();
                        do{
                            String mark = c1.getString(c1.getColumnIndex("mark_obtained"));
                            String subjectname = c1.getString(c1.getColumnIndex("subject_name"));
                            String subject_id = c1.getString(c1.getColumnIndex("subject_id"));

                            // Weight sum 2 with weight 1 on each child splits the row evenly
                            // between subject name and mark field.
                            LinearLayout LayInner = new LinearLayout(getActivity());
                            LinearLayout.LayoutParams LayInnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            LayInner.setLayoutParams(LayInnerParams);
                            LayInner.setOrientation(LinearLayout.HORIZONTAL);
                            LayInner.setWeightSum(2f);


                            TextView txtListItem = new TextView(getActivity());
                            LinearLayout.LayoutParams txtListItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            txtListItemParams.setMargins(10, 10, 10, 10);
                            txtListItemParams.weight = 1f;
                            txtListItem.setLayoutParams(txtListItemParams);
                            txtListItem.setText(subjectname);
                            txtListItem.setTextSize(18);
                            txtListItem.setTypeface(tfRobo);
                            txtListItem.setTextColor(Color.BLACK);

                            EditText edtMark = new EditText(getActivity());
                            LinearLayout.LayoutParams edtMarkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            edtMarkParams.weight = 1f;
                            edtMark.setLayoutParams(edtMarkParams);
                            edtMark.setText(mark);
                            edtMark.setTextSize(18);
                            edtMark.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            // Number input only, so an enabled field accepts digits.
                            edtMark.setInputType(InputType.TYPE_CLASS_NUMBER);
                            // A stored "ab" is shown as AB in a disabled field with no filters,
                            // and its text is still sent on approval.
                            if(mark.equalsIgnoreCase("ab"))
                            {
                                edtMark.setFilters(new InputFilter[]{});
                                edtMark.setText("AB");
                                edtMark.setTextColor(Color.RED);
                                edtMark.setEnabled(false);
                            }
                            else
                            {
                                edtMark.setEnabled(true);
                                // Edits go through InputFilterMinMax with bounds 0 and 100.
                                edtMark.setFilters(new InputFilter[]{new InputFilterMinMax(0, 100)});
                            }
                            edtMark.setTypeface(tfRobo);
                            edtMark.setTextColor(Color.BLACK);

                            // Both lists grow together, so index i pairs a mark field with its
                            // subject id.
                            listMarks.add(edtMark);
                            listsubjectid.add(subject_id);


                            LayInner.addView(txtListItem);
                            LayInner.addView(edtMark);
                            rowLayout.addView(LayInner);
                        }while (c1.moveToNext());
                    }
                    c1.close();

                    // Optional note for this student, 150 pixels high, multi-line and capped at 50
                    // characters by the length filter.
                    final EditText edtcomment = new EditText(getActivity());
                    LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                    commentParams.setMargins(10, 10, 10, 10);
                    edtcomment.setLayoutParams(commentParams);
                    edtcomment.setHint(getResources().getString(R.string.comment));
                    edtcomment.setTextSize(18);
                    edtcomment.setTypeface(tfRobo);
                    edtcomment.setTextColor(Color.BLACK);
                    edtcomment.setSingleLine(false);
                    // No enter action on the keyboard, so enter adds a line break.
                    edtcomment.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                    edtcomment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

                    Button btnApprove = new Button(getActivity());
                    LinearLayout.LayoutParams btnApproveParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    btnApproveParams.setMargins(10, 10, 10, 10);
                    btnApproveParams.gravity = Gravity.CENTER;
                    btnApprove.setLayoutParams(btnApproveParams);
                    btnApprove.setText(R.string.approve);
                    btnApprove.setTextSize(18);
                    btnApprove.setTypeface(tfRobo);
                    btnApprove.setBackgroundResource(R.color.textColor);
                    btnApprove.setTextColor(Color.WHITE);

                    // PostMarksToServer reads Student, subject, marks and comment from fragment
                    // fields rather than from task parameters, so this listener fills them just
                    // before starting it.
                    btnApprove.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            Student = rollnum;
                            subject = new ArrayList<String>();
                            marks = new ArrayList<String>();
                            // Copies current field text, including AB from disabled fields and
                            // empty text from cleared ones.
                            for(int i=0; i < listMarks.size(); i++) {
                                Log.e("Value",  listMarks.get(i).getText().toString());
                                marks.add(listMarks.get(i).getText().toString());
                            }

                            for(int i=0; i < listsubjectid.size(); i++) {
                                Log.e("Subject id",  listsubjectid.get(i).toString());
                                subject.add(listsubjectid.get(i).toString());
                            }

                            // An empty box is sent as the literal text "null".
                            if(edtcomment.getText().toString().length() > 0) {
                                comment = edtcomment.getText().toString();
                            } else {
                                comment = "null";
                            }

                            new PostMarksToServer().execute();

                        }
                    });

                    rowLayout.addView(edtcomment);
                    rowLayout.addView(btnApprove);

                    rlayHeader.addView(txtRollNum);
                    rlayHeader.addView(txtName);

                    mdiLay.addView(rlayHeader);
                    mdiLay.addView(rowLayout);

                    // Cards are appended in the Students cursor order.
                    llMarkList.addView(mdiLay);

                }while (c.moveToNext());
            }
            c.close();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Async Task for uploading the marks of a student
     */
    public class PostMarksToServer extends AsyncTask<Void, Void, Void> {

        /**
         * Shown while the marks upload and dismissed in onPostExecute.
         */
        ProgressDialog authProgressDialog;

        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.updating_marks), true,
                    false);

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // sendMarks leaves its outcome in the shared response field rather than returning
                // it.
                sendMarks();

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

            // A detached fragment skips the toast and the reload.
            if (!isAdded()) {
                return;
            }

            // On code "1" the list is downloaded again so the cards show the server's current
            // marks; any other value, including the empty string left by a failed request, shows
            // the failure toast.
            if(response.equals("1")){
                Toast.makeText(getActivity(), getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
                new getExamMarksFromServer().execute();
            }
            else {
                Toast.makeText(getActivity(), getResources().getString(R.string.sending_update_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Method for uploading marks to server
     */
    void sendMarks() {
        // Reset first so a "1" from an earlier approval can't be read as success for this one.
        response = "";

        try {
            StringBuffer tempBuff = new StringBuffer();
            StringBuffer tempBuff1 = new StringBuffer();

            // Joins subject ids and marks into comma lists; for example subjects 7 and 9 with
            // marks 45 and AB give "7,9," and "45,AB,".
            for (int i = 0; i < subject.size(); i++) {

                tempBuff.append(subject.get(i).toString()).append(",");
                tempBuff1.append(marks.get(i).toString()).append(",");
            }

            // Drops the trailing comma, giving "7,9" and "45,AB". With no subjects the length is
            // 0, substring throws, the outer catch swallows it and response stays empty.
            String subject_array = tempBuff.substring(0, tempBuff.length() - 1);
            String marks_array = tempBuff1.substring(0, tempBuff1.length() - 1);

            new Jsonfunctions();
            // Form body with class, section, exam and student ids unescaped, and subject list,
            // mark list and comment URL-encoded as UTF-8, so "7,9" is sent as "7%2C9".
            String jsonStr = cc.sendPostData("Marksheet_api/addClassMarks", "student_id=" + Student + "&subject_id=" + URLEncoder.encode(subject_array, "UTF-8")
                    + "&class_id=" + strClassID + "&section_id=" + strSectionID + "&exam_id=" + strExamID + "&mark_obtained=" + URLEncoder.encode(marks_array, "UTF-8")+"&comment=" + URLEncoder.encode(comment, "UTF-8"));

            Log.e("Marks", "student_id=" + Student + "&subject_id=" + URLEncoder.encode(subject_array, "UTF-8")
                    + "&class_id=" + strClassID + "&section_id=" + strSectionID + "&exam_id=" + strExamID + "&mark_obtained=" + URLEncoder.encode(marks_array, "UTF-8"));
            Log.e("jsonresponse", jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // The server's response code is kept for onPostExecute to compare with "1".
                    response = jsonObj.getString("responsecode");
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
}
