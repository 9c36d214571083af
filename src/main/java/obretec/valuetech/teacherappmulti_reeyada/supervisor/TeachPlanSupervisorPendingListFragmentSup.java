/*
 * Lists the extra-class requests with status '1' that are cached in the local tp_extra_class_list
 * table, and lets the user reject one or open the swap screen to grant it. onCreateView starts two
 * background loads. One refreshes the Classes table and fills the class spinner. The other
 * refreshes tp_json_keys and the request cache, then lists every cached request. Picking a class
 * stores its id in strClass_id and downloads that class's sections, and picking a section filters
 * the list by class and section id. Rejecting posts to the server and, on success, repeats the
 * request download.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import androidx.fragment.app.FragmentTransaction;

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

public class TeachPlanSupervisorPendingListFragmentSup extends Fragment{
    /**
     * Writable database opened in onCreateView. It is shared by the UI-thread queries in the
     * listeners and populate methods and by the background download methods.
     */
    SQLiteDatabase db;
    DatabaseAdapter dba;
    CommonClass cc;
    Context con;
    Spinner spnClass,spnSection;
    /**
     * Set by the class spinner listener before the section task starts. getSectionList builds its
     * URL from it, and the section listener uses it to match a sections row. It stays null until a
     * real class is picked.
     */
    String strClass_id;
    Button btnAddExtraClass;
    LinearLayout llTpHolder;
    TextView lblNoRecords;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for PrefManager, toasts, adapters and font loading. onAttach runs before
        // onCreateView, so it is set by the time the view is built.
        con = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Clears the screen it comes back in place of (the add-period, swap and add-class screens'
        // containers); as the Reschedule tab's ViewPager page the container is the pager, whose other pages stay.
        if (container != null && container.getId() != R.id.teachplan_Vpager) {
            container.removeAllViews();
        }
        View view = inflater.inflate(R.layout.tp_extra_class_pending_list,container,false);
        // The database is opened only while the field is null, so a view rebuilt on the same
        // fragment instance reuses the open handle.
        if(db==null){
            dba = new DatabaseAdapter(getActivity());
            db = dba.getWritableDatabase();
        }
        cc = new CommonClass(getActivity());
        llTpHolder = view.findViewById(R.id.llTpProgressHolderInTpExtraPending);
        lblNoRecords=view.findViewById(R.id.lblNoRecordsInTpExtraPending);
        spnClass = view.findViewById(R.id.spnSupSelectClassInTpExtraPending);
        spnSection = view.findViewById(R.id.spnSupSelectSectionInTpExtraPending);
        btnAddExtraClass = view.findViewById(R.id.btnAddExtraClassInTpExtraPending);
        // Downloads the class list behind a progress dialog. The spinner is filled only when the
        // task finishes, in onPostExecute.
        new getSemClassDetails().execute();


        // Loaded once and captured by both spinner listeners, so each selection does not reload
        // the font asset.
        final Typeface tfRobo = Typeface.createFromAsset(con.getAssets(), "fonts/ROBOTO-LIGHT.TTF");

        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int arg2, long arg3) {
                // Style the selected item shown in the spinner.
                ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);

                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                ((TextView) adapterView.getChildAt(0)).setTextSize(15);

                // The placeholder at position 0 is skipped. A real class name is looked up in
                // Classes, and its id is stored before the section task runs, because
                // getSectionList reads it. If the name has no row, no sections are fetched and the
                // section spinner keeps its previous entries.
                String strSelClass = spnClass.getSelectedItem().toString();
                if(!strSelClass.equals(getString(R.string.select_class))){
                    Cursor cur = db.rawQuery("SELECT Class_Id FROM Classes WHERE Class_Name=?",new String[]{strSelClass});
                    if(cur.getCount()!=0){
                        cur.moveToFirst();
                        strClass_id = cur.getString(cur.getColumnIndex("Class_Id"));
                        new getSectionDetails().execute();
                    }
                    cur.close();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        spnSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int arg2, long arg3) {
                // Style the selected item shown in the spinner.
                ((TextView) adapterView.getChildAt(0)).setTypeface(tfRobo, Typeface.BOLD);

                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.textColor));
                ((TextView) adapterView.getChildAt(0)).setTextSize(15);

                String strSelSection = spnSection.getSelectedItem().toString();
                String strSelClass = spnClass.getSelectedItem().toString();
                // If either spinner still shows its placeholder, the list falls back to every
                // cached request with status '1' instead of a filtered one.
                if(strSelSection.equals(getString(R.string.select_section))||strSelClass.equals(getString(R.string.select_class))){
                    populateTeachPlanDetails(null,null);
                }
                else{
                    String strSecName = spnSection.getSelectedItem().toString();
                    // The stored class id narrows the name match to the chosen class. If no
                    // sections row matches, populateTeachPlanDetails is not called and the list
                    // keeps what it showed before.
                    Cursor curSection = db.rawQuery("SELECT class_id,section_id FROM sections WHERE name=? AND class_id=?",new String[]{strSecName,String.valueOf(strClass_id)});
                    if(curSection.getCount()!=0){
                        curSection.moveToFirst();
                        populateTeachPlanDetails(curSection.getString(curSection.getColumnIndex("class_id")),curSection.getString(curSection.getColumnIndex("section_id")));
                    }
                    curSection.close();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // Replaces the content of scTeachPlanDetailsInSup with the create-extra-class fragment
        // through this fragment's child manager. Nothing happens while the fragment is detached.
        btnAddExtraClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity()!=null){
                    Fragment fragment = new TeachPlanCreateExtraClassFragmentSup();
                    FragmentTransaction tran = getChildFragmentManager().beginTransaction();
                    tran.replace(R.id.scTeachPlanDetailsInSup, fragment);
                    tran.commit();
                }
            }
        });
        // Under AsyncTask's default serial executor, this queues behind the class-list task, so
        // the request list appears after the class download finishes.
        new getTeachPlanPendingDetailsFromServer().execute();
        return view;
    }

    /**
     * Fetches the key names for the stored branch and division into tp_json_keys. The table is
     * emptied as soon as the body parses as JSON, before the response code is checked. For
     * example, a body of {"responsecode":"0"} leaves the table empty. A null or unparsable body
     * keeps the old rows.
     */
    void getTeachPlanKeys(){
        try {
            String url = Config.ip+"TeachPlan_api/teachPlanJsonKey/branch_id/"+new PrefManager(con).getBranch_id()+"/division_id/"+new PrefManager(con).getDivision_id();
            String jsonContent = new Jsonfunctions().makeServiceCall(url,1);
            if(jsonContent!=null){
                try {
                    JSONObject jsonObject = new JSONObject(jsonContent);
                    db.delete("tp_json_keys",null,null);
                    String responseCode = jsonObject.getString("responsecode");
                    if(responseCode.equals("1")){
                        JSONArray result_arr = jsonObject.getJSONArray("result_arr");
                        for(int i=0;i<result_arr.length();++i){
                            JSONObject eachObj = result_arr.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("key_name",eachObj.getString("key_name"));
                            db.insert("tp_json_keys",null,cv);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs both downloads on a worker thread, then renders the list on the UI thread from whatever
     * the cache holds, even if a download failed.
     */
    public class getTeachPlanPendingDetailsFromServer extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // getTeachPlanKeys catches its own exceptions, so the request download still runs
                // when the keys call fails.
                getTeachPlanKeys();
                getTeachPlanPendingDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Always shows the unfiltered list, whatever the spinners currently show. This holds
            // after the initial load and after every successful reject.
            populateTeachPlanDetails(null, null);
        }
    }
    /**
     * Rebuilds the holder from tp_extra_class_list rows with status '1'. The class and section
     * filter applies only when both ids are non-null. For example, ("3", null) lists every row,
     * just as (null, null) does.
     */
    void populateTeachPlanDetails(String class_id, String section_id){
        Cursor cur = null;
        try {
            llTpHolder.removeAllViews();
            if(class_id!=null&&section_id!=null){
                cur = db.rawQuery("SELECT * FROM tp_extra_class_list WHERE status='1' AND class_id="+class_id+" AND section_id="+section_id,null);
            }
            else{
                cur = db.rawQuery("SELECT * FROM tp_extra_class_list WHERE status='1'",null);
            }
            // A detached fragment is treated like an empty result: the add button is hidden and
            // the no-records label is shown. The add button is visible only while at least one
            // request is listed.
            if(cur.getCount()!=0 && getActivity()!=null){
                btnAddExtraClass.setVisibility(View.VISIBLE);
                lblNoRecords.setVisibility(View.GONE);
                cur.moveToFirst();
                do{

                    View view = getActivity().getLayoutInflater().inflate(R.layout.item_tp_extra_sup_cls_lst,null);
                    TextView lblTeacher = view.findViewById(R.id.lblTeacherInTpExtraPendingItem);
                    TextView lblExtraClass = view.findViewById(R.id.lblExtraClassInTpExtraPendingItem);
                    Button btnCancel = view.findViewById(R.id.btnCancelInTpExtraPendingItem);
                    Button btnGrant = view.findViewById(R.id.btnGrantInTpExtraPendingItem);
                    TextView lblGrade=view.findViewById(R.id.lblGradeInTpExtraPendingItem);
                    TextView lblSection=view.findViewById(R.id.lblSectionInTpExtraPendingItem);
                    TextView lblSubject = view.findViewById(R.id.lblSubjectInTpExtraPendingItem);
                    TextView lblDate =view.findViewById(R.id.lblDateInTpExtraPendingItem);

                    // Each row's ids are copied into final locals, so the click listeners created
                    // for that row keep that row's values after the cursor moves on.
                    final String ex_id = cur.getString(cur.getColumnIndex("ex_id"));
                    String class_name = cur.getString(cur.getColumnIndex("class_name"));
                    String section_name = cur.getString(cur.getColumnIndex("section_name"));
                    String subject_name = cur.getString(cur.getColumnIndex("subject_name"));
                    String class_needed = cur.getString(cur.getColumnIndex("class_needed"));
                    String added_on = cur.getString(cur.getColumnIndex("added_on"));
                    String teacher_name = cur.getString(cur.getColumnIndex("teacher_name"));
                    final String str_class_id = cur.getString(cur.getColumnIndex("class_id"));
                    final String str_section_id = cur.getString(cur.getColumnIndex("section_id"));
                    final String subject_id = cur.getString(cur.getColumnIndex("subject_id"));
                    final String progress_id = cur.getString(cur.getColumnIndex("progress_id"));

                    String strDate = cc.stringToDate(added_on,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
                    lblGrade.setText(class_name);
                    lblSection.setText(section_name);
                    lblSubject.setText(subject_name);
                    lblDate.setText(strDate);
                    lblTeacher.setText(teacher_name);
                    // For example, class_needed "2" gives "2" followed by a space and the
                    // localized extra_class text.
                    lblExtraClass.setText(String.format("%s %s", class_needed, getString(R.string.extra_class)));
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends a reject for this row's ex_id only. The list refreshes only if
                            // the server answers "1".
                            new rejectExtraClassServer().execute(ex_id);
                        }
                    });
                    // Passes the row's ex_id, subject, class, section and progress ids as string
                    // arguments to the swap fragment. That fragment takes over the same container
                    // the add button uses.
                    btnGrant.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(getActivity()!=null){
                                Fragment fragment = new TeachPlanClassSwapFragmentSup();
                                Bundle b = new Bundle();
                                b.putString("ex_id",ex_id);
                                b.putString("subject_id",subject_id);
                                b.putString("class_id",str_class_id);
                                b.putString("section_id",str_section_id);
                                b.putString("progress_id",progress_id);
                                fragment.setArguments(b);
                                FragmentTransaction tran = getChildFragmentManager().beginTransaction();
                                tran.replace(R.id.scTeachPlanDetailsInSup, fragment);
                                tran.commit();
                            }
                        }
                    });
                    // Item views are inflated without a parent and added in cursor order, so the
                    // list follows the table's row order.
                    llTpHolder.addView(view);
                }while(cur.moveToNext());
            }else {
                btnAddExtraClass.setVisibility(View.GONE);
                llTpHolder.removeAllViews();
                lblNoRecords.setVisibility(View.VISIBLE);
            }
            // Closes the cursor on the normal path; the catch closes it when building a row
            // throws.
            cur.close();

        } catch (Exception e) {
            // Rows added before the failure stay in the holder, and the button and label keep
            // whatever visibility was last set.
            e.printStackTrace();
            if(cur!=null){
                cur.close();
            }
        }
    }
    /**
     * Unlike the other loaders, tp_extra_class_list is cleared only when responsecode is "1", so
     * other codes and null bodies keep the previous cache. Every field is read with getString, so
     * an item missing any key throws, the transaction is rolled back and the previous cache stays.
     */
    void getTeachPlanPendingDetails(){
        try {
            // The supervisor id in the URL is the employee id kept in PrefManager, paired with the
            // stored academic id.
            String url = Config.ip+"TeachPlan_api/extraClassHistoryForSupervisor/supervisor_id/"+new PrefManager(con).getEmp_id()+"/ac_id/"+new PrefManager(getContext()).getAc_Id();
            String jsonContent = new Jsonfunctions().makeServiceCall(url,1);
            if(jsonContent!=null){
                try {
                    JSONObject jsonObject = new JSONObject(jsonContent);
                    String responseCode = jsonObject.getString("responsecode");
                    if(responseCode.equals("1")){
                        // The delete and every insert commit together only when
                        // setTransactionSuccessful is reached.
                        db.beginTransaction();
                        db.delete("tp_extra_class_list",null,null);
                        JSONArray result_arr = jsonObject.getJSONArray("result_arr");
                        for(int i=0;i<result_arr.length();++i){
                            JSONObject eachObj = result_arr.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("ex_id",eachObj.getString("ex_id"));
                            cv.put("subject_id",eachObj.getString("subject_id"));
                            cv.put("class_id",eachObj.getString("class_id"));
                            cv.put("section_id",eachObj.getString("section_id"));
                            cv.put("progress_id",eachObj.getString("progress_id"));
                            cv.put("class_needed",eachObj.getString("class_needed"));
                            cv.put("status",eachObj.getString("status"));
                            cv.put("added_on",eachObj.getString("added_on"));
                            cv.put("teacher_id",eachObj.getString("teacher_id"));
                            cv.put("subject_name",eachObj.getString("subject_name"));
                            cv.put("plan_id",eachObj.getString("plan_id"));
                            cv.put("page_no",eachObj.getString("page_no"));
                            cv.put("plan_data",eachObj.getString("plan_data"));
                            cv.put("teacher_name",eachObj.getString("teacher_name"));
                            cv.put("class_name",eachObj.getString("class_name"));
                            cv.put("section_name",eachObj.getString("section_name"));
                            db.insert("tp_extra_class_list",null,cv);
                        }
                        db.setTransactionSuccessful();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The transaction is opened only when responsecode is "1", so the
                    // inTransaction check keeps endTransaction from running without a matching
                    // begin. Reaching it without setTransactionSuccessful rolls back the delete,
                    // and the old cache stays.
                    if(db.inTransaction()){
                        db.endTransaction();
                    }
                }

            }else{
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts request_id set to the given ex_id to the reject endpoint and returns the response's
     * responsecode string. It returns null when the body is null, is not JSON, lacks the key, or
     * the call throws.
     */
    String rejectExtraClass(String ex_id){
        String urlStr = "TeachPlan_api/rejectExtraClass";
        String postData = "request_id="+ex_id;
        try {
            String jsonContent = cc.sendPostData(urlStr,postData);
            if(jsonContent!=null){
                try {
                    JSONObject jsonObject = new JSONObject(jsonContent);
                    String responseCode = jsonObject.getString("responsecode");
                    return responseCode;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Its single parameter is the ex_id to reject. The result is the response code that
     * rejectExtraClass returns, or null.
     */
    public class rejectExtraClassServer extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            return rejectExtraClass(strings[0]);
        }

        @Override
        protected void onPostExecute(String aVoid) {
            // Comparing from the literal handles a null result from a failed call without
            // throwing. A successful reject reloads the keys and the request cache before
            // redrawing the full list.
            if("1".equals(aVoid)){
                Toast.makeText(con,getString(R.string.updateed_success),Toast.LENGTH_SHORT).show();
                new getTeachPlanPendingDetailsFromServer().execute();
            }else{
                Toast.makeText(con, getString(R.string.failed),Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Fills the class spinner with the placeholder first, then every Classes name in query order.
     * The class listener relies on position 0 being that placeholder text.
     */
    void populateClass(){
        List<String> categories = new ArrayList<>();
        categories.add(getString(R.string.select_class));
        Cursor cur = db.rawQuery("SELECT * FROM Classes",null);
        if(cur.getCount()!=0){
            cur.moveToFirst();
            do{
                String class_name = cur.getString(cur.getColumnIndex("Class_Name"));
                categories.add(class_name);

            }while(cur.moveToNext());
        }
        cur.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(con, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnClass.setAdapter(dataAdapter);
    }
    /**
     * Lists every row in sections without a class filter. That works because getSectionList
     * empties the table before storing the last fetched class's sections.
     */
    void populateSection(){
        List<String> categories = new ArrayList<>();
        categories.add(getString(R.string.select_section));
        Cursor cur = db.rawQuery("SELECT * FROM sections",null);
        if(cur.getCount()!=0){
            cur.moveToFirst();
            do{
                String class_name = cur.getString(cur.getColumnIndex("name"));
                categories.add(class_name);

            }while(cur.moveToNext());
        }
        cur.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(con, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSection.setAdapter(dataAdapter);
    }
    //----------------------Class details------------------------
    private class getSemClassDetails extends AsyncTask<Void,Void,Void>{

        ProgressDialog authProgressDialog;
        @Override
        protected Void doInBackground(Void... voids) {
            getClassList();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before the detach check, so it closes even when the spinner
            // is not filled.
            authProgressDialog.dismiss();
            // getString needs an attached fragment, so populateClass is skipped once the fragment
            // has left its activity.
            if (getActivity() == null) return;
            populateClass();

        }
    }
    /**
     * Replaces the Classes table with the branch and division's classes, mapping server keys
     * class_id and name to columns Class_Id and Class_Name. As in getTeachPlanKeys, the table is
     * emptied once the body parses, even if responsecode is not "1".
     */
    public void getClassList(){
        String urlStr = Config.ip+"Classes_api/classes/branch_id/"+new PrefManager(con).getBranch_id()+"/division_id/"+new PrefManager(con).getDivision_id();
        String jsonContent = new Jsonfunctions().makeServiceCall(urlStr,1);
        if(jsonContent!=null){
            try {
                JSONObject jsonObject = new JSONObject(jsonContent);
                db.delete("Classes",null,null);
                String responseCode = jsonObject.getString("responsecode");
                if(responseCode.equals("1")){
                    JSONArray result_arr = jsonObject.getJSONArray("result_arr");
                    for(int i=0;i<result_arr.length();++i){
                        JSONObject eachObj = result_arr.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("Class_Id",eachObj.getString("class_id"));
                        cv.put("Class_Name",eachObj.getString("name"));
                        db.insert("Classes",null,cv);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }
    //-----------------------Section details------------------
    private class getSectionDetails extends AsyncTask<Void,Void,Void>{

        ProgressDialog authProgressDialog;
        @Override
        protected Void doInBackground(Void... voids) {
            getSectionList();
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait), true, false);
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            authProgressDialog.dismiss();
            // Returns without filling the spinner if the fragment detached while the download ran.
            if (getActivity() == null) return;
            populateSection();
        }
    }
    /**
     * Replaces the sections table with the sections returned for strClass_id. Each row keeps its
     * own class_id, which the section listener's query matches against. The table is emptied once
     * the body parses, before responsecode is checked.
     */
    public void getSectionList(){
        String urlStr = Config.ip+"Classes_api/sections/class_id/"+strClass_id;
        String jsonContent = new Jsonfunctions().makeServiceCall(urlStr,1);
        if(jsonContent!=null){
            try {
                JSONObject jsonObject = new JSONObject(jsonContent);
                db.delete("sections",null,null);
                String responseCode = jsonObject.getString("responsecode");
                if(responseCode.equals("1")){
                    JSONArray result_arr = jsonObject.getJSONArray("result_arr");
                    for(int i=0;i<result_arr.length();++i){
                        JSONObject eachObj = result_arr.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("section_id",eachObj.getString("section_id"));
                        cv.put("name",eachObj.getString("name"));
                        cv.put("class_id",eachObj.getString("class_id"));
                        db.insert("sections",null,cv);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }
}
