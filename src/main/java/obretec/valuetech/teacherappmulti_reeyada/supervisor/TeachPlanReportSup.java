/*
 * Lets a supervisor pick one of their teachers, one of that teacher's subjects and a date range,
 * then shows that teacher's plan progress as a list of cards. Each of the three lookups runs in an
 * AsyncTask. Its background step calls a server endpoint built from Config.ip, clears the matching
 * local SQLite table once the body parses as JSON, refills the table from result_arr and stores
 * responsecode in a field. The task's onPostExecute then reads that field and, on "1", rebuilds
 * the spinner or card list from the table. The UI chains the calls: onCreate loads the teacher
 * list, picking a teacher sets TeacherID and loads subjects, picking a subject sets strSubjectID
 * from the table, and the submit button checks every input before fetching progress. The date
 * buttons, the database handle and some shared objects are static so the static date-picker
 * fragment can write the chosen date back into the buttons.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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

public class TeachPlanReportSup extends AppCompatActivity {
    DatabaseAdapter TprDa;
    /**
     * Static and reassigned in each onCreate, so every instance shares the handle opened by the
     * most recently created one.
     */
    static SQLiteDatabase TprDb;
    static CommonClass cc;

    Spinner spnTeacher, spnSubject;
    /**
     * Static so that SelectDateFragment, a static nested class with no reference to the activity,
     * can put the picked date on them; onDestroy clears them.
     */
    static Button fromBtn, toBtn;
    static Button subBtn;
    /**
     * Set to 1 by the from button and 2 by the to button just before the picker opens;
     * populateSetDate reads it to choose which button gets the date.
     */
    static int whichDateButton;
    /**
     * res, response and response1 hold the responsecode of the teacher, subject and progress
     * requests. Each is written on a background thread and read in the matching onPostExecute.
     * TeacherID, strSubjectID, fromvalue and tovalue become the path segments of the progress URL.
     */
    String res = "", TeacherID = "", response = "", fromvalue = "", tovalue = "", strSubjectID = "", response1 = "";
    LinearLayout ContentLayout;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.teachplan_report);
    TprDa = new DatabaseAdapter(this);
    // The writable handle opened here is used both by the background steps of the three tasks and
    // by the main-thread spinner and card builders.
    TprDb = TprDa.getWritableDatabase();
    cc = new CommonClass(this);
    spnTeacher = findViewById(R.id.tpspnTeacher);
    spnSubject = findViewById(R.id.tpspnSubject);
    fromBtn = findViewById(R.id.tpfromBtn);
    toBtn = findViewById(R.id.tptoBtn);
    subBtn = findViewById(R.id.subBtn);

    ContentLayout = findViewById(R.id.ContentLayout);

    Typeface tf = Typeface.createFromAsset(getAssets(),
            "fonts/ADAM.CG PRO.OTF");

    // The teacher list is fetched only here; the subject and progress fetches are started only
    // from the listeners below.
    if (cc.isOnline()) {
        new getTeacherFromServer().execute();
    } else {
        cc.showAlertForInternet();
    }

    spnTeacher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            ((TextView) adapterView.getChildAt(0)).setTypeface(tf, Typeface.BOLD);
            ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor)); //set text color

            // Index 0 is the selectteacher placeholder added by populateIntoSpinner, so choosing
            // it starts no subject load.
            if (!spnTeacher.getSelectedItem().toString().equals(getResources().getString(R.string.selectteacher))) {

                String selectedText = spnTeacher.getSelectedItem().toString();

                // Entries are built as emp_id + " - " + name, so the trimmed text before the first
                // hyphen is the id; for example "12 - Name" splits into "12 " and " Name", giving
                // "12".
                String[] splitName = selectedText.split("-");

                TeacherID = "" + splitName[0].trim();

                // The subject list depends on TeacherID, so it is cleared and reloaded each time a
                // different teacher is chosen.
                strSubjectID = "";
                spnSubject.setAdapter(null);
                new RetrieveSubject().execute();
            }


        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    });

    spnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            ((TextView) adapterView.getChildAt(0)).setTypeface(tf, Typeface.BOLD);
            ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor)); //set text color

            if (!spnSubject.getSelectedItem().toString().equals(getResources().getString(R.string.selectsubject))) {

                // Maps the shown subject name back to its id through the rows getSubject stored.
                // If several rows share the name, the first returned row wins. If none match,
                // strSubjectID keeps its previous value, which is empty right after a teacher
                // change.
                Cursor subcursor = TprDb.rawQuery("SELECT * FROM TeachingSubjects WHERE " + "subject_name=?", new String[]{spnSubject.getSelectedItem().toString()});
                if (subcursor.getCount() != 0) {

                    subcursor.moveToFirst();

                    strSubjectID = subcursor.getString(subcursor.getColumnIndex("subject_id"));

                }
                subcursor.close();

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    });

    fromBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            fromBtn.setTextColor(getResources().getColor(R.color.BtntextColor));

            // Must be set before the dialog shows, because the fragment reads it only when a date
            // is picked.
            whichDateButton = 1;

            DialogFragment newFragment = new SelectDateFragment();
            newFragment.show(getSupportFragmentManager(), "DatePicker");

        }
    });

    toBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            toBtn.setTextColor(getResources().getColor(R.color.BtntextColor));

            whichDateButton = 2;

            DialogFragment newFragment = new SelectDateFragment();
            newFragment.show(getSupportFragmentManager(), "DatePicker");

        }
    });

    subBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The button text is the date value itself; until a date is picked it is still the
            // from_date or to_date placeholder string.
            fromvalue = fromBtn.getText().toString();
            tovalue = toBtn.getText().toString();

            // Checks run in this order: both spinners have a selection, a real teacher is chosen,
            // a real subject is chosen, both dates are picked, and the from date is not after the
            // to date. Only when all pass is the progress fetched.
            if (spnSubject == null || spnSubject.getSelectedItem() == null || spnTeacher == null || spnTeacher.getSelectedItem() == null) {

                Toast.makeText(TeachPlanReportSup.this, getResources().getString(R.string.enter_all_fields), Toast.LENGTH_SHORT).show();

            } else if (!spnTeacher.getSelectedItem().toString().equals(getResources().getString(R.string.selectteacher)) && !spnTeacher.getSelectedItem().toString().equals("")) {

                if (!spnSubject.getSelectedItem().toString().equals(getResources().getString(R.string.selectsubject)) && !spnSubject.getSelectedItem().toString().equals("")) {

                    // When a date is unpicked only one button is flagged: the from button if it is
                    // unset, otherwise the to button.
                    if (fromvalue.equalsIgnoreCase(getResources().getString(R.string.from_date)) ||
                            tovalue.equalsIgnoreCase(getResources().getString(R.string.to_date))) {

                        if (fromvalue.equalsIgnoreCase(getResources().getString(R.string.from_date))) {
                            fromBtn.setError(getResources().getString(R.string.date_validation));
                            fromBtn.setTextColor(getResources().getColor(R.color.red));
                        } else {
                            toBtn.setError(getResources().getString(R.string.date_validation));
                            toBtn.setTextColor(getResources().getColor(R.color.red));
                        }
                        Toast.makeText(TeachPlanReportSup.this, getResources().getString(R.string.date_validation), Toast.LENGTH_LONG).show();
                    } else {

                        // Uses the same yyyy-MM-dd pattern the dates are sent in. Text that does
                        // not parse goes to the catch below, so no request is made and no message
                        // is shown.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date from_date = null, to_date = null;
                        try {
                            from_date = sdf.parse(fromvalue);
                            to_date = sdf.parse(tovalue);

                            // Equal dates pass, so a single-day range is allowed.
                            if (from_date.after(to_date)) {

                                toBtn.setError(getResources().getString(R.string.todate_validation));
                                toBtn.setTextColor(getResources().getColor(R.color.red));

                                Toast.makeText(TeachPlanReportSup.this, getResources().getString(R.string.todate_validation), Toast.LENGTH_LONG).show();

                            } else {

                                if (cc.isOnline()) {
                                    // The task reads TeacherID, strSubjectID and the fromvalue and
                                    // tovalue set above when it builds its URL.
                                    new getGetProgerssFromServer().execute();
                                } else {

                                    cc.showAlertForInternet();
                                }
                            }

                        } catch (ParseException e) {

                            e.printStackTrace();
                        }
                    }
                } else {

                    // Marks the placeholder row the spinner shows with an error icon and red text
                    // rather than a toast.
                    TextView errorText = (TextView) spnSubject.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                    errorText.setText(getResources().getString(R.string.selectsubject));

                }

            } else {

                TextView errorText = (TextView) spnTeacher.getSelectedView();
                errorText.setError("");
                errorText.setTextColor(Color.RED);//just to highlight that this is an error
                errorText.setText(getResources().getString(R.string.selectteacher));
            }


        }
    });


}

    /**
     * Runs on the getTeacherFromServer background thread. Fetches the teachers listed for the
     * supervisor id held by PrefManager and replaces the teacherlist rows, storing
     * selected_teacher as "false" for each. res is assigned only after the body parses, so a null
     * body or invalid JSON leaves it at its earlier value.
     */
    private void getTeacherList() {
        try {

            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "AllContactList_api" + "/teachersListBySupervisor/supervisor_id/" + new PrefManager(getApplicationContext()).getEmp_id();

            String jsonStr = jsonfunctions.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {

                    JSONObject jsobj = new JSONObject(jsonStr);

                    // Cleared as soon as the body parses and before responsecode is checked, so a
                    // response other than "1" leaves the table empty rather than holding older
                    // rows.
                    TprDb.delete("teacherlist", null, null);

                    res = jsobj.getString("responsecode");

                    if (jsobj.getString("responsecode").equals("1")) {

                        // Getting JSON Array node
                        JSONArray logarr = jsobj.getJSONArray("result_arr");

                        // If any element lacks emp_id, name or emp_type, the JSONException thrown
                        // ends the loop. The rows inserted so far stay, and res is already set.
                        for (int i = 0; i < logarr.length(); i++) {

                            // Getting JSON Object
                            JSONObject c = logarr.getJSONObject(i);

                            //Creating a ContentValues object and inserting data into it
                            ContentValues values = new ContentValues();

                            values.put("emp_id", c.getString("emp_id"));
                            values.put("name", c.getString("name"));
                            values.put("emp_type", c.getString("emp_type"));
                            values.put("selected_teacher", "false");

                            TprDb.insert("teacherlist", null, values);

                            Log.e("Teacherlist", "DataInserted");

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                Log.e("ServiceHandler", "Couldn't get any data from the url");
                // A null body means nothing came back: the table is left as it was and res is not
                // touched.
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle), getResources().getString(R.string.plesetryagain));
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds the teacher spinner from teacherlist, with the selectteacher placeholder at index 0
     * and one "emp_id - name" entry per row. With zero rows no adapter is set, so the spinner
     * keeps whatever it showed before.
     */
    void populateIntoSpinner() {

        Cursor cursor = TprDb.rawQuery("SELECT * FROM teacherlist", null);

        if (cursor.getCount() != 0) {

            List<String> categories = new ArrayList<String>();
            categories.add(getResources().getString(R.string.selectteacher));

            cursor.moveToFirst();

            do {

                categories.add(cursor.getString(cursor.getColumnIndex("emp_id")) + " - " + cursor.getString(cursor.getColumnIndex("name")));

            } while (cursor.moveToNext());

            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categories);

            // attaching data adapter to spinner
            spnTeacher.setAdapter(dataAdapter);
        }
        cursor.close();
    }

    /**
     * Background step of RetrieveSubject: fetches the subjects for the current TeacherID and
     * replaces the TeachingSubjects rows. response is reset to "" first, so a failed or unparsable
     * call reads as not "1" in onPostExecute even after an earlier success.
     */
    private void getSubject() {
        try {

            Jsonfunctions jsonfunctions = new Jsonfunctions();
            response = "";
            Log.e("urlgetSubject", Config.ip + "Curriculum_api/subjectsForTeacher/teacher_id/" + TeacherID);
            String jsonStr = jsonfunctions.makeServiceCall(Config.ip + "Curriculum_api/subjectsForTeacher/teacher_id/" + TeacherID, 1);

            if (jsonStr != null) {
                try {

                    JSONObject jsobj = new JSONObject(jsonStr);

                    // Cleared before the responsecode check, as with teacherlist, so once a body
                    // parses the previous teacher's subjects are gone and cannot be matched by
                    // name in the subject listener.
                    TprDb.delete("TeachingSubjects", null, null);

                    response = jsobj.getString("responsecode");

                    if (jsobj.getString("responsecode").equals("1")) {

                        // Getting JSON Array node
                        JSONArray logarr = jsobj.getJSONArray("result_arr");

                        for (int i = 0; i < logarr.length(); i++) {

                            // Getting JSON Object
                            JSONObject c = logarr.getJSONObject(i);

                            //Creating a ContentValues object and inserting data into it
                            ContentValues values = new ContentValues();

                            values.put("subject_id", c.getString("subject_id"));
                            values.put("subject_name", c.getString("subject_name"));
                            values.put("subject_code", c.getString("subject_code"));
                            TprDb.insert("TeachingSubjects", null, values);

                            Log.e("Subjects", "DataInserted");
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
     * Fills the subject spinner with the selectsubject placeholder first, then each stored
     * subject_name. With no rows the adapter stays null, as the teacher listener left it.
     */
    private void populateIntoSubjectSpinner() {

        Cursor subcursor = TprDb.rawQuery("SELECT * FROM TeachingSubjects", null);

        if (subcursor.getCount() != 0) {

            List<String> categories = new ArrayList<String>();

            categories.add(getResources().getString(R.string.selectsubject));
            subcursor.moveToFirst();

            do {

                categories.add(subcursor.getString(subcursor.getColumnIndex("subject_name")));

            } while (subcursor.moveToNext());

            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categories);
            // attaching data adapter to spinner
            spnSubject.setAdapter(dataAdapter);

        }
        subcursor.close();
    }

    /**
     * Background step of getGetProgerssFromServer. The URL carries the teacher id, subject id and
     * both yyyy-MM-dd dates as path segments, for example
     * .../teacher_id/12/subject_id/7/from_date/<from>/to_date/<to>. response1 is reset first, so
     * only a parsed "1" makes onPostExecute draw cards.
     */
    private void getProgress() {
        try {

            Jsonfunctions jsonfunctions = new Jsonfunctions();

            Log.e("urlgetProgress", Config.ip + "Curriculum_api/teacherProgress/teacher_id/" + TeacherID + "/subject_id/" + strSubjectID + "/from_date/" + fromvalue + "/to_date/" + tovalue);
            response1 = "";

            String jsonStr = jsonfunctions.makeServiceCall(Config.ip + "Curriculum_api/teacherProgress/teacher_id/" + TeacherID + "/subject_id/" + strSubjectID + "/from_date/" + fromvalue + "/to_date/" + tovalue, 1);


            if (jsonStr != null) {
                try {

                    JSONObject jsobj = new JSONObject(jsonStr);

                    // Old report rows are removed once the body parses, so the cards drawn
                    // afterwards come only from this response.
                    TprDb.delete("TeachingProgress", null, null);

                    response1 = jsobj.getString("responsecode");

                    if (jsobj.getString("responsecode").equals("1")) {

                        // Getting JSON Array node
                        JSONArray logarr = jsobj.getJSONArray("result_arr");

                        for (int i = 0; i < logarr.length(); i++) {

                            // Getting JSON Object
                            JSONObject c = logarr.getJSONObject(i);

                            //Creating a ContentValues object and inserting data into it
                            ContentValues values = new ContentValues();

                            // The seven fields from chap_id to comment are stored as "" when the
                            // value is empty or the text "null"; the four lesson-plan fields from
                            // learning_objective on get "-" instead. org.json returns the text
                            // "null" for a JSON null, which is why that string is tested. A
                            // missing key throws JSONException and ends the loop early.
                            if (c.getString("chap_id") != null && !c.getString("chap_id").equalsIgnoreCase("null") && !c.getString("chap_id").equals("")) {
                                values.put("chap_id", c.getString("chap_id"));
                            } else
                                values.put("chap_id", "");

                            if (c.getString("plan_date") != null && !c.getString("plan_date").equalsIgnoreCase("null") && !c.getString("plan_date").equals("")) {
                                values.put("plan_date", c.getString("plan_date"));
                            } else
                                values.put("plan_date", "");

                            if (c.getString("chapter") != null && !c.getString("chapter").equalsIgnoreCase("null") && !c.getString("chapter").equals("")) {
                                values.put("chapter", c.getString("chapter"));
                            } else
                                values.put("chapter", "");

                            if (c.getString("title") != null && !c.getString("title").equalsIgnoreCase("null") && !c.getString("title").equals("")) {
                                values.put("title", c.getString("title"));
                            } else
                                values.put("title", "");

                            if (c.getString("book_name") != null && !c.getString("book_name").equalsIgnoreCase("null") && !c.getString("book_name").equals("")) {
                                values.put("book_name", c.getString("book_name"));
                            } else
                                values.put("book_name", "");

                            if (c.getString("status") != null && !c.getString("status").equalsIgnoreCase("null") && !c.getString("status").equals("")) {
                                values.put("status", c.getString("status"));
                            } else
                                values.put("status", "");

                            if (c.getString("comment") != null && !c.getString("comment").equalsIgnoreCase("null") && !c.getString("comment").equals("")) {
                                values.put("comment", c.getString("comment"));
                            } else
                                values.put("comment", "");

                            if (c.getString("learning_objective") != null && !c.getString("learning_objective").equalsIgnoreCase("null") && !c.getString("learning_objective").equals("")) {
                                values.put("learning_objective", c.getString("learning_objective"));
                            } else
                                values.put("learning_objective", "-");

                            if (c.getString("instructional_procedure") != null && !c.getString("instructional_procedure").equalsIgnoreCase("null") && !c.getString("instructional_procedure").equals("")) {
                                values.put("instructional_procedure", c.getString("instructional_procedure"));
                            } else
                                values.put("instructional_procedure", "-");

                            if (c.getString("assessment") != null && !c.getString("assessment").equalsIgnoreCase("null") && !c.getString("assessment").equals("")) {
                                values.put("assessment", c.getString("assessment"));
                            } else
                                values.put("assessment", "-");

                            if (c.getString("evaluation") != null && !c.getString("evaluation").equalsIgnoreCase("null") && !c.getString("evaluation").equals("")) {
                                values.put("evaluation", c.getString("evaluation"));
                            } else
                                values.put("evaluation", "-");

                            TprDb.insert("TeachingProgress", null, values);

                            Log.e("TeachProgress", "DataInserted");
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
     * Rebuilds the card list from TeachingProgress, one teachplan_report_card per row in cursor
     * order. removeAllViews runs first so a new submit replaces the previous cards instead of
     * adding to them, and a table with zero rows leaves the list empty.
     */
    private void inflateIntoCardLayer() {

        ContentLayout.removeAllViews();
        Cursor cursor = TprDb.rawQuery("SELECT * FROM TeachingProgress", null);

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();

            do {
                View itemView = getLayoutInflater().inflate(R.layout.teachplan_report_card, null);

                TextView dateTv = itemView.findViewById(R.id.tprdateTv);
                TextView statsTv = itemView.findViewById(R.id.tprstatsTv);
                TextView commentTv = itemView.findViewById(R.id.tprcommentTv);
                TextView learningTv = itemView.findViewById(R.id.learningTv);
                TextView instructTv = itemView.findViewById(R.id.instructTV);
                TextView assessmentTv = itemView.findViewById(R.id.assessmentTv);
                TextView evalTv = itemView.findViewById(R.id.evalTv);

                String plan_date = cursor.getString(cursor.getColumnIndex("plan_date"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                String comment = cursor.getString(cursor.getColumnIndex("comment"));

                String leaningObj = cursor.getString(cursor.getColumnIndex("learning_objective"));
                String instructProc = cursor.getString(cursor.getColumnIndex("instructional_procedure"));
                String assess = cursor.getString(cursor.getColumnIndex("assessment"));
                String eval = cursor.getString(cursor.getColumnIndex("evaluation"));

                dateTv.setText(plan_date);

                // status "1" shows as pending in red and "2" as partial in blue. Any other value,
                // including the "" stored for a missing status, shows as completed in green.
                if (status.equals("1")) {

                    statsTv.setText(getResources().getString(R.string.pending));
                    statsTv.setTextColor(getResources().getColor(R.color.red));
                } else if (status.equals("2")) {

                    statsTv.setText(getResources().getString(R.string.partial));
                    statsTv.setTextColor(getResources().getColor(R.color.blue));
                } else {

                    statsTv.setText(getResources().getString(R.string.completed));
                    statsTv.setTextColor(getResources().getColor(R.color.green));
                }

                // An empty comment, the value getProgress stores for a missing one, shows the
                // no_comments string instead.
                if (!comment.equals("")) {
                    commentTv.setText(comment);
                } else
                    commentTv.setText(getResources().getString(R.string.no_comments));

                if (!comment.equals("")) {
                    commentTv.setText(comment);
                } else
                    commentTv.setText(getResources().getString(R.string.no_comments));

                // The "-" that getProgress stores for a missing lesson-plan field passes through
                // unchanged; only an empty string is replaced here.
                if (!leaningObj.equals("")) {
                    learningTv.setText(leaningObj);
                } else
                    learningTv.setText("-");

                if (!instructProc.equals("")) {
                    instructTv.setText(instructProc);
                } else
                    instructTv.setText("-");

                if (!assess.equals("")) {
                    assessmentTv.setText(assess);
                } else
                    assessmentTv.setText("-");

                if (!eval.equals("")) {
                    evalTv.setText(eval);
                } else
                    evalTv.setText("-");


                // Cards are stacked in ContentLayout in the order the cursor returns rows.
                ContentLayout.addView(itemView);

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Date-picker dialog opened by both date buttons. Being static, it holds no activity reference
     * and delivers its result through the static buttons and whichDateButton.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The picker always opens on today's date, not on the date already shown on the
            // button.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd) {

            // DatePickerDialog numbers months from 0, so 1 is added: picking the third month gives
            // mm 2 and month 3.
            populateSetDate(yy, mm + 1, dd);
        }

        public void populateSetDate(int year, int month, int day) {

            String d;

            // Builds an unpadded text such as year-3-5, which the yyyy-M-d pattern accepts; mDate
            // stays null if parsing fails.
            String from = year + "-" + month + "-" + day;

            Log.e("Date", from);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d");
            Date mDate = null;
            try {
                mDate = df.parse(from);
                System.out.println(mDate);

            } catch (ParseException e) {

                e.printStackTrace();
            }

            // The result becomes the button text, which the submit listener later parses with
            // yyyy-MM-dd and sends in the URL as it is.
            d = cc.formatDateToString(mDate, "yyyy-MM-dd", null);

            // The static whichDateButton records which button opened the picker: 1 means the from
            // date, and anything else writes to the to date. The fragment is a static nested class,
            // so it reaches the buttons only through the static fields.
            if (whichDateButton == 1) {

                // setError(null) clears the error a failed submit may have left on the button.
                fromBtn.setText(d);
                fromBtn.setError(null);
            } else {

                toBtn.setText(d);
                toBtn.setError(null);
            }


        }
    }

    /**
     * Loads subjects for the current TeacherID. It shows a progress dialog that cannot be
     * cancelled, runs getSubject off the main thread, then fills the spinner if response is "1" or
     * shows the no_subject alert.
     */
    private class RetrieveSubject extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(TeachPlanReportSup.this, "", getResources().getString(R.string.retrieving_subject), true, false);

        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            getSubject();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }

            // response was written by getSubject on the background thread. Any value other than
            // "1", including the "" it is reset to, leads to the alert.
            if (response.equals("1")) {

                populateIntoSubjectSpinner();
            } else {

                cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.no_subject));
            }

        }
    }

    /**
     * Fetches and draws the progress report. On any result other than "1" the old cards are
     * removed before the no_records alert, so an earlier report is not left on screen.
     */
    private class getGetProgerssFromServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(TeachPlanReportSup.this, "", getResources().getString(R.string.retrieving_subject), true, false);

        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            getProgress();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }

            // response1 is "1" only when the latest progress body parsed and reported success.
            if (response1.equals("1")) {

                inflateIntoCardLayer();
            } else {

                ContentLayout.removeAllViews();
                cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.no_records));
            }


        }
    }

    /**
     * Started only from onCreate. On "1" it fills the teacher spinner, otherwise it shows the
     * noteacher alert. Unlike the other two tasks it does not reset res, so it depends on the
     * field's initial empty value.
     */
    private class getTeacherFromServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(TeachPlanReportSup.this, "", getResources().getString(R.string.retrievong_teacher), true, false);

        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            getTeacherList();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }

            // res was written by getTeacherList on the background thread before this runs on the
            // main thread.
            if (res.equals("1")) {

                populateIntoSpinner();
            } else {

                cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.noteacher));
            }
        }
    }
@Override
protected void onDestroy() {
    super.onDestroy();
    TprDa.close();
    // The static buttons and cc are cleared only if fromBtn still refers to this instance's view.
    // If a newer instance has already run onCreate and replaced them, they are left for it.
    if (fromBtn == findViewById(R.id.tpfromBtn)) {
        fromBtn = null;
        toBtn = null;
        subBtn = null;
        cc = null;
    }
}

@Override
public void onBackPressed() {

    super.onBackPressed();

    // Going back always opens MainActivity with a slide transition and finishes this screen.
    Intent intent = new Intent(TeachPlanReportSup.this, MainActivity.class);
    overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);

    startActivity(intent);

    finish(); // call this to finish the current activity
}


}
