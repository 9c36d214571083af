/*
 * Shows the signed-in teacher's leave requests in a list and refreshes them from the server. When
 * the page becomes visible, the teacher id is read from the local user table, and if the device is
 * online a getLeaveFromServer task starts. Its background step downloads the leave list and
 * rewrites the teacherleavestatus table. Back on the UI thread it queries that table newest first
 * and binds the rows through MyAdapter. The db field is shared with view creation: a visibility
 * call that comes before onCreateView sets fetchSkipped, and onCreateView replays that call once.
 */
package obretec.valuetech.teacherappmulti_reeyada;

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
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class TeacherLeaveStatus extends Fragment {
	DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;
    ListView leavelist;
    SwipeRefreshLayout pullToRefresh;
    Typeface tfRobo;
    /**
     * Teacher_Id starts empty and is filled only by setUserVisibleHint; getPendingLeaves puts it
     * into the request URL.
     */
    String Class_Id = "", Teacher_Id = "",Teacher_Name = "",section_id = "";
    // Set when the page was made visible before onCreateView opened db.
    boolean fetchSkipped;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.teacher_leave_status_fragment, container, false);   
        dbh = new DatabaseAdapter(getActivity());
        // A non-null db is the signal setUserVisibleHint uses to know that this setup has run and
        // a query is possible.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(getActivity());
        leavelist = (ListView)v.findViewById(R.id.leavelist);
        pullToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.pullToRefresh);
        tfRobo = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/ROBOTO-LIGHT.TTF");
        // Pull to refresh reuses whatever Teacher_Id the last visible call loaded and does not
        // re-read the user table.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	    	  @Override
	    	  public void onRefresh() {	    		 
	    		  if(cc.isOnline()){
			          new getLeaveFromServer().execute();
			      }else{
			          cc.showAlertForInternet();
			      }
	    		  // The swipe spinner is cleared at once, not when the task ends, because
	    		  // getLeaveFromServer shows its own progress dialog while it runs.
	    		  pullToRefresh.setRefreshing(false);
	    	  }
    	});
        // The fetch skipped while the view did not exist runs now, once.
        if (fetchSkipped) setUserVisibleHint(true);
        return v;
    }   
    
    
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every call overwrites the flag, so a hide that comes before onCreateView cancels a
        // pending replay. For example, visible with db null sets it to true; the replay from
        // onCreateView then finds db set, clears it and fetches.
        fetchSkipped = isVisibleToUser && db == null;

        if (isVisibleToUser && db != null)
        {
           
        	// Only the first user row is used; if the table is empty, nothing is fetched and
        	// Teacher_Id keeps its previous value.
        	Cursor c = db.rawQuery("SELECT Teacher_Id,Teacher_Name FROM user", null);
            if(c.getCount() != 0){
            	c.moveToFirst();
            	Teacher_Id = c.getString(c.getColumnIndex("Teacher_Id"));
            	Teacher_Name = c.getString(c.getColumnIndex("Teacher_Name"));
            	if(cc.isOnline()){
				      new getLeaveFromServer().execute();
				  }else{
				      cc.showAlertForInternet();
				  }
            }
            c.close();
        }
  }
    
    /*-----------------method to get the teacher's leaves from server and insert into teacherleavestatus ----*/
    void getPendingLeaves(){
    	// Runs on the background thread from doInBackground, so it must not touch views; every
    	// failure is only printed and the table keeps whatever state it reached.
    	try{
    		 Jsonfunctions jParser = new Jsonfunctions();
	    	 // The URL ends with the teacher id and the Ac_Id stored in PrefManager.
	    	 String jsonStr = jParser.makeServiceCall(Config.ip + "Attendance_api/TeacherLeaveList/teacher_id/" + Teacher_Id + "/ac_id/"+new PrefManager(getActivity()).getAc_Id(), 1);
	    	 Log.e("Json", String.valueOf(jsonStr));
	         if (jsonStr != null) {
	         	try {
	         		JSONObject jobj = new JSONObject(jsonStr);
	         		// Old rows are dropped only after the body parses as JSON but before the
	         		// response code is checked. Unparseable text keeps the previous rows, while
	         		// any code other than "1" leaves the table empty and the list shows the
	         		// no-records alert.
	         		db.delete("teacherleavestatus", null, null);
	         		if(jobj.getString("responsecode").equals("1")){
	         			        	 
	        		  Log.e("Json", jobj.toString());
	        		  JSONArray JArry = jobj.getJSONArray("result_arr");	        			 
       			 	  // There is no transaction, so a missing key on item n throws JSONException
       			 	  // and keeps only the n rows already inserted.
       			 	  for(int i=0;i<JArry.length();i++){
       			 		  JSONObject Obj = JArry.getJSONObject(i);       			 		  
       			 		  ContentValues insertValues = new ContentValues();
       			 		  insertValues.put("teacher_id", Obj.getString("teacher_id"));
       			 		  insertValues.put("teacher_name", Obj.getString("teacher_name"));
       			 		  insertValues.put("from_date", Obj.getString("from_date"));
       			 		  insertValues.put("to_date", Obj.getString("to_date"));
       			 		  insertValues.put("reason", Obj.getString("reason"));
       			 		  // A JSON null read through getString comes back as the text "null"; such
       			 		  // comments are stored as "-" so the row shows a dash.
       			 		  if(Obj.getString("comment").equalsIgnoreCase("null") || Obj.getString("comment") == null){
       			 			insertValues.put("comment", "-");
       			 		  }else{
       			 			  insertValues.put("comment", Obj.getString("comment"));
       			 			 Log.e("comment", Obj.getString("comment"));
       			 		  }			 		  
       			 		  insertValues.put("applied_on", Obj.getString("applied_on"));
       			 		  insertValues.put("status", Obj.getString("status"));
       			 		  insertValues.put("reject_reason", Obj.getString("reject_reason"));
       			 		 db.insert("teacherleavestatus", null, insertValues);
       			 	  }       			 
	         		}
       			 
         		} catch (JSONException e) {
         			e.printStackTrace();
         		}
		         
	         } else {
	             Log.e("ServiceHandler", "Couldn't get any data from the url");
	         }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
     }
    
    
    /**
     * Binds teacherleavestatus rows to item_teacher_leave_status views; as a CursorAdapter, it
     * needs an _id column, which the SELECT * in onPostExecute supplies.
     */
    private class MyAdapter extends ResourceCursorAdapter{   
	     public MyAdapter(Context context, Cursor c) {
	         super(context,R.layout.item_teacher_leave_status, c);         
	     } 
	     @Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    	 LayoutInflater inflater = (LayoutInflater) getActivity().
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// attachToRoot is false because the ListView adds the row view itself.
					return inflater.inflate(R.layout.item_teacher_leave_status, parent,false);
	     }
	     @Override public void bindView(View view, Context context, Cursor cursor) {
	    	 	TextView lblfromDate = (TextView)view.findViewById(R.id.ItemLblFromDate);
	    	 	TextView lblToDate = (TextView)view.findViewById(R.id.ItemLblToDate);
	    	 	TextView lblRejectReason = (TextView)view.findViewById(R.id.ItemLblrejectReason);
	    	 	TextView lblAcceptReason = (TextView)view.findViewById(R.id.ItemLblacceptReason);
	    	 	TextView lblStatus = (TextView)view.findViewById(R.id.ItemLblStatus);
	    	 	TextView lblStatusResult = (TextView)view.findViewById(R.id.ItemLblStatusResult);
	    	 	TextView lblComment=(TextView)view.findViewById(R.id.ItemLblCOmmentReason);
	    	 
	    	 	lblfromDate.setText(cursor.getString(cursor.getColumnIndex("from_date")));
	    	 	lblComment.setText(cursor.getString(cursor.getColumnIndex("comment")));
	    	 	lblToDate.setText(cursor.getString(cursor.getColumnIndex("to_date")));
	    	 	lblAcceptReason.setText(cursor.getString(cursor.getColumnIndex("reason")));	    	 	
	    	 	String Status = cursor.getString(cursor.getColumnIndex("status"));
	    	 	Log.e("Status", Status);
	    	 	
	    	 	// The status code picks label and colour: "1" pending orange, "2" approve tray,
	    	 	// "3" rejected red, and any other value falls back to pending orange.
	    	 	if(Status.equals("1")){
	    	 		lblStatusResult.setText(getResources().getString(R.string.pending));
	    	 		lblStatusResult.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
	    	 	}else if(Status.equals("2")){
	    	 		lblStatusResult.setText(getResources().getString(R.string.approve));
	    	 		lblStatusResult.setBackground(getResources().getDrawable(R.drawable.gradient_color_tray));
		    	}else if(Status.equals("3")){
		    		lblStatusResult.setText(getResources().getString(R.string.rejected));
		    		lblStatusResult.setBackground(getResources().getDrawable(R.drawable.gradient_color_red));
		    	}else{
		    		lblStatusResult.setText(getResources().getString(R.string.pending));
		    		lblStatusResult.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
		    	}
	    	 	
	     }
    
    }
    /**
     * Shows a progress dialog that cannot be cancelled, fills the table in doInBackground, then
     * rebinds the list on the UI thread.
     */
    public class getLeaveFromServer extends AsyncTask<Void, Void, Void>{

       ProgressDialog authProgressDialog;
       @Override
       protected void onPreExecute() {
           authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pls_wait),true,false);
       }

       @Override
       protected Void doInBackground(Void... params) {
           try {
        	    getPendingLeaves();
           }catch (Exception e) {
               e.printStackTrace();
           }
           return null;
       }

       @Override
       protected void onPostExecute(Void result) {
           if (authProgressDialog != null)
               authProgressDialog.dismiss();
           // If the fragment was detached while the download ran, the views and resources are left
           // alone; the dialog is still dismissed first.
           if(isAdded()){
        	   // Rows come out in descending _id order, so the list shows them in reverse of their
        	   // stored order.
        	   Cursor c = db.rawQuery("SELECT * FROM teacherleavestatus ORDER BY _id DESC", null);
               if(c.getCount() != 0){        	   
            	   MyAdapter adapter = new MyAdapter(getActivity(),c);
            	   // The old adapter's cursor is taken before the swap and closed only after
            	   // setAdapter, so the list never holds a closed cursor.
            	   Cursor old = leavelist.getAdapter() instanceof MyAdapter ? ((MyAdapter) leavelist.getAdapter()).getCursor() : null;
            	   leavelist.setAdapter(adapter); 
            	   if (old != null) old.close();
            	   leavelist.setVisibility(View.VISIBLE);
               }else{
            	   // The new cursor is closed here since no adapter owns it; the previous adapter
            	   // stays attached but the list is hidden.
            	   c.close();
            	   leavelist.setVisibility(View.GONE);
            	   cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.no_records));
            	   
               }
        }
        }   
    }
}
