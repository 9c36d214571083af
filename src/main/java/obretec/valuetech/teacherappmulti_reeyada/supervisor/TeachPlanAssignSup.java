/*
 * Lets a supervisor pick an academic year and a term, then loads the teachers and subjects under
 * that supervisor for that term and shows one card per row, with an action that depends on the
 * row's status. On creation, a background task downloads years and semesters into the local
 * Curriculum and Semester tables and then fills the year spinner. Picking a year fills the term
 * spinner from the Semester table, and picking a term stores its id and dates in fields. The
 * submit button starts a task that copies those fields, reloads the TeacherSubject table and
 * rebuilds the cards from it. Card buttons post generate or reminder requests, whose result codes
 * pass through shared string fields from doInBackground to onPostExecute, and a success reloads
 * the list.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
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
 * Fragment whose fields carry state between listeners and background tasks: the current selection
 * (Year, ac_id, sem_id, start_date, end_date), the copy of it used for the loaded list (the card
 * fields), and the response codes each task reads in onPostExecute.
 */
public class TeachPlanAssignSup extends Fragment {

    /**
     * Opened writable in onCreateView and used both on the UI thread (spinner lookups, card
     * building) and from background tasks (table refills).
     */
    DatabaseAdapter tpDa;
    SQLiteDatabase tpDb;

    /**
     * getYear or getSemester sets response to "1" when its download returns code 1, and nothing
     * here resets it, so it stays "1" once any year load has succeeded. ac_id is the year id
     * shared by the year spinner, the term lookup and the submit check; "" means the chosen year
     * has no semesters.
     */
    String response = "", ac_id = "", sem_id = "", Year = "";

    Spinner spnYear, spnTerm;
    LinearLayout teachplanContainerlayer;
    Button teach_plan_submit_btn, fromBtn, toBtn, subBtn;

    /**
     * response1, respons and respons3 carry the server code of the list, generate and reminder
     * calls from doInBackground to onPostExecute. sem_id, start_date and end_date come from the
     * selected term row.
     */
    String response1 = "", respons = "", start_date = "", end_date = "", respons3 = "";
    /**
     * Copies of the selection, taken each time the list is fetched; generate requests send these,
     * so they match the listed cards even if the spinners change afterwards.
     */
    String cardYear = "", cardSemId = "", cardStartDate = "", cardEndDate = "";

