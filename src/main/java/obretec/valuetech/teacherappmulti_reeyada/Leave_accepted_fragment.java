/*
 * Shows a teacher the leave requests for a chosen class and section over a chosen date range. On
 * view creation it reads the teacher from the local user table and, when online, runs
 * getClassesFromServer, which refills the ClassSection table on a worker thread and then fills the
 * class spinner from it. The spinner selection resolves class_id and section_id, and the two date
 * buttons are filled by SelectDateFragment through static button fields and a static flag. Submit
 * validates these inputs before getLeaveFromServer replaces the leaveaccepted table and
 * viewApprovedLeaves renders it as rows. The SQLite handle is opened once per fragment instance
 * and closed in onDestroy.
 */
package obretec.valuetech.teacherappmulti_reeyada;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class Leave_accepted_fragment extends Fragment {

    LinearLayout llLeaveApprovedLst, llDetails, llNoRecords;
    /**
     * Class_Id and section_id are written by the spinner listener and read on the worker thread by
     * getPendingLeaves, so they hold whatever the last selection resolved, including null when no
     * ClassSection row matched.
     */
    String Class_Id = "", Teacher_Id = "", Teacher_Name="",strTitle = "",strSelectedDate,section_id="";
    SQLiteDatabase db;
    DatabaseAdapter dbh;
    Spinner spnclass;
    Typeface tfRobo;
    Button btnSubmitInLeaveAccepted;
    /**
     * Static so the static SelectDateFragment can write into them without a reference to this
     * fragment; each onCreateView overwrites them with the newest view's buttons.
     */
    static Button fromdatebtn,todatebtn;
    // 1 when the date picker fills the from date, 2 when it fills the to date
    static int whichDateButton;
    /**
     * Also static so SelectDateFragment can call formatDateToString on it; it is replaced on every
     * view creation.
     */
    static CommonClass cc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.leave_accepted_fragment, container, false);

        // The database is opened only once per fragment instance; a view recreated on the same
        // instance reuses the handle, which stays open until onDestroy.
        if (db == null) {
            dbh = new DatabaseAdapter(getActivity());
            db = dbh.getWritableDatabase();
        }
        cc = new CommonClass(getActivity());

        spnclass = (Spinner) rootView.findViewById(R.id.spnleaveacSelectClass);
        fromdatebtn = (Button)rootView.findViewById(R.id.btnFromDateInLeaveAccepted);
        todatebtn = (Button)rootView.findViewById(R.id.btnToDateInLeaveAccepted);
        btnSubmitInLeaveAccepted = (Button)rootView.findViewById(R.id.btnSubmitInLeaveAccepted);

        llLeaveApprovedLst = (LinearLayout) rootView.findViewById(R.id.llLeaveApprovedLst);
        llDetails = (LinearLayout) rootView.findViewById(R.id.llDetailsInLeaveAccepted);
        llNoRecords = (LinearLayout) rootView.findViewById(R.id.llNoRecordsInLeaveAccepted);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");
        tfRobo = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

        // Only the first user row is read; with an empty table Teacher_Id and Teacher_Name keep
        // their empty-string defaults.
        Cursor cr1 = db.rawQuery("SELECT Teacher_Id,Teacher_Name FROM user", null);
        if (cr1.getCount() != 0) {
            cr1.moveToFirst();
            Teacher_Id = cr1.getString(cr1.getColumnIndex("Teacher_Id"));
            Teacher_Name = cr1.getString(cr1.getColumnIndex("Teacher_Name"));
        }

        cr1.close();

        // Classes are fetched again every time the view is created. When offline, the spinner gets
        // no adapter until the view is created again or submit is tapped while online.
        if (cc.isOnline()) {
            new getClassesFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }

        spnclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the select_class placeholder that populateClass adds first, so
                // choosing it hides both the results and the no-records panel instead of resolving
                // ids.
                if (spnclass.getSelectedItemPosition() == 0) {
                    spnclass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);


                } else {
                    spnclass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));


                    String strSelectedClassSection = spnclass.getSelectedItem().toString();

                    // Items are built as "class-section", so the whole item is matched against
                    // the same joined form of each row. When no row matches, both ids are set
                    // to null instead of keeping the previous selection.
                    if (!strSelectedClassSection.equals(getString(R.string.select_class))) {
                        Cursor cursor = db.rawQuery("SELECT " +
                                "class_id," +
                                "section_id " +
                                "FROM ClassSection " +
                                "WHERE class_name || '-' || section_name=?",
                                new String[]{strSelectedClassSection});

                        // If several rows share the same joined text, only the first row the query
                        // returns supplies the ids. For example the item 5-A matches the row with
                        // class_name 5 and section_name A.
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
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Both date buttons open the same dialog class; the flag set just before show tells
        // populateSetDate which button to fill.
        fromdatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whichDateButton = 1;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        todatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whichDateButton = 2;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        // Checks run in order and stop at the first failure, so one tap flags at most one problem:
        // classes not loaded, placeholder class, untouched from date, untouched to date, then the
        // date order.
        btnSubmitInLeaveAccepted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When online but the spinner has no adapter yet, because the class fetch in
                // onCreateView was skipped offline, a tap only fetches classes and the user must
                // tap again to query leaves.
                if (cc.isOnline() && spnclass.getAdapter() == null)
                {
                    new getClassesFromServer().execute();
                }
                else if (cc.isOnline())
                {
                    String class_name = spnclass.getSelectedItem().toString();
                    if(class_name.equals(getResources().getString(R.string.select_class)))
                    {
                        // The spinner's selected view is the TextView from simple_spinner_item, so
                        // it is marked with an error, turned red and given the placeholder text
                        // again.
                        TextView errorText = (TextView) ((Spinner) spnclass).getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_class));
                    }
                    else if(fromdatebtn.getText().toString().equals(getResources().getString(R.string.from_date)))
                    {
                        fromdatebtn.setError("");
                        fromdatebtn.setText(getResources().getString(R.string.from_date));
                        fromdatebtn.setTextColor(Color.RED);
                    }
                    else if(todatebtn.getText().toString().equals(getResources().getString(R.string.to_date)) )
                    {
                        todatebtn.setError("");
                        todatebtn.setText(getResources().getString(R.string.to_date));
                        todatebtn.setTextColor(Color.RED);
                    }
                    else if( cc.compareDates(fromdatebtn.getText().toString(),todatebtn.getText().toString())==1)
                    {
                        todatebtn.setText(getResources().getString(R.string.to_date));
                        cc.showAlertWithTitle(getResources().getString(R.string.alert),getResources().getString(R.string.end_date_less));
                    }
                    else
                    {
                        // Leaves are fetched only after every check has passed, so
                        // getPendingLeaves can read both button texts and the resolved ids.
                        new getLeaveFromServer().execute();
                    }
                }
                else
                {
                    cc.showAlertForInternet();
                }


            }

        });

        return  rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static buttons are cleared only if they still belong to this view; if a newer view
        // has already replaced them, they are left alone so its date picker keeps working.
        if (getView() != null && getView().findViewById(R.id.btnFromDateInLeaveAccepted) == fromdatebtn) {
            fromdatebtn = null;
            todatebtn = null;
            cc = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single open in onCreateView.
        if (db != null) {
            db.close();
        }
    }

    /**
     * A static nested dialog holds no reference to the outer fragment, so it reaches the buttons
     * and cc only through the static fields.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            final Calendar c1 = Calendar.getInstance();
            int Year = c1.get(Calendar.YEAR);
            int month = c1.get(Calendar.MONTH);
            int day = c1.get(Calendar.DAY_OF_MONTH);

            // This dialog is passed as the listener, so onDateSet receives the picked values.
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, Year, month, day);

            return dpd;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {


            // DatePicker months are zero-based, so the picked month is raised by one before the
            // text is built; picking the third month gives 2, which becomes 3.
            month++;
            populateSetDate(year, month, day);
        }

        public void populateSetDate(int year, int month, int day) {
            // Fields are joined without padding, for example year-3-5, which is why the parse
            // pattern uses a single M and d.
            String str_date =year+"-"+month+"-"+day;
            SimpleDateFormat s = new SimpleDateFormat("yyyy-M-d",Locale.ENGLISH);
            Date date = null;

            // On a parse failure the stack trace is printed and date stays null when it is passed
            // on.
            try {
                date = s.parse(str_date);
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // The date is rendered again with the yyyy-MM-dd pattern, and this text is what submit
            // later compares and sends in the leave query URL.
            String dateString = cc.formatDateToString(date, "yyyy-MM-dd", null);

            // whichDateButton is set by whichever button opened the picker. Any value other than 1
            // writes to the to-date button.
            if(whichDateButton==1)
            {

                // Restyling the button and clearing its error undoes the red marking that submit
                // applies when this date was missing.
                fromdatebtn.setText(dateString);
                fromdatebtn.setTextColor(getResources().getColor(R.color.themeColor));
                fromdatebtn.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                fromdatebtn.setGravity(Gravity.START | Gravity.CENTER);
                fromdatebtn.setError(null);

            }
            else
            {

                todatebtn.setText(dateString);
                todatebtn.setTextColor(getResources().getColor(R.color.themeColor));
                todatebtn.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                todatebtn.setGravity(Gravity.START | Gravity.CENTER);
                todatebtn.setError(null);

            }

        }
    }

    /**
     * Builds the spinner items from whatever ClassSection holds now: the placeholder first, then
     * one class-section string per row in query order. With an empty table only the placeholder is
     * shown, so submit stops at the class check.
     */
    void populateClass() {
        List<String> class_list = new ArrayList<>();
        class_list.add(getString(R.string.select_class));
        Cursor table_cursor = db.rawQuery("SELECT * FROM ClassSection", null);
        if (table_cursor.getCount() != 0) {
            table_cursor.moveToFirst();
            do {
                // This hyphen-joined form must match the one used in the selection query, or
                // selections resolve to null ids.
                class_list.add(table_cursor.getString(table_cursor.getColumnIndex("class_name")) +
                        "-" + table_cursor.getString(table_cursor.getColumnIndex("section_name")));

            } while (table_cursor.moveToNext());
        }

        table_cursor.close();

        // A new adapter replaces any list set by an earlier fetch.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, class_list);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnclass.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Redraws the result list from the leaveaccepted table, which getPendingLeaves has just
     * replaced, so it shows only the latest query's rows.
     */
    void viewApprovedLeaves() {
        // Old rows are removed first so that repeated submits do not stack results.
        llLeaveApprovedLst.removeAllViews();

        Cursor cursor = db.rawQuery("SELECT * FROM leaveaccepted", null);

        // With no rows the details panel is hidden and the no-records panel shown; an empty,
        // failed or non-1 response leads here too, since getPendingLeaves deletes the table before
        // parsing.
        if (cursor.getCount() != 0) {

            llLeaveApprovedLst.setVisibility(View.VISIBLE);
            cursor.moveToFirst();
            do {
                View vi = getActivity().getLayoutInflater().inflate(R.layout.item_leave_accepted, null);

                TextView lblrejectReason = (TextView) vi.findViewById(R.id.ItemLblrejectReason);
                TextView lblRejectHeaderReason = (TextView) vi.findViewById(R.id.ItemLblRejectHeaderReason);
                TextView lblacceptReason = (TextView) vi.findViewById(R.id.ItemLblacceptReason);
                TextView lblStudentName = (TextView) vi.findViewById(R.id.ItemLblStudentName);
                TextView lblnoofdays = (TextView) vi.findViewById(R.id.ItemLblNoofDays);
                TextView lblstatus = (TextView) vi.findViewById(R.id.ItemLblStatus);
                TextView lblfromdate = (TextView) vi.findViewById(R.id.ItemLblFromdate);
                TextView lbltodate = (TextView) vi.findViewById(R.id.ItemLblTodate);
                TextView lblVal_Status = (TextView) vi.findViewById(R.id.ItemLblStatusResult);
                LinearLayout ItemLLGradientInLeaveAccepted = (LinearLayout) vi.findViewById(R.id.ItemLLGradientInLeaveAccepted);

                Typeface roboto = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

                lblStudentName.setText(cursor.getString(cursor.getColumnIndex("student_name")));
                lblnoofdays.setText(cursor.getString(cursor.getColumnIndex("no_of_days")));
                lblfromdate.setText(cursor.getString(cursor.getColumnIndex("from_date")));
                lbltodate.setText(cursor.getString(cursor.getColumnIndex("to_date")));
                lblacceptReason.setText(cursor.getString(cursor.getColumnIndex("reason")));
                // Status is the text code stored from the server JSON: 1 shows pending in orange,
                // 2 accepted, 3 rejected with its reason, and any other value falls back to
                // pending.
                String Status = cursor.getString(cursor.getColumnIndex("status"));

                Log.e("Status",Status);

                if(Status.equals("1"))
                {

                    lblVal_Status.setText(getResources().getString(R.string.pending));
                    lblrejectReason.setVisibility(View.GONE);
                    ItemLLGradientInLeaveAccepted.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));


                }
                else if(Status.equals("2"))
                {
                    lblVal_Status.setText(getResources().getString(R.string.accepted));
                    lblrejectReason.setVisibility(View.GONE);
                    ItemLLGradientInLeaveAccepted.setBackground(getResources().getDrawable(R.drawable.gradient_color_tray));

                }
                else if(Status.equals("3"))
                {

                    lblVal_Status.setText(getResources().getString(R.string.rejected));
                    // Only the rejected case fills and shows the reject reason and its header; the
                    // other cases hide the reason and leave the header at the layout's default
                    // visibility.
                    lblrejectReason.setText(cursor.getString(cursor.getColumnIndex("reject_reason")));
                    lblrejectReason.setVisibility(View.VISIBLE);
                    lblRejectHeaderReason.setVisibility(View.VISIBLE);
                    ItemLLGradientInLeaveAccepted.setBackground(getResources().getDrawable(R.drawable.gradient_color_red));
                }
                else
                {
                    lblVal_Status.setText(getResources().getString(R.string.pending));
                    lblrejectReason.setVisibility(View.GONE);
                    ItemLLGradientInLeaveAccepted.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));

                }

                llLeaveApprovedLst.addView(vi);


            } while (cursor.moveToNext());

            // The details panel is shown only after every row has been added.
            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);

        } else {
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }

    /**
     * Fetches the class list off the main thread and fills the spinner afterwards, behind a
     * progress dialog that the user cannot cancel.
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // Any exception from getClassList is caught here so that onPostExecute still runs
                // and dismisses the dialog.
                getClassList();

            } catch (Exception ec1) {
                ec1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The dialog is dismissed before the check so it never stays on screen; populateClass
            // needs getActivity and the views, so it runs only while the fragment is attached.
            authProgressDialog.dismiss();
            if(isAdded()) {
                populateClass();
            }
        }
    }

    /**
     * Runs on the worker thread. Builds the URL from Config.ip and the Teacher_Id in the first
     * user row, then rewrites ClassSection from result_arr. Without a user row no request is made
     * and the table is left as it was.
     */
    public void getClassList() {
        Jsonfunctions sh = new Jsonfunctions();
        int s = 1;
        Cursor cursor = db.rawQuery("SELECT * FROM user", null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            String url = Config.ip + "Classes_api/classTeachersClassSection/teacher_id/" + cursor.getString(cursor.getColumnIndex("Teacher_Id"));
            Log.e("URL",url);
            String jsonStr = sh.makeServiceCall(url, s);

            if (jsonStr != null) {
                try {
                    // The other leave tab refills ClassSection at the same time: each refill is
                    // one transaction, so neither tab reads the table half emptied.
                    db.beginTransaction();
                    JSONObject jsonarray = new JSONObject(jsonStr);
                    // The delete sits inside the transaction before the responsecode check, so a
                    // response whose code is not 1 commits an empty table and the spinner then
                    // holds only the placeholder.
                    db.delete("ClassSection", null, null);
                    if (jsonarray.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsonarray.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("section_id", jsonObject.getString("section_id"));
                            contentValues.put("section_name", jsonObject.getString("section_name"));
                            contentValues.put("class_id", jsonObject.getString("class_id"));
                            contentValues.put("class_name", jsonObject.getString("class_name"));
                            db.insert("ClassSection", null, contentValues);

                        }
                    }
                    db.setTransactionSuccessful();

                } catch (JSONException e) {
                    // Reaching here skips setTransactionSuccessful, so endTransaction rolls back
                    // the delete and any inserts, and the previous classes remain.
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }


            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        cursor.close();
    }

    /**
     * Same pattern as getClassesFromServer, but for the leave query: the work is done by
     * getPendingLeaves and the result is rendered with viewApprovedLeaves.
     */
    public class getLeaveFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                getPendingLeaves();


            } catch (Exception ec1) {
                // Exceptions are swallowed so that onPostExecute still dismisses the dialog and
                // redraws from whatever the table now holds.
                ec1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            authProgressDialog.dismiss();
            // viewApprovedLeaves inflates rows through getActivity, so it runs only while the
            // fragment is attached.
            if(isAdded()) {
                viewApprovedLeaves();
            }

        }
    }

    /**
     * Runs on the worker thread. It queries leaves for the dates shown on the two buttons and the
     * class_id and section_id from the last spinner selection, then replaces the leaveaccepted
     * cache with the result.
     */
    void getPendingLeaves()
    {
        try {

            Jsonfunctions sh = new Jsonfunctions();
            int s = 1;
            // Only the two dates are URL-encoded; the class, section and ac_id values are appended
            // to the path as they are.
            String url = Config.ip + "Attendance_api/LeaveAcceptedListForTeacher/from_date/" +
                    URLEncoder.encode(fromdatebtn.getText().toString(), "UTF-8") +
                    "/to_date/" + URLEncoder.encode(todatebtn.getText().toString(), "UTF-8")+
                    "/class_id/"+Class_Id+"/section_id/"+section_id+
                    "/ac_id/"+new PrefManager(getActivity()).getAc_Id();
            String jsonStr = sh.makeServiceCall(url, s);
            Log.e("Json",String.valueOf(jsonStr));
            if (jsonStr != null) {
                try {
                    JSONObject jsonarray = new JSONObject(jsonStr);
                    // The cache is emptied before responsecode is checked, so any code other than
                    // 1 leaves no rows. This runs without a transaction, so a JSON error part way
                    // through the loop keeps the rows inserted before it.
                    db.delete("leaveaccepted", null, null);
                    String sta = jsonarray.getString("responsecode");
                    if (sta.equals("1")) {
                        Log.e("Json",jsonarray.toString());
                        JSONArray jsonArray = jsonarray.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ContentValues contentValues = new ContentValues();
                            // Each field is read with getString, which throws JSONException when a
                            // key is absent, ending the loop at that item.
                            contentValues.put("student_name", jsonObject.getString("student_name"));
                            contentValues.put("student_id", jsonObject.getString("student_id"));
                            contentValues.put("from_date", jsonObject.getString("from_date"));
                            contentValues.put("to_date", jsonObject.getString("to_date"));
                            contentValues.put("no_of_days", jsonObject.getString("no_of_days"));
                            contentValues.put("reason", jsonObject.getString("reason"));
                            contentValues.put("applied_on", jsonObject.getString("applied_on"));
                            contentValues.put("status", jsonObject.getString("status"));
                            contentValues.put("reject_reason", jsonObject.getString("reject_reason"));
                            db.insert("leaveaccepted", null, contentValues);
                            Log.e("DB", "inserted");

                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } else {
                // A null response also clears the cache, so the list then shows no records instead
                // of the previous query's rows.
                db.delete("leaveaccepted", null, null);
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        } catch (Exception e) {
            // This outer catch covers URL building and the service call; when one of these throws,
            // the table is left as it was and the old rows are drawn again.
            e.printStackTrace();
        }
    }

}
