/*
 * Lets a supervisor write a notice and send it to a chosen set of teachers. On start, a background
 * task fetches a notice number and the supervisor's teacher list from the server. The list
 * replaces the local "teacherlist" table, with every row marked unselected. A selection dialog
 * shows that table as checkbox cards, and each tick, select-all or search writes straight back to
 * the table's "selected_teacher" column, stored as the strings "true" or "false". Submitting reads
 * the rows marked "true", joins their ids with commas and posts them with the notice text. The
 * server's response code then decides between returning to the main screen and a failure toast;
 * the database handle is opened in onCreate, closed in onPause and reopened in onResume.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;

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

public class NoticeToTeacherActivitySup extends Activity{
    /**
     * Helper that opens the local database; onResume builds a new one whenever the current handle
     * has been closed.
     */
    DatabaseAdapter noticeDbA;
    /**
     * Single writable handle shared by the dialog listeners, the submit check and both background
     * tasks; it is closed in onPause and onDestroy.
     */
    SQLiteDatabase noticedb;
    CommonClass cc;
    Button selectTeacherBtn,sumbitBtn;
    TextView viewHistoryText,tv_NoticeNumber;
    EditText seachteacher, notice_edit;
    RecyclerView recycler_view;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Set by populateTeacher and populateSeperateTeacher: true when they found teacher rows, false
     * when the table was empty. The selection dialog is dismissed right after showing while it is
     * false.
     */
    Boolean inflate=false;
    /**
     * Container inside the current selection dialog that holds one card per teacher. It is
     * reassigned each time the dialog is built and must be set before either populate method runs,
     * since both clear and refill it.
     */
    LinearLayout viewlayer;
    /**
     * noticeNumber holds "result_arr" from the notice-number call and stays empty until that call
     * parses. response holds the same call's "responsecode", where "1" means success.
     */
    String noticeNumber="",response="";
    CheckBox selectallcheck;
    AlertDialog dialog1;
    ImageButton viewBtn;
    /**
     * outResponse holds the send call's "responsecode". message holds the notice text captured on
     * the main thread at submit and is read later by sendNotice on the background thread.
     */
    String outResponse="",notice_Number="",message="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_to_teacher);
        // The database must be open before the fetch task starts, because getTeacherList writes
        // the teacher rows through noticedb.
        noticeDbA=new DatabaseAdapter(NoticeToTeacherActivitySup.this);
        noticedb=noticeDbA.getWritableDatabase();
        cc=new CommonClass(NoticeToTeacherActivitySup.this);
        tv_NoticeNumber=(TextView)findViewById(R.id.tv_NoticeNumber);
        selectTeacherBtn=(Button)findViewById(R.id.selectTeacherBtn);
        sumbitBtn=(Button)findViewById(R.id.sumbitBtn);
        notice_edit=(EditText)findViewById(R.id.notice_edit);
        viewHistoryText=(TextView) findViewById(R.id.lblviewHistoryInNoticeSup);
        Typeface fonts = Typeface.createFromAsset(getAssets(),
                "fonts/Product Sans Regular.ttf");
        ImageView img_back =(ImageView) findViewById(R.id.imgBackInNTT);
        // The back arrow starts the main screen and finishes this one, so it is not left on the
        // back stack.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(NoticeToTeacherActivitySup.this,MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        // When offline, only an alert is shown. noticeNumber then stays empty, so tapping the
        // select button later shows the "went wrong" alert instead of the dialog.
        if(cc.isOnline()){
            new getDetailsFromServer().execute();
        }else{
            cc.showAlertForInternet();
        }
        notice_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled only while the field holds at least one character. For
                // example, deleting the last character brings the length to 0, switches the border
                // and button back to the idle look, and disables the button.
                if (s.length() > 0){
                    notice_edit.setBackground(getResources().getDrawable(R.drawable.theme_border));
                    sumbitBtn.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                    sumbitBtn.setEnabled(true);
                }
                else{
                    notice_edit.setBackground(getResources().getDrawable(R.drawable.chat_border));
                    sumbitBtn.setBackgroundColor(getResources().getColor(R.color.new_color_3));
                    sumbitBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        selectTeacherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the red error and colour left by a submit that had no selected teacher.
                selectTeacherBtn.setError(null);
                selectTeacherBtn.setTextColor(getResources().getColor(R.color.themeColor));
                // An empty noticeNumber means the initial fetch failed or has not finished yet, so
                // teacher selection is refused.
                if(noticeNumber.equals(""))
                {
                    cc.showAlertWithTitle(getResources().getString(R.string.wentwrong),
                            getResources().getString(R.string.plesetryagain));
                }else{
                    AlertDialog.Builder dialog = new AlertDialog.Builder(NoticeToTeacherActivitySup.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.select_teacher_alert, null);
                    // viewlayer must point into this dialog's view before populateTeacher runs,
                    // because the cards are added to it.
                    viewlayer=(LinearLayout)dialogView.findViewById(R.id.viewlayer);
                    Button selectBtn=(Button)dialogView.findViewById(R.id.selectBtn);
                    TextView selectalltv=(TextView)dialogView.findViewById(R.id.selectAlltv);
                    seachteacher=(EditText)dialogView.findViewById(R.id.seachteacher);
                    selectallcheck=(CheckBox)dialogView.findViewById(R.id.selectallcheck);
                    // Cards are built before the dialog is shown, so inflate already says whether
                    // the table had any rows when the check below runs.
                    populateTeacher();
                    dialog.setView(dialogView);
                    dialog1=dialog.create();
                    dialog1.show();
                    // With no rows, populateTeacher has already shown a "no teacher" alert, so the
                    // empty dialog is closed at once.
                    if(inflate==false){
                        dialog1.dismiss();
                    }

                    // A null where clause updates every row, so select-all marks the whole table,
                    // including rows hidden by a search. The cards are then rebuilt so each
                    // checkbox matches the stored flag.
                    selectallcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(isChecked){
                                ContentValues cv=new ContentValues();
                                cv.put("selected_teacher","true");
                                noticedb.update("teacherlist",cv,null,null);
                            }else{
                                ContentValues cv=new ContentValues();
                                cv.put("selected_teacher","false");
                                noticedb.update("teacherlist",cv,null,null);
                                selectallcheck.setChecked(false);
                            }
                            populateTeacher();
                        }
                    });
                    // Tapping the label toggles the select-all box through the table. setChecked
                    // also fires the checkbox listener above, which writes the same value and
                    // repopulates, so the table ends in the same state either way.
                    selectalltv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!selectallcheck.isChecked()){
                                ContentValues cv=new ContentValues();
                                cv.put("selected_teacher","true");
                                noticedb.update("teacherlist",cv,null,null);
                                selectallcheck.setChecked(true);
                            }else{
                                ContentValues cv=new ContentValues();
                                cv.put("selected_teacher","false");
                                noticedb.update("teacherlist",cv,null,null);
                                selectallcheck.setChecked(false);
                            }
                            populateTeacher();
                        }
                    });
                    // Closing is all that is needed here, since every tick was already written to
                    // the table when it happened.
                    selectBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                        }
                    });
                    seachteacher.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        // Each edit filters the cards by substring match on name, with the text
                        // bound as a parameter. For example, "ali" becomes the pattern "%ali%" and
                        // matches any name containing it. When nothing matches, the earlier cards
                        // stay on screen, because populateSeperateTeacher is only called for a
                        // non-empty cursor.
                        @Override
                        public void afterTextChanged(Editable s) {
                            String teacherName=s.toString();
                            Cursor allTeacherCursor = noticedb.rawQuery(
                                    "SELECT * FROM teacherlist WHERE name LIKE ?",
                                    new String[]{"%"+teacherName+"%"});
                            if (allTeacherCursor.getCount() != 0) {
                                populateSeperateTeacher(allTeacherCursor);
                            }
                            // The cursor is closed here rather than in populateSeperateTeacher,
                            // which reads it but leaves closing to its caller.
                            allTeacherCursor.close();
                        }
                    });
                }
            }
        });
        notice_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field clears the "mention notice" error shown by an earlier submit.
                notice_edit.setError(null);

            }
        });
        sumbitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count comes from the table, not from the visible cards, so teachers hidden
                // by a search filter but still marked "true" count as selected.
                Cursor allTeacherCursor=noticedb.rawQuery(
                        "SELECT * FROM teacherlist WHERE selected_teacher ='true'",
                        null);
                int selectedCount=allTeacherCursor.getCount();
                allTeacherCursor.close();
                if (selectedCount != 0) {
                    message = notice_edit.getText().toString();
                    // An empty text gets a field error instead of a request; a non-empty text is
                    // stored in message before the task starts, so sendNotice reads this exact
                    // text.
                    if(message.equals("")){
                        notice_edit.setError(getResources().getString(R.string.mention_notice));
                    }else{
                        new sendNoticeToServer().execute();
                    }
                }else{
                    // No teacher selected: the error is shown on the select button, whose next
                    // click clears it again.
                    selectTeacherBtn.setError(getResources().getString(R.string.selectteacher));
                    selectTeacherBtn.setTextColor(Color.RED);
                }
            }
        });
        viewHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the notice history screen and finishes this one.
                Intent i=new Intent(NoticeToTeacherActivitySup.this,NoticeToTeacherViewActivitySup.class);
                startActivity(i);
                finish();
            }
        });
    }
    /**
     * Runs both fetches one after the other off the main thread. A progress dialog that cannot be
     * cancelled is shown until they finish.
     */
    private class getDetailsFromServer extends AsyncTask {
        private ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(NoticeToTeacherActivitySup.this, "",
                    getResources().getString(R.string.gettingdetails),true,false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Order matters only for display: onPostExecute checks just the notice-number result,
            // so a failed teacher list still shows the number and shows up later as an empty
            // selection dialog.
            getNoticeDetails();
            getTeacherList();
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {
            if (authProgressDialog != null)
                authProgressDialog.dismiss();
            // response starts as "", so a null body or a JSON error in getNoticeDetails leads to
            // the error alert, and the cause is logged.
            if(response.equals("1")){
                tv_NoticeNumber.setText(getResources().getText(R.string.noticenumber) + " : " + noticeNumber);
            }
            else
            {
                Log.e("response:",response);
                cc.showAlertWithTitle(getResources().getString(R.string.wentwrong),
                        getResources().getString(R.string.plesetryagain));
            }
        }
    }

    /**
     * Asks the server for a fresh notice number. Only a parsed body changes response and
     * noticeNumber; every failure leaves them as they were and prints the exception.
     */
    private void getNoticeDetails(){
        try {
            Jsonfunctions obj = new Jsonfunctions();
            String jsonStr;
            Log.e("url", Config.ip+"Notification_api/getUniqueNumber");
            jsonStr = obj.makeServiceCall(Config.ip+"Notification_api/getUniqueNumber", 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    response = jsonObject.getString("responsecode");
                    // The "result_arr" value is taken as a plain string and later shown on screen
                    // and sent back as notice_number.
                    noticeNumber = jsonObject.getString("result_arr");
                    Log.e("response",response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle),
                        getResources().getString(R.string.plesetryagain));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getTeacherList(){
        try {
            Jsonfunctions obj = new Jsonfunctions();
            String jsonStr;
            // The URL carries the logged-in employee id as supervisor_id and the stored branch id,
            // both read from PrefManager.
            jsonStr = obj.makeServiceCall(Config.ip+"AllContactList_api/teachersListBySupervisor/supervisor_id/"+
                    new PrefManager(getApplicationContext()).getEmp_id()+"/branch_id/"+
                    new PrefManager(getApplicationContext()).getBranch_id(), 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // The table is cleared as soon as the body parses, before the response code is
                    // checked. A code other than "1" therefore leaves an empty table, which the
                    // dialog later reports as "no teacher".
                    noticedb.delete("teacherlist", null,
                            null);
                    if(jsonObject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("emp_id",c.getString("emp_id"));
                            cv.put("name",c.getString("name"));
                            cv.put("emp_type",c.getString("emp_type"));
                            // Every fresh row starts unselected, so selections made before a
                            // reload are not kept.
                            cv.put("selected_teacher","false");
                            noticedb.insert("teacherlist", null, cv);
                            Log.e("Teacherlist","DataInserted");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle),
                        getResources().getString(R.string.plesetryagain));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the dialog's card list from the whole teacher table, wiring each card to write its
     * own row by emp_id.
     */
    private void populateTeacher() {
        Cursor allTeacherCursor=noticedb.rawQuery(
                "SELECT * FROM teacherlist",
                null);
        if (allTeacherCursor.getCount() != 0) {
            inflate=true;
            allTeacherCursor.moveToFirst();
            // Old cards are removed first, so the repeated calls from the select-all listeners
            // replace the list instead of adding duplicates.
            viewlayer.removeAllViews();
            do {
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.select_teacher_card, null);
                String teacherName = allTeacherCursor.getString(allTeacherCursor.getColumnIndex("name"));
                final String TeacherId=allTeacherCursor.getString(allTeacherCursor.getColumnIndex("emp_id"));
                String selectedTeacher=allTeacherCursor.getString(allTeacherCursor.getColumnIndex("selected_teacher"));
                final TextView teachernametv=(TextView) dialogView.findViewById(R.id.teachernametv);
                final CheckBox check=(CheckBox) dialogView.findViewById(R.id.check);
                LinearLayout fulllayer=(LinearLayout) dialogView.findViewById(R.id.fulllayer);
                teachernametv.setText(teacherName);
                // Only "true" needs handling, since a freshly inflated checkbox starts unchecked.
                // The state is set before the listener is attached, so building the card writes
                // nothing to the table.
                if(selectedTeacher.equals("true")){
                    check.setChecked(true);
                }
                // Tapping the name flips the row's flag and the checkbox. setChecked then fires
                // the checkbox listener below, which writes the same value again.
                teachernametv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!check.isChecked()) {
                            ContentValues cv=new ContentValues();
                            cv.put("selected_teacher","true");
                            noticedb.update("teacherlist",cv,
                                    "emp_id ='"+TeacherId+"'",null);
                            Log.e("selected_teacher", "1 user id" + TeacherId);
                            check.setChecked(true);
                        } else {
                            ContentValues cv=new ContentValues();
                            cv.put("selected_teacher","false");
                            noticedb.update("teacherlist",cv,
                                    "emp_id ='"+TeacherId+"'",null);
                            Log.e("unselected_teacher", "1 user id" + TeacherId);
                            check.setChecked(false);
                        }
                    }
                });
                // Writes the new state to this teacher's row. Calling setChecked with the value
                // the box already has does not notify the listener again, so this does not loop.
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                        if (ischecked) {
                            ContentValues cv=new ContentValues();
                            cv.put("selected_teacher","true");
                            noticedb.update("teacherlist",cv,
                                    "emp_id ='"+TeacherId+"'",null);
                            Log.e("selected_teacher", "1 user id" + TeacherId);
                            check.setChecked(true);
                        } else {
                            ContentValues cv=new ContentValues();
                            cv.put("selected_teacher","false");
                            noticedb.update("teacherlist",cv,
                                    "emp_id ='"+TeacherId+"'",null);
                            Log.e("unselected_teacher", "1 user id" + TeacherId);
                            check.setChecked(false);
                        }
                    }
                });
                viewlayer.addView(dialogView);
            }while (allTeacherCursor.moveToNext());
        }else{
            // An empty table clears the flag, which makes the caller dismiss the dialog, and shows
            // a "no teacher" alert.
            inflate=false;
            cc.showAlertWithTitle(getResources().getString(R.string.alert),
                    getResources().getString(R.string.noteacher));
        }
        allTeacherCursor.close();
    }
    /**
     * Same card building as populateTeacher, but from a cursor supplied by the caller, such as the
     * search filter's result. Rows keep their stored flags, so a teacher ticked before filtering
     * shows as ticked.
     */
    private void populateSeperateTeacher(Cursor cursor) {
        if (cursor.getCount() != 0) {
            inflate = true;
            cursor.moveToFirst();
            viewlayer.removeAllViews();
            do {
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.select_teacher_card, null);
                String teacherName = cursor.getString(cursor.getColumnIndex("name"));
                final String TeacherId = cursor.getString(cursor.getColumnIndex("emp_id"));
                String selectedTeacher = cursor.getString(cursor.getColumnIndex("selected_teacher"));
                final TextView teachernametv = (TextView) dialogView.findViewById(R.id.teachernametv);
                final CheckBox check = (CheckBox) dialogView.findViewById(R.id.check);
                LinearLayout fulllayer = (LinearLayout) dialogView.findViewById(R.id.fulllayer);
                teachernametv.setText(teacherName);
                if (selectedTeacher.equals("true")) {
                    check.setChecked(true);
                }
                teachernametv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!check.isChecked()) {
                            ContentValues cv = new ContentValues();
                            cv.put("selected_teacher", "true");
                            noticedb.update("teacherlist", cv,
                                    "emp_id ='"+TeacherId+"'", null);
                            Log.e("selected_teacher", "1 user id" + TeacherId);
                            check.setChecked(true);
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("selected_teacher", "false");
                            noticedb.update("teacherlist", cv,
                                    "emp_id ='"+TeacherId+"'", null);
                            Log.e("unselected_teacher", "1 user id" + TeacherId);
                            check.setChecked(false);
                        }
                    }
                });
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                        if (ischecked) {
                            ContentValues cv = new ContentValues();
                            cv.put("selected_teacher", "true");
                            noticedb.update("teacherlist", cv,
                                    "emp_id ='"+TeacherId+"'", null);
                            Log.e("selected_teacher", "1 user id" + TeacherId);
                            check.setChecked(true);
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("selected_teacher", "false");
                            noticedb.update("teacherlist", cv,
                                    "emp_id ='"+TeacherId+"'", null);
                            Log.e("unselected_teacher", "1 user id" + TeacherId);
                            check.setChecked(false);
                        }
                    }
                });
                viewlayer.addView(dialogView);
            }while (cursor.moveToNext());
        }else{
            // The shown caller only passes cursors with rows, so this branch runs only for other
            // callers.
            inflate = false;
            cc.showAlertWithTitle(getResources().getString(R.string.alert),
                    getResources().getString(R.string.noteacher));
        }
    }

    /**
     * Posts the notice off the main thread behind a progress dialog that cannot be cancelled, then
     * acts on outResponse.
     */
    private class sendNoticeToServer extends AsyncTask {
        private ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(NoticeToTeacherActivitySup.this, "",
                    getResources().getString(R.string.sending_notice),true,false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                sendNotice();
            }catch (Exception e){
                Toast.makeText(NoticeToTeacherActivitySup.this, String.valueOf(e), Toast.LENGTH_SHORT).show();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (authProgressDialog != null)
                authProgressDialog.dismiss();

            // A "1" code means the notice was stored. The screen then returns to the main activity
            // and finishes; any other value keeps the user here with the text and selections in
            // place.
            if(outResponse.equals("1")){
                Toast.makeText(NoticeToTeacherActivitySup.this, getResources().getString(R.string.notice_send),
                        Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(NoticeToTeacherActivitySup.this,MainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
            }else{
                Toast.makeText(NoticeToTeacherActivitySup.this, "Upload Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the comma-separated id list from the selected rows and posts it with the notice text.
     */
    private void sendNotice() {
        try {
            Cursor cursor=noticedb.rawQuery("SELECT emp_id FROM teacherlist WHERE selected_teacher='true'",
                    null);
            String notice_To_Ids="";
            if (cursor.getCount() != 0) {
                StringBuffer stringBuffer = new StringBuffer();
                cursor.moveToFirst();
                do {
                    stringBuffer.append(cursor.getString(cursor.getColumnIndex("emp_id")));
                    stringBuffer.append(",");
                }while (cursor.moveToNext());
                // Each id is followed by a comma, so the last character is cut off. For example,
                // ids 12, 15 and 20 build "12,15,20,", which becomes "12,15,20".
                notice_To_Ids = stringBuffer.substring(0, stringBuffer.length() - 1);
                cursor.close();
            }else{
                cursor.close();
                // No selected rows leaves notice_To_Ids empty, and the post below still runs. The
                // submit handler checks the count first, so this path is not reached from there.
                Toast.makeText(this, getResources().getString(R.string.noteacher), Toast.LENGTH_SHORT).show();
            }
            Log.e("Post","Post data");
            // The notice text and the id list are URL-encoded, so each comma is sent as %2C; the
            // notice number and the added_by employee id go in as they are.
            String result = cc.sendPostData("Notification_api/addNoticeToTeacher",
                    "notice_number=" +noticeNumber+
                            "&notice=" + URLEncoder.encode(message, "UTF-8")+
                            "&added_by=" +new PrefManager(getApplicationContext()).getEmp_id() +
                            "&notice_to_ids="+URLEncoder.encode(notice_To_Ids, "UTF-8")
            );
            Log.e("Sending Ip",result);
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // Only a parsed body updates outResponse, so a failed call leaves the value
                    // from any earlier attempt.
                    outResponse = jsonObj.getString("responsecode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the handle each time the screen leaves the foreground; onResume reopens it, so
     * listeners that run after returning use the new handle.
     */
    @Override
    protected void onPause(){
        super.onPause();
        noticedb.close();
        noticeDbA.close();
    }
    @Override
    protected void onResume(){
        super.onResume();
        // This also runs right after onCreate, where the handle opened there is still open and kept.
        if(noticedb==null || !noticedb.isOpen()){
            noticeDbA=new DatabaseAdapter(NoticeToTeacherActivitySup.this);
            noticedb=noticeDbA.getWritableDatabase();
        }
    }
    /**
     * Closes the handle if one was ever opened; the adapter is closed only in that case.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(noticedb!=null){
            noticedb.close();
            noticeDbA.close();
        }
    }

    /**
     * Back press explicitly starts the main screen, finishes this one and plays the same slide
     * animation used after a successful send.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i=new Intent(NoticeToTeacherActivitySup.this,MainActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }
}
