/*
 * Plays a help video full screen, looked up by an id passed in the launching intent. onCreate
 * opens a writable database, shows a buffering dialog and starts getVideos, which reads the
 * "help_id" extra in the background. Its onPostExecute then calls populateVideo on the UI thread
 * to find the stored link, start playback and attach listeners that close the dialog or the
 * screen. The shared db handle is closed in onDestroy, which populateVideo checks for before
 * querying.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;

public class FullVideoViewActivitySup extends Activity {
    VideoView video;
    /**
     * Stays "0" when reading the extra throws, for example when the intent carries no extras
     * bundle.
     */
    String help_id = "0";
    ProgressDialog bar;
    DatabaseAdapter dbh;
    SQLiteDatabase db;
    CommonClass cc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_video_view);
        dbh = new DatabaseAdapter(this);
        db = dbh.getWritableDatabase();
        cc = new CommonClass(this);
        video = (VideoView) findViewById(R.id.fullViewVideo);

        // Not cancelable. It is dismissed in onPrepared, or when no video row exists, playback
        // fails or the screen is destroyed.
        bar = new ProgressDialog(this);
        bar.setTitle("");
        bar.setMessage(getString(R.string.buffering));
        bar.setCancelable(false);
        bar.show();
        new getVideos().execute();

    }


    void populateVideo() {
        // The task can finish after onDestroy has closed the database, so querying here would
        // fail; the screen then just does nothing.
        if (!db.isOpen()) {
            return;
        }
        // Only the first matching row is used, even if several rows share this help_id.
        Cursor cur = db.rawQuery("SELECT * FROM videos WHERE help_id=?", new String[]{String.valueOf(help_id)});
        if (cur.getCount() != 0) {
            cur.moveToFirst();

            String video_link = cur.getString(cur.getColumnIndex("video_link"));
            //set video

            Uri uri = Uri.parse(video_link);
            video.setVideoURI(uri);
            video.start();

            //set media controls
            MediaController mediaController = new MediaController(this);
            mediaController.setMediaPlayer(video);
            video.setMediaController(mediaController);
            video.requestFocus();

            //dismiss progress dialog after video buffering completed
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (bar.isShowing()) {
                        bar.dismiss();
                    }
                }
            });

            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (bar.isShowing()) {
                        bar.dismiss();
                    }
                    // Returning false marks the error as unhandled, so the VideoView's default
                    // error handling still runs and can end in the completion listener, which
                    // finishes the screen.
                    return false;
                }
            });

            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Leaves the screen as soon as playback reaches the end.
                    FullVideoViewActivitySup.this.finish();
                }
            });

        } else if (bar.isShowing()) {
            bar.dismiss();
        }

        cur.close();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        if (bar != null && bar.isShowing()) {
            bar.dismiss();
        }
        if (db != null) {
            // Closing here is what makes the isOpen check in populateVideo fail if the task
            // completes later.
            db.close();
        }
        super.onDestroy();
    }

    private class getVideos extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Intent i = getIntent();
                // Runs on a worker thread and only touches the intent, leaving all view work to
                // onPostExecute.
                help_id = i.getExtras().getString("help_id");
                Log.e("help_id", help_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // onPostExecute runs on the UI thread, which the VideoView and dialog calls in
            // populateVideo need.
            populateVideo();

        }
    }
}
