/*
 * Shows the employee's exit/re-entry requests from a local copy of the server list. Each
 * onCreateView, when online, starts getExitReEntryFromServer. Its background step getExitReEntry
 * replaces every ExitReEntry row with the server's result_arr. Its onPostExecute then queries the
 * table newest id first and sets a new MyAdapter on the list. The database handle is opened once
 * per fragment instance and closed in onDestroy, while the adapter's cursor is released in
 * onDestroyView, so a view can be rebuilt without reopening the database.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * Tab 1 of Exit_Re_Entry_Activity: the teacher's exit/re-entry requests, newest first. The server
 * list (Incidents_api/listExitReEntry) is copied into ExitReEntry and the list is filled from it.
 * Status "1" pending, "2" approved (with the executed document, if any), "3" rejected (with the
 * HR and/or ministry reason).
 */
public class Exit_ReEntry_Status_fragment extends Fragment {

    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;
    ListView listExitReEntry;
    TextView lblNoRecords;

    public Exit_ReEntry_Status_fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exit_reentry_status_fragment, container, false);
        listExitReEntry = (ListView) view.findViewById(R.id.listExitReEntry);
        lblNoRecords = (TextView) view.findViewById(R.id.lblNoRecordsInExit);
        // onCreateView can run again for the same instance when its view is recreated; the null
        // check keeps one open handle instead of opening another each time.
        if (db == null) {
            dbh = new DatabaseAdapter(getActivity());
            db = dbh.getWritableDatabase();
        }
        cc = new CommonClass(getActivity());
        // A fetch starts every time the view is created. When offline, no adapter is set, so the
        // list stays empty and only the internet alert appears.
        if (cc.isOnline()) {
            new getExitReEntryFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // changeCursor(null) closes the current cursor, so it does not outlive the view it fed.
        if (listExitReEntry != null && listExitReEntry.getAdapter() instanceof MyAdapter) {
            ((MyAdapter) listExitReEntry.getAdapter()).changeCursor(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // db is null here only if onCreateView never ran.
        if (db != null) {
            db.close();
        }
    }

    void getExitReEntry() {
        try {
            // The request path carries the emp_id saved in PrefManager.
            String jsonStr = new Jsonfunctions().makeServiceCall(Config.ip + "Incidents_api/listExitReEntry/emp_id/" + new PrefManager(getActivity()).getEmp_id(), 1);
            if (jsonStr != null) {
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    // Rows are deleted once the reply parses, before responsecode is checked, so
                    // any code other than "1" leaves the table, and then the list, empty.
                    db.delete("ExitReEntry", null, null);
                    if (object.getString("responsecode").equals("1")) {
                        JSONArray result = object.getJSONArray("result_arr");
                        // All ten values are stored as strings. A missing key throws, which ends
                        // the loop with the earlier rows kept.
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject data = result.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("id", data.getString("id"));
                            values.put("no_of_months", data.getString("no_of_months"));
                            values.put("from_date", data.getString("from_date"));
                            values.put("to_date", data.getString("to_date"));
                            values.put("document", data.getString("document"));
                            values.put("status", data.getString("status"));
                            values.put("executed_doc", data.getString("executed_doc"));
                            values.put("reject_reason_hr", data.getString("reject_reason_hr"));
                            values.put("reject_reason_ministry", data.getString("reject_reason_ministry"));
                            values.put("added_on", data.getString("added_on"));
                            db.insert("ExitReEntry", null, values);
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

    private class MyAdapter extends ResourceCursorAdapter {
        public MyAdapter(Context context, Cursor c) {
            // Flags 0 registers no content observer and no auto-requery, so the list changes only
            // when a new adapter is set.
            super(context, R.layout.item_exit_reentry_status, c, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView lblMonths = (TextView) view.findViewById(R.id.lblMonthsInExit);
            TextView lblDates = (TextView) view.findViewById(R.id.lblDatesInExit);
            TextView lblDocument = (TextView) view.findViewById(R.id.lblDocumentInExit);
            TextView lblAddedOn = (TextView) view.findViewById(R.id.lblAddedOnInExit);
            TextView lblStatus = (TextView) view.findViewById(R.id.lblStatusInExit);
            TextView lblRemark = (TextView) view.findViewById(R.id.lblRemarkInExit);

            lblMonths.setText(cursor.getString(cursor.getColumnIndex("no_of_months")));
            lblDates.setText(cursor.getString(cursor.getColumnIndex("from_date")) + " - " + cursor.getString(cursor.getColumnIndex("to_date")));
            lblDocument.setText(cursor.getString(cursor.getColumnIndex("document")));
            lblAddedOn.setText(cursor.getString(cursor.getColumnIndex("added_on")));

            // Status text, colour and remark are set in every branch because list rows are
            // recycled; otherwise a reused row could keep the colour or remark of another request.
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String remark = "";
            if (status.equals("2")) {
                lblStatus.setText(getResources().getString(R.string.approved));
                lblStatus.setTextColor(getResources().getColor(R.color.green));
                remark = cursor.getString(cursor.getColumnIndex("executed_doc"));
            } else if (status.equals("3")) {
                lblStatus.setText(getResources().getString(R.string.rejected));
                lblStatus.setTextColor(getResources().getColor(R.color.red));
                // Both reasons are joined with a space and trimmed, so one empty reason leaves no
                // stray space: an empty HR reason and a ministry reason of "No stamp" give "No
                // stamp".
                remark = (cursor.getString(cursor.getColumnIndex("reject_reason_hr")) + " " + cursor.getString(cursor.getColumnIndex("reject_reason_ministry"))).trim();
            } else {
                // Any status other than "2" or "3", including "1", shows as pending.
                lblStatus.setText(getResources().getString(R.string.pending));
                lblStatus.setTextColor(getResources().getColor(R.color.themeColor));
            }
            lblRemark.setText(remark);
            // An empty remark hides the line, which is always the case for pending rows.
            lblRemark.setVisibility(remark.equals("") ? View.GONE : View.VISIBLE);
        }
    }

    public class getExitReEntryFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            getExitReEntry();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // isAdded guards getActivity and the views; a detached fragment skips the query and
            // the list update.
            if (isAdded()) {
                // ids arrive as strings, so the cast sorts them as numbers: 2, 10 and 9 come out
                // as 10, 9, 2, where text order would give 9, 2, 10.
                Cursor cur = db.rawQuery("SELECT * FROM ExitReEntry ORDER BY CAST(id AS INTEGER) DESC", null);
                listExitReEntry.setAdapter(new MyAdapter(getActivity(), cur));
                lblNoRecords.setVisibility(cur.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
