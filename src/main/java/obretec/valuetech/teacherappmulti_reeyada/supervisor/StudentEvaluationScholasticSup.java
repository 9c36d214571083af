/*
 * Lets a supervisor review and approve monthly scholastic ratings for students. On start it
 * downloads classes and the supervisor's class-section pairs into SQLite and fills the class
 * spinner. Picking a class downloads that class's sections and subjects, and picking a section
 * fills the subject and month spinners. A chosen month, or the submit button, fetches per-student
 * topic ratings into the EvaluationStudent and EvaluationStdValue tables, which are then drawn as
 * cards. The edit view lets the supervisor change one student's ratings in EvaluationStdValue and
 * post them as JSON, and the approval button posts the whole class, section, subject and month
 * selection. Selections and server reply codes pass between UI listeners and AsyncTask threads
 * through the String fields.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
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
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * The fragment relies on onAttach storing the context in con before onCreateView runs, because the
 * database adapter, CommonClass, dialogs and spinner adapters are all built from con.
 */
public class StudentEvaluationScholasticSup extends Fragment {
    /**
     * Helper used for connectivity checks, alert dialogs and form-encoded POST requests.
     */
    CommonClass cc;
    /**
     * The adapter and its writable database are opened once in onCreateView and closed in
     * onDestroy. Every download clears and refills its cache table through db.
     */
    DatabaseAdapter dbA;
    SQLiteDatabase db;
    Context con;
    Spinner spnClass, spnSection, spnSubject, spnMonth;
    Button SUbmitBtn, btnApproval;

