/*
 * Tests the leave flows: a teacher's own leave form and status tab, a class teacher's decisions on
 * students' leave, and a supervisor's decisions on teachers' leave. The package-level static
 * helpers find pager pages, set dates and spinner entries, find rows by label, confirm result
 * sheets and fill reject sheets. Each helper either polls with waitFor or idles the main looper,
 * so the next step sees its effect. Results are read back from backend.store's leave_requests
 * table. Failures are staged by swapping a route's handler with down and putting it back with
 * route.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeacherLeaveAcceptedFragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeacherLeaveActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeacherLeaveAppliedFragmentSup;
import schoolbackend.SchoolBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A teacher's own leave, the class teacher's decisions on students' leave, the supervisor's on teachers'. */
public class LeaveJobsTest extends AppTestBase {

    // ---- helpers shared with RequestJobsTest ----

    /** The pager page of the given class, once the activity has created it. */
    static <F extends Fragment> F page(FragmentActivity a, Class<F> c) {
        // A one-element array is used because a lambda cannot assign a captured local. Fragments
        // without a view are skipped, since a pager page may exist before its view is created. If
        // several fragments match, the last one found is kept.
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (c.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        // The cast cannot fail, because only fragments passing c.isInstance are stored.
        return c.cast(found[0]);
    }

    /** Taps a date button and sets the day in the picker it opens. */
    static void pickDate(View button, LocalDate day) {
        // The previous latest dialog is remembered so that an older picker still held by the
        // shadow is not mistaken for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // LocalDate months run 1 to 12 and DatePicker months run 0 to 11; for example 2026-12-19
        // becomes updateDate(2026, 11, 19).
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the date listener, such as button text or an alert,
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Chooses the spinner entry with the given text, once the spinner has it. As on a device the
     * listener hears of it once, after layout (the build turns on Robolectric's real spinner selection).
     */
    static void select(Spinner spinner, String item) {
        // The adapter is null-checked on every pass because the entries may still be loading.
        // Items are compared through toString, so non-String items can match too, and with
        // duplicate labels the last index wins.
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
                if (spinner.getAdapter().getItem(i).toString().equals(item)) at[0] = i;
            return at[0] >= 0;
        });
        // setSelection is followed by an idle so the selection listener, and any load it starts,
        // runs before the helper returns.
        spinner.setSelection(at[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list whose label with the given id reads text, waiting for it to show. */
    static View row(ViewGroup list, int labelId, String text) {
        // The list is laid out again on every poll so a RecyclerView or ListView binds rows that
        // arrived since the last pass. Rows without the label are skipped, and the last matching
        // row wins. The returned view stays valid only until the list rebinds.
        View[] found = new View[1];
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 5000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(labelId);
                if (label != null && label.getText().toString().equals(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for a bottom sheet with a new message, checks it and taps its button. */
    static void confirmSheet(String message) {
        // The latest dialog must be a showing bottom sheet that holds the label, so a latest
        // dialog lacking it is not taken. The helper fails if the message differs, and idles after
        // the tap so any navigation it causes runs.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lblInBottomSheet) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) sheet.findViewById(R.id.lblInBottomSheet)).getText().toString());
        sheet.findViewById(R.id.sheetBtnInBottomSheet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills and submits the reject sheet that a row's reject button opened: Submit can't be tapped before a reason is typed. */
    static void rejectWith(View row, String reason) {
        // The reject sheet is taken as the latest dialog right after the tap, with no wait. The
        // helper does not wait for the server either, so callers poll the store afterwards.
        row.findViewById(R.id.dialogBtnRejected).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View submit = sheet.findViewById(R.id.ItemBtnSubmitInLeaveAppliedReject);
        assertFalse("Submit enabled with no reason", submit.isEnabled());
        ((EditText) sheet.findViewById(R.id.ItemEtCommentInLeaveAppliedReject)).setText(reason);
        assertTrue(submit.isEnabled());
        submit.performClick();
    }

    /**
     * Reads the message of the most recent alert dialog; this needs some alert to have been shown.
     */
    static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Rows of leave_requests for one user type and id; the own-leave tests read type "2", id "1"
     * for the logged-in teacher.
     */
    private List<Map<String, String>> leaves(String userType, String userId) {
        return backend.store.select("leave_requests", "user_type", userType, "user_id", userId);
    }


    // ---- jobs ----

    @Test
    public void ownLeaveThatFailsOrOutlivesItsFormIsNotShownAsRaised() {
        TeacherLeave screen = openTile(login("sara@school.test", "sara123"), R.string.leave_request);
        TeacherLeaveRequest page = page(screen, TeacherLeaveRequest.class);
        View form = page.getView(), submit = form.findViewById(R.id.btnSubmitInLeaveRequest);
        // The runnable is reused because a raised request resets the form, so it has to be filled
        // again before the next submit.
        Runnable fill = () -> {
            pickDate(form.findViewById(R.id.btnStartDateInLeaveRequest), LocalDate.now().plusDays(2));
            pickDate(form.findViewById(R.id.btnEndDateInLeaveRequest), LocalDate.now().plusDays(2));
            select(form.findViewById(R.id.spnReason), screen.getString(R.string.reason1));
            ((EditText) form.findViewById(R.id.edtReasonInLeaveRequest)).setText("Flu");
        };
        fill.run();
        submit.performClick();
        confirmSheet(screen.getString(R.string.leave_request_raised));

        // after a raised request, one the server can't take is reported as failed and stays filled in
        SchoolBackend.Handler up = backend.handler("Attendance_api/addTeacherLeaveRequest");
        down("Attendance_api/addTeacherLeaveRequest");
        fill.run();
        submit.performClick();
        toast(screen.getString(R.string.failed));
        assertEquals("Flu", ((EditText) form.findViewById(R.id.edtReasonInLeaveRequest)).getText().toString());

        // the form closed while the request runs: the request is sent and nothing is drawn on the gone form
        backend.route("Attendance_api/addTeacherLeaveRequest", up);
        submit.performClick();
        leaveWhileLoading(page, null);
        assertEquals(2, leaves("2", "1").size());
    }

    @Test
    public void ownLeaveIsCheckedSentAndFollowedOnTheStatusTab() throws Exception {
        MainActivity main = login("sara@school.test", "sara123");
        TeacherLeave screen = openTile(main, R.string.leave_request);
        View form = page(screen, TeacherLeaveRequest.class).getView();
        Button start = form.findViewById(R.id.btnStartDateInLeaveRequest), end = form.findViewById(R.id.btnEndDateInLeaveRequest),
                submit = form.findViewById(R.id.btnSubmitInLeaveRequest);
        Spinner reason = form.findViewById(R.id.spnReason);
        EditText comment = form.findViewById(R.id.edtReasonInLeaveRequest);
        LocalDate today = LocalDate.now();

        submit.performClick();
        assertEquals(screen.getString(R.string.required_field), start.getError());
        pickDate(start, today.plusDays(3));
        pickDate(end, today.plusDays(1));
        // An end date before the start date raises an alert, and the end button falls back to its
        // prompt text.
        assertEquals(screen.getString(R.string.end_date_less), alertMessage());
        assertEquals(screen.getString(R.string.end_date), end.getText().toString());
        pickDate(end, today.plusDays(5));
        submit.performClick();
        assertNotNull("no reason chosen", ((TextView) reason.getSelectedView()).getError());
        select(reason, screen.getString(R.string.reason4));
        submit.performClick();
        assertEquals(screen.getString(R.string.enter_the_reason), comment.getError());
        // None of the failed checks reached the server, so nothing is stored yet.
        assertTrue(leaves("2", "1").isEmpty());

        // The ampersand, equals sign and "ac_id=" text check that the comment survives sending
        // whole and does not replace the separate ac_id field.
        comment.setText("Dentist & x-ray, ac_id=9");
        submit.performClick();
        confirmSheet(screen.getString(R.string.leave_request_raised));
        Map<String, String> first = leaves("2", "1").get(0);
        // no_of_days is the difference between the dates: day +5 minus day +3 gives "2". The new
        // row stores status "1" and the reason text "Other".
        assertEquals(List.of(today.plusDays(3).toString(), today.plusDays(5).toString(), "2", "Other", "Dentist & x-ray, ac_id=9", "2", "1"),
                List.of(first.get("from_date"), first.get("to_date"), first.get("no_of_days"), first.get("reason"),
                        first.get("comment"), first.get("ac_id"), first.get("status")));
        // After a raised request the form resets, so the start button shows its prompt again.
        assertEquals(screen.getString(R.string.start_date), start.getText().toString());

        pickDate(start, today.plusDays(10));
        pickDate(end, today.plusDays(10));
        select(reason, screen.getString(R.string.reason1));
        comment.setText("Flu");
        submit.performClick();
        confirmSheet(screen.getString(R.string.leave_request_raised));
        assertEquals(2, leaves("2", "1").size());

        ((ViewPager) screen.findViewById(R.id.Vpager)).setCurrentItem(1);
        TeacherLeaveStatus status = page(screen, TeacherLeaveStatus.class);
        ListView list = status.getView().findViewById(R.id.leavelist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View sick = row(list, R.id.ItemLblFromDate, today.plusDays(10).toString());
        assertEquals(screen.getString(R.string.pending), ((TextView) sick.findViewById(R.id.ItemLblStatusResult)).getText().toString());
        // The reason1 request lists as pending with the reason text "Sick leave".
        assertEquals("Sick leave", ((TextView) sick.findViewById(R.id.ItemLblacceptReason)).getText().toString());

        // the school rejects the first request; a pull on the list shows it
        backend.store.update("leave_requests", Map.of("status", "3", "reject_reason", "Exams"), "id", first.get("id"));
        // The refresh listener is read by reflection from SwipeRefreshLayout's private field,
        // since the layout offers no getter; calling onRefresh directly stands in for the pull
        // gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(status.getView().findViewById(R.id.pullToRefresh))).onRefresh();
        waitFor(() -> ((TextView) row(list, R.id.ItemLblFromDate, today.plusDays(3).toString()).findViewById(R.id.ItemLblStatusResult))
                .getText().toString().equals(screen.getString(R.string.rejected)));
    }

    /**
     * Checks a class teacher's accept and reject on a class's pending student leave, and the
     * decided tab for the same class.
     */
    @Test
    public void classTeacherDecidesTheSelectedClassesStudentLeave() {
        // Yusuf is class teacher of Grade 2-A (class 2): its pending requests are those of Lea and Sami
        MainActivity main = login("yusuf@school.test", "yusuf123");
        StudentLeave screen = openTile(main, R.string.student_leave_request);
        View applied = page(screen, Leave_applied_fragment.class).getView();
        Spinner classes = applied.findViewById(R.id.spnSelectClass);
        // Two classes are offered. Submitting before choosing one puts an error on the spinner's
        // selected view.
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 2);
        applied.findViewById(R.id.btnSubmit).performClick();
        assertNotNull("no class chosen", ((TextView) classes.getSelectedView()).getError());

        select(classes, "Grade 2-A");
        ViewGroup list = applied.findViewById(R.id.llLeaveAppliedlst);
        // Accepting sets request 3 to status "2"; after the sheet is confirmed the list drops to
        // the one remaining row.
        row(list, R.id.ItemLblStudentName, "Lea Haddad").findViewById(R.id.dialogBtnAccepted).performClick();
        waitFor(() -> backend.store.first("leave_requests", "id", "3").get("status").equals("2"));
        confirmSheet(screen.getString(R.string.leave_request_accepted));
        waitFor(() -> list.getChildCount() == 1);
        rejectWith(row(list, R.id.ItemLblStudentName, "Sami Salem"), "No letter from the parents");
        waitFor(() -> backend.store.first("leave_requests", "id", "4").get("status").equals("3"));
        assertEquals("No letter from the parents", backend.store.first("leave_requests", "id", "4").get("reject_reason"));
        confirmSheet(screen.getString(R.string.leave_request_rejected));
        // Once both pending requests are decided, the no-records panel shows.
        waitFor(() -> applied.findViewById(R.id.llNoRecordsInStudentLeave).getVisibility() == View.VISIBLE);

        ((ViewPager) screen.findViewById(R.id.Vpager)).setCurrentItem(1);
        View decided = page(screen, Leave_accepted_fragment.class).getView();
        select(decided.findViewById(R.id.spnleaveacSelectClass), "Grade 2-A");
        Button from = decided.findViewById(R.id.btnFromDateInLeaveAccepted);
        decided.findViewById(R.id.btnSubmitInLeaveAccepted).performClick();
        // The decided tab needs a from date. The range picked, 2026-12-19 to 2026-12-31, covers
        // both requests just decided.
        assertNotNull("no from date", from.getError());
        pickDate(from, LocalDate.of(2026, 12, 19));
        pickDate(decided.findViewById(R.id.btnToDateInLeaveAccepted), LocalDate.of(2026, 12, 31));
        decided.findViewById(R.id.btnSubmitInLeaveAccepted).performClick();
        ViewGroup done = decided.findViewById(R.id.llLeaveApprovedLst);
        waitFor(() -> done.getChildCount() == 2);
        assertEquals(screen.getString(R.string.accepted), ((TextView) row(done, R.id.ItemLblStudentName, "Lea Haddad")
                .findViewById(R.id.ItemLblStatusResult)).getText().toString());
        View sami = row(done, R.id.ItemLblStudentName, "Sami Salem");
        assertEquals(screen.getString(R.string.rejected), ((TextView) sami.findViewById(R.id.ItemLblStatusResult)).getText().toString());
        assertEquals("No letter from the parents", ((TextView) sami.findViewById(R.id.ItemLblrejectReason)).getText().toString());
    }

    @Test
    public void supervisorDecidesTeachersLeaveAndTheTeacherSeesIt() {
        MainActivity main = login("omar@school.test", "omar123");
        TeacherLeaveActivitySup screen = openTile(main, R.string.teachleave);
        RecyclerView pending = page(screen, TeacherLeaveAppliedFragmentSup.class).getView().findViewById(R.id.recycler_teacher_leave);
        row(pending, R.id.ItemLblStudentName, "Lina Brown").findViewById(R.id.dialogBtnAccepted).performClick();
        // Accepting sets request 7 to status "2"; rejecting request 8 sets "3" with the typed
        // reason.
        waitFor(() -> backend.store.first("leave_requests", "id", "7").get("status").equals("2"));
        confirmSheet(screen.getString(R.string.leave_request_accepted));

        rejectWith(row(pending, R.id.ItemLblStudentName, "Mona Grey"), "Exam week");
        waitFor(() -> backend.store.first("leave_requests", "id", "8").get("status").equals("3"));
        assertEquals("Exam week", backend.store.first("leave_requests", "id", "8").get("reject_reason"));
        confirmSheet(screen.getString(R.string.leave_request_rejected));

        ((ViewPager) screen.findViewById(R.id.teachleave_Vpager)).setCurrentItem(1);
        View processed = page(screen, TeacherLeaveAcceptedFragmentSup.class).getView();
        // The processed tab lists one teacher at a time, chosen by an entry that joins the id and
        // the name.
        select(processed.findViewById(R.id.spnTeacher), "5 - Mona Grey");
        RecyclerView decided = processed.findViewById(R.id.recycler_teacher_leave);
        waitFor(() -> decided.getAdapter() != null && decided.getAdapter().getItemCount() == 2);
        // The supervisor's list shows dates as day, short month, year and labels rows with the
        // accept and reject strings; the teacher's tab shows the same rejection dated
        // year-month-day and labelled rejected.
        View rejected = row(decided, R.id.ItemLblFromdate, "10 Jan 2027");
        assertEquals(screen.getString(R.string.reject), ((TextView) rejected.findViewById(R.id.ItemLblStatusResult)).getText().toString());
        assertEquals("Exam week", ((TextView) rejected.findViewById(R.id.ItemLblrejectReason)).getText().toString());
        assertEquals(screen.getString(R.string.accept), ((TextView) row(decided, R.id.ItemLblFromdate, "02 Nov 2026")
                .findViewById(R.id.ItemLblStatusResult)).getText().toString());
        // Signing off lets the test log in again as the teacher whose leave was rejected.
        signOff(screen);

        TeacherLeave mona = openTile(login("mona@school.test", "mona123"), R.string.leave_request);
        ((ViewPager) mona.findViewById(R.id.Vpager)).setCurrentItem(1);
        ListView list = page(mona, TeacherLeaveStatus.class).getView().findViewById(R.id.leavelist);
        assertEquals(mona.getString(R.string.rejected), ((TextView) row(list, R.id.ItemLblFromDate, "2027-01-10")
                .findViewById(R.id.ItemLblStatusResult)).getText().toString());
    }

    @Test
    public void rejectReasonWithAnAmpersandIsStoredWhole() {
        TeacherLeaveActivitySup screen = openTile(login("omar@school.test", "omar123"), R.string.teachleave);
        RecyclerView pending = page(screen, TeacherLeaveAppliedFragmentSup.class).getView().findViewById(R.id.recycler_teacher_leave);
        rejectWith(row(pending, R.id.ItemLblStudentName, "Mona Grey"), "Exam week & school trip");
        waitFor(() -> backend.store.first("leave_requests", "id", "8").get("status").equals("3"));
        assertEquals("Exam week & school trip", backend.store.first("leave_requests", "id", "8").get("reject_reason"));
    }
}
