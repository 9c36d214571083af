package obretec.valuetech.teacherappmulti_reeyada;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import schoolbackend.SchoolBackend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a device does before the app's first screen: the manifest's providers start. */
@RunWith(AppRunner.class)
public abstract class AppTestBase {
    protected SchoolBackend backend = AppRunner.backend;

    @Before
    public void startProviders() throws Exception {
        // each test starts from the seeded records
        backend.reset();
        // the user grants what MainActivity asks for on its first start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // a device has an id of its own
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The server can't answer the route (status 500) until the test stands its handler back in or ends. */
    protected void down(String route) {
        backend.route(route, r -> {
            throw new IllegalStateException("down");
        });
    }

    /** Holds the route's replies until the returned latch is counted down, so that a step can come while the request runs. */
    protected CountDownLatch hold(String route) {
        SchoolBackend.Handler h = backend.handler(route);
        CountDownLatch open = new CountDownLatch(1);
        backend.route(route, r -> {
            try {
                open.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return h.handle(r);
        });
        return open;
    }

    /** Leaves the screen while the task that shows the latest wait dialog runs, then lets the task end. */
    protected static void leaveWhileLoading(Runnable leave, CountDownLatch held) {
        Dialog wait = ShadowDialog.getLatestDialog();
        leave.run();
        if (held != null) held.countDown();
        waitFor(() -> !wait.isShowing());
    }

    /** The same for a fragment that goes, as on the back key. */
    protected static void leaveWhileLoading(Fragment f, CountDownLatch held) {
        leaveWhileLoading(() -> f.getFragmentManager().beginTransaction().remove(f).commitNow(), held);
    }

    /** The next activity that {@code from} started, waiting for it. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Brings up the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the TextView with the given id under parent. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the toast, then forgets it, so the next wait sees only a new one. */
    protected static void toast(String expected) {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Ends the local session as logging out does, so that another user can log in. */
    protected static void signOff(Activity a) {
        a.finish();
        new DatabaseAdapter(a).getWritableDatabase().delete("user", null, null);
        new DatabaseAdapter(a).getWritableDatabase().delete("moduleList", null, null);
    }

    /** Logs in through LoginActivity (English chosen on first run) and returns the home grid. */
    protected static MainActivity login(String email, String password) {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the language prompt this login screen shows on a first start, not a dialog an earlier screen left
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        Context owner = prompt == null ? null : prompt.getContext();
        while (owner instanceof ContextWrapper && owner != first) owner = ((ContextWrapper) owner).getBaseContext();
        if (owner == first && prompt.isShowing()) {
            prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            first = launch(nextStarted(first));
        }
        LoginActivity login = first;
        ((EditText) login.findViewById(R.id.edtEmailInUsrLogin)).setText(email);
        ((EditText) login.findViewById(R.id.edtPasswordInUsrLogin)).setText(password);
        ((Button) login.findViewById(R.id.btnSubmitInUserLogin)).performClick();
        return launch(nextStarted(login));
    }

    /** Taps the home-grid tile whose label is the given string and brings up what it opens. */
    protected static <T extends Activity> T openTile(MainActivity main, int label) {
        RecyclerView rv = main.findViewById(R.id.rvHome);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        int pos = Config.listDataHeader.indexOf(main.getString(label));
        assertTrue("no tile " + main.getString(label), pos >= 0);
        rv.scrollToPosition(pos);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return launch(nextStarted(main));
    }
}
