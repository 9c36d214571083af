/*
 * Drives the teacher's teaching-plan screen end to end against the stub backend, and reads the
 * backend's store to check what the screen sent. Each test logs in, opens the tile and moves to
 * one pager page through tab, which waits until that page's fragment is attached and visible.
 * Actions on the pending page replace fragments in a shared container, so child and rows poll
 * until the expected fragment and row count appear and no dialog is showing. The plan and request
 * tables are rebuilt from the seed file before every test, because tests combine, delete and
 * update their rows.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import schoolbackend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teaching plan, the teacher's side: time table, pending plans (combine, extra class, requests), progress. */
public class TeachPlanJobsTest extends AppTestBase {

    /** Every test starts from the seeded plans and requests, whatever an earlier test posted. */
    @Before
    public void seedPlans() throws IOException {
        // Only these two tables are rebuilt; any other table keeps what earlier tests wrote to it.
        Store seed = Store.load(Path.of("stubs/backend/seed.tsv"));
        for (String t : new String[]{"tp_plans", "tp_extra_class_requests"}) {
            // Emptying the table first matters: inserting alone would leave rows earlier tests
            // changed or added next to fresh seed rows, and plans deleted by a combine would not
            // come back.
            backend.store.delete(t);
            for (Map<String, String> row : seed.rows(t)) backend.store.insert(t, row);
        }
    }

    private static TeachPlanActitvity open() {
        // Logs in as the seeded teacher whose plans the assertions count, and opens the tile found
        // by its label string.
        return openTile(login("sara@school.test", "sara123"), R.string.teach_plan);
    }

    /** The pager's page at pos, once its view is in the pager and shown, as the user sees it. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(TeachPlanActitvity a, int pos) {
        ViewPager pager = a.findViewById(R.id.VpagerInTeachPlan);
        // Setting the page first lets the pager create that page's fragment if it does not exist
        // yet.
        pager.setCurrentItem(pos);
        Fragment[] f = new Fragment[1];
        // The tag is the one FragmentPagerAdapter gives its pages, built from the pager's id and
        // the position; a fragment found this way may still have no view, hence the second check.
        waitFor(() -> (f[0] = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.VpagerInTeachPlan + ":" + pos)) != null
                && f[0].getView() != null);
        layout(a);
        // Fails when a page's view is no longer a child of the pager or is hidden, so a page
        // pushed out of the pager by another screen is caught here.
        assertTrue("page " + pos + " not shown", f[0].getView().getParent() == pager && f[0].getView().isShown());
        return (T) f[0];
    }

    /** The fragment a manager holds in the pending list's container, once its view is there. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(FragmentManager fm, Class<T> type) {
        Fragment[] f = new Fragment[1];
        // Polls until the container holds a fragment of the wanted class with a view, so a replace
        // still in progress, with the old fragment still there, is not taken as the result.
        waitFor(() -> type.isInstance(f[0] = fm.findFragmentById(R.id.scTeachPlanDetailsInTpPending)) && f[0].getView() != null);
        return (T) f[0];
    }

    private static LinearLayout rows(Fragment f, int id, int n) {
        LinearLayout l = f.getView().findViewById(id);
        try {
            // The count alone is not enough: a list can reach it while a progress dialog still
            // shows and may rebuild it, so the latest dialog must also be hidden.
            waitFor(() -> l.getChildCount() == n && !ShadowDialog.getLatestDialog().isShowing());
        } catch (AssertionError e) {
            // Swaps the timeout error for the expected and shown row counts, which tells which
            // list went wrong.
            throw new AssertionError(n + " rows expected, " + l.getChildCount() + " shown");
        }
        return l;
    }


    private Map<String, String> plan(String progressId) {
        // Returns null once the plan is gone, as after a successful combine.
        return backend.store.first("tp_plans", "progress_id", progressId);
    }

    /** Lays the screen out, as a frame would: spinners then report their selection. */
    private static void layout(TeachPlanActitvity a) {
        View root = a.getWindow().getDecorView();
        // Nothing draws frames under the test, so the decor view is measured and laid out by hand
        // at a fixed 1000 by 2000 exact size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 2000);
        waitFor(() -> true);
    }

