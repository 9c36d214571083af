/*
 * Shows the daily updates posted for one class-section and can ask the server to delete one. Like
 * the posting screen, it first refreshes the local ClassSection table from the server and fills
 * the spinner from it. A spinner label that matches a row sets the ids and starts a fetch that
 * replaces the local updates table, after which the list is rebound to a cursor over that table.
 * Fields and tables are written by tasks on worker threads and read back on the main thread in
 * onPostExecute. A successful delete refetches the list for the current ids.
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

public class CurriculumViewActivity extends FragmentActivity {

    DatabaseAdapter dbh;
    SQLiteDatabase db;ListView lstNotices;
    CommonClass cc;Spinner spnClasses;
    /**
     * Class_Id and section_id hold the ids of the last matched label and are read by getNotices on
     * the worker thread. Update_Id is the value deleteUpdates posts, and response becomes "1" only
     * when a delete succeeds.
     */
    String Class_Id="",section_id="",response="";String Update_Id="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_curriculum_view);
        dbh=new DatabaseAdapter(this);

        db=dbh.getWritableDatabase();
        cc=new CommonClass(this);

        lstNotices=(ListView)findViewById(R.id.lstUpdates);
        spnClasses=(Spinner)findViewById(R.id.spnClassesInUpdates);

        Typeface title = Typeface
                .createFromAsset(getAssets(), "fonts/ADAM.CG PRO.OTF");

        //read classes from server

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
                // Child 0 is the view showing the current choice. The placeholder skips the
                // lookup, so neither the ids nor the list change.
                String strClass=spnClasses.getSelectedItem().toString();
                if(strClass.equals(getString(R.string.select_class)))
                {

                }
                else
                {
                    // The whole label is matched against class_name-section_name, as joined in
                    // populateClass, so names containing '-' still match.
                    Cursor c=db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?",
                            new String[]{strClass});

                    // If several rows produce the same label, the first row's ids are used for the
                    // fetch.
                    if(c.getCount()!=0)
                    {c.moveToFirst();
                        Class_Id=c.getString(c.getColumnIndex("class_id"));
                        section_id=c.getString(c.getColumnIndex("section_id"));
                        // A fetch runs only when the label matches a row; the placeholder and
                        // unmatched labels fetch nothing.
                        new getNoticesFromServer().execute();
                    }
                    else
                    {Class_Id=null;section_id=null;
                    }
                    // The cursor is closed on both paths. The started task reads the ids from the
                    // fields, not from this cursor.
                    c.close();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    public class getNoticesFromServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Exceptions are swallowed so that onPostExecute still rebinds from whatever the
            // updates table holds.
            try {

                getNotices();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!db.isOpen()) return;

            // A non-empty cursor is handed to the adapter, which owns it; the previous adapter's
            // cursor is closed first. CursorAdapter requires a column named _id in the result.
            Cursor c=db.rawQuery("SELECT * FROM updates",null);
            if(lstNotices.getAdapter() instanceof MyAdapter)
                ((MyAdapter) lstNotices.getAdapter()).changeCursor(null);
            // An empty table hides the list instead of binding it. That cursor is closed here
            // because no adapter takes ownership of it.
            if(c.getCount()!=0)
            {
                lstNotices.setVisibility(View.VISIBLE);
                MyAdapter mda=new MyAdapter(CurriculumViewActivity.this,c);
                lstNotices.setAdapter(mda);}
            else
            {
                c.close();
                lstNotices.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Fetches the updates for the current Class_Id and section_id and mirrors them into the
     * updates table. Any failure leaves the table as it was before the delete step.
     */
    void getNotices()
    {
        try
        {
            Jsonfunctions jsh=new Jsonfunctions();
            String Curriculum="";
            // The ids go into the path, not the query string. With Class_Id 4 and section_id 9,
            // the URL ends in /Class_Id/4/Section_Id/9.
            String URL=Config.ip+"DailyUpdate_api/updates/Class_Id/"+Class_Id+"/Section_Id/"+section_id;
            Curriculum=jsh.makeServiceCall(URL, 1);
            if (Curriculum!= null) {
                try {
                    JSONObject json=new JSONObject(Curriculum);
                    // Rows are cleared once the reply parses, before the code is checked. A reply
                    // with another code therefore empties the list, while a null or unparsable
                    // reply keeps the previous rows.
                    db.delete("updates",null,null);
                    if(json.getString("responsecode").equals("1"))
                    {
                        JSONArray jArray = json.getJSONArray("result_arr");

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject j1 = jArray.getJSONObject(i);

                            // Insert records to database
                            ContentValues cv = new ContentValues();
                            // The section is not stored. The table only ever holds the last
                            // fetch's rows, so it is read back without a filter.
                            cv.put("Update_Id", j1.getString("Update_Id"));
                            cv.put("Todays_Update",j1.getString("Todays_Update"));
                            cv.put("Date", j1.getString("Date"));
                            cv.put("Class_Id", j1.getString("class_id"));


                            db.insert("updates", null, cv);


                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }



        }

        catch(Exception e)
        {
            e.printStackTrace();
        }


    }
    public  void getClassList()
    {
        Jsonfunctions sh=new Jsonfunctions();
        // Only the first user row's Teacher_Id is used. With no user row, nothing is fetched and
        // ClassSection keeps its rows.
        String ClassList,URL;Cursor c1=db.rawQuery("SELECT * FROM user", null);
        if(c1.getCount()!=0)
        {
            c1.moveToFirst();
            URL=Config.ip+"Classes_api/classSectionByTeacher/teacher_id/"+c1.getString(c1.getColumnIndex("Teacher_Id"));

            Log.e("URL",URL);
            ClassList = sh.makeServiceCall(URL,1);

            if (ClassList!= null) {
                try {
                    JSONObject json=new JSONObject(ClassList);
                    // As in the posting screen, the table is emptied after parsing but before the
                    // responsecode check.
                    db.delete("ClassSection",null,null);
                    if(json.getString("responsecode").equals("1"))
                    {
                        JSONArray jArray = json.getJSONArray("result_arr");

                        // A row missing any key throws and ends the loop, and the rows already
                        // inserted stay.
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

    void populateClass()
    {
        // Labels are joined as class_name-section_name, the form the selection query matches. The
        // placeholder always sits first.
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
        dataAdapter2 = new ArrayAdapter<String>(CurriculumViewActivity.this,
                android.R.layout.simple_spinner_item, classes);
        dataAdapter2
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnClasses.setAdapter(dataAdapter2);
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
            // The activity may have been destroyed, and its database closed, while the request was
            // running.
            if (db.isOpen()) {
                populateClass();
            }
        }

    }

    /**
     * Shows the updates cursor in rows laid out by item_notices. Because it is a CursorAdapter,
     * the cursor it receives must include an _id column.
     */
    private class MyAdapter extends ResourceCursorAdapter {
        public MyAdapter(Context context, Cursor c) {
            super(context, R.layout.item_notices, c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The layout is inflated against the parent for its layout parameters but not
            // attached, because the ListView adds the row itself.
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View retView = inflater.inflate(R.layout.item_notices, parent, false);
            return retView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        }
    }

    /**
     * Posts Update_Id as a form field. Only a reply whose responsecode is "1" sets response, and
     * every other outcome leaves it untouched.
     */
    void deleteUpdates()
    {
        try
        {

            String URL="DailyUpdate_api/deleteUpdates";
            String data="Update_Id="+Update_Id;
            // The reply is handled on the worker thread, and the toast is chosen later in
            // onPostExecute from response.
            String responseString=cc.sendPostData(URL, data);


            if (responseString!= null) {
                try {
                    JSONObject json=new JSONObject(responseString);



                    if(json.getString("responsecode").equals("1"))
                    {
                        response="1";


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }

        catch(Exception e)
        {
            e.printStackTrace();
        }


    }

    public class DeleteUpdatesServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                deleteUpdates();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The refetch reuses the Class_Id and section_id held at this point, so it reloads the
            // list for the current selection.
            if(response.equals("1"))
            {
                //refresh list
                new getNoticesFromServer().execute();
                Toast.makeText(CurriculumViewActivity.this,getResources().getString(R.string.deleted_successfully),Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(CurriculumViewActivity.this, getResources().getString(R.string.failed),Toast.LENGTH_SHORT).show();

            }

        }

    }
    @Override
    public void onBackPressed() {
        // CurriculumDetailsActivity finished itself when it opened this screen, so back starts a
        // new instance of it.
        super.onBackPressed();

        Intent i=new Intent(this, CurriculumDetailsActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getNoticesFromServer and getClassesFromServer check isOpen because of this close.
        db.close();
    }
}
