/*
 * Shows the virtual-class timetable for one weekday. Choosing a child on one spinner, or a day on
 * the other, starts a background download of the teacher's whole routine, which replaces the local
 * classRoutine table. The rows for the chosen day are then read back and drawn as cards. The
 * download task, getClassRoutine and populateClassRoutine share the db handle and three parallel
 * lists keyed by routine id, so the class/section labels on the cards appear only after a download
 * has filled those lists. Both spinners treat position 0 as their prompt entry.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class VirtualClassTimetable extends AppCompatActivity {

    LinearLayout llClassRoutine, llDetails, llNoRecords;
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;
    Spinner spnDay, spnChildList;
    /**
     * Stu_Id and the class, section and branch ids are copied from the chosen child's row in the
     * childs table; the download in getClassRoutine does not read them.
     */
    String Stu_Id="";
    /**
     * Parallel lists: entry n of each belongs to the nth result of the last download, so a routine
     * id found at index n in arrayVirtualId has its class name and section name at index n in the
     * other two.
     */
    ArrayList<String> arrayVirtualId, arrayClassName, arraySectionName;
    String strClassID="",strSectionID="",branch_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_class_timetable);

        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);
        llClassRoutine = findViewById(R.id.llVCT);
        llDetails = findViewById(R.id.llDetailsInVCT);
        llNoRecords = findViewById(R.id.llNoRecordsInVCT);
        spnDay = findViewById(R.id.spnDayInVCT);
        spnChildList = findViewById(R.id.spnChildsInVCT);
        arrayVirtualId = new ArrayList<>();
        arrayClassName = new ArrayList<>();
        arraySectionName = new ArrayList<>();

        ImageView imgBack = findViewById(R.id.imgBackInVCT);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(VirtualClassTimetable.this,MainActivity.class);
                startActivity(in);
                finish();
            }
        });

        llDetails.setVisibility(View.GONE);
        llNoRecords.setVisibility(View.GONE);

        // Loaded once and applied to the selected-item text each time either spinner's selection
        // changes.
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Product Sans Regular.ttf");

        spnChildList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 is the prompt: the day spinner is reset and both the details and
                // no-records panels are hidden, so no stale cards stay on screen.
                if (spnChildList.getSelectedItemPosition() ==0) {
                    spnChildList.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));

                    spnDay.setSelection(0);
                    spnDay.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));

                    llDetails.setVisibility(View.GONE);
                    llNoRecords.setVisibility(View.GONE);
                } else {
                    spnChildList.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // A second guard against the prompt text: if a non-zero position held that
                    // text, only a toast is shown and nothing is fetched.
                    if (!spnChildList.getSelectedItem().toString().equals(getResources().getString(R.string.select_child))) {

                        // Children are matched by display name and the first matching row supplies
                        // the ids; if no row matches, the ids from the previous choice stay as
                        // they were.
                        Cursor cu = db.rawQuery("SELECT * FROM childs WHERE Stu_Name=?", new String[]{spnChildList.getSelectedItem().toString()});

                        if (cu.getCount() != 0) {
                            cu.moveToFirst();
                            Stu_Id = cu.getString(cu.getColumnIndex("Stu_Id"));
                            strClassID = cu.getString(cu.getColumnIndex("class_id"));
                            strSectionID = cu.getString(cu.getColumnIndex("section_id"));
                            branch_id = cu.getString(cu.getColumnIndex("branch_id"));
                        }
                        cu.close();
                        // The download starts even when no day is chosen yet; populateClassRoutine
                        // then queries with whatever text the day spinner currently shows.
                        new getClassRoutineFromServer().execute();
                    } else {
                        Toast.makeText(VirtualClassTimetable.this, getResources().getString(R.string.select_child), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Day prompt selected: only the styling changes, and the current cards stay in
                // place.
                if (spnDay.getSelectedItemPosition() == 0) {
                    spnDay.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else if(spnChildList.getSelectedItemPosition() == 0){
                    // A day cannot be chosen before a child, so the selection is pushed back to
                    // the prompt and the user is told to pick a child.
                    spnDay.setSelection(0);
                    Toast.makeText(VirtualClassTimetable.this, getResources().getString(R.string.select_child), Toast.LENGTH_LONG).show();
                }else {
                    spnDay.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // Each valid day choice fetches the whole routine from the server again
                    // instead of filtering the cached table.
                    if (!spnDay.getSelectedItem().toString().equals(getResources().getString(R.string.select_day))) {
                        new getClassRoutineFromServer().execute();
                    } else {
                        // Clears the cards but leaves the visibility of the details and no-records
                        // panels unchanged.
                        llClassRoutine.removeAllViews();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Draws one card per classRoutine row for the chosen day, in the order the query returns, and
     * shows either the details panel or the no-records panel depending on whether any rows
     * matched.
     */
    void populateClassRoutine() {
        // Day is compared to the spinner text without regard to case. CAST of a time such as
        // "09:30" to INTEGER keeps only the leading digits, giving 9, so rows sort by hour alone
        // and two classes in the same hour have no fixed order between them.
        Cursor cu = db.rawQuery("SELECT * FROM classRoutine WHERE Day=? COLLATE NOCASE ORDER BY CAST(Start_Time AS INTEGER) ASC", new String[]{spnDay.getSelectedItem().toString()});
        llClassRoutine.removeAllViews();
        if (cu.getCount() != 0) {
            cu.moveToFirst();
            // Counts the cards drawn so far so the last one can be recognised.
            int i = 0;
            do {
                View vi = getLayoutInflater().inflate(R.layout.item_class_routine, null);

                TextView ItemLblClassDuration = vi.findViewById(R.id.ItemLblClassDuration);
                TextView ItemLblSubjectTitle = vi.findViewById(R.id.ItemLblSubjectTitle);
                TextView ItemLblSubTeacher = vi.findViewById(R.id.ItemLblSubTeacher);
                TextView ItemlblBorder = vi.findViewById(R.id.ItemlblBorder);

                i++;

                String strST = cu.getString(cu.getColumnIndex("Start_Time"));
                String strET = cu.getString(cu.getColumnIndex("End_Time"));
                String strCID = cu.getString(cu.getColumnIndex("Class_Routine_Id"));

                String startTime="",endTime="";
                // Times are stored as 24-hour "HH:mm" text and passed on with the pattern "hh:mm
                // aa". If either parse fails, the exception is logged and both values stay empty,
                // so the label reads just "-".
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    Date st=sdf.parse(strST);
                    Date et=sdf.parse(strET);

                    startTime = cc.formatDateToString(st, "hh:mm aa", null);
                    endTime = cc.formatDateToString(et, "hh:mm aa", null);

                }catch (Exception e){
                    Log.e("Exception",e.getMessage());
                }

                String strSID = cu.getString(cu.getColumnIndex("Subject_Id"));
                cu.getString(cu.getColumnIndex("Teacher_Id"));


                ItemLblClassDuration.setText(String.format("%s-%s", startTime, endTime));
                // Subject_Id holds the subject name written by getClassRoutine, not an id.
                ItemLblSubjectTitle.setText(strSID);

                // The class/section label comes from the parallel lists. indexOf returns the first
                // match, and a routine id missing from the lists, for example after a failed
                // download, leaves this label untouched.
                int index=arrayVirtualId.indexOf(strCID);
                if (index >= 0) {
                    ItemLblSubTeacher.setText(String.format("%s/%s", arrayClassName.get(index), arraySectionName.get(index)));
                }

                llClassRoutine.addView(vi);

                // With 3 rows, i reaches 3 on the third card, whose divider is hidden.
                if(i==cu.getCount()){
                    ItemlblBorder.setVisibility(View.GONE);
                }

            } while (cu.moveToNext());

            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);

        } else {
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);
        }
        cu.close();
    }

    /**
     * Shows an indeterminate progress dialog that cannot be cancelled, downloads on a background
     * thread, then redraws on the UI thread.
     */
    public class getClassRoutineFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {

            authProgressDialog = ProgressDialog.show(VirtualClassTimetable.this, "", getResources().getString(R.string.pls_wait), true, false);
            // The lists are emptied before the download so they only hold entries from this fetch.
            arrayVirtualId.clear();
            arrayClassName.clear();
            arraySectionName.clear();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Any failure is only printed; onPostExecute still runs and draws from whatever the
            // table holds at that point.
            try {
                getClassRoutine();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
                // The redraw runs after the background work has finished, so the table and lists
                // are complete when they are read.
                populateClassRoutine();
            }
        }
    }

    /**
     * Fetches all routine entries for the employee id stored in PrefManager, replaces the
     * classRoutine table with them and fills the three parallel lists. It runs off the UI thread
     * inside getClassRoutineFromServer.
     */
    void getClassRoutine(){
        try {
            Jsonfunctions jsonfunc = new Jsonfunctions();
            String res = jsonfunc.makeServiceCall(Config.ip + "ClassRoutine_api/virtualClassTeacherData/teacher_id/" + new PrefManager(this).getEmp_id(), 1);
            if (res != null) {
                try {
                    JSONObject jobj = new JSONObject(res);

                    // The table is wiped only after the reply parses as JSON, but before
                    // responsecode is checked. A reply whose code is not "1" therefore leaves the
                    // table empty, and the screen shows no records.
                    db.delete("classRoutine", null, null);

                    if (jobj.getString("responsecode").equals("1")) {
                        JSONArray jarr = jobj.getJSONArray("result_arr");

                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobj1 = jarr.getJSONObject(i);

                            ContentValues valClassRoutine = new ContentValues();
                            valClassRoutine.put("Class_Routine_Id", jobj1.getString("class_routine_id"));
                            valClassRoutine.put("Class_Id", jobj1.getString("class_id"));
                            // subject_name and teacher_name are stored in the Subject_Id and
                            // Teacher_Id columns.
                            valClassRoutine.put("Subject_Id", jobj1.getString("subject_name"));
                            valClassRoutine.put("Start_Time", jobj1.getString("start_time"));
                            valClassRoutine.put("End_Time", jobj1.getString("end_time"));
                            valClassRoutine.put("Teacher_Id", jobj1.getString("teacher_name"));
                            valClassRoutine.put("Day", jobj1.getString("day"));

                            // These are added in the same iteration as the row, so index n of each
                            // list matches the nth result.
                            arrayVirtualId.add(jobj1.getString("class_routine_id"));
                            arrayClassName.add(jobj1.getString("class_name"));
                            arraySectionName.add(jobj1.getString("section_name"));

                            db.insert("classRoutine", null, valClassRoutine);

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
     * Fills the child spinner with the children linked to this module. The module's belongs_to
     * value is looked up by module name, and every child whose belongs_to contains that value as a
     * substring is listed after the prompt entry.
     */
    void populateChildList() {
        List<String> childsArray = new ArrayList<>();

        Cursor cuModule = db.rawQuery("SELECT belongs_to FROM moduleList WHERE module_name=?", new String[]{getString(R.string.virtual_class_timetable)});

        if (cuModule.getCount() != 0) {
            cuModule.moveToFirst();

            String strBelongs = cuModule.getString(cuModule.getColumnIndex("belongs_to"));
            Cursor cuChilds = db.rawQuery("SELECT * FROM childs WHERE instr(belongs_to, ?) > 0", new String[]{String.valueOf(strBelongs)});


            // The prompt is added only when at least one child matched, so with no matches, or no
            // module row, the spinner gets an empty adapter.
            if (cuChilds.getCount() != 0) {
                childsArray.add(getResources().getString(R.string.select_child));
                cuChilds.moveToFirst();
                do {
                    childsArray.add(cuChilds.getString(cuChilds.getColumnIndex("Stu_Name")));
                } while (cuChilds.moveToNext());
            }

            cuChilds.close();
        }

        cuModule.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, childsArray);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnChildList.setAdapter(dataAdapter);
    }

    /**
     * super already finishes the activity; MainActivity is then started explicitly with a slide
     * transition, which the back icon in onCreate does not apply.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent in= new Intent(VirtualClassTimetable.this,MainActivity.class);
        startActivity(in);
        finish();
        overridePendingTransition(R.anim.slide_out_right,R.anim.slide_in_left);
    }
}
