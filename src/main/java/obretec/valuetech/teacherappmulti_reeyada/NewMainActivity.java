/*
 * Serves as the teacher's home menu. On creation it applies the language stored in the local
 * SQLite "language" table, asks for storage and camera permissions, and reads the "user" table.
 * With no user row it sends the teacher to LoginActivity; otherwise it fills Teacher_Id and
 * decides whether the class-teacher section is shown. Each feature tile, as both a row and an
 * ImageButton, opens another screen and finishes this one, most of them only when CommonClass
 * reports the device online. Two AsyncTasks talk to the server: SettingsFromServer stores the
 * speed limit and chat hours in static Config fields that the chat tiles read, and getNoticeCount
 * shows the count of new notices in lblAlertCounter. The scroll position is kept in Config so
 * onResume can restore it when the menu is shown again, and logout empties every local table.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * The database handle db is opened in onCreate and closed in onDestroy; every method here that
 * reads or writes tables, including the dialog and logout listeners, uses that one handle in
 * between.
 */
public class NewMainActivity extends Activity{
    // Your applications required PERMISSIONS
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA};


    /**
     * Its scroll offsets are copied into Config.scX and Config.scY on every change, so they
     * outlive this activity instance and can be restored by a later one.
     */
    ScrollView mainScrollView;
    /**
     * Each feature has a RelativeLayout row, a TextView label and an ImageButton. Where both the
     * row and the button get a listener, they open the same screen under the same conditions.
     */
    RelativeLayout llAttendance , llEvaluation, llGallery, llChat, llLivefeed, llHomework, llClassRoutine,
            llNoticeboard, llTeacher_academic, llBroadcast, llEmergency, llLeaveRequest, llTeacher_leave, llSubjectTeacher, llstudentprofile,
            llSubstitution, llTeacherAttendance, llCurriculum, llExitReEntry, llNoticeTeacher, llClassTeacher, llMarksheetReport;

    /**
     * lblAlertCounter is the only label not restyled with the asset font. It either shows the
     * new-notice count or is hidden.
     */
    TextView lblAttendance, lblEvaluation, lblGallery, lblChat, lblLivefeed, lblHomework, lblClassRoutine,
            lblNoticeboard, lblTeacher_academic, lblBroadcast, lblEmergency, lblLeaveRequest, lblTeacher_leave, lblSubjectTeacher, lblstudentprofile,
            lblSubstitution, lblTeacherAttendance, lblAlertCounter, lblClassTeacher,lblMarksheetReport,
            lblCurriculum, lblExitReEntry, lblNoticeTeacher;

    ImageButton btnAttendance, btnEvaluation, btnGallery, btnChat, btnLivefeed, btnHomework, btnClassRoutine,
            btnNoticeboard, btnTeacher_academic, btnBroadcast, btnEmergency, btnLeaveRequest, btnTeacher_leave,
            imgBtnSubjectTeacher, imgBtnStudentProfile, imgBtnSubstitution, imgBtnTeacherAttendance, btnCurriculum,
            imgBtnExitReEntry, imgBtnNoticeTeacher, imgBtnClassTeacher, imgBtnMarksheetReport;

    ImageView imgLogout, imgSetting;

    /**
     * Made visible only when the stored user row has Is_Class_Teacher equal to "1"; otherwise it
     * is set to GONE and takes no space in the layout.
     */
    LinearLayout llClassTeacherLayout;

    CommonClass cc;

    DatabaseAdapter dbh;

    /**
     * Writable handle kept for the life of the activity; it is closed in onDestroy.
     */
    SQLiteDatabase db;

    /**
     * NoticeCount is written by getNoticeCount on its background thread and read in onPostExecute
     * on the UI thread; an empty string means no badge. Teacher_Id comes from the user table and
     * becomes the last segment of the notice URL; it stays empty when no user row exists.
     */
    String NoticeCount = "", Teacher_Id ="";

    /**
     * Builds the menu in a fixed order: locale first, then layout, permission request, settings
     * fetch, view lookup and styling, the login check, all listeners, and finally the notice count
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before anything else, so failures in the rest of onCreate
        // happen after it is set up.
        Fabric.with(this, new Crashlytics());
        // requestWindowFeature has to run before setContentView; called afterwards the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();

        cc = new CommonClass(this);

        // The language table holds at most one row, because both dialog choices delete it before
        // inserting. The first row's "val" column, "en" or "ar" as written by
        // showAlertForLanguage, is applied here so the layout below inflates with that locale's
        // strings. When the table is empty the device's default locale stays.
        Cursor lang = db.rawQuery("SELECT * FROM language", null);
        if(lang.getCount()!=0){
            lang.moveToFirst();

            String value = lang.getString(lang.getColumnIndex("val"));

            change_language(value);
            Log.e("val",lang.getString(lang.getColumnIndex("val")));
        }

        lang.close();

        // Every findViewById below depends on this layout, so this call must stay ahead of them
        // and after change_language.
        setContentView(R.layout.activity_main);

        // Runtime permissions exist from API 23; below that level they are granted at install and
        // no request is made.
        if (Build.VERSION.SDK_INT >= 23) {
            // All three must already be granted; if any one is missing, all of PERMISSIONS are
            // requested and the reply arrives in onRequestPermissionsResult with code 1.
            Boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                                        (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)&&
                                        (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                ActivityCompat.requestPermissions(this,
                        PERMISSIONS,
                        1);
            }
        }


        // Starts the settings fetch in the background. execute returns at once, so
        // Config.speedlimit and Config.chat_time change only later, when getSettings gets a valid
        // response.
        new SettingsFromServer().execute();

        // One Typeface loaded from assets is shared by all the feature labels. setTextSize(20)
        // below uses scaled pixels, the unit of the single-argument overload.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ADAM.CG PRO.OTF");
        llClassTeacherLayout = (LinearLayout) findViewById(R.id.llClassTeacherLayout);

        mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
        llMarksheetReport = (RelativeLayout) findViewById(R.id.llMarksheetReport);
        llClassTeacher = (RelativeLayout) findViewById(R.id.llClassTeacher);
        llExitReEntry = (RelativeLayout) findViewById(R.id.llExitReEntry);
        llCurriculum = (RelativeLayout) findViewById(R.id.llCurriculum);
        llAttendance = (RelativeLayout) findViewById(R.id.llAttendance);
        llEvaluation = (RelativeLayout) findViewById(R.id.llEvaluation);
        llGallery = (RelativeLayout) findViewById(R.id.llGallery);
        llChat = (RelativeLayout) findViewById(R.id.llRequestChat);
        llLivefeed = (RelativeLayout) findViewById(R.id.llLivefeed);
        llHomework = (RelativeLayout) findViewById(R.id.llHomework);
        llClassRoutine = (RelativeLayout) findViewById(R.id.llClassRoutine);
        llNoticeboard = (RelativeLayout) findViewById(R.id.llNoticeboard);
        llTeacher_academic = (RelativeLayout)findViewById(R.id.llTeacherAcademic);
        llBroadcast = (RelativeLayout) findViewById(R.id.llGroupChat);
        llEmergency = (RelativeLayout) findViewById(R.id.llEmergency);
        llLeaveRequest = (RelativeLayout)findViewById(R.id.llLeaveRequest);
        llTeacher_leave = (RelativeLayout)findViewById(R.id.llTeacher_leave);
        llSubjectTeacher = (RelativeLayout)findViewById(R.id.llSubjectTeacher);
        llstudentprofile = (RelativeLayout)findViewById(R.id.llstudentprofile);
        llSubstitution = (RelativeLayout)findViewById(R.id.llSubstitution);
        llNoticeTeacher = (RelativeLayout)findViewById(R.id.llNoticeTeacher);
        llTeacherAttendance = (RelativeLayout)findViewById(R.id.llTeacherAttendance);
        lblExitReEntry = (TextView)findViewById(R.id.lblExitReEntry);
        lblCurriculum = (TextView)findViewById(R.id.lblCurriculum);
        lblAttendance = (TextView) findViewById(R.id.lblAttendance);
        lblEvaluation = (TextView) findViewById(R.id.lblEvaluation);
        lblGallery = (TextView) findViewById(R.id.lblGallery);
        lblChat = (TextView) findViewById(R.id.lblChat);
        lblLivefeed = (TextView) findViewById(R.id.lblLiveFeed);
        lblHomework = (TextView) findViewById(R.id.lblHomework);
        lblClassRoutine = (TextView) findViewById(R.id.lblClassRoutine);
        lblNoticeboard = (TextView) findViewById(R.id.lblNoticeboard);
        lblTeacher_academic = (TextView) findViewById(R.id.lblTeacherAcademic);
        lblBroadcast = (TextView)findViewById(R.id.lblGroupChat);
        lblEmergency = (TextView)findViewById(R.id.lblEmergency);
        lblLeaveRequest = (TextView)findViewById(R.id.lblLeaveRequest);
        lblTeacher_leave = (TextView)findViewById(R.id.lblTeacher_leave);
        lblSubjectTeacher = (TextView)findViewById(R.id.lblSubjectTeacher);
        lblClassTeacher = (TextView)findViewById(R.id.lblClassTeacher);
        lblMarksheetReport = (TextView)findViewById(R.id.lblMarksheetReport);
        lblstudentprofile = (TextView)findViewById(R.id.lblstudentprofile);
        lblSubstitution = (TextView)findViewById(R.id.lblSubstitution);
        lblNoticeTeacher = (TextView)findViewById(R.id.lblNoticeTeacher);
        lblTeacherAttendance = (TextView)findViewById(R.id.lblTeacherAttendance);
        lblAlertCounter = (TextView)findViewById(R.id.lblAlertCounter);
        imgSetting = (ImageView)findViewById(R.id.imgSetting);

        lblClassTeacher.setTypeface(font);
        lblClassTeacher.setTextSize(20);
        lblExitReEntry.setTypeface(font);
        lblExitReEntry.setTextSize(20);
        lblCurriculum.setTypeface(font);
        lblCurriculum.setTextSize(20);
        lblAttendance.setTypeface(font);
        lblAttendance.setTextSize(20);
        lblEvaluation.setTypeface(font);
        lblEvaluation.setTextSize(20);
        lblGallery.setTypeface(font);
        lblGallery.setTextSize(20);
        lblChat.setTypeface(font);
        lblChat.setTextSize(20);
        lblLivefeed.setTypeface(font);
        lblLivefeed.setTextSize(20);
        lblHomework.setTypeface(font);
        lblHomework.setTextSize(20);
        lblClassRoutine.setTypeface(font);
        lblClassRoutine.setTextSize(20);
        lblNoticeboard.setTypeface(font);
        lblNoticeboard.setTextSize(20);
        lblSubjectTeacher.setTypeface(font);
        lblSubjectTeacher.setTextSize(20);
        lblMarksheetReport.setTypeface(font);
        lblMarksheetReport.setTextSize(20);
        lblSubstitution.setTypeface(font);
        lblSubstitution.setTextSize(20);
        lblTeacher_academic.setTypeface(font);
        lblTeacher_academic.setTextSize(20);
        lblBroadcast.setTypeface(font);
        lblBroadcast.setTextSize(20);
        lblEmergency.setTypeface(font);
        lblEmergency.setTextSize(20);
        lblLeaveRequest.setTypeface(font);
        lblLeaveRequest.setTextSize(20);
        lblTeacher_leave.setTypeface(font);
        lblTeacher_leave.setTextSize(20);
        lblstudentprofile.setTypeface(font);
        lblstudentprofile.setTextSize(20);
        lblTeacherAttendance.setTypeface(font);
        lblTeacherAttendance.setTextSize(20);
        lblNoticeTeacher.setTypeface(font);
        lblNoticeTeacher.setTextSize(20);

        imgLogout = (ImageView) findViewById(R.id.imgLogout);

        imgBtnMarksheetReport = (ImageButton)findViewById(R.id.imgBtnMarksheetReport);
        imgBtnClassTeacher = (ImageButton) findViewById(R.id.imgBtnClassTeacher);
        imgBtnExitReEntry = (ImageButton) findViewById(R.id.imgBtnExitReEntry);
        btnCurriculum = (ImageButton)findViewById(R.id.imgBtnCurriculum);
        btnAttendance = (ImageButton) findViewById(R.id.imgBtnAttendace);
        btnEvaluation = (ImageButton) findViewById(R.id.imgBtnEvaluation);
        btnGallery = (ImageButton) findViewById(R.id.imgBtnGallery);
        btnChat = (ImageButton) findViewById(R.id.imgBtnChat);
        btnLivefeed = (ImageButton) findViewById(R.id.imgBtnLiveFeed);
        btnHomework = (ImageButton) findViewById(R.id.imgBtnHomework);
        btnClassRoutine = (ImageButton) findViewById(R.id.imgBtnClassRoutine);
        btnNoticeboard = (ImageButton) findViewById(R.id.imgBtnNoticeboard);
        btnTeacher_academic = (ImageButton)findViewById(R.id.imgBtnTeacherAcademic);
        btnBroadcast = (ImageButton)findViewById(R.id.imgBtnGroupChat);
        btnEmergency = (ImageButton)findViewById(R.id.imgBtnEmergency);
        btnLeaveRequest = (ImageButton)findViewById(R.id.imgBtnLeaveRequest);
        btnTeacher_leave = (ImageButton)findViewById(R.id.imgBtnTeacher_leave);
        imgBtnSubjectTeacher = (ImageButton)findViewById(R.id.imgBtnSubjectTeacher);
        imgBtnStudentProfile = (ImageButton)findViewById(R.id.imgBtnStudentProfile);
        imgBtnSubstitution = (ImageButton)findViewById(R.id.imgBtnSubstitution);
        imgBtnNoticeTeacher = (ImageButton)findViewById(R.id.imgBtnNoticeTeacher);
        imgBtnTeacherAttendance = (ImageButton)findViewById(R.id.imgBtnTeacherAttendance);

        // Saves both offsets on every scroll. The Config fields are static, so they survive
        // finish() and are read by onResume of the next instance.
        mainScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Config.scX = mainScrollView.getScrollX();
                Config.scY = mainScrollView.getScrollY();
                Log.e("X", String.valueOf(mainScrollView.getScrollX()));
                Log.e("Y", String.valueOf(mainScrollView.getScrollY()));
            }
        });

        // No row in user means no logged-in teacher, so LoginActivity is started and this activity
        // finishes. finish() does not return from onCreate: the listeners below are still set and
        // the final notice request still runs, with Teacher_Id empty.
        Cursor c = db.rawQuery("SELECT * FROM user", null);
        if(c.getCount() == 0){
            Intent in = new Intent(NewMainActivity.this, LoginActivity.class);
            startActivity(in);
            finish();
        } else {
            // Only the first row is read. Teacher_Id feeds the notice URL, and Is_Class_Teacher
            // decides whether the class-teacher section appears.
            c.moveToFirst();

            Teacher_Id = c.getString(c.getColumnIndex("Teacher_Id"));

            String is_class_teacher = c.getString(c.getColumnIndex("Is_Class_Teacher"));
            // Any value other than the string "1" hides the section.
            if(is_class_teacher.equals("1")){
                llClassTeacherLayout.setVisibility(View.VISIBLE);
            } else {
                llClassTeacherLayout.setVisibility(View.GONE);
            }
        }
        c.close();

        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertForLanguage();
            }
        });

        // Clears every row of every table, user and language included, then closes the menu. The
        // next time this activity starts, the empty user table sends the teacher to LoginActivity,
        // and the empty language table leaves the device locale in place.
        imgLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllTables();

                finish();
            }
        });

        // Most tiles follow one pattern. If cc.isOnline() is true, the target screen starts and
        // this one finishes; otherwise cc shows its internet alert and the menu stays open. The
        // ImageButton and its row register the same action.
        btnEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent emergency = new Intent(NewMainActivity.this, EmergencyActivity.class);
                    startActivity(emergency);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent emergency = new Intent(NewMainActivity.this, EmergencyActivity.class);
                    startActivity(emergency);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        // The curriculum tile opens DailyUpdatesActivity, with the same online check as the
        // others.
        btnCurriculum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent i = new Intent(NewMainActivity.this, DailyUpdatesActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llCurriculum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent i = new Intent(NewMainActivity.this, DailyUpdatesActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        // Attendance opens without the online check that the other tiles make, both from the
        // button and from its row.
        btnAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent attendance = new Intent(NewMainActivity.this, Attendance.class);
                startActivity(attendance);
                finish();
            }
        });

        llAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent attendance = new Intent(NewMainActivity.this, Attendance.class);
                startActivity(attendance);
                finish();
            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, AlbumActivity.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, AlbumActivity.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        // Chat is limited to a daily window taken from Config.chat_time. The value is expected as
        // two "h:mm a" times joined by a comma, start first, for example "9:00 AM,3:15 PM". While
        // the value is null, before any successful settings fetch, the tap does nothing.
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    // The refresh started here runs in the background. The check below reads the
                    // value Config.chat_time holds at this moment, so a newer server value applies
                    // only to later taps.
                    new SettingsFromServer().execute();
                    String chatTime = Config.chat_time;
                    if (chatTime != null) {
                        // Reading index 1 requires at least one comma in the value.
                        String[] tmp = chatTime.split(",");
                        String strat = tmp[0];
                        String end = tmp[1];
                        Log.e("STRAT", strat);
                        Log.e("STRAT", end);
                        // The current time is formatted with the same "h:mm a" pattern and parsed
                        // back further down. This drops the date and the seconds, so all three
                        // times parse onto the same base day and only the time of day is compared.
                        String currentTime = new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(Calendar.getInstance().getTime());

                        try {
                            String dateStart = strat; //03:15 PM

                            SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                            Date date = format.parse(dateStart);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);


                            String dateStop = end;
                            SimpleDateFormat format1 = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                            Date date1 = format1.parse(dateStop);
                            Calendar cal1 = Calendar.getInstance();
                            cal1.setTime(date1);

                            String currentdate = currentTime;
                            SimpleDateFormat format2 = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                            Date date2 = format2.parse(currentdate);
                            Calendar cal2 = Calendar.getInstance();
                            cal2.setTime(date2);

                            Date t3 = cal2.getTime();

                            // Both bounds are exclusive. With the window 9:00 AM to 3:15 PM, a
                            // current time of 10:30 AM opens ContactListActivity, while exactly
                            // 9:00 AM or 3:15 PM shows the alert. Start must be earlier in the day
                            // than end for any time to fall inside the window.
                            if (t3.after(cal.getTime()) && t3.before(cal1.getTime())) {
                                Log.e("Flag", "True");
                                Intent in = new Intent(NewMainActivity.this, ContactListActivity.class);
                                startActivity(in);
                                finish();
                            } else {
                                // The alert quotes the start and end strings exactly as they came
                                // from Config.chat_time.
                                cc.showAlertWithTitle(getResources().getString(R.string.alert), "CHAT TIME IS BETWEEN " + strat + " AND " + end);
                            }

                        } catch (ParseException e) {
                            // A value that does not match the pattern is only printed, so the tap
                            // neither opens chat nor shows an alert.
                            e.printStackTrace();
                        }
                    }
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        // Same window check as the chat button; a change to the rule has to be made in both
        // listeners to keep the two entry points the same.
        llChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    new SettingsFromServer().execute();
                    String chatTime = Config.chat_time;
                    if (chatTime != null) {
                        String[] tmp = chatTime.split(",");
                        String strat = tmp[0];
                        String end = tmp[1];
                        Log.e("STRAT", strat);
                        Log.e("STRAT", end);
                        String currentTime = new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(Calendar.getInstance().getTime());

                        try {
                            String dateStart = strat; //03:15 PM

                            SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                            Date date = format.parse(dateStart);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);


                            String dateStop = end;
                            SimpleDateFormat format1 = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                            Date date1 = format1.parse(dateStop);
                            Calendar cal1 = Calendar.getInstance();
                            cal1.setTime(date1);

                            String currentdate = currentTime;
                            SimpleDateFormat format2 = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                            Date date2 = format2.parse(currentdate);
                            Calendar cal2 = Calendar.getInstance();
                            cal2.setTime(date2);

                            Date t3 = cal2.getTime();

                            if (t3.after(cal.getTime()) && t3.before(cal1.getTime())) {
                                Log.e("Flag", "True");
                                Intent in = new Intent(NewMainActivity.this, ContactListActivity.class);
                                startActivity(in);
                                finish();
                            } else {
                                cc.showAlertWithTitle(getResources().getString(R.string.alert), "CHAT TIME IS BETWEEN " + strat + " AND " + end);
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        // The live feed tile opens PostFeedActivity.
        btnLivefeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent pfd = new Intent(NewMainActivity.this, PostFeedActivity.class);
                    startActivity(pfd);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llLivefeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent pfd = new Intent(NewMainActivity.this, PostFeedActivity.class);
                    startActivity(pfd);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        btnHomework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent hw = new Intent(NewMainActivity.this, HomeworkActivity.class);
                    startActivity(hw);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llHomework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent hw = new Intent(NewMainActivity.this, HomeworkActivity.class);
                    startActivity(hw);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        // The class routine tile opens ClassRoutinrActivity.
        btnClassRoutine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent cr = new Intent(NewMainActivity.this, ClassRoutinrActivity.class);
                    startActivity(cr);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llClassRoutine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent cr = new Intent(NewMainActivity.this, ClassRoutinrActivity.class);
                    startActivity(cr);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        btnNoticeboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent nb = new Intent(NewMainActivity.this, NoticeboardActivity.class);
                    startActivity(nb);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llNoticeboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent nb = new Intent(NewMainActivity.this, NoticeboardActivity.class);
                    startActivity(nb);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        // The academic tile opens TeachPlanActitvity.
        btnTeacher_academic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, TeachPlanActitvity.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llTeacher_academic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, TeachPlanActitvity.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        // The group chat tile, held in the broadcast fields, opens BroadcastActivity. Unlike the
        // chat tiles, it has no time window.
        btnBroadcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, BroadcastActivity.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llBroadcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, BroadcastActivity.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        // The leave request tile opens StudentLeave, while the teacher leave tile further down
        // opens TeacherLeave.
        btnLeaveRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, StudentLeave.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llLeaveRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, StudentLeave.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        btnTeacher_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, TeacherLeave.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llTeacher_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, TeacherLeave.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        imgBtnExitReEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, Exit_Re_Entry_Activity.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llExitReEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, Exit_Re_Entry_Activity.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        imgBtnSubjectTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent st = new Intent(NewMainActivity.this, Subject_Teacher_Activity.class);
                    startActivity(st);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llSubjectTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent st = new Intent(NewMainActivity.this, Subject_Teacher_Activity.class);
                    startActivity(st);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        // Opens ClassTeacherActivity; its button sits in the class-teacher part of the menu that
        // onCreate shows or hides.
        imgBtnClassTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent st = new Intent(NewMainActivity.this, ClassTeacherActivity.class);
                    startActivity(st);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        // Opens NewMarksheetReport with the usual online check.
        imgBtnMarksheetReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent st = new Intent(NewMainActivity.this, NewMarksheetReport.class);
                    startActivity(st);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        imgBtnStudentProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, StudentProfile.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llstudentprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, StudentProfile.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        imgBtnSubstitution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, Substitution.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llSubstitution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, Substitution.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        imgBtnNoticeTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent ntt = new Intent(NewMainActivity.this, NoticeToTeacherActivity.class);
                    startActivity(ntt);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llNoticeTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent ntt = new Intent(NewMainActivity.this, NoticeToTeacherActivity.class);
                    startActivity(ntt);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        btnEvaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent eva = new Intent(NewMainActivity.this, EvaluationActivity.class);
                    startActivity(eva);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llEvaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    Intent eva = new Intent(NewMainActivity.this, EvaluationActivity.class);
                    startActivity(eva);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        // The teacher attendance tile opens TeacherAttendnceActitvity, and it does check the
        // connection, unlike the student attendance tile.
        imgBtnTeacherAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, TeacherAttendnceActitvity.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        llTeacherAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    Intent in = new Intent(NewMainActivity.this, TeacherAttendnceActitvity.class);
                    startActivity(in);
                    finish();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        // The count is requested here and again in onResume, which always follows onCreate, so a
        // fresh start sends two requests. When offline, the internet alert is shown by each of
        // them.
        if (cc.isOnline()) {
            new getNoticeCount().execute();
        } else {
            cc.showAlertForInternet();
        }

    }

    /**
     * Sets both the JVM default Locale and the resources' configuration to the given language
     * code. Views that are already inflated keep their text, which is why the dialog starts a new
     * instance after calling it.
     */
    void change_language(String lang){
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Both buttons store the choice the same way: the language table is emptied, one row with a
     * name and a code is inserted, the locale is applied, and a new NewMainActivity starts while
     * this one finishes. "English" is the positive button and the Arabic label the negative one.
     */
    public void showAlertForLanguage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(NewMainActivity.this);
        builder.setTitle("Alert");
        builder.setMessage("Which Language would you like to use?");
        builder.setPositiveButton("English",

                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Deleting first keeps a single row, which onCreate relies on when it
                        // reads only the first one.
                        db.delete("language", null, null);

                        ContentValues content = new ContentValues();
                        content.put("selected_language", "english");
                        content.put("val", "en");

                        db.insert("language", null, content);

                        change_language("en");

                        dialogInterface.cancel();

                        // The new instance re-runs onCreate, which reads this row and applies it
                        // before setContentView, so every label inflates in the chosen language.
                        Intent c = new Intent(NewMainActivity.this, NewMainActivity.class);
                        startActivity(c);
                        finish();
                    }
                });

        builder.setNegativeButton("العربية",

                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        db.delete("language", null, null);

                        ContentValues content = new ContentValues();
                        content.put("selected_language", "arabic");
                        content.put("val", "ar");

                        db.insert("language", null, content);

                        change_language("ar");

                        dialogInterface.cancel();

                        // Same restart as for English, so the Arabic strings are inflated by the
                        // new instance.
                        Intent c = new Intent(NewMainActivity.this, NewMainActivity.class);
                        startActivity(c);
                        finish();
                    }
                });

        builder.show();

    }

    /**
     * Makes a blocking network call and is run from SettingsFromServer.doInBackground, off the UI
     * thread. On responsecode "1", each element of result_arr overwrites Config.speedlimit and
     * Config.chat_time, so with several elements the last one wins. An empty array, another code,
     * a null reply or a JSON error leaves both fields as they were.
     */
    public void getSettings() {
        try {
            String urlAppend = "Settings_api/listSettings";
            String jsonStr = new Jsonfunctions().makeServiceCall(Config.ip + urlAppend, 1);
            if (jsonStr != null) {
                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String responsecode = jsonObject.getString("responsecode");

                    if (responsecode.equals("1")) {
                        JSONArray jArray = jsonObject.getJSONArray("result_arr");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = jArray.getJSONObject(i);
                            Config.speedlimit = object.getString("speed_limit");
                            Config.chat_time = object.getString("chat_time");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply only logs, and the Config fields keep their previous values.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            // Any other exception is printed and swallowed, so the background task ends normally.
            e.printStackTrace();
        }
    }

    /**
     * Handles only request code 1, the code used in onCreate; any other code falls through the
     * switch and is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults){
        switch(permsRequestCode){
            case 1:
                // Every result is checked, so refusing any of PERMISSIONS shows the alert. An
                // empty array, as when the request is interrupted, counts as refused and shows
                // the alert.
                boolean writeAccepted = (grantResults.length > 0);
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        writeAccepted = false;
                    }
                }
                if (!writeAccepted)
                {
                    // The alert text comes from the cant_capture string resource. The activity
                    // keeps running whatever the outcome, and the request is made again on the
                    // next onCreate if a permission is still missing.
                    cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.cant_capture));
                }
                break;
        }
    }

    /**
     * Reads every table name from sqlite_master into a list, then deletes all rows of each table
     * with a null where clause. The tables and their schema remain, only their rows go. The cursor
     * is closed after the deletes, but by then the list already holds all the names.
     */
    void deleteAllTables() {

        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

        List<String> tables = new ArrayList<>();

        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }

        for (String table : tables) {
            db.delete(table, null, null);
        }

        c.close();
    }

    /**
     * Refreshes the notice badge each time the menu comes to the front, and scrolls back to the
     * offsets saved in Config.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cc.isOnline()) {
            new getNoticeCount().execute();
        } else {
            cc.showAlertForInternet();
        }

        // post queues the scroll behind the work already pending on the UI thread. In a new
        // instance that work includes laying out the content, so the saved offset has room to
        // reach.
        mainScrollView.post(new Runnable() {
            @Override
            public void run() {
                mainScrollView.scrollTo(Config.scX, Config.scY);
            }
        });
    }

    /**
     * Closes the handle opened in onCreate. Nothing that uses db may run after this point.
     */
    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    /**
     * Asks the server in doInBackground for the new notices of Teacher_Id and updates
     * lblAlertCounter in onPostExecute on the UI thread. NoticeCount carries the result between
     * the two threads.
     */
    private class getNoticeCount extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // The teacher id is the last path segment: a Teacher_Id of "42" gives Config.ip
                // followed by "Notification_api/newNoticeTeacher/teacher_id/42".
                String urlAppend = "Notification_api/newNoticeTeacher/teacher_id/"+Teacher_Id;
                String jsonStr = new Jsonfunctions().makeServiceCall(Config.ip + urlAppend, 1);
                Log.e("NoticeList", Config.ip + urlAppend);
                if (jsonStr != null) {
                    try {

                        JSONObject jsonObject = new JSONObject(jsonStr);
                        String responsecode = jsonObject.getString("responsecode");

                        if (responsecode.equals("1")) {
                            JSONArray jArray = jsonObject.getJSONArray("result_arr");

                            // The loop assigns the same value on each pass, so the result is the
                            // array size: three notices give "3". An empty array skips the loop
                            // and leaves NoticeCount as it was.
                            for (int i = 0; i < jArray.length(); i++) {
                                NoticeCount = String.valueOf(jArray.length());
                                Log.e("Notice Count", NoticeCount);
                            }
                        } else {
                            // Any response code other than "1" clears the count, so onPostExecute
                            // hides the badge.
                            NoticeCount = "";
                            Log.e("Notice Count", NoticeCount);
                        }

                    } catch (JSONException e) {
                        // A JSON error leaves NoticeCount unchanged, so the badge keeps showing
                        // its previous value.
                        e.printStackTrace();
                    }
                } else {
                    // A null reply also clears the count, which hides the badge.
                    NoticeCount = "";
                    Log.e("Notice Count", NoticeCount);
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A non-empty count is shown in the badge. An empty one hides it with GONE, so it
            // takes no space.
            if (!NoticeCount.equals("")) {
                lblAlertCounter.setText(NoticeCount);
                lblAlertCounter.setVisibility(View.VISIBLE);
            } else {
                lblAlertCounter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps getSettings so it runs off the UI thread. Its results reach the rest of the app
     * through the static Config fields rather than through onPostExecute, which, like
     * onPreExecute, does nothing.
     */
    private class SettingsFromServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // getSettings catches its own exceptions as well. This catch adds a second guard
                // around the call, so no exception leaves doInBackground.
                getSettings();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

}
