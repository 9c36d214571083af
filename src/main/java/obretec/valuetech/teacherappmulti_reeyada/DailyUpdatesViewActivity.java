/*
 * Lists the daily updates posted for a chosen class-section and deletes one on a long press.
 * Class-sections are downloaded into the ClassSection table and shown in the spinner, as on the
 * posting screen. Every spinner selection, the placeholder included, sets the Class_Id and
 * section_id fields and starts a fetch that replaces the local updates table. The list is then
 * rebuilt from that table through a cursor adapter. A long press stores the row's Update_Id and
 * posts a delete; on success the list is fetched again. The fields carry values between UI
 * listeners and background tasks, and all of them share one database closed in onDestroy.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class DailyUpdatesViewActivity extends FragmentActivity {

    Spinner spnClasses;

    /**
     * Bound to MyAdapter, which owns the cursor over the updates table.
     */
    ListView lstNoties;
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    String Class_Id="";
    String section_id="";
    /**
     * response is set only by deleteUpdates and read by DeleteUpdatesServer. Update_Id is written
     * by the long-press listener before the delete task starts.
     */
    String response="",Update_Id="";

    CommonClass cc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_curriculum_view);

        dbh=new DatabaseAdapter(this);
        db=dbh.getWritableDatabase();

        cc=new CommonClass(this);

        lstNoties=(ListView)findViewById(R.id.lstUpdates);

        spnClasses=(Spinner)findViewById(R.id.spnClassesInUpdates);

        Typeface.createFromAsset(this.getAssets(),"fonts/ADAM.CG PRO.OTF");

        // The spinner is filled when this task's onPostExecute calls populateClass.
        new getClassesFromServer().execute();

        final Typeface tfRobo= Typeface.createFromAsset(this.getAssets(),"fonts/ROBOTO-LIGHT.TTF");

        spnClasses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView)parent.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView)parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));

                // The text is compared with the placeholder string from resources, and the label
                // format comes from populateClass.
                String strSetType = spnClasses.getSelectedItem().toString();

                // The placeholder skips the lookup, but the fetch below still runs. It then uses
                // empty ids.
                if (!strSetType.equals(getString(R.string.select_class))) {
                    Cursor c=db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?",new String[]{strSetType});

                    if (c.getCount()!=0) {
                        c.moveToFirst();
                        Class_Id= c.getString(c.getColumnIndex("class_id"));
                        section_id= c.getString(c.getColumnIndex("section_id"));

                    }

                    else{
                        // A label with no matching row leaves both ids null, and string
                        // concatenation in getNotices writes them as the text "null".
                        Class_Id=null;
                        section_id=null;
                    }

                    c.close();

                } else {
                    Class_Id="";
                    section_id="";
                }

                // Runs for every selection, so switching class always refreshes the list from the
                // server.
                new getNoticesFromServer().execute();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Runs on a background thread and replaces the updates table with the server's list for the
     * current ids. The local response shadows the field of the same name, so this method never
     * changes the value DeleteUpdatesServer reads.
     */
    void getNotices(){
        try {
            Jsonfunctions jsonfunctions=new Jsonfunctions();
            String response = jsonfunctions.makeServiceCall(Config.ip + "DailyUpdate_api/updates/Class_Id/" + Class_Id + "/Section_Id/" + section_id, 1);

            if (response != null) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // Cleared once the reply parses, before responsecode is checked, so a non-"1"
                    // code leaves the list empty. A null reply or bad JSON keeps the previous
                    // rows.
                    db.delete("updates",null,null);

                    if (jsonObj.getString("responsecode").equals("1")) {

                        JSONArray arr=jsonObj.getJSONArray("result_arr");

                        for (int i=0;i<arr.length();i++){
                            JSONObject jObj=arr.getJSONObject(i);
                            ContentValues cv=new ContentValues();

                            cv.put("Update_Id",jObj.getString("Update_Id"));
                            cv.put("Todays_Update",jObj.getString("Todays_Update"));
                            cv.put("Date",jObj.getString("Date"));
                            // Only class_id is stored, since the table is rebuilt for one
                            // class-section at a time.
                            cv.put("Class_Id",jObj.getString("class_id"));

                            db.insert("updates", null, cv);

                        }

                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Index 0 is the placeholder, followed by one "class_name-section_name" label per row. That
     * label is the string the selection listener matches in SQL.
     */
    void populateClass() {
        List<String> categories = new ArrayList<String>();

        categories.add(getString(R.string.select_class));

        Cursor c=db.rawQuery("SELECT * FROM ClassSection", null);

        // Guards the do/while, which reads the first row before testing for more.
        if (c.getCount()!=0)
        {
            c.moveToFirst();

            do{

                categories.add(c.getString(c.getColumnIndex("class_name"))+"-"+ c.getString(c.getColumnIndex("section_name")));

            }while (c.moveToNext());

        }

        c.close();

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(DailyUpdatesViewActivity.this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spnClasses.setAdapter(dataAdapter);

    }

    /**
     * Runs on the background thread. It clears response first and sets it to "1" only on a "1"
     * responsecode.
     */
    void deleteUpdates() {
        response = "";
        try {

            // Update_Id is the id captured by the last long press and is sent without encoding.
            String response1 = cc.sendPostData("DailyUpdate_api/deleteUpdates", "Update_Id="+Update_Id);

            if (response1 != null) {
                try {
                    JSONObject jsonObj = new JSONObject(response1);

                    if (jsonObj.getString("responsecode").equals("1")) {
                        response = "1";
                    }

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
     * Deletes one update off the UI thread, then refreshes or reports failure.
     */
    public class DeleteUpdatesServer extends AsyncTask<Void,Void,Void>{


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                deleteUpdates();
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Decided by the shared response field, which deleteUpdates clears and then sets only
            // to "1".
            if (response.equals("1")) {
                // The refetch uses whatever Class_Id and section_id the spinner last set.
                new getNoticesFromServer().execute();
                Toast.makeText(DailyUpdatesViewActivity.this, getResources().getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DailyUpdatesViewActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads class-sections, then fills the spinner if the activity's database is still open.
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
            // onDestroy may already have closed db, and querying it then would throw.
            if (!db.isOpen()) return;

            populateClass();

        }
    }

    /**
     * Refreshes the updates table from the server, then rebinds the list to a new cursor on the UI
     * thread.
     */
    public class getNoticesFromServer extends AsyncTask <Void, Void, Void>{
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                getNotices();


            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (!db.isOpen()) return;
            // On the non-empty branch, this cursor is owned by the new adapter and stays open
            // while the list shows it.
            Cursor c=db.rawQuery("SELECT * FROM updates",null);
            // Captured before setAdapter so that its cursor can be closed after the new adapter
            // replaces it.
            MyAdapter old=lstNoties.getAdapter() instanceof MyAdapter ? (MyAdapter) lstNoties.getAdapter() : null;

            if (c.getCount()!=0){
                lstNoties.setVisibility(View.VISIBLE);
                MyAdapter ma=new MyAdapter(DailyUpdatesViewActivity.this,c);
                lstNoties.setAdapter(ma);
            }

            else{
                // With no rows, the cursor is closed right away and the list is hidden instead of
                // bound.
                c.close();
                lstNoties.setVisibility(View.GONE);
            }
            // changeCursor(null) closes the old adapter's cursor. Doing it after the swap means
            // the list never draws from a closed cursor.
            if (old!=null) old.changeCursor(null);



        }
    }

    /**
     * Shows one row per update with its text and date. A long press on a row deletes that update.
     */
    private class MyAdapter extends ResourceCursorAdapter {
        public MyAdapter(Context context, Cursor cursor) {
            super(context, R.layout.item_notices, cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflates the same item_notices layout that was passed to the superclass.
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.item_notices, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.ItemLblNoticeTitle)).setText(cursor.getString(cursor.getColumnIndex("Todays_Update")));
            ((TextView) view.findViewById(R.id.ItemLblNoticeDate)).setText(cursor.getString(cursor.getColumnIndex("Date")));
            // Read into a final local because the cursor moves on to other rows after binding, so
            // the listener must keep its own copy.
            final String id = cursor.getString(cursor.getColumnIndex("Update_Id"));
            // A long press deletes the update; deleteUpdates reads the id from the field.
            view.findViewById(R.id.llGradientInItemNotice).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The field is set before the task starts, because deleteUpdates reads
                    // Update_Id rather than taking a parameter.
                    Update_Id = id;
                    new DeleteUpdatesServer().execute();
                    return true;
                }
            });
        }
    }

    /**
     * Runs on a background thread and fetches the class-sections of the first user row's
     * Teacher_Id. With no user row it does nothing.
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
                    // Cleared once the reply parses, so a non-"1" responsecode leaves the spinner
                    // with only the placeholder.
                    db.delete("ClassSection", null, null);

                    if(jsonObj.getString("responsecode").equals("1")){

                        JSONArray arr=jsonObj.getJSONArray("result_arr");

                        // A missing key throws JSONException and stops the loop, keeping only the
                        // rows inserted before it.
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

        // Releases the user cursor whether or not a request was made.
        c.close();

    }

    @Override
    protected void onDestroy() {
        // The adapter's cursor is closed before the database it reads from.
        if (lstNoties.getAdapter() instanceof MyAdapter) ((MyAdapter) lstNoties.getAdapter()).changeCursor(null);
        db.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // After this activity finishes, the back key returns to the posting screen rather than the
        // main screen.
        super.onBackPressed();

        Intent intent = new Intent(this, DailyUpdatesActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }


}
