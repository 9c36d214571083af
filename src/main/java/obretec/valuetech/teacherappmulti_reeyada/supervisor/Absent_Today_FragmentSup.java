/*
 * Shows a supervisor the students absent today, lets them narrow the list by class and section,
 * and sends absence alerts to parents. When the device is online, onCreateView starts two
 * background tasks. One downloads classes and the supervisor's class-section pairs into SQLite and
 * then fills the class spinner; the other downloads today's absentees into the Absentees table and
 * lists them all. Choosing a class fetches that class's sections for the section spinner, and
 * choosing a section filters Absentees locally into a new list. A row button alerts one student's
 * parent, the alert-all button alerts a whole list, and a successful alert triggers a new download
 * of the absentees. The fields Class_Id, section_id, StudentId and outResponse pass state between
 * the UI thread, which sets or reads them, and the background tasks.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.CursorRecyclerViewAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * Every list on screen is built from the local tables (ClassSection, sections, Absentees), which
 * the download methods empty and refill. The UI only reads those tables, after a task's background
 * part has finished.
 */
public class Absent_Today_FragmentSup extends Fragment {
    RecyclerView recycler_today_absentees;
    Spinner spnClassInAbs,spnSectionInAbs;
    Button alertallBtn;
    CheckBox selectallcheck;
    LinearLayout llDetails,llNoRecords;

    /**
     * Opened for writing in onCreateView. It is shared by the UI thread, which queries it, and by
     * the background tasks, which delete and insert rows.
     */
    SQLiteDatabase db;
    DatabaseAdapter dba;
    CommonClass cc;
    /**
     * Set in onAttach, before onCreateView runs, because onCreateView and the tasks need it for
     * the database, dialogs, toasts and PrefManager.
     */
    Context con;
    /**
     * Replaced each time a new list is shown, either after a download or after a section is
     * picked.
     */
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    String response = "";
    /**
     * Response code of the last alert post. It is reset to "" before each post, so a call that
     * fails or returns no JSON leaves "" and the task shows the failure toast instead of
     * reloading.
     */
    String outResponse = "";
    /**
     * Id of the student whose row button was tapped. It is written on the UI thread just before
     * sendAlertTOServer starts and read by sendNotice on the background thread.
     */
    String StudentId = "";
    String responses="";
    /**
     * Class_Id and section_id hold "" while nothing is chosen. sendAlertTOAllParents limits the
     * recipients to one section only when both are non-empty.
     */
    String Class_Id="";
    String section_id="";
    /**
     * Cursor that currently backs the list adapter. It stays open while shown and is closed by
     * replaceShownCursor when a newer list takes its place.
     */
    private Cursor shownCursor;

