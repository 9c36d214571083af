/*
 * Lets a teacher pick a class-section and a month, downloads that class's students and
 * co-scholastic rating questions into local SQLite tables, and shows one card per student with a
 * RatingBar per question. Data goes from the server into the ClassSection, Students and
 * ratingQuestions tables and from those tables into views. Each fetch runs in an AsyncTask whose
 * background step writes a table and whose post step rebuilds views only while the fragment is
 * still added. Marked ratings are stored in markedRating as they change. Submit turns one
 * student's rows into a JSON array, posts it and then fetches the list again. The selected IDs,
 * the student and the rating JSON live in fields that listeners set before starting the tasks that
 * read them.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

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

public class CoScholastic_fragment extends Fragment {
    /**
     * Codbh opens the local database. Codb is the one writable handle shared by the UI thread and
     * by the background step of every AsyncTask in this class.
     */
    DatabaseAdapter Codbh;
    SQLiteDatabase Codb;
    CommonClass cc;
    Spinner spnClass, spnMonths;
    Button btnGetStuInCoScholastic;
    LinearLayout llStudentListInCoScholastic, llDetails, llNoRecords;
    Typeface tfRobo = null;
    /**
     * Shared request state. strClassID and strSectionID are set by the class spinner lookup and
     * read by the fetch and post steps. strStudentId and strRatings are set by a Submit click just
     * before sendCoRatingsToServer runs. All four start empty, and the IDs become null when a
     * label has no ClassSection row.
     */
    String strClassID = "", strSectionID = "", strStudentId = "", strRatings = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.co_scholostic, container, false);
        Codbh=new DatabaseAdapter(getActivity());
        Codb=Codbh.getWritableDatabase();
        cc = new CommonClass(getActivity());

        spnClass=(Spinner)view.findViewById(R.id.spnClassInCoScholastic);
        spnMonths=(Spinner)view.findViewById(R.id.spnMonthsInCoScholastic);

        btnGetStuInCoScholastic=(Button)view.findViewById(R.id.btnGetStuInCoScholastic);
        llStudentListInCoScholastic=(LinearLayout)view.findViewById(R.id.llStudentListInCoScholastic);
        llDetails=(LinearLayout)view.findViewById(R.id.llDetailsInCoScholastic);
        llNoRecords=(LinearLayout)view.findViewById(R.id.llNoRecordsInCoScholastic);

        tfRobo = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

        // The class list is fetched only when online. Otherwise the spinner gets no adapter in
        // this view's lifetime, so getSelectedItem() returns null and both the Get button and the
        // month listener show the "Classes not updated" toast.
        if (cc.isOnline()){
            new GetClasSectionAsync().execute();
        }else{
            cc.showAlertForInternet();
        }


        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder that populateClass always puts first. Choosing it
                // hides both the list and the no-records panel and resets the month spinner to its
                // first entry. The month listener's branch for that position only restyles, so
                // nothing is fetched.
                if(spnClass.getSelectedItemPosition()==0){
                    spnClass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                    spnMonths.setSelection(0);
                }else{
                    spnClass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    String strSelectedClass=spnClass.getSelectedItem().toString();
                    if(!strSelectedClass.equals(getString(R.string.select_class))){
                        String strQuery="SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?";
                        // Entries are built as class_name + "-" + section_name in populateClass,
                        // so the whole label is matched, e.g. "5-A".
                        Cursor c=Codb.rawQuery(strQuery,new String[]{strSelectedClass});
                        // With no matching row both IDs become null. String concatenation in
                        // retrieveStudentList, retrieveRatings and postRatings then puts the
                        // literal text "null" into the URL paths and the POST body.
                        if(c.getCount()!=0){
                            c.moveToFirst();
                            strClassID=c.getString(c.getColumnIndex("class_id"));
                            strSectionID=c.getString(c.getColumnIndex("section_id"));
                        }else{
                            strClassID=null;
                            strSectionID=null;
                        }
                        c.close();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnMonths.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    // Choosing any month other than position 0 triggers a fetch after the same
                    // checks as the Get button, so the list reloads every time the month changes
                    // while a class is chosen.
                    if(spnMonths.getSelectedItemPosition()==0){
                        spnMonths.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                        ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                        ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                        ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    }else{
                        spnMonths.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                        ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                        ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo);
                        ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                        if (cc.isOnline()){
                            if (spnClass.getSelectedItem() == null){
                                Toast.makeText(getActivity(), "Classes not updated please try again later!", Toast.LENGTH_SHORT).show();
                            }else {
                                if (spnClass.getSelectedItem().toString().equals("Select Class")) {
                                    // The error is shown by rewriting the selected view's text and
                                    // colour and setting an error on it. The adapter's data and
                                    // the selection are unchanged, and the listener restyles the
                                    // view on the next selection.
                                    TextView errorText = (TextView)spnClass.getSelectedView();
                                    errorText.setError("");
                                    errorText.setTextColor(Color.RED);
                                    errorText.setText(getResources().getString(R.string.select_class));
                                }
                                else if (spnMonths.getSelectedItem().toString().equals("-- Select Month --")) {
                                    TextView errorText = (TextView)spnMonths.getSelectedView();
                                    errorText.setError("");
                                    errorText.setTextColor(Color.RED);
                                    errorText.setText(getResources().getString(R.string.select_month));
                                } else {
                                    new getStudentDataFromServer().execute();
                                }
                            }
                        }else{
                            cc.showAlertForInternet();
                        }
                    }
                }catch (Exception e){
                    Log.e("catch", e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Runs the same online and selection checks as choosing a month. This lets the current
        // class and month be reloaded without changing either spinner.
        btnGetStuInCoScholastic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()){
                    if (spnClass.getSelectedItem() == null){
                        Toast.makeText(getActivity(), "Classes not updated please try again later!", Toast.LENGTH_SHORT).show();
                    }else {
                        if (spnClass.getSelectedItem().toString().equals("Select Class")) {
                            TextView errorText = (TextView)spnClass.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.select_class));
                        }
                        else if (spnMonths.getSelectedItem().toString().equals("-- Select Month --")) {
                            TextView errorText = (TextView)spnMonths.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.select_month));
                        } else {
                            new getStudentDataFromServer().execute();
                        }
                    }
                }else{
                    cc.showAlertForInternet();
                }
            }
        });
        return view;
    }

    /**
     * Downloads the teacher's class-sections and then fills the class spinner. The dialog is
     * indeterminate and not cancelable, so input is blocked until onPostExecute dismisses it.
     */
    private class GetClasSectionAsync extends AsyncTask{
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
            // populateClass calls getString and getActivity, which need an attached fragment. If
            // the fragment was removed in the meantime, the table is still refreshed but no
            // adapter is set.
            if (isAdded()) {
                populateClass();
            }
        }
    }

    /**
     * Reloads the student and question tables for the current class, section and month, then
     * rebuilds the cards from them.
     */
    private class getStudentDataFromServer extends AsyncTask{
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The two requests run one after the other on the same background thread.
            // retrieveStudentList also reads both spinners from this thread to build its URL and
            // the class and section columns.
            retrieveStudentList();
            retrieveRatings();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            authProgressDialog.dismiss();
            if (isAdded()) {
                // populateData reads both tables, so it must run after both requests. A request
                // that returns null leaves its table as it was, while a parsed reply whose
                // responsecode is not "1" leaves it empty.
                populateData();
            }
        }
    }

    /**
     * After posting, the list is fetched again, if the fragment is still added, so the rows
     * reflect the cleared markedRating.
     */
    private class sendCoRatingsToServer extends AsyncTask{
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Reads strStudentId and strRatings, which a Submit click and populateCoRatingJson set
            // before this task was started.
            postRatings();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            authProgressDialog.dismiss();
            if (isAdded()) {
                // The reload runs after every post, accepted or not. If the server rejects a post,
                // that student's ratings stay in markedRating and are restored onto the rebuilt
                // bars.
                new getStudentDataFromServer().execute();
            }
        }
    }

    /**
     * The placeholder always sits at position 0, and the listeners treat that position as nothing
     * chosen. The other entries follow the table's row order. Setting the adapter selects position
     * 0, which fires the class listener's reset branch.
     */
    private void populateClass() {
        List<String> spinnerArray =  new ArrayList<String>();
        spinnerArray.add(getString(R.string.select_class));
        String str_cls="SELECT * FROM ClassSection";
        Cursor c = Codb.rawQuery(str_cls, null);
        // With an empty ClassSection table the spinner holds only the placeholder.
        if (c.getCount() != 0) {
            c.moveToFirst();
            do {
                spinnerArray.add(c.getString(c.getColumnIndex("class_name")) + "-" + c.getString(c.getColumnIndex("section_name")));
            } while (c.moveToNext());
        }
        c.close();
        ArrayAdapter<String> categoryaArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
        categoryaArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnClass.setAdapter(categoryaArrayAdapter);
    }

    private void retrieveStudentList() {
        try {
            Jsonfunctions ob = new Jsonfunctions();
            // Path segments are the two IDs, the month entry in lower case (an entry "March" is
            // sent as "march") and the value of getAc_Id(). postRatings later sends the month in
            // the same lower-cased form.
            String url = Config.ip + "Curriculum_api/studentsListForCoScholastic/class_id/" + strClassID + "/section_id/" + strSectionID + "/month/"+spnMonths.getSelectedItem().toString().toLowerCase() + "/ac_id/" + new PrefManager(getContext()).getAc_Id();
            String jsonStr=ob.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The table is cleared only after the reply parses as a JSON object, so a null
                    // reply or invalid JSON keeps the previous students. A parsed reply whose
                    // responsecode is not "1" leaves the table empty, and populateData then shows
                    // the no-records panel.
                    Codb.delete("Students", null, null);
                    String responseCode = jsonObj.getString("responsecode");
                    if (responseCode.equals("1")) {
                        JSONArray resultArr = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < resultArr.length(); i++) {
                            JSONObject jsonobject = resultArr.getJSONObject(i);
                            ContentValues ins = new ContentValues();
                            ins.put("Stu_Id", jsonobject.getString("student_id"));
                            ins.put("Stu_Name", jsonobject.getString("name"));
                            ins.put("Parent_Id", jsonobject.getString("parent_id"));
                            // The class and section columns come from the spinner label split on
                            // "-", taking index 0 and 1. For example, "5-A" gives "5" and "A".
                            ins.put("class_name", spnClass.getSelectedItem().toString().split("-")[0]);
                            ins.put("section_name", spnClass.getSelectedItem().toString().split("-")[1]);
                            ins.put("image", jsonobject.getString("photo"));
                            Codb.insert("Students", null, ins);
                        }
                    }
                }catch (JSONException e) {
                    // A missing key in any entry ends the loop here. Rows inserted before it
                    // remain, so the table can hold part of the list.
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void retrieveRatings() {
        try {
            Jsonfunctions ob = new Jsonfunctions();
            // The questions depend only on class and section, not on the month, and the
            // evaluation_for segment is fixed.
            String url = Config.ip + "Curriculum_api/ratingQuestions/class_id/" + strClassID + "/section_id/" + strSectionID + "/evaluation_for/2";
            String jsonStr=ob.makeServiceCall(url, 1);
            Log.e("GetRating", Config.ip + "Curriculum_api/ratingQuestions/class_id/" + strClassID + "/section_id/" + strSectionID + "/evaluation_for/2");
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Same clearing rule as retrieveStudentList. Each entry's "_id" becomes
                    // topic_id, the key that markedRating rows are matched on in populateData.
                    Codb.delete("ratingQuestions", null, null);
                    String responseCode = jsonObj.getString("responsecode");
                    if (responseCode.equals("1")) {
                        JSONArray resultArr = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < resultArr.length(); i++) {
                            JSONObject jsonobject = resultArr.getJSONObject(i);
                            ContentValues ins = new ContentValues();
                            ins.put("topic_id", jsonobject.getString("_id"));
                            ins.put("topic_name", jsonobject.getString("topic_name"));
                            Codb.insert("ratingQuestions", null, ins);
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds every student card from the Students table and nests one rating row per
     * ratingQuestions row inside each card. Every student gets the same questions, and each bar is
     * keyed by the pair of student id and topic id. It must run on the UI thread after both tables
     * are written.
     */
    private void populateData(){
        llStudentListInCoScholastic.removeAllViews();
        String strStudentQuery="SELECT * FROM Students";
        Cursor cStudentCursor=Codb.rawQuery(strStudentQuery,null);
        if(cStudentCursor.getCount()!=0){
            cStudentCursor.moveToFirst();
            do{
                View v=getActivity().getLayoutInflater().inflate(R.layout.item_co_scholastic,null);

                final CircleImageView imgStudent=v.findViewById(R.id.imgStudentImageInCoScholastic);
                TextView lblStudentName=v.findViewById(R.id.lblStudenNameInCoScholastic);
                TextView lblStudentClass=v.findViewById(R.id.lblStudentClassInCoScholastic);
                TextView lblStudentSection=v.findViewById(R.id.lblStudentSectionInCoScholastic);
                final LinearLayout llCoRatingsHolder=v.findViewById(R.id.llCoRatingsHolder);
                Button btnSubmit=v.findViewById(R.id.btnSubmitInCoScholastic);

                final String stu_id=cStudentCursor.getString(cStudentCursor.getColumnIndex("Stu_Id"));

                lblStudentName.setText(cStudentCursor.getString(cStudentCursor.getColumnIndex("Stu_Name")));
                lblStudentClass.setText(String.format("%s", cStudentCursor.getString(cStudentCursor.getColumnIndex("class_name"))));
                lblStudentSection.setText(String.format("%s", cStudentCursor.getString(cStudentCursor.getColumnIndex("section_name"))));
                // The image column holds a value appended to Config.studentimage. The placeholder
                // image shows until Picasso finishes loading or when loading fails.
                Picasso.get().load(Config.studentimage + cStudentCursor.getString(cStudentCursor.getColumnIndex("image"))).placeholder(R.mipmap.new_student_profile).into(imgStudent);

                String strQuestionQuery="SELECT * FROM ratingQuestions";
                Cursor cQuestions=Codb.rawQuery(strQuestionQuery,null);
                if (cQuestions.getCount()!=0){
                    llCoRatingsHolder.removeAllViews();
                    cQuestions.moveToFirst();
                    do{
                        View v1=getActivity().getLayoutInflater().inflate(R.layout.item_scholastic_child_for_rating,null);
                        final RatingBar rbRatings=(RatingBar)v1.findViewById(R.id.rbRatings);
                        final TextView lblTopicName=(TextView)v1.findViewById(R.id.lblTopicName);
                        lblTopicName.setText(cQuestions.getString(cQuestions.getColumnIndex("topic_name")));

                        final String question_id=cQuestions.getString(cQuestions.getColumnIndex("topic_id"));

                        // A one-element array lets the anonymous listener store the latest rating,
                        // because captured locals must be effectively final.
                        final float[] rbRating = {0};

                        // Restore the rating already marked for this topic and student
                        String strRatingQuery="SELECT * FROM markedRating WHERE student_id=? AND topic_id=?";
                        Cursor cTemp=Codb.rawQuery(strRatingQuery,new String[]{stu_id,question_id});
                        if(cTemp.getCount()!=0){
                            cTemp.moveToFirst();
                            // The stored rating is applied before the listener is attached, so
                            // restoring it does not write it back to markedRating. The rate column
                            // holds text such as "3.5", which is parsed back to a float.
                            rbRatings.setRating(Float.valueOf(cTemp.getString(cTemp.getColumnIndex("rate"))));
                        }
                        cTemp.close();


                        rbRatings.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                rbRating[0] =rating;
                                // A rating of 0 is ignored, so clearing a bar does not remove a
                                // rating stored earlier for that topic.
                                if (rbRating[0] !=0){
                                    ContentValues cvStudent=new ContentValues();
                                    cvStudent.put("topic_id",question_id);
                                    cvStudent.put("topic_name",lblTopicName.getText().toString());
                                    cvStudent.put("rate",String.valueOf(rbRating[0]));
                                    cvStudent.put("student_id",stu_id);

                                    String strGetStudents="SELECT * FROM markedRating WHERE topic_id=? AND student_id=?";
                                    Cursor c=Codb.rawQuery(strGetStudents,new String[]{question_id,stu_id});
                                    // Upsert keyed by topic_id and student_id: insert when no row
                                    // exists, otherwise update. Because every write in this class
                                    // goes through here, each pair keeps at most one row.
                                    if(c.getCount()==0){
                                        Codb.insert("markedRating",null,cvStudent);
                                    }else{
                                        Codb.update("markedRating",cvStudent,"topic_id=? AND student_id=?",new String[]{question_id,stu_id});
                                    }
                                    c.close();
                                }
                            }
                        });

                        llCoRatingsHolder.addView(v1);
                    }while(cQuestions.moveToNext());
                }
                cQuestions.close();

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String strQuestions="SELECT * FROM ratingQuestions";
                        Cursor cTotalQuestions=Codb.rawQuery(strQuestions,null);

                        String strMarkedQuestions="SELECT * FROM markedRating WHERE student_id=?";
                        Cursor cMarkedQuestions=Codb.rawQuery(strMarkedQuestions,new String[]{stu_id});

                        Log.e("Question",String.valueOf(cTotalQuestions.getCount()));
                        Log.e("MarkedQuestion",String.valueOf(cMarkedQuestions.getCount()));

                        // Completeness is judged by row counts only. With 5 questions the post
                        // goes ahead when this student has 5 markedRating rows; any other count
                        // shows the toast instead.
                        if(cTotalQuestions.getCount()==cMarkedQuestions.getCount()){
                            // The student id goes into the shared field that postRatings reads,
                            // and that method also uses it to delete the rows after a successful
                            // post.
                            strStudentId=stu_id;
                            populateCoRatingJson(strStudentId);
                        }else{
                            Toast.makeText(getActivity(),"Some questions not rated, Please check",Toast.LENGTH_SHORT).show();
                        }
                        cMarkedQuestions.close();
                        cTotalQuestions.close();
                    }
                });

                llStudentListInCoScholastic.addView(v);
            }while (cStudentCursor.moveToNext());
            cStudentCursor.close();

            // The details panel is shown only when at least one student row exists.
            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
        }else{
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);
            cStudentCursor.close();
        }
    }

    /**
     * Turns one student's markedRating rows into a JSON array such as
     * [{"topic_id":"7","topic":"Art","rating":"3.0"}] and stores it in strRatings, then starts the
     * post. A rating set to 3 is stored as "3.0" by String.valueOf(float). When the student has no
     * rows, nothing is sent.
     */
    private void populateCoRatingJson(String stu_id){
        try{
            String strSelectRatedStudents="SELECT * FROM markedRating WHERE student_id=?";
            Cursor cRatings=Codb.rawQuery(strSelectRatedStudents,new String[]{stu_id});
            if(cRatings.getCount()!=0){
                cRatings.moveToFirst();
                JSONArray ja=new JSONArray();
                do{
                    String topic_id=cRatings.getString(cRatings.getColumnIndex("topic_id"));
                    String topic_name=cRatings.getString(cRatings.getColumnIndex("topic_name"));
                    String rating=cRatings.getString(cRatings.getColumnIndex("rate"));

                    JSONObject jo=new JSONObject();
                    jo.put("topic_id",topic_id);
                    jo.put("topic",topic_name);
                    jo.put("rating",rating);

                    ja.put(jo);
                }while(cRatings.moveToNext());
                // The array is passed through a field rather than as a task argument, and
                // postRatings reads it on the background thread.
                strRatings=ja.toString();

                new sendCoRatingsToServer().execute();
            }
            cRatings.close();
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    private void postRatings(){
        try {
            // Form-encoded body in which only the ratings JSON is URL-encoded and the other values
            // are added as they are. The month is lower-cased the same way as in the list request,
            // so both requests use the same month value.
            String postParamerter="class_id="+strClassID+"&section_id="+strSectionID+"&student_id="+strStudentId+"&ac_id=" + new PrefManager(getContext()).getAc_Id()+"&ratings="+ URLEncoder.encode(strRatings, "UTF-8")+"&added_by="+new PrefManager(getContext()).getEmp_id()+"&month="+spnMonths.getSelectedItem().toString().toLowerCase();
            String jsonStr=cc.sendPostData("Curriculum_api/addCoScholasticEvaluation",postParamerter);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String responseCode = jsonObj.getString("responsecode");
                    if (responseCode.equals("1")) {
                        // On success this clears markedRating only for the student just
                        // submitted. Other rows on screen keep their stored values.
                        Codb.delete("markedRating","student_id=?",new String[]{strStudentId});
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the class-sections for the Teacher_Id in the first row of the user table and
     * replaces ClassSection with them. It runs on GetClasSectionAsync's background thread. With no
     * user row no request is made and the table keeps its old contents.
     */
    public void getClassList(){
        Jsonfunctions ob = new Jsonfunctions();
        Cursor userCursor = Codb.rawQuery("SELECT * FROM user", null);
        if (userCursor.getCount() != 0) {
            userCursor.moveToFirst();
            String url = Config.ip+"Classes_api/classSectionByTeacher/teacher_id/"+userCursor.getString(userCursor.getColumnIndex("Teacher_Id"));
            Log.e("URL",url);
            String jsonStr=ob.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Cleared only after the reply parses, so a null reply keeps the previous
                    // list. A JSONException is printed, and any rows inserted before it remain.
                    Codb.delete("ClassSection", null, null);
                    String responseCode = jsonObj.getString("responsecode");
                    if (responseCode.equals("1")) {
                        JSONArray resultArr = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < resultArr.length(); i++) {
                            JSONObject jsonobject = resultArr.getJSONObject(i);
                            ContentValues ins = new ContentValues();
                            ins.put("section_id", jsonobject.getString("section_id"));
                            ins.put("section_name", jsonobject.getString("section_name"));
                            ins.put("class_id", jsonobject.getString("class_id"));
                            ins.put("class_name", jsonobject.getString("class_name"));
                            Codb.insert("ClassSection", null, ins);
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        userCursor.close();
    }
}
