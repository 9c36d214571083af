/*
 * Drives the exit/re-entry and health check-up screens end to end as a logged-in teacher. Each
 * screen's form fragment is taken from its pages with the page helper, filled through its views
 * and submitted, and the new row is then checked in the fake backend's store before the screen's
 * status list is read. Both tests rely on seeded data that gives each user two earlier requests,
 * so the lists grow from 2 rows to 3. The check-up test also makes the endpoint fail, and then
 * holds it, to cover the failure toast and leaving the form while a call is still pending.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static obretec.valuetech.teacherappmulti_reeyada.LeaveJobsTest.alertMessage;
import static obretec.valuetech.teacherappmulti_reeyada.LeaveJobsTest.page;
import static obretec.valuetech.teacherappmulti_reeyada.LeaveJobsTest.pickDate;
import static obretec.valuetech.teacherappmulti_reeyada.LeaveJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Exit / re-entry visa requests and health check-up requests, each with its status list. */
public class RequestJobsTest extends AppTestBase {


    @Test
    public void exitReEntryIsCheckedSentAndListedWithItsStatus() {
        // Lina has an approved and a rejected request already
        MainActivity main = login("lina@school.test", "lina123");
        Exit_Re_Entry_Activity screen = openTile(main, R.string.exit_reentry);
        View form = page(screen, Exit_ReEntry_Apply_fragment.class).getView();
        EditText months = form.findViewById(R.id.edtMonthsInExit), document = form.findViewById(R.id.edtDocumentInExit);
        Button from = form.findViewById(R.id.btnFromDateInExit), to = form.findViewById(R.id.btnToDateInExit),
                submit = form.findViewById(R.id.btnSubmitInExit);
        // Dates are taken relative to today, so the expected store values below are computed from
        // the same start instead of being fixed strings.
        LocalDate start = LocalDate.now().plusDays(20);

        // An empty submit checks that the month count is validated first and that its error goes
        // on the field, not into a dialog.
        submit.performClick();
        assertEquals(screen.getString(R.string.required_field), months.getError());
        months.setText("3");
        pickDate(from, start);
        // An end date one day before the start is the only invalid input left, so the
        // end-before-start alert is the message expected here.
        pickDate(to, start.minusDays(1));
        document.setText("passport scan.pdf");
        submit.performClick();
        assertEquals(screen.getString(R.string.end_date_less), alertMessage());
        // Three months after the start makes the range valid. For example, a start of today plus
        // 20 days ends three calendar months later.
        pickDate(to, start.plusMonths(3));
        submit.performClick();
        waitFor(() -> screen.getString(R.string.submit_succesfully).equals(ShadowToast.getTextOfLatestToast()));
        // The two seeded rows plus the new one give 3, and the new row is expected last in the
        // order select returns.
        List<Map<String, String>> mine = backend.store.select("exit_reentry", "emp_id", "3");
        assertEquals(3, mine.size());
        Map<String, String> sent = mine.get(2);
        // A fresh request is stored with status "1", and the list later shows that as pending.
        assertEquals(List.of("3", start.toString(), start.plusMonths(3).toString(), "passport scan.pdf", "1"),
                List.of(sent.get("no_of_months"), sent.get("from_date"), sent.get("to_date"), sent.get("document"), sent.get("status")));
        // After a successful send, the from-date button shows its placeholder label again, which
        // shows the form was reset.
        assertEquals(screen.getString(R.string.from_date), from.getText().toString());

        // the list shows on the next visit, newest first
        screen.findViewById(R.id.imgBackInExit).performClick();
        // The back tap starts the main screen, and launching that intent gives a new grid, so the
        // status list is fetched again rather than reused.
        Exit_Re_Entry_Activity again = openTile(launch(nextStarted(screen)), R.string.exit_reentry);
        ListView list = page(again, Exit_ReEntry_Status_fragment.class).getView().findViewById(R.id.listExitReEntry);
        // The adapter is set asynchronously, and waiting for a count of 3 also proves that the new
        // request came back from the server.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View pending = row(list, R.id.lblDocumentInExit, "passport scan.pdf");
        assertEquals(again.getString(R.string.pending), text(pending, R.id.lblStatusInExit));
        // A pending row hides its remark label. The approved row uses the same label for the reply
        // document and the rejected row for the refusal reason.
        assertEquals(View.GONE, pending.findViewById(R.id.lblRemarkInExit).getVisibility());
        View approved = row(list, R.id.lblDocumentInExit, "passport_lina.pdf");
        assertEquals(again.getString(R.string.approved), text(approved, R.id.lblStatusInExit));
        assertEquals("visa_lina.pdf", text(approved, R.id.lblRemarkInExit));
        View rejected = row(list, R.id.lblDocumentInExit, "passport_lina_2.pdf");
        assertEquals(again.getString(R.string.rejected), text(rejected, R.id.lblStatusInExit));
        assertEquals("Exams in these weeks", text(rejected, R.id.lblRemarkInExit));
        // The newest request must be the list's first child.
        assertEquals(list.getChildAt(0), pending);
    }

