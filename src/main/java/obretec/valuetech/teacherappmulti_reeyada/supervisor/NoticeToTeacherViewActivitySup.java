/*
 * Shows a supervisor the notices sent to teachers between two chosen dates. The two date buttons
 * open SelectDateFragment, which writes the picked date back onto the button as yyyy-MM-dd text.
 * Submit checks that both dates are set and in order, then getViewHistoryFromServer fetches the
 * history on a background thread. That fetch replaces the rows of the local noticeView table, and
 * the list is then built from that table. The search box re-queries the same table by receiver
 * name on every edit, so filtering never touches the network; the database handle is opened in
 * onCreate and onResume and closed in onPause and onDestroy.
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

public class NoticeToTeacherViewActivitySup extends AppCompatActivity {
    /**
     * The button text doubles as the stored value: it holds the R.string.from_date or
     * R.string.to_date placeholder until a date is picked, and submit compares against that
     * placeholder to detect an unset date.
     */
    static Button fromBtn, toBtn;
    Button viewSubmitBtn;
    static CommonClass cc;
    // 1 = picking the "from" date, otherwise the "to" date
    static int whichDateButton;
    /**
     * fromvalue and tovalue are copied from the button text at submit time and read later on the
     * background thread to build the request URL. response becomes "1" only when the server reply
     * has responsecode "1", and onPostExecute branches on it.
     */
    String fromvalue = "", tovalue = "", response = "";
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    /**
     * Shared by the UI thread (search and list rendering) and the background fetch, which deletes
     * and inserts rows in noticeView.
     */
    SQLiteDatabase noticeViewdb;
    DatabaseAdapter noticeViewDbA;
    RecyclerView recycler_history;
    TextView noticeText;
    EditText searchteacher;
    LinearLayout llDetails, llNoRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_to_teacher_view);
        viewSubmitBtn = (Button) findViewById(R.id.viewSubmitBtn);
        recycler_history = findViewById(R.id.recycler_history);
        searchteacher = (EditText) findViewById(R.id.searchteacher);
        noticeText = (TextView) findViewById(R.id.lblNoticeInNoticeHistorySup);
        llDetails = (LinearLayout) findViewById(R.id.llDetailsInNoticeHistorySup);
        llNoRecords = (LinearLayout) findViewById(R.id.llNoRecordsInNoticeHistorySup);
        noticeViewDbA = new DatabaseAdapter(this);
        noticeViewdb = noticeViewDbA.getWritableDatabase();
        cc = new CommonClass(this);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInNTTV);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow does the same as the system back key: it starts MainActivity and
                // finishes this screen.
                Intent i = new Intent(NoticeToTeacherViewActivitySup.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        fromBtn = (Button) findViewById(R.id.fromBtn);
        toBtn = (Button) findViewById(R.id.toBtn);
        // Both panels stay hidden until the first fetch or search decides whether there are rows
        // to show.
        llDetails.setVisibility(View.GONE);
        llNoRecords.setVisibility(View.GONE);
        fromBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tints the button with the theme colour as the picker opens, replacing the red
                // tint a failed submit may have left.
                fromBtn.setTextColor(getResources().getColor(R.color.themeColor));
                // Read by SelectDateFragment.populateSetDate to decide which button receives the
                // chosen date, so it must be set before the dialog is shown.
                whichDateButton = 1;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getSupportFragmentManager(), "DatePicker");
            }
        });
        toBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toBtn.setTextColor(getResources().getColor(R.color.themeColor));
                whichDateButton = 2;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getSupportFragmentManager(), "DatePicker");
            }
        });
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The notice label leaves this history screen for NoticeToTeacherActivitySup and
                // finishes this one.
                Intent i = new Intent(NoticeToTeacherViewActivitySup.this, NoticeToTeacherActivitySup.class);
                startActivity(i);
                finish();
            }
        });
        viewSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromvalue = fromBtn.getText().toString();
                tovalue = toBtn.getText().toString();

                // A button still showing its placeholder has no date. Only one error is flagged
                // per submit, with the from button checked first. If both are unset, only fromBtn
                // turns red, and toBtn is flagged on the next submit.
                if (fromvalue.equalsIgnoreCase(getResources().getString(R.string.from_date)) || tovalue.equalsIgnoreCase(getResources().getString(R.string.to_date))) {
                    if (fromvalue.equalsIgnoreCase(getResources().getString(R.string.from_date))) {
                        fromBtn.setError(getResources().getString(R.string.date_validation));
                        fromBtn.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        toBtn.setError(getResources().getString(R.string.date_validation));
                        toBtn.setTextColor(getResources().getColor(R.color.red));
                    }
                    Toast.makeText(NoticeToTeacherViewActivitySup.this, getResources().getString(R.string.date_validation), Toast.LENGTH_LONG).show();
                } else {
                    // The button text always comes from populateSetDate in yyyy-MM-dd form, so
                    // this pattern matches it. Picking the same day on both buttons is accepted,
                    // because after() is false for equal dates.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date fromDate = dateFormat.parse(fromvalue);
                        Date toDate = dateFormat.parse(tovalue);
                        if (fromDate.after(toDate)) {
                            toBtn.setError(getResources().getString(R.string.todate_validation));
                            toBtn.setTextColor(getResources().getColor(R.color.red));
                            Toast.makeText(NoticeToTeacherViewActivitySup.this, getResources().getString(R.string.todate_validation), Toast.LENGTH_LONG).show();
                        } else {
                            // Connectivity is checked only here; with no connection the fetch is
                            // not started and the list keeps whatever it showed before.
                            if (cc.isOnline()) {
                                new getViewHistoryFromServer().execute();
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

        searchteacher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text filters the cached rows. Typing "an" matches every
                // receiver_name that contains "an" anywhere, and SQLite's default LIKE ignores
                // ASCII case.
                if (editable.toString().length() > 0) {
                    searchteacher.setBackground(getResources().getDrawable(R.drawable.theme_border));
                    searchteacher.setTextColor(getResources().getColor(R.color.themeColor));
                    String query = editable.toString();
                    // The typed text is passed as a bound argument, so quotes cannot break the
                    // SQL. A typed % or _ still acts as a LIKE wildcard, though.
                    Cursor c = noticeViewdb.rawQuery("SELECT * FROM noticeView WHERE receiver_name LIKE ?", new String[]{"%" + query + "%"});
                    if (c.getCount() != 0) {
                        c.moveToFirst();
                        // Old item views are dropped and a fresh layout manager and adapter are
                        // attached on every keystroke, so the list always reflects this cursor
                        // alone.
                        recycler_history.removeAllViewsInLayout();
                        layoutManager = new LinearLayoutManager(NoticeToTeacherViewActivitySup.this, RecyclerView.VERTICAL, false);
                        recycler_history.setLayoutManager(layoutManager);
                        adapter = new RecyclerAdapter(NoticeToTeacherViewActivitySup.this, c);
                        recycler_history.setAdapter(adapter);
                        llDetails.setVisibility(View.VISIBLE);
                        llNoRecords.setVisibility(View.GONE);
                    } else {
                        llDetails.setVisibility(View.GONE);
                        llNoRecords.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Clearing the box restores the neutral styling and shows every cached row
                    // again, the same view the last fetch produced.
                    searchteacher.setBackground(getResources().getDrawable(R.drawable.chat_border));
                    searchteacher.setTextColor(getResources().getColor(R.color.new_color_3));
                    Cursor c1 = noticeViewdb.rawQuery("SELECT * FROM noticeView", null);
                    if (c1.getCount() != 0) {
                        c1.moveToFirst();
                        recycler_history.removeAllViewsInLayout();
                        layoutManager = new LinearLayoutManager(NoticeToTeacherViewActivitySup.this, RecyclerView.VERTICAL, false);
                        recycler_history.setLayoutManager(layoutManager);
                        adapter = new RecyclerAdapter(NoticeToTeacherViewActivitySup.this, c1);
                        recycler_history.setAdapter(adapter);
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
     * The fragment is static and reaches the activity's widgets only through the static fromBtn,
     * toBtn, cc and whichDateButton fields.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * The picker opens on today's date each time, not on the date already shown on the button.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);

        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, so March arrives as 2 and is passed on as 3.
            populateSetDate(year, month + 1, day);
        }

        public void populateSetDate(int year, int month, int day) {

            // Builds an unpadded string such as year-3-5 and parses it with the matching yyyy-M-d
            // pattern. cc.formatDateToString then renders it with the yyyy-MM-dd pattern, so month
            // 3 and day 5 become 03 and 05, the form that submit parses and the URL carries.
            String selectedDate = year + "-" + month + "-" + day;
            Log.e("Date", selectedDate);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
            Date date = null;
            try {
                date = format.parse(selectedDate);
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String mysqlDate = cc.formatDateToString(date, "yyyy-MM-dd", null);

            // whichDateButton was set by whichever button opened the picker, so the chosen date
            // goes back to that button.
            if (whichDateButton == 1) {
                fromBtn.setText(mysqlDate);
                fromBtn.setTextColor(getResources().getColor(R.color.themeColor));
                fromBtn.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                fromBtn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                fromBtn.setError(null);
            } else {
                toBtn.setText(mysqlDate);
                toBtn.setTextColor(getResources().getColor(R.color.themeColor));
                toBtn.setBackground(getResources().getDrawable(R.drawable.calender_selection));
                toBtn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                toBtn.setError(null);
            }
        }
    }

    /**
     * Runs one fetch. A blocking progress dialog is shown first, the network call and the table
     * rewrite run in doInBackground, and the list is rendered from the table back on the UI
     * thread.
     */
    private class getViewHistoryFromServer extends AsyncTask {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so the user cannot interact with the
            // screen until onPostExecute dismisses it.
            authProgressDialog = ProgressDialog.show(NoticeToTeacherViewActivitySup.this, "", getResources().getString(R.string.gettingdetails), true, false);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Results are returned through the noticeView table and the response field rather than
            // the task's return value.
            getNoticeViewDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }

            // Only a responsecode of "1" renders the table. A responsecode of "1" with an empty
            // result_arr leaves the table empty, which shows the no-records panel and hides the
            // search box. Any other reply, including no reply, ends in the alert below.
            if (response.equals("1")) {
                try {
                    Cursor cursor = noticeViewdb.rawQuery("SELECT * FROM noticeView", null);
                    if (cursor.getCount() != 0) {
                        // Search is offered only when there are cached rows to filter.
                        searchteacher.setVisibility(View.VISIBLE);
                        layoutManager = new LinearLayoutManager(NoticeToTeacherViewActivitySup.this, RecyclerView.VERTICAL, false);
                        recycler_history.setLayoutManager(layoutManager);
                        adapter = new RecyclerAdapter(NoticeToTeacherViewActivitySup.this, cursor);
                        recycler_history.setAdapter(adapter);

                        llDetails.setVisibility(View.VISIBLE);
                        llNoRecords.setVisibility(View.GONE);

                    } else {
                        searchteacher.setVisibility(View.GONE);
                        llDetails.setVisibility(View.GONE);
                        llNoRecords.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    Log.e("Catch", String.valueOf(e));
                }

            } else {
                Log.e("response:", response);
                cc.showAlertWithTitle(getResources().getString(R.string.wentwrong), getResources().getString(R.string.no_records));


            }

        }

    }


    /**
     * Runs on the background thread. It builds a path-style URL from the two dates, the
     * supervisor's emp id from PrefManager and a history_of segment of 1. It then rewrites
     * noticeView from the reply and sets response for onPostExecute.
     */
    private void getNoticeViewDetails() {
        String jsonString = null;
        // Reset first so that a "1" left from an earlier successful fetch cannot make a failed
        // fetch render old rows as new results.
        response = "";
        try {
            PrefManager prf = new PrefManager(getApplicationContext());
            Jsonfunctions jfn = new Jsonfunctions();
            String url = Config.ip + "Notification_api/noticeHistory/from_date/" + fromvalue + "/to_date/" + tovalue + "/supervisor_id/" + prf.getEmp_id() + "/history_of/" + 1;
            jsonString = jfn.makeServiceCall(url, 1);

            if (jsonString != null) {
                try {
                    JSONObject jObj = new JSONObject(jsonString);
                    // The table is cleared once the reply parses as JSON but before responsecode
                    // is checked. Any well-formed reply, even a failure code, therefore empties
                    // the cached list, while unparseable text leaves the old rows in place.
                    noticeViewdb.delete("noticeView", null, null);
                    if (jObj.getString("responsecode").equals("1")) {
                        response = jObj.getString("responsecode");
                        JSONArray result = jObj.getJSONArray("result_arr");
                        int i = 0;

                        // Rows are inserted one by one as they are read. If an element lacks one
                        // of the expected keys, getString throws, the loop stops, and the rows
                        // inserted so far stay in the table.
                        for (i = 0; i < result.length(); i++) {
                            JSONObject course = result.getJSONObject(i);

                            ContentValues values = new ContentValues();
                            // org.json's getString returns the text "null" for a JSON null. A null
                            // or empty value is therefore stored as "-", so every column holds a
                            // non-empty string for the adapter.
                            if (!course.getString("notice_number").equalsIgnoreCase("null") && !course.getString("notice_number").equals("") && course.getString("notice_number") != null) {
                                values.put("notice_number", course.getString("notice_number"));
                            } else {
                                values.put("notice_number", "-");
                            }
                            if (!course.getString("notice").equalsIgnoreCase("null") && !course.getString("notice").equals("") && course.getString("notice") != null) {
                                values.put("notice", course.getString("notice"));
                            } else {
                                values.put("notice", "-");
                            }
                            if (!course.getString("added_on").equalsIgnoreCase("null") && !course.getString("added_on").equals("") && course.getString("added_on") != null) {
                                values.put("added_on", course.getString("added_on"));
                            } else {
                                values.put("added_on", "-");
                            }
                            if (!course.getString("teacher_id").equalsIgnoreCase("null") && !course.getString("teacher_id").equals("") && course.getString("teacher_id") != null) {
                                // The server's teacher_id is stored under the local column name
                                // receiver_id.
                                values.put("receiver_id", course.getString("teacher_id"));
                            } else {
                                values.put("receiver_id", "-");
                            }
                            if (!course.getString("seen_status").equalsIgnoreCase("null") && !course.getString("seen_status").equals("") && course.getString("seen_status") != null) {
                                values.put("seen_status", course.getString("seen_status"));
                            } else {
                                values.put("seen_status", "-");
                            }
                            if (!course.getString("remarks").equalsIgnoreCase("null") && !course.getString("remarks").equals("") && course.getString("remarks") != null) {
                                values.put("remarks", course.getString("remarks"));
                            } else {
                                values.put("remarks", "-");
                            }
                            if (!course.getString("receiver_name").equalsIgnoreCase("null") && !course.getString("receiver_name").equals("") && course.getString("receiver_name") != null) {
                                values.put("receiver_name", course.getString("receiver_name"));
                            } else {
                                values.put("receiver_name", "-");
                            }
                            noticeViewdb.insert("noticeView", null, values);
                            Log.e("noticeView", "DataInserted");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply leaves response empty, so onPostExecute also takes its error branch
                // after this alert.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle), getResources().getString(R.string.plesetryagain));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each noticeView row to a teacher_notice_view_card item. It reads columns by name, so
     * the table must keep the column names written by getNoticeViewDetails.
     */
    public class RecyclerAdapter extends CursorRecyclerViewAdapter<RecyclerAdapter.ViewHolder> {

        public RecyclerAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.teacher_notice_view_card, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final Cursor cursor) {
            String noticeNumber = cursor.getString(cursor.getColumnIndex("notice_number"));
            String notice = cursor.getString(cursor.getColumnIndex("notice"));
            String receiver_name = cursor.getString(cursor.getColumnIndex("receiver_name"));
            String seen_status = cursor.getString(cursor.getColumnIndex("seen_status"));
            String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
            String added_on = cursor.getString(cursor.getColumnIndex("added_on"));

            // added_on is expected in yyyy-MM-dd HH:mm:ss form and is shown as dd MMM yyyy. A "-"
            // placeholder fails to parse, is only logged, and the date view keeps its previous
            // text.
            SimpleDateFormat mysqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat serverDateFormat = new SimpleDateFormat("dd MMM yyyy");

            if (!notice.equalsIgnoreCase("null") || !notice.equalsIgnoreCase("")) {
                holder.notice_value.setText(notice);
            }

            if (!noticeNumber.equalsIgnoreCase("null") || !noticeNumber.equalsIgnoreCase("")) {
                holder.noticenumber_value.setText(noticeNumber);
            }

            if (!receiver_name.equalsIgnoreCase("null") || !receiver_name.equalsIgnoreCase("")) {
                // The stored name is shown through cc.getFirstLetterCaptial rather than as
                // received.
                holder.teacher_name_value.setText(cc.getFirstLetterCaptial(receiver_name));
            }

            if (!remarks.equalsIgnoreCase("null") || !remarks.equalsIgnoreCase("")) {
                holder.remark_value.setText(remarks);
            }

            if (!added_on.equalsIgnoreCase("null") || !added_on.equalsIgnoreCase("")) {
                try {
                    Date date = mysqlDateFormat.parse(added_on);
                    holder.notice_date.setText(serverDateFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            // A seen_status of "1" is shown in red as not seen. Every other value, including the
            // "-" placeholder, is shown in green as seen.
            if (seen_status.equals("1")) {
                holder.seen_stat_value.setText(getResources().getString(R.string.notseen));
                holder.seen_stat_value.setTextColor(getResources().getColor(R.color.red));
            } else {
                holder.seen_stat_value.setText(getResources().getString(R.string.seen));
                holder.seen_stat_value.setTextColor(getResources().getColor(R.color.green));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position as the view type gives every row its own type, so
            // RecyclerView never reuses a holder bound at one position for another position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // The item id is the row position, not a database id, so ids shift whenever the cursor
            // changes.
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView noticenumber_value, teacher_name_value, seen_stat_value, remark_value, notice_value,notice_date;

            /**
             * The views are looked up once per holder, and onBindViewHolder only sets their text
             * and colour.
             */
            public ViewHolder(View v) {
                super(v);

                noticenumber_value = v.findViewById(R.id.noticenumber_value);
                teacher_name_value = v.findViewById(R.id.teacher_name_value);
                seen_stat_value = v.findViewById(R.id.seen_stat_value);
                remark_value = v.findViewById(R.id.remark_value);
                notice_value = v.findViewById(R.id.notice_value);
                notice_date = v.findViewById(R.id.date_value);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handle is valid only while the activity is resumed; onResume opens a new one, so
        // nothing may touch noticeViewdb between onPause and onResume.
        noticeViewdb.close();
        noticeViewDbA.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter and database are created on every resume, replacing the ones closed in
        // onPause, including the first resume right after onCreate.
        noticeViewDbA = new DatabaseAdapter(this);
        noticeViewdb = noticeViewDbA.getWritableDatabase();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle held at destruction; after onPause it has normally already been closed
        // once.
        if (noticeViewdb != null) {
            noticeViewdb.close();
            noticeViewDbA.close();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen in the stack; it starts MainActivity and
        // finishes this one, matching the back arrow.
        super.onBackPressed();
        Intent intent = new Intent(NoticeToTeacherViewActivitySup.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
