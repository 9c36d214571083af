/*
 * Lets a supervisor pick one of their teachers and a date, shows that teacher's periods for the
 * weekday of that date as cards, and assigns a free teacher as substitute for a chosen period.
 * Each server reply is parsed from JSON into a local SQLite table (teacherlist, classRoutine,
 * weekends, FreeTeacher, AllotedTeacher), and the screen is then built by querying those tables.
 * UI handlers write shared fields (TeacherID, dateSelect, finalDay, ClassROutineId, EMPID) that
 * background tasks read later. So a teacher must be selected and a date submitted before cards
 * appear, and a card tap must set the period before the substitute dialog and the assignment post
 * run. A successful assignment reloads the substitution history and redraws the cards.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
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

public class Allot_SubstitutionSup extends Fragment {

    /**
     * Responsecode of the teacher-list request, written on the background thread by getTeacherList
     * and read in getTeacherFromServer.onPostExecute; it starts as "", so a null response still
     * leads to the noteacher alert.
     */
    String res = "";
    /**
     * Emp_id part of the chosen spinner entry, for example "12 - Name" gives "12"; it is sent in
     * the routine, free-teacher and substitution requests.
     */
    String TeacherID = "";
    /**
     * Static so the static nested SelectDateFragment can clear both card columns when a new date
     * is picked.
     */
    static LinearLayout LeftContentLayer, RightContentLayer;
    /**
     * Set to 1 by the date button; populateSetDate only handles the picked date when it is 1.
     */
    static int whichDateButton;
    LinearLayout ContentLayout;
    /**
     * Static for the same reason; it is opened in onCreateView, so the date dialog relies on that
     * having run first.
     */
    static SQLiteDatabase AlsDb;
    DatabaseAdapter AlSDa;
    Spinner spnSelectTeacher;
    /**
     * The date button's text doubles as the chosen date: either the select_date placeholder string
     * or a yyyy-MM-dd value that submit parses.
     */
    static Button selectDateBtn, submitBtn;
    private int year, month, day;
    /**
     * Lower-case English weekday of dateSelect, e.g. "monday"; it must equal the Day column of
     * classRoutine and is also sent as the day path segment.
     */
    String finalDay = "";
    String dateSelect = "";
    /**
     * Emp_id of the radio button checked in the substitute dialog, taken from the text before the
     * first "-".
     */
    String EMPID = "";
    AlertDialog dialog1;
    /**
     * Responsecode of the addSubstitution post, reset to "" before each post so a failed request
     * cannot reuse an earlier "1".
     */
    String outResponse = "";
    /**
     * Routine id of the card last tapped; stored before the free-teacher lookup because
     * assignTeacher reads it only after the dialog closes.
     */
    String ClassROutineId = "";
    /**
     * Becomes true after the first successful assignment so the history refresh redraws the cards;
     * nothing sets it back to false.
     */
    Boolean checked = false;
    /**
     * After inflateIntoLayout exactly one of these is visible; choosing the placeholder in the
     * spinner hides both.
     */
    LinearLayout llDetails, llNoRecords;

    /**
     * Static so the date dialog can call its alert and date-format helpers.
     */
    static CommonClass cc;

    /**
     * Inflates the layout, opens the database, starts the three initial server loads and wires the
     * spinner, date and submit handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.allot_sustitution, container, false);
        spnSelectTeacher = (Spinner) view.findViewById(R.id.spnSelectTeacher);
        selectDateBtn = (Button) view.findViewById(R.id.selectDateBtn);
        submitBtn = (Button) view.findViewById(R.id.submitBtn);
        ContentLayout = (LinearLayout) view.findViewById(R.id.ContentLayout);
        LeftContentLayer = (LinearLayout) view.findViewById(R.id.LeftContentLayer);
        RightContentLayer = (LinearLayout) view.findViewById(R.id.RightContentLayer);
        llDetails=(LinearLayout)view.findViewById(R.id.llDetailsInAllotSustitution);
        llNoRecords=(LinearLayout)view.findViewById(R.id.llNoRecordsInAllotSustitution);

        // Opened before any task starts because every background task and the date dialog read or
        // write through AlsDb.
        AlSDa = new DatabaseAdapter(getActivity());
        AlsDb = AlSDa.getWritableDatabase();
        cc = new CommonClass(getActivity());
        // Loaded once and captured by the spinner listener to style the selected item's text.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

        final Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DAY_OF_MONTH);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);

        // Fills the weekends table that the date dialog checks and the AllotedTeacher table, with
        // no progress dialog and no offline alert. Tasks started with execute() run one after
        // another on AsyncTask's serial executor, so this finishes before the next two start.
        if (cc.isOnline()) {
            new GETWORKINGDAY().execute();
        }

        // At this point checked is false, so this task only dismisses its dialog and does not draw
        // cards.
        if (cc.isOnline()) {
            new GetAllotedSubtitutionsfromServer().execute();
        } else {
            cc.showAlertForInternet();
        }

        // Loads the supervisor's teachers; on success onPostExecute fills the spinner.
        if (cc.isOnline()) {
            new getTeacherFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }

        // Also fires for the initial selection after setAdapter, which is position 0, the
        // placeholder.
        spnSelectTeacher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the selectteacher entry that populateIntoSpinner puts first, so
                // nothing is loaded and both panels are hidden.
                if (spnSelectTeacher.getSelectedItemPosition() == 0) {
                    spnSelectTeacher.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llDetails.setVisibility(View.GONE);
                    llNoRecords.setVisibility(View.GONE);

                } else {
                    spnSelectTeacher.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // The previous teacher's cards no longer apply; new ones are only drawn when
                    // Submit is pressed.
                    LeftContentLayer.removeAllViews();
                    RightContentLayer.removeAllViews();

                    // Only parts[0] is used, so a hyphen inside the name does not change the id;
                    // "12 - Name" splits to "12 " and trims to "12".
                    if (!spnSelectTeacher.getSelectedItem().toString().equals(getResources().getString(R.string.selectteacher))) {
                        String teacher = spnSelectTeacher.getSelectedItem().toString();
                        String[] parts = teacher.split("-");
                        TeacherID = parts[0].trim();
                        if (cc.isOnline()) {
                            // Replaces the classRoutine rows with this teacher's routine; the
                            // cards are not redrawn until Submit.
                            new getClassRoutineFromServer().execute();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        selectDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the error marker a failed submit may have left on the button.
                selectDateBtn.setError(null);
                selectDateBtn.setTextColor(getResources().getColor(R.color.BtntextColor));
                whichDateButton = 1;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null when the spinner has no adapter, which happens when the teacher list has
                // not loaded or was empty.
                if (spnSelectTeacher.getSelectedItem() == null) {
                    return;
                }
                dateSelect = selectDateBtn.getText().toString();
                // Placeholder text means no date was chosen, or the date dialog reset it after a
                // non-working day.
                if (dateSelect.equalsIgnoreCase(getResources().getString(R.string.select_date))) {
                    selectDateBtn.setError(getResources().getString(R.string.select_date));
                    selectDateBtn.setTextColor(getResources().getColor(R.color.red));
                } else if (spnSelectTeacher.getSelectedItem().toString().equals(getResources().getString(R.string.selectteacher))) {
                    // Marks the spinner's displayed item with an error icon and red text instead
                    // of using a separate message.
                    TextView errorText = (TextView) spnSelectTeacher.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);
                    errorText.setText(getResources().getString(R.string.selectteacher));
                } else {
                    // Parses the button text back to a Date to find its weekday; Locale.ENGLISH
                    // keeps the name in English to match the stored Day values.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    Date d = null;
                    try {
                        d = sdf.parse(dateSelect);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // "EEEE" gives the full name such as "Monday", lowered to "monday" before
                    // inflateIntoLayout filters on it.
                    String dayOfTheWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(d);
                    finalDay = dayOfTheWeek.toLowerCase();
                    inflateIntoLayout();
                }
            }
        });
        return view;
    }
    /**
     * Runs on the background thread: issues a GET with the supervisor and school ids from
     * PrefManager and copies each result row into teacherlist with selected_teacher set to
     * "false".
     */
    private void getTeacherList() {
        try {
            String url = Config.ip+"AllContactList_api/teachersListBySupervisor/supervisor_id/" + new PrefManager(getContext()).getEmp_id()+"/school_id/" + new PrefManager(getContext()).getSchool_id();
            String OutResponse = new Jsonfunctions().makeServiceCall(url, 1);
            if (OutResponse != null) {
                try {
                    JSONObject json = new JSONObject(OutResponse);
                    // The table is cleared once the reply parses as JSON, before responsecode is
                    // checked, so any code other than "1" leaves it empty.
                    AlsDb.delete("teacherlist", null, null);
                    res = json.getString("responsecode");
                    if (json.getString("responsecode").equals("1")) {
                        JSONArray ds_userlocation = json.getJSONArray("result_arr");
                        for (int i = 0; i < ds_userlocation.length(); i++) {
                            JSONObject jobjs = ds_userlocation.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("emp_id", jobjs.getString("emp_id"));
                            values.put("name", jobjs.getString("name"));
                            values.put("emp_type", jobjs.getString("emp_type"));
                            values.put("selected_teacher", "false");
                            AlsDb.insert("teacherlist", null, values);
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
     * Builds the spinner list with the placeholder first, then one "emp_id - name" entry per
     * teacherlist row. With no rows no adapter is set, so Submit returns early.
     */
    void populateIntoSpinner() {
        Cursor cur;
        cur = AlsDb.rawQuery("SELECT * FROM  teacherlist", null);
        if (cur.getCount() != 0) {
            List<String> categories = new ArrayList<String>();
            categories.add(getResources().getString(R.string.selectteacher));
            cur.moveToFirst();
            do {
                // The " - " separator is what the spinner listener splits on to get TeacherID.
                categories.add(cur.getString(cur.getColumnIndex("emp_id")) + " - " + cur.getString(cur.getColumnIndex("name")));
            } while (cur.moveToNext());
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, categories);
            spnSelectTeacher.setAdapter(dataAdapter);
        }
        cur.close();
    }

    /**
     * Shows a non-cancelable progress dialog while getTeacherList runs, then fills the spinner or
     * alerts.
     */
    private class getTeacherFromServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.retrievong_teacher), true, false);
        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            getTeacherList();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // Only a parsed reply with responsecode "1" fills the spinner; a null response, a JSON
            // error or any other code shows the noteacher alert.
            if (res.equals("1")) {
                populateIntoSpinner();
            } else {
                cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.noteacher));

            }
        }
    }

    /**
     * Wraps getClassRoutine with a progress dialog; it only dismisses the dialog afterwards, so
     * the cards change only on the next Submit.
     */
    public class getClassRoutineFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.retrieving_teacher_class), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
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
     * Refreshes the AllotedTeacher table; cards are redrawn only after an assignment has
     * succeeded, so the just-assigned period shows in the tc colour.
     */
    public class GetAllotedSubtitutionsfromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.get_alloted_teacher), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getSubstitutionAlloted();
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
            if (checked) {
                inflateIntoLayout();
            }
        }
    }

    /**
     * Background-only load with no UI: reads the weekend settings first, then the substitution
     * history.
     */
    public class GETWORKINGDAY extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getWeakend();
                getSubstitutionAlloted();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Caches the selected teacher's weekly routine. Old rows are removed before each request.
     */
    void getClassRoutine() {
        try {
            // Rows are removed before the request, so a failed request leaves the table empty and
            // Submit then shows the no-records panel.
            AlsDb.delete("classRoutine", null, null);
            String url = Config.ip+"ClassRoutine_api/classRoutineForTeacher/Teacher_Id/" + TeacherID;
            String OutResponse = new Jsonfunctions().makeServiceCall(url, 1);
            Log.e("getClassRoutine", url);
            if (OutResponse != null) {
                try {
                    JSONObject json = new JSONObject(OutResponse);
                    if (json.getString("responsecode").equals("1")) {
                        JSONArray ds_userlocation = json.getJSONArray("result_arr");
                        for (int i = 0; i < ds_userlocation.length(); i++) {
                            JSONObject jobjs = ds_userlocation.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            // Each routine row keeps the ids, times, day and class and section
                            // names that inflateIntoLayout reads back by column name.
                            values.put("Class_Routine_Id", jobjs.getString("class_routine_id"));
                            values.put("Class_Id", jobjs.getString("class_id"));
                            // The Subject_Id column receives the JSON "name" field, which the card
                            // shows as the subject.
                            values.put("Subject_Id", jobjs.getString("name"));
                            values.put("Start_Time", jobjs.getString("start_time"));
                            values.put("End_Time", jobjs.getString("end_time"));
                            values.put("Teacher_Id", jobjs.getString("teacher_id"));
                            // Stored exactly as sent; inflateIntoLayout matches it against
                            // finalDay by exact string comparison.
                            values.put("Day", jobjs.getString("day"));
                            values.put("class_name", jobjs.getString("class_name"));
                            values.put("section_name", jobjs.getString("section_name"));
                            AlsDb.insert("classRoutine", null, values);
                            Log.e("ClassRoutine", "Inserted");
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
     * Fetches the settings list and stores each row's "weekends" string; the date dialog reads
     * only the first row and splits it on commas.
     */
    void getWeakend() {
        try {
            String url = Config.ip+"Settings_api/listSettings";
            String OutResponse = new Jsonfunctions().makeServiceCall(url, 1);
            if (OutResponse != null) {
                try {
                    JSONObject json = new JSONObject(OutResponse);
                    // Cleared only after the reply parses, so a null response keeps the previously
                    // stored weekends.
                    AlsDb.delete("weekends", null, null);
                    if (json.getString("responsecode").equals("1")) {
                        JSONArray ds_userlocation = json.getJSONArray("result_arr");
                        for (int i = 0; i < ds_userlocation.length(); i++) {
                            JSONObject jobjs = ds_userlocation.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("weekends", jobjs.getString("weekends"));
                            AlsDb.insert("weekends", null, values);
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
     * Looks up teachers free during one period on the selected date and stores them in FreeTeacher
     * for showAlert.
     */
    private void getSubstituteTeacher(String fstart, String fend) {
        String start = fstart.trim();
        String end = fend.trim();
        try {
            // The time segment is the card's 12-hour text joined by "-" and URL-encoded, e.g.
            // "09:00AM-09:45AM" becomes "09%3A00AM-09%3A45AM". The selected date is encoded the
            // same way.
            String url = Config.ip+"ClassRoutine_api/freeTeacherForSubstitution/supervisor_id/" + new PrefManager(getContext()).getEmp_id()+"/teacher_id/" + TeacherID + "/day/" + finalDay + "/time/" + URLEncoder.encode(start + "-" + end, "UTF-8") + "/selected_date/" + URLEncoder.encode(dateSelect, "UTF-8")+"/ac_id/" + new PrefManager(getContext()).getAc_Id();
            String OutResponse = new Jsonfunctions().makeServiceCall(url, 1);
            if (OutResponse != null) {
                try {
                    JSONObject json = new JSONObject(OutResponse);
                    // Cleared after the reply parses and before responsecode is checked, so a
                    // non-"1" code leaves no free teachers and showAlert shows the no_teacher
                    // toast.
                    AlsDb.delete("FreeTeacher", null, null);
                    if (json.getString("responsecode").equals("1")) {
                        JSONArray ds_userlocation = json.getJSONArray("result_arr");
                        for (int i = 0; i < ds_userlocation.length(); i++) {
                            JSONObject jobjs = ds_userlocation.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("emp_id", jobjs.getString("emp_id"));
                            values.put("name", jobjs.getString("name"));
                            AlsDb.insert("FreeTeacher", null, values);
                            Log.e("FreeTeacher", "Inserted");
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
     * Draws one card per classRoutine row for finalDay, colours it by whether a substitution
     * already exists for dateSelect, and wires its tap to the substitute lookup.
     */
    private void inflateIntoLayout() {
        Boolean prsentColor = false;
        LeftContentLayer.removeAllViews();
        RightContentLayer.removeAllViews();
        // SQLite's unary + leaves the quoted string unchanged, so this compares Day with finalDay.
        Cursor cur = AlsDb.rawQuery("SELECT * FROM  classRoutine WHERE Day=+'" + finalDay + "'", null);
        if (cur.getCount() != 0) {
            cur.moveToFirst();
            do {
                View vi = getLayoutInflater().inflate(R.layout.timetable_card, null);
                final TextView classSectionTv = (TextView) vi.findViewById(R.id.classsectionTv);
                final TextView subjectTv = (TextView) vi.findViewById(R.id.subjectTv);
                final TextView timeTv = (TextView) vi.findViewById(R.id.timeTv);
                TextView allotBtn = (TextView) vi.findViewById(R.id.allotBtn);
                CardView teacherCardView = (CardView) vi.findViewById(R.id.Teacher_card_view);

                String classNAme = cur.getString(cur.getColumnIndex("class_name"));
                final String classRoutineId = cur.getString(cur.getColumnIndex("Class_Routine_Id"));
                String section = cur.getString(cur.getColumnIndex("section_name"));
                String startTime = cur.getString(cur.getColumnIndex("Start_Time"));
                String endTime = cur.getString(cur.getColumnIndex("End_Time"));
                String subject = cur.getString(cur.getColumnIndex("Subject_Id"));
                String teacherId = cur.getString(cur.getColumnIndex("Teacher_Id"));

                // Any active (status '1') substitution for this teacher, date and period colours
                // the card tc and makes both tap handlers show the already-assigned toast.
                Cursor cursor = AlsDb.rawQuery("SELECT * FROM AllotedTeacher WHERE teacher_id='" + teacherId + "'AND date='" + dateSelect + "' AND status='1' AND class_routine_id='" + classRoutineId + "'", null);
                if (cursor.getCount() != 0) {
                    teacherCardView.setCardBackgroundColor(getResources().getColor(R.color.tc));
                    prsentColor = true;
                } else {
                    teacherCardView.setCardBackgroundColor(getResources().getColor(R.color.white));
                    prsentColor = false;
                }
                cursor.close();

                String finalStart = "";
                String finalEnd = "";
                // Converts 24-hour "HH:mm" to "hh:mma", e.g. "13:30" becomes "01:30PM". If the
                // start time fails to parse, both strings stay "" and the card shows just "-".
                try {
                    SimpleDateFormat displayFormat1 = new SimpleDateFormat("hh:mma",Locale.ENGLISH);
                    SimpleDateFormat displayFormat2 = new SimpleDateFormat("hh:mma",Locale.ENGLISH);
                    SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm",Locale.ENGLISH);
                    SimpleDateFormat parseFormat2 = new SimpleDateFormat("HH:mm",Locale.ENGLISH);
                    Date date = parseFormat.parse(startTime);
                    Date date2 = parseFormat2.parse(endTime);
                    finalStart = String.valueOf(displayFormat1.format(date));
                    finalEnd = String.valueOf(displayFormat2.format(date2));
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                classSectionTv.setText(classNAme + "-" + section);
                subjectTv.setText(subject);
                timeTv.setText(finalStart + "-" + finalEnd);
                // Copied into effectively final locals so each card's listeners keep that card's
                // own flag and times.
                Boolean finalGreen = prsentColor;
                String finalFinalStartTime = finalStart;
                String finalFInalEndTime = finalEnd;
                // The allot button and the whole card behave the same way.
                allotBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalGreen) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.teacher_already_assigned), Toast.LENGTH_SHORT).show();
                        } else {
                            // Stored in the field because assignTeacher reads it only after the
                            // free-teacher dialog closes.
                            ClassROutineId = classRoutineId;
                            new RetrieveSubstituteTeacher(finalFinalStartTime, finalFInalEndTime).execute();
                        }
                    }
                });
                teacherCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalGreen) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.teacher_already_assigned), Toast.LENGTH_SHORT).show();
                        } else {
                            ClassROutineId = classRoutineId;
                            new RetrieveSubstituteTeacher(finalFinalStartTime, finalFInalEndTime).execute();
                        }
                    }
                });

                // Cursor positions 0, 2, 4 go to the left column and 1, 3, 5 to the right, since
                // position+1 is even only for odd positions.
                if ((cur.getPosition() + 1) % 2 == 0)
                    RightContentLayer.addView(vi);
                else {
                    Log.e("Cursor Position", String.valueOf(cur.getPosition()));
                    LeftContentLayer.addView(vi);
                }


            } while (cur.moveToNext());
            // At least one card was drawn, so the details panel replaces the no-records panel.
            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
        }
        else {
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);
        }
        cur.close();

    }

    /**
     * Carries one period's display times into getSubstituteTeacher, then always opens the
     * selection dialog when the lookup ends.
     */
    private class RetrieveSubstituteTeacher extends AsyncTask {
        ProgressDialog authProgressDialog;
        String start = "", end = "";

        RetrieveSubstituteTeacher(String startTime, String endTime) {
            this.start = startTime;
            this.end = endTime;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.retrieving_substitue), true, false);
        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            getSubstituteTeacher(start, end);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            showAlert();
        }
    }

    /**
     * Lists FreeTeacher rows as radio buttons in a dialog; picking one and pressing assign posts
     * the substitution. With no rows, a toast is shown instead and no dialog opens.
     */
    public void showAlert() {
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        final View mView = getActivity().getLayoutInflater().inflate(R.layout.teacher_list_alert, null);
        final RadioGroup rgp = (RadioGroup) mView.findViewById(R.id.radio_group);
        Button button = (Button) mView.findViewById(R.id.assignButton);
        rgp.setOrientation(RadioGroup.VERTICAL);
        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so each button gets 20 px on every side.
        rprms.setMargins(20, 20, 20, 20);
        Cursor cur = AlsDb.rawQuery("SELECT * FROM  FreeTeacher", null);
        if (cur.getCount() != 0) {
            cur.moveToFirst();
            do {
                String teacher_id = cur.getString(cur.getColumnIndex("emp_id"));
                String name = cur.getString(cur.getColumnIndex("name"));
                RadioButton radioButton = new RadioButton(getActivity());
                // The view id is the emp_id itself, so emp_id must parse as an int;
                // onCheckedChanged finds the button again through this id.
                radioButton.setId(Integer.parseInt(teacher_id));
                // The "emp_id-name" text is what the checked-change listener splits to get EMPID.
                radioButton.setText(teacher_id + "-" + name);
                radioButton.setTextSize(20);
                radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                radioButton.setLayoutParams(rprms);
                rgp.addView(radioButton);
            } while (cur.moveToNext());

            mBuilder.setView(mView);
            dialog1 = mBuilder.create();
            dialog1.show();
            rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = (RadioButton) mView.findViewById(checkedId);
                    // Text before the first "-" is the emp_id, e.g. "27-Name" gives "27".
                    EMPID = radioButton.getText().toString().split("-")[0];
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog1.dismiss();
                    // -1 is RadioGroup's value for no selection, so pressing assign without a
                    // choice just closes the dialog.
                    if (rgp.getCheckedRadioButtonId() != -1) {
                        new AssignTeacher().execute();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_teacher), Toast.LENGTH_SHORT).show();

        }
        cur.close();

    }

    /**
     * Posts the substitution with a progress dialog; on success it toasts, sets checked and
     * reloads the history so the cards redraw.
     */
    private class AssignTeacher extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.assign_teachers), true, false);
        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            assignTeacher();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // Any other value, including the "" left by a failed post, ends without a message.
            if (outResponse.equals("1")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.teacher_assigned), Toast.LENGTH_SHORT).show();
                checked = true;
                new GetAllotedSubtitutionsfromServer().execute();
            }
        }
    }

    /**
     * Builds a form body from the shared fields set by the spinner, Submit, the card tap and the
     * radio choice, plus the supervisor id, and posts it through cc.sendPostData.
     */
    private void assignTeacher() {
        try {
            outResponse = "";
            String str = "teacher_id=" + TeacherID + "&date=" + dateSelect + "&day=" + finalDay + "&class_routine_id=" + ClassROutineId + "&new_teacher_id=" + EMPID+"&supervisor_id="+new PrefManager(getContext()).getEmp_id();
            // A path with no Config.ip prefix, unlike the GET requests in this class.
            String url = "ClassRoutine_api/addSubstitution";
            String OutResponse = cc.sendPostData(url, str);
            Log.e("Sending Ip", String.valueOf(OutResponse));
            if (OutResponse != null) {
                try {
                    JSONObject json = new JSONObject(OutResponse);
                    outResponse = json.getString("responsecode");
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
     * Replaces AllotedTeacher with the supervisor's substitution history; inflateIntoLayout counts
     * only rows whose status is '1'.
     */
    private void getSubstitutionAlloted() {
        try {
            String url = Config.ip+"ClassRoutine_api/substitutionHistory/supervisor_id/" + new PrefManager(getContext()).getEmp_id();
            String OutResponse = new Jsonfunctions().makeServiceCall(url, 1);
            if (OutResponse != null) {
                try {
                    JSONObject json = new JSONObject(OutResponse);
                    // Cleared after the reply parses, so a null response keeps the previous
                    // history and card colours.
                    AlsDb.delete("AllotedTeacher", null, null);
                    if (json.getString("responsecode").equals("1")) {
                        JSONArray ds_userlocation = json.getJSONArray("result_arr");
                        for (int i = 0; i < ds_userlocation.length(); i++) {
                            JSONObject jobjs = ds_userlocation.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("sub_id", jobjs.getString("sub_id"));
                            values.put("teacher_id", jobjs.getString("teacher_id"));
                            values.put("date", jobjs.getString("date"));
                            values.put("day", jobjs.getString("day"));
                            values.put("class_routine_id", jobjs.getString("class_routine_id"));
                            values.put("assigned_teacher_id", jobjs.getString("assigned_teacher_id"));
                            values.put("assigned_by", jobjs.getString("assigned_by"));
                            values.put("updated_on", jobjs.getString("updated_on"));
                            values.put("status", jobjs.getString("status"));
                            AlsDb.insert("AllotedTeacher", null, values);
                            Log.e("AllotedTeacher", "Data Inserted");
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
     * Date dialog that opens on today, rejects days listed in the weekends table, and writes an
     * accepted date into selectDateBtn through the outer class's static fields.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialogDate = new DatePickerDialog(getActivity(), this, year, month, day);
            Calendar mcurrentDate = Calendar.getInstance();
            // The minimum is the current moment, so today can still be picked but earlier days
            // cannot.
            long mindate = mcurrentDate.getTimeInMillis();
            dialogDate.getDatePicker().setMinDate(mindate);
            return dialogDate;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months start at 0; adding 1 gives the calendar month that the "yyyy-M-d"
            // pattern expects.
            populateSetDate(year, month + 1, day);
        }

        public void populateSetDate(int year, int month, int day) {
            // Month 3 and day 4 give text ending "-3-4", which the single-letter pattern parses.
            // formatDateToString is then given the yyyy-MM-dd pattern, the form the button shows
            // and Submit parses back.
            String dt = year + "-" + month + "-" + day;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
            Date date = null;
            try {
                date = sdf.parse(dt);
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String dateString = cc.formatDateToString(date, "yyyy-MM-dd", null);
            // Only the first weekends row is read; its comma-separated names are compared with the
            // English weekday without regard to case, so a stored "friday,saturday" rejects any
            // Friday.
            Cursor cur = AlsDb.rawQuery("SELECT * FROM  weekends", null);
            Date weekday = null;
            if (whichDateButton == 1) {
                SimpleDateFormat sdf12 = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                try {
                    weekday = sdf12.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                boolean flag = true;
                String dayOfTheWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(weekday);
                if (cur.getCount() != 0) {
                    cur.moveToFirst();
                    String mycheckDaysString = cur.getString(cur.getColumnIndex("weekends"));
                    String[] items = mycheckDaysString.split(",");
                    for (String val : items) {
                        if (dayOfTheWeek.equalsIgnoreCase(val)) {
                            // On a match the button goes back to the placeholder text, so Submit
                            // will ask for a date again, and the old cards are cleared.
                            cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.non_working_day));
                            selectDateBtn.setText(getResources().getString(R.string.select_date));
                            LeftContentLayer.removeAllViews();
                            RightContentLayer.removeAllViews();
                            flag = false;
                        }
                    }

                }
                // An accepted date also clears the cards, since they belonged to the previous
                // date; Submit must be pressed to redraw them.
                if (flag) {
                    LeftContentLayer.removeAllViews();
                    RightContentLayer.removeAllViews();
                    selectDateBtn.setText(dateString);
                    selectDateBtn.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                    selectDateBtn.setTextColor(getResources().getColor(R.color.themeColor));
                }
                cur.close();
            }

        }
    }
}
