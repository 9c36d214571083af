/*
 * Lets a supervisor choose a teacher, a class-section, a subject and a date range, then fetches
 * notebook-correction records from the server and lists them, with a student-name filter over the
 * results. Each step unlocks the next: onCreate starts the teacher fetch, choosing a teacher
 * fetches classes, choosing a class fetches subjects, and submit fetches the corrections. Every
 * fetch follows the same path: an AsyncTask shows a progress dialog, its doInBackground calls a
 * private method that parses the JSON reply and replaces one local SQLite table, and its
 * onPostExecute reads that table back into a spinner or into row views. The ids picked along the
 * way (teacherId, strClassID, strSectionID, Subject_Id) and the reply-code fields responsecode,
 * response and res are instance fields shared between these background methods and the UI
 * callbacks. The date picker is a static nested fragment that reaches the screen through static
 * fields.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.MainActivity;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * Four local tables act as the hand-off between background fetches and the UI thread: teacherlist,
 * ClassSection, subjects and Notebook. Each fetch method empties its own table and refills it from
 * the reply.
 */
public class NotebookSup extends AppCompatActivity {

    /**
     * Each populate method puts a prompt string at position 0, so position 0 means nothing is
     * chosen yet and the listeners treat it as a reset.
     */
    Spinner SelectClass, spnSelectSubject, spnSelectTeacher;
    /**
     * Created in onCreate. NotDB is the single writable handle used both by the background fetch
     * methods and by the UI-thread queries.
     */
    DatabaseAdapter NotDA;
    SQLiteDatabase NotDB;

    /**
     * Filled by the spinner listeners from the matching local table row, then placed into the
     * request paths of geSubject and getData.
     */
    String strClassID = "";
    String strSectionID = "";
    /**
     * Taken from teacherlist.emp_id when a teacher is picked. It is part of the class, subject and
     * correction request paths.
     */
    String teacherId = "";
    String Subject_Id = "";
    /**
     * Reply code of the class and teacher fetches. getClasses clears it to "" before its request,
     * and getClassesFromServer only fills the class spinner when it reads "1".
     */
    String responsecode = "";
    /**
     * Reply code used by getCorrectionFromServer to decide whether to redraw the table. getData
     * clears it before each request; getTeacherList also sets it, but only to "1".
     */
    String response = "";
    /**
     * Set only when the subject reply code is "1"; getSubject's onPostExecute fills the subject
     * spinner only when it equals "1".
     */
    String res = "";
    /**
     * Search field over the fetched rows. It is shown by the inflate methods when rows exist and
     * hidden when the teacher spinner goes back to its prompt.
     */
    EditText etStudentName;
    /**
     * llDetails holds the result rows and llNoRecords the empty-state view. The inflate methods
     * show exactly one of them; the spinner listeners hide both when their selection returns to
     * the prompt.
     */
    LinearLayout llDetails, llNoRecords;
    /**
     * Container that receives one inflated notebookcontent view per Notebook row. Both inflate
     * methods empty it first so rows never pile up across fetches or keystrokes.
     */
    LinearLayout contentlayer3;
    /**
     * Static because SelectDateFragment is a static nested class and writes the picked date
     * straight onto these buttons. They hold the views of the most recently created NotebookSup
     * until that screen is destroyed.
     */
    static Button notefromBtn, notetoBtn, submitBtn;
    /**
     * Copied from the date buttons' text on submit. They hold either the prompt strings or a
     * picked "yyyy-MM-dd" date, and getData puts them unchanged into the request path.
     */
    String fromvalue, tovalue;
    // Which date button opened the picker: 1 = from date, otherwise to date
    static int whichDateButton;

