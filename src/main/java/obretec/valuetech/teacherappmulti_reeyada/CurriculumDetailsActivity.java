/*
 * Lets a teacher post a daily update for one class-section to the server. On start a background
 * task fetches the teacher's class-sections, replaces the local ClassSection table with them, and
 * then fills the spinner from that table. Picking a spinner label looks its ids back up in the
 * same table. Submitting checks the text and the selection, posts the update off the main thread,
 * and reports the server's responsecode in a toast. The database handle opened in onCreate is
 * closed in onDestroy, so the class-loading task checks that it is still open before filling the
 * spinner.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class CurriculumDetailsActivity extends Activity {

    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;

    /**
     * response carries the responsecode from AddCurriculum on the worker thread to onPostExecute
     * on the main thread, where "1" means success.
     */
    EditText edtTodaysUpdate;Spinner spnClasses;String response="";
    Button btnSubmit;
    ImageView btnView;
    /**
     * Class_Id and section_id are set by the spinner listener and read by AddCurriculum. They
     * start empty and become null when a label matches no ClassSection row.
     */
    String strTodaysUpdate,strClass,Class_Id="",section_id="";Button btnSelectDate;
    /**
     * year, month and day hold the date captured in onCreate. The month is zero-based, as Calendar
     * returns it.
     */
    private int year;
    private int month;
    private int day;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_curriculum_details);
        dbh=new DatabaseAdapter(this);

        // The same handle serves the reads, the delete and the inserts on ClassSection, and it is
        // closed in onDestroy.
        db=dbh.getWritableDatabase();
        cc=new CommonClass(this);

        edtTodaysUpdate=(EditText)findViewById(R.id.edtCurTitle);

        spnClasses=(Spinner)findViewById(R.id.spnClassesInCur);
        btnSubmit=(Button)findViewById(R.id.btnSubmitInCur);
        btnView=(ImageView)findViewById(R.id.btnViewInCurriculum);


        //get current date
        final Calendar cal = Calendar.getInstance();
        // Today's date is captured once here. It is the date picker's initial selection and the
        // date AddCurriculum posts, since this layout has no date button.
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
        // Opens the list of posted updates and finishes this screen. CurriculumViewActivity's back
        // handler then starts a fresh instance of this one.
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i=new Intent(CurriculumDetailsActivity.this, CurriculumViewActivity.class);
                startActivity(i);
                finish();
            }
        });

        Typeface title = Typeface
                .createFromAsset(getAssets(), "fonts/ADAM.CG PRO.OTF");
        btnSubmit.setTypeface(title);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strTodaysUpdate=edtTodaysUpdate.getText().toString();
                // The spinner has no items until the class list has loaded, and without this check
                // toString would be called on null.
                if (spnClasses.getSelectedItem() == null) {
                    return;
                }
                strClass=spnClasses.getSelectedItem().toString();
                // An empty update, or a selection equal to the literal "--Select Class--", only
                // shows a toast. Anything else starts the upload with the ids the spinner listener
                // last resolved.
                if(strTodaysUpdate.length()==0 || strClass.equalsIgnoreCase("--Select Class--"))
                    Toast.makeText(CurriculumDetailsActivity.this,getResources().getString(R.string.empty_fields),Toast.LENGTH_SHORT).show();
                else
                {
                    //write data to server
                    new AddCurriculumToServer().execute();
                }
            }
        });

        // load classes
        new getClassesFromServer().execute();


        //font for the classes spinner
        Typeface tfRobo = Typeface
                .createFromAsset(getAssets(), "fonts/ROBOTO-LIGHT.TTF");
        //to set classes spinner

        spnClasses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo,
                        Typeface.BOLD);
                ((TextView) arg0.getChildAt(0)).setTextColor(getResources()
                        .getColor(R.color.textColor));
                // Child 0 is the view showing the current choice, so it is restyled on every
                // selection. Choosing the placeholder skips the lookup and leaves the ids from the
                // previous choice in place.
                String strClass=spnClasses.getSelectedItem().toString();
                if(strClass.equals(getString(R.string.select_class)))
                {

                }
                else
                {
                    // The spinner label is "class_name-section_name", as joined in populateClass,
                    // and the whole label is matched, so names containing '-' still match a row.
                    Cursor c=db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?",
                            new String[]{strClass});

                    // If several rows produce the same label, the ids of the first row are used.
                    if(c.getCount()!=0)
                    {c.moveToFirst();
                        Class_Id=c.getString(c.getColumnIndex("class_id"));
                        section_id=c.getString(c.getColumnIndex("section_id"));
                    }
                    else
                    {
                        Class_Id=null;section_id=null;
                    }
                    c.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    public class AddCurriculumToServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so it stays until onPostExecute
            // dismisses it.
            authProgressDialog = ProgressDialog.show(CurriculumDetailsActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Any exception is swallowed so that onPostExecute still runs, and the outcome is then
            // decided by response alone.
            try {

                AddCurriculum();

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
            // Clearing response after a success means a later request whose reply cannot be read
            // falls into the failure toast instead of repeating the old success.
            if(response.equals("1"))
            {
                edtTodaysUpdate.setText("");
                Toast.makeText(CurriculumDetailsActivity.this,getResources().getString(R.string.send_success),Toast.LENGTH_SHORT).show();
                response="";

            }
            else
            {
                Toast.makeText(CurriculumDetailsActivity.this,getResources().getString(R.string.failed),Toast.LENGTH_SHORT).show();

            }



        }

    }

    /**
     * Builds a form body from the resolved ids, the typed text and a date, then posts it with
     * cc.sendPostData and keeps the reply's responsecode in response. A null reply, unparsable
     * JSON or a missing responsecode leaves response as it was.
     */
    void AddCurriculum() {

        String responseString=null;

        try{


            String URL="DailyUpdate_api/insertUpdates";
            // When no date button is present, today's date is zero-padded. A zero-based month of 2
            // becomes 03 after the +1, and a day of 7 becomes 07.
            String strDate=btnSelectDate!=null?btnSelectDate.getText().toString():String.format(Locale.ENGLISH,"%04d-%02d-%02d",year,month+1,day);
            // Only the update text and the date are URL-encoded. The ids are appended exactly as
            // held.
            String data="Class_Id="+Class_Id+"&Section_Id="+section_id+"&Todays_Update="+ URLEncoder.encode(strTodaysUpdate)+"&Date="+ URLEncoder.encode(strDate);
            responseString=cc.sendPostData(URL, data);


            if (responseString!= null) {
                try {
                    JSONObject json=new JSONObject(responseString);

                    Log.e("res",responseString);
                    // getString throws JSONException when the key is absent, so response is then
                    // left unchanged.
                    response=json.getString("responsecode");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }	}

        catch(Exception e)
        {
            e.printStackTrace();
        }



    }
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        // The id is ignored, so any requested dialog is a date picker opened at the date captured
        // in onCreate.
        return new DatePickerDialog(this, datePickerListener,
                year, month, day);
    }

    //listener for showing the selected date in the date button
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
    {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            // selectedMonth is zero-based, hence the +1. Parsing with yyyy-M-d accepts the
            // unpadded pieces so they can be reformatted as yyyy-MM-dd, turning a month of 11 and
            // a day of 4 into 11 and 04.
            String sDate=selectedYear+"-"+ (selectedMonth + 1) +"-"+selectedDay;
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
            Date dt=null;
            try {
                dt=originalFormat.parse(sDate);
                System.out.println(dt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String selectedDate=cc.formatDateToString(dt, "yyyy-MM-dd", null);
            btnSelectDate.setText(selectedDate);

        }
    };

    /**
     * The placeholder always sits at position 0. Every other entry is "class_name-section_name",
     * the form the selection listener matches.
     */
    void populateClass()
    {
        // The list is built from whatever ClassSection holds at this moment, so this must run
        // after getClassList has replaced the table. An empty table leaves only the placeholder.
        List<String> classes=new ArrayList<>();
        classes.add(getString(R.string.select_class));
        Cursor c=db.rawQuery("SELECT * FROM ClassSection", null);
        if(c.getCount()!=0)
        {
            c.moveToFirst();
            do{

                classes.add(c.getString(c.getColumnIndex("class_name"))+"-"+c.getString(c.getColumnIndex("section_name")));
            }while(c.moveToNext());
        }
        c.close();
        ArrayAdapter<String> dataAdapter2;
        dataAdapter2 = new ArrayAdapter<String>(CurriculumDetailsActivity.this,
                android.R.layout.simple_spinner_item, classes);
        dataAdapter2
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnClasses.setAdapter(dataAdapter2);
    }

    public  void getClassList()
    {
        Jsonfunctions sh=new Jsonfunctions();
        // Only the first user row's Teacher_Id is used. With no user row, no request is made and
        // ClassSection keeps its old rows.
        String ClassList,URL;Cursor c1=db.rawQuery("SELECT * FROM user", null);
        if(c1.getCount()!=0)
        {
            c1.moveToFirst();
            URL=Config.ip+"Classes_api/classSectionByTeacher/teacher_id/"+c1.getString(c1.getColumnIndex("Teacher_Id"));

            Log.e("URL",URL);
            // This is a blocking network call, so the method is run from getClassesFromServer's
            // doInBackground rather than on the main thread.
            ClassList = sh.makeServiceCall(URL,1);

            if (ClassList!= null) {
                try {
                    JSONObject json=new JSONObject(ClassList);
                    // The old rows are removed only once the reply parses as JSON, but before
                    // responsecode is checked. A reply with any other code therefore leaves the
                    // table empty, while a null or unparsable reply keeps it.
                    db.delete("ClassSection",null,null);
                    if(json.getString("responsecode").equals("1"))
                    {
                        JSONArray jArray = json.getJSONArray("result_arr");

                        // A row missing any of the four keys throws and ends the loop, and the
                        // rows inserted before it stay in the table.
                        for (int i = 0; i < jArray.length(); i++) {


                            JSONObject j1 = jArray.getJSONObject(i);


                            // Insert records to class section table
                            ContentValues cv = new ContentValues();
                            cv.put("section_id", j1.getString("section_id"));
                            cv.put("section_name", j1.getString("section_name"));
                            cv.put("class_id", j1.getString("class_id"));
                            cv.put("class_name", j1.getString("class_name"));

                            db.insert("ClassSection", null, cv);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }

        }
        c1.close();
    }

    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                getClassList();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onDestroy may already have closed the database while the request was running, and
            // populateClass would then query a closed handle.
            if (db.isOpen()) {
                populateClass();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the main screen is started explicitly and this one is
        // finished with a slide animation.
        super.onBackPressed();

        Intent i=new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing here is why the class-loading task checks isOpen before it touches the database.
        db.close();
    }
}