    /**
     * State shared between listeners and background tasks. Class_Id, section_id, strSubjectID and
     * month are set by the spinner listeners and read by getScholasticDetails and sendApproval.
     * response, outResponse and Response are written in doInBackground and read in onPostExecute
     * to choose what to show. SendingStudent, SendingReviewId and strRatings hold the pending
     * rating submission for one student.
     */
    String Class_Id = "", section_id = "", strSubjectID = "", month = "", response = "", StudentId = "", StudentName = "",
            StudentClass = "", StudentSec = "", strRatings = "", SendingStudent = "", SendingReviewId = "", outResponse = "", Response = "";
    /**
     * Dismissed after a rating submission finishes, whether it succeeded or failed, when it is
     * set.
     */
    AlertDialog dialog1;
    /**
     * llMainView and llEditView take turns being visible. llDetails and llNoRecords show the
     * result of the last list fetch. layout2 must point at the target container before
     * inflateIntoAlertCard runs, because that method clears and fills whatever layout2 refers to.
     */
    LinearLayout contentlayer, alertlayout, layout1, layout2, llMainView, llEditView,
            llDetails, llEditDetails, llNoRecords;
    ImageView imgEditClose;
    ScrollView outerscroll;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_evaluation_scholocatic_fragment, container, false);
        // The database is opened only when no adapter exists yet, so a view that is created again
        // for the same fragment instance reuses the open connection.
        if (dbA == null) {
            dbA = new DatabaseAdapter(con);
            db = dbA.getWritableDatabase();
        }
        cc = new CommonClass(con);
        spnClass = (Spinner) view.findViewById(R.id.spnClassInEval);
        spnSection = (Spinner) view.findViewById(R.id.spnSectionInEval);
        spnSubject = (Spinner) view.findViewById(R.id.spnSubjectInEVal);
        spnMonth = (Spinner) view.findViewById(R.id.spnMonth);
        SUbmitBtn = (Button) view.findViewById(R.id.SUbmitBtn);
        contentlayer = (LinearLayout) view.findViewById(R.id.contentlayer);
        btnApproval = (Button) view.findViewById(R.id.btnApprovalInStudentEvaScholastic);
        llDetails = (LinearLayout) view.findViewById(R.id.llDetailsInStudentEvaScholastic);
        llNoRecords = (LinearLayout) view.findViewById(R.id.llNoRecordsInStudentEvaScholastic);
        llMainView = (LinearLayout) view.findViewById(R.id.llMainViewInStudentEvaScholastic);
        llEditView = (LinearLayout) view.findViewById(R.id.llEditViewInStudentEvaScholastic);
        llEditDetails = (LinearLayout) view.findViewById(R.id.llEditDetailsInStudentEvaScholastic);
        imgEditClose = (ImageView) view.findViewById(R.id.imgEditCloseInStudentEvaScholastic);
        // One typeface object is shared by all four spinner listeners for the text of the selected
        // item.
        final Typeface tf = Typeface.createFromAsset(con.getAssets(), "fonts/ADAM.CG PRO.OTF");
        // The first download fills ClassSection, which populateClass reads. When the device is
        // offline, only an alert is shown and the class spinner gets no adapter.
        if (cc.isOnline()) {
            new getScholasticBasicisFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }
        // Starts in list mode. The details and no-records panels stay hidden until getListFromServ
        // reports a result.
        llMainView.setVisibility(View.VISIBLE);
        llEditView.setVisibility(View.GONE);
        llDetails.setVisibility(View.GONE);
        llNoRecords.setVisibility(View.GONE);
        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the prompt entry added by populateClass. Going back to it restores
                // the default styling and hides any previously loaded list.
                if (spnClass.getSelectedItemPosition() == 0) {
                    spnClass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                } else {
                    spnClass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // The id is looked up by display name in ClassSection, which holds one row per
                    // class-section pair. moveToFirst takes the first matching row, which works
                    // because every row of the same class carries the same class_id.
                    Cursor cursor = db.rawQuery("SELECT * FROM ClassSection WHERE class_name=?", new String[]{spnClass.getSelectedItem().toString()});
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        Class_Id = cursor.getString(cursor.getColumnIndex("class_id"));
                        // The class id is passed as the task parameter. The task uses it for both
                        // the section and subject downloads, so subjects are already cached when a
                        // section is chosen.
                        new getSectionsFromServer().execute(Class_Id);
                    }
                    cursor.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The section prompt only resets the styling. The list panels stay as they are,
                // unlike the class prompt branch.
                if (spnSection.getSelectedItemPosition() == 0) {
                    spnSection.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    spnSection.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // The query matches both the name and the stored Class_Id, so a section name
                    // that appears in several classes maps to the section of the selected class.
                    Cursor cursor = db.rawQuery("SELECT * FROM sections WHERE name=? AND class_id=?", new String[]{spnSection.getSelectedItem().toString(), Class_Id});
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        section_id = cursor.getString(cursor.getColumnIndex("section_id"));

                        // Both spinners are rebuilt here with a fresh adapter, so changing the
                        // section resets the subject and month choices to their prompts.
                        populateSubjects();
                        populateMonth();
                    }
                    cursor.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (spnSubject.getSelectedItemPosition() == 0) {
                    spnSubject.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    spnSubject.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // The subject is matched by name alone. The subjects table holds only the
                    // current class's subjects, because getSubjects clears it before inserting.
                    Cursor cursor = db.rawQuery("SELECT * FROM subjects WHERE Subject_Name=?", new String[]{spnSubject.getSelectedItem().toString()});
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        strSubjectID = cursor.getString(cursor.getColumnIndex("Subject_Id"));
                    }
                    cursor.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Only a real month selection, position 1 to 12, starts a fetch. The prompt
                // position just resets the styling.
                if (spnMonth.getSelectedItemPosition() == 0) {
                    spnMonth.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    spnMonth.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // The localized month text is stored as it appears and later placed directly
                    // into the list URL and the approval POST, not as a month number.
                    month = spnMonth.getSelectedItem().toString();
                    if (cc.isOnline()) {
                        // The checks run in order: class, section, subject, month. The first
                        // spinner still on its prompt, or with an empty adapter, gets an error
                        // icon and red prompt text instead of starting a fetch.
                        if (spnClass.getSelectedItem() != null) {
                            if (!spnClass.getSelectedItem().toString().equals(getResources().getString(R.string.selectclass)) && !spnClass.getAdapter().isEmpty()) {
                                if (!spnSection.getSelectedItem().toString().equals(getResources().getString(R.string.selectsection)) && !spnSection.getAdapter().isEmpty()) {
                                    if (!spnSubject.getSelectedItem().toString().equals(getResources().getString(R.string.selectsubject)) && !spnSubject.getAdapter().isEmpty()) {
                                        if (!spnMonth.getSelectedItem().toString().equals(getResources().getString(R.string.selectmonth)) && !spnMonth.getAdapter().isEmpty()) {
                                            new getListFromServ().execute();
                                        } else {
                                            // setError with an empty message shows only the error
                                            // icon on the selected TextView. The text is then
                                            // rewritten with the prompt string in red.
                                            TextView errorMonth = (TextView) spnMonth.getSelectedView();
                                            errorMonth.setError("");
                                            errorMonth.setTextColor(Color.RED);
                                            errorMonth.setText(getResources().getString(R.string.selectmonth));

                                        }
                                    } else {
                                        TextView errorSubject = (TextView) spnSubject.getSelectedView();
                                        errorSubject.setError("");
                                        errorSubject.setTextColor(Color.RED);
                                        errorSubject.setText(getResources().getString(R.string.selectsubject));
                                    }
                                } else {
                                    TextView errorSection = (TextView) spnSection.getSelectedView();
                                    errorSection.setError("");
                                    errorSection.setTextColor(Color.RED);
                                    errorSection.setText(getResources().getString(R.string.selectsection));
                                }
                            } else {
                                TextView errorClass = (TextView) spnClass.getSelectedView();
                                errorClass.setError("");
                                errorClass.setTextColor(Color.RED);
                                errorClass.setText(getResources().getString(R.string.selectclass));
                            }
                        } else {
                            // A null class selection means populateClass never set an adapter, for
                            // example after an offline start or an empty ClassSection table.
                            cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.wentwrong));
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
        // Runs the same validation chain as the month listener, so the list can be fetched again
        // for an unchanged selection without reselecting the month.
        SUbmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    if (spnClass.getSelectedItem() != null) {
                        if (!spnClass.getSelectedItem().toString().equals(getResources().getString(R.string.selectclass)) && !spnClass.getAdapter().isEmpty()) {
                            // The section spinner has no selection until a class is picked and its
                            // sections are loaded, so a null selection is reported with an alert
                            // instead of the inline error.
                            if (spnSection.getSelectedItem() == null) {
                                cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.selectsection));
                            } else if (!spnSection.getSelectedItem().toString().equals(getResources().getString(R.string.selectsection))
                                    && !spnSection.getAdapter().isEmpty()) {
                                if (!spnSubject.getSelectedItem().toString().equals(getResources().getString(R.string.selectsubject))
                                        && !spnSubject.getAdapter().isEmpty()) {
                                    if (!spnMonth.getSelectedItem().toString().equals(getResources().getString(R.string.selectmonth))
                                            && !spnMonth.getAdapter().isEmpty()) {
                                        new getListFromServ().execute();
                                    } else {
                                        TextView errorMonth = (TextView) spnMonth.getSelectedView();
                                        errorMonth.setError("");
                                        errorMonth.setTextColor(Color.RED);
                                        errorMonth.setText(getResources().getString(R.string.selectmonth));

                                    }
                                } else {
                                    TextView errorSubject = (TextView) spnSubject.getSelectedView();
                                    errorSubject.setError("");
                                    errorSubject.setTextColor(Color.RED);
                                    errorSubject.setText(getResources().getString(R.string.selectsubject));
                                }
                            } else {
                                TextView errorSection = (TextView) spnSection.getSelectedView();
                                errorSection.setError("");
                                errorSection.setTextColor(Color.RED);
                                errorSection.setText(getResources().getString(R.string.selectsection));
                            }
                        } else {
                            TextView errorClass = (TextView) spnClass.getSelectedView();
                            errorClass.setError("");
                            errorClass.setTextColor(Color.RED);
                            errorClass.setText(getResources().getString(R.string.selectclass));
                        }
                    } else {
                        cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.wentwrong));
                    }
                } else {
                    cc.showAlertForInternet();
                }
            }
        });
        // Approval applies to the whole current class, section, subject and month selection, not
        // to one student. It asks for confirmation in the shared bottom-sheet layout with a
        // relabeled message.
        btnApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view_2 = li.inflate(R.layout.delete_bottom_sheet, null);
                Button deleteNoBtn = (Button) view_2.findViewById(R.id.deleteNoBtnInBottomSheet);
                Button deleteYesBtn = (Button) view_2.findViewById(R.id.deleteYesBtnInBottomSheet);
                TextView lblIn = (TextView) view_2.findViewById(R.id.lblInBottomSheet);
                lblIn.setText(getResources().getString(R.string.wish_to_approve));
                deleteYesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                        // The bottom sheet is dismissed before the task starts, so the task's
                        // progress dialog is the only dialog on screen.
                        new SendApprovalToServer().execute();
                    }
                });
                deleteNoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                    }
                });
                bottomSheetDialog.setContentView(view_2);
                bottomSheetDialog.setCanceledOnTouchOutside(false);
                bottomSheetDialog.show();
            }
        });
        // Going back only swaps the visible panels. The main list cards are not rebuilt, so they
        // keep the ratings they were drawn with until the next fetch.
        imgEditClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMainView.setVisibility(View.VISIBLE);
                llEditView.setVisibility(View.GONE);
            }
        });
        return view;
    }

    /**
     * Runs on a background thread. It fetches the branch and division classes from PrefManager
     * into the Classes table. The table is cleared as soon as the reply parses, before
     * responsecode is checked, so any code other than "1" leaves it empty.
     */
    void getClasses() {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            String urlParameters = Config.ip + "Classes_api/classes/branch_id/" + new PrefManager(getContext()).getBranch_id()
                    + "/division_id/" + new PrefManager(getContext()).getDivision_id();
            String jsonStr = sh.makeServiceCall(urlParameters, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Clearing before inserting keeps repeated loads from producing duplicate
                    // rows.
                    db.delete("Classes", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray photos = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < photos.length(); i++) {
                            JSONObject c = photos.getJSONObject(i);
                            ContentValues contentvalues = new ContentValues();
                            contentvalues.put("Class_Id", c.getString("class_id"));
                            contentvalues.put("Class_Name", c.getString("name"));
                            db.insert("Classes", null, contentvalues);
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
     * Downloads the sections of one class into the sections table, replacing all earlier rows. A
     * null reply leaves the table untouched, and any other code leaves it empty.
     */
    void getSections(String Id) {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            String urlParameters = Config.ip + "Classes_api/sections/class_id/" + Id;
            String jsonStr = sh.makeServiceCall(urlParameters, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    db.delete("sections", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray photos = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < photos.length(); i++) {
                            JSONObject c = photos.getJSONObject(i);
                            ContentValues contentvalues = new ContentValues();
                            contentvalues.put("section_id", c.getString("section_id"));
                            contentvalues.put("name", c.getString("name"));
                            contentvalues.put("class_id", c.getString("class_id"));
                            db.insert("sections", null, contentvalues);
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
     * The class names come from the supervisor's ClassSection pairs, not from the Classes table.
     * DISTINCT collapses a class with several sections into one entry. For rows (Grade 1, A),
     * (Grade 1, B) and (Grade 2, A), the spinner gets the prompt, Grade 1 and Grade 2.
     */
    void populateClass() {
        Cursor cursor = db.rawQuery("SELECT DISTINCT class_name FROM ClassSection WHERE class_name IS NOT NULL", null);
        if (cursor.getCount() != 0) {
            // When the table is empty or the fragment is not attached, the spinner keeps its
            // previous adapter, possibly none.
            if (con != null) {
                List<String> Section = new ArrayList<String>();
                Section.add(getResources().getString(R.string.selectclass));
                cursor.moveToFirst();
                do {
                    Section.add(cursor.getString(cursor.getColumnIndex("class_name")));
                } while (cursor.moveToNext());
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(con, android.R.layout.simple_list_item_1, Section);
                spnClass.setAdapter(dataAdapter);
            }
        }
        cursor.close();
    }

    /**
     * The prompt takes position 0, so position n (1 to 12) is month n from January to December.
     * The selection listener reads the displayed text, not the position.
     */
    void populateMonth() {
        List<String> month = new ArrayList<String>();
        month.add(getResources().getString(R.string.selectmonth));
        month.add(getResources().getString(R.string.january));
        month.add(getResources().getString(R.string.february));
        month.add(getResources().getString(R.string.march));
        month.add(getResources().getString(R.string.april));
        month.add(getResources().getString(R.string.may));
        month.add(getResources().getString(R.string.june));
        month.add(getResources().getString(R.string.july));
        month.add(getResources().getString(R.string.august));
        month.add(getResources().getString(R.string.september));
        month.add(getResources().getString(R.string.october));
        month.add(getResources().getString(R.string.november));
        month.add(getResources().getString(R.string.december));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(con, android.R.layout.simple_list_item_1, month);
        spnMonth.setAdapter(dataAdapter);
    }

    /**
     * Every row in sections is listed. Only the selected class's sections are there, because
     * getSections clears the table on each load. When the table is empty, the spinner keeps
     * whatever adapter it had.
     */
    void populateSections() {
        Cursor cursor = db.rawQuery("SELECT * FROM sections", null);
        if (cursor.getCount() != 0) {
            if (con != null) {
                List<String> Section = new ArrayList<String>();
                Section.add(getResources().getString(R.string.selectsection));
                cursor.moveToFirst();
                do {
                    Section.add(cursor.getString(cursor.getColumnIndex("name")));
                } while (cursor.moveToNext());
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(con, android.R.layout.simple_list_item_1, Section);
                spnSection.setAdapter(dataAdapter);
            }
        }
        cursor.close();
    }

    /**
     * Downloads the subjects of one class into the subjects table, replacing earlier rows.
     * populateSubjects reads this table when a section is chosen.
     */
    void getSubjects(String Id) {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            String urlParameters = Config.ip + "SubjectsList_api/subjectList/Class_Id/" + Id;
            String jsonStr = sh.makeServiceCall(urlParameters, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    db.delete("subjects", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {

                        JSONArray photos = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < photos.length(); i++) {
                            JSONObject c = photos.getJSONObject(i);
                            ContentValues contentvalues = new ContentValues();
                            contentvalues.put("Subject_Id", c.getString("subject_id"));
                            contentvalues.put("Subject_Name", c.getString("name"));
                            db.insert("subjects", null, contentvalues);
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
     * Builds the subject spinner with the prompt first. When the table is empty, the adapter gets
     * only the prompt entry instead.
     */
    void populateSubjects() {
        List<String> spinnerArray = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT * FROM subjects", null);
        if (cursor.getCount() != 0) {
            Log.e("Here", "Here");
            spinnerArray.add(getResources().getString(R.string.selectsubject));
            cursor.moveToFirst();
            do {
                spinnerArray.add(cursor.getString(cursor.getColumnIndex("Subject_Name")));
            } while (cursor.moveToNext());
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    con, android.R.layout.simple_spinner_item, spinnerArray);
            // Unlike the class, section and month spinners, which use simple_list_item_1, this
            // adapter uses separate layouts for the closed spinner and its drop-down.
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSubject.setAdapter(adapter);

        } else {
            spinnerArray.add(getResources().getString(R.string.selectsubject));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    con, android.R.layout.simple_spinner_item, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSubject.setAdapter(adapter);
        }
        cursor.close();
    }


    /**
     * The class id in params[0] drives both downloads. Only the section spinner is rebuilt when
     * they finish, and the subject spinner waits for a section selection.
     */
    private class getSectionsFromServer extends AsyncTask<String, String, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(String... params) {
            getSections(params[0]);
            getSubjects(params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and cannot be cancelled, so the screen is blocked until
            // both downloads return.
            authProgressDialog = ProgressDialog.show(con, "", getResources().getString(R.string.retrieveClass), true, false);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            authProgressDialog.dismiss();
            populateSections();
        }
    }

    /**
     * The startup load runs getClasses and then getClassSection. The class spinner is filled only
     * from ClassSection afterwards.
     */
    private class getScholasticBasicisFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            getClasses();
            getClassSection();
            return null;
        }

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(con, "", getResources().getString(R.string.retrieveClass), true, false);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            authProgressDialog.dismiss();
            populateClass();
        }
    }


    /**
     * Refreshes the student list for the current selection. It is also started again after every
     * rating submission or approval attempt, so the cards reflect the server state.
     */
    private class getListFromServ extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            getScholasticDetails();
            return null;
        }

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(con, "", getResources().getString(R.string.retrieveScholastic), true, false);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // response is "1" only when getScholasticDetails got responsecode "1". A failed
            // request, a null reply or any other code shows the no-records panel.
            if (response.equals("1")) {
                populatedata();
                llDetails.setVisibility(View.VISIBLE);
                llNoRecords.setVisibility(View.GONE);
            } else {
                llDetails.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The URL path joins the four current selections and the academic-year id from PrefManager.
     * Both evaluation tables are cleared once the reply parses. If the reply cannot be parsed or
     * the request throws first, the previous rows stay in place and response stays "".
     */
    private void getScholasticDetails() {
        response = "";
        try {
            Jsonfunctions sh = new Jsonfunctions();
            String urlParameters = Config.ip + "Curriculum_api/scholasticEvaluation/class_id/" + Class_Id + "/section_id/" + section_id
                    + "/subject_id/" + strSubjectID + "/month/" + month + "/ac_id/" + new PrefManager(con).getAc_Id();
            String jsonStr = sh.makeServiceCall(urlParameters, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    db.delete("EvaluationStudent", null, null);
                    db.delete("EvaluationStdValue", null, null);
                    // Example: a result_arr with two students, each carrying three ratings,
                    // produces two EvaluationStudent rows and six EvaluationStdValue rows keyed by
                    // student_id.
                    if (jsonObj.getString("responsecode").equals("1")) {
                        response = "1";
                        JSONArray photos = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < photos.length(); i++) {
                            JSONObject c = photos.getJSONObject(i);
                            ContentValues contentvalues = new ContentValues();
                            contentvalues.put("id", c.getString("_id"));
                            contentvalues.put("student_id", c.getString("student_id"));
                            // The field is overwritten for each student. It is used to key that
                            // student's rating rows, and after the loop it holds the last
                            // student's id.
                            StudentId = c.getString("student_id");
                            contentvalues.put("class_id", c.getString("class_id"));
                            contentvalues.put("section_id", c.getString("section_id"));
                            contentvalues.put("subject_id", c.getString("subject_id"));
                            contentvalues.put("month", c.getString("month"));
                            contentvalues.put("approve_status", c.getString("approve_status"));
                            contentvalues.put("approved_by", c.getString("approved_by"));
                            contentvalues.put("added_on", c.getString("added_on"));
                            contentvalues.put("added_by", c.getString("added_by"));
                            contentvalues.put("updated_on", c.getString("updated_on"));
                            contentvalues.put("student_name", c.getString("student_name"));
                            // The class and section names are copied from the current spinner
                            // text, not from the reply, so every row of one fetch shows the same
                            // class and section.
                            contentvalues.put("class_name", spnClass.getSelectedItem().toString());
                            contentvalues.put("section_name", spnSection.getSelectedItem().toString());
                            contentvalues.put("photo", c.getString("photo"));
                            // A student's rating rows are inserted before the student row. A
                            // JSONException partway through stops the loop but leaves the rows
                            // already inserted, with response already set to "1".
                            JSONArray photos1 = c.getJSONArray("ratings");
                            for (int j = 0; j < photos1.length(); j++) {
                                JSONObject c1 = photos1.getJSONObject(j);

                                ContentValues contentvalues1 = new ContentValues();
                                contentvalues1.put("student_id", StudentId);
                                contentvalues1.put("topic_id", c1.getString("_id"));
                                contentvalues1.put("topic", c1.getString("topic_name"));
                                contentvalues1.put("rating", c1.getString("rating"));
                                db.insert("EvaluationStdValue", null, contentvalues1);
                                Log.e("EvaluationStdValue", "inserted");
                            }
                            db.insert("EvaluationStudent", null, contentvalues);
                            Log.e("EvaluagtionStudent", "inserted");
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
     * Rebuilds the main list with one card per cached student. Each card shows its ratings
     * read-only and has an edit label. The container is cleared first so a refresh replaces the
     * old cards instead of adding to them.
     */
    private void populatedata() {
        contentlayer.removeAllViews();
        final Cursor cursor = db.rawQuery("SELECT * FROM EvaluationStudent", null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                View view = getActivity().getLayoutInflater().inflate(R.layout.item_scholastic, null);
                CircleImageView imgStudent = (CircleImageView) view.findViewById(R.id.imgStudentImageInScholastic);
                TextView lblName = (TextView) view.findViewById(R.id.lblStudenNameInScholastic);
                TextView lblClass = (TextView) view.findViewById(R.id.lblStudentClassInScholastic);
                TextView lblSection = (TextView) view.findViewById(R.id.lblStudentSectionInScholastic);
                TextView lblEdit = (TextView) view.findViewById(R.id.lblEditInScholastic);
                LinearLayout llRatingsHolder = (LinearLayout) view.findViewById(R.id.llRatingsHolder);
                Button btnSubmit = (Button) view.findViewById(R.id.btnSubmitInScholastic);
                lblEdit.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.GONE);
                String Photo = cursor.getString(cursor.getColumnIndex("photo"));
                String StudentName = cursor.getString(cursor.getColumnIndex("student_name"));
                String StudentClass = cursor.getString(cursor.getColumnIndex("class_name"));
                String StudentSection = cursor.getString(cursor.getColumnIndex("section_name"));
                // The id is final so the edit listener below can query this student's rows after
                // the loop has moved the cursor on.
                final String stdID = cursor.getString(cursor.getColumnIndex("student_id"));
                Picasso.get().load(Config.student_image_ip + Photo).placeholder(R.mipmap.new_student_profile).into(imgStudent);
                lblName.setText(StudentName);
                lblClass.setText(StudentClass);
                lblSection.setText(StudentSection);
                // Edit mode shows one student's card with editable ratings. It reads the student
                // again from the database when clicked, so it sees the cache as it is at that
                // moment, not as it was when the list was drawn.
                lblEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llEditDetails.removeAllViews();
                        llMainView.setVisibility(View.GONE);
                        llEditView.setVisibility(View.VISIBLE);
                        Cursor cursor1 = db.rawQuery("SELECT * FROM EvaluationStudent WHERE student_id =?", new String[]{stdID});
                        if (cursor1.getCount() != 0) {
                            cursor1.moveToFirst();
                            // id holds the server's record id (_id), which sendRating posts as
                            // scholastic_id for this student.
                            SendingReviewId = cursor1.getString(cursor1.getColumnIndex("id"));
                            View view1 = getActivity().getLayoutInflater().inflate(R.layout.item_scholastic, null);
                            CircleImageView imgStudent1 = (CircleImageView) view1.findViewById(R.id.imgStudentImageInScholastic);
                            TextView lblName1 = (TextView) view1.findViewById(R.id.lblStudenNameInScholastic);
                            TextView lblClass1 = (TextView) view1.findViewById(R.id.lblStudentClassInScholastic);
                            TextView lblSection1 = (TextView) view1.findViewById(R.id.lblStudentSectionInScholastic);
                            TextView lblEdit1 = (TextView) view1.findViewById(R.id.lblEditInScholastic);
                            LinearLayout llRatingsHolder1 = (LinearLayout) view1.findViewById(R.id.llRatingsHolder);
                            Button btnSubmit1 = (Button) view1.findViewById(R.id.btnSubmitInScholastic);
                            // The edit card hides its edit label and leaves the submit button at
                            // its layout visibility, while list cards do the reverse.
                            lblEdit1.setVisibility(View.GONE);
                            String Photo1 = cursor1.getString(cursor1.getColumnIndex("photo"));
                            String StudentName1 = cursor1.getString(cursor1.getColumnIndex("student_name"));
                            String StudentClass1 = cursor1.getString(cursor1.getColumnIndex("class_name"));
                            String StudentSection1 = cursor1.getString(cursor1.getColumnIndex("section_name"));
                            final String stdID1 = cursor1.getString(cursor1.getColumnIndex("student_id"));
                            Picasso.get().load(Config.student_image_ip + Photo1).placeholder(R.mipmap.new_student_profile).into(imgStudent1);
                            lblName1.setText(StudentName1);
                            lblClass1.setText(StudentClass1);
                            lblSection1.setText(StudentSection1);
                            // These read-only rows are replaced right away: layout2 is pointed at
                            // the same holder, and inflateIntoAlertCard clears it and adds
                            // editable rating cards.
                            Cursor cursor2 = db.rawQuery("SELECT * FROM EvaluationStdValue WHERE student_id=?", new String[]{stdID1});
                            if (cursor2.getCount() != 0) {
                                llRatingsHolder1.removeAllViews();
                                cursor2.moveToFirst();
                                do {
                                    View view2 = getActivity().getLayoutInflater().inflate(R.layout.item_scholastic_child_for_rating, null);
                                    RatingBar rbRatings = (RatingBar) view2.findViewById(R.id.rbRatings);
                                    TextView lblTopic = (TextView) view2.findViewById(R.id.lblTopicName);
                                    String topic = cursor2.getString(cursor2.getColumnIndex("topic"));
                                    String rate = cursor2.getString(cursor2.getColumnIndex("rating"));
                                    lblTopic.setText(topic);
                                    // The stored rating text must parse as a float, such as "3" or
                                    // "4.5", for the bar to be set.
                                    rbRatings.setRating(Float.parseFloat(rate));
                                    llRatingsHolder1.addView(view2);
                                } while (cursor2.moveToNext());
                                layout2 = llRatingsHolder1;
                                // The cursor sits past its last row after the loop.
                                // inflateIntoAlertCard moves it back to the first row itself, and
                                // it is closed only after that call returns.
                                inflateIntoAlertCard(cursor2);
                            }
                            cursor2.close();
                            btnSubmit1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
                                    LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View view_2 = li.inflate(R.layout.delete_bottom_sheet, null);
                                    Button deleteNoBtn = (Button) view_2.findViewById(R.id.deleteNoBtnInBottomSheet);
                                    Button deleteYesBtn = (Button) view_2.findViewById(R.id.deleteYesBtnInBottomSheet);
                                    TextView lblIn = (TextView) view_2.findViewById(R.id.lblInBottomSheet);
                                    lblIn.setText(getResources().getString(R.string.do_you_want_to_submit));
                                    deleteYesBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                            // SendingStudent must be set before populateRatingJson
                                            // starts the send task, because sendRating reads it
                                            // together with SendingReviewId and strRatings.
                                            SendingStudent = stdID1;
                                            populateRatingJson(stdID1);
                                        }
                                    });
                                    deleteNoBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                        }
                                    });
                                    bottomSheetDialog.setContentView(view_2);
                                    bottomSheetDialog.setCanceledOnTouchOutside(false);
                                    bottomSheetDialog.show();
                                }
                            });
                            llEditDetails.addView(view1);
                        }
                    }
                });
                // Ratings on the list cards are disabled so they can only be changed through the
                // edit view.
                Cursor cursor2 = db.rawQuery("SELECT * FROM EvaluationStdValue WHERE student_id=?", new String[]{stdID});
                if (cursor2.getCount() != 0) {
                    llRatingsHolder.removeAllViews();
                    cursor2.moveToFirst();
                    do {
                        View view2 = getActivity().getLayoutInflater().inflate(R.layout.item_scholastic_child_for_rating, null);
                        RatingBar rbRatings = (RatingBar) view2.findViewById(R.id.rbRatings);
                        TextView lblTopic = (TextView) view2.findViewById(R.id.lblTopicName);
                        String topic = cursor2.getString(cursor2.getColumnIndex("topic"));
                        String rate = cursor2.getString(cursor2.getColumnIndex("rating"));
                        lblTopic.setText(topic);
                        rbRatings.setRating(Float.parseFloat(rate));
                        rbRatings.setEnabled(false);
                        llRatingsHolder.addView(view2);
                    } while (cursor2.moveToNext());
                }
                cursor2.close();
                contentlayer.addView(view);
            }
            while (cursor.moveToNext());
            cursor.close();
        } else {
            // With no cached students, the list stays empty. The no-records panel is controlled by
            // getListFromServ, not here.
            contentlayer.removeAllViews();
        }
        cursor.close();
    }

    /**
     * Renders topic and rating rows into layout1, each after a 2-pixel divider with 80-pixel side
     * margins. The cursor needs at least one row, because the do-while reads before it checks
     * moveToNext.
     */
    void inflateIntoCard(final Cursor c) {
        if (c != null) {
            layout1.removeAllViews();

            c.moveToFirst();
            do {

                View customView = getLayoutInflater().inflate(R.layout.ratings_card, null);

                final TextView topic = (TextView) customView.findViewById(R.id.topic);
                RatingBar ratbar = (RatingBar) customView.findViewById(R.id.rateingbar);


                String top = c.getString(c.getColumnIndex("topic"));
                String rate = c.getString(c.getColumnIndex("rating"));


                topic.setText(top);
                ratbar.setRating(Float.parseFloat(rate));

                LinearLayout line = new LinearLayout(con);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                lp.setMargins(80, 10, 80, 10);
                line.setLayoutParams(lp);
                line.setBackgroundColor(getResources().getColor(R.color.textColor));
                layout1.addView(line);
                layout1.addView(customView);
            }

            while (c.moveToNext());
        }


    }

    /**
     * Takes a snapshot of the student's current ratings into EvaluationCombination, which is
     * cleared first, and builds one editable rating card per topic in layout2. Edits go straight
     * to EvaluationStdValue, which populateRatingJson later reads for the submission.
     */
    void inflateIntoAlertCard(final Cursor c) {
        if (c != null) {
            db.delete("EvaluationCombination", null, null);
            layout2.removeAllViews();
            c.moveToFirst();
            do {

                View customView = getLayoutInflater().inflate(R.layout.ratings_card_in_alert, null);

                final TextView topic = (TextView) customView.findViewById(R.id.topic);
                final RatingBar ratbar = (RatingBar) customView.findViewById(R.id.rateingbaralert);
                final String TopicId = c.getString(c.getColumnIndex("topic_id"));
                final String stdId = c.getString(c.getColumnIndex("student_id"));
                final String top = c.getString(c.getColumnIndex("topic"));
                String rating = c.getString(c.getColumnIndex("rating"));

                ContentValues contentValues = new ContentValues();
                contentValues.put("student_id", stdId);
                contentValues.put("topic_id", TopicId);
                contentValues.put("rating", rating);
                db.insert("EvaluationCombination", null, contentValues);

                topic.setText(top);
                // The initial rating is set before the listener is attached, so drawing the card
                // does not write to the database.
                ratbar.setRating(Float.parseFloat(rating));
                // Each change updates the one EvaluationStdValue row for this student and topic.
                // Example: moving a bar from "3" to 4.5 stores 4.5, and the next submission sends
                // "4.5" for that topic_id.
                ratbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        Log.e("Rating",String.valueOf(rating));
                        Log.e("Rating",String.valueOf(top));
                        ContentValues contentValues1=new ContentValues();
                        contentValues1.put("rating",rating);
                        db.update("EvaluationStdValue",contentValues1,"student_id =? AND topic_id =?",new String[]{stdId,TopicId});
                        Log.e("Updated","Updated");
                    }
                });

                LinearLayout line = new LinearLayout(con);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                lp.setMargins(80, 10, 80, 10);
                line.setLayoutParams(lp);
                line.setBackgroundColor(getResources().getColor(R.color.textColor));
                layout2.addView(line);
                layout2.addView(customView);
            }

            while (c.moveToNext());
        }


    }

    /**
     * Serializes the student's current rating rows into strRatings and starts the upload. Example:
     * two rows become [{"topic_id":..,"topic":..,"rating":"4.5"},{...}]. When the student has no
     * rows, nothing is sent and no message is shown.
     */
    private void populateRatingJson(String studentId) {
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM EvaluationStdValue WHERE student_id=?", new String[]{studentId});
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                JSONArray jsonArray1 = new JSONArray();
                do {
                    String topicId = cursor.getString(cursor.getColumnIndex("topic_id"));
                    String topicName = cursor.getString(cursor.getColumnIndex("topic"));
                    String rating = cursor.getString(cursor.getColumnIndex("rating"));
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("topic_id", topicId);
                    jsonObject.put("topic", topicName);
                    jsonObject.put("rating", rating);
                    jsonArray1.put(jsonObject);
                } while (cursor.moveToNext());
                strRatings = jsonArray1.toString();
                new sendRatingsToServer().execute();
            }
            cursor.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Form-encoded POST. outResponse is cleared first and takes the reply's responsecode when it
     * parses.
     */
    private void sendRating() {
        outResponse = "";
        try {
            Log.e("Post", "Post data");
            // Unlike the GET calls, this path is passed to cc.sendPostData without Config.ip.
            String url = "Curriculum_api/updateScholasticEvaluation";
            // The ratings JSON is URL-encoded because its quotes, braces and commas would
            // otherwise break the form body. The two ids are sent as stored.
            String urlParameters = "scholastic_id=" + SendingReviewId + "&student_id=" + SendingStudent + "&ratings=" + URLEncoder.encode(strRatings, "UTF-8");
            String jsonStr = cc.sendPostData(url, urlParameters);
            Log.e("Sending Ip", String.valueOf(jsonStr));
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    outResponse = jsonObj.getString("responsecode");
                } catch (final JSONException e) {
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
     * Posts an approval for the whole current selection together with the supervisor's employee id
     * and academic-year id. Response is cleared first and then takes the reply's responsecode, so
     * a null or unparseable reply leaves it "" and counts as a failure.
     */
    private void sendApproval() {
        Response = "";
        try {
            String url = "Curriculum_api/approveScholasticEvaluation";
            // The month value is the spinner's display text, as in the list URL.
            String urlParameters = "class_id=" + Class_Id + "&section_id=" + section_id + "&subject_id=" + strSubjectID + "&supervisor_id=" + new PrefManager(con).getEmp_id() + "&month=" + month+"&ac_id="+new PrefManager(con).getAc_Id();
            String jsonStr = cc.sendPostData(url, urlParameters);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    Response = jsonObj.getString("responsecode");
                } catch (final JSONException e) {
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
     * Keeps the attached context for the database, dialogs, adapters and toasts used across the
     * fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    /**
     * Closes the connection opened in onCreateView when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
    }

    /**
     * Downloads the class-section pairs assigned to this supervisor into ClassSection, which
     * populateClass and the class and section lookups read. The table is cleared when the reply
     * parses, so a code other than "1" leaves it empty.
     */
    private void getClassSection() {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            String urlParameters = Config.ip + "Classes_api/classSectionForSupervisor/supervisor_id/" + new PrefManager(getContext()).getEmp_id();
            String jsonStr = sh.makeServiceCall(urlParameters, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    db.delete("ClassSection", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        // This shares the Response field with sendApproval and sets it to "1" on a
                        // successful load.
                        Response = jsonObj.getString("responsecode");
                        JSONArray photos = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < photos.length(); i++) {
                            JSONObject c = photos.getJSONObject(i);
                            ContentValues contentvalues = new ContentValues();
                            // A value is stored only when it is non-empty and not the text "NULL"
                            // in any case. Otherwise the column is left out and becomes SQL NULL,
                            // which lets populateClass skip rows where class_name IS NULL.
                            if (!c.getString("section_id").equals("") && !c.getString("section_id").equalsIgnoreCase("NULL") && c.getString("section_id") != null) {
                                contentvalues.put("section_id", c.getString("section_id"));
                            }
                            if (!c.getString("section_name").equals("") && !c.getString("section_name").equalsIgnoreCase("NULL") && c.getString("section_name") != null) {
                                contentvalues.put("section_name", c.getString("section_name"));
                            }
                            if (!c.getString("class_id").equals("") && !c.getString("class_id").equalsIgnoreCase("NULL") && c.getString("class_id") != null) {
                                contentvalues.put("class_id", c.getString("class_id"));
                            }
                            if (!c.getString("teacher_id").equals("") && !c.getString("teacher_id").equalsIgnoreCase("NULL") && c.getString("teacher_id") != null) {
                                contentvalues.put("teacher_id", c.getString("teacher_id"));
                            }
                            if (!c.getString("class_name").equals("") && !c.getString("class_name").equalsIgnoreCase("NULL") && c.getString("class_name") != null) {
                                contentvalues.put("class_name", c.getString("class_name"));
                            }
                            if (!c.getString("teacher_name").equals("") && !c.getString("teacher_name").equalsIgnoreCase("NULL") && c.getString("teacher_name") != null) {
                                contentvalues.put("teacher_name", c.getString("teacher_name"));
                            }
                            db.insert("ClassSection", null, contentvalues);
                            Log.e("ClassSection", "DataInserted");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                // When no reply arrives, an alert asks the user to try again. The class spinner
                // then stays without entries.
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle), getResources().getString(R.string.plesetryagain));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts one student's edited ratings. The list is reloaded only when responsecode is "1", and
     * either way a toast reports the result.
     */
    private class sendRatingsToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(con, "", getResources().getString(R.string.sending_raing), true, false);
        }

        @Override
        protected Void doInBackground(Void[] params) {
            sendRating();
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            if (outResponse.equals("1")) {
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                Toast.makeText(con, getResources().getString(R.string.sending_updated), Toast.LENGTH_SHORT).show();
                // The reload replaces both evaluation tables with the server's data, so the main
                // list shows what the server saved. The edit panel stays open until it is closed.
                new getListFromServ().execute();
            } else {
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                Toast.makeText(con, getResources().getString(R.string.sending_update_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the approval and reloads the list in both outcomes, so the cards always match the
     * server's state after the attempt.
     */
    private class SendApprovalToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(con, "", getResources().getString(R.string.Approving), true, false);
        }

        @Override
        protected Void doInBackground(Void[] params) {
            sendApproval();
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // Only responsecode "1" counts as approved. A failed request leaves Response "", which
            // shows the failure toast.
            if (Response.equals("1")) {
                Toast.makeText(con, getResources().getString(R.string.approved), Toast.LENGTH_SHORT).show();
                new getListFromServ().execute();
            } else {
                Toast.makeText(con, getResources().getString(R.string.sending_update_failed), Toast.LENGTH_SHORT).show();
                new getListFromServ().execute();
            }
        }
    }
}
