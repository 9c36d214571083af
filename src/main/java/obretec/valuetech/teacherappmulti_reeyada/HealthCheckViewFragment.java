/*
 * Shows the logged-in teacher's health check requests as a list. When the view is created, it
 * reads the teacher id and type from the first row of the local user table. If the device is
 * online, an AsyncTask then calls the Incidents_api list endpoint in the background and replaces
 * the HealthCheck table with the rows it returns. Back on the UI thread, the task binds that table
 * to the ListView through MyAdapter. The database handle opened in onCreateView is shared by the
 * background task and the adapter, and onDestroy closes it.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class HealthCheckViewFragment extends Fragment {

    DatabaseAdapter dbh;
    SQLiteDatabase db;
    ListView listHealthCheck;
    CommonClass cc;
    LinearLayout InnerLayout;

    /**
     * These are filled from the user table in onCreateView and placed into the request URL. They
     * stay empty strings when that table has no rows, which leaves those URL segments blank.
     */
    String  Teacher_Id="", Teacher_Name="", Teacher_Type="";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.health_check_view_fragment, container, false);
        // The handle is opened once per fragment instance. A view rebuilt while the fragment lives
        // reuses the same open database until onDestroy closes it.
        if (db == null) {
            dbh = new DatabaseAdapter(getActivity());
            db = dbh.getWritableDatabase();
        }
        cc = new CommonClass(getActivity());
        listHealthCheck = (ListView) rootView.findViewById(R.id.listHealthCheck);
        InnerLayout = (LinearLayout) rootView.findViewById(R.id.InnerLayout);

        Cursor qur = db.rawQuery("SELECT * FROM user", null);
        // Only the first user row is read, and Teacher_Type takes its value from the
        // Teacher_Type_Id column.
        if (qur.getCount() != 0) {
            qur.moveToFirst();
            Teacher_Id = qur.getString(qur.getColumnIndex("Teacher_Id"));
            Teacher_Name = qur.getString(qur.getColumnIndex("Teacher_Name"));
            Teacher_Type = qur.getString(qur.getColumnIndex("Teacher_Type_Id"));
        }
        qur.close();

        // With no connection nothing is fetched and the list is not bound during this view
        // creation.
        if (cc.isOnline()) {
            new getHealthCheckStatusFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
    }

    /**
     * Runs on the AsyncTask's background thread. A null reply, bad JSON or any other exception is
     * logged or printed and swallowed, so the caller sees the outcome only through the contents of
     * the HealthCheck table.
     */
    void getHealthCheckStatus() {
        try {
            String jsonStr = null;
            JSONArray result = null;
            Jsonfunctions sh = new Jsonfunctions();
            jsonStr = sh.makeServiceCall(Config.ip + "Incidents_api/listHealthRequest/user_id/"+Teacher_Id+"/user_type/"+Teacher_Type, 1);

            if (jsonStr != null) {
                try {
                    JSONObject object = new JSONObject(jsonStr);

                    // The cached rows are cleared as soon as the reply parses as a JSON object,
                    // before responsecode is checked. A reply with any code other than "1"
                    // therefore leaves the table empty, and the list shows the no-records alert.
                    db.delete("HealthCheck", null, null);

                    String response = object.getString("responsecode");

                    if (response.equals("1")) {

                        result = object.getJSONArray("result_arr");

                        // Each array element becomes one row with eight text columns. getString
                        // throws when a key is missing, which ends the loop at that element; rows
                        // inserted before it stay in the table.
                        for (int i = 0; i < result.length(); i++) {

                            JSONObject data = result.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("request_by", data.getString("request_by"));
                            values.put("user_type", data.getString("user_type"));
                            values.put("reason", data.getString("reason"));
                            values.put("added_on", data.getString("added_on"));
                            values.put("approved_date", data.getString("approved_date"));
                            values.put("reject_reason", data.getString("reject_reason"));
                            values.put("status", data.getString("status"));
                            values.put("year", data.getString("year"));

                            db.insert("HealthCheck", null, values);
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
     * Binds each HealthCheck row to an item_health_check_status view, using the cursor that
     * onPostExecute passes in.
     */
    private class MyAdapter extends ResourceCursorAdapter {
        public MyAdapter(Context context, Cursor c) {
            super(context, R.layout.item_health_check_status, c);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.item_health_check_status, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            TextView lblDateOfRequestvalue = (TextView) view.findViewById(R.id.lblDateOfRequestvalue);
            TextView lblReasonValue = (TextView) view.findViewById(R.id.lblReasonValue);
            TextView lblStatusvalue = (TextView) view.findViewById(R.id.lblStatusvalue);
            TextView lblAppointmentvalue = (TextView) view.findViewById(R.id.lblAppointmentvalue);
            TextView lblRejectedvalue = (TextView) view.findViewById(R.id.lblRejectedvalue);

            LinearLayout llApproved = (LinearLayout) view.findViewById(R.id.llApproved);
            LinearLayout llRejected = (LinearLayout) view.findViewById(R.id.llRejected);

            // The font is loaded from assets again on every bind.
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ROBOTO-LIGHT.TTF");

            lblDateOfRequestvalue.setText(cursor.getString(cursor.getColumnIndex("added_on")));
            lblDateOfRequestvalue.setTypeface(font);
            lblDateOfRequestvalue.setTextSize(16f);

            lblReasonValue.setText(cursor.getString(cursor.getColumnIndex("reason")));
            lblReasonValue.setTypeface(font);
            lblReasonValue.setTextSize(16f);

            String status = cursor.getString(cursor.getColumnIndex("status"));

            // Status codes map as follows: "1" is Pending in gray with both detail blocks hidden,
            // "2" is Approved in green with approved_date shown, and "3" is Rejected in red with
            // reject_reason shown. Each branch sets the visibility of both blocks because list
            // item views are recycled between rows.
            if (status.equals("1"))
            {
                lblStatusvalue.setText("Pending");
                lblStatusvalue.setTypeface(font);
                lblStatusvalue.setTextSize(16f);
                lblStatusvalue.setTextColor(Color.GRAY);

                llApproved.setVisibility(View.GONE);
                llRejected.setVisibility(View.GONE);

                lblAppointmentvalue.setVisibility(View.GONE);
                lblRejectedvalue.setVisibility(View.GONE);


            } else if (status.equals("2"))
            {
                lblStatusvalue.setText("Approved");
                lblStatusvalue.setTypeface(font);
                lblStatusvalue.setTextSize(16f);
                lblStatusvalue.setTextColor(Color.GREEN);

                llApproved.setVisibility(View.VISIBLE);
                llRejected.setVisibility(View.GONE);

                lblAppointmentvalue.setText(cursor.getString(cursor.getColumnIndex("approved_date")));
                lblAppointmentvalue.setTypeface(font);
                lblAppointmentvalue.setTextSize(16f);

                lblAppointmentvalue.setVisibility(View.VISIBLE);
                lblRejectedvalue.setVisibility(View.GONE);


            } else if (status.equals("3"))
            {
                lblStatusvalue.setText("Rejected");
                lblStatusvalue.setTypeface(font);
                lblStatusvalue.setTextSize(16f);
                lblStatusvalue.setTextColor(Color.RED);

                llRejected.setVisibility(View.VISIBLE);
                llApproved.setVisibility(View.GONE);

                lblRejectedvalue.setText(cursor.getString(cursor.getColumnIndex("reject_reason")));
                lblRejectedvalue.setTypeface(font);
                lblRejectedvalue.setTextSize(16f);

                lblAppointmentvalue.setVisibility(View.GONE);
                lblRejectedvalue.setVisibility(View.VISIBLE);

            }
        }
    }


    /**
     * Shows a wait dialog, fetches the data on a background thread, then binds the list from the
     * local table on the UI thread.
     */
    public class getHealthCheckStatusFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so the user waits until
            // onPostExecute dismisses it.
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getHealthCheckStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }

            // The task can finish after the fragment has been detached. In that case getActivity
            // and getResources are unusable, so nothing is bound.
            if (isAdded()) {
                Cursor cur = db.rawQuery("SELECT * FROM HealthCheck", null);
                // When rows exist, the cursor is handed to the adapter and stays open for the
                // list. Only the empty cursor is closed here.
                if (cur.getCount() != 0) {
                    MyAdapter adapter = new MyAdapter(getActivity(), cur);
                    listHealthCheck.setAdapter(adapter);
                    InnerLayout.setVisibility(View.VISIBLE);
                } else {
                    cur.close();
                    InnerLayout.setVisibility(View.GONE);
                    cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.no_records));
                }
            }

        }


    }
}
