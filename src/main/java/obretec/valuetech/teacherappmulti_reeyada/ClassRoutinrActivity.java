/*
 * Fetches the teacher's class timetable on a background task and replaces the local classRoutine
 * table with it. The user then picks a day from a spinner, and that day's periods are listed from
 * the table through a cursor adapter. The spinner listener runs a fresh query on each selection,
 * while position 0 acts as a placeholder that hides both result panels. At most one list cursor
 * stays open, because the previous adapter's cursor is closed before a new adapter is set, and
 * onDestroy closes it and then the database. The teacher id comes from PrefManager and the server
 * address from Config.ip.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.ResourceCursorAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class ClassRoutinrActivity extends AppCompatActivity{

    Spinner spnDay;
    SQLiteDatabase db;
    DatabaseAdapter dbh;
    CommonClass cc;
    ListView lstClassRoutine;
    LinearLayout llDetails, llNoRecords;
    int curCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_routinr);
        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);
        lstClassRoutine = (ListView) findViewById(R.id.lstClassRoutine);
        llDetails = (LinearLayout) findViewById(R.id.llDetailsInClassRoutine);
        llNoRecords = (LinearLayout) findViewById(R.id.llNoRecordsInClassRoutine);
        spnDay = (Spinner) findViewById(R.id.spnDayInClassR);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInClassRoutine);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassRoutinrActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Loaded once and applied to the spinner's displayed text view on every selection.
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Product Sans Regular.ttf");
        // Offline, only the alert is shown, and the spinner then queries whatever classRoutine
        // still holds from an earlier fetch.
        if (cc.isOnline()) {
            new getClassRoutineFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }
        spnDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder entry: it gets neutral styling and both panels are
                // hidden, but the list is left as it was. parent.getChildAt(0) is the spinner's
                // displayed item view.
                int vpos = spnDay.getSelectedItemPosition();
                if (vpos == 0) {
                    spnDay.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18); //You can give your desired value here
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                } else {
                    spnDay.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18); //You can give your desired value here

                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    if (spnDay.getSelectedItem().toString().equals("-- Select Day --")) {
                        lstClassRoutine.setVisibility(View.GONE);
                    } else {
                        // Day is matched case-insensitively against the spinner text, and the rows
                        // come back ordered by start time.
                        Cursor cur = db.rawQuery("SELECT * FROM classRoutine WHERE Day=? COLLATE NOCASE ORDER BY start_time ASC",
                                new String[]{spnDay.getSelectedItem().toString()});
                        if (cur.getCount() != 0) {
                            curCount = 0;
                            lstClassRoutine.setVisibility(View.VISIBLE);
                            // Closes the cursor of the adapter being replaced, so switching days
                            // does not leave the previous query's cursor open.
                            closeListCursor();
                            MyAdapter mAdapter = new MyAdapter(ClassRoutinrActivity.this, cur);
                            lstClassRoutine.setAdapter(mAdapter);
                            llDetails.setVisibility(View.VISIBLE);
                            llNoRecords.setVisibility(View.GONE);
                        } else {
                            lstClassRoutine.setVisibility(View.GONE);
                            llDetails.setVisibility(View.GONE);
                            llNoRecords.setVisibility(View.VISIBLE);
                            // An empty cursor never reaches an adapter, so it has to be closed
                            // here.
                            cur.close();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Runs on the worker thread, with the URL built from Config.ip, the API path and the teacher
     * id in PrefManager. The table is cleared as soon as the reply parses as JSON, before
     * responsecode is checked, so a reply with any code other than "1" leaves it empty. A null or
     * unparsable reply keeps the previous rows.
     */
    void getClassRoutine() {
        try {
            PrefManager pref = new PrefManager(ClassRoutinrActivity.this);
            Jsonfunctions json = new Jsonfunctions();
            String url = json.makeServiceCall(Config.ip + "ClassRoutine_api/classRoutineForTeacher" + "/Teacher_Id/" + pref.getEmp_id(), 1);
            if (url != null) {
                try {
                    JSONObject obj = new JSONObject(url);
                    db.delete("classRoutine", null, null);
                    String responsecode = obj.getString("responsecode");
                    if (responsecode.equals("1")) {
                        JSONArray jArr = obj.getJSONArray("result_arr");
                        // Each result_arr entry becomes one row. A missing key throws
                        // JSONException, which ends the loop but keeps the rows already inserted.
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject jVal = jArr.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("Class_Routine_Id", jVal.getString("class_routine_id"));
                            cv.put("Class_Id", jVal.getString("class_id"));
                            // The JSON "name" value goes into the Subject_Id column, which the
                            // list shows as the subject title.
                            cv.put("Subject_Id", jVal.getString("name"));
                            cv.put("Start_Time", jVal.getString("start_time"));
                            cv.put("End_Time", jVal.getString("end_time"));
                            cv.put("Teacher_Id", jVal.getString("teacher_id"));
                            cv.put("Day", jVal.getString("day"));
                            cv.put("class_name", jVal.getString("class_name"));
                            cv.put("section_name", jVal.getString("section_name"));
                            db.insert("classRoutine", null, cv);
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
     * Shows a non-cancelable progress dialog while getClassRoutine runs. onPostExecute only
     * dismisses it, because the list is filled solely by the spinner listener on the next
     * selection change.
     */
    public class getClassRoutineFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(ClassRoutinrActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                getClassRoutine();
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
        }
    }

    /**
     * Binds each classRoutine row to item_class_routine: newView inflates the layout and bindView
     * fills in time, subject and class text.
     */
    private class MyAdapter extends ResourceCursorAdapter {

        Cursor curl;

        public MyAdapter(Context contextc, Cursor cur) {
            super(contextc, R.layout.item_class_routine, cur);
        }

        @Override
        public View newView(Context context, Cursor cur, ViewGroup parent) {
            curl = cur;
            LayoutInflater li = (LayoutInflater) ClassRoutinrActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return li.inflate(R.layout.item_class_routine, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cur) {
            try {
                TextView lblClass_Time = (TextView) view.findViewById(R.id.ItemLblClassDuration);
                TextView lblSubjectName = (TextView) view.findViewById(R.id.ItemLblSubjectTitle);
                TextView lblSubTeacher = (TextView) view.findViewById(R.id.ItemLblSubTeacher);
                // DateFormat.parse reads from the start of the text and ignores the rest, so a
                // stored "09:30:00" parses as 09:30. Because the pattern reads no AM/PM marker,
                // that time is taken as morning before being reformatted with "hh:mm a".
                SimpleDateFormat parser = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
                Date date = null;
                try {
                    date = parser.parse(cur.getString(cur.getColumnIndex("Start_Time")));
                    System.out.println(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String stime = cc.formatDateToString(date, "hh:mm a", null);
                Date date2 = null;
                try {
                    date2 = parser.parse(cur.getString(cur.getColumnIndex("End_Time")));
                    System.out.println(date2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String etime = cc.formatDateToString(date2, "hh:mm a", null);
                // The start and end times are joined as "start - end", each in the hh:mm a form
                // produced by cc.formatDateToString.
                String Class_Time = stime + " - " + etime;
                String Subject_Name = cur.getString(cur.getColumnIndex("Subject_Id"));
                String class_name1 = cur.getString(cur.getColumnIndex("class_name"));
                String section_name1 = cur.getString(cur.getColumnIndex("section_name"));
                Log.e("Class Id", class_name1);
                lblClass_Time.setText(Class_Time);
                lblSubjectName.setText(Subject_Name);
                // Class name and section name are joined with a single space.
                lblSubTeacher.setText(class_name1 + " " + section_name1);
                Log.e("Class_Time", Class_Time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void closeListCursor() {
        // changeCursor(null) closes the adapter's current cursor; nothing happens before the first
        // MyAdapter is set.
        if (lstClassRoutine.getAdapter() instanceof MyAdapter) {
            ((MyAdapter) lstClassRoutine.getAdapter()).changeCursor(null);
        }
    }

    @Override
    protected void onDestroy() {
        // The list cursor is closed before the database it came from.
        closeListCursor();
        db.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes this activity; MainActivity is then started with
        // the slide animations.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

}
