/*
 * Signs a teacher in against a remote login API and keeps the returned profile in the local
 * database and in PrefManager. onCreate opens the SQLite database, starts fetching a Firebase
 * instance token into regId, and asks for English or Arabic when the language table is empty.
 * Submit runs sendDataToServer, whose background call to postData() builds the login URL, replaces
 * the user table with the result rows and sets respons. Back on the UI thread, code "1" starts
 * changeLanguage, which posts the stored language and then opens MainActivity. onDestroy keeps or
 * drops the language row based on loginSuccess and isLogin.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.ApiCrypter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class LoginActivity extends Activity {
    Context context;
    SQLiteDatabase db;
    DatabaseAdapter dbh;
    /**
     * respons holds the last responsecode parsed by either postData overload. It is written on a
     * background thread and read in onPostExecute.
     */
    String Email = "", Password = "", respons = "";
    /**
     * Volatile because the Firebase completion listener, onCreate and the background postData()
     * all write it, and other threads read it.
     */
    volatile String regId;
    EditText edtEmail, edtPassword;
    Button btnSubmit;
    TextView btnForgotPassword, lblHeader;
    ApiCrypter apiCrypter;
    CommonClass cc;
    /**
     * Set true only when the login response code is "1". onDestroy then keeps the stored language
     * row.
     */
    boolean loginSuccess = false;
    /**
     * change_language sets this to 1. While it stays 0 and login has not succeeded, onDestroy
     * deletes the language row.
     */
    int isLogin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // The database is opened once here and closed in onDestroy. Every query, insert and delete
        // in this class goes through db.
        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        apiCrypter = new ApiCrypter();
        cc = new CommonClass(this);
        // Permitting all thread-policy operations stops StrictMode from flagging disk or network
        // work done on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The application context is kept so postData() can build a PrefManager from the
        // background thread.
        context = getApplicationContext();
        btnForgotPassword = (TextView) findViewById(R.id.btnForgotPasswordInUserLogin);
        btnSubmit = (Button) findViewById(R.id.btnSubmitInUserLogin);
        edtPassword = (EditText) findViewById(R.id.edtPasswordInUsrLogin);
        edtEmail = (EditText) findViewById(R.id.edtEmailInUsrLogin);
        lblHeader = (TextView) findViewById(R.id.lblLoginHeader);
        // The token lookup is only attempted when CommonClass reports a connection.
        if (cc.isOnline()) {
            try {

                // regId is always null on a fresh instance, so this branch runs on every onCreate.
                if (TextUtils.isEmpty(regId)) {
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                @Override
                                public void onComplete(Task<InstanceIdResult> task) {
                                    if (!task.isSuccessful()) {
                                        Log.e("Fabric", "getInstanceId failed", task.getException());
                                        return;
                                    }
                                    if (task.getResult() != null) {
                                        regId = task.getResult().getToken();
                                    }
                                }
                            });
                    // This runs before the listener, so regId first takes the "regId" value saved
                    // in the ah_firebase preferences, or null if none is saved.
                    regId = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null);
                    Log.e("RegisterActivity", "GCM RegId: " + regId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty language table means no language has been chosen. The dialog fills it and
        // restarts this activity.
        Cursor c = db.rawQuery("SELECT * FROM language", null);
        if (c.getCount() == 0) {
            showAlertForLanguage();
        }
        c.close();
        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(LoginActivity.this, ForgotActivity.class);
                startActivity(in);
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Email = edtEmail.getText().toString();
                    Password = edtPassword.getText().toString();
                    // check for empty fields
                    if (0 == Email.length() || 0 == Password.length()) {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG).show();
                    } else {
                        // When offline, only the internet alert is shown and no request is
                        // started.
                        if (cc.isOnline()) {
                            // post Data in background
                            new sendDataToServer().execute();
                        } else {
                            cc.showAlertForInternet();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Runs on the sendDataToServer worker thread. If regId is still null it blocks on Tasks.await
     * for the token. A failure is only logged, and string concatenation then puts "null" into the
     * URL.
     */
    public void postData() {
        try {
            if (regId == null) {
                try {
                    InstanceIdResult idResult = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId());
                    if (idResult != null) {
                        regId = idResult.getToken();
                    }
                } catch (Exception e) {
                    Log.e("Fabric", "getInstanceId failed", e);
                }
            }
            // The device's ANDROID_ID goes into the URL and, on success, is saved with the token
            // through saveFCMDetails.
            String android_id = Settings.Secure.getString(LoginActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
            {

                Jsonfunctions jParser = new Jsonfunctions();
                // The logged URL shows asterisks in place of the password. The real request below
                // sends Uri.encode(Password). Email and password are encoded so characters such as
                // "/" cannot split path segments. regId and android_id are appended without
                // encoding.
                Log.e("url", Config.ip + "Teacher_Login_api/Login/Email/" + Uri.encode(Email) + "/Pass_Word/" + "****" + "/GCM_RegId/" + regId + "/android_id/" + android_id  + "/device_type/1");
                String jsonStrResult = jParser.makeServiceCall(Config.ip + "Teacher_Login_api/Login/Email/" + Uri.encode(Email) + "/Pass_Word/" + Uri.encode(Password) + "/GCM_RegId/" + regId + "/android_id/" + android_id + "/device_type/1", 1);
                if (jsonStrResult != null) {
                    // if data is not null
                    try {
                        JSONObject obj = new JSONObject(jsonStrResult);
                        // respons is set before anything else is read. A later missing key
                        // therefore throws a JSONException but can still leave respons as "1".
                        respons = obj.getString("responsecode");
                        String splashLogo = "";
                        // The user table is cleared for any parsable response, before the code is
                        // checked. A response of "0" leaves the table empty.
                        db.delete("user", null, null);
                        if (obj.getString("responsecode").equals("1")) {
                            JSONArray arr = obj.getJSONArray("result_arr");
                            // Each array element inserts one user row. splashLogo and the employee
                            // details in PrefManager are overwritten on every pass, so with two
                            // elements the second one's values are what remain saved.
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject arrobj = arr.getJSONObject(i);
                                ContentValues cv = new ContentValues();
                                cv.put("Teacher_Id", arrobj.getString("teacher_id"));
                                cv.put("Teacher_Name", arrobj.getString("name"));
                                cv.put("Teacher_Type_Id", arrobj.getString("emp_roles"));
                                cv.put("branch_id", arrobj.getString("branch_id"));
                                cv.put("division_id", arrobj.getString("division_id"));
                                cv.put("school_id", arrobj.getString("school_id"));
                                splashLogo = arrobj.getString("logo");
                                db.insert("user", null, cv);
                                PrefManager pref = new PrefManager(context);
                                pref.saveEmpDetails(arrobj.getString("teacher_id"), arrobj.getString("name"), arrobj.getString("branch_id"), arrobj.getString("division_id"), arrobj.getString("school_id"));
                            }
                            // The token, device id and logo are saved only when the response code
                            // is "1".
                            PrefManager pref = new PrefManager(LoginActivity.this);
                            pref.saveFCMDetails(regId, android_id);
                            pref.saveSplashScreen(splashLogo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the default Locale and the resource configuration, so later getResources().getString
     * calls resolve in "en" or "ar". isLogin = 1 tells onDestroy to keep the language row.
     */
    void change_language(String location) {
        Locale locale = new Locale(location);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
        isLogin = 1;
    }

    /**
     * Each button replaces the language table with a single row and stores a code in PrefManager:
     * "2" for English, "1" for Arabic. It then restarts LoginActivity so the layout reloads in the
     * new locale. Dismissing the dialog writes nothing, so the next launch asks again.
     */
    public void showAlertForLanguage() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Alert");
        adb.setMessage("Which Language would you like to use?");
        adb.setPositiveButton("English", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                db.delete("language", null, null);
                ContentValues cvl = new ContentValues();
                cvl.put("selected_language", "english");
                cvl.put("val", "en");
                db.insert("language", null, cvl);
                change_language("en");
                dialog.cancel();
                PrefManager prf = new PrefManager(LoginActivity.this);
                prf.saveLang("2");
                // The new instance finds a language row and skips the dialog. This instance's
                // onDestroy sees isLogin == 1 and keeps that row.
                Intent in = new Intent(LoginActivity.this, LoginActivity.class);
                startActivity(in);
                finish();
            }
        });
        adb.setNegativeButton("العربية", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                db.delete("language", null, null);
                ContentValues cvl = new ContentValues();
                cvl.put("selected_language", "arabic");
                cvl.put("val", "ar");
                db.insert("language", null, cvl);
                change_language("ar");
                dialog.cancel();
                PrefManager prf = new PrefManager(LoginActivity.this);
                prf.saveLang("1");
                Intent in = new Intent(LoginActivity.this, LoginActivity.class);
                startActivity(in);
                finish();
            }
        });
        adb.show();
    }

    /**
     * super is not called, so the activity only closes through the Yes button. No just dismisses
     * the dialog.
     */
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.alert));
        builder.setMessage(getResources().getString(R.string.exit));
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // post data to server

    void postData(String lang) {

        // Sends emp_id from PrefManager and the language code to teacherLanguageChange, then
        // stores and logs the responsecode. Any exception is only logged, so changeLanguage still
        // goes on to MainActivity.
        try {
            PrefManager pref = new PrefManager(this);
            String jsonStrResult = cc.sendPostData("Parent_app_api/teacherLanguageChange/", "emp_id=" + pref.getEmp_id() + "&emp_lang=" + lang);
            if (jsonStrResult != null) {
                // if data is not null
                JSONObject obj = new JSONObject(jsonStrResult);
                respons = obj.getString("responsecode");
                Log.e("lang", respons);
            }
        } catch (Exception e) {
            Log.e("catch", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Example: the user picks Arabic, the activity restarts, and the user exits without
        // logging in. That second instance has isLogin 0 and loginSuccess false, so it deletes the
        // row and the next launch asks for a language again.
        if (!loginSuccess) {
            if (isLogin == 0) {
                db.delete("language", null, null);
                Log.e("langDelete", "yes");
            } else {
                Log.e("langDelete", "no");
            }
        } else {
            Log.e("langDelete", "no");
        }
        // The helper is closed only after the possible delete above has run.
        dbh.close();

    }

    /**
     * params[0] is the code from PrefManager.getLang(). onPostExecute opens MainActivity whatever
     * the server answered.
     */
    private class changeLanguage extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(LoginActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                postData(params[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String string) {
            progressDialog.dismiss();
            Intent in = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(in);
            Log.e("Response", respons);
            finish();
        }
    }

    ////*****Sending the Data To The Server****////
    private class sendDataToServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            // can use UI thread here
            authProgressDialog = ProgressDialog.show(LoginActivity.this, "", "Please Wait...", true, false);
        }

        //        *** This Method execute in a Background Thread and it is used to make Asyn Client request to Server.
//            Data are posted *****///
        @Override
        protected Void doInBackground(Void... params) {
            try {
                postData();

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            authProgressDialog.dismiss();
            try {
                // can use UI thread here
                {
                    Log.e("Response", respons);
                    // Only "1" counts as success. An empty or other code shows the invalid-login
                    // toast and keeps the user here.
                    if (respons.equals("1")) {
                        // loginSuccess is set before changeLanguage's finish() can trigger
                        // onDestroy, so the language row survives the move to MainActivity.
                        loginSuccess = true;
                        new changeLanguage().execute(new PrefManager(LoginActivity.this).getLang());
                        Log.e("Response", respons);
                    } else {
                        loginSuccess = false;
                        Toast.makeText(LoginActivity.this, "InValid username or password", Toast.LENGTH_LONG).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
