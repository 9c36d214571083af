/*
 * Shows the album list from the local Album table and refreshes it from the server. onCreate fills
 * the list from the cache right away. When online, it also starts getAlbumsFromServer: the
 * background step getAlbums replaces the table's rows with the server list, and onPostExecute
 * calls showAlbums again to swap in a fresh cursor. The activity owns one writable database
 * handle, shared by the UI thread and the background task and closed in onDestroy. A tap passes
 * the row's Album_Id to GalleryDelActivity; both the tap and back finish this screen.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

/**
 * Lists the gallery albums of the teacher's branch and division. Tapping an album opens its images
 * in GalleryDelActivity.
 */
public class AlbumActivity extends Activity {
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;
    ListView lstAlbum;
    TextView lblNoRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_album);
        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);

        lstAlbum = (ListView) findViewById(R.id.lstAlbum);
        lblNoRecords = (TextView) findViewById(R.id.lblNoRecordsInAlbum);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInAlbum);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lstAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are cursor rows, so the cast gives the cursor already moved
                // to the tapped position, and Album_Id is read from that row.
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                Intent intent = new Intent(AlbumActivity.this, GalleryDelActivity.class);
                intent.putExtra("Album_Id", c.getString(c.getColumnIndex("Album_Id")));
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
            }
        });

        // Cached albums are shown at once; the server list replaces them when it arrives.
        showAlbums();
        if (cc.isOnline()) {
            new getAlbumsFromServer().execute();
        } else {
            cc.showAlertForInternet();
        }
    }

    void showAlbums() {
        // On the first call the list has no MyAdapter yet, so one is created. Later calls hand the
        // new cursor to changeCursor, which closes the previous one, so each refresh leaves a
        // single open cursor.
        Cursor c = db.rawQuery("SELECT * FROM Album", null);
        if (lstAlbum.getAdapter() instanceof MyAdapter) {
            ((MyAdapter) lstAlbum.getAdapter()).changeCursor(c);
        } else {
            lstAlbum.setAdapter(new MyAdapter(AlbumActivity.this, c));
        }
        // The empty label follows the new cursor's row count: zero rows shows it, one or more
        // hides it.
        lblNoRecords.setVisibility(c.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on a background thread and replaces the Album table with the server's list.
     */
    void getAlbums() {
        try {
            PrefManager pm = new PrefManager(AlbumActivity.this);
            // The request path embeds the branch and division ids saved in PrefManager.
            String json = new Jsonfunctions().makeServiceCall(Config.ip + "Gallery_api/albums/branch_id/" + pm.getBranch_id() + "/division_id/" + pm.getDivision_id(), 1);
            if (json != null) {
                try {
                    JSONObject c = new JSONObject(json);
                    // The table is emptied as soon as the reply parses as JSON, before
                    // responsecode is checked, so a reply whose code is not "1" leaves the list
                    // empty after the refresh.
                    db.delete("Album", null, null);
                    if (c.getString("responsecode").equals("1")) {
                        JSONArray info = c.getJSONArray("result_arr");
                        // Each array entry becomes one row. If an entry lacks one of the five
                        // keys, getString throws, the loop stops, and the rows inserted so far
                        // stay.
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject c1 = info.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("Album_Id", c1.getString("Album_Id"));
                            cv.put("Album_Title", c1.getString("Album_Title"));
                            cv.put("Album_Descript", c1.getString("Album_Descript"));
                            cv.put("Album_Count", c1.getString("Album_Count"));
                            cv.put("Album_AddedOn", c1.getString("Album_AddedOn"));
                            db.insert("Album", null, cv);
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

    private class getAlbumsFromServer extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // The dialog is created not cancelable, so the screen stays blocked until
            // onPostExecute dismisses it.
            pd = ProgressDialog.show(AlbumActivity.this, "", getResources().getString(R.string.pls_wait), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getAlbums();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null) {
                pd.dismiss();
            }
            // onDestroy closes the database, so if the activity was destroyed while the request
            // ran, the list is not queried again.
            if (db.isOpen()) {
                showAlbums();
            }
        }
    }

    private class MyAdapter extends ResourceCursorAdapter {
        public MyAdapter(Context context, Cursor c) {
            super(context, R.layout.item_album, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView lblTitle = (TextView) view.findViewById(R.id.lblTitleInAlbum);
            TextView lblCount = (TextView) view.findViewById(R.id.lblCountInAlbum);
            lblTitle.setText(cursor.getString(cursor.getColumnIndex("Album_Title")));
            lblCount.setText(cursor.getString(cursor.getColumnIndex("Album_Count")));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the framework's back handling finishes this activity, MainActivity is started
        // explicitly, so back lands on the home screen rather than on whatever was below.
        startActivity(new Intent(AlbumActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }
}
