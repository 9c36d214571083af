/*
 * Shows the curriculum entries whose program type is Primary, split into an Academic column and a
 * column for all other subject types, using a local SQLite Curriculum table as the source.
 * onCreateView draws the cached rows right away and starts getCurriculumFromServer, which replaces
 * the table with the server's list on a background thread and then redraws. Long-pressing an entry
 * asks for confirmation; confirming puts its id in DeleteID and runs DeleteCurInServer, whose
 * stored Response selects a success toast plus a refetch, or a failure toast. One db handle,
 * opened in onCreateView and closed in onDestroyView, is used by the drawing code and by both
 * tasks.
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

public class PrimarySchoolFrag extends Fragment {

    /**
     * The handle is read on the UI thread while drawing and written from the fetch task's
     * background thread.
     */
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    /**
     * DeleteID passes the confirmed id into deleteCur; Response passes the server's responsecode
     * out to the delete task's onPostExecute, where only "1" means success.
     */
    String DeleteID = "", Response = "";

    LinearLayout llAcademicOfPrimary, llIslamicOfPrimary;

    CommonClass cc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must contain both container ids looked up below.
        View view = inflater.inflate(R.layout.cur_primary_frag, container, false);

        dbh = new DatabaseAdapter(getActivity());
        db = dbh.getWritableDatabase();

        cc = new CommonClass(getActivity());

        llAcademicOfPrimary = view.findViewById(R.id.llAcadamicContainerOfPrimary);
        llIslamicOfPrimary = view.findViewById(R.id.llIslamicContainerOfPrimary);

        // Cached rows appear immediately; the fetch started next replaces them when fresh data has
        // been stored.
        populatePrimaryCurricilum();
        new getCurriculumFromServer().execute();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If the view is created again, onCreateView opens a new handle.
        db.close();
    }

    /**
     * Reads only Primary rows, puts a header and an icon in each column, then one TextView per row
     * in the column chosen by Sub_Type.
     */
    void populatePrimaryCurricilum() {

        final Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ROBOTO-LIGHT.TTF");

        Cursor cNotes = db.rawQuery("SELECT * FROM Curriculum WHERE Prg_Type='Primary'", null);

        // Both columns are cleared on every redraw, so with no matching rows the containers are
        // left empty and calling this again never duplicates entries.
        llAcademicOfPrimary.removeAllViews();
        llIslamicOfPrimary.removeAllViews();

        // With no matching rows no headers are drawn; with any match both headers appear, even if
        // one column gets no entries.
        if (cNotes.getCount() != 0) {

            // Safe because the count is known to be non-zero, so the do-while body below runs once
            // before moveToNext.
            cNotes.moveToFirst();

            TextView txtbnotesHeader = new TextView(getActivity());
            txtbnotesHeader.setText(getResources().getString(R.string.acadamic));
            txtbnotesHeader.setGravity(Gravity.LEFT);
            txtbnotesHeader.setTextSize(20);
            txtbnotesHeader.setTextColor(Color.WHITE);
            txtbnotesHeader.setBackgroundColor(getResources().getColor(R.color.curriculum));
            txtbnotesHeader.setPadding(10, 10, 10, 10);
            txtbnotesHeader.setTypeface(tf, Typeface.BOLD);

            ImageView imgNotesHeader = new ImageView(getActivity());
            // Shared with the second header icon below, giving both icons the same 15-pixel left
            // margin.
            LinearLayout.LayoutParams imgParams = new
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgParams.setMargins(15, 0, 0, 0);
            imgNotesHeader.setLayoutParams(imgParams);
            imgNotesHeader.setImageDrawable(getResources().getDrawable(R.mipmap.mision_tri));

            llAcademicOfPrimary.addView(txtbnotesHeader);
            llAcademicOfPrimary.addView(imgNotesHeader);


            TextView txtgmissionHeader = new TextView(getActivity());
            txtgmissionHeader.setText(getResources().getString(R.string.islamic));
            txtgmissionHeader.setGravity(Gravity.LEFT);
            txtgmissionHeader.setTextSize(20);
            txtgmissionHeader.setTextColor(Color.WHITE);
            txtgmissionHeader.setBackgroundColor(getResources().getColor(R.color.curriculum));
            txtgmissionHeader.setPadding(10, 10, 10, 10);
            txtgmissionHeader.setTypeface(tf);

            ImageView imggmissionHeader = new ImageView(getActivity());
            imggmissionHeader.setLayoutParams(imgParams);
            imggmissionHeader.setImageDrawable(getResources().getDrawable(R.mipmap.mision_tri));

            llIslamicOfPrimary.addView(txtgmissionHeader);
            llIslamicOfPrimary.addView(imggmissionHeader);

            do {

                final String Cur_Id = cNotes.getString(cNotes.getColumnIndex("Cur_Id"));
                final String Title = cNotes.getString(cNotes.getColumnIndex("Cur_Title"));
                String SubType = cNotes.getString(cNotes.getColumnIndex("Sub_Type"));

                TextView txtData = new TextView(getActivity());
                LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llLayoutParams.setMargins(10, 10, 10, 10);
                txtData.setLayoutParams(llLayoutParams);
                txtData.setText(Title);
                txtData.setTextColor(Color.BLACK);
                txtData.setTypeface(tf);
                txtData.setTextSize(18);

                // The captured Cur_Id ties each listener to its own row.
                txtData.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {

                        Log.e("Cur_Id", Cur_Id);

                        showAlertWithTitle(Cur_Id);

                        // Returning false leaves the long press unconsumed on this view.
                        return false;
                    }
                });
                // Compared without case, so "academic" and "Academic" both land on the left; any
                // other Sub_Type, for example "Islamic", goes right.
                if (SubType.equalsIgnoreCase("Academic"))
                    llAcademicOfPrimary.addView(txtData);

                else
                    llIslamicOfPrimary.addView(txtData);


            } while (cNotes.moveToNext());

        }
        cNotes.close();
    }

    /**
     * Only the positive button records an id and starts the delete; the negative button just
     * closes the dialog.
     */
    public void showAlertWithTitle(final String CurId) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getResources().getString(R.string.delete));
        builder.setMessage(getResources().getString(R.string.you_sure));

        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

                // Must be set before execute, because deleteCur reads this field instead of a
                // parameter.
                DeleteID = CurId;

                new DeleteCurInServer().execute();
            }
        });

        builder.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Called on the background thread; an id of "7" yields a path ending in
     * Curriculum_api/curriculumDelete/Cur_Id/7. If the reply is null or not JSON, Response remains
     * "" and the task reports failure.
     */
    void deleteCur() {

        try {

            // clear the result of any earlier delete
            Response = "";

            String jsonStr;
            Jsonfunctions sh = new Jsonfunctions();

            jsonStr = sh.makeServiceCall(Config.ip + "Curriculum_api/" + "curriculumDelete" + "/" + "Cur_Id"
                    + "/" + DeleteID, 1);

            if (jsonStr != null) {

                try {
                    JSONObject jobject = new JSONObject(jsonStr);

                    Response = jobject.getString("responsecode");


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
     * Performs the delete call off the UI thread and reports the outcome afterwards.
     */
    public class DeleteCurInServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                deleteCur();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Skips the toast and refetch when the view was torn down during the request.
            if (getView() == null)
                return;

            if (Response.equals("1")) {

                Toast.makeText(getActivity(), getResources().getString(R.string.deleted_successfully),
                        Toast.LENGTH_SHORT).show();

                // The list is refetched instead of removing a single view, so the screen mirrors
                // the server afterwards.
                new getCurriculumFromServer().execute();

            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.failed),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Downloads entries of every program type and rebuilds the whole table; only drawing filters
     * them to Primary.
     */
    void getCurriculum() {

        try {

            String jsonStr;
            Jsonfunctions sh = new Jsonfunctions();

            jsonStr = sh.makeServiceCall(Config.ip + "Curriculum_api/" + "curriculumList", 1);

            if (jsonStr != null) {

                try {

                    JSONObject jobject = new JSONObject(jsonStr);

                    // Runs once the reply parses and before responsecode is checked, so a reply
                    // whose code is not "1" leaves the table empty.
                    db.delete("Curriculum", null, null);

                    if (jobject.getString("responsecode").equals("1")) {

                        JSONArray arrJRes = jobject.getJSONArray("result_arr");

                        // Six string fields per element; a missing key throws JSONException,
                        // ending the loop while rows inserted earlier stay.
                        for (int i = 0; i < arrJRes.length(); i++) {

                            JSONObject jorder = arrJRes.getJSONObject(i);

                            ContentValues values = new ContentValues();

                            values.put("Cur_Id", jorder.getString("Cur_Id"));
                            values.put("Cur_Title", jorder.getString("Cur_Title"));
                            values.put("Cur_Desc", jorder.getString("Cur_Desc"));
                            values.put("Sub_Type", jorder.getString("Sub_Type"));
                            values.put("Prg_Type", jorder.getString("Prg_Type"));
                            values.put("Added_On", jorder.getString("Added_On"));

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

    /**
     * Refreshes the cached table in the background and redraws on the UI thread afterwards.
     */
    public class getCurriculumFromServer extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null unless the cache was empty when the task started.
         */
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {

            // Counts all cached rows, of any program type, to decide whether to block with a wait
            // dialog.
            Cursor cCur = db.rawQuery("SELECT * FROM Curriculum", null);

            if (cCur.getCount() == 0)
                authProgressDialog = ProgressDialog.show(getActivity(), "", "Please Wait...", true, false);
            cCur.close();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                getCurriculum();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Dismissed ahead of the view check, so the dialog is closed even when no redraw
            // happens.
            if (authProgressDialog != null)
                authProgressDialog.dismiss();

            if (getView() == null)
                return;

            // Draws from the freshly rebuilt table.
            populatePrimaryCurricilum();
        }
    }
}
