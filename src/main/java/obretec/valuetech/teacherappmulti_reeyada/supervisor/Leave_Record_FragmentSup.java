/*
 * Shows leave records for one class and section over a chosen date range, using a local SQLite
 * database as a cache between the server and the screen. On creation a background task downloads
 * the class list and the class-section rows for the stored employee id, then fills the class
 * spinner from those rows. Choosing a class looks up its id and fetches that class's sections into
 * the section spinner, and choosing a section resolves its id. The two date buttons share one date
 * dialog that writes back through static fields. Submit validates every input, downloads the leave
 * list into a table, and rebuilds the result list from it.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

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
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * Views, the database handle and every listener are set up in onCreateView. The nested AsyncTasks
 * call this instance's fetch and populate methods, so they depend on the same db handle and
 * spinner fields.
 */
public class Leave_Record_FragmentSup extends Fragment {

    Spinner spnclass, spnsection;
    /**
     * Static so the nested static SelectDateFragment can write the picked date straight into them.
     * They hold the buttons from the most recent onCreateView call of this fragment.
     */
    static Button fromdatebtn, todatebtn;
    Button btnSubmitInLeaveAccepted;
    LinearLayout llLeaveApprovedLst, llDetails, llNoRecords;

    /**
     * Class_Id and section_id are set by the spinner listeners from local tables and sent as path
     * segments in the leave request. They stay empty strings until a lookup finds a matching row.
     */
    String strTitle = "", Class_Id = "", section_id = "";
    String strSelectedDate;
    /**
     * One writable handle, opened in onCreateView. It is shared by the UI-thread listeners and by
     * the fetch methods that run in doInBackground.
     */
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    /**
     * Static for the same reason as the date buttons: SelectDateFragment formats its dates through
     * this instance.
     */
    static CommonClass cc;
    private Calendar cal;
    private int day;
    private int month;
    private int year;
    String responses = "";
    /**
     * Reapplied to the selected spinner text on every selection change, along with size and
     * colour.
     */
    Typeface tfRobo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.leave_recodes, container, false);

        dbh = new DatabaseAdapter(getActivity());
        // The handle must be open before the class fetch below starts, because that task writes to
        // the database in the background.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(getActivity());

        cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);

        spnclass = (Spinner) rootView.findViewById(R.id.spnleaveacSelectClass);
        spnsection = (Spinner) rootView.findViewById(R.id.spnleaveSelectSection);

        fromdatebtn = (Button) rootView.findViewById(R.id.btnFromDateInLeaveAccepted);
        todatebtn = (Button) rootView.findViewById(R.id.btnToDateInLeaveAccepted);
        btnSubmitInLeaveAccepted = (Button) rootView.findViewById(R.id.btnSubmitInLeaveAccepted);
        llLeaveApprovedLst = (LinearLayout) rootView.findViewById(R.id.llLeaveApprovedLst);
        llDetails = (LinearLayout) rootView.findViewById(R.id.llDetailsInLeaveRecodes);
        llNoRecords = (LinearLayout) rootView.findViewById(R.id.llNoRecordsInLeaveRecodes);

        // For Custom Text Style
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/ADAM.CG PRO.OTF");
        tfRobo = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

        // The class list is fetched only when online. Offline, only the internet alert is shown,
        // and this code sets no adapter on either spinner.
        if (cc.isOnline()) {
            new getClassesFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }

        //select sections and class Listener
        spnclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is the placeholder label that populateClass and populateSections put
                // first. Choosing it restores the default style and hides both the details area
                // and the no-records panel.
                if (spnclass.getSelectedItemPosition() == 0) {
                    spnclass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parentView.getChildAt(0)).setTextSize(18);
                    ((TextView) parentView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                } else {
                    spnclass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parentView.getChildAt(0)).setTextSize(18);
                    ((TextView) parentView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // Maps the shown class name back to its id through the same ClassSection rows
                    // that filled this spinner. If several rows share the name, the first row's
                    // class_id is used; if none match, Class_Id keeps its earlier value and no
                    // section fetch starts.
                    Cursor clsIds = db.rawQuery("SELECT * FROM ClassSection WHERE class_name=?", new String[]{spnclass.getSelectedItem().toString()});
                    if (clsIds.getCount() != 0) {
                        clsIds.moveToFirst();
                        // This id is passed to the section fetch, which replaces the sections
                        // table and then the section spinner's adapter.
                        Class_Id = clsIds.getString(clsIds.getColumnIndex("class_id"));
                        //for sections
                        new getSectionsFromServer().execute(Class_Id);
                    }
                    clsIds.close();

                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        spnsection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Choosing the placeholder only resets the style; section_id is not cleared here.
                if (spnsection.getSelectedItemPosition() == 0) {
                    spnsection.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parentView.getChildAt(0)).setTextSize(18);
                    ((TextView) parentView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    spnsection.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parentView.getChildAt(0)).setTextSize(18);
                    ((TextView) parentView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // Filters on the current Class_Id as well as the shown name. When no row
                    // matches, section_id keeps its earlier value.
                    Cursor sessions = db.rawQuery("SELECT * FROM sections WHERE name=? AND class_id=?", new String[]{spnsection.getSelectedItem().toString(), Class_Id});
                    if (sessions.getCount() != 0) {
                        sessions.moveToFirst();
                        section_id = sessions.getString(sessions.getColumnIndex("section_id"));
                    }
                    sessions.close();
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        fromdatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the shared date dialog which button to fill: 1 for the from-date here, 2
                // for the to-date below.
                whichDateButton = 1;
                // A new dialog is created on each press. It opens on the current date, not on the
                // date already shown on the button.
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        todatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whichDateButton = 2;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });


        btnSubmitInLeaveAccepted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    // Checks run in this order and stop at the first failure: class placeholder,
                    // section placeholder or empty text, unset from-date, unset to-date, then the
                    // date order. Each failure marks its control in red instead of fetching.
                    if (spnclass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))) {
                        TextView errorText3 = (TextView) spnclass.getSelectedView();
                        errorText3.setError("");
                        errorText3.setTextColor(Color.RED);
                        errorText3.setText(getResources().getString(R.string.select_class));
                    } else if (spnsection.getSelectedItem().toString().equals(getResources().getString(R.string.select_section)) || spnsection.getSelectedItem().toString().equals("")) {
                        TextView errorText3 = (TextView) spnsection.getSelectedView();
                        errorText3.setError("");
                        errorText3.setTextColor(Color.RED);
                        errorText3.setText(getResources().getString(R.string.select_section));
                    } else {
                        // A date button that was never set still shows its label text, so matching
                        // the label detects that no date was picked.
                        if (fromdatebtn.getText().toString().equals(getResources().getString(R.string.from_date))) {
                            fromdatebtn.setError("");
                            fromdatebtn.setText(getResources().getString(R.string.from_date));
                            fromdatebtn.setTextColor(Color.RED);
                        } else if (todatebtn.getText().toString().equals(getResources().getString(R.string.to_date))) {
                            todatebtn.setError("");
                            todatebtn.setText(getResources().getString(R.string.to_date));
                            todatebtn.setTextColor(Color.RED);
                        } else if (cc.compareDates(fromdatebtn.getText().toString(), todatebtn.getText().toString()) == 1) {
                            todatebtn.setText(getResources().getString(R.string.to_date));
                            cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.end_date_less));
                        } else {
                            // Only reached when every check passes. getPendingLeaves then reads
                            // Class_Id, section_id and both button texts on the background thread.
                            new getLeaveFromServer().execute();
                        }

                    }
                } else {
                    cc.showAlertForInternet();
                }

            }
        });
        return rootView;
    }

    /**
     * Runs on the background thread of getClassesFromServer. It downloads the classes for the
     * branch and division ids stored in PrefManager and rewrites the Classes table with one row
     * per result element.
     */
    void getClasses() {
        try {
            // Creating Object and call service handler class
            // to make a request
            Jsonfunctions sh = new Jsonfunctions();

            // Making a request to url and getting a response
            String url = Config.ip + "Classes_api/classes/branch_id/" + new PrefManager(getContext()).getBranch_id() + "/division_id/" + new PrefManager(getContext()).getDivision_id();
            String jsonStr = sh.makeServiceCall(url, 1);

            if (jsonStr != null) {

                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // The delete comes after the body parses but before the response code is
                    // checked. Any code other than 1 therefore leaves the table empty, while a
                    // body that fails to parse throws first and keeps the old rows.
                    db.delete("Classes", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {

                        JSONArray res_ar = jsonObject.getJSONArray("result_arr");

                        for (int i = 0; i < res_ar.length(); i++) {
                            JSONObject obj = res_ar.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            cv.put("Class_Id", obj.getString("class_id"));
                            cv.put("Class_Name", obj.getString("name"));
                            db.insert("Classes", null, cv);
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
     * Called with the class id chosen in the class spinner. The sections table is cleared and
     * refilled, so after each call it holds only the rows from that one response.
     */
    void getSections(String clsid) {
        try {
            // Creating Object and call service handler class
            // to make a request
            Jsonfunctions sh = new Jsonfunctions();

            // Making a request to url and getting a response
            String url = Config.ip + "Classes_api/sections/class_id/" + clsid;
            String jsonStr = sh.makeServiceCall(url, 1);

            if (jsonStr != null) {

                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    db.delete("sections", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {

                        JSONArray res_ar = jsonObject.getJSONArray("result_arr");

                        for (int i = 0; i < res_ar.length(); i++) {
                            JSONObject obj = res_ar.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            cv.put("section_id", obj.getString("section_id"));
                            cv.put("name", obj.getString("name"));
                            cv.put("class_id", obj.getString("class_id"));
                            db.insert("sections", null, cv);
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
     * Class names come from ClassSection, not from Classes, so only classes in the employee's
     * class-section rows are offered. DISTINCT collapses rows that repeat a class for several
     * sections. With no rows, no adapter is set and the spinner stays as it was.
     */
    void populateClass() {
        Cursor clase = db.rawQuery("SELECT DISTINCT class_name FROM ClassSection", null);
        if (clase.getCount() != 0) {
            List<String> values = new ArrayList<String>();
            // The label goes first so that position 0 is the placeholder that both the listener
            // and the submit check test for.
            values.add(getResources().getString(R.string.select_class));
            clase.moveToFirst();
            do {
                values.add(clase.getString(clase.getColumnIndex("class_name")));
            } while (clase.moveToNext());

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, values);

            spnclass.setAdapter(adapter);
        }

    }

    /**
     * Takes every row of sections with no class filter. It depends on getSections having just
     * replaced the table with the response for the chosen class.
     */
    void populateSections() {
        Cursor section = db.rawQuery("SELECT * FROM sections", null);
        if (section.getCount() != 0) {
            List<String> values = new ArrayList<String>();
            values.add(getResources().getString(R.string.select_section));
            section.moveToFirst();
            do {
                values.add(section.getString(section.getColumnIndex("name")));
            } while (section.moveToNext());

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, values);

            // Setting a new adapter resets the selection to the placeholder at position 0.
            spnsection.setAdapter(adapter);
        }

    }

    /**
     * Runs on the UI thread after getPendingLeaves has refilled leaveaccepted. Removing the old
     * views first keeps repeated submits from stacking results under one another.
     */
    void viewApprovedLeaves() {
        llLeaveApprovedLst.removeAllViews();

        Cursor lvAck = db.rawQuery("SELECT * FROM leaveaccepted", null);

        if (lvAck.getCount() != 0) {
            llLeaveApprovedLst.setVisibility(View.VISIBLE);
            lvAck.moveToFirst();
            do {

                // One item view is inflated per row, without a parent, and appended to the list
                // below.
                View view = getActivity().getLayoutInflater().inflate(R.layout.item_leave_accepted, null);

                TextView tvRejectReason = (TextView) view.findViewById(R.id.ItemLblrejectReason);
                TextView tvAcceptReason = (TextView) view.findViewById(R.id.ItemLblacceptReason);
                TextView tvStudentName = (TextView) view.findViewById(R.id.ItemLblStudentName);
                TextView tvNoOfDays = (TextView) view.findViewById(R.id.ItemLblNoofDays);
                TextView tvStatus = (TextView) view.findViewById(R.id.ItemLblStatus);
                TextView tvFromDate = (TextView) view.findViewById(R.id.ItemLblFromdate);
                TextView tvToDate = (TextView) view.findViewById(R.id.ItemLblTodate);
                TextView tvStatusResult = (TextView) view.findViewById(R.id.ItemLblStatusResult);
                TextView tvRejectHeaderReason = (TextView) view.findViewById(R.id.ItemLblRejectHeaderReason);

                LinearLayout llGradient = (LinearLayout) view.findViewById(R.id.ItemLLGradientInLeaveAccepted);

                Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

                //value textviews...

                tvStudentName.setText(lvAck.getString(lvAck.getColumnIndex("student_name")));
                tvNoOfDays.setText(lvAck.getString(lvAck.getColumnIndex("no_of_days")));
                tvFromDate.setText(lvAck.getString(lvAck.getColumnIndex("from_date")));
                tvToDate.setText(lvAck.getString(lvAck.getColumnIndex("to_date")));
                tvAcceptReason.setText(lvAck.getString(lvAck.getColumnIndex("reason")));

                tvStatus.setText(getResources().getString(R.string.status) + " : ");


                // The status code selects the label and card colour. Any value other than 2 or 3
                // looks the same as 1, and only 3 shows the reject reason and its header.
                String status = lvAck.getString(lvAck.getColumnIndex("status"));
                Log.e("Status", status);

                if (status.equals("1")) {//Pending
                    tvStatusResult.setText(getResources().getString(R.string.pending));
                    llGradient.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                    tvRejectReason.setVisibility(View.GONE);
                    tvRejectHeaderReason.setVisibility(View.GONE);
                } else if (status.equals("2")) {//Accepted
                    tvStatusResult.setText(getResources().getString(R.string.accepted));
                    llGradient.setBackground(getResources().getDrawable(R.drawable.gradient_color_tray));
                    tvRejectReason.setVisibility(View.GONE);
                    tvRejectHeaderReason.setVisibility(View.GONE);
                } else if (status.equals("3")) {//Rejected
                    tvStatusResult.setText(getResources().getString(R.string.rejected));
                    llGradient.setBackground(getResources().getDrawable(R.drawable.gradient_color_red));
                    tvRejectReason.setText(lvAck.getString(lvAck.getColumnIndex("reject_reason")));

                    tvRejectReason.setVisibility(View.VISIBLE);
                    tvRejectHeaderReason.setVisibility(View.VISIBLE);
                } else {
                    tvStatusResult.setText(getResources().getString(R.string.pending));
                    llGradient.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                    tvRejectReason.setVisibility(View.GONE);
                    tvRejectHeaderReason.setVisibility(View.GONE);
                }

                llLeaveApprovedLst.addView(view);

            } while (lvAck.moveToNext());
            // The details area is shown and the empty panel hidden only when at least one row was
            // drawn.
            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
        } else {
            llLeaveApprovedLst.setVisibility(View.GONE);
            llDetails.setVisibility(View.GONE);
            // An empty table, including one emptied by a response code other than 1, ends up here.
            llNoRecords.setVisibility(View.VISIBLE);


        }
    }

    /**
     * Builds the leave-list request from the two date button texts, URL-encoded as UTF-8.
     * Class_Id, section_id and the stored ac id are appended as they are. The result replaces the
     * leaveaccepted table, which viewApprovedLeaves then reads.
     */
    void getPendingLeaves() {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            String url = Config.ip + "Attendance_api/LeaveAcceptedListForTeacher/from_date/" + URLEncoder.encode(fromdatebtn.getText().toString(), "UTF-8") +
                    "/to_date/" + URLEncoder.encode(todatebtn.getText().toString(), "UTF-8") + "/class_id/" + Class_Id + "/section_id/" + section_id + "/ac_id/" + new PrefManager(getContext()).getAc_Id();

            String jsonStr = sh.makeServiceCall(url, 1);

            Log.e("Json", String.valueOf(jsonStr));

            if (jsonStr != null) {

                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Cleared after parsing and before the code check, so a response code other
                    // than 1 leads to the no-records panel.
                    db.delete("leaveaccepted", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {

                        Log.e("Json", jsonObject.toString());

                        JSONArray res_ar = jsonObject.getJSONArray("result_arr");

                        for (int i = 0; i < res_ar.length(); i++) {


                            JSONObject obj = res_ar.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            // Every field is read with getString, so an element missing any of
                            // these keys throws JSONException. That ends the loop, and the rows
                            // inserted before it stay in the table.
                            cv.put("student_name", obj.getString("student_name"));
                            cv.put("student_id", obj.getString("student_id"));
                            cv.put("from_date", obj.getString("from_date"));
                            cv.put("to_date", obj.getString("to_date"));
                            cv.put("no_of_days", obj.getString("no_of_days"));
                            cv.put("reason", obj.getString("reason"));
                            cv.put("applied_on", obj.getString("applied_on"));
                            cv.put("status", obj.getString("status"));
                            cv.put("reject_reason", obj.getString("reject_reason"));
                            db.insert("leaveaccepted", null, cv);


                            Log.e("DB", "inserted");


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
     * Runs getPendingLeaves off the UI thread behind a progress dialog that cannot be cancelled,
     * then draws the result on the UI thread.
     */
    public class getLeaveFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getPendingLeaves();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            authProgressDialog.dismiss();
            // The fragment can be detached while the request runs. viewApprovedLeaves needs
            // getActivity and resources, so drawing is skipped in that case.
            if (isAdded()) {
                viewApprovedLeaves();
            }
        }
    }

    /**
     * A static nested dialog holds no reference to the fragment instance. It reaches the buttons,
     * cc and whichDateButton only through the static fields.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePickerDialog counts months from 0, so 1 is added: the first month arrives as 0
            // and is passed on as 1.
            populateSetDate(year, month + 1, day);
        }

        public void populateSetDate(int year, int month, int day) {
            // The parts are joined without zero padding, for example month 3 and day 5 give
            // year-3-5, which the yyyy-M-d pattern accepts. Locale.ENGLISH keeps parsing
            // independent of the device language.
            String curDate = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
            Date dt1 = null;
            try {
                dt1 = format1.parse(curDate);
                System.out.println(dt1);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The parsed Date goes to cc.formatDateToString with the pattern yyyy-MM-dd. The
            // returned text becomes the button label and is later sent in the request.
            String formattedDate = cc.formatDateToString(dt1, "yyyy-MM-dd", null);

            // Any value other than 1 fills the to-date button.
            if (whichDateButton == 1) {
                fromdatebtn.setText(formattedDate);
                fromdatebtn.setTextColor(getResources().getColor(R.color.themeColor));
                fromdatebtn.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                fromdatebtn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                // Clearing the error removes the marking set by the submit checks. The theme
                // colour set above replaces their red text.
                fromdatebtn.setError(null);
            } else {
                todatebtn.setText(formattedDate);
                todatebtn.setTextColor(getResources().getColor(R.color.themeColor));
                todatebtn.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                todatebtn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                todatebtn.setError(null);
            }
        }

    }

    /**
     * Shared by the two button listeners and SelectDateFragment, and static because the dialog
     * class is static. It keeps the last button pressed until the next press.
     */
    static int whichDateButton;

    /**
     * Started from onCreateView when online. It downloads classes and class-section rows in that
     * order on one background thread, then fills the class spinner from ClassSection.
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getClasses();
                // populateClass reads ClassSection, so this download has to finish before
                // onPostExecute runs; keeping both calls in doInBackground ensures that.
                getClassSection();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            authProgressDialog.dismiss();
            // Skips touching views and resources when the fragment was detached during the
            // download.
            if (isAdded()) {
                populateClass();
            }
        }
    }

    /**
     * Downloads the class-section rows for the employee id stored in PrefManager and rewrites
     * ClassSection. That table backs the class spinner, the class-id lookup and the class names
     * shown.
     */
    private void getClassSection() {//GET BY SUPERVISOR ID

        try {

            Jsonfunctions sh = new Jsonfunctions();
            String url = Config.ip + "Classes_api/classSectionForSupervisor/supervisor_id/" + new PrefManager(getContext()).getEmp_id();

            String jsonStr = sh.makeServiceCall(url, 1);

            if (jsonStr != null) {

                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Old rows are removed once the body parses, so a response code other than 1
                    // leaves the class spinner without entries on the next populateClass.
                    db.delete("ClassSection", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {
                        responses = jsonObject.getString("responsecode");

                        JSONArray res_ar = jsonObject.getJSONArray("result_arr");

                        for (int i = 0; i < res_ar.length(); i++) {

                            JSONObject obj = res_ar.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            if (!obj.getString("section_id").equals("") || !obj.getString("section_id").equalsIgnoreCase("NULL") || obj.getString("section_id") != null) {
                                cv.put("section_id", obj.getString("section_id"));
                            }
                            if (!obj.getString("section_name").equals("") || !obj.getString("section_name").equalsIgnoreCase("NULL") || obj.getString("section_name") != null) {
                                cv.put("section_name", obj.getString("section_name"));
                            }
                            if (!obj.getString("class_id").equals("") || !obj.getString("class_id").equalsIgnoreCase("NULL") || obj.getString("class_id") != null) {
                                cv.put("class_id", obj.getString("class_id"));
                            }
                            if (!obj.getString("teacher_id").equals("") || !obj.getString("teacher_id").equalsIgnoreCase("NULL") || obj.getString("teacher_id") != null) {
                                cv.put("teacher_id", obj.getString("teacher_id"));
                            }
                            if (!obj.getString("class_name").equals("") || !obj.getString("class_name").equalsIgnoreCase("NULL") || obj.getString("class_name") != null) {
                                cv.put("class_name", obj.getString("class_name"));
                            }
                            if (!obj.getString("teacher_name").equals("") || !obj.getString("teacher_name").equalsIgnoreCase("NULL") || obj.getString("teacher_name") != null) {
                                cv.put("teacher_name", obj.getString("teacher_name"));
                            }

                            // One ClassSection row is inserted per element of result_arr, each
                            // carrying both class and section fields.
                            db.insert("ClassSection", null, cv);
                            Log.e("ClassSection", "DataInserted");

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
     * Takes the class id as its only argument, read as id[0], and shows a non-cancelable
     * retrieving message while getSections runs.
     */
    private class getSectionsFromServer extends AsyncTask<String, String, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(String... id) {
            getSections(id[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Uses getContext for the dialog, where the other tasks use getActivity.
            authProgressDialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.retrieveClass), true, false);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            authProgressDialog.dismiss();
            // Replaces the section spinner's adapter, which resets its selection to the
            // placeholder at position 0, while the fragment is still added.
            if (isAdded()) {
                populateSections();
            }
        }
    }

}
