/*
 * Shows help videos as tappable cards. getVideosFromServer runs getVideos on a background thread
 * to refill the local videos table from the server. Its onPostExecute then calls populateVideos on
 * the UI thread, which adds one card per cached video in the chosen language. Tapping either image
 * on a card opens FullVideoViewActivitySup with that card's help_id. The database is closed in
 * onDestroyView, and onPostExecute checks isAdded and db.isOpen first, so a task that finishes
 * after the view is gone leaves the closed database alone.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class TutorialFragmentSup extends Fragment {
    SQLiteDatabase db;
    DatabaseAdapter dbh;
    LinearLayout holderlayer;
    CommonClass cc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.help_fragment, container, false);
        holderlayer = v.findViewById(R.id.holderlayer);
        dbh = new DatabaseAdapter(getActivity());
        db = dbh.getWritableDatabase();
        cc = new CommonClass(getActivity());

        if (cc.isOnline()) {
            new getVideosFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }
        return v;
    }

    /**
     * Closing here is why onPostExecute checks db.isOpen before reading the table.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (db != null) {
            db.close();
        }
    }

    /**
     * A blocking call, made only from getVideosFromServer.doInBackground, that replaces the rows
     * of the videos table with the result_arr entries of the response.
     */
    void getVideos() {
        String ServerURL = Config.ip + "/Settings_api/helpVideos/for/3";
        Jsonfunctions sh = new Jsonfunctions();
        // Making a request to url and getting response
        String jsonStr = sh.makeServiceCall(ServerURL, 1);
        if (jsonStr != null) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(jsonStr);
                // The rows are deleted after the JSON has parsed but before responsecode is
                // checked, so a reply whose code is not "1" leaves no cached videos.
                db.delete("videos", null, null);

                // Getting JSON Array node
                if (jsonObj.getString("responsecode").equals("1")) {
                    JSONArray periodArr = jsonObj.getJSONArray("result_arr");

                    // looping through All
                    for (int i = 0; i < periodArr.length(); i++) {
                        JSONObject d = periodArr.getJSONObject(i);
                        ContentValues ca = new ContentValues();
                        ca.put("help_id", d.getString("help_id"));
                        ca.put("title", d.getString("title"));
                        ca.put("video_link", d.getString("video_link"));
                        ca.put("language", d.getString("language"));
                        db.insert("videos", null, ca);
                    }

                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
    }

    /**
     * Rebuilds the card list from the cached table, removing old cards first so that repeated
     * calls do not pile up cards.
     */
    void populateVideos() {
        holderlayer.removeAllViews();

        // Only the first row of the language table is read, and lang stays null when that table is
        // empty.
        String lang = null;
        Cursor langcur = db.rawQuery("SELECT * FROM language", null);
        if (langcur.getCount() != 0) {
            langcur.moveToFirst();
            lang = langcur.getString(langcur.getColumnIndex("selected_language"));
            Log.e("val", langcur.getString(langcur.getColumnIndex("selected_language")));
        }
        langcur.close();
        Cursor mCursor;
        // Only the exact value "english" selects language 1. A null or any other value selects
        // language 2.
        if (lang == null || !lang.equals("english")) {
            mCursor = db.rawQuery("SELECT * FROM videos WHERE language=2", null);
        } else {
            mCursor = db.rawQuery("SELECT * FROM videos WHERE language=1", null);
        }
        // The do-while expects the cursor to be on a row, so it runs only after the count check
        // and moveToFirst.
        if (mCursor.getCount() != 0) {
            mCursor.moveToFirst();
            do {
                View v = getLayoutInflater().inflate(R.layout.video_card, null);
                ImageView imageView = v.findViewById(R.id.fullimg);
                ImageView img = v.findViewById(R.id.playimg);
                TextView title = v.findViewById(R.id.videoTitleTv);
                // help_id is captured once per card, so both image listeners open the same video.
                final String help_id = mCursor.getString(mCursor.getColumnIndex("help_id"));
                title.setText(mCursor.getString(mCursor.getColumnIndex("title")));

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(getActivity(), FullVideoViewActivitySup.class);
                        in.putExtra("help_id", help_id);
                        startActivity(in);
                    }
                });
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(getActivity(), FullVideoViewActivitySup.class);
                        in.putExtra("help_id", help_id);
                        startActivity(in);
                    }
                });

                holderlayer.addView(v);

            } while (mCursor.moveToNext());
        } else {
            // A "NO DATA" toast appears when no cached video matches the language, including after
            // a failed fetch has emptied the table.
            Toast.makeText(getContext(), "NO DATA", Toast.LENGTH_SHORT).show();
        }
        mCursor.close();
    }

    private class getVideosFromServer extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                getVideos();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // isAdded guards getLayoutInflater and getActivity, which the cards need.
            if (isAdded() && db.isOpen()) {
                populateVideos();
            }

        }
    }
}
