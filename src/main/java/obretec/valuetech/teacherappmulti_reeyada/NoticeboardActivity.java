/*
 * Shows a notice board cached in the local Noticeboard SQLite table and refreshes it from the
 * server. onCreate binds any cached rows to the list and, when online, starts a background task.
 * That task fetches the board for the employee id held in PrefManager and rewrites the table. When
 * it finishes, it requeries the table and either rebinds the list or shows the empty-state panel.
 * One database handle is shared by the UI-thread queries and the background write. Each row
 * toggles its detail section on tap, and both the back image and the back key return to
 * MainActivity.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.ResourceCursorAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class NoticeboardActivity extends AppCompatActivity {
    DatabaseAdapter dbh;
    /**
     * Opened once in onCreate and used both on the UI thread and inside doInBackground.
     */
    SQLiteDatabase db;
    ListView lstNoties;
    LinearLayout llDetails, llNoRecords;
    CommonClass cc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticeboard);
        dbh = new DatabaseAdapter(this);
        // Writable because the refresh deletes and inserts rows through this same handle.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);
        lstNoties = (ListView)findViewById(R.id.lstNoticeboard);
        llDetails = (LinearLayout)findViewById(R.id.llDetailsInNoticeBoard);
        llNoRecords = (LinearLayout)findViewById(R.id.llNoRecordsInNoticeBoard);
        // Starts hidden and is shown only by onPostExecute when the refreshed table is empty.
        llNoRecords.setVisibility(View.GONE);
        (findViewById(R.id.imgBackInNoticeboard)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NoticeboardActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Descending _id puts the most recently inserted rows first. A refresh that inserts the
        // array [A, B, C] gives them ascending ids, so the list shows C, B, A.
        Cursor c = db.rawQuery("SELECT * FROM Noticeboard ORDER BY _id DESC",null);
        // An empty cursor is closed rather than bound, leaving the list without an adapter and the
        // no-records panel hidden until the refresh completes.
        if(c.getCount()!=0){
            MyAdapter ad = new MyAdapter(this,c);
            lstNoties.setAdapter(ad);
        }else{
            c.close();
        }
        // When offline, cached rows stay on screen, no refresh runs, and the empty panel never
        // appears even if the table is empty.
        if (cc.isOnline()) {
            new getNoticeboardFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }
    }
    /**
     * Runs getNoticeboard off the UI thread, then rebuilds the list on the UI thread in
     * onPostExecute, so the query always sees the finished write.
     */
    public class getNoticeboardFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            authProgressDialog = ProgressDialog.show(NoticeboardActivity.this, "",getResources().getString(R.string.pls_wait), true, false);
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                getNoticeboard();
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
            // changeCursor(null) closes the old adapter's cursor before a new adapter replaces it,
            // so each refresh does not leak the previous cursor.
            if (lstNoties.getAdapter() instanceof MyAdapter) {
                ((MyAdapter) lstNoties.getAdapter()).changeCursor(null);
            }
            Cursor c = db.rawQuery("SELECT * FROM Noticeboard ORDER BY _id DESC",null);
            if(c.getCount()!=0){
                MyAdapter ad = new MyAdapter(NoticeboardActivity.this,c);
                lstNoties.setAdapter(ad);
            }else{
                // After a refresh that leaves no rows, the list is hidden and the no-records panel
                // shown, even if cached rows were displayed before.
                c.close();
                lstNoties.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Called from doInBackground. Every failure is caught and logged here, so the task always
     * reaches onPostExecute and then shows whatever the table holds.
     */
    void getNoticeboard() {
        try {
            PrefManager pref = new PrefManager(NoticeboardActivity.this);

            // The URL combines Config.ip, the stored employee id and a fixed Type of 2. A null
            // response leaves the table exactly as it was.
            String aData = new Jsonfunctions().makeServiceCall(Config.ip + "Notification_api/noticeboard/user_id/" + pref.getEmp_id()+"/Type/2" , 1);
            if (aData != null) {
                try {
                    JSONObject jsonObj = new JSONObject(aData);
                    // On "1" the table is replaced inside one transaction, so a JSONException
                    // partway through the array keeps the previous rows. Any other code (an empty
                    // board comes back as one) empties the table.
                    String responsecode = jsonObj.getString("responsecode");
                    if(responsecode.equals("1")){
                        JSONArray resultArray = jsonObj.getJSONArray("result_arr");
                        db.beginTransaction();
                        try {
                            db.delete("Noticeboard", null, null);
                            // Every array element needs all five keys, because getString throws on
                            // a missing key and ends the transaction before success is marked.
                            for(int i=0;i<resultArray.length();i++){
                                JSONObject object = resultArray.getJSONObject(i);
                                ContentValues cv = new ContentValues();
                                cv.put("notice_id", object.getString("notice_id"));
                                cv.put("notice_title", object.getString("notice_title"));
                                cv.put("notice",object.getString("notice"));
                                cv.put("reciever",object.getString("reciever"));
                                cv.put("create_timestamp",object.getString("create_timestamp"));
                                db.insert("Noticeboard",null,cv);
                            }
                            // Marking success only after the whole loop means endTransaction
                            // commits the delete and inserts together. Without this call,
                            // endTransaction would roll back the delete as well.
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    } else {
                        db.delete("Noticeboard", null, null);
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
     * Binds each Noticeboard row to the item_notices layout. newView inflates against the parent
     * without attaching, and the ListView attaches the view itself.
     */
    private class MyAdapter extends ResourceCursorAdapter {
        public MyAdapter(Context paramContext, Cursor paramCursor) {
            super(paramContext, R.layout.item_notices, paramCursor);
        }

        @Override
        public View newView(Context paramContext, Cursor paramCursor, ViewGroup paramViewGroup) {
            return ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_notices, paramViewGroup, false);
        }

        @Override
        public void bindView(View view, Context paramContext, final Cursor paramCursor) {
            try {
                TextView lblNoticeTitle = (TextView) view.findViewById(R.id.ItemLblNoticeTitle);
                TextView lblNoticeDate = (TextView) view.findViewById(R.id.ItemLblNoticeDate);
                TextView lblNoticeSubTitle = (TextView) view.findViewById(R.id.ItemLblNoticeSubTitle);
                LinearLayout llGradient = (LinearLayout) view.findViewById(R.id.llGradientInItemNotice);
                final LinearLayout LLDetails = (LinearLayout)view.findViewById(R.id.ItemLLNoticeDetails);
                final ImageView imgView = (ImageView) view.findViewById(R.id.ItemInNoticeImage);
                // Rows are recycled, so each bind starts the detail section collapsed.
                LLDetails.setVisibility(View.GONE);
                // A new listener is attached on every bind. Its own opened flag starts at 1,
                // meaning collapsed. The first tap shows the details with the minus icon and sets
                // the flag to 0, and the next tap hides them again with the plus icon.
                llGradient.setOnClickListener(new View.OnClickListener() {
                    int opened = 1;

                    @Override
                    public void onClick(View view) {
                        try {
                            if (opened == 1) {
                                LLDetails.setVisibility(View.VISIBLE);
                                imgView.setImageResource(R.mipmap.new_minus);
                                opened = 0;
                            } else {
                                LLDetails.setVisibility(View.GONE);
                                imgView.setImageResource(R.mipmap.new_plus);
                                opened = 1;
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The font is loaded from assets on every bind and applied only to date labels
                // that went through the numeric branch.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Product Sans Regular.ttf");
                lblNoticeTitle.setText(paramCursor.getString(paramCursor.getColumnIndex("notice_title")));
                lblNoticeSubTitle.setText(paramCursor.getString(paramCursor.getColumnIndex("notice")));
                if(!paramCursor.getString(paramCursor.getColumnIndex("create_timestamp")).equals("")){

                    // create_timestamp is stored as a string of seconds and scaled to
                    // milliseconds, so "1600000000" becomes 1600000000000. A non-numeric value
                    // throws, and the catch below swallows it, so that row shows the raw value
                    // set just before parsing.
                    lblNoticeDate.setText(String.format("%s : %s", getResources().getString(R.string.date), paramCursor.getString(paramCursor.getColumnIndex("create_timestamp"))));
                    // The seconds value is formatted as day/month/year, for example
                    // "16/09/2020"-style text, and replaces the raw value shown just above.
                    String date = cc.getDateFromTimeStamp(Long.parseLong(paramCursor.getString(paramCursor.getColumnIndex("create_timestamp")))*1000, "dd/MM/yyyy");
                    lblNoticeDate.setText(String.format("%s : %s", getResources().getString(R.string.date), date));
                    lblNoticeDate.setTypeface(typeface);
                    // Setting the size without a unit makes it 18 scaled pixels, and only numeric
                    // dates get this size.
                    lblNoticeDate.setTextSize(18);
                }else{
                    // An empty timestamp leaves the date label followed by an empty value, in the
                    // layout's default font and size.
                    lblNoticeDate.setText(String.format("%s : %s", getResources().getString(R.string.date), paramCursor.getString(paramCursor.getColumnIndex("create_timestamp"))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back key reopens MainActivity and finishes this activity rather than only popping it
        // off the stack, matching the back image.
        startActivity(new Intent(NoticeboardActivity.this, MainActivity.class));
        finish();
        // Called after finish so the slide transition replaces the default exit animation.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

}
