/*
 * Lets a teacher pick one of their class-sections, fetch that section's homework from the server
 * into the local SQLite "homework" table, and show each assignment as an expandable card. Startup
 * runs getClassesFromServer, which fills the ClassSection table and then the class spinner.
 * Choosing a class starts getHomeworkFromServer, which ends in viewHomework building the cards. A
 * card's submit button posts a status and remark, then opens the submissions panel, whose student
 * rows can be filtered by status or by name. Shared fields carry the selected class, section and
 * assignment ids, five parallel student lists and the result flags between the UI-thread callbacks
 * and the background tasks.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import androidx.fragment.app.Fragment;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class Homework_view_frag extends Fragment {
    /**
     * Log tag for the review-submission errors and for the typed student name.
     */
    private static String TAG = Homework_view_frag.class.getName();

    /**
     * dbh is built in onCreateView and opens the writable database kept in db. That one handle is
     * used on the UI thread for reads and on background threads by getHomework and getClassList
     * for deletes and inserts.
     */
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;

    Typeface tfRobo;

    // creating Array and String
    String Teacher_Id = "";
    Typeface tf = null;
    /**
     * strClassID and strSectionID come from the class spinner's ClassSection lookup and go into
     * every server URL. strAssignId is set by a card's submit button. Resp is "1" only after a
     * successful status post. response is "1" when a submissions fetch produced rows to show.
     */
    String strClassID = "", strSectionID = "", strAssignId = "", Resp = "", response = "";
    /**
     * spnStatus holds the numeric status code ("1" to "4") chosen in the submissions panel, and
     * etStudentName holds the current name filter text.
     */
    String spnStatus = "", etStudentName = "";

    /**
     * Five parallel lists: index i in each one describes the same student. The getReview* methods
     * append to them on a background thread, each review task clears them first in onPreExecute,
     * and populateReviewSubmission reads them by index.
     */
    ArrayList<String> arrayStudentId, arrayStudentCode, arrayName;
    ArrayList<String> arrayStudentAssignment, arrayStudentStatus;

    // creating Layout
    LinearLayout llDetails, llNoRecords, llView, llHomeworkViewHolder, llSubmission;
    /**
     * Controls of the submissions panel (llSubmission), which is shown in place of the homework
     * list panel (llView).
     */
    LinearLayout llDetailsSub, llNoRecordsSub, llHolderSub;
    Spinner spnSelectClass, spnStatusSub;
    EditText etNameSub;

    Button btnSubmit;

    TextView lblCloseSub;

    /**
     * Caches dialogs by id so that showDialog builds each dialog once and reuses it on later
     * calls.
     */
    SparseArray<Dialog> mDialogs = new SparseArray<Dialog>();
    /**
     * Set by a document link click: 1 when a download was started, 0 when the card had no
     * document. DownloadFileAsync.onPostExecute reads it to pick the completion alert.
     */
    int bookAvail = 0;

    /**
     * The only dialog id that onCreateDialog and dismissDialog handle; any other id gives null.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

    /**
     * Created in onCreateDialog, then updated by DownloadFileAsync.onProgressUpdate and closed by
     * dismissDialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Inflates the layout, binds every view, reads the teacher id, starts the class fetch and
     * wires the listeners. Homework is fetched only later, when a class is chosen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.homework_view, container, false);

        dbh = new DatabaseAdapter(getActivity());
        db = dbh.getWritableDatabase();

        cc = new CommonClass(getActivity());

        // tf below loads the same font asset again, and tf is the one the spinner listeners apply.
        tfRobo = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

        spnSelectClass = (Spinner) v.findViewById(R.id.spnClassInAssignment);

        btnSubmit = (Button) v.findViewById(R.id.btnSubmitInAssignment);

        llDetails = (LinearLayout) v.findViewById(R.id.llDetailsInHomework);
        llNoRecords = (LinearLayout) v.findViewById(R.id.llNoRecordsInHomework);
        llView = (LinearLayout) v.findViewById(R.id.llViewHomeworkView);
        llSubmission = (LinearLayout) v.findViewById(R.id.llSubmissionInHomeworkView);
        llHomeworkViewHolder = (LinearLayout) v.findViewById(R.id.llHomeworkViewHolder);

        llDetailsSub = (LinearLayout) v.findViewById(R.id.llDetailsInHomeworkSubmission);
        llNoRecordsSub = (LinearLayout) v.findViewById(R.id.llNoRecordsInHomeworkSubmission);
        spnStatusSub = (Spinner) v.findViewById(R.id.spnStatusInHomeworkSubmission);
        etNameSub = (EditText) v.findViewById(R.id.etNameInHomeworkSubmission);
        llHolderSub = (LinearLayout) v.findViewById(R.id.llHolderInHomeworkSubmission);
        lblCloseSub = (TextView) v.findViewById(R.id.lblCloseInHomeworkSubmission);

        // Initializing Array
        arrayStudentId = new ArrayList<>();
        arrayStudentCode = new ArrayList<>();
        arrayName = new ArrayList<>();
        arrayStudentAssignment = new ArrayList<>();
        arrayStudentStatus = new ArrayList<>();

        // The fragment opens on the homework list panel. The submissions panel appears only after
        // a card's submit button is pressed.
        llView.setVisibility(View.VISIBLE);
        llSubmission.setVisibility(View.GONE);

        // reading the logged in teacher's id

        final Cursor c = db.rawQuery("SELECT * FROM user", null);
        // Only the first row of the user table is read. If the table is empty, Teacher_Id stays ""
        // and the homework URL gets an empty Teacher_Id segment.
        if (c.getCount() != 0) {
            c.moveToFirst();
            Teacher_Id = c.getString(c.getColumnIndex("Teacher_Id"));
        }
        c.close();

        //setting font

        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

        //for getting class from server
        new getClassesFromServer().execute();

        // Position 0 is the "select class" prompt that populateClass inserts first. Choosing it
        // restyles the spinner and hides both the details and no-records panels, without fetching
        // anything.
        spnSelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (spnSelectClass.getSelectedItemPosition() == 0) {
                    spnSelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18f);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);

                } else {
                    // Any real class-section gets the selected style, then its label is resolved
                    // to ids in the ClassSection table.
                    spnSelectClass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18f);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    final String selectClass = spnSelectClass.getSelectedItem().toString();

                    // Spinner labels are built as class_name + "-" + section_name, and the whole
                    // label is matched against that same concatenation, e.g. "10-A".
                    if (!selectClass.equals(getString(R.string.select_class))) {
                        Cursor c = db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE " +
                                "class_name || '-' || section_name=?",
                                new String[]{selectClass});

                        // The first matching row supplies both ids. A fetch starts on every
                        // selection of a real class when cc.isOnline() returns true; otherwise
                        // cc.showAlertForInternet() is called instead.
                        if (c.getCount() != 0) {
                            c.moveToFirst();
                            strClassID = c.getString(c.getColumnIndex("class_id"));
                            strSectionID = c.getString(c.getColumnIndex("section_id"));

                            if (spnSelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))) {
                                TextView errorText = (TextView) spnSelectClass.getSelectedView();
                                errorText.setError("");
                                errorText.setTextColor(Color.RED);
                                errorText.setText(getResources().getString(R.string.select_class));
                            } else if (cc.isOnline()) {
                                new getHomeworkFromServer().execute();
                            } else {
                                cc.showAlertForInternet();
                            }
                        } else {
                            // When no stored row matches the label, both ids become null. Java
                            // string concatenation writes null as the text "null" in any URL built
                            // later.
                            strClassID = null;
                            strSectionID = null;
                        }

                        // The cursor is closed whether or not a row matched.
                        c.close();

                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Repeats the homework fetch for the current selection. While the spinner still shows the
        // prompt, the selected view is marked instead: setError("") shows the error icon, and the
        // text turns red.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spnSelectClass.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))) {
                    TextView errorText = (TextView) spnSelectClass.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);
                    errorText.setText(getResources().getString(R.string.select_class));
                } else if (cc.isOnline()) {
                    new getHomeworkFromServer().execute();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });

        // Status filter of the submissions panel. Position 0 only restores the neutral style. Any
        // other label is mapped to the code the server uses in student_status: pending "1",
        // submitted "2", completed "3", ask for review "4", the same codes
        // populateReviewSubmission turns back into labels.
        spnStatusSub.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (spnStatusSub.getSelectedItemPosition() == 0) {
                    spnStatusSub.setBackground(getResources().getDrawable(R.drawable.chat_border));
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                    ((TextView) parent.getChildAt(0)).setTextSize(18f);
                } else {
                    spnStatusSub.setBackground(getResources().getDrawable(R.drawable.theme_border));
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    ((TextView) parent.getChildAt(0)).setTextSize(18f);

                    // The labels are compared with the localized strings, so the mapping follows
                    // whatever language the resources supply. A label that matches none of the
                    // four keeps the previous spnStatus value.
                    if (spnStatusSub.getSelectedItem().equals(getResources().getString(R.string.pending))) {
                        spnStatus = "1";
                    } else if (spnStatusSub.getSelectedItem().equals(getResources().getString(R.string.submitted))) {
                        spnStatus = "2";
                    } else if (spnStatusSub.getSelectedItem().equals(getResources().getString(R.string.completed))) {
                        spnStatus = "3";
                    } else if (spnStatusSub.getSelectedItem().equals(getResources().getString(R.string.ask_for_review))) {
                        spnStatus = "4";
                    }

                    // Every change of status starts a fresh fetch, and the task's onPreExecute
                    // empties the shared lists before the background filter refills them.
                    new reviewSubmissionByStatus().execute();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Name filter of the submissions panel. Each text change that leaves the field non-empty
        // starts a separate fetch. Typing "abc" one letter at a time starts three tasks, each
        // clearing and refilling the same shared lists. Emptying the field only restyles it and
        // reloads nothing.
        etNameSub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    etNameSub.setBackground(getResources().getDrawable(R.drawable.theme_border));
                    etNameSub.setTextColor(getResources().getColor(R.color.themeColor));

                    etStudentName = s.toString();
                    Log.e(TAG, etStudentName);
                    new reviewSubmissionByStudent().execute();

                } else {
                    etNameSub.setBackground(getResources().getDrawable(R.drawable.chat_border));
                    etNameSub.setTextColor(getResources().getColor(R.color.textColor));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Switches back to the homework list. The student lists and filter values are left as they
        // are.
        lblCloseSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llView.setVisibility(View.VISIBLE);
                llSubmission.setVisibility(View.GONE);
            }
        });

        return v;
    }

    /**
     * Runs on the background thread of reviewSubmission. Requests the per-student rows for
     * strAssignId in the current class and section, and appends every row to the five lists. A
     * response code of "1" sets response to "1" even when result_arr is empty, which gives an
     * empty list with the details panel shown; any other code sets "2". Example: three rows in
     * result_arr leave each list with size 3.
     */
    void getReviewSubmission() {

        try {

            Jsonfunctions sh = new Jsonfunctions();
            String jsonStr = sh.makeServiceCall(Config.ip + "Homework_api/assignment_added_to_student" + "/assignment_id/" + strAssignId + "/class_id/" + strClassID + "/section_id/" + strSectionID , 1);
            if (jsonStr != null) {
                JSONObject jsonObj = new JSONObject(jsonStr);
                if (jsonObj.getString("responsecode").equals("1")) {
                    response = "1";
                    JSONArray jsonarray = jsonObj.getJSONArray("result_arr");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        arrayStudentId.add(jsonobject.getString("student_id"));
                        arrayStudentCode.add(jsonobject.getString("student_code"));
                        arrayName.add(jsonobject.getString("name"));
                        arrayStudentAssignment.add(jsonobject.getString("student_assignment"));
                        arrayStudentStatus.add(jsonobject.getString("student_status"));

                    }
                } else {
                    response = "2";
                }
            }
        } catch (Exception e) {
            // Any exception here, whether a missing key or an unparsable body, is only logged.
            // response keeps whatever value it had reached.
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Same request as getReviewSubmission, but keeps only rows whose student_status string equals
     * spnStatus exactly. response becomes "1" only when at least one row matches. With spnStatus
     * "2" and row statuses "1", "2", "2", two rows are kept. No match leaves the "" set by
     * onPreExecute, so the no-records panel shows.
     */
    void getReviewSubmissionByStatus() {

        try {

            Jsonfunctions sh = new Jsonfunctions();
            String jsonStr = sh.makeServiceCall(Config.ip + "Homework_api/assignment_added_to_student" + "/assignment_id/" + strAssignId + "/class_id/" + strClassID + "/section_id/" + strSectionID , 1);
            if (jsonStr != null) {
                JSONObject jsonObj = new JSONObject(jsonStr);
                if (jsonObj.getString("responsecode").equals("1")) {

                    JSONArray jsonarray = jsonObj.getJSONArray("result_arr");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);

                        if (spnStatus.equals(jsonobject.getString("student_status"))) {
                            response = "1";
                            arrayStudentId.add(jsonobject.getString("student_id"));
                            arrayStudentCode.add(jsonobject.getString("student_code"));
                            arrayName.add(jsonobject.getString("name"));
                            arrayStudentAssignment.add(jsonobject.getString("student_assignment"));
                            arrayStudentStatus.add(jsonobject.getString("student_status"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Same request again, keeping rows whose name contains the typed text, ignoring case through
     * toLowerCase on both sides. The filter "bc" keeps a row named "ABC Test", because "abc test"
     * contains "bc". response becomes "1" only when a row matches.
     */
    void getReviewSubmissionByStudent() {

        try {

            Jsonfunctions sh = new Jsonfunctions();
            String jsonStr = sh.makeServiceCall(Config.ip + "Homework_api/assignment_added_to_student" + "/assignment_id/" + strAssignId + "/class_id/" + strClassID + "/section_id/" + strSectionID , 1);
            if (jsonStr != null) {
                JSONObject jsonObj = new JSONObject(jsonStr);
                if (jsonObj.getString("responsecode").equals("1")) {

                    JSONArray jsonarray = jsonObj.getJSONArray("result_arr");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);

                        if (jsonobject.getString("name").toLowerCase().contains(etStudentName.toLowerCase())) {
                            response = "1";
                            arrayStudentId.add(jsonobject.getString("student_id"));
                            arrayStudentCode.add(jsonobject.getString("student_code"));
                            arrayName.add(jsonobject.getString("name"));
                            arrayStudentAssignment.add(jsonobject.getString("student_assignment"));
                            arrayStudentStatus.add(jsonobject.getString("student_status"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    //Getting homework data from server
    void getHomework() {

        // Runs on the background thread of getHomeworkFromServer. The server's assignments for
        // this teacher, class and section replace the homework table, with assignment_id stored as
        // Homework_Id and added_on as Date. When the response code is not "1" or no body arrives,
        // the table keeps its previous rows, and viewHomework then shows those.
        try {

            Jsonfunctions sh = new Jsonfunctions();
            String jsonStr = sh.makeServiceCall(Config.ip + "Homework_api/homeworkForTeacher"
                    + "/Teacher_Id/" + Teacher_Id + "/class_id/" + strClassID + "/section_id/" + strSectionID, 1);

            // Logs the same URL that was just requested.
            Log.e("GetHomeworkurl", Config.ip + "Homework_api/homeworkForTeacher"
                    + "/Teacher_Id/" + Teacher_Id + "/class_id/" + strClassID + "/section_id/" + strSectionID);
            Log.e("json", "" + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    ContentValues cv;
                    if (jsonObj.getString("responsecode").equals("1")) {
                        // The old rows are deleted before the inserts, so the table holds only
                        // this response. A JSONException partway through the loop keeps the rows
                        // inserted before it.
                        db.delete("homework", null, null);
                        JSONArray jsonarray = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            cv = new ContentValues();
                            cv.put("Homework_Id", jsonobject.getString("assignment_id"));
                            cv.put("Subject_Id", jsonobject.getString("subject_id"));
                            cv.put("Title", jsonobject.getString("title"));
                            cv.put("Description", jsonobject.getString("description"));
                            cv.put("Date", jsonobject.getString("added_on"));
                            cv.put("Due_Date", jsonobject.getString("due_date"));
                            cv.put("assignment_doc_url", jsonobject.getString("assignment_doc_url"));
                            cv.put("status", jsonobject.getString("status"));
                            cv.put("remarks", jsonobject.getString("remarks"));

                            cv.put("subject_name", jsonobject.getString("subject_name"));
                            cv.put("class_name", jsonobject.getString("class_name"));
                            cv.put("section_name", jsonobject.getString("section_name"));

                            db.insert("homework", null, cv);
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
     * Called on the background thread of getClassesFromServer. Reads the teacher id from the user
     * table again and replaces the ClassSection table with the teacher's class-sections. When the
     * user table is empty, no request is made and the table is left unchanged.
     */
    public void getClassList() {

        Jsonfunctions sh = new Jsonfunctions();

        final Cursor c;
        ContentValues cv;
        c = db.rawQuery("SELECT * FROM user", null);


        if (c.getCount() != 0) {

            c.moveToFirst();

            final String url = Config.ip + "Classes_api/classSectionByTeacher/teacher_id/" + c.getString(c.getColumnIndex("Teacher_Id"));
            Log.e("URL", url);

            // Making a request to url and getting response
            final String jsonStr = sh.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // The table is cleared as soon as the body parses as JSON, before the response
                    // code is checked. A code other than "1" therefore leaves it empty, and the
                    // spinner then lists only the prompt.
                    db.delete("ClassSection", null, null);

                    if (jsonObj.getString("responsecode").equals("1")) {

                        JSONArray jsonarray = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject jsonobject = jsonarray.getJSONObject(i);

                            cv = new ContentValues();

                            cv.put("section_id", jsonobject.getString("section_id"));
                            cv.put("section_name", jsonobject.getString("section_name"));
                            cv.put("class_id", jsonobject.getString("class_id"));
                            cv.put("class_name", jsonobject.getString("class_name"));

                            db.insert("ClassSection", null, cv);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");

            }
        }
        // The cursor is closed even when no request was made.
        c.close();
    }

    //Filling the class spinner from the stored classes
    void populateClass() {

        // The prompt goes in first, so stored row k (counting from 0) appears at spinner position
        // k + 1. The class listener relies on position 0 being the prompt.
        List<String> classString = new ArrayList<String>();

        classString.add(getString(R.string.select_class));

        final Cursor c = db.rawQuery("SELECT * FROM ClassSection", null);

        if (c.getCount() != 0) {
            c.moveToFirst();

            do {

                // The "class-section" label format here must match the lookup in the class spinner
                // listener.
                classString.add(c.getString(c.getColumnIndex("class_name")) + "-" + c.getString(c.getColumnIndex("section_name")));

            } while (c.moveToNext());

        }
        c.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, classString);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting a new adapter replaces the whole list, so repeated class fetches do not pile up
        // entries.
        spnSelectClass.setAdapter(dataAdapter);
    }

    //Setting data to the card Holder
    void viewHomework() {
        // Rebuilds the homework cards on the UI thread, one item_homework view per row of the
        // homework table, and switches between the details and no-records panels by row count. Any
        // exception is printed and the cards built so far stay in place.
        try {

            // Old cards are removed first so a second fetch does not add duplicates.
            llHomeworkViewHolder.removeAllViews();

            final Cursor c = db.rawQuery("SELECT * FROM homework ", null);

            if (c.getCount() != 0) {
                llHomeworkViewHolder.setVisibility(View.VISIBLE);

                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

                    View v;
                    final LinearLayout LLDesc, imageHolder;
                    TextView lblTitle, lblDate, lblDueDate, lblDesc, lblSubjectName, lblDocument, lblDocHeader, tvStatus, tvRemarks;
                    final ImageView imgcheckHainOrNahi;
                    final Button btnSubmit;
                    final EditText etRemark;
                    Spinner spinnersubmit;

                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    v = inflater.inflate(R.layout.item_homework, null);

                    lblTitle = (TextView) v.findViewById(R.id.ItemLblHomeworkTitle);
                    lblDate = (TextView) v.findViewById(R.id.ItemLblHomeworkDate);
                    lblDesc = (TextView) v.findViewById(R.id.ItemLblHomeworkDesc);
                    lblDueDate = (TextView) v.findViewById(R.id.ItemLblHomeworkDueDate);
                    lblDocument = (TextView) v.findViewById(R.id.ItemLblHomeworkDocument);
                    lblDocHeader = (TextView) v.findViewById(R.id.ItemLblHomeworkDocHeader);
                    lblSubjectName = (TextView) v.findViewById(R.id.ItemLblHomeworkSubjectName);
                    tvStatus = (TextView) v.findViewById(R.id.statusTv);
                    tvRemarks = (TextView) v.findViewById(R.id.remarkTv);
                    etRemark = (EditText) v.findViewById(R.id.edtRemark);
                    spinnersubmit = v.findViewById(R.id.spnStatus);
                    btnSubmit = v.findViewById(R.id.btnSubmit);
                    LLDesc = (LinearLayout) v.findViewById(R.id.ItemLLHomeworkDesc);
                    imageHolder = (LinearLayout) v.findViewById(R.id.llGradientInHomework);
                    imgcheckHainOrNahi = (ImageView) v.findViewById(R.id.ItemImgHomeworkTitle);
                    final LinearLayout llDocs = (LinearLayout) v.findViewById(R.id.llDocumentsInHomeworkView);

                    Log.e("Status", c.getString(c.getColumnIndex("status")));
                    final String hwid = c.getString(c.getColumnIndex("Homework_Id"));
                    // The submit button starts visible and enabled. etRemark gets its text before
                    // the watcher below is attached, so the watcher does not set the first state
                    // even when the stored remark is empty.
                    btnSubmit.setVisibility(View.VISIBLE);
                    btnSubmit.setEnabled(true);

                    // Cards start collapsed with the plus icon.
                    LLDesc.setVisibility(View.GONE);
                    imgcheckHainOrNahi.setImageResource(R.mipmap.new_plus_selection);

                    // Toggles this card's description. opened starts at 1, meaning collapsed, and
                    // each click flips it. Each card gets its own listener instance and so its own
                    // flag, and cards open and close independently.
                    imageHolder.setOnClickListener(new View.OnClickListener() {
                        int opened = 1;

                        @Override
                        public void onClick(View view) {
                            if (opened == 1) {
                                LLDesc.setVisibility(View.VISIBLE);
                                imgcheckHainOrNahi.setImageResource(R.mipmap.new_minus_selection);
                                opened = 0;
                            } else {
                                LLDesc.setVisibility(View.GONE);
                                imgcheckHainOrNahi.setImageResource(R.mipmap.new_plus_selection);
                                opened = 1;
                            }
                        }
                    });

                    Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

                    lblTitle.setText(c.getString(c.getColumnIndex("Title")));

                    lblDesc.setText(c.getString(c.getColumnIndex("Description")));

                    lblSubjectName.setText(c.getString(c.getColumnIndex("subject_name")));

                    lblDate.setText(c.getString(c.getColumnIndex("Date")));

                    lblDueDate.setText(c.getString(c.getColumnIndex("Due_Date")));

                    etRemark.setText(c.getString(c.getColumnIndex("remarks")));
                    etRemark.setClickable(true);

                    // An empty string or the literal text "null" both mean the card has no
                    // document.
                    final String doc_url = c.getString(c.getColumnIndex("assignment_doc_url"));
                    lblDocument.setText("");

                    // The per-card status spinner. Its listener only restyles the selected item:
                    // green, centred, font tf.
                    final Spinner spnStatus = spinnersubmit;

                    spnStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            spnStatus.setBackground(getResources().getDrawable(R.drawable.spinner_selection_without_border));
                            ((TextView) parent.getChildAt(0)).setTextSize(18f);
                            ((TextView) parent.getChildAt(0)).setTypeface(tf);
                            ((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER);
                            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.green));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // To check the remarks

                    etRemark.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // A non-empty remark enables the submit button with the orange
                            // gradient. Clearing it disables the button and greys it out.
                            if (s.length() > 0) {
                                etRemark.setTextColor(getResources().getColor(R.color.themeColor));
                                btnSubmit.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                                btnSubmit.setEnabled(true);
                            } else {
                                etRemark.setTextColor(getResources().getColor(R.color.new_color_3));
                                btnSubmit.setBackground(getResources().getDrawable(R.color.new_color_3));
                                btnSubmit.setEnabled(false);
                            }

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    LayoutInflater inflater1 = getActivity().getLayoutInflater();
                    View docView = inflater1.inflate(R.layout.document_view, null);

                    // The link view is inflated for every card, even when the card has no
                    // document, and is then hidden below.
                    final TextView lblUnderlineLink = (TextView) docView.findViewById(R.id.ItemLblInDocument);

                    // removing old document
                    llDocs.removeAllViews();

                    // to give underline to document link
                    SpannableString ss = new SpannableString(doc_url);
                    // Both spans cover the whole URL text, so the entire name is shown underlined
                    // and blue.
                    ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
                    ss.setSpan(new ForegroundColorSpan(Color.BLUE), 0, ss.length(), 0);
                    // append adds to whatever text the layout already gave the link view, rather
                    // than replacing it.
                    lblUnderlineLink.append(ss);

                    llDocs.addView(docView);

                    // setting visibility
                    if (doc_url.equals("") || doc_url.equalsIgnoreCase("null")) {
                        // Hides the document area and its header when there is no document,
                        // matching the same empty or "null" test used on click.
                        llDocs.setVisibility(View.GONE);
                        lblDocHeader.setVisibility(View.GONE);
                    } else {
                        llDocs.setVisibility(View.VISIBLE);
                        lblDocHeader.setVisibility(View.VISIBLE);
                  }

                    // When cc.isOnline() returns true and the card has a document, the full
                    // address is Config.Uploadsip + "assignments_teacher/" + doc_url. The download
                    // task gets that address and doc_url, which it uses as the saved file name.
                    // bookAvail records whether a download was started.
                    lblUnderlineLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cc.isOnline()) {

                                if (!(doc_url.equals("") || doc_url.equalsIgnoreCase("null"))) {
                                    final String url = Config.Uploadsip + "assignments_teacher/" + doc_url;

                                    new DownloadFileAsync().execute(url, doc_url);

                                    Log.e("url", url);
                                    bookAvail = 1;
                                } else
                                    bookAvail = 0;
                            } else {
                                cc.showAlertForInternet();
                            }
                        }
                    });

                    // strAssignId is set before the tasks start because reviewSubmission reads it
                    // on its background thread. AsyncTask.execute uses the serial executor, so the
                    // status post finishes before the submissions fetch begins. The post's
                    // onPostExecute then refreshes the homework list.
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            strAssignId = hwid;
                            new postStatusToServer(hwid, etRemark.getText().toString()).execute();
                            // Swaps to the submissions panel and hides both its details and
                            // no-records views until reviewSubmission decides which one to show.
                            llView.setVisibility(View.GONE);
                            llSubmission.setVisibility(View.VISIBLE);
                            llDetailsSub.setVisibility(View.GONE);
                            llNoRecordsSub.setVisibility(View.GONE);

                            new reviewSubmission().execute();
                        }
                    });

                    llHomeworkViewHolder.addView(v);
                }
                // The details panel is shown only after every card has been added.
                llDetails.setVisibility(View.VISIBLE);
                llNoRecords.setVisibility(View.GONE);
            } else {
                llDetails.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.VISIBLE);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row per index of the shared lists, showing the student code, the name and the
     * status label. Status "1" to "4" map to pending in red, submitted in grey, completed in green
     * and ask for review in yellow. Any other code keeps the layout's default status text. An
     * exception is logged, and rows added before it remain.
     */
    void populateReviewSubmission() {

        try {

            // Existing rows are removed so each fetch shows only its own results.
            llHolderSub.removeAllViews();

            for (int i = 0; i < arrayStudentId.size(); i++) {

                LayoutInflater inflater = getLayoutInflater();
                View v = inflater.inflate(R.layout.homework_submission_view, null);

                TextView lblRollNo = (TextView) v.findViewById(R.id.ItemLblRollNoInHomeworkSubmission);
                TextView lblName = (TextView) v.findViewById(R.id.ItemLblNameInHomeworkSubmission);
                TextView lblStatus = (TextView) v.findViewById(R.id.ItemLblStatusInHomeworkSubmission);

                lblRollNo.setText(arrayStudentCode.get(i));
                lblName.setText(arrayName.get(i));

                if (arrayStudentStatus.get(i).equals("1")) {
                    lblStatus.setText(getResources().getString(R.string.pending));
                    lblStatus.setTextColor(getResources().getColor(R.color.red));
                } else if (arrayStudentStatus.get(i).equals("2")) {
                    lblStatus.setText(getResources().getString(R.string.submitted));
                    lblStatus.setTextColor(getResources().getColor(R.color.color_grey));
                } else if (arrayStudentStatus.get(i).equals("3")) {
                    lblStatus.setText(getResources().getString(R.string.completed));
                    lblStatus.setTextColor(getResources().getColor(R.color.color_green));
                } else if (arrayStudentStatus.get(i).equals("4")) {
                    lblStatus.setText(getResources().getString(R.string.ask_for_review));
                    lblStatus.setTextColor(getResources().getColor(R.color.color_yellow));

                }
                // adding the row to the holder

                llHolderSub.addView(v);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    //    ---------------------- SHOW AND DISMISS DIALOG ---------------------------

    /**
     * Show a dialog returned by onCreateDialog() the first time, and re-use it afterwards.
     */

    public void showDialog(int id) {
        // On first use, onCreateDialog builds the dialog, and for DIALOG_DOWNLOAD_PROGRESS it also
        // shows it. Later calls find the cached dialog and only call show. For an unknown id,
        // onCreateDialog returns null, null is cached, and the lookup misses again on the next
        // call.
        Dialog dialog = mDialogs.get(id);
        if (dialog == null) {

            dialog = onCreateDialog(id);
            mDialogs.put(id, dialog);

        } else {
            dialog.show();
        }
    }

    /**
     * Create and return a new dialog for the given ID.
     */

    public Dialog onCreateDialog(int id) {
        // Builds a horizontal, non-cancelable progress dialog and shows it at once, so the first
        // showDialog call needs no separate show.
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setMessage(getResources().getString(R.string.downloading_file));

                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;

            default:
                return null;
        }
    }

    /**
     * Dismisses the dialog with the given id.
     */

    public Dialog dismissDialog(int id) {
        // Dismisses the download dialog and returns it. mProgressDialog must already exist from an
        // earlier showDialog call.
        switch (id) {

            case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0

                mProgressDialog.dismiss();
                return mProgressDialog;

            default:
                return null;
        }
    }

    /**
     * Posts the new status for one homework in the current class and section. Status is always
     * sent as 2, and only the remark is URL-encoded as UTF-8, so "done & ok" is sent as
     * "done+%26+ok" and cannot split the form fields. Resp becomes "1" only when the response code
     * is "1".
     */
    private void postStatus(String Id, String remar) {

        JSONObject jsonObj;
        String result;

        try {

            result = cc.sendPostData("Homework_api/updateHomeworkStatus",
                    "class_id=" + strClassID + "&section_id=" + strSectionID +
                            "&homework_id=" + Id +
                            "&status=2&remarks=" + URLEncoder.encode(remar, "UTF-8"));

            Log.e("json", "" + result);

            if (result != null) {
                try {
                    jsonObj = new JSONObject(result);

                    if (jsonObj.getString("responsecode").equals("1")) {
                        Resp = "1";

                        Log.e("Finish", "Finish");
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
     * Posts one card's status and remark off the UI thread. The homework id and remark are
     * captured in the constructor when the task is created.
     */
    private class postStatusToServer extends AsyncTask {

        ProgressDialog authProgressDialog;

        String Id = "";
        String remar = "";

        public postStatusToServer(String Id, String remar) {
            this.Id = Id;
            this.remar = remar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable spinner dialog that blocks the screen until the post returns.
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);

        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // Resp is cleared first so a success from an earlier post cannot be read as this one's
            // result.
            Resp = "";
            postStatus(Id, remar);

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The dialog is dismissed before the isAdded check. getResources and getActivity are
            // used only while the fragment is still attached, because a detached fragment makes
            // getResources throw IllegalStateException.
            authProgressDialog.dismiss();

            if (isAdded()) {

                if (Resp.equals("1")) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.updateed_success), Toast.LENGTH_SHORT).show();

                    // After a successful post, the homework list is fetched again so the cards
                    // show the server's current state.
                    new getHomeworkFromServer().execute();

                }

            }
        }
    }

    /**
     * Downloads one assignment document. The parameters are the full URL at index 0 and the file
     * name at index 1. The file is saved under the Assignments folder of Config.BookPath, with the
     * shared progress dialog open meanwhile.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(DIALOG_DOWNLOAD_PROGRESS);

        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            InputStream input = null;
            OutputStream output = null;

            try {

                // mkdir creates a single level, and its result is not checked. A failure surfaces
                // later when the output stream cannot be opened.
                File myDir = new File(Config.BookPath);

                File subDir = new File(Config.BookPath + "Assignments/");


                if (!myDir.exists()) {
                    myDir.mkdir();
                }

                if (!subDir.exists()) {
                    subDir.mkdir();
                }

                File outFile = new File(subDir + "/" + aurl[1]);
                // Rejects any name whose resolved path falls outside the Assignments folder, such
                // as one containing "../". The exception is caught below and the task returns
                // "failed".
                if (!outFile.getCanonicalPath().startsWith(subDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + aurl[1]);
                }

                URL url = new URL(aurl[0]);

                URLConnection conexion = url.openConnection();
                conexion.connect();

                // The length is read from this first connection, and the bytes are then read
                // through url.openStream.
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                Log.d("NAME", aurl[1]);

                input = new BufferedInputStream(url.openStream());

                output = new FileOutputStream(outFile);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is a whole percentage computed in long before the cast. After 512
                    // of 2048 bytes, 512 * 100 / 2048 gives 25.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                // flushing output

                output.flush();

                // closing streams

                output.close();

                input.close();

            } catch (Exception e) {
                e.printStackTrace();

                // Any failure returns "failed", which onPostExecute turns into the failure alert.
                // The finally block closes both streams in every case.
                return "failed";
            } finally {
                closeQuietly(output);
                closeQuietly(input);
            }
            return null;
        }

        /**
         * Closes a stream that may be null or already closed. Errors during close are printed, not
         * thrown.
         */
        private void closeQuietly(Closeable stream) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress arrives as a string and is parsed back to an int for the dialog.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String unused) {
            // The success alert needs both a started download (bookAvail 1) and a null result. A
            // "failed" result gives the failure alert.
            dismissDialog(DIALOG_DOWNLOAD_PROGRESS);

            // The alert is chosen by bookAvail, which was set on click, and by whether the
            // download threw.
            if (bookAvail == 1 && unused == null) {
                cc.showAlertWithTitle(getResources().getString(R.string.dwnd_complete), getResources().getString(R.string.file_downloaded_in_folder));

            } else {
                cc.showAlertWithTitle(getResources().getString(R.string.dwnd_failed), getResources().getString(R.string.file_not_found_in_folder));
            }
        }
    }

    // Async task class for getting submissions filtered by student name

    private class reviewSubmissionByStudent extends AsyncTask<String, String, String> {

        /**
         * Reloads the submissions filtered by etStudentName. onPreExecute runs on the UI thread,
         * so the lists and response are reset before the background filter fills them.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.pls_wait), true, false);

            response = "";
            arrayStudentId.clear();
            arrayStudentCode.clear();
            arrayName.clear();

            arrayStudentAssignment.clear();
            arrayStudentStatus.clear();

        }

        @Override
        protected String doInBackground(String... params) {

            getReviewSubmissionByStudent();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            progressDialog.dismiss();

            // response "1" means at least one student matched, and the rows are built. Otherwise
            // the no-records view is shown.
            if (response.equals("1")) {
                populateReviewSubmission();
                llDetailsSub.setVisibility(View.VISIBLE);
                llNoRecordsSub.setVisibility(View.GONE);
            } else {
                llDetailsSub.setVisibility(View.GONE);
                llNoRecordsSub.setVisibility(View.VISIBLE);
            }

        }
    }

    // Async task class for getting submissions filtered by status

    private class reviewSubmissionByStatus extends AsyncTask<String, String, String> {

        /**
         * Reloads the submissions filtered by spnStatus, with the same reset and display steps as
         * the name filter task.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.pls_wait), true, false);

            response = "";
            arrayStudentId.clear();
            arrayStudentCode.clear();
            arrayName.clear();

            arrayStudentAssignment.clear();
            arrayStudentStatus.clear();

        }

        @Override
        protected String doInBackground(String... params) {

            getReviewSubmissionByStatus();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            progressDialog.dismiss();

            // The filtered fetch sets response to "1" only on a match, so an empty filter result
            // shows the no-records view.
            if (response.equals("1")) {
                populateReviewSubmission();
                llDetailsSub.setVisibility(View.VISIBLE);
                llNoRecordsSub.setVisibility(View.GONE);
            } else {
                llDetailsSub.setVisibility(View.GONE);
                llNoRecordsSub.setVisibility(View.VISIBLE);
            }

        }
    }

    // Async task class for getting all submissions from the server

    private class reviewSubmission extends AsyncTask<String, String, String> {

        /**
         * Loads all submissions for strAssignId. Unlike the two filter tasks, onPreExecute here
         * leaves response as it is; getReviewSubmission sets it to "1" or "2" whenever a JSON body
         * arrives.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.pls_wait), true, false);

            arrayStudentId.clear();
            arrayStudentCode.clear();
            arrayName.clear();

            arrayStudentAssignment.clear();
            arrayStudentStatus.clear();

        }

        @Override
        protected String doInBackground(String... params) {

            getReviewSubmission();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            progressDialog.dismiss();

            // Shows the rows when response is "1", otherwise the no-records view.
            if (response.equals("1")) {
                populateReviewSubmission();
                llDetailsSub.setVisibility(View.VISIBLE);
                llNoRecordsSub.setVisibility(View.GONE);
            } else {
                llDetailsSub.setVisibility(View.GONE);
                llNoRecordsSub.setVisibility(View.VISIBLE);
            }

        }
    }

    // Async task class for getting homework from the server

    private class getHomeworkFromServer extends AsyncTask<Void, Void, Void> {

        /**
         * Fetches homework for the current class and section in the background, then rebuilds the
         * cards on the UI thread.
         */
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getHomework();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog closes first. The cards are rebuilt only while the fragment is still
            // attached, because viewHomework needs getActivity for its inflater.
            authProgressDialog.dismiss();
            if (isAdded()) {
                viewHomework();
            }

        }

    }

    // Async task class for getting classes from the server

    private class getClassesFromServer extends AsyncTask<Void, Void, Void> {

        /**
         * Started once from onCreateView. Fills the ClassSection table in the background, then
         * populateClass builds the spinner from it.
         */
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getClassList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // populateClass runs only while the fragment is attached, because it needs getActivity
            // for the adapter and getString for the prompt.
            authProgressDialog.dismiss();
            if (isAdded()) {
                populateClass();

            }

        }

    }

}
