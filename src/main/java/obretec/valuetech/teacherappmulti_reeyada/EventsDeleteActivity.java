/*
 * Shows the events stored in the local Events table as marked dates on a calendar, refreshes that
 * table from the server when online, and lets the user delete the event on a tapped date after
 * confirming. onCreate opens a writable database kept in db for the activity's life.
 * getEventFromServer runs getEvents off the main thread to clear and refill the table, then
 * AddEvents redraws the markers. Confirming a deletion stores the id in DeleteID and runs
 * DeleteFeedInServer, whose deleteFeed posts it and keeps the reply code in Response; on code "1"
 * the events are fetched again.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.calendarLib.MFCalendarView;
import obretec.valuetech.teacherappmulti_reeyada.calendarLib.onMFCalendarViewListener;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class EventsDeleteActivity extends Activity {
	MFCalendarView mf;
	/**
	 * DeleteID is set on the main thread just before the delete task starts; Response is written
	 * by deleteFeed on the background thread and read in onPostExecute.
	 */
	String DeleteID = "", Response = "";
	DatabaseAdapter dbh;
	SQLiteDatabase db;
	CommonClass cc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_events_delete);
		dbh = new DatabaseAdapter(EventsDeleteActivity.this);
		db = dbh.getWritableDatabase();
		cc = new CommonClass(this);
		mf = (MFCalendarView) findViewById(R.id.mFCalendarView);
		// The server fetch runs only when online, while AddEvents below draws the cached rows at
		// once and runs again when the fetch finishes.
		if (cc.isOnline()) {
			new getEventFromServer().execute();
		}
		AddEvents();
		mf.setOnCalendarViewListener(new onMFCalendarViewListener() {

			@Override
			public void onDisplayedMonthChanged(int month, int year,String monthName) {
				AddEvents();
			}

			@Override
			public void onDateChanged(String date) {
				// Matching is exact string equality, so Event_Date must be stored in the same
				// format the calendar passes as date.
				Cursor Fetch = db.rawQuery("SELECT * FROM Events	WHERE Event_Date='"+date+"'", null);
				if (Fetch.getCount() != 0) {
					// Only the first matching row is used, so when several events share a date
					// only the first one can be deleted from here.
					Fetch.moveToFirst();
					showAlertWithTitle(Fetch.getString(Fetch.getColumnIndex("Event_Id")));
					cc.showAlertWithTitle(getResources().getString(R.string.events),Fetch.getString(Fetch.getColumnIndex("Event_Title")));
				}
				Fetch.close();
			}
		});
	}

	/**
	 * Collects the Event_Date of every row, duplicates included, and hands the list to the
	 * calendar to mark; an empty table gives an empty list.
	 */
	void AddEvents() {
		ArrayList<String> events = new ArrayList<String>();
		Cursor Fetch = db.rawQuery("SELECT * FROM Events ", null);
		if (Fetch.getCount() != 0) {
			Fetch.moveToFirst();
			do{
				events.add(Fetch.getString(Fetch.getColumnIndex("Event_Date")));
			}while (Fetch.moveToNext());
		}
		Fetch.close();
		mf.setEvents(events);
	}

	public class getEventFromServer extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				getEvents();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// db is closed in onDestroy, so if the activity is gone before the fetch ends the
			// markers are not reloaded.
			if (db.isOpen()) {
				AddEvents();
			}
		}
	}

	void getEvents() {
		try {
				String jsonStr = new Jsonfunctions().makeServiceCall(Config.ip+ "Events_api/event",1);
				if (jsonStr != null) {
					try {
						JSONObject Jobject = new JSONObject(jsonStr);
						// The table is cleared as soon as the reply parses as a JSON object,
						// before responsecode is checked, so any code other than "1" leaves it
						// empty.
						db.delete("Events", null, null);
						if (Jobject.getString("responsecode").equals("1")) {
							JSONArray eventArray = Jobject.getJSONArray("result_arr");
							// A missing key in any element throws JSONException, caught below, and
							// rows inserted before that element stay in the table.
							for (int k = 0; k < eventArray.length(); k++) {
								JSONObject c = eventArray.getJSONObject(k);
								ContentValues values = new ContentValues();
								values.put("Event_Id",c.getString("Event_Id"));
								values.put("Event_Title",c.getString("Event_Title"));
								values.put("Event_Info",c.getString("Event_Info"));
								values.put("Event_Date",c.getString("Event_Date"));
								values.put("Event_AddedOn",c.getString("Event_AddedOn"));
								values.put("Last_UpdateOn",c.getString("Last_UpdateOn"));
								db.insert("Events", null, values);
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

	public void showAlertWithTitle(final String EventId) {
		AlertDialog.Builder exitDialog = new AlertDialog.Builder(EventsDeleteActivity.this);
		exitDialog.setTitle(getResources().getString(R.string.delete));
		exitDialog.setMessage(getResources().getString(R.string.you_sure));
		exitDialog.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							DeleteID = EventId;
							new DeleteFeedInServer().execute();
					}
				});
		exitDialog.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.cancel();
					}
				});
		exitDialog.show();
	}
	public class DeleteFeedInServer extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				deleteFeed();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Response stays "" when there was no reply or it did not parse, which shows the
			// failure message.
			if (Response.equals("1")) {
				Toast.makeText(EventsDeleteActivity.this,getResources().getString(R.string.deleted_successfully) ,Toast.LENGTH_SHORT).show();
                // Fetching again clears and refills the local table, so the deleted event's marker
                // disappears.
                new getEventFromServer().execute();
			} else {
				Toast.makeText(EventsDeleteActivity.this, getResources().getString(R.string.failed),Toast.LENGTH_SHORT).show();
			}
		}

	}

	void deleteFeed() {
		// Reset first so a code left from an earlier deletion cannot count as success.
		Response = "";
		try {
				// The body is form-encoded, e.g. "Event_Id=42" for id 42.
				String serverResponse = cc.sendPostData("Events_api/eventDelete","Event_Id="+ DeleteID);
				if (serverResponse != null) {
					try {
						JSONObject json = new JSONObject(serverResponse);
						Response = json.getString("responsecode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.e("ServiceHandler","Couldn't get any data from the url");
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back explicitly opens CalendarActivity and closes this screen instead of relying on the
		// back stack.
		startActivity(new Intent(EventsDeleteActivity.this,CalendarActivity.class));
		finish();
		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}
}
