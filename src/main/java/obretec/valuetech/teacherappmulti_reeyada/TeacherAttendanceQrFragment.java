/*
 * Scans QR codes with a camera view and records a teacher's check-in or check-out from a valid
 * code. Each scan is passed through cryt.decrypt and URL-decoded, split on "~", and accepted only
 * if its first field matches the stored qr_auth_code and its second field is today's yyyy-MM-dd
 * date. An accepted scan writes the local TodayAttendance row, then sendAttendanceToServer posts
 * that row on a background thread and updates the screen in onPostExecute. The fields Date and
 * Response carry state between handleResult, the background call and onPostExecute. Rejected scans
 * call resumeScanning, because the scanner delivers no further results until its preview is
 * resumed.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.ApiCrypter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;

public class TeacherAttendanceQrFragment extends Fragment implements ZXingScannerView.ResultHandler {

    private ZXingScannerView zXingScannerView;
    CommonClass cc;
    Context con;
    DatabaseAdapter Qdbh;
    SQLiteDatabase Qdb;
    ApiCrypter cryt = new ApiCrypter();
    /**
     * Today's date as yyyy-MM-dd, set in handleResult and reused by onPostExecute to look up the
     * same TodayAttendance row.
     */
    String Date="";
    LinearLayout qrlayer,llSuccess;
    /**
     * Upload outcome: onPreExecute clears it, sendAttendance sets it to "1" on a successful reply,
     * and onPostExecute reads it.
     */
    String Response= "";
    /**
     * True only after onPause has stopped the camera, so onResume restarts it just in that case.
     */
    boolean cameraStopped = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the scanner view and the PrefManager used in sendAttendance.
        this.con=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootview = inflater.inflate(R.layout.teacher_attendance_qr_fragment, container, false);
        qrlayer = rootview.findViewById(R.id.qrlayer);
        llSuccess =  rootview.findViewById(R.id.llSuccessInTeacherQR);
        cc=new CommonClass(getActivity());
        Qdbh = new DatabaseAdapter(getActivity());
        // One writable handle is shared by handleResult on the UI thread and sendAttendance on the
        // background thread.
        Qdb = Qdbh.getWritableDatabase();
        qrlayer.setVisibility(View.VISIBLE);
        llSuccess.setVisibility(View.GONE);



        // The camera starts only when cc.isOnline() is true; otherwise zXingScannerView stays null
        // and onPause, onResume and resumeScanning all do nothing.
        if (cc.isOnline() && qrlayer != null)
        {
            zXingScannerView = new ZXingScannerView(con);
            qrlayer.addView(zXingScannerView);
            zXingScannerView.setResultHandler(this);
            zXingScannerView.startCamera();
            cameraStopped = false;
        }
        else
        {
            cc.showAlertForInternet();
        }

        return rootview;
    }

    @Override
    public void handleResult(Result result) {

        String res="";
        try{


            // If decryption or decoding throws, res stays empty and the scan falls through to the
            // try_again message.
            res=new String(cryt.decrypt(result.getText()));

            res= URLDecoder.decode(res, "UTF-8");

            Log.e("RES",res);


        }
        catch (Exception e){
            e.printStackTrace();
        }

        if (!res.equals("")) {
            // Payload: auth code ~ date ~ employee id
            if (res.contains("~")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date = sdf.format(new Date());
                // The payload needs three fields; emp_ID is only logged, and the uploaded employee
                // id comes from PrefManager instead.
                String[] parts = res.split("~");
                String qr_auth_code = parts[0];
                String date = parts[1];
                String emp_ID = parts[2];
                Log.e("jh", qr_auth_code + ":" + date + ":" + emp_ID);
                // Only the first qrAuth row is compared; an empty table rejects every scan.
                Cursor C = Qdb.rawQuery("SELECT * FROM qrAuth", null);

                if (C.getCount() != 0) {

                    C.moveToFirst();
                    String qrcode = C.getString(C.getColumnIndex("qr_auth_code"));
                    // Both the code and the day must match, so a correct code carrying yesterday's
                    // date is treated as invalid.
                    if (qr_auth_code.equals(qrcode) && date.equals(Date)) {
                        String time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(Calendar.getInstance().getTime());
                        Calendar c = Calendar.getInstance();
                        String mon = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(c.getTime());

                        Cursor C1 = Qdb.rawQuery("SELECT * FROM TodayAttendance WHERE att_date='" + Date + "'", null);

                        // A row for today already exists, so this scan is the check-out; scanning
                        // again later overwrites out_time with the newer time.
                        if (C1.getCount() != 0) {

                            ContentValues CV = new ContentValues();
                            CV.put("out_time", time);
                            CV.put("out_status", "1");
                            Qdb.update("TodayAttendance", CV, "att_date='" + Date + "'", null);

                        } else {
                            // First scan of the day: older rows are deleted so the table holds
                            // only today's row, which sendAttendance reads as its first row. The
                            // new row has in_status 1, out_status 0 and out_time "0".
                            Qdb.delete("TodayAttendance", null, null);
                            ContentValues CV = new ContentValues();
                            CV.put("att_date", Date);
                            CV.put("Month", mon);
                            CV.put("in_status", "1");
                            CV.put("out_status", "0");
                            CV.put("in_time", time);
                            CV.put("out_time", "0");
                            Qdb.insert("TodayAttendance", null, CV);
                        }
                        C1.close();
                        Toast.makeText(getActivity(), getResources().getString(R.string.marking_attendance),Toast.LENGTH_SHORT).show();
                        // The scanner stays paused here; onPostExecute decides whether to resume
                        // it or show the success panel.
                        new sendAttendanceToServer().execute();
                    }

                    else
                    {

                        if(getActivity()!=null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.invalid),Toast.LENGTH_SHORT).show();
                        }
                        resumeScanning();
                    }

                }
                else {

                    Toast.makeText(getContext(), getResources().getString(R.string.invalid), Toast.LENGTH_LONG).show();
                    resumeScanning();

                }

                C.close();


            }
            else {

                if(getActivity()!=null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.invalid),Toast.LENGTH_SHORT).show();
                }
                resumeScanning();

            }


        } else {

            Toast.makeText(getActivity(), getResources().getString(R.string.try_again),Toast.LENGTH_SHORT).show();
            resumeScanning();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (zXingScannerView != null) {
            // The camera is released while the fragment is not in the foreground.
            zXingScannerView.stopCamera();
            cameraStopped = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (zXingScannerView != null && cameraStopped) {
            zXingScannerView.setResultHandler(this);
            zXingScannerView.startCamera();
            cameraStopped = false;
        }
    }

    private void resumeScanning() {
        if (zXingScannerView != null) {
            // Re-registers this fragment as handler so the next decoded code reaches handleResult.
            zXingScannerView.resumeCameraPreview(this);
        }
    }

    /**
     * Runs on the background thread. It reads the only TodayAttendance row and posts it as a form
     * body to Attendance_api/staffAttendance. Response becomes "1" only when the reply parses as
     * JSON with responsecode "1"; a null reply, a parse error or any other code leaves it empty.
     */
    private void sendAttendance() {
        try {
            Cursor C1 = Qdb.rawQuery("SELECT * FROM TodayAttendance", null);
            String json = "";
            if (C1.getCount() != 0) {
                C1.moveToFirst();
                String Data = C1.getString(C1.getColumnIndex("att_date"));
                String in_status = C1.getString(C1.getColumnIndex("in_status"));
                String out_status = C1.getString(C1.getColumnIndex("out_status"));
                String in_time = C1.getString(C1.getColumnIndex("in_time"));
                String out_time = C1.getString(C1.getColumnIndex("out_time"));
                Log.e("Date", in_time + out_time);

                String cd = "att_date=" + Data + "&emp_id=" + new PrefManager(con).getEmp_id() + "&in_status="
                        + in_status + "&in_time=" + in_time + "&out_status=" + out_status + "&out_time=" + out_time ;
                json = cc.sendPostData("Attendance_api/staffAttendance", cd);
                Log.e("json", "" + json);

                if (json != null) {
                    try {

                        JSONObject jsonObj = new JSONObject(json);
                        if (jsonObj.getString("responsecode").equals("1")){
                            Response = "1";
                            Log.e("Finish", "Finish");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            }

            C1.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Moves the network call off the UI thread; its only output is the shared Response field.
     */
    private class sendAttendanceToServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            sendAttendance();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Response = "";
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // After the upload succeeds, out_status decides the screen. Trace: the first scan
            // stores out_status 0, so the scanner resumes for the check-out; the second scan sets
            // it to 1, so llSuccess replaces the scanner.
            if(Response.equals("1")){

                Cursor C = Qdb.rawQuery("SELECT * FROM TodayAttendance WHERE att_date = '"+Date+"'",null);

                if (C.getCount()!= 0) {

                    C.moveToFirst();
                    String out = C.getString(C.getColumnIndex("out_status"));
                    if (out.equals("1")) {

                        qrlayer.setVisibility(View.GONE);
                        llSuccess.setVisibility(View.VISIBLE);

                    }
                    else {

                        qrlayer.setVisibility(View.VISIBLE);
                        llSuccess.setVisibility(View.GONE);
                        resumeScanning();

                    }

                }

                C.close();

            }
            else{

                // The fragment may already be detached when the task finishes, so the toast is
                // shown only while an activity is attached.
                if(getActivity()!=null) {
                    Toast.makeText(getActivity(),getResources().getString(R.string.went_wrong),Toast.LENGTH_SHORT).show();
                }
                resumeScanning();

            }
        }
    }
}
