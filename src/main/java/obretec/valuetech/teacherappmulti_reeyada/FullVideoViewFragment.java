/*
 * Plays a video full screen from an address passed in the launching Intent's "help_id" extra,
 * shows a non-cancelable buffering dialog until playback is prepared, and closes when the video
 * ends. onCreate shows the dialog and starts getVideos, which reads the extra into help_id in the
 * background; onPostExecute then calls populateVideo on the main thread, which parses help_id as a
 * Uri and starts playback.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;

public class FullVideoViewFragment extends Activity {
	VideoView video;
	DatabaseAdapter dbh;
	SQLiteDatabase db;
	CommonClass cc;
	/**
	 * Stays "0" when the extra cannot be read, and that value is then parsed as the video Uri.
	 */
	String help_id = "0";
	ProgressDialog bar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_video_view);
		dbh = new DatabaseAdapter(FullVideoViewFragment.this);
		db = dbh.getWritableDatabase();
		cc = new CommonClass(FullVideoViewFragment.this);
		video = (VideoView) findViewById(R.id.fullViewVideo);
		bar = new ProgressDialog(FullVideoViewFragment.this);
		bar.setTitle("");
		bar.setMessage(getString(R.string.buffering));
		// Not cancelable, so the dialog is removed only by the onPrepared listener.
		bar.setCancelable(false);
		bar.show();
		new getVideos().execute();
	}
	void populateVideo() {
		Uri fullScreenUri = Uri.parse(help_id);
		video.setVideoURI(fullScreenUri);
		video.start();
		final MediaController mediaController = new MediaController(FullVideoViewFragment.this);
		mediaController.setMediaPlayer(video);
		video.setMediaController(mediaController);
		video.requestFocus();
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				if (bar.isShowing()) {
					bar.dismiss();
				}
			}
		});
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Ending playback closes the activity and returns to the previous screen.
				finish();
			}
		});
	}

	private class getVideos extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Intent i = getIntent();
				Bundle b = i.getExtras();
				// With no extras b is null, the exception is caught, and help_id keeps its
				// previous value.
				help_id = b.getString("help_id");
				Log.e("help_id", help_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			populateVideo();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
