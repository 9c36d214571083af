/*
 * Shows the bus route and driver assigned to the signed-in teacher. On creation the screen sets up
 * its views and starts getTransportDetailsFromServer. In the background, that task reads the
 * teacher id from the user table, downloads the transport records and replaces the transport table
 * inside one transaction. On the UI thread it reads the first stored row back, fills the detail
 * text, turns the driver's number into a tappable dial link and loads the driver photo. Back
 * navigation returns to MainActivity.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class TransportActivity extends Activity {

	TextView lblDetails,lblMobile;
	ImageView imgDriver;
	DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transport);
		dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
		cc = new CommonClass(this);
		lblDetails = (TextView)findViewById(R.id.lblDetailsInTransport);
		lblMobile = (TextView)findViewById(R.id.lblDriverMobileInTransport);
		imgDriver = (ImageView)findViewById(R.id.imgDriverImageInTransport);
		
		Typeface tfRobo = Typeface.createFromAsset(getAssets(),
				"fonts/ROBOTO-LIGHT.TTF");
		
		lblDetails.setTypeface(tfRobo);
		lblDetails.setTextSize(20);
		lblMobile.setTypeface(tfRobo);
		lblMobile.setTextSize(20);
		
		// The task starts on every onCreate, so a recreated activity fetches again; no progress
		// dialog is shown.
		new getTransportDetailsFromServer().execute();
	}
	
	void getTransportDetails(){
		try{
			// If the user table is empty, the id stays "" and the request is still sent with an
			// empty id segment.
			String teacher_id = "";
			Cursor c = db.rawQuery("SELECT * FROM user", null);
			if(c.getCount() != 0){
				c.moveToFirst();
				teacher_id = c.getString(c.getColumnIndex("Teacher_Id"));
			}
			c.close();
			Jsonfunctions jParser = new Jsonfunctions();
			Log.e("sd", Config.ip + "Transport_api/detailsForTeacher/teacher_id/" + teacher_id);
			String jsonStr = jParser.makeServiceCall(Config.ip + "Transport_api/detailsForTeacher/teacher_id/" + teacher_id, 1);
			if (jsonStr != null) {
				// The delete and the inserts commit together only if setTransactionSuccessful is
				// reached. A JSONException or any other exception skips it, so endTransaction
				// rolls back and the old rows remain.
				db.beginTransaction();
				try {
					JSONObject jobj = new JSONObject(jsonStr);
					// The delete comes before the response code check, so a code other than "1"
					// commits an empty table and onPostExecute blanks the details.
					db.delete("transport", null, null);
					if(jobj.getString("responsecode").equals("1")){
						JSONArray JArry = jobj.getJSONArray("result_arr");
						for(int i=0;i<JArry.length();i++){
							JSONObject Obj = JArry.getJSONObject(i);
							ContentValues insertValues = new ContentValues();
							insertValues.put("name", Obj.getString("name"));
							insertValues.put("mobile", Obj.getString("mobile"));
							insertValues.put("photo", Obj.getString("photo"));
							insertValues.put("route_name", Obj.getString("route_name"));
							insertValues.put("chassis_number", Obj.getString("chassis_number"));
							insertValues.put("plate_number", Obj.getString("plate_number"));
							insertValues.put("bus_from", Obj.getString("bus_from"));
							insertValues.put("bus_to", Obj.getString("bus_to"));
							db.insert("transport", null, insertValues);
						}
					}
					db.setTransactionSuccessful();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, MainActivity is started explicitly and this activity
		// finished.
		startActivity(new Intent(TransportActivity.this,MainActivity.class));
        finish();
        // Called after startActivity and finish so the slide animations apply to this transition.
        overridePendingTransition (R.anim.slide_out_right, R.anim.slide_in_left);
	}
	
	
	
	public class getTransportDetailsFromServer extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
         	   getTransportDetails();
            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
			// Runs on the UI thread; any exception while reading the table or building views is
			// only printed.
			try {
				// The mobile number is copied out for the click listener so the cursor can be
				// closed before this method returns.
				final Cursor c = db.rawQuery("SELECT * FROM transport", null);
				// Only the first transport row is shown, even if the server returned several.
				if(c.getCount() != 0){
		             c.moveToFirst();
		             String strDetails = getResources().getString(R.string.route_name) + " : " + c.getString(c.getColumnIndex("route_name")) + "\n\n" + 
		            		 getResources().getString(R.string.plate_number) + " : " + c.getString(c.getColumnIndex("plate_number")) + "\n\n" + 
		            		 getResources().getString(R.string.chassis) + " : " + c.getString(c.getColumnIndex("chassis_number")) + "\n\n" + 
		            		 getResources().getString(R.string.from) + " : " + c.getString(c.getColumnIndex("bus_from")) + "\n\n" + 
		            		 getResources().getString(R.string.route_name) + " : " + c.getString(c.getColumnIndex("bus_to")) + "\n\n\n" + 
		            		 getResources().getString(R.string.driver_name) + " : " + c.getString(c.getColumnIndex("name")) ;  
		             lblDetails.setText(strDetails);           
		             lblMobile.setText(getResources().getString(R.string.driver_mobile) + " : ");
		             SpannableString content = new SpannableString(c.getString(c.getColumnIndex("mobile")));
		             // Both spans cover the whole number, from 0 to its length, so all of it shows
		             // underlined in blue after the label.
		             content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		             content.setSpan(new ForegroundColorSpan(Color.BLUE), 0, content.length(), 0); 
		             lblMobile.append(content);
		             
		             // The image URL is Config.DriverUploads followed by the stored photo value;
		             // the launcher icon shows until Picasso finishes loading.
		             Picasso.get()
					    .load(Config.DriverUploads+c.getString(c.getColumnIndex("photo")))
					    .placeholder(R.mipmap.ic_launcher)
						.into(imgDriver);
					 
					 final String mobile = c.getString(c.getColumnIndex("mobile"));
					 lblMobile.setOnClickListener(new View.OnClickListener() {
						 
						 @Override
						 public void onClick(View view) {
							 // ACTION_DIAL opens the dialer with the number filled in without
							 // placing the call.
							 String uri = "tel:" + mobile;
							 Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
							 startActivity(intent);
						 }

					 });
		        }else{
		        	// With no stored row, only the detail text is cleared; the mobile label, photo
		        	// and click listener keep their earlier state.
		        	lblDetails.setText("");
		        }
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        }
    }

}
