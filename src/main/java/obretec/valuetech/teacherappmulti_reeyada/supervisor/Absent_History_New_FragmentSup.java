/*
 * Shows a supervisor the absence history of one class and section over a date range, and lets them
 * phone a parent or list a student's absent dates. On creation a background task downloads the
 * supervisor's class-section pairs into the local ClassSection table and fills the class spinner.
 * Picking a class downloads that class's sections into the sections table and fills the section
 * spinner, and picking a section looks up section_id. The submit button checks the choices and
 * dates, then a background task replaces the AbsenteesHistory table with the server's rows and
 * builds one card per student from it, which the search box later filters by name. Fields such as
 * Class_Id, section_id, response and responses pass values between the UI-thread listeners and the
 * background tasks, so each task reads whatever the last listener or call left there.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
 * Fragment for the supervisor's absence report; all network work runs in AsyncTask subclasses, and
 * every list shown is rebuilt from local SQLite tables those tasks fill.
 */
public class Absent_History_New_FragmentSup extends Fragment {

    /**
     * Copied from the from-date button's text when submit is tapped, and sent as the from_date
     * path segment of the history request.
     */
    String fromvalue="";
    /**
     * Copied from the to-date button's text when submit is tapped, and sent as the to_date path
     * segment.
     */
    String tovalue="";
    Button fromBtn,toBtn,absentSubmitBtn;
    /**
     * Opened in onCreateView; the single writable database below is shared by the listeners, the
     * card builders and every background task.
     */
    DatabaseAdapter dba;
    SQLiteDatabase db;
    CommonClass cc;
    RecyclerView recycler_history_absent;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    Spinner spnClassInHist,spnSectionInHist;
    EditText seachEdit;
    /**
     * Set to "1" by retrieveAbsentDetails only when the server reports success;
     * getAbsentHistoryFromServer.onPostExecute decides whether to build cards from it.
     */
    String response="";
    /**
     * sendNotice posts this value as student_id, so it must hold the target student before
     * sendAlertTOServer runs.
     */
    String StudentId="";
    /**
     * Reply code of the last alert post, read by sendAlertTOServer.onPostExecute to choose between
     * refreshing the history and showing a failure toast.
     */
    String outResponse="";
    LinearLayout contentlayerinabsent,llDetails,llNoRecords,llTeacherName;
    /**
     * Holds the most recent dates dialog so its close button listener, which runs later, can reach
     * and dismiss it; every card writes to this same field.
     */
    AlertDialog dialog1;
    TextView teachernameTv;
    /**
     * Static because SelectDateFragment is a static nested class and cannot reach instance fields;
     * 1 means the from button opened the picker, any other value sends the date to the to button.
     */
    static int whichDateButton;
    /**
     * Starts empty and is set only by getClassSection on a success reply;
     * retrieveClassSectionFromServer fills the class spinner only when it is "1".
     */
    String responses = "";
    /**
     * Class_Id is set from the selected class name and section_id from the selected section name;
     * both go into the history request path.
     */
    String Class_Id = "",section_id="";
    /**
     * Requested together under request code 1; CALL_PHONE lets the cards dial directly, and
     * onRequestPermissionsResult judges only the first entry.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE

    };


    /**
     * Inflates the layout, wires every listener and starts the class download; the spinners stay
     * empty until that download finishes and populateClass runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.today_absent_history_new_fragment, container, false);

        fromBtn=(Button)view.findViewById(R.id.fromBtnInAbsentView);
        toBtn=(Button)view.findViewById(R.id.toBtnInAbsentView);
        absentSubmitBtn=(Button)view.findViewById(R.id.viewSubmitBtnInAbsent);
        spnClassInHist=(Spinner)view.findViewById(R.id.spnClassInHist);
        spnSectionInHist=(Spinner)view.findViewById(R.id.spnSectionInHist);
        teachernameTv=(TextView)view.findViewById(R.id.teachernameTv);
        seachEdit=(EditText)view.findViewById(R.id.seachEdit);
        contentlayerinabsent=(LinearLayout)view.findViewById(R.id.contentlayerinabsent);
        llDetails=(LinearLayout)view.findViewById(R.id.llDetailsInTeacherAbsentReport);
        llNoRecords=(LinearLayout)view.findViewById(R.id.llNoRecordsInTeacherAbsentReport);
        llTeacherName=(LinearLayout)view.findViewById(R.id.llTeacherName);

        // One helper and one writable handle for the fragment's life; background tasks write
        // through the same db the UI thread reads.
        dba=new DatabaseAdapter(getActivity());
        db=dba.getWritableDatabase();
        cc=new CommonClass(getActivity());

        // Loaded once and captured by both spinner listeners to restyle the selected item's text
        // each time the selection changes.
        final Typeface tf= Typeface.createFromAsset(getActivity().getAssets(),"fonts/Product Sans Regular.ttf");

        // Runtime permissions exist only from API 23, so older devices skip the check; asking for
        // both whenever either is missing keeps one request code.
        if(Build.VERSION.SDK_INT>=23)
        {
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED||ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(PERMISSIONS,1);
            }
        }
        // Without a connection the class-section download never starts, so the class spinner has
        // no adapter until the fragment is recreated.
        if(cc.isOnline())
        {
            new retrieveClassSectionFromServer().execute();
        }
        else
        {
            cc.showAlertForInternet();
        }

        // Setting an adapter makes the spinner report its first item, so this listener also runs
        // once with position 0 right after populateClass.
        spnClassInHist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the select-class placeholder added by populateClass; returning to
                // it hides both the result list and the no-records panel.
                if(spnClassInHist.getSelectedItemPosition()==0)
                {
                    // parent.getChildAt(0) is the view showing the current selection, restyled
                    // here to match the placeholder or chosen state.
                    spnClassInHist.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                }
                else
                {
                    spnClassInHist.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // Cleared first so a section id left from the previously chosen class is not
                    // sent with the new class.
                    section_id = "";
                    // ClassSection can hold one row per class-section pair, so several rows may
                    // share a class name; the first row's class_id is used.
                    Cursor checkCursor = db.rawQuery("SELECT * FROM ClassSection WHERE class_name=?", new String[]{spnClassInHist.getSelectedItem().toString()});
                    if (checkCursor.getCount() != 0) {
                        checkCursor.moveToFirst();
                        Class_Id = checkCursor.getString(checkCursor.getColumnIndex("class_id"));
                        // The sections task replaces the sections table with this class's sections
                        // and then refills the section spinner.
                        new getSectionsFromServer().execute(Class_Id);
                    }
                    checkCursor.close();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position 0 is the select-section placeholder added by populateSection; choosing it only
        // restyles, and submit rejects it.
        spnSectionInHist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(spnSectionInHist.getSelectedItemPosition()==0)
                {
                    spnSectionInHist.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                }
                else
                {
                    spnSectionInHist.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // The section spinner is filled from the sections table, but the id is looked
                    // up in ClassSection by name plus Class_Id. When no row matches, section_id
                    // stays empty.
                    section_id = "";
                    Cursor checkCursor = db.rawQuery("SELECT * FROM ClassSection WHERE section_name=? AND class_id=?", new String[]{spnSectionInHist.getSelectedItem().toString(), Class_Id});
                    if (checkCursor.getCount() != 0) {
                        checkCursor.moveToFirst();
                        section_id = checkCursor.getString(checkCursor.getColumnIndex("section_id"));

                    }
                    checkCursor.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // whichDateButton is set before the picker opens, because populateSetDate reads it later
        // to decide which button receives the chosen date.
        fromBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromBtn.setTextColor(getResources().getColor(R.color.BtntextColor));
                whichDateButton=1;
                DialogFragment fragment=new SelectDateFragment();
                // The tag lets the fragment manager find the shown picker; the from and to buttons
                // reuse the same tag.
                fragment.show(getFragmentManager(),"DatePicker");
            }
        });

        // Same flow as the from button, with whichDateButton set to 2 so the picked date lands on
        // the to button.
        toBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBtn.setTextColor(getResources().getColor(R.color.BtntextColor));
                whichDateButton=2;
                DialogFragment fragment=new SelectDateFragment();
                fragment.show(getFragmentManager(),"DatePicker");
            }
        });

        // Checks run in a fixed order: class and section first, then that both dates were picked,
        // then that from is not after to; only then does the download start.
        absentSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button text doubles as the selected value: it holds the placeholder label until
                // a date is picked, then the yyyy-MM-dd string written by populateSetDate.
                fromvalue = fromBtn.getText().toString();
                tovalue = toBtn .getText().toString();
                // A null selection means the spinner has no adapter yet, which is treated the same
                // as the placeholder being selected.
                if(spnClassInHist.getSelectedItem()==null||spnClassInHist.getSelectedItem().toString().equals(getResources().getString(R.string.selectclass))||spnSectionInHist.getSelectedItem()==null||spnSectionInHist.getSelectedItem().toString().equals(getResources().getString(R.string.selectsection)))
                {
                    // The class is flagged before the section, so one tap reports only one missing
                    // choice.
                    if(spnClassInHist.getSelectedItem()==null||spnClassInHist.getSelectedItem().toString().equals(getResources().getString(R.string.selectclass)))
                    {
                        // getSelectedView returns null when the spinner has no items, so a toast
                        // is shown instead of marking a view.
                        TextView selClass=(TextView)spnClassInHist.getSelectedView();
                        if(selClass==null)
                        {
                            Toast.makeText(getActivity(), getResources().getString(R.string.selectclass), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // setError with an empty message shows the error icon on the selected
                        // item; the red text and label change only how it looks.
                        selClass.setError("");
                        selClass.setTextColor(Color.RED);
                        selClass.setText(getResources().getString(R.string.selectclass));
                    }
                    else if(spnSectionInHist.getSelectedItem()==null||spnSectionInHist.getSelectedItem().toString().equals(getResources().getString(R.string.selectsection)))
                    {
                        TextView selSection=(TextView)spnSectionInHist.getSelectedView();
                        if(selSection==null)
                        {
                            Toast.makeText(getActivity(), getResources().getString(R.string.selectsection), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        selSection.setError("");
                        selSection.setTextColor(Color.RED);
                        selSection.setText(getResources().getString(R.string.selectsection));
                    }
                }
                else if(fromvalue.equalsIgnoreCase(getResources().getString(R.string.from_date)) || tovalue.equalsIgnoreCase(getResources().getString(R.string.to_date)))
                {
                    // Only one button is flagged per tap, the from button taking priority when
                    // both are unset.
                    if(fromvalue.equalsIgnoreCase(getResources().getString(R.string.from_date)))
                    {
                        fromBtn.setError(getResources().getString(R.string.date_validation));
                        fromBtn.setTextColor(getResources().getColor(R.color.red));
                    }
                    else
                    {
                        toBtn.setError(getResources().getString(R.string.date_validation));
                        toBtn.setTextColor(getResources().getColor(R.color.red));
                    }
                    Toast.makeText(getActivity(), getResources().getString(R.string.date_validation), Toast.LENGTH_LONG).show();
                }
                else {
                    // Both strings are in the format populateSetDate writes, so parsing them here
                    // turns text into comparable dates.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date dateFrom = sdf.parse(fromvalue);
                        Date dateTo = sdf.parse(tovalue);
                        // after is strict, so a range whose two dates are equal passes and asks
                        // the server for that single day.
                        if (dateFrom.after(dateTo)) {
                            toBtn.setError(getResources().getString(R.string.todate_validation));
                            toBtn.setTextColor(getResources().getColor(R.color.red));
                            Toast.makeText(getActivity(), getResources().getString(R.string.todate_validation), Toast.LENGTH_LONG).show();
                        } else {
                            if (cc.isOnline()) {
                                // The task reads fromvalue, tovalue, Class_Id and section_id from
                                // the fields, so they must be set before this line, as they are
                                // above.
                                new getAbsentHistoryFromServer().execute();

                            } else {
                                cc.showAlertForInternet();
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        seachEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke re-queries the local table. Clearing the text restyles the box
                // and restores the full list.
                if(s.length()>0)
                {
                    seachEdit.setTextColor(getResources().getColor(R.color.themeColor));
                    seachEdit.setBackground(getResources().getDrawable(R.drawable.theme_border));
                    String searchName = s.toString();
                    // Filters by substring of the student name against the rows already stored by
                    // the last history download; no network call is made.
                    PopulateSeperateStudent(searchName);
                }
                else
                {
                    seachEdit.setTextColor(getResources().getColor(R.color.new_color_3));
                    seachEdit.setBackground(getResources().getDrawable(R.drawable.chat_border));
                    // Rebuilding all cards from the table restores the unfiltered list when the
                    // search box is emptied.
                    PopulateIntoAdapter();
                }

            }
        });

        return view;
    }

    /**
     * Runs on the background thread of getAbsentHistoryFromServer; requests absentees for the
     * chosen class, section and range and copies them into AbsenteesHistory.
     */
    private void retrieveAbsentDetails() {

        response = "";
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            // Each value becomes a path segment: supervisor id from PrefManager, the two date
            // strings, Class_Id, section_id and the ac_Id value from PrefManager.
            String jsonstr = jsonfunctions.makeServiceCall(Config.ip + "Attendance_api/absenteesHistory/supervisor_id/" + new PrefManager(getContext()).getEmp_id() + "/from_date/" + fromvalue + "/to_date/" + tovalue+"/class_id/" + Class_Id+"/section_id/" + section_id+"/ac_id/"+new PrefManager(getContext()).getAc_Id(), 1);

            if (jsonstr != null)
            {
                try {
                    JSONObject jsonObj = new JSONObject(jsonstr);
                    // The table is emptied as soon as the reply parses as JSON, before the
                    // response code is checked, so a non-success reply leaves it empty.
                    db.delete("AbsenteesHistory", null, null);

                    if(jsonObj.getString("responsecode").equals("1"))
                    {
                        // response is cleared at the start of each call and set here only on
                        // success.
                        response = jsonObj.getString("responsecode");
                        // Each element of result_arr is one absence of one student on one
                        // att_date, so a student absent on several days appears in several rows.
                        JSONArray msg = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < msg.length(); i++)
                        {
                            // getString throws JSONException when a key is absent, which ends the
                            // loop and leaves only the rows inserted so far.
                            JSONObject res = msg.getJSONObject(i);

                            ContentValues cv=new ContentValues();

                            if(!res.getString("student_id").equals("") || !res.getString("student_id").equalsIgnoreCase("NULL") || !res.getString("student_id").equals("null") || res.getString("student_id") != null)
                            {
                                cv.put("student_id",res.getString("student_id"));
                            }
                            if(!res.getString("att_date").equals("") || !res.getString("att_date").equalsIgnoreCase("NULL") || !res.getString("att_date").equals("null") || res.getString("att_date") != null)
                            {
                                cv.put("att_date",res.getString("att_date"));
                            }
                            if(!res.getString("student_name").equals("") || !res.getString("student_name").equalsIgnoreCase("NULL") || !res.getString("student_name").equals("null") || res.getString("student_name") != null)
                            {
                                cv.put("student_name",res.getString("student_name"));
                            }
                            if(!res.getString("class_id").equals("") || !res.getString("class_id").equalsIgnoreCase("NULL") || !res.getString("class_id").equals("null") || res.getString("class_id") != null)
                            {
                                cv.put("class_id",res.getString("class_id"));
                            }
                            if(!res.getString("section_id").equals("") || !res.getString("section_id").equalsIgnoreCase("NULL") || !res.getString("section_id").equals("null") || res.getString("section_id") != null)
                            {
                                cv.put("section_id",res.getString("section_id"));
                            }
                            // class_name and section_name are not read from the server row; they
                            // are taken from the spinners' current selection for every inserted
                            // row.
                            cv.put("class_name",spnClassInHist.getSelectedItem().toString());
                            if(!res.getString("photo").equals("") || !res.getString("photo").equalsIgnoreCase("NULL") || !res.getString("photo").equals("null") || res.getString("photo") != null)
                            {
                                cv.put("photo",res.getString("photo"));
                            }
                            cv.put("section_name",spnSectionInHist.getSelectedItem().toString());

                            if(!res.getString("parent_id").equals("") || !res.getString("parent_id").equalsIgnoreCase("NULL") || !res.getString("parent_id").equals("null") || res.getString("parent_id") != null)
                            {
                                cv.put("parent_id",res.getString("parent_id"));
                            }

                            if(!res.getString("alert_raised").equals("") || !res.getString("alert_raised").equalsIgnoreCase("NULL") || !res.getString("alert_raised").equals("null") || res.getString("alert_raised") != null)
                            {
                                cv.put("alert_raised",res.getString("alert_raised"));
                            }

                            if(!res.getString("comment_by_parent").equals("") || !res.getString("comment_by_parent").equalsIgnoreCase("NULL") || !res.getString("comment_by_parent").equals("null") || res.getString("comment_by_parent") != null)
                            {
                                cv.put("comment_by_parent",res.getString("comment_by_parent"));
                            }

                            if(!res.getString("in_status").equals("") || !res.getString("in_status").equalsIgnoreCase("NULL") || !res.getString("in_status").equals("null") || res.getString("in_status") != null)
                            {
                                // The server key in_status is stored under the column name
                                // In_Status.
                                cv.put("In_Status",res.getString("in_status"));
                            }
                            if(!res.getString("teacher_name").equals("") || !res.getString("teacher_name").equalsIgnoreCase("NULL") || !res.getString("teacher_name").equals("null") || res.getString("teacher_name") != null)
                            {
                                cv.put("teacher_name",res.getString("teacher_name"));
                            }

                            if(!res.getString("parent_name").equals("") || !res.getString("parent_name").equalsIgnoreCase("NULL") || !res.getString("parent_name").equals("null") || res.getString("parent_name") != null)
                            {
                                cv.put("parent_name",res.getString("parent_name"));
                            }

                            if(!res.getString("contact_number").equals("") || !res.getString("contact_number").equalsIgnoreCase("NULL") || !res.getString("contact_number").equals("null") || res.getString("contact_number") != null)
                            {
                                cv.put("contact_number",res.getString("contact_number"));
                            }

                            // Rows are inserted one by one without a transaction, so rows already
                            // inserted stay if a later element fails.
                            db.insert("AbsenteesHistory",null,cv);
                            Log.e("AbsenteesHistory","DataInserted");

                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else {
                // A null string means the request returned no data; the slow-connection alert is
                // shown and response stays empty.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle),getResources().getString(R.string.plesetryagain));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Shows a blocking progress dialog, downloads the history off the UI thread, then shows either
     * the cards or the no-records panel.
     */
    private class getAbsentHistoryFromServer extends AsyncTask
    {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Arguments after the message make the dialog indeterminate and not cancelable, so the
            // user waits until onPostExecute dismisses it.
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.getingAbsent), true,false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // All work, including the database writes, happens inside retrieveAbsentDetails; the
            // return value is unused.
            retrieveAbsentDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // response holds "1" only if this run's reply reported success, because
            // retrieveAbsentDetails clears it first.
            if(response.equals("1"))
            {
                try
                {

                    // The table was just refilled by retrieveAbsentDetails, so its rows are
                    // exactly this request's absentees.
                    String query = "SELECT * FROM AbsenteesHistory";
                    Cursor cr =db.rawQuery(query, null);
                    if(cr.getCount() != 0)
                    {
                        cr.moveToFirst();
                        llTeacherName.setVisibility(View.VISIBLE);
                        seachEdit.setVisibility(View.VISIBLE);
                        // The teacher name is read from the first row only and shown once above
                        // the list.
                        String teacherName = cr.getString(cr.getColumnIndex("teacher_name"));
                        teachernameTv.setText(teacherName);
                        // Builds one card per distinct student from the table that was just
                        // checked to be non-empty.
                        PopulateIntoAdapter();
                        llDetails.setVisibility(View.VISIBLE);
                        llNoRecords.setVisibility(View.GONE);
                    }
                    else
                    {
                        // A success reply with an empty result array hides the teacher name,
                        // search box and list, and shows the no-records panel.
                        llTeacherName.setVisibility(View.GONE);
                        seachEdit.setVisibility(View.GONE);
                        llDetails.setVisibility(View.GONE);
                        llNoRecords.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e)
                {
                    Log.e("Catch", String.valueOf(e));
                }
            }
            else
            {
                // A failed or empty reply shows an alert instead; the result panels keep whatever
                // visibility they had.
                Log.e("response:",response);
                cc.showAlertWithTitle(getResources().getString(R.string.wentwrong),getResources().getString(R.string.no_absent));
            }

        }
    }

    /**
     * Posts the alert request for StudentId. outResponse receives responsecode and stays empty
     * when the reply is null or is not JSON.
     */
    private void sendNotice() {
        try {

            Log.e("Post","Post data");
            outResponse = "";

            String jsonstr = cc.sendPostData("Attendance_api/absentAlertToParent","supervisor_id="+new PrefManager(getContext()).getEmp_id()+"&student_id="+StudentId);
            Log.e("Sending Ip",String.valueOf(jsonstr));

            if (jsonstr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonstr);
                    outResponse = jsonObj.getString("responsecode");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Posts the alert in the background and, on a success code, downloads the history again so the
     * cards show the latest server state.
     */
    private class sendAlertTOServer extends AsyncTask
    {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.sendingalert), true,false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // sendNotice reads StudentId and writes outResponse, which onPostExecute checks
            // afterwards.
            sendNotice();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }

            // sendNotice clears outResponse first, so only this send's reply counts.
            if(outResponse.equals("1"))
            {
                (new getAbsentHistoryFromServer()).execute();
            }
            else
            {
                Toast.makeText(getActivity(),getResources().getString(R.string.alertsendfail), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Static date picker dialog; it has no reference to the enclosing fragment, so it writes its
     * result straight to the buttons found through the activity.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on today's date from the device calendar.
            final Calendar calendar = Calendar.getInstance();

            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);

            // The fragment itself is the listener, so onDateSet below receives the chosen date.
            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePickerDialog reports months from 0 to 11; adding 1 gives the calendar month, so
            // the first month arrives as 0 and is passed as 1.
            populateSetDate(year, monthOfYear + 1, dayOfMonth);

        }

        @SuppressLint("SimpleDateFormat")
        public void populateSetDate(int yy, int mm, int dd) {
            // The string is built without padding and parsed with the matching yyyy-M-d pattern;
            // reformatting as yyyy-MM-dd then pads single digits, so month 3 becomes 03.
            String dtStart =yy+"-"+mm+"-"+dd;
            Log.e("Date", dtStart);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
            Date date = null;
            try {
                date = format.parse(dtStart);
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String da=new CommonClass(getActivity()).formatDateToString(date,"yyyy-MM-dd",null);
            // Both buttons are looked up by id in the activity's view tree, which works only while
            // the history fragment's layout is attached.
            Button f= (Button) getActivity().findViewById(R.id.fromBtnInAbsentView);
            Button t= (Button)getActivity().findViewById(R.id.toBtnInAbsentView);

            // Driven only by the shared static whichDateButton, so the picker must have been opened
            // by one of the two buttons.
            if (whichDateButton==1)
            {
                f.setText(da);
                f.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                f.setTextColor(getResources().getColor(R.color.themeColor));
                f.setError(null);
            }
            else
            {
                t.setText(da);
                t.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                t.setTextColor(getResources().getColor(R.color.themeColor));
                t.setError(null);
            }
        }
    }

    /**
     * Answers the request made with code 1 in onCreateView.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 1) {

            // Only the first result is examined, which belongs to CALL_PHONE, the first entry in
            // PERMISSIONS; READ_PHONE_STATE does not affect the outcome.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Permission Granted.", Toast.LENGTH_SHORT)
                        .show();

            } else {
                cc.showAlertWithTitle(getResources().getString(R.string.alert),getResources().getString(R.string.no_permission));
            }
        }
    }

    /**
     * Runs in the background; replaces the ClassSection table with the supervisor's class-section
     * pairs, which both spinner listeners later query by name.
     */
    private void getClassSection() {

        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            // The supervisor id from PrefManager is the only path parameter.
            String jsonstr = jsonfunctions.makeServiceCall(Config.ip + "Classes_api/classSectionForSupervisor/supervisor_id/" + new PrefManager(getContext()).getEmp_id(), 1);
            if (jsonstr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonstr);
                    // Cleared once the reply parses, before the code check, so a non-success reply
                    // leaves ClassSection empty.
                    db.delete("ClassSection", null, null);
                    if(jsonObj.getString("responsecode").equals("1"))
                    {
                        // Setting responses here is what lets onPostExecute fill the class
                        // spinner.
                        responses = jsonObj.getString("responsecode");
                        JSONArray msg = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < msg.length(); i++) {
                            JSONObject res = msg.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            if (!res.getString("section_id").equals("") || !res.getString("section_id").equalsIgnoreCase("NULL") || res.getString("section_id") != null) {
                                cv.put("section_id", res.getString("section_id"));
                            }

                            if (!res.getString("section_name").equals("") || !res.getString("section_name").equalsIgnoreCase("NULL") || res.getString("section_name") != null) {
                                cv.put("section_name", res.getString("section_name"));
                            }
                            if (!res.getString("class_id").equals("") || !res.getString("class_id").equalsIgnoreCase("NULL") || res.getString("class_id") != null) {
                                cv.put("class_id", res.getString("class_id"));
                            }
                            if (!res.getString("teacher_id").equals("") || !res.getString("teacher_id").equalsIgnoreCase("NULL") || res.getString("teacher_id") != null) {
                                cv.put("teacher_id", res.getString("teacher_id"));
                            }
                            if (!res.getString("class_name").equals("") || !res.getString("class_name").equalsIgnoreCase("NULL") || res.getString("class_name") != null) {
                                cv.put("class_name", res.getString("class_name"));
                            }

                            if (!res.getString("teacher_name").equals("") || !res.getString("teacher_name").equalsIgnoreCase("NULL") || res.getString("teacher_name") != null) {
                                cv.put("teacher_name", res.getString("teacher_name"));
                            }


                            // One row per class-section pair; class_name repeats for each section
                            // of a class, which populateClass collapses with DISTINCT.
                            db.insert("ClassSection", null, cv);
                            Log.e("ClassSection", "DataInserted");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                // Only the null-reply case alerts the user; a parse failure is just logged by the
                // catch.
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle),getResources().getString(R.string.plesetryagain));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs in the background for one class id; replaces the sections table, so it holds only that
     * class's sections afterwards.
     */
    void getSections(String classId) {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            // The class id is the only path parameter, passed in from getSectionsFromServer.
            String jsonstr = jsonfunctions.makeServiceCall(Config.ip + "Classes_api/sections/class_id/" + classId, 1);
            if (jsonstr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonstr);
                    // Emptied before the code check, so a failure reply leaves no sections and
                    // populateSection then keeps the spinner's old adapter.
                    db.delete("sections", null, null);
                    if(jsonObj.getString("responsecode").equals("1"))
                    {

                        JSONArray msg = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < msg.length(); i++) {
                            JSONObject res = msg.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            // Stored as section_id, name and class_id; populateSection reads only
                            // the name column.
                            cv.put("section_id", res.getString("section_id"));
                            cv.put("name", res.getString("name"));
                            cv.put("class_id", res.getString("class_id"));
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
     * Runs in the background after getClassSection; replaces the Classes table with the classes of
     * the branch and division stored in PrefManager.
     */
    void getClasses() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String jsonstr = jsonfunctions.makeServiceCall(Config.ip + "Classes_api/classes/branch_id/"+ new PrefManager(getContext()).getBranch_id()+"/division_id/"+new PrefManager(getContext()).getDivision_id(), 1);
            if (jsonstr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonstr);
                    // Emptied once the reply parses, before the code check, like the other
                    // download methods.
                    db.delete("Classes", null, null);
                    if(jsonObj.getString("responsecode").equals("1"))
                    {

                        JSONArray msg = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < msg.length(); i++) {
                            JSONObject res = msg.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            // Server keys class_id and name are stored under the columns Class_Id
                            // and Class_Name.
                            cv.put("Class_Id", res.getString("class_id"));
                            cv.put("Class_Name", res.getString("name"));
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
     * Adds one entry per class name in ClassSection, however many sections it has. Index 0 is
     * always the select-class placeholder that the listeners test against.
     */
    void populateClass() {
        // DISTINCT collapses the repeated class names of a class with several sections into one
        // entry.
        Cursor classCursor = db.rawQuery("SELECT DISTINCT class_name FROM ClassSection", null);
        // When ClassSection is empty the spinner keeps whatever adapter it had, possibly none.
        if (classCursor.getCount() != 0) {
            List<String> classList = new ArrayList<>();
            classList.add(getResources().getString(R.string.selectclass));
            classCursor.moveToFirst();
            do {
                String className = classCursor.getString(classCursor.getColumnIndex("class_name"));
                classList.add(className);

            } while (classCursor.moveToNext());

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_1, classList);
            spnClassInHist.setAdapter(adapter);
        }
    }

    /**
     * Lists every row of sections, which after getSections holds only the selected class's
     * sections, behind the select-section placeholder at index 0.
     */
    void populateSection() {
        Cursor studentCursor = db.rawQuery("SELECT * FROM sections ", null);
        // An empty table leaves the spinner's previous adapter in place.
        if (studentCursor.getCount() != 0) {
            List<String> secList = new ArrayList<>();
            secList.add(getResources().getString(R.string.selectsection));
            studentCursor.moveToFirst();
            do {
                String sectionName = studentCursor.getString(studentCursor.getColumnIndex("name"));
                secList.add(sectionName);

            } while (studentCursor.moveToNext());

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_1, secList);
            spnSectionInHist.setAdapter(adapter);
        }
    }

    /**
     * Downloads class-section pairs and then classes one after the other on the same background
     * thread, then fills the class spinner.
     */
    private class retrieveClassSectionFromServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.retrieveClass), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // getClassSection runs first so responses is set before onPostExecute reads it;
            // getClasses does not affect responses.
            getClassSection();
            getClasses();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // responses is not cleared at the start of this task, so a "1" from an earlier run
            // also lets populateClass run.
            if (responses.equals("1")) {
                populateClass();
            }
        }
    }

    /**
     * Typed AsyncTask whose single String parameter is the class id chosen in the class spinner.
     */
    private class getSectionsFromServer extends AsyncTask<String, String, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the Class_Id passed by the class spinner listener.
            getSections(params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the section spinner cannot be used until its list has been
            // refreshed.
            authProgressDialog = ProgressDialog.show(getContext(), "",
                    getResources().getString(R.string.retrieveClass), true, false);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the spinner is refilled from the sections table.
            authProgressDialog.dismiss();
            populateSection();
        }
    }

    /**
     * Rebuilds the card list with one card per student in AbsenteesHistory, ordered by name, each
     * with absence count, dates, call and dates buttons.
     */
    private void PopulateIntoAdapter()
    {
        // GROUP BY student_id yields one row per student; SQLite fills the other selected columns
        // from one of that student's rows, which is where photo, parent and contact come from.
        String nameQuery="SELECT DISTINCT student_name, * FROM AbsenteesHistory GROUP BY student_id ORDER BY student_name";
        Cursor nameCursor=db.rawQuery(nameQuery,null);
        if(nameCursor.getCount()!=0)
        {
            nameCursor.moveToFirst();
            contentlayerinabsent.removeAllViews();
            do
            {
                // Each card is inflated fresh without a parent and added to contentlayerinabsent
                // at the end of the loop.
                final View dynamicAbsentlist =getLayoutInflater().inflate(R.layout.today_absent_card,null);
                CircleImageView student_Image=(CircleImageView)dynamicAbsentlist.findViewById(R.id.student_Image);
                ImageView phoneIv=(ImageView) dynamicAbsentlist.findViewById(R.id.phoneIv);
                TextView counterTv=(TextView) dynamicAbsentlist.findViewById(R.id.counterTv);
                TextView nametv=(TextView) dynamicAbsentlist.findViewById(R.id.nametv);
                Button dateTv=(Button) dynamicAbsentlist.findViewById(R.id.dateTv);
                TextView absentDatestv=(TextView) dynamicAbsentlist.findViewById(R.id.absentDatestv);
                TextView pparentnameTv=(TextView) dynamicAbsentlist.findViewById(R.id.pparentnameTv);
                String name = nameCursor.getString(nameCursor.getColumnIndex("student_name"));
                final String studentIdOfSeparate = nameCursor.getString(nameCursor.getColumnIndex("student_id"));
                String student_img = nameCursor.getString(nameCursor.getColumnIndex("photo"));
                String parentName = nameCursor.getString(nameCursor.getColumnIndex("parent_name"));
                final String contact_number = nameCursor.getString(nameCursor.getColumnIndex("contact_number"));

                // The count is the number of stored rows for this student, which is the number of
                // absent days in the range; a student with 3 rows shows 3.
                String querytoCountInAbsent = "SELECT * FROM AbsenteesHistory WHERE student_id=?";
                Cursor cur = db.rawQuery(querytoCountInAbsent,new String[]{studentIdOfSeparate});
                int count = cur.getCount();
                cur.close();
                String countStr;
                if(count != 0)
                {
                    countStr = String.valueOf(count);
                }
                else
                {
                    countStr = "";
                }
                pparentnameTv.setText(parentName);
                nametv.setText(name);
                // The count string is appended directly to the localized label, with no separator
                // added here.
                counterTv.setText(getResources().getString(R.string.number_of_days)+countStr);
                // The stored photo value is appended to Config.student_image_ip to form the image
                // address; the placeholder shows while Picasso loads.
                Picasso.get().load(Config.student_image_ip+student_img).placeholder(R.mipmap.new_student_profile).into(student_Image);

                // i counts the rows seen, so only the first date goes in without a leading comma;
                // three rows give three dates joined by two commas.
                int i = 0;
                StringBuilder dates = new StringBuilder();
                Cursor dateCursor=db.rawQuery("SELECT * FROM AbsenteesHistory WHERE student_id=?",new String[]{studentIdOfSeparate});
                if(dateCursor.getCount() != 0) {
                    dateCursor.moveToFirst();
                    do {
                        String date = dateCursor.getString(dateCursor.getColumnIndex("att_date"));
                        Log.e("absent "+studentIdOfSeparate,date);
                        i++;
                        if(i == 1)
                        {
                            dates.append(""+date);
                        }
                        else
                        {
                            dates.append(","+date);
                        }
                    } while (dateCursor.moveToNext());
                    absentDatestv.setText(dates.toString());
                }
                dateCursor.close();

                // Asks for confirmation before dialing; the number is captured per card from this
                // student's row.
                phoneIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
                        alert.setTitle(getResources().getString(R.string.alert));
                        alert.setMessage(getResources().getString(R.string.do_you_want_to_call));
                        alert.setCancelable(false);
                        alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(contact_number.equals("") || contact_number.equalsIgnoreCase("null") || contact_number == null)
                                {
                                    Log.e("COntact Number","NOthing");
                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_phone_no), Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Log.e("COntact Number",contact_number);
                                    // ACTION_CALL places the call directly and needs CALL_PHONE;
                                    // without it startActivity throws SecurityException, which the
                                    // catch turns into the no-permission alert.
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:"+contact_number));
                                    try {
                                        startActivity(intent);
                                    } catch (SecurityException e) {
                                        cc.showAlertWithTitle(getResources().getString(R.string.alert),getResources().getString(R.string.no_permission));
                                    }
                                }

                            }
                        });
                        android.app.AlertDialog r = alert.create();
                        r.show();

                    }
                });

                // Opens a dialog listing this student's absent dates one per line, queried again
                // at tap time so it reflects the table's contents at that moment.
                dateTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder dateBuilder = new AlertDialog.Builder(getActivity());
                        View datesAlertView =getActivity().getLayoutInflater().inflate(R.layout.absent_dates_alert, null);
                        Button closeBtn = (Button)datesAlertView.findViewById(R.id.closeBtn);
                        TextView studentnameTv = (TextView)datesAlertView.findViewById(R.id.studentnameTv);
                        LinearLayout datescontainer = (LinearLayout)datesAlertView.findViewById(R.id.datescontainer);
                        studentnameTv.setText(getResources().getString(R.string.student_name)+": "+name);
                        // Each row for this student is one date; rows keep the table's order, as
                        // no ORDER BY is given.
                        Cursor dateCursor=db.rawQuery("SELECT * FROM AbsenteesHistory WHERE student_id=?",new String[]{studentIdOfSeparate});
                        if(dateCursor.getCount() != 0) {
                            dateCursor.moveToFirst();
                            datescontainer.removeAllViews();
                            do {
                                String date = dateCursor.getString(dateCursor.getColumnIndex("att_date"));

                                // This local TextView shares the name of the card's dates button;
                                // inside the loop the name refers to the new row view.
                                TextView dateTv = new TextView(getActivity());
                                dateTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                                dateTv.setGravity(Gravity.CENTER_HORIZONTAL);
                                // setTextAlignment exists only from API 17, so older devices rely
                                // on the gravity set above.
                                if(Build.VERSION.SDK_INT>=17)
                                {
                                    dateTv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                }
                                dateTv.setText(date);
                                datescontainer.addView(dateTv);
                            } while (dateCursor.moveToNext());
                        }
                        dateBuilder.setView(datesAlertView);
                        // Stored in the shared field so the close button, wired after show,
                        // dismisses this dialog.
                        dialog1 = dateBuilder.create();
                        dialog1.show();

                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                            }
                        });
                    }
                });


                // The card is attached only after all its listeners are set.
                contentlayerinabsent.addView(dynamicAbsentlist);
            }while(nameCursor.moveToNext());
        }
        nameCursor.close();
    }

    /**
     * Same card as PopulateIntoAdapter but limited to students whose name contains searchName; its
     * cards have no dates line and use a different placeholder image.
     */
    private void PopulateSeperateStudent(String searchName)
    {
        String nameQuery="SELECT DISTINCT student_name, * FROM AbsenteesHistory WHERE student_name LIKE ? GROUP BY student_id ORDER BY student_name";
        // Wrapping the text in % makes a substring match; a % or _ typed by the user also acts as
        // a wildcard, and SQLite's LIKE ignores case for ASCII letters.
        Cursor nameCursor=db.rawQuery(nameQuery,new String[]{"%"+searchName+"%"});
        // The container is cleared first, so when nothing matches no cards are shown.
        contentlayerinabsent.removeAllViews();
        if(nameCursor.getCount() !=0)
        {
            nameCursor.moveToFirst();
            do{

                final View dynamicAbsentlist =getLayoutInflater().inflate(R.layout.today_absent_card,null);
                CircleImageView student_Image=(CircleImageView)dynamicAbsentlist.findViewById(R.id.student_Image);
                ImageView phoneIv=(ImageView) dynamicAbsentlist.findViewById(R.id.phoneIv);
                TextView counterTv=(TextView) dynamicAbsentlist.findViewById(R.id.counterTv);
                TextView nametv=(TextView) dynamicAbsentlist.findViewById(R.id.nametv);
                Button dateTv=(Button) dynamicAbsentlist.findViewById(R.id.dateTv);
                TextView pparentnameTv=(TextView) dynamicAbsentlist.findViewById(R.id.pparentnameTv);
                String name = nameCursor.getString(nameCursor.getColumnIndex("student_name"));
                final String studentIdOfSeparate = nameCursor.getString(nameCursor.getColumnIndex("student_id"));
                String student_img = nameCursor.getString(nameCursor.getColumnIndex("photo"));
                String parentName = nameCursor.getString(nameCursor.getColumnIndex("parent_name"));
                final String contact_number = nameCursor.getString(nameCursor.getColumnIndex("contact_number"));


                // Counts every stored row for the student, so the number matches the unfiltered
                // card.
                String querytoCountInAbsent = "SELECT * FROM AbsenteesHistory WHERE student_id=?";
                Cursor cur = db.rawQuery(querytoCountInAbsent,new String[]{studentIdOfSeparate});
                int count = cur.getCount();
                cur.close();
                String countStr;

                if(count != 0)
                {
                    countStr = String.valueOf(count);
                }
                else
                {
                    countStr = "";
                }
                pparentnameTv.setText(parentName);
                nametv.setText(name);
                counterTv.setText(getResources().getString(R.string.number_of_days)+countStr);
                // Loads the same photo address as the full list, with the app icon as placeholder
                // instead.
                Picasso.get().load(Config.student_image_ip+student_img).placeholder(R.mipmap.ic_launcher_round).into(student_Image);

                // Unlike the card in PopulateIntoAdapter, this one dials without a confirmation
                // dialog.
                phoneIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The null check comes first here, so a missing number ends the click with
                        // a toast before any call attempt.
                        if(contact_number == null || contact_number.equals("") || contact_number.equalsIgnoreCase("null"))
                        {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_phone_no), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:"+contact_number));
                        try {
                            startActivity(intent);
                        } catch (SecurityException e) {
                            cc.showAlertWithTitle(getResources().getString(R.string.alert),getResources().getString(R.string.no_permission));
                        }
                    }
                });

                // Same dates dialog as in PopulateIntoAdapter, re-queried from AbsenteesHistory at
                // tap time.
                dateTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder dateBuilder = new AlertDialog.Builder(getActivity());
                        View datesAlertView =getActivity().getLayoutInflater().inflate(R.layout.absent_dates_alert, null);
                        Button closeBtn = (Button)datesAlertView.findViewById(R.id.closeBtn);
                        TextView studentnameTv = (TextView)datesAlertView.findViewById(R.id.studentnameTv);
                        LinearLayout datescontainer = (LinearLayout)datesAlertView.findViewById(R.id.datescontainer);
                        studentnameTv.setText(getResources().getString(R.string.student_name)+": "+name);
                        Cursor dateCursor=db.rawQuery("SELECT * FROM AbsenteesHistory WHERE student_id=?",new String[]{studentIdOfSeparate});
                        if(dateCursor.getCount() != 0) {
                            dateCursor.moveToFirst();
                            datescontainer.removeAllViews();
                            do {
                                String date = dateCursor.getString(dateCursor.getColumnIndex("att_date"));

                                TextView dateTv = new TextView(getActivity());
                                dateTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                                dateTv.setGravity(Gravity.CENTER_HORIZONTAL);
                                if(Build.VERSION.SDK_INT>=17)
                                {
                                    dateTv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                }
                                dateTv.setText(date);
                                datescontainer.addView(dateTv);
                            } while (dateCursor.moveToNext());
                        }
                        dateBuilder.setView(datesAlertView);
                        dialog1 = dateBuilder.create();
                        dialog1.show();

                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                            }
                        });
                    }
                });
                // Cards are added in name order, as the query sorts by student_name.
                contentlayerinabsent.addView(dynamicAbsentlist);

            }while(nameCursor.moveToNext());
        }
        nameCursor.close();

    }

}
