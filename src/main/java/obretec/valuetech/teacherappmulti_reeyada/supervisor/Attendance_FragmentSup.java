/*
 * Shows a supervisor's attendance QR code and a list of teachers' in and out status. The QR is
 * drawn from an auth code cached in the AuthCode table; when none is cached, or refresh is tapped,
 * GenerateQr asks the server to create one, retrieveAuth downloads it into the table, and
 * DIsplayQr renders it. The list comes from getTeacherAttFromServer, which refills the
 * TeacherAttendnance table so inflateIntoContainer can rebuild the cards. A Handler repeats that
 * fetch every five seconds between onResume and onPause. Background work passes results to the
 * main thread only through the string fields Response, response and response1, where "1" means
 * success.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.ApiCrypter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class Attendance_FragmentSup extends Fragment {
    /**
     * Result code of the last QR-generation post, written by generate() in the background and read
     * by GenerateQr; it starts empty and changes only when a reply parses.
     */
    String Response = "";
    CommonClass cc;
    ImageView qrImage;
    /**
     * One writable database shared by every helper here: background fetches write both tables
     * through it and the UI methods read them back.
     */
    DatabaseAdapter attDa;
    SQLiteDatabase attDb;

    ImageView refreshBtn;
    /**
     * Set to "1" by getAuth() only when the auth-code reply reports success; read by retrieveAuth.
     */
    String response = "";
    /**
     * Same role as response, but for the teacher list loaded by getTeacherAtt().
     */
    String response1 = "";
    LinearLayout container_layout;
    /**
     * Both are recreated in each onResume and the pending runnable is removed in onPause, so
     * polling runs only while the fragment is resumed.
     */
    Handler handler;
    Runnable timedTask;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.attendance_fragment, container, false);
        refreshBtn = (ImageView) rootView.findViewById(R.id.refreshBtn);
        qrImage = (ImageView) rootView.findViewById(R.id.qrImage);
        container_layout = (LinearLayout) rootView.findViewById(R.id.container_layout);
        refreshBtn.bringToFront();
        attDa = new DatabaseAdapter(getActivity());
        attDb = attDa.getWritableDatabase();
        cc = new CommonClass(getActivity());
        // A cached auth code lets the QR be drawn at once without the network; only an empty
        // AuthCode table triggers a request for a new code.
        Cursor c = attDb.rawQuery("SELECT * FROM AuthCode", null);
        if (c.getCount() != 0) {
            DIsplayQr();
        } else {
            if (cc.isOnline()) {
                new GenerateQr().execute();

            } else {
                cc.showAlertForInternet();

            }
        }
        // The teacher list is fetched whatever the QR branch above did.
        if (cc.isOnline()) {
            new getTeacherAttFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh always has the server create a new code rather than redrawing the cached
                // one.
                if (cc.isOnline()) {
                    new GenerateQr().execute();
                } else {
                    cc.showAlertForInternet();
                }

            }
        });
        return rootView;
    }

    /**
     * Runs in the background for GenerateQr. It posts the supervisor's employee id with qr_for=1
     * and keeps only the reply's responsecode; the code itself is fetched afterwards by getAuth().
     * Any exception, including a reply without responsecode, is only logged and leaves Response
     * unchanged.
     */
    private void generate() {
        try {

            Log.e("Post", "Post data");
            String response = cc.sendPostData("Attendance_api/generateQRAuthCode", "supervisor_id=" + new PrefManager(getContext()).getEmp_id() + "&qr_for=1");
            Log.e("Approve Ip", response);
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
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

    private void getAuth() {
        try {
            // The supervisor id is a path segment of the GET URL built on Config.ip.
            String apiname = "Attendance_api/getQRAuthCode/supervisor_id/" + new PrefManager(getContext()).getEmp_id();
            String jsonStr = new Jsonfunctions().makeServiceCall(Config.ip + apiname, 1);
            if (jsonStr != null) {


                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The cache is cleared as soon as the reply parses, before responsecode is
                    // checked, so a reply other than "1" leaves AuthCode empty and the next
                    // onCreateView requests a new code.
                    attDb.delete("AuthCode", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        response = jsonObj.getString("responsecode");
                        JSONArray res = jsonObj.getJSONArray("result_arr");
                        // Every entry of result_arr is stored, but DIsplayQr reads only the first
                        // row; a missing qr_auth_code throws out of the loop, keeping rows already
                        // inserted while response is already "1".
                        for (int i = 0; i < res.length(); i++) {
                            JSONObject json_data = res.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("authcode", json_data.getString("qr_auth_code"));
                            attDb.insert("AuthCode", null, values);
                            Log.e("Inserted Db", "AuthCode");

                        }
                    }


                } catch (final JSONException e) {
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
     * Reads the first cached auth code, encrypts the payload, hex-encodes it and renders it into
     * qrImage; with an empty table nothing is drawn and the previous image stays.
     */
    private void DIsplayQr() {
        String encoded = null;
        // Locale.ENGLISH keeps the yyyy-MM-dd digits the same whatever the device language, so the
        // encoded text does not vary with locale.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        Cursor c = attDb.rawQuery("SELECT * FROM AuthCode", null);
        if (c.getCount() != 0) {
            c.moveToFirst();
            ApiCrypter apiCrypter = new ApiCrypter();
            try {
                // QR payload: auth code ~ date ~ employee id, encrypted and hex-encoded
                encoded = ApiCrypter.bytesToHex(apiCrypter.encrypt(c.getString(c.getColumnIndex("authcode")) + "~" + date + "~" + new PrefManager(getContext()).getEmp_id()));
                Log.e("QREncoded", encoded);
            } catch (Exception e) {
                e.printStackTrace();
            }

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                // 500 by 500 is the requested pixel size of the QR matrix and so of the resulting
                // bitmap.
                BitMatrix bitMatrix = multiFormatWriter.encode(encoded, BarcodeFormat.QR_CODE, 500, 500);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                qrImage.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        c.close();
    }


    /**
     * Background counterpart of getAuth() for the teacher list: the same clear-then-insert pattern
     * refills TeacherAttendnance with ten string columns per result_arr entry and sets response1
     * to "1" on success.
     */
    private void getTeacherAtt() {
        try {
            String apiname = "Attendance_api/teacherTodaysAttendanceList/supervisor_id/" + new PrefManager(getContext()).getEmp_id();
            String jsonStr = new Jsonfunctions().makeServiceCall(Config.ip + apiname, 1);
            if (jsonStr != null) {


                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Clearing happens before the responsecode check, so a reply other than "1"
                    // leaves TeacherAttendnance empty.
                    attDb.delete("TeacherAttendnance", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        response1 = jsonObj.getString("responsecode");
                        JSONArray res = jsonObj.getJSONArray("result_arr");
                        for (int i = 0; i < res.length(); i++) {
                            JSONObject json_data = res.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("emp_id", json_data.getString("emp_id"));
                            values.put("name", json_data.getString("name"));
                            values.put("emp_number", json_data.getString("emp_number"));
                            values.put("email", json_data.getString("email"));
                            values.put("mobile", json_data.getString("mobile"));
                            values.put("photo", json_data.getString("photo"));
                            values.put("in_status", json_data.getString("in_status"));
                            values.put("out_status", json_data.getString("out_status"));
                            values.put("in_time", json_data.getString("in_time"));
                            values.put("out_time", json_data.getString("out_time"));
                            attDb.insert("TeacherAttendnance", null, values);
                            Log.e("Inserted Db", "AuthCode");

                        }
                    }


                } catch (final JSONException e) {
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
     * Rebuilds the whole list on the main thread: old cards are removed and one
     * teacher_attendance_list_card is inflated per row, so an empty table leaves an empty
     * container.
     */
    private void inflateIntoContainer() {
        View view;
        Cursor c = attDb.rawQuery("SELECT * FROM TeacherAttendnance " , null);
        if (c.getCount() != 0) {
            c.moveToFirst();
            container_layout.removeAllViews();
            do {
                view = getLayoutInflater().inflate(R.layout.teacher_attendance_list_card, null);
                TextView teachername = (TextView) view.findViewById(R.id.teacher_nametv);
                TextView teacherNumber = (TextView) view.findViewById(R.id.teacher_numbertv);
                TextView intime = (TextView) view.findViewById(R.id.intimevalueTv);
                TextView outTime = (TextView) view.findViewById(R.id.outimevalueTv);
                ImageView inStatusIv = (ImageView) view.findViewById(R.id.in_status_iv);
                ImageView outStatusIv = (ImageView) view.findViewById(R.id.out_status_iv);
                ImageView imageView = view.findViewById(R.id.photo_iv);
                String studNname = cc.getFirstLetterCaptial(c.getString(c.getColumnIndex("name")));
                // The number line shows the mobile column; emp_number and email are stored but not
                // shown here.
                String studNumber = c.getString(c.getColumnIndex("mobile"));
                String intime_str = c.getString(c.getColumnIndex("in_time"));
                String outime_str = c.getString(c.getColumnIndex("out_time"));
                String inStatus = c.getString(c.getColumnIndex("in_status"));
                String outStatus = c.getString(c.getColumnIndex("out_status"));
                String imgUrl = c.getString(c.getColumnIndex("photo"));
                teachername.setText(studNname);
                teacherNumber.setText(studNumber);
                // A time is written only when it is not "0", not "null" in any letter case and not
                // empty; otherwise the card keeps the layout's own text.
                if (!intime_str.equals("0") && !intime_str.equals(null) && !intime_str.equalsIgnoreCase("null") && !intime_str.equals("")) {
                    intime.setText(intime_str);
                }
                if (!outime_str.equals("0") && !outime_str.equals(null) && !outime_str.equalsIgnoreCase("null") && !outime_str.equals("")) {
                    outTime.setText(outime_str);
                }
                // Status "1" shows the check icon and "2" the close icon; "0" and any other value
                // fall back to the not-taken icon, and the out status below maps the same way.
                if (inStatus.equals("1")) {
                    inStatusIv.setImageDrawable(getResources().getDrawable(R.mipmap.new_check_circle));
                } else if (inStatus.equals("2")) {
                    inStatusIv.setImageDrawable(getResources().getDrawable(R.mipmap.new_close_circle));
                } else if (inStatus.equals("0")) {
                    inStatusIv.setImageDrawable(getResources().getDrawable(R.mipmap.ic_att_not_taken));
                } else {
                    inStatusIv.setImageDrawable(getResources().getDrawable(R.mipmap.ic_att_not_taken));
                }
                if (outStatus.equals("1")) {
                    outStatusIv.setImageDrawable(getResources().getDrawable(R.mipmap.new_check_circle));
                } else if (outStatus.equals("2")) {
                    outStatusIv.setImageDrawable(getResources().getDrawable(R.mipmap.new_close_circle));
                } else if (outStatus.equals("0")) {
                    outStatusIv.setImageDrawable(getResources().getDrawable(R.mipmap.ic_att_not_taken));
                } else {
                    outStatusIv.setImageDrawable(getResources().getDrawable(R.mipmap.ic_att_not_taken));
                }
                // Picasso joins Config.teacher_image_ip with the stored photo value and shows the
                // placeholder until the image arrives.
                Picasso.get().load(Config.teacher_image_ip + imgUrl)
                        .placeholder(R.mipmap.new_teacher_attendance)
                        .into(imageView);
                container_layout.addView(view);
            } while (c.moveToNext());

        } else {
            container_layout.removeAllViews();
        }
        c.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler = new Handler();
        // Refreshes the teacher attendance list every 5 seconds while visible
        timedTask = new Runnable() {
            @Override
            public void run() {
                if (cc.isOnline()) {
                    new getTeacherAttFromServer().execute();
                } else {
                    // While offline, this toast repeats on every five-second tick until
                    // connectivity returns or the fragment pauses.
                    Toast.makeText(getActivity(), getResources().getString(R.string.slowinternettitle), Toast.LENGTH_SHORT).show();
                }
                Log.e("handler", "running");
                // Each run posts itself again, so a single post keeps the loop alive; a fetch
                // already started still finishes after onPause removes the pending run.
                handler.postDelayed(timedTask, 5000);

            }
        };
        // Calling run() directly makes the first tick happen at once on resume instead of after a
        // delay.
        timedTask.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(timedTask);

    }

    /**
     * Raw AsyncTask whose only result is response1. Tasks started with execute() share AsyncTask's
     * serial executor, so these fetches queue behind one another and behind the QR tasks.
     */
    private class getTeacherAttFromServer extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            getTeacherAtt();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The fetch may finish after the fragment is detached, when getResources() and the
            // views are no longer usable, so the result is dropped.
            if (!isAdded()) return;
            if (response1.equals("1")) {
               inflateIntoContainer();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.wentwrong), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Second step of the QR chain, started only by GenerateQr after a successful post: downloads
     * the code into AuthCode, then draws the QR.
     */
    private class retrieveAuth extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.get_auth), true, false);


        }

        @Override
        protected Object doInBackground(Object[] params) {
            getAuth();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Dismissed before the isAdded check so the dialog closes even if the fragment has
            // gone.
            authProgressDialog.dismiss();
            if (!isAdded()) return;
            if (response.equals("1")) {
                DIsplayQr();

            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.wentwrong), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * First step of the QR chain: generate() runs in the background, and a Response of "1" starts
     * retrieveAuth once connectivity is checked again; any other value shows the generic error
     * toast.
     */
    private class GenerateQr extends AsyncTask {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.generate), true, false);


        }

        @Override
        protected Object doInBackground(Object[] params) {
            generate();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            authProgressDialog.dismiss();
            if (!isAdded()) return;
            if (Response.equals("1")) {
                if (cc.isOnline()) {
                    new retrieveAuth().execute();
                } else {
                    cc.showAlertForInternet();
                }

            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.wentwrong), Toast.LENGTH_SHORT).show();
            }

        }
    }



}
