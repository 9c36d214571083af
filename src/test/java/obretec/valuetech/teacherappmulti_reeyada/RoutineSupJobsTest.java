/*
 * Covers the supervisor's screens: allotting substitutes for an absent teacher's periods on a
 * date, the substitution history with pull-to-refresh and search, the virtual classroom for a
 * chosen teacher, one-by-one approval of transfer certificates, and help videos. A shared
 * next-Sunday date is used for every allotment, and an @After hook deletes all substitutions on
 * that date so that one test's rows never reach another. Private helpers drive the date picker,
 * find the showing alert and run the assign dialog. Helpers from RoutineJobsTest choose spinner
 * items, count local rows and wait for AsyncTask work.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import obretec.valuetech.teacherappmulti_reeyada.supervisor.FullVideoViewActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.SubstitutionHistoryFragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.SubstitutionSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TCActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TutorialActivitySup;

import static obretec.valuetech.teacherappmulti_reeyada.RoutineJobsTest.backgroundDone;
import static obretec.valuetech.teacherappmulti_reeyada.RoutineJobsTest.browserHandles;
import static obretec.valuetech.teacherappmulti_reeyada.RoutineJobsTest.choose;
import static obretec.valuetech.teacherappmulti_reeyada.RoutineJobsTest.rows;
import static obretec.valuetech.teacherappmulti_reeyada.RoutineJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The supervisor's substitutions, virtual classroom, transfer certificates and help videos. */
public class RoutineSupJobsTest extends AppTestBase {
    /**
     * This is always a future Sunday, since next skips today, and the tests and the cleanup hook
     * all use this same date.
     */
    private final LocalDate sunday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SUNDAY));

    @After
    public void removeSundaySubstitutions() {
        // This removes every row on that date, both the ones allotted by tests and the ones
        // inserted directly as fixtures.
        backend.store.delete("substitutions", "date", sunday.toString());
    }

    /** The allot tab with Sara chosen as the absent teacher and her routine loaded. */
    private SubstitutionSup allotForSara() {
        SubstitutionSup sup = openTile(login("omar@school.test", "omar123"), R.string.substitution_sup);
        Spinner teachers = sup.findViewById(R.id.spnSelectTeacher);
        // The teacher spinner fills asynchronously, and a count of 5 marks it as loaded.
        waitFor(() -> teachers.getCount() == 5);
        choose(teachers, "1 - Sara Adams");
        // Choosing the teacher starts a sync of her routine, and 15 local rows for teacher 1 mean
        // it has finished before a date is picked.
        waitFor(() -> rows(sup, "SELECT * FROM classRoutine WHERE Teacher_Id='1'") == 15);
        return sup;
    }

    private static void pickDate(Activity a, LocalDate date) {
        a.findViewById(R.id.selectDateBtn).performClick();
        // The dialog is shown asynchronously, so the test waits until the latest dialog is a
        // DatePickerDialog that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so March (3) is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This lets the date listener's pending work run before the caller continues.
        waitFor(() -> true);
    }

    private static AlertDialog latestAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so loading spinners and dismissed dialogs are
        // returned as null, which makes callers wait for a real showing alert.
        return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
    }

    /** Taps a period's allot button, picks the free teacher shown as {@code teacher} and assigns. */
    private static void assign(View card, String teacher) {
        card.findViewById(R.id.allotBtn).performClick();
        // The radio group is filled after the free teachers are fetched, so the wait covers both
        // the dialog and its contents.
        waitFor(() -> latestAlert() != null && latestAlert().findViewById(R.id.radio_group) != null);
        RadioGroup free = latestAlert().findViewById(R.id.radio_group);
        // Exactly one free teacher is expected, and the label has the form id-name, as in "5-Mona
        // Grey".
        assertEquals(1, free.getChildCount());
        RadioButton only = (RadioButton) free.getChildAt(0);
        assertEquals(teacher, only.getText().toString());
        only.performClick();
        latestAlert().findViewById(R.id.assignButton).performClick();
        String assigned = card.getContext().getString(R.string.teacher_assigned);
        waitFor(() -> assigned.equals(ShadowToast.getTextOfLatestToast()));
        // After the toast, backgroundDone waits for the tasks queued by the assignment. The toast
        // reset then stops the next wait from matching this toast.
        backgroundDone();
        ShadowToast.reset();
    }

    private static int cardColor(View card) {
        // The card's default background colour tells covered periods from open ones.
        return ((CardView) card.findViewById(R.id.Teacher_card_view)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void allotSubstitutesAndFindThemInTheHistory() throws Exception {
        SubstitutionSup sup = allotForSara();
        pickDate(sup, sunday);
        // The periods are split between two columns in alternating order: the first and third go
        // left and the second goes right.
        sup.findViewById(R.id.submitBtn).performClick();
        ViewGroup left = sup.findViewById(R.id.LeftContentLayer), right = sup.findViewById(R.id.RightContentLayer);
        assertEquals(2, left.getChildCount());
        assertEquals(1, right.getChildCount());
        assertEquals("Grade 1-A", text(left.getChildAt(0), R.id.classsectionTv));
        assertEquals("08:00AM-08:45AM", text(left.getChildAt(0), R.id.timeTv));
        assertEquals("Grade 1-B", text(right.getChildAt(0), R.id.classsectionTv));
        assertEquals("Grade 2-A", text(left.getChildAt(1), R.id.classsectionTv));

        assign(left.getChildAt(0), "5-Mona Grey");
        assign(right.getChildAt(0), "4-Yusuf Ali");
        // The stored row keeps the absent teacher as teacher_id and the supervisor's id as
        // assigned_by.
        Map<String, String> first = backend.store.first("substitutions", "date", sunday.toString(), "class_routine_id", "1");
        assertEquals("5", first.get("new_teacher_id"));
        assertEquals("1", first.get("teacher_id"));
        assertEquals("2", first.get("assigned_by"));
        assertEquals("4", backend.store.first("substitutions", "date", sunday.toString(), "class_routine_id", "5").get("new_teacher_id"));

        // covered periods change colour and are not allotted twice
        assertEquals(sup.getColor(R.color.tc), cardColor(left.getChildAt(0)));
        assertEquals(sup.getColor(R.color.tc), cardColor(right.getChildAt(0)));
        assertEquals(sup.getColor(R.color.white), cardColor(left.getChildAt(1)));
        // Tapping allot again on a covered period only shows a toast, with no dialog and no new
        // row.
        left.getChildAt(0).findViewById(R.id.allotBtn).performClick();
        assertEquals(sup.getString(R.string.teacher_already_assigned), ShadowToast.getTextOfLatestToast());

        // the history tab shows them after a pull, newest first, and searches by the absent teacher
        View history = RoutineJobsTest.fragment(sup, SubstitutionHistoryFragmentSup.class).getView();
        ViewGroup cards = history.findViewById(R.id.containerlayer);
        // SwipeRefreshLayout keeps its listener in the private field mListener, so it is read by
        // reflection and called directly instead of simulating a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(history.findViewById(R.id.pullToRefresh))).onRefresh();
        // Four cards are two seeded entries plus the two just assigned.
        waitFor(() -> cards.getChildCount() == 4);
        View newest = cards.getChildAt(0);
        assertEquals(sunday.toString(), text(newest, R.id.datetextv));
        assertEquals("Sunday", text(newest, R.id.daytextv));
        // The second assignment made is the first card.
        assertEquals("08:50AM-09:35AM", text(newest, R.id.timetextv));
        assertEquals("Sara Adams", text(newest, R.id.tnametv));
        assertEquals("Yusuf Ali", text(newest, R.id.tatv));
        assertEquals(sup.getString(R.string.teacher_assigned), text(newest, R.id.stattv));

        ((EditText) history.findViewById(R.id.seachteachersub)).setText("lina");
        assertEquals(1, cards.getChildCount());
        assertEquals("Lina Brown", text(cards.getChildAt(0), R.id.tnametv));
        ((EditText) history.findViewById(R.id.seachteachersub)).setText("nobody");
        // A search with no match shows the no-records layer.
        assertEquals(View.VISIBLE, history.findViewById(R.id.llNoRecordsInSustitutionHistorySup).getVisibility());
    }

    @Test
    public void historyGoneWhileItLoadsEndsQuietly() {
        // The history call is held before the screen opens, so the fragment is still loading when
        // leaveWhileLoading runs.
        CountDownLatch held = hold("ClassRoutine_api/substitutionHistory");
        SubstitutionSup sup = openTile(login("omar@school.test", "omar123"), R.string.substitution_sup);
        leaveWhileLoading(RoutineJobsTest.fragment(sup, SubstitutionHistoryFragmentSup.class), held);
    }

    @Test
    public void allotNeedsAWorkingDateAndAFreeTeacher() {
        // Mona, the only teacher free at 08:00 on Sundays, already covers Lina's 08:00 period
        backend.store.insert("substitutions", Map.of("sub_id", "", "teacher_id", "3", "date", sunday.toString(), "day", "sunday",
                "class_routine_id", "4", "new_teacher_id", "5", "assigned_by", "2", "status", "1"));
        SubstitutionSup sup = allotForSara();
        Button date = sup.findViewById(R.id.selectDateBtn);
        ViewGroup left = sup.findViewById(R.id.LeftContentLayer);

        sup.findViewById(R.id.submitBtn).performClick();
        // Submitting without a date sets an error on the date button and lays out no periods.
        assertEquals(sup.getString(R.string.select_date), date.getError().toString());
        assertEquals(0, left.getChildCount());

        pickDate(sup, LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.FRIDAY)));
        // A Friday brings the non-working-day alert, and the button keeps its placeholder text, so
        // the date was not taken.
        assertEquals(sup.getString(R.string.non_working_day), shadowOf(latestAlert()).getMessage().toString());
        assertEquals(sup.getString(R.string.select_date), date.getText().toString());

        pickDate(sup, sunday);
        sup.findViewById(R.id.submitBtn).performClick();
        left.getChildAt(0).findViewById(R.id.allotBtn).performClick();
        // The only free teacher is already busy, so the no-teacher toast shows and the store still
        // holds just the fixture row.
        waitFor(() -> sup.getString(R.string.no_teacher).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.store.select("substitutions", "date", sunday.toString()).size());
    }

    @Test
    public void supervisorsVirtualClassroomShowsTheChosenTeachersSection() {
        VirtualClassroomSupActivity vc = openTile(login("omar@school.test", "omar123"), R.string.virtual_classroom_sup);
        Spinner teachers = vc.findViewById(R.id.spnTeacherInVCR), classes = vc.findViewById(R.id.spnStudentInVCR);
        ViewGroup videos = vc.findViewById(R.id.llVirtualClassHolder);
        waitFor(() -> teachers.getCount() == 5);
        choose(teachers, "Sara Adams");
        // The class spinner refills only after a teacher is chosen, and a count of 4 marks it as
        // loaded.
        waitFor(() -> classes.getCount() == 4);

        choose(classes, "Grade 1-B");
        // Sections hold different numbers of items: one for Grade 1-B and three for Grade 1-A.
        waitFor(() -> videos.getChildCount() == 1);
        assertEquals("Shapes (1)", text(videos.getChildAt(0), R.id.lblCaptionInVideoItem));
        choose(classes, "Grade 1-A");
        waitFor(() -> videos.getChildCount() == 3);

        browserHandles("https://meet.school.test/j/81234567890");
        videos.getChildAt(1).findViewById(R.id.imgInItemVideos).performClick();
        Intent live = shadowOf(vc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, live.getAction());
        assertEquals("https://meet.school.test/j/81234567890", live.getDataString());
    }

    @Test
    public void transferCertificatesAreApprovedOneByOne() {
        // The finally block resets every tc_requests row to status "1" with blank approval fields,
        // because approvals change the store that other tests share.
        try {
            TCActivitySup tc = openTile(login("omar@school.test", "omar123"), R.string.transfer_certificates);
            RecyclerView list = tc.findViewById(R.id.recycler_tc);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
            // A RecyclerView creates view holders only after measure and layout, and the tall
            // bounds let both items be bound.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            View first = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Ali Salem", text(first, R.id.student_name_tc_value));
            assertEquals("Grade 1/A", text(first, R.id.classsection_value));
            assertEquals("Tariq Salem", text(first, R.id.parentname_value));
            assertEquals("0551000005", text(first, R.id.contact1_value));
            assertEquals("Family moving to another city", text(first, R.id.reason_value));

            first.findViewById(R.id.approveClick).performClick();
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals(tc.getString(R.string.approvedTc), ShadowToast.getTextOfLatestToast());
            // An approval sets status "2" and stores the supervisor's id as approved_by, while the
            // other request stays at "1".
            assertEquals("2", backend.store.first("tc_requests", "tc_id", "1").get("status"));
            assertEquals("2", backend.store.first("tc_requests", "tc_id", "1").get("approved_by"));
            assertEquals("1", backend.store.first("tc_requests", "tc_id", "2").get("status"));

            // After the removal the list is laid out again, so that the remaining item's holder
            // exists at position 0.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            View last = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Sami Salem", text(last, R.id.student_name_tc_value));
            last.findViewById(R.id.approveClick).performClick();
            // Approving the last request brings a no-records alert, and its OK button starts
            // MainActivity.
            waitFor(() -> latestAlert() != null);
            assertEquals(tc.getString(R.string.no_tc_records), shadowOf(latestAlert()).getMessage().toString());
            assertEquals("2", backend.store.first("tc_requests", "tc_id", "2").get("status"));
            latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(MainActivity.class.getName(), nextStarted(tc).getComponent().getClassName());
        } finally {
            backend.store.update("tc_requests", Map.of("status", "1", "approved_by", "", "approved_on", ""));
        }
    }

    @Test
    public void helpVideosAreListedInTheChosenLanguageAndPlayed() {
        TutorialActivitySup help = openTile(login("omar@school.test", "omar123"), R.string.help_videos);
        // The card holder may be added after loading, so the wait checks that it exists before
        // counting its children.
        waitFor(() -> help.findViewById(R.id.holderlayer) != null && ((ViewGroup) help.findViewById(R.id.holderlayer)).getChildCount() > 0);
        ViewGroup cards = help.findViewById(R.id.holderlayer);
        assertEquals(2, cards.getChildCount());
        assertEquals("Allotting a substitute", text(cards.getChildAt(0), R.id.videoTitleTv));
        assertEquals("Approving transfer certificates", text(cards.getChildAt(1), R.id.videoTitleTv));

        cards.getChildAt(1).findViewById(R.id.playimg).performClick();
        Intent play = shadowOf(help).getNextStartedActivity();
        assertEquals(FullVideoViewActivitySup.class.getName(), play.getComponent().getClassName());
        // The player gets only the help id, not the URL, and must resolve the URL itself. The
        // expected file is the English one.
        assertEquals("2", play.getStringExtra("help_id"));
        FullVideoViewActivitySup player = launch(play);
        VideoView video = player.findViewById(R.id.fullViewVideo);
        waitFor(() -> shadowOf(video).getVideoURIString() != null);
        assertEquals("https://media.school.test/help/tc-en.mp4", shadowOf(video).getVideoURIString());
    }
}
