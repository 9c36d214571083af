/*
 * Fetches the TC list from the Curriculum_api/studentTcList service, rewrites the local tcView
 * table with it and shows that table in a RecyclerView through a cursor-backed adapter. Fetching
 * runs in getTCFromServer: its doInBackground calls getTCDetails to fill the table, and its
 * onPostExecute queries the table and builds RecyclerAdapter. Each card's approve button stores
 * its tc_id in a shared field and starts ApproveTcToServer, which posts that id with the
 * supervisor's employee id through approve and starts a new fetch when the reply code is "1".
 * Results pass between background and UI steps only through the response, outResponse and tc_id
 * fields. The fetching flag keeps onPause from closing the database while a fetch is writing to
 * it.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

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

/**
 * The activity owns one writable database handle, tcDb. The fetch task writes to it and the list
 * adapter reads from it, so the lifecycle methods below open and close it around those tasks.
 */
public class TCActivitySup extends AppCompatActivity {
    CommonClass cc;
    /**
     * Both values are written on a background thread and read in onPostExecute. response is set
     * only when the list reply carries code "1", so it stays empty until the first such reply.
     * outResponse is cleared at the start of each approve call.
     */
    String response = "", outResponse = "";
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recycler_tc;
    DatabaseAdapter tcDa;
    SQLiteDatabase tcDb;
    /**
     * The id of the card whose approve button was pressed last. The click handler writes it and
     * approve reads it on the background thread, so pressing again before the post is sent
     * replaces it.
     */
    String tc_id = "";
    /**
     * The cursor now backing the adapter. It is kept so that the next successful fetch can close
     * it when a new cursor replaces it.
     */
    Cursor tcCursor;
    /**
     * True from onPreExecute to onPostExecute of getTCFromServer. onPause checks it before closing
     * the database.
     */
    boolean fetching;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tc);
        recycler_tc = findViewById(R.id.recycler_tc);
        Typeface.createFromAsset(getAssets(),
                "fonts/ADAM.CG PRO.OTF");

        // The database is opened here and reopened in onResume after onPause has closed it. Both
        // tasks assume tcDb is open when they run.
        tcDa = new DatabaseAdapter(this);
        tcDb = tcDa.getWritableDatabase();

        cc = new CommonClass(this);
        // Without a connection no task starts, so the list stays empty and only the internet alert
        // is shown.
        if (cc.isOnline()==true)
            new getTCFromServer().execute();
        else
            cc.showAlertForInternet();
    }

    /**
     * Runs the fetch off the main thread, then builds the list or shows the "no records" alert on
     * the main thread. A new instance is started both from onCreate and after each successful
     * approval.
     */
    private class getTCFromServer extends AsyncTask {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fetching = true;
            authProgressDialog= ProgressDialog.show(TCActivitySup.this,"",getResources().getString(R.string.gettingdetails),true,false);

        }
        @Override
        protected Object doInBackground(Object[] params) {
            getTCDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            fetching = false;
            if (authProgressDialog!=null){
                authProgressDialog.dismiss();
            }
           // Any result other than "1" leads to the same alert as an empty table. Pressing OK on
           // that alert returns to MainActivity and finishes this screen.
           if(response.equals("1"))
            {
                try {
                    // The query runs after getTCDetails has deleted and reinserted all rows, so
                    // the cursor holds only the entries from this fetch.
                    Cursor cc = tcDb.rawQuery("SELECT * FROM tcView", null);

                    if (cc.getCount() != 0) {

                        recycler_tc.setVisibility(View.VISIBLE);

                        layoutManager = new LinearLayoutManager(TCActivitySup.this, LinearLayoutManager.VERTICAL, false);
                        recycler_tc.setLayoutManager(layoutManager);

                        // The new cursor goes to a new adapter before the old cursor is closed, so
                        // the list never points at a closed cursor.
                        adapter = new RecyclerAdapter(TCActivitySup.this,cc);
                        recycler_tc.setAdapter(adapter);
                        if (tcCursor != null) tcCursor.close();
                        tcCursor = cc;
                    }
                    else
                    {
                        // An empty cursor is closed here because it is not handed to an adapter or
                        // stored in tcCursor.
                        cc.close();
                        recycler_tc.setVisibility(View.GONE);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TCActivitySup.this);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.alert));
                        alertDialogBuilder.setMessage(getResources().getString(R.string.no_tc_records));
                        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(TCActivitySup.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                        alertDialogBuilder.setIcon(R.mipmap.ic_launcher_round);
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    }
                }
               catch (Exception e)
               {
                  Log.e("Catch",String.valueOf(e));
               }
            }
           else
            {
                // Reached when no fetch has returned code "1". It shows the same alert as the
                // empty-table case.
                recycler_tc.setVisibility(View.GONE);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TCActivitySup.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.alert));
                alertDialogBuilder.setMessage(getResources().getString(R.string.no_tc_records));
                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(TCActivitySup.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });

                alertDialogBuilder.setIcon(R.mipmap.ic_launcher_round);
                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();

            }
        }

    }

    //GetTCDetails
    private void getTCDetails() {
        // Runs on the background thread. The table is cleared as soon as the reply parses as JSON,
        // before its code is checked, so a reply with any other code leaves tcView empty. A null
        // reply leaves the table unchanged.
        tc_id="";
        try {
            Jsonfunctions sd = new Jsonfunctions();

            Log.e("tcView_URL", Config.ip+"Curriculum_api/studentTcList");

            // Network call made on the worker thread. A null result means no data came back.
            String result = sd.makeServiceCall(Config.ip+"Curriculum_api/studentTcList",
                    1);

            if (result != null) {
                try {
                    JSONObject jsonRootObject = new JSONObject(result);
                    tcDb.delete("tcView", null, null);

                    // Only a reply whose responsecode is "1" fills the table. For any other code,
                    // response keeps its previous value.
                    if (jsonRootObject.getString("responsecode").equals("1")) {

                        response = jsonRootObject.getString("responsecode");

                        JSONArray jsonTcArray = jsonRootObject.getJSONArray("result_arr");

                        // Each array element becomes one row with ten text columns. getString
                        // throws JSONException when a key is missing, which ends the loop and
                        // keeps only the rows inserted before that element.
                        for (int i = 0; i < jsonTcArray.length(); i++) {
                            JSONObject tcJsonArray = jsonTcArray.getJSONObject(i);

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("tc_id",tcJsonArray.getString("tc_id"));
                            contentValues.put("student_id",tcJsonArray.getString("student_id"));
                            contentValues.put("reason",tcJsonArray.getString("reason"));
                            contentValues.put("parent_id",tcJsonArray.getString("parent_id"));
                            contentValues.put("student_name",tcJsonArray.getString("student_name"));
                            contentValues.put("class_name",tcJsonArray.getString("class_name"));
                            contentValues.put("section_name",tcJsonArray.getString("section_name"));
                            contentValues.put("photo",tcJsonArray.getString("photo"));
                            contentValues.put("parent_name",tcJsonArray.getString("parent_name"));
                            contentValues.put("contact1",tcJsonArray.getString("contact1"));
                            Log.e("Tc_Id", tcJsonArray.getString("tc_id"));
                            Log.e("Student Name", tcJsonArray.getString("student_name"));
                            tcDb.insert("tcView", null, contentValues);
                            Log.e("tcView", "DataInserted");
                        }

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }


            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle),
                        getResources().getString(R.string.plesetryagain));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current tc_id and the supervisor id taken from PrefManager's getEmp_id as a
     * form-encoded body. It stores the reply's responsecode in outResponse. If there is no reply
     * or the JSON cannot be parsed, outResponse stays "", which ApproveTcToServer reports as a
     * failure.
     */
    private void approve() {

        outResponse = "";
        try {

            Log.e("TC_ID",tc_id);
            // The body is built by plain string concatenation, in the form
            // tc_id=...&supervisor_id=..., with no encoding of the values.
            String sendingIP = cc.sendPostData("Curriculum_api/approveStudentTc",
                    "tc_id=" + tc_id
                            +"&supervisor_id="+new PrefManager(this.getApplicationContext()).getEmp_id());
            Log.e("Sending Ip", String.valueOf(sendingIP));

            if (sendingIP != null) {
                try {

                    JSONObject jsonRootObject = new JSONObject(sendingIP);
                    outResponse = jsonRootObject.getString("responsecode");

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
 * A non-static inner class, so that its click handlers can write the activity's tc_id field and
 * start ApproveTcToServer. It reads rows by column name from the cursor given by onPostExecute.
 */
public class RecyclerAdapter extends CursorRecyclerViewAdapter<RecyclerAdapter.ViewHolder> {
    RecyclerAdapter(Context context, Cursor cursor){
        super(context, cursor);
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {
        // Each value is captured in a final local. The click listener therefore keeps the id of
        // the row it was bound to, not whatever row the cursor points at later.
        final String id = cursor.getString(cursor.getColumnIndex("tc_id"));
        final String student_names = cursor.getString(cursor.getColumnIndex("student_name"));
        final String class_name = cursor.getString(cursor.getColumnIndex("class_name"));
        final String section_name = cursor.getString(cursor.getColumnIndex("section_name"));
        final String parent_name = cursor.getString(cursor.getColumnIndex("parent_name"));
        final String contact1= cursor.getString(cursor.getColumnIndex("contact1"));
        final String contact2= cursor.getString(cursor.getColumnIndex("contact2"));
        final String reason= cursor.getString(cursor.getColumnIndex("reason"));

        final String photo= cursor.getString(cursor.getColumnIndex("photo"));


        viewHolder.student_name_tc_value.setText(student_names);
        viewHolder.classsection_value.setText(class_name + "/" + section_name);
        viewHolder.parentname_value.setText(parent_name);
        viewHolder.contact1_value.setText(contact1);
        viewHolder.contact2_value.setText(contact2);

        viewHolder.reason_value.setText(reason);


        // The image URL is Config.student_image_ip followed by the stored photo value. The
        // launcher icon shows while the image loads.
        Picasso.get().load(Config.student_image_ip+photo)
                .placeholder(R.mipmap.ic_launcher_round)
                .into(viewHolder.circle_image);
        viewHolder.approveClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id is stored in the shared field rather than passed to the task, because
                // approve reads it from tc_id.
                tc_id=id;
                new ApproveTcToServer().execute();
            }
        });

    }

    @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tc_view_card, parent, false);
            return new ViewHolder(view);

    }
    /**
     * Positions are used as ids, so an item's id changes whenever rows before it change.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }
    /**
     * Holds the views inflated from tc_view_card, found once per holder so that binding does not
     * search the layout again.
     */
    public  class ViewHolder extends RecyclerView.ViewHolder {
        TextView student_name_tc_value,classsection_value,parentname_value,
                contact1_value,
                contact2_value,
                reason_value;
        CircleImageView circle_image;
        Button approveClick;
        public ViewHolder(View v) {
            super(v);
            approveClick=v.findViewById(R.id.approveClick);
            student_name_tc_value=v.findViewById(R.id.student_name_tc_value);
            classsection_value = v.findViewById(R.id.classsection_value);
            parentname_value = v.findViewById(R.id.parentname_value);
            contact1_value = v.findViewById(R.id.contact1_value);
            contact2_value = v.findViewById(R.id.contact2_value);
            reason_value = v.findViewById(R.id.reason_value);
            circle_image = v.findViewById(R.id.circle_image);

        }
    }
    /**
     * Returning the position makes every row its own view type. RecyclerView then reuses a holder
     * only for the same position.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }
}

    @Override
    protected void onPause() {
        super.onPause();

        // The database is closed on pause unless a fetch is still writing to it. onResume opens
        // it again when it is closed.
        if (!fetching) {
            tcDb.close();
            tcDa.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the database when onPause closed it, or when it was never opened. This keeps
        // tcDb usable for a fetch started after the activity comes back.
        if (tcDb == null || !tcDb.isOpen()) {
            tcDa = new DatabaseAdapter(this);
            tcDb = tcDa.getWritableDatabase();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the handle on destroy. A handle that onPause already closed is closed a second
        // time here.
        if(tcDb!=null) {
            tcDb.close();
            tcDa.close();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // After the default back handling, MainActivity is opened explicitly with a slide
        // transition and this activity is finished.
        Intent intent = new Intent(TCActivitySup.this, MainActivity.class);
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
        startActivity(intent);
        finish();

    }

    /**
     * Sends the approval for the current tc_id in the background and shows its own progress
     * dialog. On success it starts a new getTCFromServer, so the approved entry drops out of the
     * list only if the server no longer returns it.
     */
    private class ApproveTcToServer extends AsyncTask{
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog= ProgressDialog.show(TCActivitySup.this,"",getResources().getString(R.string.sending_notice),true,false);

        }
        @Override
        protected Object doInBackground(Object[] params) {
            try{
                approve();
            }catch (Exception ex){
                Toast.makeText(TCActivitySup.this, String.valueOf(ex), Toast.LENGTH_SHORT).show();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (null != authProgressDialog) {
                authProgressDialog.dismiss();
            }
            // outResponse was cleared at the start of approve. "1" here means the server accepted
            // this approval; any other value, including no reply, shows "Upload Failed".
            if (outResponse.equals("1")) {
                Toast.makeText(TCActivitySup.this,getResources().getString(R.string.approvedTc), Toast.LENGTH_SHORT).show();
                // Refreshing rebuilds the table and adapter, and the old cursor is closed once its
                // replacement is in place.
                new getTCFromServer().execute();
            } else
                Toast.makeText(TCActivitySup.this, "Upload Failed", Toast.LENGTH_SHORT).show();
        }
    }
}
