/*
 * Lets a supervisor pick one of their teachers, then one of that teacher's class-sections, and see
 * that teacher's homework for it as fetched from the server. Each server list is first cached in a
 * local SQLite table (teacherlist, ClassSection, homework), and the spinners and the list are then
 * filled from those tables. Control runs as a chain: onCreate starts the teacher fetch, choosing a
 * teacher starts the class fetch, and the submit button starts the homework fetch. Each fetch runs
 * its network method in an AsyncTask background step, which reports through shared fields that
 * onPostExecute reads on the main thread.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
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
import obretec.valuetech.teacherappmulti_reeyada.libs.CursorRecyclerViewAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class HomeWorkActivitySup extends AppCompatActivity {

    /**
     * llDetails is shown only when a homework fetch yields rows, and llNoRecords only when it
     * yields none; choosing the teacher placeholder hides both.
     */
    LinearLayout llDetails,llNoRecords;
    /**
     * One writable database is opened in onCreate and shared by the main-thread queries and by the
     * fetch methods that run in background tasks.
     */
    DatabaseAdapter homeworkDbA;
    SQLiteDatabase homeworkDB;
    CommonClass cc;
    Spinner spnSectionTeacher;
    Spinner spnSelectClassInHw;
    Button submitBtnHomework;
    /**
     * response carries the outcome of both the teacher fetch and the homework fetch, and it must
     * be "1" for either result to be shown; responsecode carries the class fetch outcome.
     * teacherId comes from the teacher spinner and class_id and section_id from the submit
     * handler, and all three go into the request URLs.
     */
    String response = "", class_id, section_id, teacherId = "", responsecode = "";
    RecyclerView recycler_homework;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work);

        // The database must be open before the teacher fetch below, which writes into it.
        homeworkDbA = new DatabaseAdapter(this);
        homeworkDB = homeworkDbA.getWritableDatabase();

        cc = new CommonClass(this);

        recycler_homework = (RecyclerView) findViewById(R.id.recycler_homework);

        spnSectionTeacher = findViewById(R.id.spnSectionTeacher);
        spnSelectClassInHw = findViewById(R.id.spnSelectClassInHw);

        submitBtnHomework = findViewById(R.id.sumbitBtnHomework);

        llDetails = findViewById(R.id.llDetailsInHomeworkCheck);
        llNoRecords = findViewById(R.id.llNoRecordsInHomeworkCheck);

        ImageView imgbck = (ImageView) findViewById(R.id.imgBackInHomework);
        imgbck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The back icon opens MainActivity and finishes this screen, the same as
                // onBackPressed but without its slide transition.
                Intent intent = new Intent(HomeWorkActivitySup.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // When offline, no teacher fetch starts, so the teacher spinner gets no adapter and the
        // submit handler returns at its null check.
        if (cc.isOnline()) {
            new getTeacherFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }

        // The font is loaded once and reused by both selection listeners to style the spinner's
        // shown item.
        final Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Product Sans Regular.ttf");

        spnSectionTeacher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 is the prompt that populateTeacher puts first, so it counts as no
                // teacher; hiding both panels clears any homework shown for an earlier teacher.
                if (spnSectionTeacher.getSelectedItemPosition() == 0 ) {
                    // The shown item is styled through getChildAt(0) cast to TextView, which holds
                    // because the items use android.R.layout.simple_list_item_1, a single
                    // TextView.
                    spnSectionTeacher.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);

                } else {
                    spnSectionTeacher.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // Teachers are matched by display name, so if two rows share a name the first
                    // row's emp_id is used. If no row matches, teacherId keeps its earlier value
                    // and no class fetch starts.
                    Cursor c = homeworkDB.rawQuery("SELECT * FROM teacherlist WHERE name=?", new String[]{spnSectionTeacher.getSelectedItem().toString()});
                    if (c.getCount() != 0) {
                        c.moveToFirst();
                        teacherId = c.getString(c.getColumnIndex("emp_id"));
                        // Every choice other than the placeholder fetches again, and that task's
                        // onPostExecute clears the class spinner first, so the earlier teacher's
                        // classes do not stay listed.
                        new getClassesSecFromServer().execute();
                    }
                    c.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spnSelectClassInHw.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // This listener only restyles the spinner; class_id and section_id are resolved
                // later, on submit.
                if (spnSelectClassInHw.getSelectedItemPosition() == 0) {
                    spnSelectClassInHw.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));

                } else {
                    spnSelectClassInHw.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        submitBtnHomework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The item is null until populateTeacher has set an adapter, for example while
                // offline or after an empty teacher list.
                if (spnSectionTeacher.getSelectedItem() == null) {
                    return;
                }
                String teacherName = spnSectionTeacher.getSelectedItem().toString();

                // The placeholder or an empty name means no teacher is chosen; the error is drawn
                // on the spinner's shown item and no dialog is used.
                if (teacherName.equalsIgnoreCase(getResources().getString(R.string.select_teacher))|| teacherName.equals("")) {
                    TextView errorText = (TextView) spnSectionTeacher.getSelectedView();
                    // An empty but non-null message still shows the TextView's error icon, and the
                    // red text then repeats the prompt.
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);
                    errorText.setText(getResources().getString(R.string.select_teacher));
                } else {

                    // The item is null when the class spinner has no adapter, as after a class
                    // fetch that did not return "1".
                    if (spnSelectClassInHw.getSelectedItem() == null) {
                        return;
                    }
                    String selectedClassSectionName = spnSelectClassInHw.getSelectedItem().toString();

                    // This is the same placeholder test as for the teacher, using the selectclass
                    // prompt that populateClass puts first.
                    if (selectedClassSectionName.equals("") || selectedClassSectionName.equals(getResources().getString(R.string.selectclass))) {

                        TextView errorText = (TextView) spnSelectClassInHw.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.selectclass));
                    } else {

                        // Spinner entries are built as "class_name-section_name", so the row is
                        // matched on the same joined text.

                        // class_id and section_id are set only when a row matches. With no match
                        // nothing is fetched.
                        Cursor c1 = homeworkDB.rawQuery("SELECT * FROM ClassSection WHERE class_name || '-' || section_name=?", new String[]{selectedClassSectionName});
                        boolean found = c1.getCount() != 0;
                        if (found) {
                            c1.moveToFirst();
                            class_id = c1.getString(c1.getColumnIndex("class_id"));
                            section_id = c1.getString(c1.getColumnIndex("section_id"));
                        }
                        c1.close();
                        if (!found) {
                            return;
                        }
                        // When offline, only the internet alert shows, and the homework list keeps
                        // whatever it displayed before.
                        if (cc.isOnline()) {
                            new getHomeWorkFromServer().execute();
                        } else {
                            cc.showAlertForInternet();
                        }

                    }
                }

            }
        });
    }

    /**
     * Runs on the background thread of getTeacherFromServer. It asks for the supervisor's teachers
     * using emp_id and school_id from PrefManager, and on a parsed reply replaces the whole
     * teacherlist table. It reports by setting response to the reply's responsecode; when no reply
     * comes back, response keeps its earlier value.
     */
    private void getTeacherList() {

        try {

            String av_url = Config.ip+"AllContactList_api/teachersListBySupervisor/supervisor_id/"+new PrefManager(getApplicationContext()).getEmp_id()+"/school_id/"+new PrefManager(getApplicationContext()).getSchool_id();

            Jsonfunctions jParser = new Jsonfunctions();
            String json = jParser.makeServiceCall(av_url,1);

            if (json != null) {
                try {

                    JSONObject jsonObj = new JSONObject(json);
                    // The table is cleared as soon as the reply parses, before responsecode is
                    // checked, so a reply other than "1" leaves it empty.
                    homeworkDB.delete("teacherlist",null,null);
                    // If the reply lacks responsecode, the JSONException below is caught with
                    // response unchanged, and onPostExecute reports a failure unless response
                    // already held "1".
                    response = jsonObj.getString("responsecode");
                    if (jsonObj.getString("responsecode").equals("1")) {

                        JSONArray arrayJsonArray = jsonObj.getJSONArray("result_arr");

                        // Each element of result_arr must carry emp_id, name and emp_type; a
                        // missing key throws JSONException, which ends the loop and keeps the rows
                        // inserted so far.
                        for (int i = 0; i < arrayJsonArray.length(); i++) {

                            JSONObject jsonObject = arrayJsonArray.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            cv.put("emp_id", jsonObject.getString("emp_id"));
                            cv.put("name", jsonObject.getString("name"));
                            cv.put("emp_type", jsonObject.getString("emp_type"));
                            cv.put("selected_teacher", "false");
                            homeworkDB.insert("teacherlist", null, cv);
                            Log.e("Teacherlist", "DataInserted");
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
     * Fills the teacher spinner from teacherlist, with the select_teacher prompt first. With rows
     * named A and B the list becomes [prompt, A, B], so position 0 is always the prompt. An empty
     * table leaves the spinner's previous adapter in place.
     */
    void populateTeacher() {

        Cursor c = homeworkDB.rawQuery("SELECT * FROM teacherlist", null);

        if (c.getCount() != 0) {
            List<String> list = new ArrayList<String>();
            list.add(getResources().getString(R.string.select_teacher));
            // getCount is nonzero here, so moveToFirst lands on a row and the do-while reads every
            // row once.
            c.moveToFirst();
            do {

                list.add(c.getString(c.getColumnIndex("name")));

            } while (c.moveToNext());

            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(HomeWorkActivitySup.this, android.R.layout.simple_list_item_1, list);

            spnSectionTeacher.setAdapter(dataAdapter2);

        }
        c.close();
    }

    /**
     * Runs on the background thread of getHomeWorkFromServer and needs teacherId, class_id and
     * section_id, which the teacher listener and the submit handler set beforehand. It adds ac_id
     * from PrefManager to the URL and replaces the homework table with the reply's rows.
     */
    private void getHomework() {

        try {

            // response is cleared first, so a null reply or a thrown exception leaves "" and
            // onPostExecute shows the error alert.
            response = "";
            String av_url = Config.ip+"Homework_api/homeworkForSupervisor/teacher_id/"+teacherId+"/class_id/"+class_id+"/section_id/"+section_id+"/ac_id/"+new PrefManager(getApplicationContext()).getAc_Id();
            
            Jsonfunctions jParser = new Jsonfunctions();
            String json = jParser.makeServiceCall(av_url,1);

            if (json != null) {
                try {

                    JSONObject jsonObj = new JSONObject(json);
                    // Any parsed reply clears the cached homework, so a "0" reply also removes
                    // rows fetched for an earlier selection.
                    homeworkDB.delete("homework", null, null);
                    // A parsed reply is a result: "1" fills the table, "0" leaves it empty and
                    // onPostExecute shows no-records.
                    response = "1";
                    if (jsonObj.getString("responsecode").equals("1")) {

                        JSONArray arrayJsonArray = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < arrayJsonArray.length(); i++) {

                            JSONObject jsonObject = arrayJsonArray.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            // org.json reads a JSON null back as the text "null", so that text and
                            // the empty string are both stored as "-"; for example "title": null
                            // gives title "-". Each of the six fields below follows the same rule.
                            if (!jsonObject.getString("assignment_id").equalsIgnoreCase("null") && !jsonObject.getString("assignment_id").equals("") && jsonObject.getString("assignment_id") != null) {
                                cv.put("assignment_id", jsonObject.getString("assignment_id"));
                            } else {
                                cv.put("assignment_id", "-");
                            }
                            if (!jsonObject.getString("title").equalsIgnoreCase("null") && !jsonObject.getString("title").equals("") && jsonObject.getString("title") != null) {
                                cv.put("title", jsonObject.getString("title"));
                            } else {
                                cv.put("title", "-");
                            }
                            if (!jsonObject.getString("description").equalsIgnoreCase("null") && !jsonObject.getString("description").equals("") && jsonObject.getString("description") != null) {
                                cv.put("description", jsonObject.getString("description"));
                            } else {
                                cv.put("description", "-");
                            }
                            if (!jsonObject.getString("added_on").equalsIgnoreCase("null") && !jsonObject.getString("added_on").equals("") && jsonObject.getString("added_on") != null) {
                                cv.put("added_on", jsonObject.getString("added_on"));
                            } else {
                                cv.put("added_on", "-");
                            }
                            if (!jsonObject.getString("due_date").equalsIgnoreCase("null") && !jsonObject.getString("due_date").equals("") && jsonObject.getString("due_date") != null) {
                                cv.put("due_date", jsonObject.getString("due_date"));
                            } else {
                                cv.put("due_date", "-");
                            }
                            if (!jsonObject.getString("status").equalsIgnoreCase("null") && !jsonObject.getString("status").equals("") && jsonObject.getString("status") != null) {
                                cv.put("status", jsonObject.getString("status"));
                            } else {
                                cv.put("status", "-");
                            }

                            homeworkDB.insert("homework", null, cv);
                            Log.e("homework", "DataInserted");
                        }
                    }

                } catch (JSONException e) {
                    // A parse error midway keeps the rows already inserted, but clearing response
                    // makes onPostExecute report a failure and not show them.
                    response = "";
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
     * Back navigation goes to MainActivity, as the back icon does, with a slide transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(HomeWorkActivitySup.this, MainActivity.class);
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
        startActivity(intent);
        finish();
    }

    /**
     * Runs on the background thread of getClassesSecFromServer; it fetches the class-sections
     * taught by teacherId and replaces the ClassSection table with them. Unlike the other two
     * fetches, a null reply shows no alert: responsecode stays "" and the class spinner is simply
     * left empty.
     */
    private void getClasses() {

        try {

            responsecode = "";
            // Only teacherId goes into the URL, so the class list follows whichever teacher was
            // selected last.
            String av_url = Config.ip + "Classes_api/classSectionByTeacher/teacher_id/"+teacherId;
            Jsonfunctions jParser = new Jsonfunctions();
            String json = jParser.makeServiceCall(av_url,1);
            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    homeworkDB.delete("ClassSection",null,null);
                    // responsecode is cleared when the fetch starts and set from every parsed
                    // reply. onPostExecute of getClassesSecFromServer checks it before filling the
                    // class spinner.
                    responsecode=jsonObj.getString("responsecode");
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray arrayJsonArray = jsonObj.getJSONArray("result_arr");
                        // Each row keeps class_id and section_id beside their names, so the submit
                        // handler can map the chosen text back to the ids.
                        for (int i = 0; i < arrayJsonArray.length(); i++) {
                            JSONObject jsonObject = arrayJsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("section_id", jsonObject.getString("section_id"));
                            cv.put("section_name", jsonObject.getString("section_name"));
                            cv.put("class_id", jsonObject.getString("class_id"));
                            cv.put("teacher_id", jsonObject.getString("teacher_id"));
                            cv.put("class_name", jsonObject.getString("class_name"));

                            homeworkDB.insert("ClassSection", null, cv);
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
     * Wraps getClasses in a progress dialog and is started by each teacher selection.
     */
    private class getClassesSecFromServer extends AsyncTask<Void, Void, Void> {
        private ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            getClasses();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The true and false arguments make the dialog indeterminate and not cancelable, so
            // the screen stays blocked until onPostExecute dismisses it.
            authProgressDialog = ProgressDialog.show(HomeWorkActivitySup.this, "", getResources().getString(R.string.retrieveClass), true, false);
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // The dialog is dismissed first, so it closes whatever the outcome.
            if (authProgressDialog != null) authProgressDialog.dismiss();

            // The spinner is cleared before the check, so a failed fetch leaves no class choices
            // and the submit handler returns at its null check.
            spnSelectClassInHw.setAdapter(null);

            if (responsecode.equals("1")) {

                populateClass();

            }

        }

    }

    /**
     * Fills the class spinner from ClassSection with the selectclass prompt first. An empty table
     * leaves the spinner with no adapter, since onPostExecute has already cleared it.
     */
    private void populateClass() {

        Cursor c = homeworkDB.rawQuery("SELECT * FROM ClassSection", null);

        if (c.getCount() != 0) {
            List<String> list = new ArrayList<String>();
            list.add(getResources().getString(R.string.selectclass));
            c.moveToFirst();
            do {

                String cn = c.getString(c.getColumnIndex("class_name"));
                String sn = c.getString(c.getColumnIndex("section_name"));

                // The submit handler matches this same "class-section" text against ClassSection.
                String class_secName = cn + "-" + sn;

                // For example, class_name "5" and section_name "A" add the entry "5-A".
                list.add(class_secName);

            } while (c.moveToNext());

            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(HomeWorkActivitySup.this, android.R.layout.simple_list_item_1, list);

            spnSelectClassInHw.setAdapter(dataAdapter2);


        }
        c.close();


    }

    /**
     * Binds rows of the homework table to cards in recycler_homework; the cursor comes from the
     * onPostExecute of getHomeWorkFromServer.
     */
    public class RecyclerAdapter extends CursorRecyclerViewAdapter<RecyclerAdapter.ViewHolder> {
        RecyclerAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        /**
         * The row position serves as the item id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Reads one homework row. Title and description get their first letter capitalised through
         * CommonClass, dates are shown as stored, and "-" appears where the server sent an empty
         * or null value.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {

            String title = cursor.getString(cursor.getColumnIndex("Title"));
            String description = cursor.getString(cursor.getColumnIndex("Description"));
            String added_date = cursor.getString(cursor.getColumnIndex("added_on"));
            String due_date = cursor.getString(cursor.getColumnIndex("Due_Date"));
            String status = cursor.getString(cursor.getColumnIndex("status"));

            viewHolder.title_value.setText(cc.getFirstLetterCaptial(title));
            viewHolder.desc_value.setText(cc.getFirstLetterCaptial(description));
            viewHolder.date_value.setText(added_date);
            viewHolder.submitdate_value.setText(due_date);
            // Status "2" shows completed in green; "1" and every other value, including the "-"
            // placeholder, show pending in red.
            if (status.equals("1")) {
                viewHolder.status_value.setText(getResources().getString(R.string.pending));
                viewHolder.status_value.setTextColor(getResources().getColor(R.color.red));
            } else if (status.equals("2")) {
                viewHolder.status_value.setText(getResources().getString(R.string.completed));
                viewHolder.status_value.setTextColor(getResources().getColor(R.color.green));
            } else {
                viewHolder.status_value.setText(getResources().getString(R.string.pending));
                viewHolder.status_value.setTextColor(getResources().getColor(R.color.red));
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Every card is inflated from homework_view_card without attaching it to the parent,
            // since the RecyclerView attaches it itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.homework_view_card, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView title_value, desc_value, date_value, submitdate_value;
            TextView status_value, remark_value;

            /**
             * Looks up the card's text views once per inflated card, so binding does not search
             * the layout again.
             */
            public ViewHolder(View v) {
                super(v);
                title_value = (TextView) v.findViewById(R.id.title_value);
                desc_value = (TextView) v.findViewById(R.id.desc_value);
                date_value = (TextView) v.findViewById(R.id.date_value);
                status_value = (TextView) v.findViewById(R.id.status_value);
                remark_value = (TextView) v.findViewById(R.id.remark_value);
                submitdate_value = (TextView) v.findViewById(R.id.submitdate_value);

            }
        }
    }

    /**
     * Wraps getHomework in a non-cancelable progress dialog, and then shows either the list or the
     * no-records panel.
     */
    private class getHomeWorkFromServer extends AsyncTask<Void, Void, Void> {
        private ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            getHomework();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            authProgressDialog = ProgressDialog.show(HomeWorkActivitySup.this, "", getResources().getString(R.string.gettingdetails), true, false);
        }

        @Override
        protected void onPostExecute(Void result) {

            if (authProgressDialog != null) authProgressDialog.dismiss();

            // Here "1" only means a reply was parsed; whether any rows came back is decided by the
            // count below.
            if (response.equals("1")) {
                try {
                    // When it has rows, this cursor is handed to RecyclerAdapter and is not closed
                    // here, because the adapter reads rows from it while binding.
                    Cursor cursor = homeworkDB.rawQuery("SELECT * FROM homework", null);
                    if (cursor.getCount() != 0) {
                        recycler_homework.setVisibility(View.VISIBLE);
                        // A new layout manager and adapter are created on each fetch that has
                        // rows, so every submit replaces the previous cursor-backed adapter.
                        layoutManager = new LinearLayoutManager(HomeWorkActivitySup.this, RecyclerView.VERTICAL, false);
                        recycler_homework.setLayoutManager(layoutManager);
                        adapter = new RecyclerAdapter(HomeWorkActivitySup.this, cursor);
                        recycler_homework.setAdapter(adapter);
                        llDetails.setVisibility(View.VISIBLE);
                        llNoRecords.setVisibility(View.GONE);
                    } else {
                        cursor.close();
                        recycler_homework.setVisibility(View.GONE);
                        llDetails.setVisibility(View.GONE);
                        llNoRecords.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any exception while building the list is only logged, and the panels stay as
                    // they were.
                    Log.e("Catch", String.valueOf(e));
                }
            } else {

                Log.e("response:", response);
                // response is "" here, after a null reply or a parse error.
                cc.showAlertWithTitle(getResources().getString(R.string.wentwrong), getResources().getString(R.string.plesetryagain));
            }

        }

    }

    /**
     * Wraps getTeacherList in a non-cancelable progress dialog and is run once, from onCreate.
     */
    private class getTeacherFromServer extends AsyncTask<Void, Void, Void> {
        private ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            getTeacherList();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            authProgressDialog = ProgressDialog.show(HomeWorkActivitySup.this, "", getResources().getString(R.string.retrievong_teacher), true, false);
        }

        @Override
        protected void onPostExecute(Void result) {

            if (authProgressDialog != null) authProgressDialog.dismiss();

            // response holds the reply's responsecode, so any code other than "1", or no reply at
            // all, shows the error alert.
            if (response.equals("1")) {

                populateTeacher();

            } else {

                Log.e("response:", response);
                cc.showAlertWithTitle(getResources().getString(R.string.wentwrong), getResources().getString(R.string.plesetryagain));
            }

        }

    }

}
