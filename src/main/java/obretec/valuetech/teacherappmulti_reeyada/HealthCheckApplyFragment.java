/*
 * Lets the signed-in teacher send a health check-up request with a reason. onCreateView reads the
 * teacher's id, name and type from the first row of the local user table and shows the name. The
 * apply button checks connectivity and a non-empty reason, then starts PostCheckupRequestToServer.
 * That task calls sendRequest in the background and reports the stored responsecode in a toast.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class HealthCheckApplyFragment extends Fragment {

    TextView tvHealthCheck,tvTeacherNamevalue,tvReason;
    Button btnApplyCheckup;
    EditText edtReason;
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    /**
     * Static, so every instance shares it; each onCreateView replaces it with one bound to the
     * current activity.
     */
    static CommonClass cc;
    /**
     * These keep "" when the user table is empty, and those empty values are then sent to the
     * server.
     */
    String Teacher_Id="";
    String Teacher_Name="";
    String Teacher_Type="";
    String response="",reason="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view=inflater.inflate(R.layout.health_check_apply_fragment,container,false);
        tvHealthCheck=(TextView)view.findViewById(R.id.tvHealthCheck);
        tvTeacherNamevalue=(TextView)view.findViewById(R.id.tvTeacherNamevalue);
        tvReason=(TextView)view.findViewById(R.id.tvReason);
        btnApplyCheckup=(Button)view.findViewById(R.id.btnApplyCheckup);
        edtReason=(EditText)view.findViewById(R.id.edtReason);
        dbh=new DatabaseAdapter(getActivity());
        db=dbh.getWritableDatabase();
        cc=new CommonClass(getActivity());
        // The font is loaded from the app's assets on each view creation. A missing file there
        // would throw here.
        Typeface type=Typeface.createFromAsset(getActivity().getAssets(),"fonts/ADAM.CG PRO.OTF");
        tvHealthCheck.setTypeface(type);
        tvTeacherNamevalue.setTypeface(type);
        tvReason.setTypeface(type);
        Cursor cur=db.rawQuery("SELECT * FROM user",null);
        if (cur.getCount() != 0)
        {
            // Only the first user row is read; any other rows are ignored.
            cur.moveToFirst();
            Teacher_Id=cur.getString(cur.getColumnIndex("Teacher_Id"));
            Teacher_Name=cur.getString(cur.getColumnIndex("Teacher_Name"));
            Teacher_Type=cur.getString(cur.getColumnIndex("Teacher_Type_Id"));
        }
        tvTeacherNamevalue.setText(Teacher_Name);
        btnApplyCheckup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(cc.isOnline())
                {
                reason = edtReason.getText().toString();
                // Only an exactly empty field is rejected; a reason of spaces passes and is sent.
                if(reason.equals(""))
                {
                    edtReason.setError(getResources().getString(R.string.enter_the_reason));

                }
                else
                {
                    new PostCheckupRequestToServer().execute();
                }
                }else
                {
                    cc.showAlertForInternet();
                }
            }
        });
        return view;
    }

    /**
     * Wraps sendRequest with a modal, non-cancellable progress dialog, then shows a success or
     * failure toast.
     */
    public class PostCheckupRequestToServer extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog authProgressDialog;
        @Override
        protected void onPreExecute() {

            authProgressDialog = ProgressDialog.show(
                    getActivity(),
                    "",
                    getResources().getString(R.string.pls_wait),
                    true,
                    false);
        }
        @Override
        protected Void doInBackground(Void... arg0)
        {
            try {
                sendRequest();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }
            // The dialog is dismissed first. The toast needs getResources() and getActivity(), so
            // nothing more happens once the fragment is detached.
            if (!isAdded()) return;
            if(response.equals("1"))
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.updateed_success), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Posts the request and leaves responsecode in response. response is cleared first, so a
     * failed call reads as "" and onPostExecute shows the failure toast.
     */
    void sendRequest()
    {
        response = "";
        try {
            new Jsonfunctions();
            // Only the reason is URL-encoded, e.g. "fever & cough" becomes "fever+%26+cough". The
            // teacher id and type are inserted as they are.
            String str = cc.sendPostData("Incidents_api/addHealthRequest", "user_id=" + Teacher_Id+"&user_type="+Teacher_Type+"&reason="+URLEncoder.encode(reason, "UTF-8"));
            Log.e("Json",str);
            if (str != null)
            {
                try {
                   JSONObject jobj=new JSONObject(str);
                   // Set only when the reply parses. Otherwise it stays empty, as reset above.
                   response=jobj.getString("responsecode");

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
}