    /** Taps "completed" on a card, sets the pages reached (or the status, for a plan without pages), the remarks, and submits. */
    private static void mark(LinearLayout cards, int i, int step, String remarks) {
        // Cards are indexed in shown order, which the tests match to progress ids.
        View card = cards.getChildAt(i);
        Button btn = card.findViewById(R.id.btnCompletedInTpTeacherTime);
        // The first click opens the card's status, page and remark fields; the second click, after
        // they are filled, submits.
        btn.performClick();
        Spinner status = card.findViewById(R.id.spnSelectStatusInTpTeacherTime);
        // A visible status spinner marks a plan without pages, so step is a spinner index;
        // otherwise it is the seek bar progress, the pages read past the first. For pages 11-20,
        // step 5 gives 11-16.
        if (status.getVisibility() == View.VISIBLE) status.setSelection(step);
        else ((SeekBar) card.findViewById(R.id.sbPageSeekbarInTpTeacherTime)).setProgress(step);
        ((EditText) card.findViewById(R.id.edtCommentInTpTeacherTime)).setText(remarks);
        // Clearing toasts here lets callers wait for a toast count above zero, or for the latest
        // toast's text, and know it came from this submit.
        ShadowToast.reset();
        btn.performClick();
    }

    @Test
    public void timeTableShowsEachPeriodsPlanAndMarksOneCompleted() {
        TeachPlanActitvity a = open();
        TeachPlanTeacherTimeTableFragment tt = tab(a, 0);
        // Four days on the time table, one row per day with plans.
        LinearLayout dates = rows(tt, R.id.llDatesInTPTeacher, 4);
        // 29 Oct has every plan done
        assertEquals(a.getColor(R.color.tp_green), ((TextView) dates.getChildAt(0).findViewById(R.id.tp_DateInItem)).getCurrentTextColor());
        // A day that still has an open plan keeps the plain text colour.
        assertEquals(a.getColor(R.color.textColor), ((TextView) dates.getChildAt(1).findViewById(R.id.tp_DateInItem)).getCurrentTextColor());

        // Tapping a day loads that day's period cards and switches its row to the selected look,
        // showing the day number.
        dates.getChildAt(1).findViewById(R.id.llNormalTp).performClick();
        LinearLayout cards = rows(tt, R.id.llTpProgressHolderInTPTeacher, 3);
        assertEquals(View.VISIBLE, dates.getChildAt(1).findViewById(R.id.llSelectedTp).getVisibility());
        assertEquals("01", text(dates.getChildAt(1), R.id.tp_selected_DateInItem));
        View first = cards.getChildAt(0);
        assertEquals("Numbers to 20", text(first, R.id.lblChapterInTpTeacherTime));
        assertEquals("Count to 20", text(first, R.id.lblLearningObjInTpTeacherTime));
        assertEquals("08:00 AM - 08:45 AM", text(first, R.id.lblClassTimeInTpTeacherTime));
        // This card's plan is already completed in the seed, so it offers no completed button.
        assertEquals(View.GONE, first.findViewById(R.id.btnCompletedInTpTeacherTime).getVisibility());
        assertEquals("B", text(cards.getChildAt(1), R.id.lblSectionInTpTeacherTime));
        assertEquals("Place value", text(cards.getChildAt(2), R.id.lblChapterInTpTeacherTime));

        // no remarks: nothing goes out
        mark(cards, 1, 4, "");
        // Empty remarks stop the submit inside the form: the field gets an error, no progress
        // dialog opens and the plan keeps status 1.
        assertNotNull(((EditText) cards.getChildAt(1).findViewById(R.id.edtCommentInTpTeacherTime)).getError());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", plan("2").get("status"));

        ((EditText) cards.getChildAt(1).findViewById(R.id.edtCommentInTpTeacherTime)).setText("All pages read");
        // The card is still open from mark, so a single click submits.
        cards.getChildAt(1).findViewById(R.id.btnCompletedInTpTeacherTime).performClick();
        waitFor(() -> a.getString(R.string.updateed_success).equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        // Step 4 from page 6 reaches the plan's last page, 6+4 = 10, so the status becomes 2 and
        // the completed pages 6-10.
        assertEquals("2", plan("2").get("status"));
        assertEquals("All pages read", plan("2").get("remarks"));
        assertEquals("6-10", plan("2").get("completed_pages"));
        // A completed card hides its button, like the one already done in the seed.
        assertEquals(View.GONE, cards.getChildAt(1).findViewById(R.id.btnCompletedInTpTeacherTime).getVisibility());

        // a remark with "&" is stored whole
        mark(rows(tt, R.id.llTpProgressHolderInTPTeacher, 3), 2, 4, "Read 6 & 7");
        waitFor(() -> a.getString(R.string.updateed_success).equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Read 6 & 7", plan("3").get("remarks"));
    }

    @Test
    public void statusComesFromThePageReachedOrTheChosenStatus() {
        TeachPlanActitvity a = open();
        TeachPlanTeacherTimeTableFragment tt = tab(a, 0);
        // The third day, whose three plans are checked below.
        rows(tt, R.id.llDatesInTPTeacher, 4).getChildAt(2).findViewById(R.id.llNormalTp).performClick();
        LinearLayout cards = rows(tt, R.id.llTpProgressHolderInTPTeacher, 3);
        // pages 11-20: staying on 11 leaves it pending, 16 is part done; the third plan has no pages: "partial"
        String[][] cases = {{"0", "0", "4", "1", "11-11"}, {"1", "5", "5", "3", "11-16"}, {"2", "2", "6", "3", "null"}};
        for (String[] c : cases) {
            mark(cards, Integer.parseInt(c[0]), Integer.parseInt(c[1]), "Remark " + c[0]);
            // A toast count above zero works as a signal because mark reset the toasts just before
            // this submit.
            waitFor(() -> ShadowToast.shownToastCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
            Map<String, String> p = plan(c[2]);
            // Joining the three fields into one string makes a failing case show all of them at
            // once.
            assertEquals(c[3] + " " + c[4] + " Remark " + c[0], p.get("status") + " " + p.get("completed_pages") + " " + p.get("remarks"));
        }
    }

    @Test
    public void pendingPlansCombineRequestAnExtraClassAndListTheRequests() {
        TeachPlanActitvity a = open();
        TeachPlanPendingListFragment list = tab(a, 1);
        // Eight pending plans come from the seed, the oldest first.
        LinearLayout items = rows(list, R.id.llTpProgressHolder, 8);
        assertEquals("Numbers to 20", text(items.getChildAt(0), R.id.lblChapterInTPPendingItem));
        assertEquals("2026-11-01", text(items.getChildAt(0), R.id.lblDateInTPPendingItem));
        // The page label is the localized page word followed by the plan's range.
        assertEquals(a.getString(R.string.page) + " 6-10", text(items.getChildAt(0), R.id.lblPageNumberInTPPendingItem));

        // combine 1 Nov's plan of 1B into 2 Nov's
        items.getChildAt(0).findViewById(R.id.btnCombineForInTPPendingItem).performClick();
        // The combine screen opens in the list fragment's own child manager, in the shared
        // container id.
        TeachPlanCombineFragment combine = child(list.getChildFragmentManager(), TeachPlanCombineFragment.class);
        // Two later plans are offered as targets; the second is the same section's next one.
        LinearLayout next = rows(combine, R.id.llTpProgressHolder, 2);
        View into = next.getChildAt(1);
        assertEquals("B", text(into, R.id.lblSectionInTPCombineItem));
        assertEquals("Numbers to 20", text(into, R.id.lblChapterInTPCombineItem));
        assertEquals("Addition", text(into, R.id.lblNewChapterInTPCombineItem));
        into.findViewById(R.id.btnSubmitInTPCombineItem).performClick();
        // After the combine, the activity's own manager puts a new list fragment in the container,
        // so the old one cannot be reused.
        TeachPlanPendingListFragment list2 = child(a.getSupportFragmentManager(), TeachPlanPendingListFragment.class);
        items = rows(list2, R.id.llTpProgressHolder, 7);
        // Plan 2 is removed and its pages move into plan 5, which now spans 6-20, and the list
        // drops from eight items to seven.
        assertNull(plan("2"));
        assertEquals("6-20", plan("5").get("page_no"));
        // The merged plan's chapter line shows the old chapter and then the new one.
        assertTrue(text(items.getChildAt(2), R.id.lblChapterInTPPendingItem).matches("Numbers to 20.*Addition"));

        // ask for two extra classes for 2A's place value
        items.getChildAt(0).findViewById(R.id.btnRequestForInTPPendingItem).performClick();
        TeachPlanExtraClassRequestFragment request = child(list2.getChildFragmentManager(), TeachPlanExtraClassRequestFragment.class);
        View card = rows(request, R.id.llTpProgressHolder, 1).getChildAt(0);
        assertEquals("Place value", text(card, R.id.lblChapterInTPExtraItem));
        ((Spinner) card.findViewById(R.id.spnExtraClassNeeded)).setSelection(1);
        card.findViewById(R.id.btnSubmitInTPExtraItem).performClick();
        // Submitting replaces the request screen with a new list; waiting for a fragment other
        // than list2 keeps the old list from being read.
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.scTeachPlanDetailsInTpPending) != list2);
        TeachPlanPendingListFragment list3 = child(a.getSupportFragmentManager(), TeachPlanPendingListFragment.class);
        Map<String, String> asked = backend.store.first("tp_extra_class_requests", "progress_id", "3", "status", "1");
        // Joined in order: teacher, subject, class, section, classes required and ac_id, each as
        // the store keeps it.
        assertEquals("1 4 2 3 2 2", String.join(" ", asked.get("teacher_id"), asked.get("subject_id"), asked.get("class_id"),
                asked.get("section_id"), asked.get("class_required"), asked.get("ac_id")));

        // the history: the granted request with its class, then the new one
        rows(list3, R.id.llTpProgressHolder, 7);
        list3.getView().findViewById(R.id.btnHistoryInTpPending).performClick();
        TeachPlanExtraClassStatusFragment history = child(list3.getChildFragmentManager(), TeachPlanExtraClassStatusFragment.class);
        LinearLayout requests = rows(history, R.id.llTpProgressHolder, 2);
        // A granted request shows its approved date and period, ending in a newline.
        assertEquals("2026-11-04 (11:00 AM - 11:45 AM)\n", text(requests.getChildAt(0), R.id.lblApprovedDateInTpExtraStatusItem));
        // Only the granted request shows the status image; the new one, still at status 1, hides
        // it.
        assertEquals(View.VISIBLE, requests.getChildAt(0).findViewById(R.id.imgStatusInTpExtraStatusItem).getVisibility());
        assertEquals("Place value", text(requests.getChildAt(1), R.id.lblChapterInTpExtraStatusItem));
        assertEquals(View.GONE, requests.getChildAt(1).findViewById(R.id.imgStatusInTpExtraStatusItem).getVisibility());

        history.getView().findViewById(R.id.btnBackInTpPending).performClick();
        // Going back from the history puts the list in the history fragment's child manager.
        TeachPlanPendingListFragment list4 = child(history.getChildFragmentManager(), TeachPlanPendingListFragment.class);

        // combine 2A's place value (pages 5-12, both requests) into 2 Nov's rounding, which has no pages
        rows(list4, R.id.llTpProgressHolder, 7).getChildAt(0).findViewById(R.id.btnCombineForInTPPendingItem).performClick();
        combine = child(list4.getChildFragmentManager(), TeachPlanCombineFragment.class);
        rows(combine, R.id.llTpProgressHolder, 1).getChildAt(0).findViewById(R.id.btnSubmitInTPCombineItem).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.scTeachPlanDetailsInTpPending) != list3);
        TeachPlanPendingListFragment list5 = child(a.getSupportFragmentManager(), TeachPlanPendingListFragment.class);
        items = rows(list5, R.id.llTpProgressHolder, 6);
        // The merged plan keeps the pages 5-12 of the plan that had them, since the target had
        // none.
        assertEquals(a.getString(R.string.page) + " 5-12", text(items.getChildAt(2), R.id.lblPageNumberInTPPendingItem));
        list5.getView().findViewById(R.id.btnHistoryInTpPending).performClick();
        requests = rows(child(list5.getChildFragmentManager(), TeachPlanExtraClassStatusFragment.class), R.id.llTpProgressHolder, 2);
        // Both requests tied to the merged plan now carry the two chapter names joined with no
        // separator.
        for (int i = 0; i < 2; i++)
            assertEquals("Place valueRounding", text(requests.getChildAt(i), R.id.lblChapterInTpExtraStatusItem));
    }

    @Test
    public void refusedCombineAlertsAndEachChildsBackReturnsToTheList() {
        TeachPlanActitvity a = open();
        TeachPlanPendingListFragment list = tab(a, 1);
        rows(list, R.id.llTpProgressHolder, 8).getChildAt(0).findViewById(R.id.btnCombineForInTPPendingItem).performClick();
        TeachPlanCombineFragment combine = child(list.getChildFragmentManager(), TeachPlanCombineFragment.class);
        LinearLayout next = rows(combine, R.id.llTpProgressHolder, 2);
        // Deleting the target after the screen listed it makes the server refuse the combine.
        backend.store.delete("tp_plans", "progress_id", "5");
        next.getChildAt(1).findViewById(R.id.btnSubmitInTPCombineItem).performClick();
        waitFor(() -> a.getString(R.string.went_wrong).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The refused combine leaves plan 2 with its own pages.
        assertEquals("6-10", plan("2").get("page_no"));

        combine.getView().findViewById(R.id.btnBackInTpPending).performClick();
        // Back from the combine screen puts the list in the combine fragment's child manager.
        TeachPlanPendingListFragment back = child(combine.getChildFragmentManager(), TeachPlanPendingListFragment.class);
        // Seven items, not eight, because plan 5 was deleted from the store above.
        LinearLayout items = rows(back, R.id.llTpProgressHolder, 7);
        items.getChildAt(0).findViewById(R.id.btnRequestForInTPPendingItem).performClick();
        TeachPlanExtraClassRequestFragment request = child(back.getChildFragmentManager(), TeachPlanExtraClassRequestFragment.class);
        // Back from the request screen also returns a list, checked by its row count.
        request.getView().findViewById(R.id.btnBackInTpPending).performClick();
        rows(child(request.getChildFragmentManager(), TeachPlanPendingListFragment.class), R.id.llTpProgressHolder, 7);
    }

    /** The values a pie chart writes on its slices, slice by slice. */
    private static List<String> slices(PieChart chart) {
        // Collects every string the chart draws, in draw order; the assertions expect these to be
        // the slice values only.
        List<String> drawn = new ArrayList<>();
        // An unmeasured view has zero size, so a fixed 400 by 400 area is given before drawing.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 400);
        // A Canvas with no bitmap and with drawText overridden: nothing is rendered and each text
        // call is only recorded.
        chart.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        return drawn;
    }

    @Test
    public void progressOfAWeekAsChartAndAsListByClass() {
        TeachPlanActitvity a = open();
        TeachPlanReportFragment report = tab(a, 2);
        Spinner term = report.getView().findViewById(R.id.spnSelectTermInTpReport);
        Spinner classes = report.getView().findViewById(R.id.spnSelectClassInTpReport);
        // The report is ready once the term spinner has three entries and the class spinner four.
        waitFor(() -> term.getAdapter() != null && term.getAdapter().getCount() == 3 && classes.getAdapter().getCount() == 4);
        layout(a);

        // no term yet: no date picker
        TextView week = report.getView().findViewById(R.id.btnSelectWeekInTpReport);
        // With no term chosen the week button opens no date picker and marks the term spinner with
        // an error instead.
        week.performClick();
        waitFor(() -> true);
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        assertNotNull(((TextView) term.getSelectedView()).getError());

        term.setSelection(1);
        layout(a);
        week.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 10 is November and this picks 3 Nov 2026.
        picker.updateDate(2026, 10, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());

        // chart first: one card per subject, slices completed, delayed, remaining
        report.getView().findViewById(R.id.imgGraphInTpReport).performClick();
        LinearLayout cards = rows(report, R.id.llTpProgressHolderInReport, 2);
        assertEquals("Omar Khan", text(cards.getChildAt(0), R.id.lblAssignedByInTPProgress2Item));
        // The first card's slices read 1 completed, 4 delayed and 1 remaining; the second card has
        // a single slice of 3.
        assertEquals(List.of("1", "4", "1"), slices(cards.getChildAt(0).findViewById(R.id.piechart)));
        // Completed days follow the label on a new line as day and short month.
        assertEquals(a.getString(R.string.completed) + "\n01 Nov", text(cards.getChildAt(0), R.id.lblCompletedInTPProgress2Item));
        assertEquals(List.of("3"), slices(cards.getChildAt(1).findViewById(R.id.piechart)));

        // then the list of the week's nine plans, and those of 1B
        report.getView().findViewById(R.id.imgGraphInTpReport).performClick();
        // Nine plans in that week across all classes.
        LinearLayout list = rows(report, R.id.llTpProgressHolderInReport, 9);
        assertEquals(a.getString(R.string.completed), text(list.getChildAt(0), R.id.lblStatusInTPProgress1Item));
        assertEquals(a.getString(R.string.pending), text(list.getChildAt(1), R.id.lblStatusInTPProgress1Item));
        // Index 2 narrows the list to three plans, all in section B.
        classes.setSelection(2);
        layout(a);
        list = rows(report, R.id.llTpProgressHolderInReport, 3);
        for (int i = 0; i < 3; i++) assertEquals("B", text(list.getChildAt(i), R.id.lblSectionInTPProgress1Item));
        // 3 Nov's plan, half done, is remaining
        assertEquals(a.getString(R.string.remaining), text(list.getChildAt(2), R.id.lblStatusInTPProgress1Item));
    }
}
