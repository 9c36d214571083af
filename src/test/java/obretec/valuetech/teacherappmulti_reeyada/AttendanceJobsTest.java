/*
 * These tests drive the real attendance screens under the Robolectric runner against the backend
 * replacement. They log in as Sara, pick a class, mark students and submit. Results are read back
 * from the backend's store through mark and from the app's own Attendance table through first. The
 * store outlives each test, so clearDays removes the days the tests write. online swaps the
 * shadowed active network to force the offline path that queues rows for AttendanceService. page,
 * select and layout push the main looper and view passes forward by hand, because under the test
 * runner nothing advances on its own.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.service.AttendanceService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Students' attendance: marking it online and offline (with AttendanceService), and the OUT tab. */
public class AttendanceJobsTest extends AppTestBase {
    /**
     * LocalDate.toString gives ISO "yyyy-MM-dd", the same form the store's att_date values are
     * matched on.
     */
    static final String TODAY = LocalDate.now().toString();

    /** The backend lives as long as the JVM: days these tests write start empty. */
    @Before
    public void clearDays() {
        // Only the attendance records for today and the two fixed days used by
        // serviceSendsEachDayApartAndKeepsRefusedRows are deleted.
        for (String day : new String[]{TODAY, "2026-11-01", "2026-11-02"}) backend.store.delete("attendance", "att_date", day);
    }

    /** Runs what is due on the main looper, the window's layout passes among it. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows a tab of a pager and returns its fragment. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(FragmentActivity a, int pager, int position) {
        // Idling before and after the page change lets the pager create and attach the tab's
        // fragment before it is looked up.
        idle();
        ((ViewPager) a.findViewById(pager)).setCurrentItem(position);
        idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:{pager id}:{item id}", where
        // the item id is the position by default.
        return (T) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position);
    }

    /** Picks a spinner entry once the spinner has that many. */
    static void select(Spinner s, int position) {
        // The spinner is filled asynchronously, so the test waits until it has more entries than
        // the position it picks.
        waitFor(() -> s.getCount() > position);
        idle();
        // The selection is set without animation, and the idle afterwards lets the selection
        // listener run.
        s.setSelection(position, false);
        idle();
    }

