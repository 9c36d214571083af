/*
 * Lets a supervisor pick one of their teachers from a spinner and shows that teacher's processed
 * leave records in a list. When the fragment is created and the device is online, one background
 * task downloads the teacher list into the local SQLite table teacherlist, and its onPostExecute
 * fills the spinner from that table. Picking a real entry sets TeacherID and starts a second task,
 * which downloads the leave records into teacherLeaves and then shows either the details panel or
 * the no-records panel. The fields res, response, teacherLeaves and TeacherID pass data between
 * the UI thread and these tasks' background threads.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.ProgressDialog;
import android.content.ContentValues;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import obretec.valuetech.teacherappmulti_reeyada.pojo.teacherLeave;

public class TeacherLeaveAcceptedFragmentSup extends Fragment{
    /**
     * Points at a new list after each leave response that parses, and each new adapter is built
     * over whichever list is current at that moment.
     */
    private List<teacherLeave> teacherLeaves = new ArrayList<>();
    DatabaseAdapter databaseAdapter;
    CommonClass cc;
    Spinner spnTeacher;
    RecyclerView recycler_teacher_leave;
    RecyclerAdapterForTeacher RecyclerAdapter;
    LinearLayout llDetails,llNoRecords;
    /**
     * res holds the teacher-list responsecode and response holds the leave responsecode; each
     * onPostExecute reads the one its own task set.
     */
    String res = "",response="";
    SQLiteDatabase sqliteDatabase ;
    /**
     * Set from the selected spinner label and read by getLeaveDetails to build its URL.
     */
    String TeacherID = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.teacher_leave_accepted, container, false);
        spnTeacher = (Spinner) rootView.findViewById(R.id.spnTeacher);
        recycler_teacher_leave = (RecyclerView) rootView.findViewById(R.id.recycler_teacher_leave);
        llDetails = (LinearLayout) rootView.findViewById(R.id.llDetailsInTeacherLeaveReport);
        llNoRecords = (LinearLayout) rootView.findViewById(R.id.llNoRecordsInTeacherLeaveReport);

        databaseAdapter = new DatabaseAdapter(getActivity());
        // The same handle serves the delete and insert calls in getTeacherList and the query in
        // populateIntoSpinner.
        sqliteDatabase = databaseAdapter.getWritableDatabase();
        cc = new CommonClass(getActivity());
        // Applied to the spinner's selected text on every selection, in both branches below.
        final Typeface tf_reguler = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");
        // When offline, nothing is fetched here and the spinner gets no entries from this code.
        if (cc.isOnline()) {
            new getTeacherFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }
        spnTeacher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is the prompt entry that populateIntoSpinner always adds first, so
                // choosing it hides both panels and sends no request.
                if(spnTeacher.getSelectedItemPosition() == 0){
                    spnTeacher.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parentView.getChildAt(0)).setTextSize(18);
                    ((TextView) parentView.getChildAt(0)).setTypeface(tf_reguler);
                    ((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                }else{
                    spnTeacher.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parentView.getChildAt(0)).setTextSize(18);
                    ((TextView) parentView.getChildAt(0)).setTypeface(tf_reguler);
                    ((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // This label check also rules out the prompt entry, in addition to the
                    // position check.
                    if (!spnTeacher.getSelectedItem().toString().equals(getResources().getString(R.string.selectteacher))) {
                        //teacherId
                        String  splitArray[] = spnTeacher.getSelectedItem().toString().split("-");
                        TeacherID = splitArray[0].trim();
                        // Each selection starts a separate task instance, and nothing in this code
                        // cancels an earlier one.
                        new RetrieveLeaveDetails().execute();
                    }
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        return rootView;
    }
    /**
     * Runs on the background thread of getTeacherFromServer. The URL carries the supervisor's emp
     * id and school id from PrefManager.
     */
    private void getTeacherList() {
        Jsonfunctions jsonfunctions = new Jsonfunctions();
        try {
            String Url = Config.ip + "AllContactList_api/teachersListBySupervisor/supervisor_id/"+ new PrefManager(getContext()).getEmp_id() + "/school_id/" + new PrefManager(getContext()).getSchool_id();

            String jsonStr = jsonfunctions.makeServiceCall(Url,1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The table is cleared only after the body parses as JSON and before the code
                    // is checked. A response whose code is not 1 therefore leaves the table empty,
                    // while a null or unparsable body leaves the earlier rows in place.
                    sqliteDatabase.delete("teacherlist", null, null);
                    // getTeacherFromServer.onPostExecute reads res. It stays at its previous value
                    // when the body is null or unparsable.
                    res = jsonObj.getString("responsecode");
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray peoples = jsonObj.getJSONArray("result_arr");
                        //loop through the teachers
                        for (int i = 0, count = peoples.length(); i < count; i++) {
                            JSONObject individualObject = peoples.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("emp_id", individualObject.getString("emp_id"));
                            cv.put("name", individualObject.getString("name"));
                            cv.put("emp_type", individualObject.getString("emp_type"));
                            // Every downloaded teacher starts with selected_teacher set to
                            // "false".
                            cv.put("selected_teacher", "false");
                            sqliteDatabase.insert("teacherlist", null, cv);
                            Log.e("Teacherlist", "DataInserted");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle),getResources().getString(R.string.plesetryagain));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Wraps getTeacherList with a progress dialog and then fills the spinner on the UI thread.
     */
    private class getTeacherFromServer extends AsyncTask<Object, Object, Object> {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Passing false for cancelable means the user cannot dismiss the indeterminate dialog
            // until onPostExecute closes it.
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.retrievong_teacher), true, false);
        }

        @Override
        protected Object doInBackground(Object... params) {
            getTeacherList();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // Any code other than "1", including the initial "" when no body ever parsed, shows
            // the no-teacher alert instead of filling the spinner.
            if (res.equals("1")) {
                populateIntoSpinner();
            }else{
                cc.showAlertWithTitle(getResources().getString(R.string.alert),getResources().getString(R.string.noteacher));
            }
        }
    }

    /**
     * Builds the spinner entries from every teacherlist row, with the prompt string first. An
     * empty table leaves the spinner's adapter unchanged.
     */
    void populateIntoSpinner() {
        Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM teacherlist",null);
        if (cursor.getCount() != 0) {
            List<String> studentName = new ArrayList<>();
            studentName.add(getResources().getString(R.string.selectteacher));
            cursor.moveToFirst();
            // A do-while loop is used here because the count check above guarantees that
            // moveToFirst lands on a row.
            do {
                studentName.add(cursor.getString(cursor.getColumnIndex("emp_id")) + " - " + cursor.getString(cursor.getColumnIndex("name")));
            } while (cursor.moveToNext());
            ArrayAdapter<String> adp1 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, studentName);
            spnTeacher.setAdapter(adp1);
        }
        cursor.close();
    }
    /**
     * Wraps getLeaveDetails in the same way getTeacherFromServer wraps getTeacherList, and its
     * result decides which panel is shown.
     */
    private class RetrieveLeaveDetails extends AsyncTask<Object, Object, Object> {
        public RetrieveLeaveDetails() {
        }
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.retrieving_leave), true, false);
        }
        @Override
        protected Object doInBackground(Object... params) {
            getLeaveDetails();
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // With code 1 and no records the details panel is still shown, with an adapter over
            // the empty list.
            if (response.equals("1")) {
                //Leave Details
                RecyclerAdapter = new RecyclerAdapterForTeacher(teacherLeaves);
                // Each successful load installs a new layout manager and a new adapter instead of
                // updating the existing ones.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recycler_teacher_leave.setLayoutManager(layoutManager);
                recycler_teacher_leave.setAdapter(RecyclerAdapter);
                llDetails.setVisibility(View.VISIBLE);
                llNoRecords.setVisibility(View.GONE);
            } else {
                // Any other code, and the empty string left by a failed request, shows the
                // no-records panel.
                llDetails.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Runs on the background thread of RetrieveLeaveDetails. The URL combines TeacherID with the
     * getAc_Id value from PrefManager.
     */
    private void getLeaveDetails() {
        Jsonfunctions jsonfunctions = new Jsonfunctions();
        response = "";
        try {
            String Url = Config.ip + "Attendance_api/TeacherProcessedLeaveForSupervisor/teacher_id/"+ TeacherID +"/ac_id/"+ new PrefManager(getContext()).getAc_Id();
            Log.e("urlgetTeacherLeave",Config.ip + "Attendance_api/TeacherProcessedLeaveForSupervisor/teacher_id/"+ TeacherID);
            String jsonStr = jsonfunctions.makeServiceCall(Url,1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // response is emptied at the start of each request, so a missing or unreadable
                    // body leaves it empty and onPostExecute shows the no-records view.
                    response = jsonObj.getString("responsecode");
                    Log.e("Response",response);
                    // Replaced before the response code is checked, so any body that is not code 1
                    // leaves the list empty. The attached adapter keeps the previous list, so
                    // filling this new one does not change what the rows read.
                    teacherLeaves = new ArrayList<>();
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray peoples = jsonObj.getJSONArray("result_arr");
                        //loop through the leave records
                        for (int i = 0, count = peoples.length(); i < count; i++) {
                            JSONObject individualObject = peoples.getJSONObject(i);

                            // id, teacher_id and status are taken as they come, while the optional
                            // fields below are normalised.
                            String Astr_id = individualObject.getString("id");
                            String Ateacher_id = individualObject.getString("teacher_id");
                            // A field whose text is "null" in any letter case becomes "-", while
                            // applied_on uses "" instead. A key that is missing throws a
                            // JSONException that ends the loop, and the records added before it
                            // are kept.
                            String Afrom_date = (!individualObject.getString("from_date").equalsIgnoreCase("null") && individualObject.getString("from_date") != null ) ? individualObject.getString("from_date") : "-";
                            String Ato_date = (!individualObject.getString("to_date").equalsIgnoreCase("null") && individualObject.getString("to_date") != null ) ? individualObject.getString("to_date") : "-";
                            String Ano_of_days = (!individualObject.getString("no_of_days").equalsIgnoreCase("null") && individualObject.getString("no_of_days") != null ) ? individualObject.getString("no_of_days") : "-";
                            String Areason = (!individualObject.getString("reason").equalsIgnoreCase("null") && individualObject.getString("reason") != null ) ? individualObject.getString("reason") : "-";
                            String Acomment = (!individualObject.getString("comment").equalsIgnoreCase("null") && individualObject.getString("comment") != null ) ? individualObject.getString("comment") : "-";
                            String Astatus = individualObject.getString("status");
                            String Areject_reason = (!individualObject.getString("reject_reason").equalsIgnoreCase("null") && individualObject.getString("reject_reason") != null ) ? individualObject.getString("reject_reason") : "-";
                            String Aapplied_on = (!individualObject.getString("applied_on").equalsIgnoreCase("null") && individualObject.getString("applied_on") != null ) ? individualObject.getString("applied_on") : "";
                            String Aname = (!individualObject.getString("name").equalsIgnoreCase("null") && individualObject.getString("name") != null ) ? individualObject.getString("name") : "-";

                            // The constructor takes comment as its last argument, after name, and
                            // not next to reason.
                            teacherLeave teacherLeave = new teacherLeave(Astr_id,Ateacher_id,Afrom_date,Ato_date,Ano_of_days,Areason,Astatus,Areject_reason,Aapplied_on,Aname,Acomment);
                            teacherLeaves.add(teacherLeave);
                            Log.e("Teacherlist", "DataInserted");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle),getResources().getString(R.string.plesetryagain));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the list it is given, not a copy. Here that is teacherLeaves, which getLeaveDetails
     * replaces with a new list for each request.
     */
    public class RecyclerAdapterForTeacher extends RecyclerView.Adapter<MyViewHolder> {
        private List<teacherLeave> teacherList;

        public RecyclerAdapterForTeacher(List<teacherLeave> horizontalList) {
            this.teacherList = horizontalList;
        }
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // The formatters are built on each bind. yyyy-MM-dd text is shown as a two-digit day,
            // an abbreviated month name in the default locale and a four-digit year.
            SimpleDateFormat incomingFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outgoingFormat = new SimpleDateFormat("dd MMM yyyy");

            // teacherList is the list this adapter was built over, so position indexes that list
            // and not any later replacement.
            final teacherLeave teacher = teacherList.get(position);
            holder.teachername_tv.setText(teacher.getName());
            // One ParseException stops the rest of this block. A "-" from_date therefore also
            // leaves to_date and applied_on showing their raw text. A "-" or "" from
            // getLeaveDetails is enough to cause this.
            holder.from_tv.setText(teacher.getFrom_date());
            holder.to_tv.setText(teacher.getTo_date());
            holder.ItemLblAppliedOn.setText(teacher.getApplied_on());
            try {
                Date fromDate = incomingFormat.parse(teacher.getFrom_date());
                holder.from_tv.setText(outgoingFormat.format(fromDate));
                Date toDate = incomingFormat.parse(teacher.getTo_date());
                holder.to_tv.setText(outgoingFormat.format(toDate));
                Date applied_on = incomingFormat.parse(teacher.getApplied_on());
                holder.ItemLblAppliedOn.setText(outgoingFormat.format(applied_on));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // no_of_days is shown exactly as stored, so a missing value appears as "-".
            holder.no_of_day_tv.setText(teacher.getNo_of_days());
            // Status "3" shows the reject text, the reject reason and a red background. Status "2"
            // shows the accept text and hides the reason. Any other value only hides the reason
            // views, so the status text and background keep whatever the layout or an earlier
            // binding set.
            final String StatusId = teacher.getStatus();
            if (StatusId.equals("3")) {
                holder.ItemLblrejectReasonHeader.setVisibility(View.VISIBLE);
                holder.reject_reason_tv.setVisibility(View.VISIBLE);
                holder.ItemLblStatusResult.setText(getResources().getString(R.string.reject));
                holder.ItemLLGradient.setBackground(getResources().getDrawable(R.drawable.gradient_color_red));
                holder.reject_reason_tv.setText(teacher.getReject_reason());
            } else if (StatusId.equals("2")) {
                holder.ItemLblrejectReasonHeader.setVisibility(View.GONE);
                holder.reject_reason_tv.setVisibility(View.GONE);
                holder.ItemLblStatusResult.setText(getResources().getString(R.string.accept));
                holder.ItemLLGradient.setBackground(getResources().getDrawable(R.drawable.gradient_color_tray));
            } else {
                holder.ItemLblrejectReasonHeader.setVisibility(View.GONE);
                holder.reject_reason_tv.setVisibility(View.GONE);
            }
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            // The count comes from the list captured in the constructor.
            return teacherList.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates item_leave_accepted, and MyViewHolder looks up its views once per
            // row view.
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_accepted, parent, false);
            return new MyViewHolder(rootView);
        }
    }

    /**
     * Caches the row's views so that onBindViewHolder does not search for them on each bind.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView reject_reason_tv,teacherId_tv,comment_reasons_tv, reasons_tv, from_tv, to_tv, no_of_day_tv, status_tv,applied_tv, teachername_tv;
        public TextView ItemLblrejectReasonHeader, ItemLblacceptReason;
        public TextView ItemLblStatusResult,ItemLblAppliedOn,ItemLblAppliedHeader;
        LinearLayout ItemLLGradient;

        public MyViewHolder(View view) {
            super(view);
            reject_reason_tv = (TextView) view.findViewById(R.id.ItemLblrejectReason);
            ItemLblrejectReasonHeader = (TextView) view.findViewById(R.id.ItemLblRejectHeaderReason);
            ItemLblacceptReason = (TextView) view.findViewById(R.id.ItemLblacceptReason);
            teachername_tv = (TextView) view.findViewById(R.id.ItemLblStudentName);
            no_of_day_tv = (TextView) view.findViewById(R.id.ItemLblNoofDays);
            status_tv = (TextView) view.findViewById(R.id.ItemLblStatus);
            from_tv = (TextView) view.findViewById(R.id.ItemLblFromdate);
            to_tv = (TextView) view.findViewById(R.id.ItemLblTodate);
            ItemLblStatusResult = (TextView) view.findViewById(R.id.ItemLblStatusResult);
            ItemLLGradient = (LinearLayout) view.findViewById(R.id.ItemLLGradientInLeaveAccepted);
            ItemLLGradient = (LinearLayout) view.findViewById(R.id.ItemLLGradientInLeaveAccepted);

            ItemLblAppliedOn = (TextView) view.findViewById(R.id.ItemLblAppiledOn);
            ItemLblAppliedHeader = (TextView) view.findViewById(R.id.ItemLblAppiledOnHeader);
        }
    }
}
