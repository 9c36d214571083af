/*
 * Lets a supervisor schedule extra class periods for a chosen date, class and set of sections,
 * then posts them to the TeachPlan service. On open, a background task refreshes the local Classes
 * table and the branch details in preferences. It then fills the class spinner, wires the period
 * spinners and opens the date picker. The chosen date's weekday sets isWorkingDay, which switches
 * between a fixed start-time spinner and a free time picker. Choosing a class fetches its sections
 * into the local sections table and shows one checkbox each, feeding lstSelectedSections. Each
 * change of start time, period count or duration rebuilds time_slots in populateBlocks, and submit
 * turns sections and slots into form fields for postAssignClassToServer.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import obretec.valuetech.teacherappmulti_reeyada.commonclass.DatePickerFragment;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class TeachPlanCreateExtraClassFragmentSup extends Fragment {
    /**
     * Opened writable in onCreateView and closed in onDestroyView; holds the Classes and sections
     * tables that the background tasks refresh and the spinners and checkboxes read.
     */
    SQLiteDatabase db;
    DatabaseAdapter dba;
    /**
     * Set only by the date callback, by matching the chosen day's weekday against the branch
     * weekends; false allows any start time from the time picker and skips the branch-hours check
     * on blocks.
     */
    boolean isWorkingDay;
    Context con;
    CommonClass cc;

    /**
     * Section ids of the ticked checkboxes; populateSection creates a fresh list, so picking
     * another class drops the earlier ticks.
     */
    List<String> lstSelectedSections;
    LinearLayout llSectionHolder,llBlocksHolder;

    TextView lblSelectDate;
    TextView lblStartTime;
    Spinner spnPeriods;
    Spinner spnClass, spnDuration,spnStartTime;
    Button btnSubmit;

    /**
     * Each entry is "HH:mm:ss-HH:mm:ss" for one block accepted by populateBlocks; replaced on
     * every recalculation.
     */
    List<String> time_slots;
    /**
     * Class_Id looked up from the Classes table for the chosen class name; getSectionList and
     * postAssignClass both send it.
     */
    String str_class_id;

    Typeface poppins_regular;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for dialogs, adapters and PrefManager, which are built from this context
        // throughout, including inside background work.
        con = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The database is opened per view in onCreateView, so it is closed together with the view.
        if (db != null) {
            db.close();
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clearing the container drops any views a previous fragment left there before this layout
        // is inflated into it.
        if (container != null) {
            container.removeAllViews();
        }
        View view = inflater.inflate(R.layout.tp_create_extra_class, container, false);

        dba = new DatabaseAdapter(getActivity());
        db= dba.getWritableDatabase();

        cc = new CommonClass(getActivity());

        lblSelectDate = view.findViewById(R.id.lblSelectDateInTpCreateExtraClass);
        llBlocksHolder = view.findViewById(R.id.llBlocksHolderInTpCreateExtraClass);
        llSectionHolder = view.findViewById(R.id.llSectionHolderInTpCreateExtraClass);
        spnClass = view.findViewById(R.id.spnSelectClassInTpCreateExtraClass);
        spnDuration = view.findViewById(R.id.spnDurationInTpCreateExtraClass);
        spnPeriods = view.findViewById(R.id.spnPeriodsInTpCreateExtraClass);
        spnStartTime = view.findViewById(R.id.spnStartTimeInTpCreateExtraClass);
        lblStartTime = view.findViewById(R.id.lblStartTimeInTpCreateExtraClass);
        btnSubmit = view.findViewById(R.id.btnSubmitInTpCreateExtraClass);
        ImageView btnBack = view.findViewById(R.id.btnBackInTpCreateExtraClass);

        btnBack.setVisibility(View.VISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the pending list by swapping a child fragment into this layout's own
                // root container, the same step a successful submit takes.
                TeachPlanSupervisorPendingListFragmentSup tpSupervisorClassesFragmentSup = new TeachPlanSupervisorPendingListFragmentSup();
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.rlTeachPlanCreateExtraClass,tpSupervisorClassesFragmentSup);
                ft.commit();

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On working days the start comes from the spinner, otherwise from the label the
                // time picker fills; that label keeps the start_time1 prompt until a time is
                // chosen.
                String strStartTime = "";
                if(isWorkingDay){
                    strStartTime = spnStartTime.getSelectedItem().toString();
                }
                else {
                    strStartTime = lblStartTime.getText().toString();
                }

                if(spnClass.getSelectedItem().toString().equals(getString(R.string.select_class))){
                    // The prompt item is added first by populateClass, so matching its text means
                    // no class was picked; the error is drawn on the spinner's displayed view.
                    View selectedView = spnClass.getSelectedView();
                    TextView selectedTextView = (TextView)selectedView;
                    selectedTextView.setError("");
                    selectedTextView.setTextColor(Color.RED);
                    selectedTextView.setText(getResources().getString(R.string.select_class));
                }
                else if (lstSelectedSections.size()<1) {
                    // Checks run in order and only the first failing one is reported.
                    cc.showAlertWithTitle(getString(R.string.alert),
                            getString(R.string.select_section));
                }
                else if (strStartTime
                        .equals(getString(R.string.start_time1))) {
                    lblStartTime.setError(getString(R.string.start_time1));
                }
                else if(time_slots.size()<1){
                    // Empty when every computed block was rejected or when no block has been
                    // computed for the current choices.
                    cc.showAlertWithTitle(getString(R.string.alert),
                            getString(R.string.empty_blocks));
                }

                else {
                    // List.toString gives a value such as "[3, 5]", so stripping the brackets
                    // leaves "3, 5"; the ", " separator stays in the value sent.
                    String sections = lstSelectedSections.toString().replace("[","");
                    sections = sections.replace("]","");
                    sections = sections.trim();

                    // Slots become, for example, "07:00:00-07:30:00, 14:00:00-14:30:00".
                    String slot_times = time_slots.toString().replace("[","");
                    slot_times = slot_times.replace("]","");
                    slot_times = slot_times.trim();

                    PrefManager pref = new PrefManager(con);
                    String staff_id = pref.getEmp_id();

                    // The slot commas become "~" while staff id, slot list and sections are joined
                    // with commas; with staff id 12 and the values above this reads
                    // "12,07:00:00-07:30:00~ 14:00:00-14:30:00,3, 5".
                    String assigned_details = staff_id + ""+","+slot_times.replace(",","~")+","+sections;
                    // Passed positionally as slot_times, assigned_details, sections, the order
                    // postAssignClass takes them in.
                    new postAssignClassToServer().execute(new String[] {slot_times,assigned_details,sections});
                }
            }
        });

        // The class spinner stays empty and the period spinners have no listeners until this
        // task's onPostExecute runs; it also opens the date picker.
        new getSemClassDetails().execute();

        // Loaded here, before any spinner can report a selection, because every selection listener
        // applies it to the displayed item.
        poppins_regular = ResourcesCompat.getFont(con, R.font.poppins_regular);

        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTypeface(poppins_regular, Typeface.BOLD);
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                // Maps the visible class name back to its id; only the first matching row is read,
                // so duplicate names resolve to one id.
                String class_name = spnClass.getSelectedItem().toString();
                if (!class_name.equals(getString(R.string.select_class))) {
                    Cursor cursor = db.rawQuery("SELECT Class_Id FROM Classes WHERE Class_Name=?", new String[] {class_name});
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        str_class_id = cursor.getString(cursor.getColumnIndex("Class_Id"));

                        // Sections are fetched only when the name is found locally; otherwise
                        // str_class_id and the checkboxes keep their earlier state.
                        new getSectionDetails().execute();
                    }
                    cursor.close();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // The date label shows today in yyyy-MM-dd, and getSemClassDetails opens the picker once
        // the branch details are in, so that isWorkingDay gets set.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        lblSelectDate.setText(df.format(c));
        lblSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        lblStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the error that submit puts on this label when no time was chosen.
                lblStartTime.setError(null);

                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(con, new TimePickerDialog.OnTimeSetListener() {
                    @SuppressLint({"DefaultLocale", "SetTextI18n"})
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // "%d:%d" drops leading zeros, so 7 and 5 give "7:5", which the "HH:m"
                        // pattern still reads and the label shows as "07:05 AM".
                        String strHr = String.format(Locale.ENGLISH,"%d:%d",selectedHour, selectedMinute);
                        lblStartTime.setText(cc.stringToDate(strHr,"HH:m","hh:mm a"));

                        // Rebuilds blocks from the new time; this label is only visible on
                        // non-working days, where the else branch applies.
                        if(isWorkingDay){
                            populateBlocks(spnStartTime.getSelectedItem().toString());
                        }
                        else {
                            populateBlocks(lblStartTime.getText().toString());
                        }

                    }
                }, hour, minute, false);
                mTimePicker.setTitle(getString(R.string.start_time1));
                mTimePicker.show();

            }
        });

        return view;
    }

    /**
     * Gives the start-time, period-count and duration spinners the same handler: style the
     * displayed item, then rerun populateBlocks with the start time that matches isWorkingDay.
     * Called once, after the first data load.
     */
    void initiateSpinners(){
        spnStartTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTypeface(poppins_regular, Typeface.BOLD);
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                ((TextView) parent.getChildAt(0)).setTextSize(15);

                if(isWorkingDay){
                    populateBlocks(spnStartTime.getSelectedItem().toString());
                }
                else {
                    populateBlocks(lblStartTime.getText().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnPeriods.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTypeface(poppins_regular, Typeface.BOLD);
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                ((TextView) parent.getChildAt(0)).setTextSize(15);

                if(isWorkingDay){
                    populateBlocks(spnStartTime.getSelectedItem().toString());
                }
                else {
                    populateBlocks(lblStartTime.getText().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTypeface(poppins_regular, Typeface.BOLD);
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                ((TextView) parent.getChildAt(0)).setTextSize(15);

                if(isWorkingDay){
                    populateBlocks(spnStartTime.getSelectedItem().toString());
                }
                else {
                    populateBlocks(lblStartTime.getText().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds back-to-back blocks of the chosen duration from a "hh:mm a" start until the chosen
     * number of periods is reached, showing each as a numbered row and storing it in time_slots.
     * On working days a block is kept only when isTimeBetweenTwoTime reports its times as outside
     * branch hours; a rejected block keeps the same number, so the count still reaches spnPeriods.
     */
    @SuppressLint("SetTextI18n")
    void populateBlocks(String strStartTime){
        // The start_time1 prompt means no time has been chosen yet, so the rows are cleared; the
        // activity is needed for the inflater below.
        if(!strStartTime.equals(getString(R.string.start_time1)) && getActivity() != null) {
            // Times are handled as "HH:mm:ss" from here on, the format time_slots sends and
            // isTimeBetweenTwoTime expects.
            strStartTime = cc.stringToDate(strStartTime,"hh:mm a","HH:mm:ss");

            // A fresh list, so submit only sees slots from the latest recalculation.
            time_slots = new ArrayList<>();
            time_slots.clear();

            llBlocksHolder.removeAllViews();

            String strForInputStartTime = "";
            // The bound is read from spnPeriods on every pass, so its selected item must be a
            // plain integer.
            for (int i = 1; i <= Integer.parseInt(spnPeriods.getSelectedItem().toString()); i++) {
                View itemView = getActivity().getLayoutInflater().inflate(R.layout.item_blocks, null);
                TextView lblForStartTime = itemView.findViewById(R.id.lblStartTimeInBlockItem);
                TextView lblNumber = itemView.findViewById(R.id.lblNumberInBlockItem);
                TextView lblEndTime = itemView.findViewById(R.id.lblEndTimeInBlockItem);

                // A row is inflated on every pass but only added to the holder when its block is
                // accepted.
                boolean isToBeAdded = false;

                // An empty running start marks the first block, which begins at the user's start
                // time; later blocks start where the previous one ended.
                if(strForInputStartTime.equals("")){
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    Date date = null;
                    try {
                        date = formatter.parse(strStartTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // The first space-separated token of the duration item is taken as a count of
                    // minutes, so that token must be an integer.
                    calendar.add(Calendar.MINUTE, Integer.parseInt(spnDuration.getSelectedItem().toString().split(" ")[0]));
                    Date timeAfterDisplayDuration = calendar.getTime();

                    SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
                    SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

                    if(isWorkingDay){
                        // For the first block only its start is checked against branch hours.
                        if(isTimeBetweenTwoTime(strStartTime)){
                            isToBeAdded = true;
                            lblForStartTime.setText(cc.stringToDate(strStartTime,"HH:mm:ss","hh:mm a"));
                            lblEndTime.setText(inputFormat.format(timeAfterDisplayDuration));
                            strForInputStartTime = outputFormat.format(timeAfterDisplayDuration);
                            lblNumber.setText(String.valueOf(i));
                            time_slots.add(strStartTime+"-"+strForInputStartTime);
                        }
                        else {
                            // Lowering i cancels the loop increment, so the next pass keeps the
                            // same block number.
                            i = i-1;
                        }
                    }
                    else {
                        isToBeAdded = true;
                        lblForStartTime.setText(cc.stringToDate(strStartTime,"HH:mm:ss","hh:mm a"));
                        lblEndTime.setText(inputFormat.format(timeAfterDisplayDuration));
                        strForInputStartTime = outputFormat.format(timeAfterDisplayDuration);
                        lblNumber.setText(String.valueOf(i));
                        time_slots.add(strStartTime+"-"+strForInputStartTime);
                    }
                }
                else {
                    // Later blocks begin at the previous end; the running start is moved on by one
                    // duration after this branch whether or not the block was kept.
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    Date date = null;
                    try {
                        date = formatter.parse(strForInputStartTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.MINUTE, Integer.parseInt(spnDuration.getSelectedItem().toString().split(" ")[0]));
                    Date timeAfterDisplayDuration = calendar.getTime();

                    SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
                    SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

                    if(isWorkingDay){
                        // Both ends must lie outside branch hours, so a block cannot overlap the
                        // school day. With hours 08:00:00-14:00:00, start 07:00 AM, 30 minutes and
                        // 2 periods, 07:00-07:30 is kept, 07:30-08:00 through 13:30-14:00 are
                        // skipped, and 14:00-14:30 becomes block 2.
                        if(isTimeBetweenTwoTime(strForInputStartTime) && isTimeBetweenTwoTime(outputFormat.format(timeAfterDisplayDuration))) {
                            isToBeAdded = true;
                            lblForStartTime.setText(cc.stringToDate(strForInputStartTime,"HH:mm:ss","hh:mm a"));
                            lblEndTime.setText(inputFormat.format(timeAfterDisplayDuration));
                            lblNumber.setText(String.valueOf(i));
                            time_slots.add(strForInputStartTime+"-"+outputFormat.format(timeAfterDisplayDuration));
                        }
                        else {
                            // The number stays the same while the running start still advances
                            // below, so the next pass tries the following interval.
                            i = i-1;
                        }
                    }
                    else {
                        isToBeAdded = true;
                        lblForStartTime.setText(cc.stringToDate(strForInputStartTime,"HH:mm:ss","hh:mm a"));
                        lblEndTime.setText(inputFormat.format(timeAfterDisplayDuration));
                        lblNumber.setText(String.valueOf(i));
                        time_slots.add(strForInputStartTime+"-"+outputFormat.format(timeAfterDisplayDuration));
                    }

                    // Advancing here for kept and rejected blocks alike is what lets the loop step
                    // past branch hours.
                    strForInputStartTime = outputFormat.format(timeAfterDisplayDuration);
                }
                if(isToBeAdded){
                    llBlocksHolder.addView(itemView);
                }
            }
        }
        else {
            llBlocksHolder.removeAllViews();
        }
    }

    /**
     * Sets the period counts and start-time control for the chosen day: working days get
     * weekday_periods and a start-time spinner, other days get weekend_periods and the free
     * time-picker label. Called from the date callback after isWorkingDay is set.
     */
    void populateWeekendOrWeekday(){
        if(isWorkingDay){
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(con,
                    R.array.weekday_periods, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnPeriods.setAdapter(adapter);
            spnStartTime.setVisibility(View.VISIBLE);
            lblStartTime.setVisibility(View.GONE);
            populateStartTimeSpn();
        }
        else {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(con,
                    R.array.weekend_periods, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnPeriods.setAdapter(adapter);
            spnStartTime.setVisibility(View.GONE);
            lblStartTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers exactly two start times, one hour before the branch start and the branch end, both as
     * "hh:mm a"; "08:00:00-14:00:00" in preferences gives "07:00 AM" and "02:00 PM".
     * isTimeBetweenTwoTime returns true for both, so the first block on a working day passes its
     * check.
     */
    void populateStartTimeSpn(){
        String str_start_time = new PrefManager(con).getBranchStartEndTime().split("-")[0];
        String str_end_time = new PrefManager(con).getBranchStartEndTime().split("-")[1];

        List<String> lstTimings = new ArrayList<>();

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        Date date = null;
        try {
            date = formatter.parse(str_start_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.HOUR with -1 subtracts one hour, turning 08:00:00 into 07:00:00.
        calendar.add(Calendar.HOUR, -1);
        Date timeAfterDisplayDuration = calendar.getTime();

        SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);

        lstTimings.add(inputFormat.format(timeAfterDisplayDuration));
        lstTimings.add(cc.stringToDate(str_end_time,"HH:mm:ss","hh:mm a"));

        ArrayAdapter<String> classAdapter = new ArrayAdapter<>(con,
                android.R.layout.simple_spinner_item, lstTimings);
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnStartTime.setAdapter(classAdapter);
    }

    /**
     * Opens the shared date picker seeded with today's date; its result arrives in ondate. Shown
     * once after the first load and again on each tap of the date label.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getChildFragmentManager(), "Date Picker");
    }

    /**
     * Turns the picked date into the yyyy-MM-dd label that is sent as the date field, and decides
     * isWorkingDay from its weekday.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @SuppressLint("SetTextI18n")
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, hence the +1; the unpadded "yyyy-M-d" string is
            // reformatted with zero padding for the label.
            String str_date_to_validate = year+"-"+(monthOfYear + 1)+"-"+dayOfMonth;
            lblSelectDate.setText(String.valueOf(cc.stringToDate(str_date_to_validate,"yyyy-M-d","yyyy-MM-dd")));

            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
            Date date = null;
            try {
                date = simpledateformat.parse(str_date_to_validate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The English weekday name, lowercased, must equal an entry of the comma-separated
            // weekends in preferences exactly, so entries need to be lowercase English day names
            // without surrounding spaces to match.
            SimpleDateFormat simpleDate = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            String actualDate = simpleDate.format(date);
            String[] days = new PrefManager(con).getBranchWeekends().split(",");
            List<String> holidayList = Arrays.asList(days);
            // Both branches reset the period and start-time controls, so each new date choice
            // swaps them again.
            if (holidayList.contains(actualDate.toLowerCase())) {
                isWorkingDay = false;
                populateWeekendOrWeekday();
            } else {
                isWorkingDay = true;
                populateWeekendOrWeekday();
            }
        }
    };

    /**
     * Fills the class spinner from the local Classes table with the select_class prompt first, so
     * the first position means no choice; an empty table leaves only the prompt.
     */
    void populateClass(){
        List<String> lstClasses = new ArrayList<>();

        lstClasses.add(getString(R.string.select_class));

        Cursor cursor = db.rawQuery("SELECT * FROM Classes",null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                lstClasses.add(cursor.getString(cursor.getColumnIndex("Class_Name")));
            } while (cursor.moveToNext());

        }
        cursor.close();

        ArrayAdapter<String> classAdapter = new ArrayAdapter<>(con,
                android.R.layout.simple_spinner_item, lstClasses);
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnClass.setAdapter(classAdapter);
    }

    /**
     * Rebuilds the section checkboxes from every row of the sections table, which getSectionList
     * has just replaced with the chosen class's sections; no rows hides the holder.
     */
    void populateSection() {
        lstSelectedSections = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM sections", null);
        if (cursor.getCount() != 0 && getActivity() != null) {

            llSectionHolder.removeAllViews();
            llSectionHolder.setVisibility(View.VISIBLE);

            cursor.moveToFirst();

            do {
                View itemView = getActivity().getLayoutInflater().inflate(R.layout.item_name_checkbox, null);
                CheckBox chkSection = itemView.findViewById(R.id.chkInItem);
                chkSection.setText(cursor.getString(cursor.getColumnIndex("name")));

                // Captured per row so each checkbox adds or removes its own id.
                String section_id = cursor.getString(cursor.getColumnIndex("section_id"));

                chkSection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isChecked()) {
                            lstSelectedSections.add(section_id);
                        } else {
                            // List.remove(Object) drops the first equal id, undoing the matching
                            // add.
                            lstSelectedSections.remove(section_id);
                        }
                    }
                });

                llSectionHolder.addView(itemView);

            } while (cursor.moveToNext());
        }
        else {
            llSectionHolder.setVisibility(View.GONE);
            llSectionHolder.removeAllViews();
        }
        cursor.close();
    }

    /**
     * Fetches the branch record for the saved branch id and stores its hours, weekdays value, chat
     * hours and location in preferences, where populateStartTimeSpn, isTimeBetweenTwoTime and
     * ondate read branch data. Runs on the background thread of getSemClassDetails; a null
     * response saves nothing.
     */
    public void getBranchDetails() {
        Jsonfunctions sh = new Jsonfunctions();
        // Making a request to url and getting response
        String jsonStr = sh.makeServiceCall(Config.ip+"TeachPlan_api/branchDetails/branch_id/"+new PrefManager(con).getBranch_id(), 1);

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                String responseCode = jsonObj.getString("responsecode");

                // Only responsecode "1" counts as success; saveBranchDetails is then called once
                // per entry of result_arr.
                if (responseCode.equals("1")) {

                    JSONArray result_array = jsonObj.getJSONArray("result_arr");
                    for (int i = 0; i < result_array.length(); i++) {
                        JSONObject obj = result_array.getJSONObject(i);

                        String branch_id = obj.getString("branch_id");
                        String branch_name = obj.getString("name");
                        String branch_lat = obj.getString("latitude");
                        String branch_lon = obj.getString("longitude");
                        String start_time = obj.getString("start_time");
                        String end_time = obj.getString("end_time");
                        String weekdays = obj.getString("weekdays");
                        String chat_start_time = obj.getString("chat_start_time");
                        String chat_end_time = obj.getString("chat_end_time");

                        new PrefManager(con).saveBranchDetails(branch_id, branch_name, branch_lat, branch_lon, start_time, end_time, weekdays,chat_start_time,chat_end_time);

                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }

    /**
     * Replaces the local Classes table with the classes of the saved branch and division; runs in
     * getSemClassDetails before populateClass reads the table.
     */
    public void getClassList() {
        Jsonfunctions sh = new Jsonfunctions();
        String jsonStr = sh.makeServiceCall(Config.ip + "Classes_api/classes/branch_id/" + new PrefManager(con).getBranch_id()+"/division_id/"+new PrefManager(con).getDivision_id(), 1);

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // The table is cleared as soon as the body parses as JSON, before responsecode is
                // checked, so a parsed reply other than "1" leaves it empty while unparsable text
                // keeps the old rows.
                db.delete("Classes", null, null);
                String responseCode = jsonObj.getString("responsecode");

                if (responseCode.equals("1")) {

                    JSONArray result_array = jsonObj.getJSONArray("result_arr");
                    for (int i = 0; i < result_array.length(); i++) {
                        JSONObject obj = result_array.getJSONObject(i);

                        String class_id, name;
                        class_id = obj.getString("class_id");
                        name = obj.getString("name");

                        ContentValues values;
                        values = new ContentValues();
                        values.put("Class_Id", class_id);
                        values.put("Class_Name", name);
                        db.insert("Classes", null, values);
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }

    /**
     * Same replace-all pattern for the sections of str_class_id, run by getSectionDetails after
     * the class listener has set that id.
     */
    public void getSectionList() {
        Jsonfunctions sh = new Jsonfunctions();
        // Making a request to url and getting response
        String jsonStr = sh.makeServiceCall(Config.ip + "Classes_api/sections/class_id/" + str_class_id, 1);
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // As with classes, a parsed reply other than "1" leaves the table empty, which
                // then hides the checkboxes.
                db.delete("sections", null, null);
                String responseCode = jsonObj.getString("responsecode");

                if (responseCode.equals("1")) {

                    JSONArray result_array = jsonObj.getJSONArray("result_arr");
                    for (int i = 0; i < result_array.length(); i++) {
                        JSONObject obj = result_array.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        values.put("section_id", obj.getString("section_id"));
                        values.put("name", obj.getString("name"));
                        values.put("class_id", obj.getString("class_id"));
                        db.insert("sections", null, values);
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }

    }

    /**
     * First load: both downloads run off the UI thread behind a non-cancelable progress dialog,
     * and the UI steps that read their results run afterwards on the UI thread.
     */
    private class getSemClassDetails extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // onPostExecute reads the Classes table filled here, and the date callback it triggers
            // reads the branch data saved next.
            getClassList();
            getBranchDetails();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            authProgressDialog.dismiss();
            // The class list and spinner listeners are set up before the date picker, whose
            // callback sets isWorkingDay and the period adapters.
            populateClass();
            initiateSpinners();
            showDatePicker();
        }
    }

    /**
     * Runs getSectionList off the UI thread and rebuilds the checkboxes afterwards, skipping the
     * rebuild when the fragment is no longer attached to an activity.
     */
    private class getSectionDetails extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            getSectionList();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            authProgressDialog.dismiss();
            if (getActivity() == null) return;
            populateSection();
        }
    }

    /**
     * Sends the extra periods as a form body to createFreePeriodsAndAssign and returns the
     * server's responsecode, or null when there is no reply, the reply is not JSON or anything
     * else throws. The date comes from the label and the class from str_class_id; subject, request
     * and progress ids are sent as 0, and all values are concatenated as they are.
     */
    String postAssignClass(String slot_times, String assigned_details, String sections){
        try {
            String param = "date=" + lblSelectDate.getText().toString() + "&" +
                    "subject_id=" + 0 + "&" +
                    "class_id=" + str_class_id + "&" +
                    "section_id=" + sections + "&" +
                    "slot_times=" + slot_times + "&" +
                    "request_id=" + 0 + "&" +
                    "assigned_details=" + assigned_details + "&" +
                    "progress_id=" + 0;
            String resultResponse = cc.sendPostData("TeachPlan_api/createFreePeriodsAndAssign", param);
            String returnValue = null;
            if (resultResponse != null) {
                try {
                    JSONObject jsonObj = new JSONObject(resultResponse);

                    returnValue = jsonObj.getString("responsecode");

                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return returnValue;
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts on a background thread; "1" shows a success toast and returns to the pending list, any
     * other code or null shows the went_wrong alert.
     */
    public class postAssignClassToServer extends AsyncTask<String, Void, String> {
        ProgressDialog authProgressDialog;
        @Override
        protected String doInBackground(String... params) {
            return postAssignClass(params[0],params[1],params[2]);
        }

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(con, "", getString(R.string.pls_wait), true, false);
        }

        @Override
        protected void onPostExecute(String resultCode) {
            authProgressDialog.dismiss();
            // The dialog is dismissed first, then the result is dropped if the fragment has left
            // its activity, since the toast and fragment swap need it attached.
            if (getActivity() == null) return;
            if (resultCode != null) {
                if (resultCode.equals("1")) {
                    Toast.makeText(con, getString(R.string.updateed_success), Toast.LENGTH_SHORT).show();
                    TeachPlanSupervisorPendingListFragmentSup tpSupervisorClassesFragmentSup = new TeachPlanSupervisorPendingListFragmentSup();
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.replace(R.id.rlTeachPlanCreateExtraClass,tpSupervisorClassesFragmentSup);
                    ft.commit();

                } else {
                    cc.showAlertWithTitle(getString(R.string.alert),
                            getString(R.string.went_wrong));
                }
            } else {
                cc.showAlertWithTitle(getString(R.string.alert),
                        getString(R.string.went_wrong));
            }
        }
    }

    /**
     * Checks an "HH:mm:ss" time against the branch window in preferences and returns true when it
     * lies outside, since the result is the negation of valid. Start is inclusive and end
     * exclusive: with 08:00:00-14:00:00, 07:00:00 and 14:00:00 give true, 08:00:00 and 10:00:00
     * give false. If any of the three strings fails the two-digit HH:mm:ss pattern, valid stays
     * false and the result is true.
     */
    public boolean isTimeBetweenTwoTime(String strStartTime) {
        String strStartEndTime = new PrefManager(con).getBranchStartEndTime();
        String startTime = strStartEndTime.split("-")[0];
        String endTime = new PrefManager(con).getBranchStartEndTime().split("-")[1];

        boolean valid = false;
        try {
            String currentTime = strStartTime;

            if (startTime.matches("^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$")
                    && endTime.matches("^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$")
                    && currentTime.matches("^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$")) {
                /*Start Time*/
                java.util.Date start = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(startTime);
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(start);

                /*Current Time*/
                java.util.Date current = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(currentTime);
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTime(current);

                /*End Time*/
                java.util.Date end = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(endTime);
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(end);

                // All three times parse onto the same base day; moving a time before the end one
                // day later, and the start too when it precedes the end, sets up the comparisons
                // below. With 08:00-14:00, 10:00 moves ahead with the start and ends up inside,
                // while 15:00 stays put and falls before the moved start.
                if (current.compareTo(end) < 0) {
                    currentCalendar.add(Calendar.DATE, 1);
                    current = currentCalendar.getTime();
                }

                if (start.compareTo(end) < 0) {
                    startCalendar.add(Calendar.DATE, 1);
                    start = startCalendar.getTime();
                }

                if (current.before(start)) {
                    System.out.println(" Time is Lesser ");
                } else {
                    //Current Time Is after Start Time
                    if (current.after(end)) {
                        endCalendar.add(Calendar.DATE, 1);
                        end = endCalendar.getTime();
                    }
                    System.out.println("Comparing , Start Time /n " + start);
                    System.out.println("Comparing , End Time /n " + end);
                    System.out.println("Comparing , Current Time /n " + current);

                    if (current.before(end)) {
                        System.out.println("RESULT, Time lies b/w");
                        valid = true;
                    } else {
                        valid = false;
                        System.out.println("RESULT, Time does not lies b/w");
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return !valid;
    }

}
