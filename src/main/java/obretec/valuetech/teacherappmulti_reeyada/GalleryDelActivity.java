/*
 * Lets the user pick images from one album and delete them on the server. On start,
 * getGalleryFromServer downloads the gallery list in the background, rewrites the local Gallery
 * table, then shows this album's rows in a grid through MyAdapter. Long-pressing an image marks it
 * and adds its Gal_Id to Ids. The delete button asks for confirmation, and sendDataToServer then
 * posts the marked ids. Success clears Ids and reloads the grid. The database opened in onCreate
 * is shared by every task and closed in onDestroy.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class GalleryDelActivity extends Activity {

    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;
    /**
     * Gal_Id values marked for deletion. Long presses add to it; overlay taps, long presses on
     * marked images and successful deletes remove from it. bindView reads it to draw each cell.
     */
    ArrayList<String> Ids;
    Button btnDelete;
    GridView grImgList;
    /**
     * Responsecode of the last delete reply. postData writes it on a background thread and
     * onPostExecute reads it. It is reset to "" only after a success.
     */
    String response = "";
    /**
     * Stays "" when the intent carries no extra, and the grid then lists only rows whose Album_Id
     * is empty.
     */
    String Album_Id = "";
    /**
     * Selection flag shared by every grid item: 1 after a long press marks an image, 0 after one
     * is unmarked. Whether a long press marks is decided by the pressed image's own overlay.
     */
    int j = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gallery_del);
        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);
        Ids = new ArrayList<>();
        grImgList = (GridView) findViewById(R.id.grdGallery);
        btnDelete = (Button) findViewById(R.id.btnDeleteInGallery);
        try
        {
            // getExtras() may be null, and the exception is caught, leaving Album_Id as "".
            Album_Id = getIntent().getExtras().getString("Album_Id");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        new getGalleryFromServer().execute();
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing marked, the button does nothing and no sheet opens.
                if(Ids.size()!=0) {
                    DeleteAlertWithTitle();
                }
            }
        });
    }
    /**
     * Shows a confirmation bottom sheet. Yes closes it and starts the delete task; No just closes
     * it. Touches outside do not cancel it, so one of the two buttons must be pressed.
     */
    public void DeleteAlertWithTitle()
    {
        final BottomSheetDialog bottomSheetDialog=new
                BottomSheetDialog(GalleryDelActivity.this);
        LayoutInflater layoutInflater=(LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View view=layoutInflater.inflate(R.layout.delete_bottom_sheet,null);
        Button btnDeleteNo=(Button) view.findViewById(R.id.deleteNoBtnInBottomSheet);
        Button btnDeleteYes=(Button)view.findViewById(R.id.deleteYesBtnInBottomSheet);
        btnDeleteYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                new sendDataToServer().execute();
            }
        });
        btnDeleteNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();
    }
    /**
     * Runs on the getGalleryFromServer background thread. It fetches every image for the branch
     * and division stored in PrefManager, not only this album's; the album filter is applied later
     * in SQL.
     */
    void getGallery() {
        try {
            Jsonfunctions jsonfunctions = new Jsonfunctions();
            String json = jsonfunctions.makeServiceCall(Config.ip + "Gallery_api/gallery/branch_id/" + new PrefManager(GalleryDelActivity.this).getBranch_id()+ "/division_id/" + new PrefManager(GalleryDelActivity.this).getDivision_id(), 1);
            try {
                if (json != null) {
                    JSONObject c = new JSONObject(json);
                    // The table is cleared as soon as the reply parses, before responsecode is
                    // checked. A code other than "1" therefore leaves it empty, while a null reply
                    // or unparsable JSON leaves the old rows.
                    db.delete("Gallery", null, null);
                    String strResponseCode = c.getString("responsecode");
                    if (strResponseCode.equals("1")) {
                        JSONArray info = c.getJSONArray("result_arr");
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject c1 = info.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("Gal_Id", c1.getString("Gal_Id"));
                            cv.put("Gal_Desc", c1.getString("Gal_Desc"));
                            // The stored URL is built from the id: Gal_Id "42" gives
                            // imgGalleryPath + "42.png".
                            cv.put("Gal_Img_Url", Config.imgGalleryPath + c1.getString("Gal_Id") + ".png");
                            cv.put("Album_Id", c1.getString("Album_Id"));
                            cv.put("Post_Time", c1.getString("Post_Time"));
                            db.insert("Gallery", null, cv);
                        }
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts all marked ids in one request and stores the reply's responsecode in response for
     * sendDataToServer to read. Exceptions are printed, not thrown.
     */
    public void postData()throws JSONException {
        try {
            String Post_String="";
            // List-to-CSV by string edits: Ids ["3", "7", "12"] prints as "[3, 7, 12]" and becomes
            // "3,7,12", so the body is "Gal_Id=3,7,12".
            String s = Ids.toString().replace("[","").replace("]","").replace(" ","");
            Post_String=Post_String+"Gal_Id="+s;
            String res= cc.sendPostData("Gallery_api/deleteGalleryImage",Post_String);
            Log.e("res",res);
            if (res != null)
            {
                try {
                    JSONObject c = new JSONObject(res);
                    // Set only when the reply parses; otherwise response keeps whatever value it
                    // had.
                    response = c.getString("responsecode");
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() already finishes this screen. AlbumActivity is then started
        // explicitly, so going back always lands on a fresh album list.
        startActivity(new Intent(GalleryDelActivity.this, AlbumActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the database closes here, getGalleryFromServer.onPostExecute checks isOpen()
        // before querying.
        db.close();
    }
    /**
     * Runs postData off the main thread behind a modal progress dialog that cannot be cancelled.
     */
    private class sendDataToServer extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog authProgressDialog;

        @Override
        protected void onPreExecute() {
            authProgressDialog = ProgressDialog.show(
                    GalleryDelActivity.this,
                    "",
                    getResources().getString(R.string.pls_wait),
                    true,
                    false);
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            try {
                postData();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            if (authProgressDialog != null)
            {
                authProgressDialog.dismiss();
            }
            // On success the selection is emptied and the list is reloaded, so deleted images
            // leave the grid. On failure Ids is kept, so pressing delete again retries the same
            // images.
            if (response.equals("1")) {
                Toast.makeText(GalleryDelActivity.this, getResources().getString(R.string.deleted_successfully), Toast.LENGTH_LONG).show();
                response = "";
                Ids.clear();
                new getGalleryFromServer().execute();

            } else {
                Toast.makeText(GalleryDelActivity.this,getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Refreshes the local table in the background, then queries it on the main thread and rebinds
     * the grid.
     */
    public class getGalleryFromServer extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(Void... arg0)
        {
            try {
                getGallery();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            // A reload that finishes after onDestroy would otherwise query a closed database.
            if (!db.isOpen()) return;
            // Only this album's rows are shown, although getGallery stored the whole branch and
            // division.
            Cursor c=db.rawQuery("SELECT * FROM Gallery WHERE Album_Id=?", new String[]{String.valueOf(Album_Id)});
            if(c.getCount()!=0)
            {
                grImgList.setVisibility(View.VISIBLE);
                MyAdapter myAdapter = new MyAdapter(GalleryDelActivity.this, c);
                // The old adapter's cursor is closed only after the new adapter is attached, so
                // the grid never holds a closed cursor.
                MyAdapter oldAdapter = (MyAdapter) grImgList.getAdapter();
                grImgList.setAdapter(myAdapter);
                if (oldAdapter != null) {
                    oldAdapter.changeCursor(null);
                }

            }
            else
            {
                grImgList.setVisibility(View.GONE);
                // No adapter takes this empty cursor, so it is closed here. The previous adapter
                // stays attached but hidden.
                c.close();
            }
        }
    }

    /**
     * Binds each Gallery row to one grid cell and keeps the mark overlay in step with Ids.
     */
    private class MyAdapter extends ResourceCursorAdapter {
        public MyAdapter(Context context, Cursor c) {
            super(context, R.layout.gallery_items, c);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are grid positions, not Gal_Id values.
            return position;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.gallery_items, parent, false);
            return view;
        }

        @Override
        public int getItemViewType(int position)
        {
            return position;
        }
        @Override
        public void bindView(final View view, Context context, Cursor cursor) {
            try {
                final RelativeLayout RlDelete = (RelativeLayout) view.findViewById(R.id.RlDelete);
                final ImageView feedImageView = (ImageView) view.findViewById(R.id.imgInGalleryItems);
                String Gal_Image_Url = cursor.getString(cursor.getColumnIndex("Gal_Img_Url"));
                final String Gal_Id = cursor.getString(cursor.getColumnIndex("Gal_Id"));
                // Cells are recycled, so both views are reset from Ids on every bind rather than
                // kept from the previous row.
                RlDelete.setVisibility(Ids.contains(Gal_Id) ? View.VISIBLE : View.GONE);
                feedImageView.setVisibility(Ids.contains(Gal_Id) ? View.GONE : View.VISIBLE);
                Picasso.get().load(Gal_Image_Url).placeholder(R.mipmap.ic_launcher).into(feedImageView);
                // Long press toggles this image's selection for deletion
                feedImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // An image without its overlay is marked, so several images can be
                        // marked one after another; a marked one is unmarked.
                        if (RlDelete.getVisibility() != View.VISIBLE) {
                            RlDelete.setVisibility(View.VISIBLE);
                            feedImageView.setVisibility(View.GONE);
                            Log.e("Gal_Id", Gal_Id);
                            // bindView restores the overlay from Ids, so a rebind keeps the
                            // image marked.
                            Ids.add(Gal_Id);
                            j = 1;
                        } else {
                            if (RlDelete.getVisibility() == View.VISIBLE) {
                                RlDelete.setVisibility(View.GONE);
                                feedImageView.setVisibility(View.VISIBLE);
                                Ids.remove(Gal_Id);
                            }
                            j = 0;
                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                // Tapping the marked overlay unmarks the image and resets j; a long press on it
                // marks it again.
                RlDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (RlDelete.getVisibility() == View.VISIBLE) {
                            RlDelete.setVisibility(View.GONE);
                            feedImageView.setVisibility(View.VISIBLE);
                            Ids.remove(Gal_Id);
                        }
                        j = 0;
                    }
                });
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }
}
