/*
 * Requests a password reset for an email. Submit checks the trimmed email and connectivity, then
 * starts sendEmailToServer, which blocks the screen and runs sendEmail to POST the email. When it
 * finishes, it shows whatever message the server returned in lblMessage. sendEmail also records
 * the attempt as the one row of the local ForgotPassword table.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;

/**
 * Forgot password: the teacher enters the login email and the server sends the reset; its reply
 * message is shown on screen. Reached from LoginActivity, and back returns there.
 */
public class ForgotActivity extends Activity {
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;
    EditText edtEmail;
    TextView lblMessage;
    /**
     * response and message are written by the background step and read in onPostExecute; Email is
     * captured at submit time.
     */
    String Email = "", response = "", message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot);
        dbh = new DatabaseAdapter(this);
        // This writable handle is used by sendEmail on the background thread.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);

        edtEmail = (EditText) findViewById(R.id.edtEmailInForgot);
        lblMessage = (TextView) findViewById(R.id.lblMessageInForgot);
        Button btnSubmit = (Button) findViewById(R.id.btnSubmitInForgot);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInForgot);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Email = edtEmail.getText().toString().trim();
                if (Email.equals("")) {
                    Toast.makeText(ForgotActivity.this, getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG).show();
                } else if (cc.isOnline()) {
                    new sendEmailToServer().execute();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });
    }

    /**
     * Runs on a background thread. The reply's responsecode and message are kept for onPostExecute,
     * and the request is stored as the single ForgotPassword row.
     */
    void sendEmail() {
        try {
            // The email is URL-encoded with the one-argument encode, which uses the platform's
            // default charset.
            String jsonstr = cc.sendPostData("Teacher_Login_api/forgotPassword", "email=" + URLEncoder.encode(Email));
            if (jsonstr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonstr);
                    response = jsonObj.getString("responsecode");
                    // optString gives an empty string when the reply has no message, which
                    // onPostExecute treats as failure.
                    message = jsonObj.optString("message");
                    // Deleting before the insert keeps at most one row: the latest email, with its
                    // responsecode in Status.
                    db.delete("ForgotPassword", null, null);
                    ContentValues cv = new ContentValues();
                    cv.put("Email", Email);
                    cv.put("Status", response);
                    db.insert("ForgotPassword", null, cv);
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

    private class sendEmailToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Both fields are reset, so a message from an earlier attempt cannot be shown for a
            // request that got no reply.
            response = "";
            message = "";
            pd = ProgressDialog.show(ForgotActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            sendEmail();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null) {
                pd.dismiss();
            }
            // The server's message is shown whatever the responsecode, so a rejection that carries
            // a message appears as text. The toast appears only when there is no message, for
            // example when there was no reply or the JSON did not parse.
            if (!message.equals("")) {
                lblMessage.setText(message);
            } else {
                Toast.makeText(ForgotActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back returns to LoginActivity explicitly after the default handling finishes this
        // screen.
        startActivity(new Intent(ForgotActivity.this, LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }
}
