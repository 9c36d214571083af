/*
 * Lets a supervisor choose one of their teachers and a month, then fetches and shows that
 * teacher's attendance for the month. When the view is created and the device is online, a
 * background task downloads the supervisor's teacher list into the local "teacherlist" table. When
 * that task finishes, the teacher spinner is filled from that table and the month spinner from
 * string resources. Spinner listeners restyle the spinners and store TeacherID and Month in
 * fields. The submit button checks both choices and starts a second task that caches the month's
 * rows in "TeacherAttendnanceReport" and then draws one card per cached row, with server codes
 * handed to the UI thread through the res and response fields.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.ProgressDialog;
import android.content.ContentValues;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class Attendance_History_FragmentSup extends Fragment {

    /**
     * Used for the online check before the first download and for every alert dialog shown by this
     * fragment.
     */
    CommonClass cc;
    /**
     * Opened in onCreateView and closed in onDestroyView; both background tasks write through
     * atthDb, so the database must stay open while a task runs.
     */
    DatabaseAdapter atthDa;
    SQLiteDatabase atthDb;
    /**
     * res and response carry the "responsecode" of the teacher-list and report replies from the
     * background thread to onPostExecute; TeacherID and Month are written by the spinner listeners
     * and read by getReport when building the report URL.
     */
    String res = "", TeacherID = "", Month = "", response = "";
    Spinner spnTeacher, spnMonth;
    LinearLayout historycontainerlayer, llDetails, llNoRecords;
    /**
     * Static and assigned only in inflateIntoLayout, so the static formatDate works only after
     * inflateIntoLayout has run at least once.
     */
    static SimpleDateFormat inSDF, outSDF;
    Button history_submit_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendance_history_fragment, container, false);

        atthDa = new DatabaseAdapter(getActivity());
        // A writable handle is needed because getTeacherList and getReport both delete and insert
        // rows.
        atthDb = atthDa.getWritableDatabase();
        cc = new CommonClass(getActivity());

        history_submit_btn = (Button) view.findViewById(R.id.history_submit_btn);
        spnTeacher = (Spinner) view.findViewById(R.id.spnTeacher);
        spnMonth = (Spinner) view.findViewById(R.id.spnMonth);
        historycontainerlayer = (LinearLayout) view.findViewById(R.id.historycontainerlayer);
        llDetails = (LinearLayout) view.findViewById(R.id.llDetailsInAttendanceHistorySup);
        llNoRecords = (LinearLayout) view.findViewById(R.id.llNoRecordsInAttendanceHistorySup);

        // Loaded once here and captured by both spinner listeners, which reapply it every time the
        // shown item changes.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

        // The teacher task is the only place that fills either spinner, so when offline both
        // spinners stay without adapters and the submit handler returns at its null check.
        if (cc.isOnline()) {
            new getTeacherFromServerForAtt().execute();
        } else {
            cc.showAlertForInternet();
        }

        spnTeacher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt entry that populateIntoSpinner adds first; choosing it
                // restores the default style and hides both the results panel and the no-records
                // panel. parent.getChildAt(0) is the view the spinner currently shows.
                if (spnTeacher.getSelectedItemPosition() == 0) {
                    spnTeacher.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);

                } else {
                    spnTeacher.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // Guards against the prompt text before parsing; TeacherID is not cleared when
                    // the prompt is picked again, so it keeps the last real choice.
                    if (!spnTeacher.getSelectedItem().toString().equals(getResources().getString(R.string.selectteacher))) {
                        // Entries have the form "emp_id - name", so the part before the first "-"
                        // is the id; for example "105 - name" splits to "105 " and trims to "105".
                        String[] parts = spnTeacher.getSelectedItem().toString().split("-");
                        TeacherID = parts[0].trim();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same prompt-at-position-0 rule as the teacher spinner, except that no result
                // panel is hidden here.
                if (spnMonth.getSelectedItemPosition() == 0) {
                    spnMonth.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    spnMonth.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    if (!spnMonth.getSelectedItem().toString().equals(getResources().getString(R.string.selectmonth))) {
                        // Month stores the localized month text exactly as displayed; getReport
                        // only adjusts its letter case before sending it.
                        Month = spnMonth.getSelectedItem().toString();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        history_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both spinners return null here until an adapter is set, which happens only after
                // a successful teacher-list download.
                if (spnTeacher.getSelectedItem() == null || spnMonth.getSelectedItem() == null) {
                    return;
                }
                String teacherS = spnTeacher.getSelectedItem().toString();
                String monthS = spnMonth.getSelectedItem().toString();
                // The teacher is checked before the month, so one press marks at most one spinner.
                // setError("") shows the error icon on the selected view, and the prompt text is
                // redrawn in red.
                if (teacherS.equals(getResources().getString(R.string.selectteacher)) || teacherS.equals("")) {
                    TextView errorText = (TextView) spnTeacher.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);
                    errorText.setText(getResources().getString(R.string.selectteacher));
                } else if (monthS.equals(getResources().getString(R.string.selectmonth)) || monthS.equals("")) {
                    TextView errorText1 = (TextView) spnMonth.getSelectedView();
                    errorText1.setError("");
                    errorText1.setTextColor(Color.RED);
                    errorText1.setText(getResources().getString(R.string.selectmonth));
                } else {
                    // Reached only when both spinners show a real entry; the report task then
                    // reads TeacherID and Month from the fields.
                    new getAttendanceReportFromServer().execute();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the helper opened in onCreateView; a task still running after this point would
        // be writing through atthDb.
        if (atthDa != null) {
            atthDa.close();
        }
    }

    /**
     * Runs on the background thread from getTeacherFromServerForAtt. It asks the server for the
     * teachers of the supervisor and school stored in PrefManager, rewrites the "teacherlist"
     * table, and leaves the reply code in res for onPostExecute.
     */
    private void getTeacherList() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String jsonText = jsonfunctions.makeServiceCall(Config.ip+"AllContactList_api/teachersListBySupervisor/supervisor_id/" + new PrefManager(getContext()).getEmp_id() + "/school_id/" + new PrefManager(getContext()).getSchool_id(), 1);
            if (jsonText != null) {
                try {
                    JSONObject urOV = new JSONObject(jsonText);
                    // The table is cleared as soon as the reply parses as JSON and before the code
                    // is checked, so any code other than "1" leaves it empty.
                    atthDb.delete("teacherlist", null, null);
                    // If the reply is null or not valid JSON, res keeps its earlier value, which
                    // is "" on the first run, and onPostExecute shows the no-teacher alert.
                    res = urOV.getString("responsecode");
                    if (urOV.getString("responsecode").equals("1")) {
                        JSONArray json_Data = urOV.getJSONArray("result_arr");
                        for (int i = 0; i < json_Data.length(); i++) {
                            JSONObject data_Data = json_Data.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("emp_id", data_Data.getString("emp_id"));
                            cv.put("name", data_Data.getString("name"));
                            cv.put("emp_type", data_Data.getString("emp_type"));
                            // Every downloaded teacher is stored with selected_teacher set to
                            // "false".
                            cv.put("selected_teacher", "false");
                            atthDb.insert("teacherlist", null, cv);
                            Log.e("Teacherlist", "DataInserted");
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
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
     * Runs on the UI thread after a "1" reply. It builds the prompt plus one "emp_id - name" entry
     * per cached row; with zero rows no adapter is set and the spinner keeps whatever it had.
     */
    void populateIntoSpinner() {
        Cursor c = atthDb.rawQuery("SELECT * FROM teacherlist", null);
        if (c.getCount() != 0) {
            List<String> clslist = new ArrayList<>();
            // The prompt must stay at index 0 because both the listener and the submit check rely
            // on that position and text.
            clslist.add(getResources().getString(R.string.selectteacher));
            if (c.moveToFirst()) {
                do {
                    clslist.add(c.getString(c.getColumnIndex("emp_id")) + " - " + c.getString(c.getColumnIndex("name")));
                } while (c.moveToNext());
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, clslist);
            spnTeacher.setAdapter(dataAdapter);
        }
        c.close();
    }

    /**
     * Builds thirteen entries: the prompt at index 0, then the twelve months in order, so position
     * n is month n.
     */
    void populateMonthIntoSpinner() {
        List<String> monthlist = new ArrayList<>();
        monthlist.add(getResources().getString(R.string.selectmonth));
        monthlist.add(getResources().getString(R.string.january));
        monthlist.add(getResources().getString(R.string.february));
        monthlist.add(getResources().getString(R.string.march));
        monthlist.add(getResources().getString(R.string.april));
        monthlist.add(getResources().getString(R.string.may));
        monthlist.add(getResources().getString(R.string.june));
        monthlist.add(getResources().getString(R.string.july));
        monthlist.add(getResources().getString(R.string.august));
        monthlist.add(getResources().getString(R.string.september));
        monthlist.add(getResources().getString(R.string.october));
        monthlist.add(getResources().getString(R.string.november));
        monthlist.add(getResources().getString(R.string.december));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, monthlist);
        spnMonth.setAdapter(dataAdapter);

    }

    /**
     * Runs on the background thread from getAttendanceReportFromServer. It downloads the selected
     * teacher's attendance for the chosen month and academic id and replaces the cached report
     * rows when the reply code is "1".
     */
    private void getReport() {
        String tSM = "";
        // Month must be non-empty here, because substring(0, 1) is outside the try. The text is
        // recased to an initial capital, for example "JANUARY" becomes "January".
        tSM = Month.substring(0, 1).toUpperCase() + Month.substring(1).toLowerCase();
        // Cleared before the call so that a failed or unreadable reply cannot reuse a "1" left by
        // an earlier submit and redraw old cards.
        response = "";
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String jsonText = jsonfunctions.makeServiceCall(Config.ip+"Attendance_api/teacherAttendanceHistory/teacher_id/" + TeacherID + "/selected_month/" + tSM + "/academic_id/" + new PrefManager(getContext()).getAc_Id(), 1);
            if (jsonText != null) {
                try {
                    JSONObject urOV = new JSONObject(jsonText);
                    response = urOV.getString("responsecode");
                    if (urOV.getString("responsecode").equals("1")) {
                        // Old rows are removed only on a "1" reply; otherwise they stay in the
                        // table, but onPostExecute does not draw them.
                        atthDb.delete("TeacherAttendnanceReport", null, null);
                        JSONArray json_Data = urOV.getJSONArray("result_arr");
                        for (int i = 0; i < json_Data.length(); i++) {
                            JSONObject data_Data = json_Data.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("att_id", data_Data.getString("att_id"));
                            cv.put("att_date", data_Data.getString("att_date"));
                            cv.put("att_month", data_Data.getString("att_month"));
                            cv.put("emp_id", data_Data.getString("emp_id"));
                            cv.put("emp_name", data_Data.getString("emp_name"));
                            cv.put("status", data_Data.getString("status"));
                            cv.put("in_status", data_Data.getString("in_status"));
                            cv.put("out_status", data_Data.getString("out_status"));
                            cv.put("in_time", data_Data.getString("in_time"));
                            cv.put("out_time", data_Data.getString("out_time"));
                            // Each array element becomes one row; a missing key throws
                            // JSONException and stops the loop, leaving the rows inserted before
                            // it.
                            atthDb.insert("TeacherAttendnanceReport", null, cv);
                            Log.e("TeacherAttendanceRport", "DataInserted");
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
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
     * Runs on the UI thread after a "1" reply and draws one card per cached report row. The
     * container is emptied first so repeated submits replace the cards instead of stacking them.
     */
    private void inflateIntoLayout() {
        historycontainerlayer.removeAllViews();
        String date, in_time, out_time;
        String status = "";
        // These assignments are what make the static formatDate usable, so they must come before
        // the first formatDate call in the loop below.
        inSDF = new SimpleDateFormat("yyyy-mm-dd");
        outSDF = new SimpleDateFormat("dd-mm-yyyy");
        Cursor c2 = atthDb.rawQuery("SELECT * FROM TeacherAttendnanceReport", null);
        if (c2.getCount() != 0) {
            if (c2.moveToFirst()) {
                do {
                    // Inflated without a parent and attached by addView at the end of each
                    // iteration.
                    final View cardView = getLayoutInflater().inflate(R.layout.attendance_history_card,
                            null);
                    TextView dateLabelTv = (TextView) cardView.findViewById(R.id.datevalueTv);
                    TextView statusLabelTv = (TextView) cardView.findViewById(R.id.statusvalueTv);
                    TextView in_timeLabelTv = (TextView) cardView.findViewById(R.id.intimevalueTv);
                    TextView out_timeLabelTv = (TextView) cardView.findViewById(R.id.outtimevalueTv);
                    TextView in_TLabelTv = (TextView) cardView.findViewById(R.id.intimeTv);
                    TextView out_TLabelTv = (TextView) cardView.findViewById(R.id.outtimeTv);

                    date = c2.getString(c2.getColumnIndex("att_date"));
                    status = c2.getString(c2.getColumnIndex("status"));
                    in_time = c2.getString(c2.getColumnIndex("in_time"));
                    out_time = c2.getString(c2.getColumnIndex("out_time"));
                    dateLabelTv.setText(formatDate(date));
                    // Empty, "null" or "0" hides the status label, "1" shows Present and the time
                    // rows, and any other value shows Absent and hides the time rows.
                    if (status.equals("") || status.equals(null) || status.equalsIgnoreCase("null")|| status.equals("0")){
                        statusLabelTv.setVisibility(View.GONE);
                    }else{
                        statusLabelTv.setVisibility(View.VISIBLE);
                        if (status.equals("1")) {
                            statusLabelTv.setText(getResources().getString(R.string.present));
                            statusLabelTv.setTextColor(getResources().getColor(R.color.green));
                            in_timeLabelTv.setVisibility(View.VISIBLE);
                            out_timeLabelTv.setVisibility(View.VISIBLE);
                            in_TLabelTv.setVisibility(View.VISIBLE);
                            out_TLabelTv.setVisibility(View.VISIBLE);
                        } else {
                            statusLabelTv.setText(getResources().getString(R.string.absent));
                            statusLabelTv.setTextColor(getResources().getColor(R.color.red));
                            in_timeLabelTv.setVisibility(View.GONE);
                            out_timeLabelTv.setVisibility(View.GONE);
                            in_TLabelTv.setVisibility(View.GONE);
                            out_TLabelTv.setVisibility(View.GONE);
                        }
                    }
                    // This check runs after the status branch and overrides it, so the in-time row
                    // is shown whenever in_time holds a real value, even for an Absent row.
                    if (in_time.equals("0") || in_time.equals(null) || in_time.equalsIgnoreCase("null") || in_time.equals("")) {
                        in_timeLabelTv.setVisibility(View.GONE);
                        in_TLabelTv.setVisibility(View.GONE);
                    } else {
                        in_timeLabelTv.setVisibility(View.VISIBLE);
                        in_TLabelTv.setVisibility(View.VISIBLE);
                        in_timeLabelTv.setText(in_time);
                    }
                    // Same rule for the out time: "0", "null" or empty hides the value and its
                    // label, and any other value is shown as received.
                    if (out_time.equals("0") || out_time.equals(null) || out_time.equalsIgnoreCase("null") || out_time.equals("")) {
                        out_timeLabelTv.setVisibility(View.GONE);
                        out_TLabelTv.setVisibility(View.GONE);
                    }else {
                        out_timeLabelTv.setVisibility(View.VISIBLE);
                        out_TLabelTv.setVisibility(View.VISIBLE);
                        out_timeLabelTv.setText(out_time);
                    }

                    historycontainerlayer.addView(cardView);
                } while (c2.moveToNext());
            }
        }
        c2.close();
    }

    /**
     * Rewrites a date from the inSDF pattern to the outSDF pattern, which moves the year from
     * first place to last. A null input or a string that inSDF cannot parse gives "".
     */
    public static String formatDate(String date) {
        String inputDateStr = date;
        Date da = null;
        try {
            if (inputDateStr != null) {
                da = inSDF.parse(inputDateStr);
                return outSDF.format(da);

            } else {
                return "";
            }
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Shows a blocking progress dialog, runs getReport off the UI thread, then shows either the
     * cards or the no-records panel.
     */
    private class getAttendanceReportFromServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so the user cannot leave it until
            // onPostExecute dismisses it.
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.retrieving_attendance_report), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            getReport();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // response holds the responsecode parsed from this submit's reply, or "". Only "1" draws
            // the cards from the cache table.
            if (response.equals("1")) {
                inflateIntoLayout();
                llDetails.setVisibility(View.VISIBLE);
                llNoRecords.setVisibility(View.GONE);
            } else {
                // Any other code, including "" after a network or parse failure, hides the details
                // panel and shows the no-records panel.
                llDetails.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Started once from onCreateView when online. It downloads the teacher list in the background
     * and fills both spinners when it finishes.
     */
    private class getTeacherFromServerForAtt extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.retrievong_teacher), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            getTeacherList();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // The month spinner is filled only on this path, so a failed teacher download leaves
            // both spinners empty.
            if (res.equals("1")) {
                populateIntoSpinner();
                populateMonthIntoSpinner();
            } else {
                // Shown for any code other than "1", including the case where the reply could not
                // be read at all.
                cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.noteacher));
            }
        }
    }
}
