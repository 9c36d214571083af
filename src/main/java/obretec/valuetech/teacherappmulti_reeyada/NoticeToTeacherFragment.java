/*
 * Shows the notices for the teacher whose employee id PrefManager holds, and lets the teacher send
 * a remark for each one. When the view is created and the device is online, RetrieveNotice runs
 * getNotice off the main thread. getNotice empties the NoticeTeacher table, downloads the notices
 * and stores them, and sets the shared Response field. onPostExecute reads Response to decide
 * whether displayNotice builds one row per stored notice or the no-records layout is shown. Each
 * row's submit button starts sendnoticeseenToSerever, which posts the notice id and remark through
 * sendSeenStat and reads the shared Responses field; on success it reloads the list and shows a
 * confirmation sheet.
 */
package obretec.valuetech.teacherappmulti_reeyada;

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

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class NoticeToTeacherFragment extends Fragment {
    LinearLayout valuesLL;
    TextView histnotinNot;
    /**
     * Written on the background thread by getNotice and read on the main thread in onPostExecute;
     * only the value "1" leads to displayNotice, and anything else shows the no-records layout.
     */
    String Response = "";
    /**
     * Outcome flag for the remark post, written in sendSeenStat and read in
     * sendnoticeseenToSerever.onPostExecute; only "1" is treated as success.
     */
    String Responses = "";
    Context con;
    /**
     * One adapter and database handle are shared by the download, the display and the remark post;
     * both tasks use NoDb from their background threads.
     */
    DatabaseAdapter NoDa;
    SQLiteDatabase NoDb;
    CommonClass cc;
    LinearLayout llDetails, llNoRecords;
    @Override
    public void onAttach(Context context) {
        // The context is kept so getNotice can build a PrefManager while it runs on the worker
        // thread, where it has no view to take a context from.
        super.onAttach(context);
        this.con = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.notice_to_techer_fragment, container, false);
        valuesLL = rootView.findViewById(R.id.valuesLL);
        histnotinNot = rootView.findViewById(R.id.histnotinNot);
        llDetails = rootView.findViewById(R.id.llDetailsInNoticeToTeacher);
        llNoRecords = rootView.findViewById(R.id.llNoRecordsInNoticeToTeacher);

        // The adapter is created at most once per fragment instance, so a recreated view reuses
        // the same open handle; it is closed only in onDestroy.
        if (NoDa == null) {
            NoDa = new DatabaseAdapter(getActivity());
            NoDb = NoDa.getWritableDatabase();
        }
        cc = new CommonClass(getActivity());

        // Both containers start hidden so nothing shows until the download ends; when offline they
        // stay hidden and only the internet alert appears.
        llDetails.setVisibility(View.GONE);
        llNoRecords.setVisibility(View.GONE);

        if (cc.isOnline()) {
            new RetrieveNotice().execute();
        } else {
            cc.showAlertForInternet();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The handle can still be null if onCreateView never ran, so the check avoids closing a
        // database that was never opened.
        if (NoDb != null) {
            NoDb.close();
        }
        super.onDestroy();
    }

    /*retrieving notice using async task*/
    private class RetrieveNotice extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;
        @Override
        protected Void doInBackground(Void... params) {
            getNotice();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so the user cannot dismiss it while
            // the download runs; it is shown on the main thread before doInBackground starts.
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the isAdded check, so it is removed even when the
            // fragment was detached during the download.
            authProgressDialog.dismiss();
            // Resources and views are touched only while the fragment is attached, because the
            // result can arrive after the user has left the screen.
            if (isAdded()) {
                if (Response.equals("1")) {
                    displayNotice();
                } else {
                    llDetails.setVisibility(View.GONE);
                    llNoRecords.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /*getting notice from server and save it in local database using Json*/
    private void getNotice() {
        try {
            // The table is emptied before the request is made, so a null reply or a thrown
            // exception leaves no earlier notices behind to display.
            NoDb.delete("NoticeTeacher", null, null);
            Jsonfunctions jsonobject = new Jsonfunctions();
            // The URL is Config.ip, then the endpoint path, then the employee id appended as the
            // last path segment.
            String json = jsonobject.makeServiceCall(Config.ip + "Notification_api/newNoticeTeacher/teacher_id/" + (new PrefManager(con).getEmp_id()), 1);
            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    NoDb.delete("NoticeTeacher", null, null);
                    // Only a responsecode of "1" fills the table; any other code sets Response to
                    // "" and the table stays empty, so the no-records layout appears.
                    if (jsonObj.getString("responsecode").equals("1")) {
                        Response = "1";
                        JSONArray jsonArray = jsonObj.getJSONArray("result_arr");
                        // Each array element becomes one row. A missing key makes getString throw,
                        // which ends the loop: rows inserted so far stay, and Response is already
                        // "1", so displayNotice shows the partial list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("notice_id", jsonObject.getString("notice_id"));
                            contentValues.put("notice_number", jsonObject.getString("notice_number"));
                            contentValues.put("notice", jsonObject.getString("notice"));
                            contentValues.put("added_on", jsonObject.getString("added_on"));

                            NoDb.insert("NoticeTeacher", null, contentValues);
                        }
                    } else {
                        // Resetting here matters because Response is a field and could still hold
                        // "1" from an earlier download on the same fragment.
                        Response = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception", e.getMessage());
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /*retrieve notice to local database and display in containers*/
    private void displayNotice() {
        // Earlier rows are removed first, so reloading after a remark is submitted does not
        // duplicate entries.
        valuesLL.removeAllViews();
        // All rows that getNotice stored are read; the query has no ORDER BY clause, so the
        // display order is whatever SQLite returns.
        Cursor curs = NoDb.rawQuery("SELECT * FROM NoticeTeacher", null);
        if (curs.getCount() != 0) {
            Log.e("count", "" + curs.getCount());
            // The cursor starts before the first row. The count check guarantees there is at least
            // one row, so moving to the first row before the do-while is what lets the loop read
            // that row.
            curs.moveToFirst();
            histnotinNot.setVisibility(View.GONE);
            do {
                View child = getActivity().getLayoutInflater().inflate(R.layout.item_notice, null);
                final TextView noticeNumberTv = child.findViewById(R.id.noticenumberTv);
                final TextView dateTv = child.findViewById(R.id.dateTv);
                final TextView noticeTv = child.findViewById(R.id.noticeTv);
                final EditText remarksEdit = child.findViewById(R.id.remarksEdit);
                final Button btnSubmitInNotice = child.findViewById(R.id.btnSubmitInNotice);
                final LinearLayout llEditText = child.findViewById(R.id.llEditTextInNotice);

                // Declared final so the click listener below captures this row's notice id and not
                // a later row's.
                final String notice_id = curs.getString(curs.getColumnIndex("notice_id"));
                String noticeNumberStr = curs.getString(curs.getColumnIndex("notice_number"));
                String noticeStr = curs.getString(curs.getColumnIndex("notice"));
                String dateStr = curs.getString(curs.getColumnIndex("added_on"));

                noticeNumberTv.setText(noticeNumberStr);
                dateTv.setText(dateStr);
                noticeTv.setText(noticeStr);
                // The submit button is enabled only while the remark box has text. For example,
                // typing "ok" gives the orange button and a themed border, and deleting both
                // characters disables the button again. A remark made only of spaces still has a
                // length above zero and counts as text.
                remarksEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if(s.length()>0){
                            llEditText.setBackground(getResources().getDrawable(R.drawable.theme_border));
                            btnSubmitInNotice.setEnabled(true);
                            btnSubmitInNotice.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                        }else{
                            llEditText.setBackground(getResources().getDrawable(R.drawable.chat_border));
                            btnSubmitInNotice.setEnabled(false);
                            btnSubmitInNotice.setBackground(getResources().getDrawable(R.color.new_color_11));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                btnSubmitInNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         String remarks =  remarksEdit.getText().toString();
                         // Each tap starts a new task. An AsyncTask instance can execute only
                         // once, so the button can be pressed again after a failure.
                         new sendnoticeseenToSerever(notice_id,remarks).execute();
                    }
                });

                valuesLL.addView(child);
            } while (curs.moveToNext());
            // Reached only after at least one row has been added, so the details container is
            // never shown empty from this branch.
            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
        } else {
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);

        }
        // The cursor is closed on both branches, after the loop has finished reading from it.
        curs.close();
    }

    /*send seen status and remarks of a notice to the server*/
     private void sendSeenStat(String id, String remark) {
        // Cleared on every call, so a null reply, a JSON error or an exception reports failure
        // rather than an earlier success.
        Responses = "";
        try {
            // Only the remark is URL-encoded; the notice id is inserted as it is. For example, the
            // remark "seen & ok" is sent as remarks=seen+%26+ok.
            String PostParams ="notice_id="+id+"&remarks="+URLEncoder.encode(remark, "UTF-8");
            // The form body is posted to the noticeSeenTeacher endpoint through CommonClass, and
            // the reply text comes back in result.
            String result = cc.sendPostData("Notification_api/noticeSeenTeacher", PostParams);
            Log.e("json", "" + result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("responsecode").equals("1")) {
                        Responses = "1";
                        Log.e("Finish", "Finish");
                        // On success the markedRating table is also emptied through the same
                        // shared handle.
                        NoDb.delete("markedRating", null, null);
                    }else{
                        Responses = "";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                Responses= "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*async task class for update status*/
    private class sendnoticeseenToSerever extends AsyncTask {
        ProgressDialog authProgressDialog;
        /**
         * The values captured when the button was tapped are stored here because doInBackground
         * receives no arguments.
         */
        String Id = "",Remark ="";

        sendnoticeseenToSerever(String id,String remark){
            this.Id = id;
            this.Remark = remark;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This blocks the screen with the same non-cancelable wait dialog that RetrieveNotice
            // uses.
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            sendSeenStat(Id,Remark);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            authProgressDialog.dismiss();
            if (isAdded()) {
                // On success the flow shows a toast, clears the list, refetches the notices and
                // shows a bottom sheet. The refetch runs its own wait dialog while the sheet is on
                // screen.
                if (Responses.equals("1")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.updateed_success), Toast.LENGTH_SHORT).show();
                    // The list is emptied at once, so the notice that was just answered disappears
                    // before RetrieveNotice finishes; displayNotice clears the list again when it
                    // redraws.
                    valuesLL.removeAllViews();
                    if (cc.isOnline()) {
                        new RetrieveNotice().execute();
                    } else {
                        cc.showAlertForInternet();
                    }

                    // The sheet is inflated with a null parent and closes through its button, or
                    // through the back key because only outside touches are disabled.
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
                    LayoutInflater inflater = (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View sheetView = inflater.inflate(R.layout.bottom_sheet_dialog, null);

                    Button sheetBtn = sheetView.findViewById(R.id.sheetBtnInBottomSheet);
                    TextView lbl = sheetView.findViewById(R.id.lblInBottomSheet);
                    lbl.setText(R.string.updateed_success);

                    sheetBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomSheetDialog.dismiss();
                        }
                    });
                    bottomSheetDialog.setContentView(sheetView);
                    bottomSheetDialog.setCanceledOnTouchOutside(false);
                    bottomSheetDialog.show();


                } else {
                    // This covers every non-success outcome, including network failure and a
                    // responsecode other than "1"; the list is left as it is, so the remark can be
                    // resent.
                    Toast.makeText(getActivity(), getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
