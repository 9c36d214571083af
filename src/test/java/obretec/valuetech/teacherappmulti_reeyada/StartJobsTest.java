/*
 * Drives start-up and session flows: the first-run language dialog, login checks, forgot password,
 * the module grid for each role, the language switch, an ended session and logout. Each test
 * builds activities under Robolectric, follows the intents they start with nextStarted and launch,
 * and checks local SQLite tables through DatabaseAdapter, PrefManager values and the rows in
 * backend.store. englishLogin is the shared entry: it accepts the language dialog and opens the
 * login screen that follows.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Language choice, login, forgot password, the module grid, language switch and logout. */
public class StartJobsTest extends AppTestBase {

    private static LoginActivity englishLogin() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The positive button of the first-run dialog picks English, which PrefManager then stores
        // as lang "2".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted(first);
        assertEquals("2", new PrefManager(first).getLang());
        return launch(next);
    }

    /**
     * Fills both fields and submits without waiting; callers wait for the toast or intent they
     * expect.
     */
    private static void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.edtEmailInUsrLogin)).setText(email);
        ((EditText) login.findViewById(R.id.edtPasswordInUsrLogin)).setText(password);
        ((Button) login.findViewById(R.id.btnSubmitInUserLogin)).performClick();
    }

    private static RecyclerView grid(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.rvHome);
        // The grid fills only after the modules arrive, so callers wait for a non-empty adapter.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    @Test
    public void loginChecksFieldsAndPassword() {
        LoginActivity login = englishLogin();
        // An empty password is rejected on the spot with the empty_fields toast, with no server
        // call to wait for.
        submit(login, "sara@school.test", "");
        assertEquals(login.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());

        submit(login, "sara@school.test", "wrong");
        // A wrong password shows the server's message text as a toast and starts no activity.
        waitFor(() -> "InValid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        submit(login, "sara@school.test", "sara123");
        // Success starts MainActivity and stores teacher id 1 both in the local user table and as
        // the PrefManager emp_id.
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Cursor user = new DatabaseAdapter(login).getReadableDatabase().rawQuery("SELECT Teacher_Id FROM user", null);
        assertTrue(user.moveToFirst());
        assertEquals("1", user.getString(0));
        assertEquals("1", new PrefManager(login).getEmp_id());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        LoginActivity login = englishLogin();
        login.findViewById(R.id.btnForgotPasswordInUserLogin).performClick();
        ForgotActivity forgot = launch(nextStarted(login));
        ((EditText) forgot.findViewById(R.id.edtEmailInForgot)).setText("lina@school.test");
        forgot.findViewById(R.id.btnSubmitInForgot).performClick();
        TextView message = forgot.findViewById(R.id.lblMessageInForgot);
        waitFor(() -> message.getText().toString().contains("lina@school.test"));
        // The backend must have recorded a forgot request for the same email that the message
        // shows.
        assertFalse(backend.store.select("forgot_requests", "email", "lina@school.test").isEmpty());
    }

    @Test
    public void gridShowsTheRolesModulesInOrder() {
        // Each entry is a login plus the role_id whose modules that login should see.
        for (String[] who : new String[][]{{"sara@school.test", "sara123", "2"}, {"omar@school.test", "omar123", "3"}}) {
            MainActivity main = login(who[0], who[1]);
            RecyclerView rv = grid(main);
            List<Map<String, String>> modules = new ArrayList<>(backend.store.select("modules", "role_id", who[2]));
            // Sorts by order_number parsed as an int, so "10" sorts after "9" and not before "2".
            modules.sort((a, b) -> Integer.parseInt(a.get("order_number")) - Integer.parseInt(b.get("order_number")));
            assertEquals(modules.size(), rv.getAdapter().getItemCount());
            assertEquals(modules.size(), Config.listDataHeader.size());
            // Measuring and laying out with a 10000 pixel height makes the RecyclerView create its
            // first child so its title and icon can be read.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 10000);
            TextView firstTitle = rv.getChildAt(0).findViewById(R.id.lblItemName);
            ImageView firstIcon = rv.getChildAt(0).findViewById(R.id.imgItemImage);
            // The first module expected for role 2 is attendance and for role 3 notebook
            // correction, each with its own title and icon.
            int[] expected = who[2].equals("2")
                    ? new int[]{R.string.attendance_name, R.mipmap.new_attendance}
                    : new int[]{R.string.notebook_correction, R.mipmap.new_notebook_correction};
            assertEquals("first module of role " + who[2] + " is " + modules.get(0).get("name"),
                    main.getString(expected[0]), firstTitle.getText().toString());
            assertEquals(expected[1], shadowOf(firstIcon.getDrawable()).getCreatedFromResId());
            // Finishing the screen and clearing the user and moduleList tables lets the next login
            // start from an empty local state.
            main.finish();
            new DatabaseAdapter(main).getWritableDatabase().delete("user", null, null);
            new DatabaseAdapter(main).getWritableDatabase().delete("moduleList", null, null);
        }
    }

    @Test
    public void homeWithNobodyLoggedInOnlyOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no local user, MainActivity only starts LoginActivity and shows no dialog.
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // no session check, and no wait dialog over the finishing home screen
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void endedSessionLogsTheDeviceOut() {
        MainActivity main = login("lina@school.test", "lina123");
        grid(main);
        main.finish();
        // Status 2 on this employee's backend device row marks the session as ended before the
        // home screen opens again.
        backend.store.update("devices", Map.of("status", "2"), "emp_id", "3");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = nextStarted(again);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The ended session clears the PrefManager emp_id and the local user table, and removes
        // this device's backend row.
        assertEquals("", new PrefManager(again).getEmp_id());
        assertEquals(0, new DatabaseAdapter(again).getReadableDatabase().rawQuery("SELECT * FROM user", null).getCount());
        assertTrue(backend.store.select("devices", "emp_id", "3", "device_id", "test-device").isEmpty());
    }

    @Test
    public void languageSwitchIsStoredSentAndShown() {
        MainActivity main = login("mona@school.test", "mona123");
        grid(main);
        main.findViewById(R.id.imgSetting).performClick();
        // The settings dialog's negative button picks Arabic, after which the home screen is
        // started again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainActivity arabic = launch(nextStarted(main));
        RecyclerView rv = grid(arabic);
        // The switch is stored both on the backend, as teacher lang "1", and locally, as language
        // val "ar".
        assertEquals("1", backend.store.first("teachers", "teacher_id", "5").get("lang"));
        Cursor lang = new DatabaseAdapter(arabic).getReadableDatabase().rawQuery("SELECT val FROM language", null);
        assertTrue(lang.moveToFirst());
        assertEquals("ar", lang.getString(0));
        assertEquals(arabic.getString(R.string.attendance_name), Config.listDataHeader.get(0));
        // The first grid header must contain at least one character in the Arabic block U+0600 to
        // U+06FF.
        assertTrue(Config.listDataHeader.get(0).matches(".*[\\u0600-\\u06FF].*"));
    }

    @Test
    public void logoutDeletesTheDeviceAndClearsTables() {
        MainActivity main = login("yusuf@school.test", "yusuf123");
        grid(main);
        // Before logout this employee has an active device row with status 1.
        assertFalse(backend.store.select("devices", "emp_id", "4", "status", "1").isEmpty());
        main.findViewById(R.id.imgLogout).performClick();
        com.google.android.material.bottomsheet.BottomSheetDialog sheet =
                (com.google.android.material.bottomsheet.BottomSheetDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming in the logout bottom sheet deletes the device and closes the home screen; the
        // wait below watches isFinishing.
        sheet.findViewById(R.id.deleteYesBtnInBottomSheet).performClick();
        waitFor(main::isFinishing);
        assertTrue(backend.store.select("devices", "emp_id", "4", "device_id", "test-device").isEmpty());
        assertEquals(0, new DatabaseAdapter(main).getReadableDatabase().rawQuery("SELECT * FROM moduleList", null).getCount());

        // After logout the splash screen finds no user and goes straight to login.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
