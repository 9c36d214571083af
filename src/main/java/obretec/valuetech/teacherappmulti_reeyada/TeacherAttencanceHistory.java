/*
 * Shows one teacher's attendance for a month picked from a spinner. Picking any entry except the
 * first stores the spinner position as the month number. If the device is online, it then starts a
 * background task that queries the server, replaces the AttendanceHistory table with the reply and
 * redraws one row view per stored record. The table carries data from the background fetch to the
 * drawing on the UI thread, so the fetch must finish before populateAttendance reads it. The first
 * spinner entry only resets the spinner's look and hides both the records panel and the no-records
 * panel.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class TeacherAttencanceHistory extends Fragment {
    Spinner spnAttendanceHistory;
    TextView no_attendanceTv;
    LinearLayout contentlayer, llDetails, llNoRecords;
    Typeface tfRobo;
    SQLiteDatabase Thdb;
    DatabaseAdapter Thdbh;
    /**
     * Taken from the first row of the user table in onCreateView. If that table has no rows it
     * stays empty, and the request path then has nothing between "teacher_id/" and the next slash.
     */
    String Teacher_Id = "";
    /**
     * Holds the spinner position as text, e.g. the fourth entry (position 3) gives "3". It is set
     * before each fetch and read by getAttendance when it builds the request path.
     */
    String SelectedMonth = "";
    CommonClass cc;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.teacher_attendance_history, container, false);
        spnAttendanceHistory = rootView.findViewById(R.id.spnAttendanceHistory);
        contentlayer = rootView.findViewById(R.id.contentlayer);
        no_attendanceTv = rootView.findViewById(R.id.no_attendanceTv);
        llDetails = rootView.findViewById(R.id.llDetailsInTeacherAttendanceHistory);
        llNoRecords = rootView.findViewById(R.id.llNoRecordsInTeacherAttendanceHistory);
        Thdbh = new DatabaseAdapter(getActivity());
        // One writable connection serves the user lookup here and the history table writes and
        // reads below.
        Thdb = Thdbh.getWritableDatabase();
        cc = new CommonClass(getActivity());
        Cursor cur = Thdb.rawQuery("SELECT * FROM user", null);
        if (cur.getCount() != 0) {
            cur.moveToFirst();
            Teacher_Id = cur.getString(cur.getColumnIndex("Teacher_Id"));
        }
        // Applied to the spinner's shown item on every selection, in both branches of the
        // listener.
        tfRobo = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

        spnAttendanceHistory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                // Position 0 counts as no month chosen: nothing is fetched and both panels are
                // hidden.
                if (spnAttendanceHistory.getSelectedItemPosition() == 0) {
                    // The shown item is taken as the spinner's first child and cast to TextView,
                    // so the spinner's item layout must be a TextView.
                    spnAttendanceHistory.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) arg0.getChildAt(0)).setTextSize(18);
                    ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                } else {
                    spnAttendanceHistory.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) arg0.getChildAt(0)).setTextSize(18);
                    ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    SelectedMonth = String.valueOf(spnAttendanceHistory.getSelectedItemPosition());
                    // When offline only an alert is shown, and the panels keep whatever the
                    // previous pick drew.
                    if (cc.isOnline()){
                        new getTeacherAttendanceHistoryFromServer().execute();
                    }else cc.showAlertForInternet();
                }

            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        return rootView;
    }
    /**
     * Runs getAttendance off the UI thread behind a progress dialog the user cannot cancel, then
     * draws the stored rows back on the UI thread.
     */
    private class getTeacherAttendanceHistoryFromServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            getAttendance();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            authProgressDialog.dismiss();
            // Drawing needs getActivity and getResources, which need an attached fragment, so it
            // is skipped if the fragment was detached while the request ran.
            if (!isAdded()) return;
            // Runs even if the fetch failed. The table was emptied first, so no rows of the
            // previous pick are drawn.
            populateAttendance();
        }

    }

    /**
     * Fetches the chosen month for Teacher_Id and the id from PrefManager.getAc_Id, and rewrites
     * the AttendanceHistory table. It returns nothing, so that table is its only output.
     */
    private void getAttendance() {
        try {
            Jsonfunctions api = new Jsonfunctions();
            String qstatus = api.makeServiceCall(Config.ip + "Attendance_api/teacherAttendanceHistory/teacher_id/" + Teacher_Id +
                    "/selected_month/" + SelectedMonth + "/academic_id/" + new PrefManager(getActivity()).getAc_Id(), 1);
            // Clears the table before the reply is checked. No reply, one that does not parse or
            // any code other than "1" leaves it empty, which leads to the no-records panel.
            Thdb.delete("AttendanceHistory", null, null);
            if (qstatus != null) {
                try {
                    JSONObject jsonObj = new JSONObject(qstatus);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray jsonarr = jsonObj.getJSONArray("result_arr");
                        // A record missing any of the keys read below throws JSONException, which
                        // ends the loop. Rows inserted before it stay in the table and are drawn.
                        for (int j = 0; j < jsonarr.length(); j++) {
                            JSONObject jsonchildnode = jsonarr.getJSONObject(j);
                            ContentValues values = new ContentValues();
                            values.put("att_id", jsonchildnode.getString("att_id"));
                            values.put("att_date", jsonchildnode.getString("att_date"));
                            // att_month stores the spinner's label rather than the number sent to
                            // the server. emp_name comes from preferences, not from the reply.
                            values.put("att_month", spnAttendanceHistory.getSelectedItem().toString());
                            values.put("emp_id", jsonchildnode.getString("emp_id"));
                            values.put("emp_name", new PrefManager(getActivity()).getEmp_name());
                            values.put("in_status", jsonchildnode.getString("in_status"));
                            values.put("out_status", jsonchildnode.getString("out_status"));
                            values.put("in_time", jsonchildnode.getString("in_time"));
                            values.put("out_time", jsonchildnode.getString("out_time"));
                            Thdb.insert("AttendanceHistory", null, values);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
                Log.e("ServiceHandler", "Couldn't get any data from the url");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from the table. With rows, it clears contentlayer, adds one inflated item
     * per row and shows the details panel; with none, it shows the no-records panel instead.
     */
    private void populateAttendance() {
        // Holds only the rows of the latest fetch; a failed fetch leaves it empty.
        Cursor curg = Thdb.rawQuery("SELECT * FROM AttendanceHistory", null);
        if (curg.getCount()!=0){
            curg.moveToFirst();
            // Cleared only when there are rows. When there are none, the old item views stay
            // inside the hidden details panel.
            contentlayer.removeAllViews();
            no_attendanceTv.setVisibility(View.GONE);
            // Times arrive as HH:mm:ss and are shown with the hour still in 24-hour form plus a
            // marker, so "14:05:00" shows as "14:05 PM".
            SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm a", Locale.ENGLISH);
            SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            do {
                View item_add = getActivity().getLayoutInflater().inflate(R.layout.item_attendance_history, null);
                TextView nameTv = item_add.findViewById(R.id.nameTv);
                TextView dateTv = item_add.findViewById(R.id.dateTv);
                TextView statusTv = item_add.findViewById(R.id.statusTv);
                TextView intimeTv = item_add.findViewById(R.id.intimeTv);
                TextView outtimeTv = item_add.findViewById(R.id.outtimeTvTv);
                LinearLayout llGradientInItemAttendanceHistory = item_add.findViewById(R.id.llGradientInItemAttendanceHistory);
                String name = curg.getString(curg.getColumnIndex("emp_name"));
                String date = curg.getString(curg.getColumnIndex("att_date"));
                String status = curg.getString(curg.getColumnIndex("in_status"));
                String intime = curg.getString(curg.getColumnIndex("in_time"));
                String outtime = curg.getString(curg.getColumnIndex("out_time"));

                nameTv.setText(name);
                dateTv.setText(date);
                // Both times share one try, so if in_time fails to parse, out_time is not set
                // either. Both then keep the item layout's default text.
                try {
                    intimeTv.setText(displayFormat.format(parseFormat.parse(intime)));
                    outtimeTv.setText(displayFormat.format(parseFormat.parse(outtime)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Only the exact string "1" counts as present; any other in_status is drawn as
                // absent with the red background.
                if (status.equals("1")) {
                    statusTv.setText(getResources().getString(R.string.present));
                    llGradientInItemAttendanceHistory.setBackground(getResources().getDrawable(R.drawable.gradient_color_tray));
                } else {
                    statusTv.setText(getResources().getString(R.string.absent));
                    llGradientInItemAttendanceHistory.setBackground(getResources().getDrawable(R.drawable.gradient_color_red));
                }
                contentlayer.addView(item_add);
            } while (curg.moveToNext());
            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
        }else{
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);
        }

    }

}
