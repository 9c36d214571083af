/*
 * Lets a supervisor pick a date, fetch from the server the classes that can be assigned or swapped
 * for one request, and assign a free or parallel period to them. Picking a date in the dialog
 * starts getTPTeacherClassDetailsFromServer. Its background step getTPTeacherClassDetails empties
 * and refills the SQLite tables tp_class_details_list and tp_teacher_details_list, then
 * populateDetails reads them on the UI thread and builds one row per class. An assign button posts
 * through postAssignClassToServer, and a response code of "1" triggers the same fetch again so the
 * rows are redrawn. The shared database handle lives from onCreateView to onDestroyView, and the
 * date label's text is the date sent to both server calls.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.DatePickerFragment;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class TeachPlanClassSwapFragmentSup extends Fragment {

    /**
     * Set in onAttach; used for progress dialogs, toasts and PrefManager lookups, including from
     * the assign button listeners.
     */
    Context con;
    LinearLayout llTpHolder;
    Button btnCreateSlots;
    TextView lblNoRecords, lblSelectDate;

    CommonClass cc;
    DatabaseAdapter dba;
    /**
     * Opened in onCreateView and shared by the background fetch, which writes the two cached
     * tables, and by populateDetails on the UI thread, which reads them.
     */
    SQLiteDatabase db;
    /**
     * Filled from the fragment arguments in onCreateView; if no arguments are given they stay null
     * and are concatenated as the text "null" into the request URL and the post body.
     */
    String str_request, str_class_id, str_section_id, str_subject_id, str_progress_id;

    @Override
    public void onAttach(Context cont) {
        super.onAttach(cont);
        con = cont;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the handle opened with getWritableDatabase in onCreateView, so a new view always
        // reopens it.
        db.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            // Clears whatever the host container already shows before this layout is inflated;
            // inflation uses attachToRoot false, so the returned view is attached by the fragment
            // framework.
            container.removeAllViews();
        }

        View v = inflater.inflate(R.layout.tp_swap_class_sup, container, false);
        dba = new DatabaseAdapter(getActivity());
        db = dba.getWritableDatabase();
        cc = new CommonClass(getActivity());

        llTpHolder = (LinearLayout) v.findViewById(R.id.llHolderInTpSwapClass);
        lblNoRecords = (TextView) v.findViewById(R.id.lblNoRecordsInTpSwapClass);
        lblSelectDate = (TextView) v.findViewById(R.id.lblSelectDateInTpSwapClass);
        btnCreateSlots = (Button) v.findViewById(R.id.btnAddExtraClassInTpSwapClass);
        ImageView btnBack = (ImageView) v.findViewById(R.id.btnBackInTpSwapClass);
        btnBack.setVisibility(View.VISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new TeachPlanSupervisorPendingListFragmentSup();
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Replaces the details container through this fragment's child manager with the
                // pending list screen.
                ft.replace(R.id.scTeachPlanDetails, fragment);
                ft.commit();
            }
        });

        if (getArguments() != null) {
            // The key "ex_id" is stored as the request id and later sent as request_id to both
            // endpoints.
            str_request = getArguments().getString("ex_id");
            str_class_id = getArguments().getString("class_id");
            str_section_id = getArguments().getString("section_id");
            str_subject_id = getArguments().getString("subject_id");
            str_progress_id = getArguments().getString("progress_id");
        }

        // The label defaults to today's date in zero-padded year-month-day form; English locale
        // keeps the digits Western because this text goes straight into the server requests.
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        lblSelectDate.setText(dateFormat.format(currentTime));

        // The dialog opens at once; the list is only fetched from the date-set callback, so
        // nothing is shown until a date is chosen.
        showDatePicker();

        // To Create the slots based on class-subject assignments.....
        btnCreateSlots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the request, subject, class and progress ids to the extra-class screen;
                // the section id read above is not passed on.
                Fragment fragment = new TeachPlanCreateExtraClassForSubjectFragmentSup();
                Bundle args = new Bundle();
                args.putString("ex_id", str_request);
                args.putString("subject_id", str_subject_id);
                args.putString("class_id", str_class_id);
                args.putString("progress_id", str_progress_id);
                fragment.setArguments(args);

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.scTeachPlanDetails, fragment);
                ft.commit();
            }
        });

        // Calendar Date Picker Listener....
        lblSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        // Starts empty; rows are added only by populateDetails after a fetch.
        llTpHolder.removeAllViews();

        return v;
    }

    /**
     * Posts the chosen slot and assignment to the createFreePeriodsAndAssign endpoint and returns
     * the server's "responsecode" string. It returns null when the response is null, the JSON
     * cannot be parsed or lacks that key, or any other exception is thrown. It runs from
     * doInBackground and reads the date label's current text.
     */
    String postAssignClass(String slot_times, String assigned_details) {
        String response = null;
        String result = "";
        try {
            // The body is form-style key=value pairs joined with '&'; the date comes from the
            // label, the ids from the fragment arguments, and slot_times and assigned_details from
            // the caller.
            String parameters = "date=" + lblSelectDate.getText().toString() +
                    "&subject_id=" + str_subject_id +
                    "&class_id=" + str_class_id +
                    "&section_id=" + str_section_id +
                    "&slot_times=" + slot_times +
                    "&request_id=" + str_request +
                    "&assigned_details=" + assigned_details +
                    "&progress_id=" + str_progress_id;
            response = cc.sendPostData("TeachPlan_api/createFreePeriodsAndAssign", parameters);

            if (response != null) {
                try {
                    JSONObject json_object = new JSONObject(response);
                    // getString throws JSONException when the key is missing, which is caught
                    // below and turns the result into null.
                    result = json_object.getString("responsecode");
                } catch (JSONException e1) {
                    result = null;
                    e1.printStackTrace();
                }
            } else {
                result = null;
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs postAssignClass off the UI thread; execute must be given exactly two strings, the slot
     * times first and the assigned details second.
     */
    public class postAssignClassToServer extends AsyncTask<String, Void, String> {

        ProgressDialog authProgressDialog;

        @Override
        protected String doInBackground(String... params) {
            String slot_times = params[0];
            String assigned_details = params[1];
            return postAssignClass(slot_times, assigned_details);
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user cannot dismiss it until onPostExecute
            // runs.
            authProgressDialog = ProgressDialog.show(con, "", getString(R.string.pls_wait), true, false);
        }

        @Override
        protected void onPostExecute(String resp) {
            // Dismissed before the getActivity check so the dialog never stays up after the
            // fragment has been detached.
            authProgressDialog.dismiss();
            if (getActivity() == null) return;
            // Only the code "1" counts as success; null or any other code shows the generic error
            // alert. On success the list is fetched again so the rows reflect the new assignment.
            if (resp != null && resp.equals("1")) {
                Toast.makeText(con, getString(R.string.updateed_success), Toast.LENGTH_SHORT).show();
                new getTPTeacherClassDetailsFromServer().execute();
            } else {
                cc.showAlertWithTitle(getString(R.string.alert), getString(R.string.went_wrong));
            }
        }
    }

    /**
     * Rebuilds the list from the cached tables: one inflated row per tp_class_details_list record,
     * each paired with the first tp_teacher_details_list record that has the same start and end
     * time. It touches views, so it must run on the UI thread; its only caller in this file is
     * onPostExecute of the fetch task. Any exception is printed and leaves the holder with
     * whatever rows were already added.
     */
    void populateDetails() {
        try {
            llTpHolder.removeAllViews();
            String sql_select = "SELECT * FROM tp_class_details_list";
            Cursor cursor = db.rawQuery(sql_select, null);
            // A detached fragment is handled like an empty table: the no-records label is shown
            // and the create-slots button hidden.
            if (cursor.getCount() != 0 && getActivity() != null) {

                lblNoRecords.setVisibility(View.GONE);
                btnCreateSlots.setVisibility(View.VISIBLE);

                // The count is non-zero here, so moving to the first row and looping with do-while
                // visits each record exactly once.
                cursor.moveToFirst();
                do {
                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    final View v = layoutInflater.inflate(R.layout.item_tp_swap_class, null);
                    TextView lblClassTime = (TextView) v.findViewById(R.id.lblClassTimeInTpSwapClassItem);
                    TextView lblClassTeacherName = (TextView) v.findViewById(R.id.lblClassTeacherNameInTpSwapClassItem);
                    TextView lblClassGrade = (TextView) v.findViewById(R.id.lblClassGradeInTpSwapClassItem);
                    TextView lblClassSection = (TextView) v.findViewById(R.id.lblClassSectionInTpSwapClassItem);
                    TextView lblClassSubject = (TextView) v.findViewById(R.id.lblClassSubjectInTpSwapClassItem);
                    ImageView lblClassDotStatus = (ImageView) v.findViewById(R.id.lblClassDotStatusInTpSwapClassItem);
                    TextView lblClassStatus = (TextView) v.findViewById(R.id.lblClassStatusInTpSwapClassItem);

                    TextView lblTeacherDetailsTime = (TextView) v.findViewById(R.id.lblTeacherTimeInTpSwapClassItem);
                    TextView lblTeacherDetailsName = (TextView) v.findViewById(R.id.lblTeacherNameInTpSwapClassItem);
                    TextView lblTeacherDetailsGrade = (TextView) v.findViewById(R.id.lblGradeInTpSwapClassItem);
                    TextView lblTeacherDetailsSection = (TextView) v.findViewById(R.id.lblSectionInTpSwapClassItem);
                    TextView lblTeacherDetailsSubject = (TextView) v.findViewById(R.id.lblSubjectInTpSwapClassItem);
                    ImageView lblTeacherDetailsDotStatus = (ImageView) v.findViewById(R.id.lblDotStatusInTpSwapClassItem);
                    TextView lblTeacherDetailsStatus = (TextView) v.findViewById(R.id.lblStatusInTpSwapClassItem);

                    final Button btnAssign = (Button) v.findViewById(R.id.btnAssignInTpSwapClassItem);
                    ImageView imgFree = (ImageView) v.findViewById(R.id.imgFreeInTpSwapClassItem);
                    LinearLayout llTeacherDetails = (LinearLayout) v.findViewById(R.id.llDetailInTpSwapClassItem);

                    final String class_subject_id = cursor.getString(cursor.getColumnIndex("subject_id"));
                    final String class_section_id = cursor.getString(cursor.getColumnIndex("section_id"));
                    String class_duration_begin = cursor.getString(cursor.getColumnIndex("start_time"));
                    String class_duration_end = cursor.getString(cursor.getColumnIndex("end_time"));
                    String class_teacher_name = cursor.getString(cursor.getColumnIndex("teacher_name"));
                    String class_grade_name = cursor.getString(cursor.getColumnIndex("class_name"));
                    String class_section_name = cursor.getString(cursor.getColumnIndex("section_name"));
                    String class_subject_name = cursor.getString(cursor.getColumnIndex("subject_name"));
                    String class_timestamp = cursor.getString(cursor.getColumnIndex("status_date"));
                    // The patterns describe a 24-hour input with seconds and a 12-hour output with
                    // an AM/PM marker.
                    String b_st_time = cc.stringToDate(class_duration_begin, "HH:mm:ss", "hh:mm a");
                    String b_ed_time = cc.stringToDate(class_duration_end, "HH:mm:ss", "hh:mm a");

                    lblClassTime.setText(String.format("%s - %s", b_st_time, b_ed_time));
                    lblClassTeacherName.setText(class_teacher_name);
                    lblClassGrade.setText(class_grade_name);
                    lblClassSection.setText(class_section_name);
                    lblClassSubject.setText(class_subject_name);

                    Date currentTime = Calendar.getInstance().getTime();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    // Compares the row's status_date with the current time in the same yyyy-MM-dd
                    // HH:mm:ss form; codes 1, 2 and 3 set the status dot and text, and any other
                    // value leaves them as the layout defines them.
                    int timeEval = cc.compareDates(class_timestamp, dateFormat.format(currentTime));
                    if (timeEval == 1) {
                        lblClassDotStatus.setImageResource(R.drawable.blue_rounded);  // 1 - Finished Early...
                        lblClassStatus.setText(getString(R.string.finishe_early));
                        lblClassStatus.setTextColor(getResources().getColor(R.color.tp_blue));
                    } else if (timeEval == 2) {
                        lblClassDotStatus.setImageResource(R.drawable.redround);     // 2- Delayed by...
                        lblClassStatus.setText(getString(R.string.delayed_by));
                        lblClassStatus.setTextColor(getResources().getColor(R.color.tp_delayed));
                        // Hides assign for a delayed class, but the visibility decided further
                        // down for the parallel period replaces this, so it stays hidden only when
                        // the subject and section match.
                        btnAssign.setVisibility(View.GONE);
                    } else if (timeEval == 3) {
                        lblClassDotStatus.setImageResource(R.drawable.green_rounded); // 3 - On Time...
                        lblClassStatus.setText(getString(R.string.upto_date));
                        lblClassStatus.setTextColor(getResources().getColor(R.color.tp_green));
                    }

                    // Setting the details of the parallel class.....
                    String sql_select_teacher_details = "SELECT * FROM tp_teacher_details_list WHERE start_time=? AND end_time=?";
                    // Matching is an exact string comparison on the stored start_time and
                    // end_time; only the first matching row is used.
                    Cursor cursor_teacher_details = db.rawQuery(sql_select_teacher_details, new String[]{class_duration_begin, class_duration_end});
                    if (cursor_teacher_details.getCount() != 0) {
                        cursor_teacher_details.moveToFirst();

                        llTeacherDetails.setVisibility(View.VISIBLE);
                        imgFree.setVisibility(View.GONE);

                        final String class_subject_id_new = cursor_teacher_details.getString(cursor_teacher_details.getColumnIndex("subject_id"));
                        final String class_section_id_new = cursor_teacher_details.getString(cursor_teacher_details.getColumnIndex("section_id"));
                        String class_duration_begin_teacher = cursor_teacher_details.getString(cursor_teacher_details.getColumnIndex("start_time"));
                        String class_duration_end_teacher = cursor_teacher_details.getString(cursor_teacher_details.getColumnIndex("end_time"));
                        String class_teacher_name_teacher = cursor_teacher_details.getString(cursor_teacher_details.getColumnIndex("teacher_name"));
                        String class_grade_name_teacher = cursor_teacher_details.getString(cursor_teacher_details.getColumnIndex("class_name"));
                        String class_section_name_teacher = cursor_teacher_details.getString(cursor_teacher_details.getColumnIndex("section_name"));
                        String class_subject_name_teacher = cursor_teacher_details.getString(cursor_teacher_details.getColumnIndex("subject_name"));
                        String class_timestamp_teacher = cursor_teacher_details.getString(cursor_teacher_details.getColumnIndex("status_date"));
                        String b_st_time_teacher = cc.stringToDate(class_duration_begin_teacher, "HH:mm:ss", "hh:mm a");
                        String b_ed_time_teacher = cc.stringToDate(class_duration_end_teacher, "HH:mm:ss", "hh:mm a");

                        lblTeacherDetailsTime.setText(String.format("%s - %s", b_st_time_teacher, b_ed_time_teacher));
                        lblTeacherDetailsName.setText(class_teacher_name_teacher);
                        lblTeacherDetailsGrade.setText(class_grade_name_teacher);
                        lblTeacherDetailsSection.setText(class_section_name_teacher);
                        lblTeacherDetailsSubject.setText(class_subject_name_teacher);

                        // Uses the same current-time string as the class row above, so both rows
                        // are judged against one instant.
                        int timeEval_teacher = cc.compareDates(class_timestamp_teacher, dateFormat.format(currentTime));
                        if (timeEval_teacher == 1) {
                            lblTeacherDetailsDotStatus.setImageResource(R.drawable.blue_rounded);  // 1 - Finished Early...
                            lblTeacherDetailsStatus.setText(getString(R.string.finishe_early));
                            lblTeacherDetailsStatus.setTextColor(getResources().getColor(R.color.tp_blue));
                        } else if (timeEval_teacher == 2) {
                            lblTeacherDetailsDotStatus.setImageResource(R.drawable.redround);     // 2- Delayed by...
                            lblTeacherDetailsStatus.setText(getString(R.string.delayed_by));
                            lblTeacherDetailsStatus.setTextColor(getResources().getColor(R.color.tp_delayed));
                            btnAssign.setVisibility(View.GONE);
                        } else if (timeEval_teacher == 3) {
                            lblTeacherDetailsDotStatus.setImageResource(R.drawable.green_rounded); // 3 - On Time...
                            lblTeacherDetailsStatus.setText(getString(R.string.upto_date));
                            lblTeacherDetailsStatus.setTextColor(getResources().getColor(R.color.tp_green));
                        }

                        // Assign is hidden when the parallel period already has the same subject
                        // and section as this class; otherwise it is shown, overriding the GONE
                        // set by either delayed status above.
                        if (class_subject_id.equals(class_subject_id_new) && class_section_id.equals(class_section_id_new)) {
                            btnAssign.setVisibility(View.GONE);
                        } else {
                            btnAssign.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // No parallel period in that slot: the class's own time is shown, the free
                        // marker replaces the teacher details, and assign is always visible.
                        lblTeacherDetailsTime.setText(String.format("%s - %s", b_st_time, b_ed_time));
                        llTeacherDetails.setVisibility(View.GONE);
                        imgFree.setVisibility(View.VISIBLE);
                        btnAssign.setVisibility(View.VISIBLE);
                    }

                    // Copied into final locals so the click listener created in this iteration
                    // keeps this row's slot times.
                    final String st_time = class_duration_begin;
                    final String et_time = class_duration_end;

                    btnAssign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Assigned details: employee id, slot time and section id
                            final String slot_times = st_time + "-" + et_time;
                            PrefManager pm = new PrefManager(con);
                            // Comma-separated employee id, slot and section, e.g. "<emp
                            // id>,08:00:00-08:45:00,<section>"; the section comes from the
                            // fragment arguments, not from this row's class_section_id.
                            String assigned_details = pm.getEmp_id() + "," + slot_times + "," + str_section_id;
                            new postAssignClassToServer().execute(slot_times, assigned_details);
                        }
                    });

                    // Closed on every iteration so one cursor per row does not stay open while the
                    // loop continues.
                    cursor_teacher_details.close();
                    llTpHolder.addView(v);

                } while (cursor.moveToNext());
            } else {
                btnCreateSlots.setVisibility(View.GONE);
                lblNoRecords.setVisibility(View.VISIBLE);
                llTpHolder.removeAllViews();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the classes and parallel teacher periods for the chosen date and request and caches
     * them in the two tables. It runs in doInBackground, so it must not touch views. Both tables
     * are cleared before parsing, so a null response, a JSON error or a code other than "1" leaves
     * them empty and populateDetails then shows the no-records state.
     */
    void getTPTeacherClassDetails() {
        String jsonstring = null;
        try {
            // Fetch the classes and teacher details for the selected date from the server.
            Jsonfunctions mjf = new Jsonfunctions();
            // Path segments carry the request id, the label's date and the ac_id stored in
            // PrefManager, appended to the configured base address.
            jsonstring = mjf.makeServiceCall(Config.ip + "TeachPlan_api/classesToAssignOrSwap/request_id/" + str_request + "/date/" + lblSelectDate.getText().toString() + "/ac_id/" + new PrefManager(con).getAc_Id(), 1);
            // Cleared after the call returns whatever its outcome, so old rows from a previous
            // date never mix with new ones.
            db.delete("tp_class_details_list", null, null);
            db.delete("tp_teacher_details_list", null, null);

            if (jsonstring != null) {
                try {
                    JSONObject json_object = new JSONObject(jsonstring);
                    String result = json_object.getString("responsecode");

                    if (result.equals("1")) {
                        JSONObject templateObjR = json_object.getJSONObject("result_arr");

                        // Each class_details object becomes one row; a missing key makes getString
                        // throw, which stops the remaining inserts while rows already inserted
                        // stay in the table.
                        JSONArray arrayCourseModulesReal = templateObjR.getJSONArray("class_details");
                        for (int i = 0; i < arrayCourseModulesReal.length(); i++) {
                            JSONObject templateObj = arrayCourseModulesReal.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("class_routine_id", templateObj.getString("class_routine_id"));
                            values.put("class_id", templateObj.getString("class_id"));
                            values.put("section_id", templateObj.getString("section_id"));
                            values.put("subject_id", templateObj.getString("subject_id"));
                            values.put("teacher_id", templateObj.getString("teacher_id"));
                            values.put("class_name", templateObj.getString("class_name"));
                            values.put("section_name", templateObj.getString("section_name"));
                            values.put("start_time", templateObj.getString("start_time"));
                            values.put("end_time", templateObj.getString("end_time"));
                            values.put("subject_name", templateObj.getString("subject_name"));
                            values.put("teacher_name", templateObj.getString("teacher_name"));
                            values.put("status_date", templateObj.getString("status_date"));
                            db.insert("tp_class_details_list", null, values);
                        }

                        // The teacher_details array fills the second table with the same twelve
                        // fields; it is read only if the class_details loop finished without an
                        // exception.
                        JSONArray arrayCourseModules = templateObjR.getJSONArray("teacher_details");
                        for (int i = 0; i < arrayCourseModules.length(); i++) {
                            JSONObject templateObj = arrayCourseModules.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("class_routine_id", templateObj.getString("class_routine_id"));
                            values.put("class_id", templateObj.getString("class_id"));
                            values.put("section_id", templateObj.getString("section_id"));
                            values.put("subject_id", templateObj.getString("subject_id"));
                            values.put("teacher_id", templateObj.getString("teacher_id"));
                            values.put("class_name", templateObj.getString("class_name"));
                            values.put("section_name", templateObj.getString("section_name"));
                            values.put("start_time", templateObj.getString("start_time"));
                            values.put("end_time", templateObj.getString("end_time"));
                            values.put("subject_name", templateObj.getString("subject_name"));
                            values.put("teacher_name", templateObj.getString("teacher_name"));
                            values.put("status_date", templateObj.getString("status_date"));
                            db.insert("tp_teacher_details_list", null, values);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, runs getTPTeacherClassDetails in the background, then dismisses the
     * dialog and redraws the list with populateDetails. Started from the date-set callback and
     * after a successful assignment.
     */
    public class getTPTeacherClassDetailsFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(con, "", getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                getTPTeacherClassDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void resp) {
            authProgressDialog.dismiss();
            // Runs on the UI thread after the tables are rewritten; populateDetails does its own
            // getActivity check.
            populateDetails();
        }
    }

    /**
     * Opens the date dialog preset to today, passing year, zero-based month and day under the keys
     * the dialog fragment reads, with ondate as its callback.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        // Get current date
        Calendar cal = Calendar.getInstance();
        final Bundle args = new Bundle();
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putInt("month", cal.get(Calendar.MONTH));
        args.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        date.setCallBack(ondate);
        date.show(getChildFragmentManager(), "Date Picker");
    }

    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based
            String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            lblSelectDate.setText(String.valueOf(cc.stringToDate(date, "yyyy-M-d", "yyyy-MM-dd")));
            // Every date pick refetches and redraws the list for the new date.
            new getTPTeacherClassDetailsFromServer().execute();
        }
    };
}
