/*
 * Shows a teacher's teach-plan progress for one chosen week, either as a list of lessons filtered
 * by class-section or as one pie-chart card per subject. On creation a background task downloads
 * semesters and class-sections into local SQLite tables and then fills the two spinners from those
 * tables. Picking a semester stores its start and end dates in static fields, which bound the
 * week-picker dialog; picking a day stores that week's first and last dates in two other static
 * fields. Tapping the graph icon downloads JSON key names and the week's progress rows into
 * tp_json_keys and tp_progress, then flips between chart and list views. Picking a class
 * afterwards redraws the list from the local tp_progress table only.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * One writable database handle serves every method here: the server loaders write to it on
 * background threads and the renderers and spinner listeners read from it on the UI thread.
 */
public class TeachPlanReportFragment extends Fragment {

    /**
     * Both are created in onCreateView, so no loader or renderer may run before the view exists.
     */
    DatabaseAdapter dba;
    SQLiteDatabase db;
    CommonClass cc;
    /**
     * Captured in onAttach, which runs before onCreateView; font loading, PrefManager lookups and
     * spinner adapters all depend on it.
     */
    Context con;

    ImageView imgGraph;
    TextView lblNoRecords;
    /**
     * Static so that the static nested SelectDateFragment, which has no outer instance, can write
     * the chosen week label into it.
     */
    static TextView txtSelectWeeK;
    Spinner spnClass,spnTerm;
    LinearLayout llTpHolder,llClassSectionHolder;
    Typeface tfRobo;

