/*
 * The activity keeps a local copy of one thread in the ChatList table and always draws the screen
 * from that table. onResume starts a repeating task: getMessagesFromServer runs getMessages on a
 * background thread, and its onPostExecute runs populateList on the main thread. A send goes
 * through sendMessageToServer. The click handler, the background step and onPostExecute pass data
 * through the fields message and response. A reply code of "1" clears the input and starts an
 * extra fetch. onPause stops the repeating task, but a fetch already started still finishes and
 * redraws.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

import obretec.valuetech.teacherappmulti_reeyada.ContactListActivity;
import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * One chat thread, opened from ContactListActivitySup, NewChatActivitySup and the teacher's
 * ContactListActivity with the extras PostBy_Id (the other side's user code, e.g. "teacher-12"),
 * PostBy_Name and message_thread_code. The messages are copied into ChatList (one thread at a time)
 * and the list is rebuilt from it, refreshed every 5 seconds while visible.
 */
public class ChattingActivitySup extends AppCompatActivity {
    LinearLayout llMessages;
    ScrollView scMessages;
    EditText edtMessage;
    /**
     * message holds the trimmed text of the send in progress, set by the click handler just before
     * the task starts. response holds that send's responsecode and is reset to "" at the start of
     * each send.
     */
    String PostBy_Id, PostBy_Name, message_thread_code, current_user, message = "", response = "";

    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;

