/*
 * Lists the curriculum entries whose program type is High in two columns, academic and Islamic,
 * and lets a long-press delete an entry on the server. The view first draws from the local
 * Curriculum table. getCurriculumFromServer then downloads the full list in the background,
 * replaces that table and redraws. For a confirmed delete, the id is stored in DeleteID,
 * DeleteCurInServer calls the delete endpoint and leaves the reply code in Response, and on
 * success the list is downloaded and redrawn again. DeleteID and Response are written and read
 * across the UI and background threads in that order.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class HighSchoolFrag extends Fragment {

    DatabaseAdapter dbh;
    SQLiteDatabase db;
    
    CommonClass cc;

    LinearLayout llAcademicOfPrimary, llIslamicOfPrimary;

    /**
     * DeleteID is set by the confirm dialog before the delete task starts. Response holds the
     * delete reply code, where "1" means success.
     */
    String DeleteID = "", Response = "";

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cur_primary_frag, container, false);


        // A fresh handle is opened on every view creation because onDestroyView closes it.
        dbh =new DatabaseAdapter(getActivity());
        db= dbh.getWritableDatabase();

        cc = new CommonClass(getActivity());

        llAcademicOfPrimary = (LinearLayout) rootView.findViewById(R.id.llAcadamicContainerOfPrimary);
        llIslamicOfPrimary = (LinearLayout) rootView.findViewById(R.id.llIslamicContainerOfPrimary);

        // Cached rows are drawn immediately, so data from an earlier download is visible while the
        // refresh runs.
        populateHighCurricilum();
        new getCurriculumFromServer().execute();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        db.close();
    }

    /**
     * Rebuilds both containers from the local table. When there are matching rows, each container
     * gets a coloured header and an image before its entries.
     */
    void populateHighCurricilum() {

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ROBOTO-LIGHT.TTF");

        // Only rows with Prg_Type 'High' are shown. The containers are cleared first, so with no
        // matching rows they are left empty and repeated calls never stack entries.
        Cursor qur = db.rawQuery("SELECT * FROM Curriculum WHERE Prg_Type='High'", null);
        llAcademicOfPrimary.removeAllViews();
        llIslamicOfPrimary.removeAllViews();

        if (qur.getCount() != 0) {

            qur.moveToFirst();

            TextView txHeaderAcadamicOfPrimary = new TextView(getActivity());
            txHeaderAcadamicOfPrimary.setText(getResources().getString(R.string.acadamic));
            txHeaderAcadamicOfPrimary.setGravity(Gravity.LEFT);
            txHeaderAcadamicOfPrimary.setTextSize(20f);
            txHeaderAcadamicOfPrimary.setTextColor(Color.WHITE);
            txHeaderAcadamicOfPrimary.setBackgroundColor(getResources().getColor(R.color.curriculum));
            txHeaderAcadamicOfPrimary.setPadding(10, 10, 10, 10);
            txHeaderAcadamicOfPrimary.setTypeface(font, Typeface.BOLD);

            ImageView imageAcadamicOfPrimary = new ImageView(getActivity());
            LinearLayout.LayoutParams imgParamsAcadamicOfPrimary = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imgParamsAcadamicOfPrimary.setMargins(15, 0, 0, 0);
            imageAcadamicOfPrimary.setLayoutParams(imgParamsAcadamicOfPrimary);
            imageAcadamicOfPrimary.setImageDrawable(getResources().getDrawable(R.mipmap.mision_tri));


            llAcademicOfPrimary.addView(txHeaderAcadamicOfPrimary);
            llAcademicOfPrimary.addView(imageAcadamicOfPrimary);

            // Header
            TextView txHeaderIslamicOfPrimary = new TextView(getActivity());
            txHeaderIslamicOfPrimary.setText(getResources().getString(R.string.islamic));
            txHeaderIslamicOfPrimary.setGravity(Gravity.LEFT);
            txHeaderIslamicOfPrimary.setTextSize(20f);
            txHeaderIslamicOfPrimary.setTextColor(Color.WHITE);
            txHeaderIslamicOfPrimary.setBackgroundColor(getResources().getColor(R.color.curriculum));
            txHeaderIslamicOfPrimary.setPadding(10, 10, 10, 10);
            txHeaderIslamicOfPrimary.setTypeface(font);

            ImageView imageIslamicOfPrimary = new ImageView(getActivity());
            // This reuses the academic image's layout params, so both images get the same 15-pixel
            // left margin.
            imageIslamicOfPrimary.setLayoutParams(imgParamsAcadamicOfPrimary);
            imageIslamicOfPrimary.setImageDrawable(getResources().getDrawable(R.mipmap.mision_tri));


            llIslamicOfPrimary.addView(txHeaderIslamicOfPrimary);
            llIslamicOfPrimary.addView(imageIslamicOfPrimary);


            // The do-while reads the first row safely because moveToFirst ran on a cursor already
            // known to be non-empty.
            do {


                // Cur_Id is final so the long-click listener below can capture it.
                final String Cur_Id = qur.getString(qur.getColumnIndex("Cur_Id"));
                String Cur_Title = qur.getString(qur.getColumnIndex("Cur_Title"));
                String Sub_Type = qur.getString(qur.getColumnIndex("Sub_Type"));

                TextView txAcademicOfPrimary = new TextView(getActivity());
                LinearLayout.LayoutParams txParamsAcademicOfPrimary = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                txParamsAcademicOfPrimary.setMargins(10, 10, 10, 10);
                txAcademicOfPrimary.setLayoutParams(txParamsAcademicOfPrimary);
                txAcademicOfPrimary.setText(Cur_Title);
                txAcademicOfPrimary.setTextColor(Color.BLACK);
                txAcademicOfPrimary.setTypeface(font);
                txAcademicOfPrimary.setTextSize(18f);

                // A long-press opens the delete confirmation for this entry's id. Returning false
                // leaves the event unconsumed.
                txAcademicOfPrimary.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.e("Cur_Id", Cur_Id);
                        showAlertWithTitle(Cur_Id);
                        return false;
                    }
                });

                // Any Sub_Type other than Academic goes under Islamic, with the comparison
                // ignoring case. For example, "ACADEMIC" lands in the academic column, while
                // "Quran" or an empty string lands in the Islamic one.
                if (Sub_Type.equalsIgnoreCase("Academic")) {
                    llAcademicOfPrimary.addView(txAcademicOfPrimary);

                } else {
                    llIslamicOfPrimary.addView(txAcademicOfPrimary);
                }

            } while (qur.moveToNext());

        }
        qur.close();

    }

    // show alert
    public void showAlertWithTitle( final String CurId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.delete));
        builder.setMessage(getResources().getString(R.string.you_sure));
        builder.setPositiveButton(getResources().getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // The id is passed through the field because the task takes no parameters.
                        DeleteID = CurId;

                        new DeleteCurInServer().execute();

                    }
                });
        builder.setNegativeButton(getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    // delete Cur From Server
    void deleteCur() {
        // clear any result left from an earlier delete
        Response = "";
        try {
            String jsonStr = null;
            Jsonfunctions sh = new Jsonfunctions();
            // Runs on the background thread. Response stays empty when the reply is null or not
            // valid JSON, and onPostExecute treats that as a failure.
            jsonStr = sh.makeServiceCall(Config.ip + "Curriculum_api/curriculumDelete/Cur_Id/"+DeleteID, 1);

            if (jsonStr != null) {
                try {
                    JSONObject object = new JSONObject(jsonStr);
                  Response = object.getString("responsecode");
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

    // delete Cur From Server
    public class DeleteCurInServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                deleteCur();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {

            // getView is null once the view is destroyed. Returning early avoids showing toasts
            // and avoids touching the database that onDestroyView has closed.
            if (getView() == null)
                return;

            // On success the whole list is downloaded again rather than one view being removed, so
            // both the table and the screen follow the server.
            if(Response.equals("1")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
                new getCurriculumFromServer().execute();
            }else {
                Toast.makeText(getActivity(), getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }


    }


    /**
     * Downloads every curriculum entry whatever its Prg_Type and replaces the Curriculum table.
     * The High filter is applied only when drawing.
     */
    void getCurriculum() {
        try {
            String jsonStr = null;
            JSONArray result = null;
            Jsonfunctions sh = new Jsonfunctions();
            jsonStr = sh.makeServiceCall(Config.ip + "Curriculum_api/curriculumList", 1);

            if (jsonStr != null) {
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    // The table is emptied once the reply parses, before responsecode is checked,
                    // so a code other than "1" leaves it empty and the redraw shows nothing.
                    db.delete("Curriculum", null, null);
                    String response = object.getString("responsecode");

                    if (response.equals("1")) {

                        result = object.getJSONArray("result_arr");

                        // Each element yields six text columns. A missing key throws JSONException
                        // and ends the loop, and rows inserted so far are kept.
                        for (int i = 0; i < result.length(); i++) {

                            JSONObject data = result.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("Cur_Id", data.getString("Cur_Id"));
                            values.put("Cur_Title", data.getString("Cur_Title"));
                            values.put("Cur_Desc", data.getString("Cur_Desc"));
                            values.put("Sub_Type", data.getString("Sub_Type"));
                            values.put("Prg_Type", data.getString("Prg_Type"));
                            values.put("Added_On", data.getString("Added_On"));


                            db.insert("Curriculum", null, values);

                        }
                    }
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

    // get from server
    public class getCurriculumFromServer extends AsyncTask<Void, Void, Void> {

        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {

            // The wait dialog appears only when the cache is empty. With cached rows the list
            // stays usable during the refresh, and authProgressDialog stays null, which
            // onPostExecute checks before dismissing.
            Cursor qur = db.rawQuery("SELECT * FROM Curriculum", null);
            if (qur.getCount() == 0) {
                authProgressDialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.pls_wait), true, false);
            }
            qur.close();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getCurriculum();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (authProgressDialog != null) {
                authProgressDialog.dismiss();
            }

            // The dialog is dismissed before this check so it never outlives a destroyed view.
            if (getView() == null)
                return;

            populateHighCurricilum();

        }


    }


}
