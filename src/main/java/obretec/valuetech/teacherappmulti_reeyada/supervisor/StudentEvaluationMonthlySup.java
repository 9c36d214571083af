/*
 * Lets a user pick a class, section and subject, downloads the monthly student evaluations for
 * that choice into local SQLite tables, and shows them as one card per student for a chosen month,
 * with approve, parent-alert and edit actions. Control runs as a chain:
 * getMonthlyBasicisFromServer fills ClassSection and the class spinner; a class choice runs
 * getSectionsFromServer for the section and subject spinners; a subject choice or the submit
 * button runs getListFromServer, which fills MonthlyStudentEval and draws cards. Each AsyncTask
 * calls a plain helper in doInBackground that writes tables and result-code fields, then reads
 * them in onPostExecute on the UI thread. The selected ids, SelectedMonth and the response-code
 * fields are fragment fields shared by listeners, helpers and tasks. The approve and edit tasks
 * reload the list when they finish, while the alert task updates local rows and redraws the tapped
 * month.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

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
 * Fragment whose spinners narrow the data down to one class, section and subject. Its lower area
 * switches between the month strip with evaluation cards (llMainView) and a single-card edit form
 * (llEditView).
 */
public class StudentEvaluationMonthlySup extends Fragment {

    CommonClass cc;
    /**
     * Context stored in onAttach and used for the database, dialogs, adapters and toasts, so it
     * must be set before onCreateView runs.
     */
    Context con;

    /**
     * Each spinner's first entry is a prompt string (selectclass, selectsection, selectsubject),
     * and every listener below treats position 0 as no choice made.
     */
    Spinner spnClassInEval2, spnSectionInEval2, spnSub2;
    Button SUbmitBtn2;
    /**
     * Created in onCreateView, where a null check keeps a recreated view from opening a second
     * database.
     */
    DatabaseAdapter dba ;
    SQLiteDatabase db;
    /**
     * contentlayer2 holds the evaluation cards, and inflateIntoContainer clears and refills it
     * each time a month is drawn.
     */
    LinearLayout contentlayer1, contentlayer2;

    /**
     * llDetails and llNoRecords are shown one at a time and tell whether cards exist. llMainView
     * and llEditView are also exclusive, switched by a card's edit label and by imgEditClose.
     * llEditDetails holds the single card built for editing.
     */
    LinearLayout llDetails, llNoRecords, llMainView, llEditView, llEditDetails;

    /**
     * SelectedMonth stays empty until a month card is tapped, then holds the English month name
     * used in the MonthlyStudentEval query. Response (written by setChanges and getClassSection),
     * Response2 (sendAlert) and Response3 (approveData) carry the server's responsecode; each is
     * written on a background thread and read later in onPostExecute.
     */
    String SelectedMonth = "",Response = "", Response2 = "", Response3 = "";

    AlertDialog dialog;

    /**
     * Class_Id, section_id and strSubjectID are set by the three spinner listeners from local
     * table lookups and are placed in the getList URL. Each keeps its last value when a lookup
     * finds no row. listresponse carries the response code of the list download.
     */
    String Class_Id="",section_id="" , strSubjectID = "", listresponse = "";


    /**
     * recycler_monthly shows the twelve month cards in a row. monthCursor keeps the cursor handed
     * to its adapter, so populatemonths can close the previous one before replacing it.
     */
    RecyclerView recycler_monthly;
    RecyclerView.Adapter adapter;
    Cursor monthCursor;
    RecyclerView.LayoutManager layoutManager;

