/*
 * Lets a teacher choose one of their class-sections and post a text update stamped with today's
 * date. On start, a background task downloads the teacher's class-sections into the local
 * ClassSection table, and the spinner is then filled from that table on the UI thread. Choosing a
 * spinner item looks up its class_id and section_id in the same table and stores them in fields.
 * Submit checks the input, then posts those ids, the text and the date on a background task. That
 * task reports back through the shared response field. One writable database opened in onCreate
 * serves every step and is closed in onDestroy.
 */
package obretec.valuetech.teacherappmulti_reeyada;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class DailyUpdatesActivity extends AppCompatActivity {

    /**
     * Filled by populateClass with the placeholder followed by "class-section" labels.
     */
    Spinner spnClasses;
    EditText edtTodaysUpdate;
    Button btnSubmit;
    ImageView btnView;
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    /**
     * Holds the responsecode from the last successful post. It is written on the background thread
     * and read in onPostExecute.
     */
    String response="";
    String strTodaysUpdate,strClass;
    /**
     * Starts as "" and becomes null when the chosen label has no ClassSection row.
     */
    String Class_Id="";
    String section_id="";
    CommonClass cc;
    /**
     * Today's date as formatted in onCreate, sent with every post.
     */
    String  curDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, so this call stays above it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_curriculum_details);

        ImageView imgBack=(ImageView)findViewById(R.id.imgBackInCurriculum);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(DailyUpdatesActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        dbh=new DatabaseAdapter(this);
        // This single database handle is used by the UI listeners and by the background tasks.
        db=dbh.getWritableDatabase();

        cc=new CommonClass(this);

        edtTodaysUpdate=(EditText)findViewById(R.id.edtCurTitle);
        spnClasses=(Spinner)findViewById(R.id.spnClassesInCur);
        btnSubmit=(Button)findViewById(R.id.btnSubmitInCur);
        btnView=(ImageView)findViewById(R.id.btnViewInCurriculum);

        // Calendar months are zero-based, so 1 is added when the string is built. Day 5 of month
        // index 2 becomes "...-3-5", which the "yyyy-M-d" pattern accepts without zero padding.
        Calendar cal = Calendar.getInstance();
        int day = cal.get( Calendar.DAY_OF_MONTH );
        int month = cal.get( Calendar.MONTH );
        int year = cal.get( Calendar.YEAR );

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        Date date = null;
        try {
            // If parsing fails, date stays null and is still passed to formatDateToString below.
            date = formatter.parse(year+"-"+(month+1)+"-"+day);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reformats the parsed date with the two-digit pattern yyyy-MM-dd before it is sent to the
        // server.
        curDate=cc.formatDateToString(date,"yyyy-MM-dd",null);
        Log.e("cur Date",curDate);

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(DailyUpdatesActivity.this,DailyUpdatesViewActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Typeface tf= Typeface.createFromAsset(this.getAssets(),"fonts/ADAM.CG PRO.OTF");
        btnSubmit.setTypeface(tf);



        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strTodaysUpdate=edtTodaysUpdate.getText().toString();
                // Before the adapter is set, getSelectedItem is null. That case is treated like
                // the placeholder, so submit is rejected.
                strClass=spnClasses.getSelectedItem()==null?getResources().getString(R.string.select_class):spnClasses.getSelectedItem().toString();

                // A post is sent only with non-empty text, a real class label and ids that the
                // last selection found.
                if(strTodaysUpdate.length()==0 || strClass.equalsIgnoreCase(getResources().getString(R.string.select_class)) || Class_Id==null || section_id==null){
                    Toast.makeText(DailyUpdatesActivity.this,getResources().getString(R.string.empty_fields),Toast.LENGTH_SHORT).show();
                }

                else {

                    // Sends the ids chosen by the last spinner selection. A selection whose lookup
                    // found no row is rejected above.
                    new AddCurriculumToServer().execute();

                }



            }
        });

        // The spinner stays empty until this task finishes, because populateClass runs in its
        // onPostExecute.
        new getClassesFromServer().execute();

        final Typeface tfRobo= Typeface.createFromAsset(this.getAssets(),"fonts/ROBOTO-LIGHT.TTF");

        spnClasses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView)parent.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView)parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));

                // The listener reads the spinner's current item rather than the position argument,
                // which gives the same label.
                String strSetType = spnClasses.getSelectedItem().toString();

                if (!strSetType.equals(getString(R.string.select_class))) {
                    // The label is class_name + "-" + section_name, as built in populateClass,
                    // and is matched whole, so a name that itself contains "-" still finds its
                    // row. The placeholder is excluded by the check above.
                    Cursor c=db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?",new String[]{strSetType});

                    if (c.getCount()!=0) {
                        c.moveToFirst();
                        Class_Id= c.getString(c.getColumnIndex("class_id"));
                        section_id= c.getString(c.getColumnIndex("section_id"));

                    }

                    else{
                        // Nulling both ids makes the submit check reject the post, instead of
                        // sending the ids of an earlier selection.
                        Class_Id=null;
                        section_id=null;
                    }

                    // The cursor is closed on both branches, since each selection opens a new one.
                    c.close();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Runs on the background thread of AddCurriculumToServer. The text and date are URL-encoded;
     * the ids are appended as they are. The response field is set only when the reply parses as
     * JSON, and a null reply or a JSON error leaves it as it was.
     */
    void AddCurriculum(){
        try {

            String response1 = cc.sendPostData("DailyUpdate_api/insertUpdates", "Class_Id="+Class_Id+""+"&Section_Id="+section_id+"&Todays_Update="+ URLEncoder.encode(strTodaysUpdate)+"&Date="+URLEncoder.encode(curDate));
            if (response1 != null) {
                try {
                    JSONObject jsonObj = new JSONObject(response1);
                    Log.e("res",response1);
                    // The value is kept as a string and compared with "1" in onPostExecute.
                    response =jsonObj.getString("responsecode");
                } catch (final JSONException e) {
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
     * Shows a blocking dialog, posts the update off the UI thread, then reports the result on the
     * UI thread.
     */
    public class AddCurriculumToServer extends AsyncTask<Void,Void,Void>{

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user cannot submit again until the post
            // returns.
            authProgressDialog=ProgressDialog.show(DailyUpdatesActivity.this,"",getResources().getString(R.string.pls_wait),true,false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                AddCurriculum();
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (authProgressDialog != null){
                authProgressDialog.dismiss();
            }

            // Only responsecode "1" counts as success. Any other value, or a response still ""
            // because the post failed, shows the failure toast.
            if (response.equals("1")) {
                // The text box is cleared only on success, so a failed update can be resent
                // without retyping.
                edtTodaysUpdate.setText("");
                Toast.makeText(DailyUpdatesActivity.this, getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                // Reset so that a later call which never sets response is not read as another
                // success.
                response="";

            } else {
                Toast.makeText(DailyUpdatesActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Index 0 is always the placeholder, followed by one "class-section" label per row. The label
     * format must match the lookup in the selection listener.
     */
    void populateClass() {
        // Rebuilt on every call, so the adapter always mirrors the current ClassSection rows.
        List<String> categories = new ArrayList<String>();

        categories.add(getString(R.string.select_class));

        Cursor c=db.rawQuery("SELECT * FROM ClassSection", null);

        // An empty table leaves only the placeholder, and do/while needs this guard because it
        // reads a row before testing.
        if (c.getCount()!=0)
        {
            c.moveToFirst();

            do{

                // Built as class_name + "-" + section_name. For example, class "5" and section "B"
                // give "5-B", the exact string the listener's WHERE clause rebuilds.
                categories.add(c.getString(c.getColumnIndex("class_name"))+"-"+ c.getString(c.getColumnIndex("section_name")));

            }while (c.moveToNext());

        }

        c.close();

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(DailyUpdatesActivity.this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spnClasses.setAdapter(dataAdapter);

    }

    /**
     * Downloads class-sections in the background, then rebuilds the spinner on the UI thread.
     */
    public class getClassesFromServer extends AsyncTask <Void, Void, Void>{
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                getClassList();


            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            // onDestroy closes db, so a task that finishes after the activity is gone must not
            // query it.
            if (db.isOpen()) {
                populateClass();
            }

        }
    }

    /**
     * Runs on a background thread. It uses the first row of the user table for Teacher_Id. With no
     * user row, no request is made and ClassSection keeps its earlier rows.
     */
    public void getClassList(){
        Jsonfunctions sh=new Jsonfunctions();
        Cursor c=db.rawQuery("SELECT * FROM user", null);

        if (c.getCount()!=0){

            c.moveToFirst();

            String url= Config.ip+"Classes_api/classSectionByTeacher/teacher_id/"+c.getString(c.getColumnIndex("Teacher_Id"));
            Log.e("URL", url);
            String jsonStr = sh.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The table is cleared as soon as the reply parses, before responsecode is
                    // checked. A non-"1" code therefore leaves it empty, while a null reply or
                    // unparsable JSON keeps the old rows.
                    db.delete("ClassSection", null, null);

                    if(jsonObj.getString("responsecode").equals("1")){

                    JSONArray arr=jsonObj.getJSONArray("result_arr");

                    // Each array element becomes one ClassSection row. A missing key throws
                    // JSONException and stops the loop, keeping only the rows already inserted.
                    for (int i=0;i<arr.length();i++){
                        JSONObject jObj=arr.getJSONObject(i);
                        ContentValues cv=new ContentValues();

                        cv.put("section_id",jObj.getString("section_id"));
                        cv.put("section_name",jObj.getString("section_name"));
                        cv.put("class_id",jObj.getString("class_id"));
                        cv.put("class_name",jObj.getString("class_name"));

                        db.insert("ClassSection",null,cv);

                    }

                    }


                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }

        // Closed outside the if so that the user cursor is released even when the table is empty.
        c.close();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and MainActivity is then started explicitly
        // with a slide animation.
        super.onBackPressed();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The background tasks' onPostExecute checks isOpen because of this close.
        db.close();
    }

}