    /**
     * Static so the static SelectDateFragment can call formatDateToString. onCreate replaces it
     * with a new instance each time the screen is created.
     */
    static CommonClass cc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notebook);

        // The database must be open before the listeners and background tasks below run their
        // queries.
        NotDA = new DatabaseAdapter(this);
        NotDB = NotDA.getWritableDatabase();
        // Assigned before any listener or task uses it, since the online checks and date
        // formatting go through cc.
        cc = new CommonClass(this);
        SelectClass = findViewById(R.id.spnSelectClassInNotes);
        spnSelectTeacher = findViewById(R.id.spnSelectTeacher);
        spnSelectSubject = findViewById(R.id.spnSelectSubject);
        llDetails = findViewById(R.id.llDetailsInNotebookCorrection);
        llNoRecords = findViewById(R.id.llNoRecordsInNotebookCorrection);
        etStudentName = findViewById(R.id.etStudentInNotebookCorrection);
        notefromBtn = findViewById(R.id.notefromBtn);
        notetoBtn = findViewById(R.id.notetoBtn);

        submitBtn = findViewById(R.id.submiBtn);

        contentlayer3 = findViewById(R.id.contentlayer3);

        // tf is captured by the spinner listeners below to style the text of the selected item.
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Product Sans Regular.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/Product Sans Regular.ttf");


        // The back arrow starts MainActivity and then finishes this screen, so this screen is not
        // left in the back stack under MainActivity.
        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInNote);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotebookSup.this, MainActivity.class);
                NotebookSup.this.startActivity(intent);
                NotebookSup.this.finish();
            }

        });

        // The chain starts here: populateTeacher fills spnSelectTeacher when the list arrives, and
        // picking a teacher leads on to the class fetch.
        new getTeacherList().execute();

        // A new teacher selection restyles the spinner and either resets the results (prompt) or
        // looks up the teacher's id and fetches that teacher's classes.
        spnSelectTeacher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the prompt. The results, the empty-state view and the search field
                // are hidden so no rows from another teacher stay visible.
                if (spnSelectTeacher.getSelectedItemPosition() == 0) {
                    // parent.getChildAt(0) is the view that shows the current selection, so the
                    // styling below changes only the text shown in the closed spinner.
                    spnSelectTeacher.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    etStudentName.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);

                } else {
                    spnSelectTeacher.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);

                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // The teacher is matched by display name. If two rows share a name, the first
                    // row returned by moveToFirst supplies the emp_id.
                    Cursor clsCursor = NotDB.rawQuery("SELECT * FROM teacherlist WHERE name=?", new String[]{spnSelectTeacher.getSelectedItem().toString()});

                    // With no matching row, teacherId keeps its earlier value and no class fetch
                    // is started.
                    if (clsCursor.getCount() != 0) {

                        clsCursor.moveToFirst();
                        teacherId = clsCursor.getString(clsCursor.getColumnIndex("emp_id"));

                        // Classes are fetched only when cc reports a connection; otherwise cc
                        // shows its no-internet alert and the class spinner keeps its earlier
                        // content.
                        if (cc.isOnline()) {
                            new getClassesFromServer().execute();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }
                    // The cursor is closed on both paths, matched or not.
                    clsCursor.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Both date buttons open the same picker. whichDateButton tells populateSetDate which
        // button to fill.
        notefromBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the colour in case submit had turned the button red after a failed date
                // check.
                notefromBtn.setTextColor(getResources().getColor(R.color.BtntextColor));
                whichDateButton = 1;
                // A fresh fragment is shown on every tap; the tag only names it in the fragment
                // manager.
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getSupportFragmentManager(), "DatePicker");
            }
        });
        notetoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as the from button, and whichDateButton is set to 2 so
                // populateSetDate writes to the to button.
                notetoBtn.setTextColor(getResources().getColor(R.color.BtntextColor));
                whichDateButton = 2;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        // A class selection resolves the class and section ids from ClassSection and fetches the
        // subjects for that class-section and teacher.
        SelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The prompt position hides the results and the empty-state view but, unlike the
                // teacher reset, leaves the search field as it is.
                if (SelectClass.getSelectedItemPosition() == 0) {
                    SelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                } else {
                    SelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // Guards a non-prompt position whose text still equals the prompt string; such
                    // an entry is treated as no class chosen.
                    if (SelectClass.getSelectedItem() != null && !SelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.selectclass))) {
                        String classandsecName = SelectClass.getSelectedItem().toString();

                        // The entry was built as class_name + "-" + section_name in populateClass,
                        // so the row is matched on the same joined text.
                        Cursor clsCursor = NotDB.rawQuery("SELECT * FROM ClassSection WHERE class_name || '-' || section_name=?", new String[]{classandsecName});

                        if (clsCursor.getCount() != 0) {

                            clsCursor.moveToFirst();

                            // Both ids come from the same row, so class and section always belong
                            // together in the subject and correction requests.
                            strClassID = clsCursor.getString(clsCursor.getColumnIndex("class_id"));
                            strSectionID = clsCursor.getString(clsCursor.getColumnIndex("section_id"));

                            // The subject fetch reads strClassID, strSectionID and teacherId, so
                            // it must start only after those are set above.
                            new getSubject().execute();
                        }
                        // With no matching row, the ids keep their earlier values and no subject
                        // fetch is started.
                        clsCursor.close();
                    } else {
                        // Marks the spinner's visible text red with an error icon and puts the
                        // prompt text back on it.
                        TextView errorText = (TextView)SelectClass.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.selectclass));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A subject selection only records Subject_Id for the next submit; it starts no fetch.
        spnSelectSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Back at the prompt, the shown results are hidden so they cannot be taken for the
                // new subject.
                if (spnSelectSubject.getSelectedItemPosition() == 0) {
                    spnSelectSubject.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);

                } else {
                    spnSelectSubject.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);

                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // Matched by subject name; with duplicate names the first row supplies
                    // Subject_Id, and with no match Subject_Id keeps its earlier value.
                    Cursor clsCursor = NotDB.rawQuery("SELECT * FROM subjects WHERE Subject_Name=?", new String[]{spnSelectSubject.getSelectedItem().toString()});

                    if (clsCursor.getCount() != 0) {

                        clsCursor.moveToFirst();

                        Subject_Id = clsCursor.getString(clsCursor.getColumnIndex("Subject_Id"));

                    }
                    clsCursor.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Submit checks in a fixed order: teacher, class, subject, both dates picked, from not
        // after to, then connectivity. Only when all pass does getCorrectionFromServer run. The
        // first failing check marks its view and stops.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The teacher spinner has no items when populateTeacher found no rows, since it
                // then sets no adapter; getSelectedItem returns null in that case.
                if (spnSelectTeacher.getSelectedItem() == null) {
                    Toast.makeText(NotebookSup.this, getResources().getString(R.string.selectteacher), Toast.LENGTH_LONG).show();
                    return;
                }
                // The date texts are read here, before validation, so getData later sends exactly
                // what the buttons showed at submit time.
                String teachername = spnSelectTeacher.getSelectedItem().toString();
                fromvalue = notefromBtn.getText().toString();
                tovalue = notetoBtn.getText().toString();

                // An empty name or the prompt text counts as no teacher chosen.
                if (teachername.equals(getResources().getString(R.string.selectteacher)) || teachername.equals("")) {

                    TextView errorText = (TextView)spnSelectTeacher.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);
                    errorText.setText(getResources().getString(R.string.selectteacher));
                } else if (SelectClass.getSelectedItem() == null) {
                    Toast.makeText(NotebookSup.this, getResources().getString(R.string.selectclass), Toast.LENGTH_LONG).show();
                } else {
                    if (!SelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.selectclass))) {
                        // spnSelectSubject has no selection before the first subject fetch fills
                        // it, which the null check covers.
                        if (spnSelectSubject != null && spnSelectSubject.getSelectedItem() != null && !spnSelectSubject.getSelectedItem().toString().equals(getResources().getString(R.string.selectsubject))) {
                            // A button still showing its prompt text means no date has been
                            // picked. If neither is picked, only the from button is marked, since
                            // the inner if checks it first.
                            if (fromvalue.equalsIgnoreCase(getResources().getString(R.string.from_date)) || tovalue.equalsIgnoreCase(getResources().getString(R.string.to_date))) {
                                if (fromvalue.equalsIgnoreCase(getResources().getString(R.string.from_date))) {
                                    notefromBtn.setError(getResources().getString(R.string.date_validation));
                                    notefromBtn.setTextColor(getResources().getColor(R.color.red));
                                } else {
                                    notetoBtn.setError(getResources().getString(R.string.date_validation));
                                    notetoBtn.setTextColor(getResources().getColor(R.color.red));
                                }
                                Toast.makeText(NotebookSup.this,getResources().getString(R.string.date_validation),Toast.LENGTH_LONG).show();
                            } else {
                                // Same pattern that populateSetDate writes to the buttons, so
                                // picked dates always parse here.
                                SimpleDateFormat mSDF = new SimpleDateFormat("yyyy-MM-dd");

                                try {
                                    Date todate = mSDF.parse(fromvalue);
                                    Date endate = mSDF.parse(tovalue);

                                    // Only a from date strictly after the to date is rejected;
                                    // picking the same day for both passes because after() is
                                    // strict.
                                    if (todate.after(endate)) {
                                        notetoBtn.setError(getResources().getString(R.string.todate_validation));
                                        notetoBtn.setTextColor(getResources().getColor(R.color.red));
                                        Toast.makeText(NotebookSup.this, getResources().getString(R.string.todate_validation), Toast.LENGTH_LONG).show();
                                    } else {
                                        // The online check is made at submit time, after all field
                                        // checks have passed.
                                        if (cc.isOnline()) {
                                            new getCorrectionFromServer().execute();
                                        } else {
                                            cc.showAlertForInternet();
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            // Reached when no subject is chosen; the subject spinner's visible
                            // text is turned into a red prompt with an error icon.
                            TextView errorText = (TextView) spnSelectSubject.getSelectedView();
                            errorText.setError("");
                            errorText.setText(getResources().getString(R.string.selectsubject));
                            errorText.setTextColor(Color.RED);
                        }
                    } else {
                        // Reached when the class spinner shows its prompt; marked the same way as
                        // the subject case.
                        TextView errorText = (TextView) SelectClass.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.selectclass));
                    }
                }
            }
        });

        // Filters the Notebook rows already stored by the last correction fetch; typing never
        // contacts the server.
        etStudentName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every change to a non-empty text re-runs the filter with the whole current text,
                // not just the typed character.
                if(s.length()>0){

                    etStudentName.setBackground(getResources().getDrawable(R.drawable.theme_border));
                    etStudentName.setTextColor(getResources().getColor(R.color.themeColor));
                    String search=s.toString();
                    inflateIntoAdapterOnStudentName(search.toString());

                }
                else{
                    // Clearing the field only restyles it; the rows stay as the last filter left
                    // them.
                    etStudentName.setBackground(getResources().getDrawable(R.drawable.chat_border));
                    etStudentName.setTextColor(getResources().getColor(R.color.new_color_3));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Runs on the background thread from getClassesFromServer. It replaces the ClassSection table
     * with the chosen teacher's class-sections and leaves the reply code in responsecode for
     * onPostExecute.
     */
    private void getClasses() {
        try {

            // Cleared first so a null or unparsable reply leaves "" and onPostExecute skips
            // populateClass.
            responsecode = "";

            Jsonfunctions jsonObject = null;
            jsonObject = new Jsonfunctions();
            // The path ends with teacherId, so it must already have been set by the teacher
            // listener.
            String json = jsonObject.makeServiceCall(Config.ip + "Classes_api/classSectionByTeacher/teacher_id/" + teacherId, 1);

            if (json != null) {

                try {

                    JSONObject jsonObj = new JSONObject(json);
                    // The table is emptied only after the reply has parsed as JSON. A malformed
                    // reply keeps the old rows, while a parsed reply with a code other than "1"
                    // leaves the table empty.
                    NotDB.delete("ClassSection", null, null);
                    // responsecode is cleared when the fetch starts and set from every parsed
                    // reply. onPostExecute of getClassesFromServer checks it before filling the
                    // class spinner.
                    responsecode = jsonObj.getString("responsecode");

                    if (jsonObj.getString("responsecode").equals("1")) {

                        JSONArray result_array = jsonObj.getJSONArray("result_arr");
                        // Each element of result_arr becomes one ClassSection row; a missing key
                        // throws JSONException and stops the loop, keeping only the rows inserted
                        // before it.
                        for (int i = 0; i < result_array.length(); i++) {

                            JSONObject s = result_array.getJSONObject(i);
                            ContentValues values = new ContentValues();


                            values.put("section_id", s.getString("section_id"));
                            values.put("section_name", s.getString("section_name"));
                            values.put("class_id", s.getString("class_id"));
                            values.put("teacher_id", s.getString("teacher_id"));
                            values.put("class_name", s.getString("class_name"));

                            NotDB.insert("ClassSection", null, values);

                        }


                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            } else {
                // A null reply is only logged; the class spinner ends up empty because
                // onPostExecute clears its adapter and responsecode is "".
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    /**
     * Shows a non-cancelable progress dialog while getClasses runs, then empties the class spinner
     * and refills it when responsecode is "1".
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {
        /**
         * Held so onPostExecute can dismiss the same dialog that onPreExecute opened.
         */
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Indeterminate and not cancelable, so the user cannot interact with the screen until
            // the fetch ends.
            authProgressDialog =
                    ProgressDialog.show(NotebookSup.this, "", getResources().getString(R.string.retrieveClass), true, false);

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // getClasses catches its own exceptions; this catch is a second guard so the task
                // always reaches onPostExecute.
                getClasses();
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

            // Cleared before the code check, so a failed fetch leaves an empty class spinner
            // instead of the previous teacher's classes.
            SelectClass.setAdapter(null);

            if (responsecode.equals("1")) {

                populateClass();
            }


        }
    }

    /**
     * Builds the class spinner from ClassSection: the prompt, then one class-section entry per row
     * in cursor order. With an empty table no adapter is set.
     */
    private void populateClass() {

        Cursor clsCursor = NotDB.rawQuery("SELECT * FROM ClassSection", null);

        if (clsCursor.getCount() != 0) {

            List<String> clsvalues = new ArrayList<String>();
            clsvalues.add(getResources().getString(R.string.selectclass));
            clsCursor.moveToFirst();

            do {

                // This joined text is what the class listener matches against class_name || '-' ||
                // section_name, so both must join with the same "-".
                clsvalues.add(clsCursor.getString(clsCursor.getColumnIndex("class_name")) + "-" + clsCursor.getString(clsCursor.getColumnIndex("section_name")));


            } while (clsCursor.moveToNext());

            // Spinner item layout is the platform's single-line list item.
            final ArrayAdapter<String> clsSpinAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, clsvalues);

            SelectClass.setAdapter(clsSpinAdapter);
        }
        clsCursor.close();
    }

     /**
      * Raw AsyncTask: runs geSubject in the background and fills the subject spinner from the
      * subjects table when res is "1".
      */
     private class getSubject extends AsyncTask {
         ProgressDialog authProgressDialog;

         @Override

         protected void onPreExecute() {

             super.onPreExecute();

             authProgressDialog =
                     ProgressDialog.show(NotebookSup.this, "", getResources().getString(R.string.retrieveSubject), true, false);

         }

         @Override
         protected Object doInBackground(Object[] params) {
             // geSubject handles its own exceptions, so onPostExecute is reached even when the
             // request fails.
             geSubject();

             return null;
         }

         @Override
         protected void onPostExecute(Object o) {

             super.onPostExecute(o);
             // Dismissed before the spinner is filled so the dialog never covers the refreshed
             // list.
             if (authProgressDialog != null) {
                 authProgressDialog.dismiss();
             }

             // With any other value the subject spinner keeps its current adapter.
             if (res.equals("1")) {

                 populateSubject();
             }
         }
     }

    /**
     * Background half of getSubject: requests the subjects for the chosen class, section and
     * teacher and stores them in the subjects table.
     */
    private void geSubject() {

        try {


            Jsonfunctions jsonObject = null;
            jsonObject = new Jsonfunctions();
            Log.e("Json",Config.ip+"SubjectsList_api/subjectListByTeacherClassSection/class_id/" + strClassID + "/section_id/" + strSectionID + "/teacher_id/" + teacherId);
            // The path carries strClassID, strSectionID and teacherId in that order; all three
            // come from the class and teacher listeners.
            String json = jsonObject.makeServiceCall(Config.ip+"SubjectsList_api/subjectListByTeacherClassSection/class_id/" + strClassID + "/section_id/" + strSectionID + "/teacher_id/" + teacherId, 1);

            if (json != null) {

                try {

                    JSONObject jsonObj = new JSONObject(json);
                    // Emptied only after the reply parses, so a malformed reply keeps the old
                    // subjects while any parsed reply replaces them.
                    NotDB.delete("subjects", null, null);

                    if (jsonObj.getString("responsecode").equals("1")) {

                        // res is written only on the "1" path, after the table was emptied above.
                        res = jsonObj.getString("responsecode");

                        JSONArray result_array = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < result_array.length(); i++) {

                            JSONObject s = result_array.getJSONObject(i);
                            ContentValues values = new ContentValues();


                            // Reply keys subject_id and name are stored as Subject_Id and
                            // Subject_Name, the columns the subject listener and populateSubject
                            // read.
                            values.put("Subject_Id", s.getString("subject_id"));
                            values.put("Subject_Name", s.getString("name"));

                            NotDB.insert("subjects", null, values);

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
     * Same shape as populateClass: prompt first, then each Subject_Name in cursor order. An empty
     * table leaves the spinner's adapter unchanged.
     */
    private void populateSubject() {

        Cursor clsCursor = NotDB.rawQuery("SELECT * FROM subjects", null);

        if (clsCursor.getCount() != 0) {

            List<String> clsvalues = new ArrayList<String>();
            clsvalues.add(getResources().getString(R.string.selectsubject));
            clsCursor.moveToFirst();

            do {

                clsvalues.add(clsCursor.getString(clsCursor.getColumnIndex("Subject_Name")));


            } while (clsCursor.moveToNext());

            final ArrayAdapter<String> clsSpinAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, clsvalues);

            spnSelectSubject.setAdapter(clsSpinAdapter);
        }
        clsCursor.close();
    }
    /**
     * Fetches correction rows in the background and draws the Notebook table once a reply has
     * parsed.
     */
    private class getCorrectionFromServer extends AsyncTask {
        /**
         * Held so onPostExecute dismisses the dialog opened in onPreExecute.
         */
        ProgressDialog authProgressDialog;

        @Override

        protected void onPreExecute() {

            super.onPreExecute();

            authProgressDialog =
                    ProgressDialog.show(NotebookSup.this, "", getResources().getString(R.string.retrievong_teacher), true, false);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // getData catches its own exceptions, so onPostExecute always runs and always
            // dismisses the dialog.
            getData();


            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            super.onPostExecute(o);
            // Dismissed before the rows are inflated, so the table is drawn behind no dialog.
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }

            // Any parsed reply has replaced the Notebook table: its rows, or the no-records view.
            if (!response.equals("")) {

                inflateIntoAdapter();

            }


        }
    }
    /**
     * Background half of getCorrectionFromServer: requests correction records for the teacher,
     * class-section, date range and subject, and stores them in the Notebook table.
     */
    private void getData() {
        try {

            // Cleared first so a failed request leaves "" and nothing is drawn.
            response = "";

            Jsonfunctions jsonObject = null;
            jsonObject = new Jsonfunctions();
            Log.e("Json",Config.ip+"Homework_api/notebookCorrection/teacher_id/" + teacherId + "/class_id/" + strClassID + "/section_id/" + strSectionID + "/from_date/" + fromvalue + "/to_date/" + tovalue + "/subject_id/" + Subject_Id);
            // Path order is teacher, class, section, from date, to date, subject; the dates go in
            // exactly as the buttons showed them, in "yyyy-MM-dd" form.
            String json = jsonObject.makeServiceCall(Config.ip+"Homework_api/notebookCorrection/teacher_id/" + teacherId + "/class_id/" + strClassID + "/section_id/" + strSectionID + "/from_date/" + fromvalue + "/to_date/" + tovalue+"/subject_id/"+Subject_Id, 1);

            if (json != null) {

                try {

                    JSONObject jsonObj = new JSONObject(json);
                    // Emptied only once the reply has parsed, so an unparsable reply keeps the
                    // previous rows and leaves response as "".
                    NotDB.delete("Notebook", null, null);
                    // Set for every parsed reply. A code other than "1" still makes onPostExecute
                    // redraw, and the empty table then shows the no-records view.
                    response = jsonObj.getString("responsecode");

                    if (jsonObj.getString("responsecode").equals("1")) {


                        JSONArray result_array = jsonObj.getJSONArray("result_arr");
                        // One Notebook row per element of result_arr, holding the date, student
                        // id, status and student name.
                        for (int i = 0; i < result_array.length(); i++) {

                            JSONObject s = result_array.getJSONObject(i);
                            ContentValues values = new ContentValues();


                            values.put("date", s.getString("date"));
                            values.put("student_id", s.getString("student_id"));
                            values.put("status", s.getString("status"));
                            values.put("student_name", s.getString("student_name"));
                            NotDB.insert("Notebook", null, values);

                            Log.e("Inserted","Inserted");
                        }


                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            } else {
                // A null reply is only logged; response stays "" and the current table is left on
                // screen.
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    /**
     * Static nested so the fragment manager can recreate it from its no-argument constructor. It
     * reaches the screen only through the static buttons, whichDateButton and cc.
     */
    public static class SelectDateFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * The picker opens on today's date each time, not on a date already shown on the button.
         */
        @Override

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is
            // passed as is.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it

            return new DatePickerDialog(getActivity(),this, year, month, day);

        }

        @Override

        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            // The picker reports a zero-based month, so 1 is added: March arrives as 2 and becomes
            // 3 for the "yyyy-M-d" parse below.
            populateSetDate(selectedYear, selectedMonth + 1, selectedDay);

        }

        /**
         * Turns the picked parts into a zero-padded "yyyy-MM-dd" string on the button that
         * whichDateButton names. For example, day 5 of month 3 first becomes "...-3-5", parses with
         * "yyyy-M-d", and is shown as "...-03-05". Submit parses and sends this padded form.
         */
        public void populateSetDate(int year, int month, int day) {
            String myDate = year + "-" + month + "-" + day;
            Log.e("Date",myDate);
            // M and d accept one or two digits, so unpadded parts such as "3" and "5" parse the
            // same as "03" and "05".
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-M-d");
            Date dt1 = null;
            try {
                dt1 = format1.parse(myDate);
                System.out.println(dt1);

            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // Uses the static cc, so this relies on a NotebookSup having been created and not yet
            // destroyed.
            String dt = cc.formatDateToString(dt1, "yyyy-MM-dd", null);
            // Only the value 1 selects the from button; any other value, including 2, writes to
            // the to button.
            if (whichDateButton == 1) {
                notefromBtn.setText(dt);
                notefromBtn.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                notefromBtn.setTextColor(getResources().getColor(R.color.themeColor));
                // Clears the error mark that submit may have set after a missing date.
                notefromBtn.setError(null);
            } else {
                notetoBtn.setText(dt);
                notetoBtn.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                notetoBtn.setTextColor(getResources().getColor(R.color.themeColor));
                notetoBtn.setError(null);
            }


        }
    }
    /**
     * Fetches the supervisor's teachers in the background and then fills the teacher spinner.
     */
    public class getTeacherList extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            authProgressDialog =
                    ProgressDialog.show(NotebookSup.this, "", getResources().getString(R.string.retrievong_teacher), true, false);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            //Function for Get Data
            getTeacherList();
            // The result travels through the teacherlist table, not through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // populateTeacher runs on every outcome; after a failed fetch it finds an empty table
            // and sets no adapter.
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // Populate the teacher spinner
            populateTeacher();
        }
    }

    /**
     * Reads the supervisor and school ids from PrefManager and replaces the teacherlist table with
     * that supervisor's teachers.
     */
    private void getTeacherList() {

        try {
            Jsonfunctions jsonObject = null;
            jsonObject = new Jsonfunctions();
            PrefManager prefManager = new PrefManager(getApplicationContext());
            String suprvisor_id = prefManager.getEmp_id();
            String school_id = prefManager.getSchool_id();

            // Both ids come from stored preferences, so this works only once they have been saved
            // there.
            String json = jsonObject.makeServiceCall(Config.ip + "AllContactList_api/teachersListBySupervisor/supervisor_id/" + suprvisor_id + "/school_id/" + school_id, 1);

            if (json != null) {

                try {

                    JSONObject jsonObj = new JSONObject(json);
                    // Emptied after a successful parse, so a parsed reply with a code other than
                    // "1" leaves no teachers and an empty spinner.
                    NotDB.delete("teacherlist", null, null);

                    // responsecode is set for every parsed reply, and response only for "1".
                    // getClasses and getData clear them before their own fetch.
                    responsecode = jsonObj.getString("responsecode");

                    if (jsonObj.getString("responsecode").equals("1")) {

                        // response is only ever set to "1" here.
                        response = jsonObj.getString("responsecode");

                        JSONArray result_array = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < result_array.length(); i++) {

                            JSONObject s = result_array.getJSONObject(i);
                            ContentValues values = new ContentValues();


                            values.put("emp_id", s.getString("emp_id"));
                            values.put("name", s.getString("name"));
                            values.put("emp_type", s.getString("emp_type"));
                            // Each new row starts with selected_teacher set to "false".
                            values.put("selected_teacher", "false");


                            NotDB.insert("teacherlist", null, values);

                            Log.e("Teacherlist","DataInserted");

                        }


                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle),getResources().getString(R.string.plesetryagain));

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds the teacher list: the select_teacher prompt, then each name in cursor order. With no
     * rows the adapter is never set, which is why submit checks getSelectedItem for null.
     */
    void populateTeacher() {

        Cursor teacherCursor = NotDB.rawQuery("SELECT * FROM teacherlist", null);
        if (teacherCursor.getCount() != 0) {

            List<String> disvalues = new ArrayList<>();
            disvalues.add(this.getResources().getString(R.string.select_teacher));
            teacherCursor.moveToFirst();

            do {

                disvalues.add(teacherCursor.getString(teacherCursor.getColumnIndex("name")));

            } while (teacherCursor.moveToNext());

            final ArrayAdapter<String> disSpinAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, disvalues);
            spnSelectTeacher.setAdapter(disSpinAdapter);
        }
        teacherCursor.close();
    }
    /**
     * Redraws the results from the whole Notebook table: one row view per record, then shows
     * either the rows and the search field or the no-records view.
     */
    private void inflateIntoAdapter() {
        // Cleared first so each call shows only the current table contents.
        contentlayer3.removeAllViews();

        Cursor mCursor = NotDB.rawQuery("SELECT * FROM Notebook", null);

        if (mCursor.getCount() != 0) {

            mCursor.moveToFirst();
            do {
                // Each row is inflated without a parent, so its own layout parameters are resolved
                // only when addView attaches it.
                View sView = getLayoutInflater().inflate(R.layout.notebookcontent, null);

                TextView dateTv = (TextView) sView.findViewById(R.id.dateTv);
                TextView studentnameTv = (TextView) sView.findViewById(R.id.studentnameTv);
                TextView correctionTv = (TextView) sView.findViewById(R.id.correctionTv);

                String date = mCursor.getString(mCursor.getColumnIndex("date"));
                String status= mCursor.getString(mCursor.getColumnIndex("status"));
                String studentname= mCursor.getString(mCursor.getColumnIndex("student_name"));


                dateTv.setText(date);
                studentnameTv.setText(studentname);

                // A status of "1" shows the corrected label on the tray gradient; any other value
                // shows not corrected on red.
                if(status.equals("1"))
                {
                    correctionTv.setText(getResources().getString(R.string.corrected));
                    correctionTv.setBackground(getResources().getDrawable(R.drawable.gradient_color_tray));
                    correctionTv.setTextColor(getResources().getColor(R.color.white));
                }
                else
                {
                    correctionTv.setText(getResources().getString(R.string.not_corrected));
                    correctionTv.setBackground(getResources().getDrawable(R.drawable.gradient_color_red));
                    correctionTv.setTextColor(getResources().getColor(R.color.white));
                }

                contentlayer3.addView(sView);


            } while (mCursor.moveToNext());
            // The search field is made visible only when there are rows to filter.
            llDetails.setVisibility(View.VISIBLE);
            etStudentName.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);


        } else {
            // With no rows the search field keeps its current visibility; only the details and
            // no-records views change.
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);



        }
        mCursor.close();
    }
    /**
     * Same drawing as inflateIntoAdapter, but limited to rows whose student_name contains the
     * search text.
     */
    private void inflateIntoAdapterOnStudentName(String searchtext) {
        contentlayer3.removeAllViews();

        // The text is wrapped in % on both sides, so it matches anywhere in the name: "ab" matches
        // "xaby". SQLite LIKE ignores case for ASCII letters, and % or _ typed by the user act as
        // wildcards.
        Cursor mCursor = NotDB.rawQuery("SELECT * FROM Notebook where student_name like ?", new String[]{"%" + searchtext + "%"});

        if (mCursor.getCount() != 0) {

            mCursor.moveToFirst();
            do {
                View sView = getLayoutInflater().inflate(R.layout.notebookcontent, null);

                TextView dateTv = (TextView) sView.findViewById(R.id.dateTv);
                TextView studentnameTv = (TextView) sView.findViewById(R.id.studentnameTv);
                TextView correctionTv = (TextView) sView.findViewById(R.id.correctionTv);

                String date = mCursor.getString(mCursor.getColumnIndex("date"));
                String status= mCursor.getString(mCursor.getColumnIndex("status"));
                String studentname= mCursor.getString(mCursor.getColumnIndex("student_name"));


                dateTv.setText(date);
                studentnameTv.setText(studentname);

                if(status.equals("1"))
                {
                    correctionTv.setText(getResources().getString(R.string.corrected));
                    correctionTv.setBackground(getResources().getDrawable(R.drawable.gradient_color_tray));
                    correctionTv.setTextColor(getResources().getColor(R.color.white));
                }
                else
                {
                    correctionTv.setText(getResources().getString(R.string.not_corrected));
                    correctionTv.setBackground(getResources().getDrawable(R.drawable.gradient_color_red));
                    correctionTv.setTextColor(getResources().getColor(R.color.white));
                }

                contentlayer3.addView(sView);


            } while (mCursor.moveToNext());
            llDetails.setVisibility(View.VISIBLE);
            // Kept visible so the user can go on editing the filter text.
            etStudentName.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);

        } else {
            // No match shows the no-records view but leaves the search field visible, so the user
            // can change the filter text.
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);

        }
        mCursor.close();
    }


    // Drops the static views and cc unless a newer NotebookSup has already replaced them.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // findViewById returns this activity's button; the references match only if no newer
        // NotebookSup has reassigned the static fields since.
        if (submitBtn == findViewById(R.id.submiBtn)) {
            notefromBtn = null;
            notetoBtn = null;
            submitBtn = null;
            cc = null;
        }
    }

    /**
     * Back returns to MainActivity the same way the back arrow does, with a slide animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent in = new Intent(this, MainActivity.class);
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
        this.startActivity(in);
        this.finish();


    }

}
