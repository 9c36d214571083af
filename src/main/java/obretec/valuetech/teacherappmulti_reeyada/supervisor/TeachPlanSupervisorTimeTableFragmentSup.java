/*
 * Shows a supervisor's teaching-plan timetable: a horizontal strip of dates, class and section
 * spinners, and one collapsible card per section listing each teacher's periods for the chosen
 * date. Server data is always first written to local SQLite tables (Classes, sections, all_dates,
 * tp_dates, tp_json_keys, tp_plan), and the screen is then built only by querying those tables.
 * Control runs from onCreateView, which starts getSemClassDetails to load classes and dates. A
 * class pick fetches its sections, a date tap refreshes plan rows through
 * getTeachPlanDetailsFromServer, and a section pick filters the cards. Network work runs in
 * doInBackground and view building in onPostExecute or listeners, sharing db, selected_date and
 * strClass_id.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

public class TeachPlanSupervisorTimeTableFragmentSup extends Fragment{
    /**
     * Date currently chosen in the strip, as yyyy-MM-dd; empty until populateTeachPlanDates first
     * runs, which sets it to today. It is sent to the server by getTeachPlanDetails.
     */
    String selected_date = "";
    DatabaseAdapter dba;
    SQLiteDatabase db;
    CommonClass cc;
    /**
     * llDates holds one inflated item per row of all_dates; llTpHolder holds one card per section
     * from tp_plan.
     */
    LinearLayout llDates,llTpHolder;
    HorizontalScrollView hsvDates;
    TextView lblNoRecords;

    /**
     * Class_Id of the class picked in spnClass, set by its listener from the Classes table. It is
     * read later by getSectionList's URL and by the section lookup query.
     */
    String strClass_id;
    Spinner spnClass,spnSection;

    /**
     * Context kept from onAttach; used for the font asset, spinner adapters and PrefManager
     * lookups, including from background threads.
     */
    Context con;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreateView needs it for assets before any other point where a
        // context is saved.
        con = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.tp_sup_time_table_list, container, false);

        // One writable database handle is opened per view creation and shared by every query,
        // delete and insert below, on both the main and background threads.
        dba = new DatabaseAdapter(getActivity());
        db = dba.getWritableDatabase();
        cc=new CommonClass(getActivity());

        llTpHolder = (LinearLayout) rootview.findViewById(R.id.llTpProgressHolderInTpExtraPending);
        lblNoRecords =  (TextView) rootview.findViewById(R.id.lblNoRecordsInTpExtraPending);

        spnClass =  (Spinner)rootview.findViewById(R.id.spnSupSelectClassInTpExtraPending);
        spnSection = (Spinner)rootview.findViewById(R.id.spnSupSelectSectionInTpExtraPending);

        llDates = (LinearLayout) rootview.findViewById(R.id.llDatesInTP);
        hsvDates = (HorizontalScrollView) rootview.findViewById(R.id.hsvDates);

        // Starts the first load: classes and plan dates are downloaded and cached, then the class
        // spinner and date strip are filled in onPostExecute.
        new getSemClassDetails().execute();

        // Loaded once and captured by both spinner listeners, which restyle the spinner's visible
        // item (child 0) in bold at 15sp on every selection.
        final Typeface tfRobo = Typeface.createFromAsset(con.getAssets(),"fonts/ROBOTO-LIGHT.TTF");

        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                ((TextView) parent.getChildAt(0)).setTextSize(15f);

                String strClassName=spnClass.getSelectedItem().toString();
                // The first adapter entry is the select_class placeholder added by populateClass;
                // picking it does nothing, so the section spinner keeps its previous contents.
                if(!strClassName.equals(getString(R.string.select_class))){

                    // The spinner only holds names, so the id is found by matching Class_Name;
                    // with duplicate names the first matching row wins.
                    Cursor crs_class = db.rawQuery("SELECT Class_Id FROM Classes WHERE Class_Name=?", new String[]{strClassName});
                    if(crs_class.getCount()!=0) {
                        crs_class.moveToFirst();
                        strClass_id=crs_class.getString(crs_class.getColumnIndex("Class_Id"));

                        // Sections are fetched only after strClass_id is set, because
                        // getSectionList builds its URL from it.
                        new getSectionDetails().execute();

                    }
                    crs_class.close();
                }

            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Filters the section cards: a real class and section show just that pair, while any
        // placeholder shows every section in tp_plan.
        spnSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                ((TextView) parent.getChildAt(0)).setTextSize(15f);
                String strSection=spnSection.getSelectedItem().toString();
                String strClassName=spnClass.getSelectedItem().toString();

                if(!strSection.equals(getString(R.string.select_section)) && !strClassName.equals(getString(R.string.select_class))){

                    // Both name and class_id are matched, because section names can repeat across
                    // classes; if no row matches, the cards are left as they were.
                    Cursor crs_section = db.rawQuery("SELECT class_id,section_id FROM sections WHERE name=? AND class_id=?", new String[]{strSection, String.valueOf(strClass_id)});
                    if(crs_section.getCount()!=0) {
                        crs_section.moveToFirst();
                        String class_id=crs_section.getString(crs_section.getColumnIndex("class_id"));
                        String section_id=crs_section.getString(crs_section.getColumnIndex("section_id"));
                        populateTeachPlanDetails(class_id,section_id);
                    }
                    crs_section.close();

                }else{
                    // Passing nulls selects the unfiltered query in populateTeachPlanDetails, so
                    // every cached section card is shown.
                    populateTeachPlanDetails(null,null);
                }

            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return rootview;
    }


    /**
     * Rebuilds the whole date strip from all_dates. It colours each item by comparing
     * selected_date with that date and by whether the date is listed in tp_dates. Each item's
     * click changes selected_date, refreshes plan data and calls this method again so the
     * highlight moves.
     */
    void populateTeachPlanDates(){
        // Cleared first because this method is re-run on every date tap; without it, items would
        // be appended twice.
        llDates.removeAllViews();
        Cursor crs_date = db.rawQuery("SELECT * FROM all_dates",null);
        if (crs_date.getCount() != 0 &&  getActivity()!=null) {
            // Weight sum equals the number of dates, so items inflated with weight 1 would share
            // the row evenly.
            llDates.setWeightSum(crs_date.getCount());
            crs_date.moveToFirst();
            do {
                View viewTp = getActivity().getLayoutInflater().inflate(R.layout.item_tp_date, null);

                final LinearLayout llNormal =(LinearLayout) viewTp.findViewById(R.id.llNormalTp);
                final LinearLayout llSelected =(LinearLayout) viewTp.findViewById(R.id.llSelectedTp);

                TextView lblMonth,lblDate,lblDay;

                // Dates are stored as yyyy-MM-dd strings exactly as received from the server in
                // getTeachPlanDates.
                final String allDate=crs_date.getString(crs_date.getColumnIndex("date"));//yyyy-MM-dd

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Calendar cal = Calendar.getInstance();
                String cDate = dateFormat.format(cal.getTime());
                // Only the first pass through the loop on the first call finds selected_date
                // empty, so today's date becomes the default selection.
                if (selected_date.equals("")) {
                    selected_date=cDate;
                }

                // The three-way result of compareDates chooses the layout. For results 2 and 1 the
                // normal layout is shown (result 2 also gets the tp_selected_date colour). Any
                // other result shows the highlighted layout with white text.
                if(cc.compareDates(selected_date,allDate)==2){

                    lblMonth =(TextView) viewTp.findViewById(R.id.tp_monthInItem);
                    lblDate =(TextView) viewTp.findViewById(R.id.tp_DateInItem);
                    lblDay =(TextView) viewTp.findViewById(R.id.tp_dayInItem);
                    llNormal.setVisibility(View.VISIBLE);
                    llSelected.setVisibility(View.GONE);
                    lblMonth.setTextColor(getResources().getColor(R.color.tp_selected_date));
                    lblDay.setTextColor(getResources().getColor(R.color.tp_selected_date));
                    lblDate.setTextColor(getResources().getColor(R.color.tp_selected_date));

                }else if(cc.compareDates(selected_date,allDate)==1){

                    lblMonth =(TextView) viewTp.findViewById(R.id.tp_monthInItem);
                    lblDate =(TextView) viewTp.findViewById(R.id.tp_DateInItem);
                    lblDay =(TextView) viewTp.findViewById(R.id.tp_dayInItem);
                    llNormal.setVisibility(View.VISIBLE);
                    llSelected.setVisibility(View.GONE);

                }else{

                    // The highlighted layout has its own labels, so lblMonth, lblDate and lblDay
                    // must be re-pointed at them before text is set below.
                    lblMonth =(TextView) viewTp.findViewById(R.id.tp_selected_monthInItem);
                    lblDate =(TextView) viewTp.findViewById(R.id.tp_selected_DateInItem);
                    lblDay =(TextView) viewTp.findViewById(R.id.tp_selected_dayInItem);
                    llNormal.setVisibility(View.GONE);
                    llSelected.setVisibility(View.VISIBLE);
                    lblMonth.setTextColor(Color.WHITE);
                    lblDay.setTextColor(Color.WHITE);
                    lblDate.setTextColor(Color.WHITE);
                }

                // The stored string is parsed back into a Date so month, day number and weekday
                // can be shown; for example 2020-03-05 gives "Mar", "05" and "Thu" in the device
                // locale.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date date = null;
                try {
                    date = format.parse(allDate);
                    lblMonth.setText(DateFormat.format("MMM", date));
                    lblDate.setText(DateFormat.format("dd", date));
                    lblDay.setText(DateFormat.format("EEE", date));
                    // A row in tp_dates for this date colours it tp_green, otherwise textColor.
                    // When compareDates returns 3 the text stays white in both cases, so the
                    // highlighted item stays readable.
                    Cursor crs_status = db.rawQuery("SELECT status FROM tp_dates WHERE date=?", new String[]{allDate});
                    if (crs_status.getCount() != 0) {
                        crs_status.moveToFirst();

                        if(cc.compareDates(selected_date,allDate)==3){
                            lblMonth.setTextColor(Color.WHITE);
                            lblDay.setTextColor(Color.WHITE);
                            lblDate.setTextColor(Color.WHITE);
                        }else{
                            lblMonth.setTextColor(getResources().getColor(R.color.tp_green));
                            lblDay.setTextColor(getResources().getColor(R.color.tp_green));
                            lblDate.setTextColor(getResources().getColor(R.color.tp_green));
                        }

                    }else{

                        if(cc.compareDates(selected_date,allDate)==3){
                            lblMonth.setTextColor(Color.WHITE);
                            lblDay.setTextColor(Color.WHITE);
                            lblDate.setTextColor(Color.WHITE);
                        }else{
                            lblMonth.setTextColor(getResources().getColor(R.color.textColor));
                            lblDay.setTextColor(getResources().getColor(R.color.textColor));
                            lblDate.setTextColor(getResources().getColor(R.color.textColor));
                        }
                    }
                    crs_status.close();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // lblMonth is reassigned per branch, so a final copy is needed for the click
                // listeners to capture.
                final TextView fLblmonth=lblMonth;

                // Both layouts get the same action, since either may be the visible one for this
                // date.
                llNormal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Set before the task starts, because getTeachPlanDetails reads
                        // selected_date on the background thread to build its URL.
                        selected_date=allDate;
                        new getTeachPlanDetailsFromServer().execute();
                        llDates.getParent().requestChildFocus(fLblmonth,fLblmonth);
                        // Redraws the strip at once so the tapped date is highlighted. The started
                        // task later replaces the section cards when its download finishes.
                        populateTeachPlanDates();
                    }
                });

                llSelected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selected_date=allDate;
                        llDates.getParent().requestChildFocus(fLblmonth,fLblmonth);
                        new getTeachPlanDetailsFromServer().execute();
                        populateTeachPlanDates();
                    }
                });

                // Asks the strip's parent to bring this item's month label into focus; it is
                // called for every item in turn as it is added.
                llDates.getParent().requestChildFocus(lblMonth,lblMonth);
                llDates.addView(viewTp);
            } while (crs_date.moveToNext());
        }

        crs_date.close();
    }

    /**
     * Runs on a background thread from getSemClassDetails. It replaces all_dates with the server's
     * full date list and tp_dates with the per-date status entries. Both tables are cleared only
     * when responsecode is "1", so a failed or rejected call keeps the previous cache.
     */
    void getTeachPlanDates(){
        try{
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            // The second argument 1 is passed through to makeServiceCall unchanged; the same value
            // is used by every request in this class.
            String response=jsonfunctions.makeServiceCall(Config.ip+"TeachPlan_api/teachPlanDates/supervisor_id/"+new PrefManager(con).getEmp_id()+"/ac_id/"+new PrefManager(con).getAc_Id(),1);
            if (response != null) {
                try {
                    JSONObject jsonresponse = new JSONObject(response);

                    if(jsonresponse.getString("responsecode").equals("1")) {

                        JSONObject jsonObject_result = jsonresponse.getJSONObject("result_arr");
                        JSONArray jsonArrayAllDates = jsonObject_result.getJSONArray("all_dates");
                        JSONArray jsonArrayStatusDetails = jsonObject_result.getJSONArray("status_deails");


                        // Both tables are emptied before inserting, so dates that disappeared on
                        // the server also disappear locally.
                        db.delete("all_dates",null,null);
                        db.delete("tp_dates",null,null);
                        for (int k = 0; k < jsonArrayAllDates.length(); k++) {
                            ContentValues values = new ContentValues();
                            // Each array element is stored through String.valueOf, so a non-string
                            // element is saved as its text form.
                            values.put("date", String.valueOf(jsonArrayAllDates.get(k)));
                            db.insert("all_dates", null, values);
                        }


                        // Only the date and status of each entry are kept; the strip checks
                        // whether a date is present in tp_dates, not what its status is.
                        for (int k = 0; k < jsonArrayStatusDetails.length(); k++) {
                            JSONObject jsonObject = jsonArrayStatusDetails.getJSONObject(k);
                            ContentValues values = new ContentValues();
                            values.put("date", jsonObject.getString("date"));
                            values.put("status", jsonObject.getString("status"));
                            db.insert("tp_dates", null, values);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Replaces tp_json_keys with the key names the server lists for this branch and division.
     * populateTeachPlanDetails reads them to pick fields out of each plan_data object.
     */
    void getTeachPlanKeys(){
        try{
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String response=jsonfunctions.makeServiceCall(Config.ip+"TeachPlan_api/teachPlanJsonKey/branch_id/"+new PrefManager(con).getBranch_id()+"/division_id/"+new PrefManager(con).getDivision_id(),1);
            if (response != null) {
                try {
                    JSONObject jsonresponse = new JSONObject(response);

                    // Unlike getTeachPlanDates, the table is cleared before responsecode is
                    // checked, so any parsable response that is not "1" leaves no keys and no
                    // chapter text is shown.
                    db.delete("tp_json_keys",null,null);
                    if(jsonresponse.getString("responsecode").equals("1")) {

                        JSONArray jsonArray = jsonresponse.getJSONArray("result_arr");

                        for (int k = 0; k < jsonArray.length(); k++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(k);
                            ContentValues values = new ContentValues();
                            values.put("key_name", jsonObject.getString("key_name"));
                            db.insert("tp_json_keys", null, values);
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds one card per section from the cached tp_plan rows, optionally limited to one class
     * and section. A card's period list is built lazily, on the first and each later expand, by
     * querying tp_plan again for every row of that section.
     */
    void populateTeachPlanDetails(String strClassId,String strSectionId) {


        try {
            llTpHolder.removeAllViews();
            Cursor crs_tp_details;

            // Both ids must be non-null to filter; the section spinner listener passes either both
            // or neither.
            if (strClassId != null && strSectionId != null) {
                // GROUP BY section_id collapses the many period rows of a section into one row,
                // which gives exactly one card header per section.
                crs_tp_details = db.rawQuery("SELECT * FROM tp_plan WHERE class_id=? AND section_id=? GROUP BY section_id", new String[]{strClassId, strSectionId});
            } else {
                crs_tp_details = db.rawQuery("SELECT * FROM tp_plan GROUP BY section_id", null);
            }

            // With no rows, or once the fragment is detached, the else branch shows the no-records
            // label instead.
            if (crs_tp_details.getCount() != 0 &&  getActivity()!=null) {
                lblNoRecords.setVisibility(View.GONE);

                llTpHolder.removeAllViews();

                crs_tp_details.moveToFirst();
                do {
                    View view = getActivity().getLayoutInflater().inflate(R.layout.item_tp_sup_time_table, null);

                    TextView lblClassName = (TextView) view.findViewById(R.id.lblClassNameInSupTime);
                    TextView lblSectionName = (TextView) view.findViewById(R.id.lblSectionNameInSupTime);

                    final ImageView imgUpDown = (ImageView) view.findViewById(R.id.imgUpDownArrowInSupTime);
                    final LinearLayout llTeacherPlanHolder = (LinearLayout) view.findViewById(R.id.llDayPlanHolderInSupTime);

                    final String strClassName=crs_tp_details.getString(crs_tp_details.getColumnIndex("class_name"));
                    final String strSecName=crs_tp_details.getString(crs_tp_details.getColumnIndex("section_name"));
                    final  String str_section_id=crs_tp_details.getString(crs_tp_details.getColumnIndex("section_id"));

                    lblClassName.setText(strClassName);
                    lblSectionName.setText(strSecName);

                    imgUpDown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                // Toggles the card. Collapsing only hides the list, while
                                // expanding re-reads tp_plan and rebuilds the list from scratch,
                                // so it reflects whatever tp_plan holds at that moment.
                                if (llTeacherPlanHolder.getVisibility() == View.VISIBLE) {
                                    llTeacherPlanHolder.setVisibility(View.GONE);
                                    imgUpDown.setImageResource(R.mipmap.exapand);
                                }
                                else {
                                    imgUpDown.setImageResource(R.mipmap.collapse);
                                    llTeacherPlanHolder.setVisibility(View.VISIBLE);
                                    // Matches on section_id alone, so all periods of the section
                                    // are listed, for every class id stored with it.
                                    Cursor crs_tp_details=db.rawQuery("SELECT * FROM tp_plan WHERE section_id=?",new String[]{String.valueOf(str_section_id)});
                                    if(crs_tp_details.getCount()!=0&&getActivity()!=null){
                                        // A freshly returned cursor sits before the first row, so
                                        // moveToNext lands on row one, the same as moveToFirst.
                                        crs_tp_details.moveToNext();
                                        llTeacherPlanHolder.removeAllViews();
                                        do{
                                            View viewTpPlan= getActivity().getLayoutInflater().inflate(R.layout.sub_item_tp_sup_time_table, null);

                                            TextView lblTeacherName=(TextView) viewTpPlan.findViewById(R.id.lblTeacherNameInSupTime);
                                            TextView lblChapter=(TextView) viewTpPlan.findViewById(R.id.lblChapterInSupTime);
                                            TextView lblTime=(TextView) viewTpPlan.findViewById(R.id.lblTimeInSupTime);
                                            ImageView imgStatus=(ImageView) viewTpPlan.findViewById(R.id.imgStatusInSupTime);

                                            String start_time=crs_tp_details.getString(crs_tp_details.getColumnIndex("start_time"));
                                            String end_time=crs_tp_details.getString(crs_tp_details.getColumnIndex("end_time"));
                                            String plan_data=crs_tp_details.getString(crs_tp_details.getColumnIndex("plan_data"));
                                            String teacher_name=crs_tp_details.getString(crs_tp_details.getColumnIndex("teacher_name"));
                                            String status=crs_tp_details.getString(crs_tp_details.getColumnIndex("status"));
                                            String date=crs_tp_details.getString(crs_tp_details.getColumnIndex("date"));

                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                            Calendar cal = Calendar.getInstance();
                                            String cDate = dateFormat.format(cal.getTime());

                                            // -1 is kept for any status other than "1", "2" or
                                            // "3"; no case below matches it and imgStatus keeps
                                            // its layout image.
                                            int iStatus=-1;

                                            // Maps server status codes to local cases: "1" is 0,
                                            // "2" is 1 and "3" is 2. For example status "2"
                                            // becomes 1 and shows the completed icon.
                                            switch(status)
                                            {
                                                case "1":
                                                    iStatus=0;
                                                    break;
                                                case "2":
                                                    iStatus=1;
                                                    break;
                                                case "3":
                                                    iStatus=2;
                                                    break;
                                            }

                                            switch(iStatus)
                                            {
                                                case 0:
                                                    // For status "1" the icon depends on compareDates of
                                                    // the period's date against today: result 2 shows
                                                    // delayed, while results 1 and 3 show pending.
                                                    int check=cc.compareDates(date,cDate);
                                                    if(check==1){
                                                        imgStatus.setImageResource(R.mipmap.pending);
                                                    }else if(check==2) {
                                                        imgStatus.setImageResource(R.mipmap.delayed);
                                                    }else if(check==3){
                                                        imgStatus.setImageResource(R.mipmap.pending);
                                                    }
                                                    break;
                                                case 1:
                                                    imgStatus.setImageResource(R.mipmap.completed);
                                                    break;
                                                case 2:
                                                    imgStatus.setImageResource(R.mipmap.pending);
                                                    break;

                                            }

                                            // Times arrive as HH:mm:ss and are passed to
                                            // stringToDate with the hh:mm a pattern for display.
                                            String formattedStartTime=cc.stringToDate(start_time,"HH:mm:ss","hh:mm a");
                                            String formattedEndTime=cc.stringToDate(end_time,"HH:mm:ss","hh:mm a");

                                            // plan_data is a JSON array string. For each element,
                                            // every cached key is checked, and the value of the
                                            // key named chapter (any case) is appended without a
                                            // separator. Two elements with chapters "A" and "B"
                                            // give "AB".
                                            StringBuilder chapter = new StringBuilder();
                                            JSONArray jsonArray = new JSONArray(plan_data);
                                            for (int k = 0; k < jsonArray.length(); k++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(k);
                                                // The key list is queried again for each plan
                                                // element; with an empty tp_json_keys table nothing
                                                // is appended and the chapter label stays blank.
                                                Cursor crs_keys = db.rawQuery("SELECT key_name FROM tp_json_keys",null);
                                                if(crs_keys.getCount()!=0){
                                                    crs_keys.moveToFirst();
                                                    do {
                                                        String jsonKey = crs_keys.getString(crs_keys.getColumnIndex("key_name"));
                                                        // optString returns an empty string when the element
                                                        // lacks the key, so missing chapters add nothing
                                                        // rather than throwing.
                                                        String jsonValue = jsonObject.optString(crs_keys.getString(crs_keys.getColumnIndex("key_name")));

                                                        if(jsonKey.equalsIgnoreCase("chapter")){
                                                            chapter.append(jsonValue);
                                                        }

                                                    } while (crs_keys.moveToNext());
                                                }
                                                crs_keys.close();
                                            }

                                            lblChapter.setText(chapter.toString());
                                            lblTeacherName.setText(teacher_name);
                                            lblTime.setText(String.format("%s - %s", formattedStartTime, formattedEndTime));
                                            llTeacherPlanHolder.addView(viewTpPlan);
                                         }while(crs_tp_details.moveToNext());
                                    }
                                    crs_tp_details.close();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    llTpHolder.addView(view);
                } while (crs_tp_details.moveToNext());
            } else {
                // Clearing again here makes a detached fragment or an empty filter leave no stale
                // cards behind the no-records label.
                llTpHolder.removeAllViews();
                lblNoRecords.setVisibility(View.VISIBLE);
            }
            crs_tp_details.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Downloads the periods for selected_date and rewrites tp_plan with one row per period,
     * keeping the ids, names, times, status and raw plan_data text. Runs on a background thread
     * inside getTeachPlanDetailsFromServer, after getTeachPlanKeys.
     */
    void getTeachPlanDetails(){

        try{
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            // PrefManager is built once from con and once from getContext(); both supply values
            // for the same URL.
            String response=jsonfunctions.makeServiceCall(Config.ip+"TeachPlan_api/timetableWithTeachPlanForSupervisor/supervisor_id/"+new PrefManager(con).getEmp_id()+"/date/"+selected_date+"/ac_id/"+new PrefManager(getContext()).getAc_Id(),1);
            if (response != null) {
                try {

                    JSONObject jsonresponse = new JSONObject(response);


                            // tp_plan is cleared before responsecode is checked, so a date with a
                            // non-"1" response shows no cards afterwards.
                            db.delete("tp_plan",null,null);

                    if(jsonresponse.getString("responsecode").equals("1")) {

                        JSONArray jsonArray = jsonresponse.getJSONArray("result_arr");

                        // Every listed field is read with getString, so one entry missing any of
                        // them throws JSONException. That stops the loop, and entries already
                        // inserted remain in tp_plan.
                        for (int k = 0; k < jsonArray.length(); k++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(k);
                            ContentValues values = new ContentValues();
                            values.put("progress_id",jsonObject.getString("progress_id"));
                            values.put("subject_id", jsonObject.getString("subject_id"));
                            values.put("teacher_id", jsonObject.getString("teacher_id"));
                            values.put("plan_id", jsonObject.getString("plan_id"));
                            values.put("plan_data", jsonObject.getString("plan_data"));
                            values.put("page_no", jsonObject.getString("page_no"));
                            values.put("date", jsonObject.getString("date"));
                            values.put("status", jsonObject.getString("status"));
                            values.put("remarks", jsonObject.getString("remarks"));
                            values.put("subject_name", jsonObject.getString("subject_name"));
                            values.put("class_routine_id", jsonObject.getString("class_routine_id"));
                            values.put("class_id", jsonObject.getString("class_id"));
                            values.put("section_id", jsonObject.getString("section_id"));
                            values.put("start_time", jsonObject.getString("start_time"));
                            values.put("end_time", jsonObject.getString("end_time"));
                            values.put("teacher_name", jsonObject.getString("teacher_name"));
                            values.put("class_name", jsonObject.getString("class_name"));
                            values.put("section_name", jsonObject.getString("section_name"));
                            db.insert("tp_plan", null, values);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //for supervisor view

    void populateClass(){

        // The placeholder is always entry zero, so the class listener can recognise "nothing
        // chosen" by comparing the text with select_class.
        List<String> labelsCls = new ArrayList<>();
        labelsCls.add(getString(R.string.select_class));
        // Lists every cached class in table order; the table holds only the last successful
        // getClassList result.
        Cursor crs_class = db.rawQuery("SELECT * FROM Classes",null);
        if(crs_class.getCount()!=0){
            crs_class.moveToFirst();
            do{

                String Class_Name=crs_class.getString(crs_class.getColumnIndex("Class_Name"));
                labelsCls.add(Class_Name);

            }while(crs_class.moveToNext());
        }
        crs_class.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(con,android.R.layout.simple_spinner_item, labelsCls);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnClass.setAdapter(dataAdapter);

    }
    /**
     * Fills spnSection from the whole sections table, which getSectionList reloads with only the
     * currently chosen class's sections before this runs.
     */
    void populateSection(){

        List<String> labelsSec = new ArrayList<>();
        labelsSec.add(getString(R.string.select_section));
        Cursor crs_cls1 = db.rawQuery("SELECT * FROM sections",null);
        if(crs_cls1.getCount()!=0){
            crs_cls1.moveToFirst();
            do{

                String Section_Name=crs_cls1.getString(crs_cls1.getColumnIndex("name"));
                labelsSec.add(Section_Name);

            }while(crs_cls1.moveToNext());
        }
        crs_cls1.close();

        ArrayAdapter<String> dataAdapterSec = new ArrayAdapter<String>(con,android.R.layout.simple_spinner_item, labelsSec);
        dataAdapterSec.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSection.setAdapter(dataAdapterSec);

    }

    /**
     * Runs on a background thread; it replaces the Classes table with the classes for the saved
     * branch and division, mapping the JSON keys class_id and name to Class_Id and Class_Name.
     */
    public void getClassList()
    {

        Jsonfunctions jsonfunctions = new Jsonfunctions();
        String response=jsonfunctions.makeServiceCall(Config.ip+"Classes_api/classes/branch_id/"+new PrefManager(con).getBranch_id()+"/division_id/"+new PrefManager(con).getDivision_id(),1);
        if (response != null) {
            try {
                JSONObject jsonresponse = new JSONObject(response);

                        // The old list is removed before responsecode is checked; a non-"1" reply
                        // leaves the class spinner with only its placeholder.
                        db.delete("Classes", null, null);

                if(jsonresponse.getString("responsecode").equals("1"))
                {
                    JSONArray jsonArray = jsonresponse.getJSONArray("result_arr");

                    for (int k = 0; k < jsonArray.length(); k++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(k);
                        ContentValues values = new ContentValues();
                        values.put("Class_Id",jsonObject.getString("class_id"));
                        values.put("Class_Name", jsonObject.getString("name"));
                        db.insert("Classes",null,values);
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
     * Runs on a background thread; it replaces the sections table with the sections of
     * strClass_id, storing section_id, name and class_id for the section lookup query.
     */
    public void getSectionList()
    {

        Jsonfunctions jsonfunctions = new Jsonfunctions();
        String response=jsonfunctions.makeServiceCall(Config.ip+"Classes_api/sections/class_id/"+strClass_id,1);
        if (response != null) {
            try {
                JSONObject jsonresponse = new JSONObject(response);

                        // Clearing first means sections from a previously chosen class never
                        // linger in the spinner.
                        db.delete("sections", null, null);

                if(jsonresponse.getString("responsecode").equals("1"))
                {
                    JSONArray jsonArray = jsonresponse.getJSONArray("result_arr");

                    for (int k = 0; k < jsonArray.length(); k++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(k);
                        ContentValues values = new ContentValues();
                        values.put("section_id",jsonObject.getString("section_id"));
                        values.put("name", jsonObject.getString("name"));
                        values.put("class_id", jsonObject.getString("class_id"));
                        db.insert("sections",null,values);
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
     * Wraps getSectionList: it shows a non-cancelable wait dialog, downloads sections off the main
     * thread, then refills the section spinner.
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
            // The dialog is dismissed before the detach check, so it is closed even when the
            // fragment has left its activity.
            authProgressDialog.dismiss();
            if (getActivity() == null) return;
            populateSection();

        }
    }
    /**
     * First load of the screen: it shows a wait dialog, downloads classes then plan dates in the
     * background, then fills the class spinner and the date strip on the main thread.
     */
    private class getSemClassDetails extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            getClassList();
            getTeachPlanDates();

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
            // Both fill steps read only the tables the background step just wrote, so they must
            // run after doInBackground finishes.
            populateClass();
            populateTeachPlanDates();
        }
    }
    /**
     * Started by each date tap. It refreshes tp_json_keys and tp_plan for selected_date in the
     * background, then redraws all section cards.
     */
    public class getTeachPlanDetailsFromServer extends AsyncTask<Void,Void,Void> {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {

            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Keys are refreshed first so the later chapter lookup uses the current key list;
                // any exception is printed and the dialog still closes.
                getTeachPlanKeys();
                getTeachPlanDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            authProgressDialog.dismiss();
            // Always shows all sections, whatever the class and section spinners currently show.
            populateTeachPlanDetails(null,null);
        }
    }
}
