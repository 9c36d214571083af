/*
 * Home screen for a signed-in teacher or supervisor. It applies the saved language, sends the user
 * to LoginActivity when the user table is empty, and otherwise shows a two-column grid of modules.
 * SettingsFromServer fills the moduleList table from the server, and populateModules turns that
 * table into the shared Config.listDataHeader and Config.userGroupImages lists, which
 * RecyclerAdapter reads. deviceLoginStatus and deleteFCMDevice hand their server results to the UI
 * thread through the loginStatus field; a status of "2" logs out by emptying every table. Picking
 * a language clears moduleList and restarts the activity, so the grid is downloaded again.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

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
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.AbsenteesActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.AttendanceSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.ContactListActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.HomeWorkActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.MarkSheetReportActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.NotebookSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.NoticeToParentActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.NoticeToTeacherActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.StudentEvaluationActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.SubstitutionSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TCActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeachPlanSupervisorActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeacherLeaveActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TutorialActivitySup;

/**
 * The click handler picks a module by the label shown in each grid cell. The strings that
 * populateModules puts in that list and the strings the click handler compares against must
 * therefore stay the same.
 */
public class MainActivity extends AppCompatActivity implements Constants {

    /**
     * Opens the app database. The db handle below is taken from it once in onCreate and reused by
     * the UI thread and by every AsyncTask in this class.
     */
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    ImageView imgLogout, imgSetting;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    CommonClass cc;
    /**
     * getLoginStatus writes the server status here on a background thread, and getDeleteFCM writes
     * "1" on success. The matching onPostExecute reads the value. The empty starting value matches
     * neither "1" nor "2", so nothing happens until a reply sets it.
     */
    String loginStatus = "";
    /**
     * Set to true only when the server reports status "2". It tells deleteFCMDevice to open
     * LoginActivity after a forced logout instead of just closing.
     */
    boolean loginPage = false;
    /**
     * Static, so the grid position saved in onPause survives finish() and is seen by the next
     * MainActivity instance created in the same process.
     */
    static int currentVisiblePosition;
    /**
     * Holds the responsecode of the last language-change post. changeLanguage restarts the
     * activity without reading it.
     */
    String response = "";

