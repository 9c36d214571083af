/*
 * Checks that both fields are non-empty after trimming, then posts them with the teacher's saved
 * identity as a form-encoded body on a background task behind a progress dialog. The shared field
 * response carries the server's code from the worker thread to onPostExecute, which shows success
 * and leaves the screen only on code "1".
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;

/**
 * Composes a text post for the class wall of the teacher's branch and division, then returns to
 * LiveFeedActivity, which reloads the Posts list from the server.
 */
public class PostFeedActivity extends Activity {
    CommonClass cc;
    EditText edtTitle, edtDesc;
    /**
     * response is reset in onPreExecute and written by sendPost; strTitle and strDesc are read
     * from the fields just before each send.
     */
    String response = "", strTitle = "", strDesc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_post_feed);
        cc = new CommonClass(this);

        edtTitle = (EditText) findViewById(R.id.edtTitleInPostFeed);
        edtDesc = (EditText) findViewById(R.id.edtDescInPostFeed);
        Button btnSubmit = (Button) findViewById(R.id.btnSubmitInPostFeed);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInPostFeed);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strTitle = edtTitle.getText().toString().trim();
                strDesc = edtDesc.getText().toString().trim();
                // Because of the trim above, input made only of whitespace counts as empty.
                if (strTitle.equals("") || strDesc.equals("")) {
                    Toast.makeText(PostFeedActivity.this, getResources().getString(R.string.empty_fields), Toast.LENGTH_SHORT).show();
                } else if (cc.isOnline()) {
                    new sendPostToServer().execute();
                } else {
                    cc.showAlertForInternet();
                }
            }
        });
    }

    void sendPost() {
        try {
            PrefManager pm = new PrefManager(this);
            // Title, description and name are URL-encoded because they hold free text; the ids are
            // appended as they are, and Post_Type is always Text.
            String data = "Post_Title=" + URLEncoder.encode(strTitle) + "&Post_Descript=" + URLEncoder.encode(strDesc)
                    + "&Post_Type=Text&Post_ById=" + pm.getEmp_id() + "&Post_ByName=" + URLEncoder.encode(pm.getEmp_name())
                    + "&branch_id=" + pm.getBranch_id() + "&division_id=" + pm.getDivision_id();
            String result = cc.sendPostData("Livefeed_api/addPost", data);
            if (result != null) {
                try {
                    // Only responsecode is read from the reply.
                    response = new JSONObject(result).getString("responsecode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // response stays "" here, so onPostExecute shows the failure toast.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class sendPostToServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Cleared so that a "1" left over from an earlier send cannot count as success for
            // this one.
            response = "";
            // The dialog cannot be cancelled, so a second tap on submit is blocked while the
            // request runs.
            pd = ProgressDialog.show(PostFeedActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            sendPost();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null) {
                pd.dismiss();
            }
            if (response.equals("1")) {
                Toast.makeText(PostFeedActivity.this, getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                // Leaves through onBackPressed so that LiveFeedActivity is started, as with the
                // back arrow.
                onBackPressed();
            } else {
                // The typed text stays in the fields so the user can send it again.
                Toast.makeText(PostFeedActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(PostFeedActivity.this, LiveFeedActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }
}