    CommonClass cc;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.teachplan_assign, container, false);

        tpDa = new DatabaseAdapter(getActivity());
        tpDb = tpDa.getWritableDatabase();

        cc = new CommonClass(getActivity());

        spnYear = (Spinner) rootView.findViewById(R.id.spnYear);
        spnTerm = (Spinner) rootView.findViewById(R.id.spnTerm);
        fromBtn = (Button) rootView.findViewById(R.id.fromBtn);
        toBtn = (Button) rootView.findViewById(R.id.toBtn);
        subBtn = (Button) rootView.findViewById(R.id.subBtn);
        teachplanContainerlayer = (LinearLayout) rootView.findViewById(R.id.teachplanContainerlayer);
        teach_plan_submit_btn = (Button) rootView.findViewById(R.id.teach_plan_submit_btn);

        // Applied to the selected item of both spinners on every selection.
        final Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ADAM.CG PRO.OTF");

        // Only the download depends on connectivity; when offline the year spinner gets no
        // adapter, which the submit handler detects as a null selected item.
        if (cc.isOnline()) {
            new GetYearDetailsFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }

        spnYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                ((TextView) adapterView.getChildAt(0)).setTypeface(tf, Typeface.BOLD);
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));

                // Two lookups turn the year text into an id: Curriculum gives the year's ac_id,
                // then Semester checks that at least one term has that year id. For example, year
                // text Y1 with Curriculum ac_id 7 and two Semester rows of year id 7 sets ac_id to
                // 7, shows the term spinner and fills it with the prompt plus both term names. The
                // prompt row normally matches no Curriculum row, so the id becomes "" and the term
                // spinner is hidden.
                String academic_year_id = "";
                Cursor curriculum_cursor = tpDb.rawQuery("SELECT * FROM Curriculum WHERE academic_year=?", new String[]{spnYear.getSelectedItem().toString()});
                if (curriculum_cursor.getCount() != 0) {
                    curriculum_cursor.moveToFirst();
                    academic_year_id = curriculum_cursor.getString(curriculum_cursor.getColumnIndex("ac_id"));
                    Year = spnYear.getSelectedItem().toString();
                } else {
                    academic_year_id = "";
                    Year = "";
                }
                curriculum_cursor.close();

                // Only the first row is read; its academic_year_id equals the id searched for, so
                // ac_id ends up as either that id or "".
                Cursor semester_cursor = tpDb.rawQuery("SELECT * FROM Semester WHERE academic_year_id=?", new String[]{academic_year_id});
                if (semester_cursor.getCount() != 0) {
                    semester_cursor.moveToFirst();
                    ac_id = semester_cursor.getString(semester_cursor.getColumnIndex("academic_year_id"));
                } else {
                    ac_id = "";
                }
                semester_cursor.close();

                // When hidden, the term spinner keeps its previous adapter and sem_id keeps its
                // last value, but submit is still blocked by the empty ac_id check.
                if (!ac_id.equals("")) {
                    spnTerm.setVisibility(View.VISIBLE);
                    populateSemester(ac_id);
                } else {
                    spnTerm.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Checks run in order: a year with semesters, then a real year, then a real term. Each
        // failure marks the offending spinner's selected view in red with the prompt text instead
        // of fetching.
        teach_plan_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ac_id.equals("")) {
                    if (!spnYear.getSelectedItem().toString().equals(getResources().getString(R.string.select_year)) &&
                            !spnYear.getAdapter().isEmpty()) {
                        if (!spnTerm.getSelectedItem().toString().equals(getResources().getString(R.string.select_sem)) &&
                                !spnTerm.getAdapter().isEmpty()) {
                            new getTeacherSubjectDetailsFromServer().execute();
                        } else {
                            TextView errorText = (TextView) spnTerm.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.select_sem));
                        }
                    } else {
                        TextView errorText = (TextView) spnYear.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_year));
                    }
                } else {
                    // With ac_id empty there are three cases: no selected item means the year list
                    // never loaded, so the connectivity alert is shown; a real year means that
                    // year has no semesters; otherwise the prompt is still selected.
                    if (spnYear.getSelectedItem() == null) {
                        cc.showAlertForInternet();
                    } else if (!spnYear.getSelectedItem().toString().equals(getResources().getString(R.string.select_year)) &&
                            !spnYear.getAdapter().isEmpty()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_sem), Toast.LENGTH_SHORT).show();
                    } else {
                        TextView errorText = (TextView) spnYear.getSelectedView();
                        errorText.setError("");
                        errorText.setTextColor(Color.RED);
                        errorText.setText(getResources().getString(R.string.select_year));
                    }
                }
            }
        });


        // Stores the chosen term's id and date range for the next fetch; getTeacherSubjectDetails
        // copies them into the card fields, which sendGenerate posts.
        spnTerm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                ((TextView) adapterView.getChildAt(0)).setTypeface(tf, Typeface.BOLD);
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));

                // The lookup matches on semester name within the chosen year, and only the first
                // matching row is used. The prompt row matches nothing and clears sem_id and both
                // dates.
                Cursor semester_cursor = tpDb.rawQuery("SELECT * FROM Semester WHERE semester=? AND academic_year_id=?", new String[]{spnTerm.getSelectedItem().toString(), ac_id});
                if (semester_cursor.getCount() != 0) {
                    semester_cursor.moveToFirst();
                    sem_id = semester_cursor.getString(semester_cursor.getColumnIndex("semester_id"));
                    start_date = semester_cursor.getString(semester_cursor.getColumnIndex("start_date"));
                    end_date = semester_cursor.getString(semester_cursor.getColumnIndex("end_date"));
                } else {
                    sem_id = "";
                    start_date = "";
                    end_date = "";
                }
                semester_cursor.close();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return rootView;
    }

    /**
     * Runs on a background thread from GetYearDetailsFromServer, after getYear. It replaces the
     * whole Semester table with the server list; each row keeps the server _id as semester_id,
     * plus the year id, the name and the dates that the term lookups read.
     */
    private void getSemester() {
        try {
            Jsonfunctions semesterJsonFunctions = new Jsonfunctions();
            Log.e("Semester", Config.ip + "Marksheet_api/listSemesters");
            String str = semesterJsonFunctions.makeServiceCall(Config.ip + "Marksheet_api/listSemesters", 1);

            if (str != null) {
                //response is not null do the JSON parse and store all the data from the server
                //to the local db
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // The table is emptied as soon as the body parses, before the code is checked,
                    // so a reply with any code other than "1" leaves Semester empty. A null reply
                    // or a body that fails to parse leaves the old rows in place.
                    tpDb.delete("Semester", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {
                        response = jsonObject.getString("responsecode");
                        JSONArray resultsAuthCode = jsonObject.getJSONArray("result_arr");
                        for (int i = 0; i < resultsAuthCode.length(); i++) {
                            JSONObject authCodeObj = resultsAuthCode.getJSONObject(i);
                            ContentValues initValues = new ContentValues();
                            initValues.put("semester_id", authCodeObj.getString("_id"));
                            initValues.put("academic_year_id", authCodeObj.getString("academic_year_id"));
                            initValues.put("semester", authCodeObj.getString("semester"));
                            initValues.put("start_date", authCodeObj.getString("start_date"));
                            initValues.put("end_date", authCodeObj.getString("end_date"));

                            tpDb.insert("Semester", null, initValues);
                            Log.e("Inserted Db", "AuthCode");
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
     * Same pattern as getSemester, for the Curriculum table, which maps each academic year text to
     * its ac_id; it runs first in the same background task.
     */
    private void getYear() {
        try {
            Jsonfunctions yearJsonFunctions = new Jsonfunctions();
            Log.e("Curriculum", Config.ip + "Curriculum_api/academicList");
            String str = yearJsonFunctions.makeServiceCall(Config.ip + "Curriculum_api/academicList", 1);

            if (str != null) {
                //response is not null do the JSON parse and store all the data from the server
                //to the local db
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // As with Semester, a parsed reply with a code other than "1" leaves
                    // Curriculum empty, and populateIntoSpinner then sets no adapter.
                    tpDb.delete("Curriculum", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {
                        response = jsonObject.getString("responsecode");
                        JSONArray resultsAuthCode = jsonObject.getJSONArray("result_arr");
                        for (int i = 0; i < resultsAuthCode.length(); i++) {
                            JSONObject authCodeObj = resultsAuthCode.getJSONObject(i);
                            ContentValues initValues = new ContentValues();
                            initValues.put("ac_id", authCodeObj.getString("ac_id"));
                            initValues.put("academic_year", authCodeObj.getString("academic_year"));
                            initValues.put("start_date", authCodeObj.getString("start_date"));
                            initValues.put("end_date", authCodeObj.getString("end_date"));
                            tpDb.insert("Curriculum", null, initValues);
                            Log.e("Inserted Db", "AuthCode");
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
     * Builds the year list as the prompt followed by every Curriculum year in cursor order; with
     * no rows it sets nothing, so any earlier adapter stays.
     */
    private void populateIntoSpinner() {
        Cursor authCursor = tpDb.rawQuery("SELECT * FROM Curriculum", null);

        if (authCursor.getCount() != 0) {
            List<String> authCodeArray = new ArrayList<>();

            // The prompt sits at position 0, and the submit handler recognizes it by comparing
            // against this same string.
            authCodeArray.add(getResources().getString(R.string.select_year));

            authCursor.moveToFirst();
            // looping through all rows and adding to list
            do {
                authCodeArray.add(authCursor.getString(authCursor.getColumnIndex("academic_year")));
            } while (authCursor.moveToNext());

            ArrayAdapter<String> spnAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_1, authCodeArray);
            spnYear.setAdapter(spnAdapter);
        }
        authCursor.close();
    }

    /**
     * Same shape for the terms of one year id: the prompt, then each semester name. The year
     * listener only calls this after finding at least one row, so the adapter is normally
     * replaced.
     */
    private void populateSemester(String ac_id) {
        Cursor semCursor = tpDb.rawQuery("SELECT * FROM Semester WHERE academic_year_id=?", new String[]{ac_id});

        if (semCursor.getCount() != 0) {
            List<String> semArray = new ArrayList<>();

            semArray.add(getResources().getString(R.string.select_sem));

            semCursor.moveToFirst();
            // looping through all rows and adding to list
            do {
                semArray.add(semCursor.getString(semCursor.getColumnIndex("semester")));
            } while (semCursor.moveToNext());

            ArrayAdapter<String> spnAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_1, semArray);
            spnTerm.setAdapter(spnAdapter);
        }
        semCursor.close();
    }

    /**
     * Runs in the background from getTeacherSubjectDetailsFromServer and replaces TeacherSubject
     * with the rows for this supervisor, year and term.
     */
    private void getTeacherSubjectDetails() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            // Year and sem_id are copied when the task runs, so they reflect the spinners at that
            // moment. Both are "" when nothing matched.
            cardYear = Year;
            cardSemId = sem_id;
            cardStartDate = start_date;
            cardEndDate = end_date;
            // Parameters go in as path segments: supervisor_id/<employee id from
            // PrefManager>/year/<year text>/semester_id/<term id>. Empty values leave empty
            // segments.
            String str = jsonfunctions.makeServiceCall(Config.ip + "Curriculum_api/teacherAndSubjectList/supervisor_id/" + new PrefManager(getContext()).getEmp_id() + "/year/" + cardYear + "/semester_id/" + cardSemId, 1);

            if (str != null) {
                //response is not null do the JSON parse and store all the data from the server
                //to the local db
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // As with the other tables, a parsed reply without code "1" empties
                    // TeacherSubject but leaves response1 unchanged, so an earlier "1" still makes
                    // onPostExecute rebuild the cards, now with none.
                    tpDb.delete("TeacherSubject", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {
                        response1 = jsonObject.getString("responsecode");
                        JSONArray resultsAuthCode = jsonObject.getJSONArray("result_arr");
                        for (int i = 0; i < resultsAuthCode.length(); i++) {
                            JSONObject authCodeObj = resultsAuthCode.getJSONObject(i);
                            ContentValues initValues = new ContentValues();
                            initValues.put("emp_id", authCodeObj.getString("emp_id"));
                            initValues.put("name", authCodeObj.getString("name"));
                            initValues.put("subject_id", authCodeObj.getString("subject_id"));
                            initValues.put("subject_name", authCodeObj.getString("subject_name"));
                            initValues.put("subject_code", authCodeObj.getString("subject_code"));
                            initValues.put("class_name", authCodeObj.getString("class_name"));
                            initValues.put("status", authCodeObj.getString("status"));
                            initValues.put("plan_id", authCodeObj.getString("plan_id"));

                            tpDb.insert("TeacherSubject", null, initValues);
                            Log.e("Inserted Db", "TeacherSubject");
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
     * Rebuilds the card list from TeacherSubject on the UI thread, one card per row except rows
     * with status "4". Each card's button label and action come from the row's status, and the
     * click handlers capture that row's ids.
     */
    private void inflateIntoCard() {
        teachplanContainerlayer.removeAllViews();
        // Clearing the flag means onResume refetches only if Config.update is set true again after
        // this rebuild.
        Config.update = false;
        Cursor teacherSubjectCursor = tpDb.rawQuery("SELECT * FROM TeacherSubject", null);
        if (teacherSubjectCursor.getCount() != 0) {
            teacherSubjectCursor.moveToFirst();
            do {
                View view = getLayoutInflater().inflate(R.layout.teachplan_assign_card, null);
                TextView teacher_name = (TextView) view.findViewById(R.id.teacher_name_valueTv);
                TextView subject = (TextView) view.findViewById(R.id.subject_valueTv);
                TextView status = (TextView) view.findViewById(R.id.status_valueTv);
                Button send_button = (Button) view.findViewById(R.id.sendButtonBt);

                String teach_name = teacherSubjectCursor.getString(teacherSubjectCursor.getColumnIndex("name"));
                String subject_name = teacherSubjectCursor.getString(teacherSubjectCursor.getColumnIndex("subject_name"));
                String status_id = teacherSubjectCursor.getString(teacherSubjectCursor.getColumnIndex("status"));
                String teacher_id = teacherSubjectCursor.getString(teacherSubjectCursor.getColumnIndex("emp_id"));
                String subject_id = teacherSubjectCursor.getString(teacherSubjectCursor.getColumnIndex("subject_id"));
                String plan_id = teacherSubjectCursor.getString(teacherSubjectCursor.getColumnIndex("plan_id"));
                String subject_code = teacherSubjectCursor.getString(teacherSubjectCursor.getColumnIndex("subject_code"));

                Log.e("Status", status_id);

                teacher_name.setText(teach_name);
                subject.setText(subject_name);

                // Status codes: "0" generate, "1" remind, "2" remind again, "3" verify. Any other
                // value hides both the status text and the button, and rows with "4" are also left
                // out below, so only other unknown codes appear as cards without actions.
                if (status_id.equals("0")) {
                    status.setText(getResources().getString(R.string.not_generated));
                    status.setTextColor(getResources().getColor(R.color.red));
                    send_button.setText(getResources().getString(R.string.generat));
                } else if (status_id.equals("1")) {
                    status.setText(getResources().getString(R.string.teachplan_generated));
                    status.setTextColor(getResources().getColor(R.color.green));
                    send_button.setText(getResources().getString(R.string.remind));
                } else if (status_id.equals("2")) {
                    status.setText(getResources().getString(R.string.remind_send));
                    status.setTextColor(getResources().getColor(R.color.blue));
                    send_button.setText(getResources().getString(R.string.remind_again));
                } else if (status_id.equals("3")) {
                    status.setText(getResources().getString(R.string.pending_for_app));
                    status.setTextColor(getResources().getColor(R.color.blue));
                    send_button.setText(getResources().getString(R.string.verify));
                } else {
                    status.setVisibility(View.INVISIBLE);
                    send_button.setVisibility(View.INVISIBLE);
                }

                // The locals used here were read from the cursor for this row, so each card acts
                // on its own teacher, subject and plan id even after the cursor moves on.
                send_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (status_id.equals("0")) {
                            AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getActivity());
                            alertdialogbuilder.setTitle(getResources().getString(R.string.alert));
                            alertdialogbuilder.setMessage(getResources().getString(R.string.generate_teachplan));
                            alertdialogbuilder.setCancelable(false);
                            alertdialogbuilder.setNegativeButton(getResources().getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            alertdialogbuilder.setPositiveButton(getResources().getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Generation is keyed on teacher and subject;
                                            // sendGenerate adds the year, term and dates from the
                                            // card fields.
                                            new SendGenerateRequest(teacher_id, subject_id).execute();
                                        }
                                    });
                            alertdialogbuilder.create().show();
                        } else if (status_id.equals("1")) {
                            AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getActivity());
                            alertdialogbuilder.setTitle(getResources().getString(R.string.alert));
                            alertdialogbuilder.setMessage(getResources().getString(R.string.sending_reminder));
                            alertdialogbuilder.setCancelable(false);
                            alertdialogbuilder.setNegativeButton(getResources().getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            alertdialogbuilder.setPositiveButton(getResources().getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Reminders need only the plan id; the same request
                                            // serves status "1" and "2".
                                            new SendReminder(plan_id).execute();
                                        }
                                    });
                            alertdialogbuilder.create().show();
                        } else if (status_id.equals("2")) {
                            AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getActivity());
                            alertdialogbuilder.setTitle(getResources().getString(R.string.alert));
                            alertdialogbuilder.setMessage(getResources().getString(R.string.sending_remin_again));
                            alertdialogbuilder.setCancelable(false);
                            alertdialogbuilder.setNegativeButton(getResources().getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            alertdialogbuilder.setPositiveButton(getResources().getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            new SendReminder(plan_id).execute();
                                        }
                                    });
                            alertdialogbuilder.create().show();
                        } else if (status_id.equals("3")) {
                            // Verification opens another screen instead of posting. The extras
                            // pass the plan id, the end date of the current term selection (not
                            // the card copy), the subject name, and the subject code under the key
                            // subject_id.
                            Intent intent = new Intent(getActivity(), TeachPlanVerifyActivitySup.class);
                            intent.putExtra("planid", plan_id);
                            intent.putExtra("end_date", end_date);
                            intent.putExtra("subject_name", subject_name);
                            intent.putExtra("subject_id", subject_code);
                            startActivity(intent);
                        }
                    }
                });
                // The card is fully built before this check, but rows with status "4" are never
                // attached.
                if (!status_id.equals("4")) {
                    teachplanContainerlayer.addView(view);
                }
            } while (teacherSubjectCursor.moveToNext());
        }
        teacherSubjectCursor.close();
    }

    /**
     * Posts a form-style body with supervisor, teacher, subject, year, term and from/to dates to
     * the generate endpoint through CommonClass.sendPostData, and keeps only responsecode.
     */
    private void sendGenerate(String teacher_id, String subject_id) {

        // Cleared first, so a null reply, a parse error or an exception leaves "" and
        // SendGenerateRequest shows the failure toast.
        respons = "";
        try {
            String receivedData = cc.sendPostData("Curriculum_api/generateTeachPlan", "supervisor_id=" +
                    new PrefManager(getContext()).getEmp_id() + "&teacher_id=" + teacher_id + "&subject_id=" + subject_id + "&year=" + cardYear + "&semester_id=" + cardSemId + "&from_date=" + cardStartDate + "&to_date=" + cardEndDate);

            if (receivedData != null) {
                try {
                    JSONObject jsonObject = new JSONObject(receivedData);
                    respons = jsonObject.getString("responsecode");
                    Log.e("res", respons);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (IOException ex) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as sendGenerate, but posts only the plan id to the reminder endpoint.
     */
    private void sendRemindMethord(String plan_id) {

        // Cleared first, so any failed call reads as not "1" in SendReminder.
        respons3 = "";
        try {
            String receivedData = cc.sendPostData("Curriculum_api/sendRemainder", "plan_id=" + plan_id);

            if (receivedData != null) {
                try {
                    JSONObject jsonObject = new JSONObject(receivedData);
                    respons3 = jsonObject.getString("responsecode");
                    Log.e("res", respons3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (IOException ex) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch copies the current spinner selection again, so it lists whatever year and term
        // are selected at that moment.
        if (Config.update) {
            new getTeacherSubjectDetailsFromServer().execute();
        }
    }

    /**
     * Posts a reminder for one plan in the background while a progress dialog shows, then reloads
     * the list on code "1".
     */
    private class SendReminder extends AsyncTask {

        ProgressDialog authProgressDialog;
        String Plan = "";

        public SendReminder(String plan_id) {
            Plan = plan_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the screen stays blocked until onPostExecute
            // dismisses it.
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.sending_remi), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            sendRemindMethord(Plan);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            authProgressDialog.dismiss();
            // Success replaces the cards through a new list fetch; any other code, including ""
            // from a failed call, shows a toast using the not_generated string.
            if (respons3.equals("1")) {
                new getTeacherSubjectDetailsFromServer().execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.not_generated), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as SendReminder for generate requests, holding the teacher and subject ids for
     * doInBackground.
     */
    private class SendGenerateRequest extends AsyncTask {

        ProgressDialog authProgressDialog;
        String Id = "", SubId = "";

        public SendGenerateRequest(String teacher_id, String subject_id) {
            Id = teacher_id;
            SubId = subject_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.sending_generate), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            sendGenerate(Id, SubId);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            authProgressDialog.dismiss();
            // respons was cleared by sendGenerate, so only a reply that parsed with code "1"
            // reloads the list.
            if (respons.equals("1")) {
                new getTeacherSubjectDetailsFromServer().execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.not_generated), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a progress dialog, loads TeacherSubject in the background, then rebuilds the cards on
     * the UI thread when response1 is "1". It is started from submit, onResume and both request
     * tasks.
     */
    private class getTeacherSubjectDetailsFromServer extends AsyncTask {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.get_year), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            getTeacherSubjectDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            authProgressDialog.dismiss();
            if (response1.equals("1")) {
                inflateIntoCard();
            }
        }
    }

    /**
     * Started from onCreateView when online. It loads years and then semesters in one background
     * pass, so both tables are filled before populateIntoSpinner runs; the term spinner is filled
     * later, from Semester, when a year is selected.
     */
    private class GetYearDetailsFromServer extends AsyncTask {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.get_year), true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Order matters only in that both finish before onPostExecute; each call catches its
            // own errors, so a failed year load still lets the semester load run.
            getYear();
            getSemester();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            authProgressDialog.dismiss();
            // response becomes "1" if either download returned code 1, so this check passes even
            // when only the semester download succeeded.
            if (response.equals("1")) {
                populateIntoSpinner();
            }
        }
    }
}
