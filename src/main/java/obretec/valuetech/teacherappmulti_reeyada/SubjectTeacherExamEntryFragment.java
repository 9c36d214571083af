/*
 * Lets a subject teacher enter one exam's marks for one class-section and subject. On creation it
 * takes the exam id from the arguments, sets the header from the local exams table and fetches the
 * teacher's class-sections. Picking a class fetches its subjects, and picking a subject downloads
 * the students and their stored marks, then builds one input row per student. Each network step
 * runs in an AsyncTask that writes the server JSON into a local SQLite table in doInBackground and
 * rebuilds the UI from that table in onPostExecute, so the tables carry data between threads.
 * Submitting copies the typed marks into the Marks table and posts them as comma-joined lists,
 * while the shared fields exam, strClassID, strSectionID and strSubjectID carry the choices from
 * step to step.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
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
import android.view.KeyEvent;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.InputFilterMinMax;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class SubjectTeacherExamEntryFragment extends Fragment {

    Spinner SelectClass, SelectSubject;
    TextView Examid;
    Button btnSubmitinExamEntry, btnSubmit;
    LinearLayout llLayout, llDetails, llNoRecords;
    /**
     * listRoll, listName and listMarks are parallel: index i in each belongs to the same student
     * row. They are created only in populateList, which adds one entry to each list for every
     * student.
     */
    List<TextView> listRoll, listName;
    List<EditText> listMarks;
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    Typeface tfRobo;
    /**
     * exam is the exam id passed in under "msg". response holds the responsecode from the last
     * marks post and is set back to "" before each post.
     */
    String exam, response = "";
    CommonClass cc;
    RelativeLayout rlTitle;
    /**
     * strClassID and strSectionID are set by the class spinner and become null when a label
     * matches no ClassSection row. strSubjectID is set by the subject spinner and keeps its old
     * value when no subject matches. StudentId holds the id of the last student found while saving
     * marks.
     */
    String strClassID = "", strSectionID = "", strSubjectID = "", StudentId;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subject_teacher_exam_entry, container, false);
        // The exam id arrives under the key "msg". If the fragment has no arguments bundle,
        // getArguments() returns null and this line throws NullPointerException.
        exam = getArguments().getString("msg");

        SelectClass = (Spinner) view.findViewById(R.id.spnSelectClassInExamEntry);
        SelectSubject = (Spinner) view.findViewById(R.id.spnSelectSubjectinExamEntry);
        Examid = (TextView) view.findViewById(R.id.Examid);
        btnSubmitinExamEntry = (Button) view.findViewById(R.id.btnSubmitinExamEntry);
        llLayout = (LinearLayout) view.findViewById(R.id.llStudentList);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmitInMarksEntry);
        rlTitle = (RelativeLayout) view.findViewById(R.id.rlTitleOfList);

        llDetails = (LinearLayout) view.findViewById(R.id.llDetailsInExamEntry);
        llNoRecords = (LinearLayout) view.findViewById(R.id.llNoRecordsInExamEntry);

        tfRobo = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

        dbh = new DatabaseAdapter(getActivity());
        // This one writable handle serves every method here, including the ones run by the
        // background tasks. It is closed on the back key or in onDestroyView.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(getActivity());

        // Only the first matching exam row sets the header title. If no row matches, the header is
        // left as it was.
        Cursor c = db.rawQuery("SELECT * FROM exams WHERE exam_id =?", new String[]{String.valueOf(exam)});
        if (c.getCount() != 0) {
            c.moveToFirst();
            Subject_Teacher_Activity.changeHeader(c.getString(c.getColumnIndex("title")));
        }
        c.close();

        // get classes
        if (cc.isOnline())
            new getClassesFromServer().execute();
        else
            cc.showAlertForInternet();

        // spinner listener for class selection
        SelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 is the placeholder that populateClass always adds first. Setting a new
            // adapter selects position 0, so this branch also runs right after the class list
            // loads.
            public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long arg3) {
                if (SelectClass.getSelectedItemPosition() == 0) {
                    // getChildAt(0) is the spinner's visible item view, a TextView taken from the
                    // simple_spinner_item layout. The casts below rely on that layout.
                    SelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                    // Going back to the placeholder class also moves the subject spinner to its
                    // first entry. Its listener then takes its own position-0 branch and loads no
                    // students.
                    SelectSubject.setSelection(0);
                } else {
                    SelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // Labels are built in populateClass as class_name + "-" + section_name.
                    // The whole label is matched against that same concatenation, e.g. "5-A".
                    String Classname = SelectClass.getSelectedItem().toString();
                    // Guards against a class-section label whose text equals the placeholder
                    // string. In that case the ids from the previous choice are kept.
                    if (!Classname.equals(getString(R.string.select_class))) {
                        // SQLite's || rebuilds the same label that populateClass shows. For
                        // example, class_name "5" and section_name "A" give "5-A". If two rows
                        // produce the same label, the first row returned wins.
                        Cursor c1 = db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?",
                                new String[]{Classname});
                        if (c1.getCount() != 0) {
                            c1.moveToFirst();
                            strClassID = c1.getString(c1.getColumnIndex("class_id"));
                            strSectionID = c1.getString(c1.getColumnIndex("section_id"));
                        } else {
                            strClassID = null;
                            strSectionID = null;
                        }
                        c1.close();
                    }
                    // Every real class choice refetches subjects. This replaces the subjects table
                    // and sets a new subject adapter, which resets the subject spinner to position
                    // 0.
                    new getSubjectsFromServer().execute();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        SelectSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Picking a real subject starts the student and mark download. Position 0, either the
            // placeholder or the blank entry used when there are no subjects, only restyles the
            // spinner.
            public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long arg3) {
                if (SelectSubject.getSelectedItemPosition() == 0) {
                    SelectSubject.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    SelectSubject.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // get sub id
                    Cursor cl = db.rawQuery("SELECT * FROM subjects WHERE Subject_Name=?", new String[]{SelectSubject.getSelectedItem().toString()});
                    // The subject id is found by its display name, and the first matching row
                    // wins. If nothing matches, strSubjectID keeps the id from the previous
                    // choice, and that id is used in the mark query.
                    if (cl.getCount() != 0) {
                        cl.moveToFirst();
                        strSubjectID = cl.getString(cl.getColumnIndex("Subject_Id"));
                    }
                    cl.close();

                    // Both spinners are checked again here. An invalid choice is shown on the
                    // spinner's own text view: setError("") marks it without message text, and the
                    // text is turned red.
                    if (cc.isOnline()) {
                        if (SelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))) {
                            TextView errorText = (TextView) SelectClass.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.select_class));
                        } else if (SelectSubject.getSelectedItem().toString().equals(getResources().getString(R.string.select_subject))) {
                            TextView errorText = (TextView) SelectSubject.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.select_subject));
                        } else
                            new getStudentListFromServer().execute();
                    } else
                        cc.showAlertForInternet();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // This button reloads the students for the current choice. If the class spinner has no
        // item yet, for example because the first class load found no user row or ran offline, it
        // fetches the classes instead.
        btnSubmitinExamEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    if (SelectClass.getSelectedItem() == null) {
                        new getClassesFromServer().execute();
                    } else if (SelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))) {
                        TextView errorText = (TextView) SelectClass.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_class));
                    } else if (SelectSubject.getSelectedItem().toString().equals(getResources().getString(R.string.select_subject))) {
                        TextView errorText = (TextView) SelectSubject.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_subject));
                    } else
                        new getStudentListFromServer().execute();
                } else
                    cc.showAlertForInternet();
            }
        });

        // Every mark field must be non-empty. The first empty field gets an error and the click
        // returns without saving anything. With zero rows the loop never sets isFilled, so the
        // required-field toast is shown instead.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isFilled = false;
                for (int i = 0; i < listMarks.size(); i++) {
                    if (listMarks.get(i).getText().toString().length() == 0) {
                        listMarks.get(i).setError(getResources().getString(R.string.required_field));
                        return;
                    } else
                        isFilled = true;
                }

                if (isFilled) {
                    // Marks is emptied first so that sendMarks posts only the rows written by this
                    // submission.
                    db.delete("Marks", null, null);
                    // The loop can use listName's size because populateList adds one roll, one
                    // name and one mark view per student, so all three lists have the same length.
                    for (int i = 0; i < listName.size(); i++) {
                        ContentValues values = new ContentValues();
                        values.put("student_code", listRoll.get(i).getText().toString());
                        // Marks are stored as text and may be digits or "AB". The student code
                        // shown in the row is the key for the lookup below.
                        values.put("Marks", listMarks.get(i).getText().toString());

                        // get Stu Id
                        Cursor cs = db.rawQuery("SELECT * FROM Students WHERE student_code=?", new String[]{listRoll.get(i).getText().toString()});
                        // The student id comes from the local Students table, matched by roll
                        // code. If no row matches, StudentId still holds the id set for an earlier
                        // row.
                        if (cs.getCount() != 0) {
                            cs.moveToFirst();
                            StudentId = cs.getString(cs.getColumnIndex("Stu_Id"));
                        }
                        values.put("Stu_Id", StudentId);
                        db.insert("Marks", null, values);
                        Log.e("Stu_Id", listRoll.get(i).getText().toString());
                        Log.e("Marks", listMarks.get(i).getText().toString());
                    }
                    // The post runs only after every row has been inserted, so the background task
                    // reads the complete Marks table.
                    new PostMarksToServer().execute();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.required_field), Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    // -------------- get Class List from server
    public void getClassList() {
        // Runs on the background thread of getClassesFromServer. The teacher id comes from the
        // first row of the user table. If that table is empty, nothing is fetched and ClassSection
        // keeps its old rows.
        Jsonfunctions sh = new Jsonfunctions();
        Cursor cr = db.rawQuery("SELECT * FROM user", null);
        if (cr.getCount() != 0) {
            cr.moveToFirst();
            String url = Config.ip + "Classes_api/classSectionByTeacher/teacher_id/" + cr.getString(cr.getColumnIndex("Teacher_Id"));
            Log.e("URL", url);

            String jsonStr = sh.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The table is cleared once the JSON parses but before responsecode is
                    // checked. A reply with any other code therefore leaves ClassSection empty,
                    // and the spinner shows only the placeholder.
                    db.delete("ClassSection", null, null);
                    // getString throws JSONException if a key is missing. The catch below stops
                    // the loop, so rows inserted before the bad entry stay in the table.
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray feeds = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < feeds.length(); i++) {
                            JSONObject f = feeds.getJSONObject(i);

                            ContentValues values = new ContentValues();
                            values.put("section_id", f.getString("section_id"));
                            values.put("section_name", f.getString("section_name"));
                            values.put("class_id", f.getString("class_id"));
                            values.put("class_name", f.getString("class_name"));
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
        cr.close();
    }

    //--------------- get Subject List from server
    void getSubjects() {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            Cursor c = db.rawQuery("SELECT * FROM user", null);
            if (c.getCount() != 0) {
                c.moveToFirst();
                String user_id = c.getString(c.getColumnIndex("Teacher_Id"));

                // The class and section ids come from the last class choice. Concatenating a null
                // id writes the text "null" into the path.
                String url = Config.ip + "SubjectsList_api/subjectListByTeacherClassSection/class_id/" + strClassID + "/section_id/" + strSectionID + "/teacher_id/" + user_id;

                String jsonStr = sh.makeServiceCall(url, 1);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // Clearing before the responsecode check means a non-success reply leaves
                        // no subjects. populateSubjects then shows the single blank entry.
                        db.delete("subjects", null, null);
                        if (jsonObj.getString("responsecode").equals("1")) {
                            JSONArray feeds = jsonObj.getJSONArray("result_arr");
                            for (int i = 0; i < feeds.length(); i++) {
                                JSONObject f = feeds.getJSONObject(i);
                                ContentValues values = new ContentValues();
                                values.put("Subject_Id", f.getString("subject_id"));
                                values.put("Subject_Name", f.getString("name"));
                                db.insert("subjects", null, values);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --------------------- populate class data from db
    void populateClass() {
        // Runs on the UI thread from onPostExecute. Index 0 is always the placeholder, and both
        // spinner listeners and the buttons treat it as "nothing chosen".
        List<String> listString = new ArrayList<>();
        listString.add(getString(R.string.select_class));

        Cursor cr = db.rawQuery("SELECT * FROM ClassSection", null);
        if (cr.getCount() != 0) {
            cr.moveToFirst();
            do {
                listString.add(cr.getString(cr.getColumnIndex("class_name")) + "-" + cr.getString(cr.getColumnIndex("section_name")));
            } while (cr.moveToNext());
        }
        cr.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listString);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SelectClass.setAdapter(dataAdapter);
    }

    /**
     * The placeholder is added only when subjects exist. With an empty table the adapter holds
     * just "", so a class without subjects shows a blank spinner whose only position, 0, triggers
     * no student fetch.
     */
    void populateSubjects() {
        List<String> listString = new ArrayList<>();
        Cursor cs = db.rawQuery("SELECT * FROM subjects", null);
        if (cs.getCount() != 0) {
            listString.add(getResources().getString(R.string.select_subject));
            cs.moveToFirst();
            do {
                listString.add(cs.getString(cs.getColumnIndex("Subject_Name")));
            } while (cs.moveToNext());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listString);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            SelectSubject.setAdapter(dataAdapter);
        } else {
            listString.add("");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listString);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            SelectSubject.setAdapter(dataAdapter);
        }
    }

    // ------------------- get Mark list from server
    void getMarkList() {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            // Stored marks are fetched for the current subject and the exam passed in. Both ids go
            // straight into the URL path.
            String jsonStr = sh.makeServiceCall(Config.ip + "Students_api/MarklistForSubject/Subject_Id/" + strSubjectID + "/Exam_Id/" + exam, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Existing marks are replaced completely on each fetch. subject_id is stored
                    // from strSubjectID, not from the reply, so that populateList's query matches
                    // it.
                    db.delete("SubjectMarks", null, null);

                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray feeds = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < feeds.length(); i++) {
                            JSONObject f = feeds.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("mark_id", f.getString("mark_id"));
                            values.put("student_id", f.getString("student_id"));
                            values.put("mark_obtained", f.getString("mark_obtained"));
                            values.put("subject_id", strSubjectID);
                            values.put("student_name", f.getString("student_name"));
                            values.put("status", f.getString("status"));
                            db.insert("SubjectMarks", null, values);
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

    // --------------------- get Student List from server
    void getStudentList() {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            // The academic id from PrefManager scopes the student list along with the class and
            // section ids. This call runs before getMarkList in the same task.
            String jsonStr = sh.makeServiceCall(Config.ip + "Students_api/students/Class_Id/" + strClassID + "/Section_Id/" + strSectionID + "/ac_id/" + new PrefManager(getActivity()).getAc_Id(), 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The student rows from the previous class are dropped here. populateList then
                    // builds rows only for the students in this reply.
                    db.delete("Students", null, null);

                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray feeds = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < feeds.length(); i++) {
                            JSONObject f = feeds.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("Stu_Id", f.getString("student_id"));
                            values.put("Stu_Name", f.getString("name"));
                            values.put("Parent_Id", f.getString("parent_id"));
                            values.put("student_code", f.getString("student_code"));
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
     * Runs on the UI thread after both downloads. It builds rows in the Students cursor order and
     * prefills each one from SubjectMarks: status "2" rows are read-only, other rows are editable.
     */
    void populateList() {
        try {
            // The old rows and all three lists are replaced together, so list indexes match the
            // new rows from the first student on.
            llLayout.removeAllViews();
            listRoll = new ArrayList<>();
            listName = new ArrayList<TextView>();
            listMarks = new ArrayList<EditText>();

            Cursor cs = db.rawQuery("SELECT * FROM Students", null);
            if (cs.getCount() != 0) {
                // Submit starts visible. Each student with a stored mark sets it again: GONE for
                // status "2" and VISIBLE otherwise, so the last such student decides. For example,
                // statuses 2 then 1 leave it visible, and 1 then 2 hide it.
                btnSubmit.setVisibility(View.VISIBLE);
                rlTitle.setVisibility(View.VISIBLE);
                cs.moveToFirst();
                do {
                    String name = cs.getString(cs.getColumnIndex("Stu_Name"));
                    String stuId = cs.getString(cs.getColumnIndex("Stu_Id"));
                    String rollNo = cs.getString(cs.getColumnIndex("student_code"));

                    LinearLayout l1 = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    l1.setWeightSum(4);
                    l1.setOrientation(LinearLayout.HORIZONTAL);
                    l1.setLayoutParams(lllp);

                    // The roll label and the mark field share this LayoutParams object, so both
                    // get a width of 200 pixels and the same margins.
                    LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams6.setMargins(40, 10, 10, 10);
                    TextView tvrollno = new TextView(getActivity());
                    tvrollno.setLayoutParams(layoutParams6);
                    tvrollno.setText(rollNo);
                    tvrollno.setTextSize(18);
                    tvrollno.setTypeface(tfRobo);
                    tvrollno.setTextColor(getResources().getColor(R.color.themeColor));
                    listRoll.add(tvrollno);

                    final EditText edtmarks = new EditText(getActivity());
                    edtmarks.setLayoutParams(layoutParams6);
                    edtmarks.setTextSize(18);
                    edtmarks.setTypeface(tfRobo);
                    edtmarks.setBackground(getResources().getDrawable(R.drawable.theme_border));
                    edtmarks.setGravity(Gravity.CENTER_HORIZONTAL);
                    edtmarks.setTextColor(getResources().getColor(R.color.themeColor));
                    // A numeric keypad, a Next action, and an InputFilterMinMax with bounds 0 and
                    // 100 apply to typed marks.
                    edtmarks.setInputType(InputType.TYPE_CLASS_NUMBER);
                    edtmarks.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    edtmarks.setFilters(new InputFilter[]{new InputFilterMinMax(0, 100)});
                    listMarks.add(edtmarks);

                    LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams5.setMargins(10, 10, 10, 10);
                    // The red "AB" label acts as the absent button. Click handlers are attached
                    // only for editable rows.
                    final TextView tvab = new TextView(getActivity());
                    tvab.setLayoutParams(layoutParams5);
                    tvab.setText("AB");
                    tvab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tvab.setPadding(5, 5, 5, 5);
                    tvab.setTextColor(Color.RED);
                    tvab.setGravity(Gravity.CENTER);
                    tvab.setTextSize(18);
                    tvab.setTypeface(tfRobo);

                    LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(700, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams7.setMargins(10, 10, 10, 10);
                    TextView tvname = new TextView(getActivity());
                    tvname.setLayoutParams(layoutParams7);
                    tvname.setText(name);
                    tvname.setTextSize(18);
                    tvname.setTypeface(tfRobo);
                    tvname.setTextColor(getResources().getColor(R.color.themeColor));
                    listName.add(tvname);

                    // Looks up this student's stored mark for the current subject. Only the first
                    // matching row is used.
                    Cursor csm = db.rawQuery("SELECT mark_obtained,status FROM SubjectMarks WHERE student_id=? AND subject_id=?",
                            new String[]{String.valueOf(stuId), String.valueOf(strSubjectID)});
                    if (csm.getCount() != 0) {
                        csm.moveToFirst();
                        String mark = csm.getString(csm.getColumnIndex("mark_obtained"));
                        Log.e("Status", csm.getString(csm.getColumnIndex("status")));
                        // Status "2" locks the field: it is disabled, not focusable and not
                        // clickable. It also hides submit for the whole list, as described above.
                        if (csm.getString(csm.getColumnIndex("status")).equals("2")) {
                            btnSubmit.setVisibility(View.GONE);
                            if (mark.equalsIgnoreCase("ab")) {
                                // setText runs text through the view's input filters, so the
                                // min/max filter is removed before the letters "AB" are set.
                                edtmarks.setFilters(new InputFilter[]{});
                                edtmarks.setText("AB");
                                edtmarks.setTextColor(Color.RED);
                            } else {
                                edtmarks.setText(mark);
                            }
                            edtmarks.setEnabled(false);
                            edtmarks.setFocusable(false);
                            edtmarks.setFocusableInTouchMode(false);
                            edtmarks.setClickable(false);
                        } else {
                            // Editable rows are prefilled with their stored mark. The teacher can
                            // overwrite it or switch it to absent.
                            btnSubmit.setVisibility(View.VISIBLE);
                            edtmarks.setEnabled(true);
                            edtmarks.setFocusable(true);
                            edtmarks.setFocusableInTouchMode(true);
                            edtmarks.setClickable(true);

                            if (mark.equalsIgnoreCase("ab")) {
                                edtmarks.setFilters(new InputFilter[]{});
                                edtmarks.setText("AB");
                                edtmarks.setTextColor(Color.RED);
                            } else {
                                edtmarks.setText(mark);
                            }
                            // Tapping the field undoes "AB": it restores the 0–100 filter and
                            // black text and clears the value.
                            edtmarks.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    edtmarks.setFilters(new InputFilter[]{new InputFilterMinMax(0, 100)});
                                    edtmarks.setTextColor(Color.BLACK);
                                    edtmarks.setText("");
                                }
                            });
                            // Tapping the AB label marks the student absent, clearing the filter
                            // first so the letters are accepted.
                            tvab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    edtmarks.setFilters(new InputFilter[]{});
                                    edtmarks.setGravity(Gravity.CENTER_HORIZONTAL);
                                    edtmarks.setText("AB");
                                    edtmarks.setTextColor(Color.RED);
                                }
                            });
                        }
                    } else {
                        // A student with no stored mark gets the same two handlers with an empty
                        // field, so a value must be typed or AB chosen before submitting.
                        edtmarks.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                edtmarks.setFilters(new InputFilter[]{new InputFilterMinMax(0, 100)});
                                edtmarks.setTextColor(Color.BLACK);
                                edtmarks.setText("");
                            }
                        });
                        tvab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                edtmarks.setFilters(new InputFilter[]{});
                                edtmarks.setGravity(Gravity.CENTER_HORIZONTAL);
                                edtmarks.setText("AB");
                                edtmarks.setTextColor(Color.RED);
                            }
                        });
                    }

                    // The row order is roll, name, AB, then the mark field. The children use fixed
                    // pixel widths, not weights.
                    l1.addView(tvrollno);
                    l1.addView(tvname);
                    l1.addView(tvab);
                    l1.addView(edtmarks);
                    llLayout.addView(l1);
                } while (cs.moveToNext());
                // The details panel is shown only after all rows are built. An empty Students
                // table shows the no-records panel instead.
                llDetails.setVisibility(View.VISIBLE);
                llNoRecords.setVisibility(View.GONE);
            } else {
                llDetails.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // An exception here ends row building early. Rows already added stay on screen and in
            // the lists.
            e.printStackTrace();
        }
    }

    // -----------------send marks to server
    void sendMarks() {
        // Builds two comma-joined lists in Marks row order, so the i-th id goes with the i-th
        // mark. For example, rows (101,"45") and (102,"AB") give "101,102" and "45,AB".
        try {
            Cursor cs = db.rawQuery("SELECT * FROM Marks", null);
            if (cs.getCount() != 0) {
                StringBuffer sStuId = new StringBuffer();
                StringBuffer sMarks = new StringBuffer();
                cs.moveToFirst();
                do {
                    sStuId.append(cs.getString(cs.getColumnIndex("Stu_Id")));
                    sStuId.append(",");
                    sMarks.append(cs.getString(cs.getColumnIndex("Marks")));
                    sMarks.append(",");
                } while (cs.moveToNext());

                String QStuId, QMarks;
                // The trailing comma is cut off. The count check above guarantees at least one
                // row, so each buffer holds at least one character.
                QStuId = sStuId.substring(0, sStuId.length() - 1);
                QMarks = sMarks.substring(0, sMarks.length() - 1);

                // Only the two joined lists are URL-encoded, so their commas are sent as %2C. The
                // other values are inserted as they are.
                String data = "student_id=" + URLEncoder.encode(QStuId, "UTF-8") + "&subject_id=" + strSubjectID + "&class_id=" + strClassID
                        + "&section_id=" + strSectionID + "&exam_id=" + exam + "&ac_id=" + new PrefManager(getActivity()).getAc_Id()
                        + "&mark_obtained=" + URLEncoder.encode(QMarks, "UTF-8");

                // The reply must be a JSON object with responsecode.
                // PostMarksToServer.onPostExecute reads the stored code.
                String result = cc.sendPostData("Marksheet_api/addSubjectMarks", data);

                // get response
                JSONObject jo = null;
                try {
                    // If parsing fails, response stays "", which onPostExecute reports as a
                    // failure.
                    jo = new JSONObject(result);
                    response = jo.getString("responsecode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            cs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view has to be focusable and hold focus to receive key events. The listener is
        // set again on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Back is handled, and returning true consumes it. The database
                // is closed first, then the select fragment replaces this one in contentLayout.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (db != null)
                        db.close();

                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    ft.replace(R.id.contentLayout, new SubjectTeacherSelectFragment());
                    ft.commit();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The isOpen check avoids closing the handle again after the back key has already closed
        // it.
        if (db != null && db.isOpen())
            db.close();
        super.onDestroyView();
    }

    //************************** internal class *************************************//
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {
        /**
         * Shown in onPreExecute as indeterminate and not cancelable, so the user cannot act on the
         * screen while classes load.
         */
        ProgressDialog authProgressDialog;

        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        /**
         * Network and database writes happen here, off the UI thread. The spinner is filled only
         * in onPostExecute, on the UI thread.
         */
        protected Void doInBackground(Void... params) {
            try {
                getClassList(); // get classes from server
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void param) {
            authProgressDialog.dismiss();
            populateClass(); // populate classes in spinner

        }
    }

    /**
     * Same pattern for subjects: getSubjects fills the subjects table in the background, and
     * populateSubjects reads it on the UI thread.
     */
    public class getSubjectsFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        protected Void doInBackground(Void... params) {
            try {
                getSubjects(); // get subjects from server
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void param) {
            authProgressDialog.dismiss();
            populateSubjects(); // populate subjects in spinner
        }
    }

    /**
     * Downloads students and then marks in one task, because populateList needs both tables to be
     * complete before it builds rows.
     */
    public class getStudentListFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        protected Void doInBackground(Void... params) {
            try {
                getStudentList();   // get student list from server
                getMarkList();      // get Mark list from server
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void param) {
            authProgressDialog.dismiss();
            populateList();  // populate student list
        }
    }

    /**
     * Posts the saved Marks rows and reports the outcome. Only responsecode "1" counts as success.
     */
    public class PostMarksToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        protected Void doInBackground(Void... params) {
            try {
                // response is cleared first so that a "1" left from an earlier submit cannot count
                // as success if this post gives no reply.
                response = "";
                sendMarks();   // send marks to server
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void param) {
            if (authProgressDialog != null)
                authProgressDialog.dismiss();

            // On success a toast is shown and MainActivity is started with a slide animation. Any
            // other code, including "", shows the failure toast and keeps the entered marks on
            // screen.
            if (response.equals("1")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                Intent home = new Intent(getActivity(), MainActivity.class);
                startActivity(home);
                getActivity().overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
