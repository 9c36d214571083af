/*
 * Builds a supervisor's report of teach-plan progress, showing it either as a list of lessons or
 * as one pie chart per teacher. When the view is created, a background task downloads semesters
 * and classes into local SQLite tables and fills the term and class spinners. Choosing a class
 * downloads its sections, and choosing a section filters the list to rows of the tp_progress
 * table. Choosing a term stores its date range, which bounds the week picker. The picked week
 * becomes the from/to dates sent when the graph icon is tapped. That tap downloads JSON keys and
 * progress rows, then switches between the chart and list views. The static fields carry state
 * between this fragment, its listeners and the static date dialog.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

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
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * Every report view reads from the same local tables that the download methods replace; each
 * refresh deletes a whole table before inserting fresh rows.
 */
public class TeachPlanSupervisorReportFragmentSup extends Fragment {
    DatabaseAdapter dba;
    /**
     * Opened in onCreateView and used from the UI thread and from the AsyncTask background
     * threads, so it must not be closed while a task runs.
     */
    SQLiteDatabase db;
    LinearLayout llTpHolder, llClassSectionHolder;
    TextView lblNoRecords;
    CommonClass cc;
    /**
     * Static so the static SelectDateFragment can write the chosen week label into it;
     * onDestroyView clears it.
     */
    static TextView txtSelectWeeK;
    Spinner spnClass, spnSection, spnTerm;
    Context con;
    ImageView imgGraph;
    Typeface tfRobo;

