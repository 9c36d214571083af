/*
 * Shows the chapter entries of one teaching plan, whose id comes from the launching intent, and
 * lets a supervisor edit entries or approve the plan. GetChapterListFromServer fetches the entries
 * into the local TopicLIst table, and inflateIntolayer builds one card per row plus an approve
 * button. Each card's edit link opens a dialog whose date button starts SelectDateFragment. That
 * fragment reads the static DateGiven, end_date and whichDateButton fields, checks the chosen day
 * against the weekends table filled by GETWORKINGDAY, and writes the result into the static
 * dateBtn. Network calls run in AsyncTask subclasses: the background methods store a response code
 * in an activity field, which onPostExecute then reads.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class TeachPlanVerifyActivitySup extends AppCompatActivity {
    /**
     * Static so the static SelectDateFragment can query the weekends table and format dates
     * without an activity reference; each onCreate replaces all three.
     */
    static DatabaseAdapter databaseAdapter;
    static SQLiteDatabase database;
    static CommonClass commonClass;
    TextView subjectTv,subject_codeTv ;
    LinearLayout contentll;
    /**
     * Today's date as yyyy-MM-dd, set once in onCreate and parsed in inflateIntolayer to decide
     * which rows may still be edited.
     */
    String Today="";

    /**
     * response1 is written by getChapters, respons3 by postUpdate and respons1 by sendApproval,
     * each on a background thread; the matching onPostExecute treats the value "1" as success and
     * anything else as failure.
     */
    String response1="",plan_id="", respons3="",respons1 ="",subject_name="",subject_id="";

    /**
     * Static so SelectDateFragment can change its text; reassigned every time an edit dialog
     * opens, so it refers to the button of the most recently opened dialog.
     */
    static Button dateBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teachplan_verify);
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
        Today = df1.format(currentTime);


        subjectTv=(TextView)findViewById(R.id.subjectTv);
        subject_codeTv=(TextView)findViewById(R.id.subject_codeTv);
        contentll=(LinearLayout)findViewById(R.id.contentll);


        databaseAdapter = new DatabaseAdapter(TeachPlanVerifyActivitySup.this);
        database = databaseAdapter.getWritableDatabase();
        commonClass = new CommonClass(TeachPlanVerifyActivitySup.this);


        // The intent must carry extras with these four keys; end_date goes into a static field so
        // the date picker can use it as its upper bound.
        plan_id=getIntent().getExtras().getString("planid");
        end_date=getIntent().getExtras().getString("end_date");
        subject_name=getIntent().getExtras().getString("subject_name");
        subject_id=getIntent().getExtras().getString("subject_id");


        subjectTv.setText(getResources().getString(R.string.subject)+" "+subject_name);
        subject_codeTv.setText(getResources().getString(R.string.code)+" "+subject_id);

        // The chapter list is fetched only when online; offline, the internet alert is shown and
        // the content area stays empty.
        if(commonClass.isOnline())
        {
            new GetChapterListFromServer().execute();
        }
        else
        {
            commonClass.showAlertForInternet();
        }

        // The weekend list is fetched without a progress dialog and only fills the local table, so
        // a date picked before it finishes is checked against whatever weekends rows the table
        // already holds.
        if(commonClass.isOnline())
        {
            new GETWORKINGDAY().execute();
        }


    }

    /**
     * Runs on the AsyncTask worker thread. It replaces TopicLIst with one row per result_arr entry
     * when the reply's responsecode is "1". Any failure leaves response1 empty, and
     * GetChapterListFromServer then shows the error alert instead of the cards.
     */
    private void getChapters() {
        try
        {

            // Cleared first so a success from an earlier run, such as the reload after an update,
            // cannot be mistaken for this run's result.
            response1="";
            Jsonfunctions jParser = new Jsonfunctions();
            Log.e("TeacherSubject", Config.ip+"Curriculum_api/teacherTeachPlan/plan_id/" + plan_id);
            String jsonStr = jParser.makeServiceCall(Config.ip+"Curriculum_api/teacherTeachPlan/plan_id/" + plan_id, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // The table is emptied as soon as the reply parses as JSON, before the status
                    // check, so a reply whose responsecode is not "1" also leaves TopicLIst empty.
                    database.delete("TopicLIst", null, null);

                    String status = jsonObj.getString("responsecode");
                    if(status.equals("1")) {
                        // Set before the rows are inserted; if a later entry throws JSONException,
                        // response1 is already "1" and the rows inserted so far are still shown.
                        response1= jsonObj.getString("responsecode");

                        JSONArray jsonArray = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject c = jsonArray.getJSONObject(i);

                            ContentValues cv=new ContentValues();

                            // Each entry must carry all five keys, because getString throws on a
                            // missing key and ends the loop at that entry.
                            cv.put("chap_id",c.getString("chap_id"));
                            cv.put("plan_date",c.getString("plan_date"));
                            cv.put("chapter",c.getString("chapter"));
                            cv.put("title",c.getString("title"));
                            cv.put("book_name",c.getString("book_name"));

                            database.insert("TopicLIst",null,cv);
                            Log.e("Inserted Db", "TopicList");
                        }
                    }
                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
            else
            {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Rebuilds the card list from TopicLIst; removing the old views first keeps a reload after an
     * update from duplicating cards. On an empty table nothing is added, not even the approve
     * button.
     */
    private void inflateIntolayer() {
        contentll.removeAllViews();
        Cursor cursor=database.rawQuery("SELECT * FROM TopicLIst",null);
        if(cursor.getCount()!=0)
        {
            cursor.moveToFirst();
            do{
                View child = getLayoutInflater().inflate(R.layout.teachplan_verify_card, null);
                final TextView topicvalue,datevalue,edittv;
                topicvalue=(TextView)child.findViewById(R.id.topicvalue);
                datevalue=(TextView)child.findViewById(R.id.datevalue);
                edittv=(TextView)child.findViewById(R.id.edittv);

                String topictv = cursor.getString(cursor.getColumnIndex("title"));
                String chapter = cursor.getString(cursor.getColumnIndex("chapter"));
                final String bookname = cursor.getString(cursor.getColumnIndex("book_name"));
                final String chapterid = cursor.getString(cursor.getColumnIndex("chap_id"));
                String date = cursor.getString(cursor.getColumnIndex("plan_date"));

                // plan_date is stored as yyyy-MM-dd and shown as "dd MMM" in the default locale;
                // for example, day 5 of March shows as "05 Mar" in an English locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = null;
                try {
                    date1 = dateFormat.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
                String dateString = formatter.format(date1);

                // A second parse of the same plan date, kept as a Date for the comparison in the
                // edit listener.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date2 = null;
                try {
                    date2 = format.parse(date);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Today carries no time of day, so dayOne and date2 both fall at midnight and
                // compareTo compares whole days.
                final SimpleDateFormat fail = new SimpleDateFormat("yyyy-MM-dd");
                Date dayOne = null;
                try {
                    dayOne = fail.parse(Today);

                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Final copies of the row's values so the anonymous click listener can capture the
                // values of this iteration.
                final String finalChapter = chapter;
                final String finalDate = date;
                final Date finalDate1 = date2;
                final Date finalDate2 = dayOne;
                edittv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows dated before today only show a toast. A row dated today or later
                        // opens the edit dialog; for example, a plan one day in the past gives
                        // compareTo < 0 and is refused.
                        if (finalDate1.compareTo(finalDate2) < 0) {

                            System.out.println();
                            Toast.makeText(TeachPlanVerifyActivitySup.this, getResources().getString(R.string.cannot_select_before),Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            AlertDialog.Builder dialogBuilder1 = new AlertDialog.Builder(TeachPlanVerifyActivitySup.this);
                            LayoutInflater inflater1 = getLayoutInflater();
                            View dialogView1 = inflater1.inflate(R.layout.teachplan_verify_edit, null);
                            dialogBuilder1.setView(dialogView1);
                            // Rebinds the shared static button to this dialog's button, so
                            // SelectDateFragment updates the dialog that is open now.
                            dateBtn=(Button) dialogView1.findViewById(R.id.dateBtn);
                            final EditText chaptervalueEd=(EditText)dialogView1.findViewById(R.id.chaptervalueEd);
                            final EditText topicvalueEd=(EditText)dialogView1.findViewById(R.id.topicvalueEd);
                            final Button subBtn=(Button)dialogView1.findViewById(R.id.subBtn);


                            topicvalueEd.setText(topictv);
                            chaptervalueEd.setText(finalChapter);
                            dateBtn.setText(finalDate);
                            // Seeds the picker with this row's current plan date.
                            DateGiven=finalDate;

                            dateBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dateBtn.setError(null);
                                    dateBtn.setTextColor(getResources().getColor(R.color.BtntextColor));
                                    // Turns on the weekend check and button update in
                                    // populateSetDate.
                                    whichDateButton=1;
                                    DialogFragment newFragment = new SelectDateFragment();
                                    newFragment.show(getSupportFragmentManager(), "DatePicker");
                                }
                            });

                            chaptervalueEd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    chaptervalueEd.setError(null);
                                }
                            });
                            topicvalueEd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    topicvalueEd.setError(null);
                                }
                            });
                            subBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String chaptStr=chaptervalueEd.getText().toString();
                                    String topicStr=topicvalueEd.getText().toString();
                                    String date=dateBtn.getText().toString();

                                    // Fields are checked in order: chapter, then topic, then date.
                                    // Only the first failing field gets an error, and the literal
                                    // text "null" counts as empty.
                                    if(chaptStr.equals("")||chaptStr==null||chaptStr.equalsIgnoreCase("null"))
                                    {
                                        chaptervalueEd.setError(getResources().getString(R.string.enter_chapter_name));
                                    }
                                    else if(topicStr.equals("")||topicStr==null||topicStr.equalsIgnoreCase("null"))
                                    {
                                        topicvalueEd.setError(getResources().getString(R.string.enter_topic_name));
                                    }
                                    else if(date.equalsIgnoreCase(getResources().getString(R.string.select_date)))
                                    {
                                        dateBtn.setError(getResources().getString(R.string.select_date));
                                        dateBtn.setTextColor(getResources().getColor(R.color.red));
                                    }
                                    else {
                                        // dialog1 already holds this dialog, because it is
                                        // assigned and shown right after the listeners are
                                        // registered and before any click can happen.
                                        dialog1.dismiss();
                                        // Posts the edited values; on success sendUpdate reloads
                                        // the list, which rebuilds every card.
                                        new sendUpdate(chapterid, date, chaptStr, topicStr, bookname).execute();
                                    }
                                }
                            });


                            dialog1 = dialogBuilder1.create();
                            dialog1.show();
                        }

                    }
                });


                topicvalue.setText(topictv);
                datevalue.setText(dateString);




                contentll.addView(child);

            }while(cursor.moveToNext());
            // Appended after the last card, so it appears only when at least one row exists.
            final View AddBtnlayout = getLayoutInflater().inflate(R.layout.approve_btn, null);
            Button approveBtn=(Button) AddBtnlayout.findViewById(R.id.approveBtn);
            approveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(TeachPlanVerifyActivitySup.this);
                    alertDialog.setTitle(getResources().getString(R.string.alert));
                    alertDialog.setMessage(getResources().getString(R.string.do_need_to_update));
                    // Not cancelable, so only Yes or No closes it; No just closes the dialog.
                    alertDialog.setCancelable(false);
                    alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new SendApprovalToServer().execute();
                        }
                    });
                    alertDialog.create().show();

                }
            });

            contentll.addView(AddBtnlayout);


        }
        // Closed on both the empty and non-empty paths.
        cursor.close();
    }

    /**
     * Runs on the GETWORKINGDAY worker thread. It replaces the weekends table with one row per
     * result_arr entry's "weekends" string; populateSetDate reads only the first row and splits it
     * on commas.
     */
    void getWeakend() {
        try {
            Jsonfunctions jParser = new Jsonfunctions();
            String jsonStr = jParser.makeServiceCall(Config.ip + "Settings_api/listSettings", 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Like TopicLIst, the table is cleared for any reply that parses, before
                    // responsecode is checked.
                    database.delete("weekends", null, null);

                    String status = jsonObj.getString("responsecode");
                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);

                            ContentValues cv = new ContentValues();

                            cv.put("weekends", c.getString("weekends"));


                            database.insert("weekends", null, cv);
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
     * Sends the edited row as a form body, with each value URL-encoded as UTF-8; for example, a
     * topic "A & B" is sent as "A+%26+B". respons3 is cleared first so only this call's reply can
     * mark success.
     */
    private void postUpdate(String chapterid, String date, String chaptStr, String topicStr, String bookname) {
        try
        {
            respons3="";
            String classdata = commonClass.sendPostData("Curriculum_api/updateTeacherPlan", "chap_id="+URLEncoder.encode(chapterid, "UTF-8")+"&plan_date="+URLEncoder.encode(date, "UTF-8")+"&chapter="+URLEncoder.encode(chaptStr, "UTF-8")+"&title="+URLEncoder.encode(topicStr, "UTF-8")+"&book_name="+URLEncoder.encode(bookname, "UTF-8"));
            if (classdata != null) {
                try {
                    JSONObject obj = new JSONObject(classdata);
                    respons3 = obj.getString("responsecode");
                    Log.e("res", respons3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        catch (IOException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the plan id and stores the reply's responsecode in respons1 for SendApprovalToServer
     * to check.
     */
    private void sendApproval() {
        try
        {
            String classdata = commonClass.sendPostData("Curriculum_api/approveTeacherPlan", "plan_id="+plan_id);
            if (classdata != null) {
                try {
                    JSONObject obj = new JSONObject(classdata);
                    respons1 = obj.getString("responsecode");
                    Log.e("res", respons1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        catch (IOException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a non-cancelable progress dialog while getChapters runs, then either builds the cards
     * or shows the error alert. It runs at startup and again after each successful update.
     */
    private class GetChapterListFromServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(TeachPlanVerifyActivitySup.this, "", getResources().getString(R.string.retrive_topic), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            getChapters();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            authProgressDialog.dismiss();
            if(response1.equals("1"))
            {
                inflateIntolayer();
            }
            else
            {
                commonClass.showAlertWithTitle(getResources().getString(R.string.alert),getResources().getString(R.string.wentwrong));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    AlertDialog dialog1;
    /**
     * Static so the static SelectDateFragment can read it; set from the intent in onCreate.
     */
    static String end_date="";
    /**
     * The picker opens on DateGiven, with the earliest selectable moment set to now and the latest
     * to end_date when one is given. The chosen day goes through populateSetDate, which either
     * writes it into dateBtn or rejects it as a weekend.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar.getInstance();
            // DateGiven must hold three dash-separated integers in year-month-day order, as
            // plan_date does; parseInt throws otherwise.
            String[] separated = DateGiven.split("-");
            String d1 = separated[0];
            String d2 = separated[1];
            String d3 = separated[2];

            int YearDate = Integer.parseInt(d1);
            int MonthDate = Integer.parseInt(d2);
            int DayDate = Integer.parseInt(d3);
            final Calendar cal = Calendar.getInstance();
            // DatePickerDialog expects a zero-based month
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, YearDate, MonthDate - 1, DayDate);

            // A null, empty or literal "null" end_date means the picker has no upper bound.
            if(end_date!=null&&!end_date.equals("")&&!end_date.equalsIgnoreCase("null")) {
                DateFormat inputdformatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date date1 = null;
                try {
                    date1 = inputdformatter.parse(end_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dpd.getDatePicker().setMaxDate(date1.getTime());
            }
            // Setting the minimum to the current time blocks past days, matching the rule in the
            // edit link that refuses past plan dates.
            dpd.getDatePicker().setMinDate(cal.getTimeInMillis());
            return dpd;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker reports zero-based months, so adding one turns March's 2 back into 3.
            populateSetDate(year, month+1, day);
        }

        /**
         * Builds an unpadded year-month-day string, parses it with yyyy-M-d, then passes the Date
         * to commonClass.formatDateToString with pattern yyyy-MM-dd. The result is parsed back and
         * its English weekday name is compared with each comma-separated entry of the first
         * weekends row.
         */
        public void populateSetDate(int year, int month, int day) {
            String joindate = year + "-" + month + "-" + day;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

            Date date = null;
            try {
                date = sdf.parse(joindate);
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String Selectedate= commonClass.formatDateToString(date, "yyyy-MM-dd", null);

            // Cleared when any weekend entry matches, which keeps the chosen date from being
            // written into the button.
            boolean goB=true;
            Cursor cursor=database.rawQuery("SELECT * FROM weekends",null);
            // The weekend check and the button update only run when whichDateButton is 1, which the
            // date button's click handler sets before it shows this fragment.
            if(whichDateButton==1)
            {
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date date1 = null;
                try {
                    date1 = sdf1.parse(Selectedate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // "EEEE" with Locale.ENGLISH gives full English weekday names such as "Friday";
                // they are compared ignoring case, so "friday" in the settings also matches.
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.ENGLISH);

                String dayoftheweek=simpleDateformat.format(date1);
                // With no weekends rows every date is accepted.
                if(cursor.getCount()!=0)
                {
                    cursor.moveToFirst();
                    String valueInStrings=cursor.getString(cursor.getColumnIndex("weekends"));
                    String[] separated = valueInStrings.split(",");
                    for(int i=0;i<separated.length;i++)
                    {
                        if(dayoftheweek.equalsIgnoreCase(separated[i]))
                        {
                            commonClass.showAlertWithTitle(getResources().getString(R.string.alert),getResources().getString(R.string.non_working_day));
                            goB=false;
                            // Resetting the text to the select_date placeholder makes subBtn
                            // refuse to submit until another day is picked.
                            dateBtn.setText(getResources().getString(R.string.select_date));
                        }
                    }
                }
                if(goB)
                {

                    dateBtn.setText(Selectedate);
                    dateBtn.setTextColor(getResources().getColor(R.color.BtntextColor));

                }
                cursor.close();
            }
        }
    }
    /**
     * The plan date of the row being edited, set before the picker is shown; onCreateDialog splits
     * it into year, month and day.
     */
    static String DateGiven="";
    /**
     * Set to 1 by the date button; populateSetDate only checks weekends and updates the button
     * when it is 1.
     */
    static int whichDateButton;
    /**
     * Runs getWeakend off the main thread; the pre and post hooks are empty, so no progress is
     * shown and no result is reported.
     */
    public class GETWORKINGDAY extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                getWeakend();

            }

            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }
    /**
     * Keeps the five edited values from the dialog for the background post. On success it shows a
     * toast and refetches the plan; on failure only the wentwrong toast appears.
     */
    private class sendUpdate extends AsyncTask {
        ProgressDialog authProgressDialog;

        String chaptId="",selectDate="",chapt="",topic="",book="";

        public sendUpdate(String chapterid, String date, String chaptStr, String topicStr, String bookname) {
            this.chaptId=chapterid;
            this.selectDate=date;
            this.chapt=chaptStr;
            this.topic=topicStr;
            this.book=bookname;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(TeachPlanVerifyActivitySup.this, "", getResources().getString(R.string.updating_changes), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            postUpdate(chaptId,selectDate,chapt,topic,book);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            authProgressDialog.dismiss();
            // respons3 is "1" only when postUpdate parsed a reply whose responsecode was "1".
            if(respons3.equals("1"))
            {
                Toast.makeText(TeachPlanVerifyActivitySup.this, getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
                new GetChapterListFromServer().execute();
            }
            else
            {
                Toast.makeText(TeachPlanVerifyActivitySup.this,getResources().getString(R.string.wentwrong),Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Posts the approval behind a non-cancelable progress dialog. On success it sets the shared
     * Config.update flag, shows a toast and closes the activity; on failure the activity stays
     * open with an error toast.
     */
    private class SendApprovalToServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(TeachPlanVerifyActivitySup.this, "", getResources().getString(R.string.updating_changes), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            sendApproval();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            authProgressDialog.dismiss();
            if(respons1.equals("1"))
            {
                Config.update=true;
                Toast.makeText(TeachPlanVerifyActivitySup.this, getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
                finish();
            }
            else
            {
                Toast.makeText(TeachPlanVerifyActivitySup.this,getResources().getString(R.string.wentwrong),Toast.LENGTH_SHORT).show();
            }
        }
    }

}
