package obretec.valuetech.teacherappmulti_reeyada.commonclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * Helpers shared by the screens: network check, alerts, the form POST to the server and date
 * conversions. The Context is normally the calling Activity, because the alerts need a window.
 * Dates are parsed and formatted with Locale.ENGLISH, so Arabic mode still gives Western digits
 * in values sent to the server.
 */
public class CommonClass {

    private static final String TAG = "CommonClass";

    Context context;

    public CommonClass(Context context) {
        this.context = context;
    }

    /**
     * True when there is an active, connected network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public void showAlertForInternet() {
        showAlertWithTitle(context.getString(R.string.cc_no_internet_title), context.getString(R.string.cc_no_internet_message));
    }

    /**
     * Shows a message with an OK button. Many callers are on a background thread, so the dialog is
     * built on the main thread: at once when already there, otherwise posted to it. Nothing is
     * shown when the activity has finished in the meantime.
     */
    public void showAlertWithTitle(final String title, final String message) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(context.getString(R.string.cc_ok), null);
                builder.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * POSTs body, a ready-made "k1=v1&k2=v2" string, as a form to Config.ip + path. Returns the
     * reply body, or null when the request fails or the server answers with a non-2xx status.
     * Must not be called on the main thread.
     */
    public String sendPostData(String path, String body) throws IOException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(Config.ip + path).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();

            return Jsonfunctions.readReply(conn);
        } catch (Exception e) {
            Log.e(TAG, "POST " + path + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Re-formats value from fromPattern to toPattern, e.g. "13:05:00" ("HH:mm:ss") to "01:05 PM"
     * ("hh:mm a"). A value that does not parse is returned unchanged.
     */
    public String stringToDate(String value, String fromPattern, String toPattern) {
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(value);
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * Formats date with pattern; a null timeZone means the device time zone.
     */
    public String formatDateToString(Date date, String pattern, TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }
        return sdf.format(date);
    }

    /**
     * Compares the calendar days of two "yyyy-MM-dd" strings (a time part after the date is
     * ignored): 1 when a is after b, 2 when a is before b, 3 when they are the same day, 0 when
     * either does not parse.
     */
    public int compareDates(String a, String b) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date dateA = sdf.parse(a);
            Date dateB = sdf.parse(b);
            if (dateA.after(dateB)) {
                return 1;
            } else if (dateA.before(dateB)) {
                return 2;
            }
            return 3;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getFirstLetterCaptial(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        return value.substring(0, 1).toUpperCase(Locale.ENGLISH) + value.substring(1);
    }

    /**
     * timeStamp is in milliseconds.
     */
    public String getDateFromTimeStamp(long timeStamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(timeStamp));
    }

    /**
     * Fetches the current academic year of the branch, keeps it in table yearDetails (replacing
     * the old row) and saves its ac_id for PrefManager.getAc_Id(). Network I/O: call it off the
     * main thread. On any failure the stored values stay as they were.
     */
    public void getAcademicYear(String branchId) {
        String jsonStr = new Jsonfunctions().makeServiceCall(Config.ip + "Settings_api/academicYear/branch_id/" + branchId, 1);
        if (jsonStr == null) {
            Log.e(TAG, "Couldn't get any data from the url");
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.getString("responsecode").equals("1")) {
                JSONArray result = jsonObj.getJSONArray("result_arr");
                JSONObject year = result.getJSONObject(0);

                ContentValues cv = new ContentValues();
                cv.put("ac_id", year.getString("ac_id"));
                cv.put("academic_year", year.getString("academic_year"));
                cv.put("start_date", year.getString("start_date"));
                cv.put("end_date", year.getString("end_date"));

                DatabaseAdapter dbh = new DatabaseAdapter(context);
                SQLiteDatabase db = dbh.getWritableDatabase();
                db.delete("yearDetails", null, null);
                db.insert("yearDetails", null, cv);
                dbh.close();

                new PrefManager(context).saveAcId(year.getString("ac_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
