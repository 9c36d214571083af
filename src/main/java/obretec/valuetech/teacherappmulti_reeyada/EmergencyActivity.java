/*
 * Sends a typed emergency message for the logged-in employee. The submit button checks the trimmed
 * text and connectivity, then starts sendEmergencyToServer. That task blocks the screen with a
 * progress dialog and runs sendEmergency on a background thread to POST emp_id and message. In
 * onPostExecute it reads the responsecode that sendEmergency left in the shared response field.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;

/**
 * The teacher types an emergency message and sends it to the school.
 */
public class EmergencyActivity extends AppCompatActivity {
    CommonClass cc;
    EditText edtMsg;
    /**
     * response carries the server's responsecode from the background step to onPostExecute; strMsg
     * holds the text captured at submit time.
     */
    String response = "", strMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);
        cc = new CommonClass(this);

        edtMsg = (EditText) findViewById(R.id.edtMsgInEmergency);
        Button btnSubmit = (Button) findViewById(R.id.btnSubmitInEmergency);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInEmergency);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strMsg = edtMsg.getText().toString().trim();
                // Trimming first means a message of only spaces counts as empty and is rejected
                // with a toast.
                if (strMsg.equals("")) {
                    Toast.makeText(EmergencyActivity.this, getResources().getString(R.string.required_field), Toast.LENGTH_SHORT).show();
                } else if (cc.isOnline()) {
                    new sendEmergencyToServer().execute();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });
    }

    void sendEmergency() {
        try {
            // emp_id comes from PrefManager. The message is URL-encoded with the one-argument
            // encode, which uses the platform's default charset.
            String data = "emp_id=" + new PrefManager(this).getEmp_id() + "&message=" + URLEncoder.encode(strMsg);
            String result = cc.sendPostData("Incidents_api/addEmergency", data);
            if (result != null) {
                try {
                    // Only responsecode is read. If the reply is null or not valid JSON, response
                    // keeps the empty value set in onPreExecute.
                    response = new JSONObject(result).getString("responsecode");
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

    private class sendEmergencyToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Resetting response before each send stops a success from an earlier send being
            // reported for this one.
            response = "";
            pd = ProgressDialog.show(EmergencyActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            sendEmergency();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null) {
                pd.dismiss();
            }
            // Only the code "1" counts as sent: the field is cleared and the success alert shown.
            // An empty or any other code shows the failure alert and keeps the text so it can be
            // sent again.
            if (response.equals("1")) {
                edtMsg.setText("");
                cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.send_success));
            } else {
                cc.showAlertWithTitle(getResources().getString(R.string.alert), getResources().getString(R.string.failed));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }
}
