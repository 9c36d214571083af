/*
 * Loads the leave requests awaiting this supervisor's decision and shows them as a list with
 * accept and reject buttons on each row. getLeaveFromServer runs getLeave in the background, which
 * replaces the rows of the local TeacherLeave table, and its onPostExecute then binds a cursor
 * over that table to the RecyclerView. Each row button stores the leave id, the status and the
 * reason in fragment fields and then starts sendDataToServer, so these fields must be set before
 * execute. That task calls postData and afterwards reloads the list through getLeaveFromServer.
 * The response and respons fields carry the server result codes from the background work to the UI
 * thread.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.net.URLEncoder;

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

/**
 * Lists leave requests pending this supervisor's decision, caches them in the local TeacherLeave
 * table and lets the supervisor accept or reject each one. Id, reason and status are set by a
 * row's button just before sendDataToServer runs, and postData reads them from there.
 */
public class TeacherLeaveAppliedFragmentSup extends Fragment {
    /**
     * Only one of these two layouts is visible at a time: llDetails when there are leave rows to
     * show, llNoRecords otherwise.
     */
    LinearLayout llDetails,llNoRecords;
    SQLiteDatabase tlDb;
    DatabaseAdapter tlDa;
    /**
     * Set to "1" by getLeave when the list fetch reports success, and read in
     * getLeaveFromServer.onPostExecute to decide whether to show the list.
     */
    String response="";
    RecyclerView recycler_teacher_leave;
    CommonClass cc;
    TextView no_pending_tv;
    /**
     * Id and reason hold the values of the last clicked row, and postData sends them.
     */
    String Id="",reason="";
    /**
     * "2" means accept and "3" means reject, as set by the row buttons. sendDataToServer also uses
     * this value to choose the label on its confirmation sheet.
     */
    String status="0";
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    /**
     * Holds the responsecode of the last accept or reject post, and is read in
     * sendDataToServer.onPostExecute.
     */
    String respons = "";
    /**
     * The cursor behind the current adapter, kept so it can be closed once a newer cursor replaces
     * it.
     */
    Cursor leaveCursor;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teacher_leave_applied, container, false);

        tlDa=new DatabaseAdapter(getActivity());
        tlDb=tlDa.getWritableDatabase();
        cc=new CommonClass(getActivity());

        recycler_teacher_leave=view.findViewById(R.id.recycler_teacher_leave);
        no_pending_tv=view.findViewById(R.id.no_pending_tv);
        llDetails=view.findViewById(R.id.llDetailsInTeacherLeaveApplied);
        llNoRecords=view.findViewById(R.id.llNoRecordsInTeacherLeaveApplied);
        // The list stays hidden until a fetch has succeeded.
        recycler_teacher_leave.setVisibility(View.GONE);

        // When offline, no fetch is started, so the screen keeps its inflated layout and only the
        // alert is shown.
        if (cc.isOnline()) {
            new getLeaveFromServer().execute();
        }else {
            cc.showAlertForInternet();
        }

        return view;
    }


    /**
     * Runs on the background thread of getLeaveFromServer. It makes a blocking request built from
     * the employee id and the ac id in PrefManager, then rebuilds TeacherLeave from the result_arr
     * array, one row per element.
     */
    private void getLeave() {
        try {
            String ServerURL = Config.ip + "Attendance_api/TeacherPendingLeaveForSupervisor/supervisor_id/"+new PrefManager(getContext()).getEmp_id()+"/ac_id/"+new PrefManager(getContext()).getAc_Id();
            Jsonfunctions sh = new Jsonfunctions();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(ServerURL, 1);

            if (jsonStr != null) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(jsonStr);
                    // The table is cleared once the body has parsed as JSON but before
                    // responsecode is checked, so a reply with any code other than "1" leaves the
                    // table empty.
                    tlDb.delete("TeacherLeave", null, null);

                    // Getting JSON Array node
                    if (jsonObj.getString("responsecode").equals("1")) {
                        // response is set here only on success and is never cleared in this code.
                        this.response = jsonObj.getString("responsecode");
                        JSONArray LeaveAppliedArray = jsonObj.getJSONArray("result_arr");

                        // looping through All
                        for (int i = 0; i < LeaveAppliedArray.length(); i++) {
                            JSONObject d = LeaveAppliedArray.getJSONObject(i);
                            ContentValues ca = new ContentValues();
                            ca.put("id", d.getString("id"));
                            ca.put("teacher_id", d.getString("teacher_id"));
                            ca.put("from_date", d.getString("from_date"));
                            ca.put("to_date", d.getString("to_date"));
                            ca.put("no_of_days", d.getString("no_of_days"));
                            ca.put("reason", d.getString("reason"));
                            // A comment that reads "null" in any letter case is stored as a single
                            // space.
                            if(!d.getString("comment").equalsIgnoreCase("null") && d.getString("comment")!=null)
                                ca.put("comment", d.getString("comment"));
                            else
                                ca.put("comment", " ");
                            ca.put("status", d.getString("status"));
                            ca.put("applied_on", d.getString("applied_on"));
                            ca.put("name", d.getString("name"));

                            tlDb.insert("TeacherLeave", null, ca);
                        }
                    }
                } catch (final JSONException e) {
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
     * A blocking POST run from sendDataToServer.doInBackground. It sends the leave decision held
     * in Id, status and reason and stores the returned responsecode in respons.
     */
    public void postData()  {
        try {
            // Only reason is URL-encoded, as UTF-8, so a reason such as "sick note" goes out as
            // "sick+note". Id and status are inserted into the body as they are.
            String result;
            respons = "";

            // The body is a form string built from the values the clicked row stored in Id, status
            // and reason.
            result = cc.sendPostData("Attendance_api/editLeaveRequest", "leave_id=" + Id + "&status=" + status + "&reason=" + URLEncoder.encode(reason, "UTF-8"));

            // With a null result, or a body without responsecode, respons stays "" and the task
            // reports failure.
            if (result != null) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(result);

                    respons = jsonObj.getString("responsecode");

                    Log.e("res",respons);

                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a progress dialog that cannot be cancelled while postData runs. On success it shows a
     * confirmation sheet whose OK button reloads the list. On failure it shows a toast and reloads
     * at once.
     */
    private class sendDataToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.updating), true, false);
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
            // Only responsecode "1" counts as success. respons is cleared before each post, so a
            // failed call or parse counts as failure.
            if (respons.equals("1")) {

                Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();

                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View sheetView = inflater.inflate(R.layout.bottom_sheet_dialog, null);
                Button ok = sheetView.findViewById(R.id.sheetBtnInBottomSheet);
                TextView lbl = sheetView.findViewById(R.id.lblInBottomSheet);

                // Any status other than "2" or "3" leaves the label with the text from the layout.
                if (status.equals("2")){

                    lbl.setText(R.string.leave_request_accepted);

                }else if (status.equals("3")){

                    lbl.setText(R.string.leave_request_rejected);

                }

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                        // The list is reloaded only after the supervisor confirms, so the decided
                        // request then drops out of the pending list returned by the server.
                        new getLeaveFromServer().execute();

                    }
                });
                bottomSheetDialog.setContentView(sheetView);
                bottomSheetDialog.setCanceledOnTouchOutside(false);
                bottomSheetDialog.show();

            } else {

                Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                new getLeaveFromServer().execute();

            }

        }
    }






    /**
     * Binds each TeacherLeave row to an item view and attaches the accept and reject actions that
     * feed the fragment's Id, status and reason fields.
     */
    public  class RecyclerAdapter extends CursorRecyclerViewAdapter<RecyclerAdapter.ViewHolder> {

        public RecyclerAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {
            // Each column is looked up by name, so these names must match the keys inserted in
            // getLeave.
            final String name = cursor.getString(cursor.getColumnIndex("name"));
            final String id = cursor.getString(cursor.getColumnIndex("id"));
            final String fromDate = cursor.getString(cursor.getColumnIndex("from_date"));
            final String toDate = cursor.getString(cursor.getColumnIndex("to_date"));
            final String noOfDays = cursor.getString(cursor.getColumnIndex("no_of_days"));
            String leaveReason = cursor.getString(cursor.getColumnIndex("reason"));
            String comment = cursor.getString(cursor.getColumnIndex("comment"));

            viewHolder.ItemLblStudentName.setText(name);
            viewHolder.ItemLblfromdate.setText(fromDate);
            viewHolder.ItemLbltodate.setText(toDate);
            viewHolder.ItemLblNoofDays.setText(noOfDays);
            viewHolder.ItemLblReason.setText(leaveReason);

            viewHolder.acceptbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accept posts at once with an empty reason and asks for no confirmation.
                    Id=id;
                    status="2";
                    reason="";
                    new sendDataToServer().execute();
                }
            });

            viewHolder.dialogBtnRejected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reject first opens a sheet that asks for a comment. The post happens only
                    // from its submit button.
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View sheetView = inflater.inflate(R.layout.leave_applied_reject_bottomsheet, null);
                    Button btnSubmit = sheetView.findViewById(R.id.ItemBtnSubmitInLeaveAppliedReject);
                    TextView lblStudentName = sheetView.findViewById(R.id.ItemLblStudentNameInLeaveAppliedReject);
                    TextView lblNoOfDays = sheetView.findViewById(R.id.ItemLblNoOfDaysInLeaveAppliedReject);
                    TextView lblReason = sheetView.findViewById(R.id.ItemLblReasonInLeaveAppliedReject);
                    final EditText etComment = sheetView.findViewById(R.id.ItemEtCommentInLeaveAppliedReject);
                    final LinearLayout llComment = sheetView.findViewById(R.id.ItemLLCommentInLeaveAppliedReject);

                    // The sheet copies the name, day count and reason from this row's views rather
                    // than reading the cursor again.
                    lblStudentName.setText(viewHolder.ItemLblStudentName.getText().toString());
                    lblNoOfDays.setText(viewHolder.ItemLblNoofDays.getText().toString());
                    lblReason.setText(viewHolder.ItemLblReason.getText().toString());

                    etComment.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // Typing at least one character enables submit and gives the field the
                            // theme colours. Clearing the field disables submit again.
                            if (s.length() > 0) {

                                etComment.setTextColor(getResources().getColor(R.color.themeColor));
                                llComment.setBackground(getResources().getDrawable(R.drawable.theme_border));
                                btnSubmit.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                                btnSubmit.setEnabled(true);


                            } else {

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
                        public void onClick(View v) {
                            // The sheet is closed before the task starts, so the progress dialog
                            // of sendDataToServer is not shown under it.
                            bottomSheetDialog.dismiss();
                            Id=id;
                            status="3";
                            // The typed comment becomes the reason that postData URL-encodes.
                            reason=etComment.getText().toString();
                            new sendDataToServer().execute();
                        }
                    });

                    bottomSheetDialog.setContentView(sheetView);
                    bottomSheetDialog.setCanceledOnTouchOutside(false);
                    bottomSheetDialog.show();

                }
            });


        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            Log.e("EMIL","EMil");
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_leave_applied, viewGroup, false);
            return new ViewHolder(v);
        }

        /**
         * Item ids are just positions, so they do not follow a leave request across reloads.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every position gets its own view type, so RecyclerView never reuses a holder from one
         * position at another.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView ItemLblReason,ItemLblfromdate,ItemLbltodate,ItemLblNoofDays,ItemLblStudentName;
            Button Itemviewbtn,acceptbtn,dialogBtnRejected ;
            public ViewHolder(View view) {
                super(view);

                ItemLblReason=view.findViewById(R.id.ItemLblReason);
                ItemLblfromdate=view.findViewById(R.id.ItemLblfromdate);
                ItemLbltodate=view.findViewById(R.id.ItemLbltodate);
                ItemLblNoofDays=view.findViewById(R.id.ItemLblNoofDays);
                ItemLblStudentName=view.findViewById(R.id.ItemLblStudentName);
                Itemviewbtn=view.findViewById(R.id.Itemviewbtn);

                acceptbtn=view.findViewById(R.id.dialogBtnAccepted);
                dialogBtnRejected=view.findViewById(R.id.dialogBtnRejected);

            }
        }

    }




    /**
     * A raw AsyncTask that wraps getLeave with a progress dialog and then decides between showing
     * the list and the no-records view.
     */
    private class getLeaveFromServer extends AsyncTask {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.retriving_leave), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            getLeave();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // The list is shown only when response is "1".
            if (response.equals("1")) {


                no_pending_tv.setVisibility(View.GONE);
                recycler_teacher_leave.setVisibility(View.VISIBLE);

                try {
                    String query = "SELECT * FROM TeacherLeave";
                    Cursor cursor = tlDb.rawQuery(query, null);
                    // A non-empty table gets a new layout manager and a new adapter on every
                    // reload.
                    if (cursor.getCount()!=0){
                        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                        recycler_teacher_leave.setLayoutManager(layoutManager);
                        adapter = new RecyclerAdapter(getActivity(), cursor);
                        recycler_teacher_leave.setAdapter(adapter);
                        // The previous cursor is closed only after the new adapter has been set,
                        // so the old adapter is not left reading a closed cursor.
                        if (leaveCursor != null && leaveCursor != cursor) {
                            leaveCursor.close();
                        }
                        leaveCursor = cursor;

                        llDetails.setVisibility(View.VISIBLE);
                        llNoRecords.setVisibility(View.GONE);
                    }else {
                        // An empty result is closed here because no adapter takes it over.
                        cursor.close();

                        llDetails.setVisibility(View.GONE);
                        llNoRecords.setVisibility(View.VISIBLE);

                    }

                } catch (Exception e) {
                    Log.e("Catch", String.valueOf(e));

                }
            }else {

                // When the fetch failed, the no-records view is shown, and any previous adapter
                // stays attached to the hidden list.
                llDetails.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.VISIBLE);

            }

        }
    }
}
