/*
 * Lets a class teacher review and approve exam marks for one exam, chosen by the "msg" argument,
 * for a class-section picked from a spinner. On creation it fetches the teacher's class-sections
 * into the local ClassSection table and fills the spinner from it. Picking a class resolves its
 * class and section ids, then refreshes the examsresults and Students tables from the server and
 * builds one editable card per student. Approving a card copies that student's marks and comment
 * into shared fields, which PostMarksToServer posts before reloading the list. The network and
 * table work runs in AsyncTask background threads, and the view work runs in onPostExecute.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

/**
 * Fragment whose state is split between views, instance fields and the SQLite tables ClassSection,
 * Students and examsresults. The server refresh methods empty those tables and refill them, and
 * the UI reads them back.
 */
public class ClassTeacherExamEntry extends Fragment {
    Spinner ClassSpinner;
    Button Submitbtn;
    LinearLayout llMarkList, llDetails, llNoRecords;

    Typeface tfRobo;

    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;

    /**
     * Ids of the class-section selected in the spinner. They are set by the selection listener and
     * read by the background calls to build URLs and post data. They become null when the selected
     * text matches no ClassSection row.
     */
    String strClassID = "", strSectionID = "", strSubjectID = "";
    /**
     * response holds the last responsecode from sendMarks, exam the exam id from the fragment
     * arguments, and Student the id of the student whose card was last approved.
     */
    String response = "", exam, Student;

    String comment = "null";

