/*
 * Shows today's check-in and check-out times for the stored teacher and hosts the QR screen in
 * qrLayer. In the background it fetches the teacher's QR auth codes into the qrAuth table. Today's
 * row in TodayAttendance decides AttenMarked, which the scan button checks before it reloads the
 * QR fragment. The back button opens the attendance activity and is hidden again on every resume.
 * The database helper opened in onCreateView is closed in onDestroyView.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class TeacherAttendanceFragment extends Fragment {
    LinearLayout qrLayer;
    Button btnScanQr, BackBtn;
    TextView intimeTv, outtimeTv;
    /**
     * res receives the last reply's responsecode. Date holds today's date as yyyy-MM-dd and is the
     * key into TodayAttendance.
     */
    String res = "", Teacher_Id = "", Date = "";
    SQLiteDatabase Tadb;
    DatabaseAdapter Tadbh;
    CommonClass cc;
    /**
     * True only when today's row has an out_time other than "0", meaning both times are recorded.
     * It is false when there is no row or only a check-in.
     */
    Boolean AttenMarked = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.teacher_attencance_fragment, container, false);
        qrLayer = rootView.findViewById(R.id.qrLayer);
        outtimeTv = rootView.findViewById(R.id.outtimeTv);
        intimeTv = rootView.findViewById(R.id.intimeTv);

        btnScanQr = rootView.findViewById(R.id.btnScanQr);
        BackBtn = rootView.findViewById(R.id.BackBtn);
        Tadbh = new DatabaseAdapter(getActivity());
        Tadb = Tadbh.getWritableDatabase();
        cc = new CommonClass(getActivity());
        Cursor cur = Tadb.rawQuery("SELECT * FROM user", null);
        if (cur.getCount() != 0) {
            cur.moveToFirst();
            Teacher_Id = cur.getString(cur.getColumnIndex("Teacher_Id"));
        }
        cur.close();
        // The fetch starts before today's row is read, but the two are independent: the task
        // writes only qrAuth.
        if (cc.isOnline()){
            new GetQRDetailsFromServer().execute();
        }else cc.showAlertForInternet();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date = dateFormat.format(new Date());
        // Only rows stored with the same yyyy-MM-dd text as Date match, since the key is compared
        // as plain text.
        Cursor currr = Tadb.rawQuery("SELECT * FROM TodayAttendance WHERE att_date='" + Date + "'", null);
        if (currr.getCount() != 0) {
            currr.moveToFirst();
            String intime = currr.getString(currr.getColumnIndex("in_time"));
            String outtime = currr.getString(currr.getColumnIndex("out_time"));
            // An out_time of "0" means not yet checked out: the in time shows and the out time
            // shows "--".
            if (outtime.equals("0")) {
                AttenMarked = false;
                intimeTv.setText(intime);
                outtimeTv.setText("--");
            } else {
                AttenMarked = true;
                intimeTv.setText(intime);
                outtimeTv.setText(outtime);
            }
        } else {
            AttenMarked = false;
            intimeTv.setText("--");
            outtimeTv.setText("--");
        }
        currr.close();
        // The QR fragment goes into qrLayer on every view creation, not only after a scan tap.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.qrLayer, new TeacherAttendanceQrFragment());
        fragmentTransaction.commit();


        btnScanQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Once both times are recorded, a tap only shows a toast and leaves the QR view as
                // it is.
                if (AttenMarked) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.attendance_already), Toast.LENGTH_SHORT).show();
                } else {
                    BackBtn.setVisibility(View.VISIBLE);
                    // Existing views are removed from the container before replace adds a fresh QR
                    // fragment into it.
                    qrLayer.removeAllViews();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.qrLayer, new TeacherAttendanceQrFragment());
                    fragmentTransaction.commit();
                }
            }
        });
        BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the attendance activity on top of this screen and hides the button
                // straight after. onResume hides it again when this fragment returns.
                Intent intent = new Intent(getActivity(), TeacherAttendnceActitvity.class);
                startActivity(intent);
                BackBtn.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    /**
     * Fetches the QR auth codes behind a progress dialog the user cannot cancel. The result is not
     * used; onPostExecute only dismisses the dialog.
     */
    private class GetQRDetailsFromServer extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(),"",getResources().getString(R.string.pls_wait),true,false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            getQrAuth();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if(authProgressDialog != null){
                authProgressDialog.dismiss();
            }
        }
    }

    /**
     * Requests the QR auth codes for Teacher_Id and replaces the qrAuth table with the reply's
     * result_arr.
     */
    private void getQrAuth() {
        try {
            Jsonfunctions api = new Jsonfunctions();
            Log.e("qrAuth",Config.ip + "Attendance_api/QRAuthCodeForTeacher/teacher_id/" + Teacher_Id);
            String qstatus = api.makeServiceCall(Config.ip + "Attendance_api/QRAuthCodeForTeacher/teacher_id/" + Teacher_Id, 1);
            if (qstatus != null) {
                try {
                    JSONObject jsonObj = new JSONObject(qstatus);
                    // Old codes are deleted only after the reply parses as JSON, so a null or
                    // unparsable reply leaves the previous codes in place. A parsed reply with a
                    // responsecode other than "1" leaves the table empty.
                    Tadb.delete("qrAuth", null, null);
                    res = jsonObj.getString("responsecode");
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray jsonarr = jsonObj.getJSONArray("result_arr");
                        for (int j = 0; j < jsonarr.length(); j++) {
                            JSONObject jsonchildnode = jsonarr.getJSONObject(j);
                            ContentValues values = new ContentValues();
                            // A value that is the text "null", in any letter case, is left out of
                            // the inserted values. An insert is still attempted for the record
                            // even when both values are left out.
                            if (jsonchildnode.getString("_id")!=null && !jsonchildnode.getString("_id").equalsIgnoreCase("null")){values.put("id", jsonchildnode.getString("_id"));}
                            if (jsonchildnode.getString("qr_auth_code")!=null && !jsonchildnode.getString("qr_auth_code").equalsIgnoreCase("null"))
                                values.put("qr_auth_code", jsonchildnode.getString("qr_auth_code"));
                            Tadb.insert("qrAuth", null, values);
                            Log.e("qrAuth","DataInserted");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else{
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                // A null reply is the only case that shows an alert; JSON errors and other
                // exceptions are only printed.
                cc.showAlertWithTitle(getResources().getString(R.string.alert),getResources().getString(R.string.went_wrong));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
        // Keeps the back button hidden whenever this fragment comes back to the front, e.g. after
        // returning from the activity it opened.
        BackBtn.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the helper opened in onCreateView, so Tadb must not be used after this.
        Tadbh.close();
    }
}