    /**
     * strStDate/strEtDate hold the chosen week and go into the progress URL. semStDate/semEtDate
     * hold the chosen term's range for the date dialog. strClass_id is the chosen class id, used
     * by the section download and the section query. Being static, they outlive this view and are
     * shared with any other instance.
     */
    static String strStDate, strEtDate, strClass_id, semStDate, semEtDate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the font asset, PrefManager lookups and spinner adapters, which all run after
        // attachment.
        con = context;
    }

    @Override
    public void onDestroyView() {
        // The static is cleared only while it still points at this view's TextView, so destroying
        // an older instance does not wipe the field a newer view has already set.
        if (getView() != null && getView().findViewById(R.id.btnSelectWeekInTpReport) == txtSelectWeeK) {
            txtSelectWeeK = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.teachplan_report_fragment, container, false);
        dba = new DatabaseAdapter(getActivity());
        db = dba.getWritableDatabase();
        cc = new CommonClass(getActivity());
        llTpHolder = (LinearLayout) rootView.findViewById(R.id.llTpProgressHolderInReport);
        lblNoRecords = (TextView) rootView.findViewById(R.id.lblNoRecordsInTpReport);
        txtSelectWeeK = (TextView) rootView.findViewById(R.id.btnSelectWeekInTpReport);
        spnClass = (Spinner) rootView.findViewById(R.id.spnSupSelectClassInTpReport);
        spnSection = (Spinner) rootView.findViewById(R.id.spnSupSelectSectionInTpReport);
        spnTerm = (Spinner) rootView.findViewById(R.id.spnSelectTermInTpReport);
        imgGraph = (ImageView) rootView.findViewById(R.id.imgGraphInTpReport);
        llClassSectionHolder = (LinearLayout) rootView.findViewById(R.id.llSupervisorClassSectionHolder);
        // Uses con from onAttach, which runs before onCreateView.
        tfRobo = Typeface.createFromAsset(con.getAssets(), "fonts/ROBOTO-LIGHT.TTF");
        // Starts the semester and class download; the spinners stay empty until its onPostExecute
        // fills them.
        new getSemClassDetails().execute();
        imgGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    // Each tap downloads again, and the task's onPostExecute also flips between
                    // the chart and list views.
                    new getTeachPlanProgressDetailsFromServer().execute();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });
        txtSelectWeeK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reads semStDate and semEtDate, so it opens only when the selected
                // term differs from the select_semester string; otherwise the term spinner is
                // marked instead.
                if (!spnTerm.getSelectedItem().toString().equals(getString(R.string.select_semester))) {
                    DialogFragment newFragment = new SelectDateFragment();
                    newFragment.show(getChildFragmentManager(), "DatePicker");
                } else {
                    // The spinner's selected view is its displayed TextView, so the error mark and
                    // red text show on the spinner itself.
                    TextView errorText = (TextView) spnTerm.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                    errorText.setText(getResources().getString(R.string.select_semester));
                }
            }
        });
        spnTerm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // getChildAt(0) is the spinner's visible selected view; it is restyled on every
            // selection because the adapter recreates it.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                ((TextView) arg0.getChildAt(0)).setTextSize(15);
                String strSemester = spnTerm.getSelectedItem().toString();
                if (!strSemester.equals(getString(R.string.select_semester))) {
                    // Finds the term by its display name. If several rows share the name, the
                    // first is used. If none match, the previous semStDate/semEtDate stay in
                    // place.
                    Cursor semesterSql = db.rawQuery("SELECT start_date,end_date FROM semester WHERE semester=?", new String[]{strSemester});
                    if (semesterSql.getCount() != 0) {
                        semesterSql.moveToFirst();
                        semStDate = semesterSql.getString(semesterSql.getColumnIndex("start_date"));
                        semEtDate = semesterSql.getString(semesterSql.getColumnIndex("end_date"));
                    }
                    semesterSql.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Same restyling as the term spinner, then resolves the class id for the section
            // download.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                ((TextView) arg0.getChildAt(0)).setTextSize(15);
                String strClass = spnClass.getSelectedItem().toString();
                if (!strClass.equals(getString(R.string.select_class))) {
                    // Turns the chosen name into Class_Id. Without a match, strClass_id keeps its
                    // old value and no section download starts.
                    Cursor classSql = db.rawQuery("SELECT Class_Id FROM Classes WHERE Class_Name=?", new String[]{strClass});
                    if (classSql.getCount() != 0) {
                        classSql.moveToFirst();
                        strClass_id = classSql.getString(classSql.getColumnIndex("Class_Id"));
                        // getSectionDetails reads strClass_id, so it must be assigned first. The
                        // new section adapter it sets selects its prompt item, which the section
                        // listener ignores.
                        new getSectionDetails().execute();
                    }
                    classSql.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        spnSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                ((TextView) arg0.getChildAt(0)).setTextSize(15);
                String strSection = spnSection.getSelectedItem().toString();
                String strClass = spnClass.getSelectedItem().toString();
                // Both spinners must show a real choice rather than their prompt before the list
                // is filtered.
                if (!strSection.equals(getString(R.string.select_section)) && !strClass.equals(getString(R.string.select_class))) {
                    // Matches the section by name within the current class, since section names
                    // can repeat across classes.
                    Cursor sectionSql = db.rawQuery("SELECT class_id,section_id FROM sections WHERE name=? AND class_id=?", new String[]{strSection, String.valueOf(strClass_id)});
                    if (sectionSql.getCount() != 0) {
                        sectionSql.moveToFirst();
                        // Passes the ids from the local row, not the spinner text, so
                        // populateTeachPlanDetails can query tp_progress by id.
                        populateTeachPlanDetails(sectionSql.getString(sectionSql.getColumnIndex("class_id")), sectionSql.getString(sectionSql.getColumnIndex("section_id")));
                    }
                    sectionSql.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        return rootView;
    }

    /**
     * Runs on a background thread, before getTeachPlanProgressDetails. It refills tp_json_keys
     * with the key names that populateTeachPlanDetails later looks up inside each row's plan_data.
     */
    void getTeachPlanKeys() {
        JSONObject jObj;
        try {
            Jsonfunctions sh = new Jsonfunctions();
            // Branch and division ids from PrefManager are appended as path segments of the
            // request URL.
            String jObject = sh.makeServiceCall(Config.ip + "TeachPlan_api/teachPlanJsonKey/branch_id/" + new PrefManager(con).getBranch_id() + "/division_id/" + new PrefManager(con).getDivision_id(), 1);
            if (jObject != null) {
                try {
                    jObj = new JSONObject(jObject);
                    // The table is emptied as soon as the body parses as JSON, before responsecode
                    // is checked. A response whose code is not "1" therefore leaves no keys.
                    db.delete("tp_json_keys", null, null);
                    String strResponseCode = jObj.getString("responsecode");
                    if (strResponseCode.equals("1")) {
                        JSONArray jsonArray = jObj.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject1 = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            // Only key_name is stored; the loop stops at the first element lacking
                            // it, keeping rows inserted so far.
                            cv.put("key_name", jObject1.getString("key_name"));

                            db.insert("tp_json_keys", null, cv);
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
     * Rebuilds the list view from tp_progress on the UI thread. Null ids show every stored row;
     * otherwise only rows for that class and section are shown. The chapter text of each row is
     * built from its plan_data JSON and the stored key names.
     */
    void populateTeachPlanDetails(String class_id, String section_id) {
        Cursor teacherSql = null;
        try {
            // Clears earlier rows or chart cards first, so repeated calls never stack views.
            llTpHolder.removeAllViews();
            if (class_id != null && section_id != null) {
                teacherSql = db.rawQuery("SELECT * FROM tp_progress WHERE class_id=? AND section_id=?", new String[]{class_id, section_id});
            } else {
                teacherSql = db.rawQuery("SELECT * FROM tp_progress", null);
            }
            // A detached fragment has no activity to inflate with, so it is handled like an empty
            // result.
            if (teacherSql.getCount() != 0 && getActivity() != null) {
                lblNoRecords.setVisibility(View.GONE);
                teacherSql.moveToFirst();
                // do/while is used because the count check and moveToFirst guarantee at least one
                // row.
                do {
                    View v = getActivity().getLayoutInflater().inflate(R.layout.item_tp_progress_list, null);

                    TextView lblTime = (TextView) v.findViewById(R.id.lblTimeInTPProgress1Item),
                            lblChapter = (TextView) v.findViewById(R.id.lblChapterInTPProgress1Item),
                            lblStatus = (TextView) v.findViewById(R.id.lblStatusInTPProgress1Item),
                            lblComments = (TextView) v.findViewById(R.id.lblCommentsInTPProgress1Item),
                            lblGrade = (TextView) v.findViewById(R.id.lblGradeInTPProgress1Item),
                            lblSection = (TextView) v.findViewById(R.id.lblSectionInTPProgress1Item),
                            lblSubject = (TextView) v.findViewById(R.id.lblSubjectInTPProgress1Item),
                            lblDate = (TextView) v.findViewById(R.id.lblDateInTPProgress1Item),
                            lblTeacher = (TextView) v.findViewById(R.id.lblTeacherInTPProgress1Item),
                            lblTeacherName = (TextView) v.findViewById(R.id.lblTeacherNameInTPProgress1Item);
                    // The list item layout is shared, so the teacher fields are made visible
                    // explicitly for this supervisor view.
                    lblTeacher.setVisibility(View.VISIBLE);
                    lblTeacherName.setVisibility(View.VISIBLE);


                    String start_time, end_time, plan_data, class_name,
                            section_name, subject_name, comments, date, status, teacher_name;
                    start_time = teacherSql.getString(teacherSql.getColumnIndex("start_time"));
                    end_time = teacherSql.getString(teacherSql.getColumnIndex("end_time"));
                    plan_data = teacherSql.getString(teacherSql.getColumnIndex("plan_data"));
                    class_name = teacherSql.getString(teacherSql.getColumnIndex("class_name"));
                    section_name = teacherSql.getString(teacherSql.getColumnIndex("section_name"));
                    subject_name = teacherSql.getString(teacherSql.getColumnIndex("subject_name"));
                    comments = teacherSql.getString(teacherSql.getColumnIndex("remarks"));
                    date = teacherSql.getString(teacherSql.getColumnIndex("date"));
                    status = teacherSql.getString(teacherSql.getColumnIndex("status"));
                    teacher_name = teacherSql.getString(teacherSql.getColumnIndex("teacher_name"));

                    // Passes HH:mm:ss as the stored pattern and hh:mm a as the shown one. With
                    // those patterns a start of 13:05:00 would appear as 01:05 PM.
                    lblTime.setText(String.format("%s - %s", cc.stringToDate(start_time, "HH:mm:ss", "hh:mm a"), cc.stringToDate(end_time, "HH:mm:ss", "hh:mm a")));
                    lblGrade.setText(class_name);
                    lblSection.setText(section_name);
                    lblSubject.setText(subject_name);
                    lblDate.setText(date);
                    // "1" shows as pending and "3" as remaining. Every other value, "2" included,
                    // falls into the else branch and shows as completed.
                    if (status.equals("1")) {
                        lblStatus.setText(getString(R.string.pending));
                        lblStatus.setTextColor(getResources().getColor(R.color.tp_blue));
                    } else if (status.equals("3")) {
                        lblStatus.setText(getString(R.string.remaining));
                        lblStatus.setTextColor(getResources().getColor(R.color.tp_pending));
                    } else {
                        lblStatus.setText(getString(R.string.completed));
                        lblStatus.setTextColor(getResources().getColor(R.color.tp_green));
                    }

                    StringBuilder sbChapter = new StringBuilder();

                    // plan_data holds a JSON array. For each element, every stored key is read,
                    // but only the one named chapter (any case) is appended. Chapters from several
                    // elements are joined with no separator: elements with chapters A and B give
                    // AB.
                    JSONArray teacherArray = new JSONArray(plan_data);
                    for (int j = 0; j < teacherArray.length(); j++) {
                        JSONObject teacherObj = teacherArray.getJSONObject(j);

                        // The key table is queried again for each element of the array.
                        Cursor jsonSql = db.rawQuery("SELECT key_name FROM tp_json_keys", null);
                        if (jsonSql.getCount() != 0) {
                            jsonSql.moveToFirst();
                            do {
                                // optString returns an empty string for a missing key, so an
                                // element without the key adds nothing.
                                String active_status = teacherObj.optString(jsonSql.getString(jsonSql.getColumnIndex("key_name")));
                                String key_name = jsonSql.getString(jsonSql.getColumnIndex("key_name"));
                                if (key_name.equalsIgnoreCase("chapter")) {
                                    sbChapter.append(active_status);
                                }
                            } while (jsonSql.moveToNext());
                        }
                        jsonSql.close();
                    }
                    lblChapter.setText(sbChapter.toString());
                    lblComments.setText(comments);
                    lblTeacher.setText(teacher_name);
                    llTpHolder.addView(v);
                } while (teacherSql.moveToNext());

            } else {
                llTpHolder.removeAllViews();
                lblNoRecords.setVisibility(View.VISIBLE);
            }
            // Closed on both the filled and the empty path.
            teacherSql.close();
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed plan_data stops the loop. Rows already added stay on screen and the
            // cursor is closed here.
            teacherSql.close();
        }
    }

    /**
     * Builds one chart card per distinct teacher_id. Each card counts that teacher's rows for the
     * subject_id of the grouped row by status and draws the three counts as a pie.
     */
    void populateTeachPlanChartDetails() {
        try {
            llTpHolder.removeAllViews();
            // With GROUP BY teacher_id, SQLite fills the other columns from one row of each group.
            // The class, section and subject on a card come from that single row.
            Cursor teacherSql = db.rawQuery("SELECT * FROM tp_progress GROUP BY teacher_id", null);
            if (teacherSql.getCount() != 0 && getActivity() != null) {
                lblNoRecords.setVisibility(View.GONE);
                teacherSql.moveToFirst();
                do {
                    View v = getActivity().getLayoutInflater().inflate(R.layout.item_tp_progress_graph, null);

                    TextView lblGrade = (TextView) v.findViewById(R.id.lblGradeInTPProgress2Item),
                            lblSection = (TextView) v.findViewById(R.id.lblSectionInTPProgress2Item),
                            lblSubject = (TextView) v.findViewById(R.id.lblSubjectInTPProgress2Item),
                            lblAssignedBy = (TextView) v.findViewById(R.id.lblAssignedByInTPProgress2Item),
                            lblAssignedByName = (TextView) v.findViewById(R.id.lblAssignedByNameInTPProgress2Item),
                            lblCompleted = (TextView) v.findViewById(R.id.lblCompletedInTPProgress2Item),
                            lblDelayed = (TextView) v.findViewById(R.id.lblDelayedInTPProgress2Item),
                            lblRemaining = (TextView) v.findViewById(R.id.lblRemainingInTPProgress2Item);
                    lblAssignedByName.setText(getString(R.string.subject_teacher));
                    PieChart chart = (PieChart) v.findViewById(R.id.piechart);
                    String class_name, section_name, subject_name, subject_id, teacher_name, teacher_id;

                    class_name = teacherSql.getString(teacherSql.getColumnIndex("class_name"));
                    section_name = teacherSql.getString(teacherSql.getColumnIndex("section_name"));
                    subject_name = teacherSql.getString(teacherSql.getColumnIndex("subject_name"));
                    subject_id = teacherSql.getString(teacherSql.getColumnIndex("subject_id"));
                    teacher_name = teacherSql.getString(teacherSql.getColumnIndex("teacher_name"));
                    teacher_id = teacherSql.getString(teacherSql.getColumnIndex("teacher_id"));

                    lblGrade.setText(class_name);
                    lblSection.setText(section_name);
                    lblSubject.setText(subject_name);
                    lblAssignedBy.setText(teacher_name);

                    StringBuilder sbCompleted = new StringBuilder();
                    StringBuilder sbDelayed = new StringBuilder();
                    StringBuilder sbRemaining = new StringBuilder();

                    int intCompleted = 0, intDelayed = 0, intRemaining = 0;

                    // Counts only the grouped row's subject. A teacher's rows for other subjects
                    // are left out of this card.
                    Cursor dateSql = db.rawQuery("SELECT * FROM tp_progress WHERE teacher_id=? AND subject_id=?", new String[]{String.valueOf(teacher_id), String.valueOf(subject_id)});
                    if (dateSql.getCount() != 0) {
                        dateSql.moveToFirst();
                        do {
                            String status = dateSql.getString(dateSql.getColumnIndex("status"));
                            String date = dateSql.getString(dateSql.getColumnIndex("date"));
                            // Dates are turned from yyyy-MM-dd into day and short month, for
                            // example 05 Mar, for the per-status date lists.
                            String changed_date = cc.stringToDate(date, "yyyy-MM-dd", "dd MMM");
                            // Status "2" counts as completed, "1" as delayed and "3" as remaining;
                            // any other value adds to no count and no list.
                            if (status.equals("2")) {
                                sbCompleted.append(changed_date);
                                sbCompleted.append(",");
                                intCompleted++;
                            }
                            if (status.equals("1")) {
                                sbDelayed.append(changed_date);
                                sbDelayed.append(",");
                                intDelayed++;
                            }
                            if (status.equals("3")) {
                                sbRemaining.append(changed_date);
                                sbRemaining.append(",");
                                intRemaining++;
                            }
                        } while (dateSql.moveToNext());
                    }
                    dateSql.close();
                    // Each date is followed by a comma, so a non-empty list is trimmed by one
                    // character. For example, "05 Mar,07 Mar," becomes "05 Mar,07 Mar". A lone ","
                    // of length 1 leaves only the heading.
                    if (sbCompleted.length() > 1) {
                        lblCompleted.setText(String.format("%s\n%s", getString(R.string.completed), sbCompleted.toString().substring(0, sbCompleted.toString().length() - 1)));
                    } else {
                        lblCompleted.setText(getString(R.string.completed));
                    }
                    if (sbDelayed.length() > 1) {
                        lblDelayed.setText(String.format("%s\n%s", getString(R.string.delayed_by), sbDelayed.toString().substring(0, sbDelayed.toString().length() - 1)));
                    } else {
                        lblDelayed.setText(getString(R.string.delayed_by));
                    }
                    if (sbRemaining.length() > 1) {
                        lblRemaining.setText(String.format("%s\n%s", getString(R.string.remaining), sbRemaining.toString().substring(0, sbRemaining.toString().length() - 1)));
                    } else {
                        lblRemaining.setText(getString(R.string.remaining));
                    }
                    // Full pie with no hole, description or legend; the slices carry only their
                    // value text.
                    chart.setDrawHoleEnabled(false);
                    chart.setDescription("");
                    chart.getLegend().setEnabled(false);
                    // The order of the colors matches the entries below: completed, delayed, then
                    // remaining, which uses the tp_pending color.
                    ArrayList<Integer> colors = new ArrayList<>();
                    colors.add(getResources().getColor(R.color.tp_completed));
                    colors.add(getResources().getColor(R.color.tp_delayed));
                    colors.add(getResources().getColor(R.color.tp_pending));

                    ArrayList<Entry> entries = new ArrayList<>();
                    // In this chart API an Entry takes the value first and the x-index second, so
                    // index 0 is completed, 1 delayed and 2 remaining.
                    entries.add(new Entry(intCompleted, 0));
                    entries.add(new Entry(intDelayed, 1));
                    entries.add(new Entry(intRemaining, 2));

                    PieDataSet dataset = new PieDataSet(entries, "");
                    // PieData needs one label per x-index, so three empty labels keep the slices
                    // unlabelled.
                    ArrayList<String> labels = new ArrayList<>();
                    labels.add("");
                    labels.add("");
                    labels.add("");
                    PieData data = new PieData(labels, dataset);
                    data.setValueTextSize(10);
                    data.setValueTextColor(Color.WHITE);
                    data.setValueTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    chart.setData(data);
                    // dataset is the same object that data holds, so colors set after setData
                    // still apply when the chart draws.
                    dataset.setColors(colors);

                    chart.animateXY(1000, 1000);

                    llTpHolder.addView(v);

                } while (teacherSql.moveToNext());

            } else {
                llTpHolder.removeAllViews();
                lblNoRecords.setVisibility(View.VISIBLE);
            }
            teacherSql.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so the framework can recreate it. It reaches fragment state only through the static
     * fields: it reads semStDate/semEtDate and writes strStDate, strEtDate and txtSelectWeeK.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Expects the term dates as year-month-day separated by "-". The month is 1-based here
            // and converted to 0-based below for Calendar.
            int Year = Integer.parseInt(semStDate.split("-")[0]);
            int Month = Integer.parseInt(semStDate.split("-")[1]);
            int Date = Integer.parseInt(semStDate.split("-")[2]);

            int EYear = Integer.parseInt(semEtDate.split("-")[0]);
            int EMonth = Integer.parseInt(semEtDate.split("-")[1]);
            int EDate = Integer.parseInt(semEtDate.split("-")[2]);

            // Calendar.getInstance keeps the current time of day. Only the date fields change, so
            // the limits hold that time on the start and end days.
            Calendar minCal = Calendar.getInstance();
            minCal.set(Calendar.YEAR, Year);
            minCal.set(Calendar.MONTH, Month - 1);
            minCal.set(Calendar.DAY_OF_MONTH, Date);
            Calendar maxCal = Calendar.getInstance();
            maxCal.set(Calendar.YEAR, EYear);
            maxCal.set(Calendar.MONTH, EMonth - 1);
            maxCal.set(Calendar.DAY_OF_MONTH, EDate);

            // The picker opens on the term's first day, which is also its minimum.
            DatePickerDialog sDialog = new DatePickerDialog(getActivity(), this, Year, Month - 1, Date);
            sDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
            sDialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
            return sDialog;
        }

        /**
         * DatePicker reports a 0-based month, which populateSetDate passes straight to
         * Calendar.MONTH.
         */
        public void onDateSet(DatePicker view, int Year, int Month, int Date) {

            populateSetDate(Year, Month, Date);

        }

        public void populateSetDate(int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // WEEK_OF_YEAR follows the default locale's first day of week and minimal-days rule,
            // so the same date can give different week numbers under different locales.
            int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
            txtSelectWeeK.setText(String.format("%s %s", String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)), getString(R.string.week)));
            // First day of the selected week and six days later
            Calendar cal = new GregorianCalendar();
            int weekYear = year;
            // Corrects the year for weeks that cross a year boundary. If late December falls in
            // week 1, that week belongs to the next year. If early January falls in a week above
            // 50, it belongs to the previous year.
            if (month == Calendar.DECEMBER && weekNumber == 1) {
                weekYear++;
            } else if (month == Calendar.JANUARY && weekNumber > 50) {
                weekYear--;
            }
            // clear() removes the current time and date fields. YEAR plus WEEK_OF_YEAR then
            // resolves to the week's first day at midnight.
            cal.clear();
            cal.set(Calendar.YEAR, weekYear);
            cal.set(Calendar.WEEK_OF_YEAR, weekNumber);
            Date startDate = cal.getTime();
            cal.add(Calendar.DATE, 6);
            Date endDate = cal.getTime();
            CommonClass cc = new CommonClass(getActivity());
            // These from/to strings are read by getTeachPlanProgressDetails, so the week must be
            // picked before the graph icon is tapped.
            strStDate = cc.formatDateToString(startDate, "yyyy-MM-dd", null);
            strEtDate = cc.formatDateToString(endDate, "yyyy-MM-dd", null);
        }


    }

    /**
     * Downloads the sections of strClass_id off the UI thread, then rebuilds the section spinner
     * on it.
     */
    private class getSectionDetails extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(Void... arg0) {
            getSectionList();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so the screen stays blocked until
            // onPostExecute.
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed before the isAdded check, so the dialog closes even when the fragment has
            // left its activity.
            authProgressDialog.dismiss();
            if (!isAdded()) return;
            populateSection();
        }

    }

    /**
     * Downloads semesters, then classes, in one background pass. The UI is filled only after both
     * have finished.
     */
    private class getSemClassDetails extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(Void... arg0) {
            getSemester();
            getClassList();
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
            if (!isAdded()) return;
            // populateClass and populateSemester read tables that the two downloads just refilled.
            populateClass();
            populateSemester();
        }
    }

    /**
     * Runs getTeachPlanKeys before getTeachPlanProgressDetails, so the key table is ready when the
     * list view parses plan_data. It then switches the view mode.
     */
    public class getTeachPlanProgressDetailsFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                getTeachPlanKeys();
                // Both methods catch their own exceptions; this outer catch covers anything thrown
                // around them.
                getTeachPlanProgressDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            authProgressDialog.dismiss();
            if (!isAdded()) return;
            // Toggle between the chart view and the list view
            if (imgGraph.getDrawable().getConstantState() == getResources().getDrawable(R.mipmap.ic_boxs).getConstantState()) {
                imgGraph.setImageResource(R.mipmap.ic_menu_list);
                populateTeachPlanChartDetails();
                llClassSectionHolder.setVisibility(View.GONE);
            } else {
                imgGraph.setImageResource(R.mipmap.ic_boxs);
                llClassSectionHolder.setVisibility(View.VISIBLE);
                populateTeachPlanDetails(null, null);
            }
        }
    }

    /**
     * Runs on a background thread and replaces tp_progress with the rows for this supervisor's emp
     * id between strStDate and strEtDate. Both report views read that table.
     */
    void getTeachPlanProgressDetails() {
        JSONObject jObj;
        try {
            Jsonfunctions sh = new Jsonfunctions();
            String jObject = sh.makeServiceCall(Config.ip + "TeachPlan_api/teachersProgressForSupervisor/supervisor_id/" + new PrefManager(con).getEmp_id() + "/from_date/" + strStDate + "/to_date/" + strEtDate, 1);
            if (jObject != null) {
                try {
                    jObj = new JSONObject(jObject);
                    // Emptied before responsecode is checked, so a response whose code is not "1"
                    // leaves no rows and both views show no records.
                    db.delete("tp_progress", null, null);
                    String strResponseCode = jObj.getString("responsecode");
                    if (strResponseCode.equals("1")) {
                        JSONArray jsonArray = jObj.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject1 = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            // getString throws JSONException for a missing field. That ends the
                            // loop, but rows already inserted stay.
                            cv.put("progress_id", jObject1.getString("progress_id"));
                            cv.put("subject_id", jObject1.getString("subject_id"));
                            cv.put("plan_id", jObject1.getString("plan_id"));
                            cv.put("plan_data", jObject1.getString("plan_data"));
                            cv.put("page_no", jObject1.getString("page_no"));
                            cv.put("date", jObject1.getString("date"));
                            cv.put("status", jObject1.getString("status"));
                            cv.put("remarks", jObject1.getString("remarks"));
                            cv.put("subject_name", jObject1.getString("subject_name"));
                            cv.put("class_routine_id", jObject1.getString("class_routine_id"));
                            cv.put("class_id", jObject1.getString("class_id"));
                            cv.put("section_id", jObject1.getString("section_id"));
                            cv.put("start_time", jObject1.getString("start_time"));
                            cv.put("end_time", jObject1.getString("end_time"));
                            cv.put("teacher_name", jObject1.getString("teacher_name"));
                            cv.put("class_name", jObject1.getString("class_name"));
                            cv.put("section_name", jObject1.getString("section_name"));
                            // optString stores an empty string when teacher_id is absent, so such
                            // rows fall into one shared chart group.
                            cv.put("teacher_id", jObject1.optString("teacher_id"));
                            cv.put("teacher_name", jObject1.optString("teacher_name"));
                            db.insert("tp_progress", null, cv);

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
     * The prompt comes first and the class names follow in table order. Setting the adapter
     * selects the prompt, which the class listener ignores.
     */
    void populateClass() {
        List<String> class_list = new ArrayList<>();
        class_list.add(getString(R.string.select_class));
        Cursor classSql = db.rawQuery("SELECT * FROM Classes", null);
        if (classSql.getCount() != 0) {
            classSql.moveToFirst();
            do {
                String className = classSql.getString(classSql.getColumnIndex("Class_Name"));
                class_list.add(className);
            } while (classSql.moveToNext());
        }
        classSql.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(con, android.R.layout.simple_spinner_item, class_list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnClass.setAdapter(dataAdapter);
    }

    /**
     * The sections table holds only the latest download for strClass_id, so every row belongs to
     * the chosen class.
     */
    void populateSection() {
        List<String> class_list = new ArrayList<>();
        class_list.add(getString(R.string.select_section));
        Cursor sectionSql = db.rawQuery("SELECT * FROM sections", null);
        if (sectionSql.getCount() != 0) {
            sectionSql.moveToFirst();
            do {
                String className = sectionSql.getString(sectionSql.getColumnIndex("name"));
                class_list.add(className);
            } while (sectionSql.moveToNext());
        }
        sectionSql.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(con, android.R.layout.simple_spinner_item, class_list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSection.setAdapter(dataAdapter);
    }

    /**
     * Refills the Classes table from the server on a background thread. Class_Id and Class_Name
     * are the columns the class listener and populateClass read.
     */
    public void getClassList() {
        /* Class Details */
        String jObject;
        JSONObject jObj;
        Jsonfunctions sh = new Jsonfunctions();

        /* classListAPI Start */
        jObject = sh.makeServiceCall(Config.ip + "Classes_api/classes/branch_id/" + new PrefManager(con).getBranch_id() + "/division_id/" + new PrefManager(con).getDivision_id(), 1);

        if (jObject != null) {
            try {
                jObj = new JSONObject(jObject);
                // As in the other download methods, the old rows are removed before responsecode
                // is checked.
                db.delete("Classes", null, null);
                String strResponseCode = jObj.getString("responsecode");
                if (strResponseCode.equals("1")) {
                    JSONArray jsonArray = jObj.getJSONArray("result_arr");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject1 = jsonArray.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("Class_Id", jObject1.getString("class_id"));
                        cv.put("Class_Name", jObject1.getString("name"));

                        db.insert("Classes", null, cv);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        /* classListAPI End */
        /* Class Details End */
    }

    /**
     * Builds the URL from strClass_id, so the class listener must have set it before this runs.
     */
    public void getSectionList() {
        /* Section Details */
        String jObject;
        JSONObject jObj;
        Jsonfunctions sh = new Jsonfunctions();
        /* SectionListAPI Start */
        jObject = sh.makeServiceCall(Config.ip + "Classes_api/sections/class_id/" + strClass_id, 1);

        if (jObject != null) {
            try {
                jObj = new JSONObject(jObject);
                // Replacing the whole table keeps only the current class's sections for
                // populateSection.
                db.delete("sections", null, null);
                String strResponseCode = jObj.getString("responsecode");
                if (strResponseCode.equals("1")) {
                    JSONArray jsonArray = jObj.getJSONArray("result_arr");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject1 = jsonArray.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("section_id", jObject1.getString("section_id"));
                        cv.put("name", jObject1.getString("name"));
                        cv.put("class_id", jObject1.getString("class_id"));

                        db.insert("sections", null, cv);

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
     * Refills the semester table, including start_date and end_date, which the term listener later
     * copies into semStDate and semEtDate.
     */
    private void getSemester() {
        String jObject;
        JSONObject jObj;
        try {
            Jsonfunctions sh = new Jsonfunctions();
            /* SemestersList Start */
            jObject = sh.makeServiceCall(Config.ip + "Marksheet_api/listSemesters/branch_id/" + new PrefManager(con).getBranch_id() + "/ac_id/" + new PrefManager(con).getAc_Id(), 1);

            if (jObject != null) {
                try {
                    jObj = new JSONObject(jObject);
                    db.delete("semester", null, null);
                    String strResponseCode = jObj.getString("responsecode");
                    if (strResponseCode.equals("1")) {
                        JSONArray jsonArray = jObj.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject1 = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("semester_id", jObject1.getString("_id"));
                            cv.put("academic_year_id", jObject1.getString("ac_id"));
                            cv.put("semester", jObject1.getString("semester"));
                            cv.put("start_date", jObject1.getString("start_date"));
                            cv.put("end_date", jObject1.getString("end_date"));

                            db.insert("semester", null, cv);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            /* SemestersList End */
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The term spinner uses simple_list_item_1 for both the selected view and the dropdown rows,
     * since no dropdown resource is set.
     */
    private void populateSemester() {
        List<String> categories = new ArrayList<>();
        // The first entry uses the select_sem string, and the term names follow in table order.
        categories.add(getResources().getString(R.string.select_sem));
        Cursor semesterSql = db.rawQuery("SELECT * FROM semester", null);
        if (semesterSql.getCount() != 0) {
            semesterSql.moveToFirst();
            do {
                String semester = semesterSql.getString(semesterSql.getColumnIndex("semester"));
                categories.add(semester);
            } while (semesterSql.moveToNext());
        }
        semesterSql.close();
        ArrayAdapter<String> semAdapter = new ArrayAdapter<>(con, android.R.layout.simple_list_item_1, categories);
        spnTerm.setAdapter(semAdapter);
    }
}
