/*
 * Lists the substitution assignments made under the logged-in supervisor, using a local SQLite
 * table as a cache between the server and the screen. On creation, and on each pull-to-refresh
 * while online, an AsyncTask downloads the history on a background thread, replaces the
 * AllotedTeacher table and then redraws every cached row as a card. Typing in the search box
 * queries the same table by teacher name and redraws only the matching cards, so search works on
 * whatever the last successful download stored. The database handle and the CommonClass helper are
 * static, shared by every instance and reassigned in each onCreateView.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.ProgressDialog;
import android.content.ContentValues;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class SubstitutionHistoryFragmentSup extends Fragment {
    DatabaseAdapter AlhDa;
    /**
     * Because this field is static, the last instance to run onCreateView owns the handle that all
     * instances use. It is opened writable because the download both deletes and inserts rows.
     */
    static SQLiteDatabase AlhDb;
    SwipeRefreshLayout pullToRefresh;
    LinearLayout containerlayer;
    static CommonClass cc;
    /**
     * llDetails wraps the card list and llNoRecords holds the empty message. After each full
     * redraw or search, one is shown and the other hidden.
     */
    LinearLayout llDetails, llNoRecords;
    EditText seachEdit;

    public SubstitutionHistoryFragmentSup() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AlhDa = new DatabaseAdapter(getActivity());
        AlhDb = AlhDa.getWritableDatabase();
        cc = new CommonClass(getActivity());
        View view = inflater.inflate(R.layout.sustitution_history, container, false);
        containerlayer = (LinearLayout) view.findViewById(R.id.containerlayer);
        llDetails = (LinearLayout) view.findViewById(R.id.llDetailsInSustitutionHistorySup);
        llNoRecords = (LinearLayout) view.findViewById(R.id.llNoRecordsInSustitutionHistorySup);

        seachEdit = (EditText) view.findViewById(R.id.seachteachersub);
        pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        // The first load starts only when online. Offline, rows already cached are not drawn until
        // a search is typed or a later download finishes.
        if (cc.isOnline()) {
            new GetAllotedSubtitutionsfromServer().execute();
        } else {
            cc.showAlertForInternet();
        }

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (cc.isOnline()) {
                    new GetAllotedSubtitutionsfromServer().execute();
                } else {
                    cc.showAlertForInternet();
                }
                // The spinner is stopped as soon as the task is launched. From then on, progress
                // is shown by the task's own dialog.
                pullToRefresh.setRefreshing(false);
            }
        });
        seachEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String seachText = s.toString();
                // search text is bound as a parameter, not concatenated into the SQL
                String SelectNotificatuonQuery = "SELECT * FROM AllotedTeacher WHERE teacher_name LIKE ? ORDER BY sub_id Desc";
                // SQLite LIKE ignores case for ASCII letters, so a lowercase name still matches.
                // An empty box gives the pattern %%, which matches every row with a teacher name,
                // so clearing the search lists everything again. That list lacks the
                // capitalisation that inflateIntoLayout applies.
                Cursor yr = AlhDb.rawQuery(SelectNotificatuonQuery, new String[]{"%" + seachText + "%"});
                // inflateSeperateIntoLayout does not change visibility itself, so both outcomes
                // toggle it here.
                if (yr.getCount() != 0) {
                    inflateSeperateIntoLayout(yr);
                    llDetails.setVisibility(View.VISIBLE);
                    llNoRecords.setVisibility(View.GONE);
                } else {
                    llDetails.setVisibility(View.GONE);
                    llNoRecords.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }


    /**
     * Runs on the AsyncTask's background thread. It calls the substitution history endpoint for
     * the employee id held in PrefManager and mirrors result_arr into AllotedTeacher. A null reply
     * only logs a message. A reply whose responsecode is not "1" leaves the old cache untouched,
     * since the table is cleared only after that code is seen. Every exception is caught and
     * printed, so the task never sees a failure.
     */
    private void getSubstitutionAlloted() {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            PrefManager pf = new PrefManager(getContext());
            String jstr = sh.makeServiceCall(Config.ip + "ClassRoutine_api/substitutionHistory/supervisor_id/" + pf.getEmp_id(), 1);
            if (jstr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jstr);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        // The table is cleared before the loop. If a JSONException stops the loop
                        // partway, the table holds only the rows inserted up to that point.
                        AlhDb.delete("AllotedTeacher", null, null);
                        JSONArray jallraay = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < jallraay.length(); i++) {
                            JSONObject jo = jallraay.getJSONObject(i);
                            ContentValues allottedCV = new ContentValues();
                            allottedCV.put("sub_id", jo.getString("sub_id"));
                            allottedCV.put("teacher_id", jo.getString("teacher_id"));
                            allottedCV.put("date", jo.getString("date"));
                            allottedCV.put("day", jo.getString("day"));
                            allottedCV.put("class_routine_id", jo.getString("class_routine_id"));
                            allottedCV.put("assigned_teacher_id", jo.getString("assigned_teacher_id"));
                            allottedCV.put("assigned_by", jo.getString("assigned_by"));
                            allottedCV.put("updated_on", jo.getString("updated_on"));
                            allottedCV.put("status", jo.getString("status"));
                            // Times are stored only when time_start is present and not the text
                            // "null". Otherwise Start_Time and End_Time are left out of the
                            // insert, and the card code skips the time label when it reads null.
                            if (jo.getString("time_start") != null && !jo.getString("time_start").equals("null")) {
                                // Hour and minute arrive as separate numeric strings and are
                                // zero-padded into HH:mm. For example, time_start "9" and
                                // time_start_min "5" give "09:05". A non-numeric value throws
                                // NumberFormatException, which the outer catch absorbs, ending the
                                // import at that row.
                                String startTime = String.format("%02d", Integer.parseInt(jo.getString("time_start"))) + ":" + String.format("%02d", Integer.parseInt(jo.getString("time_start_min")));
                                String endTime = String.format("%02d", Integer.parseInt(jo.getString("time_end"))) + ":" + String.format("%02d", Integer.parseInt(jo.getString("time_end_min")));
                                allottedCV.put("Start_Time", startTime);
                                allottedCV.put("End_Time", endTime);
                            }

                            allottedCV.put("teacher_name", jo.getString("teacher_name"));
                            allottedCV.put("assigned_teacher_name", jo.getString("assigned_teacher_name"));
                            AlhDb.insert("AllotedTeacher", null, allottedCV);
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
     * Wraps getSubstitutionAlloted so the network call runs off the main thread. A non-cancelable
     * progress dialog covers the screen meanwhile, and the redraw then runs on the main thread in
     * onPostExecute.
     */
    public class GetAllotedSubtitutionsfromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.get_alloted_teacher), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getSubstitutionAlloted();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // The dialog is dismissed first in every case. The redraw is skipped if the fragment
            // is no longer attached, since inflateIntoLayout needs resources and a layout inflater
            // from its host.
            if (!isAdded()) return;
            inflateIntoLayout();
        }

    }

    /**
     * Clears the old cards and rebuilds the list from the whole AllotedTeacher table, ordered by
     * sub_id descending, with one substitute_history_card per row. Day, names and status pass
     * through cc.getFirstLetterCaptial before display.
     */
    public void inflateIntoLayout() {
        containerlayer.removeAllViews();

        String selectAllottedQuery = "SELECT * FROM AllotedTeacher ORDER BY sub_id Desc";
        Cursor yr = AlhDb.rawQuery(selectAllottedQuery, null);
        if (yr.getCount() != 0) {
            yr.moveToFirst();
            do {
                // Each card is inflated without a parent and appended to containerlayer, so the
                // cards keep the cursor's order.
                View cv = getLayoutInflater().inflate(R.layout.substitute_history_card, null);
                TextView tvdate = (TextView) cv.findViewById(R.id.datetextv);
                TextView tvday = (TextView) cv.findViewById(R.id.daytextv);
                TextView tvtime = (TextView) cv.findViewById(R.id.timetextv);
                TextView tvteachername = (TextView) cv.findViewById(R.id.tnametv);
                TextView tvassignedteacher = (TextView) cv.findViewById(R.id.tatv);
                TextView tvstatus = (TextView) cv.findViewById(R.id.stattv);
                String date = yr.getString(yr.getColumnIndex("date"));
                String day = cc.getFirstLetterCaptial(yr.getString(yr.getColumnIndex("day")));
                String from_time = yr.getString(yr.getColumnIndex("Start_Time"));
                String to_time = yr.getString(yr.getColumnIndex("End_Time"));
                String teacher_name = cc.getFirstLetterCaptial(yr.getString(yr.getColumnIndex("teacher_name")));
                String teacher_assigned = cc.getFirstLetterCaptial(yr.getString(yr.getColumnIndex("assigned_teacher_name")));
                String status = cc.getFirstLetterCaptial(yr.getString(yr.getColumnIndex("status")));
                // A null or literal "null" Start_Time leaves the time label as the layout defines
                // it.
                if (from_time != null && !from_time.equals("null")) {
                    String from_time12 = "";
                    String to_time12 = "";
                    try {
                        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                        SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                        // HH:mm text is parsed and re-formatted as 12-hour time with an English
                        // AM/PM marker, so "14:30" becomes "02:30PM". Both parses run before
                        // either format call. If either parse fails, both strings stay empty and
                        // the label shows just "-".
                        SimpleDateFormat displayFormat1 = new SimpleDateFormat("hh:mma", Locale.ENGLISH);
                        SimpleDateFormat parseFormat1 = new SimpleDateFormat("hh:mma", Locale.ENGLISH);
                        Date date1 = displayFormat.parse(from_time);
                        Date date2 = parseFormat.parse(to_time);
                        from_time12 = String.valueOf(displayFormat1.format(date1));
                        to_time12 = String.valueOf(parseFormat1.format(date2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvtime.setText(from_time12 + "-" + to_time12);
                }
                tvdate.setText(date);
                tvday.setText(day);
                tvteachername.setText(teacher_name);
                tvassignedteacher.setText(teacher_assigned);
                // Status "1" shows the assigned label in the teachLeave colour. Any other value
                // shows the revoked label in green.
                if (status.equals("1")) {
                    tvstatus.setText(getResources().getString(R.string.teacher_assigned));
                    tvstatus.setTextColor(getResources().getColor(R.color.teachLeave));
                } else {
                    tvstatus.setText(getResources().getString(R.string.revked));
                    tvstatus.setTextColor(getResources().getColor(R.color.green));
                }

                containerlayer.addView(cv);
            } while (yr.moveToNext());
            // Visibility is set only after every card is added. An empty table hides the card area
            // and shows the no-records view instead.
            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
        } else {
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the rows of a cursor produced by the search query, clearing previous cards first.
     * Unlike inflateIntoLayout, it shows day, names and status exactly as stored. It leaves the
     * visibility of llDetails and llNoRecords to the caller.
     */
    public void inflateSeperateIntoLayout(Cursor yr) {
        containerlayer.removeAllViews();
        if (yr.getCount() != 0) {
            yr.moveToFirst();
            do {
                View cv = getLayoutInflater().inflate(R.layout.substitute_history_card, null);

                TextView tvdate = (TextView) cv.findViewById(R.id.datetextv);
                TextView tvday = (TextView) cv.findViewById(R.id.daytextv);
                TextView tvtime = (TextView) cv.findViewById(R.id.timetextv);
                TextView tvteachername = (TextView) cv.findViewById(R.id.tnametv);
                TextView tvassignedteacher = (TextView) cv.findViewById(R.id.tatv);
                TextView tvstatus = (TextView) cv.findViewById(R.id.stattv);
                String date = yr.getString(yr.getColumnIndex("date"));
                String day = yr.getString(yr.getColumnIndex("day"));
                String from_time = yr.getString(yr.getColumnIndex("Start_Time"));
                String to_time = yr.getString(yr.getColumnIndex("End_Time"));
                String teacher_name = yr.getString(yr.getColumnIndex("teacher_name"));
                String teacher_assigned = yr.getString(yr.getColumnIndex("assigned_teacher_name"));
                String status = yr.getString(yr.getColumnIndex("status"));
                if (from_time != null && !from_time.equals("null")) {
                    String from_time12 = "";
                    String to_time12 = "";
                    try {
                        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                        SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                        SimpleDateFormat displayFormat1 = new SimpleDateFormat("hh:mma", Locale.ENGLISH);
                        SimpleDateFormat parseFormat1 = new SimpleDateFormat("hh:mma", Locale.ENGLISH);
                        Date date1 = displayFormat.parse(from_time);
                        Date date2 = parseFormat.parse(to_time);
                        from_time12 = String.valueOf(displayFormat1.format(date1));
                        to_time12 = String.valueOf(parseFormat1.format(date2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvtime.setText(from_time12 + "-" + to_time12);
                }
                tvdate.setText(date);
                tvday.setText(day);
                tvteachername.setText(teacher_name);
                tvassignedteacher.setText(teacher_assigned);
                // Uses the same status mapping as the full list: "1" means assigned, and
                // everything else means revoked.
                if (status.equals("1")) {
                    tvstatus.setText(getResources().getString(R.string.teacher_assigned));
                    tvstatus.setTextColor(getResources().getColor(R.color.teachLeave));
                } else {
                    tvstatus.setText(getResources().getString(R.string.revked));
                    tvstatus.setTextColor(getResources().getColor(R.color.green));
                }
                containerlayer.addView(cv);

            } while (yr.moveToNext());
        }
    }
}
