/*
 * Lets a teacher record a monthly evaluation and comment for each student of a chosen
 * class-section, subject and month. On creation it downloads the teacher's class-sections into the
 * local ClassSection table and fills the class spinner from it. Picking a class resolves its ids
 * and downloads that class's subjects into the subjects table. Picking a subject resolves its id.
 * Picking a month, or pressing the button, checks all three spinners, downloads the students into
 * MonthlyStudents and builds one editable row per student. Server calls run in AsyncTasks whose
 * background methods write the shared id fields, Response, subresponse and the tables; the UI
 * thread reads them in onPostExecute, so each onPostExecute must run after its doInBackground has
 * filled them.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * Each spinner and row listener here is created in onCreateView or populateIntoView. All of them
 * act on the fields below.
 */
public class Scholastic_monthly_fragment extends Fragment {

    /**
     * For the class and subject spinners, position 0 is the prompt entry that populateClass and
     * populateSubjects add first. The listeners treat position 0 as "nothing chosen".
     */
    Spinner spnClass,spnMonths,spnSubject;
    Button btnGetStuInMoScholastic ;
    /**
     * Applied to the selected-item text of every spinner on each selection, together with size 18
     * and a colour.
     */
    Typeface tfRobo = null;
    /**
     * llDetails is shown when at least one student row was built and llNoRecords when none were.
     * llStudentListInMoScholastic receives one inflated row per student.
     */
    LinearLayout llDetails , llNoRecords , llStudentListInMoScholastic;
    CommonClass cc;
    /**
     * Resolved from the chosen class label by the class listener. They are set to null when no
     * ClassSection row matches that label. They are read on background threads to build request
     * URLs and POST bodies.
     */
    String strClassID = "" , strSectionID = "";
    /**
     * One writable database, opened in onCreateView and used by both the UI thread and the
     * background tasks.
     */
    SQLiteDatabase Modb;
    DatabaseAdapter Modbh;
    /**
     * Response is reset to "" at the start of sendValues and set to "1" only when the server
     * answers responsecode "1". subresponse is set to "1" by getSubjects on a successful answer,
     * and that value gates populateSubjects.
     */
    String Response = "" , subresponse = "";
    /**
     * Subject_Id of the chosen subject. If the chosen name has no row, the previous value is kept.
     */
    String  strSubjectID= "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View Root = inflater.inflate(R.layout.scholostic_monthly_fragment,container,false);


        // The database must be open before any task starts, because every task's background method
        // queries or writes Modb.
        Modbh = new DatabaseAdapter(getActivity());
        Modb = Modbh.getWritableDatabase();
        cc = new CommonClass(getActivity());

        tfRobo = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

        spnClass = (Spinner)Root. findViewById(R.id.spnClassInMoScholastic);
        spnMonths = (Spinner)Root. findViewById(R.id.spnMonthsInMoScholastic);
        spnSubject = (Spinner) Root.findViewById(R.id.spnSubjectInMoScholastic);
        btnGetStuInMoScholastic =(Button)Root.findViewById(R.id.btnGetStuInMoScholastic);

        llStudentListInMoScholastic = (LinearLayout) Root.findViewById(R.id.llStudentListInMoScholastic);
        llDetails = (LinearLayout) Root.findViewById(R.id.llDetailsInMoScholastic);
        llNoRecords = (LinearLayout) Root.findViewById(R.id.llNoRecordsInMoScholastic);

