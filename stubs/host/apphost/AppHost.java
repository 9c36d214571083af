// The host's part of the start command: Robolectric stands in for a device. It starts the app the
// way a launcher would and prints each screen the app brings up. It is not a test.
package apphost;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import obretec.valuetech.teacherappmulti_reeyada.AppRunner;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches the manifest's launcher activity with the manifest's providers started, then brings up
 * each activity the app starts, printing which screen shows. At the login screen it types the
 * email and password given as -Demail and -Dpassword; on the home grid it prints the tiles and
 * taps the one named by -Dtile.
 */
@RunWith(AppRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "host-device");
        PackageManager pm = app.getPackageManager();
        for (ProviderInfo p : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class), p.authority);
        }
        System.out.println("backend: " + Config.ip);
        Intent next = pm.getLaunchIntentForPackage(app.getPackageName());
        List<String> shown = new ArrayList<>();
        while (next != null && next.getComponent() != null && shown.size() < 10) {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(c, next).setup().get();
            shown.add(c.getSimpleName());
            System.out.println("showing: " + c.getSimpleName());
            act(a);
            next = waitForNext(a);
        }
    }

    /** What a person does on the screens the start passes through. */
    private static void act(Activity a) {
        String name = a.getClass().getSimpleName();
        if (name.equals("LoginActivity")) {
            if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
                System.out.println("  choosing English");
                ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
                return;
            }
            String email = System.getProperty("email", "sara@school.test");
            System.out.println("  logging in as " + email);
            ((EditText) a.findViewById(R.id.edtEmailInUsrLogin)).setText(email);
            ((EditText) a.findViewById(R.id.edtPasswordInUsrLogin)).setText(System.getProperty("password", "sara123"));
            ((Button) a.findViewById(R.id.btnSubmitInUserLogin)).performClick();
        } else if (name.equals("MainActivity")) {
            long end = System.currentTimeMillis() + 15000;
            while ((Config.listDataHeader == null || Config.listDataHeader.isEmpty()) && System.currentTimeMillis() < end) {
                idle();
            }
            System.out.println("  tiles: " + Config.listDataHeader);
            int pos = Config.listDataHeader.indexOf(System.getProperty("tile", ""));
            if (pos >= 0) {
                System.out.println("  tapping " + Config.listDataHeader.get(pos));
                RecyclerView rv = a.findViewById(R.id.rvHome);
                rv.scrollToPosition(pos);
                rv.measure(0, 0);
                rv.layout(0, 0, 1000, 2000);
                rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
            }
        }
    }

    private static Intent waitForNext(Activity a) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null) return i;
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
