/*
 * Drives the supervisor's teaching-plan activity across its four pager pages against the stub
 * backend, checking what the screens show and the rows the server wrote to its store. Each test
 * logs in as the seeded supervisor, opens the tile at one page and finds fragments by class
 * anywhere in the fragment tree, because the grant, create and history screens replace the request
 * list inside nested child managers. The helpers poll instead of sleeping: select waits for the
 * item and for no progress dialog, waitRow waits for a row matching pairs of view id and text, and
 * backOnList checks that a screen came back to the request list while the pager kept its pages.
 * Some tests hold one backend call with a latch to check screens that close, or wait, while it is
 * pending.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeachPlanAssignSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeachPlanClassSwapFragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeachPlanCreateExtraClassForSubjectFragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeachPlanCreateExtraClassFragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeachPlanSupervisorActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeachPlanSupervisorPendingListFragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeachPlanSupervisorReportFragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeachPlanSupervisorTimeTableFragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeachPlanVerifyActivitySup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The supervisor's teaching plan (tile "Teachplan -Sup"): the timetable, the teachers' extra-class
 * requests and the periods granted for them, the progress report, and plan generation, reminders
 * and approval in the fourth tab.
 */
public class TeachPlanSupJobsTest extends AppTestBase {

    /**
     * Sets the pager page directly; fragment then waits for that page's fragment and its view.
     */
    private static TeachPlanSupervisorActivitySup openTeachPlan(int tab) {
        TeachPlanSupervisorActivitySup a = openTile(login("omar@school.test", "omar123"), R.string.teach_plan_sup);
        ((ViewPager) a.findViewById(R.id.teachplan_Vpager)).setCurrentItem(tab);
        return a;
    }

    /** The shown fragment of that class somewhere under the activity. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(TeachPlanSupervisorActivitySup a, Class<T> c) {
        Fragment[] found = new Fragment[1];
        // Polls because the pager and the nested screens attach fragments later; a fragment found
        // without a view is not usable yet.
        waitFor(() -> (found[0] = find(a.getSupportFragmentManager(), c)) != null && found[0].getView() != null);
        return (T) found[0];
    }

    private static Fragment find(FragmentManager fm, Class<?> c) {
        // Depth first: each fragment is tested before its children, so a parent of the wanted
        // class wins over a nested one, and the first match in manager order is returned.
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) return f;
            Fragment inner = find(f.getChildFragmentManager(), c);
            if (inner != null) return inner;
        }
        return null;
    }

    private static void select(Spinner sp, String text) {
        List<String> items = new ArrayList<>();
        // a user can pick only once no progress dialog covers the screen: till then a tab beside
        // may still be refilling a table this one reads (the report tab's semesters)
        waitFor(() -> {
            items.clear();
            // Items are compared through String.valueOf, so the text must equal what the adapter's
            // items print as.
            for (int i = 0; sp.getAdapter() != null && i < sp.getAdapter().getCount(); i++) items.add(String.valueOf(sp.getAdapter().getItem(i)));
            return items.contains(text) && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
        });
        // as a user's pick: the listener hears of it once, after layout
        sp.setSelection(items.indexOf(text));
        // If the text occurs twice, indexOf picks the first; the wait ends once the spinner
        // reports that item as selected.
        waitFor(() -> text.equals(String.valueOf(sp.getSelectedItem())));
    }

    /** Answers the date picker that is showing. */
    private static void pickDate(int year, int month, int day) {
        // The dialog must be both the latest and showing, since an earlier picker that was
        // dismissed can still be the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are passed 1-based, as written in the tests; DatePicker takes them 0-based, so
        // pickDate(2026, 12, 18) sets (2026, 11, 18).
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for it to close lets the picker's listener run before the test acts again.
        waitFor(() -> !d.isShowing());
    }


