/*
 * Shows a splash image, taken from a URL saved in preferences when one is set, and after two
 * seconds on a separate thread opens MainActivity if the local user table has any row, or
 * LoginActivity otherwise. Any FROM extra it was started with is passed on to the next screen.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;

public class SplashScreenActivity extends AppCompatActivity {
    private static String TAG = SplashScreenActivity.class.getName();

    DatabaseAdapter dbh;
    SQLiteDatabase db;

    ImageView imgSplash;

    String From = "";

    CommonClass cc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        // requestWindowFeature has to run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        imgSplash = (ImageView) findViewById(R.id.imageView1);

        dbh = new DatabaseAdapter(SplashScreenActivity.this);
        db = dbh.getWritableDatabase();

        cc = new CommonClass(SplashScreenActivity.this);

        PrefManager pref;
        pref = new PrefManager(SplashScreenActivity.this);
        String splash = pref.getSplashScreen();

        // An empty stored value means no custom image, so the image from the layout stays.
        if (!splash.equals("")) {
            Picasso.get().load(splash).into(imgSplash);
        }

        try {
            if (getIntent().getExtras() != null) {
                // When extras exist but hold no FROM key, Bundle.getString returns null, and that
                // null is forwarded as the extra.
                From = getIntent().getExtras().getString("FROM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        IntentLauncher launcher = new IntentLauncher();
        launcher.start();
    }

    /**
     * Waits two seconds, then opens MainActivity if a user is stored, otherwise LoginActivity.
     */
    private class IntentLauncher extends Thread {

        @Override
        public void run() {
            try {
                // Two seconds, so the splash stays visible for at least that long before any
                // navigation.
                Thread.sleep(2000);

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }


            try {

                // a stored user means someone is already logged in
                Cursor cSt = db.rawQuery("SELECT * FROM user", null);

                // One stored row is enough to skip the login screen.
                if (cSt.getCount() != 0) {
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    intent.putExtra("FROM", From);
                    startActivity(intent);

                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                } else {
                    Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    intent.putExtra("FROM", From);
                    startActivity(intent);
                    finish();

                    // toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SplashScreenActivity.this, "InValid Child Code", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // Closed only after navigating; an exception before this point skips the close.
                cSt.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