    ImageView imgEditClose;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.student_evaluation_monthly_fragment, container, false);

        // Only the first onCreateView opens the database. A later call after the view is recreated
        // reuses the same dba and db.
        if (dba == null) {
            dba = new DatabaseAdapter(con);
            // One writable database is opened per fragment. It is used from the UI thread and
            // from the AsyncTask background threads alike.
            db = dba.getWritableDatabase();
        }
        cc = new CommonClass(con);

        spnClassInEval2 = (Spinner) convertView.findViewById(R.id.spnClassInEval2);
        spnSectionInEval2 = (Spinner) convertView.findViewById(R.id.spnSectionInEval2);
        spnSub2 = (Spinner) convertView.findViewById(R.id.spnSub2);
        SUbmitBtn2 = (Button) convertView.findViewById(R.id.SUbmitBtn2);
        contentlayer1 = (LinearLayout) convertView.findViewById(R.id.contentlayer1);
        contentlayer2 = (LinearLayout) convertView.findViewById(R.id.contentlayer2);

        recycler_monthly = (RecyclerView) convertView.findViewById(R.id.recycler_monthly);

        llDetails = (LinearLayout)convertView.findViewById(R.id.llDetailsInStudentEvaMonthly);
        llNoRecords = (LinearLayout)convertView.findViewById(R.id.llNoRecordsInStudentEvaMonthly);
        llMainView = (LinearLayout)convertView.findViewById(R.id.llMainViewInStudentEvaMonthly);
        llEditView = (LinearLayout)convertView.findViewById(R.id.llEditViewInStudentEvaMonthly);
        llEditDetails = (LinearLayout)convertView.findViewById(R.id.llEditDetailsInStudentEvaMonthly);

        imgEditClose = (ImageView)convertView.findViewById(R.id.imgEditCloseInStudentEvaMonthly);

        // Loaded once and captured by the three spinner listeners below, which restyle the
        // selected item's TextView on every selection.
        final Typeface tf = Typeface.createFromAsset(con.getAssets(), "fonts/Product Sans Regular.ttf");

        // Starts in list mode with neither result panel visible. A later list download or month
        // drawing decides which panel appears.
        llMainView.setVisibility(View.VISIBLE);llEditView.setVisibility(View.GONE);

        llDetails.setVisibility(View.GONE); llNoRecords.setVisibility(View.GONE);

        // The first download starts only when cc.isOnline() returns true. Otherwise
        // cc.showAlertForInternet() runs instead, and the class spinner gets no adapter in this
        // view.
        if (cc.isOnline()) {
            new getMonthlyBasicisFromServer().execute();
        }else{
            cc.showAlertForInternet();
        }

        // Choosing a real class resolves its class_id and starts the section and subject download.
        // Choosing the prompt hides both result panels.
        spnClassInEval2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the selectclass prompt that populateClass puts first.
                if (spnClassInEval2.getSelectedItemPosition() == 0) {
                    spnClassInEval2.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE); llDetails.setVisibility(View.GONE);
                } else {
                    spnClassInEval2.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // The id comes from the ClassSection rows written by getClassSection, matched
                    // by the displayed class name. When several sections of the class match, the
                    // first row returned supplies the id.
                    Cursor c1 = db.rawQuery("SELECT * FROM ClassSection WHERE class_name=?", new String[]{spnClassInEval2.getSelectedItem().toString()});
                    if (c1.getCount() != 0) {
                        c1.moveToFirst();
                        Class_Id = c1.getString(c1.getColumnIndex("class_id"));
                        // Class_Id reaches the task as str[0]. A progress dialog blocks the screen
                        // until both sections and subjects have been reloaded.
                        new getSectionsFromServer().execute(Class_Id);
                    }
                    c1.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a section only records its id and starts no download.
        spnSectionInEval2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spnSectionInEval2.getSelectedItemPosition() == 0) {
                    spnSectionInEval2.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    spnSectionInEval2.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // Matches the section name only within the current Class_Id. If no row
                    // matches, section_id keeps its previous value.
                    Cursor c1 = db.rawQuery("SELECT * FROM sections WHERE name=? AND class_id=?", new String[]{spnSectionInEval2.getSelectedItem().toString(), Class_Id});
                    if (c1.getCount() != 0) {
                        c1.moveToFirst();
                        section_id = c1.getString(c1.getColumnIndex("section_id"));
                    }
                    c1.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a real subject records its id. When class and section are also real choices, it
        // then fetches the evaluations at once, as the submit button does.
        spnSub2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spnSub2.getSelectedItemPosition() == 0) {
                    spnSub2.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    spnSub2.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // Subject names are looked up in the subjects table, which getSubjects has
                    // just rewritten for the current class.
                    Cursor c2 = db.rawQuery("SELECT * FROM subjects WHERE Subject_Name=?", new String[]{spnSub2.getSelectedItem().toString()});
                    if (c2.getCount() != 0) {
                        c2.moveToFirst();
                        strSubjectID = c2.getString(c2.getColumnIndex("Subject_Id"));
                    }
                    c2.close();

                    if (cc.isOnline()) {
                        if (spnClassInEval2.getSelectedItem() != null) {
                            // The checks run from class to subject. The first spinner still on its
                            // prompt, or with an empty adapter, is marked, and the spinners after
                            // it are not checked.
                            if (!(spnClassInEval2.getSelectedItem().toString()).equals(getResources().getString(R.string.selectclass)) && !spnClassInEval2.getAdapter().isEmpty()) {
                                if (!(spnSectionInEval2.getSelectedItem().toString()).equals(getResources().getString(R.string.selectsection)) && !spnSectionInEval2.getAdapter().isEmpty()) {
                                    if (!(spnSub2.getSelectedItem().toString()).equals(getResources().getString(R.string.selectsubject)) && !spnSub2.getAdapter().isEmpty()) {
                                        if (cc.isOnline()) {
                                            new getListFromServer().execute();
                                        } else {
                                            cc.showAlertForInternet();
                                        }
                                    } else {
                                        // setError with an empty message flags the selected item's
                                        // view, and the text is reset to the prompt in red.
                                        TextView errorText = (TextView) spnSub2.getSelectedView();
                                        errorText.setError("");
                                        errorText.setTextColor(Color.RED);
                                        errorText.setText(getResources().getString(R.string.selectsubject));
                                    }
                                } else {
                                    TextView errorText = (TextView) spnSectionInEval2.getSelectedView();
                                    errorText.setError("");
                                    errorText.setTextColor(Color.RED);
                                    errorText.setText(getResources().getString(R.string.selectsection));
                                }
                            } else {
                                TextView errorText = (TextView) spnClassInEval2.getSelectedView();
                                errorText.setError("");
                                errorText.setTextColor(Color.RED);
                                errorText.setText(getResources().getString(R.string.selectclass));
                            }
                        } else {
                            // A class spinner with no selected item, as when populateClass found
                            // no ClassSection rows, gives the no-records alert instead.
                            cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.no_records_found));
                        }
                    } else {
                        cc.showAlertForInternet();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Submit
        SUbmitBtn2.setOnClickListener(new View.OnClickListener() {
            // Runs the same class, section and subject checks as the subject listener before
            // starting getListFromServer. A passing check therefore downloads the list again for
            // the current selection.
            @Override
            public void onClick(View v) {

                if (cc.isOnline()) {
                    if (spnClassInEval2.getSelectedItem() != null) {
                        if (!(spnClassInEval2.getSelectedItem().toString()).equals(getResources().getString(R.string.selectclass)) && !spnClassInEval2.getAdapter().isEmpty()) {
                            if (!(spnSectionInEval2.getSelectedItem().toString()).equals(getResources().getString(R.string.selectsection)) && !spnSectionInEval2.getAdapter().isEmpty()) {
                                if (!(spnSub2.getSelectedItem().toString()).equals(getResources().getString(R.string.selectsubject)) && !spnSub2.getAdapter().isEmpty()) {
                                    if (cc.isOnline()) {
                                        new getListFromServer().execute();
                                    } else {
                                        cc.showAlertForInternet();
                                    }
                                } else {
                                    TextView errorText = (TextView) spnSub2.getSelectedView();
                                    errorText.setError("");
                                    errorText.setTextColor(Color.RED);
                                    errorText.setText(getResources().getString(R.string.selectsubject));
                                }
                            } else {
                                TextView errorText = (TextView) spnSectionInEval2.getSelectedView();
                                errorText.setError("");
                                errorText.setTextColor(Color.RED);
                                errorText.setText(getResources().getString(R.string.selectsection));
                            }
                        } else {
                            TextView errorText = (TextView) spnClassInEval2.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.selectclass));
                        }
                    } else {
                        cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.no_records_found));
                    }
                } else {
                    cc.showAlertForInternet();
                }

            }
        });

        recycler_monthly.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the RecyclerView itself, so the month strip
                // still scrolls on its own.
                return false;
            }
        });


        // Leaves the edit form. The cards in contentlayer2 are not redrawn here, so they show
        // whatever was last drawn.
        imgEditClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llMainView.setVisibility(View.VISIBLE); llEditView.setVisibility(View.GONE);
            }
        });

        return convertView;
    }

    //------------------------------- S T A R T   L O A D I N G   D A T A    F R O M   S E R V E R --------------------------------------------------------

    private class getMonthlyBasicisFromServer extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the dialog created in onPreExecute so that onPostExecute can dismiss it.
         */
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {

            // The last two arguments make the dialog indeterminate and not cancelable, so the user
            // waits for both downloads to finish.
            authProgressDialog = ProgressDialog.show(con, "", getResources().getString(R.string.retrieveClass), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // getClasses fills the Classes table and getClassSection fills ClassSection.
            // populateClass reads ClassSection, so it must run only after both calls have
            // returned.
            getClasses();
            getClassSection();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            authProgressDialog.dismiss();
            // Runs on the UI thread after both tables have been rewritten.
            populateClass();
        }
    }

    //------------------------------- E N D   L O A D I N G   D A T A    F R O M   S E R V E R --------------------------------------------------------
    void getSections(String classId){

        try {
            // Downloads the sections of one class, with the class id appended to the path
            // unchanged.
            String response = new Jsonfunctions().makeServiceCall(Config.ip+"Classes_api/sections/class_id/"+classId, 1);

            if (response != null) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The table is emptied as soon as the reply parses as JSON, before
                    // responsecode is checked. A reply other than "1" therefore leaves sections
                    // empty, and populateSections keeps the previous adapter.
                    db.delete("sections",null,null);
                    if (obj.getString("responsecode").equals("1")) {
                        JSONArray jarray = obj.getJSONArray("result_arr");
                        // Each result_arr entry becomes one row. getString throws JSONException
                        // for a missing key, which ends the loop and keeps the rows already
                        // inserted.
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject c = jarray.getJSONObject(i);
                            ContentValues value = new ContentValues();
                            value.put("section_id",c.getString("section_id"));
                            value.put("name", c.getString("name"));
                            value.put("class_id",c.getString("class_id"));
                            db.insert("sections", null, value);

                        }

                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            // Any other exception, such as one from the network call before the delete, is
            // printed, and the table keeps its old rows.
            e.printStackTrace();

        }

    }
    void getClasses(){

        try {
            // The branch and division ids from PrefManager select which classes the server lists.
            // The reply rows go to the Classes table.
            String response = new Jsonfunctions().makeServiceCall(Config.ip+"Classes_api/classes/branch_id/"+ new PrefManager(getContext()).getBranch_id()+"/division_id/"+new PrefManager(getContext()).getDivision_id(), 1);

            if (response != null) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Follows the same order as getSections: clear the table first, then check
                    // responsecode.
                    db.delete("Classes",null,null);
                    if (obj.getString("responsecode").equals("1")) {
                        JSONArray jarray = obj.getJSONArray("result_arr");
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject c = jarray.getJSONObject(i);
                            ContentValues value = new ContentValues();
                            // The server key class_id is stored as Class_Id and name as
                            // Class_Name.
                            value.put("Class_Id",c.getString("class_id"));
                            value.put("Class_Name",c.getString("name"));
                            db.insert("Classes", null, value);

                        }

                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }
    void populateClass(){
        Cursor classCursor = db.rawQuery("SELECT DISTINCT class_name FROM ClassSection WHERE class_name IS NOT NULL", null);
        // When ClassSection is empty, the class spinner keeps whatever adapter it had before. A
        // class name appears once, however many sections it has.
        if (classCursor.getCount() != 0) {
            // The prompt goes first so that position 0 means no class, and the names follow in
            // cursor order.
            List<String> list = new ArrayList<>();
            list.add(getResources().getString(R.string.selectclass));
            classCursor.moveToFirst();
            do {
                String className = classCursor.getString(classCursor.getColumnIndex("class_name"));
                list.add(className);
            } while (classCursor.moveToNext());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(con, android.R.layout.simple_list_item_1, list);
            spnClassInEval2.setAdapter(dataAdapter);
        }
        classCursor.close();
    }

    void populateSections(){
        // Reads every row of sections, which getSections has just reloaded for the current class
        // only.
        Cursor sectionCursor = db.rawQuery("SELECT * FROM sections", null);
        // An empty table leaves the section spinner with its previous adapter, whereas
        // populateSubjects always replaces its adapter.
        if (sectionCursor.getCount() != 0) {
            List<String> sectionList = new ArrayList<>();
            sectionList.add(getResources().getString(R.string.selectsection));
            sectionCursor.moveToFirst();
            do {
                String sectionName = sectionCursor.getString(sectionCursor.getColumnIndex("name"));
                sectionList.add(sectionName);
            } while (sectionCursor.moveToNext());

            ArrayAdapter<String> sectionDataAdapter = new ArrayAdapter<>(con, android.R.layout.simple_list_item_1, sectionList);
            spnSectionInEval2.setAdapter(sectionDataAdapter);
        }
        sectionCursor.close();
    }
    void getSubjects(String class_id){

        try {
            // Subjects are fetched by class id alone, so the chosen section does not affect this
            // list.
            String response = new Jsonfunctions().makeServiceCall(Config.ip+"SubjectsList_api/subjectList/Class_Id/"+class_id, 1);

            if (response != null) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The table is cleared before responsecode is checked, so a failing reply
                    // leaves only the prompt entry in the subject spinner.
                    db.delete("subjects",null,null);
                    if (obj.getString("responsecode").equals("1")) {
                        JSONArray jarray = obj.getJSONArray("result_arr");
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject c = jarray.getJSONObject(i);
                            ContentValues value = new ContentValues();
                            // The server keys subject_id and name are stored as Subject_Id and
                            // Subject_Name, which the subject listener queries.
                            value.put("Subject_Id",c.getString("subject_id"));
                            value.put("Subject_Name", c.getString("name"));
                            db.insert("subjects", null, value);

                        }

                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    void populateSubjects(){

        // Populate Subjects

        List<String> categories = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM subjects", null);
        if (cursor.getCount() != 0) {
            categories.add(getResources().getString(R.string.selectsubject));
            cursor.moveToFirst();
            do {
                String sub_Name = cursor.getString(cursor.getColumnIndex("Subject_Name"));
                categories.add(sub_Name);
            } while (cursor.moveToNext());

            // A real subject list gets the dropdown layout, and its first entry is the prompt.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(con, android.R.layout.simple_spinner_item, categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSub2.setAdapter(dataAdapter);

        } else {
            // Only the prompt entry replaces the previous subjects, so the last class's subjects
            // are not offered for this one.
            categories.add(getResources().getString(R.string.selectsubject));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(con, android.R.layout.simple_spinner_item, categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSub2.setAdapter(dataAdapter);
        }
        cursor.close();

    }
    void getList(){
        listresponse = "";
        try {
            // The class, section and subject ids come from the spinner listeners, and the ac id
            // comes from PrefManager.getAc_Id(). All four are appended to the path unchanged.
            String response = new Jsonfunctions().makeServiceCall(Config.ip+"Curriculum_api/monthlyEvaluation/class_id/"+Class_Id+"/section_id/"+section_id+"/subject_id/"+ strSubjectID +"/ac_id/"+ new PrefManager(con).getAc_Id(), 1);

            if (response != null) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Once the reply parses, rows from earlier selections are removed, so the
                    // table then holds only the current class, section and subject.
                    db.delete("MonthlyStudentEval",null,null);
                    /*---- Set Response Code ----*/
                    // This is cleared at the top and set from every parsed response.
                    // getListFromServer.onPostExecute uses it to decide whether to draw the
                    // cards.
                    listresponse = obj.getString("responsecode");
                    if (obj.getString("responsecode").equals("1")) {
                        JSONArray jarray = obj.getJSONArray("result_arr");
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject c = jarray.getJSONObject(i);
                            ContentValues value = new ContentValues();
                            // The server's _id is stored as id. It becomes the evaluation_id later
                            // sent for approval, edit and alert.
                            value.put("id",c.getString("_id"));
                            value.put("student_id", c.getString("student_id"));
                            value.put("class_id",c.getString("class_id"));
                            value.put("section_id",c.getString("section_id"));
                            value.put("subject_id",c.getString("subject_id"));
                            value.put("month",c.getString("month"));
                            value.put("evaluation",c.getString("evaluation"));
                            value.put("comment",c.getString("comment"));
                            value.put("added_by",c.getString("added_by"));
                            value.put("added_on",c.getString("added_on"));
                            value.put("approved_by",c.getString("approved_by"));
                            value.put("approved_on",c.getString("approved_on"));
                            value.put("approved_status",c.getString("approved_status"));
                            value.put("parent_seen_status",c.getString("parent_seen_status"));
                            value.put("parent_remained",c.getString("parent_remained"));
                            value.put("student_name",c.getString("student_name"));
                            // class_name and section_name are copied from the spinners' displayed
                            // text, not from the reply, to build the card's class-section label.
                            value.put("class_name",spnClassInEval2.getSelectedItem().toString());
                            // alertSend is a local flag that is reset to No on every download.
                            // sendAlertToParent sets it to Yes after a successful alert.
                            value.put("alertSend","No");
                            value.put("section_name",spnSectionInEval2.getSelectedItem().toString());
                            value.put("photo",c.getString("photo"));
                            db.insert("MonthlyStudentEval", null, value);

                        }

                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    private void populatemonths() {
        // The month table is rebuilt on every call, so repeated list downloads never duplicate
        // months.
        db.delete("month", null, null);

        // One ContentValues object is reused, and each put replaces the month value before the
        // next insert.
        ContentValues values = new ContentValues();
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.january));
        list.add(getResources().getString(R.string.february));
        list.add(getResources().getString(R.string.march));
        list.add(getResources().getString(R.string.april));
        list.add(getResources().getString(R.string.may));
        list.add(getResources().getString(R.string.june));
        list.add(getResources().getString(R.string.july));
        list.add(getResources().getString(R.string.august));
        list.add(getResources().getString(R.string.september));
        list.add(getResources().getString(R.string.october));
        list.add(getResources().getString(R.string.november));
        list.add(getResources().getString(R.string.december));
        // Twelve inserts in list order put January at position 0 through December at position 11.
        // The month cards' click switch relies on this order.
        for (int i = 0; i <= 11; i++) {
            values.put("month", list.get(i));
            db.insert("month", null, values);
        }

        Cursor cursor = db.rawQuery("SELECT * FROM month", null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            // The first row is January. It is shown immediately, by the English name that the
            // month cards also use, before any month card has been tapped.
            String CurrentMonth = "January";
            // A horizontal layout manager turns the strip into a single scrolling row.
            layoutManager = new LinearLayoutManager(con, LinearLayoutManager.HORIZONTAL, false);
            recycler_monthly.setLayoutManager(layoutManager);
            // The adapter keeps this cursor, so it stays open, and only the previous monthCursor
            // is closed.
            adapter = new RecyclerAdapter(con, cursor);
            recycler_monthly.setAdapter(adapter);
            if (monthCursor != null) {
                monthCursor.close();
            }
            monthCursor = cursor;
            recycler_monthly.smoothScrollToPosition(0);
            // moveToFirst returns true here because the cursor has rows, so the strip is marked
            // selected.
            recycler_monthly.setSelected(cursor.moveToFirst());
            inflateIntoContainer(CurrentMonth);
        } else {
            // Reached only when the twelve inserts produced no readable rows.
            cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.no_absent));
        }
    }


    public void inflateIntoContainer(String CurrentMonth) {

        // COLLATE NOCASE ignores letter case, so a stored month of january or JANUARY matches
        // January.
        final Cursor c = db.rawQuery("SELECT * FROM MonthlyStudentEval WHERE month=? COLLATE NOCASE", new String[]{CurrentMonth});
        if (c.getCount() != 0) {
            c.moveToFirst();
            // Old cards are removed only after rows are found. The empty branch below clears them
            // as well.
            contentlayer2.removeAllViews();
            do {
                final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                // The card is inflated without a parent, which the lint suppression covers, and is
                // attached by addView at the end of each pass.
                @SuppressLint("InflateParams") View addView = layoutInflater.inflate(R.layout.item_scholostic_monthly, null);

                ImageView imgStudent = (ImageView)addView.findViewById(R.id.ItemImgStudentInMonthly);
                ImageView imgSeen = (ImageView)addView.findViewById(R.id.ItemLblSeenstaInMonthly);
                TextView lblStudentName = (TextView)addView.findViewById(R.id.ItemLblStudentNameInMonthly);
                TextView lblClassSection = (TextView)addView.findViewById(R.id.ItemLblClasssectionInMonthly);
                TextView lblEdit = (TextView)addView.findViewById(R.id.ItemLblEditInMonthly);
                TextView lblEvaluation = (TextView)addView.findViewById(R.id.ItemLblEvaluationInMonthly);
                TextView lblComment = (TextView)addView.findViewById(R.id.ItemLblCommentInMonthly);

                Spinner spnEvaluation = (Spinner)addView.findViewById(R.id.ItemSpnEvalInMonthly);
                EditText edtComment = (EditText)addView.findViewById(R.id.ItemEdtCommentInMonthly);

                Button btnSubmit = (Button)addView.findViewById(R.id.ItemBtnSubmitInMonthly);
                Button btnAlert = (Button)addView.findViewById(R.id.ItemBtnAlertInMonthly);

                LinearLayout llParentStatus = (LinearLayout)addView.findViewById(R.id.ItemLlParentStatusInMonthly);
                LinearLayout llItemDetails = (LinearLayout)addView.findViewById(R.id.ItemLlDetailsInMonthly);
                LinearLayout llItemEditDetails = (LinearLayout)addView.findViewById(R.id.ItemLlEditDetailsInMonthly);

                // Values are copied into finals so that each card's listeners keep the row they
                // were built from after the cursor moves on and is closed.
                final String student_id = c.getString(c.getColumnIndex("student_id"));
                String photo = c.getString(c.getColumnIndex("photo"));
                final String id = c.getString(c.getColumnIndex("id"));
                final String student_name = c.getString(c.getColumnIndex("student_name"));
                final String className = c.getString(c.getColumnIndex("class_name"));
                final String sectionName = c.getString(c.getColumnIndex("section_name"));
                final String evaluation = c.getString(c.getColumnIndex("evaluation"));
                final String comment = c.getString(c.getColumnIndex("comment"));
                final String approvedStatus = c.getString(c.getColumnIndex("approved_status"));
                final String alertSend = c.getString(c.getColumnIndex("alertSend"));
                final String parent_remained = c.getString(c.getColumnIndex("parent_remained"));
                final String parentSeenStatus = c.getString(c.getColumnIndex("parent_seen_status"));

                // Every card starts in display mode, with details shown and the edit fields
                // hidden. The same layout is reused in edit mode below.
                lblEdit.setVisibility(View.VISIBLE); llParentStatus.setVisibility(View.VISIBLE); llItemDetails.setVisibility(View.VISIBLE); llItemEditDetails.setVisibility(View.GONE);
                btnSubmit.setText(getResources().getString(R.string.approve));
                btnSubmit.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange)); btnSubmit.setEnabled(true);

                // The photo value is appended to Config.student_image_ip, and the placeholder
                // shows until the image loads.
                Picasso.get().load(Config.student_image_ip+photo).placeholder(R.mipmap.new_student_profile).into(imgStudent);
                lblStudentName.setText(student_name);
                // For example, class 5 and section A give the label 5-A.
                lblClassSection.setText(String.format("%s-%s", className, sectionName));
                lblEvaluation.setText(evaluation);
                lblComment.setText(comment);

                // A parent_seen_status of 1 gives the red dot and shows the alert button. Any
                // other value gives the green dot and hides the button while keeping its space.
                if (parentSeenStatus.equals("1")) {
                    imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.redround));
                    btnAlert.setVisibility(View.VISIBLE);
                } else {
                    imgSeen.setImageDrawable(getResources().getDrawable(R.drawable.greenround));
                    btnAlert.setVisibility(View.INVISIBLE);
                }

                // An approved_status of 3 hides the approve button, and any other status leaves it
                // visible.
                if (approvedStatus.equals("3")){
                    btnSubmit.setVisibility(View.INVISIBLE);
                }else {
                    btnSubmit.setVisibility(View.VISIBLE);
                }

                btnAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An alert is sent only when parent_remained is 1 and no alert has been
                        // recorded; otherwise the already-alerted toast shows. Both values were
                        // captured when this card was built, so they change only after
                        // inflateIntoContainer redraws the card.
                        if (parent_remained.equals("1") && alertSend.equalsIgnoreCase("No")) {
                            if (cc.isOnline()) {
                                new sendAlertToParent(student_id, id, student_name).execute();
                            } else {
                                cc.showAlertForInternet();
                            }
                        } else {
                            Toast.makeText(con, getResources().getString(R.string.already_alerted), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Approval first asks for confirmation in a bottom sheet that cannot be
                        // dismissed by tapping outside it.
                        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
                        LayoutInflater layoutInflaterT = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        @SuppressLint("InflateParams") View sheetView = layoutInflaterT.inflate(R.layout.delete_bottom_sheet, null);
                        Button btnNo = (Button)sheetView.findViewById(R.id.deleteNoBtnInBottomSheet);
                        Button btnYes = (Button)sheetView.findViewById(R.id.deleteYesBtnInBottomSheet);
                        TextView lblDelete = (TextView)sheetView.findViewById(R.id.lblInBottomSheet);
                        lblDelete.setText(getResources().getString(R.string.wish_to_approve));

                        btnYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomSheetDialog.dismiss();
                                if (cc.isOnline()) {
                                    // The row's id is sent as the evaluation_id to the approve
                                    // endpoint.
                                    new sendApprovalToServer(id).execute();
                                } else {
                                    cc.showAlertForInternet();
                                }

                            }
                        });

                        btnNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomSheetDialog.dismiss();
                            }
                        });

                        /* Setting View to Bottomsheet and displaying them*/
                        bottomSheetDialog.setContentView(sheetView);
                        bottomSheetDialog.setCanceledOnTouchOutside(false);
                        bottomSheetDialog.show();
                    }
                });

                // Edit switches the whole lower area to llEditView and builds one fresh card
                // there, rather than editing this card in place.
                lblEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getActivity() is null once the fragment is detached, and the click then
                        // does nothing.
                        if (getActivity() != null){
                            llMainView.setVisibility(View.GONE); llEditView.setVisibility(View.VISIBLE);
                            llEditDetails.removeAllViews();
                            final List<String> evalList = new ArrayList<>();

                            // The row is read again by month and student, so the form shows the
                            // table's current values. If several rows match, the first one is
                            // used.
                            final Cursor c3 = db.rawQuery("SELECT * FROM MonthlyStudentEval WHERE month=? COLLATE NOCASE AND student_id=?", new String[]{CurrentMonth, student_id});
                            if (c3.getCount() != 0) {
                                c3.moveToFirst();
                                @SuppressLint("InflateParams") View addEditView = getActivity().getLayoutInflater().inflate(R.layout.item_scholostic_monthly, null);

                                ImageView imgEdit = (ImageView)addEditView.findViewById(R.id.ItemImgStudentInMonthly);
                                ImageView imgEditSeen = (ImageView)addEditView.findViewById(R.id.ItemLblSeenstaInMonthly);
                                TextView lblEditName = (TextView)addEditView.findViewById(R.id.ItemLblStudentNameInMonthly);
                                TextView lblEditClassSection = (TextView)addEditView.findViewById(R.id.ItemLblClasssectionInMonthly);
                                TextView lblEditEdit = (TextView)addEditView.findViewById(R.id.ItemLblEditInMonthly);
                                TextView lblEditEvaluation = (TextView)addEditView.findViewById(R.id.ItemLblEvaluationInMonthly);
                                TextView lblEditComment = (TextView)addEditView.findViewById(R.id.ItemLblCommentInMonthly);

                                final Spinner spnEditEvaluation = (Spinner)addEditView.findViewById(R.id.ItemSpnEvalInMonthly);
                                final EditText etComment = (EditText)addEditView.findViewById(R.id.ItemEdtCommentInMonthly);

                                final Button btnEditSubmit = (Button)addEditView.findViewById(R.id.ItemBtnSubmitInMonthly);
                                Button btnEditAlert = (Button)addEditView.findViewById(R.id.ItemBtnAlertInMonthly);

                                LinearLayout llEditParentStatus = (LinearLayout)addEditView.findViewById(R.id.ItemLlParentStatusInMonthly);
                                LinearLayout llEditItemDetails = (LinearLayout)addEditView.findViewById(R.id.ItemLlDetailsInMonthly);
                                LinearLayout llEditEditDetails = (LinearLayout)addEditView.findViewById(R.id.ItemLlEditDetailsInMonthly);

                                c3.getString(c3.getColumnIndex("student_id"));
                                String photo = c3.getString(c3.getColumnIndex("photo"));
                                final String MthId = c3.getString(c3.getColumnIndex("id"));
                                final String student_name = c3.getString(c3.getColumnIndex("student_name"));
                                final String className = c3.getString(c3.getColumnIndex("class_name"));
                                final String sectionName = c3.getString(c3.getColumnIndex("section_name"));
                                final String Evaluation = c3.getString(c3.getColumnIndex("evaluation"));
                                final String Comment = c3.getString(c3.getColumnIndex("comment"));
                                c3.getString(c3.getColumnIndex("approved_status"));
                                c3.getString(c3.getColumnIndex("alertSend"));
                                c3.getString(c3.getColumnIndex("parent_remained"));
                                c3.getString(c3.getColumnIndex("parent_seen_status"));

                                // Edit mode hides the edit label, parent status and display
                                // details, and shows the grade spinner and comment box.
                                lblEditEdit.setVisibility(View.GONE); llEditParentStatus.setVisibility(View.GONE); llEditItemDetails.setVisibility(View.GONE); llEditEditDetails.setVisibility(View.VISIBLE);
                                btnEditSubmit.setText(getResources().getString(R.string.submit));
                                btnEditSubmit.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange)); btnEditSubmit.setEnabled(true);

                                Picasso.get().load(Config.student_image_ip+photo).placeholder(R.mipmap.new_student_profile).into(imgEdit);
                                lblEditName.setText(student_name);
                                lblEditClassSection.setText(String.format("%s-%s", className, sectionName));
                                lblEditEvaluation.setText(Evaluation);
                                lblEditComment.setText(Comment);

                                etComment.setText(Comment);
                                etComment.setTextColor(getResources().getColor(R.color.themeColor));
                                etComment.setBackground(getResources().getDrawable(R.drawable.theme_border));

                                etComment.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        // An empty comment greys out and disables the submit
                                        // button, and any text enables it again.
                                        if (charSequence.length() > 0) {
                                            etComment.setTextColor(getResources().getColor(R.color.themeColor));
                                            btnEditSubmit.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange)); btnEditSubmit.setEnabled(true);
                                        } else {
                                            etComment.setTextColor(getResources().getColor(R.color.new_color_11));
                                            btnEditSubmit.setBackground(getResources().getDrawable(R.color.new_color_11)); btnEditSubmit.setEnabled(false);
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                });

                                // The current evaluation goes first so the spinner opens on it,
                                // followed by the other fixed grades. For Good the list is Good,
                                // Below Average, Average, can do better, Excellent. A value
                                // outside these five gives six entries.
                                evalList.add(Evaluation);
                                if (!Evaluation.equalsIgnoreCase("Below Average")) {
                                    evalList.add("Below Average");
                                }
                                if (!Evaluation.equalsIgnoreCase("Average")) {
                                    evalList.add("Average");
                                }
                                if (!Evaluation.equalsIgnoreCase("can do better")) {
                                    evalList.add("can do better");
                                }
                                if (!Evaluation.equalsIgnoreCase("Good")) {
                                    evalList.add("Good");
                                }
                                if (!Evaluation.equalsIgnoreCase("Excellent")) {
                                    evalList.add("Excellent");
                                }

                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(con, android.R.layout.simple_spinner_item, evalList);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                spnEditEvaluation.setAdapter(dataAdapter);

                                final Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

                                spnEditEvaluation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                                        // Any selection, including the initial one, gets the
                                        // selected style, because no entry in this list is a
                                        // prompt.
                                        spnEditEvaluation.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                                        ((TextView) arg0.getChildAt(0)).setTextSize(18);
                                        ((TextView) arg0.getChildAt(0)).setTypeface(tf);
                                        ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });


                                btnEditSubmit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A second bottom sheet asks the user to confirm the
                                        // change before anything is sent.
                                        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
                                        LayoutInflater layoutInflaterT = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                        @SuppressLint("InflateParams") View sheetView = layoutInflaterT.inflate(R.layout.delete_bottom_sheet, null);
                                        Button btnNo = (Button) sheetView.findViewById(R.id.deleteNoBtnInBottomSheet);
                                        Button btnYes = (Button) sheetView.findViewById(R.id.deleteYesBtnInBottomSheet);
                                        TextView lblDelete = (TextView)sheetView.findViewById(R.id.lblInBottomSheet);
                                        lblDelete.setText(getResources().getString(R.string.do_you_want_to_submit));

                                        btnYes.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                bottomSheetDialog.dismiss();
                                                // The text and grade are read when Yes is tapped,
                                                // not when the sheet was opened.
                                                final String comment = etComment.getText().toString();
                                                final String evaluation = spnEditEvaluation.getSelectedItem().toString();

                                                // An empty comment sends nothing and shows no
                                                // message.
                                                if (!comment.equals("")) {
                                                    if (dialog != null) {
                                                        dialog.dismiss();
                                                    }
                                                    if (cc.isOnline()) {
                                                        // MthId is the row's id, captured when the form was
                                                        // built.
                                                        new sendchangeToServer(MthId,evaluation,comment).execute();
                                                    } else {
                                                        cc.showAlertForInternet();
                                                    }
                                                }

                                            }
                                        });

                                        btnNo.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                bottomSheetDialog.dismiss();
                                            }
                                        });

                                    /* Setting View to Bottomsheet and displaying them*/
                                        bottomSheetDialog.setContentView(sheetView);
                                        bottomSheetDialog.setCanceledOnTouchOutside(false);
                                        bottomSheetDialog.show();
                                    }
                                });
                                // The edit card goes into llEditDetails, which was cleared before
                                // the row was read.
                                llEditDetails.addView(addEditView);
                            }

                        }

                    }
                });

                // Each finished card is appended in cursor order.
                contentlayer2.addView(addView);
            } while (c.moveToNext());
            // At least one card was added, so the details panel replaces the no-records panel.
            llDetails.setVisibility(View.VISIBLE); llNoRecords.setVisibility(View.GONE);
        } else {
            contentlayer2.removeAllViews();
            llDetails.setVisibility(View.GONE); llNoRecords.setVisibility(View.VISIBLE);
        }
        c.close();
    }

    /**
     * Sends the edited grade and comment for one evaluation. The result lands in Response, a field
     * getClassSection also writes, and sendchangeToServer reloads the list whatever the code.
     */
    private void setChanges(String MthID, String Evaluation, String Comment){
        try {
            // evaluation_id, evaluation and comment are URL-encoded as UTF-8, so spaces such as
            // those in can do better reach the server intact. supervisor_id from PrefManager is
            // appended unchanged.
            String response = cc.sendPostData("Curriculum_api/updateMonthlyEvaluation", "supervisor_id="+ new PrefManager(con).getEmp_id()+"&evaluation_id="+URLEncoder.encode(MthID, "UTF-8")+"&evaluation="+URLEncoder.encode(Evaluation, "UTF-8")+"&comment="+URLEncoder.encode(Comment, "UTF-8"));
            if (response != null) {
                try {
                    JSONObject obj = new JSONObject(response);
                    /*---- Set Response Code ----*/
                    Response = obj.getString("responsecode");

                }catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    private void sendAlert(String stid,String MthID,String Stuname){
        // Cleared first, so any failure below, including an exception, leaves it different from 1,
        // and sendAlertToParent then shows its failure toast.
        Response2 = "";
        try {
            // The student id, evaluation id and student name are each URL-encoded as UTF-8 into
            // the form body.
            String response = cc.sendPostData("Curriculum_api/sendRemainderMonthlyEvaluation", "student_id="+URLEncoder.encode(stid, "UTF-8")+"&evaluation_id="+URLEncoder.encode(MthID, "UTF-8")+"&student_name="+URLEncoder.encode(Stuname, "UTF-8"));
            if (response != null) {
                try {
                    JSONObject obj = new JSONObject(response);
                    /*---- Set Response Code ----*/
                    Response2 = obj.getString("responsecode");

                }catch (JSONException e) {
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
     * Approves one evaluation for the supervisor id stored in PrefManager. The reply's
     * responsecode goes to Response3, which sendApprovalToServer reads.
     */
    private void approveData(String MthID){
        try {
            String response = cc.sendPostData("Curriculum_api/approveMonthlyEvaluation", "supervisor_id="+ new PrefManager(con).getEmp_id()+"&evaluation_id="+URLEncoder.encode(MthID, "UTF-8"));
            if (response != null) {
                try {
                    JSONObject obj = new JSONObject(response);
                    /*---- Set Response Code ----*/
                    Response3 = obj.getString("responsecode");

                }catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    private void getClassSection(){

        try {
            // Downloads the class and section pairs for the emp id in PrefManager into
            // ClassSection. populateClass and the class listener read that table.
            String response = new Jsonfunctions().makeServiceCall(Config.ip+"Classes_api/classSectionForSupervisor/supervisor_id/"+ new PrefManager(getContext()).getEmp_id(), 1);

            if (response != null) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Emptied once the reply parses, before the code check, so a failing reply
                    // leaves the class spinner with its earlier adapter.
                    db.delete("ClassSection",null,null);
                    if (obj.getString("responsecode").equals("1")) {
                        // Here Response is set only when the code is 1.
                        Response = obj.getString("responsecode");
                        JSONArray jarray = obj.getJSONArray("result_arr");
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject c = jarray.getJSONObject(i);
                            ContentValues value = new ContentValues();
                            // A column is written only when its value is neither empty nor the
                            // text NULL in any case. org.json's getString returns the text null
                            // for a JSON null, which this test catches, and a skipped column takes
                            // the table's default.
                            if (!c.getString("section_id").equals("") && !c.getString("section_id").equalsIgnoreCase("NULL") && c.getString("section_id") != null) {
                                value.put("section_id", c.getString("section_id"));
                            }
                            if (!c.getString("section_name").equals("") && !c.getString("section_name").equalsIgnoreCase("NULL") && c.getString("section_name") != null) {
                                value.put("section_name", c.getString("section_name"));
                            }
                            if (!c.getString("class_id").equals("") && !c.getString("class_id").equalsIgnoreCase("NULL") && c.getString("class_id") != null) {
                                value.put("class_id", c.getString("class_id"));
                            }
                            if (!c.getString("teacher_id").equals("") && !c.getString("teacher_id").equalsIgnoreCase("NULL") && c.getString("teacher_id") != null) {
                                value.put("teacher_id", c.getString("teacher_id"));
                            }
                            if (!c.getString("class_name").equals("") && !c.getString("class_name").equalsIgnoreCase("NULL") && c.getString("class_name") != null) {
                                value.put("class_name", c.getString("class_name"));
                            }
                            if (!c.getString("teacher_name").equals("") && !c.getString("teacher_name").equalsIgnoreCase("NULL") && c.getString("teacher_name") != null) {
                                value.put("teacher_name", c.getString("teacher_name"));
                            }
                            // One row per result_arr entry, even when some of its columns were
                            // skipped.
                            db.insert("ClassSection", null, value);
                            Log.e("ClassSection", "DataInserted");

                        }

                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    //------------------------------- S T A R T   L O A D I N G   D A T A    F R O M   S E R V E R --------------------------------------------------------

    private class getSectionsFromServer extends AsyncTask<String, String, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(con, "",getResources().getString(R.string.retrieveClass), true, false);
        }

        @Override
        protected Void doInBackground(String... str) {

            // str[0] is the Class_Id from the class listener. Sections and then subjects are
            // fetched one after the other on the same background thread.
            getSections(str[0]);
            getSubjects(str[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            authProgressDialog.dismiss();
            // Both spinners are rebuilt after both downloads. The subject spinner is always
            // replaced, and the section spinner is replaced only when rows exist.
            populateSections();
            populateSubjects();
        }
    }

    /**
     * Downloads evaluations for the current selection and draws them. It is started by the subject
     * listener, the submit button, and the approve and edit tasks.
     */
    public class getListFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(con, "", getResources().getString(R.string.retrieveSubject), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // getList catches its own exceptions. This catch covers anything else, so
                // onPostExecute still runs and dismisses the dialog.
                getList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            authProgressDialog.dismiss();

            // A code of 1 with a month already tapped redraws that month, while a code of 1 with
            // no month tapped lets populatemonths build the strip and draw January. Any other
            // code, including the empty value left when the call failed, shows the no-records
            // panel.
            if (listresponse.equals("1")) {
                if (!SelectedMonth.equals("")){
                    inflateIntoContainer(SelectedMonth);
                }else{
                    populatemonths();
                }

                // Set after inflateIntoContainer, so the details panel shows here even when the
                // drawn month had no cards.
                llDetails.setVisibility(View.VISIBLE); llNoRecords.setVisibility(View.GONE);
            } else {
                llDetails.setVisibility(View.GONE); llNoRecords.setVisibility(View.VISIBLE);
            }
        }
    }

    private class sendApprovalToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;
        /**
         * The evaluation id passed in by the card's approve button.
         */
        String EvalID;

        sendApprovalToServer(String id) {
            EvalID  = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(con, "", getResources().getString(R.string.approving), true, false);
        }

        @Override
        protected Void doInBackground(Void[] params) {
            approveData(EvalID);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            authProgressDialog.dismiss();
            // The list is reloaded in both branches. A failure also shows a toast before the
            // reload.
            if (Response3.equals("1")) {
                if (cc.isOnline()) {
                    new getListFromServer().execute();
                } else {
                    cc.showAlertForInternet();
                }
            } else {
                Toast.makeText(con, getResources().getString(R.string.no_records_found), Toast.LENGTH_SHORT).show();
                if (cc.isOnline()) {
                    new getListFromServer().execute();
                } else {
                    cc.showAlertForInternet();
                }
            }

        }
    }

    /**
     * Sends an edit and then reloads the list. llEditView stays open until imgEditClose is tapped,
     * because the reload does not switch views.
     */
    private class sendchangeToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;
        /**
         * The evaluation id, the chosen grade and the comment text, held until doInBackground
         * passes them to setChanges.
         */
        String Id, evalu, comment;

        sendchangeToServer(String id, String evalu, String comment) {
            this.Id = id;
            this.evalu = evalu;
            this.comment = comment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(con, "", getResources().getString(R.string.update_changes), true, false);
        }

        @Override
        protected Void doInBackground(Void[] params) {
            setChanges(Id, evalu, comment);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            authProgressDialog.dismiss();
            if (cc.isOnline()) {
                new getListFromServer().execute();
            } else {
                cc.showAlertForInternet();
            }

        }
    }

    /**
     * Sends a reminder for one student's evaluation and records it locally instead of reloading
     * the list.
     */
    private class sendAlertToParent extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;
        String StudId,Stuname,Id;

        sendAlertToParent(String stid,String MthID,String Stuname) {
            this.Id = MthID;
            this.StudId = stid;
            this.Stuname = Stuname;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(con, "", getResources().getString(R.string.alreting_parents), true, false);
        }

        @Override
        protected Void doInBackground(Void[] params) {
            sendAlert(StudId,Id,Stuname);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            authProgressDialog.dismiss();
            if (Response2.equals("1")) {
                ContentValues values = new ContentValues();
                values.put("alertSend", "Yes");
                // On success, alertSend becomes Yes in every MonthlyStudentEval row for this
                // student, across all months. Once redrawn, any of that student's alert buttons
                // then shows the already-alerted toast.
                db.update("MonthlyStudentEval", values, "student_id =?", new String[]{StudId});

                // Only a tapped month is redrawn. On the January view that populatemonths shows
                // first, SelectedMonth is empty, and the cards keep their captured flag until the
                // next redraw.
                if (!SelectedMonth.equals("")) {
                    inflateIntoContainer(SelectedMonth);
                }
            } else {
                Toast.makeText(con, getResources().getString(R.string.no_montly_evaluation), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //------------------------------- E N D  L O A D I N G   D A T A    F R O M   S E R V E R --------------------------------------------------------

    public class RecyclerAdapter extends CursorRecyclerViewAdapter<RecyclerAdapter.ViewHolder> {

        public RecyclerAdapter(Context context, Cursor cursor) {
            // Receives the month cursor built by populatemonths.
            super(context, cursor);
        }

        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.month_card, parent, false);
            return new RecyclerAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerAdapter.ViewHolder viewHolder,
                                     Cursor cursor) {
            // linetv is hidden on the first row and shown on all later rows.
            if (cursor.isFirst()) {
                viewHolder.linetv.setVisibility(View.GONE);
            } else {
                viewHolder.linetv.setVisibility(View.VISIBLE);
            }

            // The displayed text is the localized month name stored in the month table.
            String month = cursor.getString(cursor.getColumnIndex("month"));

            viewHolder.monthtv.setText(month);


        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView monthtv;
            TextView linetv;
            LinearLayout outlayout;


            public ViewHolder(View v) {
                super(v);

                monthtv=(TextView)v.findViewById(R.id.monthtv);
                linetv=(TextView)v.findViewById(R.id.linetv);

                outlayout=(LinearLayout)v.findViewById(R.id.outlayout);
                // The listener is set once per holder and reads getAdapterPosition when clicked,
                // so it follows whichever row the holder shows.
                outlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Positions map to English month names in populatemonths' insertion order,
                        // whatever localized text is shown, and inflateIntoContainer matches them
                        // ignoring case. For example, tapping the fourth card, position 3, draws
                        // April. Any other position leaves SelectedMonth unchanged.
                        switch (getAdapterPosition()) {
                            case 0:
                                SelectedMonth = "January";
                                break;
                            case 1:
                                SelectedMonth = "February";
                                break;
                            case 2:
                                SelectedMonth = "March";
                                break;
                            case 3:
                                SelectedMonth = "April";
                                break;
                            case 4:
                                SelectedMonth = "May";
                                break;
                            case 5:
                                SelectedMonth = "June";
                                break;
                            case 6:
                                SelectedMonth = "July";
                                break;
                            case 7:
                                SelectedMonth = "August";
                                break;
                            case 8:
                                SelectedMonth = "September";
                                break;
                            case 9:
                                SelectedMonth = "October";
                                break;
                            case 10:
                                SelectedMonth = "November";
                                break;
                            case 11:
                                SelectedMonth = "December";
                                break;
                        }

                        inflateIntoContainer(SelectedMonth);

                    }
                });

            }

        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so each of the twelve rows has a distinct id.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position as the view type gives every row its own type, so
            // RecyclerView never reuses one month's holder at another position.
            return position;
        }
    }

}
