/*
 * Lets a teacher send one broadcast message to a chosen class section. On creation it fetches the
 * teacher's class sections from the server on a background task, replaces the local ClassSection
 * table with them, and fills the spinner with a placeholder followed by "class-section" labels.
 * Choosing a label looks up its class and section ids in that table and keeps them in fields,
 * while typing text enables the submit button. Submitting checks both inputs, then posts the
 * message with those ids on a second background task, which passes the server's response code back
 * through a shared field to show success or failure.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class BroadcastActivity extends AppCompatActivity {

    EditText edtMsg;
    Button btnSubmit;
    Spinner spnClasses;
    SQLiteDatabase db;
    DatabaseAdapter dbh;
    /**
     * Fields shared across threads: strMsg, Class_Id and section_id are written on the UI thread
     * and read by sendGroupMsg in the background, and response is written by sendGroupMsg and read
     * by onPostExecute. Class_Id and section_id stay empty until a real label is chosen, and
     * become null when a label has no matching row.
     */
    String response = "", Class_Id = "", section_id = "", strMsg = "", strClass = "";
    LinearLayout llEditText;
    CommonClass cc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast);

        //DB initialization
        dbh = new DatabaseAdapter(this);
        // This one writable handle is used by the spinner listener, populateClass and
        // getClassList, and is closed in onDestroy.
        db = dbh.getWritableDatabase();

        cc = new CommonClass(this);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInBroadcast);
        // The back arrow opens MainActivity and finishes this activity, like onBackPressed but
        // without its slide transition.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BroadcastActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //Text boxes
        edtMsg = (EditText) findViewById(R.id.edtmsgInBroadCast);

        spnClasses = (Spinner) findViewById(R.id.spnClassesInBroadCast);

        //Submit button
        btnSubmit = (Button) findViewById(R.id.btnSubmitInBroadCast);
        llEditText = (LinearLayout) findViewById(R.id.llEditTextInBroadcast);

        //Submit button
        btnSubmit = (Button) findViewById(R.id.btnSubmitInBroadCast);

        // tf is final so the spinner listener below can reuse it to style the selected item's
        // text.
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Product Sans Regular.ttf");
        btnSubmit.setTypeface(tf);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strMsg = edtMsg.getText().toString();
                // getSelectedItem is null until populateClass has set an adapter, so tapping
                // submit before the classes load does nothing.
                if (spnClasses.getSelectedItem() == null) {
                    return;
                }
                strClass = spnClasses.getSelectedItem().toString();
                // While the placeholder is still chosen, the error is shown on the spinner's
                // selected TextView, because a Spinner has no setError of its own.
                if (spnClasses.getSelectedItem().toString().equals(getResources().getString(R.string.select_class))) {
                    TextView selView = (TextView) spnClasses.getSelectedView();
                    selView.setError("");
                    selView.setTextColor(Color.RED);
                    selView.setText(getResources().getString(R.string.select_class));
                } else if (strMsg.length() == 0) {
                    edtMsg.setError(getResources().getString(R.string.required_field));
                } else {
                    new sendGroupMsgToServer().execute();
                }
            }
        });

        // Started once per onCreate. The spinner has no items until this task's onPostExecute
        // calls populateClass.
        new getClassesFromServer().execute();

        Typeface.createFromAsset(getAssets(), "fonts/ROBOTO-LIGHT.TTF");
        edtMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Non-empty text gives the box and button the theme look and enables submit.
                // Clearing the text restores the grey look and disables submit again.
                if (charSequence.length() > 0) {

                    llEditText.setBackground(getResources().getDrawable(R.drawable.theme_border));
                    edtMsg.setTextColor(getResources().getColor(R.color.themeColor));
                    btnSubmit.setBackground(getResources().getDrawable(R.drawable.gradient_color_orange));
                    btnSubmit.setEnabled(true);

                } else {
                    llEditText.setBackground(getResources().getDrawable(R.drawable.chat_border));
                    edtMsg.setTextColor(getResources().getColor(R.color.new_color_11));
                    btnSubmit.setBackground(getResources().getDrawable(R.color.new_color_11));
                    btnSubmit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        spnClasses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Position 0 is always the placeholder that populateClass adds first. Selecting it
                // clears the message, which also fires the TextWatcher with empty text, and
                // disables submit, so no message can be sent without a class.
                if (spnClasses.getSelectedItemPosition() == 0) {
                    spnClasses.setBackground(getResources().getDrawable(R.drawable.spinner_default));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.new_color_3));

                    edtMsg.setText("");
                    llEditText.setBackground(getResources().getDrawable(R.drawable.chat_border));
                    btnSubmit.setBackground(getResources().getDrawable(R.color.new_color_11));
                    btnSubmit.setEnabled(false);

                } else {

                    // A real label is chosen: its text takes the theme colour and its ids are
                    // looked up below.
                    spnClasses.setBackground(getResources().getDrawable(R.drawable.spinner_selection));
                    ((TextView) parent.getChildAt(0)).setTextSize(18);
                    ((TextView) parent.getChildAt(0)).setTypeface(tf);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.themeColor));

                    String className = spnClasses.getSelectedItem().toString();
                    if (!className.equals(getString(R.string.select_class))) {
                        // Relies on the label format built in populateClass
                        // ("class_name-section_name") and matches the whole label, so names
                        // containing a hyphen still match. For example, "5-A" looks up class "5"
                        // and section "A".
                        Cursor c = db.rawQuery("SELECT class_id,section_id FROM ClassSection WHERE class_name || '-' || section_name=?",
                                new String[]{className});
                        // Only the first matching row is used. With no match, both ids are set to
                        // null.
                        if (c.getCount() != 0) {
                            c.moveToFirst();
                            Class_Id = c.getString(c.getColumnIndex("class_id"));
                            section_id = c.getString(c.getColumnIndex("section_id"));
                        } else {
                            Class_Id = null;
                            section_id = null;
                        }
                        c.close();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Shows a modal progress dialog that cannot be cancelled while sendGroupMsg runs off the UI
     * thread, then reports the result from the shared response field.
     */
    public class sendGroupMsgToServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(BroadcastActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                sendGroupMsg();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // Only responsecode "1" counts as success. A null reply, a JSON error or any other
            // code leaves response different from "1" and shows the failure toast.
            if (response.equals("1")) {
                edtMsg.setText("");
                // Moving the spinner back to position 0 fires its listener, which clears the text
                // and disables submit again.
                spnClasses.setSelection(0);
                Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                // Reset so that a later send which never sets response is not read as a success.
                response = "";

                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(BroadcastActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View sheetView = inflater.inflate(R.layout.bottom_sheet_dialog, null);
                final Button sheetBtn = (Button) sheetView.findViewById(R.id.sheetBtnInBottomSheet);
                TextView lblMsg = (TextView) sheetView.findViewById(R.id.lblInBottomSheet);
                lblMsg.setText(R.string.submit_succesfully);
                sheetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                    }
                });
                bottomSheetDialog.setContentView(sheetView);
                // The sheet closes only through its button, not by a touch outside it.
                bottomSheetDialog.setCanceledOnTouchOutside(false);
                bottomSheetDialog.show();

            } else {
                Toast.makeText(BroadcastActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on the background thread. The form body uses "teacher-" plus the stored employee id as
     * sender, for example "teacher-42". Only the message text is URL-encoded; the ids and academic
     * id are appended as they are. The JSON reply's "responsecode" string is stored in response,
     * and any failure is only logged, which leaves response unchanged.
     */
    void sendGroupMsg() {
        try {
            PrefManager pm = new PrefManager(this);
            String role = "teacher";
            String Emp_Id = role + "-" + pm.getEmp_id();
            String data = "sender=" + Emp_Id + "&message=" + URLEncoder.encode(strMsg) + "&class_id=" + Class_Id
                    + "&section_id=" + section_id + "&academic_id=" + pm.getAc_Id();
            String result = cc.sendPostData("Chatting_api/insertBroadcast/", data);
            if (result != null) {
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(result);
                    Log.e("res", result);
                    response = jobj.getString("responsecode");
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

    /**
     * Loads the class list in the background, then fills the spinner on the UI thread.
     */
    public class getClassesFromServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                getClassList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onDestroy closes db, so if the activity was destroyed while the request ran, the
            // spinner is not filled.
            if (db.isOpen()) {
                populateClass();
            }
        }
    }

    /**
     * Builds the spinner items from ClassSection: the placeholder first, then one
     * "class_name-section_name" label per row in query order, for example "5-A". The spinner
     * listener depends on position 0 being the placeholder and on this exact label format for its
     * lookup.
     */
    void populateClass() {

        List<String> categories = new ArrayList<String>();
        categories.add(getString(R.string.select_class));
        Cursor c = db.rawQuery("SELECT * FROM ClassSection", null);

        // An empty table leaves only the placeholder, so no class can be chosen.
        if (c.getCount() != 0) {
            c.moveToFirst();
            do {
                categories.add(c.getString(c.getColumnIndex("class_name")) + "-"
                        + c.getString(c.getColumnIndex("section_name")));
            } while (c.moveToNext());
        }
        c.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, categories);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnClasses.setAdapter(dataAdapter);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started and a slide transition is
        // played.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle shared with the tasks and the listener, which is why
        // getClassesFromServer checks isOpen before calling populateClass.
        db.close();
    }

    /**
     * Runs on the background thread. It requests the class sections for the stored employee id
     * from Config.ip plus the classSectionByTeacher path, then replaces the contents of
     * ClassSection with the returned entries.
     */
    public void getClassList() {
        Jsonfunctions jsonfunctions = new Jsonfunctions();
        PrefManager pm = new PrefManager(this);
        String URL = Config.ip + "Classes_api/classSectionByTeacher/teacher_id/" + pm.getEmp_id();
        Log.e("URL", URL);
        String json = jsonfunctions.makeServiceCall(URL, 1);
        if (json != null) {
            JSONObject jobj = null;
            try {
                jobj = new JSONObject(json);
                // The table is emptied as soon as the reply parses as JSON, before responsecode is
                // checked. A reply with any code other than "1" therefore leaves the table empty,
                // while a null reply or text that does not parse keeps the previous rows.
                db.delete("ClassSection", null, null);

                String s1 = jobj.getString("responsecode");
                if (s1.equals("1")) {
                    JSONArray jArr = jobj.getJSONArray("result_arr");
                    // Each entry becomes one row holding its four values as strings. A missing key
                    // throws JSONException, which ends the loop but keeps the rows inserted before
                    // it.
                    for (int k = 0; k < jArr.length(); k++) {
                        JSONObject jrr = jArr.getJSONObject(k);

                        ContentValues classcv = new ContentValues();


                        classcv.put("section_id", jrr.getString("section_id"));
                        classcv.put("section_name", jrr.getString("section_name"));
                        classcv.put("class_id", jrr.getString("class_id"));
                        classcv.put("class_name", jrr.getString("class_name"));

                        db.insert("ClassSection", null, classcv);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }

}
