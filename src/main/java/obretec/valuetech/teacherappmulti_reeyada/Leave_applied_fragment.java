/*
 * Shows a teacher the pending student leave requests for one class section and lets them accept or
 * reject each one. On creation it reads the teacher from the local user table and, when online,
 * fetches that teacher's class sections into the ClassSection table on a background task, then
 * fills the spinner from that table. Picking a section resolves its class_id and section_id,
 * downloads that section's pending leaves into the pendingleave table and rebuilds the list from
 * it. Accepting or rejecting stores the leave id, status and reason in fields that postData reads
 * on another background task, after which the list is fetched again.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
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
 * Fields carry state across UI callbacks and background tasks, so their values depend on the order
 * in which those callbacks ran rather than being passed as arguments.
 */
public class Leave_applied_fragment extends Fragment {
    Spinner spnSelectClass;
    Button btnsubmit;
    LinearLayout llLeaveAppliedlst;
    LinearLayout llDetails;
    LinearLayout llNoRecords;
    CommonClass cc;
    SQLiteDatabase db;
    DatabaseAdapter dbh;
    Typeface tfRobo;
    /**
     * Id, status and reason are all set by a button just before sendDataToServer starts, and
     * postData reads them on the background thread; status "2" is shown as accepted and "3" as
     * rejected.
     */
    String Id;
    String reason = "";
    String status = "0";
    /**
     * Class_Id and section_id come from the last resolved spinner selection and are read by
     * getPendingLeaves to build its request path.
     */
    String Class_Id = "";
    /**
     * Teacher_Id and Teacher_Name stay empty when the user table has no rows.
     */
    String Teacher_Id = "";
    String Teacher_Name = "";
    String section_id = "";
    /**
     * Holds the responsecode read by postData; sendDataToServer treats only "1" as success.
     */
    String respons = "";


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.leave_applied_fragment, container, false);
        spnSelectClass = (Spinner) rootview.findViewById(R.id.spnSelectClass);
        btnsubmit = (Button) rootview.findViewById(R.id.btnSubmit);
        llLeaveAppliedlst = (LinearLayout) rootview.findViewById(R.id.llLeaveAppliedlst);
        llDetails = (LinearLayout) rootview.findViewById(R.id.llDetailsInStudentLeave);
        llNoRecords = (LinearLayout) rootview.findViewById(R.id.llNoRecordsInStudentLeave);

        // A fragment instance whose view is recreated keeps its open database handle, which is
        // closed only in onDestroy.
        if (db == null) {
            dbh = new DatabaseAdapter(getActivity());
            db = dbh.getWritableDatabase();
        }
        cc = new CommonClass(getActivity());

        tfRobo = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

        // Only the first user row is read, even if the table holds more than one.
        Cursor cursor = db.rawQuery("SELECT Teacher_Id,Teacher_Name FROM user", null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            Teacher_Id = cursor.getString(cursor.getColumnIndex("Teacher_Id"));
            Teacher_Name = cursor.getString(cursor.getColumnIndex("Teacher_Name"));
        }
        cursor.close();

        // When offline, only the connection alert is shown, and populateClass is not reached from
        // here.
        if (cc.isOnline()) {
            new getClassesFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }

        // Position 0 is always the prompt that populateClass adds first. Selecting it hides both
        // the details and the no-records panels. Any other position looks up the section's ids and
        // loads its pending leaves.
        spnSelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spnSelectClass.getSelectedItemPosition() == 0) {
                    // getChildAt(0) is the spinner's displayed item view. It is styled grey for
                    // the prompt and in the theme colour for a real section.
                    spnSelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                } else {
                    spnSelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    String selectedClass = spnSelectClass.getSelectedItem().toString();
                    // The label is built in populateClass as class_name + "-" + section_name. The
                    // lookup compares against the same concatenation, so hyphens inside either
                    // name still map back to the row.
                    if (!selectedClass.equals(getString(R.string.select_class))) {
                        Cursor cClassSection = db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?", new String[]{selectedClass});
                        // Only the first matching row is used. With no match, both ids become null
                        // and no fetch is started.
                        if (cClassSection.getCount() != 0) {
                            cClassSection.moveToFirst();
                            Class_Id = cClassSection.getString(cClassSection.getColumnIndex("class_id"));
                            section_id = cClassSection.getString(cClassSection.getColumnIndex("section_id"));
                            if (cc.isOnline()) {
                                if (spnSelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))) {
                                    TextView errorText = (TextView) spnSelectClass.getSelectedView();
                                    errorText.setError("");
                                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                                    errorText.setText(getResources().getString(R.string.select_class));//changes the selected item text to this
                                } else {
                                    // Selecting a section starts the fetch at once; the Submit
                                    // button below repeats it for whatever is currently selected.
                                    new getPendingLeaveFromServer().execute();
                                }
                            } else {
                                cc.showAlertForInternet();
                            }
                        } else {
                            Class_Id = null;
                            section_id = null;
                        }
                        cClassSection.close();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Submit reloads the pending list for the current selection, or marks the spinner in red
        // while it still shows the prompt.
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cc.isOnline()) {
                    if (spnSelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))) {
                        TextView errorText = (TextView) spnSelectClass.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);//just to highlight that this is an error
                        errorText.setText(getResources().getString(R.string.select_class));//changes the selected item text to this
                    } else {
                        new getPendingLeaveFromServer().execute();
                    }
                } else {
                    cc.showAlertForInternet();
                }


            }
        });
        return rootview;
    }

    @Override
    public void onDestroy() {
        // The database handle is closed when the fragment itself is destroyed, not when only its
        // view is torn down.
        super.onDestroy();
        if (db != null) {
            db.close();
        }
    }

    /**
     * Runs on getClassesFromServer's background thread and blocks on the network. It builds the
     * URL from the first user row's Teacher_Id; for example, id 12 gives Config.ip +
     * "Classes_api/classTeachersClassSection/teacher_id/12". It then replaces the ClassSection
     * rows with the returned list. With no user row, no request is made.
     */
    public void getClassList() {

        Jsonfunctions jsonfunctions = new Jsonfunctions();
        Cursor cl = db.rawQuery("SELECT * FROM user", null);
        if (cl.getCount() != 0) {
            cl.moveToFirst();
            String URL = Config.ip + "Classes_api/classTeachersClassSection/" + "teacher_id" + "/" +
                    cl.getString(cl.getColumnIndex("Teacher_Id"));
            Log.e("URL", URL);

            String json = jsonfunctions.makeServiceCall(URL, 1);

            if (json != null) {
                try {
                    // The other leave tab refills ClassSection at the same time: each refill is
                    // one transaction, so neither tab reads the table half emptied.
                    db.beginTransaction();
                    // Create JSONObject form JSON String
                    JSONObject jsonobject = new JSONObject(json);
                    // The delete comes before the responsecode check, so a response other than "1"
                    // commits an empty table and the spinner then offers only the prompt.
                    db.delete("ClassSection", null, null);
                    String responseCode = jsonobject.getString("responsecode");
                    if (responseCode.equals("1")) {
                        JSONArray jsonarray = jsonobject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject1 = jsonarray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("section_id", jsonobject1.getString("section_id"));
                            cv.put("section_name", jsonobject1.getString("section_name"));
                            cv.put("class_id", jsonobject1.getString("class_id"));
                            cv.put("class_name", jsonobject1.getString("class_name"));
                            db.insert("ClassSection", null, cv);
                        }
                    }
                    db.setTransactionSuccessful();


                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // endTransaction commits only if setTransactionSuccessful was reached. A
                    // JSONException at any point rolls back both the delete and the inserts, so
                    // the previous ClassSection rows remain.
                    db.endTransaction();
                }
            } else {
                // A null response leaves the ClassSection table untouched, so the spinner is
                // filled from whatever rows were stored before.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }
        cl.close();

    }

    /**
     * Runs on the main thread after the class fetch. Index 0 is the select_class prompt, followed
     * by one "class_name-section_name" label per ClassSection row; for example, class "5" with
     * section "A" appears as "5-A".
     */
    void populateClass() {
        List<String> classSection = new ArrayList<>();
        classSection.add(getString(R.string.select_class));
        Cursor cursor = db.rawQuery("SELECT * FROM ClassSection", null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {

                classSection.add(cursor.getString(cursor.getColumnIndex("class_name")) + "-" + cursor.getString(cursor.getColumnIndex("section_name")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, classSection);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSelectClass.setAdapter(adapter);
    }

    /**
     * Rebuilds the list from the pendingleave table, inflating one row view per stored leave. It
     * shows the details panel when at least one row exists and the no-records panel when the table
     * is empty.
     */
    void viewPendingLeaves(){
        llLeaveAppliedlst.removeAllViews();

        Cursor cursor = db.rawQuery("SELECT * FROM pendingleave", null);
        if (cursor.getCount() != 0) {
            llLeaveAppliedlst.setVisibility(View.VISIBLE);
                cursor.moveToFirst();

                do {

                // Inflating with a null parent means layout params from the item's root are not
                // applied until addView attaches the row.
                View vv = getActivity().getLayoutInflater().inflate(R.layout.item_leave_applied,null );


                    TextView dReason = (TextView) vv.findViewById(R.id.ItemLblReason);
                    TextView dFromDate = (TextView) vv.findViewById(R.id.ItemLblfromdate);
                    TextView dToDate = (TextView) vv.findViewById(R.id.ItemLbltodate);
                    TextView dName = (TextView) vv.findViewById(R.id.ItemLblStudentName);
                    TextView dDays= (TextView) vv.findViewById(R.id.ItemLblNoofDays);
                    Button btnDialog = (Button) vv.findViewById(R.id.Itemviewbtn);
                    Button btnDialogAccept = (Button) vv.findViewById(R.id.dialogBtnAccepted);
                    Button btnDialogReject = (Button) vv.findViewById(R.id.dialogBtnRejected);

                 Typeface tfRobo = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");
                    // each row keeps its own leave id for its buttons
                    String leaveId = cursor.getString(cursor.getColumnIndex("id"));
                    // After the loop, Id holds the last row's id; for example, with rows 7 then 9
                    // it ends as 9. Each button therefore writes its own leaveId back into Id
                    // before posting.
                    Id = leaveId;

                dName.setText(String.format("%s", cursor.getString(cursor.getColumnIndex("student_name"))));
                // Name, day count and reason are copied into locals so the detail dialog can show
                // them later, after the cursor has been closed.
                String Studentname= dName.getText().toString();
                    dFromDate.setText(String.format("%s", cursor.getString(cursor.getColumnIndex("from_date"))));
                    dToDate.setText(String.format("%s", cursor.getString(cursor.getColumnIndex("to_date"))));
                    dDays.setText(String.format("%s", cursor.getString(cursor.getColumnIndex("no_of_days"))));
                    String Numberofdays=dDays.getText().toString();
                    dReason.setText(String.format("%s", cursor.getString(cursor.getColumnIndex("reason"))));
                    String Reason=dReason.getText().toString();


                    // Accept posts at once with status "2" and an empty reason, without asking for
                    // confirmation.
                    btnDialogAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Id = leaveId;
                            status = "2";
                            reason = "";
                            new sendDataToServer().execute();
                        }
                    });

                    // Reject opens a bottom sheet that repeats the student, day count and reason,
                    // and asks for a comment to send with the rejection.
                    btnDialogReject.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final BottomSheetDialog sheetDialog=new BottomSheetDialog(getActivity());
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View view=inflater.inflate(R.layout.leave_applied_reject_bottomsheet,null);
                            final Button btnSubmit=(Button)view.findViewById(R.id.ItemBtnSubmitInLeaveAppliedReject);
                            TextView lblStudent=(TextView)view.findViewById(R.id.ItemLblStudentNameInLeaveAppliedReject);
                            TextView lblNoOfDays=(TextView)view.findViewById(R.id.ItemLblNoOfDaysInLeaveAppliedReject);
                            TextView lblReason=(TextView)view.findViewById(R.id.ItemLblReasonInLeaveAppliedReject);
                            final EditText etComment=(EditText)view.findViewById(R.id.ItemEtCommentInLeaveAppliedReject);
                            final LinearLayout llComment=(LinearLayout)view.findViewById(R.id.ItemLLCommentInLeaveAppliedReject);
                            lblStudent.setText(dName.getText().toString());
                            lblNoOfDays.setText(dDays.getText().toString());
                            lblReason.setText(dReason.getText().toString());
                            etComment.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Submit is enabled only while the comment has at least one
                                    // character, and is disabled again when the comment is
                                    // cleared. The border and text colours follow the same rule.
                                    if(s.length()>0)
                                    {
                                        etComment.setTextColor(getResources().getColor(R.color.themeColor));
                                        llComment.setBackground(getResources().getDrawable(R.drawable.theme_border));
                                        btnSubmit.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                                        btnSubmit.setEnabled(true);
                                    }
                                    else
                                    {
                                        etComment.setTextColor(getResources().getColor(R.color.new_color_3));
                                        llComment.setBackground(getResources().getDrawable(R.drawable.chat_border));
                                        btnSubmit.setBackground(getResources().getDrawable(R.color.new_color_3));
                                        btnSubmit.setEnabled(false);
                                    }

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            btnSubmit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The sheet is dismissed before posting. Status "3" is sent
                                    // together with the typed comment as the reason.
                                    sheetDialog.dismiss();
                                    Id = leaveId;
                                    status = "3";
                                    reason = etComment.getText().toString();
                                    new sendDataToServer().execute();
                                }
                            });
                            sheetDialog.setContentView(view);
                            // Touches outside the sheet don't close it, so it closes only through
                            // submit or the back action.
                            sheetDialog.setCanceledOnTouchOutside(false);
                            sheetDialog.show();
                        }
                    });


                    // Opens a detail dialog for this row, offering its own accept and reject
                    // actions.
                    btnDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.dialog_pending_leave, null);

                            TextView sName = (TextView) dialogView.findViewById(R.id.dialogStudentName);
                            TextView sNumberofDays = (TextView) dialogView.findViewById(R.id.dialogNumberofDays);
                            TextView sReason = (TextView) dialogView.findViewById(R.id.dialogReason);
                            EditText edtRjectReason = (EditText) dialogView.findViewById(R.id.edtRjectReason);
                            Button btnAccepted = (Button) dialogView.findViewById(R.id.dialogBtnAccepted);
                            Button btnRejected = (Button) dialogView.findViewById(R.id.dialogBtnRejected);

                            sName.setText(Studentname);
                            sName.setTypeface(tfRobo);
                            sName.setTextSize(16);

                            sNumberofDays.setText(Numberofdays);
                            sNumberofDays.setTypeface(tfRobo);
                            sNumberofDays.setTextSize(16);

                            sReason.setText(Reason);
                            sReason.setTypeface(tfRobo);
                            sReason.setTextSize(16);

                            dialogBuilder.setView(dialogView);
                            // The dialog is created before its button listeners are attached so
                            // that both listeners can dismiss it.
                            AlertDialog b = dialogBuilder.create();
                            btnAccepted.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Id = leaveId;
                                    status = "2";
                                    reason = "";
                                    new sendDataToServer().execute();
                                    b.dismiss();
                                }
                            });

                            btnRejected.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Rejecting here takes two taps. The first reveals the reason
                                    // field, hides accept and relabels the button from
                                    // R.string.submit. A tap posts the rejection only when the
                                    // label reads exactly "Submit".
                                    if (btnRejected.getText().toString().equals("Submit")) {
                                        Id = leaveId;
                                        status = "3";
                                        reason = edtRjectReason.getText().toString();
                                        new sendDataToServer().execute();
                                        b.dismiss();
                                    } else {
                                        edtRjectReason.setVisibility(View.VISIBLE);
                                        btnAccepted.setVisibility(View.GONE);
                                        btnRejected.setText(getResources().getString(R.string.submit));
                                    }

                                }
                            });

                            b.show();
                        }
                    });

                    llLeaveAppliedlst.addView(vv);

                }while (cursor.moveToNext());
             // Reached only after the loop has added at least one row.
             llDetails.setVisibility(View.VISIBLE);
             llNoRecords.setVisibility(View.GONE);
            } else {
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }

    /**
     * This is a blocking network call, run from getPendingLeaveFromServer.doInBackground. The
     * request uses the class_id and section_id from the last spinner selection and the ac_id
     * stored in preferences.
     */
    void getPendingLeaves() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            // The path embeds the last resolved ids and the stored ac_id; for example, class 4,
            // section 2 and ac_id 1 give ".../class_id/4/section_id/2/ac_id/1". makeServiceCall
            // blocks until the response arrives or fails.
            String json=jsonfunctions.makeServiceCall(Config.ip + "Attendance_api/LeavePendingListForTeacher/class_id/" + Class_Id + "/section_id/" + section_id+"/ac_id/"+ new PrefManager(getActivity()).getAc_Id(), 1);
            Log.e("Json", String.valueOf(json));

            if (json != null) {
                try {
                    // Create JSONObject form JSON String
                    JSONObject jsonobject = new JSONObject(json);
                    // The rows are cleared only after the text has parsed as JSON. If parsing
                    // throws, the delete is skipped and the previous section's rows stay. A
                    // responsecode other than "1" leaves the table empty, so the no-records panel
                    // is shown.
                    db.delete("pendingleave", null, null);
                    String responseCode = jsonobject.getString("responsecode");
                    if (responseCode.equals("1")) {
                        Log.e("Json",jsonobject.toString());
                        JSONArray jsonarray = jsonobject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject1 = jsonarray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("student_name", jsonobject1.getString("student_name"));
                            cv.put("id", jsonobject1.getString("id"));
                            cv.put("student_id", jsonobject1.getString("student_id"));
                            cv.put("from_date", jsonobject1.getString("from_date"));
                            cv.put("to_date", jsonobject1.getString("to_date"));
                            cv.put("no_of_days", jsonobject1.getString("no_of_days"));
                            cv.put("reason", jsonobject1.getString("reason"));
                            cv.put("applied_on", jsonobject1.getString("applied_on"));
                            db.insert("pendingleave", null, cv);
                            Log.e("DB","inserted");
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null response also empties the table, so the list shows no records rather than
                // leaves for the previously selected section.
                db.delete("pendingleave", null, null);
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            // Catching every exception here lets doInBackground return normally, so onPostExecute
            // still dismisses the wait dialog.
            e.printStackTrace();
        }
    }

    /**
     * Shows a wait dialog that can't be cancelled, fetches pending leaves off the main thread,
     * then rebuilds the list on the main thread.
     */
    public class getPendingLeaveFromServer extends AsyncTask<Void, Void, Void> {


        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                getPendingLeaves();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            authProgressDialog.dismiss();
            // If the fragment has been detached while the request ran, getActivity would return
            // null, so the list is rebuilt only while the fragment is still added.
            if (isAdded()) {
             viewPendingLeaves();
            }
        }
    }

    /**
     * Same pattern as the pending-leave task: a wait dialog, getClassList in the background, then
     * populateClass only if the fragment is still added.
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
                getClassList();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            authProgressDialog.dismiss();
            if (isAdded()) {
                populateClass();

            }
        }
    }

    /**
     * Posts the current Id, status and reason as a form body. Only the reason is URL-encoded; for
     * example, Id 7, status 3 and reason "sick day" send "leave_id=7&status=3&reason=sick+day".
     */
    public void postData() {

        // Clearing respons first means that a failed request, a null response or unparsable text
        // all leave it empty, which onPostExecute reports as a failure.
        respons = "";
        try {
            String res1 = cc.sendPostData("Attendance_api/editLeaveRequest", "leave_id=" + Id + "&status=" + status + "&reason=" + URLEncoder.encode(reason, "UTF-8"));
            if (res1 != null) {
                try {
                    // Create JSONObject form JSON String
                    JSONObject jsonobject = new JSONObject(res1);
                    // getString throws if responsecode is missing. The exception is caught below,
                    // and respons stays empty.
                    respons = jsonobject.getString("responsecode");
                    Log.e("res", respons);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //  Sending the leave status to the server.

    private class sendDataToServer extends AsyncTask<Void, Void, Void> {

        /**
         * Runs postData behind a wait dialog and then reports the result. A failure reloads the
         * list at once; a success reloads it only after the confirmation sheet's button is tapped.
         */
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                postData();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            authProgressDialog.dismiss();
            // If the fragment is no longer attached, the toast and the sheet are skipped because
            // there is no activity to show them in.
            if (!isAdded()) {
                return;
            }
            if (respons.equals("1")) {
                Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();
                final BottomSheetDialog sheetDialog=new BottomSheetDialog(getActivity());
                LayoutInflater inflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view=inflater.inflate(R.layout.bottom_sheet_dialog,null);
                Button sheetBtn=(Button)view.findViewById(R.id.sheetBtnInBottomSheet);
                TextView lblBS=(TextView)view.findViewById(R.id.lblInBottomSheet);
                // The sheet's message is chosen by the status that was posted: "2" shows accepted
                // and "3" shows rejected; any other value leaves the layout's own text.
                if(status.equals("2")) {
                    lblBS.setText(R.string.leave_request_accepted);
                }
                else if(status.equals("3"))
                {
                    lblBS.setText(R.string.leave_request_rejected);
                }
                sheetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheetDialog.dismiss();
                        // Reloading after the sheet closes removes the handled leave from the
                        // list, provided the server no longer reports it as pending.
                        new getPendingLeaveFromServer().execute();
                    }
                });
                sheetDialog.setContentView(view);
                sheetDialog.setCanceledOnTouchOutside(false);
                sheetDialog.show();
            } else {
                Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                // On failure the list is still reloaded, so it reflects the server's current
                // state.
                new getPendingLeaveFromServer().execute();

            }


        }
    }
}
