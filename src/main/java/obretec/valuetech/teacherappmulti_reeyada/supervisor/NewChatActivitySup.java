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
 * the thread on the first Chatting_api/sendMessage.
 */
public class NewChatActivitySup extends AppCompatActivity {
    LinearLayout llTeachers;
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat_sup);
        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);

        ImageView backButton = (ImageView) findViewById(R.id.imgBackInNewChat);
        TextView lblHeader = (TextView) findViewById(R.id.lblHeaderNameInNewChat);
        llTeachers = (LinearLayout) findViewById(R.id.llTeachersInNewChat);
        lblHeader.setText(getString(R.string.select_teacher));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (cc.isOnline()) {
            new getTeachersFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }
    }

    void getTeachers() {
        try {
            PrefManager pm = new PrefManager(this);
            String url = Config.ip + "AllContactList_api/teachersListBySupervisor/supervisor_id/" + pm.getEmp_id() + "/school_id/" + pm.getSchool_id();
            String jsonStr = new Jsonfunctions().makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    db.delete("AllContactsSup", null, null);
                    if (json.getString("responsecode").equals("1")) {
                        JSONArray jArr = json.getJSONArray("result_arr");
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject obj = jArr.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("teacher_id", obj.getString("emp_id"));
                            cv.put("teacher_name", obj.getString("name"));
                            db.insert("AllContactsSup", null, cv);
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
        Cursor cur = db.rawQuery("SELECT * FROM AllContactsSup ORDER BY teacher_name", null);
        if (cur.getCount() != 0) {
            cur.moveToFirst();
            do {
                View item = getLayoutInflater().inflate(R.layout.item_contact, null);
                item.findViewById(R.id.lblUnreadInCon).setVisibility(View.GONE);
                TextView lblName = (TextView) item.findViewById(R.id.lblContactNameInCon);
                LinearLayout layout = (LinearLayout) item.findViewById(R.id.rlcontact);
                final String teacher_id = cur.getString(cur.getColumnIndex("teacher_id"));
                final String teacher_name = cur.getString(cur.getColumnIndex("teacher_name"));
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
            cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.noteacher));
        }
        cur.close();
    }

    void openChat(String teacher_id, String teacher_name) {
        String PostBy_Id = "teacher-" + teacher_id;
        String message_thread_code = "supervisor-" + new PrefManager(this).getEmp_id() + "_" + PostBy_Id;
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
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(NewChatActivitySup.this, ContactListActivitySup.class));
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    public class getTeachersFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(NewChatActivitySup.this, "", getResources().getString(R.string.retrievong_teacher), true, false);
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