    /** The first child of the list whose views show the given texts (id, text, id, text...). */
    private static View row(ViewGroup list, Object... idText) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            boolean all = true;
            // The arguments come in pairs, an Integer view id and the expected text; with no pairs
            // the first child matches, and with no match the result is null.
            for (int k = 0; k < idText.length; k += 2) {
                TextView t = v.findViewById((Integer) idText[k]);
                // A view missing from the row counts as a mismatch rather than an error.
                all &= t != null && t.getText().toString().equals(idText[k + 1]);
            }
            if (all) return v;
        }
        return null;
    }

    private static View waitRow(ViewGroup list, Object... idText) {
        View[] v = new View[1];
        waitFor(() -> (v[0] = row(list, idText)) != null);
        return v[0];
    }

    private long pendingRequests(String... where) {
        // The where pairs filter in the store and status 1 is filtered here, so this counts
        // pending requests matching those columns; with no pairs it counts every pending request.
        return backend.store.select("tp_extra_class_requests", where).stream().filter(q -> q.get("status").equals("1")).count();
    }

    /** The request list came back in the screen's container: the views it leaves no longer show, the tab's pages stay in the pager. */
    private void backOnList(TeachPlanSupervisorActivitySup a, ViewGroup screen, View... left) {
        // The views the form had must stop showing first, proving the form was removed and not
        // just covered.
        waitFor(() -> Arrays.stream(left).noneMatch(View::isShown));
        ViewGroup list = screen.findViewById(R.id.llTpProgressHolderInTpExtraPending);
        // The row count must equal every pending request, since the list comes back unfiltered.
        waitFor(() -> list.isShown() && list.getChildCount() == pendingRequests());
        ViewPager pager = a.findViewById(R.id.teachplan_Vpager);
        // Every fragment in the activity's own manager that has a view must still sit in the
        // pager, so no page was pushed out by a screen meant for the container.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.getView() != null) assertSame(pager, f.getView().getParent());
    }

    private static void confirm() {
        // Waits for an alert that is showing, then presses its positive button.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void timetableShowsEachSectionsPlansAndTeachers() {
        TeachPlanSupervisorActivitySup a = openTeachPlan(0);
        View tt = fragment(a, TeachPlanSupervisorTimeTableFragmentSup.class).getView();
        ViewGroup dates = tt.findViewById(R.id.llDatesInTP);
        // Dates are ISO strings, so sorting them as text sorts them by date, and a date's index
        // here matches its row on screen as long as the screen lists dates in ascending order.
        List<String> all = backend.store.select("tp_plans", "ac_id", "2").stream().map(p -> p.get("date")).distinct().sorted().collect(Collectors.toList());
        waitFor(() -> dates.getChildCount() == all.size());
        // 13 Dec has only completed plans: drawn green
        assertEquals(a.getColor(R.color.tp_green), ((TextView) dates.getChildAt(all.indexOf("2026-12-13")).findViewById(R.id.tp_DateInItem)).getCurrentTextColor());

        dates.getChildAt(all.indexOf("2026-12-14")).findViewById(R.id.llNormalTp).performClick();
        ViewGroup holder = tt.findViewById(R.id.llTpProgressHolderInTpExtraPending);
        List<Map<String, String>> plans = backend.store.select("tp_plans", "date", "2026-12-14");
        // The day's plans are grouped by section, one row per section with a plan that day.
        long sections = plans.stream().map(p -> p.get("section_id")).distinct().count();
        waitFor(() -> holder.getChildCount() == sections);
        View a1 = waitRow(holder, R.id.lblClassNameInSupTime, "Grade 1", R.id.lblSectionNameInSupTime, "A");
        // The arrow expands the section's row to list its periods.
        a1.findViewById(R.id.imgUpDownArrowInSupTime).performClick();
        ViewGroup day = a1.findViewById(R.id.llDayPlanHolderInSupTime);
        // The expanded Grade 1 A row has one period per plan of section 1 on that day.
        assertEquals(plans.stream().filter(p -> p.get("section_id").equals("1")).count(), day.getChildCount());
        View lina = row(day, R.id.lblTeacherNameInSupTime, "Lina Brown");
        assertEquals("Unit 3: At school", text(lina, R.id.lblChapterInSupTime));
        assertEquals("08:50 AM - 09:35 AM", text(lina, R.id.lblTimeInSupTime));
        assertEquals("Seeds", text(row(day, R.id.lblTeacherNameInSupTime, "Yusuf Ali"), R.id.lblChapterInSupTime));

        // class and section narrow the list; the section prompt shows every section again
        select(tt.findViewById(R.id.spnSupSelectClassInTpExtraPending), "Grade 1");
        Spinner section = tt.findViewById(R.id.spnSupSelectSectionInTpExtraPending);
        select(section, "B");
        // Class and section together leave one row, the B section.
        waitFor(() -> holder.getChildCount() == 1 && row(holder, R.id.lblSectionNameInSupTime, "B") != null);
        // Picking the prompt entry again clears the section filter.
        select(section, a.getString(R.string.select_section));
        waitFor(() -> holder.getChildCount() == sections);
    }

    @Test
    public void timetableAndRequestsGoneWhileTheirClassesLoadEndQuietly() {
        CountDownLatch held = hold("Classes_api/classes");
        TeachPlanSupervisorActivitySup a = openTeachPlan(0);
        Fragment tt = fragment(a, TeachPlanSupervisorTimeTableFragmentSup.class), pl = fragment(a, TeachPlanSupervisorPendingListFragmentSup.class);
        // The classes call is held while both fragments that load after it are removed at once
        // with commitNow; the removal and the latch then go to leaveWhileLoading.
        leaveWhileLoading(() -> a.getSupportFragmentManager().beginTransaction().remove(tt).remove(pl).commitNow(), held);
    }

    @Test
    public void reportGoneWhileItsProgressLoadsEndsQuietly() {
        TeachPlanSupervisorReportFragmentSup rf = fragment(openTeachPlan(2), TeachPlanSupervisorReportFragmentSup.class);
        Spinner term = rf.getView().findViewById(R.id.spnSelectTermInTpReport);
        // Waiting for the term adapter lets the report's first loads finish before the progress
        // call is held.
        waitFor(() -> term.getAdapter() != null);
        // Held only now, so the click below starts the one call that stays pending.
        CountDownLatch held = hold("TeachPlan_api/teachersProgressForSupervisor");
        rf.getView().findViewById(R.id.imgGraphInTpReport).performClick();
        leaveWhileLoading(rf, held);
    }

    /** No date picker shows while the branch's hours and days off, which a picked date is checked against, are held back. */
    private static void noDatePickerTill(CountDownLatch branchDetails) {
        // Idling the main looper runs the queued work, so a picker that would open without the
        // branch details would be showing now.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof DatePickerDialog && d.isShowing()));
        // Releasing the latch lets the held branch-details call answer.
        branchDetails.countDown();
    }

    @Test
    public void requestsAreFilteredAndOneIsRejected() {
        TeachPlanSupervisorActivitySup a = openTeachPlan(1);
        View pl = fragment(a, TeachPlanSupervisorPendingListFragmentSup.class).getView();
        ViewGroup list = pl.findViewById(R.id.llTpProgressHolderInTpExtraPending);
        // Unfiltered, the list has one row per pending request in the store.
        waitFor(() -> list.getChildCount() == pendingRequests());
        View mona = waitRow(list, R.id.lblTeacherInTpExtraPendingItem, "Mona Grey", R.id.lblGradeInTpExtraPendingItem, "Grade 2");
        assertEquals("English", text(mona, R.id.lblSubjectInTpExtraPendingItem));
        assertEquals("2026-12-14", text(mona, R.id.lblDateInTpExtraPendingItem));
        // The number of extra classes comes before the localized label.
        assertEquals("1 " + a.getString(R.string.extra_class), text(mona, R.id.lblExtraClassInTpExtraPendingItem));

        select(pl.findViewById(R.id.spnSupSelectClassInTpExtraPending), "Grade 1");
        select(pl.findViewById(R.id.spnSupSelectSectionInTpExtraPending), "A");
        // Grade 1 A is section id 1 in the store.
        waitFor(() -> list.getChildCount() == pendingRequests("section_id", "1"));
        for (int i = 0; i < list.getChildCount(); i++) assertEquals("A", text(list.getChildAt(i), R.id.lblSectionInTpExtraPendingItem));

        select(pl.findViewById(R.id.spnSupSelectClassInTpExtraPending), "Grade 2");
        Spinner section = pl.findViewById(R.id.spnSupSelectSectionInTpExtraPending);
        // Waits for Grade 2's section list, two entries, so the pick is not made from the previous
        // class's sections.
        waitFor(() -> section.getAdapter().getCount() == 2);
        select(section, "A");
        waitFor(() -> list.getChildCount() == pendingRequests("section_id", "3"));
        View req = waitRow(list, R.id.lblTeacherInTpExtraPendingItem, "Mona Grey", R.id.lblGradeInTpExtraPendingItem, "Grade 2");
        // another supervisor decided it meanwhile: the server refuses, the list stays
        backend.store.update("tp_extra_class_requests", Map.of("status", "2"), "ex_id", "102");
        // The request is no longer pending, so the server refuses: a failed toast, and the list
        // keeps the row.
        req.findViewById(R.id.btnCancelInTpExtraPendingItem).performClick();
        waitFor(() -> a.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        // Restoring status 1 lets the same button succeed.
        backend.store.update("tp_extra_class_requests", Map.of("status", "1"), "ex_id", "102");
        req.findViewById(R.id.btnCancelInTpExtraPendingItem).performClick();
        waitFor(() -> a.getString(R.string.updateed_success).equals(ShadowToast.getTextOfLatestToast()));
        // Rejecting stores status 3, where granting stores 2.
        assertEquals("3", backend.store.first("tp_extra_class_requests", "ex_id", "102").get("status"));
        // The rejected row leaves the list, whose count again matches the pending requests.
        waitFor(() -> list.getChildCount() == pendingRequests() && row(list, R.id.lblTeacherInTpExtraPendingItem, "Mona Grey", R.id.lblGradeInTpExtraPendingItem, "Grade 2") == null);
    }

    @Test
    public void grantAssignsAFreeSlotOfTheSectionsDay() {
        TeachPlanSupervisorActivitySup a = openTeachPlan(1);
        ViewGroup list = fragment(a, TeachPlanSupervisorPendingListFragmentSup.class).getView().findViewById(R.id.llTpProgressHolderInTpExtraPending);
        // The grant button opens the swap screen, which asks for a date at once.
        waitRow(list, R.id.lblTeacherInTpExtraPendingItem, "Lina Brown", R.id.lblSectionInTpExtraPendingItem, "A", R.id.lblDateInTpExtraPendingItem, "2026-12-14")
                .findViewById(R.id.btnGrantInTpExtraPendingItem).performClick();
        View sw = fragment(a, TeachPlanClassSwapFragmentSup.class).getView();
        // a Friday: the branch has no classes
        pickDate(2026, 12, 18);
        // With no periods that day the screen shows its no-records label.
        waitFor(() -> sw.findViewById(R.id.lblNoRecordsInTpSwapClass).getVisibility() == View.VISIBLE);

        // Tapping the date label opens the picker again.
        sw.findViewById(R.id.lblSelectDateInTpSwapClass).performClick();
        pickDate(2026, 12, 16);
        ViewGroup slots = sw.findViewById(R.id.llHolderInTpSwapClass);
        View own = waitRow(slots, R.id.lblClassTimeInTpSwapClassItem, "08:50 AM - 09:35 AM");
        assertEquals(View.GONE, own.findViewById(R.id.btnAssignInTpSwapClassItem).getVisibility());
        // A taken period shows its teacher and its section.
        View busy = row(slots, R.id.lblClassTimeInTpSwapClassItem, "08:00 AM - 08:45 AM");
        assertEquals("Sara Adams", text(busy, R.id.lblClassTeacherNameInTpSwapClassItem));
        assertEquals("B", text(busy, R.id.lblSectionInTpSwapClassItem));
        View free = row(slots, R.id.lblClassTimeInTpSwapClassItem, "09:40 AM - 10:25 AM");
        // A free period shows the free marker and can be assigned.
        assertEquals(View.VISIBLE, free.findViewById(R.id.imgFreeInTpSwapClassItem).getVisibility());

        free.findViewById(R.id.btnAssignInTpSwapClassItem).performClick();
        waitFor(() -> a.getString(R.string.updateed_success).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> q = backend.store.first("tp_extra_class_requests", "ex_id", "101");
        // Granting moves the request to status 2 and saves the chosen date and times as a JSON
        // array in approved_details.
        assertEquals("2", q.get("status"));
        // what the teacher's request history shows
        assertEquals("[{\"approved_date\":\"2026-12-16\",\"start_time\":\"09:40:00\",\"end_time\":\"10:25:00\"}]", q.get("approved_details"));
        // The extra period row holds the date, section 1, subject 2, teacher 3, the times in
        // 24-hour form and the supervisor's id 2 as assigner.
        Map<String, String> p = backend.store.first("tp_extra_periods", "request_id", "101");
        assertEquals(List.of("2026-12-16", "1", "2", "3", "09:40:00", "10:25:00", "2"),
                List.of(p.get("date"), p.get("section_id"), p.get("subject_id"), p.get("teacher_id"), p.get("start_time"), p.get("end_time"), p.get("assigned_by")));
        // the day read back: the slot is now Lina's English
        waitFor(() -> {
            // After the save the screen reads the day again; the slot now shows the requesting
            // teacher and no assign button.
            View s = row(slots, R.id.lblClassTimeInTpSwapClassItem, "09:40 AM - 10:25 AM", R.id.lblClassTeacherNameInTpSwapClassItem, "Lina Brown");
            return s != null && s.findViewById(R.id.btnAssignInTpSwapClassItem).getVisibility() == View.GONE;
        });
        sw.findViewById(R.id.btnBackInTpSwapClass).performClick();
        backOnList(a, (ViewGroup) sw, slots);
    }

    @Test
    public void grantCreatesSlotsOutsideTheBranchHours() {
        TeachPlanSupervisorActivitySup a = openTeachPlan(1);
        ViewGroup list = fragment(a, TeachPlanSupervisorPendingListFragmentSup.class).getView().findViewById(R.id.llTpProgressHolderInTpExtraPending);
        waitRow(list, R.id.lblTeacherInTpExtraPendingItem, "Mona Grey", R.id.lblSectionInTpExtraPendingItem, "B")
                .findViewById(R.id.btnGrantInTpExtraPendingItem).performClick();
        View sw = fragment(a, TeachPlanClassSwapFragmentSup.class).getView();
        // 21 Dec has regular periods, waited for below, before extra ones are added.
        pickDate(2026, 12, 21);
        waitFor(() -> ((ViewGroup) sw.findViewById(R.id.llHolderInTpSwapClass)).getChildCount() > 0);
        // Holding the branch hours and days off lets noDatePickerTill check that the picker waits
        // for them.
        CountDownLatch held = hold("TeachPlan_api/branchDetails");
        sw.findViewById(R.id.btnAddExtraClassInTpSwapClass).performClick();

        View cs = fragment(a, TeachPlanCreateExtraClassForSubjectFragmentSup.class).getView();
        noDatePickerTill(held);
        assertEquals("Grade 1", text(cs, R.id.lblClassInTpCreateExtraClassSub));
        assertEquals("Science", text(cs, R.id.lblSubjectInTpCreateExtraClassSub));
        ViewGroup sections = cs.findViewById(R.id.llSectionHolderInTpCreateExtraClassSub);
        // the sections come with the branch's hours and days off, which the date is checked against
        waitFor(() -> sections.getChildCount() == 2);
        // The date is picked only after the details have arrived.
        pickDate(2026, 12, 21);
        View submit = cs.findViewById(R.id.btnSubmitInTpCreateExtraClassSub);
        submit.performClick();
        // Submitting with no section checked shows an alert asking for a section.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.select_section), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        for (int i = 0; i < 2; i++) ((CheckBox) sections.getChildAt(i).findViewById(R.id.chkInItem)).setChecked(true);
        select(cs.findViewById(R.id.spnPeriodsInTpCreateExtraClassSub), "2");
        select(cs.findViewById(R.id.spnDurationInTpCreateExtraClassSub), "45 min");
        // 06:30 is before the branch opens.
        select(cs.findViewById(R.id.spnStartTimeInTpCreateExtraClassSub), "06:30 AM");
        // the branch opens 07:30-14:00: the second period skips to the end of the day
        ViewGroup blocks = cs.findViewById(R.id.llBlocksHolderInTpCreateExtraClassSub);
        waitFor(() -> blocks.getChildCount() == 2 && text(blocks.getChildAt(1), R.id.lblStartTimeInBlockItem).equals("02:00 PM"));
        // Worked through: 06:30 plus 45 min ends at 07:15, still before opening; the next 45 min,
        // 07:15-08:00, would fall inside the 07:30-14:00 hours, so it starts at 14:00 and ends at
        // 14:45.
        assertEquals("07:15 AM", text(blocks.getChildAt(0), R.id.lblEndTimeInBlockItem));

        submit.performClick();
        waitFor(() -> a.getString(R.string.updateed_success).equals(ShadowToast.getTextOfLatestToast()));
        List<String> got = new ArrayList<>();
        // Filters on the request, date, teacher and subject; rows come back in store order.
        for (Map<String, String> p : backend.store.select("tp_extra_periods", "request_id", "104", "date", "2026-12-21", "teacher_id", "5", "subject_id", "3"))
            got.add(p.get("section_id") + " " + p.get("start_time") + "-" + p.get("end_time"));
        // Two sections times two periods give four rows, each section with the same two times.
        assertEquals(List.of("1 06:30:00-07:15:00", "1 14:00:00-14:45:00", "2 06:30:00-07:15:00", "2 14:00:00-14:45:00"), got);
        assertEquals("2", backend.store.first("tp_extra_class_requests", "ex_id", "104").get("status"));
        // Back on the list, the form's sections and submit button no longer show.
        backOnList(a, (ViewGroup) cs, sections, submit);
    }

    @Test
    public void addCreatesFreePeriodsForAClassOnAWeekend() {
        TeachPlanSupervisorActivitySup a = openTeachPlan(1);
        View pl = fragment(a, TeachPlanSupervisorPendingListFragmentSup.class).getView();
        // Held before the add button, so the create screen opens while its branch details are
        // still pending.
        CountDownLatch held = hold("TeachPlan_api/branchDetails");
        pl.findViewById(R.id.btnAddExtraClassInTpExtraPending).performClick();
        View add = fragment(a, TeachPlanCreateExtraClassFragmentSup.class).getView();
        noDatePickerTill(held);
        Spinner cls = add.findViewById(R.id.spnSelectClassInTpCreateExtraClass);
        // the classes come with the branch's hours and days off, which the date is checked against
        waitFor(() -> cls.getAdapter() != null && cls.getAdapter().getCount() == 3);
        // 18 Dec is a Friday, a day without regular classes, yet free extra periods can still be
        // created on it.
        pickDate(2026, 12, 18);
        View submit = add.findViewById(R.id.btnSubmitInTpCreateExtraClass);
        submit.performClick();
        // Submitting with no class chosen marks the class spinner with an error.
        assertNotNull(((TextView) cls.getSelectedView()).getError());

        select(cls, "Grade 2");
        ViewGroup sections = add.findViewById(R.id.llSectionHolderInTpCreateExtraClass);
        // Grade 2 has one section.
        waitFor(() -> sections.getChildCount() == 1);
        ((CheckBox) sections.getChildAt(0).findViewById(R.id.chkInItem)).setChecked(true);
        select(add.findViewById(R.id.spnPeriodsInTpCreateExtraClass), "3");
        select(add.findViewById(R.id.spnDurationInTpCreateExtraClass), "60 min");
        add.findViewById(R.id.lblStartTimeInTpCreateExtraClass).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Starting at 09:00, three 60-minute periods give 09:00-10:00, 10:00-11:00 and
        // 11:00-12:00, one block each.
        time.updateTime(9, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !time.isShowing());
        ViewGroup blocks = add.findViewById(R.id.llBlocksHolderInTpCreateExtraClass);
        waitFor(() -> blocks.getChildCount() == 3);

        submit.performClick();
        waitFor(() -> a.getString(R.string.updateed_success).equals(ShadowToast.getTextOfLatestToast()));
        List<String> got = new ArrayList<>();
        // Request id 0, since these periods answer no request.
        for (Map<String, String> p : backend.store.select("tp_extra_periods", "request_id", "0", "date", "2026-12-18", "class_id", "2"))
            got.add(p.get("section_id") + " " + p.get("start_time") + "-" + p.get("end_time") + " " + p.get("subject_id") + p.get("teacher_id"));
        // Section 3 each time, and the subject and teacher ids concatenate to "0" for these free
        // periods.
        assertEquals(List.of("3 09:00:00-10:00:00 0", "3 10:00:00-11:00:00 0", "3 11:00:00-12:00:00 0"), got);
        backOnList(a, (ViewGroup) add, sections, blocks, submit);
    }

    @Test
    public void progressOfTheWeekAsChartAndList() {
        TeachPlanSupervisorActivitySup a = openTeachPlan(2);
        View rf = fragment(a, TeachPlanSupervisorReportFragmentSup.class).getView();
        Spinner term = rf.findViewById(R.id.spnSelectTermInTpReport);
        waitFor(() -> term.getAdapter() != null);
        TextView week = rf.findViewById(R.id.btnSelectWeekInTpReport);
        week.performClick();
        // With no term chosen the week button only marks the term spinner with an error.
        assertNotNull(((TextView) term.getSelectedView()).getError());

        select(term, "First Semester");
        week.performClick();
        pickDate(2026, 12, 15);
        // 15 Dec 2026 falls in week 51, shown with the localized week word.
        assertEquals("51 " + a.getString(R.string.week), week.getText().toString());
        List<Map<String, String>> plans = new ArrayList<>(backend.store.rows("tp_plans"));
        // Keeps the plans dated 13 to 19 Dec, the week holding 15 Dec; ISO strings compare as
        // dates.
        plans.removeIf(p -> p.get("date").compareTo("2026-12-13") < 0 || p.get("date").compareTo("2026-12-19") > 0);
        // Date and start time joined as text sort by day and then by time, the order the list and
        // the completed and delayed days are expected in.
        plans.sort((x, y) -> (x.get("date") + x.get("start_time")).compareTo(y.get("date") + y.get("start_time")));

        rf.findViewById(R.id.imgGraphInTpReport).performClick();
        ViewGroup holder = rf.findViewById(R.id.llTpProgressHolderInReport);
        // The chart shows one card per teacher with a plan in that week.
        waitFor(() -> holder.getChildCount() == plans.stream().map(p -> p.get("teacher_id")).distinct().count());
        View lina = row(holder, R.id.lblAssignedByInTPProgress2Item, "Lina Brown");
        StringBuilder done = new StringBuilder(), late = new StringBuilder();
        for (Map<String, String> p : plans) {
            if (!p.get("teacher_id").equals("3")) continue;
            // Each plan of teacher 3 adds its day, such as "14 Dec,", to the completed days when
            // its status is 2 and to the delayed days otherwise.
            String day = LocalDate.parse(p.get("date")).getDayOfMonth() + " Dec,";
            (p.get("status").equals("2") ? done : late).append(day);
        }
        // The label, a newline, then the days joined by commas without spaces, with the trailing
        // comma cut off.
        assertEquals(a.getString(R.string.completed) + "\n" + done.substring(0, done.length() - 1), text(lina, R.id.lblCompletedInTPProgress2Item));
        assertEquals(a.getString(R.string.delayed_by) + "\n" + late.substring(0, late.length() - 1), text(lina, R.id.lblDelayedInTPProgress2Item));

        rf.findViewById(R.id.imgGraphInTpReport).performClick();
        // The second click shows the list, one row per plan of the week.
        waitFor(() -> holder.getChildCount() == plans.size());
        select(rf.findViewById(R.id.spnSupSelectClassInTpReport), "Grade 2");
        select(rf.findViewById(R.id.spnSupSelectSectionInTpReport), "A");
        // Grade 2 A is section 3 in the store.
        waitFor(() -> holder.getChildCount() == plans.stream().filter(p -> p.get("section_id").equals("3")).count());
        View food = row(holder, R.id.lblChapterInTPProgress1Item, "Unit 5: Food");
        assertEquals("Mona Grey", text(food, R.id.lblTeacherInTPProgress1Item));
        assertEquals(a.getString(R.string.pending), text(food, R.id.lblStatusInTPProgress1Item));
    }

    private static ViewGroup plansOfTerm(TeachPlanSupervisorActivitySup a) {
        View as = fragment(a, TeachPlanAssignSup.class).getView();
        Spinner year = as.findViewById(R.id.spnYear);
        // Three entries in the year spinner once it has loaded.
        waitFor(() -> year.getAdapter() != null && year.getAdapter().getCount() == 3);
        as.findViewById(R.id.teach_plan_submit_btn).performClick();
        // Submitting before a year is chosen marks the year spinner with an error.
        assertNotNull(((TextView) year.getSelectedView()).getError());
        select(year, "2026-2027");
        Spinner term = as.findViewById(R.id.spnTerm);
        select(term, "First Semester");
        as.findViewById(R.id.teach_plan_submit_btn).performClick();
        ViewGroup cards = as.findViewById(R.id.teachplanContainerlayer);
        // Cards appear once the chosen term's plans load.
        waitFor(() -> cards.getChildCount() > 0);
        return cards;
    }

    @Test
    public void planIsGeneratedThenReminded() {
        TeachPlanSupervisorActivitySup a = openTeachPlan(3);
        ViewGroup cards = plansOfTerm(a);
        View sara = waitRow(cards, R.id.teacher_name_valueTv, "Sara Adams", R.id.subject_valueTv, "Mathematics");
        // A teacher with no generated plan shows the not-generated status and a send button.
        assertEquals(a.getString(R.string.not_generated), text(sara, R.id.status_valueTv));
        sara.findViewById(R.id.sendButtonBt).performClick();
        confirm();
        // After confirming, the row changes to the generated status.
        waitFor(() -> row(cards, R.id.teacher_name_valueTv, "Sara Adams", R.id.status_valueTv, a.getString(R.string.teachplan_generated)) != null);
        Map<String, String> plan = backend.store.first("teach_plans", "teacher_id", "1", "subject_id", "1");
        // The new plan row holds supervisor 2, the year, semester 1, that semester's date range
        // and status 1.
        assertEquals(List.of("2", "2026-2027", "1", "2026-08-23", "2027-01-14", "1"), List.of(plan.get("supervisor_id"), plan.get("year"),
                plan.get("semester_id"), plan.get("from_date"), plan.get("to_date"), plan.get("status")));

        View generated = row(cards, R.id.teacher_name_valueTv, "Sara Adams", R.id.status_valueTv, a.getString(R.string.teachplan_generated));
        // The same button now reads remind.
        assertEquals(a.getString(R.string.remind), text(generated, R.id.sendButtonBt));
        generated.findViewById(R.id.sendButtonBt).performClick();
        confirm();
        waitFor(() -> row(cards, R.id.teacher_name_valueTv, "Sara Adams", R.id.status_valueTv, a.getString(R.string.remind_send)) != null);
        // Reminding moves the stored status from 1 to 2.
        assertEquals("2", backend.store.first("teach_plans", "plan_id", plan.get("plan_id")).get("status"));
    }

    @Test
    public void planIsGeneratedForTheTermOfTheShownCards() {
        TeachPlanSupervisorActivitySup a = openTeachPlan(3);
        ViewGroup cards = plansOfTerm(a);
        // The term spinner changes to the second semester after the cards are shown.
        select(fragment(a, TeachPlanAssignSup.class).getView().findViewById(R.id.spnTerm), "Second Semester");
        waitRow(cards, R.id.teacher_name_valueTv, "Sara Adams", R.id.subject_valueTv, "Mathematics").findViewById(R.id.sendButtonBt).performClick();
        confirm();
        waitFor(() -> backend.store.first("teach_plans", "teacher_id", "1", "subject_id", "1") != null);
        Map<String, String> plan = backend.store.first("teach_plans", "teacher_id", "1", "subject_id", "1");
        // The plan still gets semester 1 and its dates: generation uses the term the cards were
        // loaded for, not the spinner's current pick.
        assertEquals(List.of("1", "2026-08-23", "2027-01-14"), List.of(plan.get("semester_id"), plan.get("from_date"), plan.get("to_date")));
    }

    @Test
    public void editedChapterWithAnAmpersandIsStoredWhole() {
        // A plan date a week ahead makes this chapter editable.
        backend.store.update("teach_plan_chapters", Map.of("plan_date", LocalDate.now().plusDays(7).toString()), "chap_id", "2");
        TeachPlanSupervisorActivitySup a = openTeachPlan(3);
        waitRow(plansOfTerm(a), R.id.teacher_name_valueTv, "Yusuf Ali", R.id.subject_valueTv, "Science").findViewById(R.id.sendButtonBt).performClick();
        // The send button on this card starts the verify activity; its intent is read with
        // nextStarted and launched.
        TeachPlanVerifyActivitySup v = launch(nextStarted(a));
        waitRow(v.findViewById(R.id.contentll), R.id.topicvalue, "How plants grow").findViewById(R.id.edittv).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.chaptervalueEd)).setText("Plants & soil");
        ((EditText) edit.findViewById(R.id.topicvalueEd)).setText("Roots + stems");
        edit.findViewById(R.id.subBtn).performClick();
        // Polls on the title, which changes only once the edit is saved.
        waitFor(() -> !backend.store.first("teach_plan_chapters", "chap_id", "2").get("title").equals("How plants grow"));
        Map<String, String> c = backend.store.first("teach_plan_chapters", "chap_id", "2");
        // The "&" and "+" come back unchanged in both fields.
        assertEquals(List.of("Plants & soil", "Roots + stems"), List.of(c.get("chapter"), c.get("title")));
    }

    @Test
    public void planChaptersAreEditedThenApproved() {
        LocalDate today = LocalDate.now();
        // Yesterday's date makes chapter 1 past and locked; the next line makes chapter 2
        // editable.
        backend.store.update("teach_plan_chapters", Map.of("plan_date", today.minusDays(1).toString()), "chap_id", "1");
        backend.store.update("teach_plan_chapters", Map.of("plan_date", today.plusDays(7).toString()), "chap_id", "2");
        TeachPlanSupervisorActivitySup a = openTeachPlan(3);
        ViewGroup cards = plansOfTerm(a);
        waitRow(cards, R.id.teacher_name_valueTv, "Yusuf Ali", R.id.subject_valueTv, "Science").findViewById(R.id.sendButtonBt).performClick();
        TeachPlanVerifyActivitySup v = launch(nextStarted(a));
        ViewGroup topics = v.findViewById(R.id.contentll);
        // The content layout holds one more child than the plan has chapters.
        waitFor(() -> topics.getChildCount() == backend.store.select("teach_plan_chapters", "plan_id", "2").size() + 1);

        // a chapter already past stays as it is
        row(topics, R.id.topicvalue, "Parts of a plant").findViewById(R.id.edittv).performClick();
        // Editing a past chapter is refused with a toast.
        assertEquals(v.getString(R.string.cannot_select_before), ShadowToast.getTextOfLatestToast());

        row(topics, R.id.topicvalue, "How plants grow").findViewById(R.id.edittv).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText chapter = edit.findViewById(R.id.chaptervalueEd);
        chapter.setText("");
        edit.findViewById(R.id.subBtn).performClick();
        // An empty chapter name puts an error on the field and nothing is saved.
        assertEquals(v.getString(R.string.enter_chapter_name), String.valueOf(chapter.getError()));
        chapter.setText("Plants and soil");
        ((EditText) edit.findViewById(R.id.topicvalueEd)).setText("Roots");
        edit.findViewById(R.id.subBtn).performClick();
        waitFor(() -> row(topics, R.id.topicvalue, "Roots") != null);
        Map<String, String> c = backend.store.first("teach_plan_chapters", "chap_id", "2");
        // Chapter and title are saved while the plan date stays as set above.
        assertEquals(List.of("Plants and soil", "Roots", today.plusDays(7).toString()), List.of(c.get("chapter"), c.get("title"), c.get("plan_date")));

        topics.findViewById(R.id.approveBtn).performClick();
        confirm();
        // Approving and confirming finishes the activity.
        waitFor(v::isFinishing);
        // Approval stores plan status 4.
        assertEquals("4", backend.store.first("teach_plans", "plan_id", "2").get("status"));
        // Config.update is static and approval sets it, so the test resets it to false for the
        // tests that follow.
        assertTrue(Config.update);
        Config.update = false;
    }
}