    /**
     * Index-aligned lists of subject ids and mark strings for the student being posted. They are
     * rebuilt on each approve tap and joined by sendMarks.
     */
    ArrayList<String> subject;
    ArrayList<String> marks;
    /**
     * Set false by an approve tap that finds an empty mark box, so that tap posts nothing. It is
     * then reset to true so the next tap starts clean.
     */
    boolean markEmpty = true;
    TextView ClassExamid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.class_teacher_exam_entry, container, false);

        ClassExamid = (TextView) v.findViewById(R.id.ClassExamid);

        ClassSpinner = (Spinner) v.findViewById(R.id.spnSelectClassInClassExamEntry);

        Submitbtn = (Button) v.findViewById(R.id.btnSubmitinClassExamEntry);
        llMarkList = (LinearLayout) v.findViewById(R.id.llStudentMarkList);

        llDetails = (LinearLayout) v.findViewById(R.id.llDetailsInExamEntry);
        llNoRecords = (LinearLayout) v.findViewById(R.id.llNoRecordsInExamEntry);

        // getArguments() must not be null here, so the fragment has to be created with a Bundle
        // holding the exam id under "msg".
        exam = getArguments().getString("msg");

        dbh = new DatabaseAdapter(getActivity());
        db = dbh.getWritableDatabase();
        cc = new CommonClass(getActivity());

        tfRobo = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

        // Only the first matching exam row is used, and its title becomes the activity header. If
        // no row matches, the header stays as it was.
        Cursor c = db.rawQuery("SELECT * FROM exams WHERE exam_id =?", new String[]{exam});
        if (c.getCount() != 0) {
            c.moveToFirst();
            ClassTeacherActivity.changeHeader(c.getString(c.getColumnIndex("title")));
        }
        c.close();

        // The spinner adapter is only set once getClassesFromServer finishes. When offline, no
        // adapter is set, so the Submit handler below finds no selected item.
        if (cc.isOnline())
            new getClassesFromServer().execute();
        else
            cc.showAlertForInternet();

        ClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // if selected any class other than select class
                if (ClassSpinner.getSelectedItemPosition() != 0) {
                    // Position 0 is always the select-class placeholder that populateClass inserts
                    // first, so any other position is a real class-section.
                    ClassSpinner.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // The spinner text is "class_name-section_name", so it is matched back to ids
                    // by rebuilding that string in SQL. For example, "5-A" matches class_name "5"
                    // and section_name "A".
                    String strClassSection = ClassSpinner.getSelectedItem().toString();
                    if (!strClassSection.equals(
                            getString(R.string.select_class))) {
                        // If two rows concatenate to the same text, only the first row's ids are
                        // used.
                        Cursor cClassSectionID = db.rawQuery(
                                "SELECT class_id,section_id FROM ClassSection" +
                                        " WHERE class_name || '-' || section_name=?",
                                new String[]{strClassSection});

                        if (cClassSectionID.getCount() != 0) {
                            cClassSectionID.moveToFirst();
                            strClassID = cClassSectionID.getString(cClassSectionID.getColumnIndex("class_id"));
                            strSectionID = cClassSectionID.getString(cClassSectionID.getColumnIndex("section_id"));
                        } else {
                            // A name that has no row in ClassSection clears both ids instead of
                            // keeping the previous selection's ids.
                            strClassID = null;
                            strSectionID = null;
                        }
                        cClassSectionID.close();
                    }

                    if (cc.isOnline()) {
                        // At a non-zero position this text check is normally false, so the marks
                        // fetch is started.
                        if (ClassSpinner.getSelectedItem().toString()
                                .equals(getResources().getString(R.string.select_class))) {
                            // Marks the selected view in red as a prompt, using an empty error
                            // string so only the error icon shows.
                            TextView errorText = (TextView) ClassSpinner.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.select_class));
                        } else {
                            new getExamMarksFromServer().execute();
                        }
                    } else {
                        cc.showAlertForInternet();
                    }
                } else {
                    // if select class selected

                    ClassSpinner.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));

                    // Going back to the placeholder hides both the mark list and the no-records
                    // panel without clearing the tables.
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    // A null selection means the spinner has no adapter or no items yet, so the
                    // class list is fetched again instead of marks.
                    if (ClassSpinner.getSelectedItem() == null) {
                        new getClassesFromServer().execute();
                    } else if (ClassSpinner.getSelectedItem().toString()
                            .equals(getResources().getString(R.string.select_class))) {
                        // This shows the same red prompt as the selection listener when the
                        // placeholder is still chosen.
                        TextView errorText = (TextView) ClassSpinner.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_class));
                    } else {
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
     * Rebuilds the spinner from the ClassSection table. It must run on the UI thread after
     * getClassList has refilled that table.
     */
    void populateClass() {
        List<String> spinnerArray = new ArrayList<>();
        // The placeholder always goes first, and the selection listener relies on it being
        // position 0.
        spinnerArray.add(getString(R.string.select_class));
        // Rows are added in cursor order. With an empty table, the spinner holds only the
        // placeholder.
        Cursor cClass = db.rawQuery("SELECT * FROM ClassSection", null);
        if (cClass.getCount() != 0) {
            cClass.moveToFirst();
            do {
                String classSectionName = cClass.getString(cClass.getColumnIndex("class_name"))
                        + "-" + cClass.getString(cClass.getColumnIndex("section_name"));
                spinnerArray.add(classSectionName);
            } while (cClass.moveToNext());
        }

        cClass.close();

        // This uses the platform's simple spinner layouts, so each item view is a TextView. The
        // listener's casts of getChildAt(0) depend on that.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        ClassSpinner.setAdapter(adapter);
    }

    /**
     * Runs on a background thread. It replaces the local Students table with the roster of the
     * selected class-section for the academic year id held in PrefManager.
     */
    void getStudentList() {
        try {
            Jsonfunctions obj = new Jsonfunctions();
            // strClassID and strSectionID are placed into the path unencoded. A null id appears in
            // the URL as the text "null".
            String url = Config.ip + "Students_api/students/Class_Id/" + strClassID + "/Section_Id/" + strSectionID+"/ac_id/"+
                    new PrefManager(getActivity()).getAc_Id();

            String stuRes = obj.makeServiceCall(url, 1);

            if (stuRes != null) {
                try {
                    JSONObject jObj = new JSONObject(stuRes);

                    // The table is emptied only after the reply parses as JSON. After that it
                    // stays empty if responsecode is not "1", or keeps the rows inserted before a
                    // failing element if one array element lacks a key.
                    db.delete("Students", null, null);

                    String RESPONSE_CODE = jObj.getString("responsecode");

                    // responsecode is compared as a string, so a numeric 1 in the JSON would not
                    // match.
                    if (RESPONSE_CODE.equals("1")) {
                        JSONArray result_arr = jObj.getJSONArray("result_arr");

                        for (int i = 0; i < result_arr.length(); i++) {
                            JSONObject c = result_arr.getJSONObject(i);
                            ContentValues cvStudents = new ContentValues();
                            cvStudents.put("Stu_Id", c.getString("student_id"));
                            cvStudents.put("Stu_Name", c.getString("name"));
                            cvStudents.put("Parent_Id", c.getString("parent_id"));
                            db.insert("Students", null, cvStudents);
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
     * Draws one card per student from the local tables, inside llMarkList. It expects getMarkList
     * and getStudentList to have refreshed examsresults and Students first, and must run on the UI
     * thread.
     */
    private void populateMarkList() {
        try {
            // Old cards are removed so that a reload after approval does not add duplicates.
            llMarkList.removeAllViews();

            // Only students with at least one result row for this exam whose mark_status is '1'
            // get a card. A student present in examsresults but absent from Students gets none.
            Cursor cStudInfo = db.rawQuery("SELECT * FROM Students WHERE Stu_Id IN (SELECT student_id FROM examsresults WHERE exam_id=? AND mark_status='1')", new String[]{exam});
            if (cStudInfo.getCount() != 0) {
                cStudInfo.moveToFirst();
                do {
                    final String strStudent = cStudInfo.getString(cStudInfo.getColumnIndex("Stu_Name"));
                    final String Stu_Id = cStudInfo.getString(cStudInfo.getColumnIndex("Stu_Id"));

                    // These two lists are filled in step, one entry per subject row. The approve
                    // handler reads them by the same index, so entry i of listMarks is the mark
                    // box for subject id i of listsubjectid.
                    final List<EditText> listMarks = new ArrayList<>();
                    final List<String> listsubjectid = new ArrayList<>();
                    LinearLayout llStudent = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lllp.setMargins(5, 5, 5, 5);
                    llStudent.setLayoutParams(lllp);
                    llStudent.setOrientation(LinearLayout.VERTICAL);

                    RelativeLayout rl = new RelativeLayout(getActivity());
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 150);
                    rlp.setMargins(10, 10, 10, 10);
                    rl.setLayoutParams(rlp);
                    rl.setBackgroundResource(R.drawable.gradient_color_orange);

                    TextView studId = new TextView(getActivity());
                    RelativeLayout.LayoutParams tvstudIdlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    tvstudIdlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    tvstudIdlp.setMargins(10, 10, 10, 10);
                    studId.setLayoutParams(tvstudIdlp);
                    studId.setText(String.format("%s : %s", getResources().getString(R.string.roll_no), Stu_Id));
                    studId.setTextSize(18);
                    studId.setTypeface(tfRobo);
                    studId.setGravity(Gravity.CENTER_VERTICAL);
                    studId.setTextColor(Color.WHITE);

                    TextView studName = new TextView(getActivity());
                    RelativeLayout.LayoutParams tvstudNamelp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    tvstudNamelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tvstudNamelp.setMargins(10, 10, 10, 10);
                    studName.setLayoutParams(tvstudNamelp);
                    studName.setText(strStudent);
                    studName.setTextSize(18);
                    studName.setTypeface(tfRobo);
                    studName.setGravity(Gravity.CENTER_VERTICAL);
                    studName.setTextColor(Color.WHITE);

                    LinearLayout llMarks = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams llmarkslp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    llMarks.setLayoutParams(llmarkslp);
                    llMarks.setOrientation(LinearLayout.VERTICAL);

                    // This loads every subject row of this student for this exam, whatever its
                    // mark_status, so a card can show subjects that are not in status '1'.
                    Cursor cMarks = db.rawQuery("SELECT * FROM examsresults WHERE exam_id=?" +
                            " AND student_id=?", new String[]{exam, Stu_Id});
                    if (cMarks.getCount() != 0) {
                        cMarks.moveToFirst();
                        do {
                            String strMark = cMarks.getString(cMarks.getColumnIndex("mark_obtained"));
                            final String strSubject = cMarks.getString(cMarks.getColumnIndex("subject_name"));
                            final String strsubjectid = cMarks.getString(cMarks.getColumnIndex("subject_id"));

                            LinearLayout llMark = new LinearLayout(getActivity());
                            LinearLayout.LayoutParams llmarklp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            llMark.setLayoutParams(llmarklp);
                            llMark.setOrientation(LinearLayout.HORIZONTAL);

                            TextView tvSubName = new TextView(getActivity());
                            LinearLayout.LayoutParams tvSubNamelp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            tvSubNamelp.weight = 1;
                            tvSubNamelp.setMargins(30, 10, 10, 10);
                            tvSubName.setLayoutParams(tvSubNamelp);
                            tvSubName.setText(strSubject);
                            tvSubName.setTextSize(18);
                            tvSubName.setTypeface(tfRobo);
                            tvSubName.setTextColor(Color.BLACK);

                            final EditText edtMark = new EditText(getActivity());
                            LinearLayout.LayoutParams edtMarklp = new LinearLayout.LayoutParams(150, LayoutParams.WRAP_CONTENT);
                            edtMarklp.setMargins(10, 10, 30, 10);
                            edtMark.setLayoutParams(edtMarklp);
                            edtMark.setText(strMark);
                            edtMark.setTextSize(18);
                            edtMark.setBackground(getResources().getDrawable(R.drawable.theme_border));
                            edtMark.setGravity(Gravity.CENTER);
                            edtMark.setInputType(InputType.TYPE_CLASS_NUMBER);

                            // absent students get a locked "AB" entry
                            if (strMark.equalsIgnoreCase("ab")) {
                                // Clearing the filters lets "AB" be shown, since the 0 to 100
                                // filter would reject letters. Other marks keep that range filter
                                // on the numeric keyboard.
                                edtMark.setFilters(new InputFilter[]{});
                                edtMark.setText("AB");
                                edtMark.setTextColor(Color.RED);
                                edtMark.setEnabled(false);
                            } else {
                                edtMark.setEnabled(true);
                                edtMark.setFilters(new InputFilter[]{new InputFilterMinMax(0, 100)});
                            }
                            edtMark.setTypeface(tfRobo);
                            // The text colour is set again after setTypeface, with the same rule
                            // as above: red for "ab" in any case, black otherwise.
                            edtMark.setTextColor(strMark.equalsIgnoreCase("ab") ? Color.RED : Color.BLACK);

                            // A disabled "AB" box still goes into the list, so its "AB" text is
                            // posted like any other mark.
                            listMarks.add(edtMark);
                            listsubjectid.add(strsubjectid);

                            llMark.addView(tvSubName);
                            llMark.addView(edtMark);

                            llMarks.addView(llMark);
                        } while (cMarks.moveToNext());
                    }

                    cMarks.close();

                    final EditText edtcomment = new EditText(getActivity());
                    LinearLayout.LayoutParams edtcomlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 150);
                    edtcomlp.setMargins(10, 10, 10, 10);
                    edtcomment.setLayoutParams(edtcomlp);
                    edtcomment.setHint(getResources().getString(R.string.comment));
                    edtcomment.setTextSize(18);
                    edtcomment.setTypeface(tfRobo);
                    edtcomment.setTextColor(Color.BLACK);
                    edtcomment.setBackground(getResources().getDrawable(R.drawable.chat_border));
                    edtcomment.setSingleLine(false);
                    edtcomment.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                    edtcomment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

                    final Button btnSubmit = new Button(getActivity());
                    LinearLayout.LayoutParams btnSubmitlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    btnSubmitlp.setMargins(10, 10, 10, 10);
                    btnSubmitlp.gravity = Gravity.CENTER;
                    btnSubmit.setLayoutParams(btnSubmitlp);
                    btnSubmit.setText(R.string.approve);
                    btnSubmit.setTextSize(18);
                    btnSubmit.setTypeface(tfRobo);
                    btnSubmit.setBackgroundResource(R.color.textColor);
                    btnSubmit.setTextColor(Color.WHITE);
                    // The approve button starts disabled and grey. The watcher below enables it
                    // and turns it to the theme colour once the comment has at least one
                    // character.
                    btnSubmit.setEnabled(false);

                    // the approve button is only enabled once a comment is entered
                    edtcomment.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0) {
                                edtcomment.setBackground(getResources().getDrawable(R.drawable.theme_border));
                                btnSubmit.setBackgroundResource(R.color.themeColor);
                                btnSubmit.setEnabled(true);
                            } else {
                                edtcomment.setBackground(getResources().getDrawable(R.drawable.chat_border));
                                btnSubmit.setBackgroundResource(R.color.textColor);
                                btnSubmit.setEnabled(false);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Copies this card's values into the shared fields and starts the post. Each
                    // card captures its own lists and views, so a tap affects only that student.
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Student, subject, marks and comment are fragment fields, so a second
                            // approve tap before the first post finishes overwrites what that post
                            // reads.
                            Student = Stu_Id;
                            subject = new ArrayList<>();
                            marks = new ArrayList<>();
                            // An empty box is flagged as required and skipped, while the other
                            // marks are still collected. For example, boxes "45", "" and "AB" give
                            // marks ["45", "AB"], and markEmpty becomes false.
                            for (int i = 0; i < listMarks.size(); i++) {
                                if (listMarks.get(i).getText().toString().length() != 0) {
                                    marks.add(listMarks.get(i).getText().toString());
                                    subject.add(listsubjectid.get(i).toString());
                                } else {
                                    listMarks.get(i).setError(getResources().getString(R.string.required_field));
                                    markEmpty = false;
                                }
                            }
                            if (edtcomment.getText().toString().length() > 0) {
                                comment = edtcomment.getText().toString();
                            }
                            // The post is sent only when every box had text. Otherwise the flag is
                            // reset and the user can fill the flagged box and tap again.
                            if (markEmpty) {
                                new PostMarksToServer().execute();
                            } else {
                                markEmpty = true;
                            }
                        }
                    });

                    llMarks.addView(edtcomment);
                    llMarks.addView(btnSubmit);

                    rl.addView(studId);
                    rl.addView(studName);

                    llStudent.addView(rl);
                    llStudent.addView(llMarks);

                    llMarkList.addView(llStudent);
                } while (cStudInfo.moveToNext());
            }

            cStudInfo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread. It replaces the whole examsresults table with the selected
     * class-section's marks from the server, for all exams that the reply holds.
     */
    void getMarkList() {
        try {
            Jsonfunctions obj = new Jsonfunctions();
            String url = Config.ip + "Students_api/classMarks/Class_Id/" + strClassID + "/Section_Id/" + strSectionID;

            String stuRes = obj.makeServiceCall(url, 1);

            if (stuRes != null) {
                try {
                    JSONObject jObj = new JSONObject(stuRes);

                    // This deletes rows of every exam and class, not just the current ones, once
                    // the reply parses as JSON.
                    db.delete("examsresults", null, null);

                    String RESPONSE_CODE = jObj.getString("responsecode");

                    if (RESPONSE_CODE.equals("1")) {
                        JSONArray result_arr = jObj.getJSONArray("result_arr");

                        for (int i = 0; i < result_arr.length(); i++) {
                            JSONObject c = result_arr.getJSONObject(i);
                            ContentValues cvMarks = new ContentValues();
                            cvMarks.put("mark_id", c.getString("mark_id"));
                            cvMarks.put("student_id", c.getString("student_id"));
                            cvMarks.put("subject_id", c.getString("subject_id"));
                            // class_id and section_id are stored from the current selection, not
                            // from the reply.
                            cvMarks.put("class_id", strClassID);
                            cvMarks.put("section_id", strSectionID);
                            cvMarks.put("exam_id", c.getString("exam_id"));
                            cvMarks.put("mark_obtained", c.getString("mark_obtained"));
                            cvMarks.put("mark_total", c.getString("mark_total"));
                            cvMarks.put("comment", c.getString("comment"));
                            cvMarks.put("subject_name", c.getString("subject_name"));
                            cvMarks.put("student_name", c.getString("student_name"));
                            cvMarks.put("exam_name", c.getString("name"));
                            cvMarks.put("mark_status", c.getString("mark_status"));

                            db.insert("examsresults", null, cvMarks);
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
     * The key listener is set on each resume, because the fragment's root view has to hold focus
     * to receive key events.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back, on key release, replaces this fragment with ClassTeacherSelectFragment in
        // contentLayout. Returning true keeps the activity from handling back as well.
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    FragmentTransaction fm = getActivity().getFragmentManager().beginTransaction();
                    fm.replace(R.id.contentLayout,new ClassTeacherSelectFragment());
                    fm.commit();
                    return true;
                }
                return false;
            }
        } );
    }

    /**
     * Runs on a background thread inside PostMarksToServer. It posts the approved marks of one
     * student and stores the responsecode in response for onPostExecute.
     */
    void sendMarks() {
        try {
            // Subject ids and marks are joined in the same order, so the server can pair them by
            // position. For example, subjects [3, 7] and marks ["45", "AB"] give "3,7" and
            // "45,AB".
            StringBuffer subjectname = new StringBuffer();
            StringBuffer markobtained = new StringBuffer();
            for (int i = 0; i < subject.size(); i++) {
                subjectname.append(subject.get(i)).append(",");
                markobtained.append(marks.get(i)).append(",");
            }
            // This drops the trailing comma: [3, 7] gives "3,7," and then "3,7". With no subjects,
            // substring(0, -1) throws. The outer catch swallows it, no request is sent, and
            // response stays "" from onPreExecute.
            String subjectid = subjectname.substring(0, subjectname.length() - 1);
            String obtainedmarks = markobtained.substring(0, markobtained.length() - 1);

            // Only the joined ids, the joined marks and the comment are URL-encoded. The student,
            // class, section and exam ids and ac_id are added as they are.
            String postData = "student_id=" + Student + "&subject_id=" + URLEncoder.encode(subjectid, "UTF-8") +
                    "&class_id=" + strClassID + "&section_id=" + strSectionID + "&exam_id=" + exam +
                    "&mark_obtained=" + URLEncoder.encode(obtainedmarks, "UTF-8") + "&comment=" + URLEncoder.encode(comment, "UTF-8") +
                    "&ac_id="+new PrefManager(getActivity()).getAc_Id();

            // The post goes through CommonClass with a path under the API. A null result leaves
            // response at "".
            String result = cc.sendPostData("Marksheet_api/addClassMarks", postData);

            if (result != null) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    // response is only overwritten when a reply arrives and parses. Otherwise
                    // onPostExecute sees the "" set before the post started.
                    response = jObj.getString("responsecode");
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
     * Runs on a background thread. It replaces ClassSection with the class-sections of the teacher
     * stored in the local user table.
     */
    public void getClassList() {
        Jsonfunctions obj = new Jsonfunctions();

        // Only the first user row is read. With no user row, no request is made and ClassSection
        // keeps its old rows.
        Cursor cTeacher_Id = db.rawQuery("SELECT * FROM user", null);
        if (cTeacher_Id.getCount() != 0) {
            cTeacher_Id.moveToFirst();
            String redtURL = Config.ip + "Classes_api/classTeachersClassSection/teacher_id/"
                    + cTeacher_Id.getString(cTeacher_Id.getColumnIndex("Teacher_Id"));

            String stuRes = obj.makeServiceCall(redtURL, 1);

            if (stuRes != null) {
                try {
                    JSONObject jObj = new JSONObject(stuRes);

                    // As in the other refresh methods, the table is emptied once the reply parses,
                    // even when responsecode is not "1".
                    db.delete("ClassSection", null, null);

                    String RESPONSE_CODE = jObj.getString("responsecode");

                    if (RESPONSE_CODE.equals("1")) {
                        JSONArray result_arr = jObj.getJSONArray("result_arr");

                        for (int i = 0; i < result_arr.length(); i++) {
                            JSONObject c = result_arr.getJSONObject(i);
                            ContentValues cvClassSec = new ContentValues();
                            cvClassSec.put("section_id", c.getString("section_id"));
                            cvClassSec.put("section_name", c.getString("section_name"));
                            cvClassSec.put("class_id", c.getString("class_id"));
                            cvClassSec.put("class_name", c.getString("class_name"));
                            db.insert("ClassSection", null, cvClassSec);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        cTeacher_Id.close();
    }

    /**
     * Posts one student's marks, then reloads the marks so the cards reflect the server's state.
     */
    @SuppressLint("StaticFieldLeak")
    public class PostMarksToServer extends AsyncTask<Void, Void, Void> {

        /**
         * A non-cancelable, indeterminate dialog that blocks the screen while the post runs.
         */
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            // response is reset before each post, so a failed or skipped send cannot report the
            // previous post's success.
            response = "";
            // getActivity() and getResources() need the fragment to be attached when the task
            // starts.
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                sendMarks();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (authProgressDialog != null)
                authProgressDialog.dismiss();
            // The dialog is dismissed first so it is not left open when the fragment has been
            // detached, which skips the toast and the reload.
            if (!isAdded()) return;

            // Only responsecode "1" counts as success. A missing or unparsable reply falls through
            // to the failure toast.
            if (response.equals("1")) {

                Toast.makeText(getActivity(), getResources().getString(R.string.updateed_success), Toast.LENGTH_SHORT).show();

                // On success the whole list is fetched again. The approved student then disappears
                // from it or stays, depending on the mark_status the server now returns.
                new getExamMarksFromServer().execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Refreshes examsresults and Students for the selected class-section, then shows either the
     * mark cards or the no-records panel.
     */
    @SuppressLint("StaticFieldLeak")
    public class getExamMarksFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Both tables are refilled before onPostExecute, because populateMarkList's query
                // reads Students filtered by examsresults.
                getMarkList();
                getStudentList();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Unlike PostMarksToServer, this dismisses without a null check, since onPreExecute
            // always assigns the dialog.
            authProgressDialog.dismiss();
            if (!isAdded()) return;

            // This checks for any row in examsresults for this exam before showing the details
            // panel.
            Cursor cMark = db.rawQuery("SELECT * FROM examsresults WHERE exam_id=?", new String[]{exam});
            if (cMark.getCount() != 0) {
                llDetails.setVisibility(View.VISIBLE);
                llNoRecords.setVisibility(View.GONE);
                populateMarkList();
            } else {
                llDetails.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.VISIBLE);
            }
            cMark.close();
        }
    }

    /**
     * Fetches the teacher's class-sections in the background and then fills the spinner. It has no
     * progress dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class getClassesFromServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Exceptions from getClassList are only printed, so onPostExecute still fills the
                // spinner from whatever ClassSection holds.
                getClassList();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the UI thread after getClassList has stored the rows. The spinner
            // adapter must be set here, not in doInBackground, while the fragment is still added.
            if (isAdded()) {
                populateClass();
            }
        }
    }
}
