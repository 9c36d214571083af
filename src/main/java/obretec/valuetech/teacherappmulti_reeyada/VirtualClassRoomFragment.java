/*
 * Shows a teacher's virtual class sessions and videos, narrowed first by class-section and then by
 * subject. Opening the view starts getClassesFromServer, which in the background reads the teacher
 * id from the local user table, rebuilds the ClassSection table from the server and then fills the
 * class spinner. Choosing a class looks up its class and section ids in that table and runs
 * subjectFromServer, which loads the subject spinner and then chains getVideosFromServer for all
 * videos of that class and section. Choosing a subject runs getVideosBySubjectFromServer, which
 * keeps only matching videos. Both video tasks clear and refill the same parallel lists, and
 * populateVideos turns them into rows.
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
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class VirtualClassRoomFragment extends Fragment {

    private static String TAG = VirtualClassRoomFragment.class.getName();
    /**
     * llHolder receives one inflated row per video; populateVideos shows llDetails when rows exist
     * and llNoRecords when there are none.
     */
    LinearLayout llHolder, llDetails, llNoRecords;
    /**
     * Opened in onCreateView and closed in onDestroyView; the background tasks read and write it
     * between those two points.
     */
    SQLiteDatabase db;
    CommonClass cc;
    DatabaseAdapter dbh;
    Spinner spnSubject, spnStudent;
    /**
     * Parallel lists holding one video per index across all of them; each video task clears every
     * list on the UI thread before its background fill, and populateVideos reads them by that
     * shared index.
     */
    ArrayList<String> _array_v_id,_array_subject_id,_array_topic,_array_date,_array_start_time,_array_end_time,_array_added_on,
            _array_zoom_link,_array_zoom_id,_array_status_type,_array_url,_array_order,_array_video_tumb;
    String response = "";
    /**
     * Server id of the chosen subject, set by the subject spinner listener and compared against
     * each video's subject_id in getVideosBySubject.
     */
    String subId = "";
    /**
     * Kept index-aligned with _arraySubjectName: both get the placeholder at index 0, then one id
     * and one name per subject.
     */
    ArrayList<String> _arraySubjectId;
    ArrayList<String> _arraySubjectName;
    String Stu_Id = "";
    /**
     * Set by the class spinner listener from the ClassSection row whose label matches, or null
     * when no row matches; used in every subject and video request.
     */
    String strClassID = "";
    String strSectionID = "";
    String branch_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_virtual_class_room, container, false);

        // The database, helper and CommonClass are created before any listener or task that uses
        // them is attached or started.
        dbh = new DatabaseAdapter(getActivity());
        db = dbh.getWritableDatabase();
        cc = new CommonClass(getActivity());

        llHolder=view.findViewById(R.id.llVirtualClassHolder);
        llDetails = view.findViewById(R.id.llDetailsInVCR);
        llNoRecords = view.findViewById(R.id.llNoRecordsInVCR);
        spnSubject = view.findViewById(R.id.spnSubjectInVCR);
        spnStudent = view.findViewById(R.id.spnStudentInVCR);
        _arraySubjectId = new ArrayList<String>();
        _arraySubjectName = new ArrayList<String>();

        _array_v_id = new ArrayList<String>();
        _array_subject_id = new ArrayList<String>();
        _array_topic = new ArrayList<String>();
        _array_date = new ArrayList<String>();
        _array_start_time = new ArrayList<String>();
        _array_end_time = new ArrayList<String>();
        _array_added_on = new ArrayList<String>();
        _array_zoom_link = new ArrayList<String>();
        _array_zoom_id = new ArrayList<String>();
        _array_status_type = new ArrayList<String>();
        _array_url = new ArrayList<String>();
        _array_order = new ArrayList<String>();
        _array_video_tumb = new ArrayList<String>();


        // Both panels stay hidden until populateVideos has a result to show.
        llDetails.setVisibility(View.GONE);
        llNoRecords.setVisibility(View.GONE);

        spnStudent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder, so it only restyles the spinner; no request is
                // made and previously loaded subjects and videos stay on screen.
                if(spnStudent.getSelectedItemPosition()==0){
                    spnStudent.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                }else{
                    spnStudent.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    // Resets the subject choice to its placeholder before the subject list for the
                    // new class replaces it.
                    spnSubject.setSelection(0);
                    String strSplitOfStudent=spnStudent.getSelectedItem().toString();
                    // Skips the lookup for the placeholder label, leaving the previous class and
                    // section ids in place.
                    if (!strSplitOfStudent.equals(getString(R.string.select_class))) {
                        String strQuery = "SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?";
                        // Labels are built in populateChildList as class_name + "-" +
                        // section_name, so the whole label is matched against that same form.
                        Cursor checkRegId = db.rawQuery(strQuery, new String[]{strSplitOfStudent});
                        // With no matching row both ids become null, so the later subject filter's
                        // equals checks can never match a video.
                        if (checkRegId.getCount() != 0) {
                            checkRegId.moveToFirst();
                            strClassID = checkRegId.getString(checkRegId.getColumnIndex("class_id"));
                            strSectionID = checkRegId.getString(checkRegId.getColumnIndex("section_id"));
                        } else {
                            strClassID = null;
                            strSectionID = null;
                        }
                        checkRegId.close();
                    }
                    // Offline, only an alert is shown; the ids above are already updated but no
                    // subjects or videos are fetched.
                    if (cc.isOnline()) {
                        new subjectFromServer().execute();
                    } else {
                        cc.showAlertForInternet();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same restyling rule as the class spinner: the placeholder at position 0 triggers
                // no request.
                if(spnSubject.getSelectedItemPosition()==0){
                    spnSubject.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                }else{
                    spnSubject.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(18);
                    // The spinner position indexes the id list directly because both lists start
                    // with the placeholder; with subjects A (id 7) and B (id 9), ids are
                    // [placeholder, 7, 9], so position 2 gives 9.
                    subId = _arraySubjectId.get(spnSubject.getSelectedItemPosition());
                    Log.e(TAG,subId);
                    // Replaces the all-videos list shown after the class choice with only this
                    // subject's videos.
                    new getVideosBySubjectFromServer().execute();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Initial class load; offline, no adapter is ever set on the class spinner, so it stays
        // empty until the view is recreated.
        if (cc.isOnline()) {
            new getClassesFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view; the task callbacks check getView or isAdded before touching
        // views.
        db.close();
    }

    /**
     * Position 0 is the "select class" placeholder. Each real entry is "class_name-section_name",
     * the form the student spinner listener matches in its lookup.
     */
    void populateChildList() {
        List<String> liststudent = new ArrayList<String>();
        liststudent.add(getString(R.string.select_class));
        // Reads the rows getClassList last stored, in the table's own order.
        Cursor cr = db.rawQuery("SELECT * FROM ClassSection", null);
        // An empty table leaves the spinner with only the placeholder.
        if (cr.getCount() != 0) {
            cr.moveToFirst();
            do {
                liststudent.add(cr.getString(cr.getColumnIndex("class_name")) + "-" + cr.getString(cr.getColumnIndex("section_name")));
            } while (cr.moveToNext());
        }
        cr.close();

        ArrayAdapter<String> studentAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, liststudent);
        studentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnStudent.setAdapter(studentAdapter);
    }

    /**
     * Runs on the background thread from subjectFromServer, appending to the fresh lists its
     * onPreExecute created; the placeholder is added first so spinner positions line up with
     * subject ids.
     */
    void getSubjectFromServer() {
        try {
            _arraySubjectName.add(getResources().getString(R.string.select_subject));
            _arraySubjectId.add(getResources().getString(R.string.select_subject));
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String url = Config.ip + "SubjectsList_api/subjectListWithSection/Class_Id/" + strClassID + "/Section_Id/" + strSectionID;
            String str = jsonfunctions.makeServiceCall(url, 1);
            // A null response, or a responsecode other than "1", leaves only the placeholder, so
            // the spinner shows no real subjects.
            if (str != null) {
                JSONObject jsonObject = new JSONObject(str);
                switch (jsonObject.getString("responsecode")) {
                    case "1":
                        JSONArray jsonArray = jsonObject.getJSONArray("result_arr");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            _arraySubjectId.add(jsonObject1.getString("subject_id"));
                            _arraySubjectName.add(jsonObject1.getString("name"));
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing key, ends parsing here and keeps whatever entries
            // were appended before it.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Background fill of the parallel lists with every video of the chosen class and section,
     * called by getVideosFromServer after the lists were cleared.
     */
    void getVideos() {
        Jsonfunctions jsonfunctions = new Jsonfunctions();
        String url = Config.ip+"VirturalClass_api/vitualVideoList/Class_Id/"+ strClassID+"/Section_Id/"+strSectionID;
        String str = jsonfunctions.makeServiceCall(url, 1);

        if (str != null) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                switch (jsonObject.getString("responsecode")) {
                    case "1":
                        JSONArray jsonArray = jsonObject.getJSONArray("result_arr");

                        for(int i=0;i < jsonArray.length();i++){
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            _array_v_id.add(jsonObject1.getString("v_id"));
                            _array_subject_id.add(jsonObject1.getString("subject_id"));
                            _array_topic.add(jsonObject1.getString("topic"));
                            _array_date.add(jsonObject1.getString("date"));
                            _array_start_time.add(jsonObject1.getString("start_time"));
                            _array_end_time.add(jsonObject1.getString("end_time"));
                            _array_added_on.add(jsonObject1.getString("added_on"));
                            _array_zoom_link.add(jsonObject1.getString("zoom_link"));
                            _array_zoom_id.add(jsonObject1.getString("zoom_id"));
                            _array_status_type.add(jsonObject1.getString("status_type"));
                            // For status types "3" and "4" the playable address is in link,
                            // otherwise in url, so _array_url holds whichever field fits that
                            // video's type.
                            if (jsonObject1.getString("status_type").equals("3") || jsonObject1.getString("status_type").equals("4")) {
                                _array_url.add(jsonObject1.getString("link"));
                            } else {
                                _array_url.add(jsonObject1.getString("url"));
                            }
                            _array_order.add(jsonObject1.getString("order"));
                            _array_video_tumb.add(jsonObject1.getString("video_tumb"));
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }
    /**
     * Sends the same request as getVideos and filters on the device instead, keeping a video only
     * when class, section and subject all match as exact strings.
     */
    void getVideosBySubject() {
        Jsonfunctions jsonfunctions = new Jsonfunctions();
        String url = Config.ip+"VirturalClass_api/vitualVideoList/Class_Id/"+ strClassID+"/Section_Id/"+strSectionID;
        String str = jsonfunctions.makeServiceCall(url, 1);

        if (str != null) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                switch (jsonObject.getString("responsecode")) {
                    case "1":
                        JSONArray jsonArray = jsonObject.getJSONArray("result_arr");

                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // Comparison is plain string equality, so an id of "07" from the
                            // server does not match a stored "7", and a null class or section id
                            // matches nothing.
                            if(jsonObject1.getString("class_id").equals(strClassID)
                                    && jsonObject1.getString("section_id").equals(strSectionID)
                                    && jsonObject1.getString("subject_id").equals(subId)){
                                _array_v_id.add(jsonObject1.getString("v_id"));
                                _array_subject_id.add(jsonObject1.getString("subject_id"));
                                _array_topic.add(jsonObject1.getString("topic"));
                                _array_date.add(jsonObject1.getString("date"));
                                _array_start_time.add(jsonObject1.getString("start_time"));
                                _array_end_time.add(jsonObject1.getString("end_time"));
                                _array_added_on.add(jsonObject1.getString("added_on"));
                                _array_zoom_link.add(jsonObject1.getString("zoom_link"));
                                _array_zoom_id.add(jsonObject1.getString("zoom_id"));
                                _array_status_type.add(jsonObject1.getString("status_type"));
                                if (jsonObject1.getString("status_type").equals("3") || jsonObject1.getString("status_type").equals("4")) {
                                    _array_url.add(jsonObject1.getString("link"));
                                } else {
                                    _array_url.add(jsonObject1.getString("url"));
                                }
                                _array_order.add(jsonObject1.getString("order"));
                                _array_video_tumb.add(jsonObject1.getString("video_tumb"));
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }
    /**
     * Runs on the background thread from getClassesFromServer; it uses the first row of the user
     * table for Teacher_Id, and with an empty user table no request is sent and ClassSection keeps
     * its old rows.
     */
    public void getClassList(){
        Jsonfunctions jsfunc=new Jsonfunctions();
        String strQuery="SELECT * FROM user";
        Cursor checkRegId=db.rawQuery(strQuery,null);
        if(checkRegId.getCount()!=0) {
            int i=0;
            checkRegId.moveToFirst();
            String url = Config.ip+"Classes_api/classSectionByTeacher/teacher_id/"+checkRegId.getString(checkRegId.getColumnIndex("Teacher_Id"));
            Log.e("URL",url);
            String str = jsfunc.makeServiceCall(url, 1);

            if (str != null) {
                try {
                    JSONObject jsonObj = new JSONObject(str);
                    // The delete comes after the response parses as JSON but before the
                    // responsecode check: unparseable text keeps the old rows, while parseable
                    // JSON with any code other than "1" leaves the table empty.
                    db.delete("ClassSection", null, null);
                    switch (jsonObj.getString("responsecode")) {
                        case "1":
                            JSONArray jsonArray = jsonObj.getJSONArray("result_arr");
                            for (i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                ContentValues cv = new ContentValues();
                                cv.put("section_id", jsonObject.getString("section_id"));
                                cv.put("section_name", jsonObject.getString("section_name"));
                                cv.put("class_id", jsonObject.getString("class_id"));
                                cv.put("class_name", jsonObject.getString("class_name"));
                                // Each server entry becomes one row, so the table mirrors the
                                // server list the class spinner is later built from.
                                db.insert("ClassSection", null, cv);

                            }
                            break;
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
        checkRegId.close();
    }
    void populateVideos(){
        // Clears earlier rows so a second load replaces the list instead of adding to it.
        llHolder.removeAllViews();
        if(_array_v_id.size()>0){
            for(int i=0;i<_array_v_id.size();i++){
                View view=getLayoutInflater().inflate(R.layout.item_virtual_class_room,null);
                ImageView imageView = view.findViewById(R.id.imgInItemVideos);
                ImageView imageClick = view.findViewById(R.id.imageClickInVideoItem);
                ImageView imageStatus = view.findViewById(R.id.imageStatusInVideoItem);
                TextView lblCaption=view.findViewById(R.id.lblCaptionInVideoItem);
                TextView lblStartTime=view.findViewById(R.id.lblStartTimeInVideoItem);
                TextView lblEndTime=view.findViewById(R.id.lblEndTimeInVideoItem);
                String img = _array_video_tumb.get(i);
                if (img.contains("http://")) {
                    img = img.replace("http", "https");
                    _array_video_tumb.set(i,img);
                }

                String url = _array_url.get(i);
                if (url.contains("http://")) {
                    url = url.replace("http", "https");
                    _array_url.set(i, url);
                }

                Log.e(TAG,_array_video_tumb.get(i));
                Log.e(TAG,_array_url.get(i));
                // Copied into finals per row so each click listener captures its own video's
                // address, type and meeting link.
                final String help_id = _array_url.get(i);
                final String statusType = _array_status_type.get(i);
                final String meetingNo = _array_zoom_link.get(i);

                // An order of "0" shows the bare topic; an order of "2" shows the topic followed
                // by " (2)".
                if (_array_order.get(i).equals("0")) {
                    lblCaption.setText(_array_topic.get(i));
                } else {
                    lblCaption.setText(_array_topic.get(i) + " (" +_array_order.get(i) + ")");
                }
                lblStartTime.setText(_array_start_time.get(i));
                lblEndTime.setText(_array_end_time.get(i));

                // Dispatches on status type: "3" and "4" open the address in a viewing app, "2"
                // opens the meeting link through zoomMeeting, and any other value starts
                // FullVideoViewFragment with the address as help_id.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e(TAG,help_id);
                        if (statusType.equals("3")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(help_id));
                            getActivity().startActivity(intent);
                        }else if(statusType.equals("4")){
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(help_id));
                            startActivity(intent);
                        }else if(statusType.equals("2")){
                            zoomMeeting(meetingNo);
                        } else {
                            Intent i = new Intent(getActivity(), FullVideoViewFragment.class);
                            i.putExtra("help_id", help_id);
                            startActivity(i);
                        }
                    }
                });

                // Thumbnail source by type: "3" builds a still image from the video id found in
                // the address, "2" shows a fixed live image and hides the play overlay, and others
                // show the overlay and load video_tumb.
                if(_array_status_type.get(i).equals("3")){
                    try {
                        String ID = extractYoutubeId(_array_url.get(i));
                        Log.e(TAG, ID + "");
                        String img_url = "https://img.youtube.com/vi/" + ID + "/0.jpg";
                        Picasso.get().load(img_url).into(imageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (_array_status_type.get(i).equals("2")) {
                    imageView.setImageResource(R.mipmap.live);
                    imageClick.setVisibility(View.GONE);
                } else {
                    imageClick.setVisibility(View.VISIBLE);
                    Picasso.get().load(_array_video_tumb.get(i)).into(imageView);
                }
                // Type "2" gets the live-stream badge; every other type gets the watch badge.
                if(_array_status_type.get(i).equals("2")){
                    imageStatus.setImageResource(R.mipmap.live_stream);
                }else{
                    imageStatus.setImageResource(R.mipmap.watch_vedio_icon);
                }
                llHolder.addView(view);
            }
            // Panels switch only after all rows are added; an empty list shows the no-records
            // panel instead.
            llDetails.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);
        }else{
            llDetails.setVisibility(View.GONE);
            llNoRecords.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Splits the query on "&" and each part on "=", returning the value of the last "v" parameter;
     * a query of v=abc&t=5 gives "abc". With no v parameter it returns null, and an address
     * without a query makes getQuery return null so split throws, which populateVideos catches.
     */
    public String extractYoutubeId(String url) throws MalformedURLException {
        String query = new URL(url).getQuery();
        String[] param = query.split("&");
        String id = null;
        for (String row : param) {
            String[] param1 = row.split("=");
            if (param1[0].equals("v")) {
                id = param1[1];
            }
        }
        return id;
    }

    /**
     * Opens the link in whatever app handles it; when no activity resolves the intent, nothing
     * happens and no message is shown.
     */
    void zoomMeeting(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(link));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Loads the subject list for the chosen class and section, then chains the all-videos load
     * once the spinner has its new adapter.
     */
    private class subjectFromServer extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
            // Replaced here on the UI thread, since getSubjectFromServer only appends and the
            // current adapter keeps reading the previous lists.
            _arraySubjectId = new ArrayList<String>();
            _arraySubjectName = new ArrayList<String>();
        }

        @Override
        protected String doInBackground(String... f_url) {
            getSubjectFromServer();
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the view check so it never stays open after the view
            // is gone.
            progressDialog.dismiss();
            // Without a view the task stops here, so neither the subject adapter nor the video
            // load happens.
            if (getView() == null)
                return;

            ArrayAdapter<String> subjectAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, _arraySubjectName);
            subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSubject.setAdapter(subjectAdapter);

            // Chained after the adapter is set so the class's full video list appears before any
            // subject is chosen.
            new getVideosFromServer().execute();
        }

    }

    /**
     * Loads only the chosen subject's videos through getVideosBySubject and renders them.
     */
    private class getVideosBySubjectFromServer extends AsyncTask<Void, Void, Void> {

        private ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.pls_wait), true, false);
            // Clearing here on the UI thread finishes before doInBackground appends, so rows from
            // an earlier load never mix with new ones.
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
        protected Void doInBackground(Void... voids) {

            try {
                getVideosBySubject();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }

            // Rendering needs an attached fragment for getLayoutInflater and the views it fills.
            if (isAdded())
                populateVideos();
        }
    }

    /**
     * Loads every video of the chosen class and section through getVideos and renders them;
     * started only from subjectFromServer.
     */
    private class getVideosFromServer extends AsyncTask<Void, Void, Void> {

        private ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.pls_wait), true, false);
            // Same clearing as the subject-filtered task, done before the background fill.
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
        protected Void doInBackground(Void... voids) {

            try {
                getVideos();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }

            if (isAdded())
                populateVideos();
        }
    }
    /**
     * Refreshes the ClassSection table in the background, then builds the class spinner from it on
     * the UI thread.
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {

        private ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                getClassList();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            authProgressDialog.dismiss();

            // The spinner is filled only while the view exists; the table refresh has already
            // happened either way.
            if (getView() != null)
                populateChildList();
        }
    }

}
