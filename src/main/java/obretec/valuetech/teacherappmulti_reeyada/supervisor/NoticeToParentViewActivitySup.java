/*
 * Lets a supervisor pick a from date and a to date, fetch from the server the history of notices
 * sent to parents in that range, and browse or filter the results. The submit handler checks both
 * dates, then runs getViewHistoryFromServer. Its background step, getNoticeViewDetails, rebuilds
 * the local ParentNoticeView table from the server's records, and onPostExecute then queries that
 * table and binds it to RecyclerAdapter. The search box re-queries the same table by parent name
 * on every edit, so it only ever sees what the last fetch stored. SelectDateFragment writes the
 * chosen date into whichever button opened it, through static fields shared with the activity.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.MainActivity;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.CursorRecyclerViewAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class NoticeToParentViewActivitySup extends AppCompatActivity {
    /**
     * At most one of these panels is shown after a query: llDetails when rows exist, llNoRecords
     * when the query returns none. Both start hidden.
     */
    LinearLayout llDetails, llNoRecords;
    TextView noticeText;
    /**
     * Copied from the button texts on submit, in yyyy-MM-dd form, and put into the request URL as
     * they are.
     */
    String fromvalue = "", tovalue = "";
    /**
     * Handle to the local database that holds ParentNoticeView. It is closed in onPause and
     * replaced in onResume.
     */
    SQLiteDatabase noticeViewdb;
    DatabaseAdapter noticeViewDbA;
    /**
     * Static so that the static SelectDateFragment can reach its date formatter. It is reassigned
     * each time onCreate runs.
     */
    static CommonClass cc;
    /**
     * Static for the same reason: SelectDateFragment writes the picked date straight into these
     * buttons, so they refer to the views of the most recently created instance.
     */
    static Button fromBtnInParentView, toBtnInParentView;
    // Which date button opened the picker: 1 = from date, 2 = to date
    static int whichDateButton;
    Button viewSubmitBtnInParent;
    EditText searchparent;
    RecyclerView recycler_history_parent;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    /**
     * Set to the server's responsecode only when that code equals "1". onPostExecute reads it to
     * choose between showing rows and showing an error alert.
     */
    String response = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_to_parent_view);

        // onResume, which always follows onCreate, opens another handle and overwrites both of
        // these fields.
        noticeViewDbA = new DatabaseAdapter(this);
        noticeViewdb = noticeViewDbA.getWritableDatabase();

        cc = new CommonClass(NoticeToParentViewActivitySup.this);
        fromBtnInParentView = (Button) findViewById(R.id.fromBtnInParentView);
        toBtnInParentView = (Button) findViewById(R.id.toBtnInParentView);
        viewSubmitBtnInParent = (Button) findViewById(R.id.viewSubmitBtnInParent);
        searchparent = (EditText) findViewById(R.id.searchparent);
        recycler_history_parent = (RecyclerView) findViewById(R.id.recycler_history_parent);
        llDetails = (LinearLayout) findViewById(R.id.llDetailsInNoticeHistoryParentSup);
        llNoRecords = (LinearLayout) findViewById(R.id.llNoRecordsInNoticeHistoryParentSup);
        noticeText = (TextView) findViewById(R.id.lblNoticeInNoticeHistoryParentSup);

        // Goes to MainActivity and finishes this screen, the same as onBackPressed does.
        ImageView imgBackInNTPV = (ImageView) findViewById(R.id.imgBackInNTPV);
        imgBackInNTPV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NoticeToParentViewActivitySup.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });


        // Both result panels stay hidden until a fetch or a search decides which one applies.
        llDetails.setVisibility(View.GONE);
        llNoRecords.setVisibility(View.GONE);
        // Tapping the notice label switches to NoticeToParentActivitySup and finishes this screen.
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentNot = new Intent(NoticeToParentViewActivitySup.this, NoticeToParentActivitySup.class);
                startActivity(intentNot);
                finish();
            }
        });

        fromBtnInParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the colour clears any red left by a failed validation. whichDateButton
                // tells the shared fragment which button to fill.
                fromBtnInParentView.setTextColor(getResources().getColor(R.color.themeColor));
                whichDateButton = 1;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getSupportFragmentManager(), "DatePicker");
            }
        });
        toBtnInParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toBtnInParentView.setTextColor(getResources().getColor(R.color.themeColor));
                whichDateButton = 2;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        viewSubmitBtnInParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a date is picked, the buttons still show the from_date and to_date
                // placeholder strings, so comparing against those resources is how an unpicked
                // date is detected.
                fromvalue = fromBtnInParentView.getText().toString();
                tovalue = toBtnInParentView.getText().toString();
                if (!fromvalue.equalsIgnoreCase(getResources().getString(R.string.from_date)) && !tovalue.equalsIgnoreCase(getResources().getString(R.string.to_date))) {
                    // Both texts come from populateSetDate in yyyy-MM-dd form, so they parse here.
                    // after() is strict: equal dates pass and give a one-day range, while a from
                    // date one day later than the to date is rejected with an error on the to
                    // button.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        if (sdf.parse(fromvalue).after(sdf.parse(tovalue))) {
                            toBtnInParentView.setError(getResources().getString(R.string.todate_validation));
                            toBtnInParentView.setTextColor(getResources().getColor(R.color.red));
                            Toast.makeText(NoticeToParentViewActivitySup.this, getResources().getString(R.string.todate_validation), Toast.LENGTH_LONG).show();
                        } else {
                            // The fetch runs only when the device is online. Otherwise an alert is
                            // shown and the lists stay as they were.
                            if (cc.isOnline()) {
                                new getViewHistoryFromServer().execute();

                            } else {
                                cc.showAlertForInternet();
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // When neither date is picked, only the from button is flagged, because the
                    // from check comes first.
                    if (fromvalue.equalsIgnoreCase(getResources().getString(R.string.from_date))) {
                        fromBtnInParentView.setError(getResources().getString(R.string.date_validation));
                        fromBtnInParentView.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        toBtnInParentView.setError(getResources().getString(R.string.date_validation));
                        toBtnInParentView.setTextColor(getResources().getColor(R.color.red));
                    }
                    Toast.makeText(NoticeToParentViewActivitySup.this, getResources().getString(R.string.date_validation), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Filters the rows stored by the last fetch on every edit; nothing here contacts the
        // server.
        searchparent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    searchparent.setBackground(getResources().getDrawable(R.drawable.theme_border));
                    searchparent.setTextColor(getResources().getColor(R.color.themeColor));
                    Cursor searchCursor;
                    String text = s.toString();
                    // The typed text is bound as a parameter rather than pasted into the SQL.
                    // Wrapping it in % matches it anywhere in the name, e.g. typing ab matches
                    // both Abc and Cab, since SQLite LIKE ignores ASCII case.
                    String selectQuery = "SELECT * FROM ParentNoticeView WHERE parent_name LIKE ?";
                    searchCursor = noticeViewdb.rawQuery(selectQuery, new String[]{"%" + text + "%"});
                    if (searchCursor.getCount() != 0) {
                        // A new layout manager and a new adapter are built for each result, rather
                        // than swapping the cursor on the existing adapter.
                        recycler_history_parent.removeAllViewsInLayout();
                        layoutManager = new LinearLayoutManager(NoticeToParentViewActivitySup.this, LinearLayoutManager.VERTICAL, false);
                        recycler_history_parent.setLayoutManager(layoutManager);
                        adapter = new RecyclerAdapter(NoticeToParentViewActivitySup.this, searchCursor);
                        recycler_history_parent.setAdapter(adapter);
                        llDetails.setVisibility(View.VISIBLE);
                        llNoRecords.setVisibility(View.GONE);
                    } else {
                        llDetails.setVisibility(View.GONE);
                        llNoRecords.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An emptied box restores the normal styling and lists every stored row again.
                    searchparent.setBackground(getResources().getDrawable(R.drawable.chat_border));
                    searchparent.setTextColor(getResources().getColor(R.color.new_color_3));
                    Cursor cursor;
                    cursor = noticeViewdb.rawQuery("SELECT * FROM ParentNoticeView", null);
                    if (cursor.getCount() != 0) {
                        recycler_history_parent.removeAllViewsInLayout();
                        layoutManager = new LinearLayoutManager(NoticeToParentViewActivitySup.this, LinearLayoutManager.VERTICAL, false);
                        recycler_history_parent.setLayoutManager(layoutManager);
                        adapter = new RecyclerAdapter(NoticeToParentViewActivitySup.this, cursor);
                        recycler_history_parent.setAdapter(adapter);
                        llDetails.setVisibility(View.VISIBLE);
                        llNoRecords.setVisibility(View.GONE);
                    } else {
                        llDetails.setVisibility(View.GONE);
                        llNoRecords.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Runs on the background thread of getViewHistoryFromServer. It requests the history for
     * fromvalue to tovalue for the logged-in employee id, then rebuilds ParentNoticeView from
     * result_arr. Every exception is caught and only printed, so onPostExecute decides what to
     * show from response alone.
     */
    private void getNoticeViewDetails() {
        try {
            String url = "";
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            PrefManager prf = new PrefManager(getApplicationContext());
            // The path segments carry the date range and the employee id taken from PrefManager;
            // the date strings are inserted as they are.
            url = Config.ip + "Notification_api/noticeHistory/from_date/" + fromvalue + "/to_date/" + tovalue + "/supervisor_id/" + prf.getEmp_id() + "/history_of/2";
            String result = jsonfunctions.makeServiceCall(url, 1);

            if (result != null) {
                try {
                    JSONObject jsonArrayShift = new JSONObject(result);
                    // The table is emptied as soon as the reply parses as JSON, before
                    // responsecode is checked. A reply with any other code therefore leaves no
                    // rows, and the search box then finds nothing.
                    noticeViewdb.delete("ParentNoticeView", null, null);

                    // Only code "1" stores rows and sets response.
                    if (jsonArrayShift.getString("responsecode").equals("1")) {
                        response = jsonArrayShift.getString("responsecode");
                        JSONArray jsonArray = jsonArrayShift.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            // Each field is stored as given unless it is empty or the text null in
                            // any case; then "-" is stored, so a card never shows a blank.
                            // getString throws JSONException for a missing key, which ends the
                            // loop, and rows inserted before that point stay in the table.
                            if (!obj.getString("notice_number").equals("") && !obj.getString("notice_number").equalsIgnoreCase("null") && obj.getString("notice_number") != null) {
                                cv.put("notice_number", obj.getString("notice_number"));
                            } else {
                                cv.put("notice_number", "-");
                            }
                            if (!obj.getString("notice").equals("") && !obj.getString("notice").equalsIgnoreCase("null") && obj.getString("notice") != null) {
                                cv.put("notice", obj.getString("notice"));
                            } else {
                                cv.put("notice", "-");
                            }
                            if (!obj.getString("added_on").equals("") && !obj.getString("added_on").equalsIgnoreCase("null") && obj.getString("added_on") != null) {
                                cv.put("added_on", obj.getString("added_on"));
                            } else {
                                cv.put("added_on", "-");
                            }
                            // The server's parent_id is kept in the receiver_id column.
                            if (!obj.getString("parent_id").equals("") && !obj.getString("parent_id").equalsIgnoreCase("null") && obj.getString("parent_id") != null) {
                                cv.put("receiver_id", obj.getString("parent_id"));
                            } else {
                                cv.put("receiver_id", "-");
                            }
                            if (!obj.getString("seen_status").equals("") && !obj.getString("seen_status").equalsIgnoreCase("null") && obj.getString("seen_status") != null) {
                                cv.put("seen_status", obj.getString("seen_status"));
                            } else {
                                cv.put("seen_status", "-");
                            }
                            if (!obj.getString("remarks").equals("") && !obj.getString("remarks").equalsIgnoreCase("null") && obj.getString("remarks") != null) {
                                cv.put("remarks", obj.getString("remarks"));
                            } else {
                                cv.put("remarks", "-");
                            }
                            if (!obj.getString("parent_name").equals("") && !obj.getString("parent_name").equalsIgnoreCase("null") && obj.getString("parent_name") != null) {
                                cv.put("parent_name", obj.getString("parent_name"));
                            } else {
                                cv.put("parent_name", "-");
                            }
                            if (!obj.getString("contact1").equals("") && !obj.getString("contact1").equalsIgnoreCase("null") && obj.getString("contact1") != null) {
                                cv.put("contact1", obj.getString("contact1"));
                            } else {
                                cv.put("contact1", "-");
                            }
                            if (!obj.getString("contact2").equals("") && !obj.getString("contact2").equalsIgnoreCase("null") && obj.getString("contact2") != null) {
                                cv.put("contact2", obj.getString("contact2"));
                            } else {
                                cv.put("contact2", "-");
                            }
                            // optString returns an empty string for a missing key, so an absent
                            // receiver_name becomes "-" instead of ending the loop as the
                            // getString fields would.
                            if (!obj.optString("receiver_name").equals("") && !obj.optString("receiver_name").equalsIgnoreCase("null")) {
                                cv.put("receiver_name", obj.optString("receiver_name"));
                            } else {
                                cv.put("receiver_name", "-");
                            }
                            Log.e("COntact", obj.getString("contact2"));

                            // One insert is made per array element. An empty result_arr leaves the
                            // table empty, which onPostExecute shows as the no-records panel.
                            noticeViewdb.insert("ParentNoticeView", null, cv);
                            Log.e("ParentNoticeView", "DataInserted");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On a null result the delete above is never reached, so the rows from the
                // previous fetch stay in place.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle), getResources().getString(R.string.plesetryagain));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paired with onResume: each pause closes the handle, and the following resume opens a new
     * one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        noticeViewdb.close();
        noticeViewDbA.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh adapter and writable handle replace the ones closed in onPause. The listeners
        // and getNoticeViewDetails read these fields, so they pick up the new handle.
        noticeViewDbA = new DatabaseAdapter(NoticeToParentViewActivitySup.this);
        noticeViewdb = noticeViewDbA.getWritableDatabase();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (noticeViewdb != null) {
            noticeViewdb.close();
            noticeViewDbA.close();
        }
    }


    /**
     * After the default back handling, MainActivity is started and this activity is finished, the
     * same as the back image does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent backintent = new Intent(NoticeToParentViewActivitySup.this, MainActivity.class);
        startActivity(backintent);
        finish();
    }

    /**
     * Binds rows of a ParentNoticeView cursor to parent_notice_view_card. onBindViewHolder reads
     * columns by name, so the cursor must select every column it reads, as each caller's SELECT *
     * does.
     */
    public class RecyclerAdapter extends CursorRecyclerViewAdapter<RecyclerAdapter.ViewHolder> {
        public RecyclerAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor) {
            String parent_noticenumber = cursor.getString(cursor.getColumnIndex("notice_number"));
            String parent_noticetxt = cursor.getString(cursor.getColumnIndex("notice"));
            String student_name = cursor.getString(cursor.getColumnIndex("receiver_name"));
            String parent_seen = cursor.getString(cursor.getColumnIndex("seen_status"));
            String parent_remarks = cursor.getString(cursor.getColumnIndex("remarks"));
            String parent_names = cursor.getString(cursor.getColumnIndex("parent_name"));
            String primary = cursor.getString(cursor.getColumnIndex("contact1"));
            String secondary = cursor.getString(cursor.getColumnIndex("contact2"));

            viewHolder.parent_notice_value.setText(parent_noticetxt);
            viewHolder.parent_noticenumber_value.setText(parent_noticenumber);
            viewHolder.student_name_value.setText(student_name);
            viewHolder.parent_remark_value.setText(parent_remarks);
            viewHolder.parent_name_value.setText(parent_names);
            viewHolder.primary_contact_value.setText(primary);
            viewHolder.secondary_contact_value.setText(secondary);

            // A seen status of "1" is shown as not seen, in red. Every other value, including the
            // "-" placeholder, is shown as seen, in green.
            if (parent_seen.equals("1")) {
                viewHolder.parent_seen_stat_value.setText(getResources().getString(R.string.notseen));
                viewHolder.parent_seen_stat_value.setTextColor(getResources().getColor(R.color.red));
            } else {
                viewHolder.parent_seen_stat_value.setText(getResources().getString(R.string.seen));
                viewHolder.parent_seen_stat_value.setTextColor(getResources().getColor(R.color.green));
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.parent_notice_view_card, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they change whenever a cursor with different rows is set.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position becomes its own view type, so a holder is only ever reused for the
            // same position, and onCreateViewHolder runs at least once per row.
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView parent_noticenumber_value, student_name_value, parent_seen_stat_value, parent_remark_value, parent_notice_value, primary_contact_value, secondary_contact_value, parent_name_value;
            public ViewHolder(View v) {
                super(v);
                parent_noticenumber_value = (TextView) v.findViewById(R.id.parent_noticenumber_value);
                student_name_value = (TextView) v.findViewById(R.id.student_name_value);
                parent_seen_stat_value = (TextView) v.findViewById(R.id.parent_seen_stat_value);
                parent_remark_value = (TextView) v.findViewById(R.id.parent_remark_value);
                parent_notice_value = (TextView) v.findViewById(R.id.parent_notice_value);
                primary_contact_value = (TextView) v.findViewById(R.id.primary_contact_value);
                secondary_contact_value = (TextView) v.findViewById(R.id.secondary_contact_value);
                parent_name_value = (TextView) v.findViewById(R.id.parent_name_value);
            }
        }
    }

    /**
     * Shows a blocking progress dialog, fetches and stores the history off the main thread, then
     * shows the stored rows back on the main thread.
     */
    private class getViewHistoryFromServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so the user waits until
            // onPostExecute dismisses it.
            authProgressDialog = ProgressDialog.show(NoticeToParentViewActivitySup.this, "", getResources().getString(R.string.gettingdetails), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            getNoticeViewDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // On success, the search box is shown only when rows exist, since otherwise there is
            // nothing to filter.
            if (response.equals("1")) {
                try {
                    Cursor cursor;
                    String selectQuery1 = "SELECT * FROM ParentNoticeView";
                    cursor = noticeViewdb.rawQuery(selectQuery1, null);
                    if (cursor.getCount() != 0) {
                        searchparent.setVisibility(View.VISIBLE);
                        layoutManager = new LinearLayoutManager(NoticeToParentViewActivitySup.this, LinearLayoutManager.VERTICAL, false);
                        recycler_history_parent.setLayoutManager(layoutManager);
                        adapter = new RecyclerAdapter(NoticeToParentViewActivitySup.this, cursor);
                        recycler_history_parent.setAdapter(adapter);
                        llDetails.setVisibility(View.VISIBLE);
                        llNoRecords.setVisibility(View.GONE);
                    } else {
                        searchparent.setVisibility(View.GONE);
                        llDetails.setVisibility(View.GONE);
                        llNoRecords.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.e("Catch", String.valueOf(e));
                }
            } else {
                Log.e("response:", response);
                // Reached when response is not "1": a reply with another code, or a failure before
                // response was ever set.
                cc.showAlertWithTitle(getResources().getString(R.string.wentwrong), getResources().getString(R.string.no_records));
            }
        }
    }

    /**
     * Date picker shared by both date buttons. The static whichDateButton field selects which
     * button is written.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * The dialog opens on today's date each time, not on the date already shown on the button.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * DatePickerDialog months run from 0 to 11, so one is added before the text is built.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            populateSetDate(year, month + 1, day);
        }

        public void populateSetDate(int year, int month, int day) {
            // Month and day are unpadded here; e.g. month 3 and day 7 give a string ending in
            // -3-7. Parsing with yyyy-M-d and formatting with yyyy-MM-dd yields one ending in
            // -03-07, the form the submit handler parses and the URL carries.
            String date = year + "-" + month + "-" + day;
            Log.e("Date", date);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d");
            String pattern = "yyyy-MM-dd";

            Date parsedDate = null;
            try {
                parsedDate = formatter.parse(date);
                System.out.println(parsedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Uses the static cc set in onCreate, so the activity must have been created before
            // the dialog reports a date.
            String formatedDate = cc.formatDateToString(parsedDate, pattern, null);
            // Any value other than 1 fills the to button.
            if (whichDateButton == 1) {
                fromBtnInParentView.setText(formatedDate);
                fromBtnInParentView.setTextColor(getResources().getColor(R.color.themeColor));
                fromBtnInParentView.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                fromBtnInParentView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                // Clearing the error removes the marker left by a failed submit.
                fromBtnInParentView.setError(null);
            } else {
                toBtnInParentView.setText(formatedDate);
                toBtnInParentView.setTextColor(getResources().getColor(R.color.themeColor));
                toBtnInParentView.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                toBtnInParentView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                toBtnInParentView.setError(null);
            }
        }
    }
}
