/*
 * Sends a typed notice to the parents of chosen students after the user picks a class and a
 * section. On start, a background task fetches a notice number and the class list. Choosing a
 * class fetches its sections, and the select button fetches that class and section's student and
 * parent rows. All of this is stored in local SQLite tables (Classes, sections, parent), which the
 * spinners and the picker dialog read back. Selection lives in the parent table's selected_parent
 * column as the strings 'true' or 'false', so every checkbox, the select-all controls and the
 * search filter write and reread that column. Submitting posts the notice number, the message, the
 * sender id and the comma-joined parent ids of the 'true' rows; a reply code of "1" clears the
 * selection and returns to MainActivity.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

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

/**
 * The fields below are shared between the UI thread and the AsyncTask workers: the workers write
 * the string results into them and the post-execute steps read them back.
 */
public class NoticeToParentActivitySup extends AppCompatActivity {

    DatabaseAdapter noticeDbA;
    /**
     * One writable database handle, opened in onCreate, serves every query and write here, both
     * from listeners on the UI thread and from the tasks' background methods.
     */
    SQLiteDatabase noticedb;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    EditText seachteacher;
    TextView selectAlltv;
    CheckBox selectallcheck;
    CommonClass cc;
    /**
     * Set by inflateParent and inflateSelectedParent: true when at least one row was drawn, false
     * when the table or cursor was empty. The dialog code reads it right after show() to dismiss
     * an empty picker.
     */
    Boolean inflated = false;
    /**
     * Class and section ids of the last parent fetch whose reply parsed as JSON. When both match
     * the current choice, the select button reuses the local parent table and its ticks instead of
     * fetching again. Both start empty and an empty Class_Id is rejected first, so the first click
     * always fetches.
     */
    String PreviouslySelectedClassId="",PreviouslySelectedSectionId="";
    /**
     * The picker dialog built most recently; each picker's select button dismisses whichever
     * dialog this field holds when it is clicked.
     */
    AlertDialog dialog1;
    /**
     * Row container inside the current picker dialog, reassigned each time a dialog layout is
     * inflated. inflateParent and inflateSelectedParent clear and refill it, so they can only run
     * after a dialog layout has set it.
     */
    LinearLayout viewlayer;
    //WIDGETS DECLARATION
    Button selectParentBtn,sumbitInParentBtn;
    TextView tv_NoticeNumberInParent,viewHistoryTextInParent;
    EditText notice_inParent_edit;
    Spinner spnClass,spnSection;
    ImageButton viewBtnInParent;
    //String assignments
    String response = "", noticeNumber = "",Class_Id = "",section_id="";
    /**
     * message is copied from the notice box at submit time; outResponse is the reply code of the
     * send request, where "1" means success.
     */
    String message = "", outResponse="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_to_parent);

        //Initialising database
        noticeDbA = new DatabaseAdapter(NoticeToParentActivitySup.this);
        noticedb = noticeDbA.getWritableDatabase();
        cc = new CommonClass(NoticeToParentActivitySup.this);
        //WIDGETS INITIALIZATION
        tv_NoticeNumberInParent=findViewById(R.id.tv_NoticeNumberInParent);
        spnClass=findViewById(R.id.spnClass);
        spnSection=findViewById(R.id.spnSection);
        selectParentBtn=findViewById(R.id.selectParentBtn);
        sumbitInParentBtn=findViewById(R.id.sumbitInParentBtn);
        notice_inParent_edit=findViewById(R.id.notice_inParent_edit);
        viewHistoryTextInParent=findViewById(R.id.viewHistoryTextInParent);
        ImageView ImageViewBackNotice=findViewById(R.id.imgBackInNTP);