    /**
     * grantResults in onRequestPermissionsResult follows this order, and every result is
     * checked there.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE must be requested before setContentView, which is why it comes ahead of
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dbh = new DatabaseAdapter(MainActivity.this);
        // Opened writable once here. The same handle serves reads, inserts and deletes in every
        // method and AsyncTask below, including those running on background threads.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(MainActivity.this);

        // showAlertForLanguage deletes all rows before inserting one, so only the first row is
        // used. Its val column, for example "ar", is applied before setContentView, so the layout
        // and every later getString call use that locale.
        Cursor cur_lang = db.rawQuery("SELECT * FROM language", null);
        if (cur_lang.getCount() != 0) {
            cur_lang.moveToFirst();
            Log.e("LAN", cur_lang.getString(cur_lang.getColumnIndex("val")));
            change_language(cur_lang.getString(cur_lang.getColumnIndex("val")));
        }
        cur_lang.close();

        setContentView(R.layout.activity_new_main);

        imgSetting = findViewById(R.id.imgSetting);
        imgLogout = findViewById(R.id.imgLogout);
        recyclerView = findViewById(R.id.rvHome);
        // Runtime permissions exist only from API 23, so older devices skip the request. The
        // results come back in onRequestPermissionsResult under request code 1, in the order of
        // PERMISSIONS.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        MainActivity.this,
                        PERMISSIONS,
                        1
                );
            }
        }


        // Only the row count matters here. getModuleList reads the first user row later for its
        // Teacher_Type_Id.
        Cursor cur = db.rawQuery("SELECT * FROM user", null);

        // No user row means nobody is logged in. finish() does not return from onCreate, so the
        // listeners below are still attached, but deviceLoginStatus does not start.
        if (cur.getCount() == 0) {
            Intent i_log = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(i_log);
            finish();
        } else {
            // Config.isFirstTime is shared static state. While it is true the grid is always
            // rebuilt from the server. SettingsFromServer sets it to false when it finishes,
            // whether or not the fetches succeeded.
            if (Config.isFirstTime) {
                Log.e("HERE", "First Time");
                new SettingsFromServer().execute();

            } else {

                // When module rows already exist, the grid is built at once from the Config lists
                // left by an earlier populateModules call. This branch does not reread moduleList
                // into those lists.
                Cursor cursor = db.rawQuery("SELECT * FROM moduleList", null);
                if (cursor.getCount() != 0) {

                    Log.e("HERE", "Data Already there");
                    recyclerView.setLayoutManager(new GridLayoutManager(MainActivity.this, 2));
                    adapter = new RecyclerAdapter();
                    recyclerView.setAdapter(adapter);
                    recyclerView.invalidate();
                } else {
                    Log.e("HERE", "No Data");
                    // An empty moduleList, as left by a language change, forces a fresh download
                    // even after the first run. For example, after picking Arabic the restarted
                    // activity lands here.
                    new SettingsFromServer().execute();
                }
                cursor.close();

            }


        }
        cur.close();

        // Opens the language dialog. Any choice made there restarts this activity in the new
        // locale.
        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showAlertForLanguage();
            }
        });
        imgLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation sheet comes first, and only Yes starts the logout. Tapping
                // outside cannot dismiss it because setCanceledOnTouchOutside(false) is set below.
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this);
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View view1 = inflater.inflate(R.layout.delete_bottom_sheet, null);
                Button btnNo = view1.findViewById(R.id.deleteNoBtnInBottomSheet);
                Button btnYes = view1.findViewById(R.id.deleteYesBtnInBottomSheet);
                TextView textView = view1.findViewById(R.id.lblInBottomSheet);
                textView.setText(R.string.are_you_sure_close);
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        bottomSheetDialog.dismiss();
                        // loginPage is normally false here. After a successful server delete,
                        // deleteFCMDevice therefore wipes local data and finishes without opening
                        // LoginActivity.
                        new deleteFCMDevice().execute();

                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                    }
                });
                bottomSheetDialog.setContentView(view1);
                bottomSheetDialog.setCanceledOnTouchOutside(false);
                bottomSheetDialog.show();

            }
        });
        // This runs on every creation with a user, alongside SettingsFromServer when that also
        // starts. A status of "2" triggers a forced logout.
        if (!isFinishing()) new deviceLoginStatus().execute();
    }

    /**
     * Switches both the JVM default locale and the locale of this activity's Resources. Views that
     * are already inflated keep their text. The dialog path relies on changeLanguage restarting
     * the activity to show the new language.
     */
    void change_language(String language) {
        // API 17 added Configuration.setLocale; older devices set the public locale field
        // directly. Both branches end by passing the changed configuration to updateConfiguration
        // on this activity's Resources.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = getResources().getConfiguration();
            config.setLocale(locale);
            createConfigurationContext(config);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale(language);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        }


    }

    /**
     * Each button rewrites the single language row, applies the locale, empties moduleList and
     * posts the choice to the server, sending "2" for English and "1" for Arabic. changeLanguage
     * then restarts the activity. Because moduleList is now empty, onCreate downloads the module
     * names again, and populateModules titles them in the new language.
     */
    public void showAlertForLanguage() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle("Alert");
        alertDialogBuilder
                .setMessage("Which Language would you like to use?")
                .setPositiveButton("English",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Deleting before inserting keeps exactly one language row, which
                                // onCreate reads with moveToFirst.
                                db.delete("language", null, null);
                                ContentValues cv = new ContentValues();
                                cv.put("selected_language", "english");
                                cv.put("val", "en");
                                db.insert("language", null, cv);
                                change_language("en");
                                dialog.cancel();
                                // Cleared so the restarted activity takes the empty-moduleList
                                // branch in onCreate instead of showing labels built in the old
                                // language.
                                db.delete("moduleList", null, null);
                                new changeLanguage().execute("2");

                            }
                        })
                .setNegativeButton("العربية",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                db.delete("language", null, null);
                                ContentValues cv = new ContentValues();
                                cv.put("selected_language", "arabic");
                                cv.put("val", "ar");
                                db.insert("language", null, cv);
                                change_language("ar");
                                dialog.cancel();
                                db.delete("moduleList", null, null);
                                new changeLanguage().execute("1");
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Runs on changeLanguage's background thread. It sends the body to CommonClass.sendPostData as
     * key=value pairs joined by "&". For example, employee 42 choosing Arabic sends
     * "emp_id=42&emp_lang=1". A null result leaves response unchanged, and any exception is only
     * logged.
     */
    void postData(String lan) {
        try {
            String data = "";
            PrefManager prf = new PrefManager(MainActivity.this);
            String parentId = prf.getEmp_id();
            String language;

            language = lan;

            data = "emp_id=" + parentId + "&emp_lang=" + language;

            String mailURL = "Parent_app_api/teacherLanguageChange/";

            String result = cc.sendPostData(mailURL, data);

            if (result != null) {
                JSONObject json = new JSONObject(result);

                response = json.getString("responsecode");

                Log.e("lang", response);
            }


        } catch (Exception ex) {
            Log.e("catch", ex.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Every result is checked, so refusing any of PERMISSIONS shows the alert. An empty
            // array, from an interrupted request, also shows the alert.
            boolean allGranted = (grantResults.length > 0);
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            // A full grant needs no further action. On refusal only an alert is shown, and the
            // permissions are not requested again from here.
            if (allGranted) {
            } else {
                cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.cant_capture));
            }
        }
    }

    /**
     * Empties every table listed in sqlite_master, with no filter on the name, but keeps the
     * schema so the tables exist for the next login. All names are copied into a list first, so
     * the deletes run only after the cursor over sqlite_master has been read to the end.
     */
    void deleteAllTables() {
        Cursor c = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table'", null);

        List<String> tables = new ArrayList<>();
        while (c.moveToNext())
            tables.add(c.getString(0));
        for (String table : tables) {

            // A null where clause removes every row of the table, and the table itself stays in
            // place.
            db.delete(table, null, null);
        }
        c.close();
    }

    /**
     * Scrolls back to the position saved in onPause, then resets it to 0 so a later fresh start
     * opens at the top. If the grid is still waiting for SettingsFromServer, the layout manager is
     * null. The scroll is then skipped and the saved position is kept for a later resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().scrollToPosition(currentVisiblePosition);
            currentVisiblePosition = 0;
        }
    }

    /**
     * Saves the first fully visible cell before the activity is left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (recyclerView.getLayoutManager() != null) {
            // The cast holds because the only layout manager set in this class is
            // GridLayoutManager, which extends LinearLayoutManager.
            LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            // When no cell is fully visible this returns RecyclerView.NO_POSITION (-1), and that
            // value is what onResume later scrolls to.
            currentVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        }
    }

    /**
     * Turns moduleList into two parallel static lists, one title string and one icon resource per
     * module, then attaches a new adapter. Every case adds to both lists, so index i of one always
     * matches index i of the other. Names with no case are skipped silently. If moduleList is
     * empty the Config lists are not reset, so lists from an earlier run are shown again.
     */
    void populateModules() {
        // order_number is stored as text, so the CAST is needed for numeric order. With rows
        // (attendance, "10") and (homework, "2"), homework comes first; plain text ordering would
        // put "10" before "2".
        Cursor cur = db.rawQuery("SELECT * FROM moduleList ORDER BY CAST(order_number AS INTEGER) ASC", null);
        if (cur.getCount() != 0) {
            cur.moveToFirst();
            // New lists are created each time the table has rows, so repeated calls replace the
            // previous grid rather than appending duplicates to it.
            Config.listDataHeader = new ArrayList<>();
            Config.userGroupImages = new ArrayList<>();
            do {
                // Matching is exact and case-sensitive on the server's module names, including
                // spaces and suffixes such as " -Sup". For example, "Teacher attendance - Sup" and
                // "Teacher attendance" are different cases. Titles come from getString, so they
                // follow the locale set by change_language.
                switch (cur.getString(cur.getColumnIndex("name"))) {
                    case "attendance":
                        Config.listDataHeader.add(getString(R.string.attendance_name));
                        Config.userGroupImages.add(R.mipmap.new_attendance);

                        break;

                    case "classroutine":
                        Config.listDataHeader.add(getString(R.string.class_routine));
                        Config.userGroupImages.add(R.mipmap.new_class_routine);
                        break;

                    case "homework":
                        Config.listDataHeader.add(getString(R.string.homework));
                        Config.userGroupImages.add(R.mipmap.new_home_work);

                        break;

                    case "notice":
                        Config.listDataHeader.add(getString(R.string.notice));
                        Config.userGroupImages.add(R.mipmap.new_notice);

                        break;

                    case "classwall":
                        Config.listDataHeader.add(getString(R.string.livefeed));
                        Config.userGroupImages.add(R.mipmap.new_class_wall);

                        break;

                    case "Student Evalution":
                        Config.listDataHeader.add(getString(R.string.evaluation));
                        Config.userGroupImages.add(R.mipmap.new_student_evaluation);

                        break;

                    case "gallery":
                        Config.listDataHeader.add(getString(R.string.gallery_name));
                        Config.userGroupImages.add(R.mipmap.new_gallery);

                        break;

                    case "Teacher attendance":
                        Config.listDataHeader.add(getString(R.string.teacher_attendance));
                        Config.userGroupImages.add(R.mipmap.new_teacher_attendance);

                        break;

                    case "Bulletin board":
                        Config.listDataHeader.add(getString(R.string.noticeboard));
                        Config.userGroupImages.add(R.mipmap.new_bulletin_board);

                        break;

                    case "Leave request":
                        Config.listDataHeader.add(getString(R.string.leave_request));
                        Config.userGroupImages.add(R.mipmap.new_leave_request);

                        break;

                    case "student leave":
                        Config.listDataHeader.add(getString(R.string.student_leave_request));
                        Config.userGroupImages.add(R.mipmap.new_student_leave);

                        break;

                    case "student profile":
                        Config.listDataHeader.add(getString(R.string.studentprofile));
                        Config.userGroupImages.add(R.mipmap.new_student_profile);

                        break;

                    case "Emergency":
                        Config.listDataHeader.add(getString(R.string.emergency));
                        Config.userGroupImages.add(R.mipmap.new_emergency);

                        break;
                    case "transport":
                        Config.listDataHeader.add(getString(R.string.transport));
                        Config.userGroupImages.add(R.mipmap.new_transport);
                        break;
                    case "Teachplan":
                        Config.listDataHeader.add(getString(R.string.teach_plan));
                        Config.userGroupImages.add(R.mipmap.new_teach_plans);
                        break;
                    case "subject teacher":
                        Config.listDataHeader.add(getString(R.string.subject_teacher));
                        Config.userGroupImages.add(R.mipmap.new_subject_teacher);
                        break;

                    case "class teacher":
                        Config.listDataHeader.add(getString(R.string.classTeacher));
                        Config.userGroupImages.add(R.mipmap.new_class_teacher);
                        break;
                    case "substitution":
                        Config.listDataHeader.add(getString(R.string.substitution));
                        Config.userGroupImages.add(R.mipmap.new_substitution);
                        break;

                    case "notebook check":
                        Config.listDataHeader.add(getString(R.string.notebook_check));
                        Config.userGroupImages.add(R.mipmap.new_notebook_check);
                        break;

                    case "marksheet report":
                        Config.listDataHeader.add(getString(R.string.marksreport));
                        Config.userGroupImages.add(R.mipmap.new_mark_sheet_report);
                        break;

                    case "communication":
                        Config.listDataHeader.add(getString(R.string.request_corner));
                        Config.userGroupImages.add(R.mipmap.new_parent_link);
                        break;

                    case "Broadcast":
                        Config.listDataHeader.add(getString(R.string.broadcast));
                        Config.userGroupImages.add(R.mipmap.new_broadcast);
                        break;
                    case "daily update":
                        Config.listDataHeader.add(getString(R.string.daily_update));
                        Config.userGroupImages.add(R.mipmap.new_daily_update);
                        break;
                    case "events":
                        Config.listDataHeader.add(getString(R.string.events));
                        Config.userGroupImages.add(R.mipmap.new_events);
                        break;
                    case "curriculum":
                        Config.listDataHeader.add(getString(R.string.curriculum));
                        Config.userGroupImages.add(R.mipmap.new_curriculum);
                        break;

                    case "notebook correction":
                        Config.listDataHeader.add(getString(R.string.notebook_correction));
                        Config.userGroupImages.add(R.mipmap.new_notebook_correction);
                        break;

                    case "Notice to parent":
                        Config.listDataHeader.add(getString(R.string.parentnotice));
                        Config.userGroupImages.add(R.mipmap.new_notice_to_parent);

                        break;

                    case "Notice to teacher":
                        Config.listDataHeader.add(getString(R.string.teachernotice));
                        Config.userGroupImages.add(R.mipmap.new_notice_to_teacher);

                        break;

                    case "teacher Leave":
                        Config.listDataHeader.add(getString(R.string.teachleave));
                        Config.userGroupImages.add(R.mipmap.new_teacher_leave);
                        break;

                    // absentees reuses the attendance icon. Only the title tells these two cells
                    // apart, and the title is also what the click handler matches on.
                    case "absentees":
                        Config.listDataHeader.add(getString(R.string.absentees));
                        Config.userGroupImages.add(R.mipmap.new_attendance);

                        break;

                    case "substitution -Sup":
                        Config.listDataHeader.add(getString(R.string.substitution_sup));
                        Config.userGroupImages.add(R.mipmap.new_substitution_sup);

                        break;
                    case "tc -Sup":
                        Config.listDataHeader.add(getString(R.string.transfer_certificates));
                        Config.userGroupImages.add(R.mipmap.new_tc);
                        break;
                    case "help videos -Sup":
                        Config.listDataHeader.add(getString(R.string.help_videos));
                        Config.userGroupImages.add(R.mipmap.new_help_videos);
                        break;

                    case "Student Evalution -Sup":
                        Config.listDataHeader.add(getString(R.string.student_evaluation_sup));
                        Config.userGroupImages.add(R.mipmap.new_student_evaluation);

                        break;

                    case "homework check":
                        Config.listDataHeader.add(getString(R.string.homeworkcheck));
                        Config.userGroupImages.add(R.mipmap.new_homework_check);

                        break;

                    case "mark sheet report -Sup":
                        Config.listDataHeader.add(getString(R.string.marksreport_sup));
                        Config.userGroupImages.add(R.mipmap.new_mark_sheet_report);

                        break;

                    case "Teachplan -Sup":
                        Config.listDataHeader.add(getString(R.string.teach_plan_sup));
                        Config.userGroupImages.add(R.mipmap.teachplans);

                        break;

                    case "Teacher attendance - Sup":
                        Config.listDataHeader.add(getString(R.string.teacher_attendance_sup));
                        Config.userGroupImages.add(R.mipmap.new_teacher_attendance_sup);

                        break;

                    case "teacherlink":
                        Config.listDataHeader.add(getString(R.string.request_corner_sup));
                        Config.userGroupImages.add(R.mipmap.new_teacherlink);

                        break;

                    case "Virtual Classroom":
                        Config.listDataHeader.add(getString(R.string.virtual_classroom));
                        Config.userGroupImages.add(R.mipmap.new_virtual_classroom);

                        break;

                    case "Virtual Classroom-Sup":
                        Config.listDataHeader.add(getString(R.string.virtual_classroom_sup));
                        Config.userGroupImages.add(R.mipmap.new_virtual_classroom);
                        break;
                    case "Virtual Class TimeTable":
                        Config.listDataHeader.add(getString(R.string.virtual_class_timetable));
                        Config.userGroupImages.add(R.mipmap.new_virtual_class_timetable);
                        break;
                    case "exit reentry":
                        Config.listDataHeader.add(getString(R.string.exit_reentry));
                        Config.userGroupImages.add(R.mipmap.new_exit_reentry);
                        break;
                    case "health check":
                        Config.listDataHeader.add(getString(R.string.health_check));
                        Config.userGroupImages.add(R.mipmap.new_health_check);
                        break;
                    case "notices":
                        Config.listDataHeader.add(getString(R.string.school_notices));
                        Config.userGroupImages.add(R.mipmap.new_notice);
                        break;
                }


            } while (cur.moveToNext());
        }
        // The adapter is recreated even when no rows were found, so the grid shows whatever the
        // Config lists hold at this point.
        recyclerView.setLayoutManager(new GridLayoutManager(MainActivity.this, 2));
        adapter = new RecyclerAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.invalidate();
        cur.close();
    }

    /**
     * Runs on SettingsFromServer's background thread. It builds the module URL from the
     * Teacher_Type_Id of the first user row plus the school and branch ids in PrefManager, then
     * replaces moduleList with the server's result_arr. When the user table is empty, nothing is
     * requested.
     */
    void getModuleList() {

        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();


            Cursor cur = db.rawQuery("SELECT Teacher_Type_Id FROM user", null);
            if (cur.getCount() != 0) {
                cur.moveToFirst();
                String itemTypeId = cur.getString(cur.getColumnIndex("Teacher_Type_Id"));

                String url = Config.ip + "Teacher_Login_api/employeeModuleList/roles/" + itemTypeId + "/school_id/" + new PrefManager(MainActivity.this).getSchool_id() + "/branch_id/" + new PrefManager(MainActivity.this).getBranch_id();

                String jsonStr = jsonfunctions.makeServiceCall(url,
                        1);
                // A null reply is only logged and leaves moduleList exactly as it was, so the
                // previous modules are shown again.
                if (jsonStr != null) {

                    try {
                        JSONObject jsonMainNode = new JSONObject(jsonStr);

                        // The old rows are dropped as soon as the reply parses as a JSON object,
                        // before responsecode is checked. A reply whose code is not "1" therefore
                        // leaves the table empty and the grid blank.
                        db.delete("moduleList", null, null);

                        if (jsonMainNode.getString("responsecode").equals("1")) {
                            JSONArray jsonArray = jsonMainNode.getJSONArray("result_arr");

                            // Each element supplies _id, name and order_number, all stored as
                            // strings. A missing key throws JSONException, which ends the loop and
                            // keeps the rows inserted so far.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                ContentValues cv = new ContentValues();
                                cv.put("id", jsonObject.getString("_id"));
                                cv.put("name", jsonObject.getString("name"));
                                cv.put("order_number", jsonObject.getString("order_number"));
                                db.insert("moduleList", null, cv);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");

                }

            }
            cur.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Runs on deviceLoginStatus's background thread. It sends the employee id, FCM id, Android id
     * and user_type 2 to deviceLoginStatus. On responsecode "1" the reply's status goes into
     * loginStatus for onPostExecute. Any other outcome leaves loginStatus unchanged.
     */
    void getLoginStatus() {

        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();


            String url = Config.ip + "Parent_app_api/deviceLoginStatus/parent_id/" + new PrefManager(MainActivity.this).getEmp_id() + "/fcm_id/" + new PrefManager(MainActivity.this).getFCMID() + "/device_id/" + new PrefManager(MainActivity.this).getAndroidID() + "/user_type/2";

            String jsonStr = jsonfunctions.makeServiceCall(url,
                    1);
            Log.e("jsonStr", jsonStr);
            if (jsonStr != null) {

                try {
                    JSONObject jsonMainNode = new JSONObject(jsonStr);

                    if (jsonMainNode.getString("responsecode").equals("1")) {
                        // Only this status value matters afterwards: deviceLoginStatus acts on "2"
                        // and ignores every other value.
                        loginStatus = jsonMainNode.getString("status");
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.no_records), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Sends the same employee, FCM and Android ids to deviceFCMDelete. On responsecode "1" it sets
     * loginStatus to "1", the only value that makes deleteFCMDevice wipe local data. Any other
     * reply, a null reply or an exception leaves loginStatus as it was.
     */
    void getDeleteFCM() {

        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "Parent_app_api/deviceFCMDelete/parent_id/" + new PrefManager(MainActivity.this).getEmp_id() + "/fcm_id/" + new PrefManager(MainActivity.this).getFCMID() + "/device_id/" + new PrefManager(MainActivity.this).getAndroidID() + "/user_type/2";

            String jsonStr = jsonfunctions.makeServiceCall(url,
                    1);
            Log.e("jsonStr", jsonStr);
            if (jsonStr != null) {

                try {
                    JSONObject jsonMainNode = new JSONObject(jsonStr);

                    if (jsonMainNode.getString("responsecode").equals("1")) {
                        loginStatus = jsonMainNode.getString("responsecode");
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.no_records), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Logout task, started either by the Yes button or by deviceLoginStatus. The server call runs
     * in the background. Local data is cleared only after the server confirms, so a failed call
     * just dismisses the progress dialog and leaves local data in place.
     */
    class deleteFCMDevice extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user cannot interact until onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog.show(MainActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                getDeleteFCM();
            } catch (Exception e) {
                Log.e("catch", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            // On the forced path loginStatus was "2" before this task started. A failed delete
            // leaves it at "2", so this check skips the wipe.
            if (loginStatus.equals("1")) {
                PrefManager prf = new PrefManager(MainActivity.this);
                // The employee details in PrefManager are removed first, then every table is
                // emptied. The next onCreate therefore finds no user row and goes to
                // LoginActivity.
                prf.removeEmpDetails();
                deleteAllTables();
                // loginPage is true only on the forced path from deviceLoginStatus, which opens
                // LoginActivity at once. A logout the user chose just closes the activity.
                if (loginPage) {
                    Intent i_login = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(i_login);
                    finish();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Checks the device's login status after onCreate. By default AsyncTask.execute runs tasks one
     * at a time on a shared background thread. When SettingsFromServer was also started, this
     * check therefore runs only after that task finishes.
     */
    class deviceLoginStatus extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MainActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                getLoginStatus();
            } catch (Exception e) {
                Log.e("catch", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            // Status "2" sets loginPage and starts deleteFCMDevice. getDeleteFCM then overwrites
            // loginStatus with "1" on success, and that value is what lets the wipe go ahead.
            if (loginStatus.equals("2")) {
                loginPage = true;
                new deleteFCMDevice().execute();
            }
        }
    }

    /**
     * Posts the chosen language code, then starts a new MainActivity and finishes this one,
     * whatever the server answered. The new instance reads the language row and finds moduleList
     * empty in onCreate.
     */
    private class changeLanguage extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MainActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // strings[0] is the code passed by the dialog: "2" for English or "1" for Arabic.
                postData(strings[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            progressDialog.dismiss();

            Intent i = new Intent(MainActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }


    /**
     * Binds Config.listDataHeader and Config.userGroupImages by position, so both lists must be
     * the same length, which populateModules ensures. A tap compares the cell's current title with
     * each localized string in turn, opens the first match and finishes MainActivity.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Both lists are static in Config; position i reads element i of each.
            holder.itemTitle.setText(Config.listDataHeader.get(position));
            holder.imgItem.setImageResource(Config.userGroupImages.get(position));

            holder.rlHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Titles are compared with getString at click time, in the same locale that
                    // produced them in populateModules, so the match still works after a language
                    // switch. A title with no matching branch does nothing.
                    if (holder.itemTitle.getText().toString().equals(getString(R.string.attendance_name))) {
                        // Attendance is the only module opened without a cc.isOnline() check.
                        // Every other branch shows the internet alert when the device is offline.
                        Intent i_attendance = new Intent(MainActivity.this, Attendance.class);
                        startActivity(i_attendance);
                        finish();
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.class_routine))) {
                        if (cc.isOnline()) {
                            Intent i_ClassRoutine = new Intent(MainActivity.this, ClassRoutinrActivity.class);
                            startActivity(i_ClassRoutine);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.homework))) {
                        if (cc.isOnline()) {
                            Intent i_home_work = new Intent(MainActivity.this, HomeworkActivity.class);
                            startActivity(i_home_work);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.notice))) {
                        if (cc.isOnline()) {
                            Intent i_notice = new Intent(MainActivity.this, NoticeToTeacherActivity.class);
                            startActivity(i_notice);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.livefeed))) {
                        if (cc.isOnline()) {
                            Intent live = new Intent(MainActivity.this, LiveFeedActivity.class);
                            startActivity(live);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.evaluation))) {
                        if (cc.isOnline()) {
                            Intent evaluation = new Intent(MainActivity.this, EvaluationActivity.class);
                            startActivity(evaluation);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.gallery_name))) {
                        if (cc.isOnline()) {
                            Intent i_gallery = new Intent(MainActivity.this, AlbumActivity.class);
                            startActivity(i_gallery);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.teacher_attendance))) {
                        if (cc.isOnline()) {
                            Intent notice_board = new Intent(MainActivity.this, TeacherAttendnceActitvity.class);
                            startActivity(notice_board);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.noticeboard))) {
                        if (cc.isOnline()) {
                            Intent notice_board = new Intent(MainActivity.this, NoticeboardActivity.class);
                            startActivity(notice_board);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.school_notices))) {
                        if (cc.isOnline()) {
                            Intent notices = new Intent(MainActivity.this, NoticesActivity.class);
                            startActivity(notices);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.leave_request))) {
                        if (cc.isOnline()) {
                            Intent i_tchr_leave = new Intent(MainActivity.this, TeacherLeave.class);
                            startActivity(i_tchr_leave);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.student_leave_request))) {
                        if (cc.isOnline()) {
                            Intent steelep = new Intent(MainActivity.this, StudentLeave.class);
                            startActivity(steelep);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.studentprofile))) {
                        if (cc.isOnline()) {
                            Intent stud_prf = new Intent(MainActivity.this, StudentProfile.class);
                            startActivity(stud_prf);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.emergency))) {
                        if (cc.isOnline()) {
                            Intent emergency = new Intent(MainActivity.this, EmergencyActivity.class);
                            startActivity(emergency);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.transport))) {
                        if (cc.isOnline()) {
                            Intent i_tr = new Intent(MainActivity.this, TransportActivity.class);
                            startActivity(i_tr);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.virtual_classroom))) {
                        if (cc.isOnline()) {
                            Intent i_vc = new Intent(MainActivity.this, VirtualClassroomActivity.class);
                            startActivity(i_vc);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }

                    else if (holder.itemTitle.getText().toString().equals(getString(R.string.teach_plan))) {
                        if (cc.isOnline()) {
                            Intent i_te = new Intent(MainActivity.this, TeachPlanActitvity.class);
                            startActivity(i_te);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.subject_teacher))) {
                        if (cc.isOnline()) {
                            Intent i_su = new Intent(MainActivity.this, Subject_Teacher_Activity.class);
                            startActivity(i_su);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.classTeacher))){
                        if (cc.isOnline()){
                            Intent i_te = new Intent(MainActivity.this, ClassTeacherActivity.class);
                            startActivity(i_te);
                            finish();
                        }else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.substitution))){
                        if (cc.isOnline()){
                            Intent i_te = new Intent(MainActivity.this, Substitution.class);
                            startActivity(i_te);
                            finish();
                        }else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.notebook_check))){
                        if (cc.isOnline()){
                            Intent i_te = new Intent(MainActivity.this, NotebookCorrectionActivity.class);
                            startActivity(i_te);
                            finish();
                        }else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.marksreport))){
                        if (cc.isOnline()){
                            Intent i_te = new Intent(MainActivity.this, NewMarksheetReport.class);
                            startActivity(i_te);
                            finish();
                        }else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.request_corner))){
                        if (cc.isOnline()){
                            // SettingsFromServer fills Config.chat_time from the settings reply as
                            // "start,end" times in HH:mm:ss. While it is null, tapping this cell
                            // does nothing.
                            String chat_time = Config.chat_time;
                            if (chat_time != null){
                                String[] splits = chat_time.split(",");
                                String start_time = splits[0];
                                String end_time = splits[1];

                                // The current time is formatted and then parsed back with the same
                                // pattern. Like the start and end, it then carries only a time of
                                // day on the same default date, so the three values can be
                                // compared directly.
                                String server = new SimpleDateFormat("HH:mm:ss",
                                        Locale.ENGLISH).format(Calendar.getInstance().getTime());

                                try {
                                    SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss",
                                            Locale.ENGLISH);
                                    Date startDate = sf.parse(start_time);
                                    Calendar startTimeCal = Calendar.getInstance();
                                    startTimeCal.setTime(startDate);

                                    SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm:ss",
                                            Locale.ENGLISH);
                                    Date endDate = sf2.parse(end_time);
                                    Calendar endTimeCal = Calendar.getInstance();
                                    endTimeCal.setTime(endDate);

                                    SimpleDateFormat sf3 = new SimpleDateFormat("HH:mm:ss",
                                            Locale.ENGLISH);
                                    Date currentDate = sf3.parse(server);
                                    Calendar currentDateCal = Calendar.getInstance();
                                    currentDateCal.setTime(currentDate);
                                    Date time = currentDateCal.getTime();


                                    // Both bounds are exclusive. With chat_time
                                    // "08:00:00,14:00:00", a tap at 09:30:00 opens
                                    // ContactListActivity, while a tap at exactly 14:00:00 or at
                                    // 15:10:00 shows the chat-time alert. A window that crosses
                                    // midnight, such as "22:00:00,06:00:00", never matches.
                                    if (time.after(startTimeCal.getTime()) && time.before(endTimeCal.getTime())) {
                                        Intent i_te = new Intent(MainActivity.this, ContactListActivity.class);
                                        startActivity(i_te);
                                        finish();
                                    } else {
                                        cc.showAlertWithTitle(getResources().getString(R.string.alert), "CHAT TIME IS BETWEEN " + start_time
                                                + " AND " + end_time);
                                    }
                                } catch (ParseException e) {
                                    // A badly formed time only prints a stack trace; neither the
                                    // alert nor any navigation follows.
                                    e.printStackTrace();
                                }
                            }

                        }else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.broadcast))){
                        if (cc.isOnline()){
                            Intent i_te = new Intent(MainActivity.this, BroadcastActivity.class);
                            startActivity(i_te);
                            finish();
                        }else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.daily_update))) {
                        if (cc.isOnline()) {
                            Intent i_te = new Intent(MainActivity.this, DailyUpdatesActivity.class);
                            startActivity(i_te);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.events))) {
                        if (cc.isOnline()) {
                            startActivity(new Intent(MainActivity.this, CalendarActivity.class));
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.curriculum))) {
                        if (cc.isOnline()) {
                            startActivity(new Intent(MainActivity.this, CurriculumActivity.class));
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.exit_reentry))) {
                        if (cc.isOnline()) {
                            Intent i_te = new Intent(MainActivity.this, Exit_Re_Entry_Activity.class);
                            startActivity(i_te);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.health_check))) {
                        if (cc.isOnline()) {
                            Intent i_te = new Intent(MainActivity.this, HealthCheckActivity.class);
                            startActivity(i_te);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.parentnotice))) {
                        if (cc.isOnline()) {
                            Intent i_te = new Intent(MainActivity.this, NoticeToParentActivitySup.class);
                            startActivity(i_te);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.teachernotice))) {
                        if (cc.isOnline()) {
                            Intent i_te = new Intent(MainActivity.this, NoticeToTeacherActivitySup.class);
                            startActivity(i_te);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }

                     else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.teachleave))) {
                        if (cc.isOnline()) {
                            Intent i_te = new Intent(MainActivity.this, TeacherLeaveActivitySup.class);
                            startActivity(i_te);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.absentees))) {
                        if (cc.isOnline()) {
                            Intent i_te = new Intent(MainActivity.this, AbsenteesActivitySup.class);
                            startActivity(i_te);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }

                    else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.substitution_sup))) {
                        if (cc.isOnline()) {
                            Intent i_sub = new Intent(MainActivity.this, SubstitutionSup.class);
                            startActivity(i_sub);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.transfer_certificates))) {
                        if (cc.isOnline()) {
                            Intent i_tc = new Intent(MainActivity.this, TCActivitySup.class);
                            startActivity(i_tc);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.help_videos))) {
                        if (cc.isOnline()) {
                            Intent i_help = new Intent(MainActivity.this, TutorialActivitySup.class);
                            startActivity(i_help);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.student_evaluation_sup))) {
                        if (cc.isOnline()) {
                            Intent i_sup = new Intent(MainActivity.this, StudentEvaluationActivitySup.class);
                            startActivity(i_sup);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.homeworkcheck))) {
                        if (cc.isOnline()) {
                            Intent i_sup = new Intent(MainActivity.this, HomeWorkActivitySup.class);
                            startActivity(i_sup);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getString(R.string.teach_plan_sup))) {
                        if (cc.isOnline()) {
                            Intent i_te = new Intent(MainActivity.this, TeachPlanSupervisorActivitySup.class);
                            startActivity(i_te);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.teacher_attendance_sup))) {
                        if (cc.isOnline()) {
                            Intent i_sup = new Intent(MainActivity.this, AttendanceSup.class);
                            startActivity(i_sup);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    } else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.virtual_classroom_sup))) {
                        if (cc.isOnline()) {
                            Intent i_vc = new Intent(MainActivity.this, VirtualClassroomSupActivity.class);
                            startActivity(i_vc);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }

                    else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.virtual_class_timetable))) {
                        if (cc.isOnline()) {
                            Intent i_vc = new Intent(MainActivity.this, VirtualClassTimetable.class);
                            startActivity(i_vc);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }

                    else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.notebook_correction))) {
                        if (cc.isOnline()) {
                            Intent i_notes = new Intent(MainActivity.this, NotebookSup.class);
                            startActivity(i_notes);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }

                    else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.request_corner_sup))) {
                        if (cc.isOnline()) {
                            Intent i_notes = new Intent(MainActivity.this, ContactListActivitySup.class);
                            startActivity(i_notes);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }

                    else if (holder.itemTitle.getText().toString().equals(getResources().getString(R.string.marksreport_sup))) {
                        if (cc.isOnline()) {
                            Intent i_notes = new Intent(MainActivity.this, MarkSheetReportActivitySup.class);
                            startActivity(i_notes);
                            finish();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }


                }
            });

        }

        @Override
        public int getItemCount() {
            // Config.listDataHeader stays null until a populateModules call finds rows. Until then
            // the grid shows no cells.
            if (Config.listDataHeader != null)
                return Config.listDataHeader.size();
            else
                return 0;
        }

        /**
         * Returning the position gives every cell its own view type. RecyclerView then never
         * reuses a holder made for one position at another, and holders are created per position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Holds the views of one item_home cell. The title TextView is also what the click handler
         * reads to decide which module to open.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView itemTitle, itemCounter;
            ImageView imgItem;
            CardView rlHome;

            private ViewHolder(View itemView) {
                super(itemView);
                itemTitle = itemView.findViewById(R.id.lblItemName);
                itemCounter = itemView.findViewById(R.id.lblItemAlertCounter);
                rlHome = itemView.findViewById(R.id.rlCardHolder);
                imgItem = itemView.findViewById(R.id.imgItemImage);
            }
        }
    }

    /**
     * Started from onCreate when the module list must be fetched. It loads the academic year, the
     * module list and the chat time on a background thread, then rebuilds the grid on the UI
     * thread.
     */
    private class SettingsFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(MainActivity.this, "", "Please Wait...", true, false);
        }


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // All three fetches share one try block, so an exception thrown by this call skips
                // getModuleList and the chat-time request. getModuleList catches its own
                // exceptions and does not stop the third step.
                cc.getAcademicYear(new PrefManager(MainActivity.this).getBranch_id());
                getModuleList();
                // Reads chat_time from the first element of result_arr. A null reply, an empty
                // array or a missing key throws, which leaves Config.chat_time as it was and keeps
                // the request-corner cell inactive.
                Config.chat_time = new JSONObject(new Jsonfunctions().makeServiceCall(Config.ip + "Settings_api/listSettings", 1)).getJSONArray("result_arr").getJSONObject(0).getString("chat_time");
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
            // Cleared even when the fetches failed. Later creations in this process then use
            // moduleList as stored, and contact the server again only if that table is empty.
            Config.isFirstTime = false;
            // Runs on the UI thread after the fetch and rebuilds the grid from whatever moduleList
            // now holds, empty or not.
            populateModules();
        }
    }
}
