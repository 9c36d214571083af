/*
 * Shows a student's profile and exam marks to a teacher. On start it loads the teacher's
 * class-section pairs into the local ClassSection table and fills the class spinner. Choosing a
 * class loads that class's students into Students for the autocomplete box. Choosing a student
 * sets StudentId, and one background task refreshes the semester, exams, StudentDetails,
 * MarksObtained and Grade tables; DisplayDetails and displayMarks then draw the screen from those
 * tables. Each fetch clears its table once the reply parses as JSON and inserts rows only when
 * responsecode is "1", while the fields Class_Id, section_id and StudentId carry UI choices into
 * these workers.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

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
 * Activity whose fields hold the views, the open database and the ids chosen so far. The AsyncTask
 * workers read and write these same fields from their background threads, and the UI callbacks
 * read them after the workers finish.
 */
public class StudentProfile extends AppCompatActivity {
    DatabaseAdapter dbh;
    /**
     * Writable handle opened once in onCreate and used by every query, delete and insert in this
     * class, both on the UI thread and inside the AsyncTask workers.
     */
    SQLiteDatabase db;
    CommonClass cc;
    AutoCompleteTextView acSelectStudent;
    Button btnSubmit;

    Spinner spnSelectClass;
    LinearLayout innerLayout;
    /**
     * Stu_Id of the chosen student, copied from the Students table by the autocomplete click or by
     * submit. getStudentMarks and getStudentDetails put it into their URLs, so it must be set
     * before getExamsFromServer runs. It stays empty until a typed or picked code matches a row.
     */
    String StudentId = "";
    Typeface tf,tfRobo;
    CardView basic_detail_card,studentmarkcard, contact_detail_card;
    LinearLayout llDetails,llContacts,llNoRecords,layoutStudentMarkList;
    /**
     * class_id and section_id of the chosen spinner entry, read from ClassSection by the selection
     * listener. getStudentList uses both and getGrade uses Class_Id. Both become null when the
     * chosen label matches no ClassSection row.
     */
    String Class_Id = "",section_id = "";
    ImageView image_item;
    TextView nameTitleTv,nameTv,classTitleTv,classtv,rolltitletv,rolltv,applicationtitletv,applicationtv,fathernametitletv,
            fathernametv,mothernametitletv,mothernametv,addresstitletv,addresstv,siblingstitletv,siblingstv,bloodgrouptitletv,
            bloddgrouptv,admissionstatustitletv,admissionstatustv;
    TextView father_primary_titletv,fathers_primary_tv,father_secondary_titletv,fathers_secondary_tv,mother_primary_titletv,mother_primary_tv,
            mother_secondary_tv,mother_secondary_titletv;
    /**
     * Running sums for the exam that displayMarks is drawing, reset at the start of each exam that
     * has marks. Percentile is recomputed from them for the summary rows and is also put into the
     * Grade query text.
     */
    Double markTotal = 0.0,Percentile = markTotal;
    int examTotal = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, because the lookups search
        // the content view set here.
        setContentView(R.layout.activity_student_profile);
        dbh = new DatabaseAdapter(StudentProfile.this);
        // Opened here, before any listener or task can run, so every later method finds db ready.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(StudentProfile.this);
        ImageView img_back = (ImageView) findViewById(R.id.imgBackInStudentProfile);
        // The on-screen back arrow starts MainActivity and finishes this activity, so this profile
        // screen is not kept beneath it.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(StudentProfile.this,MainActivity.class);
                startActivity(homeIntent);
                finish();
            }
        });

        spnSelectClass = (Spinner)findViewById(R.id.spnSelectClass);
        acSelectStudent = (AutoCompleteTextView)findViewById(R.id.acSelectStudent);
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        innerLayout = (LinearLayout)findViewById(R.id.innerlayout);
        layoutStudentMarkList = (LinearLayout)findViewById(R.id.layoutStudentMarkList);
        studentmarkcard = (CardView)findViewById(R.id.studentmarkcard);

        llContacts = (LinearLayout) findViewById(R.id.llContactsInStudentProfile);
        llDetails = (LinearLayout) findViewById(R.id.llDetailsInStudentProfile);
        llNoRecords = (LinearLayout) findViewById(R.id.llNoRecordsInStudentProfile);
        image_item = (ImageView)findViewById(R.id.image_item);
        nameTitleTv = (TextView)findViewById(R.id.nametitletv);
        nameTv = (TextView)findViewById(R.id.nametv);
        classTitleTv = (TextView)findViewById(R.id.classtitletv);
        classtv = (TextView)findViewById(R.id.classtv);
        rolltitletv =(TextView)findViewById(R.id.rolltitletv);
        rolltv =(TextView)findViewById(R.id.rolltv);
        applicationtitletv =(TextView)findViewById(R.id.applicationtitletv);
        applicationtv =(TextView)findViewById(R.id.applicationtv);
        fathernametitletv =(TextView)findViewById(R.id.fathernametitletv);
        fathernametv =(TextView)findViewById(R.id.fathernametv);
        mothernametitletv =(TextView)findViewById(R.id.mothernametitletv);
        mothernametv =(TextView)findViewById(R.id.mothernametv);
        addresstitletv =(TextView)findViewById(R.id.addresstitletv);
        addresstv =(TextView)findViewById(R.id.addresstv);
        siblingstitletv =(TextView)findViewById(R.id.siblingstitletv);
        siblingstv =(TextView)findViewById(R.id.siblingstv);
        bloodgrouptitletv =(TextView)findViewById(R.id.bloodgrouptitletv);
        bloddgrouptv =(TextView)findViewById(R.id.bloddgrouptv);
        admissionstatustitletv =(TextView)findViewById(R.id.admissionstatustitletv);
        admissionstatustv =(TextView)findViewById(R.id.admissionstatustv);
        father_primary_titletv =(TextView)findViewById(R.id.father_primary_titletv);
        fathers_primary_tv =(TextView)findViewById(R.id.fathers_primary_tv);
        father_secondary_titletv =(TextView)findViewById(R.id.father_secondary_titletv);
        fathers_secondary_tv =(TextView)findViewById(R.id.fathers_secondary_tv);
        mother_primary_titletv =(TextView)findViewById(R.id.mother_primary_titletv);
        mother_primary_tv =(TextView)findViewById(R.id.mother_primary_tv);
        mother_secondary_titletv =(TextView)findViewById(R.id.mother_secondary_titletv);
        mother_secondary_tv =(TextView)findViewById(R.id.mother_secondary_tv);


        // Both typefaces load the same asset file; only tf is applied, to the labels below and to
        // every view that displayMarks creates.
        tf = Typeface.createFromAsset(getAssets(), "fonts/Product Sans Regular.ttf");
        tfRobo=Typeface.createFromAsset(getAssets(), "fonts/Product Sans Regular.ttf");

        // The student box stays disabled until populateStudednt runs after a class's students are
        // fetched, so no student can be typed before a class is chosen.
        acSelectStudent.setEnabled(false);

        // Each of these labels gets the loaded typeface and a fixed size of 15, set in code rather
        // than in the layout.
        admissionstatustitletv.setTypeface(tf);
        admissionstatustitletv.setTextSize(15);

        admissionstatustv.setTypeface(tf);
        admissionstatustv.setTextSize(15);

        fathers_primary_tv.setTypeface(tf);
        fathers_primary_tv.setTextSize(15);

        father_primary_titletv.setTypeface(tf);
        father_primary_titletv.setTextSize(15);

        father_secondary_titletv.setTypeface(tf);
        father_secondary_titletv.setTextSize(15);

        fathers_secondary_tv.setTypeface(tf);
        fathers_secondary_tv.setTextSize(15);

        mother_primary_titletv.setTypeface(tf);
        mother_primary_titletv.setTextSize(15);

        mother_primary_tv.setTypeface(tf);
        mother_primary_tv.setTextSize(15);


        mother_secondary_tv.setTypeface(tf);
        mother_secondary_tv.setTextSize(15);

        mother_secondary_titletv.setTypeface(tf);
        mother_secondary_titletv.setTextSize(15);

        // Classes are fetched only when online. Offline, only the alert is shown and the spinner
        // gets no adapter, so it has no entries at all, not even the placeholder.
        if(cc.isOnline()){
            new getClassesFromServer().execute() ;
        } else {
            cc.showAlertForInternet();
        }

        // Position 0 is the select_class placeholder that populateClass puts first. Choosing it
        // hides the details and no-records panels; any other choice resolves the class and section
        // ids from ClassSection and starts the student fetch for them.
        spnSelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spnSelectClass.getSelectedItemPosition()==0) {
                    // The styling below is applied to the parent's first child, which is the view
                    // showing the current selection in the closed spinner.
                    spnSelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                }else{
                    spnSelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    String selectedclass = spnSelectClass.getSelectedItem().toString();
                    if(!selectedclass.equals(getString(R.string.select_class))) {
                        // The label built in populateClass as class_name + "-" + section_name is
                        // matched whole against the names joined the same way.
                        Cursor cur = db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?", new String[]{selectedclass});
                        // When no row matches, both ids are set to null. The student fetch still
                        // starts, and string concatenation in getStudentList writes each null as
                        // the text "null" in its URL.
                        if (cur.getCount() != 0) {
                            cur.moveToFirst();
                            Class_Id = cur.getString(cur.getColumnIndex("class_id"));
                            section_id = cur.getString(cur.getColumnIndex("section_id"));
                        } else {
                            Class_Id = null;
                            section_id = null;
                        }
                        cur.close();
                        // Runs getStudentList on a worker thread and then populateStudednt on the
                        // UI thread, replacing the student suggestions with those of the newly
                        // chosen class.
                        new getStudentsFromServer().execute();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Suggestions start to appear after a single typed character.
        acSelectStudent.setThreshold(1);

        // Picking a suggestion resolves its student code to Stu_Id, hides the keyboard and, when
        // online with a class chosen, starts the profile and marks fetch. A code with no Students
        // row shows an error instead and leaves StudentId unchanged.
        acSelectStudent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long l) {
                // Switches the box to the theme border to mark that a suggestion has been picked.
                acSelectStudent.setBackground(getResources().getDrawable(R.drawable.theme_border));
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                String student = acSelectStudent.getText().toString();
                // Suggestions read "code - name", so the part before the first dash, trimmed, is
                // taken as the student_code. Example: "S12 - Name" splits into "S12 " and " Name",
                // and the lookup uses "S12". A code that itself contains a dash would be cut at
                // that dash and match nothing.
                Cursor cur = db.rawQuery("SELECT Stu_Id FROM Students WHERE student_code=?", new String[]{student.split("-")[0].trim()});
                if (cur.getCount() != 0) {
                    cur.moveToFirst();
                    StudentId = cur.getString(cur.getColumnIndex("Stu_Id"));
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // Closes the soft keyboard using the window token of the currently focused
                        // view before any fetch is started.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    if (cc.isOnline()) {
                        // Same checks as the submit button: a placeholder class marks the spinner
                        // in red, an empty box gets the select_student prompt in red, and only
                        // otherwise does the fetch start.
                        if (spnSelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))) {
                            // getSelectedView is the view showing the placeholder; setError with a
                            // non-null empty message marks it with the error icon while the text
                            // turns red.
                            TextView errorText = (TextView) spnSelectClass.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);//just to highlight that this is an error
                            errorText.setText(getResources().getString(R.string.select_class));//changes the selected item text to this

                        } else if (acSelectStudent.getText().toString().equals("")) {
                            // The prompt is written into the box as red text; a later tap on the
                            // box clears it through the click listener below.
                            acSelectStudent.setText(getResources().getString(R.string.select_student));
                            acSelectStudent.setTextColor(Color.RED);
                        } else {
                            new getExamsFromServer().execute();
                        }
                    } else {
                        cc.showAlertForInternet();
                    }
                } else {
                    // Reached when the text matches no student_code, for example after the box was
                    // edited by hand; StudentId keeps its previous value.
                    acSelectStudent.setError(getResources().getString(R.string.kindly_select_student_from_list));
                }
                cur.close();
            }
        });

        // A tap on the box clears its text and restores the plain border, so a new name can be
        // typed and filtered from scratch.
        acSelectStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acSelectStudent.setText("");
                acSelectStudent.setBackground(getResources().getDrawable(R.drawable.chat_border));
            }
        });

        // Submit looks up the student in the box and re-runs the exam and profile fetch. It stops
        // early if no class is chosen or the student box is empty.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same keyboard handling as the suggestion click, done before the checks so the
                // error states are visible.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if(cc.isOnline()) {
                    if (spnSelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))) {
                        TextView errorText = (TextView) spnSelectClass.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);//just to highlight that this is an error
                        errorText.setText(getResources().getString(R.string.select_class));//changes the selected item text to this

                    } else if (acSelectStudent.getText().toString().equals("")) {
                        acSelectStudent.setText(getResources().getString(R.string.select_student));
                        acSelectStudent.setTextColor(Color.RED);
                    } else {
                        // Unlike the suggestion click, this lookup runs on whatever text is in the
                        // box, so a typed "code - name" or a bare code also works; both forms are
                        // split at the first dash.
                        Cursor cur = db.rawQuery("SELECT Stu_Id FROM Students WHERE student_code=?", new String[]{acSelectStudent.getText().toString().split("-")[0].trim()});
                        if (cur.getCount() != 0) {
                            cur.moveToFirst();
                            StudentId = cur.getString(cur.getColumnIndex("Stu_Id"));
                            // The fetch starts only after a match, so from this path StudentId
                            // always refers to a row of the Students table loaded for the chosen
                            // class.
                            new getExamsFromServer().execute();
                        } else {
                            acSelectStudent.setError(getResources().getString(R.string.kindly_select_student_from_list));
                        }
                        cur.close();
                    }
                } else {
                    cc.showAlertForInternet();
                }
            }
        });
    }


    /**
     * Runs on the getClassesFromServer worker. It takes Teacher_Id from the first row of the user
     * table; with no user row, no request is made and ClassSection keeps its old contents.
     */
    public void getClassList(){
        Jsonfunctions jfun = new Jsonfunctions();
        Cursor cur = db.rawQuery("SELECT * FROM user", null);
        if(cur.getCount() != 0){
            cur.moveToFirst();
            String url = Config.ip+"Classes_api/classSectionByTeacher/teacher_id/"+cur.getString(cur.getColumnIndex("Teacher_Id"));
            Log.e("URL",url);
            // Blocks this worker until the request returns. A null result is only logged, and
            // ClassSection is left as it was.
            String jsonResult = jfun.makeServiceCall(url, 1);
            if (jsonResult != null) {
                try {
                    JSONObject jsnobject = new JSONObject(jsonResult);
                    // The table is cleared as soon as the reply parses, before responsecode is
                    // checked, so any code other than "1" leaves ClassSection empty and the
                    // spinner shows only the placeholder.
                    db.delete("ClassSection", null, null);
                    if (jsnobject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsnobject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            cv.put("section_id",jo.getString("section_id"));
                            cv.put("section_name",jo.getString("section_name"));
                            cv.put("class_id",jo.getString("class_id"));
                            cv.put("class_name",jo.getString("class_name"));
                            // A missing key in an item throws JSONException, caught below, which
                            // ends the loop with the earlier items already inserted. The other
                            // fetch methods in this class behave the same way.
                            db.insert("ClassSection",null,cv);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        cur.close();
    }

    /**
     * Runs on the UI thread after the class fetch. It builds the spinner's items with the
     * select_class placeholder at index 0, followed by one label per ClassSection row in cursor
     * order.
     */
    void populateClass(){
        List<String> Class = new ArrayList<String>();
        Class.add(getString(R.string.select_class));
        Cursor cur = db.rawQuery("SELECT * FROM ClassSection", null);
        if(cur.getCount() != 0){
            cur.moveToFirst();
            do{
                // The format "class-section" is what the selection listener matches whole.
                // Both must use the same separator.
                String classname = cur.getString(cur.getColumnIndex("class_name"))+"-"+cur.getString(cur.getColumnIndex("section_name"));
                Class.add(classname);
            }while (cur.moveToNext());
        }
        cur.close();
        // The platform's simple item layouts are used for the closed spinner and its drop-down
        // list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Class);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnSelectClass.setAdapter(dataAdapter);
    }

   /**
    * Runs on the getStudentsFromServer worker. It replaces Students with the chosen class and
    * section's students for the academic year id kept by PrefManager; the outer catch logs any
    * error outside JSON parsing instead of letting it reach the task.
    */
   void getStudentList(){
        try {
            Jsonfunctions jfun = new Jsonfunctions();
            String url = Config.ip + "Students_api/students/Class_Id/" + Class_Id + "/Section_Id/" + section_id + "/ac_id/" + new PrefManager(this).getAc_Id();
            String jsonResult = jfun.makeServiceCall(url, 1);
            if (jsonResult != null) {
                try {
                    JSONObject jsnobject = new JSONObject(jsonResult);
                    // Cleared before the responsecode check, so a reply other than "1" empties
                    // Students and populateStudednt then shows the no-records toast.
                    db.delete("Students", null, null);
                    if (jsnobject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsnobject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject student = jsonArray.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            cv.put("Stu_Id", student.getString("student_id"));
                            cv.put("Stu_Name",student.getString("name"));
                            cv.put("Parent_Id",student.getString("parent_id"));
                            // This column is both shown in the suggestions and searched by the two
                            // lookups, so the text they split always comes from the same stored
                            // value.
                            cv.put("student_code",student.getString("student_code"));
                            db.insert("Students", null, cv);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Background task for the student list: a non-cancelable wait dialog, getStudentList on a
     * worker thread, then populateStudednt back on the UI thread.
     */
    public class getStudentsFromServer extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            // The last argument, false, makes the dialog non-cancelable, so it stays until
            // onPostExecute dismisses it.
            authProgressDialog = ProgressDialog.show(StudentProfile.this, "",
                    getResources().getString(R.string.pls_wait), true , false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try{
                getStudentList();
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            authProgressDialog.dismiss();
            populateStudednt();
        }
    }


    /**
     * Enables the box and gives it one suggestion per Students row. With no rows it only shows a
     * toast, and any adapter set for an earlier class stays attached to the box.
     */
    private void populateStudednt() {
        acSelectStudent.setEnabled(true);
        Cursor cur = db.rawQuery("SELECT * FROM Students", null);
        if(cur.getCount() != 0){
            Log.e("Here","Here");
            List<String> students = new ArrayList<String>();
            cur.moveToFirst();
            do{
                // The " - " separator is what both lookups split on; changing this format requires
                // changing the split in the suggestion click and in submit.
                String student = cur.getString(cur.getColumnIndex("student_code"))+" - "+cur.getString(cur.getColumnIndex("Stu_Name"));
                students.add(student);
            }while(cur.moveToNext());
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, students);
            acSelectStudent.setAdapter(dataAdapter);
        }else{
            Toast.makeText(this,getResources().getString(R.string.no_records),Toast.LENGTH_SHORT).show();
        }
        cur.close();
    }


    /**
     * Runs on the profile worker. It replaces MarksObtained with the mark rows for StudentId in
     * the current academic year; exam_id links each row to the exams table for displayMarks.
     */
    private void getStudentMarks(){
        try {
            Jsonfunctions jfun = new Jsonfunctions();
            String url = Config.ip + "Students_api/StudentMarksDetailsById/student_id/" + StudentId + "/ac_id/" + new PrefManager(this).getAc_Id();
            String jsonResult = jfun.makeServiceCall(url, 1);
            if (jsonResult != null) {
                try {
                    JSONObject jsnobject = new JSONObject(jsonResult);
                    db.delete("MarksObtained", null, null);
                    if (jsnobject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsnobject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("mark_id", jo.getString("mark_id"));
                            cv.put("subject_id", jo.getString("subject_id"));
                            cv.put("exam_id",jo.getString("exam_id"));
                            cv.put("mark_obtained",jo.getString("mark_obtained"));
                            // Stored as text here; displayMarks parses it with Integer.parseInt,
                            // so a total that is not whole-number text only fails there.
                            cv.put("mark_total",jo.getString("total_marks"));
                            cv.put("subject_name",jo.getString("subject_name"));
                            db.insert("MarksObtained",null,cv);
                            Log.e("MarksObtained","Inserted");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the exams table with the branch's exams for the academic year. The semester_id
     * column is what displayMarks uses to group exams under semesters.
     */
    void getExams(){
        try {
            Jsonfunctions jfun = new Jsonfunctions();
            String url = Config.ip + "Marksheet_api/listExamsbyBranch/branch_id/"+new PrefManager(this).getBranch_id()+"/ac_id/"+new PrefManager(this).getAc_Id();
            String jsonResult = jfun.makeServiceCall(url, 1);
            if (jsonResult != null) {
                try {
                    JSONObject jsnobject = new JSONObject(jsonResult);
                    db.delete("exams", null, null);
                    if (jsnobject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsnobject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("exam_id", jo.getString("exam_id"));
                            cv.put("semester_id", jo.getString("semester_id"));
                            // The server's name field is stored under title, the column that
                            // displayMarks reads for the exam heading.
                            cv.put("title",jo.getString("name"));
                            cv.put("from_date",jo.getString("from_date"));
                            cv.put("to_date",jo.getString("to_date"));
                            db.insert("exams",null,cv);
                            Log.e("exams","Inserted");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces StudentDetails with the rows returned for StudentId. Every field passes the same
     * rule: an empty string or the text "null", in any case, is stored as "-", the marker
     * DisplayDetails tests for.
     */
    void getStudentDetails() {
        try {
            Jsonfunctions jfun = new Jsonfunctions();
            String url = Config.ip + "Students_api/StudentDetailsById/student_id/" + StudentId;
            String jsonResult = jfun.makeServiceCall(url, 1);
            if (jsonResult != null) {
                try {
                    JSONObject jsnobject = new JSONObject(jsonResult);
                    db.delete("StudentDetails", null, null);
                    if (jsnobject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsnobject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);

                            ContentValues cv = new ContentValues();


                            // Android's JSONObject.getString turns a JSON null into the text
                            // "null", which the second test catches. A key absent from the item
                            // throws JSONException instead, ending the loop through the catch
                            // below.
                            if(jo.getString("student_id").equals("")||jo.getString("student_id").equalsIgnoreCase("null")||jo.getString("student_id")==null){
                                cv.put("student_id", "-");
                            }else{
                                cv.put("student_id", jo.getString("student_id"));
                            }

                            if(jo.getString("name").equals("")||jo.getString("name").equalsIgnoreCase("null")||jo.getString("name")==null){
                                cv.put("name", "-");
                            }else{
                                cv.put("name", jo.getString("name"));
                            }



                            if(jo.getString("blood_group").equals("")||jo.getString("blood_group").equalsIgnoreCase("null")||jo.getString("blood_group")==null){
                                cv.put("blood_group", "-");
                            }else{
                                cv.put("blood_group", jo.getString("blood_group"));
                            }

                            if(jo.getString("student_iqama").equals("")||jo.getString("student_iqama").equalsIgnoreCase("null")||jo.getString("student_iqama")==null){
                                // The server key student_iqama is stored under the column name
                                // Student_Iqama_ID.
                                cv.put("Student_Iqama_ID", "-");
                            }else{
                                cv.put("Student_Iqama_ID", jo.getString("student_iqama"));
                            }

                            if(jo.getString("class_name").equals("")||jo.getString("class_name").equalsIgnoreCase("null")||jo.getString("class_name")==null){
                                cv.put("class_name", "-");
                            }else{
                                cv.put("class_name", jo.getString("class_name"));
                            }

                            // An empty or "null" section_name is stored as "-", like the other
                            // fields.
                            if(jo.getString("section_name").equals("")||jo.getString("section_name").equalsIgnoreCase("null")||jo.getString("section_name")==null){
                                cv.put("section_name", "-");
                            }else{
                                cv.put("section_name", jo.getString("section_name"));
                            }


                            if(jo.getString("roll_number").equals("")||jo.getString("roll_number").equalsIgnoreCase("null")||jo.getString("roll_number")==null){
                                cv.put("roll_number", "-");
                            }else{
                                cv.put("roll_number", jo.getString("roll_number"));
                            }

                            if(jo.getString("door_number").equals("")||jo.getString("door_number").equalsIgnoreCase("null")||jo.getString("door_number")==null){
                                cv.put("door_number", "-");
                            }else{
                                cv.put("door_number", jo.getString("door_number"));
                            }

                            if(jo.getString("Street_Name").equals("")||jo.getString("Street_Name").equalsIgnoreCase("null")||jo.getString("Street_Name")==null){
                                cv.put("Street_Name", "-");
                            }else{
                                cv.put("Street_Name", jo.getString("Street_Name"));
                            }

                            if(jo.getString("Area").equals("")||jo.getString("Area").equalsIgnoreCase("null")||jo.getString("Area")==null){
                                cv.put("Area", "-");
                            }else{
                                cv.put("Area", jo.getString("Area"));
                            }

                            if(jo.getString("Landmark").equals("")||jo.getString("Landmark").equalsIgnoreCase("null")||jo.getString("Landmark")==null){
                                cv.put("Landmark", "-");
                            }else{
                                cv.put("Landmark", jo.getString("Landmark"));
                            }


                            if(jo.getString("pincode").equals("")||jo.getString("pincode").equalsIgnoreCase("null")||jo.getString("pincode")==null){
                                cv.put("pincode", "-");
                            }else{
                                cv.put("pincode", jo.getString("pincode"));
                            }

                            if(jo.getString("Document_Status").equals("")||jo.getString("Document_Status").equalsIgnoreCase("null")||jo.getString("Document_Status")==null){
                                cv.put("Document_Status", "-");
                            }else{
                                cv.put("Document_Status", jo.getString("Document_Status"));
                            }

                            if(jo.getString("Admission_Status").equals("")||jo.getString("Admission_Status").equalsIgnoreCase("null")||jo.getString("Admission_Status")==null){
                                cv.put("Admission_Status", "-");
                            }else{
                                cv.put("Admission_Status", jo.getString("Admission_Status"));
                            }


                            // DisplayDetails appends this value to Config.studentimage to build
                            // the image URL, so a stored "-" is appended in the same way.
                            if(jo.getString("photo").equals("")||jo.getString("photo").equalsIgnoreCase("null")||jo.getString("photo")==null){
                                cv.put("photo", "-");
                            }else{
                                cv.put("photo", jo.getString("photo"));
                            }


                            if(jo.getString("Father_Primary_Mobile").equals("")||jo.getString("Father_Primary_Mobile").equalsIgnoreCase("null")||jo.getString("Father_Primary_Mobile")==null){
                                cv.put("Father_Primary_Mobile", "-");
                            }else{
                                cv.put("Father_Primary_Mobile", jo.getString("Father_Primary_Mobile"));
                            }


                            if(jo.getString("Father_Secondary_Mobile").equals("")||jo.getString("Father_Secondary_Mobile").equalsIgnoreCase("null")||jo.getString("Father_Secondary_Mobile")==null){
                                cv.put("Father_Secondary_Mobile", "-");
                            }else{
                                cv.put("Father_Secondary_Mobile", jo.getString("Father_Secondary_Mobile"));
                            }


                            if(jo.getString("Mother_Primary_Mobile").equals("")||jo.getString("Mother_Primary_Mobile").equalsIgnoreCase("null")||jo.getString("Mother_Primary_Mobile")==null){
                                cv.put("Mother_Primary_Mobile", "-");
                            }else{
                                cv.put("Mother_Primary_Mobile", jo.getString("Mother_Primary_Mobile"));
                            }


                            if(jo.getString("Mother_Secondary_Mobile").equals("")||jo.getString("Mother_Secondary_Mobile").equalsIgnoreCase("null")||jo.getString("Mother_Secondary_Mobile")==null){
                                cv.put("Mother_Secondary_Mobile", "-");
                            }else{
                                cv.put("Mother_Secondary_Mobile", jo.getString("Mother_Secondary_Mobile"));
                            }

                            if(jo.getString("father_name").equals("")||jo.getString("father_name").equalsIgnoreCase("null")||jo.getString("father_name")==null){
                                cv.put("father_name", "-");
                            }else{
                                cv.put("father_name", jo.getString("father_name"));
                            }

                            if(jo.getString("mother_name").equals("")||jo.getString("mother_name").equalsIgnoreCase("null")||jo.getString("mother_name")==null){
                                cv.put("mother_name", "-");
                            }else{
                                cv.put("mother_name", jo.getString("mother_name"));
                            }


                            // Kept as text; DisplayDetails parses it to a number unless it is
                            // exactly "-".
                            if(jo.getString("child_count").equals("")||jo.getString("child_count").equalsIgnoreCase("null")||jo.getString("child_count")==null){
                                cv.put("child_count", "-");
                            }else{
                                cv.put("child_count", jo.getString("child_count"));
                            }


                            if(jo.getString("attendance_percentage").equals("")||jo.getString("attendance_percentage").equalsIgnoreCase("null")||jo.getString("attendance_percentage")==null){
                                cv.put("attendance_percentage", "-");
                            }else{
                                cv.put("attendance_percentage", jo.getString("attendance_percentage"));
                            }


                            if(jo.getString("fees_status").equals("")||jo.getString("fees_status").equalsIgnoreCase("null")||jo.getString("fees_status")==null){
                                cv.put("fees_status", "-");
                            }else{
                                cv.put("fees_status", jo.getString("fees_status"));
                            }


                            // One row is inserted per result_arr item, but DisplayDetails reads
                            // only the first row.
                            db.insert("StudentDetails", null, cv);
                            Log.e("StudentDetails", "Inserted");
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
     * Replaces the semester table for the branch and academic year. The server's _id becomes
     * semester_id, the key that exams rows point to, and displayMarks draws semesters in this
     * table's row order.
     */
    void getSemester(){
        try {
            Jsonfunctions jfun = new Jsonfunctions();
            String url = Config.ip + "Marksheet_api/listSemesters/branch_id/"+new PrefManager(this).getBranch_id()+"/ac_id/"+new PrefManager(this).getAc_Id();
            String jsonResult = jfun.makeServiceCall(url, 1);
            if (jsonResult != null) {
                try {
                    JSONObject jsnobject = new JSONObject(jsonResult);
                    db.delete("semester", null, null);
                    if (jsnobject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsnobject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            // The server key ac_id is stored under the column academic_year_id.
                            cv.put("semester_id", jo.getString("_id"));
                            cv.put("academic_year_id", jo.getString("ac_id"));
                            cv.put("semester", jo.getString("semester"));
                            db.insert("semester", null, cv);
                            Log.e("semester","Inserted");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces Grade with the bands for Class_Id. The bounds are stored as integers, so the Grade
     * query in displayMarks compares them with the percentage numerically.
     */
    void getGrade(){
        try {
            Jsonfunctions jfun = new Jsonfunctions();
            String url = Config.ip + "Marksheet_api/listGrades/class_id/"+Class_Id;
            String jsonResult = jfun.makeServiceCall(url, 1);
            if (jsonResult != null) {
                try {
                    JSONObject jsnobject = new JSONObject(jsonResult);
                    db.delete("Grade", null, null);
                    if (jsnobject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsnobject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            cv.put("grade_id", jo.getString("grade_id"));
                            cv.put("grade_point", jo.getString("grade_point"));
                            // Integer.parseInt throws NumberFormatException for a bound such as
                            // "59.5". That is not a JSONException, so it passes the inner catch,
                            // reaches the outer one and likewise ends the loop.
                            cv.put("mark_from", Integer.parseInt(jo.getString("mark_from")));
                            cv.put("mark_upto", Integer.parseInt(jo.getString("mark_upto")));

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
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread after the profile fetch. It fills the profile views from the first
     * StudentDetails row, or shows the no-records panel when the table is empty, and then calls
     * displayMarks.
     */
    void DisplayDetails(){
        Cursor cur = db.rawQuery("SELECT * FROM StudentDetails", null);
        if(cur.getCount() != 0){
            cur.moveToFirst();
            String image = cur.getString(cur.getColumnIndex("photo"));
            String name = cur.getString(cur.getColumnIndex("name"));
            // Class and section are joined with a space here, unlike the dash in the spinner
            // labels; for example "5" and "A" show as "5 A".
            String cl = cur.getString(cur.getColumnIndex("class_name"))+" "+cur.getString(cur.getColumnIndex("section_name"));
            String roll = cur.getString(cur.getColumnIndex("roll_number"));
            String application = cur.getString(cur.getColumnIndex("student_id"));
            String father_name = cur.getString(cur.getColumnIndex("father_name"));
            String mother_name = cur.getString(cur.getColumnIndex("mother_name"));
            String doornumber = cur.getString(cur.getColumnIndex("door_number"));
            String streetname = cur.getString(cur.getColumnIndex("Street_Name"));
            String area = cur.getString(cur.getColumnIndex("Area"));
            String landmark = cur.getString(cur.getColumnIndex("Landmark"));
            String pincode = cur.getString(cur.getColumnIndex("pincode"));
            String siblings = cur.getString(cur.getColumnIndex("child_count"));
            String bloodgroup = cur.getString(cur.getColumnIndex("blood_group"));
            String admissionstatus = cur.getString(cur.getColumnIndex("Admission_Status"));
            String father_primary_mobile = cur.getString(cur.getColumnIndex("Father_Primary_Mobile"));
            String father_secondary_mobile = cur.getString(cur.getColumnIndex("Father_Secondary_Mobile"));
            String mother_primary_mobile = cur.getString(cur.getColumnIndex("Mother_Primary_Mobile"));
            String mother_secondary_mobile = cur.getString(cur.getColumnIndex("Mother_Secondary_Mobile"));
            // The stored child_count appears to include the student, so one is subtracted to show
            // siblings. Example: child_count "3" displays 2. A stored dash is shown as a dash;
            // any other value must be numeric text, because Integer.parseInt throws on anything
            // else, and this method has no catch.
            int childcount = siblings.equals("-") ? 0 : Integer.parseInt(siblings)-1;

            // Picasso loads the image asynchronously into image_item, showing the placeholder
            // until the load completes.
            Picasso.get()
                    .load(Config.studentimage+image)
                    .placeholder(R.mipmap.new_student_profile)
                    .into(image_item);
            nameTv.setText(name);
            classtv.setText(cl);
            rolltv.setText(roll);
            applicationtv.setText(application);
            fathernametv.setText(father_name);
            mothernametv.setText(mother_name);
            // Five address parts go on separate lines, the fourth with the "Landmark - " prefix;
            // stored dashes appear as their own lines, for example a missing landmark shows as
            // "Landmark - -".
            addresstv.setText(doornumber+"\n"+streetname+"\n"+area+"\n"+"Landmark - "+landmark+"\n"+pincode);
            siblingstv.setText(siblings.equals("-") ? "-" : String.valueOf(childcount));
            bloddgrouptv.setText(bloodgroup);
            admissionstatustv.setText(admissionstatus);

            // The contact block is hidden only when all four numbers are stored as dashes. Any
            // one present number shows all four.
            if(father_primary_mobile.equals("-")&&father_secondary_mobile.equals("-")&&mother_primary_mobile.equals("-")&&mother_secondary_mobile.equals("-")){
                llContacts.setVisibility(View.GONE);
            }else{
                llContacts.setVisibility(View.VISIBLE);
                fathers_primary_tv.setText(father_primary_mobile);
                fathers_secondary_tv.setText(father_secondary_mobile);
                mother_primary_tv.setText(mother_primary_mobile);
                mother_secondary_tv.setText(mother_secondary_mobile);
            }
            // The details panel is shown and the no-records panel hidden only when a row exists.
            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
        }else{
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);
        }
        cur.close();
        displayMarks();
    }

    /**
     * Background task for one student: a non-cancelable wait dialog, five fetches on the worker
     * thread, then DisplayDetails on the UI thread.
     */
    public class getExamsFromServer extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(StudentProfile.this, "",
                    getResources().getString(R.string.pls_wait), true , false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try{
                // Each fetch catches its own exceptions, so a failure in one does not stop the
                // fetches after it. All five finish before onPostExecute, so displayMarks finds
                // semester, exams, MarksObtained and Grade already refreshed.
                getSemester();
                getExams();
                getStudentDetails();
                getStudentMarks();
                // getGrade uses Class_Id, so the bands follow the class currently chosen in the
                // spinner.
                getGrade();
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(authProgressDialog!=null){
                authProgressDialog.dismiss();
            }
            // Draws from whatever the tables hold after the fetches, which includes rows left from
            // an earlier student whenever a request got no reply and its table was not cleared.
            DisplayDetails();
        }
    }


    /**
     * Background task started from onCreate: getClassList on a worker thread, then populateClass
     * fills the spinner on the UI thread.
     */
    public class getClassesFromServer extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(StudentProfile.this, "",
                    getResources().getString(R.string.pls_wait), true , false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try{
                getClassList();
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // populateClass runs even when the fetch failed, filling the spinner from whatever
            // ClassSection already holds.
            authProgressDialog.dismiss();
            populateClass();
        }
    }

    /**
     * Rebuilds the marks list from scratch. For each semester row it builds a vertical block with
     * the semester title and each of its exams; an exam with marks gets one row per subject,
     * followed by total, percentage and grade rows and a divider.
     */
    private void displayMarks() {
        try {
            // Clearing first keeps the blocks of an earlier student from piling up when this runs
            // again.
            layoutStudentMarkList.removeAllViews();
            Cursor cur = db.rawQuery("SELECT * FROM semester", null);
            if (cur.getCount() != 0) {
                cur.moveToFirst();
                do {
                    String sem_id = cur.getString(cur.getColumnIndex("semester_id"));
                    String sem = cur.getString(cur.getColumnIndex("semester"));

                    // The margins passed to setMargins here and below are pixel values.
                    LinearLayout mainLayout = new LinearLayout(StudentProfile.this);
                    LinearLayout.LayoutParams mainparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    mainparam.setMargins(10,10,10,10);
                    mainLayout.setOrientation(LinearLayout.VERTICAL);
                    mainLayout.setLayoutParams(mainparam);

                    TextView txt_sem = new TextView(StudentProfile.this);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.setMargins(10,10,10,10);
                    txt_sem.setLayoutParams(param);
                    txt_sem.setText(getResources().getString(R.string.semesters)+" : "+sem);
                    txt_sem.setTextSize(18);
                    txt_sem.setTypeface(tf);
                    mainLayout.addView(txt_sem);
                    // Exams are matched to the semester by semester_id. A semester with no exams
                    // keeps its block visible, showing only the title.
                    Cursor cur1 = db.rawQuery("SELECT * FROM exams WHERE semester_id = ?",new String[]{sem_id});
                    if(cur1.getCount() != 0){
                        // The semester block shows once any of its exams has marks.
                        mainLayout.setVisibility(View.GONE);
                        cur1.moveToFirst();
                        do{
                            String exam_id = cur1.getString(cur1.getColumnIndex("exam_id"));
                            String exam = cur1.getString(cur1.getColumnIndex("title"));

                            TextView txt_exam = new TextView(StudentProfile.this);
                            txt_exam.setLayoutParams(param);
                            txt_exam.setText(getResources().getString(R.string.exam)+" : "+exam);
                            txt_exam.setTextSize(18);
                            txt_exam.setTypeface(tf);
                            mainLayout.addView(txt_exam);


                            // Mark rows are matched by exam_id alone; getStudentMarks clears
                            // MarksObtained before inserting the current student's rows.
                            Cursor cursor = db.rawQuery("SELECT * FROM MarksObtained WHERE exam_id = ?",new String[]{exam_id});
                            if(cursor.getCount() != 0){
                                mainLayout.setVisibility(View.VISIBLE);
                                cursor.moveToFirst();
                                // totals are counted per exam
                                markTotal = 0.0;
                                examTotal = 0;
                                do{
                                    // The card holding the mark list is made visible by the first
                                    // mark row of any exam, and nothing in this class hides it
                                    // again.
                                    studentmarkcard.setVisibility(View.VISIBLE);
                                    RelativeLayout rl = new RelativeLayout(StudentProfile.this);
                                    RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    rlparam.setMargins(10,10,10,10);
                                    rl.setLayoutParams(rlparam);

                                    String subject = cursor.getString(cursor.getColumnIndex("subject_name"));
                                    String markobtained = cursor.getString(cursor.getColumnIndex("mark_obtained"));
                                    String markTot = cursor.getString(cursor.getColumnIndex("mark_total"));
                                    Double doubleMarkObtained = markobtained.equalsIgnoreCase("AB") ? 0.0 : Double.parseDouble(markobtained);
                                    // The obtained mark is parsed as a double (an absent "AB" counts 0) and
                                    // the maximum as an int. So "42.5" is accepted for mark_obtained, but
                                    // mark_total must be whole-number text or parsing throws.
                                    int doubleMarktotal = Integer.parseInt(markTot);
                                    // Example: rows "40"/"50" and "AB"/"50" give markTotal 40.0
                                    // and examTotal 100.
                                    markTotal = markTotal+doubleMarkObtained;
                                    examTotal = examTotal+doubleMarktotal;

                                    TextView txt_sub = new TextView(StudentProfile.this);
                                    RelativeLayout.LayoutParams rlparam1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    rlparam1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    rlparam1.setMargins(10,10,10,10);
                                    txt_sub.setLayoutParams(rlparam1);
                                    txt_sub.setText(subject);
                                    txt_sub.setTextSize(15);
                                    txt_sub.setTypeface(tf);
                                    rl.addView(txt_sub);

                                    TextView txt_marks = new TextView(StudentProfile.this);
                                    RelativeLayout.LayoutParams rlparam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    rlparam2.setMargins(10,10,10,10);
                                    rlparam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    txt_marks.setLayoutParams(rlparam2);
                                    // Shows the stored text as is, so an "AB" mark still reads
                                    // "AB/50" while counting as zero in the sum.
                                    txt_marks.setText(markobtained+"/"+markTot);
                                    txt_marks.setTextSize(15);
                                    txt_marks.setTypeface(tf);
                                    rl.addView(txt_marks);

                                    mainLayout.addView(rl);
                                }while (cursor.moveToNext());
                                // Example: 40/50 and 35/50 sum to 75.0 of 100, so Percentile is
                                // 75.0 and its row shows "75.00".
                                if(markTotal!=0 || examTotal != 0){
                                    Percentile = (markTotal/examTotal)*100;
                                    RelativeLayout rl1 = new RelativeLayout(StudentProfile.this);
                                    RelativeLayout.LayoutParams rl1param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    rl1param.setMargins(10,10,10,10);
                                    rl1.setLayoutParams(rl1param);

                                    TextView total = new TextView(StudentProfile.this);
                                    RelativeLayout.LayoutParams rltotal = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    rltotal.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    rltotal.setMargins(10,10,10,10);
                                    total.setLayoutParams(rltotal);
                                    total.setText(getResources().getString(R.string.total)+" :");
                                    total.setTextSize(15);
                                    total.setTypeface(tf);
                                    rl1.addView(total);

                                    TextView textGrandTotal = new TextView(StudentProfile.this);
                                    RelativeLayout.LayoutParams grandtotal = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    grandtotal.setMargins(10,10,10,10);
                                    grandtotal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    textGrandTotal.setLayoutParams(grandtotal);
                                    // markTotal is a Double, so the sum prints with a decimal
                                    // part, for example "75.0/100".
                                    textGrandTotal.setText(String.valueOf(markTotal) +"/"+String.valueOf(examTotal));
                                    textGrandTotal.setTextSize(15);
                                    textGrandTotal.setTypeface(tf);
                                    rl1.addView(textGrandTotal);
                                    mainLayout.addView(rl1);

                                    RelativeLayout rl2 = new RelativeLayout(StudentProfile.this);
                                    RelativeLayout.LayoutParams rl2param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    rl2param.setMargins(10,10,10,10);
                                    rl2.setLayoutParams(rl2param);

                                    TextView percent = new TextView(StudentProfile.this);
                                    RelativeLayout.LayoutParams percenttotal = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    percenttotal.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    percenttotal.setMargins(10,10,10,10);
                                    percent.setLayoutParams(percenttotal);
                                    percent.setText(getResources().getString(R.string.percentage)+" :");
                                    percent.setTextSize(15);
                                    percent.setTypeface(tf);
                                    rl2.addView(percent);

                                    TextView textPercentile = new TextView(StudentProfile.this);
                                    RelativeLayout.LayoutParams percentile = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    percentile.setMargins(10,10,10,10);
                                    percentile.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    textPercentile.setLayoutParams(percentile);
                                    // Locale.ENGLISH keeps a dot as the decimal mark and Latin
                                    // digits whatever the device language.
                                    textPercentile.setText(String.format(Locale.ENGLISH, "%.2f",Percentile));
                                    textPercentile.setTextSize(15);
                                    textPercentile.setTypeface(tf);
                                    rl2.addView(textPercentile);

                                    mainLayout.addView(rl2);

                                    RelativeLayout rl3 = new RelativeLayout(StudentProfile.this);
                                    RelativeLayout.LayoutParams rl3param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    rl3param.setMargins(10,10,10,10);
                                    rl3.setLayoutParams(rl3param);

                                    // Percentile is written into the SQL as Double text, for
                                    // example "mark_from <= 75.0 AND mark_upto >= 75.0", against
                                    // the integer bounds. A value between two bands, such as 89.5
                                    // with one band ending at 89 and the next starting at 90,
                                    // matches no row.
                                    Cursor cursorPercentile = db.rawQuery("SELECT grade_point FROM Grade WHERE mark_from <= "+Percentile+" AND mark_upto >= "+Percentile,null);
                                    TextView Gradetxt = new TextView(StudentProfile.this);
                                    RelativeLayout.LayoutParams Gradetxtparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    Gradetxtparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    Gradetxtparam.setMargins(10,10,10,10);
                                    Gradetxt.setLayoutParams(Gradetxtparam);
                                    Gradetxt.setText(getResources().getString(R.string.grade)+" :");
                                    Gradetxt.setTextSize(15);
                                    Gradetxt.setTypeface(tf);
                                    rl3.addView(Gradetxt);

                                    TextView textGrade = new TextView(StudentProfile.this);
                                    RelativeLayout.LayoutParams studgrade = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    studgrade.setMargins(10,10,10,10);
                                    studgrade.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    textGrade.setLayoutParams(studgrade);
                                    textGrade.setTextSize(15);
                                    textGrade.setTypeface(tf);
                                    // With no matching band, the grade text stays empty. A
                                    // grade_point of exactly "F" is drawn in red, and any other
                                    // value in green.
                                    if(cursorPercentile.getCount()!=0){
                                        cursorPercentile.moveToFirst();
                                        String gradePoint = cursorPercentile.getString(cursorPercentile.getColumnIndex("grade_point"));
                                        textGrade.setText(gradePoint);
                                        if(gradePoint.equals("F")){
                                            textGrade.setTextColor(Color.RED);
                                        }else {
                                            textGrade.setTextColor(Color.GREEN);
                                        }

                                    }
                                    rl3.addView(textGrade);
                                    cursorPercentile.close();

                                    mainLayout.addView(rl3);

                                    LinearLayout linLay = new LinearLayout(StudentProfile.this);
                                    LinearLayout.LayoutParams linparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,4);
                                    linparam.setMargins(80,10,80,10);
                                    linLay.setLayoutParams(linparam);
                                    linLay.setBackgroundColor(getResources().getColor(R.color.textColor));

                                    mainLayout.addView(linLay);
                                }
                            }
                            cursor.close();
                        }while (cur1.moveToNext());
                    }
                    cur1.close();
                    // The block is added even when hidden, so every semester row contributes one
                    // child to the list.
                    layoutStudentMarkList.addView(mainLayout);
                }while (cur.moveToNext());
            }
            cur.close();
        }catch (Exception e){
            // Any exception, such as a mark other than AB that does not parse, stops the whole render at that
            // point. Blocks and rows already added stay on screen, and later semesters are
            // skipped.
            Log.e("Exception", String.valueOf(e));
        }
    }
    /**
     * super.onBackPressed finishes this activity; MainActivity is then started and the slide
     * animations are applied to that transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent homeIntent = new Intent(StudentProfile.this, MainActivity.class);
        startActivity(homeIntent);
        finish();
        overridePendingTransition(R.anim.slide_out_right,R.anim.slide_in_left);
    }
}
