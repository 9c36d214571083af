/*
 * Lets a supervisor browse recorded and live virtual-class videos by narrowing three chained
 * spinners: teacher, then class-section, then subject. Each spinner pick runs an AsyncTask that
 * calls the server through Jsonfunctions. Teacher and class lists are first cached in the local
 * teacherlist and ClassSection tables and then read back into the next spinner. Subjects and
 * videos are held in in-memory lists. The fields strTeacher, strClassID, strSectionID and subId
 * carry each choice from a listener to the background method that builds the next request.
 * populateVideos turns the parallel video lists into clickable rows.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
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

public class VirtualClassRoomSupFragment extends Fragment {

    /**
     * llDetails and llNoRecords are toggled as a pair by populateVideos, so at most one of them is
     * visible once a video load finishes.
     */
    LinearLayout llHolder, llDetails, llNoRecords;
    Spinner spnSubject, spnStudent, spnTeacher;
    /**
     * The helper and the writable database are opened in onCreateView and closed in onDestroyView,
     * and all cache reads and writes in this class go through db.
     */
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;
    /**
     * The selection IDs are written on the main thread by the spinner listeners and read by the
     * background methods when they build request paths, so a listener must set them before it
     * starts its task.
     */
    String branch_id, response = "", subId = "", Stu_Id = "",
            strClassID = "", strSectionID = "", strTeacher = "";

    /**
     * _arraySubjectId and _arraySubjectName are index-aligned with the subject spinner, and both
     * hold the placeholder at position 0. The thirteen _array_ video lists form parallel columns:
     * one parsed video appends one entry to each list, so index i means the same video in every
     * list.
     */
    ArrayList<String> _arraySubjectId, _arraySubjectName, _array_v_id, _array_subject_id, _array_topic, _array_date, _array_start_time, _array_end_time, _array_added_on, _array_zoom_link, _array_zoom_id, _array_status_type, _array_url, _array_order, _array_video_tumb;

    private static String TAG = VirtualClassRoomSupFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The database is opened before any listener is attached, because the listeners query it
        // as soon as a spinner reports a selection.
        View view = inflater.inflate(R.layout.fragment_virtual_class_room_sup, container, false);
        dbh = new DatabaseAdapter(getActivity());
        db = dbh.getWritableDatabase();
        cc = new CommonClass(getActivity());

        llHolder = view.findViewById(R.id.llVirtualClassHolder);
        llDetails = view.findViewById(R.id.llDetailsInVCR);
        llNoRecords = view.findViewById(R.id.llNoRecordsInVCR);
        spnSubject = view.findViewById(R.id.spnSubjectInVCR);
        spnStudent = view.findViewById(R.id.spnStudentInVCR);
        spnTeacher = view.findViewById(R.id.spnTeacherInVCR);

        _arraySubjectId = new ArrayList<>();
        _arraySubjectName = new ArrayList<>();
        _array_v_id = new ArrayList<>();
        _array_subject_id = new ArrayList<>();
        _array_topic = new ArrayList<>();
        _array_date = new ArrayList<>();
        _array_start_time = new ArrayList<>();
        _array_end_time = new ArrayList<>();
        _array_added_on = new ArrayList<>();
        _array_zoom_link = new ArrayList<>();
        _array_zoom_id = new ArrayList<>();
        _array_status_type = new ArrayList<>();
        _array_url = new ArrayList<>();
        _array_order = new ArrayList<>();
        _array_video_tumb = new ArrayList<>();

        // Both result panels start hidden until the first video load decides which one to show.
        llDetails.setVisibility(View.GONE);
        llNoRecords.setVisibility(View.GONE);

        // Position 0 is the placeholder that populateChildList adds first, so it only restores the
        // default style. Any other position resolves the class and section IDs and reloads the
        // subjects.
        spnStudent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spnStudent.getSelectedItemPosition() == 0) {
                    spnStudent.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                } else {
                    spnStudent.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);

                    // Resets the subject spinner to its placeholder so a subject from the previous
                    // class is not shown against the new one.
                    spnSubject.setSelection(0);

                    String str = spnStudent.getSelectedItem().toString();
                    // The spinner text is class_name-section_name, as built by populateChildList,
                    // so the same concatenation in SQL maps it back. For example, class 5 section
                    // A appears as "5-A".
                    if (!str.equals(getString(R.string.select_class))) {
                        String query = "SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?";
                        Cursor classCursor = db.rawQuery(query, new String[]{str});
                        if (classCursor.getCount() != 0) {
                            classCursor.moveToFirst();
                            strClassID = classCursor.getString(classCursor.getColumnIndex("class_id"));
                            strSectionID = classCursor.getString(classCursor.getColumnIndex("section_id"));
                        } else {
                            // When no cached row matches, both IDs become null and are
                            // concatenated into the request path as the text "null".
                            strClassID = null;
                            strSectionID = null;
                        }
                        classCursor.close();
                    }
                    // The network tasks start only when online, otherwise the user gets the
                    // connectivity alert and the lists stay as they were.
                    if (cc.isOnline()) {
                        new subjectFromServer().execute();
                    } else
                        cc.showAlertForInternet();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A real subject pick filters the already chosen class and section down to that subject's
        // videos. Position 0 only restyles.
        spnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (spnSubject.getSelectedItemPosition() == 0) {
                    spnSubject.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                } else {
                    spnSubject.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);

                    // Index lookup works because getSubjectFromServer put the placeholder at index
                    // 0 of both subject lists, so spinner position n maps to the nth subject ID.
                    subId = _arraySubjectId.get(spnSubject.getSelectedItemPosition());

                    Log.e(TAG, subId);

                    // Unlike the class listener, this runs without an isOnline check.
                    new getVideosBySubjectFromServer().execute();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a teacher resolves that teacher's employee ID and refreshes the cached
        // class-section list for them.
        spnTeacher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (spnTeacher.getSelectedItemPosition() == 0) {
                    spnTeacher.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                } else {
                    spnTeacher.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);

                    // Resets the class spinner to its placeholder before its adapter is replaced
                    // by getClassesFromServer.
                    spnStudent.setSelection(0);

                    // Names map back to emp_id through the teacherlist cache. If two teachers
                    // share a name, moveToFirst takes the first row.
                    String query = "SELECT emp_id FROM teacherlist where name =?";
                    Cursor classCursor = db.rawQuery(query, new String[]{spnTeacher.getSelectedItem().toString()});
                    if (classCursor.getCount() != 0) {
                        classCursor.moveToFirst();
                        strTeacher = classCursor.getString(classCursor.getColumnIndex("emp_id"));
                    } else {
                        // An unknown name leaves strTeacher null, which getClassList concatenates
                        // into its URL as the text "null".
                        strTeacher = null;
                    }
                    classCursor.close();

                    if (cc.isOnline()) {
                        new getClassesFromServer().execute();
                    } else {
                        cc.showAlertForInternet();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The teacher list is the root of the chain, so nothing else loads until this task fills
        // spnTeacher.
        if (cc.isOnline()) {
            new getTeacherFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }
        return view;
    }

    /**
     * Closing the database here pairs with opening it in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        db.close();
    }

    /**
     * Rebuilds the class spinner from the ClassSection cache that getClassList has just refilled.
     */
    void populateChildList() {
        List<String> classListLocal = new ArrayList<>();
        // The placeholder goes in first so that position 0 means no class chosen, which the
        // student listener relies on.
        classListLocal.add(getString(R.string.select_class));
        Cursor classCursor = db.rawQuery("SELECT * FROM ClassSection", null);
        if (classCursor.getCount() != 0) {
            classCursor.moveToFirst();
            do {
                // Each entry is class_name and section_name joined by a hyphen, the exact form the
                // student listener's WHERE clause reverses.
                classListLocal.add(classCursor.getString(classCursor.getColumnIndex("class_name")) + "-" + classCursor.getString(classCursor.getColumnIndex("section_name")));
            } while (classCursor.moveToNext());
        }
        classCursor.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, classListLocal);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnStudent.setAdapter(adapter);
    }

    /**
     * Rebuilds the teacher spinner from the teacherlist cache that getTeacherList fills, with the
     * placeholder at position 0.
     */
    void populateTeacherList() {
        List<String> teacherListLocal = new ArrayList<>();
        teacherListLocal.add(getString(R.string.select_teacher));
        Cursor classCursor = db.rawQuery("SELECT * FROM teacherlist", null);
        if (classCursor.getCount() != 0) {
            classCursor.moveToFirst();
            do {
                teacherListLocal.add(classCursor.getString(classCursor.getColumnIndex("name")));
            } while (classCursor.moveToNext());
        }
        classCursor.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, teacherListLocal);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTeacher.setAdapter(adapter);
    }

    /**
     * Runs on a background thread. It fills the lists that subjectFromServer just replaced, and
     * onPostExecute binds them to the spinner.
     */
    void getSubjectFromServer() {
        try {
            // The placeholder is added to both lists even when the request fails. The spinner then
            // offers only the placeholder and the subject listener is never reached with a real
            // index.
            _arraySubjectName.add(getResources().getString(R.string.select_subject));
            _arraySubjectId.add(getResources().getString(R.string.select_subject));

            // The trailing 1 is passed through to Jsonfunctions as given, and the request uses the
            // class and section IDs chosen in the class spinner.
            String jsonStr = new Jsonfunctions().makeServiceCall(Config.ip + "SubjectsList_api/subjectListWithSection/Class_Id/" + strClassID
                    + "/Section_Id/" + strSectionID, 1);
            if (jsonStr != null) {
                JSONObject json = new JSONObject(jsonStr);
                String responseCode = json.getString("responsecode");
                // Rows are read only when responsecode is "1". Any other code leaves just the
                // placeholder.
                if (responseCode.equals("1")) {
                    JSONArray jArray = json.getJSONArray("result_arr");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        _arraySubjectId.add(jObject.getString("subject_id"));
                        _arraySubjectName.add(jObject.getString("name"));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Loads every video of the chosen class and section, appending one entry per video to each
     * parallel list that getVideosFromServer cleared before the call.
     */
    void getVideos() {
        String jsonStr = new Jsonfunctions().makeServiceCall(Config.ip + "VirturalClass_api/vitualVideoList/Class_Id/" + strClassID + "/Section_Id/" + strSectionID, 1);
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                String responseCode = json.getString("responsecode");
                if (responseCode.equals("1")) {
                    JSONArray jsonArray = json.getJSONArray("result_arr");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject j = jsonArray.getJSONObject(i);
                        _array_v_id.add(j.getString("v_id"));
                        _array_subject_id.add(j.getString("subject_id"));
                        _array_topic.add(j.getString("topic"));
                        _array_date.add(j.getString("date"));
                        _array_start_time.add(j.getString("start_time"));
                        _array_end_time.add(j.getString("end_time"));
                        _array_added_on.add(j.getString("added_on"));
                        _array_zoom_link.add(j.getString("zoom_link"));
                        _array_zoom_id.add(j.getString("zoom_id"));
                        _array_status_type.add(j.getString("status_type"));
                        // For status 3 and 4 the address comes from the "link" field, for other
                        // statuses from "url". In both cases it lands in _array_url, which the
                        // click handler opens.
                        if (j.getString("status_type").equals("3") || j.getString("status_type").equals("4")) {
                            _array_url.add(j.getString("link"));
                        } else {
                            _array_url.add(j.getString("url"));
                        }
                        _array_order.add(j.getString("order"));
                        _array_video_tumb.add(j.getString("video_tumb"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }

    /**
     * Requests the same endpoint as getVideos and keeps only the rows whose class, section and
     * subject all equal the current selection.
     */
    void getVideosBySubject() {
        String jsonStr = new Jsonfunctions().makeServiceCall(Config.ip + "VirturalClass_api/vitualVideoList/Class_Id/" + strClassID + "/Section_Id/" + strSectionID, 1);
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                String responseCode = json.getString("responsecode");
                if (responseCode.equals("1")) {
                    JSONArray jsonArray = json.getJSONArray("result_arr");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject j = jsonArray.getJSONObject(i);
                        // String equals on the JSON values, so an ID formatted differently by the
                        // server, such as a number with a leading zero, would not match.
                        if (j.getString("class_id").equals(strClassID) && j.getString("section_id").equals(strSectionID) && j.getString("subject_id").equals(subId)) {
                            _array_v_id.add(j.getString("v_id"));
                            _array_subject_id.add(j.getString("subject_id"));
                            _array_topic.add(j.getString("topic"));
                            _array_date.add(j.getString("date"));
                            _array_start_time.add(j.getString("start_time"));
                            _array_end_time.add(j.getString("end_time"));
                            _array_added_on.add(j.getString("added_on"));
                            _array_zoom_link.add(j.getString("zoom_link"));
                            _array_zoom_id.add(j.getString("zoom_id"));
                            _array_status_type.add(j.getString("status_type"));
                            if (j.getString("status_type").equals("3") || j.getString("status_type").equals("4")) {
                                _array_url.add(j.getString("link"));
                            } else {
                                _array_url.add(j.getString("url"));
                            }
                            _array_order.add(j.getString("order"));
                            _array_video_tumb.add(j.getString("video_tumb"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }

    /**
     * Refreshes the ClassSection cache with the classes and sections of the teacher in strTeacher.
     */
    public void getClassList() {
        Jsonfunctions jf = new Jsonfunctions();
        String url = Config.ip + "Classes_api/classSectionByTeacher/teacher_id/" + strTeacher;
        Log.e("URL", url);
        String jsonStr = jf.makeServiceCall(url, 1);
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                // The delete runs only after the response parses as JSON, so an unparsable reply
                // keeps the old cache. A parsed reply whose code is not "1" leaves the table
                // empty.
                db.delete("ClassSection", null, null);
                String responseCode = json.getString("responsecode");
                if (responseCode.equals("1")) {
                    JSONArray jArray = json.getJSONArray("result_arr");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("section_id", jObject.getString("section_id"));
                        cv.put("section_name", jObject.getString("section_name"));
                        cv.put("class_id", jObject.getString("class_id"));
                        cv.put("class_name", jObject.getString("class_name"));
                        db.insert("ClassSection", null, cv);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First task in the chain: it fetches the supervisor's teachers into the cache and then fills
     * spnTeacher.
     */
    private class getTeacherFromServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is non-cancelable, so it blocks the screen until onPostExecute dismisses
            // it.
            authProgressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.gettingdetails), true,
                    false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            getTeacherList();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // getView is null once the view has been destroyed, and populating then would touch
            // detached spinners.
            if (getView() != null)
                populateTeacherList();
        }
    }

    /**
     * Uses the logged-in supervisor's emp_id and branch_id from PrefManager to request their
     * teachers, replacing the teacherlist cache on success.
     */
    private void getTeacherList() {
        try {
            String jsonStr = new Jsonfunctions().makeServiceCall(Config.ip + "AllContactList_api/teachersListBySupervisor/supervisor_id/" + new PrefManager(getActivity()).getEmp_id() + "/branch_id/" + new PrefManager(getActivity()).getBranch_id(), 1);
            if (jsonStr != null) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // Same rule as getClassList: the table is wiped only once the reply parses,
                    // and it stays empty if responsecode is not "1".
                    db.delete("teacherlist", null, null);
                    String responseCode = json.getString("responsecode");
                    if (responseCode.equals("1")) {
                        JSONArray jArray = json.getJSONArray("result_arr");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("emp_id", jObject.getString("emp_id"));
                            cv.put("name", jObject.getString("name"));
                            cv.put("emp_type", jObject.getString("emp_type"));
                            // Each row is stored with selected_teacher set to "false".
                            cv.put("selected_teacher", "false");
                            db.insert("teacherlist", null, cv);
                            Log.e("Teacherlist", "DataInserted");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                // A null reply leaves the old cache untouched and asks the user to retry.
                cc.showAlertWithTitle(
                        getResources().getString(R.string.slowinternettitle),
                        getResources()
                                .getString(R.string.plesetryagain));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when a subject is picked. It clears the video lists, filters them in
     * getVideosBySubject, and redraws the rows.
     */
    private class getVideosBySubjectFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getContext(), "",
                    getResources().getString(R.string.pls_wait), true, false);
            // The lists are cleared on the main thread before the background work appends to them,
            // so rows from the previous load never mix with new ones.
            _array_v_id.clear();
            _array_subject_id.clear();
            _array_topic.clear();
            _array_date.clear();
            _array_start_time.clear();
            _array_end_time.clear();
            _array_added_on.clear();
            _array_zoom_link.clear();
            _array_zoom_id.clear();
            _array_status_type.clear();
            _array_url.clear();
            _array_order.clear();
            _array_video_tumb.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getVideosBySubject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (null != authProgressDialog) {
                authProgressDialog.dismiss();
            }
            // isAdded guards populateVideos, which inflates views and would fail once the fragment
            // is detached.
            if (isAdded()) {
                populateVideos();
            }
        }
    }

    /**
     * Same lifecycle as getVideosBySubjectFromServer, but it loads all videos of the class through
     * getVideos. subjectFromServer starts it after a class pick.
     */
    private class getVideosFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getContext(), "",
                    getResources().getString(R.string.pls_wait), true, false);
            _array_v_id.clear();
            _array_subject_id.clear();
            _array_topic.clear();
            _array_date.clear();
            _array_start_time.clear();
            _array_end_time.clear();
            _array_added_on.clear();
            _array_zoom_link.clear();
            _array_zoom_id.clear();
            _array_status_type.clear();
            _array_url.clear();
            _array_order.clear();
            _array_video_tumb.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getVideos();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (null != authProgressDialog) {
                authProgressDialog.dismiss();
            }
            if (isAdded()) {
                populateVideos();
            }
        }
    }

    /**
     * Loads the subject list for the chosen class, binds it to spnSubject, then chains into
     * loading every video of that class.
     */
    private class subjectFromServer extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
            // New lists, since the current adapter keeps reading the old ones.
            _arraySubjectId = new ArrayList<>();
            _arraySubjectName = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... strings) {
            getSubjectFromServer();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissal comes before the view check, so the dialog closes even if the fragment's
            // view is gone.
            progressDialog.dismiss();
            if (getView() == null)
                return;
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, _arraySubjectName);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSubject.setAdapter(adapter);
            // Chaining here means the class's full video list shows before any subject is picked,
            // and a later subject pick narrows it.
            new getVideosFromServer().execute();
        }
    }

    /**
     * Refills the class cache for the selected teacher and then rebuilds the class spinner from
     * it.
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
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
            authProgressDialog.dismiss();
            if (getView() != null)
                populateChildList();
        }
    }

    /**
     * Clears llHolder and adds one inflated row per index of the parallel video lists, wiring each
     * row's click by its status_type. An empty list shows the no-records panel instead.
     */
    void populateVideos() {
        llHolder.removeAllViews();

        if (_array_v_id.size() > 0) {
            for (int i = 0; i < _array_v_id.size(); i++) {
                View vi = getLayoutInflater().inflate(R.layout.item_virtual_class_room, null);

                ImageView imgInFullVideoView = vi.findViewById(R.id.imgInItemVideos);
                ImageView imgInFullImageClick = vi.findViewById(R.id.imageClickInVideoItem);
                ImageView imgInFullImageStatus = vi.findViewById(R.id.imageStatusInVideoItem);
                TextView lblCaption = vi.findViewById(R.id.lblCaptionInVideoItem);
                TextView lblStartTime = vi.findViewById(R.id.lblStartTimeInVideoItem);
                TextView lblEndTime = vi.findViewById(R.id.lblEndTimeInVideoItem);

                String tonII = _array_video_tumb.get(i);
                if (tonII.contains("http://")) {
                    tonII = tonII.replace("http", "https");
                    _array_video_tumb.set(i, tonII);
                }

                String thumbUrl = _array_url.get(i);
                if (thumbUrl.contains("http://")) {
                    thumbUrl = thumbUrl.replace("http", "https");
                    _array_url.set(i, thumbUrl);
                }


                Log.e(TAG, _array_video_tumb.get(i));
                Log.e(TAG, _array_url.get(i));

                // Copied into locals so the click listener captures this row's values rather than
                // reading the lists, which a later load clears.
                String help_id = _array_url.get(i);
                final String statusType = _array_status_type.get(i);
                final String meetingNo = _array_zoom_link.get(i);

                // An order of "0" shows the topic alone. Otherwise it is appended, so topic
                // "Algebra" with order "2" reads "Algebra (2)".
                if (_array_order.get(i).equals("0")) {
                    lblCaption.setText(_array_topic.get(i));
                } else {
                    lblCaption.setText(_array_topic.get(i) + " (" + _array_order.get(i) + ")");
                }

                lblStartTime.setText(_array_start_time.get(i));
                lblEndTime.setText(_array_end_time.get(i));

                // Only the main image takes clicks. The overlay and status icons have no listener.
                imgInFullVideoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Log.e(TAG, help_id);
                        // Status "3" and "4" open their link in an outside app, "2" opens the
                        // meeting link through zoomMeeting, and anything else goes to
                        // FullVideoViewFragment with the address as "help_id".
                        if (statusType.equals("3")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(help_id));
                            getActivity().startActivity(intent);
                        } else if (statusType.equals("4")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(help_id));
                            startActivity(intent);
                        } else if (statusType.equals("2")) {
                            zoomMeeting(meetingNo);
                        } else {
                            Intent intent = new Intent(getActivity(), FullVideoViewFragment.class);
                            intent.putExtra("help_id", help_id);
                            startActivity(intent);
                        }

                    }
                });


                // Status 3 thumbnails are built from the YouTube video ID, so a link without a
                // query or without a v parameter produces no usable image. The catch below keeps
                // that from stopping the loop.
                if (_array_status_type.get(i).equals("3")) {
                    try {
                        // For example, a link whose query is v=abc&t=5 gives "abc", and the
                        // thumbnail address becomes .../vi/abc/0.jpg.
                        String videoId = extractYoutubeId(_array_url.get(i));
                        Log.e(TAG, videoId + "");
                        String imgStr = "https://img.youtube.com/vi/" + videoId + "/0.jpg";
                        Picasso.get().load(imgStr).into(imgInFullVideoView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (_array_status_type.get(i).equals("2")) {
                    // Status 2 rows show the live image and hide the play overlay, since clicking
                    // opens the meeting link rather than a video.
                    imgInFullVideoView.setImageResource(R.mipmap.live);
                    imgInFullImageClick.setVisibility(View.GONE);
                } else {
                    imgInFullImageClick.setVisibility(View.VISIBLE);
                    Picasso.get().load(_array_video_tumb.get(i)).into(imgInFullVideoView);
                }

                // Only status 2 gets the live-stream badge. Every other status gets the watch
                // icon.
                if (_array_status_type.get(i).equals("2")) {
                    imgInFullImageStatus.setImageResource(R.mipmap.live_stream);
                } else {
                    imgInFullImageStatus.setImageResource(R.mipmap.watch_vedio_icon);
                }

                llHolder.addView(vi);
            }
            // Reached only with at least one row added, so the details panel and the no-records
            // panel never show together.
            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
        } else {
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);
        }
    }

    // Returns the value of the "v" query parameter of a YouTube link
    public String extractYoutubeId(String url) throws MalformedURLException {
        // URL.getQuery returns null when the link has no query part, and the split then throws,
        // which populateVideos catches.
        String query = new URL(url).getQuery();
        String[] param = query.split("&");
        String id = null;
        for (String row : param) {
            String[] param1 = row.split("=");
            // The last v parameter wins if it repeats. A bare "v" with no "=" makes param1[1]
            // throw an index exception.
            if (param1[0].equals("v")) {
                id = param1[1];
            }
        }
        return id;
    }

    /**
     * Opens the meeting link with ACTION_VIEW in whatever app handles it.
     */
    void zoomMeeting(String urlLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
        // resolveActivity returns null when no installed app handles the link, so the call is
        // skipped instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
