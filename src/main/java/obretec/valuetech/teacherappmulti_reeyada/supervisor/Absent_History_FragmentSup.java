/*
 * Lets a supervisor pick a from and to date, fetches the absentee history for that range from the
 * server, caches it in the local AbsenteesHistory table and lists it in a RecyclerView. The submit
 * click checks the two button texts, then runs getAbsentHistoryFromServer. Its background step,
 * retrieveAbsentDetails, rewrites the table and sets response, and its UI step queries the table
 * and hands the cursor to RecyclerAdapter. The static fields fromBtn, toBtn, cc and
 * whichDateButton are shared with the static SelectDateFragment, which writes the picked date into
 * the button that opened it, so onCreateView must run before any picker opens. sendAlertTOServer
 * posts an alert through sendNotice and, on success, reloads the list with the last range, and the
 * cursor and database opened here are closed in onDestroyView.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.CursorRecyclerViewAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class Absent_History_FragmentSup extends Fragment {

    Button absentSubmitBtn;
    DatabaseAdapter AbsentHistDbA;
    SQLiteDatabase AbsentHistdb;
    /**
     * Static so the static SelectDateFragment can write the chosen date into them; they point at
     * the buttons of the most recently created view.
     */
    static Button fromBtn, toBtn;
    RecyclerView recycler_history_absent;

    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    Cursor adapterCursor;
    /**
     * Copied from the button texts on submit and placed into the request URL; they keep the last
     * submitted range, which a reload after an alert reuses.
     */
    String fromvalue="", tovalue="";
    /**
     * Holds the server responsecode only after a fetch whose code was "1"; otherwise it stays
     * empty, which onPostExecute treats as failure.
     */
    String response = "";
    /**
     * Set to 1 by the from button and 2 by the to button just before a picker opens;
     * populateSetDate writes into fromBtn only for 1 and into toBtn for any other value.
     */
    static int whichDateButton;

    String StudentId="";
    /**
     * Response code of the last alert post; sendAlertTOServer compares it with "1" to decide
     * between reloading and showing a failure toast.
     */
    String outResponse="";

    /**
     * Static so SelectDateFragment can format dates with it; it is replaced each time onCreateView
     * runs.
     */
    static CommonClass cc;

    /**
     * Requested together with request code 1, which onRequestPermissionsResult matches; only the
     * first entry's result is checked there.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.today_absent_history_fragment, container, false);

        fromBtn = view.findViewById(R.id.fromBtnInAbsentView);
        toBtn = view.findViewById(R.id.toBtnInAbsentView);
        absentSubmitBtn = view.findViewById(R.id.viewSubmitBtnInAbsent);
        recycler_history_absent = view.findViewById(R.id.recycler_history_absent);

        // The writable database stays open for the life of the view, is used both for the refill
        // and for the list query, and is closed in onDestroyView.
        AbsentHistDbA = new DatabaseAdapter(getActivity());
        AbsentHistdb = AbsentHistDbA.getWritableDatabase();

        cc = new CommonClass(getActivity());

        //permission for Phone Call..
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    ) {

                requestPermissions(PERMISSIONS, 1);
            }
        }

        fromBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the text colour that a failed validation may have turned red, then marks
                // this button as the one the picker will fill.
                fromBtn.setTextColor(getResources().getColor(R.color.BtntextColor));
                whichDateButton=1;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        toBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the from button, but whichDateButton 2 makes the picker fill the to
                // button.
                toBtn.setTextColor(getResources().getColor(R.color.BtntextColor));
                whichDateButton=2;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        absentSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fromvalue = fromBtn.getText().toString();
                tovalue = toBtn.getText().toString();

                // A button still showing its placeholder string means no date was picked there;
                // the from button is checked first, so when both are missing only it gets the
                // error mark.
                if(fromvalue.equalsIgnoreCase(getResources().getString(R.string.from_date))
                        || tovalue.equalsIgnoreCase(getResources().getString(R.string.to_date))
                        )
                {
                    if (fromvalue.equalsIgnoreCase(getResources().getString(R.string.from_date))){
                        fromBtn.setError(getResources().getString(R.string.date_validation));
                        fromBtn.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        toBtn.setError(getResources().getString(R.string.date_validation));
                        toBtn.setTextColor(getResources().getColor(R.color.red));
                    }

                    Toast.makeText(getActivity(), getResources().getString(R.string.date_validation), Toast.LENGTH_LONG).show();
                } else {

                    // The picker fills the buttons in yyyy-MM-dd form, so this pattern parses
                    // them; a ParseException is only printed and no fetch starts.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    Date dateObj1 = null;
                    Date dateObj2 = null;
                    try {
                        dateObj1 = df.parse(fromvalue);
                        dateObj2 = df.parse(tovalue);

                        // Equal dates pass because after is false for them; only a from date later
                        // than the to date is rejected, and the error is placed on the to button.
                        if (dateObj1.after(dateObj2)) {

                            toBtn.setError(getResources().getString(R.string.todate_validation));
                            toBtn.setTextColor(getResources().getColor(R.color.red));

                            Toast.makeText(getActivity(), getResources().getString(R.string.todate_validation), Toast.LENGTH_LONG).show();

                        } else {
                            // The fetch starts only when CommonClass reports a connection;
                            // otherwise its internet alert is shown instead.
                            if (cc.isOnline()) {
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


        return view;
    }

    //Getting Absent History Details from Server..
    private void retrieveAbsentDetails() {
        // Cleared first so a failed or interrupted fetch leaves response empty and onPostExecute
        // does not rebuild the list.
        response = "";
        try {
            // The supervisor is identified by the employee id from PrefManager, and the two dates
            // go in as path segments in the form the picker wrote them.
            String url = Config.ip+"Attendance_api/absenteesHistory/supervisor_id/"+new PrefManager(getContext()).getEmp_id()+"/from_date/"+fromvalue+"/to_date/"+tovalue;
            int timeout = 1;
            Jsonfunctions service = new Jsonfunctions();
            String in_json = service.makeServiceCall(url,timeout);
            // A null result means no data came back; the else branch then shows the slow-internet
            // alert.
            if (in_json != null) {
                try {

                    JSONObject job = new JSONObject(in_json);
                    // The table is emptied as soon as the reply parses, before the code is
                    // checked, so a reply with any other code also clears the cached rows.
                    AbsentHistdb.delete("AbsenteesHistory", null, null);

                    if (job.getString("responsecode").equals("1")) {
                        // response is cleared at the start of each call and set here only on
                        // success.
                        response = job.getString("responsecode");
                        // Each array element becomes one row; getString throws JSONException for a
                        // missing key, which ends the loop with earlier rows already inserted and
                        // response already "1", so the list then shows only those rows.
                        JSONArray jsonarray = job.getJSONArray("result_arr");
                        for (int m = 0; m < jsonarray.length(); m++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(m);

                            ContentValues holi_valus = new ContentValues();

                            if (!jsonobject.getString("student_id").equals("") || !jsonobject.getString("student_id").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("student_id").equals("null") || jsonobject.getString("student_id") != null) {
                                holi_valus.put("student_id", jsonobject.getString("student_id"));
                            }
                            if (!jsonobject.getString("att_date").equals("") || !jsonobject.getString("att_date").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("att_date").equals("null") || jsonobject.getString("att_date") != null) {
                                holi_valus.put("att_date", jsonobject.getString("att_date"));
                            }
                            if (!jsonobject.getString("student_name").equals("") || !jsonobject.getString("student_name").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("student_name").equals("null") || jsonobject.getString("student_name") != null) {
                                holi_valus.put("student_name", jsonobject.getString("student_name"));
                            }
                            if (!jsonobject.getString("class_id").equals("") || !jsonobject.getString("class_id").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("class_id").equals("null") || jsonobject.getString("class_id") != null) {
                                holi_valus.put("class_id", jsonobject.getString("class_id"));
                            }
                            if (!jsonobject.getString("section_id").equals("") || !jsonobject.getString("section_id").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("section_id").equals("null") || jsonobject.getString("section_id") != null) {
                                holi_valus.put("section_id", jsonobject.getString("section_id"));
                            }
                            if (!jsonobject.getString("class_name").equals("") || !jsonobject.getString("class_name").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("class_name").equals("null") || jsonobject.getString("class_name") != null) {
                                holi_valus.put("class_name", jsonobject.getString("class_name"));
                            }
                            if (!jsonobject.getString("photo").equals("") || !jsonobject.getString("photo").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("photo").equals("null") || jsonobject.getString("photo") != null) {
                                holi_valus.put("photo", jsonobject.getString("photo"));
                            }
                            if (!jsonobject.getString("section_name").equals("") || !jsonobject.getString("section_name").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("section_name").equals("null") || jsonobject.getString("section_name") != null) {
                                holi_valus.put("section_name", jsonobject.getString("section_name"));
                            }
                            if (!jsonobject.getString("parent_id").equals("") || !jsonobject.getString("parent_id").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("parent_id").equals("null") || jsonobject.getString("parent_id") != null) {
                                holi_valus.put("parent_id", jsonobject.getString("parent_id"));
                            }
                            if (!jsonobject.getString("alert_raised").equals("") || !jsonobject.getString("alert_raised").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("alert_raised").equals("null") || jsonobject.getString("alert_raised") != null) {
                                holi_valus.put("alert_raised", jsonobject.getString("alert_raised"));
                            }
                            if (!jsonobject.getString("comment_by_parent").equals("") || !jsonobject.getString("comment_by_parent").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("comment_by_parent").equals("null") || jsonobject.getString("comment_by_parent") != null) {
                                holi_valus.put("comment_by_parent", jsonobject.getString("comment_by_parent"));
                            }
                            if (!jsonobject.getString("status").equals("") || !jsonobject.getString("status").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("status").equals("null") || jsonobject.getString("status") != null) {
                                holi_valus.put("status", jsonobject.getString("status"));
                            }
                            if (!jsonobject.getString("In_Status").equals("") || !jsonobject.getString("In_Status").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("In_Status").equals("null") || jsonobject.getString("In_Status") != null) {
                                holi_valus.put("In_Status", jsonobject.getString("In_Status"));
                            }
                            if (!jsonobject.getString("teacher_name").equals("") || !jsonobject.getString("teacher_name").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("teacher_name").equals("null") || jsonobject.getString("teacher_name") != null) {
                                holi_valus.put("teacher_name", jsonobject.getString("teacher_name"));
                            }
                            if (!jsonobject.getString("parent_name").equals("") || !jsonobject.getString("parent_name").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("parent_name").equals("null") || jsonobject.getString("parent_name") != null) {
                                holi_valus.put("parent_name", jsonobject.getString("parent_name"));
                            }
                            if (!jsonobject.getString("contact_number").equals("") || !jsonobject.getString("contact_number").equalsIgnoreCase("NULL")
                                    || !jsonobject.getString("contact_number").equals("null") || jsonobject.getString("contact_number") != null) {
                                holi_valus.put("contact_number", jsonobject.getString("contact_number"));
                            }

                            // The keys put into the ContentValues are the column names that
                            // onBindViewHolder later reads by name.
                            AbsentHistdb.insert("AbsenteesHistory", null, holi_valus);
                            Log.e("AbsenteesHistory", "DataInserted");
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

    //Date Picker Fragment..
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Opens on today's date each time, not on the date already shown in the button.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance(); // current date
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd) {

            // DatePicker months are zero-based, so one is added; a picked month index 2 becomes
            // month 3.
            populateSetDate(yy, mm + 1, dd);

        }

        public void populateSetDate(int year, int month, int day) {

            // Builds an unpadded string such as year-3-5, which the yyyy-M-d pattern can parse;
            // the parsed date is then passed to cc.formatDateToString with yyyy-MM-dd, the same
            // pattern the submit handler parses with.
            String dateStr = year + "-" + month + "-" + day;
            Log.e("Date", dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d");
            Date date = null;
            try {
                date = formatter.parse(dateStr);
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String setdate = cc.formatDateToString(date, "yyyy-MM-dd", null);

            // Clearing the error removes any validation mark left on that button by an earlier
            // submit.
            if (whichDateButton == 1){
                fromBtn.setText(setdate);
                fromBtn.setError(null);
            }else {
                toBtn.setText(setdate);
                toBtn.setError(null);
            }

        }
    }

    /**
     * Binds one AbsenteesHistory row per item from the cursor handed in by
     * getAbsentHistoryFromServer; it is an inner class so binding can call the fragment's
     * getResources.
     */
    public class RecyclerAdapter extends CursorRecyclerViewAdapter<RecyclerAdapter.ViewHolder> {

        public RecyclerAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView nameValueTv,dateValueTv,classValueTv,TeacherValueTv,ParentValueTv,leave_applied_tv,commentValueTv;
            Button alertbtn;
            CircleImageView student_Image;
            LinearLayout datell,commentell;

            public ViewHolder(View ItemView){
                super(ItemView);
                nameValueTv = (TextView)ItemView.findViewById(R.id.nameValueTv);
                dateValueTv = (TextView)ItemView.findViewById(R.id.dateValueTv);
                classValueTv = (TextView)ItemView.findViewById(R.id.classValueTv);
                TeacherValueTv = (TextView)ItemView.findViewById(R.id.TeacherValueTv);
                ParentValueTv = (TextView)ItemView.findViewById(R.id.ParentValueTv);
                leave_applied_tv = (TextView)ItemView.findViewById(R.id.leave_applied_tv);
                commentValueTv = (TextView)ItemView.findViewById(R.id.commentValueTv);
                alertbtn = (Button) ItemView.findViewById(R.id.ItemBtnAlertInMonthly);
                student_Image = (CircleImageView)ItemView.findViewById(R.id.student_Image);
                datell = (LinearLayout)ItemView.findViewById(R.id.datell);
                commentell = (LinearLayout)ItemView.findViewById(R.id.commentell);

            }

        }

        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.today_absent_view_card, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so RecyclerView keeps a
            // separate holder pool per row and does not reuse a holder bound at one position for
            // another.
            return position;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor) {

            // These column names must match the keys written in retrieveAbsentDetails; a name
            // missing from the table gives index -1 from getColumnIndex.
            String studentID = cursor.getString(cursor.getColumnIndex("student_id"));
            String studName = cursor.getString(cursor.getColumnIndex("student_name"));
            String absentDate = cursor.getString(cursor.getColumnIndex("att_date"));
            String className = cursor.getString(cursor.getColumnIndex("class_name"));
            String sectionName = cursor.getString(cursor.getColumnIndex("section_name"));
            String teacherName = cursor.getString(cursor.getColumnIndex("teacher_name"));
            String parentName = cursor.getString(cursor.getColumnIndex("parent_name"));
            String contactNumber = cursor.getString(cursor.getColumnIndex("contact_number"));
            String statusID = cursor.getString(cursor.getColumnIndex("status"));
            String inStatus = cursor.getString(cursor.getColumnIndex("In_Status"));
            String alertRaisd = cursor.getString(cursor.getColumnIndex("alert_raised"));
            String photo = cursor.getString(cursor.getColumnIndex("photo"));
            String commentByParent = cursor.getString(cursor.getColumnIndex("comment_by_parent"));

            viewHolder.nameValueTv.setText(studName);
            // Class and section are shown together, for example a class name 5 and section name B
            // appear as "5 / B".
            viewHolder.classValueTv.setText(className+" / "+sectionName);
            viewHolder.nameValueTv.setText(studName);
            viewHolder.TeacherValueTv.setText(teacherName);
            viewHolder.ParentValueTv.setText(parentName);

            // The image URL is the student image base from Config with the stored photo value
            // appended; the launcher icon shows until the image loads.
            Picasso.get()
                    .load(Config.student_image_ip+photo)
                    .placeholder(R.mipmap.ic_launcher_round)
                    .into(viewHolder.student_Image);

            // Absence history rows always show the date row, filled with the stored att_date.
            viewHolder.datell.setVisibility(View.VISIBLE);
            viewHolder.dateValueTv.setText(absentDate);


            // A status of "6" hides the alert button and leaves the leave label as the layout
            // defines it; any other status sets that label to the notinformec text.
            if (statusID.equals("6")){

                viewHolder.alertbtn.setVisibility(View.GONE);
            } else {

                viewHolder.leave_applied_tv.setText(getResources().getString(R.string.notinformec));

                if (inStatus.equals("2") && alertRaisd.equals("0")) {

                    viewHolder.alertbtn.setVisibility(View.GONE);
                }else {

                    viewHolder.alertbtn.setVisibility(View.GONE);
                }

            }

            // The comment row is shown only when the parent's comment is neither empty nor the
            // literal text "null", which is how the server value arrives through getString.
            if (!commentByParent.equals("")
                    && !commentByParent.equals("null")
                    && !commentByParent.equals(null)
                    ) {

                viewHolder.commentell.setVisibility(View.VISIBLE);
                viewHolder.commentValueTv.setText(commentByParent);
            }else {

                viewHolder.commentell.setVisibility(View.GONE);
                viewHolder.commentell.setVisibility(View.GONE);
            }

        }

    }

    // Sending absence alert to parent
    private void sendNotice() {
        try {

            Log.e("Post", "Post data");
            // Cleared first so a failed post leaves outResponse empty, which sendAlertTOServer
            // reads as failure.
            outResponse = "";
            // Only a relative path is given here; cc.sendPostData receives it along with the
            // form-encoded supervisor_id and student_id fields.
            String url = "Attendance_api/absentAlertToParent";
            String data = "supervisor_id="+new PrefManager(getContext()).getEmp_id()
                    + "&student_id="+StudentId;
            String in_json = cc.sendPostData(url,data);
            Log.e("Sending Ip",String.valueOf(in_json));
            if (in_json != null) {
                try {
                    JSONObject job = new JSONObject(in_json);
                    // Only the responsecode is kept; the rest of the reply is not read.
                    outResponse = job.getString("responsecode");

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
     * Shows a progress dialog while sendNotice runs on a background thread, then reloads the list
     * on a "1" response or shows a failure toast.
     */
    private class sendAlertTOServer extends AsyncTask{

        ProgressDialog authProgressDialog;

        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is indeterminate and not cancelable, so the user waits until
            // onPostExecute dismisses it.
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.sendingalert), true, false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            sendNotice();
            return null;
        }

        protected void onPostExecute(Object result){
            super.onPostExecute(result);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }

            if(outResponse.equals("1")){

                // The reload uses fromvalue and tovalue from the last submit, so the list is
                // refetched for the same range.
                new getAbsentHistoryFromServer().execute();
            } else {

                Toast.makeText(getActivity(), getResources().getString(R.string.alertsendfail),Toast.LENGTH_SHORT).show();
            }

        }

    }

    //Getting Absent Students from Server..
    private class getAbsentHistoryFromServer extends AsyncTask {

        ProgressDialog authProgressDialog;

        protected void onPreExecute() {
            super.onPreExecute();

            // Indeterminate and not cancelable, like the alert dialog; it stays up until the fetch
            // finishes.
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.getingAbsent), true, false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            retrieveAbsentDetails();
            return null;
        }

        protected void onPostExecute(Object result){
            super.onPostExecute(result);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }

            // When it has rows, the cursor is handed to the adapter and stays open until the next
            // list replaces it, because the adapter reads rows from it while binding.
            if(response.equals("1")){
                try {
                    // Reads every cached row; the table holds only the latest reply because
                    // retrieveAbsentDetails empties it before inserting.
                    Cursor c = AbsentHistdb.rawQuery("SELECT * FROM AbsenteesHistory", null);
                    if (c.getCount() != 0) {

                        // A new layout manager and adapter are built on every successful fetch
                        // rather than swapping the cursor in the existing adapter.
                        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        recycler_history_absent.setLayoutManager(layoutManager);
                        adapter = new Absent_History_FragmentSup.RecyclerAdapter(getActivity(),c);
                        recycler_history_absent.setAdapter(adapter);
                        // The old cursor is closed only after the new adapter is set, so the
                        // RecyclerView is never left binding from a closed cursor.
                        if (adapterCursor != null) {
                            adapterCursor.close();
                        }
                        adapterCursor = c;

                    }else {
                        // A cursor with no rows is closed at once, since no adapter takes it, and
                        // the no-absent alert is shown.
                        c.close();

                        cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.no_absent));
                    }

                }catch (Exception e){
                    Log.e("Catch",String.valueOf(e));
                }

            }else {
                Log.e("response:",response);
                // Reached whenever response is not "1": a non-"1" code, a null reply or an
                // exception before the code was read.
                cc.showAlertWithTitle(getResources().getString(R.string.wentwrong), getResources().getString(R.string.no_absent));
            }

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the adapter's cursor opened in onPostExecute and the database opened in
        // onCreateView; the cursor field is nulled so a later list does not close it a second
        // time.
        if (adapterCursor != null) {
            adapterCursor.close();
            adapterCursor = null;
        }
        if (AbsentHistdb != null) {
            AbsentHistdb.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {

        switch (reqCode) {

            case 1:

                // grantResults follows the PERMISSIONS order, so index 0 is CALL_PHONE; the
                // READ_PHONE_STATE result is not looked at.
                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getActivity(), "Permission Granted.", Toast.LENGTH_SHORT).show();

                } else {
                    cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.no_permission));

                }

                break;

        }
    }

}
