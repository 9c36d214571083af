package obretec.valuetech.teacherappmulti_reeyada;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.ChattingActivitySup;

/**
 * The teacher's chat threads (home tile "communication"), the teacher-side copy of
 * supervisor/ContactListActivitySup: threads of "teacher-{emp_id}" from Chatting_api/contactList
 * with unread counts, kept in contactList/unReadCount and refreshed every 5 seconds while visible.
 * A tap opens supervisor/ChattingActivitySup. Teachers start no new threads here.
 */
public class ContactListActivity extends AppCompatActivity {
    LinearLayout llContacts;
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    String current_user_code;

    Handler handler;
    Runnable timedTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        current_user_code = "teacher-" + new PrefManager(this).getEmp_id();

        ImageView backButton = (ImageView) findViewById(R.id.imgBackInContactList);
        TextView lblHeader = (TextView) findViewById(R.id.lblHeaderNameInContactList);
        llContacts = (LinearLayout) findViewById(R.id.llContactListInChat);
        findViewById(R.id.imgBtnNewChat).setVisibility(View.GONE);

        lblHeader.setText(getString(R.string.request_corner));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    void populateList() {
        llContacts.removeAllViews();
        Cursor cur = db.rawQuery("SELECT * FROM contactList GROUP BY PostBy_Id ORDER BY CAST(timestamp AS INTEGER) DESC", null);
        if (cur.getCount() != 0) {
            cur.moveToFirst();
            do {
                View item = getLayoutInflater().inflate(R.layout.item_contact, null);
                TextView lblUnread = (TextView) item.findViewById(R.id.lblUnreadInCon);
                TextView lblContactName = (TextView) item.findViewById(R.id.lblContactNameInCon);
                LinearLayout layout = (LinearLayout) item.findViewById(R.id.rlcontact);
                final String PostBy_Name = cur.getString(cur.getColumnIndex("PostBy_Name"));
                final String PostBy_Id = cur.getString(cur.getColumnIndex("PostBy_Id"));
                final String message_thread_code = cur.getString(cur.getColumnIndex("message_thread_code"));
                Cursor curCount = db.rawQuery("SELECT * FROM unReadCount WHERE message_thread_code=? AND read_status='0'", new String[]{message_thread_code});
                if (curCount.getCount() != 0) {
                    lblUnread.setVisibility(View.VISIBLE);
                    lblUnread.setText(String.valueOf(curCount.getCount()));
                } else {
                    lblUnread.setVisibility(View.GONE);
                }
                curCount.close();
                lblContactName.setText(PostBy_Name);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ContactListActivity.this, ChattingActivitySup.class);
                        intent.putExtra("PostBy_Id", PostBy_Id);
                        intent.putExtra("PostBy_Name", PostBy_Name);
                        intent.putExtra("message_thread_code", message_thread_code);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                });
                llContacts.addView(item);
            } while (cur.moveToNext());
        }
        cur.close();
    }

    /* The side of each thread that is not the current teacher becomes the contact */
    void getContactList() {
        try {
            String response = new Jsonfunctions().makeServiceCall(Config.ip + "Chatting_api/contactList/PostTo_Id/" + current_user_code, 1);
            if (response != null) {
                try {
                    JSONObject job = new JSONObject(response);
                    db.delete("contactList", null, null);
                    if (job.getString("responsecode").equals("1")) {
                        JSONArray jArr = job.getJSONArray("result_arr");
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject obj = jArr.getJSONObject(i);
                            boolean isSender = current_user_code.equals(obj.getString("sender"));
                            ContentValues cv = new ContentValues();
                            cv.put("Chat_Id", Integer.parseInt(obj.getString("message_thread_id")));
                            cv.put("PostBy_Id", obj.getString(isSender ? "reciever" : "sender"));
                            cv.put("PostBy_Name", obj.getString(isSender ? "reciever_name" : "sender_name"));
                            cv.put("timestamp", obj.getString("last_message_timestamp"));
                            cv.put("message_thread_code", obj.getString("message_thread_code"));
                            db.insert("contactList", null, cv);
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

    void getUnReadChats() {
        try {
            String response = new Jsonfunctions().makeServiceCall(Config.ip + "Chatting_api/getUnreadCount/current_user/" + current_user_code, 1);
            if (response != null) {
                try {
                    JSONObject job = new JSONObject(response);
                    db.delete("unReadCount", null, null);
                    if (job.getString("responsecode").equals("1")) {
                        JSONArray jArr = job.getJSONArray("result_arr");
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject obj = jArr.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("read_status", obj.getString("read_status"));
                            cv.put("message_thread_code", obj.getString("message_thread_code"));
                            db.insert("unReadCount", null, cv);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(ContactListActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler = new Handler();
        timedTask = new Runnable() {
            @Override
            public void run() {
                new getContactListFromServer().execute();
                handler.postDelayed(timedTask, 5000);
            }
        };
        timedTask.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(timedTask);
    }

    public class getContactListFromServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            getContactList();
            getUnReadChats();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            populateList();
        }
    }
}