    /**
     * strStDate and strEtDate are written by the week picker and read when building the progress
     * URL; semStDate and semEtDate are written by the term spinner and read by the picker to bound
     * its dates.
     */
    static String strStDate,strEtDate,semStDate,semEtDate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        con = context;
    }

    /**
     * Clears the static label only if it still points at this view's own label, so a newer
     * instance that has already stored its own label keeps it.
     */
    @Override
    public void onDestroyView() {
        if (getView() != null && getView().findViewById(R.id.btnSelectWeekInTpReport) == txtSelectWeeK) {
            txtSelectWeeK = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.teachplan_report_fragment,container,false);

        dba = new DatabaseAdapter(getActivity());
        db = dba.getWritableDatabase();
        cc = new CommonClass(getActivity());

        llTpHolder = (LinearLayout) v.findViewById(R.id.llTpProgressHolderInReport);

        lblNoRecords = (TextView) v.findViewById(R.id.lblNoRecordsInTpReport);

        txtSelectWeeK = (TextView) v.findViewById(R.id.btnSelectWeekInTpReport);
        spnClass = (Spinner) v.findViewById(R.id.spnSelectClassInTpReport);
        spnTerm = (Spinner) v.findViewById(R.id.spnSelectTermInTpReport);
        imgGraph = (ImageView) v.findViewById(R.id.imgGraphInTpReport);
        llClassSectionHolder = (LinearLayout) v.findViewById(R.id.llTeacherClassSectionHolder);

        // Used only to style the selected item shown in each spinner.
        tfRobo = Typeface.createFromAsset(con.getAssets(), "fonts/ROBOTO-LIGHT.TTF");

        // Spinners stay empty until this task's onPostExecute fills them from the freshly
        // downloaded tables.
        new getSemClassDetails().execute();

        imgGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the key and progress downloads need the network, so without it only the
                // alert appears and the current view is left as is.
                if(cc.isOnline()){
                    new getTeachPlanProgressDetailsFromServer().execute();
                }else{
                    cc.showAlertForInternet();
                }
            }
        });

        txtSelectWeeK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker parses semStDate and semEtDate, so it opens only once a real semester
                // is chosen; otherwise the shown spinner item is flagged and painted red instead.
                if(!spnTerm.getSelectedItem().toString().equals(getString(R.string.select_semester))) {
                    DialogFragment newFragment = new SelectDateFragment();
                    newFragment.show(getChildFragmentManager(), "DatePicker");
                } else {
                    TextView errorText = (TextView) spnTerm.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                    errorText.setText(getResources().getString(R.string.select_semester));
                }
            }
        });

        spnTerm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Child 0 of the spinner is the view showing the current selection, which is restyled
            // on every selection.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((TextView) parent.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                ((TextView) parent.getChildAt(0)).setTextSize(15);

                String strSemester = spnTerm.getSelectedItem().toString();
                // The first semester row with this name supplies the range; if none matches, the
                // range from the previous selection remains.
                if(!strSemester.equals(getString(R.string.select_semester))){
                    Cursor cur = db.rawQuery("SELECT start_date,end_date FROM semester WHERE semester=?",new String[]{strSemester});
                    if(cur.getCount()!=0){
                        cur.moveToFirst();
                        semStDate = cur.getString(cur.getColumnIndex("start_date"));
                        semEtDate = cur.getString(cur.getColumnIndex("end_date"));
                    }
                    cur.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((TextView) parent.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                ((TextView) parent.getChildAt(0)).setTextSize(15);

                String strClass = spnClass.getSelectedItem().toString();
                if(!strClass.equals(getString(R.string.select_class))){
                    // Matches on the same "class-section" text that populateClass builds, so a
                    // class "5" with section "A" is found by the label "5-A"; both places must
                    // keep this format in step.
                    Cursor cur = db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?",
                            new String[]{strClass});
                    if(cur.getCount()!=0){
                        cur.moveToFirst();
                        // Only the first matching row is used, so two class-sections sharing one
                        // label always show the first row's ids.
                        populateTeachPlanDetails(cur.getString(cur.getColumnIndex("class_id")),cur.getString(cur.getColumnIndex("section_id")));
                    }
                    cur.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return v;
    }

/**
 * Runs on a background thread and replaces the contents of tp_json_keys with the key names sent
 * for the saved branch and division.
 */
void getTeachPlanKeys(){
    try {

        JSONObject jsonObject;

        Jsonfunctions sh = new Jsonfunctions();
        String jsonStr = sh.makeServiceCall(Config.ip + "TeachPlan_api/teachPlanJsonKey/branch_id/"
                 +new PrefManager(con).getBranch_id()+"/division_id/"+new PrefManager(con).getDivision_id(), 1);

        if (jsonStr != null) {

            try {
                jsonObject = new JSONObject(jsonStr);
                // The table is emptied as soon as the reply parses as JSON, before responsecode is
                // checked, so a reply other than "1" leaves it empty.
                db.delete("tp_json_keys", null, null);

                if(jsonObject.getString("responsecode").equals("1")){
                    JSONArray data = jsonObject.getJSONArray("result_arr");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);

                        ContentValues cv = new ContentValues();

                        cv.put("key_name",item.getString("key_name"));
                        db.insert("tp_json_keys", null, cv);
                    }
                }
            } catch (JSONException e) { e.printStackTrace(); }
        } else {
            // A null reply leaves the table untouched.
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    } catch (Exception e) { e.printStackTrace(); }
}

    /**
     * Rebuilds the list view from tp_progress: with both ids given only that class-section's rows
     * are shown, with either id null every row is shown; each row inflates one item view.
     */
    void populateTeachPlanDetails(String class_id,String section_id){
        Cursor c = null;
        try {
            // Cleared first so repeated calls replace rows rather than stacking them.
            llTpHolder.removeAllViews();
            String stTime,edTime,strData,clName,sName,SubName,remarks,date,status;
            if(class_id!=null && section_id!=null) {
                c = db.rawQuery("SELECT * FROM tp_progress WHERE class_id=? AND section_id=?", new String[]{class_id, section_id});
            }else{
                c = db.rawQuery("SELECT * FROM tp_progress", null);
            }

            // With no matching rows, or with the fragment detached from its activity, the else
            // branch shows the no-records label instead.
            if(c.getCount()!=0 && getActivity()!=null) {
                lblNoRecords.setVisibility(View.GONE);
                c.moveToFirst();

                do {

                    View v = getActivity().getLayoutInflater().inflate(R.layout.item_tp_progress_list, null);
                    TextView lblTime = (TextView) v.findViewById(R.id.lblTimeInTPProgress1Item);
                    TextView lblChp = (TextView) v.findViewById(R.id.lblChapterInTPProgress1Item);
                    TextView lblStatus = (TextView) v.findViewById(R.id.lblStatusInTPProgress1Item);
                    TextView lblComents = (TextView) v.findViewById(R.id.lblCommentsInTPProgress1Item);
                    TextView lblGrade = (TextView) v.findViewById(R.id.lblGradeInTPProgress1Item);
                    TextView lblSection = (TextView) v.findViewById(R.id.lblSectionInTPProgress1Item);
                    TextView lblSubject = (TextView) v.findViewById(R.id.lblSubjectInTPProgress1Item);
                    TextView lblDate = (TextView) v.findViewById(R.id.lblDateInTPProgress1Item);

                    stTime = c.getString(c.getColumnIndex("start_time"));
                    edTime = c.getString(c.getColumnIndex("end_time"));
                    strData = c.getString(c.getColumnIndex("plan_data"));
                    clName = c.getString(c.getColumnIndex("class_name"));
                    sName = c.getString(c.getColumnIndex("section_name"));
                    SubName = c.getString(c.getColumnIndex("subject_name"));
                    remarks = c.getString(c.getColumnIndex("remarks"));
                    date = c.getString(c.getColumnIndex("date"));
                    status = c.getString(c.getColumnIndex("status"));

                    // Each stored time is passed with the source pattern HH:mm:ss and the target
                    // pattern hh:mm a, and the two are joined as "start - end".
                    lblTime.setText(String.format("%s - %s",
                            cc.stringToDate(stTime, "HH:mm:ss", "hh:mm a"),
                            cc.stringToDate(edTime, "HH:mm:ss", "hh:mm a")));
                    lblGrade.setText(clName);
                    lblSection.setText(sName);
                    lblSubject.setText(SubName);
                    lblDate.setText(date);

                    // In this list, status "1" reads as pending, "3" as remaining and any other
                    // value as completed.
                    if(status.equals("1")){
                        lblStatus.setText(getString(R.string.pending));
                        lblStatus.setTextColor(getResources().getColor(R.color.tp_blue));
                    }else if(status.equals("3")){
                        lblStatus.setText(getString(R.string.remaining));
                        lblStatus.setTextColor(getResources().getColor(R.color.tp_pending));
                    }else{
                        lblStatus.setText(getString(R.string.completed));
                        lblStatus.setTextColor(getResources().getColor(R.color.tp_green));
                    }

                    StringBuilder sb = new StringBuilder();

                    // plan_data holds a JSON array of objects; malformed text throws here, the
                    // catch below ends rendering, and rows already added stay on screen.
                    JSONArray strDataArr = new JSONArray(strData);

                    for (int i = 0; i < strDataArr.length(); i++) {
                        JSONObject jo = strDataArr.getJSONObject(i);
                        // For each object the key table is read again, and the value under every
                        // key named "chapter" in any case is appended with no separator, so two
                        // objects giving "Ch1" and "Ch2" show "Ch1Ch2".
                        Cursor cur = db.rawQuery("SELECT key_name FROM tp_json_keys", null);

                        // With an empty key table the chapter text stays empty.
                        if(cur.getCount()!=0) {
                            cur.moveToFirst();

                            do {
                                String key = cur.getString(cur.getColumnIndex("key_name"));
                                // optString gives an empty string when the object lacks this key,
                                // so missing keys add nothing.
                                String value = jo.optString(cur.getString(cur.getColumnIndex("key_name")));

                                if(key.equalsIgnoreCase("chapter")){
                                    sb.append(value);
                                }
                            } while (cur.moveToNext());
                        }

                        cur.close();
                    }

                    lblChp.setText(sb.toString());
                    lblComents.setText(remarks);

                    llTpHolder.addView(v);
                } while (c.moveToNext());
            }else{
                llTpHolder.removeAllViews();
                lblNoRecords.setVisibility(View.VISIBLE);
            }
            c.close();
        }catch (JSONException e){
            e.printStackTrace();
            // Closes the outer cursor on the error path too, since the normal close above is
            // skipped when parsing throws.
            if(c!=null && !c.isClosed()) c.close();
        }
    }

    /**
     * Builds one card per subject; each card's pie counts that subject's completed, delayed and
     * remaining entries across all stored rows, with no class-section filter.
     */
    void populateTeachPlanChartDetails(){
        try {
            llTpHolder.removeAllViews();

            // GROUP BY subject_id yields one row per subject, and its class, section and
            // supervisor names come from one row of that group.
            Cursor cur = db.rawQuery("SELECT * FROM tp_progress GROUP BY subject_id", null);

            if(cur.getCount()!=0 && getActivity()!=null) {
                lblNoRecords.setVisibility(View.GONE);

                cur.moveToFirst();

                do {
                    View v = getActivity().getLayoutInflater().inflate(R.layout.item_tp_progress_graph, null);

                    TextView lblGrade = (TextView) v.findViewById(R.id.lblGradeInTPProgress2Item);
                    TextView lblSection = (TextView) v.findViewById(R.id.lblSectionInTPProgress2Item);
                    TextView lblSubject = (TextView) v.findViewById(R.id.lblSubjectInTPProgress2Item);
                    TextView lblAssignedBy = (TextView) v.findViewById(R.id.lblAssignedByInTPProgress2Item);
                    TextView lblAssignedByName = (TextView) v.findViewById(R.id.lblAssignedByNameInTPProgress2Item);
                    TextView lblCompleted = (TextView) v.findViewById(R.id.lblCompletedInTPProgress2Item);
                    TextView lblDelayed = (TextView) v.findViewById(R.id.lblDelayedInTPProgress2Item);
                    TextView lblRemaining = (TextView) v.findViewById(R.id.lblRemainingInTPProgress2Item);

                    lblAssignedByName.setText(getString(R.string.assigned_by));

                    PieChart pieChart = (PieChart) v.findViewById(R.id.piechart);

                    String clName = cur.getString(cur.getColumnIndex("class_name"));
                    String sName = cur.getString(cur.getColumnIndex("section_name"));
                    String SubName = cur.getString(cur.getColumnIndex("subject_name"));
                    String SubId = cur.getString(cur.getColumnIndex("subject_id"));
                    String superName = cur.getString(cur.getColumnIndex("supervisor_name"));

                    lblGrade.setText(clName);
                    lblSection.setText(sName);
                    lblSubject.setText(SubName);
                    lblAssignedBy.setText(superName);

                    // Counters per subject: c completed, p delayed, r remaining.
                    int p = 0, c = 0, r = 0;
                    StringBuilder comDate = new StringBuilder();
                    StringBuilder delDate = new StringBuilder();
                    StringBuilder rmDate = new StringBuilder();

                    Cursor curDetails = db.rawQuery("SELECT * FROM tp_progress WHERE subject_id=?", new String[]{SubId});
                    if(curDetails.getCount()!=0){
                        curDetails.moveToFirst();

                        do {
                            String status = curDetails.getString(curDetails.getColumnIndex("status"));
                            // Each date is passed with source pattern yyyy-MM-dd and target
                            // pattern dd MMM before being collected.
                            String date = cc.stringToDate(curDetails.getString(curDetails.getColumnIndex("date")),
                                    "yyyy-MM-dd","dd MMM");

                            // Status "2" (completed) adds to the completed slice (c), "1" (pending)
                            // to p, which feeds the delayed slice, and "3" to r, the remaining
                            // slice. Any other status is not counted.
                            if(status.equals("2")) { comDate.append(date).append(","); c++; }
                            if(status.equals("1")) { delDate.append(date).append(","); p++; }
                            if(status.equals("3")) { rmDate.append(date).append(","); r++; }

                        } while (curDetails.moveToNext());
                    }
                    curDetails.close();

                    // Every append ends in a comma, so a length above 1 means at least one date;
                    // dropping the last character turns "05 Mar,12 Mar," into "05 Mar,12 Mar".
                    if(comDate.length()>1) {
                        lblCompleted.setText(String.format("%s\n%s",getString(R.string.completed),comDate.toString().substring(0, comDate.toString().length() - 1)));
                    } else { lblCompleted.setText(getString(R.string.completed)); }

                    if(delDate.length()>1) {
                        lblDelayed.setText(String.format("%s\n%s",getString(R.string.delayed_by),delDate.toString().substring(0, delDate.toString().length() - 1)));
                    }else { lblDelayed.setText(getString(R.string.delayed_by)); }

                    if(rmDate.length()>1) {
                        lblRemaining.setText(String.format("%s\n%s",getString(R.string.remaining),rmDate.toString().substring(0, rmDate.toString().length() - 1)));
                    }else { lblRemaining.setText(getString(R.string.remaining)); }

                    pieChart.setDrawHoleEnabled(false);
                    pieChart.setDescription("");
                    pieChart.getLegend().setEnabled(false);
                    // Color order matches entry order below: completed, delayed, remaining.
                    ArrayList<Integer> colors = new ArrayList<>();
                    colors.add(getResources().getColor(R.color.tp_completed));
                    colors.add(getResources().getColor(R.color.tp_delayed));
                    colors.add(getResources().getColor(R.color.tp_pending));

                    // Each Entry pairs a count with its slice index 0, 1 or 2; a subject with c=3,
                    // p=1, r=0 draws two visible slices.
                    ArrayList<Entry> entries = new ArrayList<>();
                    entries.add(new Entry(c, 0));//completed
                    entries.add(new Entry(p, 1));//delayed
                    entries.add(new Entry(r, 2));//remaining

                    PieDataSet data = new PieDataSet(entries, "");
                    // Empty labels keep slice captions blank, so only the white bold counts appear
                    // on the slices.
                    ArrayList<String> labels = new ArrayList<String>();
                    labels.add("");// completed
                    labels.add("");// delayed
                    labels.add("");// remaining
                    PieData cdata = new PieData(labels, data);
                    cdata.setValueTextSize(10f);
                    cdata.setValueTextColor(Color.WHITE);
                    cdata.setValueTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    pieChart.setData(cdata);
                    data.setColors(colors);
                    pieChart.animateXY(1000, 1000);

                    llTpHolder.addView(v);
                } while (cur.moveToNext());

            }else{
                llTpHolder.removeAllViews();
                lblNoRecords.setVisibility(View.VISIBLE);
            }

            cur.close();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

/**
 * Runs on a background thread and downloads the teacher's progress between strStDate and
 * strEtDate, so the week must be picked before the graph icon is tapped.
 */
void getTeachPlanProgressDetails(){
    try {

        JSONObject jsonObject;

        Jsonfunctions sh = new Jsonfunctions();
        String jsonStr = sh.makeServiceCall(Config.ip + "TeachPlan_api/teacherProgress/teacher_id/"
                + new PrefManager(con).getEmp_id()+"/from_date/"+strStDate+"/to_date/"+strEtDate, 1);

        if (jsonStr != null) {

            try {
                jsonObject = new JSONObject(jsonStr);
                // As with the keys, tp_progress is emptied once the reply parses, before
                // responsecode is checked.
                db.delete("tp_progress", null, null);

                if(jsonObject.getString("responsecode").equals("1")){
                    JSONArray data = jsonObject.getJSONArray("result_arr");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);

                        ContentValues cv = new ContentValues();

                        // getString throws when a field is missing, which ends the loop at that
                        // item while earlier inserts stay; the supervisor fields use optString and
                        // store an empty string instead.
                        cv.put("progress_id",item.getString("progress_id"));
                        cv.put("subject_id",item.getString("subject_id"));
                        cv.put("plan_id",item.getString("plan_id"));
                        cv.put("plan_data",item.getString("plan_data"));
                        cv.put("page_no",item.getString("page_no"));
                        cv.put("date",item.getString("date"));
                        cv.put("status",item.getString("status"));
                        cv.put("remarks",item.getString("remarks"));
                        cv.put("subject_name",item.getString("subject_name"));
                        cv.put("class_routine_id",item.getString("class_routine_id"));
                        cv.put("class_id",item.getString("class_id"));
                        cv.put("section_id",item.getString("section_id"));
                        cv.put("start_time",item.getString("start_time"));
                        cv.put("end_time",item.getString("end_time"));
                        cv.put("teacher_name",item.getString("teacher_name"));
                        cv.put("class_name",item.getString("class_name"));
                        cv.put("section_name",item.getString("section_name"));
                        cv.put("supervisor_name",item.optString("supervisor_name"));
                        cv.put("supervisor_id",item.optString("supervisor_id"));
                        db.insert("tp_progress", null, cv);
                    }
                }
            } catch (JSONException e) { e.printStackTrace(); }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    } catch (Exception e) { e.printStackTrace(); }
}

    /**
     * Index 0 is the placeholder the class listener skips; the others are "class-section" labels
     * in table order, in the format matched at the class query.
     */
    void populateClass(){
        List<String> strName = new ArrayList<String>();
        strName.add(getString(R.string.select_class));
        Cursor cur = db.rawQuery("SELECT * FROM ClassSection", null);

        if(cur.getCount()!=0) {
            cur.moveToFirst();

            do{
                strName.add(cur.getString(cur.getColumnIndex("class_name"))+"-"+cur.getString(cur.getColumnIndex("section_name")));
            }while (cur.moveToNext());
        }
        cur.close();
        ArrayAdapter<String> oadapter_Name = new ArrayAdapter<String>(con, android.R.layout.simple_spinner_item, strName);
        oadapter_Name.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnClass.setAdapter(oadapter_Name);
    }

    /**
     * Runs on a background thread and replaces ClassSection with the saved teacher's
     * class-sections.
     */
    public void getClassList() {

        JSONObject jsonObject;

        Jsonfunctions sh = new Jsonfunctions();
        String jsonStr = sh.makeServiceCall(Config.ip + "Classes_api/classSectionByTeacher/teacher_id/"+new PrefManager(con).getEmp_id(), 1);

        if (jsonStr != null) {
            try {
                jsonObject = new JSONObject(jsonStr);
                // Emptied once the reply parses, before responsecode is checked.
                db.delete("ClassSection", null, null);

                if(jsonObject.getString("responsecode").equals("1")){
                    JSONArray data = jsonObject.getJSONArray("result_arr");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);

                        ContentValues cv = new ContentValues();

                        cv.put("section_id", item.getString("section_id"));
                        cv.put("section_name", item.getString("section_name"));
                        cv.put("class_id", item.getString("class_id"));
                        cv.put("class_name", item.getString("class_name"));

                        db.insert("ClassSection", null, cv);
                    }
                }
            } catch (JSONException e) { e.printStackTrace(); }
        } else { Log.e("ServiceHandler", "Couldn't get any data from the url"); }
    }

    /**
     * Runs on a background thread and replaces the semester table for the saved branch and
     * academic year.
     */
    private void getSemester() {

        try {

            JSONObject jsonObject;

            Jsonfunctions sh = new Jsonfunctions();
            String jsonStr = sh.makeServiceCall(Config.ip + "Marksheet_api/listSemesters/branch_id/"+new PrefManager(con).getBranch_id()+"/ac_id/"+new PrefManager(con).getAc_Id(), 1);

            if (jsonStr != null) {

                try {
                    jsonObject = new JSONObject(jsonStr);
                    db.delete("semester", null, null);

                    if(jsonObject.getString("responsecode").equals("1")){
                        JSONArray data = jsonObject.getJSONArray("result_arr");

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            // The server's "_id" and "ac_id" fields are stored as semester_id and
                            // academic_year_id.
                            cv.put("semester_id",item.getString("_id"));
                            cv.put("academic_year_id",item.getString("ac_id"));
                            cv.put("semester",item.getString("semester"));
                            cv.put("start_date",item.getString("start_date"));
                            cv.put("end_date",item.getString("end_date"));
                            db.insert("semester", null, cv);
                        }
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Index 0 is a placeholder; the other items are semester names in table order, which the term
     * listener looks up by name.
     */
    private void populateSemester() {
        List<String> strName = new ArrayList<String>();
        strName.add(getResources().getString(R.string.select_sem));
        Cursor cur = db.rawQuery("SELECT * FROM semester", null);

        if(cur.getCount()!=0) {
            cur.moveToFirst();

            do{
                strName.add(cur.getString(cur.getColumnIndex("semester")));
            }while (cur.moveToNext());
        }
        cur.close();
        ArrayAdapter<String> customSpinnerAdapter = new ArrayAdapter<String>(con, android.R.layout.simple_list_item_1, strName);
        spnTerm.setAdapter(customSpinnerAdapter);
    }

    /**
     * Static, as the fragment manager requires to recreate it, so it shares data with the fragment
     * only through the static fields.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The semester dates are split on "-" as year, month, day; the month in the text is
            // 1-based while Calendar months are 0-based, hence the -1 below, so a month of 09
            // becomes 8.
            int startYear = Integer.parseInt(semStDate.split("-")[0]);
            int startMonth = Integer.parseInt(semStDate.split("-")[1]);
            int startDay = Integer.parseInt(semStDate.split("-")[2]);

            int endYear = Integer.parseInt(semEtDate.split("-")[0]);
            int endMonth = Integer.parseInt(semEtDate.split("-")[1]);
            int endDay = Integer.parseInt(semEtDate.split("-")[2]);

            // getInstance keeps the current time of day, and only the date fields are overwritten
            // for the two bounds.
            Calendar currentStCalendar = Calendar.getInstance();
            currentStCalendar.set(Calendar.YEAR, startYear);
            currentStCalendar.set(Calendar.MONTH, startMonth-1);
            currentStCalendar.set(Calendar.DAY_OF_MONTH, startDay);

            Calendar currentEndCalendar = Calendar.getInstance();
            currentEndCalendar.set(Calendar.YEAR, endYear);
            currentEndCalendar.set(Calendar.MONTH, endMonth-1);
            currentEndCalendar.set(Calendar.DAY_OF_MONTH, endDay);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datepickerdialog = new DatePickerDialog(getActivity(), this, startYear, startMonth-1, startDay);
            datepickerdialog.getDatePicker().setMinDate(currentStCalendar.getTimeInMillis());
            datepickerdialog.getDatePicker().setMaxDate(currentEndCalendar.getTimeInMillis());
            return datepickerdialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            populateSetDate(year, month, day);
        }

        /**
         * Turns the picked day into its week number, shows that number on the label, and stores
         * the week's first and last dates for the progress download.
         */
        public void populateSetDate(int year, int month, int day) {

            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.set(Calendar.YEAR, year);
            currentCalendar.set(Calendar.MONTH, month);
            currentCalendar.set(Calendar.DAY_OF_MONTH, day);
            // The week number follows the default locale's week rules.
            int weekNumber = currentCalendar.get(Calendar.WEEK_OF_YEAR);

            txtSelectWeeK.setText(String.format("%s %s", String.valueOf(currentCalendar.get(Calendar.WEEK_OF_YEAR)), getString(R.string.week)));

            // A late-December day can fall in week 1 of the next year and an early-January day in
            // week 52 or 53 of the previous one; shifting weekYear makes the lookup below land on
            // the same week, so a December day in week 1 uses year plus one.
            int weekYear = year;
            if (month == Calendar.DECEMBER && weekNumber == 1) {
                weekYear++;
            } else if (month == Calendar.JANUARY && weekNumber > 50) {
                weekYear--;
            }
            // After clear(), setting only YEAR and WEEK_OF_YEAR resolves to the locale's first day
            // of that week, and adding six days gives its last day, such as Sunday to Saturday.
            Calendar currCalendar = new GregorianCalendar();
            currCalendar.clear();
            currCalendar.set(Calendar.YEAR, weekYear);
            currCalendar.set(Calendar.WEEK_OF_YEAR, weekNumber);
            Date startDate = currCalendar.getTime();

            currCalendar.add(Calendar.DAY_OF_YEAR, 6);
            Date endDate = currCalendar.getTime();

            // A fresh instance is needed because this static class cannot reach the fragment's cc.
            CommonClass cc = new CommonClass(getActivity());

            strStDate = cc.formatDateToString(startDate,"yyyy-MM-dd",null);
            strEtDate = cc.formatDateToString(endDate,"yyyy-MM-dd",null);
        }
    }

    /**
     * Downloads semesters and class-sections behind a non-cancelable wait dialog, then fills both
     * spinners on the UI thread.
     */
    private class getSemClassDetails extends AsyncTask<Void, Void, Void>{

        ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // Both loaders write to the database on this background thread; nothing reads the
            // tables until onPostExecute.
            getSemester();
            getClassList();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            authProgressDialog.dismiss();

            populateClass();
            populateSemester();
        }
    }

    /**
     * Downloads the key names first, since the list renderer reads tp_json_keys, then the week's
     * progress rows, and finally redraws in the view mode chosen by the icon.
     */
    public class getTeachPlanProgressDetailsFromServer extends AsyncTask<Void, Void, Void>{

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            // show progressbar
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getTeachPlanKeys();
                getTeachPlanProgressDetails();

            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            authProgressDialog.dismiss();
            // The icon holds the view mode: while it shows the boxes image, the charts are drawn
            // and the icon becomes the list image, otherwise the reverse, so each tap downloads
            // again and flips the view.
            if(imgGraph.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.ic_boxs).getConstantState()) {
                imgGraph.setImageResource(R.mipmap.ic_menu_list);
                populateTeachPlanChartDetails();
                // The class-section row is hidden in chart mode because the charts ignore the
                // class filter.
                llClassSectionHolder.setVisibility(View.GONE);
            }else{
                imgGraph.setImageResource(R.mipmap.ic_boxs);
                llClassSectionHolder.setVisibility(View.VISIBLE);
                // Null ids show every stored row, whatever class the spinner currently shows.
                populateTeachPlanDetails(null,null);
            }
        }
    }
}
