/*
 * Lets a supervisor turn an extra-class request, found by its ex_id in the local
 * tp_extra_class_list table, into timed blocks for the chosen sections, and posts them to the
 * TeachPlan API. On start, a background task refreshes the local sections table for the class and
 * the branch details kept in PrefManager. It then shows the section checkboxes and opens a date
 * picker. The picked day's English name decides isWorkingDay, which chooses the periods list and
 * whether the start time comes from a two-item spinner or a time picker. Each change of start
 * time, period count or duration rebuilds the block views and time_slots through populateBlocks,
 * and submit sends those slots with the ticked section ids.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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

import java.text.DateFormat;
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

public class TeachPlanCreateExtraClassForSubjectFragmentSup extends Fragment {

    /**
     * Set in onAttach and used for dialogs, toasts and every PrefManager read, including those
     * made from the AsyncTask callbacks.
     */
    Context con;
    TextView lblSelectDate;
    LinearLayout llBlocksHolder,llSectionHolder;
    /**
     * Opened writable in onCreateView and closed in onDestroyView; getSectionList also writes to
     * it from a background thread.
     */
    SQLiteDatabase db;
    DatabaseAdapter dba;
    CommonClass cc;
    /**
     * Filled from the fragment arguments. All four go into the assignment post, str_request_id
     * also picks the row that names the class and subject, and str_class_id picks which sections
     * are fetched.
     */
    String str_request_id,str_class_id,str_subject_id,str_progress_id;
    TextView lblClassName,lblSubjectName;
    Button btnSubmit;
    /**
     * Ids of the ticked section checkboxes. populateSection creates it anew and empty each time,
     * so it stays null until that first runs.
     */
    List<String> lstSelectedSections;
    /**
     * One "HH:mm:ss-HH:mm:ss" entry per block shown, replaced by every populateBlocks call that
     * gets past its early return.
     */
    List<String> time_slots;
    Spinner spnDuration, spnPeriods, spnStartTime;
    /**
     * False until a date is picked, then true when that day's name is not in the branch weekends
     * list; it decides whether the start time is read from spnStartTime or lblStartTime.
     */
    boolean isWorkingDay;
    TextView lblStartTime;
    Typeface  poppins_regular;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (db != null) {
            db.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clears whatever views the container already holds, so only this layout is shown in it.
        if (container != null) {
            container.removeAllViews();
        }
        View v = inflater.inflate(R.layout.tp_create_extra_class_subject, container, false);

        // The adapter and database are opened before the query below and before getSectionDetails
        // starts, because both read or write db.
        dba = new DatabaseAdapter(getActivity());
        db = dba.getWritableDatabase();
        cc = new CommonClass(getActivity());

        lblSelectDate = v.findViewById(R.id.lblSelectDateInTpCreateExtraClassSub);
        llBlocksHolder = v.findViewById(R.id.llBlocksHolderInTpCreateExtraClassSub);
        llSectionHolder = v.findViewById(R.id.llSectionHolderInTpCreateExtraClassSub);
        lblClassName = v.findViewById(R.id.lblClassInTpCreateExtraClassSub);
        lblSubjectName = v.findViewById(R.id.lblSubjectInTpCreateExtraClassSub);
        spnDuration = v.findViewById(R.id.spnDurationInTpCreateExtraClassSub);
        spnPeriods = v.findViewById(R.id.spnPeriodsInTpCreateExtraClassSub);
        spnStartTime = v.findViewById(R.id.spnStartTimeInTpCreateExtraClassSub);
        lblStartTime = v.findViewById(R.id.lblStartTimeInTpCreateExtraClassSub);
        btnSubmit = v.findViewById(R.id.btnSubmitInTpCreateExtraClassSub);

        // Without arguments all four ids stay null and are sent that way later.
        if (getArguments() != null) {
            str_request_id = getArguments().getString("ex_id");
            str_class_id = getArguments().getString("class_id");
            str_subject_id = getArguments().getString("subject_id");
            str_progress_id = getArguments().getString("progress_id");
        }

        //Populate class and subject name based on request id
        Cursor c = db.rawQuery("SELECT * FROM tp_extra_class_list WHERE ex_id=?", new String[]{String.valueOf(str_request_id)});
        // With no matching request row the class and subject labels keep their layout text.
        if(c.getCount()!=0){
            c.moveToFirst();
            lblClassName.setText(c.getString(c.getColumnIndex("class_name")));
            lblSubjectName.setText(c.getString(c.getColumnIndex("subject_name")));
        }
        c.close();

        //Fetch Section and branch details
        new getSectionDetails().execute();

        ImageView btnBack = v.findViewById(R.id.btnBackInTpCreateExtraClassSub);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards this form and shows the pending list inside rlTeachPlanCreateExtraClass
                // through the child fragment manager.
                Fragment newFrag = new TeachPlanSupervisorPendingListFragmentSup();
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.rlTeachPlanCreateExtraClass, newFrag);
                fragmentTransaction.commit();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On a working day the start time is chosen from the spinner, and on other days
                // from the time-picker label, matching which of the two populateWeekendOrWeekday
                // made visible.
                String str_start_time;
                if(isWorkingDay){
                    str_start_time = spnStartTime.getSelectedItem().toString();
                }else{
                    str_start_time = lblStartTime.getText().toString();
                }

                // Checks run in this order: at least one section, a real start time rather than
                // the placeholder text, then at least one block. lstSelectedSections and
                // time_slots are created by populateSection and populateBlocks, so this handler
                // relies on both having run.
                if(lstSelectedSections.size()<1){
                    cc.showAlertWithTitle(getString(R.string.alert),getString(R.string.select_section));
                }else if(str_start_time.equals(getString(R.string.start_time1))){
                    lblStartTime.setError(getString(R.string.start_time1));
                }else if(time_slots.size()<1){
                    cc.showAlertWithTitle(getString(R.string.alert),getString(R.string.empty_blocks));
                }else{
                    // List.toString joins with ", ". Sections [3, 5] become "3, 5", and slots
                    // [06:00:00-06:45:00, 06:45:00-07:30:00] become "06:00:00-06:45:00,
                    // 06:45:00-07:30:00".
                    String str_sections = lstSelectedSections.toString().replace("[","").replace("]","").trim();
                    String str_timings = time_slots.toString().replace("[","").replace("]","").trim();
                    // Commas inside the timings become "~" so that commas only separate the three
                    // parts. With the values above this gives empId + ",06:00:00-06:45:00~
                    // 06:45:00-07:30:00,3, 5", keeping the space after each "~".
                    String str_assigned_details = new PrefManager(con).getEmp_id() + ","+ str_timings.replace(",","~") + "," + str_sections;
                    new postAssignClassToServer().execute(str_timings,str_assigned_details,str_sections);
                }
            }
        });

        // The listeners are attached before any adapter is set. spnPeriods gets no adapter until a
        // date is picked, so populateBlocks cannot run from here before then.
        initiateSpinners();

        // Only the spinner selection listeners read this font, and they fire after a date has been
        // picked, which is after this line.
        poppins_regular = ResourcesCompat.getFont(con, R.font.poppins_regular);

        Date c1 = Calendar.getInstance().getTime();
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String formattedDate1 = df1.format(c1);
        // Shows today's date, but isWorkingDay stays false and the period spinner has no adapter
        // until a date is picked in the dialog, which getSectionDetails opens once the branch
        // details are in.
        lblSelectDate.setText(formattedDate1);

        lblSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        lblStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lblStartTime.setError(null);
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minutes = cal.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(con, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        // The minute is not zero-padded, so 9 h 5 min gives "9:5". The "HH:m"
                        // pattern accepts that and is converted to "09:05 AM".
                        String str_time = String.format(Locale.ENGLISH, "%d:%d", selectedHour, selectedMinute);
                        lblStartTime.setText(cc.stringToDate(str_time, "HH:m", "hh:mm a"));
                        // The spinner value is used when isWorkingDay is true, even though this
                        // label is hidden on working days.
                        if (isWorkingDay) {
                            populateBlocks(spnStartTime.getSelectedItem().toString());
                        } else {
                            populateBlocks(lblStartTime.getText().toString());
                        }
                    }
                }, hour, minutes, false);//No 24 hour time
                mTimePicker.setTitle(getString(R.string.start_time1));
                mTimePicker.show();
            }
        });

        return v;
    }

    /**
     * Each of the three spinners restyles its shown item and rebuilds the blocks from the current
     * start time, so changing any of start time, period count or duration redraws every block.
     */
    void initiateSpinners(){
        spnStartTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Child 0 of the spinner is the view that shows the selected item; it is restyled
                // on each selection.
                TextView refTxt = (TextView) parent.getChildAt(0);
                refTxt.setTypeface(poppins_regular, Typeface.BOLD);
                refTxt.setTextColor(getResources().getColor(R.color.textColor));
                refTxt.setTextSize(15);

                if(isWorkingDay){
                    populateBlocks(spnStartTime.getSelectedItem().toString());
                }else{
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

                TextView refTxt = (TextView) parent.getChildAt(0);
                refTxt.setTypeface(poppins_regular, Typeface.BOLD);
                refTxt.setTextColor(getResources().getColor(R.color.textColor));
                refTxt.setTextSize(15);

                if (isWorkingDay) {
                    populateBlocks(spnStartTime.getSelectedItem().toString());
                } else {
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

                TextView refTxt = (TextView) parent.getChildAt(0);
                refTxt.setTypeface(poppins_regular, Typeface.BOLD);
                refTxt.setTextColor(getResources().getColor(R.color.textColor));
                refTxt.setTextSize(15);

                if(isWorkingDay){
                    populateBlocks(spnStartTime.getSelectedItem().toString());
                }else{
                    populateBlocks(lblStartTime.getText().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Lays out the number of blocks chosen in spnPeriods, each as long as the minutes chosen in
     * spnDuration, one after another from startTime (a "hh:mm a" string). It fills time_slots in
     * step with the views. On working days a block is kept only when isTimeBetweenTwoTime returns
     * true for its times; otherwise the same number is tried again from a later time.
     */
    void populateBlocks(String startTime) {

        // The placeholder text means no start time has been chosen yet. A detached fragment has no
        // activity to inflate with, so the holder is just cleared.
        if (startTime.equals(getString(R.string.start_time1)) || getActivity() == null) {
            llBlocksHolder.removeAllViews();
            return;
        }
        // Passed through cc.stringToDate from the 12-hour pattern to "HH:mm:ss", the form that the
        // parsing below and isTimeBetweenTwoTime use.
        String start_time = cc.stringToDate(startTime, "hh:mm a", "HH:mm:ss");

        time_slots = new ArrayList<>();
        time_slots.clear();

        llBlocksHolder.removeAllViews();
        String starting = "";
        // The loop bound is re-read from the spinner each pass. The item text must parse as an
        // integer, as must the first space-separated token of the duration item.
        for (int i = 1; i <= Integer.parseInt(spnPeriods.getSelectedItem().toString()); i++) {
            View v1 = getActivity().getLayoutInflater().inflate(R.layout.item_blocks, null);
            TextView lblStartTime = v1.findViewById(R.id.lblStartTimeInBlockItem);
            TextView lblNumber = v1.findViewById(R.id.lblNumberInBlockItem);
            TextView lblEndTime = v1.findViewById(R.id.lblEndTimeInBlockItem);
            boolean should_add = false;
            // An empty "starting" marks the first block, which begins at the chosen start time;
            // after it, "starting" holds the end of the last block or attempt in HH:mm:ss.
            if (starting.equals("")) {
                DateFormat formatter;
                formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                Date date = null;
                try {
                    date = formatter.parse(start_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Only the time of day matters: 23:30:00 plus 45 minutes formats as 00:15:00 once
                // shown with HH:mm:ss.
                calendar.add(Calendar.MINUTE, Integer.parseInt(spnDuration.getSelectedItem().toString().split(" ")[0]));
                Date newDate = calendar.getTime();

                DateFormat format12 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                DateFormat format24 = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

                if (isWorkingDay) {
                    // For the first block only its start time is checked, not its end.
                    boolean isBetween = isTimeBetweenTwoTime(start_time);
                    if (isBetween) {
                        lblStartTime.setText(cc.stringToDate(start_time, "HH:mm:ss", "hh:mm a"));
                        lblEndTime.setText(format12.format(newDate));
                        starting = format24.format(newDate);
                        lblNumber.setText(String.valueOf(i));
                        time_slots.add(start_time + "-" + starting);
                        should_add = true;
                    }else{
                        i = i-1;
                    }
                } else {
                    lblStartTime.setText(cc.stringToDate(start_time, "HH:mm:ss", "hh:mm a"));
                    lblEndTime.setText(format12.format(newDate));
                    starting = format24.format(newDate);
                    lblNumber.setText(String.valueOf(i));
                    time_slots.add(start_time + "-" + starting);
                    should_add = true;
                }
            } else {
                DateFormat formatter;
                formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                Date date = null;
                try {
                    date = formatter.parse(starting);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.MINUTE, Integer.parseInt(spnDuration.getSelectedItem().toString().split(" ")[0]));
                Date newDate = calendar.getTime();

                DateFormat format12 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                DateFormat format24 = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

                if (isWorkingDay) {

                    // Later blocks need both ends to pass. With branch hours 07:00:00-14:00:00, a
                    // block of 06:45:00 to 07:30:00 fails because 07:30:00 lies inside those
                    // hours.
                    if (isTimeBetweenTwoTime(starting) && isTimeBetweenTwoTime(format24.format(newDate))) {
                        lblStartTime.setText(cc.stringToDate(starting, "HH:mm:ss", "hh:mm a"));
                        lblEndTime.setText(format12.format(newDate));
                        lblNumber.setText(String.valueOf(i));
                        time_slots.add(starting + "-" + format24.format(newDate));
                        should_add = true;
                    }else{
                        i = i-1;
                    }
                } else {
                    lblStartTime.setText(cc.stringToDate(starting, "HH:mm:ss", "hh:mm a"));
                    lblEndTime.setText(format12.format(newDate));
                    lblNumber.setText(String.valueOf(i));
                    time_slots.add(starting + "-" + format24.format(newDate));
                    should_add = true;
                }
                // This runs whether or not the block was kept, so each pass moves the time on by
                // one duration.
                starting = format24.format(newDate);
            }
            // A view is added only when a slot was also added to time_slots, so the two stay in
            // step.
            if (should_add) {
                llBlocksHolder.addView(v1);
            }
        }
    }


    /**
     * Swaps the periods adapter to the weekday or weekend resource list and shows only the
     * start-time control that suits the day. Setting a new adapter changes the spinner's
     * selection, so its listener rebuilds the blocks.
     */
    void populateWeekendOrWeekday(){
        if (isWorkingDay) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(con, R.array.weekday_periods, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnPeriods.setAdapter(adapter);

            spnStartTime.setVisibility(View.VISIBLE);
            lblStartTime.setVisibility(View.GONE);

            // On working days the start-time choices depend on the stored branch hours, so they
            // are rebuilt each time a working day is picked.
            populateStartTimeSpn();
        } else {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(con, R.array.weekend_periods, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnPeriods.setAdapter(adapter);

            spnStartTime.setVisibility(View.GONE);
            lblStartTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers two start times: one hour before branch start, and branch end. For example,
     * "07:30:00-14:00:00" gives "06:30 AM" and "02:00 PM", so working-day blocks start just before
     * or just after branch hours.
     */
    void populateStartTimeSpn() {

        List<String> dropdownList = new ArrayList<>();

        // Without a "-" separator no split is possible, and the spinner keeps whatever adapter it
        // had, if any.
        if (!new PrefManager(con).getBranchStartEndTime().contains("-")) {
            return;
        }
        String str_start_time = new PrefManager(con).getBranchStartEndTime().split("-")[0];
        String str_end_time = new PrefManager(con).getBranchStartEndTime().split("-")[1];

        DateFormat formatter;
        formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        Date date = null;
        try {
            date = formatter.parse(str_start_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // On the parsed time of day, subtracting one HOUR shifts 07:30 to 06:30.
        calendar.add(Calendar.HOUR, -1);
        Date newDate = calendar.getTime();

        DateFormat format12 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        dropdownList.add(format12.format(newDate));
        dropdownList.add(cc.stringToDate(str_end_time, "HH:mm:ss", "hh:mm a"));

        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(con, android.R.layout.simple_spinner_item, dropdownList);

        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnStartTime.setAdapter(adapter1);
    }

    /**
     * Opens DatePickerFragment on today's date, with a zero-based month as Calendar gives it; the
     * chosen date arrives in ondate.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calendar = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getChildFragmentManager(), "Date Picker");
    }

    /**
     * Shows the picked date as yyyy-MM-dd, which is also the date sent with the assignment, and
     * works out whether it is a working day.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, hence the +1; the unpadded "yyyy-M-d" text is then
            // parsed with the same pattern.
            String str_date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            lblSelectDate.setText(String.valueOf(cc.stringToDate(str_date, "yyyy-M-d", "yyyy-MM-dd")));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
            Date d = null;
            try {
                d = sdf.parse(str_date);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            String dayOfTheWeek = simpleDateformat.format(d);

            // The weekends value is split on "," only. A match needs entries that are lowercase
            // full English day names with no spaces, since the day name below is lowercased and
            // compared exactly.
            List<String> list = Arrays.asList(new PrefManager(con).getBranchWeekends().split(","));

            if (list.contains(dayOfTheWeek.toLowerCase())) {
                isWorkingDay = false;
                populateWeekendOrWeekday();
            } else {
                isWorkingDay = true;
                populateWeekendOrWeekday();
            }
        }
    };

    /**
     * Builds one checkbox per row of the local sections table, which getSectionList has just
     * refilled for this class. Ticking adds a section_id to lstSelectedSections and unticking
     * removes it, so any earlier selection is lost on each call.
     */
    void populateSection(){
        lstSelectedSections = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM sections",null);
        // An empty table or a detached fragment hides the holder and leaves lstSelectedSections
        // empty.
        if(cursor.getCount()!=0 && getActivity() != null){
            llSectionHolder.removeAllViews();
            llSectionHolder.setVisibility(View.VISIBLE);
            cursor.moveToFirst();
            do{
                View view1 = getActivity().getLayoutInflater().inflate(R.layout.item_name_checkbox,null);
                CheckBox chkName = view1.findViewById(R.id.chkInItem);
                chkName.setText(cursor.getString(cursor.getColumnIndex("name")));
                // Made final so that each checkbox listener keeps its own row's id after the
                // cursor moves on.
                final String section_id = cursor.getString(cursor.getColumnIndex("section_id"));

                chkName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(compoundButton.isChecked()){
                            lstSelectedSections.add(section_id);
                        }else{
                            lstSelectedSections.remove(section_id);
                        }
                    }
                });

                llSectionHolder.addView(view1);

            }while (cursor.moveToNext());

        }else{
            llSectionHolder.setVisibility(View.GONE);
            llSectionHolder.removeAllViews();
        }
        cursor.close();
    }


    /**
     * Runs on the background thread of getSectionDetails. It replaces the local sections table
     * with the sections the server returns for str_class_id.
     */
    public void getSectionList() {
        Jsonfunctions jf = new Jsonfunctions();
        String response = jf.makeServiceCall(Config.ip + "Classes_api/sections/class_id/" + str_class_id, 1);
        if (null != response) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                // Rows are deleted as soon as the response parses, before the response code is
                // checked. A code other than "1" leaves the table empty, while a null response
                // keeps the old rows.
                db.delete("sections",null,null);
                if (jsonObj.getString("responsecode").equals("1")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("result_arr");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject = jsonArray.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("section_id",jObject.getString("section_id"));
                        cv.put("name",jObject.getString("name"));
                        cv.put("class_id",jObject.getString("class_id"));
                        db.insert("sections",null,cv);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }

    /**
     * Despite its name, this returns true when comparingTime falls outside the stored branch
     * hours, and false inside them. All three values are parsed on the same base day; the checks
     * below move start, current or end one day later to order them. With 07:00:00-14:00:00,
     * 06:00:00 and 15:00:00 return true and 10:00:00 returns false. The start is inside the hours:
     * 07:00:00 returns false, but 14:00:00 returns true. If any of the three values fails the
     * HH:mm:ss pattern, or parsing throws, it also returns true. The stored value must contain
     * "-".
     */
    public boolean isTimeBetweenTwoTime(String comparingTime) {
        String[] arrTime = new PrefManager(con).getBranchStartEndTime().split("-");
        String argStartTime = arrTime[0]; //00:00:01
        String argEndTime = new PrefManager(con).getBranchStartEndTime().split("-")[1];//00:00:01
        boolean valid = false;
        try {
            //Start Time
            if (argStartTime.matches("^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$") &&
                    argEndTime.matches("^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$") &&
                    comparingTime.matches("^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$")) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                Date startCalendar = sdf.parse(argStartTime);
                Calendar startTime = Calendar.getInstance();
                startTime.setTime(startCalendar);

                //Current Time
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                Date currentCalendar = sdf1.parse(comparingTime);
                Calendar currentTime = Calendar.getInstance();
                currentTime.setTime(currentCalendar);

                //End Time
                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                Date endCalendar = sdf2.parse(argEndTime);
                Calendar endTime = Calendar.getInstance();
                endTime.setTime(endCalendar);


                //Check Time is Between Start And End Time
                //is current time lesser than end time
                if (currentCalendar.compareTo(endCalendar) < 0) {
                    // Any time earlier than the end is moved one day later. With end 14:00:00,
                    // 10:00:00 becomes next-day 10:00, while 15:00:00 stays on the base day.
                    currentTime.add(Calendar.DATE, 1);
                    currentCalendar = currentTime.getTime();
                }
                //is start time lesser than end time
                if (startCalendar.compareTo(endCalendar) < 0) {
                    // For a same-day window the start also moves one day later, so a compared time
                    // left on the base day (at or after the end) comes out before it.
                    startTime.add(Calendar.DATE, 1);
                    startCalendar = startTime.getTime();
                }
                // For example, 15:00:00 stays on the base day and is before the moved start of
                // next-day 07:00, so valid stays false.
                if (currentCalendar.before(startCalendar)) {
                    System.out.println(" Time is Lesser ");
                } else {
                    if (currentCalendar.after(endCalendar)) {
                        // A moved time such as next-day 10:00 is after the base-day end, so the
                        // end moves too, giving next-day 07:00 to 14:00 as the window to test
                        // against.
                        endTime.add(Calendar.DATE, 1);
                        endCalendar = endTime.getTime();
                    }
                    System.out.println("Comparing , Start Time /n " + startCalendar);
                    System.out.println("Comparing , End Time /n " + endCalendar);
                    System.out.println("Comparing , Current Time /n " + currentCalendar);

                    if (currentCalendar.before(endCalendar)) {
                        System.out.println("RESULT, Time lies b/w");
                        valid = true;
                    } else {
                        System.out.println("RESULT, Time does not lies b/w");
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The result is inverted, so callers get true for times outside the window.
        return !valid;
    }


    /**
     * Runs on the background thread after getSectionList. It stores each branch record from the
     * response through PrefManager; the stored times and weekends are what the date picker
     * callback, populateStartTimeSpn and isTimeBetweenTwoTime read.
     */
    public void getBranchDetails(){
        Jsonfunctions jf = new Jsonfunctions();
        String response = jf.makeServiceCall(Config.ip + "TeachPlan_api/branchDetails/branch_id/" + new PrefManager(con).getBranch_id(), 1);
        if (null != response) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.getString("responsecode").equals("1")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("result_arr");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject = jsonArray.getJSONObject(i);
                        new PrefManager(con).saveBranchDetails(jObject.getString("branch_id"),jObject.getString("name"),jObject.getString("latitude"),jObject.getString("longitude"),jObject.getString("start_time"),jObject.getString("end_time"),jObject.getString("weekdays"),jObject.getString("chat_start_time"),jObject.getString("chat_end_time"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }

    /**
     * Posts the assignment as one form string and returns the server's responsecode. It returns
     * null when there is no response, the JSON cannot be read, or any other exception is thrown.
     * The date comes from lblSelectDate, so it is whatever the label shows when submit is pressed.
     */
    String postAssignClass(String slot,String assign_details,String sections){
        try {
            Log.e("url","TeachPlan_api/createFreePeriodsAndAssign"+"date="+lblSelectDate.getText().toString()+ "&subject_id=" + str_subject_id+"&class_id="+str_class_id+"&section_id="+sections+"&slot_times=" + slot+"&request_id="+str_request_id+"&assigned_details="+assign_details+"&progress_id="+str_progress_id);
            String response = cc.sendPostData("TeachPlan_api/createFreePeriodsAndAssign", "date=" + lblSelectDate.getText().toString()+ "&subject_id=" + str_subject_id+"&class_id="+str_class_id+"&section_id="+sections+"&slot_times=" + slot+"&request_id="+str_request_id+"&assigned_details="+assign_details+"&progress_id="+str_progress_id);
            if (null != response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    return jsonObj.getString("responsecode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Fetches sections, then branch details, off the main thread behind a modal progress dialog.
     * It then builds the section list and opens the date picker, so the weekday check uses freshly
     * saved branch details.
     */
    private class getSectionDetails extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;
        @Override
        protected Void doInBackground(Void... arg0) {
            getSectionList();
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
            // The fragment may have been detached while the network calls ran, and then there is
            // no activity for the views below.
            if (getActivity() == null) return;
            populateSection();
            showDatePicker();
        }
    }

    /**
     * Sends the slots, assigned details and sections passed to execute, in that order, to
     * postAssignClass off the main thread.
     */
    public class postAssignClassToServer extends AsyncTask<String,Void,String> {
        ProgressDialog authProgressDialog;
        @Override
        protected String doInBackground(String... args) {
            return postAssignClass(args[0],args[1],args[2]);
        }

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(con, "", getString(R.string.pls_wait), true, false);
        }

        @Override
        protected void onPostExecute(String responseCode) {
            authProgressDialog.dismiss();
            if (getActivity() == null) return;

            // Only the code "1" counts as success; a null code, meaning a failed request, shows
            // the generic error alert instead. On success the form is replaced by the pending list
            // in rlTeachPlanCreateExtraClassSub.
            if(responseCode!=null && responseCode.equals("1")){
                Toast.makeText(con,getString(R.string.updateed_success),Toast.LENGTH_SHORT).show();
                Fragment newFrag = new TeachPlanSupervisorPendingListFragmentSup();
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.rlTeachPlanCreateExtraClassSub, newFrag);
                fragmentTransaction.commit();
            }else{
                cc.showAlertWithTitle(getString(R.string.alert),getString(R.string.went_wrong));
            }
        }
    }
}
