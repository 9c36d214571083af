/*
 * Shows a teacher's teach-plan timetable: a horizontal strip of dates and, for the chosen date,
 * one card per section where the teacher records progress on that plan. Server JSON is fetched on
 * background AsyncTasks and written into local SQLite tables (all_dates, tp_dates, tp_json_keys,
 * tp_plan). The UI is then rebuilt from those tables on the main thread in onPostExecute. The
 * shared selected_date field ties the steps together: it starts as today, changes when a date is
 * tapped, and is read both when drawing the strip and when building the details URL. Submitting a
 * card posts the update and, on success, fetches and redraws the cards again.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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

public class TeachPlanTeacherTimeTableFragment extends Fragment {

    /**
     * Captured in onAttach; the background fetches build PrefManager from it, so it must be set
     * before any task runs, which holds because the first task starts in onCreateView, after
     * attach.
     */
    Context con;

    CommonClass cc;

    /**
     * One writable database, opened in onCreateView and used both by the background fetches and by
     * the main-thread drawing code.
     */
    DatabaseAdapter dba;
    SQLiteDatabase db;

    LinearLayout llTpHolder, llDates;

    TextView lblNoRecords;
    HorizontalScrollView hsvDates;
    /**
     * Holds a yyyy-MM-dd date. It is empty until the strip is first drawn, then defaults to today,
     * and is replaced by whichever date is tapped; getTeachPlanDetails puts it straight into the
     * request URL.
     */
    String selected_date = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for PrefManager calls made later from background threads.
        con = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tp_teacher_time_table_list, container, false);

        // Both the database and the helper must exist before the first task finishes, because its
        // onPostExecute reads db and calls cc through populateTeachPlanDates.
        dba = new DatabaseAdapter(getActivity());
        db = dba.getWritableDatabase();
        cc = new CommonClass(getActivity());

        llTpHolder = (LinearLayout) view.findViewById(R.id.llTpProgressHolderInTPTeacher);
        lblNoRecords = (TextView) view.findViewById(R.id.lblNoRecordsInTPTeacher);
        llDates = (LinearLayout) view.findViewById(R.id.llDatesInTPTeacher);
        hsvDates = (HorizontalScrollView) view.findViewById(R.id.hsvDatesInTPTeacher);

        // Only the date strip is loaded at start; plan cards are fetched only once a date is
        // tapped or after a successful update.
        new getDateDetails().execute();
        return view;
    }

    /**
     * Loads the date list off the main thread and then draws the strip. The dialog is
     * indeterminate and not cancelable, so the screen stays blocked until the fetch ends.
     */
    private class getDateDetails extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog
                    .show(getActivity(), "",
                            getResources().getString(R.string.pls_wait), true,
                            false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Errors are caught inside getTeachPlanDates, so onPostExecute still runs and draws
            // from whatever all_dates holds.
            getTeachPlanDates();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            authProgressDialog.dismiss();
            // The strip is drawn from the local table, so when the fetch fails the dates cached by
            // an earlier run are shown.
            populateTeachPlanDates();
        }
    }

    /**
     * Rebuilds the date strip from all_dates, one item per row in table order. For each date,
     * cc.compareDates(selected_date, date) picks the look: results 2 and 1 show the plain layout,
     * any other result shows the highlighted one. The text colour is then chosen by whether
     * tp_dates has a row for that date. It runs again on every tap, so the highlight moves by
     * redrawing the whole strip.
     */
    void populateTeachPlanDates() {
        // Clearing first keeps a redraw from appending a second copy of every date.
        llDates.removeAllViews();

        Cursor cDates = db.rawQuery("SELECT * FROM all_dates", null);

        // The activity check guards getLayoutInflater when the fragment has detached before the
        // task ends; the cursor is still closed below in either case.
        if (cDates.getCount() != 0 && getActivity() != null) {
            // The weight sum equals the number of dates, e.g. 7 rows give a weight sum of 7.
            llDates.setWeightSum(cDates.getCount());
            cDates.moveToFirst();
            do {
                 View dateView = getActivity().getLayoutInflater().inflate(R.layout.item_tp_date, null);
                LinearLayout llNormal = (LinearLayout) dateView.findViewById(R.id.llNormalTp);
                LinearLayout llSelect = (LinearLayout) dateView.findViewById(R.id.llSelectedTp);
                TextView lblDateInNormal, lblMonthInNormal, lblDayInNormal,
                        lblDateInSelected, lblMonthInSelected, lblDayInSelected;

                final String current_date = cDates.getString(cDates.getColumnIndex("date"));

                // The pattern matches the stored dates, so today and each row are compared in the
                // same form and parse below accepts the row value.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String today = simpleDateFormat.format(Calendar.getInstance().getTime());

                // Defaulting to today makes the first draw highlight today when it is in the list;
                // later taps overwrite it.
                if (selected_date.equals("")) {
                    selected_date = today;
                }
                final TextView lblMonth;
                TextView lblDate, lblDay;
                // The chosen branch decides which of the two inner layouts is visible and which
                // three TextViews the later code fills and colours.
                if (cc.compareDates(selected_date, current_date) == 2) {
                    lblMonthInNormal = (TextView) dateView.findViewById(R.id.tp_monthInItem);
                    lblDateInNormal = (TextView) dateView.findViewById(R.id.tp_DateInItem);
                    lblDayInNormal = (TextView) dateView.findViewById(R.id.tp_dayInItem);

                    llNormal.setVisibility(View.VISIBLE);
                    llSelect.setVisibility(View.GONE);

                    lblMonthInNormal.setTextColor(getResources().getColor(R.color.tp_selected_date));
                    lblDayInNormal.setTextColor(getResources().getColor(R.color.tp_selected_date));
                    lblDateInNormal.setTextColor(getResources().getColor(R.color.tp_selected_date));
                    lblMonth = lblMonthInNormal;
                    lblDate = lblDateInNormal;
                    lblDay = lblDayInNormal;
                } else if (cc.compareDates(selected_date, current_date) == 1) {
                    lblMonthInNormal = (TextView) dateView.findViewById(R.id.tp_monthInItem);
                    lblDateInNormal = (TextView) dateView.findViewById(R.id.tp_DateInItem);
                    lblDayInNormal = (TextView) dateView.findViewById(R.id.tp_dayInItem);

                    llNormal.setVisibility(View.VISIBLE);
                    llSelect.setVisibility(View.GONE);
                    lblMonth = lblMonthInNormal;
                    lblDate = lblDateInNormal;
                    lblDay = lblDayInNormal;
                } else {
                    lblMonthInSelected = (TextView) dateView.findViewById(R.id.tp_selected_monthInItem);
                    lblDateInSelected = (TextView) dateView.findViewById(R.id.tp_selected_DateInItem);
                    lblDayInSelected = (TextView) dateView.findViewById(R.id.tp_selected_dayInItem);

                    llNormal.setVisibility(View.GONE);
                    llSelect.setVisibility(View.VISIBLE);

                    lblMonthInSelected.setTextColor(Color.WHITE);
                    lblDayInSelected.setTextColor(Color.WHITE);
                    lblDateInSelected.setTextColor(Color.WHITE);
                    lblMonth = lblMonthInSelected;
                    lblDate = lblDateInSelected;
                    lblDay = lblDayInSelected;
                }

                try {
                    // A row not in yyyy-MM-dd form throws ParseException; its labels stay unset,
                    // but the item and its click handlers are still added.
                    Date dt = simpleDateFormat.parse(current_date);
                    // android.text.format.DateFormat gives the short month name, the two-digit day
                    // and the short weekday name.
                    lblMonth.setText(DateFormat.format("MMM", dt));
                    lblDate.setText(DateFormat.format("dd", dt));
                    lblDay.setText(DateFormat.format("EEE", dt));

                    // Only whether a tp_dates row exists matters; the status value itself is never
                    // read here. A date with a row turns green unless compareDates returns 3,
                    // which keeps it white.
                    Cursor cStatus = db.rawQuery("SELECT status FROM tp_dates WHERE date=?", new String[]{current_date});
                    if (cStatus.getCount() != 0) {
                        cStatus.moveToFirst();
                        if (cc.compareDates(selected_date, current_date) == 3) {
                            lblMonth.setTextColor(Color.WHITE);
                            lblDay.setTextColor(Color.WHITE);
                            lblDate.setTextColor(Color.WHITE);
                        } else {
                            lblMonth.setTextColor(getResources().getColor(R.color.tp_green));
                            lblDay.setTextColor(getResources().getColor(R.color.tp_green));
                            lblDate.setTextColor(getResources().getColor(R.color.tp_green));
                        }
                    } else {
                        if (cc.compareDates(selected_date, current_date) == 3) {
                            lblMonth.setTextColor(Color.WHITE);
                            lblDay.setTextColor(Color.WHITE);
                            lblDate.setTextColor(Color.WHITE);
                        } else {
                            lblMonth.setTextColor(getResources().getColor(R.color.textColor));
                            lblDay.setTextColor(getResources().getColor(R.color.textColor));
                            lblDate.setTextColor(getResources().getColor(R.color.textColor));
                        }
                    }
                    cStatus.close();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Both layouts get the same handler work: store the tapped date, start the detail
                // fetch, and redraw the strip so the highlight moves. The fetch is asynchronous,
                // so the strip is redrawn before the new cards arrive.
                llNormal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selected_date = current_date;
                        new getTeachPlanDetailsFromServer().execute();
                        // Asking the strip's parent to focus the label lets the scroll container
                        // bring the tapped item into view.
                        llDates.getParent().requestChildFocus(lblMonth, lblMonth);
                        populateTeachPlanDates();
                    }
                });

                llSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selected_date = current_date;
                        llDates.getParent().requestChildFocus(lblMonth, lblMonth);
                        new getTeachPlanDetailsFromServer().execute();
                        populateTeachPlanDates();
                    }
                });

                llDates.getParent().requestChildFocus(lblMonth, lblMonth);

                llDates.addView(dateView);

            } while (cDates.moveToNext());
        }
        cDates.close();
    }

    /**
     * Fetches every plan date and its status for the teacher and academic id from PrefManager and
     * caches them. Both tables are cleared only when responsecode is "1", so a failed or refused
     * reply keeps the previous cache. Runs on the background thread of getDateDetails.
     */
    void getTeachPlanDates() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "TeachPlan_api/teachPlanDates/teacher_id/" +
                    new PrefManager(con).getEmp_id() + "/ac_id/" + new PrefManager(con).getAc_Id();
            String jsonStr = jsonfunctions.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {
                    JSONObject mainObject = new JSONObject(jsonStr);
                    if (mainObject.getString("responsecode").equals("1")) {
                        JSONObject resultObject = mainObject.getJSONObject("result_arr");
                        JSONArray dates = resultObject.getJSONArray("all_dates");
                        JSONArray dateStatus = resultObject.getJSONArray("status_deails");

                        // Deleting before inserting replaces the cache instead of merging. If a
                        // later get call throws, the tables keep only the rows written so far.
                        db.delete("all_dates", null, null);
                        db.delete("tp_dates", null, null);
                        for (int i = 0; i < dates.length(); i++) {
                            // Each element is stored as text through String.valueOf, so numeric
                            // and string entries both become strings.
                            String date = String.valueOf(dates.get(i));
                            ContentValues cv = new ContentValues();
                            cv.put("date", date);
                            db.insert("all_dates", null, cv);
                        }
                        // Each status entry supplies a date and a status; populateTeachPlanDates
                        // only checks whether a date has such a row.
                        for (int j = 0; j < dateStatus.length(); j++) {
                            JSONObject jsonObject = dateStatus.getJSONObject(j);
                            ContentValues statusCv = new ContentValues();
                            statusCv.put("date", jsonObject.getString("date"));
                            statusCv.put("status", jsonObject.getString("status"));
                            db.insert("tp_dates", null, statusCv);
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
     * Fetches the JSON key names for the teacher's branch and division into tp_json_keys;
     * populateTeachPlanDetails reads plan_data fields only under these names.
     */
    void getTeachPlanKeys() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "TeachPlan_api/teachPlanJsonKey/branch_id/" + new PrefManager(con).getBranch_id() + "/division_id/" + new PrefManager(con).getDivision_id();
            String jsonStr = jsonfunctions.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {
                    JSONObject mainObject = new JSONObject(jsonStr);

                    // Unlike the date fetch, the table is emptied before responsecode is checked,
                    // so a reply other than "1" leaves no keys and the chapter and objective
                    // labels blank.
                    db.delete("tp_json_keys", null, null);
                    if (mainObject.getString("responsecode").equals("1")) {
                        JSONArray resultObject = mainObject.getJSONArray("result_arr");

                        for (int i = 0; i < resultObject.length(); i++) {
                            JSONObject jsonObject = resultObject.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("key_name", jsonObject.getString("key_name"));
                            db.insert("tp_json_keys", null, cv);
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
     * Refreshes keys and plan rows for selected_date in the background, then redraws the cards;
     * populateTeachPlanDetails needs both tables, so both fetches finish before onPostExecute.
     */
    public class getTeachPlanDetailsFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        protected void onPreExecute() {
            authProgressDialog = ProgressDialog
                    .show(getActivity(), "",
                            getResources().getString(R.string.pls_wait), true,
                            false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Each helper catches its own exceptions, so a failed key fetch does not stop the
                // plan fetch.
                getTeachPlanKeys();
                getTeachPlanDetails();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            authProgressDialog.dismiss();
            populateTeachPlanDetails();
        }
    }

    /**
     * Rebuilds the plan cards from tp_plan. Each card shows grade, section, subject, time, chapter
     * and learning objective, a status icon, and a button that first opens a progress form and
     * then submits it. Any exception stops the loop; cards already added stay on screen.
     */
    void populateTeachPlanDetails() {
        try {
            llTpHolder.removeAllViews();
            // GROUP BY section_id gives one card per section; when a section has several rows, the
            // other columns come from one of that section's rows.
            Cursor cTp = db.rawQuery("SELECT * FROM tp_plan GROUP BY section_id", null);

            // A detached fragment also takes the else branch and shows the no-records label.
            if (cTp.getCount() != 0 && getActivity() != null) {
                lblNoRecords.setVisibility(View.GONE);
                llTpHolder.removeAllViews();
                cTp.moveToFirst();
                do {
                    final View tpView = getActivity().getLayoutInflater().inflate(R.layout.item_tp_teacher_time, null);
                    TextView lblClassName, lblSectionName, lblTime, lblChapter, lblObjective, lblSubject;
                    final Button btnCompleted;
                    final SeekBar sbPageCount;
                    TextView lblSelectedPage, lblTotalPage, lblStartPage, lblPageHeader;
                    final RelativeLayout rlPageSeekBar;
                    final Spinner spnStatus;
                    final EditText edtComment;
                    final LinearLayout llTpContent, llPageHolder;
                    ImageView imgStatus;

                    lblTime = (TextView) tpView.findViewById(R.id.lblClassTimeInTpTeacherTime);
                    lblChapter = (TextView) tpView.findViewById(R.id.lblChapterInTpTeacherTime);
                    lblObjective = (TextView) tpView.findViewById(R.id.lblLearningObjInTpTeacherTime);
                    lblClassName = (TextView) tpView.findViewById(R.id.lblGradeInTpTeacherTime);
                    lblSectionName = (TextView) tpView.findViewById(R.id.lblSectionInTpTeacherTime);
                    lblSubject = (TextView) tpView.findViewById(R.id.lblSubjectInTpTeacherTime);
                    btnCompleted = (Button) tpView.findViewById(R.id.btnCompletedInTpTeacherTime);
                    imgStatus = (ImageView) tpView.findViewById(R.id.imgStatusInTpTeacherTime);
                    sbPageCount = (SeekBar) tpView.findViewById(R.id.sbPageSeekbarInTpTeacherTime);
                    lblSelectedPage = (TextView) tpView.findViewById(R.id.lblSelectedPageNumber);
                    lblStartPage = (TextView) tpView.findViewById(R.id.lblPageStartNumber);
                    lblTotalPage = (TextView) tpView.findViewById(R.id.lblPageEndNumber);
                    lblPageHeader = (TextView) tpView.findViewById(R.id.lblPageNumberHeaderInTpTeacherTime);
                    rlPageSeekBar = (RelativeLayout) tpView.findViewById(R.id.rlPageSeekBarHolder);
                    spnStatus = (Spinner) tpView.findViewById(R.id.spnSelectStatusInTpTeacherTime);
                    edtComment = (EditText) tpView.findViewById(R.id.edtCommentInTpTeacherTime);
                    llTpContent = (LinearLayout) tpView.findViewById(R.id.llTpContentHolderInTpTeacherTime);
                    llPageHolder = (LinearLayout) tpView.findViewById(R.id.llTpPageCommentHolderInTpTeacherTime);

                    String class_name = cTp.getString(cTp.getColumnIndex("class_name"));
                    String section_name = cTp.getString(cTp.getColumnIndex("section_name"));
                    String subject_name = cTp.getString(cTp.getColumnIndex("subject_name"));
                    String start_time = cTp.getString(cTp.getColumnIndex("start_time"));
                    String end_time = cTp.getString(cTp.getColumnIndex("end_time"));
                    String plan_data = cTp.getString(cTp.getColumnIndex("plan_data"));
                    String status = cTp.getString(cTp.getColumnIndex("status"));
                    String dt = cTp.getString(cTp.getColumnIndex("date"));
                    // Expected as "start-end", e.g. "10-25"; final so the click handler can read
                    // it.
                    final String page_num = cTp.getString(cTp.getColumnIndex("page_no"));
                    final String progress_id = cTp.getString(cTp.getColumnIndex("progress_id"));
                    final String class_routine_id = cTp.getString(cTp.getColumnIndex("class_routine_id"));

                    lblClassName.setText(class_name);
                    lblSectionName.setText(section_name);
                    lblSubject.setText(subject_name);

                    // Two-step handler keyed on the button text. The first tap, while it reads
                    // Completed, hides the plan content and shows either a status spinner or a
                    // page slider, then relabels the button Submit. The second tap works out the
                    // status and the completed page range and posts them. status and comp_page_no
                    // belong to this card's handler only.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        String status, comp_page_no;

                        @Override
                        public void onClick(View v) {
                            llTpContent.setVisibility(View.GONE);
                            llPageHolder.setVisibility(View.VISIBLE);
                            // A page range counts only when page_no is non-null, not the text
                            // "null" and not empty; org.json's getString turns a JSON null into
                            // the text "null", which is then stored in tp_plan.
                            boolean num = (page_num != null && !page_num.equalsIgnoreCase("null") && !page_num.equals(""));
                            if (btnCompleted.getText().toString().equals(getString(R.string.completed))) {
                                if (!num) {
                                    lblPageHeader.setText(getString(R.string.select_status));
                                    spnStatus.setVisibility(View.VISIBLE);
                                    rlPageSeekBar.setVisibility(View.GONE);
                                    btnCompleted.setText(getString(R.string.submit));
                                } else {
                                    lblPageHeader.setText(getString(R.string.page_numbers));
                                    rlPageSeekBar.setVisibility(View.VISIBLE);
                                    btnCompleted.setText(getString(R.string.submit));
                                    spnStatus.setVisibility(View.GONE);
                                    // Requires a "-" with an integer on each side. With "10-25"
                                    // the labels read 10 and 25, the slider max is 15 and it
                                    // starts at 0, i.e. page 10.
                                    lblStartPage.setText(page_num.split("-")[0]);
                                    lblTotalPage.setText(page_num.split("-")[1]);
                                    lblSelectedPage.setText(page_num.split("-")[0]);
                                    sbPageCount.setMax(Integer.parseInt(page_num.split("-")[1]) - Integer.parseInt(page_num.split("-")[0]));
                                    sbPageCount.setProgress(0);
                                    sbPageCount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                            // Progress is an offset from the start page: with
                                            // "10-25", progress 7 shows page 17.
                                            int page = progress + Integer.parseInt(page_num.split("-")[0]);
                                            lblSelectedPage.setText(String.valueOf(page));
                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {

                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {

                                        }
                                    });
                                }
                            } else if (btnCompleted.getText().toString().equals(getString(R.string.submit))) {
                                if (num) {
                                    // The completed range always starts at the plan's start page,
                                    // e.g. "10-17".
                                    comp_page_no = lblStartPage.getText().toString() + "-" + lblSelectedPage.getText().toString();
                                    // With "10-25": selecting 10 gives status "1", 11 to 24 give
                                    // "3", and 25 gives "2"; the slider max keeps the selection
                                    // from passing 25.
                                    if (Integer.parseInt(lblSelectedPage.getText().toString()) < Integer.parseInt(lblTotalPage.getText().toString())) {
                                        if (Integer.parseInt(lblSelectedPage.getText().toString()) == Integer.parseInt(lblStartPage.getText().toString())) {
                                            status = "1";
                                        } else {
                                            status = "3";
                                        }
                                    } else {
                                        status = "2";
                                    }
                                } else {
                                    // The spinner text is compared with the same string resources;
                                    // any choice other than completed or pending maps to "3".
                                    if (spnStatus.getSelectedItem().toString().equals(getString(R.string.completed)))
                                        status = "2";
                                    else if (spnStatus.getSelectedItem().toString().equals(getString(R.string.pending)))
                                        status = "1";
                                    else
                                        status = "3";
                                    // A null here is joined into the POST body by Java string
                                    // concatenation as the text "null".
                                    comp_page_no = null;
                                }
                                // A comment is required; without one nothing is sent and the
                                // button stays on Submit so the teacher can retry.
                                if (edtComment.getText().toString().length() <= 0) {
                                    edtComment.setError(getString(R.string.required_field));
                                } else {
                                    // The argument order must match
                                    // postTeachPlanToServer.doInBackground, which passes them by
                                    // position to postTeachPlan.
                                    new postTeachPlanToServer().execute(progress_id, status, edtComment.getText().toString(), comp_page_no, class_routine_id);
                                }
                            }
                        }
                    };

                    btnCompleted.setOnClickListener(onClickListener);

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    String today = simpleDateFormat.format(Calendar.getInstance().getTime());

                    // Status "1" picks its icon from compareDates(dt, today): 2 shows delayed, 1
                    // or 3 show pending. "2" shows completed and hides the button. "3" shows
                    // pending. Any other status, or another compare result, leaves the icon and
                    // button as inflated.
                    switch (status) {
                        case "1":
                            int datecompare = cc.compareDates(dt, today);
                            if (datecompare == 1) {
                                imgStatus.setImageResource(R.mipmap.pending);
                            } else if (datecompare == 2) {
                                imgStatus.setImageResource(R.mipmap.delayed);
                            } else if (datecompare == 3) {
                                imgStatus.setImageResource(R.mipmap.pending);
                            }
                            btnCompleted.setVisibility(View.VISIBLE);
                            break;
                        case "2":
                            imgStatus.setImageResource(R.mipmap.completed);
                            btnCompleted.setVisibility(View.GONE);
                            break;
                        case "3":
                            imgStatus.setImageResource(R.mipmap.pending);
                            btnCompleted.setVisibility(View.VISIBLE);
                            break;
                    }

                    // Times are passed to cc.stringToDate with input pattern HH:mm:ss and output
                    // pattern hh:mm a.
                    start_time = cc.stringToDate(start_time, "HH:mm:ss", "hh:mm a");
                    end_time = cc.stringToDate(end_time, "HH:mm:ss", "hh:mm a");

                    StringBuilder chapter = new StringBuilder();
                    StringBuilder learning_objective = new StringBuilder();

                    // plan_data must be a JSON array of objects; invalid JSON throws and the outer
                    // catch stops building the remaining cards.
                    JSONArray jsonArray = new JSONArray(plan_data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The key list is queried again for each element of plan_data.
                        Cursor cKeys = db.rawQuery("SELECT key_name FROM tp_json_keys", null);

                        if (cKeys.getCount() != 0) {
                            cKeys.moveToFirst();
                            do {
                                String key_name = cKeys.getString(cKeys.getColumnIndex("key_name"));
                                // optString returns an empty string for a missing key, so absent
                                // fields add nothing. Only keys listed in tp_json_keys named
                                // chapter or learning_objective, in any case, are used, and values
                                // from all elements are joined without a separator, e.g. chapters
                                // "A" and "B" give "AB".
                                String value = jsonObject.optString(key_name);

                                if (key_name.equalsIgnoreCase("chapter")) {
                                    chapter.append(value);
                                }
                                if (key_name.equalsIgnoreCase("learning_objective")) {
                                    learning_objective.append(value);
                                }
                            } while (cKeys.moveToNext());
                        }
                        cKeys.close();
                    }

                    lblChapter.setText(chapter.toString());
                    lblObjective.setText(learning_objective.toString());

                    lblTime.setText(String.format("%s - %s", start_time, end_time));
                    llTpHolder.addView(tpView);
                } while (cTp.moveToNext());
            } else {
                // Reached when tp_plan is empty, e.g. after a refused details reply, or when the
                // activity is gone.
                llTpHolder.removeAllViews();
                lblNoRecords.setVisibility(View.VISIBLE);
            }
            cTp.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the timetable rows with their plans for selected_date into tp_plan. The table is
     * cleared before responsecode is checked, so a reply other than "1" leads to the no-records
     * label. Each listed field is read with getString, so a missing one throws and ends the insert
     * loop, keeping rows already written.
     */
    void getTeachPlanDetails() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "TeachPlan_api/timetableWithTeachPlan/teacher_id/" +
                    new PrefManager(con).getEmp_id() + "/date/" + selected_date + "/ac_id/" + new PrefManager(getContext()).getAc_Id();
            String jsonStr = jsonfunctions.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {
                    JSONObject mainObject = new JSONObject(jsonStr);

                    db.delete("tp_plan", null, null);
                    if (mainObject.getString("responsecode").equals("1")) {
                        JSONArray resultObject = mainObject.getJSONArray("result_arr");

                        for (int i = 0; i < resultObject.length(); i++) {
                            JSONObject jsonObject = resultObject.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("progress_id", jsonObject.getString("progress_id"));
                            cv.put("subject_id", jsonObject.getString("subject_id"));
                            cv.put("teacher_id", jsonObject.getString("teacher_id"));
                            cv.put("plan_id", jsonObject.getString("plan_id"));
                            cv.put("plan_data", jsonObject.getString("plan_data"));
                            cv.put("page_no", jsonObject.getString("page_no"));
                            cv.put("date", jsonObject.getString("date"));
                            cv.put("status", jsonObject.getString("status"));
                            cv.put("remarks", jsonObject.getString("remarks"));
                            cv.put("subject_name", jsonObject.getString("subject_name"));
                            cv.put("class_routine_id", jsonObject.getString("class_routine_id"));
                            cv.put("class_id", jsonObject.getString("class_id"));
                            cv.put("section_id", jsonObject.getString("section_id"));
                            cv.put("start_time", jsonObject.getString("start_time"));
                            cv.put("end_time", jsonObject.getString("end_time"));
                            cv.put("class_name", jsonObject.getString("class_name"));
                            cv.put("section_name", jsonObject.getString("section_name"));
                            db.insert("tp_plan", null, cv);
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
     * Posts one card's progress. The five string parameters are positional: progress_id, status,
     * remarks, page_no, class_routine_id.
     */
    public class postTeachPlanToServer extends AsyncTask<String, Void, String> {

        ProgressDialog authProgressDialog;

        protected void onPreExecute() {
            authProgressDialog = ProgressDialog
                    .show(getActivity(), "",
                            getResources().getString(R.string.pls_wait), true,
                            false);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String response = postTeachPlan(arg0[0], arg0[1], arg0[2], arg0[3], arg0[4]);
            return response;
        }

        protected void onPostExecute(String result) {
            authProgressDialog.dismiss();
            // Only a responsecode of "1" counts as success; on success the cards are fetched
            // again, so a card submitted as status "2" comes back with its button hidden.
            if (result.equals("1")) {
                Toast.makeText(con, getString(R.string.updateed_success), Toast.LENGTH_SHORT).show();
                new getTeachPlanDetailsFromServer().execute();
            } else {
                Toast.makeText(con, getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a form-encoded body to the teachPlanUpdate path through cc.sendPostData. Only remarks
     * is URL-encoded as UTF-8; the other values go in as they are. It returns the reply's
     * responsecode, or "0" when the reply is null, is not JSON, or any exception occurs.
     */
    String postTeachPlan(String progress_id, String status, String remarks, String page_no, String class_routine_id) {
        try {
            String result = cc.sendPostData(
                    "TeachPlan_api/teachPlanUpdate",
                    "progress_id=" + progress_id + "&status=" + status + "&remarks=" + URLEncoder.encode(remarks, "UTF-8") + "&page_no=" + page_no +
                            "&class_routine_id=" + class_routine_id);

            if (result != null) {
                try {
                    JSONObject mainObject = new JSONObject(result);
                    return mainObject.getString("responsecode");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "0";
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }
}