    /**
     * Requested together with request code 1, which onRequestPermissionsResult checks.
     */
    private static String[] PERMISSIONS = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.today_absent_fragment, container, false);

        recycler_today_absentees = root.findViewById(R.id.recycler_today_absentees);

        spnClassInAbs=root.findViewById(R.id.spnClassInAbs);
        spnSectionInAbs=root.findViewById(R.id.spnSectionInAbs);
        alertallBtn = root.findViewById(R.id.alertallBtn);
        selectallcheck = root.findViewById(R.id.selectalcheck);
        llDetails = root.findViewById(R.id.llDetailsInAbsenteesToday);
        llNoRecords = root.findViewById(R.id.llNoRecordsInAbsenteesToday);

        // Starts unticked, so the alert-all button does nothing but show a toast until the user
        // ticks the box.
        selectallcheck.setChecked(false);

        dba=new DatabaseAdapter(con);
        // The database is opened here, before the tasks below start, because their background
        // parts write to it at once.
        db = dba.getWritableDatabase();
        cc=new CommonClass(con);

        // Loaded once and captured by both spinner listeners to style the text shown in the closed
        // spinner.
        Typeface tf = Typeface.createFromAsset(con.getAssets(), "fonts/Product Sans Regular.ttf");

        // With AsyncTask's default serial executor, the two background parts run one after the
        // other in this order, but both progress dialogs appear at once.
        if (cc.isOnline())
        {
            new getAbsentDetailsFromServer().execute();
            new getDetailsFromServer().execute();
        }else {
            // When offline nothing is downloaded, so the spinners stay without items and the list
            // stays empty.
            cc.showAlertForInternet();
        }


        // Position 0 is the prompt item that populateClass puts first. A spinner also reports its
        // first selection after an adapter is set, so this runs once with position 0 after
        // populateClass.
        spnClassInAbs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int paramInt, long id) {
                // On the prompt, both ids are cleared and both the list and the no-records view
                // are hidden. With both ids empty, alert-all falls back to every stored absentee.
                if (spnClassInAbs.getSelectedItemPosition() == 0) {
                    // parent.getChildAt(0) is the view shown in the closed spinner. Each branch
                    // restyles it, with a different colour for the prompt and for a real choice.
                    spnClassInAbs.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                    Class_Id = "";
                    section_id = "";
                }else {
                    spnClassInAbs.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // A class name maps to a row in ClassSection, and that table has one row per
                    // class-section pair. For example, class "5" with sections A and B gives two
                    // rows with the same class_id, and moveToFirst takes that id from either.
                    Cursor curClass = db.rawQuery("SELECT * FROM ClassSection WHERE class_name=?",
                            new String[]{spnClassInAbs.getSelectedItem().toString()});
                    // If the name has no row, Class_Id and section_id keep their earlier values
                    // and no sections are fetched.
                    if (curClass.getCount() != 0)
                    {
                        curClass.moveToFirst();

                        Class_Id = curClass.getString(curClass.getColumnIndex("class_id"));
                        // Cleared so that a section id from the previous class is not paired with
                        // the new class.
                        section_id = "";
                        // The sections come from the server, not from ClassSection. getSections
                        // replaces the whole sections table with this class's rows before
                        // populateSections reads it.
                        new getSectionsFromServer().execute(Class_Id);
                    }
                    curClass.close();
                }
            }

            public void onNothingSelected(AdapterView<?> paramAnonymousAdapterView)
            {
            }
        });


        spnSectionInAbs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int paramInt, long id) {
                // The prompt item here only restyles the spinner; neither id is changed.
                if (spnSectionInAbs.getSelectedItemPosition() == 0) {
                    spnSectionInAbs.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                }else {
                    spnSectionInAbs.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // The sections table holds only the last fetched class's rows, but the query
                    // still filters by Class_Id so the name lookup stays tied to the chosen class.
                    Cursor curSection = db.rawQuery("SELECT * FROM sections WHERE name=? AND class_id=?",
                            new String[]{spnSectionInAbs.getSelectedItem().toString(), Class_Id});
                    if (curSection.getCount() != 0)
                    {
                        curSection.moveToFirst();
                        section_id = curSection.getString(curSection.getColumnIndex("section_id"));
                        // Filters the stored absentees locally by both ids, an empty list when the
                        // section has none. No server call is made here.
                        Cursor curAbsentees = db.rawQuery("SELECT * FROM Absentees WHERE class_id=? AND section_id=?",
                                new String[]{Class_Id, section_id});
                        // A new adapter is built on the filtered cursor each time a section is
                        // picked. This step does not change the visibility of the list or the
                        // no-records view.
                        layoutManager = new LinearLayoutManager(con, LinearLayoutManager.VERTICAL, false);
                        recycler_today_absentees.setLayoutManager(layoutManager);
                        adapter = new RecyclerAdapter(con,curAbsentees);
                        recycler_today_absentees.setAdapter(adapter);
                        // This is called after the adapter is swapped, so the cursor being closed
                        // no longer backs a visible adapter.
                        replaceShownCursor(curAbsentees);
                    }
                    curSection.close();
                }
            }

            public void onNothingSelected(AdapterView<?> paramAnonymousAdapterView)
            {
            }
        });


        alertallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tick only gates the send. The recipients are chosen later from the stored
                // rows, not from the screen.
                if (selectallcheck.isChecked())
                {
                    new sendalertToAllParents().execute();
                }else {
                    Toast.makeText(con, getResources().getString(R.string.select_all_not_checked), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Runtime permission checks exist from API 23. The activity check avoids requesting
        // permissions while the fragment is detached.
        if (Build.VERSION.SDK_INT >= 23 && getActivity() != null)
        {
            if (ContextCompat.checkSelfPermission(con, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(con, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                // Both permissions are asked for if either one is missing. Request code 1 is
                // matched in onRequestPermissionsResult.
                requestPermissions(PERMISSIONS, 1);
            }
        }

        return root;
    }

    /**
     * Fills the class spinner from ClassSection after getAbsentDetailsFromServer has refreshed it.
     * DISTINCT is needed because a class appears once per section.
     */
    private void populateClass() {
        Cursor curClass = db.rawQuery("SELECT DISTINCT class_name FROM ClassSection", null);
        // With an empty table the spinner keeps its old adapter, or none on first load.
        if (curClass.getCount() != 0){
            List<String> classList = new ArrayList<String>();
            // The prompt goes at index 0, so real classes start at 1. That matches the position-0
            // check in the class listener.
            classList.add(getResources().getString(R.string.selectclass));
            curClass.moveToFirst();
            do {
                String class_name = curClass.getString(curClass.getColumnIndex("class_name"));
                classList.add(class_name);
            } while (curClass.moveToNext());

            ArrayAdapter<String> areasAdapter = new ArrayAdapter<String>(con, android.R.layout.simple_list_item_1, classList);
            spnClassInAbs.setAdapter(areasAdapter);
        }
        curClass.close();
    }

    /**
     * Closes the cursor of the adapter that was just replaced and remembers the new one.
     */
    private void replaceShownCursor(Cursor cursor) {
        // The identity check keeps the method from closing the cursor it is about to store, should
        // the same one be passed twice.
        if (shownCursor != null && shownCursor != cursor) {
            shownCursor.close();
        }
        shownCursor = cursor;
    }

    /**
     * Fills the section spinner with every row of the sections table, which getSections has just
     * replaced with one class's sections. The prompt comes first, at index 0.
     */
    void populateSections()
    {
        Cursor curSection = db.rawQuery("SELECT * FROM sections",null);
        if (curSection.getCount() != 0)
        {
            final List<String> sectionList = new ArrayList<String>();
            sectionList.add(getResources().getString(R.string.selectsection));
            curSection.moveToFirst();
            do {
                String Section_name = curSection.getString(curSection.getColumnIndex("name"));
                sectionList.add(Section_name);
            } while (curSection.moveToNext());

            ArrayAdapter<String> areasAdapter = new ArrayAdapter<String>(con, android.R.layout.simple_list_item_1, sectionList);
            spnSectionInAbs.setAdapter(areasAdapter);
        }
        curSection.close();
    }

    /**
     * Runs on a background thread inside a task. It downloads the branch's and division's classes,
     * with both ids taken from PrefManager, into the Classes table.
     */
    void getClasses()
    {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();

            String jsonStr = jsonfunctions.makeServiceCall(Config.ip + "Classes_api/classes/branch_id/"+new PrefManager(getContext()).getBranch_id()+"/division_id/"+new PrefManager(getContext()).getDivision_id(), 1);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // The table is emptied as soon as the body parses as JSON, before responsecode
                    // is checked. A code other than "1" leaves it empty, while a body that is not
                    // JSON leaves the old rows in place.
                    db.delete("Classes",null,null);

                    if (jsonObj.getString("responsecode").equals("1")) {

                        JSONArray result_arr = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < result_arr.length(); i++) {
                            JSONObject object = result_arr.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            cv.put("Class_Id", object.getString("class_id"));
                            cv.put("Class_Name", object.getString("name"));

                            db.insert("Classes", null, cv);
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Background download of one class's sections. It replaces the whole sections table, so only
     * the last requested class's sections are stored.
     */
    void getSections(String class_id)
    {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();

            String jsonStr = jsonfunctions.makeServiceCall(Config.ip + "Classes_api/sections/class_id/"+class_id, 1);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Cleared once the reply parses, before the response code is checked, as in
                    // getClasses.
                    db.delete("sections",null,null);

                    if (jsonObj.getString("responsecode").equals("1")) {

                        JSONArray result_arr = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < result_arr.length(); i++) {
                            JSONObject object = result_arr.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            cv.put("section_id", object.getString("section_id"));
                            cv.put("name", object.getString("name"));
                            cv.put("class_id", object.getString("class_id"));

                            db.insert("sections", null, cv);
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Background download of today's absentees for the supervisor whose id PrefManager holds. The
     * result replaces the Absentees table, which the list and both alert paths read.
     */
    private void retrieveDetails() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();

            String jsonStr = jsonfunctions.makeServiceCall(Config.ip + "Attendance_api/todaysAbsentees/supervisor_id/"+new PrefManager(con).getEmp_id(), 1);

            if (jsonStr != null) {
               try {
                   JSONObject jsonObj = new JSONObject(jsonStr);

                   // Deleted before responsecode is checked, so a reply whose code is not "1"
                   // leaves no absentees and the list shows the no-records view.
                   db.delete("Absentees",null,null);

                   if (jsonObj.getString("responsecode").equals("1")) {
                       // Field response gets "1" only on a successful download.
                       response = jsonObj.getString("responsecode");

                       JSONArray result_arr = jsonObj.getJSONArray("result_arr");

                       for (int i = 0; i < result_arr.length(); i++) {
                           JSONObject object = result_arr.getJSONObject(i);

                           ContentValues cv = new ContentValues();
                           if (!object.getString("student_id").equals("") || !object.getString("student_id").equalsIgnoreCase("null") || object.getString("student_id") != null){
                               cv.put("student_id", object.getString("student_id"));
                           }
                           if (!object.getString("student_name").equals("") || !object.getString("student_name").equalsIgnoreCase("null")|| object.getString("student_name") != null){
                               cv.put("student_name", object.getString("student_name"));
                           }
                           if (!object.getString("class_id").equals("") || !object.getString("class_id").equalsIgnoreCase("null") || object.getString("class_id") != null){
                               cv.put("class_id", object.getString("class_id"));
                           }
                           if (!object.getString("section_id").equals("") || !object.getString("section_id").equalsIgnoreCase("null") || object.getString("section_id") != null){
                               cv.put("section_id", object.getString("section_id"));
                           }
                           cv.put("class_name", object.getString("class_name"));
                           if (!object.getString("section_name").equals("") || !object.getString("section_name").equalsIgnoreCase("null") || object.getString("section_name") != null){
                               cv.put("section_name", object.getString("section_name"));
                           }
                           if (!object.getString("photo").equals("") || !object.getString("photo").equalsIgnoreCase("null") || object.getString("photo") != null){
                               cv.put("photo", object.getString("photo"));
                           }
                           if (!object.getString("parent_id").equals("") || !object.getString("parent_id").equalsIgnoreCase("null") || object.getString("parent_id") != null){
                               cv.put("parent_id", object.getString("parent_id"));
                           }
                           if (!object.getString("alert_raised").equals("") || !object.getString("alert_raised").equalsIgnoreCase("null") || object.getString("alert_raised") != null){
                               cv.put("alert_raised", object.getString("alert_raised"));
                           }
                           if (!object.getString("comment_by_parent").equals("") || !object.getString("comment_by_parent").equalsIgnoreCase("null") || object.getString("comment_by_parent") != null){
                               cv.put("comment_by_parent", object.getString("comment_by_parent"));
                           }
                           if (!object.getString("in_status").equals("") || !object.getString("in_status").equalsIgnoreCase("null") || object.getString("in_status") != null){
                               // The server's in_status is stored under the column In_Status,
                               // which is the name the adapter and sendAlertTOAllParents read.
                               cv.put("In_Status", object.getString("in_status"));
                           }
                           if (!object.getString("teacher_name").equals("") || !object.getString("teacher_name").equalsIgnoreCase("null") || object.getString("teacher_name") != null){
                               cv.put("teacher_name", object.getString("teacher_name"));
                           }
                           if (!object.getString("parent_name").equals("") || !object.getString("parent_name").equalsIgnoreCase("null") || object.getString("parent_name") != null){
                               cv.put("parent_name", object.getString("parent_name"));
                           }
                           if (!object.getString("contact_number").equals("") || !object.getString("contact_number").equalsIgnoreCase("null") || object.getString("contact_number") != null){
                               cv.put("contact_number", object.getString("contact_number"));
                           }

                           // One row is inserted per entry in result_arr. A missing key makes
                           // getString throw a JSONException, which ends the loop and keeps the
                           // rows inserted so far.
                           db.insert("Absentees", null, cv);
                       }
                   }
               } catch (final JSONException e) {
                   e.printStackTrace();
               }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle), getResources().getString(R.string.plesetryagain));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts an alert for the single student in StudentId and stores the reply's responsecode in
     * outResponse. The task's onPostExecute reads it.
     */
    private void sendNotice() {
        try {
            Log.e("Post", "Post data");
            outResponse = "";
            String link = "Attendance_api/absentAlertToParent";
            String data = "supervisor_id=" + new PrefManager(con).getEmp_id();
            data += "&student_id=" + StudentId;
            // Send data
            String response = cc.sendPostData(link, data);

            Log.e("Sending Ip",String.valueOf(response));

            if (response != null) {
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    outResponse = jsonObj.getString("responsecode");
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds each Absentees row to a card. It is an inner class, so its click listener can set the
     * fragment's StudentId and start sendAlertTOServer.
     */
    public class RecyclerAdapter extends CursorRecyclerViewAdapter<RecyclerAdapter.ViewHolder> {

        public RecyclerAdapter(Context context, Cursor cursor) {
            super(context,cursor);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final Cursor cursor) {

            // Final so the click listener below can capture this row's id. StudentId cannot be
            // used here because it is shared by all rows.
            final String studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            String studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            String ClassName = cursor.getString(cursor.getColumnIndex("class_name"));
            String SectionName = cursor.getString(cursor.getColumnIndex("section_name"));
            String Teacher_name = cursor.getString(cursor.getColumnIndex("teacher_name"));
            String parent_name = cursor.getString(cursor.getColumnIndex("parent_name"));
            String in_status = cursor.getString(cursor.getColumnIndex("In_Status"));
            String alertRaised = cursor.getString(cursor.getColumnIndex("alert_raised"));
            String StudentPhoto = cursor.getString(cursor.getColumnIndex("photo"));
            String comment_by_parent = cursor.getString(cursor.getColumnIndex("comment_by_parent"));

            viewHolder.nameValueTv.setText(studentName);
            // Class and section are joined with a slash, so class "5" and section "A" show as "5 /
            // A".
            viewHolder.classValueTv.setText(String.format("%s / %s", ClassName, SectionName));
            viewHolder.nameValueTv.setText(studentName);
            viewHolder.TeacherValueTv.setText(Teacher_name);
            viewHolder.ParentValueTv.setText(parent_name);
            // The stored photo value is appended to the image base URL. The placeholder shows
            // while the image loads.
            Picasso.get().load(Config.student_image_ip+StudentPhoto).placeholder(R.mipmap.new_student_profile).into(viewHolder.student_Image);

            // The button is made visible only when in_status is "2" and alert_raised is "0". For
            // any other row it is disabled instead.
            if (in_status.equals("2") && alertRaised.equals("0"))
            {
                viewHolder.alertbtn.setVisibility(View.VISIBLE);
            } else {
                viewHolder.alertbtn.setEnabled(false);
            }

            viewHolder.alertbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is stored before the task starts, because sendNotice reads StudentId
                    // on the background thread.
                    StudentId = studentId;
                    new sendAlertTOServer().execute();
                }
            });

            // org.json returns the text "null" for a JSON null, so that text is treated like an
            // empty comment and the comment area is hidden.
            if (!comment_by_parent.equals("") && !comment_by_parent.equals("null")){
                viewHolder.commentell.setVisibility(View.VISIBLE);
                viewHolder.commentValueTv.setText(comment_by_parent);
            }else {
                viewHolder.commentell.setVisibility(View.GONE);
            }
        }

        /**
         * Inflates one card per view holder. A new one is created for each view type, which
         * getItemViewType makes the position.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.today_absent_view_card, viewGroup,false);

            return new ViewHolder(view);
        }

        /**
         * Looks up the card's views once so binding does not search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView nameValueTv,classValueTv,TeacherValueTv,ParentValueTv,leave_applied_tv,commentValueTv;
            Button alertbtn;
            CircleImageView student_Image;
            LinearLayout commentell;

            public ViewHolder(View itemView)
            {
                super(itemView);

                nameValueTv = itemView.findViewById(R.id.nameValueTv);
                classValueTv = itemView.findViewById(R.id.classValueTv);
                TeacherValueTv = itemView.findViewById(R.id.TeacherValueTv);
                ParentValueTv = itemView.findViewById(R.id.ParentValueTv);
                leave_applied_tv = itemView.findViewById(R.id.leave_applied_tv);
                commentValueTv = itemView.findViewById(R.id.commentValueTv);
                alertbtn = itemView.findViewById(R.id.ItemBtnAlertInMonthly);
                student_Image = itemView.findViewById(R.id.student_Image);
                commentell = itemView.findViewById(R.id.commentell);
            }
        }

        /**
         * The adapter position is used as the id, so ids follow list order, not students.
         */
        @Override
        public long getItemId(int position){
            return position;
        }

        /**
         * Giving each position its own view type means a holder is never reused for another row.
         * The visibility and enabled state set in onBindViewHolder therefore stay with their row.
         */
        @Override
        public int getItemViewType(int position){
            return position;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only grantResults[0], which is CALL_PHONE because it comes first in PERMISSIONS, decides
        // between the toast and the alert.
        if (requestCode == 1) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(con, "Permission Granted.", Toast.LENGTH_SHORT).show();
            } else {
                cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.no_permission));
            }
        }
    }

    /**
     * Downloads classes and the supervisor's class-section pairs, then fills the class spinner.
     * The progress dialog cannot be cancelled, so the screen is blocked until onPostExecute
     * dismisses it.
     */
    private class getAbsentDetailsFromServer extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            authProgressDialog = ProgressDialog.show(con,"",getResources().getString(R.string.retrivingAbsentees),true,false);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            getClasses();
            // Runs after getClasses on the same thread. populateClass reads the ClassSection table
            // that this call refills.
            getClassSection();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (authProgressDialog != null){
                authProgressDialog.dismiss();
            }
            populateClass();
        }
    }

    /**
     * Downloads today's absentees and lists all of them. It runs at start and again after each
     * successful alert, so alert_raised flags and buttons reflect the server.
     */
    private class getDetailsFromServer extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {

            authProgressDialog = ProgressDialog.show(con,"",getResources().getString(R.string.retrieveClass),true,false);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            retrieveDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This dialog is created in onPreExecute every time, so it is dismissed without a null
            // check.
            authProgressDialog.dismiss();

            try {
                // Shows every stored absentee, whatever the spinners hold. When it has rows, the
                // cursor is handed to the adapter and stays open until the next list replaces it.
                Cursor curAbsent = db.rawQuery("SELECT * FROM Absentees",null);
                if (curAbsent.getCount() != 0)
                {
                    layoutManager = new LinearLayoutManager(con, LinearLayoutManager.VERTICAL, false);
                    recycler_today_absentees.setLayoutManager(layoutManager);
                    adapter = new RecyclerAdapter(con,curAbsent);
                    recycler_today_absentees.setAdapter(adapter);
                    // From here until a newer list replaces it, the cursor belongs to the adapter,
                    // so it is not closed in this method.
                    replaceShownCursor(curAbsent);
                    llDetails.setVisibility(View.VISIBLE);
                    llNoRecords.setVisibility(View.GONE);
                }else {
                    // An empty cursor is not handed to any adapter, so it is closed here. Any
                    // earlier list stays attached but hidden behind the no-records view.
                    curAbsent.close();
                    llDetails.setVisibility(View.GONE);
                    llNoRecords.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one student's alert through sendNotice. On a response code of "1" it reloads the
     * absentees so the row's alert state updates.
     */
    private class sendAlertTOServer extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            authProgressDialog = ProgressDialog.show(con,"",getResources().getString(R.string.sendingalert),true,false);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            sendNotice();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (authProgressDialog != null){
                authProgressDialog.dismiss();
            }

            // Success is only the text "1". An empty outResponse from a failed call or an
            // unparsable reply gives the failure toast.
            if (outResponse.equals("1")){
                new getDetailsFromServer().execute();
            }else {
                Toast.makeText(con,getResources().getString(R.string.alertsendfail),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds one post naming several students. It reads the stored absentees, limited to the
     * chosen section when both ids are set and otherwise taking every row, and stores the reply
     * code in outResponse.
     */
    private void sendAlertTOAllParents() {
        try {
            Log.e("Post", "Post data");
            StringBuffer mobnoBuffer = new StringBuffer();
            outResponse = "";

            String link = "Attendance_api/absentAlertToParent";
            String data = "supervisor_id=" + new PrefManager(con).getEmp_id();

            Cursor curstd;

            if (!Class_Id.equals("") && !section_id.equals("")){
                curstd = db.rawQuery("SELECT * FROM Absentees WHERE class_id=? AND section_id=?",
                        new String[]{Class_Id, section_id});
            }else {
                curstd = db.rawQuery("SELECT * FROM Absentees",null);
            }

            String stdId = "";

            if (curstd.getCount() != 0) {

                curstd.moveToFirst();
                do {
                    String status = curstd.getString(curstd.getColumnIndex("In_Status"));
                    String alertRaised = curstd.getString(curstd.getColumnIndex("alert_raised"));

                    // Rows with In_Status "6" or alert_raised "1" are left out. Each other row
                    // adds its student id followed by a comma.
                    if (!status.equals("6") && !alertRaised.equals("1")){
                        mobnoBuffer.append(curstd.getString(curstd.getColumnIndex("student_id")));
                        mobnoBuffer.append(",");
                    }
                } while (curstd.moveToNext());

                // The trailing comma is dropped, so ids 11 and 14 become "11,14". With no eligible
                // rows stdId stays "", and the post is still sent with an empty student_id.
                if (mobnoBuffer.length()!=0){
                    stdId = mobnoBuffer.substring(0,mobnoBuffer.length()-1);
                }
            }
            curstd.close();

            // The list is URL-encoded, so "11,14" is sent as "11%2C14".
            data += "&student_id=" + URLEncoder.encode(stdId,"UTF-8");
            // Send data
            String response = cc.sendPostData(link, data);

            Log.e("Sending Ip",String.valueOf(response));

            if (response != null) {
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    outResponse = jsonObj.getString("responsecode");
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs sendAlertTOAllParents and afterwards clears the checkbox. A success reloads the
     * absentees.
     */
    private class sendalertToAllParents extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            authProgressDialog = ProgressDialog.show(con,"",getResources().getString(R.string.sendingalert),true,false);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            sendAlertTOAllParents();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (authProgressDialog != null){
                authProgressDialog.dismiss();
            }
            // The checkbox is cleared after every attempt, whatever the outcome, so each new send
            // needs a fresh tick.
            selectallcheck.setChecked(false);

            if (outResponse.equals("1"))
            {
                new getDetailsFromServer().execute();
            }else {
                Toast.makeText(con,getResources().getString(R.string.alertsendfail),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Background download of the class-section pairs assigned to the supervisor into ClassSection.
     * That table feeds the class spinner and the class-name lookup in the class listener.
     */
    private void getClassSection()
    {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();

            String jsonStr = jsonfunctions.makeServiceCall(Config.ip + "Classes_api/classSectionForSupervisor/supervisor_id/"+new PrefManager(getContext()).getEmp_id(),1);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Cleared before responsecode is checked, so an unsuccessful code leaves the
                    // class spinner with nothing new to show.
                    db.delete("ClassSection",null,null);

                    if (jsonObj.getString("responsecode").equals("1")) {
                        // Field responses gets "1" only when this download succeeds.
                        responses = jsonObj.getString("responsecode");

                        JSONArray result_arr = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < result_arr.length(); i++) {
                            JSONObject object = result_arr.getJSONObject(i);

                            ContentValues cv = new ContentValues();
                            if (!object.getString("section_id").equals("") || !object.getString("section_id").equalsIgnoreCase("NULL") || object.getString("section_id") != null){
                                cv.put("section_id",object.getString("section_id"));
                            }
                            if (!object.getString("section_name").equals("") || !object.getString("section_name").equalsIgnoreCase("NULL") || object.getString("section_name") != null){
                                cv.put("section_name",object.getString("section_name"));
                            }
                            if (!object.getString("class_id").equals("") || !object.getString("class_id").equalsIgnoreCase("NULL") || object.getString("class_id") != null){
                                cv.put("class_id",object.getString("class_id"));
                            }
                            if (!object.getString("teacher_id").equals("") || !object.getString("teacher_id").equalsIgnoreCase("NULL") || object.getString("teacher_id") != null){
                                cv.put("teacher_id",object.getString("teacher_id"));
                            }
                            if (!object.getString("class_name").equals("") || !object.getString("class_name").equalsIgnoreCase("NULL") || object.getString("class_name") != null){
                                cv.put("class_name",object.getString("class_name"));
                            }
                            if (!object.getString("teacher_name").equals("") || !object.getString("teacher_name").equalsIgnoreCase("NULL") || object.getString("teacher_name") != null){
                                cv.put("teacher_name",object.getString("teacher_name"));
                            }

                            db.insert("ClassSection", null, cv);

                            Log.e("ClassSection","DataInserted");
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle), getResources().getString(R.string.plesetryagain));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the sections of the class id passed by the class listener as args[0], then refills
     * the section spinner.
     */
    private class getSectionsFromServer extends AsyncTask<String,String,Void>
    {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {

            authProgressDialog = ProgressDialog.show(con,"",getResources().getString(R.string.retrieveClass),true,false);
        }

        @Override
        protected Void doInBackground(String... args)
        {
            getSections(args[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before populateSections, whose new adapter makes the spinner
            // report position 0 and so restyles it with the prompt colour.
            authProgressDialog.dismiss();

            populateSections();
        }
    }
}
