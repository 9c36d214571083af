/*
 * Runs a class teacher's attendance screen for one section and one date, keeping the data in the
 * local SQLite tables ClassSection, Students and Attendance. When cc.isOnline() is true,
 * background tasks refill those tables from the server before the UI reads them; otherwise the UI
 * reads whatever rows are already stored. The spinner listener sets the shared fields Class_Id and
 * section_id, and every loader and the submit step read them, so a section must be selected before
 * students load. Each student gets one Attendance row for the date on the date button, and tapping
 * the row's icon toggles present or absent. Submitting posts every Attendance row as comma-joined
 * lists, or, when cc.isOnline() is false, starts AttendanceService and restarts MainActivity.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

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
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;
import obretec.valuetech.teacherappmulti_reeyada.service.AttendanceService;

public class AttendanceFragment extends Fragment {
    /**
     * Set in onAttach and used for the database, assets, dialogs and preferences, so nothing here
     * may run before the fragment is attached.
     */
    Context con;
    Button btnGetStu, btnSelectDate, btnSubmit;
    Spinner spnSelectClass;
    /**
     * Opened in onCreateView and shared by UI-thread code and by the AsyncTask workers below.
     */
    SQLiteDatabase db;
    DatabaseAdapter dbh;
    CommonClass cc;
    Typeface tfRobo;
    LinearLayout llLayout, llDetails;
    RelativeLayout rlTitle;


    /**
     * Written by sendAttendance on the worker thread and read in
     * sendAttendanceToServer.onPostExecute, where "1" counts as success. It starts as "" so the
     * equals check there cannot fail on null.
     */
    String response = "";
    /**
     * Set from ClassSection when a spinner item is picked, and null when no row matches. The
     * loaders put them into URLs and query arguments, where null turns into the text "null".
     */
    String Class_Id = "";
    String section_id = "";

    /**
     * Keeps the context before onCreateView runs, which needs it right away for the database and
     * fonts.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the database handle and views, loads the class list, sets today's date on the
        // date button and wires the three listeners.
        View view = inflater.inflate(R.layout.attendance1, container, false);

        dbh = new DatabaseAdapter(con);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(con);

        // Kept in a field because the spinner listener restyles the selected item's TextView with
        // it on each selection.
        tfRobo = Typeface.createFromAsset(con.getAssets(), "fonts/Product Sans Regular.ttf");

        btnGetStu = (Button) view.findViewById(R.id.btnGetStuInAttendance);
        btnSelectDate = (Button) view.findViewById(R.id.btnDateInAttendance);
        spnSelectClass = (Spinner) view.findViewById(R.id.spnClassInAttendance);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmitInAttendance);

        rlTitle = (RelativeLayout) view.findViewById(R.id.rlTitleOfList);

        llLayout = (LinearLayout) view.findViewById(R.id.llStudentList);
        llDetails = (LinearLayout) view.findViewById(R.id.llDetailsInAttendance);
        // The student list area stays hidden until populateAttendanceList finds at least one
        // student.
        llDetails.setVisibility(View.GONE);


        Typeface tf = Typeface.createFromAsset(con.getAssets(), "fonts/Product Sans Regular.ttf");

        btnGetStu.setTypeface(tf);
        btnSubmit.setTypeface(tf);

        // Online, the class list is fetched first and populateClass runs in that task's
        // onPostExecute. Otherwise the spinner is filled at once from the stored ClassSection
        // rows.
        if (cc.isOnline()) {
            new getClassesFromServer().execute();
        } else {
            populateClass();

        }

        // Position 0 always holds the select_class prompt added by populateClass, so the listener
        // treats it as "no section chosen".
        spnSelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing the prompt clears the student rows and hides the date button, details
                // and submit button, so no rows from a previously chosen section remain.
                if (spnSelectClass.getSelectedItemPosition() == 0) {
                    spnSelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    btnSelectDate.setVisibility(View.GONE);
                    llLayout.removeAllViews();
                    llDetails.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.GONE);
                }else {
                    spnSelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // A real section shows the date button and, after the ids are resolved, loads
                    // the students right away, so no tap on btnGetStu is needed.
                    btnSelectDate.setVisibility(View.VISIBLE);
                    String str = spnSelectClass.getSelectedItem().toString();
                    if (!str.equals(getString(R.string.select_class))) {
                        // The spinner label is "class_name-section_name" as built in
                        // populateClass, so it is matched whole against that same form. Both ids
                        // become null when no ClassSection row matches.
                        Cursor cursor = db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?",
                                new String[]{str});
                        if (cursor.getCount() != 0) {
                            cursor.moveToFirst();
                            Class_Id = cursor.getString(cursor.getColumnIndex("class_id"));
                            section_id = cursor.getString(cursor.getColumnIndex("section_id"));
                        } else {
                            Class_Id = null;
                            section_id = null;
                        }
                        cursor.close();

                    }

                    // Same guard as btnGetStu: both the spinner and the date button must hold real
                    // values, not their prompt strings, before any load starts.
                    try {
                        if (spnSelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class)) ||
                                btnSelectDate.getText().toString().equals(getResources().getString(R.string.select_date))) {
                            Toast.makeText(con, getResources().getString(R.string.select_date) + " " + getResources().getString(R.string.select_class), Toast.LENGTH_LONG).show();
                        } else {
                            // Online, both tables are refetched and the list is built when the
                            // task finishes. Offline, the list is built from the stored Students
                            // and Attendance rows.
                            if (cc.isOnline()) {
                                new getStudentListFromServer().execute();
                            } else {
                                populateAttendanceList();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Calendar months are zero-based, hence the +1: the third month has index 2 and becomes
        // "3" in the string. Day and month are left unpadded here, which the pattern "yyyy-M-d"
        // accepts when parsing.
        Calendar c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH);
        int mYear = c.get(Calendar.YEAR);
        String str = mYear + "-" + (mMonth + 1) + "-" + mDay;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        Date d = null;
        try {
            d = f.parse(str);
            System.out.println(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String date_str = "";
        // The parsed date goes to cc.formatDateToString with the pattern "yyyy-MM-dd". The button
        // text that results is the Att_Date key for every Attendance query, insert and update
        // below, and it is the date the submit sends.
        date_str = cc.formatDateToString(d, "yyyy-MM-dd", null);
        btnSelectDate.setText(date_str);


        // Online submits go through a confirmation sheet to sendAttendanceToServer. Offline
        // submits hand the stored rows to AttendanceService and restart MainActivity. The
        // getActivity check skips that path once the fragment is detached.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    areYouSure();
                } else if (getActivity() != null) {
                    Intent mServiceIntent = new Intent(con, AttendanceService.class);
                    con.startService(mServiceIntent);
                    // Start and finish the activity
                    Intent intent_side = new Intent(con, MainActivity.class);
                    startActivity(intent_side);
                    getActivity().finish();

                }
            }
        });

        // Reloads the list for the current section and date, with the same prompt checks and
        // online/offline choice as the spinner listener.
        btnGetStu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (spnSelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class)) ||
                            btnSelectDate.getText().toString().equals(getResources().getString(R.string.select_date))) {
                        Toast.makeText(con, getResources().getString(R.string.select_date) + " " + getResources().getString(R.string.select_class), Toast.LENGTH_LONG).show();
                    } else {
                        if (cc.isOnline()) {
                            new getStudentListFromServer().execute();
                        } else {
                            populateAttendanceList();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }


    /**
     * Shows a yes/no bottom sheet. Yes dismisses it and starts the upload, No only dismisses it,
     * and outside taps are disabled so the sheet closes only through a button.
     */
    public void areYouSure() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View sheetView = inflater.inflate(R.layout.delete_bottom_sheet, null);
        Button no = (Button) sheetView.findViewById(R.id.deleteNoBtnInBottomSheet);
        Button yes = (Button) sheetView.findViewById(R.id.deleteYesBtnInBottomSheet);
        TextView lbl = (TextView) sheetView.findViewById(R.id.lblInBottomSheet);
        lbl.setText(R.string.are_you_sure);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                new sendAttendanceToServer().execute();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();
    }

    /**
     * Runs on the worker thread of sendAttendanceToServer. It reads every Attendance row, whatever
     * its date or section, and joins each column into a comma-separated list in cursor order. For
     * three rows with In_Status 1, 0 and 2, it sends "1,1,2".
     */
    void sendAttendance() {
        try {

            Cursor cursor;
            // Reads the whole table. getAttendanceList clears it before refilling, and a
            // successful submit clears it too, so it normally holds only the rows of the last
            // loaded section.
            cursor = db.rawQuery("SELECT * FROM Attendance", null);
            StringBuffer Att_Date = null,
                    Stu_Id = null,
                    In_Status = null,
                    Out_Status = null;
            // With an empty table the four buffers stay null, and the string concatenation below
            // then sends the text "null" for each list.
            if (cursor.getCount() != 0) {
                int i = 0;
                Att_Date = new StringBuffer();
                Stu_Id = new StringBuffer();
                In_Status = new StringBuffer();
                Out_Status = new StringBuffer();

                cursor.moveToFirst();

                do {
                    i++;
                    Att_Date.append(cursor.getString(cursor.getColumnIndex("Att_Date")));
                    // i is counted before the check, so a comma follows every value except the
                    // last. With 3 rows, commas come after rows 1 and 2 only.
                    if (i != cursor.getCount()) {
                        Att_Date.append(",");
                    }

                    Stu_Id.append(cursor.getString(cursor.getColumnIndex("Stu_Id")));
                    if (i != cursor.getCount()) {
                        Stu_Id.append(",");
                    }

                    // Unmarked students are sent as present
                    if (cursor.getString(cursor.getColumnIndex("In_Status")).equals("0")){
                        In_Status.append("1");
                        if (i != cursor.getCount()) {
                            In_Status.append(",");
                        }
                    }else {
                        In_Status.append(cursor.getString(cursor.getColumnIndex("In_Status")));
                        if (i != cursor.getCount()) {
                            In_Status.append(",");
                        }
                    }

                    // Out_Status is sent as stored. The toggle listener writes "0" here on each
                    // tap.
                    Out_Status.append(cursor.getString(cursor.getColumnIndex("Out_Status")));
                    if (i != cursor.getCount()) {
                        Out_Status.append(",");
                    }

                } while (cursor.moveToNext());
            }

            cursor.close();
            // The date and ids come from the screen state at send time, not from the rows, so they
            // follow the current selection.
            String Date = btnSelectDate.getText().toString();
            String Class_ID = Class_Id;
            String Section_iD = section_id;
            if (Stu_Id != null) {

                String StuId = Stu_Id.substring(0, Stu_Id.length() - 1);
                String InStatus = In_Status.substring(0, In_Status.length() - 1);
                String outStatus = Out_Status.substring(0, Out_Status.length() - 1);

            }
            String URL = "Attendance_api/insertAttendance";

            // The parameters form one form-style string. Each buffer is concatenated as it is,
            // with commas inside, and class_routine_id is always "0".
            String params = "Att_Date=" + Date + "&" + "Class_Id=" + Class_ID + "&" + "Section_Id=" + Section_iD + "&" + "Stu_Id=" + Stu_Id
                    + "&" + "In_Status=" + In_Status + "&" + "class_routine_id=" + "0" + "&" + "Out_Status=" + Out_Status;
            // The returned text is parsed below only when it is not null. A null result leaves
            // response unchanged.
            String jsonstr = cc.sendPostData(URL, params);
            Log.e("response", jsonstr);
            if (jsonstr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonstr);
                    // response changes only when the JSON parses and has responsecode. A parse
                    // failure leaves the previous value in place.
                    response = jsonObj.getString("responsecode");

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
       * Runs on the UI thread and rebuilds the student list from the Students table for the
       * current section. For each student it makes sure an Attendance row exists for the date on
       * the button. It then inflates a view with the name, student_code, percentage and a status
       * icon that toggles present or absent.
       */
      void populateAttendanceList() {
        try {

            // Clears earlier rows first so a reload or a change of section never shows students
            // twice.
            llLayout.removeAllViews();

            String query = "SELECT * FROM Students WHERE class_id='" + Class_Id + "' AND section_id='" + section_id + "'";

            Log.e("QUERY", query);

            // GROUP BY Stu_Id gives one row per student even if Students holds duplicates.
            // String.valueOf turns null ids into "null", which matches no student, so the else
            // branch below shows the "Not Found" alert.
            Cursor cursors = db.rawQuery("SELECT * FROM Students WHERE class_id=? AND section_id=? GROUP BY Stu_Id",
                    new String[]{String.valueOf(Class_Id), String.valueOf(section_id)});
            Log.e("sd", String.valueOf(cursors.getCount()));
            if (cursors.getCount() != 0) {
                btnSubmit.setVisibility(View.VISIBLE);
                rlTitle.setVisibility(View.VISIBLE);
                cursors.moveToFirst();
                do {
                    final String Stu_Name = cursors.getString(cursors.getColumnIndex("Stu_Name"));
                    final String Stu_Id = cursors.getString(cursors.getColumnIndex("Stu_Id"));

                    String roll_number = cursors.getString(cursors.getColumnIndex("student_code"));

                    Calendar calendar = Calendar.getInstance();
                    // The month name is taken from Calendar.getInstance(), the current clock, and
                    // stored as Att_Month in every write below.
                    final SimpleDateFormat monthDate = new SimpleDateFormat("MMMM", Locale.ENGLISH);
                    final String month_name = monthDate.format(calendar.getTime());

                    Cursor cursor = db.rawQuery("SELECT * FROM Attendance WHERE Stu_Id=? AND Att_Date=?",
                            new String[]{String.valueOf(Stu_Id), btnSelectDate.getText().toString()});
                    // A new row starts with every status "0", meaning not yet marked. The submit
                    // sends such a row as present.
                    if (cursor.getCount() == 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("Att_Date", btnSelectDate.getText().toString());
                        cv.put("Att_Month", month_name);
                        cv.put("Class_Id", Class_Id);
                        cv.put("Section_Id", section_id);
                        cv.put("Teacher_Id", new PrefManager(getContext()).getEmp_id());
                        cv.put("Teacher_Name", new PrefManager(getContext()).getEmp_name());
                        cv.put("Stu_Id", Stu_Id);
                        cv.put("Stu_Name", Stu_Name);
                        cv.put("In_Status", "0");
                        cv.put("Out_Status", "0");
                        cv.put("BusIn_Status", "0");
                        cv.put("BusOut_Status", "0");
                        db.insert("Attendance", null, cv);
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put("Att_Date", btnSelectDate.getText().toString());
                        cv.put("Att_Month", month_name);
                        cv.put("Class_Id", Class_Id);
                        cv.put("Section_Id", section_id);
                        cv.put("Teacher_Id", new PrefManager(getContext()).getEmp_id());
                        cv.put("Teacher_Name", new PrefManager(getContext()).getEmp_name());
                        cv.put("Stu_Id", Stu_Id);
                        cv.put("Stu_Name", Stu_Name);
                        db.update("Attendance", cv, "Stu_Id=? AND Att_Date=?",
                                new String[]{String.valueOf(Stu_Id), btnSelectDate.getText().toString()});
                    }
                    cursor.close();

                    View rootView = getLayoutInflater().inflate(R.layout.attendance_view, null);
                    TextView stuName = (TextView) rootView.findViewById(R.id.ItemStudentNameInAttendanceView);
                    TextView stuRollNo = (TextView) rootView.findViewById(R.id.ItemRollNoInAttendanceView);
                    TextView stuPercentage = (TextView) rootView.findViewById(R.id.ItemPercentageInAttendanceView);
                    final ImageView stuImg = (ImageView) rootView.findViewById(R.id.ItemImgInAttendanceView);

                    // A stored null or a bare "%" shows as "0%", and any other value such as "85%"
                    // shows unchanged. With no matching row the text stays empty.
                    String percentage = "";
                    Cursor cur = db.rawQuery("SELECT percentage FROM Attendance WHERE Stu_Id=? AND Att_Date=?",
                            new String[]{String.valueOf(Stu_Id), btnSelectDate.getText().toString()});
                    if (cur.getCount() != 0) {
                        cur.moveToFirst();
                        percentage = cur.getString(cur.getColumnIndex("percentage")) != null ?
                                cur.getString(cur.getColumnIndex("percentage")).equals("%") ? "0%" :
                                        cur.getString(cur.getColumnIndex("percentage")) :
                                "0%";
                    }

                    stuName.setText(Stu_Name);
                    stuRollNo.setText(": "+roll_number);
                    stuPercentage.setText(percentage);

                    // In_Status "1" shows the check icon and "2" the cross. "0" or any other value
                    // keeps the image from the attendance_view layout.
                    Cursor cur2 = db.rawQuery("SELECT * FROM Attendance WHERE Stu_Id=? AND Att_Date=?",
                            new String[]{String.valueOf(Stu_Id), btnSelectDate.getText().toString()});
                    if (cur2.getCount() != 0) {
                        cur2.moveToFirst();
                        String instastus = cur2.getString(cur2.getColumnIndex("In_Status"));
                        if (instastus.equals("1")) {
                            stuImg.setImageDrawable(getResources().getDrawable(R.mipmap.new_check_circle));
                        } else if (instastus.equals("2")) {
                            stuImg.setImageDrawable(getResources().getDrawable(R.mipmap.new_close_circle));
                        }
                    }
                    cur2.close();

                    // Each tap flips the icon and writes the matching In_Status for this student
                    // and date. Cross goes to check with "1", and check goes to cross with "2".
                    // Out_Status is set to "0" either way.
                    stuImg.setOnClickListener(new View.OnClickListener() {
                        int ii = 0;
                        @Override
                        public void onClick(View view) {


                            // Icons are compared by ConstantState rather than by object, because
                            // each getDrawable call returns a new Drawable while the loaded state
                            // of a resource is shared.
                            if (stuImg.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.new_close_circle).getConstantState()) {
                                ContentValues cv = new ContentValues();
                                cv.put("Att_Date", btnSelectDate.getText().toString());
                                cv.put("Att_Month", month_name);
                                cv.put("Class_Id", Class_Id);
                                cv.put("Section_Id", section_id);
                                cv.put("Teacher_Id", new PrefManager(getContext()).getEmp_id());
                                cv.put("Teacher_Name", new PrefManager(getContext()).getEmp_name());
                                cv.put("Stu_Id", Stu_Id);
                                cv.put("Stu_Name", Stu_Name);
                                cv.put("In_Status", "1");
                                cv.put("Out_Status", "0");
                                db.update("Attendance", cv, "Stu_Id=? AND Att_Date=?",
                                        new String[]{String.valueOf(Stu_Id), btnSelectDate.getText().toString()});
                                stuImg.setImageDrawable(getResources().getDrawable(R.mipmap.new_check_circle));
                                ii = 1;
                            } else if (stuImg.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.new_check_circle).getConstantState()) {
                                ContentValues cv = new ContentValues();
                                cv.put("Att_Date", btnSelectDate.getText().toString());
                                cv.put("Att_Month", month_name);
                                cv.put("Class_Id", Class_Id);
                                cv.put("Section_Id", section_id);
                                cv.put("Teacher_Id", new PrefManager(getContext()).getEmp_id());
                                cv.put("Teacher_Name", new PrefManager(getContext()).getEmp_name());
                                cv.put("Stu_Id", Stu_Id);
                                cv.put("Stu_Name", Stu_Name);
                                cv.put("In_Status", "2");
                                cv.put("Out_Status", "0");
                                db.update("Attendance", cv, "Stu_Id=? AND Att_Date=?",
                                        new String[]{String.valueOf(Stu_Id), btnSelectDate.getText().toString()});
                                stuImg.setImageDrawable(getResources().getDrawable(R.mipmap.new_close_circle));
                                ii = 0;
                            } else {
                                stuImg.setImageDrawable(getResources().getDrawable(R.mipmap.new_check_circle));
                            }

                        }
                    });
                    llLayout.addView(rootView);
                } while (cursors.moveToNext());
                // Shown only after at least one student row was added.
                llDetails.setVisibility(View.VISIBLE);
            } else {
                llDetails.setVisibility(View.GONE);
                cc.showAlertWithTitle("Not Found!","No students in this class");
            }
            cursors.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a worker thread and refills Attendance from the TodaysReport endpoint for the
     * current section and button date. All Attendance rows are deleted before the reply is
     * checked. A null or failed reply therefore leaves the table empty, and populateAttendanceList
     * then recreates every row with status "0".
     */
    void getAttendanceList() {
        try {

            String jsonstring = new Jsonfunctions().makeServiceCall(Config.ip+"Attendance_api/TodaysReport/class_id/" + Class_Id + "/section_id/" + section_id + "/date/" + btnSelectDate.getText().toString(), 1);
            JSONObject jsonObject;
            JSONObject jsonObj;
            db.delete("Attendance", null, null);
            if (jsonstring != null) {
                try {
                    jsonObj = new JSONObject(jsonstring);
                    String response = jsonObj.getString("responsecode");
                    // Rows are stored only when responsecode is "1". A missing key throws
                    // JSONException, which ends the loop and keeps the rows inserted so far.
                    if (response.equals("1")) {
                        JSONArray schedule = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < schedule.length(); i++) {
                            jsonObject = schedule.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("Att_Date", jsonObject.getString("att_date"));
                            cv.put("Att_Month", jsonObject.getString("att_month"));
                            cv.put("Class_Id", jsonObject.getString("class_id"));
                            cv.put("Section_Id", jsonObject.getString("section_id"));
                            cv.put("Stu_Id", jsonObject.getString("student_id"));
                            cv.put("Stu_Name", jsonObject.getString("student_name"));
                            cv.put("In_Status", jsonObject.getString("in_status"));
                            cv.put("Out_Status", jsonObject.getString("out_status"));
                            cv.put("BusIn_Status", jsonObject.getString("bus_in"));
                            cv.put("BusOut_Status", jsonObject.getString("bus_out"));
                            // percentage is stored here for populateAttendanceList to display.
                            // roll_number is stored but the list shows student_code from Students.
                            cv.put("roll_number", jsonObject.getString("roll_number"));
                            cv.put("percentage", jsonObject.getString("percentage"));
                            db.insert("Attendance", null, cv);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a worker thread before getAttendanceList. It empties the whole Students table and
     * refills it for the current section and the ac_id from PrefManager. The server fields
     * student_id and name map to the Stu_Id and Stu_Name columns that populateAttendanceList
     * reads.
     */
    void getStudentList() {
        try {
            String jsonstring = new Jsonfunctions().makeServiceCall(Config.ip+"Students_api/students/Class_Id/" + Class_Id + "/Section_Id/" + section_id +"/ac_id/" + new PrefManager(con).getAc_Id(), 1);
            JSONObject jsonObject;
            JSONObject jsonObj;
            // As in getAttendanceList, the delete comes before the reply is checked, so a null or
            // failed reply leaves Students empty and the list shows "Not Found".
            db.delete("Students", null, null);
            if (jsonstring != null) {
                try {
                    Log.e("jsonstr", jsonstring);
                    jsonObj = new JSONObject(jsonstring);
                    String response = jsonObj.getString("responsecode");
                    if (response.equals("1")) {
                        JSONArray schedule = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < schedule.length(); i++) {
                            jsonObject = schedule.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("Stu_Id", jsonObject.getString("student_id"));
                            cv.put("Stu_Name", jsonObject.getString("name"));
                            cv.put("Parent_Id", jsonObject.getString("parent_id"));
                            cv.put("class_id", jsonObject.getString("class_id"));
                            cv.put("section_id", jsonObject.getString("section_id"));
                            cv.put("student_code", jsonObject.getString("student_code"));
                            db.insert("Students", null, cv);
                            Log.e("Students", String.valueOf(i));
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
     * Rebuilds the spinner items, always with the select_class prompt at position 0 followed by
     * one label per stored section. It runs on the UI thread, after the class fetch when online
     * and directly when offline.
     */
    void populateClass() {
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.select_class));
        // Only the rows of the class teacher's own sections: other screens share the table.
        Cursor classCursor = db.rawQuery("SELECT * FROM ClassSection WHERE teacher_id=?", new String[]{new PrefManager(con).getEmp_id()});
        if (classCursor.getCount() != 0) {
            classCursor.moveToFirst();
            do {
                // Labels are "class_name-section_name"; the listener looks them up whole.
                list.add(classCursor.getString(classCursor.getColumnIndex("class_name")) + "-" + classCursor.getString(classCursor.getColumnIndex("section_name")));
            } while (classCursor.moveToNext());
        }
        classCursor.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(con,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSelectClass.setAdapter(dataAdapter);
    }

    /**
     * Runs on a worker thread. It takes Teacher_Id from the first user row and replaces
     * ClassSection with that teacher's sections from the server. With no user row no request is
     * made and the stored sections stay as they are.
     */
    public void getClassList() {
        JSONObject jsonObject;
        JSONObject jsonObj;
        Jsonfunctions jsonfun = new Jsonfunctions();

        String Teacher_Id = "";
        String URL = "";
        Cursor cur = db.rawQuery("SELECT * FROM user", null);
        if (cur.getCount() != 0) {
            cur.moveToFirst();
            Teacher_Id = cur.getString(cur.getColumnIndex("Teacher_Id"));
            URL = Config.ip+"Classes_api/classTeachersClassSection/teacher_id/"
                    + Teacher_Id;
            Log.e("URL", URL);
            String jsonstr = jsonfun.makeServiceCall(URL, 1);
            if (jsonstr != null) {
                try {
                    jsonObj = new JSONObject(jsonstr);
                    // Unlike the other two loaders, the delete comes after the reply parses. A
                    // null or unparseable reply keeps the old sections, while a parsed reply with
                    // a responsecode other than "1" empties the table.
                    db.delete("ClassSection", null, null);

                    String response = jsonObj.getString("responsecode");
                    if (response.equals("1")) {

                        JSONArray schedule = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < schedule.length(); i++) {
                            jsonObject = schedule.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            cv.put("section_id", jsonObject.getString("section_id"));
                            cv.put("section_name", jsonObject.getString("section_name"));
                            cv.put("class_id", jsonObject.getString("class_id"));
                            cv.put("class_name", jsonObject.getString("class_name"));
                            // teacher_id is written from the user table here and is the column
                            // populateClass filters on.
                            cv.put("teacher_id", Teacher_Id);
                            db.insert("ClassSection", null, cv);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }
        cur.close();
    }

    /**
     * Shows a progress dialog that blocks input and cannot be cancelled. It refetches students and
     * then attendance off the UI thread, then builds the list on the UI thread.
     */
    public class getStudentListFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(con, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The order matters: the list reads Students and then looks up Attendance rows,
                // and both tables must be refilled before onPostExecute builds the list.
                getStudentList();
                getAttendanceList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so populateAttendanceList can touch views here.
            pd.dismiss();
            populateAttendanceList();
        }
    }

    /**
     * Uploads the stored Attendance rows behind a progress dialog and reports the result through
     * the shared response field.
     */
    public class sendAttendanceToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(con, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                sendAttendance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null) {
                pd.dismiss();
            }
            // On success the whole Attendance table is cleared so the same rows are not sent
            // again, and a success sheet is shown. On failure the rows stay for another try.
            if (response.equals("1")) {
                db.delete("Attendance", null, null);
                // The task can finish after the fragment is detached; then no sheet is shown.
                if (getActivity() == null) return;
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View sheetView = inflater.inflate(R.layout.bottom_sheet_dialog, null);
                Button ok = (Button) sheetView.findViewById(R.id.sheetBtnInBottomSheet);
                TextView lbl = (TextView) sheetView.findViewById(R.id.lblInBottomSheet);
                lbl.setText(R.string.submit_succesfully);
                // OK dismisses the sheet, starts MainActivity and finishes the current activity.
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                        // Start and finish the activity
                        Intent intent_side = new Intent(con, MainActivity.class);
                        startActivity(intent_side);
                        getActivity().finish();
                    }
                });
                bottomSheetDialog.setContentView(sheetView);
                bottomSheetDialog.setCanceledOnTouchOutside(false);
                bottomSheetDialog.show();
            } else {
                // Any responsecode other than "1", or an unchanged empty response, ends up here.
                Toast.makeText(con, con.getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the teacher's sections in the background and fills the spinner afterwards. The
     * progress dialog uses getActivity() rather than con.
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... v) {
            try {
                getClassList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null) {
                pd.dismiss();
            }
            // populateClass calls getString and needs an attached fragment, so it is skipped when
            // the task finishes after the fragment is detached.
            if (isAdded()) {
                populateClass();
            }
        }
    }
}