    /**
     * Both are created in onResume and used again in onPause, which removes the same timedTask
     * from the same handler.
     */
    Handler handler;
    Runnable timedTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting_sup);
        dbh = new DatabaseAdapter(this);
        // One writable handle is shared: getMessages writes to it on background threads and
        // populateList reads it on the main thread.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);

        PostBy_Id = getIntent().getStringExtra("PostBy_Id");
        PostBy_Name = getIntent().getStringExtra("PostBy_Name");
        message_thread_code = getIntent().getStringExtra("message_thread_code");
        // Only a supervisor chats with teachers; a parent, supervisor or admin on the other side
        // means this is the teacher's side. The code has the same form the contact lists use.
        current_user = (PostBy_Id.startsWith("teacher-") ? "supervisor-" : "teacher-") + new PrefManager(this).getEmp_id();

        ImageView backButton = (ImageView) findViewById(R.id.imgBackInChatting);
        TextView lblHeader = (TextView) findViewById(R.id.lblHeaderNameInChatting);
        llMessages = (LinearLayout) findViewById(R.id.llMessagesInChatting);
        scMessages = (ScrollView) findViewById(R.id.scMessagesInChatting);
        edtMessage = (EditText) findViewById(R.id.edtMessageInChatting);
        Button btnSend = (Button) findViewById(R.id.btnSendInChatting);

        lblHeader.setText(PostBy_Name);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a message of spaces count as empty, so nothing is sent and the
                // field keeps its text.
                message = edtMessage.getText().toString().trim();
                if (message.equals("")) {
                    return;
                }
                // When offline, only the alert shows; the typed text stays in the field so it can
                // be sent again.
                if (cc.isOnline()) {
                    new sendMessageToServer().execute();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });
    }

    /* Replaces ChatList with the thread's messages; the server also marks them read for current_user */
    void getMessages() {
        try {
            // Both codes go into the path as they are, for example
            // ".../messages_thread/supervisor-7_teacher-12/current_user/supervisor-7".
            String url = Config.ip + "Chatting_api/chatMessages/messages_thread/" + message_thread_code + "/current_user/" + current_user;
            String jsonStr = new Jsonfunctions().makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject job = new JSONObject(jsonStr);
                    // The table is cleared as soon as the reply parses as JSON, before the code is
                    // checked. A reply whose code is not "1" therefore leaves the list empty,
                    // while a null or unparsable reply keeps the previous rows.
                    db.delete("ChatList", null, null);
                    if (job.getString("responsecode").equals("1")) {
                        JSONArray jArr = job.getJSONArray("result_arr");
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject obj = jArr.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            // message_id is stored as an int so that ORDER BY Chat_Id sorts
                            // numerically ("10" after "9"). A non-numeric id throws
                            // NumberFormatException, which the outer catch takes, so rows inserted
                            // before it stay.
                            cv.put("Chat_Id", Integer.parseInt(obj.getString("message_id")));
                            cv.put("PostBy_Id", obj.getString("sender"));
                            cv.put("PostBy_Name", obj.getString("sender_name"));
                            cv.put("PostTo_Id", obj.getString("reciever"));
                            cv.put("Message", obj.getString("message"));
                            cv.put("Post_On", obj.getString("added_on"));
                            db.insert("ChatList", null, cv);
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

    void sendMessage() {
        try {
            // Only the message text is URL-encoded ("a b&c" becomes "a+b%26c"). The user codes and
            // thread code are sent as they are.
            String data = "sender=" + current_user + "&reciever=" + PostBy_Id + "&message_thread_code=" + message_thread_code
                    + "&message=" + URLEncoder.encode(message, "UTF-8");
            String result = cc.sendPostData("Chatting_api/sendMessage", data);
            if (result != null) {
                // response changes only when a result arrives. A null result or any exception
                // leaves it "", which onPostExecute treats as a failure.
                response = new JSONObject(result).getString("responsecode");
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Own messages on the right, the other side's on the left, oldest first */
    void populateList() {
        // Each refresh rebuilds every bubble from the table instead of appending, so the 5-second
        // cycle never duplicates messages.
        llMessages.removeAllViews();
        Cursor cur = db.rawQuery("SELECT * FROM ChatList ORDER BY Chat_Id", null);
        if (cur.getCount() != 0) {
            cur.moveToFirst();
            do {
                View item = getLayoutInflater().inflate(R.layout.item_chat_message, null);
                LinearLayout llItem = (LinearLayout) item.findViewById(R.id.llChatItem);
                LinearLayout llBubble = (LinearLayout) item.findViewById(R.id.llChatBubble);
                TextView lblMessage = (TextView) item.findViewById(R.id.lblChatMessage);
                TextView lblTime = (TextView) item.findViewById(R.id.lblChatTime);
                lblMessage.setText(cur.getString(cur.getColumnIndex("Message")));
                lblTime.setText(cur.getString(cur.getColumnIndex("Post_On")));
                // The sender code is matched against current_user. With current_user
                // "supervisor-7", a row sent by "supervisor-7" sits at the end with theme_border,
                // and a row from "teacher-12" sits at the start with chat_border.
                if (current_user.equals(cur.getString(cur.getColumnIndex("PostBy_Id")))) {
                    llItem.setGravity(Gravity.END);
                    llBubble.setBackgroundResource(R.drawable.theme_border);
                } else {
                    llItem.setGravity(Gravity.START);
                    llBubble.setBackgroundResource(R.drawable.chat_border);
                }
                llMessages.addView(item);
            } while (cur.moveToNext());
        }
        cur.close();
        // The scroll is posted so that it runs after the new children are laid out; scrolling at
        // once would stop at the old bottom.
        scMessages.post(new Runnable() {
            @Override
            public void run() {
                scMessages.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back target follows current_user's prefix, so the teacher's side returns to its own
        // ContactListActivity.
        Intent i = new Intent(this, current_user.startsWith("supervisor-") ? ContactListActivitySup.class : ContactListActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh Handler and Runnable are made on each resume, so onPause always removes the pair
        // that is currently scheduled.
        handler = new Handler();
        timedTask = new Runnable() {
            @Override
            public void run() {
                new getMessagesFromServer().execute();
                // The task schedules itself again 5000 ms later without waiting for the fetch it
                // just started to end.
                handler.postDelayed(timedTask, 5000);
            }
        };
        // The first run happens at once, so the thread loads on opening instead of after 5
        // seconds.
        timedTask.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(timedTask);
    }

    public class getMessagesFromServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            getMessages();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            populateList();
        }
    }

    public class sendMessageToServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Clearing response first stops an earlier "1" from making a failed send look
            // successful.
            response = "";
            sendMessage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (response.equals("1")) {
                edtMessage.setText("");
                // Fetching right away shows the sent message without waiting for the next 5-second
                // cycle.
                new getMessagesFromServer().execute();
            } else {
                Toast.makeText(ChattingActivitySup.this, getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
