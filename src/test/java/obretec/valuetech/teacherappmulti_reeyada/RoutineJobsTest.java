/*
 * Covers the teacher's routine screens: class routine by day, current and past substitutions,
 * virtual classroom videos and links, the virtual timetable, emergency messages and transport
 * details. Each test logs in, opens a grid tile, drives spinners and taps, and uses waitFor until
 * asynchronous loads show before checking view state, started intents or rows in the fake
 * backend's store. The static helpers here pick spinner items, count local database rows, register
 * a browser for a link, wait for AsyncTask work and find fragments, and RoutineSupJobsTest reuses
 * them. Rows a test adds to the store are removed again in a finally block.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's class routine, substitutions, virtual classroom and timetable, emergency and transport. */
public class RoutineJobsTest extends AppTestBase {

    /** Picks a spinner item by its text, as a tap in the drop-down would. */
    static void choose(Spinner spinner, String item) {
        // The scan compares each item's toString with the wanted text, so with duplicate labels
        // the earliest one is chosen.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                // The condition is already true, so this call is used only for the pending work it
                // lets run, which lets the spinner's selection handling act before the caller
                // checks the screen.
                waitFor(() -> true);
                return;
            }
        }
        // A missing item fails the test with its text rather than leaving the spinner unchanged.
        throw new AssertionError("no item " + item);
    }


    /**
     * Returns the row count of any SQL query run on the app's local database, which tests use to
     * wait for a sync to fill a table.
     */
    static int rows(Activity a, String sql) {
        return new DatabaseAdapter(a).getReadableDatabase().rawQuery(sql, null).getCount();
    }

    /** Lets the device open web links, as a browser would. */
    static void browserHandles(String link) {
        // Registers a stub activity for a VIEW intent on exactly this link, so the package manager
        // can resolve the intent; other links stay unresolved.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "test.browser";
        browser.activityInfo.name = "test.browser.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
    }


    /** Waits until the background tasks started so far have finished and posted their results. */
    static void backgroundDone() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this marker runs only
        // after every task queued before it has finished its background work.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        // Only an exact class match is accepted, because subclasses are skipped, and that check is
        // what makes the unchecked cast hold.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.getClass() == c) return (T) f;
        throw new AssertionError("no " + c.getSimpleName());
    }

    @Test
    public void classRoutineShowsTheDaysPeriodsInOrder() {
        ClassRoutinrActivity cr = openTile(login("sara@school.test", "sara123"), R.string.class_routine);
        // Fifteen local rows mean the routine sync has finished, so the day spinner filters
        // complete data.
        waitFor(() -> rows(cr, "SELECT * FROM classRoutine") == 15);
        Spinner day = cr.findViewById(R.id.spnDayInClassR);
        ListView list = cr.findViewById(R.id.lstClassRoutine);

        // The seeded Sunday has three periods, and they are listed in time order.
        choose(day, "Sunday");
        assertEquals(View.VISIBLE, cr.findViewById(R.id.llDetailsInClassRoutine).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        String[][] expected = {{"08:00 AM - 08:45 AM", "Grade 1 A"}, {"08:50 AM - 09:35 AM", "Grade 1 B"}, {"09:40 AM - 10:25 AM", "Grade 2 A"}};
        for (int i = 0; i < 3; i++) {
            // Passing a null convertView makes the adapter inflate each row itself, so rows can be
            // read without laying out the list.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], text(row, R.id.ItemLblClassDuration));
            assertEquals("Mathematics", text(row, R.id.ItemLblSubjectTitle));
            assertEquals(expected[i][1], text(row, R.id.ItemLblSubTeacher));
        }

        // A day with no periods shows the no-records layer and hides the list.
        choose(day, "Friday");
        assertEquals(View.VISIBLE, cr.findViewById(R.id.llNoRecordsInClassRoutine).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // The placeholder entry hides both the details and the no-records layers.
        choose(day, "-- Select Day --");
        assertEquals(View.GONE, cr.findViewById(R.id.llNoRecordsInClassRoutine).getVisibility());
        assertEquals(View.GONE, cr.findViewById(R.id.llDetailsInClassRoutine).getVisibility());
    }

    @Test
    public void substitutionsShowTheCurrentAndPastPeriodsCovered() {
        // TemporalAdjusters.next never returns today, so this is always a future Sunday. On a
        // Sunday it is seven days later, which puts the row on the current tab.
        LocalDate sunday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
        // The returned row carries the generated sub_id, which the finally block uses to delete
        // it.
        Map<String, String> sub = backend.store.insert("substitutions", Map.of("sub_id", "", "teacher_id", "1", "date", sunday.toString(),
                "day", "sunday", "class_routine_id", "1", "new_teacher_id", "5", "assigned_by", "2", "status", "1"));
        try {
            Substitution screen = openTile(login("mona@school.test", "mona123"), R.string.substitution);
            ListView current = fragment(screen, ViewStubstitutionFragment.class).getView().findViewById(R.id.listSubstitution);
            ListView past = fragment(screen, ViewSubstitutionHistoryFragment.class).getView().findViewById(R.id.listSubstitution);
            // The two tabs load separately, so both adapters must exist before either one is
            // checked.
            waitFor(() -> current.getAdapter() != null && past.getAdapter() != null);

            assertEquals(1, current.getAdapter().getCount());
            View row = current.getAdapter().getView(0, null, current);
            assertEquals("Grade 1 - A", text(row, R.id.lblClassInSubstitution));
            // The date and the day name are separated by two spaces.
            assertEquals(sunday + "  Sunday", text(row, R.id.lblDateInSubstitution));
            assertEquals("08:00 AM - 08:45 AM", text(row, R.id.lblTimeInSubstitution));

            // the seeded history, newest first
            assertEquals(2, past.getAdapter().getCount());
            assertEquals("2025-11-10  Monday", text(past.getAdapter().getView(0, null, past), R.id.lblDateInSubstitution));
            assertEquals("Grade 2 - A", text(past.getAdapter().getView(0, null, past), R.id.lblClassInSubstitution));
            assertEquals("2025-11-09  Sunday", text(past.getAdapter().getView(1, null, past), R.id.lblDateInSubstitution));

            // a teacher who covers nothing sees the empty notice on both tabs
            signOff(screen);
            Substitution none = openTile(login("lina@school.test", "lina123"), R.string.substitution);
            View currentTab = fragment(none, ViewStubstitutionFragment.class).getView();
            View pastTab = fragment(none, ViewSubstitutionHistoryFragment.class).getView();
            // For a user with no substitutions, the adapters are still set, which is what signals
            // that loading has finished.
            waitFor(() -> ((ListView) pastTab.findViewById(R.id.listSubstitution)).getAdapter() != null
                    && ((ListView) currentTab.findViewById(R.id.listSubstitution)).getAdapter() != null);
            assertEquals(View.VISIBLE, currentTab.findViewById(R.id.lblNoRecordsInSubstitution).getVisibility());
            assertEquals(View.VISIBLE, pastTab.findViewById(R.id.lblNoRecordsInSubstitution).getVisibility());
        } finally {
            backend.store.delete("substitutions", "sub_id", sub.get("sub_id"));
        }
    }

    @Test
    public void virtualClassroomListsTheSectionsVideosAndOpensThem() {
        VirtualClassroomActivity vc = openTile(login("sara@school.test", "sara123"), R.string.virtual_classroom);
        Spinner classes = vc.findViewById(R.id.spnStudentInVCR);
        ViewGroup videos = vc.findViewById(R.id.llVirtualClassHolder);
        // The class spinner fills asynchronously, so its count of 4 is the signal that loading is
        // done.
        waitFor(() -> classes.getCount() == 4);

        // a section without virtual classes
        choose(classes, "Grade 2-A");
        // A section without videos shows the no-records layer and leaves the holder empty.
        waitFor(() -> vc.findViewById(R.id.llNoRecordsInVCR).getVisibility() == View.VISIBLE);
        assertEquals(0, videos.getChildCount());

        choose(classes, "Grade 1-A");
        waitFor(() -> videos.getChildCount() == 3);
        choose(vc.findViewById(R.id.spnSubjectInVCR), "Mathematics");
        // Choosing a subject narrows the section's three items to the two mathematics ones.
        waitFor(() -> videos.getChildCount() == 2);
        assertEquals("Fractions (1)", text(videos.getChildAt(0), R.id.lblCaptionInVideoItem));

        // a recorded video plays in the app
        videos.getChildAt(0).findViewById(R.id.imgInItemVideos).performClick();
        // A recorded video starts an explicit intent to FullVideoViewFragment, with its URL passed
        // under the "help_id" extra.
        Intent play = shadowOf(vc).getNextStartedActivity();
        assertEquals(FullVideoViewFragment.class.getName(), play.getComponent().getClassName());
        assertEquals("https://media.school.test/virtual/fractions.mp4", play.getStringExtra("help_id"));
        // Launching that intent checks that the player is given the same URL as its video URI.
        VideoView player = launch(play).findViewById(R.id.fullViewVideo);
        waitFor(() -> shadowOf(player).getVideoURIString() != null);
        assertEquals("https://media.school.test/virtual/fractions.mp4", shadowOf(player).getVideoURIString());

        // a live session's link opens in the app that handles it
        browserHandles("https://meet.school.test/j/81234567890");
        videos.getChildAt(1).findViewById(R.id.imgInItemVideos).performClick();
        Intent live = shadowOf(vc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, live.getAction());
        assertEquals("https://meet.school.test/j/81234567890", live.getDataString());

        choose(vc.findViewById(R.id.spnSubjectInVCR), "English");
        waitFor(() -> videos.getChildCount() == 1);
        videos.getChildAt(0).findViewById(R.id.imgInItemVideos).performClick();
        // The English item's link is also started as a VIEW intent carrying its URL.
        assertEquals("https://video.school.test/watch?v=phonics1", shadowOf(vc).getNextStartedActivity().getDataString());
    }

    @Test
    public void virtualTimetableShowsTheDaysOnlinePeriods() {
        VirtualClassTimetable vt = openTile(login("sara@school.test", "sara123"), R.string.virtual_class_timetable);
        Spinner day = vt.findViewById(R.id.spnDayInVCT);
        ViewGroup periods = vt.findViewById(R.id.llVCT);

        choose(day, "Sunday");
        waitFor(() -> vt.findViewById(R.id.llDetailsInVCT).getVisibility() == View.VISIBLE);
        // Sunday has two online periods. Their times are written without spaces around the dash,
        // unlike in the class routine.
        assertEquals(2, periods.getChildCount());
        assertEquals("12:00 PM-12:40 PM", text(periods.getChildAt(0), R.id.ItemLblClassDuration));
        assertEquals("Grade 1/B", text(periods.getChildAt(0), R.id.ItemLblSubTeacher));
        assertEquals("Mathematics", text(periods.getChildAt(0), R.id.ItemLblSubjectTitle));
        assertEquals("Grade 1/A", text(periods.getChildAt(1), R.id.ItemLblSubTeacher));

        choose(day, "Friday");
        waitFor(() -> vt.findViewById(R.id.llNoRecordsInVCT).getVisibility() == View.VISIBLE);
        // On Friday the no-records layer shows and the holder of earlier periods is emptied.
        assertEquals(0, periods.getChildCount());
    }

    @Test
    public void emergencyMessageReachesTheSchool() {
        EmergencyActivity em = openTile(login("sara@school.test", "sara123"), R.string.emergency);
        EditText message = em.findViewById(R.id.edtMsgInEmergency);

        em.findViewById(R.id.btnSubmitInEmergency).performClick();
        // An empty message is reported by toast, not by an error on the field.
        assertEquals(em.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());

        message.setText("Smoke in the science lab & corridor");
        em.findViewById(R.id.btnSubmitInEmergency).performClick();
        // The row appears in the store before the task's result is handled, so backgroundDone then
        // waits for the success dialog to be posted.
        waitFor(() -> backend.store.first("emergencies", "emp_id", "1", "message", "Smoke in the science lab & corridor") != null);
        backgroundDone();
        assertEquals(em.getString(R.string.send_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A successful send clears the message field.
        assertEquals("", message.getText().toString());
    }

    @Test
    public void transportShowsTheBusAndDialsTheDriver() {
        TransportActivity tr = openTile(login("sara@school.test", "sara123"), R.string.transport);
        TextView details = tr.findViewById(R.id.lblDetailsInTransport);
        // The details are filled asynchronously, and non-empty text is the signal that loading is
        // done.
        waitFor(() -> details.getText().length() > 0);
        for (String s : new String[]{"Route 1 North", "ABC 1234", "CH-1001", "North Gate", "Main Branch", "Hassan Omari"})
            assertTrue(details.getText() + " shows " + s, details.getText().toString().contains(s));
        TextView mobile = tr.findViewById(R.id.lblDriverMobileInTransport);
        // endsWith allows for any label text placed before the number.
        assertTrue(mobile.getText().toString().endsWith("0552000001"));

        mobile.performClick();
        Intent dial = shadowOf(tr).getNextStartedActivity();
        // Tapping the number opens the dialer with a tel: URI rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0552000001", dial.getDataString());

        // a teacher who takes no bus sees no details
        signOff(tr);
        TransportActivity none = openTile(login("yusuf@school.test", "yusuf123"), R.string.transport);
        // For a teacher without a bus nothing appears to wait on, so the test waits for the
        // background task itself.
        backgroundDone();
        assertEquals("", ((TextView) none.findViewById(R.id.lblDetailsInTransport)).getText().toString());
    }
}
