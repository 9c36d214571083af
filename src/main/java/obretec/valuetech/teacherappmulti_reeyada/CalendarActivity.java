/*
 * Collects an event title and a date picked from a DatePickerDialog, then on submit hands both to
 * cc.sendPostData on a background AsyncTask. The text of the date button doubles as the
 * selected-date state: the picker listener writes a yyyy-MM-dd string into it and the submit
 * handler reads it back. The responsecode of the JSON reply, kept in the shared response field,
 * decides whether the form is cleared with a success toast or a failure toast is shown. A writable
 * database is opened in onCreate and closed in onDestroy, and the delete icon and back navigation
 * replace this screen with other activities.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class CalendarActivity extends Activity {

    Button btnSelectDate, btnSubmit;
    ImageView btnDelete;
    EditText edtTitle;
    private Calendar cal;
    /**
     * Today's date, taken once in onCreate and handed to the picker as its initial date; month is
     * zero-based as Calendar returns it, which is the form DatePickerDialog expects.
     */
    private int day, month, year;
    /**
     * strTitle and strSelectedDate are set by the submit click before the background task reads
     * them; response is written on the worker thread by AddEvents, read in onPostExecute, and
     * cleared only after a success.
     */
    String strSelectedDate, strTitle = "", response = "";
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calendar);
        dbh = new DatabaseAdapter(CalendarActivity.this);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);
        edtTitle = (EditText) findViewById(R.id.edtEventTitle);
        btnSelectDate = (Button) findViewById(R.id.btnSelectDateInEvent);
        btnSubmit = (Button) findViewById(R.id.btnSubmitInEvent);
        btnDelete = (ImageView) findViewById(R.id.btnDelInEvent);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CalendarActivity.this, EventsDeleteActivity.class);
                startActivity(intent);
                finish();
            }
        });
        Typeface lblTypeface = Typeface.createFromAsset(getAssets(), "fonts/ADAM.CG PRO.OTF");
        btnSubmit.setTypeface(lblTypeface);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strTitle = edtTitle.getText().toString();
                strSelectedDate = btnSelectDate.getText().toString();
                // A blank title, or a button still showing the select_date placeholder text (no
                // date picked yet), blocks the submit.
                if (strTitle.length() == 0 || strSelectedDate.equalsIgnoreCase(getResources().getString(R.string.select_date))) {
                    Toast.makeText(CalendarActivity.this, getResources().getString(R.string.empty_fields), Toast.LENGTH_SHORT).show();
                } else {
                    new AddEventsToServer().execute();
                }
            }
        });
        cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
        btnSelectDate.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Routes to onCreateDialog, which ignores the id and always returns the date
                // picker.
                showDialog(0);
            }
        });
    }

    /**
     * Runs on the AsyncTask worker thread. Only the title is URL-encoded, because the date is the
     * yyyy-MM-dd text from the picker. A null reply, a JSON error or any other exception leaves
     * response untouched, so after the reset on each success it stays empty and the caller shows
     * the failure toast.
     */
    void AddEvents() {
        try {
            Jsonfunctions json = new Jsonfunctions();
            String data = "Event_Title=" + URLEncoder.encode(strTitle) +
                    "&Event_Date=" + strSelectedDate;
            String url = cc.sendPostData("Events_api/insert", data);
            if (url != null) {
                try {
                    JSONObject json_object = new JSONObject(url);
                    // getString throws JSONException when the key is absent; the catch below then
                    // leaves response unchanged.
                    response = json_object.getString("responsecode");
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

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // selectedMonth is zero-based, hence the +1; the string is parsed without padding and
            // reformatted as yyyy-MM-dd, so a month index of 0 and a day of 5 come out as 01 and
            // 05.
            String date = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-M-d");
            Date selectedDate = null;

            try {
                selectedDate = parser.parse(date);
                System.out.println(selectedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String selectedDateStr = cc.formatDateToString(selectedDate, "yyyy-MM-dd", null);
            btnSelectDate.setText(selectedDateStr);
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // The activity's managed-dialog mechanism keeps the returned dialog and reuses it on later
        // showDialog calls.
        return new DatePickerDialog(this, datePickerListener, year, month,
                day);
    }

    /**
     * Shows an indeterminate, non-cancelable progress dialog, runs AddEvents off the UI thread,
     * then reads response back on the UI thread.
     */
    public class AddEventsToServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(CalendarActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                AddEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (authProgressDialog != null)
                authProgressDialog.dismiss();
            // Resetting response here keeps a later failed submit from being reported as a
            // success.
            if (response.equals("1")) {
                edtTitle.setText("");
                btnSelectDate.setText("Select Date");
                Toast.makeText(CalendarActivity.this, getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                response = "";
            } else {
                Toast.makeText(CalendarActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (db != null)
            db.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes this activity; MainActivity is then started
        // explicitly with the slide animations.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

}
