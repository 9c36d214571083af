/*
 * Lets a teacher pick one of their class-sections, load today's attendance report for it and mark
 * a student as out on the server. On creation it reads the teacher from the local user table and
 * starts a background fetch that rewrites this tab's ClassSection rows; only when that finishes is
 * the spinner filled. Picking a spinner entry maps it back to the Class_Id and section_id fields,
 * and the button then fetches the report into OutAttendance, replacing all its rows, and lists
 * rows filtered on both bus statuses. Each row's Out button copies the student into fields and
 * posts; afterwards the list is fetched again. The background tasks read these shared fields, so
 * each must be set before the task that uses it starts.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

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
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class Out_attendance_Fragment extends Fragment {
    DatabaseAdapter dbh;
    /**
     * Opened writable once in onCreateView and shared by the spinner listener, every background
     * task and the list adapter.
     */
    SQLiteDatabase db;
    CommonClass cc;
    Typeface tfRobo;
    Spinner  spnSelectClass;
    Button  btnGetStuInOutAttendance;
    String response = "";
    /**
     * Reset to "" before each post and overwritten by postData with the server's responsecode; it
     * stays "" when the reply is null, unparsable or lacks the key, which onPostExecute reports as
     * a failure.
     */
    String outResponse = "";
    /**
     * month holds Calendar's zero-based month, so it is shifted by one when the date string is
     * built.
     */
    private int day, month, year;
    ListView studentlistinoutAttendnace;
    private Calendar cal;
    /**
     * Class_Id and section_id are set by the spinner listener and postDate holds today's date as
     * yyyy-MM-dd; getAttendanceList reads all three on a background thread.
     */
    String Class_Id = "", Teacher_Id = "", Teacher_Name = "", section_id = "", postDate;
    /**
     * Set by a row's Out button just before OutStudentIntoServer starts, and read by postData.
     */
    String Student_Id,Student_Name;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.out_attendance_fragment, container, false);

        dbh = new DatabaseAdapter(getActivity());
        db = dbh.getWritableDatabase();
        cc = new CommonClass(getActivity());
        tfRobo = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ROBOTO-LIGHT.TTF");
        spnSelectClass = (Spinner) view.findViewById(R.id.spnClassInOutAttendance);
        btnGetStuInOutAttendance = (Button) view.findViewById(R.id.btnGetStuInOutAttendance);
        studentlistinoutAttendnace = (ListView) view.findViewById(R.id.studentlistinoutAttendnace);

        Typeface.createFromAsset(getActivity().getAssets(), "fonts/ADAM.CG PRO.OTF");
        // Only the first user row is used; with an empty table Teacher_Id and Teacher_Name stay
        // "".
        Cursor cursor = db.rawQuery("SELECT Teacher_Id,Teacher_Name FROM user",null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            Teacher_Id = cursor.getString(cursor.getColumnIndex("Teacher_Id"));
            Teacher_Name = cursor.getString(cursor.getColumnIndex("Teacher_Name"));
        }
        cursor.close();

        // The spinner is filled in the task's onPostExecute, so it keeps only its default state
        // until the class list has been fetched and stored.
        new getClassesFromServer().execute();

        spnSelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                ((TextView) parent.getChildAt(0)).setTypeface(tfRobo,
                        Typeface.BOLD);
                ((TextView) parent.getChildAt(0)).setTextColor(getResources()
                        .getColor(R.color.textColor));

                String selectedItem = spnSelectClass.getSelectedItem()
                        .toString();
                // Choosing the placeholder leaves Class_Id and section_id at whatever an earlier
                // selection set.
                if(!selectedItem.equals(getString(R.string.select_class))){
                    // Spinner entries are "class_name-section_name"
                    Cursor cursor = db.rawQuery(
                            "SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || " +
                                    "section_name=?", new String[]{selectedItem});
                    if(cursor.getCount()!=0){
                        cursor.moveToFirst();
                        Class_Id =  cursor.getString(cursor.getColumnIndex("class_id"));
                        section_id = cursor.getString(cursor.getColumnIndex("section_id"));
                    }else{
                        Class_Id = null;
                        section_id = null;
                    }
                    cursor.close();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);

        // Example: with month index 2 and day 5 this builds "<year>-3-5"; it is parsed with the
        // unpadded pattern yyyy-M-d and reformatted below as the zero-padded "<year>-03-05".
        String datestr = year + "-" + (month + 1) + "-" + day;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        Date postdateDate = null;
        try {
            postdateDate = sdf.parse(datestr);
            System.out.println(postdateDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        postDate = cc.formatDateToString(postdateDate, "yyyy-MM-dd", null);

        btnGetStuInOutAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Before populateClass sets an adapter, getSelectedItem returns null; the
                    // exception that follows is caught below, so a click at that point does
                    // nothing visible.
                    if (!spnSelectClass.getSelectedItem().toString().equals(getString(R.string.select_class))){
                        if (cc.isOnline()) {
                            new getStudentListFromServer().execute();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else {
                        // The message is the two resource strings joined by a space.
                        Toast.makeText(getActivity(), getResources()
                                .getString(R.string.select_class)
                                + " "
                                + getResources().getString(
                                R.string.select_subject), Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Rebuilds the spinner from this tab's rows of ClassSection. Entry 0 is the placeholder and every other entry is
     * "class_name-section_name", the form onItemSelected looks up whole.
     */
    void populateClass() {
        List<String> lables = new ArrayList<String>();
        lables.add(getString(R.string.select_class));
        // Rows with a null teacher_id are the ones getClassList stores for this tab; rows carrying
        // a teacher id are left out.
        Cursor cursor = db.rawQuery("SELECT * FROM ClassSection WHERE teacher_id IS NULL", null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                lables.add(cursor.getString(cursor.getColumnIndex("class_name"))+"-"+cursor.getString(cursor.getColumnIndex("section_name")));
            } while (cursor.moveToNext());
        }
        cursor.close();

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lables);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting a new adapter selects position 0, so after each refresh the placeholder shows
        // and a class must be picked again.
        spnSelectClass.setAdapter(spinnerAdapter);
    }

    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getClassList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The fragment can be detached by the time the fetch ends; without this guard
            // getString in populateClass would throw.
            if (isAdded()) {
                populateClass();
            }
        }
    }

    public void getClassList() {
        Jsonfunctions obj = new Jsonfunctions();
        // With no user row no request is made and ClassSection is left as it was.
        Cursor cursor = db.rawQuery("SELECT * FROM user",null);
        if (cursor.getCount()!=0){
            cursor.moveToFirst();
            String URL = Config.ip + "Classes_api/classSectionByTeacher/teacher_id/" + cursor.getString(cursor.getColumnIndex("Teacher_Id"));
            Log.e("URL",URL);
            String jsonStr = obj.makeServiceCall(URL, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    ContentValues values = null;
                    // The old rows are cleared only after the reply parses as JSON but before
                    // responsecode is checked. A parsable reply with a code other than "1"
                    // therefore leaves no classes, while a null or unparsable reply keeps the
                    // previous ones. The Attendance tab's rows (with the class teacher's id) stay.
                    db.delete("ClassSection", "teacher_id IS NULL", null);

                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray result_arr = jsonObj.getJSONArray("result_arr");
                        // Each result entry becomes one ClassSection row; if a key is missing, the
                        // JSONException stops the loop and keeps the rows inserted so far.
                        for (int i = 0; i < result_arr.length(); i++) {
                            JSONObject c = result_arr.getJSONObject(i);
                            values = new ContentValues();
                            // No teacher_id is put; the delete above and populateClass select
                            // these rows by that column being null.
                            values.put("section_id", c.getString("section_id"));
                            values.put("section_name", c.getString("section_name"));
                            values.put("class_id", c.getString("class_id"));
                            values.put("class_name", c.getString("class_name"));
                            db.insert("ClassSection", null, values);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        cursor.close();
    }

    public class getStudentListFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by the user, so it stays up until onPostExecute
            // dismisses it.
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getAttendanceList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before the isAdded check so the dialog is closed even when the fragment
            // has been detached.
            authProgressDialog.dismiss();
            if (isAdded()) {
                // A non-empty cursor is not closed here, because the adapter reads rows from it each time
                // a list item is bound.
                Cursor cursor = db.rawQuery("SELECT * FROM OutAttendance where BusIn_Status != 2 and BusOut_Status != 2 ",null);
                // changeCursor(null) closes the cursor held by the previous adapter, so replacing
                // the adapter does not leave it open.
                if (studentlistinoutAttendnace.getAdapter() instanceof MyAdapter) {
                    ((MyAdapter) studentlistinoutAttendnace.getAdapter()).changeCursor(null);
                }
                if (cursor.getCount()!=0){
                    studentlistinoutAttendnace.setVisibility(View.VISIBLE);
                    MyAdapter myAdapter = new MyAdapter(getActivity(),cursor);
                    studentlistinoutAttendnace.setAdapter(myAdapter);
                }else {
                    cursor.close();
                    cc.showAlertWithTitle(getResources().getString(R.string.alert),
                            getResources().getString(R.string.no_records));
                    studentlistinoutAttendnace.setVisibility(View.GONE);
                }
            }
        }
    }

    void getAttendanceList() {
        try {
            Jsonfunctions obj = new Jsonfunctions();
            // The URL is built from whatever Class_Id, section_id and postDate hold at this
            // moment, including null values left by an unmatched spinner entry.
            String URL = Config.ip + "Attendance_api/TodaysReport/" + "class_id/" + Class_Id + "/section_id/" + section_id + "/date/" + postDate;

            String jsonStr = obj.makeServiceCall(URL, 1);
            Log.e("Server",URL);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    ContentValues values = null;
                    // Every OutAttendance row is deleted once the reply parses, before
                    // responsecode is checked; a parsable reply with a code other than "1"
                    // therefore leaves the table empty and the list shows the no-records alert.
                    db.delete("OutAttendance", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray result_arr = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < result_arr.length(); i++) {
                            JSONObject c = result_arr.getJSONObject(i);
                            values = new ContentValues();

                            // Server keys are mapped to the local column names; bus_in and bus_out
                            // land in BusIn_Status and BusOut_Status, which the list query and
                            // bindView read.
                            values.put("Att_Date", c.getString("att_date"));
                            values.put("Att_Month", c.getString("att_month"));
                            values.put("Class_Id", c.getString("class_id"));
                            values.put("Section_Id", c.getString("section_id"));
                            values.put("Stu_Id", c.getString("student_id"));
                            values.put("Stu_Name",c.getString("student_name"));
                            values.put("In_Status",c.getString("in_status"));
                            values.put("Out_Status",c.getString("out_status"));
                            values.put("BusIn_Status",c.getString("bus_in"));
                            values.put("photo",c.getString("photo"));
                            values.put("roll_number",c.getString("roll_number"));
                            values.put("BusOut_Status",c.getString("bus_out"));
                            db.insert("OutAttendance", null, values);
                            Log.e("DB","Inserted");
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
     * Binds each OutAttendance row from the cursor to an item_out_attendance view and wires that
     * row's Out button.
     */
    private class MyAdapter extends ResourceCursorAdapter {

        public MyAdapter(Context context, Cursor cursor) {
            super(context, R.layout.item_out_attendance, cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.item_out_attendance, parent, false);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            final TextView name = (TextView) view.findViewById(R.id.ItemLblStudentName);
            final TextView roll = (TextView) view.findViewById(R.id.ItemLblStudentRoll);
            final ImageView profileImage = (ImageView) view.findViewById(R.id.studentImage);

            final ImageView busInImage = (ImageView) view.findViewById(R.id.BusInImage);
            final ImageView busOutImage = (ImageView) view.findViewById(R.id.BusOutImage);
            Button btnOut = (Button) view.findViewById(R.id.Outbtn);

            // The font is loaded from assets again on every bind, not reused from tfRobo.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ROBOTO-LIGHT.TTF");
            final String strName = cursor.getString(cursor.getColumnIndex("Stu_Name"));
            final String strId = cursor.getString(cursor.getColumnIndex("Stu_Id"));
            name.setText(strName);
            name.setTypeface(tf);
            name.setTextSize(16);
            roll.setText("Roll Number:"+cursor.getString(cursor.getColumnIndex("roll_number")));
            roll.setTypeface(tf);
            roll.setTextSize(16);
            roll.getText().toString();
            String strBusInStatus = cursor.getString(cursor.getColumnIndex("BusIn_Status"));
            String strBusOutStatus = cursor.getString(cursor.getColumnIndex("BusOut_Status"));
            String photo = cursor.getString(cursor.getColumnIndex("photo"));

            // "1" shows the green marker, "2" the red one, and any other value the gray one;
            // BusOut_Status below is mapped the same way.
            if (strBusInStatus.equals("1")) {
                busInImage.setImageResource(R.mipmap.greenradiolist);
            } else if (strBusInStatus.equals("2")) {
                busInImage.setImageResource(R.mipmap.redradiolist);
            } else {
                busInImage.setImageResource(R.mipmap.grayradiolist);
            }




            if (strBusOutStatus.equals("1")) {
                busOutImage.setImageResource(R.mipmap.greenradiolist);
            } else if (strBusOutStatus.equals("2")) {
                busOutImage.setImageResource(R.mipmap.redradiolist);
            } else {
                busOutImage.setImageResource(R.mipmap.grayradiolist);
            }

            // The stored photo value is appended to the Config.studentimage prefix and Picasso
            // loads the result into the row's image asynchronously.
            String strImgPath = Config.studentimage + photo;
           Picasso.get()
                    .load(strImgPath)
                    .into(profileImage);

            // Views are reused by the list, so a new listener is set on each bind; it captures
            // this row's final name and id, not the cursor, whose position moves on.
            btnOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Name",strName);
                    Log.e("ID",strId);

                    // Both fields must be set before execute because postData reads them from the
                    // task's background thread.
                    Student_Name = strName;
                    Student_Id = strId;
                    new OutStudentIntoServer().execute();

                }
            });

        }


    }

    public class OutStudentIntoServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            // Cleared before each post so a failed call does not report the previous call's
            // success.
            outResponse = "";
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources()
                    .getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                postData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            authProgressDialog.dismiss();
            // After a detach the method returns early, skipping the toast and the refresh.
            if (!isAdded()) {
                return;
            }
            // Only a responsecode of "1" counts as success.
            if (outResponse.equals("1")) {
                Toast.makeText(getActivity(), getResources()
                        .getString(R.string.Data_Changed), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(getActivity(), getResources()
                        .getString(R.string.failed), Toast.LENGTH_SHORT)
                        .show();
            }
            // The list is fetched again whatever the outcome, so the rows reflect the server's
            // current report.
            new getStudentListFromServer().execute();
        }
    }

    public void postData() throws JSONException {
        try {
            String strResponse = null;
            // The single-argument URLEncoder.encode uses the platform's default encoding for the
            // id and name form values.
            strResponse = cc.sendPostData("Students_api/OutboxByTeacher", "student_id="
                    + URLEncoder.encode(this.Student_Id) + "&student_name=" + URLEncoder.encode(this.Student_Name));

            Log.e("response", strResponse);
            if (strResponse != null) {
                try {
                    JSONObject jsonObj = new JSONObject(strResponse);
                    // A reply without responsecode throws here; the exception is caught and
                    // outResponse stays "".
                    outResponse = jsonObj.getString("responsecode");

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