        //BackPress code
        ImageViewBackNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MainActivity and finishes this activity rather than only closing it;
                // onBackPressed does the same.
                Intent intent=new Intent(NoticeToParentActivitySup.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

       // Loaded once and captured by both spinner listeners, which restyle the shown item's view
       // on every selection.
       final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Product Sans Regular.ttf");


        // The start-up fetch runs only here; without a connection only the alert is shown, and the
        // notice number and class list stay empty for this activity's lifetime.
        if (cc.isOnline()) {
            new getBasicDetailsFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }
        //Text change event for tv_Notice
        notice_inParent_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The submit button is enabled only while the notice box holds at least one
                // character, so the empty-message check in the submit handler is a second guard.
                if (charSequence.length() > 0) {
                    notice_inParent_edit.setBackground(getResources().getDrawable(R.drawable.theme_border));
                    sumbitInParentBtn.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                    sumbitInParentBtn.setEnabled(true);
                } else {
                    notice_inParent_edit.setBackground(getResources().getDrawable(R.drawable.chat_border));
                    sumbitInParentBtn.setBackgroundColor(getResources().getColor(R.color.new_color_3));
                    sumbitInParentBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //CLASS SELECT CLICK LISTENER
        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder that populateClass puts first, so selecting it
                // only restyles. Class_Id keeps its previous value, which is why the select button
                // also checks the spinner's displayed item.
                if (spnClass.getSelectedItemPosition() == 0) {
                    spnClass.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));

                } else {
                    spnClass.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // The class id is found by the displayed name; if two classes share a name,
                    // moveToFirst takes the first matching row. Each change to a real class starts
                    // a fresh section fetch, which replaces the sections table and rebuilds the
                    // section spinner.
                    Cursor verifyCursor = noticedb.rawQuery("SELECT * FROM Classes WHERE Class_Name=?", new String[]{spnClass.getSelectedItem().toString()});
                    if (verifyCursor.getCount() != 0) {
                        verifyCursor.moveToFirst();
                        Class_Id = verifyCursor.getString(verifyCursor.getColumnIndex("Class_Id"));
                        new getSectionDetailsFromServer().execute();
                    }
                    verifyCursor.close();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same placeholder rule as the class spinner: position 0 only restyles and leaves
                // section_id unchanged.
                if (spnSection.getSelectedItemPosition() == 0) {
                    spnSection.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    spnSection.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(tf);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // The lookup is scoped to the current Class_Id, so two classes can each have a
                    // section with the same name. With no match, section_id keeps its old value.
                    Cursor verifyCursor = noticedb.rawQuery("SELECT * FROM sections WHERE name=? AND class_id=?", new String[]{spnSection.getSelectedItem().toString(), Class_Id});
                    if (verifyCursor.getCount() != 0) {
                        verifyCursor.moveToFirst();
                        section_id = verifyCursor.getString(verifyCursor.getColumnIndex("section_id"));
                    }
                    verifyCursor.close();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //SELECT PARENT ON CLICK
        selectParentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the red error state that the submit handler puts on this button when no
                // parent is ticked.
                selectParentBtn.setError(null);
                selectParentBtn.setTextColor(getResources().getColor(R.color.themeColor));
                // Three checks, because Class_Id survives a return to the placeholder: it must be
                // set, it must not equal the placeholder text, and the spinner must currently show
                // a real class.
                if (!Class_Id.equals("") && !Class_Id.equalsIgnoreCase(getResources().getString(R.string.select_class)) && !spnClass.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_class))) {
                    // Same three checks for the section. populateSections clears section_id when a
                    // class has no sections, so such a class always fails here.
                    if (!section_id.equals("") && !section_id.equalsIgnoreCase(getResources().getString(R.string.section)) && !spnSection.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.section))) {
                        // Same pair as the last parent fetch: the picker is rebuilt from the local
                        // parent table, so earlier ticks are kept. Any other pair goes to the
                        // server, whose rows all arrive unselected.
                        if (PreviouslySelectedClassId.equals(Class_Id) && PreviouslySelectedSectionId.equals(section_id)) {
                            // An empty noticeNumber means the start-up request gave no number, so
                            // the picker is refused with a retry alert.
                            if (noticeNumber.equals("")) {
                                cc.showAlertWithTitle(getResources().getString(R.string.wentwrong), getResources().getString(R.string.plesetryagain));
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(NoticeToParentActivitySup.this);
                                // Get the layout inflater
                                LayoutInflater inflater = NoticeToParentActivitySup.this.getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.select_teacher_alert, null);
                                RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
                                Button selectBtn = dialogView.findViewById(R.id.selectBtn);
                                viewlayer = dialogView.findViewById(R.id.viewlayer);
                                seachteacher = dialogView.findViewById(R.id.seachteacher);
                                selectAlltv = dialogView.findViewById(R.id.selectAlltv);
                                seachteacher.setHint(getResources().getString(R.string.search_student));
                                selectAlltv.setText(getResources().getString(R.string.select_all_stud));
                                selectallcheck = dialogView.findViewById(R.id.selectallcheck);
                                // Fills viewlayer before the dialog is shown and sets inflated; an
                                // empty parent table makes it show its own alert instead.
                                inflateParent();

                                builder.setView(dialogView);
                                dialog1 = builder.create();
                                dialog1.show();
                                // The dialog is shown and dismissed at once when no rows were
                                // drawn, leaving only inflateParent's alert on screen.
                                if (!inflated) {
                                    dialog1.dismiss();
                                }

                                //Filter parents by name
                                seachteacher.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                        String text = editable.toString();
                                        // LIKE with % on both sides matches the text anywhere in
                                        // the name, and an empty box matches every row with a
                                        // name, which restores the full list. With no match, the
                                        // list keeps its previous rows.
                                        Cursor filter = noticedb.rawQuery("SELECT * FROM parent WHERE student_name LIKE ?", new String[]{"%" + text + "%"});
                                        if (filter.getCount() != 0) {
                                            // Filtered rows keep their stored ticks, because the
                                            // cursor reads selected_parent straight from the
                                            // table.
                                            inflateSelectedParent(filter);
                                        }
                                        filter.close();
                                    }
                                });

                                //CheckBox on click listener for select all students
                                selectallcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                        // Writes every row of the parent table, not only the rows
                                        // the search filter shows; inflateParent then redraws the
                                        // full unfiltered list from the new values.
                                        if (b) {
                                            ContentValues cv = new ContentValues();
                                            cv.put("selected_parent", "true");
                                            noticedb.update("parent", cv, null, null);
                                        } else {
                                            ContentValues cv = new ContentValues();
                                            cv.put("selected_parent", "false");
                                            noticedb.update("parent", cv, null, null);
                                            selectallcheck.setChecked(false);
                                        }
                                        inflateParent();
                                    }
                                });

                                //SelectAll textView click listener
                                selectAlltv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Toggles the same state as the checkbox: the table is
                                        // written first, then setChecked fires the checkbox
                                        // listener above, which writes the same value again and
                                        // redraws the list.
                                        if (!selectallcheck.isChecked()) {
                                            ContentValues cv = new ContentValues();
                                            cv.put("selected_parent", "true");
                                            noticedb.update("parent", cv, null, null);
                                            selectallcheck.setChecked(true);
                                        } else {
                                            ContentValues cv = new ContentValues();
                                            cv.put("selected_parent", "false");
                                            noticedb.update("parent", cv, null, null);
                                            selectallcheck.setChecked(false);
                                        }
                                        inflateParent();

                                    }
                                });

                                // Only closes the dialog; the ticks are already stored row by row
                                // in the parent table, which the submit handler reads.
                                selectBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog1.dismiss();
                                    }
                                });
                            }
                        } else {
                            // getParentsFromServer replaces the parent table and then builds the
                            // same picker dialog in its onPostExecute.
                            if (cc.isOnline()) {
                                new getParentsFromServer().execute();
                            } else {
                                cc.showAlertForInternet();
                            }
                        }
                    } else {
                        // getSelectedView returns null when the spinner has no selected item, for
                        // example before an adapter is set, and the error mark is then skipped.
                        TextView textView = (TextView) spnSection.getSelectedView();
                        if (textView != null) {
                            textView.setError("");
                            textView.setTextColor(Color.RED);
                            textView.setText(getResources().getString(R.string.section));
                        }
                    }
                } else {

                    // Marks the shown class item red and resets its text to the placeholder,
                    // leaving Class_Id as it was.
                    TextView textView = (TextView) spnClass.getSelectedView();
                    if (textView != null) {
                        textView.setError("");
                        textView.setTextColor(Color.RED);
                        textView.setText(getResources().getString(R.string.select_class));
                    }
                }
            }
        });

        //SUBMIT INPARENT BTN ON CLICK LISTENER
        sumbitInParentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is read from the table, not from any dialog, so ticks made in an
                // earlier picker for the same parent rows still count.
                Cursor parentCursor = noticedb.rawQuery("SELECT * FROM parent WHERE selected_parent ='true'",null);
                if (parentCursor.getCount()!=0){
                    message = notice_inParent_edit.getText().toString();
                    if(message.equals("")){
                        notice_inParent_edit.setError(getResources().getString(R.string.mention_notice));
                    }else{
                        // sendNotice reads message and noticeNumber from the fields, so message
                        // must be set before the task starts.
                        new sendNoticeToServer().execute();
                    }
                }else {
                    selectParentBtn.setError(getResources().getString(R.string.select_parent));
                    selectParentBtn.setTextColor(Color.RED);
                }
                parentCursor.close();

            }
        });

        //VIEW PREVIOUS NOTICE IN PARENT LAYOUT ON CLICKING
        viewHistoryTextInParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the history screen and finishes this one, so the typed notice and the
                // spinner choices are dropped with this activity.
                Intent intent=new Intent(NoticeToParentActivitySup.this,NoticeToParentViewActivitySup.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Runs on the worker thread of getBasicDetailsFromServer. getString throws on a missing key,
     * so a reply without responsecode leaves both fields unchanged, while a reply that has
     * responsecode but lacks result_arr still sets response. The post-execute step then acts on
     * response alone.
     */
    private void getNoticeDetails() {
        String noticeNumberURL = Config.ip + "Notification_api/getUniqueNumber";
        try {
            Jsonfunctions sh = new Jsonfunctions();
            Log.e("url",noticeNumberURL);
            String jsonStr = sh.makeServiceCall(noticeNumberURL, 1);
            if (jsonStr != null) {
                try {
                    JSONObject mainObj = new JSONObject(jsonStr);
                    response = mainObj.getString("responsecode");
                    noticeNumber = mainObj.getString("result_arr");

                    Log.e("response", response);

                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                cc.showAlertWithTitle(getResources().getString(R.string.slowinternettitle), getResources().getString(R.string.plesetryagain));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //Function to get Classes
    void getClasses() {
        // The division segment falls back to empty when the stored division id is the text "null".
        // For example, branch 4 with division "null" gives .../classes/branch_id/4/division_id/,
        // while division 7 gives .../division_id/7.
        String classnamesurl = Config.ip+"Classes_api/classes/branch_id/"+ new PrefManager(getApplicationContext()).getBranch_id()+ "/division_id/"+(new PrefManager(getApplicationContext()).getDivision_id().equals("null")?"":new PrefManager(getApplicationContext()).getDivision_id());

        try {
            Jsonfunctions sh = new Jsonfunctions();
            String jsonStr = sh.makeServiceCall(classnamesurl, 1);
            if (jsonStr != null) {
                try {
                    JSONObject mainObj = new JSONObject(jsonStr);
                    // The table is emptied as soon as the reply parses, before the code is
                    // checked. A reply with responsecode other than "1" therefore leaves Classes
                    // empty, and populateClass then sets no adapter.
                    noticedb.delete("Classes", null, null);
                    if (mainObj.getString("responsecode").equals("1")) {
                        JSONArray res_array = mainObj.getJSONArray("result_arr");
                        for (int i = 0; i < res_array.length(); i++) {
                            JSONObject c = res_array.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            // Rows keep the server's class_id and name; the class spinner later
                            // finds the id by this name.
                            cv.put("Class_Id", c.getString("class_id"));
                            cv.put("Class_Name", c.getString("name"));
                            noticedb.insert("Classes", null, cv);
                        }
                    }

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

    //Function to get Sections
    void getSections() {
        // Uses the Class_Id that the class spinner listener assigned on the UI thread just before
        // it started this task.
        String sectionnamesurl = Config.ip + "Classes_api/sections/class_id/" + Class_Id;
        try {
            Jsonfunctions sh = new Jsonfunctions();
            String jsonStr = sh.makeServiceCall(sectionnamesurl, 1);
            if (jsonStr != null) {
                try {
                    JSONObject mainObj = new JSONObject(jsonStr);
                    //delete existing entries
                    noticedb.delete("sections", null, null);
                    // Because the delete above covers every class, the table only ever holds the
                    // last fetched class's sections. A reply code other than "1" leaves it empty,
                    // and populateSections then shows only the placeholder.
                    if (mainObj.getString("responsecode").equals("1")) {
                        JSONArray res_array = mainObj.getJSONArray("result_arr");
                        for (int i = 0; i < res_array.length(); i++) {
                            JSONObject c = res_array.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("section_id", c.getString("section_id"));
                            cv.put("name", c.getString("name"));
                            cv.put("class_id", c.getString("class_id"));
                            noticedb.insert("sections", null, cv);
                        }
                    }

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

    //Function to populate class list to spinner
    void populateClass() {
        // With classes Grade 1 and Grade 2 in the table, the spinner lists the placeholder, Grade
        // 1 and Grade 2, so each spinner position equals the row index plus one. An empty table
        // sets no adapter, leaving any earlier one in place.
        Cursor checkTable = noticedb.rawQuery("SELECT * FROM Classes", null);
        if (checkTable.getCount() != 0) {
            List<String> spinnerArray = new ArrayList<String>();
            spinnerArray.add(getResources().getString(R.string.select_class));
            checkTable.moveToFirst();
            do {
                spinnerArray.add(checkTable.getString(checkTable.getColumnIndex("Class_Name")));

            } while (checkTable.moveToNext());

            ArrayAdapter<String> mapterSelectClass = new ArrayAdapter<String>(
                    NoticeToParentActivitySup.this, android.R.layout.simple_list_item_1, spinnerArray);
            spnClass.setAdapter(mapterSelectClass);
        }
        checkTable.close();
    }

    //Function to populate sections to spinner
    void populateSections(String class_id) {
        Cursor checkTable = noticedb.rawQuery("SELECT * FROM sections WHERE class_id='" + class_id + "'", null);
        // If the class has no sections, the spinner shows only the placeholder and section_id is
        // cleared.
        if (checkTable.getCount() != 0) {
            // Same layout as the class spinner: the placeholder at position 0, then section names
            // in table order.
            List<String> spinnerArray = new ArrayList<String>();
            spinnerArray.add(getResources().getString(R.string.section));
            checkTable.moveToFirst();
            do {
                spinnerArray.add(checkTable.getString(checkTable.getColumnIndex("name")));

            } while (checkTable.moveToNext());

            ArrayAdapter<String> mapterSelectSection = new ArrayAdapter<String>(
                    NoticeToParentActivitySup.this, android.R.layout.simple_list_item_1, spinnerArray);
            spnSection.setAdapter(mapterSelectSection);
        } else {
            List<String> spinnerArray = new ArrayList<String>();
            spinnerArray.add(getResources().getString(R.string.section));
            spnSection.setAdapter(new ArrayAdapter<String>(
                    NoticeToParentActivitySup.this, android.R.layout.simple_list_item_1, spinnerArray));
            section_id = "";
        }
        checkTable.close();
    }

    //Function to getParent details
    void getParentDetails(){
        // Requests the rows for the current class and section pair plus the ac_id stored in
        // PrefManager. Both ids must already be set, which the select button checks before
        // starting the task.
        String parentURL = Config.ip+"Notification_api/StudentParentListByClass/class_id/"+Class_Id+"/section_id/"+section_id+"/ac_id/"+new PrefManager(getApplicationContext()).getAc_Id();
        try {
            Jsonfunctions sh = new Jsonfunctions();
            // Cleared before the request, so a failed fetch leaves no other class's parents.
            noticedb.delete("parent", null, null);
            String jsonStr = sh.makeServiceCall(parentURL, 1);
            if (jsonStr != null) {
                try {

                    JSONObject mainObj = new JSONObject(jsonStr);
                    // Rows are per student; the picker shows student_name and matches updates by
                    // student_id, while the send uses parent_id.
                    if (mainObj.getString("responsecode").equals("1")) {
                        JSONArray res_array = mainObj.getJSONArray("result_arr");
                        for (int i = 0; i < res_array.length(); i++) {
                            JSONObject c = res_array.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("student_id", c.getString("student_id"));
                            cv.put("student_name", c.getString("student_name"));
                            cv.put("parent_name", c.getString("parent_name"));
                            cv.put("parent_id", c.getString("parent_id"));
                            // Every fetched row starts unselected, so a fresh fetch discards
                            // earlier ticks.
                            cv.put("selected_parent", "false");

                            noticedb.insert("parent", null, cv);
                            Log.e("parent", "Data Inserted");
                        }
                    }
                    // The class and section pair is recorded only once a reply has replaced the
                    // parent table.
                    PreviouslySelectedClassId = Class_Id;
                    // This runs even when responsecode is not "1". A failed list therefore leaves
                    // an empty table under the recorded pair, and a later click on the same pair
                    // takes the cached path, where inflateParent finds no rows and shows its
                    // alert.
                    PreviouslySelectedSectionId = section_id;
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
     * Rebuilds the picker from the whole parent table, one card per row in table order, showing
     * student_name and ticking rows whose selected_parent is 'true'. The tick is set before the
     * listeners are attached, so drawing a row writes nothing to the table.
     */
    private void inflateParent() {
        Cursor checkTeacher = noticedb.rawQuery("SELECT * FROM parent", null);
        if (checkTeacher.getCount() != 0) {
            checkTeacher.moveToFirst();
            inflated = true;
            // Old cards are removed first, so repeated calls from the select-all controls replace
            // the list rather than append to it.
            viewlayer.removeAllViews();
            do {
                // Each card's views are found inside that card, so each pair of listeners binds to
                // its own checkbox and its own student_id.
                View subview = getLayoutInflater().inflate(R.layout.select_teacher_card, null);
                TextView teachernametv = subview.findViewById(R.id.teachernametv);
                final CheckBox check = subview.findViewById(R.id.check);
                String facultyName = checkTeacher.getString(checkTeacher.getColumnIndex("student_name"));
                final String user_id = checkTeacher.getString(checkTeacher.getColumnIndex("student_id"));
                String selectedchk = checkTeacher.getString(checkTeacher.getColumnIndex("selected_parent"));
                teachernametv.setText(facultyName);

                // Only the exact string 'true' ticks a box; any other stored value shows unticked.
                if (selectedchk.equals("true")) {
                    check.setChecked(true);
                }

                // Tapping the name writes the new value for this student_id and then sets the box,
                // which fires the checkbox listener below with the same value.
                teachernametv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!check.isChecked()) {
                            ContentValues cv = new ContentValues();
                            cv.put("selected_parent", "true");

                            // The update matches by student_id, so every row sharing that id
                            // changes together.
                            noticedb.update("parent", cv, "student_id ='" + user_id + "'", null);
                            Log.e("selected_parent", "1 user id" + user_id);
                            check.setChecked(true);
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("selected_parent", "false");

                            noticedb.update("parent", cv, "student_id ='" + user_id + "'", null);
                            Log.e("Un_selected_parent", "1 user id" + user_id);
                            check.setChecked(false);
                        }

                    }

                });

                // The checkbox writes each change straight to the table; there is no separate save
                // step.
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            ContentValues cv = new ContentValues();
                            cv.put("selected_parent", "true");

                            noticedb.update("parent", cv, "student_id ='" + user_id + "'", null);
                            Log.e("selected_parent", "1 user id" + user_id);
                            check.setChecked(true);
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("selected_parent", "false");

                            noticedb.update("parent", cv, "student_id ='" + user_id + "'", null);
                            Log.e("unselected_parent", "1 user id" + user_id);
                            check.setChecked(false);
                        }

                    }
                });
                viewlayer.addView(subview);
            } while (checkTeacher.moveToNext());
        } else {
            // An empty table sets inflated to false, which makes the caller dismiss the dialog it
            // has just shown, and raises the alert for no rows.
            inflated = false;
            cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.noteacher));
        }
        checkTeacher.close();
    }

    /**
     * Draws cards from a cursor the caller supplies and leaves it open; the search watcher closes
     * it afterwards. Cards, ticks and listeners work the same as in inflateParent, but only the
     * matching rows are shown.
     */
    private void inflateSelectedParent(Cursor c) {

        if (c.getCount() != 0) {
            c.moveToFirst();
            inflated = true;
            viewlayer.removeAllViews();
            do {
                View subview = getLayoutInflater().inflate(R.layout.select_teacher_card, null);
                TextView teachernametv = subview.findViewById(R.id.teachernametv);
                final CheckBox check = subview.findViewById(R.id.check);
                String facultyName = c.getString(c.getColumnIndex("student_name"));
                final String user_id = c.getString(c.getColumnIndex("student_id"));
                String selectedchk = c.getString(c.getColumnIndex("selected_parent"));
                teachernametv.setText(facultyName);
                if (selectedchk.equals("true")) {
                    check.setChecked(true);
                }
                teachernametv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!check.isChecked()) {
                            ContentValues cv = new ContentValues();
                            cv.put("selected_parent", "true");
                            noticedb.update("parent", cv, "student_id ='" + user_id + "'", null);
                            Log.e("selected_parent", "1 user id" + user_id);
                            check.setChecked(true);
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("selected_parent", "false");

                            noticedb.update("parent", cv, "student_id ='" + user_id + "'", null);
                            Log.e("Un_selected_parent", "1 user id" + user_id);
                            check.setChecked(false);
                        }

                    }

                });

                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            ContentValues cv = new ContentValues();
                            cv.put("selected_parent", "true");

                            noticedb.update("parent", cv, "student_id ='" + user_id + "'", null);
                            Log.e("selected_parent", "1 user id" + user_id);
                            check.setChecked(true);
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("selected_parent", "false");

                            noticedb.update("parent", cv, "student_id ='" + user_id + "'", null);
                            Log.e("unselected_parent", "1 user id" + user_id);
                            check.setChecked(false);
                        }

                    }
                });
                viewlayer.addView(subview);
            } while (c.moveToNext());
        } else {
            inflated = false;
            cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.noteacher));
        }
    }

    //Asynctask class to send notice to server
    private class sendNoticeToServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            authProgressDialog = ProgressDialog.show(NoticeToParentActivitySup.this,"",getResources().getString(R.string.sending_notice),true,false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                sendNotice();
            } catch (Exception e) {
                Toast.makeText(NoticeToParentActivitySup.this,String.valueOf(e),Toast.LENGTH_SHORT).show();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // Only the reply code "1" counts as sent. Any other code shows the failure toast and
            // keeps both the ticks and the typed message, so the user can submit again.
            if (outResponse.equals("1")){
                Toast.makeText(NoticeToParentActivitySup.this,getResources().getString(R.string.notice_send),Toast.LENGTH_SHORT).show();
                //Fetch all selected parents again and make false
                Cursor c = noticedb.rawQuery("SELECT student_id FROM parent WHERE selected_parent='true'", null);
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    do {
                        String student_id = c.getString(c.getColumnIndex("student_id"));
                        ContentValues cv = new ContentValues();
                        cv.put("selected_parent", "false");
                        noticedb.update("parent", cv, "student_id ='" + student_id + "'", null);
                        Log.e("Changed", student_id);
                    } while (c.moveToNext());
                }
                c.close();
                Intent i=new Intent(NoticeToParentActivitySup.this,MainActivity.class);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);

            }else{
                Toast.makeText(NoticeToParentActivitySup.this,"Upload Failed",Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Function to send notice to server
    private void sendNotice(){
        // Runs on the send task's worker thread; it builds the recipient list from the table and
        // posts the notice in one request.
        try{
            String notice_to_ids="";
            // Reads parent_id, not student_id, from the ticked rows; these are the ids the server
            // receives.
            Cursor c = noticedb.rawQuery("SELECT parent_id FROM parent WHERE selected_parent='true'", null);
            if (c.getCount() != 0) {
                StringBuffer sb = new StringBuffer();
                c.moveToFirst();
                do {
                    sb.append(c.getString(c.getColumnIndex("parent_id")));
                    sb.append(",");
                } while (c.moveToNext());

                // Drops the trailing comma: ids 12, 15 and 20 build "12,15," then "12,15,20," and
                // the substring gives "12,15,20", which is URL-encoded to 12%2C15%2C20 in the
                // body.
                notice_to_ids = sb.substring(0,sb.length()-1);
            }else {
                Toast.makeText(NoticeToParentActivitySup.this,getResources().getString(R.string.no_parents),Toast.LENGTH_SHORT).show();
            }
            c.close();
            String urlString="Notification_api/addNoticeToParent";
            // The body is form-encoded text: notice and notice_to_ids are URL-encoded as UTF-8,
            // while notice_number and added_by are inserted as stored. With no ticked rows
            // notice_to_ids stays empty, but the submit handler starts this task only when at
            // least one row is ticked.
            String data="notice_number="+ noticeNumber +"&notice="+URLEncoder.encode(message,"UTF-8")+"&added_by="+new PrefManager(getApplicationContext()).getEmp_id()+"&notice_to_ids="+URLEncoder.encode(notice_to_ids,"UTF-8");
            String jsonStr = cc.sendPostData(urlString,data);
            if (jsonStr != null) {
                try {
                    JSONObject mainObj = new JSONObject(jsonStr);
                    // Only responsecode is read; onPostExecute compares it with "1".
                    outResponse = mainObj.getString("responsecode");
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
     * Started by the class spinner: it fetches sections for the current Class_Id in the
     * background, then fills the section spinner on the UI thread after the progress dialog
     * closes.
     */
    private class getSectionDetailsFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            //Getting section details from Server
            getSections();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(NoticeToParentActivitySup.this, "", getResources().getString(R.string.gettingdetails), true, false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            //POPULATE SECTION TO SPINNER
            populateSections(Class_Id);

        }
    }

    /**
     * Started once from onCreate. The notice number is requested before the class list, and the
     * post step checks only the notice-number code, so a failed number leaves the class spinner
     * empty even when the classes arrived.
     */
    private class getBasicDetailsFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            //Getting notice number and classes from Server
            getNoticeDetails();
            getClasses();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(NoticeToParentActivitySup.this, "", getResources().getString(R.string.gettingdetails), true, false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            if (response.equals("1")) {
                // Shows the label, " : " and the number, for example the label followed by " :
                // 105" when result_arr was "105".
                tv_NoticeNumberInParent.setText(getResources().getText(R.string.noticenumber)+" : "+noticeNumber);
                populateClass();
            } else {
                Log.e("response:", response);
                cc.showAlertWithTitle(getResources().getString(R.string.wentwrong), getResources().getString(R.string.plesetryagain));
            }

        }
    }

    /**
     * Started by the select button when the class and section differ from the last fetch; the
     * picker it opens matches the one the select button builds from cached rows.
     */
    private class getParentsFromServer extends AsyncTask{
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(NoticeToParentActivitySup.this, "", getResources().getString(R.string.retrieving_parent), true, false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            getParentDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // response is the notice-number code set by getNoticeDetails; getParentDetails does
            // not set it, so this branch follows the start-up request.
            if (response.equals("1")) {
                if (noticeNumber.equals("")) {
                    cc.showAlertWithTitle(getResources().getString(R.string.wentwrong), getResources().getString(R.string.plesetryagain));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NoticeToParentActivitySup.this);
                    // Get the layout inflater
                    LayoutInflater inflater = NoticeToParentActivitySup.this.getLayoutInflater();
                    View view = inflater.inflate(R.layout.select_teacher_alert, null);
                    Button selectBtn = view.findViewById(R.id.selectBtn);
                    viewlayer = view.findViewById(R.id.viewlayer);
                    seachteacher = view.findViewById(R.id.seachteacher);
                    selectAlltv = view.findViewById(R.id.selectAlltv);
                    seachteacher.setHint(getResources().getString(R.string.search_student));
                    selectAlltv.setText(getResources().getString(R.string.select_all_stud));
                    selectallcheck = view.findViewById(R.id.selectallcheck);
                    // Rows are drawn before the dialog is created, from the table that
                    // getParentDetails has just replaced.
                    inflateParent();

                    builder.setView(view);
                    dialog1 = builder.create();
                    dialog1.show();
                    if (!inflated) {
                        dialog1.dismiss();
                    }

                    selectBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog1.dismiss();
                        }
                    });
                    //Filter parents by name
                    seachteacher.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            String text = editable.toString();
                            Cursor filter = noticedb.rawQuery("SELECT * FROM parent WHERE student_name LIKE ?", new String[]{"%" + text + "%"});
                            if (filter.getCount()!=0){
                                // As in the cached path, a search with no match leaves the current
                                // cards in place.
                                inflateSelectedParent(filter);
                            }
                            filter.close();

                        }
                    });

                    //CheckBox on click listener for select all students
                    selectallcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Select-all writes every row of the table, including rows hidden by
                            // the search filter, then redraws the full list.
                            if (b) {
                                ContentValues cv = new ContentValues();
                                cv.put("selected_parent", "true");
                                noticedb.update("parent", cv, null, null);
                            } else {
                                ContentValues cv = new ContentValues();
                                cv.put("selected_parent", "false");
                                noticedb.update("parent", cv, null, null);
                                selectallcheck.setChecked(false);
                            }
                            inflateParent();
                        }
                    });

                    //SelectAll textView click listener
                    selectAlltv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Updating the table before setChecked means the checkbox listener,
                            // when fired, writes the same value and redraws a list that already
                            // matches.
                            if (!selectallcheck.isChecked()) {
                                ContentValues cv = new ContentValues();
                                cv.put("selected_parent", "true");
                                noticedb.update("parent", cv, null, null);
                                selectallcheck.setChecked(true);

                            } else {
                                ContentValues cv = new ContentValues();
                                cv.put("selected_parent", "false");
                                noticedb.update("parent", cv, null, null);
                                selectallcheck.setChecked(false);
                            }
                            inflateParent();

                        }
                    });

                }
            } else {
                Log.e("response:", response);
                cc.showAlertWithTitle(getResources().getString(R.string.wentwrong), getResources().getString(R.string.no_parents));
            }

        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started and this activity finished, so
        // back leads to MainActivity just as the back image does.
        super.onBackPressed();
        Intent i = new Intent(NoticeToParentActivitySup.this, MainActivity.class);
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
        startActivity(i);
        finish();
    }
}
