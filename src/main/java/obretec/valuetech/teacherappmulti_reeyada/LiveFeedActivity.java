/*
 * Shows a feed of posts cached in the local Posts table and lets the user star or delete a post.
 * onCreate binds whatever is already cached. When cc.isOnline() is true, it then runs two
 * background tasks that refill the Likes and Posts tables from the server, and getPostList
 * rebuilds the list adapter on a fresh cursor. Starring writes a local Likes row, puts the post id
 * in the Post_Id field and runs sendLikeDataToServer; deleting puts the id in DeleteID and runs
 * DeleteFeedInServer. Both of those tasks leave the server's responsecode in likeResponse and
 * reload the feed when it is "1". One database handle, opened in onCreate, is shared by the main
 * thread and every task.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.libs.Jsonfunctions;

public class LiveFeedActivity extends Activity
{
    /**
     * db, taken from this helper in onCreate, serves every query and write in the activity, on the
     * main thread and inside the background tasks alike.
     */
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;
    /**
     * Set in onCreate and given a new adapter each time getPostList finishes with at least one
     * row.
     */
    ListView listView;
    /**
     * Post id for the pending like call: the star click sets it just before starting
     * sendLikeDataToServer, and postLikes reads it later on the worker thread.
     */
    String Post_Id = "";
    /**
     * likeResponse holds the last responsecode parsed by either the like call or the delete call.
     * It is reset at the start of each call, so each task's onPostExecute reads its own call's result.
     */
    String likeResponse = "",DeleteID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_feed);
        dbh = new DatabaseAdapter(this);
        // Writable because the tasks below delete and insert rows in Posts and Likes.
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInLiveFeed);
        FloatingActionButton fabClassWall = (FloatingActionButton) findViewById(R.id.fabInClassWall);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity explicitly and finishes this screen, so it does not stay on
                // the back stack under the new one.
                Intent intent = new Intent(LiveFeedActivity.this,MainActivity.class);
                startActivity(intent);
                finish();

            }
        });

        fabClassWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the post composer and finishes this screen, so the feed is built again
                // from onCreate when the user comes back through navigation.
                Intent intent = new Intent(LiveFeedActivity.this, PostFeedActivity.class);
                startActivity(intent);
                finish();
                // Called after startActivity and finish, so it sets the animation for this
                // particular switch.
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
            }
        });

        listView = (ListView) findViewById(R.id.liveFeedList);
        listView.setSelector(android.R.color.transparent);

        // Shows the cached feed at once, before any network call. With no rows, the cursor is
        // closed and no adapter is set, so the list stays empty until getPostList finds rows.
        Cursor cursor=db.rawQuery("SELECT * FROM Posts",null);
        if (cursor.getCount()!=0)
        {
            // The adapter takes over this cursor; it is closed later when getPostList swaps the
            // adapter out with changeCursor(null).
            MyAdapter adapter = new MyAdapter(LiveFeedActivity.this,cursor);
            listView.setAdapter(adapter);
        }
        else
        {
            cursor.close();
        }

        try {
            if (cc.isOnline()) {
                // AsyncTask.execute runs tasks one after another on a shared serial executor. So
                // the Likes table is refilled before loadAllPosts starts and before getPostList
                // rebinds the list, and each row's star reflects the fresh likes.
                new getLikesFromServer().execute();
                new getPostList().execute();
            } else
            {
                // Offline, only the cached rows bound above are shown.
                cc.showAlertForInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }





    /**
     * Runs on a worker thread from getPostList. Fetches the feed for the branch and division
     * stored in PrefManager and replaces the contents of Posts with it, storing every field as a
     * string. On a null response the table is left untouched, so the cached feed survives a failed
     * request.
     */
    void loadAllPosts()
    {
        String jsonstr=new Jsonfunctions().makeServiceCall(Config.ip + "Livefeed_api/livefeed/branch_id/"+ new PrefManager(LiveFeedActivity.this).getBranch_id() + "/division_id/" +  new PrefManager(LiveFeedActivity.this).getDivision_id(),1);

        if (jsonstr != null) {
            try {

                JSONObject jsonObj = new JSONObject(jsonstr);
                // The table is cleared as soon as the body parses as JSON, before responsecode is
                // checked, because an empty feed comes back as a code other than "1". If a later
                // getString throws, rows inserted before the failing item stay.
                db.delete("Posts", null, null);
                if (jsonObj.getString("responsecode").equals("1"))
                {
                    JSONArray result_arr = jsonObj.getJSONArray("result_arr");
                    // Items are inserted in the order the server sent them; each must carry all
                    // ten keys, since getString throws JSONException for a missing one.
                    for (int i = 0; i < result_arr.length(); i++)
                    {
                        JSONObject jsonobject = result_arr.getJSONObject(i);

                        String Post_Id = jsonobject.getString("Post_Id");
                        String Post_Title = jsonobject.getString("Post_Title");
                        String Post_Descript = jsonobject.getString("Post_Descript");
                        String Post_Details = jsonobject.getString("Post_Details");
                        String Post_Type = jsonobject.getString("Post_Type");
                        String Post_ById = jsonobject.getString("Post_ById");
                        String Post_ByName = jsonobject.getString("Post_ByName");
                        String Comment_Count = jsonobject.getString("Comment_Count");
                        String Like_Count = jsonobject.getString("Like_Count");
                        String Post_Time = jsonobject.getString("Post_Time");


                        ContentValues contentValues = new ContentValues();
                        contentValues.put("Post_Id", Post_Id);
                        contentValues.put("Post_Title", Post_Title);
                        contentValues.put("Post_Descript", Post_Descript);
                        contentValues.put("Post_Details", Post_Details);
                        contentValues.put("Post_Type", Post_Type);
                        contentValues.put("Post_ById", Post_ById);
                        contentValues.put("Post_ByName", Post_ByName);
                        contentValues.put("Comment_Count", Comment_Count);
                        contentValues.put("Like_Count", Like_Count);
                        contentValues.put("Post_Time", Post_Time);

                        // SQLiteDatabase.insert returns -1 instead of throwing when a row is
                        // rejected, so such an item is skipped without stopping the loop.
                        db.insert("Posts", null, contentValues);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }

    }


    // Returns the value of the "v" query parameter of a YouTube link
    public String extractYoutubeId(String url) throws MalformedURLException {
        // Splits the query on & and each pair on =. For the query v=abc&t=10, the pairs are v=abc
        // and t=10, and the result is abc. If v appears more than once the last one wins; with no
        // v pair the result is null. With no query string, getQuery returns null and the split
        // throws, which bindView's catch absorbs.
        String query = new URL(url).getQuery();
        String[] param = query.split("&");
        String id = null;
        for (String row : param) {
            String[] param1 = row.split("=");
            if (param1[0].equals("v")) {
                id = param1[1];
            }
        }
        return id;
    }


    /**
     * Runs on a worker thread from sendLikeDataToServer. Reads the teacher from the first user
     * row, using empty strings if the table is empty, and sends a like with status 1 for the post
     * held in Post_Id. The server's responsecode is left in likeResponse; on a null body or
     * unparsable JSON it stays empty, which onPostExecute treats as a failure.
     */
    void  postLikes()
    {
        try {
            likeResponse = "";
            String Teacher_Id = "", Teacher_Name = "";
            Cursor cursor = db.rawQuery("SELECT * FROM user", null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                Teacher_Id = cursor.getString(cursor.getColumnIndex("Teacher_Id"));
                Teacher_Name = cursor.getString(cursor.getColumnIndex("Teacher_Name"));
            }
            cursor.close();

            // The name is URL-encoded because it goes into a path segment: a name with a space,
            // such as A B, becomes A+B.
            String jsonstr = new Jsonfunctions().makeServiceCall(Config.ip + "Like_api/likePost/Like_Status/" + "1" + "/Post_Id/" + Post_Id + "/Like_ById/" + Teacher_Id + "/Like_ByName/" + URLEncoder.encode(Teacher_Name),1);
            if (jsonstr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonstr);
                    likeResponse = jsonObj.getString("responsecode");
                    }
                 catch (JSONException e) {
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
     * Runs on a worker thread from getLikesFromServer, which only onCreate starts. Replaces the
     * Likes table with every like the server returns, for all posts and users. bindView and the
     * star click then look up rows by Post_Id and Like_ById to decide whether the current teacher
     * has starred a post.
     */
    void getLikes()
    {

        try {
            String jsonstr = new Jsonfunctions().makeServiceCall(Config.ip + "Like_api/likes",1);

            if (jsonstr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonstr);
                    // As with Posts, the table is cleared once the JSON parses, whatever the
                    // responsecode, since no likes comes back as a code other than "1".
                    db.delete("Likes", null, null);
                    if (jsonObj.getString("responsecode").equals("1")) {
                        JSONArray result_arr = jsonObj.getJSONArray("result_arr");

                        for (int i = 0; i < result_arr.length(); i++) {
                            JSONObject jsonobject = result_arr.getJSONObject(i);

                            String Like_Id = jsonobject.getString("Like_Id");
                            String Like_Status = jsonobject.getString("Like_Status");
                            String Like_ById = jsonobject.getString("Like_ById");
                            String Like_ByName = jsonobject.getString("Like_ByName");
                            String Post_Id = jsonobject.getString("Post_Id");
                            String Liked_On = jsonobject.getString("Liked_On");




                            ContentValues contentValues = new ContentValues();
                            contentValues.put("Like_Id", Like_Id);
                            contentValues.put("Like_Status", Like_Status);
                            contentValues.put("Like_ById", Like_ById);
                            contentValues.put("Like_ByName", Like_ByName);
                            contentValues.put("Post_Id", Post_Id);
                            contentValues.put("Liked_On", Liked_On);


                            db.insert("Likes", null, contentValues);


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
     * Asks for confirmation in a bottom sheet that only its two buttons can close, since
     * cancelling and outside touches are turned off. Only Yes stores the id in DeleteID and starts
     * the delete task. The id must be set before execute, because deleteFeed reads the field on
     * the worker thread.
     */
    public void showAlertWithTitle(final String PostId) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(LiveFeedActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sheetView = inflater.inflate(R.layout.delete_bottom_sheet, null);
        Button btnNo = sheetView.findViewById(R.id.deleteNoBtnInBottomSheet);
        Button btnYes = sheetView.findViewById(R.id.deleteYesBtnInBottomSheet);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                DeleteID = PostId;
                new DeleteFeedInServer().execute();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();
    }

    /**
     * Runs on a worker thread from DeleteFeedInServer. Passes the endpoint path and the body
     * Post_Id=<DeleteID> to cc.sendPostData and stores the returned responsecode in likeResponse,
     * the same field the like call uses. Nothing is removed from the local Posts table here; the
     * row disappears only when getPostList reloads the feed after a "1" and the server no longer
     * lists it.
     */
    void deleteFeed()
    {
        try{
            likeResponse = "";
            String jsonstr = cc.sendPostData("Livefeed_api/livefeedDelete","Post_Id="+DeleteID);
            if (jsonstr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonstr);
                    likeResponse = jsonObj.getString("responsecode");

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; MainActivity is then started explicitly, and
        // the transition override applies to this switch.
        super.onBackPressed();
        startActivity(new Intent(LiveFeedActivity.this,MainActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    /**
     * Binds one Posts row to each list item. The cursor given to the constructor belongs to the
     * adapter, and changeCursor closes it when it is replaced.
     */
    private class MyAdapter extends ResourceCursorAdapter
    {
        public MyAdapter(Context context, Cursor c) {
            // The layout id is also passed here, but newView below inflates the same layout
            // itself.
            super(context,R.layout.item_live_feed, c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            View view = null;

            try {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is false because ListView adds the item view itself; if inflation
                // throws, null is returned.
                view = inflater.inflate(R.layout.item_live_feed, parent, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor)
        {

            try {

                final TextView title =  view.findViewById(R.id.lblTitleInLiveFeed);
                final TextView CommentCount = view.findViewById(R.id.CommentCountInLiveFeed);
                TextView lblPostBy = view.findViewById(R.id.lblPostByInLiveFeed);
                final ImageView imageView = view.findViewById(R.id.imgForAudioOrVideo);
                final ImageView seeComment = view.findViewById(R.id.imgSeeComments);
                ImageView click=view.findViewById(R.id.imageClick);
                final ImageView imgStarLiked = view.findViewById(R.id.LikeStarimgInLiveFeed);
                final TextView lblPostDate = view.findViewById(R.id.lblPostDateInLiveFeed);
                TextView lblCaption = view.findViewById(R.id.lblCaptionInLiveFeed);
                ImageView feedImage = view.findViewById(R.id.feedImage1);
                TextView lblPostDelete = view.findViewById(R.id.lblPostDeleteInLiveFeed);


                // Every column is read as a string, matching how loadAllPosts stored them.
                final String PostId = cursor.getString(cursor.getColumnIndex("Post_Id"));
                String Post_Title = cursor.getString(cursor.getColumnIndex("Post_Title"));
                String Post_Descript = cursor.getString(cursor.getColumnIndex("Post_Descript"));
                String Post_Details = cursor.getString(cursor.getColumnIndex("Post_Details"));
                String Post_Type = cursor.getString(cursor.getColumnIndex("Post_Type"));
                String Post_ByName = cursor.getString(cursor.getColumnIndex("Post_ByName"));
                String comment_Count = cursor.getString(cursor.getColumnIndex("Comment_Count"));
                String Post_Time = cursor.getString(cursor.getColumnIndex("Post_Time"));
                // Post_Time is expected as yyyy-MM-dd HH:mm:ss; if it fails to parse, date stays
                // null and is passed on as is.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = formatter.parse(Post_Time);
                    System.out.println(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String PostDate = cc.formatDateToString(date, "dd MMM yyyy - hh:mm a", null);
                // The pattern given puts its only hyphen between the date and the time, so
                // splitting on it yields the date and time halves, rejoined with at and keeping
                // the spaces that surrounded the hyphen.
                lblPostDate.setText(PostDate.split("-")[0]+" at "+PostDate.split("-")[1]);
                lblCaption.setText(Post_Title);
                title.setText(Post_Descript);
                CommentCount.setText(comment_Count);
                lblPostBy.setText(Post_ByName);

                // Post_Type picks the media layout: Image shows feedImage, Audio shows a fixed
                // icon in imageView, and any other value is handled as video with the click
                // overlay shown. Each branch sets the visibility of the views it uses, because
                // ListView reuses item views and a recycled one would otherwise keep the previous
                // row's state.
                if (Post_Type.equalsIgnoreCase("Image"))
                {
                    feedImage.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    click.setVisibility(View.GONE);
                    String imageUrl  = "";
                    // Post_Details may hold several tilde-separated URLs, and only the first is
                    // shown: for first~second, only first is loaded.
                    if (Post_Details.contains("~"))
                    {
                        imageUrl = Post_Details.split("~")[0];
                    }else
                    {
                        imageUrl = Post_Details;
                    }
                    Log.e("imageUrl",imageUrl);
                    // Picasso loads off the main thread and shows the launcher icon until the
                    // image arrives.
                    Picasso.get()
                            .load(imageUrl)
                            .placeholder(R.mipmap.ic_launcher)
                            .into(feedImage);


                }
                else if (Post_Type.equalsIgnoreCase("Audio")) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.audiovideo));
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    feedImage.setVisibility(View.GONE);
                    click.setVisibility(View.GONE);

                } else {
                    imageView.setVisibility(View.VISIBLE);
                    click.setVisibility(View.VISIBLE);
                    feedImage.setVisibility(View.GONE);
                    // A YouTube link shows the thumbnail for its v parameter, so for v=abc the
                    // image path is vi/abc/0.jpg. Any other video shows a fixed icon.
                    if (Post_Details.contains("youtube")) {
                        try {
                            String url = extractYoutubeId(Post_Details);
                            Log.e("VideoId is->", "" + url);

                            String img_url = "http://img.youtube.com/vi/" + url + "/0.jpg";
                            Picasso.get()
                                    .load(img_url)
                                    .placeholder(R.mipmap.ic_launcher)
                                    .into(imageView);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.videoblack));
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        feedImage.setVisibility(View.GONE);

                    }
                }

                // Shows a toast only when the count text is "0"; otherwise this click does
                // nothing.
                seeComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (CommentCount.getText().equals("0")) {
                                Toast.makeText(LiveFeedActivity.this, "No comments Yet", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Uses the final PostId captured at bind time rather than the cursor, which will
                // have moved to other rows by the time of the click.
                lblPostDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Log.e("PostId", PostId);
                            showAlertWithTitle(PostId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The teacher is read from the first user row on every bind; with no user row,
                // Teacher_Id stays empty and no like row will match it.
                String Teacher_Id = "";
                Cursor cursor1 = db.rawQuery("SELECT * FROM user", null);
                if (cursor1.getCount() != 0) {
                    cursor1.moveToFirst();
                    Teacher_Id = cursor1.getString(cursor1.getColumnIndex("Teacher_Id"));
                }
                cursor1.close();

                // A filled star means at least one Likes row exists for this post and teacher,
                // whether it came from getLikes or from a local star click.
                Cursor getLikes = db.rawQuery("SELECT * FROM Likes WHERE Post_Id=? AND Like_ById=?", new String[]{String.valueOf(PostId), String.valueOf(Teacher_Id)});
                if (getLikes.getCount() != 0) {
                    imgStarLiked.setImageDrawable(getResources().getDrawable(R.mipmap.ic_star_starred));
                } else {
                    imgStarLiked.setImageDrawable(getResources().getDrawable(R.mipmap.ic_star_unstarred));
                }
                getLikes.close();

                // A second star on the same post is refused locally. Otherwise a Likes row without
                // Like_Id or Liked_On is written first, so the star stays filled whatever the
                // server replies. Later binds read it from that local row, since Likes is refilled
                // from the server only in onCreate.
                imgStarLiked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String Like_ById = "";
                        String Teacher_Name = "";
                        Cursor teacherCursor = db.rawQuery("SELECT * FROM user", null);
                        if (teacherCursor.getCount() != 0) {
                            teacherCursor.moveToFirst();
                            Like_ById = teacherCursor.getString(teacherCursor.getColumnIndex("Teacher_Id"));
                            Teacher_Name = teacherCursor.getString(teacherCursor.getColumnIndex("Teacher_Name"));
                        }
                        teacherCursor.close();
                        Cursor getLikes = db.rawQuery("SELECT * FROM Likes WHERE Post_Id=? AND Like_ById=?", new String[]{String.valueOf(PostId), String.valueOf(Like_ById)});
                        int likeCount = getLikes.getCount();
                        getLikes.close();
                        if (likeCount != 0) {
                            Toast.makeText(LiveFeedActivity.this, "You Already Gave Star", Toast.LENGTH_SHORT).show();

                        } else {
                            // Must be set before execute, because postLikes reads this field on
                            // the worker thread.
                            Post_Id = PostId;
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("Like_Status", "1");
                            contentValues.put("Like_ById", Like_ById);
                            contentValues.put("Like_ByName", Teacher_Name);
                            contentValues.put("Post_Id", PostId);
                            db.insert("Likes", null, contentValues);

                            imgStarLiked.setImageDrawable(getResources().getDrawable(R.mipmap.ic_star_starred));

                            new sendLikeDataToServer().execute();

                        }
                    }
                });

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    private class getPostList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                loadAllPosts();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                // Runs on the main thread after loadAllPosts. The new adapter is set before the
                // old one's cursor is released, and changeCursor(null) closes that old cursor.
                // With no rows, the current adapter and its cursor are left in place.
                Cursor cursor = db.rawQuery("SELECT * FROM Posts", null);
                if (cursor.getCount() != 0) {
                    MyAdapter oldAdapter = (MyAdapter) listView.getAdapter();
                    MyAdapter adapter = new MyAdapter(LiveFeedActivity.this, cursor);
                    listView.setAdapter(adapter);
                    if (oldAdapter != null) {
                        oldAdapter.changeCursor(null);
                    }
                } else {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Wraps postLikes on a worker thread and reports its responsecode on the main thread.
     */
    public class sendLikeDataToServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                postLikes();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On "1", only the posts are reloaded; Likes is not fetched again, so the star relies
            // on the row the click inserted.
            if (likeResponse.equals("1")) {
                Toast.makeText(LiveFeedActivity.this, "Liked", Toast.LENGTH_SHORT).show();
                new getPostList().execute();
            } else {
                Toast.makeText(LiveFeedActivity.this, "Failed! Try later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only refills the Likes table and draws nothing itself. getPostList, queued after it on the
     * serial executor, does the rebinding once the likes are stored.
     */
    public class getLikesFromServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getLikes();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    public class DeleteFeedInServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                deleteFeed();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Messages come from string resources. On "1" the feed is reloaded, so the deleted
            // post drops out once the server stops returning it.
            if (likeResponse.equals("1")) {
                Toast.makeText(LiveFeedActivity.this, getResources().getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
                new getPostList().execute();
            } else {
                Toast.makeText(LiveFeedActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
