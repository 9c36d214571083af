/*
 * Shows the Notices table in a list at once, then, when online, replaces the table from the server
 * on a background task and queries it again so the list shows the new rows. showNotices swaps a
 * fresh cursor into the existing adapter after the first call. getNotices writes through the
 * database handle opened in onCreate, and getNoticesFromServer runs the two in that order. Both
 * the back path and the delete button finish this screen after starting the next one, so it does
 * not stay on the back stack.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * Lists the school's notices (table Notices, refreshed from the server). The delete button opens
 * NoticesDeleteActivity, whose back returns here.
 */
public class NoticesActivity extends Activity {
    /**
     * Helper that opens the app database; its writable handle db serves queries on the main thread
     * and writes on the background task.
     */
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;
    ListView lstNotices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notices);
        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);

        lstNotices = (ListView) findViewById(R.id.lstNoticesInNotices);
        findViewById(R.id.imgBackInNotices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnDeleteInNotices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NoticesActivity.this, NoticesDeleteActivity.class));
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
            }
        });

        // Cached rows are shown before the network call, so the list is not empty while offline or
        // waiting.
        showNotices();
        if (cc.isOnline()) {
            new getNoticesFromServer().execute();
        } else {
            // Offline, only the cached rows stay on screen and no refresh is started.
            cc.showAlertForInternet();
        }
    }

    void showNotices() {
        // ResourceCursorAdapter needs an _id column in the cursor, which SELECT * supplies; rows
        // are sorted by it descending.
        Cursor c = db.rawQuery("SELECT * FROM Notices ORDER BY _id DESC", null);
        // After the first call the adapter is reused, and changeCursor closes the old cursor, so a
        // refresh neither leaks cursors nor replaces the adapter.
        if (lstNotices.getAdapter() instanceof MyAdapter) {
            ((MyAdapter) lstNotices.getAdapter()).changeCursor(c);
        } else {
            lstNotices.setAdapter(new MyAdapter(NoticesActivity.this, c));
        }
    }

    /**
     * Runs on a background thread and replaces the Notices table with the server's list.
     */
    void getNotices() {
        try {
            String response = new Jsonfunctions().makeServiceCall(Config.ip + "Notification_api/notifications", 1);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The table is cleared before responsecode is checked, so any parsable reply
                    // not coded "1" leaves the list empty; a null reply or unparsable JSON keeps
                    // the old rows.
                    db.delete("Notices", null, null);
                    if (json.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = json.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("Notice_Id", jsonObject.getString("Notice_Id"));
                            cv.put("Notice_Title", jsonObject.getString("Notice_Title"));
                            cv.put("Notice_Info", jsonObject.getString("Notice_Info"));
                            cv.put("Notice_Img", jsonObject.getString("Notice_Img"));
                            cv.put("Notice_Date", jsonObject.getString("Notice_Date"));
                            // Every downloaded notice is stored with Status "1".
                            cv.put("Status", "1");
                            // No transaction wraps the loop, so a JSONException on a later item
                            // keeps the items inserted before it.
                            db.insert("Notices", null, cv);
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

    public class getNoticesFromServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            getNotices();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Runs on the main thread after the download, whether or not it worked, so the list
            // matches whatever the table now holds.
            showNotices();
        }
    }

    /**
     * Rows open and close like NoticeboardActivity's: tapping the header shows the notice text.
     */
    private class MyAdapter extends ResourceCursorAdapter {
        public MyAdapter(Context context, Cursor cursor) {
            super(context, R.layout.item_notices, cursor);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView lblTitle = (TextView) view.findViewById(R.id.ItemLblNoticeTitle);
            TextView lblDate = (TextView) view.findViewById(R.id.ItemLblNoticeDate);
            TextView lblSubTitle = (TextView) view.findViewById(R.id.ItemLblNoticeSubTitle);
            final LinearLayout llDetails = (LinearLayout) view.findViewById(R.id.ItemLLNoticeDetails);
            final ImageView imgView = (ImageView) view.findViewById(R.id.ItemInNoticeImage);
            lblTitle.setText(cursor.getString(cursor.getColumnIndex("Notice_Title")));
            lblDate.setText(cursor.getString(cursor.getColumnIndex("Notice_Date")));
            lblSubTitle.setText(cursor.getString(cursor.getColumnIndex("Notice_Info")));
            // Rows are recycled, so each bind resets the row to closed with the plus icon; an
            // opened row does not stay open after it scrolls out and back.
            llDetails.setVisibility(View.GONE);
            imgView.setImageResource(R.mipmap.new_plus);
            view.findViewById(R.id.llGradientInItemNotice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles from the row's current visibility rather than from a stored flag.
                    boolean open = llDetails.getVisibility() != View.VISIBLE;
                    llDetails.setVisibility(open ? View.VISIBLE : View.GONE);
                    imgView.setImageResource(open ? R.mipmap.new_minus : R.mipmap.new_plus);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; MainActivity is then started explicitly, with the same
        // slide animation the delete button uses.
        super.onBackPressed();
        startActivity(new Intent(NoticesActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }
}