    /** Lays a list out now, as the next frame would, so its rows stand as children. */
    static void layout(View list) {
        // measure(0, 0) asks for unspecified size; the fixed 1000 by 4000 box then places every
        // row as a child, so getChildAt can reach it.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both cases report a Wi-Fi network. Only the state differs, CONNECTED or DISCONNECTED,
        // and that is what the app's network checks read.
        shadowOf(cm).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    static SQLiteDatabase db() {
        // The same helper on the application context opens the same database file the app writes.
        return new DatabaseAdapter(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static String first(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            // Returns the first column of the first row, or null when the query finds nothing.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    String mark(String student, String date) {
        Map<String, String> a = backend.store.first("attendance", "student_id", student, "att_date", date);
        // A record with in_status 2 and out_status 0 reads "2/0". No record for that student and
        // day gives null.
        return a == null ? null : a.get("in_status") + "/" + a.get("out_status");
    }

    /** Logs in, opens the attendance tile and loads Grade 1-A (Sara's class) on tab 0. */
    AttendanceFragment loadClass() {
        Attendance screen = openTile(login("sara@school.test", "sara123"), R.string.attendance_name);
        AttendanceFragment f = page(screen, R.id.VpagerInAttendanceTeacher, 0);
        // Position 0 is the select_class prompt, so 1 is the first real class.
        select(f.getView().findViewById(R.id.spnClassInAttendance), 1);
        LinearLayout list = f.getView().findViewById(R.id.llStudentList);
        // The wait for three rows and a closed dialog makes sure the load task has finished before
        // the caller taps anything.
        waitFor(() -> list.getChildCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        return f;
    }

    static View row(AttendanceFragment f, int i) {
        return ((LinearLayout) f.getView().findViewById(R.id.llStudentList)).getChildAt(i);
    }

    @Test
    public void classTeacherMarksAttendance() {
        Attendance screen = openTile(login("sara@school.test", "sara123"), R.string.attendance_name);
        AttendanceFragment f = page(screen, R.id.VpagerInAttendanceTeacher, 0);
        Spinner classes = f.getView().findViewById(R.id.spnClassInAttendance);
        // only the class Sara is class teacher of, though the OUT tab beside it lists every section she teaches
        Spinner out = screen.findViewById(R.id.spnClassInOutAttendance);
        // The IN spinner needs the prompt plus Sara's class, while the OUT spinner on the other
        // tab fills to four entries.
        waitFor(() -> classes.getCount() >= 2 && out.getCount() == 4);
        assertEquals(List.of(f.getString(R.string.select_class), "Grade 1-A"), entries(classes));
        // With no class picked, the button only shows a toast that joins the date and class
        // prompts.
        f.getView().findViewById(R.id.btnGetStuInAttendance).performClick();
        assertEquals(f.getString(R.string.select_date) + " " + f.getString(R.string.select_class), ShadowToast.getTextOfLatestToast());

        select(classes, 1);
        LinearLayout list = f.getView().findViewById(R.id.llStudentList);
        waitFor(() -> list.getChildCount() == 3);
        // Only the second row (student 2) is tapped. The asserts below show it stored as in_status
        // 2 and the untouched rows as 1.
        row(f, 1).findViewById(R.id.ItemImgInAttendanceView).performClick();
        f.getView().findViewById(R.id.btnSubmitInAttendance).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteYesBtnInBottomSheet).performClick();
        // The wait is for student 3, the last record written, before all three are checked.
        waitFor(() -> mark("3", TODAY) != null);
        assertEquals("1/0", mark("1", TODAY));
        assertEquals("2/0", mark("2", TODAY));
        assertEquals("1/0", mark("3", TODAY));
        // the marks are stored before the reply arrives: the progress dialog shows until the sheet replaces it
        waitFor(() -> {
            TextView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.lblInBottomSheet);
            return sheet != null && screen.getString(R.string.submit_succesfully).equals(sheet.getText().toString());
        });

        // opened again, the marks and the share of days present come back from the server
        AttendanceFragment again = loadClass();
        ImageView second = row(again, 1).findViewById(R.id.ItemImgInAttendanceView);
        // The record saved above comes back and draws the close-circle icon on student 2's row.
        assertEquals(R.mipmap.new_close_circle, shadowOf(second.getDrawable()).getCreatedFromResId());
        assertEquals("0%", ((TextView) row(again, 1).findViewById(R.id.ItemPercentageInAttendanceView)).getText().toString());
        assertEquals("67%", ((TextView) row(again, 2).findViewById(R.id.ItemPercentageInAttendanceView)).getText().toString());
    }

    @Test
    public void marksSentAsTheScreenGoesAreTakenAndNotKept() {
        // The same tap and submit as above, but the fragment is removed while the send runs.
        AttendanceFragment f = loadClass();
        row(f, 1).findViewById(R.id.ItemImgInAttendanceView).performClick();
        f.getView().findViewById(R.id.btnSubmitInAttendance).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteYesBtnInBottomSheet).performClick();
        // No route is held, so the send may already be finished by the time the fragment goes.
        leaveWhileLoading(f, null);
        assertEquals("2/0", mark("2", TODAY));
        // The marks reach the server and no row is left queued in the local table.
        assertEquals("0", first("SELECT COUNT(*) FROM Attendance"));
    }

    static List<Object> entries(Spinner s) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) l.add(s.getItemAtPosition(i));
        return l;
    }

    @Test
    public void offlineMarksStayUntilTheServiceSendsThem() throws InterruptedException {
        AttendanceFragment f = loadClass();
        // The connection drops only after the class has loaded online, so the open fragment still
        // holds its rows.
        online(false);
        // opened again offline, the class list comes from the table: still only Sara's class
        Attendance offline = Robolectric.buildActivity(Attendance.class).setup().get();
        Spinner cached = ((AttendanceFragment) page(offline, R.id.VpagerInAttendanceTeacher, 0)).getView().findViewById(R.id.spnClassInAttendance);
        assertEquals(List.of(f.getString(R.string.select_class), "Grade 1-A"), entries(cached));
        offline.finish();
        // Student 1 is tapped, so it is queued with In_Status 2 and the other two with 1.
        row(f, 0).findViewById(R.id.ItemImgInAttendanceView).performClick();
        f.getView().findViewById(R.id.btnSubmitInAttendance).performClick();
        // An offline submit returns to the home grid and starts AttendanceService instead of
        // posting.
        assertEquals(MainActivity.class.getName(), shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AttendanceService.class.getName(), service.getComponent().getClassName());
        assertEquals("2", first("SELECT In_Status FROM Attendance WHERE Stu_Id=? AND Att_Date=?", "1", TODAY));
        assertEquals("3", first("SELECT COUNT(*) FROM Attendance"));
        // Nothing has reached the server yet.
        assertNull(mark("1", TODAY));

        // The service gets the intent the app started while still offline. After 300 ms it still
        // has sent nothing.
        Robolectric.buildService(AttendanceService.class, service).create().startCommand(0, 1);
        Thread.sleep(300);
        assertNull(mark("1", TODAY));
        online(true);
        // Once online, the queue empties and all three marks appear on the server.
        waitFor(() -> "0".equals(first("SELECT COUNT(*) FROM Attendance")));
        assertEquals("2/0", mark("1", TODAY));
        assertEquals("1/0", mark("2", TODAY));
        assertEquals("1/0", mark("3", TODAY));
    }

    @Test
    public void serviceSendsEachDayApartAndKeepsRefusedRows() {
        SQLiteDatabase db = db();
        // Each array holds date, class, section, student and in status. There are three rows for
        // section 1 across two days, plus student 1 in section 2 on the second day.
        String[][] rows = {{"2026-11-01", "1", "1", "1", "2"}, {"2026-11-01", "1", "1", "2", "0"}, {"2026-11-02", "1", "1", "3", "2"},
                {"2026-11-02", "1", "2", "1", "1"}};
        for (String[] r : rows) {
            ContentValues cv = new ContentValues();
            cv.put("Att_Date", r[0]);
            cv.put("Class_Id", r[1]);
            cv.put("Section_Id", r[2]);
            cv.put("Stu_Id", r[3]);
            cv.put("In_Status", r[4]);
            cv.put("Out_Status", "0");
            db.insert("Attendance", null, cv);
        }
        // The service is started with no intent; it reads every queued row from the table.
        Robolectric.buildService(AttendanceService.class).create().startCommand(0, 1);
        // Exactly one row is expected to stay queued.
        waitFor(() -> "1".equals(first("SELECT COUNT(*) FROM Attendance")));
        assertEquals("2/0", mark("1", "2026-11-01"));
        assertEquals("1/0", mark("2", "2026-11-01"));
        assertEquals("2/0", mark("3", "2026-11-02"));
        // student 1 is not in section 2: the server refuses that group and its row stays
        assertEquals("2", first("SELECT Section_Id FROM Attendance"));
        assertNull(mark("1", "2026-11-02"));
    }

    @Test
    public void outTabMarksAPresentStudentOut() {
        // Today's seeded records: students 1 and 3 in, student 2 with in_status 2, and none of
        // them out yet.
        backend.store.insert("attendance", Map.of("att_date", TODAY, "class_id", "1", "section_id", "1", "student_id", "1",
                "in_status", "1", "out_status", "0", "bus_in", "1", "bus_out", "0"));
        backend.store.insert("attendance", Map.of("att_date", TODAY, "class_id", "1", "section_id", "1", "student_id", "2",
                "in_status", "2", "out_status", "0", "bus_in", "0", "bus_out", "0"));
        backend.store.insert("attendance", Map.of("att_date", TODAY, "class_id", "1", "section_id", "1", "student_id", "3",
                "in_status", "1", "out_status", "0", "bus_in", "2", "bus_out", "0"));
        Attendance screen = openTile(login("sara@school.test", "sara123"), R.string.attendance_name);
        // Tab 1 of the pager is the OUT tab.
        Out_attendance_Fragment f = page(screen, R.id.VpagerInAttendanceTeacher, 1);
        Spinner classes = f.getView().findViewById(R.id.spnClassInOutAttendance);
        waitFor(() -> classes.getCount() == 4);
        // With no class picked, the toast starts with the select_class prompt.
        f.getView().findViewById(R.id.btnGetStuInOutAttendance).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(f.getString(R.string.select_class)));

        select(classes, 1);
        f.getView().findViewById(R.id.btnGetStuInOutAttendance).performClick();
        ListView list = f.getView().findViewById(R.id.studentlistinoutAttendnace);
        // The list shows two rows for the chosen class.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The rows are laid out again before each tap, so that getChildAt returns the current row
        // views.
        layout(list);
        assertEquals("Adam Haddad", ((TextView) list.getChildAt(0).findViewById(R.id.ItemLblStudentName)).getText().toString());
        // Adam Haddad, in the first row, gets out_status 1 and the Data_Changed toast.
        list.getChildAt(0).findViewById(R.id.Outbtn).performClick();
        waitFor(() -> f.getString(R.string.Data_Changed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1/1", mark("1", TODAY));

        // an absent student can't be marked out
        layout(list);
        // Student 2's record has in_status 2, so the out tap fails and the record stays "2/0".
        list.getChildAt(1).findViewById(R.id.Outbtn).performClick();
        waitFor(() -> f.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2/0", mark("2", TODAY));
    }
}
