/*
 * Lets a teacher pick a class-section, a subject and a syllabus day, fetch the matching academic
 * entries from the server, and report the pages covered on a chosen date. Every server reply is
 * first copied into local SQLite tables (ClassSection, subjects, teacher_academic, vacations,
 * exam_dates, weekends), and each table is emptied before it is refilled. The UI then reads those
 * tables rather than the JSON. Network calls and table writes run in AsyncTask doInBackground
 * helpers, and onPostExecute rebuilds a spinner or the result cards on the UI thread. Fields such
 * as strClassID, section_id, subject_id, strSno, from, to and response carry state between the
 * listeners, the background helpers and the callbacks. A class must be chosen before subjects
 * load, and the class, subject and day must all be chosen before entries can be fetched.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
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
import obretec.valuetech.teacherappmulti_reeyada.libs.InputFilterMinMax;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * Single-screen activity whose listeners, background helpers and AsyncTask callbacks all talk
 * through the instance fields below rather than through parameters or return values.
 */
public class TeacherAcademicActivity extends Activity {
    SQLiteDatabase db;
    DatabaseAdapter dbh;
    CommonClass cc;
    Button btnSubmit, btnGetSyllabus, btnSelectDate;
    LinearLayout llLayout,llSubmit;
    Spinner spnSelectClass, spnSubject, spnSelectDay;
    EditText lblFrom, lblTo;
    /**
     * Shared string state. strClassID and section_id come from the class spinner lookup,
     * subject_id from the subject spinner, and strClass, strSubject and strDay from the Get
     * Syllabus click. strSno comes from the last card drawn, and response from whichever
     * background request ran last; the callbacks read response to decide between success and
     * failure.
     */
    String response = "", strClassID = "", strSno ="", Teacher_Id = "",Teacher_Name = "", section_id = "", subject_id = "",strClass="", strSubject="", strDay="";
    /**
     * Date the picker opens on, set to today in onCreate and passed to DatePickerDialog in
     * onCreateDialog.
     */
    private int year,month,day;

    /**
     * Page numbers read from the last drawn card when Submit is pressed, then sent by
     * PostTeacherAcademic.
     */
    String from, to;

