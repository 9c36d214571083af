/*
 * Each time its view is created and the device is online, downloads the signed-in teacher's list
 * behind a blocking progress dialog and replaces the rows of table. It then queries table in the
 * given order, binds the result to the list, and shows the no-records label when there are no
 * rows. The fields table and order and the method url are the points a subclass changes. The copy
 * into SQLite and the display share the db handle opened in onCreateView, and the list's cursor is
 * closed when the view is destroyed.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * Tab 0 of Substitution: the periods the signed-in teacher covers today and later, as allotted by
 * the supervisor (supervisor/Allot_SubstitutionSup). The server list is copied into the table
 * Substitution and the list is filled from it. ViewSubstitutionHistoryFragment is the same screen
 * for past substitutions.
 */
public class ViewStubstitutionFragment extends Fragment {

    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;
    ListView listSubstitution;
    TextView lblNoRecords;
    /**
     * Defaults for this tab; a subclass constructor overwrites both before onCreateView runs, and
     * both are spliced into the SQL text as they are.
     */
    String table = "Substitution", order = "date, Start_Time";

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public ViewStubstitutionFragment() {
    }

    String url() {
        // Locale.ENGLISH keeps the path date in ASCII yyyy-MM-dd form whatever the device
        // language.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        return Config.ip + "ClassRoutine_api/substitutionForTeacher/teacher_id/" + new PrefManager(getActivity()).getEmp_id() + "/date/" + today;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_substitution_fragment, container, false);
        listSubstitution = (ListView) view.findViewById(R.id.listSubstitution);
        lblNoRecords = (TextView) view.findViewById(R.id.lblNoRecordsInSubstitution);
        dbh = new DatabaseAdapter(getActivity());
        db = dbh.getWritableDatabase();
        cc = new CommonClass(getActivity());
        // Offline, nothing is queried, so the list stays empty and the no-records label keeps the
        // visibility set in the layout.
        if (cc.isOnline()) {
            new getSubstitutionFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This class opens the cursor with rawQuery, so it closes the cursor the adapter holds
        // when the view goes away.
        if (listSubstitution != null && listSubstitution.getAdapter() instanceof MyAdapter) {
            Cursor c = ((MyAdapter) listSubstitution.getAdapter()).getCursor();
            if (c != null) {
                c.close();
            }
        }
    }

    void getSubstitution() {
        try {
            String jsonStr = new Jsonfunctions().makeServiceCall(url(), 1);
            if (jsonStr != null) {
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    // Old rows are removed before responsecode is checked, so a reply not coded
                    // "1" leaves the table empty, while a null reply keeps the old rows.
                    db.delete(table, null, null);
                    if (object.getString("responsecode").equals("1")) {
                        JSONArray result = object.getJSONArray("result_arr");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject data = result.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("class_name", data.getString("class_name"));
                            values.put("section_name", data.getString("section_name"));
                            // The server keys are lower case but the columns Start_Time and
                            // End_Time are not, so the names differ between the two sides.
                            values.put("Start_Time", data.getString("start_time"));
                            values.put("End_Time", data.getString("end_time"));
                            values.put("date", data.getString("date"));
                            values.put("day", data.getString("day"));
                            db.insert(table, null, values);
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

    /* "13:30:00" or "13:30" -> "01:30 PM" */
    static String time12(String time) {
        try {
            // The parse reads hours and minutes and ignores any text after them, and
            // Locale.ENGLISH fixes the AM/PM marker; "09:05" gives "09:05 AM" and "00:15" gives
            // "12:15 AM".
            return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new SimpleDateFormat("HH:mm", Locale.ENGLISH).parse(time));
        } catch (Exception e) {
            // Text that cannot be read as a time, such as "abc", is shown unchanged.
            return time;
        }
    }

    private class MyAdapter extends ResourceCursorAdapter {
        public MyAdapter(Context context, Cursor c) {
            // Flag 0 turns off automatic requery; the cursor changes only when onPostExecute
            // builds a new adapter.
            super(context, R.layout.item_substitution_teacher, c, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView lblClass = (TextView) view.findViewById(R.id.lblClassInSubstitution);
            TextView lblDate = (TextView) view.findViewById(R.id.lblDateInSubstitution);
            TextView lblTime = (TextView) view.findViewById(R.id.lblTimeInSubstitution);
            lblClass.setText(cursor.getString(cursor.getColumnIndex("class_name")) + " - " + cursor.getString(cursor.getColumnIndex("section_name")));
            // The day name passes through CommonClass's capitalizer before it is shown.
            lblDate.setText(cursor.getString(cursor.getColumnIndex("date")) + "  " + cc.getFirstLetterCaptial(cursor.getString(cursor.getColumnIndex("day"))));
            lblTime.setText(time12(cursor.getString(cursor.getColumnIndex("Start_Time"))) + " - " + time12(cursor.getString(cursor.getColumnIndex("End_Time"))));
        }
    }

    public class getSubstitutionFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            getSubstitution();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // The task can finish after the fragment is detached, when getActivity() would be
            // null, so nothing is bound then.
            if (isAdded()) {
                // Queried on the main thread after doInBackground has returned, so it sees the
                // table as just rewritten.
                Cursor cur = db.rawQuery("SELECT * FROM " + table + " ORDER BY " + order, null);
                listSubstitution.setAdapter(new MyAdapter(getActivity(), cur));
                lblNoRecords.setVisibility(cur.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
