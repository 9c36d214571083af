/*
 * Lists the locally stored notices and lets the user delete one, keeping the local table in step
 * with the server. On create it shows the Notices table at once and, when online, starts a
 * background fetch that writes the server list into the DummyNotices staging table. The fetch's
 * completion step runs on the main thread, merges staging into Notices and refreshes the list's
 * cursor. Tapping a row opens a confirmation dialog. Confirming removes the notice from both
 * tables and starts a background delete request, which passes the id in and the response code out
 * through the activity's DeleteID and likeResponse fields.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class NoticesDeleteActivity extends Activity{
    DatabaseAdapter dbh;
    /**
     * One writable handle serves every query here, both on the main thread and inside getNotices
     * on the background thread.
     */
    SQLiteDatabase db;
    CommonClass cc;
    ListView lstNoties;
    /**
     * Id read by deleteFeed; DeleteFeedInServer sets it just before the call.
     */
    String DeleteID="";
    /**
     * Response code of the last delete request, or empty when none could be read;
     * DeleteFeedInServer copies it into its result.
     */
    String likeResponse="";
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notices_delete);
        dbh=new DatabaseAdapter(NoticesDeleteActivity.this);
        db=dbh.getWritableDatabase();
        cc=new CommonClass(NoticesDeleteActivity.this);

        lstNoties=(ListView)findViewById(R.id.lstNotices);

        // CursorAdapter requires a column named _id, which SELECT * supplies here; rows come
        // highest _id first.
        String sql="SELECT * FROM Notices ORDER BY _id DESC";
        Cursor c1=db.rawQuery(sql, null);
        // An empty cursor is closed instead of being bound, so the list has no adapter until a
        // later refresh finds rows.
        if(c1.getCount()!=0){
            MyAdapter adapter=new MyAdapter(NoticesDeleteActivity.this, c1);
            lstNoties.setAdapter(adapter);
        }else{
            c1.close();
        }

        // Without a connection the screen shows only what is already stored.
        if(cc.isOnline()){
            new getNoticesFromServer().execute();
        }
    }
    /**
     * Runs on the background thread: it fetches the server list and replaces the contents of
     * DummyNotices with it, without touching Notices.
     */
    void getNotices(){
        String responseCode = "",response="";
        JSONObject json;
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url=Config.ip+"Notification_api/notifications";
            response = jsonfunctions.makeServiceCall(url, 1);
            if (response != null) {
                try {
                    json = new JSONObject(response);
                    // Staging is cleared once the reply parses as JSON but before the response
                    // code is checked. A code other than "1" leaves DummyNotices empty, and the
                    // later merge then changes nothing. A null or unparsable reply keeps the
                    // previously staged rows.
                    db.delete("DummyNotices", "", null);
                    responseCode=json.getString("responsecode");
                    if(responseCode.equals("1")){

                        JSONArray jsonArray = json.getJSONArray("result_arr");
                        // Each field is read with getString, so a missing key throws JSONException
                        // and ends the loop; rows staged before it stay.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("Notice_Id", jsonObject.getString("Notice_Id"));
                            cv.put("Notice_Title", jsonObject.getString("Notice_Title"));
                            cv.put("Notice_Info", jsonObject.getString("Notice_Info"));
                            cv.put("Notice_Img", jsonObject.getString("Notice_Img"));
                            cv.put("Notice_Date", jsonObject.getString("Notice_Date"));
                            // Each fetched notice is staged with Status "1", but that status
                            // reaches Notices only for notices not already stored there.
                            cv.put("Status", "1");
                            db.insert("DummyNotices", null, cv);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Merges DummyNotices into Notices on the main thread, keyed by Notice_Id, as an update or an
     * insert for each staged row. Notices absent from staging are left alone, so this never
     * removes rows.
     */
    void loadNotices(){
        String Notice_Id="",Notice_Title="",Notice_Info="",Notice_Img="",Notice_Date="",Status="";
        try{
            String sql="SELECT * FROM DummyNotices";
            Cursor c1=db.rawQuery(sql, null);
            if(c1.getCount()!=0){
                if(c1.moveToFirst()){
                    do{
                        Notice_Id=c1.getString(c1.getColumnIndex("Notice_Id"));
                        Notice_Title=c1.getString(c1.getColumnIndex("Notice_Title"));
                        Notice_Info=c1.getString(c1.getColumnIndex("Notice_Info"));
                        Notice_Date=c1.getString(c1.getColumnIndex("Notice_Date"));
                        Status=c1.getString(c1.getColumnIndex("Status"));
                        Notice_Img=c1.getString(c1.getColumnIndex("Notice_Img"));
                        String sql1="SELECT * FROM Notices WHERE Notice_Id=?";
                        Cursor c2=db.rawQuery(sql1, new String[]{String.valueOf(Notice_Id)});
                        // A stored notice gets its title, info, date and image overwritten but
                        // keeps its own Status, since the update leaves that column out.
                        if(c2.getCount()>0){
                            ContentValues cv = new ContentValues();
                            cv.put("Notice_Id", Notice_Id);
                            cv.put("Notice_Title", Notice_Title);
                            cv.put("Notice_Info", Notice_Info);
                            cv.put("Notice_Date", Notice_Date);
                            cv.put("Notice_Img", Notice_Img);
                            db.update("Notices", cv, "Notice_id=?", new String[]{String.valueOf(Notice_Id)});
                        }else{
                            ContentValues cv = new ContentValues();
                            cv.put("Notice_Id", Notice_Id);
                            cv.put("Notice_Title", Notice_Title);
                            cv.put("Notice_Info", Notice_Info);
                            cv.put("Notice_Date", Notice_Date);
                            cv.put("Status", Status);
                            cv.put("Notice_Img", Notice_Img);
                            db.insert("Notices", null, cv);
                        }
                        c2.close();

                    }while(c1.moveToNext());
                }
            }
            c1.close();

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Asks for confirmation before deleting the notice with this id; the cancel button only
     * dismisses the dialog.
     */
    public void showAlertWithTitle(final String NoticeId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(NoticesDeleteActivity.this);
        builder.setTitle(getResources().getString(R.string.delete));
        builder.setMessage(getResources().getString(R.string.you_sure));
        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The id goes to the task through its own field because the background task takes no arguments.
                // The notice is removed from the staging table as well. Otherwise a merge that
                // runs before the server delete completes would insert it into Notices again.
                db.delete("DummyNotices", "Notice_Id=?", new String[]{String.valueOf(NoticeId)});
                db.delete("Notices", "Notice_Id=?", new String[]{String.valueOf(NoticeId)});
                DeleteFeedInServer task=new DeleteFeedInServer();
                task.noticeId=NoticeId;
                task.execute();
            }
        });
        builder.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.show();
    }
    /**
     * Fetch-and-refresh task: the network call and staging run off the main thread, while the
     * merge and the list refresh run in onPostExecute on the main thread.
     */
    public class getNoticesFromServer extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute(){}
        @Override
        protected Void doInBackground(Void... urls)
        {
            try
            {

                getNotices();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void unused)
        {
            // The merge runs even when the fetch failed and then reuses whatever is still staged.
            loadNotices();

            String sql="SELECT * FROM Notices ORDER BY _id DESC";
            Cursor c1=db.rawQuery(sql, null);
            // changeCursor swaps in the new cursor and closes the old one. With no adapter yet,
            // one is created only when there are rows; otherwise the fresh cursor is closed.
            if(lstNoties.getAdapter() instanceof MyAdapter){
                ((MyAdapter)lstNoties.getAdapter()).changeCursor(c1);
            }else if(c1.getCount()!=0){
                MyAdapter adapter=new MyAdapter(NoticesDeleteActivity.this, c1);
                lstNoties.setAdapter(adapter);
            }else{
                c1.close();
            }

        }

    }
    /**
     * Binds rows of a Notices cursor to item_notices views; its cursor is replaced on each refresh
     * and released in onDestroy.
     */
    private class MyAdapter extends ResourceCursorAdapter {

        public MyAdapter(Context context, Cursor cursor) {

            super(context, R.layout.item_notices, cursor);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflating against the parent with attach false gives the row the list's layout
            // parameters while leaving it to the list to add the view.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View retView = inflater.inflate(R.layout.item_notices, parent, false);

            return retView;
        }

        /**
         * Each row shows the notice's title and date; a tap offers it for deletion.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The id is captured as final for the listener, which is set again on every bind
            // because the list reuses row views for other notices.
            final String Notice_Id = cursor.getString(cursor.getColumnIndex("Notice_Id"));
            ((TextView) view.findViewById(R.id.ItemLblNoticeTitle)).setText(cursor.getString(cursor.getColumnIndex("Notice_Title")));
            ((TextView) view.findViewById(R.id.ItemLblNoticeDate)).setText(cursor.getString(cursor.getColumnIndex("Notice_Date")));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertWithTitle(Notice_Id);
                }
            });
        }
    }
    /**
     * Posts the id held in DeleteID to the delete endpoint and stores the reply's responsecode in
     * likeResponse. Because likeResponse is reset first, a null reply, a parse failure or any
     * exception leaves it empty, which the caller treats as failure.
     */
    void deleteFeed(){
        String responseCode = "",response="";;
        JSONObject json;
        try {
            likeResponse="";
            // The body is built by concatenation, so an id of 42 is sent as "Notice_Id=42".
            response = cc.sendPostData("Notification_api/noticeDelete", "Notice_Id="+DeleteID);
            if(response!=null){
                try {
                    json=new JSONObject(response);
                    responseCode=json.getString("responsecode");
                    likeResponse=responseCode;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends one delete request for noticeId on the background thread and reports the outcome.
     * noticeId must be set before execute.
     */
    public class DeleteFeedInServer extends AsyncTask<Void, Void, Void>
    {
        String noticeId;
        String result="";

        @Override
        protected void onPreExecute(){}
        @Override
        protected Void doInBackground(Void... urls)
        {
            try
            {

                // The id and the result pass through activity fields because deleteFeed takes no
                // arguments and returns nothing.
                DeleteID=noticeId;
                deleteFeed();
                result=likeResponse;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void unused)
        {
            // On success the list is refetched from the server. On failure the notice stays
            // deleted locally until a later fetch stages it again.
            // A fetch that was running when the delete was confirmed may have merged it back.
            db.delete("DummyNotices", "Notice_Id=?", new String[]{String.valueOf(noticeId)});
            db.delete("Notices", "Notice_Id=?", new String[]{String.valueOf(noticeId)});
            // Only "1" counts as success; an empty result from a missing or unreadable reply shows
            // the failure toast.
            if(result.equals("1")){
                Toast.makeText(NoticesDeleteActivity.this, getResources().getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
                new getNoticesFromServer().execute();
            }else{
                Toast.makeText(NoticesDeleteActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }


        }

    }
    @Override
    protected void onDestroy(){
        // changeCursor(null) closes the cursor the adapter holds. When no adapter was ever set,
        // every cursor opened here has already been closed.
        if(lstNoties.getAdapter() instanceof MyAdapter){
            ((MyAdapter)lstNoties.getAdapter()).changeCursor(null);
        }
        super.onDestroy();
    }
    /**
     * Back navigation goes to NoticesActivity instead of returning to the previous screen: it
     * starts that screen and finishes this one.
     */
    public void onBackPressed(){
        super.onBackPressed();
        startActivity(new Intent(NoticesDeleteActivity.this,NoticesActivity.class));
        finish();
        // Called right after finish so that the slide animations apply to this exit.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }
}