    @Test
    public void healthCheckUpIsRequestedAndListedWithItsStatus() {
        // Yusuf has an approved and a rejected request already
        MainActivity main = login("yusuf@school.test", "yusuf123");
        HealthCheckActivity screen = openTile(main, R.string.health_check);
        View form = page(screen, HealthCheckApplyFragment.class).getView();
        // The form is prefilled with the logged-in teacher's name.
        assertEquals("Yusuf Ali", ((TextView) form.findViewById(R.id.tvTeacherNamevalue)).getText().toString());
        // The list is checked before anything is sent, so only the two seeded requests are in it.
        ListView list = page(screen, HealthCheckViewFragment.class).getView().findViewById(R.id.listHealthCheck);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View approved = row(list, R.id.lblReasonValue, "Back pain");
        // An approved row shows its appointment date, while a rejected row shows the refusal in a
        // separate label.
        assertEquals(List.of("Approved", "2026-11-15"), List.of(text(approved, R.id.lblStatusvalue), text(approved, R.id.lblAppointmentvalue)));
        View rejected = row(list, R.id.lblReasonValue, "Eye test");
        assertEquals(List.of("Rejected", "Done this year already"), List.of(text(rejected, R.id.lblStatusvalue), text(rejected, R.id.lblRejectedvalue)));

        EditText reason = form.findViewById(R.id.edtReason);
        form.findViewById(R.id.btnApplyCheckup).performClick();
        assertEquals(screen.getString(R.string.enter_the_reason), reason.getError());
        // The reason contains &, % and = so that the exact-match lookup below proves the text
        // reached the store unchanged.
        reason.setText("Headache & 38.5% fever, user_id=1");
        form.findViewById(R.id.btnApplyCheckup).performClick();
        toast(screen.getString(R.string.updateed_success));
        // The row is found by requester id, user type and the exact reason text together.
        assertTrue(backend.store.first("health_requests", "request_by", "4", "user_type", "2", "reason", "Headache & 38.5% fever, user_id=1") != null);

        // a later request the server can't take is reported as failed
        down("Incidents_api/addHealthRequest");
        form.findViewById(R.id.btnApplyCheckup).performClick();
        toast(screen.getString(R.string.failed));

        // a request still running as the form goes ends without a word
        CountDownLatch held = hold("Incidents_api/addHealthRequest");
        form.findViewById(R.id.btnApplyCheckup).performClick();
        leaveWhileLoading(page(screen, HealthCheckApplyFragment.class), held);

        // opened again from the grid, the list has the new request as pending
        screen.finish();
        // A newly built MainActivity gives a fresh grid, so the health list is loaded again and
        // must now hold three rows.
        HealthCheckActivity again = openTile(Robolectric.buildActivity(MainActivity.class).setup().get(), R.string.health_check);
        ListView list2 = page(again, HealthCheckViewFragment.class).getView().findViewById(R.id.listHealthCheck);
        waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 3);
        assertEquals("Pending", text(row(list2, R.id.lblReasonValue, "Headache & 38.5% fever, user_id=1"), R.id.lblStatusvalue));
    }
}
