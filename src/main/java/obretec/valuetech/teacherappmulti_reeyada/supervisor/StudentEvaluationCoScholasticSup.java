/*
 * Lets a supervisor pick a class, section and month, download the co-scholastic ratings recorded
 * for that group, change one student's ratings and resubmit them, or approve the whole group. Each
 * server call runs in an AsyncTask. Its doInBackground fills local SQLite tables (ClassSection,
 * sections, CoEvaluationStudent, CoEvaluationStdValue), and its onPostExecute rebuilds spinners or
 * card views from those tables. The selection chain runs in a fixed order: a class lookup yields
 * Class_Id, which fetches sections; the section yields section_id, which fills the month list;
 * picking a month triggers the list fetch. Request parameters and results pass between the UI
 * thread and the tasks through the fragment's String fields.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

public class StudentEvaluationCoScholasticSup extends Fragment {
    /**
     * Context captured in onAttach and used for the database helper, progress dialogs, adapters,
     * toasts and preferences, so the fragment must be attached before onCreateView or any task
     * uses it.
     */
    Context con;
    /**
     * Position 0 of each spinner holds a prompt string. The listeners act only on later positions,
     * and validation compares the selected text against those same prompt strings.
     */
    Spinner spnClass1,spnSection1,spnMonth1;
    /**
     * Helper and writable handle, opened in onCreateView and closed in onDestroy. Every task and
     * listener shares this one handle to read and write the cached server data.
     */
    DatabaseAdapter dba;
    SQLiteDatabase db;
    CommonClass cc1;
    /**
     * response is cleared before each list fetch and only ever set to "1". Response is written
     * both by getClassSection and by sendApproval. sendRating and sendApproval clear their flag
     * first, so a null or unparsable reply leaves it empty.
     */
    String  Class_Id = "",section_id = "",month = "",
            response = "",outResponse="",Response = "",
            SendingReviewId="",StudentName="",StudentClass="",StudentId="",StudentSec="",SendingStudent="",strRatings="";
    /**
     * SUbmitBtn1 reruns the list fetch after the same checks as the month listener. btnApproval
     * asks for confirmation and then approves the selected class, section and month.
     */
    Button SUbmitBtn1,btnApproval;
    /**
     * llMainView and llEditView swap: the read-only cards live in contentlayer1 inside the main
     * view, while the edit view holds one editable card in llEditDetails. llDetails and
     * llNoRecords swap after each list fetch.
     */
    LinearLayout  contentlayer1,llDetails,llNoRecords,llMainView,llEditView,llEditDetails;
    /**
     * layout1 and layout2 are the containers that inflateIntoCard and inflateIntoAlertCard fill,
     * so they must be assigned before either of those methods runs.
     */
    LinearLayout alertlayout,layout1,layout2;
    /**
     * Dismissed, when non-null, after a rating submission finishes, on success and failure alike.
     */
    AlertDialog dialog1;
    ImageView imgEditClose;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreateView passes con to DatabaseAdapter and CommonClass, and
        // onAttach runs before it.
        con = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // db is null only if onCreateView never ran, so the check avoids closing a handle that was
        // never opened.
        if (db != null) {
            db.close();
        }
    }

    /**
     * Inflates the layout, opens the database on first use, shows only the main panel and, when
     * online, starts the first fetch of classes. After that, the spinner, button and close
     * listeners wired below drive the screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.student_evaluation_coscholocatic_fragment, container, false);
        // dba is a field, so a recreated view on the same fragment instance reuses the open handle
        // instead of opening another.
        if (dba == null) {
            dba = new DatabaseAdapter(con);
            db = dba.getWritableDatabase();
        }
        cc1 = new CommonClass(con);

        spnClass1 = (Spinner) rootView.findViewById(R.id.spnClassInEval1);
        spnSection1 = (Spinner) rootView.findViewById(R.id.spnSectionInEval1);
        spnMonth1 = (Spinner) rootView.findViewById(R.id.spnMonth1);
        SUbmitBtn1 = (Button) rootView.findViewById(R.id.SUbmitBtn1);
        contentlayer1 = rootView.findViewById(R.id.contentlayer1);

        llDetails = rootView.findViewById(R.id.llDetailsInStudentEvaCoScholastic);
        llNoRecords = rootView.findViewById(R.id.llNoRecordsInStudentEvaCoScholastic);
        llMainView = rootView.findViewById(R.id.llMainViewInStudentEvaCoScholastic);
        llEditView = rootView.findViewById(R.id.llEditViewInStudentEvaCoScholastic);
        llEditDetails = rootView.findViewById(R.id.llEditDetailsInStudentEvaCoScholastic);
        imgEditClose = rootView.findViewById(R.id.imgEditCloseInStudentEvaCoScholastic);
        btnApproval = rootView.findViewById(R.id.btnApprovalInStudentEvaCoScholastic);


        // Loaded once here and captured by the three spinner listeners to style the text shown in
        // each closed spinner.
        Typeface tf = Typeface.createFromAsset(con.getAssets(), "fonts/Product Sans Regular.ttf");
        llMainView.setVisibility(View.VISIBLE);
        llEditView.setVisibility(View.GONE);
        llDetails.setVisibility(View.GONE);
        llNoRecords.setVisibility(View.GONE);
        // The class list loads only with a connection. Offline, an alert is shown and the class
        // spinner stays unfilled, since nothing else in this class starts the initial fetch.
        if (cc1.isOnline()) {
            new  getScholasticBasicisFromServer().execute();

        } else {
            cc1.showAlertForInternet();
        }

        spnClass1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // parent.getChildAt(0) is the view shown in the closed spinner, restyled grey for
                // the prompt or in the theme color for a real choice. Choosing the prompt hides
                // both result panels but keeps Class_Id from any earlier choice.
                if (spnClass1.getSelectedItemPosition() == 0) {
                    spnClass1.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                    llNoRecords.setVisibility(View.GONE);
                    llDetails.setVisibility(View.GONE);

                } else {

                    spnClass1.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // ClassSection can hold several rows per class (one per section pair), while
                    // the spinner lists DISTINCT names, so the first matching row supplies
                    // class_id.
                    Cursor cur = db.rawQuery("SELECT * FROM ClassSection WHERE class_name=?", new String[]{spnClass1.getSelectedItem().toString()});
                    if (cur.getCount() != 0) {
                        cur.moveToFirst();
                        Class_Id = cur.getString(cur.getColumnIndex("class_id"));
                        // Sections are fetched per class, so each class change rewrites the
                        // sections table and the section spinner. If no ClassSection row matches
                        // the name, no fetch starts.
                        new getSectionsFromServer().execute(Class_Id);
                    }
                    cur.close();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnSection1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (spnSection1.getSelectedItemPosition() == 0) {
                    spnSection1.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    spnSection1.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // Matching on both name and the current Class_Id picks the section id from the
                    // rows fetched for that class.
                    Cursor cur = db.rawQuery("SELECT * FROM sections WHERE name=? AND class_id=?", new String[]{spnSection1.getSelectedItem().toString(), String.valueOf(Class_Id)});
                    if (cur.getCount() != 0) {
                        cur.moveToFirst();
                        section_id = cur.getString(cur.getColumnIndex("section_id"));
                        // A new adapter is set each time a section is picked, which puts the month
                        // spinner back on its prompt entry.
                        populateMonth();
                    }
                    cur.close();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnMonth1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (spnMonth1.getSelectedItemPosition() == 0) {
                    spnMonth1.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));
                } else {
                    spnMonth1.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    // month holds the displayed, resource-provided month name. That text goes
                    // as-is into the list URL and the approval body.
                    month = spnMonth1.getSelectedItem().toString();
                    if (cc1.isOnline()) {
                        // The checks run in the order class, section, month. The first that fails
                        // marks that spinner's shown text red with an error and the prompt text,
                        // and only when all three pass is the list fetched.
                        if (spnClass1.getSelectedItem() != null) {
                            if (spnClass1.getSelectedItem().toString().equals(getResources().getString(R.string.selectclass)) || spnClass1.getAdapter().isEmpty()) {
                                TextView errorText = (TextView) spnClass1.getSelectedView();
                                errorText.setError("");
                                errorText.setTextColor(Color.RED);
                                errorText.setText(getResources().getString(R.string.selectclass));
                            } else if (spnSection1.getSelectedItem().toString().equals(getResources().getString(R.string.selectsection)) || spnSection1.getAdapter().isEmpty()) {
                                TextView errorText = (TextView) spnSection1.getSelectedView();
                                errorText.setError("");
                                errorText.setTextColor(Color.RED);
                                errorText.setText(getResources().getString(R.string.selectsection));
                            } else if (spnMonth1.getSelectedItem().toString().equals(getResources().getString(R.string.selectmonth)) || spnMonth1.getAdapter().isEmpty()) {
                                TextView errorText = (TextView) spnMonth1.getSelectedView();
                                errorText.setError("");
                                errorText.setTextColor(Color.RED);
                                errorText.setText(getResources().getString(R.string.selectmonth));
                            } else {
                                new getListFromServ().execute();
                            }

                        } else {
                            // getSelectedItem is null when the class spinner has no items, for
                            // example when no class rows were loaded.
                            cc1.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.wentwrong));
                        }
                    } else {
                        cc1.showAlertForInternet();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Reruns the fetch for the current selection. Unlike the month listener, it first checks
        // for an empty section spinner and shows an alert in that case instead of marking the
        // spinner.
        SUbmitBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cc1.isOnline()) {
                    if (spnClass1.getSelectedItem() != null) {
                        if (spnClass1.getSelectedItem().toString().equals(getResources().getString(R.string.selectclass)) || spnClass1.getAdapter().isEmpty()) {
                            TextView errorText = (TextView) spnClass1.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.selectclass));
                        } else if (spnSection1.getSelectedItem() == null) {
                            cc1.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.selectsection));
                        } else if (spnSection1.getSelectedItem().toString().equals(getResources().getString(R.string.selectsection)) || spnSection1.getAdapter().isEmpty()) {
                            TextView errorText = (TextView) spnSection1.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.selectsection));
                        } else if (spnMonth1.getSelectedItem().toString().equals(getResources().getString(R.string.selectmonth)) || spnMonth1.getAdapter().isEmpty()) {
                            TextView errorText = (TextView) spnMonth1.getSelectedView();
                            errorText.setError("");
                            errorText.setTextColor(Color.RED);
                            errorText.setText(getResources().getString(R.string.selectmonth));
                        } else {
                            new getListFromServ().execute();
                        }
                    } else {
                        cc1.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.wentwrong));
                    }
                } else {
                    cc1.showAlertForInternet();
                }

            }
        });

        btnApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Approval covers the whole group held in Class_Id, section_id and month. Touching
                // outside does not close the sheet, so only Yes or No dismisses it.
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
                LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View bottomSheetView = mLayoutInflater.inflate(R.layout.delete_bottom_sheet, null);
                Button deleteNoBtn = (Button) bottomSheetView.findViewById(R.id.deleteNoBtnInBottomSheet);
                Button deleteYesBtn = (Button) bottomSheetView.findViewById(R.id.deleteYesBtnInBottomSheet);
                TextView bottmostext = (TextView) bottomSheetView.findViewById(R.id.lblInBottomSheet);
                bottmostext.setText(getResources().getString(R.string.wish_to_approve));

                deleteYesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        bottomSheetDialog.dismiss();
                        new SendApprovalToServer().execute();
                    }
                });

                deleteNoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();

                    }
                });

                bottomSheetDialog.setContentView(bottomSheetView);
                bottomSheetDialog.setCanceledOnTouchOutside(false);
                bottomSheetDialog.show();

            }
        });

        imgEditClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing only swaps visibility. Ratings already changed stay written in
                // CoEvaluationStdValue until the next list fetch deletes and reloads that table.
                llMainView.setVisibility(View.VISIBLE);
                llEditView.setVisibility(View.GONE);

            }
        });

        return rootView;
    }

    /**
     * Runs on the background thread of getScholasticBasicisFromServer. The URL takes branch and
     * division ids from preferences. Old Classes rows are removed once the reply parses as JSON,
     * and new rows are written only when responsecode is "1". A null reply leaves the table
     * untouched.
     */
    void getClasses() {
        try {
            String urls = Config.ip + "Classes_api/classes/branch_id/"+new PrefManager(getContext()).getBranch_id()+"/division_id/"+new PrefManager(getContext()).getDivision_id();
            Jsonfunctions json = new Jsonfunctions();
            String urlForGetArea = urls;
            String fromJson = json.makeServiceCall(urlForGetArea, 1);
            if (fromJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(fromJson);

                    db.delete("Classes", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {
                        JSONArray jsonStuInfo = jsonObject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonStuInfo.length(); i++) {
                            JSONObject jsonobject = jsonStuInfo.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("Class_Id", jsonobject.getString("class_id"));
                            cv.put("Class_Name", jsonobject.getString("name"));
                            db.insert("Classes", null, cv);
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
     * Same pattern as getClasses for the sections of one class. The table is emptied once the
     * reply parses, so afterwards it holds only that class's sections, or none if responsecode is
     * not "1".
     */
    void getSections(String classId) {
        try {
            String url = Config.ip + "Classes_api/sections/class_id/" + classId;
            Jsonfunctions json = new Jsonfunctions();
            String fromJson = json.makeServiceCall(url, 1);
            if (fromJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(fromJson);
                    db.delete("sections", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {
                        JSONArray jsonStuInfo = jsonObject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonStuInfo.length(); i++) {
                            JSONObject jsonobject = jsonStuInfo.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("section_id", jsonobject.getString("section_id"));
                            cv.put("name", jsonobject.getString("name"));
                            cv.put("class_id", jsonobject.getString("class_id"));
                            db.insert("sections", null, cv);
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
     * Initial load: classes and the supervisor's class-section pairs are fetched one after the
     * other off the UI thread, and the class spinner is built from ClassSection afterwards. The
     * progress dialog cannot be cancelled, so the screen waits for both calls.
     */
    private class getScholasticBasicisFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(con, "", getResources().getString(R.string.retrieveClass), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            getClasses();
            getClassSection();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            authProgressDialog.dismiss();
            populateClass();
        }
    }

    private class getSectionsFromServer extends AsyncTask<String, String, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the class id passed by the class listener's execute call.
            getSections(params[0]);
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
            // If the fetch yielded no rows, populateSections keeps the previous adapter, so the
            // section spinner still shows the last filled list.
            populateSections();
        }
    }

    /**
     * The class spinner lists each class name once, after the prompt. With no rows, the old
     * adapter stays in place.
     */
    void populateClass() {
        Cursor cur = db.rawQuery("SELECT DISTINCT class_name FROM ClassSection WHERE class_name IS NOT NULL", null);
        if (cur.getCount() != 0) {
            List<String> categories = new ArrayList<String>();
            categories.add(getResources().getString(R.string.selectclass));
            cur.moveToFirst();
            do {
                categories.add(cur.getString(cur.getColumnIndex("class_name")));
            } while (cur.moveToNext());
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(con, android.R.layout.simple_list_item_1, categories);
            spnClass1.setAdapter(dataAdapter);
        }
        cur.close();
    }

    /**
     * Lists every row of sections, in table order, after the prompt. Because getSections empties
     * the table on each parsed reply, these rows belong to the last fetched class.
     */
    void populateSections() {
        Cursor cur = db.rawQuery("SELECT * FROM sections", null);
        if (cur.getCount() != 0) {
            List<String> categories = new ArrayList<String>();
            categories.add(getResources().getString(R.string.selectsection));
            cur.moveToFirst();
            do {
                categories.add(cur.getString(cur.getColumnIndex("name")));
            } while (cur.moveToNext());
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(con, android.R.layout.simple_list_item_1, categories);
            spnSection1.setAdapter(dataAdapter);
        }
        cur.close();
    }

    /**
     * Twelve month names follow the prompt, so position p from 1 to 12 is month p; for example,
     * position 3 is March. The fetch uses the string itself, not the position.
     */
    void populateMonth() {
        List<String> categories = new ArrayList<String>();
        categories.add(getResources().getString(R.string.selectmonth));
        categories.add(getResources().getString(R.string.january));
        categories.add(getResources().getString(R.string.february));
        categories.add(getResources().getString(R.string.march));
        categories.add(getResources().getString(R.string.april));
        categories.add(getResources().getString(R.string.may));
        categories.add(getResources().getString(R.string.june));
        categories.add(getResources().getString(R.string.july));
        categories.add(getResources().getString(R.string.august));
        categories.add(getResources().getString(R.string.september));
        categories.add(getResources().getString(R.string.october));
        categories.add(getResources().getString(R.string.november));
        categories.add(getResources().getString(R.string.december));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(con, android.R.layout.simple_list_item_1, categories);
        spnMonth1.setAdapter(dataAdapter);
    }
    /**
     * Fetches the list for the current Class_Id, section_id and month, then shows either the cards
     * or the no-records panel, depending on the response flag.
     */
    private class getListFromServ extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(con, "", getResources().getString(R.string.retrieveScholastic), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            getCoScholasticDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // The dialog is dismissed first, but views are touched only while the fragment is
            // still attached, because populatedata needs getActivity().
            if (!isAdded()) return;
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
     * Runs off the UI thread. Both tables are emptied once the reply parses, before the code is
     * checked, so a code other than "1" leaves them empty and shows no records. A null reply
     * leaves the tables as they were, but response stays empty.
     */
    private void getCoScholasticDetails() {
        try {
            String fromJson;
            response = "";
            // Class_Id, section_id and month come from the spinner listeners and the academic id
            // from preferences. They are joined into path segments as they are.
            String urls = Config.ip + "Curriculum_api/coScholasticEvaluation/class_id/"+Class_Id+
                    "/section_id/"+section_id+"/month/"+month+"/ac_id/"+new PrefManager(con).getAc_Id();
            Jsonfunctions jf = new Jsonfunctions();
            String urlForGetArea = urls;
            fromJson = jf.makeServiceCall(urlForGetArea, 1);
            if (fromJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(fromJson);

                    db.delete("CoEvaluationStudent", null, null);
                    db.delete("CoEvaluationStdValue", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {
                        response = "1";
                        JSONArray jsonStuInfo = jsonObject.getJSONArray("result_arr");

                        for (int i = 0; i < jsonStuInfo.length(); i++) {
                            JSONObject jsonobject = jsonStuInfo.getJSONObject(i);
                            ContentValues cv = new ContentValues();

                            if (jsonobject.getString("_id") != null) {
                                cv.put("id", jsonobject.getString("_id"));
                            }

                            if (jsonobject.getString("student_id") != null) {
                                cv.put("student_id", jsonobject.getString("student_id"));
                            }
                            // Kept so every rating row of this student carries the same
                            // student_id, which links CoEvaluationStdValue rows to the student
                            // row.
                            String student_id = jsonobject.getString("student_id");

                            if (jsonobject.getString("class_id") != null) {
                                cv.put("class_id", jsonobject.getString("class_id"));
                            }

                            if (jsonobject.getString("section_id") != null) {
                                cv.put("section_id", jsonobject.getString("section_id"));
                            }

                            if (jsonobject.getString("month") != null) {
                                cv.put("month", jsonobject.getString("month"));
                            }

                            if (jsonobject.getString("approve_status") != null) {
                                cv.put("approve_status", jsonobject.getString("approve_status"));
                            }

                            if (jsonobject.getString("approved_by") != null) {
                                cv.put("approved_by", jsonobject.getString("approved_by"));
                            }

                            if (jsonobject.getString("added_on") != null) {
                                cv.put("added_on", jsonobject.getString("added_on"));
                            }

                            if (jsonobject.getString("added_by") != null) {
                                cv.put("added_by", jsonobject.getString("added_by"));
                            }

                            if (jsonobject.getString("updated_on") != null) {
                                cv.put("updated_on", jsonobject.getString("updated_on"));
                            }
                            if (jsonobject.getString("student_name") != null) {
                                cv.put("student_name", jsonobject.getString("student_name"));
                            }
                            // Class and section names come from the current spinner text, not from
                            // the reply, so the cards show what was selected when the fetch ran.
                            cv.put("class_name", spnClass1.getSelectedItem().toString());
                            cv.put("section_name", spnSection1.getSelectedItem().toString());
                            if (jsonobject.getString("photo") != null) {
                                cv.put("photo", jsonobject.getString("photo"));
                            }
                            // Each entry of the student's ratings array becomes one
                            // CoEvaluationStdValue row per topic, inserted before the student row
                            // itself.
                            JSONArray jsonobjectrating = jsonobject.getJSONArray("ratings");

                            for (int j = 0; j < jsonobjectrating.length(); j++) {
                                JSONObject jsonratingobj = jsonobjectrating.getJSONObject(j);
                                ContentValues ccv = new ContentValues();
                                ccv.put("student_id",student_id);
                                if (jsonratingobj.getString("topic_id") != null) {
                                    ccv.put("topic_id", jsonratingobj.getString("topic_id"));
                                }
                                if (jsonratingobj.getString("topic") != null) {
                                    ccv.put("topic", jsonratingobj.getString("topic"));
                                }
                                // Stored as the server's string. populatedata parses it with
                                // Float.parseFloat, so it needs to be numeric text.
                                ccv.put("rating", jsonratingobj.getString("rating"));
                                db.insert("CoEvaluationStdValue",null,ccv);
                                Log.e("CoEvaluationStdValue", "inserted");
                            }
                            // populatedata reads the students first and then each student's
                            // ratings by student_id, so the insertion order between the two tables
                            // does not affect the display.
                            db.insert("CoEvaluationStudent",null,cv);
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
     * Rebuilds contentlayer1 with one read-only card per CoEvaluationStudent row, each with photo,
     * name, class, section and disabled rating bars. The Edit label on a card opens a second,
     * editable copy of that card in the edit panel.
     */
    private void populatedata() {

        // Old cards are removed first so repeated fetches do not stack duplicate cards.
        contentlayer1.removeAllViews();
        Cursor cur = db.rawQuery("SELECT * FROM CoEvaluationStudent", null);
        if (cur.getCount() != 0) {
            cur.moveToFirst();
            do {
                // Inflated with a null parent, so the card's root layout attributes are not
                // applied and contentlayer1 uses its defaults.
                final View v = getActivity().getLayoutInflater().inflate(R.layout.item_scholastic, null);

                CircleImageView imgStudent = (CircleImageView) v.findViewById(R.id.imgStudentImageInScholastic);
                TextView lblName = v.findViewById(R.id.lblStudenNameInScholastic);
                TextView lblClass = v.findViewById(R.id.lblStudentClassInScholastic);
                TextView lblSec = v.findViewById(R.id.lblStudentSectionInScholastic);
                TextView lblEdit = v.findViewById(R.id.lblEditInScholastic);
                LinearLayout llRatingsHolder = v.findViewById(R.id.llRatingsHolder);
                Button btnSubmit = v.findViewById(R.id.btnSubmitInScholastic);

                // The list card shows Edit and hides Submit. The edit copy hides Edit and leaves
                // Submit at its layout default.
                lblEdit.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.GONE);

                String photo = cur.getString(cur.getColumnIndex("photo"));
                String stdName = cur.getString(cur.getColumnIndex("student_name"));
                String className = cur.getString(cur.getColumnIndex("class_name"));
                String section = cur.getString(cur.getColumnIndex("section_name"));
                String stdID = cur.getString(cur.getColumnIndex("student_id"));

                // photo is appended to Config.student_image_ip to form the image URL. The default
                // profile image shows while the photo loads.
                Picasso.get().load(Config.student_image_ip + photo).placeholder(R.mipmap.new_student_profile).into(imgStudent);
                lblName.setText(stdName);
                lblClass.setText(className);
                lblSec.setText(section);
                lblEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Tapping Edit clears the edit panel, hides the list and re-reads this
                        // student's row by student_id, so the editable card reflects the tables at
                        // that moment.
                        llEditDetails.removeAllViews();
                        llMainView.setVisibility(View.GONE);
                        llEditView.setVisibility(View.VISIBLE);

                        Cursor cur = db.rawQuery("SELECT * FROM CoEvaluationStudent WHERE student_id =?", new String[]{String.valueOf(stdID)});
                        if(cur.getCount() != 0) {

                            cur.moveToFirst();
                            // The first matching row's id becomes SendingReviewId, which is sent
                            // as coscholastic_id on submission. It is overwritten each time an
                            // Edit is opened.
                            SendingReviewId = cur.getString(cur.getColumnIndex("id"));
                            final View v = getActivity().getLayoutInflater().inflate(R.layout.item_scholastic, null);

                            CircleImageView imgStudent = (CircleImageView) v.findViewById(R.id.imgStudentImageInScholastic);
                            TextView lblName = v.findViewById(R.id.lblStudenNameInScholastic);
                            TextView lblClass = v.findViewById(R.id.lblStudentClassInScholastic);
                            TextView lblSec = v.findViewById(R.id.lblStudentSectionInScholastic);
                            TextView lblEdit = v.findViewById(R.id.lblEditInScholastic);
                            LinearLayout llRatingsHolder = v.findViewById(R.id.llRatingsHolder);
                            Button btnSubmit = v.findViewById(R.id.btnSubmitInScholastic);

                            lblEdit.setVisibility(View.GONE);

                            String photo = cur.getString(cur.getColumnIndex("photo"));
                            String stdName = cur.getString(cur.getColumnIndex("student_name"));
                            String className = cur.getString(cur.getColumnIndex("class_name"));
                            String section = cur.getString(cur.getColumnIndex("section_name"));
                            String stdID = cur.getString(cur.getColumnIndex("student_id"));

                            Picasso.get().load(Config.student_image_ip + photo).placeholder(R.mipmap.new_student_profile).into(imgStudent);
                            lblName.setText(stdName);
                            lblClass.setText(className);
                            lblSec.setText(section);

                            Cursor cur1 = db.rawQuery("SELECT * FROM CoEvaluationStdValue WHERE student_id=?", new String[]{String.valueOf(stdID)});
                            if(cur1.getCount() != 0) {

                                llRatingsHolder.removeAllViews();
                                cur1.moveToFirst();

                                do {

                                    final View v1 = getActivity().getLayoutInflater().inflate(R.layout.item_scholastic_child_for_rating, null);

                                    RatingBar rtgRatings = (RatingBar) v1.findViewById(R.id.rbRatings);
                                    TextView lblTopic = v1.findViewById(R.id.lblTopicName);

                                    String topic = cur1.getString(cur1.getColumnIndex("topic"));
                                    String Rating = cur1.getString(cur1.getColumnIndex("rating"));

                                    lblTopic.setText(topic);
                                    rtgRatings.setRating(Float.parseFloat(Rating));
                                    String topicId = cur1.getString(cur1.getColumnIndex("topic_id"));
                                    // Each star change writes straight to the matching
                                    // CoEvaluationStdValue row, keyed by student and topic, so
                                    // submission reads the edited values from the table rather
                                    // than from the bars. For example, setting a topic to 3.5
                                    // stars stores 3.5 as that row's rating.
                                    rtgRatings.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                        @Override
                                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                            ContentValues cv = new ContentValues();
                                            cv.put("rating", rating);
                                            db.update("CoEvaluationStdValue", cv, "student_id =? AND topic_id =?", new String[]{stdID, topicId});
                                        }
                                    });

                                    llRatingsHolder.addView(v1);

                                } while (cur1.moveToNext());
                            }
                            cur1.close();

                            // Submission goes through a confirmation sheet. Yes records the
                            // student and then builds and sends that student's ratings JSON.
                            btnSubmit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
                                    LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View bottomSheetView = mLayoutInflater.inflate(R.layout.delete_bottom_sheet, null);
                                    Button deleteNoBtn = (Button) bottomSheetView.findViewById(R.id.deleteNoBtnInBottomSheet);
                                    Button deleteYesBtn = (Button) bottomSheetView.findViewById(R.id.deleteYesBtnInBottomSheet);
                                    TextView bottmostext = (TextView) bottomSheetView.findViewById(R.id.lblInBottomSheet);
                                    bottmostext.setText(getResources().getString(R.string.do_you_want_to_submit));

                                    deleteYesBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                            // Set before populateRatingJson starts the task,
                                            // because sendRating reads this field on the
                                            // background thread.
                                            SendingStudent = stdID;
                                            populateRatingJson(stdID);
                                        }
                                    });

                                    deleteNoBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomSheetDialog.dismiss();
                                        }
                                    });

                                    bottomSheetDialog.setContentView(bottomSheetView);
                                    bottomSheetDialog.setCanceledOnTouchOutside(false);
                                    bottomSheetDialog.show();
                                }
                            });
                            llEditDetails.addView(v);
                        }
                        cur.close();
                    }
                });

                // The list card shows the same ratings with its bars disabled, so ratings change
                // only through the edit panel.
                Cursor cur1 = db.rawQuery("SELECT * FROM CoEvaluationStdValue WHERE student_id=?", new String[]{String.valueOf(stdID)});
                if(cur1.getCount() != 0) {

                    llRatingsHolder.removeAllViews();
                    cur1.moveToFirst();

                    do {

                        final View v1 = getActivity().getLayoutInflater().inflate(R.layout.item_scholastic_child_for_rating, null);

                        RatingBar rtgRatings = (RatingBar) v1.findViewById(R.id.rbRatings);
                        TextView lblTopic = v1.findViewById(R.id.lblTopicName);

                        String topic = cur1.getString(cur1.getColumnIndex("topic"));
                        String Rating = cur1.getString(cur1.getColumnIndex("rating"));

                        lblTopic.setText(topic);
                        rtgRatings.setRating(Float.parseFloat(Rating));
                        rtgRatings.setEnabled(false);

                        llRatingsHolder.addView(v1);

                    } while (cur1.moveToNext());
                }
                cur1.close();

                contentlayer1.addView(v);

            } while (cur.moveToNext());
            cur.close();

        }else{

            contentlayer1.removeAllViews();
        }
        cur.close();
    }
    /**
     * For each cursor row, adds to layout1 a thin divider followed by a ratings card that shows
     * the topic with a zero rating. The cursor needs at least one row, because the loop reads the
     * first row before checking for more.
     */
    void inflateIntoCard(Cursor cur) {
        if (cur != null) {
            layout1.removeAllViews();
            cur.moveToFirst();
            do {
                View view1 = getLayoutInflater().inflate(R.layout.ratings_card, null);
                TextView txvTopic = view1.findViewById(R.id.topic);
                RatingBar rateingbar = view1.findViewById(R.id.rateingbar);

                txvTopic.setText(cur.getString(cur.getColumnIndex("topic")));
                rateingbar.setRating(Float.parseFloat("0.0"));
                LinearLayout lnr = new LinearLayout(con);
                // The divider is full width and 2 pixels tall, inset 80 pixels left and right and
                // 10 above and below. LayoutParams sizes and margins are raw pixels, not dp.
                LinearLayout.LayoutParams lnp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                lnp.setMargins(80, 10, 80, 10);
                lnr.setLayoutParams(lnp);
                lnr.setBackgroundColor(getResources().getColor(R.color.textColor));
                layout1.addView(lnr);
                layout1.addView(view1);

            } while (cur.moveToNext());
        }
    }
    /**
     * Resets CoEvaluationCombination, adding one row per topic with rating "0", and shows one
     * zero-rated bar per topic in layout2. Bar changes update the student's CoEvaluationStdValue
     * row for that topic, not the combination row.
     */
    void inflateIntoAlertCard(Cursor cur) {
        if (cur != null) {
            db.delete("CoEvaluationCombination", null, null);
            layout2.removeAllViews();
            cur.moveToFirst();
            do {
                View view1 = getLayoutInflater().inflate(R.layout.ratings_card_in_alert, null);
                TextView txvTopic = view1.findViewById(R.id.topic);
                RatingBar rateingbar = view1.findViewById(R.id.rateingbaralert);

                String topic = cur.getString(cur.getColumnIndex("topic"));
                String TopicId = cur.getString(cur.getColumnIndex("topic_id"));
                String STDID = cur.getString(cur.getColumnIndex("student_id"));
                ContentValues cv = new ContentValues();
                cv.put("student_id", STDID);
                cv.put("topic_id", TopicId);
                cv.put("rating", "0");
                db.insert("CoEvaluationCombination", null, cv);

                txvTopic.setText(topic);
                rateingbar.setRating(Float.parseFloat("0"));
                rateingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        ContentValues cv = new ContentValues();
                        cv.put("rating", rating);
                        db.update("CoEvaluationStdValue", cv, "student_id =? AND topic_id =?", new String[]{String.valueOf(STDID), String.valueOf(TopicId)});

                    }
                });

                LinearLayout lnr = new LinearLayout(con);
                LinearLayout.LayoutParams lnp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                lnp.setMargins(80, 10, 80, 10);
                lnr.setLayoutParams(lnp);
                lnr.setBackgroundColor(getResources().getColor(R.color.textColor));
                layout2.addView(lnr);
                layout2.addView(view1);

            } while (cur.moveToNext());
        }
    }

    /**
     * Serialises every stored rating of one student into a JSON array with one object per topic,
     * holding topic_id, topic and rating; two topics, for example, give an array of two such
     * objects. The result goes to strRatings and the send task starts. With no rows, nothing is
     * sent and no message appears.
     */
    private void populateRatingJson(String STD) {
        try {
            Cursor cur = db.rawQuery("SELECT * FROM CoEvaluationStdValue WHERE student_id=?", new String[]{String.valueOf(STD)});
            if (cur.getCount() != 0) {
                cur.moveToFirst();
                JSONArray jsonarray = new JSONArray();
                do {
                    String topic_id = cur.getString(cur.getColumnIndex("topic_id"));
                    String topic = cur.getString(cur.getColumnIndex("topic"));
                    String rating = cur.getString(cur.getColumnIndex("rating"));

                    JSONObject objthemeregion = new JSONObject();
                    objthemeregion.put("topic_id", topic_id);
                    objthemeregion.put("topic", topic);
                    objthemeregion.put("rating", rating);
                    jsonarray.put(objthemeregion);

                } while (cur.moveToNext());
                strRatings = jsonarray.toString();
                new sendRatingsToServer().execute();
            }
            cur.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the ratings built by populateRatingJson, then shows a toast for the outcome.
     */
    private class sendRatingsToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(con, "", getResources().getString(R.string.sending_raing), true, false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            sendRating();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            if (outResponse.equals("1")) {
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                Toast.makeText(con, getResources().getString(R.string.sending_updated), Toast.LENGTH_SHORT).show();
                // The list is refetched only on success. On failure no refetch runs, so the tables
                // keep the local edits.
                new getListFromServ().execute();
            } else {
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                Toast.makeText(con, getResources().getString(R.string.sending_update_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void sendRating() {
        try {
            String fromJson;
            outResponse = "";
            String urls = "Curriculum_api/updateCoScholasticEvaluation";
            // Form body: coscholastic_id from SendingReviewId, student_id from SendingStudent, and
            // the ratings JSON. Only the ratings value is URL-encoded as UTF-8, so its quotes,
            // braces and commas survive form encoding.
            String platform = "coscholastic_id=" + SendingReviewId + "&student_id=" + SendingStudent + "&ratings=" + URLEncoder.encode(strRatings, "UTF-8");
            // The relative path and body go to CommonClass.sendPostData, and the reply's
            // responsecode is stored whatever its value.
            fromJson = cc1.sendPostData(urls, platform);
            if (fromJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(fromJson);
                    outResponse = jsonObject.getString("responsecode");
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
     * Posts the approval and refetches the list on both outcomes, so the panel shows the server's
     * state after either the success or the failure toast.
     */
    private class SendApprovalToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(con, "", getResources().getString(R.string.Approving), true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            sendApproval();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            if (Response.equals("1")) {
                Toast.makeText(con, getResources().getString(R.string.approved), Toast.LENGTH_SHORT).show();
                new getListFromServ().execute();
            } else {
                Toast.makeText(con, getResources().getString(R.string.sending_update_failed), Toast.LENGTH_SHORT).show();
                new getListFromServ().execute();
            }
        }
    }

    private void sendApproval() {
        try {
            String fromJson;
            Response = "";
            String urls = "Curriculum_api/approveCoScholasticEvaluation";
            // The supervisor is the employee id from preferences. Class, section and month are the
            // values last set by the spinner listeners, with month sent as the displayed name.
            String platform = "class_id=" + Class_Id + "&section_id=" + section_id + "&supervisor_id=" + new PrefManager(con).getEmp_id() + "&month=" + month + "&ac_id=" + new PrefManager(con).getAc_Id();
            fromJson = cc1.sendPostData(urls, platform);
            if (fromJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(fromJson);
                    Response = jsonObject.getString("responsecode");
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
     * Loads the class-section pairs for this supervisor's employee id into ClassSection, which
     * feeds both the class spinner and the class-id lookup. The table is emptied once the reply
     * parses, and rows are written only when responsecode is "1".
     */
    private void getClassSection() {
        try {
            String urls = Config.ip + "Classes_api/classSectionForSupervisor/supervisor_id/"+new PrefManager(getContext()).getEmp_id();
            Jsonfunctions json = new Jsonfunctions();
            String fromJson = json.makeServiceCall(urls, 1);
            if (fromJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(fromJson);
                    db.delete("ClassSection", null, null);
                    if (jsonObject.getString("responsecode").equals("1")) {
                        Response = jsonObject.getString("responsecode");
                        JSONArray jsonStuInfo = jsonObject.getJSONArray("result_arr");
                        for (int i = 0; i < jsonStuInfo.length(); i++) {
                            JSONObject jsonobject = jsonStuInfo.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            // A column is stored only when its value is non-empty and not the text
                            // "NULL" in any letter case. Otherwise the column stays SQL NULL, and
                            // populateClass then skips rows whose class_name is NULL.
                            if (!jsonobject.getString("section_id").equals("") && !jsonobject.getString("section_id").equalsIgnoreCase("NULL") && jsonobject.getString("section_id") != null) {
                                cv.put("section_id", jsonobject.getString("section_id"));
                            }
                            if (!jsonobject.getString("section_name").equals("") && !jsonobject.getString("section_name").equalsIgnoreCase("NULL") && jsonobject.getString("section_name") != null) {
                                cv.put("section_name", jsonobject.getString("section_name"));
                            }
                            if (!jsonobject.getString("class_id").equals("") && !jsonobject.getString("class_id").equalsIgnoreCase("NULL") && jsonobject.getString("class_id") != null) {
                                cv.put("class_id", jsonobject.getString("class_id"));
                            }
                            if (!jsonobject.getString("teacher_id").equals("") && !jsonobject.getString("teacher_id").equalsIgnoreCase("NULL") && jsonobject.getString("teacher_id") != null) {
                                cv.put("teacher_id", jsonobject.getString("teacher_id"));
                            }
                            if (!jsonobject.getString("class_name").equals("") && !jsonobject.getString("class_name").equalsIgnoreCase("NULL") && jsonobject.getString("class_name") != null) {
                                cv.put("class_name", jsonobject.getString("class_name"));
                            }
                            if (!jsonobject.getString("teacher_name").equals("") && !jsonobject.getString("teacher_name").equalsIgnoreCase("NULL") && jsonobject.getString("teacher_name") != null) {
                                cv.put("teacher_name", jsonobject.getString("teacher_name"));
                            }
                            // Each reply entry yields one row even when every check fails, so the
                            // row count equals the entry count.
                            db.insert("ClassSection", null, cv);
                            Log.e("ClassSection", "DataInserted");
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
}
