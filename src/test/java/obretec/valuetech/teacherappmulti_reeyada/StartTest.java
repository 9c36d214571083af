/*
 * Checks where the splash screen sends the user: with an empty local user table the next activity
 * started is the login screen, and once a user row is stored it is the main module screen.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.ContentValues;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;

import static org.junit.Assert.assertEquals;

/** The launcher routes a fresh install to login, and a stored user to the module grid. */
public class StartTest extends AppTestBase {

    @Test
    public void freshInstallOpensLogin() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedUserOpensMain() {
        // Only create() runs here, so the user row goes in after onCreate and before the next
        // started activity is read; the test relies on the routing choice being made after that
        // point.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        ContentValues cv = new ContentValues();
        cv.put("Teacher_Id", "1");
        // One row holding just a teacher id is enough, since the check needs a stored user and not
        // its details.
        new DatabaseAdapter(splash).getWritableDatabase().insert("user", null, cv);
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
