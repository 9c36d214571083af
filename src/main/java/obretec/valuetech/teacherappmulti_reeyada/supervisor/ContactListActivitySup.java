package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.MainActivity;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * Supervisor chat contact list. Rows are always rebuilt from the local contactList and unReadCount
 * tables. While the screen is visible, those tables are refilled from the server every 5 seconds.
 */
public class ContactListActivitySup extends AppCompatActivity {
    LinearLayout llContacts;
    ScrollView scHolder;
    ImageView imgNewContact;
    TextView lblContactTitle;
    Typeface tfAdam, tfRobo;
    String msg_thread = "";

    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;

    Handler handler;
    Runnable timedTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_contact_list);
        //To connect with server
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        cc=new CommonClass(this);

        ImageView backButton = (ImageView) findViewById(R.id.imgBackInContactList);
        TextView lblHeader = (TextView) findViewById(R.id.lblHeaderNameInContactList);

        lblHeader.setText(getString(R.string.request_corner_sup));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to MainActivity and finishes, so this screen is not left on the back
                // stack.
                Intent i = new Intent(ContactListActivitySup.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        llContacts = (LinearLayout) findViewById(R.id.llContactListInChat);
        scHolder = (ScrollView) findViewById(R.id.scListInContact);
        imgNewContact = (ImageView) findViewById(R.id.imgBtnNewChat);
        lblContactTitle = (TextView) findViewById(R.id.lblContactsTitle);

        tfAdam = Typeface.createFromAsset(getAssets(), "fonts/ADAM.CG PRO.OTF");
        tfRobo = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO-LIGHT.TTF");

        lblContactTitle.setTypeface(tfRobo, Typeface.BOLD);

        //clear notification
        Cursor cur = db.rawQuery("SELECT * FROM gcmMsg", null);
        // Cancels every notification whose id is stored in gcmMsg. not_id must parse as an int,
        // because a NumberFormatException here is not caught. The table is cleared only after the
        // loop, so ids are not cancelled twice.
        if(cur.getCount() != 0){
            cur.moveToFirst();
            do {
                String notId;
                notId = cur.getString(cur.getColumnIndex("not_id"));

                NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

                if (null != notificationManager) {
                    notificationManager.cancel(Integer.parseInt(notId));
                }
            } while (cur.moveToNext());
            db.delete("gcmMsg",null,null);
        }

        cur.close();
        imgNewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactListActivitySup.this, newChatScreen());
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
            }
        });
    }

    /**
     * GROUP BY PostBy_Id gives one row per contact. The timestamp is cast to an integer so it
     * sorts as a number: 1000 comes before 900 in DESC order, whereas as text "900" would come
     * first.
     */
    void populateList() {
        //removing views for refresh
        llContacts.removeAllViews();
        // get contacts, latest first
        final Cursor cur = db.rawQuery("SELECT * FROM contactList GROUP BY PostBy_Id ORDER BY CAST(timestamp  AS INTEGER) DESC ", null);
        if (cur.getCount() != 0) {
            llContacts.removeAllViews();
            cur.moveToFirst();
            do {
                //create views when list has contact
                View item = getLayoutInflater().inflate(R.layout.item_contact, null);
                TextView lblUnread, lblContactName;
                LinearLayout layout;

                //assigning id's to textViews
                lblUnread = (TextView) item.findViewById(R.id.lblUnreadInCon);
                lblContactName = (TextView) item.findViewById(R.id.lblContactNameInCon);
                layout= (LinearLayout) item.findViewById(R.id.rlcontact);
                final int chatId;
                final String PostBy_Name, PostBy_Id, message_thread_code;
                chatId = cur.getInt(cur.getColumnIndex("Chat_Id"));
                PostBy_Name = cur.getString(cur.getColumnIndex("PostBy_Name"));
                PostBy_Id = cur.getString(cur.getColumnIndex("PostBy_Id"));
                message_thread_code = cur.getString(cur.getColumnIndex("message_thread_code"));
                // get unread chat count for each thread
                Cursor curCount = db.rawQuery("SELECT * FROM unReadCount WHERE message_thread_code=? AND read_status='0'", new String[]{String.valueOf(message_thread_code)});
                String unRead = String.valueOf(curCount.getCount());
                if (!unRead.equals("0")) {
                    lblUnread.setVisibility(View.VISIBLE);
                    lblUnread.setTypeface(tfRobo);
                    lblUnread.setText(unRead);
                } else {
                    lblUnread.setVisibility(View.GONE);
                }
                curCount.close();
                //set contact name and click listener
                lblContactName.setTypeface(tfRobo);
                lblContactName.setText(PostBy_Name);
                lblContactName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //removing notifications in UnreadChat
                        db.delete("unreadChat", "Chat_Id=" + chatId, null);
                        Intent intent = new Intent(ContactListActivitySup.this, ChattingActivitySup.class);
                        intent.putExtra("PostBy_Id", PostBy_Id);
                        intent.putExtra("PostBy_Name", PostBy_Name);
                        intent.putExtra("message_thread_code", message_thread_code);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                });
                lblContactName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showAlertForChatClear(message_thread_code);
                        return false;
                    }
                });
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ContactListActivitySup.this, ChattingActivitySup.class);
                        intent.putExtra("PostBy_Id", PostBy_Id);
                        intent.putExtra("PostBy_Name", PostBy_Name);
                        intent.putExtra("message_thread_code", message_thread_code);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                });
                layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showAlertForChatClear(message_thread_code);
                        return false;
                    }
                });
                //add view to list layout.
                llContacts.addView(item);

            } while (cur.moveToNext());
        } else {
            llContacts.removeAllViews();
        }

        cur.close();
    }


    /**
     * The thread code is copied into msg_thread only when the user confirms, because clearChart
     * reads the field rather than a parameter.
     */
    public void showAlertForChatClear(String msg_thread_code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.alert));
        builder.setMessage(getResources().getString(R.string.sure_to_clear_chat));
        final String msg_th_cd = msg_thread_code;
        builder.setPositiveButton(getResources().getString(R.string.clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Must be set before execute, since the background task reads it.
                msg_thread = msg_th_cd;
                new clearChatFromServer().execute();
                dialog.cancel();
            }
        });
        //cancel dialog
        builder.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /*To clear the selected chat thread on the server */
    void clearChart() {
        try {
            Cursor cur = db.rawQuery("SELECT * FROM user", null);
            if (cur.getCount() != 0) {
                cur.moveToFirst();
                String current_user = currentUserCode();
                Jsonfunctions jsonfunctions = new Jsonfunctions();
                Log.e("url", Config.ip + "Chatting_api/clearChat/messages_thread/" + msg_thread + "/current_user/" + current_user);
                String response = jsonfunctions.makeServiceCall(Config.ip + "Chatting_api/clearChat/messages_thread/" + msg_thread + "/current_user/" + current_user, 1);
                if (response == null) {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /** The chat code of the user logged in (emp_id is the login's teacher_id, as Teacher_Id is). */
    protected String currentUserCode() {
        return "supervisor-" + new PrefManager(this).getEmp_id();
    }

    /** The screen that "new chat" opens. */
    protected Class<?> newChatScreen() {
        return NewChatActivitySup.class;
    }

    /*getContactList and getUnReadChats update the current list */
    void getContactList() {
        try {
            // This code must match the sender and reciever values the server returns, or the
            // current user appears as a contact.
            String current_user_code = currentUserCode();
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            Log.e("url", Config.ip + "Chatting_api/contactList/PostTo_Id/" + current_user_code);
            String response = jsonfunctions.makeServiceCall(Config.ip + "Chatting_api/contactList/PostTo_Id/" + current_user_code, 1);
            if (response != null) {
                try {
                    JSONObject job = new JSONObject(response);
                    db.delete("contactList", null, null);
                    if (job.getString("responsecode").equals("1")) {
                        JSONArray jArr = job.getJSONArray("result_arr");
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject obj = jArr.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            // Each thread has a sender and a receiver. The side that is not the
                            // current user becomes the contact. If neither side is the current
                            // user, two rows with the same thread code are inserted.
                            if (!current_user_code.equals(obj.getString("sender"))) {
                                // message_thread_id must be numeric. Otherwise parseInt throws,
                                // the outer catch ends the loop, and rows already inserted stay.
                                cv.put("Chat_Id", Integer.parseInt(obj.getString("message_thread_id")));
                                cv.put("PostBy_Id", obj.getString("sender"));
                                cv.put("PostBy_Name", obj.getString("sender_name"));
                                cv.put("timestamp", obj.getString("last_message_timestamp"));
                                cv.put("message_thread_code", obj.getString("message_thread_code"));
                                db.insert("contactList", null, cv);
                            }
                            // The same ContentValues is reused, and every key is overwritten
                            // before the second insert.
                            if (!current_user_code.equals(obj.getString("reciever"))) {
                                cv.put("Chat_Id", Integer.parseInt(obj.getString("message_thread_id")));
                                cv.put("PostBy_Id", obj.getString("reciever"));
                                cv.put("PostBy_Name", obj.getString("reciever_name"));
                                cv.put("timestamp", obj.getString("last_message_timestamp"));
                                cv.put("message_thread_code", obj.getString("message_thread_code"));
                                db.insert("contactList", null, cv);
                            }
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

    /**
     * Same replace-on-parse rule as getContactList. The server sends one row per status entry, and
     * populateList counts the '0' rows per thread.
     */
    void getUnReadChats() {
        try {
            String current_user_code = currentUserCode();
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            Log.e("url", Config.ip + "Chatting_api/getUnreadCount/current_user/" + current_user_code);
            String response = jsonfunctions.makeServiceCall(Config.ip + "Chatting_api/getUnreadCount/current_user/" + current_user_code, 1);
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
        Intent i = new Intent(ContactListActivitySup.this, MainActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    /*Autorefresh of the contact list every 5 seconds while visible*/
    @Override
    public void onResume() {
        super.onResume();

        // A new handler and runnable are made on every resume. The first refresh runs at once,
        // then every 5000 ms. Each tick starts a new task without waiting for the previous one, so
        // several can overlap on a slow network.
        handler = new Handler();
        timedTask = new Runnable() {
            @Override
            public void run() {
                new getConatctListFromServer().execute();
                Log.e("handler","running");
                // Rescheduling from inside run keeps the loop alive until onPause removes it.
                handler.postDelayed(timedTask, 5000);
            }
        };
        timedTask.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pending ticks are removed here. A task already running still finishes and calls
        // populateList.
        handler.removeCallbacks(timedTask);
    }

    public class clearChatFromServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                clearChart();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //reset selected thread and reload the list
            msg_thread = "";
            new getConatctListFromServer().execute();
        }
    }

    /**
     * Network and database writes run in the background. populateList runs in onPostExecute
     * because it touches views, which must happen on the UI thread.
     */
    public class getConatctListFromServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getContactList();
                // Runs after getContactList in the same background task. populateList then reads
                // both tables together.
                getUnReadChats();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //show the updated list
            populateList();
        }
    }

}
