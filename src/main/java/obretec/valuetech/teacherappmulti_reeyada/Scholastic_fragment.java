/*
 * Lets a teacher rate each student of a chosen class-section, subject and month against a list of
 * topics from the server. Every server response is cached in a local SQLite table, and the screen
 * is built from those tables. Control runs as a chain of AsyncTasks: the class list is fetched
 * when the view is created, choosing a class fetches its subjects, and choosing a month or
 * pressing the button fetches both the students and the rating topics before the student cards are
 * rebuilt. The spinner listeners store the chosen ids in fields that the background methods read
 * to build their URLs, so a class must be resolved before subjects are requested and a subject
 * before students are. Each rating change is written straight to markedRating, and a card's submit
 * button sends that student's rows as JSON, clears them on success and then reloads the list.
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

public class Scholastic_fragment extends Fragment {
    /**
     * Loaded once in onCreateView from a font asset, then applied by every spinner listener to the
     * item the spinner shows.
     */
    Typeface tfRobo = null;
    /**
     * State shared between the UI thread and the background methods. The class listener sets the
     * class and section ids, which are null when the label matches no ClassSection row. The
     * subject listener sets the subject id. The submit button sets the student id, and
     * populateRatingJson sets the ratings JSON. getSubjects, getStudentList, getRatings and
     * postRatings put these values into URLs and post bodies as they stand.
     */
    String strClassID = "", strSectionID = "", strSubjectID = "", strStudentId = "", strRatings = "";
    Spinner spnClass, spnSubject, spnMonths;
    Button btnGetStudents;
    LinearLayout llDetails, llNoRecords, llStudentHolder;
    CommonClass cc;
    SQLiteDatabase db;
    DatabaseAdapter dbh;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.scholastic, container, false);

        // The database opened here is used by every query and write in the fragment. onResume
        // opens it again only if it has been closed.
        dbh = new DatabaseAdapter(getActivity());
        db = dbh.getWritableDatabase();
        cc = new CommonClass(getActivity());

        spnClass = (Spinner) rootView.findViewById(R.id.spnClassInScholastic);
        spnSubject = (Spinner) rootView.findViewById(R.id.spnSubjectInScholastic);
        spnMonths = (Spinner) rootView.findViewById(R.id.spnMonthsInScholastic);
        llDetails = (LinearLayout) rootView.findViewById(R.id.llDetailsInScholastic);
        llNoRecords = (LinearLayout) rootView.findViewById(R.id.llNoRecordsInScholastic);
        btnGetStudents = (Button) rootView.findViewById(R.id.btnGetStuInScholastic);
        llStudentHolder = (LinearLayout) rootView.findViewById(R.id.llStudentListInScholastic);

        // Classes are requested only here, once per view. When offline, the class spinner never
        // gets an adapter, so its getSelectedItem() returns null; the month listener and the
        // button check for that and show a toast.
        if(cc.isOnline())
            new getClassesFromServer().execute();
        else
            cc.showAlertForInternet();

        tfRobo = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Product Sans Regular.ttf");

        // Setting an adapter on a spinner selects position 0, so this listener also runs right
        // after populateClass, on the placeholder entry.
        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (spnClass.getSelectedItemPosition() == 0) {
                    // getChildAt(0) on the spinner is the view showing the current item, which is
                    // a TextView from android.R.layout.simple_spinner_item, so the casts below
                    // hold for that layout.
                    spnClass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) arg0.getChildAt(0)).setTextSize(18);
                    ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    // Going back to the placeholder hides both the student list and the no-records
                    // panel. It also moves the subject spinner to its first entry, so an earlier
                    // subject no longer looks selected.
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);
                    spnSubject.setSelection(0);
                } else {
                    spnClass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) arg0.getChildAt(0)).setTextSize(18);
                    ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    // Position 0 is always the select_class placeholder added by populateClass, so
                    // this check only matters if a class label has the same text as the
                    // placeholder.
                    String selected = spnClass.getSelectedItem().toString();
                    if (!selected.equals(getString(R.string.select_class))) {
                        // The label has the form class_name-section_name, as built in
                        // populateClass, so the whole label is matched.
                        Cursor cursorClass = db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?", new String[]{selected});
                        // Only the first matching row is used. If two class-section pairs produce
                        // the same label, the first one in the table wins.
                        if (cursorClass.getCount() != 0) {
                            cursorClass.moveToFirst();
                            strClassID = cursorClass.getString(cursorClass.getColumnIndex("class_id"));
                            strSectionID = cursorClass.getString(cursorClass.getColumnIndex("section_id"));
                        } else {
                            // With no matching row, both ids become null, and the subject request
                            // below still runs with them.
                            strClassID = null;
                            strSectionID = null;
                        }
                        cursorClass.close();
                    }
                    // Each real class selection requests subjects again. getSubjects replaces the
                    // subjects table, and populateSubjects gives the subject spinner a new
                    // adapter, which resets it to position 0.
                    if(cc.isOnline())
                        new getSubjectsFromServer().execute();
                    else
                        cc.showAlertForInternet();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The subject listener only resolves strSubjectID. It starts no request; the month
        // listener or the button does that.
        spnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 is either the Select Subject placeholder or the single empty entry
                // that populateSubjects adds when no subjects were loaded. Both are treated as no
                // subject.
                if (spnSubject.getSelectedItemPosition() == 0) {
                    spnSubject.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) arg0.getChildAt(0)).setTextSize(18);
                    ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    // Resetting the month to its first entry means a new month must be picked, or
                    // the button pressed, before students are loaded for this subject.
                    spnMonths.setSelection(0);
                } else {
                    spnSubject.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) arg0.getChildAt(0)).setTextSize(18);
                    ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo);
                    ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // The subject id is found by display name. If no row matches, strSubjectID
                    // keeps its previous value. If names repeat, the first row wins.
                    Cursor cursorSubject = db.rawQuery("SELECT * FROM subjects WHERE Subject_Name=?", new String[]{spnSubject.getSelectedItem().toString()});
                    if (cursorSubject.getCount() != 0) {
                        cursorSubject.moveToFirst();
                        strSubjectID = cursorSubject.getString(cursorSubject.getColumnIndex("Subject_Id"));
                    }
                    cursorSubject.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Picking a real month fetches the students right away, after the same checks the button
        // makes: classes loaded, a class chosen, a subject chosen and a month chosen.
        spnMonths.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    // Position 0 only restyles the spinner. The placeholder month never triggers a
                    // request.
                    if (spnMonths.getSelectedItemPosition() == 0) {
                        spnMonths.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                        ((TextView) arg0.getChildAt(0)).setTextSize(18);
                        ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo);
                        ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    } else {
                        spnMonths.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                        ((TextView) arg0.getChildAt(0)).setTextSize(18);
                        ((TextView) arg0.getChildAt(0)).setTypeface(tfRobo);
                        ((TextView) arg0.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                        if (cc.isOnline()) {
                            // A null selected item means the class spinner has no adapter yet,
                            // because the class request never ran or has not finished.
                            if(spnClass.getSelectedItem() != null) {
                                if (!spnClass.getSelectedItem().toString().equals(getString(R.string.select_class))) {
                                    // Compared with the literal placeholder added in
                                    // populateSubjects, not with a string resource. When no
                                    // subjects were loaded, the only entry is an empty string,
                                    // which is treated the same way.
                                    if (spnSubject.getSelectedItem() == null) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.select_subject), Toast.LENGTH_SHORT).show();
                                    } else if (spnSubject.getSelectedItem().toString().equals("Select Subject") || spnSubject.getSelectedItem().toString().isEmpty()) {
                                        // The error shows only on the displayed item view.
                                        // setError with an empty string shows the error icon, and
                                        // the text is replaced by a red prompt. The adapter data
                                        // and the selected position stay the same, so a later
                                        // valid selection restores the normal text.
                                        TextView errorText = (TextView) spnSubject.getSelectedView();
                                        errorText.setError("");
                                        errorText.setTextColor(Color.RED);
                                        errorText.setText(getResources().getString(R.string.select_subject));
                                    } else {
                                        // The month placeholder is matched by its literal text.
                                        // The first entry of the month spinner needs exactly this
                                        // text for the prompt to appear instead of a request.
                                        if (spnMonths.getSelectedItem().toString().equals("-- Select Month --")) {
                                            TextView errorText = (TextView) spnMonths.getSelectedView();
                                            errorText.setError("");
                                            errorText.setTextColor(Color.RED);
                                            errorText.setText(getResources().getString(R.string.select_month));
                                        } else
                                            new getStudentListFromServer().execute();
                                    }
                                } else {
                                    TextView errorText = (TextView) spnClass.getSelectedView();
                                    errorText.setError("");
                                    errorText.setTextColor(Color.RED);
                                    errorText.setText(getResources().getString(R.string.select_class));
                                }
                            }
                            else {
                                Toast.makeText(getActivity(), "Classes not updated please try again later!", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                            cc.showAlertForInternet();
                    }
                } catch (Exception e) {
                    Log.e("catch", e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Repeats the month listener's checks so that the same class, subject and month can be
        // loaded again without changing a spinner.
        btnGetStudents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cc.isOnline()) {
                    if(spnClass.getSelectedItem() != null)
                    {
                        if (!spnClass.getSelectedItem().toString().equals(getString(R.string.select_class))) {
                            if (spnSubject.getSelectedItem() == null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.select_subject), Toast.LENGTH_SHORT).show();
                            } else if (spnSubject.getSelectedItem().toString().equals("Select Subject") || spnSubject.getSelectedItem().toString().isEmpty()) {
                                TextView errorText = (TextView) spnSubject.getSelectedView();
                                errorText.setError("");
                                errorText.setTextColor(Color.RED);
                                errorText.setText(getResources().getString(R.string.select_subject));
                            } else {
                                if (spnMonths.getSelectedItem().toString().equals("-- Select Month --")) {
                                    TextView errorText = (TextView) spnMonths.getSelectedView();
                                    errorText.setError("");
                                    errorText.setTextColor(Color.RED);
                                    errorText.setText(getResources().getString(R.string.select_month));
                                } else {
                                    new getStudentListFromServer().execute();
                                }
                            }
                        } else {
                            TextView errorText = (TextView) spnClass.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.select_class));
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Classes not updated please try again later!", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    cc.showAlertForInternet();
            }
        });
        return rootView;
    }

    /**
     * Rebuilds the student cards from the Students table: one card per row, and on each card one
     * rating bar per ratingQuestions row, filled in from markedRating. It runs on the UI thread
     * after getStudentList and getRatings have refilled both tables. An empty Students table shows
     * the no-records panel instead.
     */
    private void populateList() {
        // Cards from an earlier load are removed first. Otherwise each reload would add a second
        // set of cards.
        llStudentHolder.removeAllViews();
        Cursor cursor = db.rawQuery("SELECT * FROM Students", null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Inflating with a null parent drops the layout parameters of the item's root. The
                // card gets the holder's default parameters when it is added at the end of the
                // loop.
                View view = getActivity().getLayoutInflater().inflate(R.layout.item_scholastic, null);
                CircleImageView imgStudent = (CircleImageView) view.findViewById(R.id.imgStudentImageInScholastic);
                TextView lblStudentName = (TextView) view.findViewById(R.id.lblStudenNameInScholastic);
                TextView lblStudentClass = (TextView) view.findViewById(R.id.lblStudentClassInScholastic);
                TextView lblStudentSection = (TextView) view.findViewById(R.id.lblStudentSectionInScholastic);
                LinearLayout llRatings = (LinearLayout) view.findViewById(R.id.llRatingsHolder);
                Button btnSubmit = (Button) view.findViewById(R.id.btnSubmitInScholastic);

                // Final so the rating and submit listeners created below can keep using this
                // card's student id after the cursor has moved on.
                final String stu_id = cursor.getString(cursor.getColumnIndex("Stu_Id"));
                lblStudentName.setText(cursor.getString(cursor.getColumnIndex("Stu_Name")));
                lblStudentClass.setText(String.format("%s", cursor.getString(cursor.getColumnIndex("class_name"))));
                lblStudentSection.setText(String.format("%s", cursor.getString(cursor.getColumnIndex("section_name"))));
                // The image URL is Config.studentimage followed by the stored photo value. Picasso
                // loads it off the UI thread and shows the placeholder until it arrives.
                Picasso.get().load(Config.studentimage+cursor.getString(cursor.getColumnIndex("image"))).placeholder(R.mipmap.new_student_profile).into(imgStudent);

                // The same question list is read again for every student, so each card gets a
                // rating bar for every topic.
                Cursor cursorQuestions = db.rawQuery("SELECT * FROM ratingQuestions",null);
                if(cursorQuestions.getCount() != 0) {
                    // Removes any children in the ratings holder before the bars for this card are
                    // added.
                    llRatings.removeAllViews();
                    cursorQuestions.moveToFirst();
                    do {
                            View childView = getActivity().getLayoutInflater().inflate(R.layout.item_scholastic_child_for_rating,null);
                            RatingBar rb = (RatingBar) childView.findViewById(R.id.rbRatings);
                            final TextView lblTopicName = (TextView) childView.findViewById(R.id.lblTopicName);
                        lblTopicName.setText(cursorQuestions.getString(cursorQuestions.getColumnIndex("topic_name")));

                        final String question_id = cursorQuestions.getString(cursorQuestions.getColumnIndex("topic_id"));
                            // A one-element array lets the anonymous listener store the latest
                            // rating, because locals captured by an inner class must be final.
                            final float[] rbRating = {0};

                        // Restores a rating saved earlier for this student and topic. Ratings
                        // therefore survive a reload until a successful submit deletes them.
                        Cursor cursorMarked = db.rawQuery("SELECT * FROM markedRating WHERE student_id=? AND topic_id=?", new String[]{stu_id, question_id});
                        if(cursorMarked.getCount() != 0)
                        {
                            cursorMarked.moveToFirst();
                            // The rate column holds the float as text, for example "3.5", as
                            // written by the listener below, so it is parsed back here.
                            rb.setRating(Float.parseFloat(cursorMarked.getString(cursorMarked.getColumnIndex("rate"))));
                        }
                        cursorMarked.close();

                        // The listener is attached after the stored rating has been set, so
                        // restoring a value does not write it back to the table.
                        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                                rbRating[0] = v;
                                // A rating of zero is not written, so any row already stored for
                                // this topic keeps its earlier value.
                                if(rbRating[0] != 0)
                                {
                                    ContentValues cv = new ContentValues();
                                    cv.put("topic_id",question_id);
                                    cv.put("topic_name",lblTopicName.getText().toString());
                                    cv.put("rate",String.valueOf(rbRating[0]));
                                    cv.put("student_id",stu_id);
                                    // Acts as an upsert keyed on topic and student. It inserts the
                                    // first rating for a pair and updates the row on later
                                    // changes, so each student has at most one row per topic from
                                    // this code.
                                    Cursor cursor = db.rawQuery("SELECT * FROM markedRating WHERE topic_id=? AND student_id=?", new String[]{question_id, stu_id});
                                    if(cursor.getCount() == 0)
                                        db.insert("markedRating",null,cv);
                                    else
                                        db.update("markedRating",cv, "topic_id=? AND student_id=?", new String[]{question_id, stu_id});
                                    cursor.close();
                                }
                            }
                        });
                        llRatings.addView(childView);
                    }while (cursorQuestions.moveToNext());
                }
                cursorQuestions.close();

                // A student's ratings are sent only when the number of stored rows for that
                // student equals the number of questions. For example, 5 questions with 4 rated
                // shows the toast and sends nothing.
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Cursor cursorQuestions = db.rawQuery("SELECT * FROM ratingQuestions",null);
                        Cursor cursorMarked = db.rawQuery("SELECT * FROM markedRating WHERE student_id=?", new String[]{stu_id});
                        Log.e("Question",String.valueOf(cursorQuestions.getCount()));
                        Log.e("MarkedQuestion",String.valueOf(cursorMarked.getCount()));
                        if(cursorQuestions.getCount() == cursorMarked.getCount()) {
                            // Stored in the field because postRatings reads it on the background
                            // thread, both for the request and for clearing that student's rows
                            // afterwards.
                            strStudentId = stu_id;
                            populateRatingJson(strStudentId);
                        }
                        else
                            Toast.makeText(getActivity(), "Some questions not rated, Please check", Toast.LENGTH_SHORT).show();
                        cursorMarked.close();
                        cursorQuestions.close();
                    }
                });
                llStudentHolder.addView(view);
            } while (cursor.moveToNext());
            // The cursor is closed only after the last card is built, because every iteration
            // reads from it.
            cursor.close();
            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
        } else {
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);
            cursor.close();
        }
    }

    /**
     * Turns every markedRating row of one student into a JSON array such as
     * [{"topic_id":"7","topic":"Reading","rating":"4.0"}]. It then starts the upload. If the
     * student has no rows, nothing is sent.
     */
    private void populateRatingJson(String student_id)
    {
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM markedRating WHERE student_id=?", new String[]{student_id});
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                JSONArray jsonArray = new JSONArray();
                do {
                    String topic_id = cursor.getString(cursor.getColumnIndex("topic_id"));
                    String topic_name = cursor.getString(cursor.getColumnIndex("topic_name"));
                    String rate = cursor.getString(cursor.getColumnIndex("rate"));
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("topic_id", topic_id);
                    jsonObject.put("topic", topic_name);
                    jsonObject.put("rating", rate);
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
                // Kept in a field because sendRatingsToServer takes no parameters, and postRatings
                // reads the array from here.
                strRatings = jsonArray.toString();
                new sendRatingsToServer().execute();
            }
            cursor.close();
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the background thread of sendRatingsToServer. It builds a form-style body of
     * key=value pairs joined by &, where only the ratings JSON is URL-encoded. The month is the
     * spinner label in lower case, so a label such as March is sent as march.
     */
    void postRatings()
    {
        try{
            String responsejson = cc.sendPostData("Curriculum_api/addScholasticEvaluation", "class_id="+strClassID+"" +
                    "&section_id="+strSectionID+"&subject_id="+strSubjectID+"&student_id="+strStudentId+"" +
                    "&ratings="+ URLEncoder.encode(strRatings,"UTF-8")+"&ac_id="+new PrefManager(getActivity()).getAc_Id()+"" +
                    "&added_by="+new PrefManager(getActivity()).getEmp_id()+"&month="+spnMonths.getSelectedItem().toString().toLowerCase());
            Log.e("json", responsejson);
            // If the response is null or the response code is not "1", the student's rows stay in
            // markedRating, so the ratings are still there to send again. The reload that follows
            // runs either way.
            if (responsejson != null) {
                try {
                    JSONObject jobj = new JSONObject(responsejson);
                    if(jobj.getString("responsecode").equals("1")){
                        // On success this clears markedRating only for the student just
                        // submitted. The reload that follows then shows that student's rating
                        // bars empty.
                        db.delete("markedRating","student_id=?",new String[]{strStudentId});
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the rating topics for the chosen class and section and replaces the ratingQuestions
     * table. Runs on the background thread after getStudentList.
     */
    void getRatings()
    {
        try{
            Jsonfunctions obj_json = new Jsonfunctions();
            // The path carries the ids as segments. The evaluation_for value is fixed in the URL.
            String url = Config.ip+"Curriculum_api/ratingQuestions/class_id/"+strClassID+"/section_id/"+strSectionID+"/evaluation_for/1";
            String responsejson = obj_json.makeServiceCall(url,1);
            Log.e("GetRating",Config.ip+"Curriculum_api/ratingQuestions/class_id/"+strClassID+"/section_id/"+strSectionID+"/evaluation_for/1");
            if (responsejson != null) {
                try {
                    JSONObject jobj = new JSONObject(responsejson);
                    // The old questions are deleted once the response parses as JSON, before the
                    // response code is checked. A reply whose code is not "1" therefore leaves the
                    // table empty, and the cards get no rating bars. A null or unparsable reply
                    // leaves the old questions in place.
                    db.delete("ratingQuestions", null, null);
                    if(jobj.getString("responsecode").equals("1"))
                    {
                        JSONArray jarr = jobj.getJSONArray("result_arr");
                        for(int i=0; i < jarr.length(); i++)
                        {
                            JSONObject jobjRate = jarr.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("topic_id",jobjRate.getString("_id"));
                            cv.put("topic_name", jobjRate.getString("topic_name"));
                            db.insert("ratingQuestions",null,cv);
                        }
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a blocking dialog, then refills the Students and ratingQuestions tables one after the
     * other on a background thread. Only after both are done does it rebuild the cards, so
     * populateList never sees one table updated and the other not.
     */
    public class getStudentListFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so the screen cannot be used until
            // onPostExecute dismisses it.
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getStudentList();
                getRatings();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before the attachment check. The cards are rebuilt only
            // while the fragment is still attached, because populateList uses getActivity().
            authProgressDialog.dismiss();
            if(isAdded())
                populateList();
        }
    }

    /**
     * Fetches the students for the chosen class, section, month, subject and ac_id from
     * PrefManager, and replaces the Students table. Runs on the background thread before
     * getRatings.
     */
    void getStudentList()
    {
        try{
            Jsonfunctions obj_json = new Jsonfunctions();
            // The month segment is the lower-cased spinner label, in the same form postRatings
            // sends.
            String responsejson = obj_json.makeServiceCall(Config.ip+"Curriculum_api/studentsListForScholastic/class_id/"+strClassID+"/section_id/"+strSectionID+"/month/"+spnMonths.getSelectedItem().toString().toLowerCase()+"/subject_id/"+strSubjectID+"/ac_id/"+new PrefManager(getContext()).getAc_Id(),1);
            if (responsejson != null) {
                try {
                    JSONObject jobj = new JSONObject(responsejson);
                    // As in getRatings, the old rows are deleted once the JSON parses, whatever
                    // the response code. A reply whose code is not "1" ends with an empty table,
                    // and the no-records panel is shown.
                    db.delete("Students",null,null);
                    if(jobj.getString("responsecode").equals("1"))
                    {
                        JSONArray jarr = jobj.getJSONArray("result_arr");
                        for(int i=0; i < jarr.length(); i++)
                        {
                            JSONObject jobjStu = jarr.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            // Parent_Id is stored but not read anywhere in this fragment.
                            cv.put("Stu_Id", jobjStu.getString("student_id"));
                            cv.put("Stu_Name",jobjStu.getString("name"));
                            cv.put("Parent_Id",jobjStu.getString("parent_id"));
                            // Class and section names come from the spinner label, not from the
                            // server, and are split on "-".
                            cv.put("class_name",spnClass.getSelectedItem().toString().split("-")[0]);
                            // For a label such as 5-A, split gives class 5 and section A. Only the
                            // first two pieces are used.
                            cv.put("section_name",spnClass.getSelectedItem().toString().split("-")[1]);
                            cv.put("image",jobjStu.getString("photo"));
                            db.insert("Students",null,cv);
                        }
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the teacher's classes into ClassSection, then fills the class spinner. The spinner
     * is filled only while the fragment is still attached, because populateClass needs the
     * activity.
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pls_wait), true, false);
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
            // The dialog is checked for null before it is dismissed.
            if(authProgressDialog != null)
                authProgressDialog.dismiss();
            if(isAdded()) {
                populateClass();
            }
        }
    }

    /**
     * Fetches the subjects for the class and section resolved by the class listener, then gives
     * the subject spinner a new adapter.
     */
    public class getSubjectsFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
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
            // This runs without an attachment check, unlike the other tasks, and populateSubjects
            // uses getActivity().
            populateSubjects();
        }
    }

    /**
     * Not wrapped in try here. Any runtime exception reaches the catch in
     * getClassesFromServer.doInBackground, and populateClass still runs afterwards.
     */
    public void getClassList()
    {
        Jsonfunctions obj_json = new Jsonfunctions();
        // The teacher id is taken from the first row of the user table. With no rows, no request
        // is made, and ClassSection keeps whatever it already held.
        Cursor cursorTeacher = db.rawQuery("SELECT * FROM user",null);
        if(cursorTeacher.getCount() != 0)
        {
            cursorTeacher.moveToFirst();
            String url = Config.ip + "Classes_api/classSectionByTeacher/teacher_id/" + cursorTeacher.getString(cursorTeacher.getColumnIndex("Teacher_Id"));
            Log.e("URL",url);
            String responsejson = obj_json.makeServiceCall(url, 1);
            if (responsejson != null) {
                try {
                    JSONObject jobj = new JSONObject(responsejson);
                    // The same replace pattern as the other loaders. Old classes are dropped once
                    // the reply parses, even when its response code is not "1".
                    db.delete("ClassSection", null, null);
                    if(jobj.getString("responsecode").equals("1"))
                    {
                        JSONArray jarr = jobj.getJSONArray("result_arr");
                        for(int i=0; i < jarr.length(); i++)
                        {
                            JSONObject jobjclass = jarr.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("section_id",jobjclass.getString("section_id"));
                            cv.put("section_name", jobjclass.getString("section_name"));
                            cv.put("class_id", jobjclass.getString("class_id"));
                            cv.put("class_name", jobjclass.getString("class_name"));
                            db.insert("ClassSection",null,cv);
                        }
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        cursorTeacher.close();
    }

    /**
     * Fetches the subjects for the current class and section ids and the teacher id from the first
     * user row, and replaces the subjects table. Any exception is caught and logged, so
     * populateSubjects still runs with whatever the table holds.
     */
    void getSubjects()
    {
        try{
            Jsonfunctions obj_json = new Jsonfunctions();
            Cursor cursor = db.rawQuery("SELECT * FROM user",null);
            if(cursor.getCount() != 0) {
                cursor.moveToFirst();
                String teacher_id = cursor.getString(cursor.getColumnIndex("Teacher_Id"));
                String responsejson = obj_json.makeServiceCall(Config.ip+"SubjectsList_api/subjectListByTeacherClassSection/class_id/"+strClassID+"/section_id/"+strSectionID+"/teacher_id/"+teacher_id,1);
                if (responsejson != null) {
                    try {
                        JSONObject jobj = new JSONObject(responsejson);
                        // Once the reply parses, the old subjects are deleted whatever the
                        // response code, so a failed lookup leaves the table empty.
                        db.delete("subjects",null,null);
                        if(jobj.getString("responsecode").equals("1"))
                        {
                            JSONArray jarr = jobj.getJSONArray("result_arr");
                            for(int i=0; i < jarr.length(); i++)
                            {
                                JSONObject jobjSub = jarr.getJSONObject(i);
                                ContentValues cv = new ContentValues();
                                cv.put("Subject_Id", jobjSub.getString("subject_id"));
                                cv.put("Subject_Name",jobjSub.getString("name"));
                                db.insert("subjects",null,cv);
                            }
                        }
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the subject spinner from the subjects table. Setting a new adapter resets its
     * selection to position 0 and fires the subject listener.
     */
    void populateSubjects()
    {
        List<String> subjList = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM subjects", null);
        if (cursor.getCount() != 0) {
            // This placeholder text is the exact literal that the month listener and the button
            // compare against.
            subjList.add("Select Subject");
            cursor.moveToFirst();
            do {
                subjList.add(cursor.getString(cursor.getColumnIndex("Subject_Name")));
            } while (cursor.moveToNext());
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, subjList);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spnSubject.setAdapter(adapter);
        }
        else
        {
            // With no subjects, the only entry is an empty string. The validators treat it the
            // same as the placeholder and show the select-subject prompt.
            subjList.add("");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, subjList);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spnSubject.setAdapter(adapter);
        }
        cursor.close();
    }

    void populateClass()
    {
        List<String> subjList = new ArrayList<>();
        // The placeholder is always first, even when ClassSection is empty, so position 0 means no
        // class in the class listener.
        subjList.add(getString(R.string.select_class));
        Cursor cursor = db.rawQuery("SELECT * FROM ClassSection",null);
        if(cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            do {
                // Builds the class_name-section_name label that the class listener matches
                // whole and getStudentList splits on "-".
                subjList.add(cursor.getString(cursor.getColumnIndex("class_name"))+"-"+cursor.getString(cursor.getColumnIndex("section_name")));
            }while (cursor.moveToNext());
        }
        cursor.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, subjList);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // A new adapter selects position 0, which runs the class listener on the placeholder and
        // hides the result panels.
        spnClass.setAdapter(adapter);
    }

    /**
     * Uploads one student's ratings, built by populateRatingJson, then reloads students and topics
     * so the cards match the tables again.
     */
    class sendRatingsToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Unlike the other tasks, there is no try here. postRatings already catches every
            // exception itself.
            postRatings();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            authProgressDialog.dismiss();
            // The reload runs whether or not the post succeeded. It fetches the students and
            // topics again and rebuilds every card.
            new getStudentListFromServer().execute();
        }
    }

    /**
     * A new CommonClass is created on every resume, replacing the one made in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        // This runs after onCreateView on first display as well. The helper and database are
        // replaced with new instances only when the database is not open.
        if (db == null || !db.isOpen()) {
            // Both are replaced together, so queries and writes afterwards go through the newly
            // opened database.
            dbh = new DatabaseAdapter(getActivity());
            db = dbh.getWritableDatabase();
        }
        cc = new CommonClass(getActivity());
    }
}