    Typeface tfRobo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_academic);
        dbh = new DatabaseAdapter(this);
        // Writable database handle used for every query in this class and for clearing and
        // refilling the cached tables.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);

        tfRobo = Typeface.createFromAsset(getAssets(), "fonts/ROBOTO-LIGHT.TTF");

        btnGetSyllabus = (Button) findViewById(R.id.btnSyllabusInTA);
        btnSelectDate = (Button) findViewById(R.id.btnDateInTA);
        btnSubmit = (Button) findViewById(R.id.btnSubmitInTA);
        spnSelectClass = (Spinner) findViewById(R.id.spnClassInTA);
        spnSubject = (Spinner) findViewById(R.id.spnSubjectInTA);
        spnSelectDay = (Spinner) findViewById(R.id.spnDayInTA);
        llLayout = (LinearLayout) findViewById(R.id.llTeacherAcademicLayout);
        llSubmit = (LinearLayout) findViewById(R.id.llSubmitPartInTA);

        // Loads vacations, exam dates and weekends into local tables in the background. The date
        // picker listener later checks a chosen date against whatever rows those tables hold at
        // that moment.
        new GETWORKINGDAY().execute();

        Typeface.createFromAsset(getAssets(), "fonts/ADAM.CG PRO.OTF");

        // The subject spinner starts with only the select_subject placeholder until a class is
        // chosen and getSubjectsFromServer refills it.
        List<String> subject = new ArrayList<String>();
        subject.add(getResources().getString(R.string.select_subject));
        ArrayAdapter<String> spnSubjectData = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, subject);
        spnSubject.setAdapter(spnSubjectData);
        spnSubject.setSelection(0);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ADAM.CG PRO.OTF");
        btnGetSyllabus.setTypeface(typeface);
        btnSubmit.setTypeface(typeface);
        btnSelectDate.setTypeface(tfRobo);

        // The day list is built locally, while the class list needs a server call and is only
        // filled in getClassesFromServer.onPostExecute.
        populateDay();
        new getClassesFromServer().execute();

        // Choosing a class resolves its class and section ids from the cached ClassSection table,
        // then reloads the subject list for that class.
        spnSelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                // The first item is the select_class placeholder. Choosing it skips the lookup and
                // leaves strClassID and section_id at their previous values.
                String selected = spnSelectClass.getSelectedItem().toString();
                if (!selected.equals(getString(R.string.select_class))) {
                    // populateClass builds each item as class_name + "-" + section_name, so the
                    // whole label is matched against the same join.
                    Cursor cchk = db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?", new String[]{selected});
                    // When no row matches, both ids become null, and string concatenation then
                    // puts the text null into the subject and syllabus URLs.
                    if (cchk.getCount() != 0) {
                        cchk.moveToFirst();
                        strClassID = cchk.getString(cchk.getColumnIndex("class_id"));
                        section_id = cchk.getString(cchk.getColumnIndex("section_id"));
                    } else {
                        strClassID = null;
                        section_id = null;
                    }
                    cchk.close();
                }
                // Runs for every selection, including the placeholder, so subjects are refetched
                // with whatever strClassID holds at that point.
                new getSubjectsFromServer().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));

                // Resolves subject_id by display name. The placeholder or an empty entry finds no
                // row and leaves subject_id unchanged. If two subjects share a name, the first row
                // returned is used.
                Cursor ccur = db.rawQuery("SELECT * FROM subjects WHERE Subject_Name=?", new String[]{spnSubject.getSelectedItem().toString()});
                if (ccur.getCount() != 0) {
                    ccur.moveToFirst();
                    subject_id = ccur.getString(ccur.getColumnIndex("Subject_Id"));
                }
                ccur.close();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Today's date seeds the fields that onCreateDialog hands to the picker.
        final Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DAY_OF_MONTH);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);
        btnSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the label first means the submit check treats the date as unset until
                // onDateSet accepts a day, so a rejected pick cannot leave an older date on the
                // button.
                btnSelectDate.setText(getResources().getString(R.string.select_date));
                // Id 0 reaches onCreateDialog through the managed-dialog mechanism, which builds
                // the dialog once and shows the same instance on later calls.
                showDialog(0);
            }
        });

        btnGetSyllabus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    strClass = spnSelectClass.getSelectedItem().toString();
                    strSubject = spnSubject.getSelectedItem().toString();
                    strDay = spnSelectDay.getSelectedItem().toString();

                    // If any of the three spinners still shows its placeholder text, the old cards
                    // are cleared and an alert is shown instead of making a request.
                    if (strClass.equals(getResources().getString(R.string.select_class)) || strSubject.equals(getResources().getString(R.string.select_subject)) ||
                            strDay.equals(getResources().getString(R.string.select_day))) {
                        llLayout.removeAllViews();
                        cc.showAlertWithTitle(getResources().getString(R.string.alert),getResources().getString(R.string.empty_fields));
                    } else {
                        // The syllabus request only starts when cc.isOnline() returns true;
                        // otherwise the cards are cleared and the internet alert is shown.
                        if (cc.isOnline()) {
                            new getTeacherAcademicFromServer().execute();
                        } else {
                            llLayout.removeAllViews();
                            cc.showAlertForInternet();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cc.isOnline()) {
                    // A date counts as chosen only when the button text no longer equals
                    // select_date, compared ignoring case. onDateSet writes the date there only
                    // after it passes the working-day checks.
                    if (!btnSelectDate.getText().toString().equalsIgnoreCase(getResources().getString(R.string.select_date))) {
                        // lblFrom and lblTo refer to the EditTexts of the last card built by
                        // popuplateAcademicSyllabus, because each loop pass overwrites them.
                        from = lblFrom.getText().toString();
                        to = lblTo.getText().toString();

                        // Both fields must be non-empty before they are parsed.
                        if (from.length() != 0 && to.length() != 0) {
                            // The digit-only key listener keeps the text numeric. For example,
                            // from 12 and to 15 are posted; from 15 and to 12 shows
                            // to_page_lesser; a 0 in either field shows page_not_zero.
                            int fromPg = Integer.parseInt(from);
                            int toPg = Integer.parseInt(to);
                            if (fromPg == 0 || toPg == 0) {
                                Toast.makeText(TeacherAcademicActivity.this, getResources().getString(R.string.page_not_zero), Toast.LENGTH_SHORT).show();
                            } else if (toPg < fromPg) {
                                Toast.makeText(TeacherAcademicActivity.this, getResources().getString(R.string.to_page_lesser), Toast.LENGTH_SHORT).show();
                            } else {
                                new PostTeacherAcademicToServer().execute();
                            }

                        } else {
                            // Only one field is flagged at a time. From is checked first, so when
                            // both are empty only From shows the error.
                            if (from.length() == 0) {
                                lblFrom.setError(getResources().getString(R.string.error));
                            } else {
                                lblTo.setError(getResources().getString(R.string.error));
                            }
                        }


                    } else {
                        cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.select_date));
                    }

                } else {
                    cc.showAlertForInternet();
                }
            }
        });
    }

    /**
     * Draws one bordered card per teacher_academic row with complete_status 1, showing the day,
     * editable From and To page fields, and the book name. Because strSno, lblFrom and lblTo are
     * overwritten on every pass, after the loop they belong to the last card, and those values are
     * what Submit sends. With no such rows, the submit panel is hidden, and if rows with
     * complete_status 2 exist, an alert says the syllabus is completed.
     */
    void popuplateAcademicSyllabus() {
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM teacher_academic WHERE complete_status=1", null);
            if (cursor.getCount() != 0) {
                llSubmit.setVisibility(View.VISIBLE);
                cursor.moveToFirst();
                // Old cards are cleared only after rows are confirmed, so the else branch below
                // does its own clearing.
                llLayout.removeAllViews();
                do {
                    // Overwritten on each row; the value left after the loop is the sno that
                    // PostTeacherAcademic posts.
                    strSno = cursor.getString(cursor.getColumnIndex("sno"));
                    String day = cursor.getString(cursor.getColumnIndex("day"));
                    String df = cursor.getString(cursor.getColumnIndex("from_page"));
                    String dt = cursor.getString(cursor.getColumnIndex("to_page"));
                    String book = cursor.getString(cursor.getColumnIndex("book_name"));


                    // Outer vertical card that holds four horizontal rows: day, from page, to page
                    // and book.
                    final LinearLayout ll = new LinearLayout(this);
                    LinearLayout.LayoutParams paramsll =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll.setLayoutParams(paramsll);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setBackgroundResource(R.drawable.theme_border);

                    LinearLayout llfirst = new LinearLayout(this);
                    LinearLayout.LayoutParams parmasllfirst =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llfirst.setLayoutParams(parmasllfirst);
                    llfirst.setOrientation(LinearLayout.HORIZONTAL);
                    // A weight sum of 2 with weight 1 on each child splits every row into equal
                    // label and value halves.
                    llfirst.setWeightSum(2.0f);

                    TextView txtDay = new TextView(this);
                    LinearLayout.LayoutParams paramsTxtDay =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsTxtDay.setMargins(10, 10, 0, 10);
                    paramsTxtDay.weight = 1.0f;
                    txtDay.setLayoutParams(paramsTxtDay);
                    txtDay.setText(R.string.Day);
                    txtDay.setGravity(Gravity.LEFT);
                    txtDay.setTextSize(20);
                    txtDay.setTextColor(Color.BLACK);
                    txtDay.setPadding(10, 10, 10, 10);
                    txtDay.setTypeface(tfRobo);

                    LinearLayout llTxtDay = new LinearLayout(this);
                    LinearLayout.LayoutParams paramsTxtDayData =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsTxtDayData.weight = 1.0f;
                    llTxtDay.setLayoutParams(paramsTxtDayData);
                    llTxtDay.setOrientation(LinearLayout.HORIZONTAL);
                    TextView txtDayData = new TextView(this);
                    LinearLayout.LayoutParams paramsDayData =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsDayData.setMargins(50, 10, 10, 10);
                    txtDayData.setLayoutParams(paramsDayData);
                    // The day value is passed through Html.fromHtml, so any markup in it is
                    // rendered rather than shown as text.
                    txtDayData.setText(Html.fromHtml(day));
                    txtDayData.setTextSize(20);
                    txtDayData.setTextColor(Color.BLACK);
                    txtDayData.setPadding(10, 10, 10, 10);
                    txtDayData.setTypeface(tfRobo);

                    llfirst.addView(txtDay);
                    llTxtDay.addView(txtDayData);
                    llfirst.addView(llTxtDay);

                    LinearLayout llfrom = new LinearLayout(this);
                    LinearLayout.LayoutParams parmasllfrom =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llfrom.setOrientation(LinearLayout.HORIZONTAL);
                    llfrom.setWeightSum(2.0f);
                    llfrom.setLayoutParams(parmasllfrom);

                    TextView txtFrom = new TextView(this);
                    LinearLayout.LayoutParams paramsTxtFrom =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsTxtFrom.setMargins(10, 10, 10, 10);
                    paramsTxtFrom.weight = 1.0f;
                    txtFrom.setLayoutParams(paramsTxtFrom);
                    txtFrom.setText(R.string.from_page);
                    txtFrom.setTextSize(20);
                    txtFrom.setTextColor(Color.BLACK);
                    txtFrom.setPadding(10, 10, 10, 10);
                    txtFrom.setTypeface(tfRobo);

                    LinearLayout llToFrom = new LinearLayout(this);
                    LinearLayout.LayoutParams paramsFromData =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsFromData.weight = 1.0f;
                    llToFrom.setOrientation(LinearLayout.HORIZONTAL);
                    llToFrom.setLayoutParams(paramsFromData);

                    lblFrom = new EditText(this);
                    LinearLayout.LayoutParams paramsFrom =
                            new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsFrom.setMargins(10, 10, 10, 10);
                    lblFrom.setLayoutParams(paramsFrom);
                    lblFrom.setText(df);
                    lblFrom.setInputType(InputType.TYPE_CLASS_NUMBER);
                    lblFrom.setTextSize(20);
                    lblFrom.setGravity(Gravity.CENTER);
                    lblFrom.setTextColor(Color.BLACK);
                    lblFrom.setTypeface(tfRobo);
                    // Only the keys 0 to 9 are accepted, and InputFilterMinMax is given the bounds
                    // 0 and 1000.
                    lblFrom.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                    lblFrom.setFilters(new InputFilter[]{new InputFilterMinMax(0, 1000)});

                    llfrom.addView(txtFrom);
                    llToFrom.addView(lblFrom);
                    llfrom.addView(llToFrom);

                    LinearLayout llto = new LinearLayout(this);
                    LinearLayout.LayoutParams parmasllto =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llto.setLayoutParams(parmasllto);
                    llto.setOrientation(LinearLayout.HORIZONTAL);
                    llto.setWeightSum(2.0f);

                    TextView txtTo = new TextView(this);
                    // paramsTxtFrom is the same LayoutParams object used by txtFrom and, below,
                    // txtBook, so changing its margins or weight changes all three labels.
                    txtTo.setLayoutParams(paramsTxtFrom);
                    txtTo.setText(R.string.to_page);
                    txtTo.setGravity(Gravity.LEFT);
                    txtTo.setTextSize(20);
                    txtTo.setTextColor(Color.BLACK);
                    txtTo.setPadding(10, 10, 10, 10);
                    txtTo.setTypeface(tfRobo);

                    LinearLayout llToTo = new LinearLayout(this);
                    LinearLayout.LayoutParams paramsToData =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsToData.weight = 1.0f;
                    llToTo.setOrientation(LinearLayout.HORIZONTAL);
                    llToTo.setLayoutParams(paramsToData);

                    lblTo = new EditText(this);
                    LinearLayout.LayoutParams paramsTo =
                            new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsTo.setMargins(10, 10, 10, 10);
                    lblTo.setLayoutParams(paramsTo);
                    lblTo.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    lblTo.setText(dt);
                    lblTo.setGravity(Gravity.CENTER);
                    lblTo.setTextSize(20);
                    lblTo.setTextColor(Color.BLACK);
                    lblTo.setPadding(10, 10, 10, 10);
                    lblTo.setTypeface(tfRobo);
                    // As with From, only digit keys are accepted, and InputFilterMinMax is given
                    // the bounds 0 and 1000.
                    lblTo.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                    lblTo.setFilters(new InputFilter[]{new InputFilterMinMax(0, 1000)});

                    llto.addView(txtTo);
                    llToTo.addView(lblTo);
                    llto.addView(llToTo);

                    LinearLayout llbook = new LinearLayout(this);
                    LinearLayout.LayoutParams parmasllbook =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llbook.setLayoutParams(parmasllbook);
                    llbook.setOrientation(LinearLayout.HORIZONTAL);
                    llbook.setWeightSum(2.0f);

                    TextView txtBook = new TextView(this);
                    txtBook.setLayoutParams(paramsTxtFrom);
                    txtBook.setText(R.string.book);
                    txtBook.setGravity(Gravity.LEFT);
                    txtBook.setTextSize(20);
                    txtBook.setTextColor(Color.BLACK);
                    txtBook.setPadding(10, 10, 10, 10);
                    txtBook.setTypeface(tfRobo);

                    LinearLayout llBookBook = new LinearLayout(this);
                    LinearLayout.LayoutParams paramsBookData =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsBookData.weight = 1.0f;
                    llBookBook.setOrientation(LinearLayout.HORIZONTAL);
                    llBookBook.setLayoutParams(paramsBookData);

                    TextView txtBookBook = new TextView(this);
                    LinearLayout.LayoutParams paramsBookBook =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsBookBook.setMargins(50, 10, 10, 10);
                    txtBookBook.setLayoutParams(paramsBookBook);
                    txtBookBook.setText(book);
                    txtBookBook.setTextSize(20);
                    txtBookBook.setTextColor(Color.BLACK);
                    txtBookBook.setPadding(15, 10, 10, 10);
                    txtBookBook.setTypeface(tfRobo);

                    llbook.addView(txtBook);
                    llBookBook.addView(txtBookBook);
                    llbook.addView(llBookBook);

                    // Rows are added in display order: day, from, to, book.
                    ll.addView(llfirst);
                    ll.addView(llfrom);
                    ll.addView(llto);
                    ll.addView(llbook);

                    llLayout.addView(ll);
                } while (cursor.moveToNext());
            } else {
                llSubmit.setVisibility(View.GONE);
                llLayout.removeAllViews();
                // Status 2 rows are only counted, to decide whether to show the syllabus-completed
                // alert.
                Cursor chck = db.rawQuery("SELECT * FROM teacher_academic WHERE complete_status=2", null);
                if(chck.getCount() != 0){
                    cc.showAlertWithTitle(getResources().getString(R.string.alert),getResources().getString(R.string.syllabus_complted));
                }
                chck.close();
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the page range for the last drawn card as a form-style body to
     * Syllabus_api/update_academic through cc.sendPostData, then stores the reply's responsecode
     * in response. Teacher_Id is read from the first user row. If that table is empty, Teacher_Id
     * keeps its previous value, which starts as an empty string. Runs on the background thread of
     * PostTeacherAcademicToServer.
     */
    void PostTeacherAcademic() {
        try {
            // clear the result of an earlier request so a failed post is not reported as success
            response = "";
            Cursor ccu = db.rawQuery("SELECT * FROM user", null);
            if (ccu.getCount() != 0) {
                ccu.moveToFirst();
                Teacher_Id = ccu.getString(ccu.getColumnIndex("Teacher_Id"));
            }
            ccu.close();

            // The body joins the fields with ampersands, for example
            // sno=7&teacher_id=3&completed_on=<button text>&from_page=12&to_page=15. completed_on
            // is the button label, which onDateSet sets in yyyy-MM-dd form.
            String res = cc.sendPostData("Syllabus_api/update_academic", "sno=" + strSno + "&teacher_id=" + Teacher_Id + "&completed_on=" + btnSelectDate.getText().toString() + "&from_page=" + from + "&to_page=" + to);
            Log.e("Update","sno"+ strSno + "&teacher_id=" + Teacher_Id + "&completed_on=" + btnSelectDate.getText().toString() + "&from_page=" + from + "&to_page=" + to);
            Log.e("URL", res);

            // A null reply leaves response empty, which onPostExecute treats as a failure.
            if (res != null) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // A reply without a responsecode key throws JSONException here, which is
                    // caught and leaves response empty.
                    response = jsonObject.getString("responsecode");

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
     * Fetches the teacher's syllabus entries for the chosen day, class, section and subject, and
     * replaces the teacher_academic cache with them. Runs on the background thread of
     * getTeacherAcademicFromServer.
     */
    void getTeacherAcademic() {
        try {
            response = "";
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            // Path-style URL. For example, day 5, class 3, section 2 and subject 9 give
            // Syllabus_api/teacher_academic/day/5/class_id/3/section_id/2/subject_id/9 after
            // Config.ip.
            String url = Config.ip + "Syllabus_api/teacher_academic/day/" + strDay + "/class_id/" + strClassID + "/section_id/" + section_id + "/subject_id/" + subject_id;
            String jsonStr = jsonfunctions.makeServiceCall(url, 1);
            Log.e("URL", url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // The cache is cleared as soon as the reply parses as JSON, before
                    // responsecode is checked. A reply with any other code therefore leaves the
                    // table empty.
                    db.delete("teacher_academic", null, null);
                    // response is cleared at the start and set here. When no reply arrives it
                    // stays empty, and onPostExecute reads that value.
                    response = jsonObject.getString("responsecode");
                    // Only code 1 carries result_arr, and each element becomes one row. Every
                    // value is read with getString, so numbers such as complete_status are stored
                    // as their text.
                    if (jsonObject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("sno", jobj.getString("sno"));
                            cv.put("academic_id", jobj.getString("academic_id"));
                            cv.put("day", jobj.getString("day"));
                            cv.put("from_page", jobj.getString("from_page"));
                            cv.put("to_page", jobj.getString("to_page"));
                            cv.put("book_name", jobj.getString("book_name"));
                            cv.put("complete_by", jobj.getString("complete_by"));
                            cv.put("completed_on", jobj.getString("completed_on"));
                            cv.put("complete_status", jobj.getString("complete_status"));
                            db.insert("teacher_academic", null, cv);
                        }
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
     * Rebuilds the subject spinner from the subjects cache, with select_subject first and then
     * every Subject_Name in row order. When the table is empty, the list holds only an empty
     * string and no placeholder.
     */
    void populateSubjects() {
        List<String> subjectsarr = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT * FROM subjects", null);
        if (cursor.getCount() != 0) {
            subjectsarr.add(getResources().getString(R.string.select_subject));
            cursor.moveToFirst();
            do {
                subjectsarr.add(cursor.getString(cursor.getColumnIndex("Subject_Name")));
            } while (cursor.moveToNext());
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subjectsarr);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSubject.setAdapter(adapter);
        } else {
            subjectsarr.add("");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subjectsarr);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSubject.setAdapter(adapter);
        }
        cursor.close();
    }

    /**
     * Fetches the subjects of strClassID and replaces the subjects cache with them. Runs on the
     * background thread of getSubjectsFromServer.
     */
    void getSubjects() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "SubjectsList_api/subjectList/Class_Id/" + strClassID;
            String jsonStr = jsonfunctions.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Emptied once the reply parses, so a code other than 1 leaves no subjects,
                    // and populateSubjects then shows the single empty entry.
                    db.delete("subjects", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            // Server keys subject_id and name are stored under the column names
                            // Subject_Id and Subject_Name, which the subject listener and
                            // populateSubjects query.
                            cv.put("Subject_Id", jobj.getString("subject_id"));
                            cv.put("Subject_Name", jobj.getString("name"));
                            db.insert("subjects", null, cv);
                        }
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
     * Fetches the class-sections taught by the first user row's Teacher_Id and replaces the
     * ClassSection cache. With no user row, no request is made and the table keeps its old
     * contents. Runs on the background thread of getClassesFromServer.
     */
    public void getClassList() {
        Jsonfunctions jsonfunctions = new Jsonfunctions();
        Cursor c = db.rawQuery("SELECT * FROM user", null);
        if (c.getCount() != 0) {
            c.moveToFirst();
            String url = Config.ip + "Classes_api/classSectionByTeacher/teacher_id/" + c.getString(c.getColumnIndex("Teacher_Id"));
            Log.e("URL", url);
            String jsonStr = jsonfunctions.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Cleared after the reply parses but before responsecode is checked, the same
                    // order as the other fetchers.
                    db.delete("ClassSection", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            ContentValues cvec = new ContentValues();
                            cvec.put("section_id", jobj.getString("section_id"));
                            cvec.put("section_name", jobj.getString("section_name"));
                            cvec.put("class_id", jobj.getString("class_id"));
                            // class_name and section_name are later joined with a hyphen, both for
                            // the spinner labels and for the lookup in the class listener.
                            cvec.put("class_name", jobj.getString("class_name"));
                            db.insert("ClassSection", null, cvec);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        c.close();
    }

    /**
     * Fills the day spinner with the select_day placeholder followed by the numbers 1 to 200, 201
     * items in all. The chosen text goes straight into the syllabus URL as strDay.
     */
    void populateDay(){
        List<String> day = new ArrayList<String>();
        day.add(getResources().getString(R.string.select_day));
        for(int i=1; i<=200; i++){
            day.add(String.valueOf(i));
        }
        ArrayAdapter<String> spnDayData = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, day);
        spnSelectDay.setAdapter(spnDayData);
    }

    /**
     * Builds the class spinner from the ClassSection cache. For example, class_name 5 with
     * section_name A gives the label 5-A. The placeholder is always first, even when the table is
     * empty.
     */
    void populateClass(){
        List<String> classarr = new ArrayList<String>();
        classarr.add(getString(R.string.select_class));
        Cursor c = db.rawQuery("SELECT * FROM ClassSection", null);
        if (c.getCount() != 0) {
            c.moveToFirst();
            do {
                classarr.add(c.getString(c.getColumnIndex("class_name")) + "-" + c.getString(c.getColumnIndex("section_name")));
            } while (c.moveToNext());
        }
        c.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, classarr);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSelectClass.setAdapter(dataAdapter);
    }

    /**
     * Turns the picked date into yyyy-MM-dd and writes it to the date button only if it is not in
     * a cached vacation or exam range and its weekday is not listed in the first weekends row.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            Date days=null;
            // The picker's month is zero-based, hence the +1, and the parts are joined without
            // zero padding, so the first month and day appear as 1 rather than 01.
            String date = selectedYear + "-" + (selectedMonth+1) + "-" + selectedDay;
            // The single-letter pattern accepts the unpadded text built above.
            DateFormat originalFormat = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
            try {
                days = (Date)originalFormat.parse(date);
                System.out.println(days);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Reformatted with zero padding so the text matches the yyyy-MM-dd layout. A text
            // BETWEEN comparison orders dates correctly only when both sides share that padded
            // layout.
            String cDate = cc.formatDateToString(days, "yyyy-MM-dd", null);

            // Matches any vacation or exam row whose from_date to to_date range includes the date,
            // with both ends counted.
            Cursor vac = db.rawQuery("SELECT * FROM vacations WHERE '"+cDate+"' BETWEEN from_date AND to_date", null);
            Cursor exam = db.rawQuery("SELECT * FROM exam_dates WHERE '"+cDate+"' BETWEEN from_date AND to_date", null);
            // Every weekends row is returned, but only the first one is read below.
            Cursor shclose = db.rawQuery("SELECT * FROM weekends", null);

            boolean isvalid = true;

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date sdays=null;
            try {
                sdays = (Date)format.parse(cDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DateFormat sFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            // English full weekday name, for example Friday, which is compared with the names
            // listed in the weekends setting.
            String dayOFTheWeek = sFormat.format(sdays);

            // vacations, exam days and weekends cannot be chosen
            if(vac.getCount() != 0){
                // Vacations are checked before exams and both show the same non_working_day alert,
                // so at most one of these two alerts appears per pick.
                cc.showAlertWithTitle(getResources().getString(R.string.alert),getResources().getString(R.string.non_working_day));
                isvalid = false;
            }else if(exam.getCount() != 0){
                cc.showAlertWithTitle(getResources().getString(R.string.alert),getResources().getString(R.string.non_working_day));
                isvalid = false;
            }else{
                if(shclose.getCount() != 0){
                    shclose.moveToFirst();
                    // The weekends value is split on commas, for example Friday,Saturday gives two
                    // names, each compared to the weekday ignoring case.
                    String wdarr[] =  shclose.getString(shclose.getColumnIndex("weekends")).split(",");
                    for(String sdays1 : wdarr) {
                        if(dayOFTheWeek.equalsIgnoreCase(sdays1)){
                            cc.showAlertWithTitle(getResources().getString(R.string.alert),getResources().getString(R.string.non_working_day));
                            isvalid = false;
                        }
                    }
                }
            }

            // A rejected date leaves the button showing select_date, since onClick reset it before
            // the dialog opened.
            if(isvalid) {
                btnSelectDate.setText(cDate);
            }
            vac.close();
            exam.close();
            shclose.close();
        }
    };

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        // year, month and day are the values captured in onCreate, so the picker opens on the day
        // the activity started.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, datePickerListener, year, month, day);
        final Calendar c = Calendar.getInstance();
        // Adding zero years leaves the calendar at the current moment, so the minimum date is now
        // and earlier days cannot be picked.
        c.add(Calendar.YEAR, 0);
        long minDate = c.getTimeInMillis();
        datePickerDialog.getDatePicker().setMinDate(minDate);
        return datePickerDialog;
    }

    /**
     * Replaces the vacations cache from Events_api/vacations_breaks, storing each entry's _id as
     * vacation_id together with its title, date range and status.
     */
    void getvacation() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "Events_api/vacations_breaks" ;
            String jsonStr = jsonfunctions.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    db.delete("vacations", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("vacation_id", jobj.getString("_id"));
                            cv.put("title", jobj.getString("title"));
                            cv.put("from_date", jobj.getString("from_date"));
                            cv.put("to_date", jobj.getString("to_date"));
                            cv.put("status", jobj.getString("status"));
                            db.insert("vacations", null, cv);
                        }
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
     * Replaces the exam_dates cache from Events_api/exam_dates, storing each entry's _id as
     * exam_id with its title and date range.
     */
    void getexams() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "Events_api/exam_dates" ;
            String jsonStr = jsonfunctions.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    db.delete("exam_dates", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("exam_id", jobj.getString("_id"));
                            cv.put("title", jobj.getString("title"));
                            cv.put("from_date", jobj.getString("from_date"));
                            cv.put("to_date", jobj.getString("to_date"));
                            db.insert("exam_dates", null, cv);
                        }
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
     * Reads Settings_api/listSettings and stores the weekends field of each result in the weekends
     * cache. onDateSet reads only the first stored row.
     */
    void getWeakend() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "Settings_api/listSettings" ;
            String jsonStr = jsonfunctions.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    db.delete("weekends", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("weekends", jobj.getString("weekends"));
                            db.insert("weekends", null, cv);
                        }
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
     * Fetches class-sections in the background, then fills the class spinner on the UI thread.
     * populateClass runs even if the fetch failed, showing whatever rows the cache still holds.
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
        }

        protected Void doInBackground(Void... params) {
            try {
                getClassList();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            populateClass();
        }
    }

    /**
     * Fetches subjects for the current strClassID, then rebuilds the subject spinner on the UI
     * thread.
     */
    public class getSubjectsFromServer extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {

        }

        protected Void doInBackground(Void... params) {
            try {
                getSubjects();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            populateSubjects();
        }
    }

    /**
     * Shows a wait dialog, fetches syllabus entries, then either draws the cards or clears them
     * and shows no_records. The dialog is indeterminate and cannot be cancelled by the user.
     */
    public class getTeacherAcademicFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(TeacherAcademicActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        protected Void doInBackground(Void... params) {
            try {
                getTeacherAcademic();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // response is 1 only when getTeacherAcademic parsed a reply with that code; an empty
            // value or any other code lands in the else branch.
            if (response.equals("1")) {
                popuplateAcademicSyllabus();
            } else {
                llLayout.removeAllViews();
                llSubmit.setVisibility(View.GONE);
                Toast.makeText(TeacherAcademicActivity.this, getResources().getString(R.string.no_records), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a wait dialog, posts the page range, then reports the result from response.
     */
    public class PostTeacherAcademicToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(TeacherAcademicActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        protected Void doInBackground(Void... params) {
            try {
                PostTeacherAcademic();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // On success the screen returns to MainActivity and this activity finishes; on any
            // other value it stays open and shows the failed toast.
            if (response.equals("1")) {
                Toast.makeText(TeacherAcademicActivity.this, getResources().getString(R.string.updateed_success), Toast.LENGTH_SHORT).show();
                Intent in = new Intent(TeacherAcademicActivity.this, MainActivity.class);
                startActivity(in);
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
            } else {
                Toast.makeText(TeacherAcademicActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs the three non-working-day fetches one after another on one background thread. Each
     * helper catches its own exceptions, so a failure in one does not stop the next.
     */
    public class GETWORKINGDAY extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getvacation();
                getexams();
                getWeakend();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * The superclass call finishes this activity, and MainActivity is then started explicitly with
     * the same slide animation used after a successful submit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent in = new Intent(TeacherAcademicActivity.this, MainActivity.class);
        startActivity(in);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }



}
