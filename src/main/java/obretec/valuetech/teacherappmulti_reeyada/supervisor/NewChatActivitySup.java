/*
 * The activity fetches the contacts this user may message into a local table and draws one
 * tappable row per contact, sorted by name. onCreate starts getTeachersFromServer only when
 * online. Its background step, getTeachers, rewrites the table, and its onPostExecute dismisses
 * the wait dialog before populateList reads the table. A tap goes through openChat, which builds
 * the contact's code and a thread code and hands both to ChattingActivitySup. The protected fields
 * and the three protected methods hold everything that differs by role: table and column names,
 * reply keys, code prefix, string ids, URL, own code and back target.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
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
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * Lists the supervisor's teachers (table AllContactsSup) and opens ChattingActivitySup with the
 * chosen one. An existing thread with that teacher (from contactList) is reused; otherwise the
 * thread code is made here as "supervisor-{emp_id}_teacher-{teacher_id}" and the server creates
 * the thread on the first Chatting_api/sendMessage. The teacher's NewChatActivity lists parents the
 * same way, through the members below.
 */
public class NewChatActivitySup extends AppCompatActivity {
    LinearLayout llTeachers;
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;
    /**
     * The task is kept so that onDestroy can cancel it if the screen goes while the list is still
     * loading.
     */
    getTeachersFromServer teachersTask;

    // the contacts' table with its id and name columns, the reply's keys for them and their chat code prefix
    protected String table = "AllContactsSup", idColumn = "teacher_id", nameColumn = "teacher_name", idKey = "emp_id", nameKey = "name",
            contactPrefix = "teacher-";
    /**
     * These are string resource ids: the header text, the alert text for an empty list, and the
     * wait dialog text.
     */
    protected int header = R.string.select_teacher, noContacts = R.string.noteacher, retrieving = R.string.retrievong_teacher;

    /** The server's list of the people this user may start a chat with. */
    protected String contactsUrl() {
        PrefManager pm = new PrefManager(this);
        // The list is scoped by both the logged-in employee id and the school id taken from
        // PrefManager.
        return Config.ip + "AllContactList_api/teachersListBySupervisor/supervisor_id/" + pm.getEmp_id() + "/school_id/" + pm.getSchool_id();
    }

    /** The chat code of the user logged in. */
    protected String currentUserCode() {
        // This has the same form ChattingActivitySup derives for a supervisor talking with a
        // "teacher-" contact, so a thread code built here starts with that user's own code.
        return "supervisor-" + new PrefManager(this).getEmp_id();
    }

    /** The thread list that back returns to. */
    protected Class<?> contactListScreen() {
        return ContactListActivitySup.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat_sup);
        dbh = new DatabaseAdapter(this);
        // The handle is closed in onDestroy.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);

        ImageView backButton = (ImageView) findViewById(R.id.imgBackInNewChat);
        TextView lblHeader = (TextView) findViewById(R.id.lblHeaderNameInNewChat);
        llTeachers = (LinearLayout) findViewById(R.id.llTeachersInNewChat);
        lblHeader.setText(getString(header));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // When offline, no task runs and populateList is never called, so the list stays blank and
        // no "no contacts" alert appears.
        if (cc.isOnline()) {
            teachersTask = new getTeachersFromServer();
            teachersTask.execute();
        } else {
            cc.showAlertForInternet();
        }
    }

    void getTeachers() {
        try {
            String jsonStr = new Jsonfunctions().makeServiceCall(contactsUrl(), 1);
            if (jsonStr != null) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // The table is cleared once the reply parses. A code other than "1" leaves it
                    // empty, so populateList then shows the noContacts alert. A null or unparsable
                    // reply keeps the rows from an earlier load.
                    db.delete(table, null, null);
                    if (json.getString("responsecode").equals("1")) {
                        JSONArray jArr = json.getJSONArray("result_arr");
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject obj = jArr.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            // Reply keys map to table columns. With the defaults, obj "emp_id"
                            // goes into teacher_id and "name" goes into teacher_name, both stored
                            // as strings.
                            cv.put(idColumn, obj.getString(idKey));
                            cv.put(nameColumn, obj.getString(nameKey));
                            db.insert(table, null, cv);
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

    void populateList() {
        llTeachers.removeAllViews();
        // Rows are ordered by the name column, so the list is alphabetical whatever order the
        // server sent.
        Cursor cur = db.rawQuery("SELECT * FROM " + table + " ORDER BY " + nameColumn, null);
        if (cur.getCount() != 0) {
            cur.moveToFirst();
            do {
                View item = getLayoutInflater().inflate(R.layout.item_contact, null);
                // The unread badge of the shared contact row layout is hidden, because this list
                // has no message counts.
                item.findViewById(R.id.lblUnreadInCon).setVisibility(View.GONE);
                TextView lblName = (TextView) item.findViewById(R.id.lblContactNameInCon);
                LinearLayout layout = (LinearLayout) item.findViewById(R.id.rlcontact);
                // The values are copied into finals because the click listener runs after the
                // cursor has been closed.
                final String teacher_id = cur.getString(cur.getColumnIndex(idColumn));
                final String teacher_name = cur.getString(cur.getColumnIndex(nameColumn));
                lblName.setText(teacher_name);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openChat(teacher_id, teacher_name);
                    }
                });
                llTeachers.addView(item);
            } while (cur.moveToNext());
        } else {
            // This alert is the only feedback when the table has no rows.
            cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(noContacts));
        }
        cur.close();
    }

    void openChat(String teacher_id, String teacher_name) {
        // For example, emp_id "7" and teacher_id "12" give PostBy_Id "teacher-12" and the default
        // thread code "supervisor-7_teacher-12".
        String PostBy_Id = contactPrefix + teacher_id;
        String message_thread_code = currentUserCode() + "_" + PostBy_Id;
        // A thread code already known for this contact in contactList replaces the built one. If
        // several rows match, the first one returned wins.
        Cursor cur = db.rawQuery("SELECT message_thread_code FROM contactList WHERE PostBy_Id=?", new String[]{PostBy_Id});
        if (cur.moveToFirst()) {
            message_thread_code = cur.getString(0);
        }
        cur.close();
        Intent intent = new Intent(NewChatActivitySup.this, ChattingActivitySup.class);
        intent.putExtra("PostBy_Id", PostBy_Id);
        intent.putExtra("PostBy_Name", teacher_name);
        intent.putExtra("message_thread_code", message_thread_code);
        startActivity(intent);
        // The picker finishes, so it is not left under the chat screen.
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    protected void onDestroy() {
        if (teachersTask != null) {
            // cancel(false) lets a running getTeachers finish but stops onPostExecute from
            // running, so nothing is drawn on a destroyed screen. onDestroy then closes the db.
            teachersTask.cancel(false);
        }
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(NewChatActivitySup.this, contactListScreen()));
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    public class getTeachersFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and cannot be cancelled, so the list cannot be tapped
            // while it loads. onPostExecute is what dismisses it.
            authProgressDialog = ProgressDialog.show(NewChatActivitySup.this, "", getResources().getString(retrieving), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            getTeachers();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            populateList();
        }
    }
}