        // When offline, no class adapter is ever set. spnClass.getSelectedItem() then returns
        // null, and the month listener and the button both test for that case.
        if (cc.isOnline()){
            new GetClassAndSection().execute();
        }else {
            cc.showAlertForInternet();
        }

        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Back at the prompt, both result panels are hidden and the subject spinner is
                // reset to its prompt. Through the subject listener, that reset also puts the
                // month spinner back to its prompt.
                if (spnClass.getSelectedItemPosition() == 0){
                    spnClass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                    spnSubject.setSelection(0);
                }else {
                    spnClass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    String Class = spnClass.getSelectedItem().toString();
                    if (!Class.equals(getString(R.string.select_class))){
                        // The label was built in populateClass as class_name + "-" + section_name,
                        // so the whole label is matched, e.g. "5-A".
                        Cursor ClassSection = Modb.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?",
                                new String[]{Class});
                        // No match leaves both ids null. The subject download below still runs and
                        // sends them in its URL.
                        if (ClassSection.getCount() != 0) {
                            ClassSection.moveToFirst();
                            strClassID = ClassSection.getString(ClassSection.getColumnIndex("class_id"));
                            strSectionID = ClassSection.getString(ClassSection.getColumnIndex("section_id"));
                        } else {
                            strClassID = null;
                            strSectionID = null;
                        }
                        ClassSection.close();
                    }
                    // A subject download starts for every non-prompt class pick. It replaces the
                    // subjects table and, on success, the subject spinner's adapter.
                    if (cc.isOnline()){
                        new getSubjectsFromServer().execute();
                    }else {
                        cc.showAlertForInternet();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // At the prompt, the month is reset to its prompt, so the student list is not
                // loaded for an unchosen subject.
                if (spnSubject.getSelectedItemPosition() == 0){
                    spnSubject.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    spnMonths.setSelection(0);
                } else{
                    spnSubject.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // The id is looked up by display name, so if two subjects share a name, the
                    // first row returned is used.
                    Cursor SubDetails = Modb.rawQuery("SELECT * FROM subjects WHERE Subject_Name=?",
                            new String[]{spnSubject.getSelectedItem().toString()});
                    if (SubDetails.getCount() != 0){
                        SubDetails.moveToFirst();
                        strSubjectID = SubDetails.getString(SubDetails.getColumnIndex("Subject_Id"));
                    }
                    SubDetails.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a real month runs the same checks as the button and loads the student list at
        // once, so the button is only needed to reload.
        spnMonths.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Any exception from the checks or the task launch is logged and the selection is
                // otherwise ignored.
                try {
                    if (spnMonths.getSelectedItemPosition() == 0){
                        spnMonths.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                        ((TextView) parent.getChildAt(0)).setTextSize(18);
                        ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                        ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    } else{
                        spnMonths.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                        ((TextView) parent.getChildAt(0)).setTextSize(18);
                        ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                        ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                        if (cc.isOnline()){
                            // The checks run in a fixed order: class loaded, class chosen, month
                            // chosen, subjects loaded, subject chosen. Only the first failing
                            // check is reported.
                            if (spnClass.getSelectedItem() == null){
                                Toast.makeText(getActivity(), "Classes not updated please try again later!", Toast.LENGTH_SHORT).show();
                            } else if (spnClass.getSelectedItem().toString().equals(getString(R.string.select_class))){
                                // Marking the selected view with setError("") shows the error
                                // icon. Red prompt text then replaces the shown label until the
                                // spinner redraws it.
                                TextView errorText = (TextView)spnClass.getSelectedView();
                                errorText.setError("");
                                errorText.setTextColor(Color.RED);
                                errorText.setText(getResources().getString(R.string.select_class));
                            } else if (spnMonths.getSelectedItem().toString().equals("-- Select Month --")){
                                TextView errorText = (TextView)spnMonths.getSelectedView();
                                errorText.setError("");
                                errorText.setTextColor(Color.RED);
                                errorText.setText(getResources().getString(R.string.select_month));
                            } else if (spnSubject.getSelectedItem() == null){
                                Toast.makeText(getActivity(), getResources().getString(R.string.select_subject), Toast.LENGTH_SHORT).show();
                            } else if(spnSubject.getSelectedItemPosition() == 0 || spnSubject.getSelectedItem().toString().equals(getResources().getString(R.string.select_subject)) || spnSubject.getAdapter().isEmpty()){
                                TextView errorText = (TextView)spnSubject.getSelectedView();
                                errorText.setError("");
                                errorText.setTextColor(Color.RED);
                                errorText.setText(getResources().getString(R.string.select_subject));
                            }else {
                                new retriveMonthlyStData().execute();
                            }
                        }else {
                            cc.showAlertForInternet();
                        }
                    }

                } catch (Exception e) {
                    Log.e("catch" , e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Repeats the month listener's check chain. Both paths end by starting
        // retriveMonthlyStData with the current spinner values.
        btnGetStuInMoScholastic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()){
                    if (spnClass.getSelectedItem() == null){
                        Toast.makeText(getActivity(), "Classes not updated please try again later!", Toast.LENGTH_SHORT).show();
                    } else if (spnClass.getSelectedItem().toString().equals(getString(R.string.select_class))){
                        TextView errorText = (TextView)spnClass.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_class));
                    } else if (spnMonths.getSelectedItem().toString().equals("-- Select Month --")){
                        TextView errorText = (TextView)spnMonths.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_month));
                    } else if (spnSubject.getSelectedItem() == null){
                        Toast.makeText(getActivity(), getResources().getString(R.string.select_subject), Toast.LENGTH_SHORT).show();
                    } else if(spnSubject.getSelectedItemPosition() == 0 || spnSubject.getSelectedItem().toString().equals(getResources().getString(R.string.select_subject)) || spnSubject.getAdapter().isEmpty()){
                        TextView errorText = (TextView)spnSubject.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_subject));
                    }else {
                        new retriveMonthlyStData().execute();
                    }
                }else {
                    cc.showAlertForInternet();
                }
            }
        });
        return Root;
    }

    /**
     * Runs on the UI thread after GetClassAndSection has refilled ClassSection. The prompt comes
     * first, then one "class-section" label per row in query order; the class listener matches the
     * label back to its row.
     */
    private void populateClass() {
        List<String> classList = new ArrayList<String>();
        classList.add(getString(R.string.select_class));
        Cursor ClassCu = Modb.rawQuery("SELECT * FROM ClassSection", null);
        if (ClassCu.getCount() != 0) {
            ClassCu.moveToFirst();
            do {
                classList.add(ClassCu.getString(ClassCu.getColumnIndex("class_name")) + "-" + ClassCu.getString(ClassCu.getColumnIndex("section_name")));
            } while (ClassCu.moveToNext());
        }
        ClassCu.close();
        // The new adapter replaces any earlier one, so the spinner shows the prompt again after
        // each reload.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, classList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnClass.setAdapter(dataAdapter);
    }

    /**
     * Runs on a background thread. It takes Teacher_Id from the first user row; with no user row,
     * nothing is requested and ClassSection is left untouched.
     */
    public void getClassList() {
        Jsonfunctions sh = new Jsonfunctions();
        Cursor user = Modb.rawQuery("SELECT * FROM user", null);
        if (user.getCount() != 0) {
            user.moveToFirst();
            String token = user.getString(user.getColumnIndex("Teacher_Id"));
            String url = Config.ip + "Classes_api/classSectionByTeacher/teacher_id/" + token;
            Log.e("URL", url);
            // If the call returns null, the old ClassSection rows stay as they were.
            String jsonStr = sh.makeServiceCall(url, 1);
            try {
                if (jsonStr != null) {
                    JSONObject res = new JSONObject(jsonStr);
                    // The table is cleared as soon as the reply parses as a JSON object, before
                    // responsecode is checked. A reply whose code is not "1" therefore leaves the
                    // table empty and the spinner with only its prompt.
                    Modb.delete("ClassSection", null, null);
                    if (res.getString("responsecode").equals("1")) {
                        JSONArray arr = res.getJSONArray("result_arr");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject e = arr.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("section_id", e.getString("section_id"));
                            cv.put("section_name", e.getString("section_name"));
                            cv.put("class_id", e.getString("class_id"));
                            cv.put("class_name", e.getString("class_name"));
                            Modb.insert("ClassSection", null, cv);
                        }
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            } catch (JSONException msg) {
                msg.printStackTrace();
            }
        }
        user.close();

    }

    /**
     * Runs on a background thread. The URL segments are the resolved ids and the month label
     * lowercased, for example "March" becomes "march". It then follows the same clear-then-insert
     * pattern as getClassList, on MonthlyStudents.
     */
    private void retriveStudentDetails() {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            String url = Config.ip + "Curriculum_api/studentsListForMonthlyScholastic/class_id/"+strClassID+"/section_id/"
                    +strSectionID+"/subject_id/"+strSubjectID+"/month/"+spnMonths.getSelectedItem().toString().toLowerCase()+"/ac_id/"+
                    new PrefManager(getActivity()).getAc_Id();
            String jsonStr = sh.makeServiceCall(url, 1);
            try {
                if (jsonStr != null) {
                    JSONObject res = new JSONObject(jsonStr);
                    // The previous student list is removed once a JSON reply arrives, so
                    // populateIntoView never shows students from an earlier class or month.
                    Modb.delete("MonthlyStudents", null, null);
                    if (res.getString("responsecode").equals("1")) {
                        JSONArray arr = res.getJSONArray("result_arr");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject e = arr.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("Stu_Id", e.getString("student_id"));
                            cv.put("Stu_Name", e.getString("name"));
                            cv.put("Parent_Id", e.getString("parent_id"));
                            // Class and section are taken back out of the spinner label by
                            // splitting on "-". For example, "5-A" stores "5" and "A".
                            cv.put("class_name", spnClass.getSelectedItem().toString().split("-")[0]);
                            cv.put("section_name", spnClass.getSelectedItem().toString().split("-")[1]);
                            cv.put("image",e.getString("photo"));
                            Modb.insert("MonthlyStudents", null, cv);
                        }
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            } catch (JSONException msg) {
                msg.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole list on each call. Every row gets its own final views and stu_Id, so each
     * row's listeners act only on that student.
     */
    private void populateIntoView() {
        llStudentListInMoScholastic.removeAllViews();
        Cursor cu = Modb.rawQuery("SELECT * FROM MonthlyStudents", null);
        if (cu.getCount() != 0) {
            cu.moveToFirst();
            do {
                // The row is inflated without a parent and attached later with addView, once its
                // listeners are set.
                View view = getActivity().getLayoutInflater().inflate(R.layout.item_scholostic_monthly, null);
                final ImageView imgStudent = (ImageView) view.findViewById(R.id.ItemImgStudentInMonthly);
                final TextView lblStudentName = (TextView) view.findViewById(R.id.ItemLblStudentNameInMonthly);
                final TextView lblClassSection = (TextView) view.findViewById(R.id.ItemLblClasssectionInMonthly);
                final Spinner spnEval = (Spinner) view.findViewById(R.id.ItemSpnEvalInMonthly);
                final EditText etComment = (EditText) view.findViewById(R.id.ItemEdtCommentInMonthly);
                final Button btnSubmit = (Button) view.findViewById(R.id.ItemBtnSubmitInMonthly);

                final String stu_Id = cu.getString(cu.getColumnIndex("Stu_Id"));
                String stu_Name = cu.getString(cu.getColumnIndex("Stu_Name"));
                String className = cu.getString(cu.getColumnIndex("class_name"));
                String sectionname = cu.getString(cu.getColumnIndex("section_name"));
                // The photo URL is Config.studentimage followed by the stored photo value. Picasso
                // shows the placeholder until the photo loads and if it fails.
                String Url =  Config.studentimage+cu.getString(cu.getColumnIndex("image"));
                Picasso.get().load(Url).placeholder(R.mipmap.new_student_profile).into(imgStudent);

                lblStudentName.setText(stu_Name);
                lblClassSection.setText(className+" "+sectionname);

                spnEval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                        // Position 0 of each row's evaluation spinner is its unselected state. A
                        // chosen evaluation is shown in green.
                        if (spnEval.getSelectedItemPosition() == 0){
                            spnEval.setBackground(getResources().getDrawable(R.drawable.spinner_default_without_border));
                            ((TextView) parent.getChildAt(0)).setTextSize(18);
                            ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                        } else{
                            spnEval.setBackground(getResources().getDrawable(R.drawable.spinner_selection_without_border));
                            ((TextView) parent.getChildAt(0)).setTextSize(18);
                            ((TextView) parent.getChildAt(0)).setTypeface(tfRobo);
                            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.green));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                etComment.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    // The submit button is enabled only while the comment has at least one
                    // character. The state before the first edit comes from the layout.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.length() > 0){
                            etComment.setTextColor(getResources().getColor(R.color.themeColor));
                            btnSubmit.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                            btnSubmit.setEnabled(true);
                        }else {
                            etComment.setTextColor(getResources().getColor(R.color.new_color_11));
                            btnSubmit.setBackground(getResources().getDrawable(R.color.new_color_11));
                            btnSubmit.setEnabled(false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The evaluation prompt is matched by literal text, the same way as the
                        // month prompt.
                        if (spnEval.getSelectedItem().toString().equals("-- Select Evaluation --")){
                            TextView errorText = (TextView)spnEval.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText("-- Select Evaluation --");
                        }else {
                            String evalu = spnEval.getSelectedItem().toString();
                            String comm = etComment.getText().toString();
                            // Each submit sends only this row's student, evaluation and comment.
                            // The class, section, subject and month come from the shared fields
                            // when the request is built.
                            new sendMonthlyEvaluation(stu_Id , evalu , comm).execute();
                        }
                    }
                });
                llStudentListInMoScholastic.addView(view);
            } while (cu.moveToNext());
            // Reached only after at least one row was added.
            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
        } else {
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on a background thread and reports only through Response, which onPostExecute reads
     * after this returns.
     */
    private void sendValues(String stu_id, String eval, String comm) {
        // Cleared first, so a null, unparsable or non-"1" reply leaves Response as "" and the
        // caller shows the failure toast.
        Response = "";
        try {
            String url = "Curriculum_api/addMonthlyScholasticEvaluation";
            // Form-encoded body. Only evaluation and comment are URL-encoded, for example "Very
            // Good" becomes "Very+Good". The ids and the lowercased month are added as they are.
            String data = "class_id=" + strClassID + "&section_id=" + strSectionID + "&student_id=" + stu_id + "&subject_id="
                          +strSubjectID+"&ac_id="+new PrefManager(getActivity()).getAc_Id()+
                          "&evaluation="+ URLEncoder.encode(eval, "UTF-8")+"&comment="+URLEncoder.encode(comm, "UTF-8")+
                          "&added_by="+new PrefManager(getActivity()).getEmp_id()+"&month="+spnMonths.getSelectedItem().toString().toLowerCase();
            // Only the API path is passed here; cc.sendPostData receives it together with the
            // body.
            String jsonStr = cc.sendPostData(url,data);
            try {
                if (jsonStr != null) {
                    JSONObject res = new JSONObject(jsonStr);
                    if (res.getString("responsecode").equals("1")) {
                        Response = "1";
                        Log.e("Finish", "Finish");
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            } catch (JSONException msg) {
                msg.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread. It reads Teacher_Id like getClassList, then follows the same
     * clear-then-insert pattern on the subjects table for the current class and section ids.
     */
    void getSubjects() {
        try {
            Jsonfunctions sh = new Jsonfunctions();
            Cursor user = Modb.rawQuery("SELECT * FROM user", null);
            if (user.getCount() != 0) {
                user.moveToFirst();
                String teacher_id = user.getString(user.getColumnIndex("Teacher_Id"));
                String url = Config.ip + "SubjectsList_api/subjectListByTeacherClassSection/class_id/" +
                        strClassID + "/section_id/" + strSectionID + "/teacher_id/" + teacher_id;
                String jsonStr = sh.makeServiceCall(url, 1);
                try {
                    if (jsonStr != null) {
                        JSONObject res = new JSONObject(jsonStr);
                        // Cleared before responsecode is checked, so an unsuccessful reply leaves
                        // no subjects. In that case subresponse is not set by this call.
                        Modb.delete("subjects", null, null);
                        if (res.getString("responsecode").equals("1")) {
                            subresponse = res.getString("responsecode");
                            JSONArray arr = res.getJSONArray("result_arr");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject e = arr.getJSONObject(i);
                                ContentValues cv = new ContentValues();
                                cv.put("Subject_Id", e.getString("subject_id"));
                                cv.put("Subject_Name", e.getString("name"));
                                Modb.insert("subjects", null, cv);
                                Log.e("Inserted Db","Subject");
                            }
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                } catch (JSONException msg) {
                    msg.printStackTrace();
                }
            }
            user.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread after a subject download. With rows, it adds the prompt and then the
     * names. With none, it adds a single blank entry so the spinner is not left without an
     * adapter.
     */
    void populateSubjects() {
        List<String> SubList = new ArrayList<String>();
        final Cursor ClassCu = Modb.rawQuery("SELECT * FROM subjects", null);
        if (ClassCu.getCount() != 0) {
            SubList.add(getResources().getString(R.string.select_subject));
            ClassCu.moveToFirst();
            do {
                SubList.add(ClassCu.getString(ClassCu.getColumnIndex("Subject_Name")));
            } while (ClassCu.moveToNext());
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, SubList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Setting a new adapter brings the spinner back to position 0, so a new class always
            // starts with no subject chosen.
            spnSubject.setAdapter(dataAdapter);
        }else {
            SubList.add("");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, SubList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSubject.setAdapter(dataAdapter);
        }
    }

    /**
     * Calls getSubjects behind a modal, non-cancelable progress dialog. It refreshes the subject
     * spinner only when the download succeeded and the fragment is still attached.
     */
    public class getSubjectsFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                getSubjects();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            authProgressDialog.dismiss();
            // isAdded() guards against touching views or resources after the fragment has been
            // detached during the download.
            if(subresponse.equals("1") && isAdded()) {
                populateSubjects();
            }
        }
    }

    /**
     * Carries one row's values to sendValues on a background thread, without a progress dialog.
     */
    private class sendMonthlyEvaluation extends AsyncTask{
        String Studid = "" , Eval = "" , Comment = "";
        public sendMonthlyEvaluation(String StudId, String StuEvaluation, String StuComment) {
            super();
            Studid = StudId;
            Eval = StuEvaluation;
            Comment = StuComment;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            sendValues(Studid , Eval , Comment);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (!isAdded()){
                return;
            }
            // On success the student list is downloaded again and rebuilt, which clears every
            // row's evaluation and comment.
            if (Response.equals("1")){
                Toast.makeText(getActivity(), getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
                new retriveMonthlyStData().execute();
            }else {
                Toast.makeText(getActivity(), getResources().getString(R.string.went_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Calls retriveStudentDetails in the background behind a modal dialog, then rebuilds the
     * student rows on the UI thread.
     */
    private class retriveMonthlyStData extends AsyncTask{
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            retriveStudentDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The dialog is always dismissed, but the rows are rebuilt only while the fragment is
            // attached.
            authProgressDialog.dismiss();
            if (isAdded()){
                populateIntoView();
            }
        }
    }

    /**
     * Calls getClassList in the background behind a modal dialog, then fills the class spinner on
     * the UI thread if the fragment is still attached.
     */
    private class GetClassAndSection extends AsyncTask {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            getClassList();
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            authProgressDialog.dismiss();
            if (isAdded()){
                populateClass();
            }
        }
    }
}
