/*
 * Lets a teacher mark each student's notebook correction for one class-section, subject and date,
 * stages the marks in the local_notebook table and posts them to the server. Classes, subjects and
 * students are fetched on AsyncTask worker threads into the ClassSection, subjects, Students and
 * notebook_check tables. Each task's onPostExecute then rebuilds the matching spinner or student
 * list from those tables on the UI thread. Choosing a class resolves Class_Id and section_id and
 * starts the subject fetch; choosing a subject resolves Subject_Id and loads the students along
 * with any statuses the server already holds. Tapping a student's icon, or the select-all icon,
 * writes that student's status into local_notebook, and Submit sends the staged rows for the
 * current class-section, clearing the table on success.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

public class NotebookCorrectionActivity extends AppCompatActivity {

    Button btnSelectDate, btnGetStu, btnSubmit;
    Spinner spnSelectClass, spnSubject;
    TextView lblHeader, lblSelectAll;
    ImageView imgSelectAll;
    /**
     * Selection state shared across threads: the spinner listeners set Class_Id, section_id and
     * Subject_Id, and the fetch and send methods read them on worker threads. response is written
     * by sendAttendance and read in sendAttendanceToServer.onPostExecute. Teacher_Id and
     * Teacher_Name come from the user table in onCreate.
     */
    String response = "", Subject_Id = "", Class_Id = "", Teacher_Id = "", Teacher_Name = "", section_id = "";
    CommonClass cc;
    LinearLayout llDetails, llNoRecords, llLayout;
    /**
     * Today's date as Calendar fields, with a zero-based month. onCreate sets them and
     * onCreateDialog opens the picker on them; picking a date changes only the button text, not
     * these fields.
     */
    private int day, month, year;
    RelativeLayout rlSelectAll, rlTitle;

    /**
     * Font applied to the shown label of both spinners whenever their selection changes.
     */
    Typeface tfRobo;
    DatabaseAdapter dbh;
    SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notebook_correction);

        // One writable handle serves every query and write in the activity, including those made
        // from the background tasks.
        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInNotebook);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes this screen after MainActivity starts, so going back from
                // MainActivity does not land here again.
                Intent backPressed = new Intent(NotebookCorrectionActivity.this, MainActivity.class);
                startActivity(backPressed);
                finish();
            }
        });

        tfRobo = Typeface.createFromAsset(getAssets(), "fonts/Product Sans Regular.ttf");
        btnGetStu = (Button) findViewById(R.id.btnGetStuInNotebook);
        btnSelectDate = (Button) findViewById(R.id.btnDateInNotebook);
        spnSelectClass = (Spinner) findViewById(R.id.spnClassInNotebook);
        spnSubject = (Spinner) findViewById(R.id.spnSubjectInNotebook);
        btnSubmit = (Button) findViewById(R.id.btnSubmitInNotebook);
        llDetails = (LinearLayout) findViewById(R.id.llDetailsInNotebookCheck);
        llNoRecords = (LinearLayout) findViewById(R.id.llNoRecordsInNotebookCheck);
        lblSelectAll = (TextView) findViewById(R.id.lblSelectAllInNotebook);
        imgSelectAll = (ImageView) findViewById(R.id.imgSelectAllInNotebook);
        llLayout = (LinearLayout) findViewById(R.id.llStudentListInNotebook);

        Typeface.createFromAsset(NotebookCorrectionActivity.this.getAssets(), "fonts/Product Sans Regular.ttf");

        // Only the first user row is read; if the table is empty, both teacher fields keep their
        // initial values.
        Cursor c = db.rawQuery("SELECT Teacher_Id,Teacher_Name FROM user", null);
        if (c.getCount() != 0) {
            c.moveToFirst();
            Teacher_Id = c.getString(c.getColumnIndex("Teacher_Id"));
            Teacher_Name = c.getString(c.getColumnIndex("Teacher_Name"));
        }
        c.close();

        // Online, the classes are refreshed from the server and populateClass runs when the task
        // ends. Offline, the spinner is filled straight from whatever ClassSection already holds.
        if (cc.isOnline()) {
            new getClassesFromServer().execute();
        } else {
            populateClass();
        }

        spnSelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the select-class placeholder that populateClass always puts first.
                // Choosing it hides both result panels and moves the subject spinner back to its
                // first entry.
                if (spnSelectClass.getSelectedItemPosition() == 0) {
                    // A spinner's only child is the view for the selected item, so restyling child
                    // 0 restyles the label the user sees.
                    spnSelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18f);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                    spnSubject.setSelection(0);
                } else {
                    spnSelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18f);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    String section = spnSelectClass.getSelectedItem().toString();
                    if (!section.equals(getString(R.string.select_class))) {
                        // Relies on the "class-section" label built by populateClass, matched
                        // whole against the names joined the same way.
                        Cursor cd = db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?", new String[]{section});
                        if (cd.getCount() != 0) {
                            cd.moveToFirst();
                            Class_Id = cd.getString(cd.getColumnIndex("class_id"));
                            section_id = cd.getString(cd.getColumnIndex("section_id"));
                        } else {
                            // An unmatched label leaves both ids null. String.valueOf later turns
                            // them into the text "null" in the Students queries, so those queries
                            // match only rows stored with that text.
                            Class_Id = null;
                            section_id = null;
                        }
                        cd.close();
                    }
                    // Subjects are fetched for every real class without the isOnline check used
                    // for classes and students. getSubjects clears the table only on responsecode
                    // "1", so a failed fetch leaves the earlier subjects in the spinner.
                    new getSubjectsFromServer().execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        imgSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = null;
                // Reads every row of Students, not just the selected class-section. The table
                // holds whatever the last successful getStudentList stored, because that method
                // replaces it wholesale.
                Cursor cursor = db.rawQuery("SELECT * FROM Students", null);
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    // The icon on screen is identified by comparing its ConstantState with that of
                    // the resource drawable. The header cycles unchecked to checked (status "1"),
                    // checked to closed (status "2"), and anything else back to unchecked (status
                    // "0"). Example: from unchecked, one tap stages "1" for every student and a
                    // second tap stages "2".
                    if (imgSelectAll.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.new_uncheck_circle).getConstantState()) {
                        imgSelectAll.setImageResource(R.mipmap.new_check_circle);
                        status = "1";
                    } else if (imgSelectAll.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.new_check_circle).getConstantState()) {
                        imgSelectAll.setImageResource(R.mipmap.new_close_circle);
                        status = "2";
                    } else {
                        imgSelectAll.setImageResource(R.mipmap.new_uncheck_circle);
                        status = "0";
                    }

                    // Upsert per student: an existing local_notebook row is updated and a new one
                    // inserted only when none exists, so repeated taps never add a second row for
                    // the same student.
                    do {
                        ContentValues cv = new ContentValues();
                        cv.put("student_id", cursor.getString(cursor.getColumnIndex("Stu_Id")));
                        cv.put("status", status);

                        Cursor cb = db.rawQuery("SELECT * FROM local_notebook WHERE student_id=?", new String[]{cursor.getString(cursor.getColumnIndex("Stu_Id"))});
                        if (cb.getCount() != 0) {
                            db.update("local_notebook", cv, "student_id=?", new String[]{cursor.getString(cursor.getColumnIndex("Stu_Id"))});
                        } else {
                            db.insert("local_notebook", null, cv);
                        }
                        cb.close();
                    } while (cursor.moveToNext());
                    // Redraws the list so every row's icon matches the new status. A status of "0"
                    // shows the close icon there, because that method treats any value other than
                    // "1" as closed.
                    populateSelectAllList(status);
                }
                cursor.close();
            }
        });


        spnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the select-subject placeholder, or the lone empty entry that
                // populateSubjects adds when there are no subjects. Choosing it only resets the
                // styling and loads nothing.
                if (spnSubject.getSelectedItemPosition() == 0) {
                    spnSubject.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18f);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    spnSubject.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18f);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    String Subject_Name = spnSubject.getSelectedItem().toString();
                    // The lookup is by display name. If no row matches, Subject_Id keeps whatever
                    // value an earlier choice gave it.
                    Cursor cd = db.rawQuery("SELECT * FROM subjects WHERE Subject_Name=?", new String[]{Subject_Name});
                    if (cd.getCount() != 0) {
                        cd.moveToFirst();
                        Subject_Id = cd.getString(cd.getColumnIndex("Subject_Id"));
                    }
                    cd.close();

                    try {
                        // Students load only once a real class is chosen and the date button no
                        // longer shows its placeholder text. onCreate already writes today's date
                        // on the button, so the date half of this check normally passes.
                        if (spnSelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class)) || (btnSelectDate.getText().toString().equals(getResources().getString(R.string.select_date)))) {
                            Toast.makeText(NotebookCorrectionActivity.this, getResources().getString(R.string.select_date) + " " + getResources().getString(R.string.select_class), Toast.LENGTH_LONG).show();
                        } else {

                            // Online, students and then their statuses are fetched before
                            // populateList runs. Offline, populateList works from the tables as
                            // they stand.
                            if (cc.isOnline()) {
                                new getStudentListFromServer().execute();
                            } else {
                                populateList();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        final Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added. For example, month index 2 and day 5 give
        // "-3-5" in this unpadded form, which parses with the yyyy-M-d pattern below.
        String d = year + "-" + (month + 1) + "-" + day;

        SimpleDateFormat sdfcd = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        Date date = null;
        try {
            date = sdfcd.parse(d);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        d = cc.formatDateToString(date, "yyyy-MM-dd", null);
        // The button text is the single source of the date: the status request, the submit and the
        // placeholder checks all read it back from here.
        btnSelectDate.setText(d);

        btnSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0 is passed to onCreateDialog. showDialog is the deprecated managed-dialog
                // call, so the Activity builds the dialog once and reuses it on later taps.
                showDialog(0);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The emptiness check looks at all of local_notebook, while sendAttendance sends
                // only the rows for students of the current class-section.
                if (cc.isOnline()) {
                    Cursor cp = db.rawQuery("SELECT * FROM local_notebook", null);
                    if (cp.getCount() != 0) {
                        new sendAttendanceToServer().execute();
                    } else {
                        Toast.makeText(NotebookCorrectionActivity.this, getString(R.string.select_student), Toast.LENGTH_LONG).show();
                    }
                    cp.close();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        btnGetStu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same gate as the subject listener, but this button can be used before any
                    // subject is chosen, so Subject_Id may still be empty or left over from an
                    // earlier choice.
                    if (spnSelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class)) || (btnSelectDate.getText().toString().equals(getResources().getString(R.string.select_date)))) {
                        Toast.makeText(NotebookCorrectionActivity.this, getResources().getString(R.string.select_date) + " " + getResources().getString(R.string.select_class), Toast.LENGTH_LONG).show();
                    } else {

                        if (cc.isOnline()) {
                            new getStudentListFromServer().execute();
                        } else {
                            populateList();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Rebuilds the rows for the current class-section with every icon set from one status: "1"
     * shows the check icon and any other value shows the close icon. Unlike populateList, it
     * neither reads notebook_check nor switches the detail and no-records panels.
     */
    void populateSelectAllList(String status) {
        llLayout.removeAllViews();

        // GROUP BY Stu_Id collapses duplicate Students rows so each student appears once.
        Cursor cursor = db.rawQuery("SELECT * FROM Students WHERE class_id=? AND section_id=? GROUP BY Stu_Id", new String[]{String.valueOf(Class_Id), String.valueOf(section_id)});
        Log.e("sd", String.valueOf(cursor.getCount()));
        if (cursor.getCount() != 0) {
            btnSubmit.setVisibility(View.VISIBLE);
            cursor.moveToFirst();
            do {
                final String Stu_Id = cursor.getString(cursor.getColumnIndex("Stu_Id"));
                String Stu_Name = cursor.getString(cursor.getColumnIndex("Stu_Name"));

                View view = getLayoutInflater().inflate(R.layout.item_notebook, null);
                TextView tvName = (TextView) view.findViewById(R.id.lblNameInNotebookItem);
                final ImageView imgStatus = (ImageView) view.findViewById(R.id.imgStatusInNotebookItem);

                tvName.setText(Stu_Name);
                if (status.equals("1")) {
                    imgStatus.setImageResource(R.mipmap.new_check_circle);
                } else {
                    imgStatus.setImageResource(R.mipmap.new_close_circle);
                }

                // A row's icon toggles only between checked ("1") and closed ("2") and upserts
                // that student's own local_notebook row. Stu_Id is final so the listener can
                // capture it.
                imgStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String status = null;

                        if (imgStatus.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.new_check_circle).getConstantState()) {
                            imgStatus.setImageResource(R.mipmap.new_close_circle);
                            status = "2";
                        } else {
                            imgStatus.setImageResource(R.mipmap.new_check_circle);
                            status = "1";
                        }
                        ContentValues cs = new ContentValues();
                        cs.put("student_id", Stu_Id);
                        cs.put("status", status);

                        Cursor cg = db.rawQuery("SELECT * FROM local_notebook WHERE student_id=?", new String[]{Stu_Id});
                        if (cg.getCount() > 0) {
                            db.update("local_notebook", cs, "student_id=?", new String[]{Stu_Id});

                        } else {
                            db.insert("local_notebook", null, cs);
                        }
                        cg.close();
                    }
                });

                llLayout.addView(view);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Builds one row per student of the current class-section, seeds local_notebook from the
     * server statuses in notebook_check, and then shows either the list panel or the no-records
     * panel. It runs after the online fetch or directly from the stored tables when offline.
     */
    void populateList() {
        llLayout.removeAllViews();

        Cursor cursor = db.rawQuery("SELECT * FROM Students WHERE class_id=? AND section_id=? GROUP BY Stu_Id", new String[]{String.valueOf(Class_Id), String.valueOf(section_id)});
        Log.e("sd", String.valueOf(cursor.getCount()));
        if (cursor.getCount() != 0) {
            btnSubmit.setVisibility(View.VISIBLE);
            cursor.moveToFirst();
            do {
                final String Stu_Id = cursor.getString(cursor.getColumnIndex("Stu_Id"));
                String Stu_Name = cursor.getString(cursor.getColumnIndex("Stu_Name"));

                View view = getLayoutInflater().inflate(R.layout.item_notebook, null);
                TextView tvName = (TextView) view.findViewById(R.id.lblNameInNotebookItem);
                final ImageView imgStatus = (ImageView) view.findViewById(R.id.imgStatusInNotebookItem);

                tvName.setText(Stu_Name);

                // notebook_check holds only what the last getNotebookStatusList stored. If several
                // rows match one student, each is staged in turn and the icon ends on the last
                // row's status.
                Cursor cn = db.rawQuery("SELECT * FROM notebook_check WHERE student_id=?", new String[]{Stu_Id});
                if (cn.getCount() != 0) {
                    cn.moveToFirst();
                    do {
                        String studentId = cn.getString(cn.getColumnIndex("student_id"));
                        String chkStatus = cn.getString(cn.getColumnIndex("status"));

                        ContentValues cs = new ContentValues();
                        cs.put("student_id", studentId);
                        cs.put("status", chkStatus);

                        // update changes an existing local_notebook row for this student. If
                        // there is none, the server status is inserted as a new staged row.
                        if (db.update("local_notebook", cs, "student_id=?", new String[]{studentId}) == 0) {
                            db.insert("local_notebook", null, cs);
                        }
                        // Status "1" shows the check icon; any other value shows the close icon.
                        if (chkStatus.equals("1")) {
                            imgStatus.setImageResource(R.mipmap.new_check_circle);
                        } else {
                            imgStatus.setImageResource(R.mipmap.new_close_circle);
                        }

                    } while (cn.moveToNext());
                } else {
                    // With no server row the student is staged as "1", but the icon is left as the
                    // layout inflates it.
                    ContentValues cs = new ContentValues();
                    cs.put("student_id", Stu_Id);
                    cs.put("status", "1");
                    if (db.update("local_notebook", cs, "student_id=?", new String[]{Stu_Id}) == 0) {
                        db.insert("local_notebook", null, cs);
                    }
                }

                // Same toggle as in populateSelectAllList: checked becomes closed ("2") and
                // anything else becomes checked ("1"), with the student's row upserted.
                imgStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String status = null;

                        if (imgStatus.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.new_check_circle).getConstantState()) {
                            imgStatus.setImageResource(R.mipmap.new_close_circle);
                            status = "2";
                        } else {
                            imgStatus.setImageResource(R.mipmap.new_check_circle);
                            status = "1";
                        }
                        ContentValues cs = new ContentValues();
                        cs.put("student_id", Stu_Id);
                        cs.put("status", status);

                        Cursor cg = db.rawQuery("SELECT * FROM local_notebook WHERE student_id=?", new String[]{Stu_Id});
                        if (cg.getCount() > 0) {
                            db.update("local_notebook", cs, "student_id=?", new String[]{Stu_Id});

                        } else {
                            db.insert("local_notebook", null, cs);
                        }
                        cg.close();
                    }
                });
                cn.close();
                llLayout.addView(view);
            } while (cursor.moveToNext());
            // Only this method switches the panels; the select-all redraw leaves them as they are.
            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
        } else {
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }

    /**
     * Runs off the main thread. notebook_check is cleared once the reply parses and refilled only
     * when responsecode is "1". The date and the class come from the current button text and
     * spinner label.
     */
    void getNotebookStatusList() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            // Every value goes into the URL path as it stands, including the date text taken from
            // the button.
            String url = Config.ip + "Homework_api/notebookCorrectionForTeacher/teacher_id/" + Teacher_Id + "/class_id/" + Class_Id + "/section_id/" + section_id + "/date/" + btnSelectDate.getText().toString() + "/subject_id/" + Subject_Id;
            String jsonstr = jsonfunctions.makeServiceCall(url, 1);
            Log.e("getAttendanceList", Config.ip + "Homework_api/notebookCorrectionForTeacher/teacher_id/" + Teacher_Id + "/class_id/" + Class_Id + "/section_id/" + section_id + "/date/" + btnSelectDate.getText().toString() + "/subject_id/" + Subject_Id);

            if (jsonstr != null) {
                try {
                    JSONObject jobjt = new JSONObject(jsonstr);
                    // The delete runs before the responsecode check. Any reply that parses, even
                    // with another code, empties the table, and populateList then stages status
                    // "1" for every student.
                    db.delete("notebook_check", null, null);
                    if (jobjt.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jobjt.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject oj = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("id", oj.getString("id"));
                            cv.put("date", oj.getString("date"));
                            cv.put("student_id", oj.getString("student_id"));
                            cv.put("student_name", oj.getString("student_name"));
                            // The class name is the spinner label up to its first hyphen; a label
                            // "7-B" stores "7".
                            cv.put("class_name", spnSelectClass.getSelectedItem().toString().split("-")[0]);
                            cv.put("section_name", oj.getString("section_name"));
                            cv.put("subject_name", oj.getString("subject_name"));
                            cv.put("status", oj.getString("status"));
                            db.insert("notebook_check", null, cv);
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
     * Runs on getStudentListFromServer's worker thread before getNotebookStatusList. Students is
     * wiped and refilled only when responsecode is "1", so a null reply or any other code keeps
     * the previous list for populateList.
     */
    void getStudentList() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            PrefManager pm = new PrefManager(this);
            // ac_id comes from PrefManager and is appended after the class and section ids.
            String url = Config.ip + "Students_api/students/Class_Id/" + Class_Id + "/Section_Id/" + section_id+"/ac_id/"+pm.getAc_Id();
            String jsonstr = jsonfunctions.makeServiceCall(url, 1);
            if (jsonstr != null) {
                try {
                    Log.e("jsonstr", jsonstr);
                    JSONObject jobjt = new JSONObject(jsonstr);
                    if (jobjt.getString("responsecode").equals("1")) {
                        // The whole table is cleared, not just this class-section, so Students
                        // afterwards holds only this class-section's reply.
                        db.delete("Students", null, null);
                        JSONArray jsonArray = jobjt.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject oj = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("Stu_Id", oj.getString("student_id"));
                            cv.put("Stu_Name", oj.getString("name"));
                            cv.put("Parent_Id", oj.getString("parent_id"));
                            cv.put("class_id", oj.getString("class_id"));
                            cv.put("section_id", oj.getString("section_id"));
                            cv.put("student_code", oj.getString("student_code"));
                            db.insert("Students", null, cv);
                            Log.e("Students", String.valueOf(i));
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
     * Labels take the form "class_name-section_name" and follow the placeholder at position 0. The
     * class listener matches these labels back to ids by joining the columns the same way, so the
     * two formats must stay in step.
     */
    void populateClass() {
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.select_class));
        Cursor c = db.rawQuery("SELECT * FROM ClassSection", null);
        if (c.getCount() != 0) {
            c.moveToFirst();
            do {
                list.add(c.getString(c.getColumnIndex("class_name")) + "-" + c.getString(c.getColumnIndex("section_name")));
            } while (c.moveToNext());
        }
        c.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(NotebookCorrectionActivity.this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSelectClass.setAdapter(dataAdapter);
    }

    /**
     * Runs on a worker thread from getClassesFromServer. Without a user row no request is made at
     * all.
     */
    public void getClassList() {
        Jsonfunctions jsonfunctions = new Jsonfunctions();
        String teacherId = "";
        Cursor c = db.rawQuery("SELECT * FROM user", null);
        if (c.getCount() != 0) {
            c.moveToFirst();
            teacherId = c.getString(c.getColumnIndex("Teacher_Id"));
            String url = Config.ip+"Classes_api/classSectionByTeacher/teacher_id/" + teacherId;
            Log.e("URL",url);
            String jsonstr = jsonfunctions.makeServiceCall(url, 1);

            if (jsonstr != null) {
                try {
                    JSONObject jobjt = new JSONObject(jsonstr);
                    // Cleared before the responsecode check, so a parsed reply with another code
                    // leaves the class spinner with only its placeholder.
                    db.delete("ClassSection", null, null);
                    if (jobjt.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jobjt.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject oj = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("section_id", oj.getString("section_id"));
                            cv.put("section_name", oj.getString("section_name"));
                            cv.put("class_id", oj.getString("class_id"));
                            cv.put("class_name", oj.getString("class_name"));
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
        c.close();
    }

    /**
     * Posts the staged statuses for the current class-section as two parallel comma-joined lists,
     * then stores the server's responsecode in response for onPostExecute. Runs on
     * sendAttendanceToServer's worker thread.
     */
    void sendAttendance() {
        try {

            // Reset first so that a result left over from an earlier submit cannot be read as this
            // call's result.
            response = "";
            String posturl = "Homework_api/addNotebookCorrection";

            StringBuffer studentId = null, buff_status = null;
            // The subquery limits the send to students of the selected class-section, since
            // select-all can stage rows for every student in Students.
            Cursor c = db.rawQuery("SELECT * FROM local_notebook WHERE student_id IN (SELECT Stu_Id FROM Students WHERE class_id=? AND section_id=?)", new String[]{String.valueOf(Class_Id), String.valueOf(section_id)});
            if (c.getCount() != 0) {
                studentId = new StringBuffer();
                buff_status = new StringBuffer();
                c.moveToFirst();
                // Both buffers get one entry per row in the same order, so position n of the
                // student list matches position n of the status list.
                do {
                    studentId.append(c.getString(c.getColumnIndex("student_id")));
                    studentId.append(",");
                    buff_status.append(c.getString(c.getColumnIndex("status")));
                    buff_status.append(",");
                } while (c.moveToNext());
            }
            c.close();

            String student_id = null, status = null;
            if (studentId != null) {
                // Drops the trailing comma. Rows (12, "1") and (15, "2") give student_id "12,15"
                // and status "1,2". With no rows, both stay null.
                student_id = studentId.substring(0, studentId.length() - 1);
                status = buff_status.substring(0, buff_status.length() - 1);
            }
            // The data is form-encoded. Every value except teacher_id passes through URLEncoder,
            // so the commas in the lists go out as %2C.
            String data = "teacher_id=" + Teacher_Id +
                    "&class_id=" + URLEncoder.encode(Class_Id) +
                    "&section_id=" + URLEncoder.encode(section_id) +
                    "&date=" + URLEncoder.encode(btnSelectDate.getText().toString()) +
                    "&student_id=" + URLEncoder.encode(student_id) +
                    "&status=" + URLEncoder.encode(status) +
                    "&subject_id=" + URLEncoder.encode(Subject_Id);


            String jsonstr = cc.sendPostData(posturl, data);
            Log.e("response", jsonstr);
            if (jsonstr != null) {
                try {
                    JSONObject jobj = new JSONObject(jsonstr);
                    // onPostExecute compares this field to "1". It is only assigned when the reply
                    // parses, so an unreadable or missing reply leaves it empty.
                    response = jobj.getString("responsecode");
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
     * Runs on a worker thread. The teacher id is read from user again rather than from the
     * Teacher_Id field, and subjects is replaced only when responsecode is "1".
     */
    void getSubjects() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            Cursor c = db.rawQuery("SELECT * FROM user", null);
            if (c.getCount() != 0) {
                c.moveToFirst();
                String teacherId = c.getString(c.getColumnIndex("Teacher_Id"));

                String url = Config.ip + "SubjectsList_api/subjectListByTeacherClassSection/class_id/" + Class_Id + "/section_id/" + section_id + "/teacher_id/" + teacherId;
                String jsonstr = jsonfunctions.makeServiceCall(url, 1);
                if (jsonstr != null) {
                    try {
                        JSONObject jobjt = new JSONObject(jsonstr);
                        if (jobjt.getString("responsecode").equals("1")) {
                            db.delete("subjects", null, null);
                            JSONArray jsonArray = jobjt.getJSONArray("result_arr");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject oj = jsonArray.getJSONObject(i);
                                ContentValues cv = new ContentValues();
                                cv.put("Subject_Id", oj.getString("subject_id"));
                                cv.put("Subject_Name", oj.getString("name"));
                                db.insert("subjects", null, cv);
                            }
                        }
                    } catch (JSONException e) {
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

    /**
     * With rows, the placeholder goes first and the names follow. With none, only one empty entry
     * is added, so position 0 still exists and the subject listener just restyles.
     */
    void populateSubjects() {
        List<String> list = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT * FROM subjects", null);
        if (c.getCount() != 0) {
            list.add(getResources().getString(R.string.select_subject));
            c.moveToFirst();
            do {
                list.add(c.getString(c.getColumnIndex("Subject_Name")));
            } while (c.moveToNext());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSubject.setAdapter(dataAdapter);
        } else {
            list.add("");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSubject.setAdapter(dataAdapter);
        }

        c.close();
    }

    /**
     * Fetches classes on a worker thread and always refills the class spinner on the UI thread
     * afterwards, whether or not the fetch succeeded.
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                getClassList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs after getClassList, so the spinner reflects the refreshed ClassSection table,
            // or the cleared one.
            populateClass();
        }
    }

    /**
     * A wait dialog that cannot be cancelled covers the fetch. Students are loaded before
     * statuses, and populateList runs only after both.
     */
    public class getStudentListFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(NotebookCorrectionActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                getStudentList();
                // Comes second so it uses the same Class_Id, section_id and Subject_Id as the
                // student fetch. Its failure does not undo the student refresh.
                getNotebookStatusList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            authProgressDialog.dismiss();
            populateList();
        }
    }

    /**
     * Refreshes subjects for the chosen class on a worker thread, then rebuilds the subject
     * spinner.
     */
    public class getSubjectsFromServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                getSubjects();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs even when the fetch failed, showing whatever the subjects table still holds.
            populateSubjects();
        }
    }


    /**
     * Submits the staged statuses behind a non-cancelable wait dialog and reports the outcome from
     * the response field.
     */
    public class sendAttendanceToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(NotebookCorrectionActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                sendAttendance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // Success clears all of local_notebook, not only the rows just sent, then shows a
            // bottom sheet that a tap outside cannot close. Its button returns to MainActivity.
            if (response.equals("1")) {
                db.delete("local_notebook",null, null);
                Toast.makeText(NotebookCorrectionActivity.this, getResources().getString(R.string.notebook_marked), Toast.LENGTH_SHORT).show();
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(NotebookCorrectionActivity.this);
                View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_sheet_dialog, null);
                Button btnSheet = (Button) view.findViewById(R.id.sheetBtnInBottomSheet);
                TextView lblInBottomSheet=(TextView)view.findViewById(R.id.lblInBottomSheet);
                lblInBottomSheet.setText(R.string.notebook_marked);
                btnSheet.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                        Intent homeScreen = new Intent(NotebookCorrectionActivity.this, MainActivity.class);
                        startActivity(homeScreen);
                        finish();
                    }
                });

                bottomSheetDialog.setContentView(view);
                bottomSheetDialog.setCanceledOnTouchOutside(false);
                bottomSheetDialog.show();
            } else {
                // Any other value, including the empty string left by a failed request, keeps the
                // staged rows so the teacher can submit again.
                Toast.makeText(NotebookCorrectionActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Builds the picker for id 0 from the fields set in onCreate. The minimum date is the current
     * moment, so earlier days cannot be picked.
     */
    @Deprecated
    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dialog = new DatePickerDialog(this, datePickerListener, year, month, day);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 0);
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        return dialog;
    }

    /**
     * Writes the picked date to the button in the same padded form that onCreate uses. The button
     * text is the only place the chosen date is kept.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener= new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // The month is zero-based here as well, so 1 is added before parsing with the unpadded
            // pattern.
            String date = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
            SimpleDateFormat sdfcd = new SimpleDateFormat("yyyy-M-d");
            Date dateSet = null;
            try {
                dateSet = sdfcd.parse(date);
                System.out.println(dateSet);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String d = cc.formatDateToString(dateSet, "yyyy-MM-dd", null);
            btnSelectDate.setText(d);
        }
    };

    /**
     * super.onBackPressed finishes this activity. MainActivity is then started explicitly, and the
     * slide animation runs in place of the default transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(NotebookCorrectionActivity.this, MainActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);

    }
}
