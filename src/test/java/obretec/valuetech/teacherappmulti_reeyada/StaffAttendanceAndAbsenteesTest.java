/*
 * Exercises staff QR attendance and the supervisor's absentee screens end to end, driving real
 * activities and fragments under Robolectric against the rows held in backend.store. The
 * supervisor screen renders an encrypted code that scan reads back from the bitmap. Teacher tests
 * hand that text to the scanner fragment's handleResult as if a camera had read it, then poll
 * backend rows and local SQLite tables with waitFor and first. clearToday empties today's staff
 * and student attendance before each test, so every count starts from what that test inserts.
 * hold, down and leaveWhileLoading stall or fail named endpoints to check screens that are left
 * mid-request or get no answer.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.ApiCrypter;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.AbsenteesActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.Absent_History_New_FragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.Absent_Today_FragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.AttendanceSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.Attendance_FragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.Attendance_History_FragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.Leave_Record_FragmentSup;

import static obretec.valuetech.teacherappmulti_reeyada.AttendanceJobsTest.TODAY;
import static obretec.valuetech.teacherappmulti_reeyada.AttendanceJobsTest.first;
import static obretec.valuetech.teacherappmulti_reeyada.AttendanceJobsTest.idle;
import static obretec.valuetech.teacherappmulti_reeyada.AttendanceJobsTest.layout;
import static obretec.valuetech.teacherappmulti_reeyada.AttendanceJobsTest.page;
import static obretec.valuetech.teacherappmulti_reeyada.AttendanceJobsTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teachers' QR attendance (teacher and supervisor) and the supervisor's absentees. */
public class StaffAttendanceAndAbsenteesTest extends AppTestBase {

    /**
     * Runs before each test and deletes today's rows from both attendance tables, so a check-in or
     * absence made by another test cannot satisfy this test's waits or row counts.
     */
    @Before
    public void clearToday() {
        backend.store.delete("staff_attendance", "att_date", TODAY);
        backend.store.delete("attendance", "att_date", TODAY);
    }


    /** What a camera reads from the QR image. */
    static String scan(ImageView qr) throws Exception {
        // The cast only works once the view holds a BitmapDrawable, which is why callers first
        // wait for the generated code to replace the resource image.
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Copies every pixel row by row into a width*height ARGB array, with stride equal to the
        // width, which is the layout RGBLuminanceSource expects.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // the image is the drawn code alone: read it as such (finding it as in a photo misses some codes)
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /**
     * Gives the same hex form of ApiCrypter output that the supervisor's QR carries, so expected
     * payloads can be built as plain text and compared with a scanned string.
     */
    static String encrypt(String payload) throws Exception {
        return ApiCrypter.bytesToHex(new ApiCrypter().encrypt(payload));
    }

    /** Picks a date in the dialog a date button opens (month 1 = January). */
    static void pickDate(Button b, int y, int m, int d) {
        // The click opens the picker and idle lets it show, so getLatestDialog returns this picker
        // and not an older dialog.
        b.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 10 goes in as 9.
        picker.updateDate(y, m - 1, d);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Omar's "Teacher attendance - Sup" screen with its QR shown. */
    AttendanceSup supervisorScreen() {
        // Logs in with the supervisor account and opens the supervisor attendance tile, then takes
        // pager page 0 so its fragment view exists.
        AttendanceSup screen = openTile(login("omar@school.test", "omar123"), R.string.teacher_attendance_sup);
        Attendance_FragmentSup f = page(screen, R.id.attendance_Vpager, 0);
        ImageView qr = f.getView().findViewById(R.id.qrImage);
        // Polls until the QR view's drawable is no longer the ic_boxs mipmap, which means the code
        // bitmap has been drawn in its place.
        waitFor(() -> shadowOf(qr.getDrawable()).getCreatedFromResId() != R.mipmap.ic_boxs);
        return screen;
    }


    static TeacherAttendanceQrFragment scanner(FragmentActivity a) {
        // The scanner is looked up among the activity's attached fragments; throwing
        // AssertionError makes a missing scanner fail the test with a clear message instead of a
        // null pointer later.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof TeacherAttendanceQrFragment) return (TeacherAttendanceQrFragment) f;
        throw new AssertionError("no scanner");
    }

    TeacherAttendnceActitvity teacherScreen() {
        TeacherAttendnceActitvity screen = openTile(login("sara@school.test", "sara123"), R.string.teacher_attendance);
        // Opening page 0 creates the first pager fragment; the wait below then ensures the local
        // qrAuth table holds the supervisor code the scanner compares scans against.
        page(screen, R.id.VpagerInTeacherAttendance, 0);
        waitFor(() -> first("SELECT qr_auth_code FROM qrAuth") != null);
        return screen;
    }

    @Test
    public void teacherChecksInAndOutWithTheSupervisorsQr() throws Exception {
        AttendanceSup sup = supervisorScreen();
        String qr = scan(sup.findViewById(R.id.qrImage));
        // The QR text must equal the hex-encrypted payload authcode~date~2, where authcode is the
        // value stored locally in AuthCode and 2 is the supervisor_id under which qr_codes rows
        // are kept.
        assertEquals(encrypt(first("SELECT authcode FROM AuthCode") + "~" + TODAY + "~2"), qr);
        // Signs the supervisor out so the teacher account can log in on the same app state.
        signOff(sup);

        TeacherAttendnceActitvity screen = teacherScreen();
        // The decoded text goes straight to handleResult with null raw bytes and points, which
        // skips the camera entirely.
        scanner(screen).handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
        assertEquals(screen.getString(R.string.marking_attendance), ShadowToast.getTextOfLatestToast());
        waitFor(() -> backend.store.first("staff_attendance", "emp_id", "1", "att_date", TODAY) != null);
        Map<String, String> day = backend.store.first("staff_attendance", "emp_id", "1", "att_date", TODAY);
        // A first scan is a check-in: in_status 1, out_status still 0, and in_time stored as
        // HH:MM:00 with the seconds zeroed.
        assertEquals("1", day.get("in_status"));
        assertEquals("0", day.get("out_status"));
        assertTrue(day.get("in_time").matches("\\d\\d:\\d\\d:00"));

        TeacherAttendanceQrFragment scanner = scanner(screen);
        // Scanning the same code a second time is the check-out; the wait below watches out_status
        // turn 1 on the backend.
        scanner.handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
        // the check-in's reply may show the panel first, as it reads the row the check-out changed
        waitFor(() -> "1".equals(backend.store.first("staff_attendance", "emp_id", "1", "att_date", TODAY).get("out_status")));
        waitFor(() -> scanner.getView().findViewById(R.id.llSuccessInTeacherQR).getVisibility() == View.VISIBLE);

        // opened again, today's times show; the history tab shows a month
        TeacherAttendnceActitvity again = Robolectric.buildActivity(TeacherAttendnceActitvity.class).setup().get();
        TeacherAttendanceFragment today = page(again, R.id.VpagerInTeacherAttendance, 0);
        assertEquals(first("SELECT in_time FROM TodayAttendance"), text(today.getView(), R.id.intimeTv));
        assertEquals(first("SELECT out_time FROM TodayAttendance"), text(today.getView(), R.id.outtimeTv));
        TeacherAttencanceHistory history = page(again, R.id.VpagerInTeacherAttendance, 1);
        // Picks spinner position 10 in the history tab; the backend holds three days for that
        // month, which the wait below expects.
        select(history.getView().findViewById(R.id.spnAttendanceHistory), 10);
        LinearLayout rows = history.getView().findViewById(R.id.contentlayer);
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("2026-10-04", text(rows.getChildAt(0), R.id.dateTv));
        assertEquals("07:25 AM", text(rows.getChildAt(0), R.id.intimeTv));
        assertEquals(again.getString(R.string.present), text(rows.getChildAt(1), R.id.statusTv));
        assertEquals(again.getString(R.string.absent), text(rows.getChildAt(2), R.id.statusTv));

        // this month's rows that come in just as the tab goes are not drawn
        TeacherAttencanceHistory gone = page(Robolectric.buildActivity(TeacherAttendnceActitvity.class).setup().get(), R.id.VpagerInTeacherAttendance, 1);
        // hold returns a latch that keeps the history request waiting; fetched is a second latch
        // used to learn when the fetch's background work is over.
        CountDownLatch held = hold("Attendance_api/teacherAttendanceHistory"), fetched = new CountDownLatch(1);
        // Selecting the current month starts a history request that stays held while the tab is
        // still open.
        select(gone.getView().findViewById(R.id.spnAttendanceHistory), LocalDate.parse(TODAY).getMonthValue());
        held.countDown();
        // SERIAL_EXECUTOR runs AsyncTasks one at a time in submit order, so this countDown only
        // runs after the released fetch queued before it has run.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        // The 30 second bound fails the test instead of hanging if the fetch never completes.
        assertTrue(fetched.await(30, TimeUnit.SECONDS));
        // Null is passed because the only held request was already released above.
        leaveWhileLoading(gone, null);

        // a month the server can't answer shows no records, not the month before
        down("Attendance_api/teacherAttendanceHistory");
        select(history.getView().findViewById(R.id.spnAttendanceHistory), 9);
        // The no-records panel has to show and the details panel has to hide, so the previous
        // month's three rows must not stay visible.
        waitFor(() -> history.getView().findViewById(R.id.llNoRecordsInTeacherAttendanceHistory).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, history.getView().findViewById(R.id.llDetailsInTeacherAttendanceHistory).getVisibility());
    }

    @Test
    public void qrAttendanceOnAnArabicDevice() throws Exception {
        // Saves the JVM default locale; the finally block restores it so later tests do not run in
        // Arabic.
        Locale device = Locale.getDefault();
        try {
            // the device is in Arabic and so is the app: the language row its Arabic button stores (else the app sets English)
            Locale.setDefault(new Locale("ar"));
            // Writes the language row straight into the app's SQLite database, so the app starts
            // in Arabic without going through the language dialog.
            new DatabaseAdapter(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("INSERT INTO language(selected_language,val) VALUES('arabic','ar')");
            AttendanceSup sup = supervisorScreen();
            String qr = scan(sup.findViewById(R.id.qrImage));
            signOff(sup);
            TeacherAttendnceActitvity screen = teacherScreen();
            // Counts this teacher's backend rows before the scan; waiting for the count to grow
            // works even when earlier days already exist for the teacher.
            int days = backend.store.select("staff_attendance", "emp_id", "1").size();
            scanner(screen).handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
            assertEquals(screen.getString(R.string.marking_attendance), ShadowToast.getTextOfLatestToast());
            waitFor(() -> backend.store.select("staff_attendance", "emp_id", "1").size() > days);
            List<Map<String, String>> rows = backend.store.select("staff_attendance", "emp_id", "1");
            // The last row returned must carry today's date, showing that the Arabic-locale
            // check-in was stored with the same date form as TODAY.
            assertEquals(TODAY, rows.get(rows.size() - 1).get("att_date"));
            // opened again, today's check-in time shows
            TeacherAttendanceFragment today = page(Robolectric.buildActivity(TeacherAttendnceActitvity.class).setup().get(), R.id.VpagerInTeacherAttendance, 0);
            assertEquals(first("SELECT in_time FROM TodayAttendance"), text(today.getView(), R.id.intimeTv));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void scannerTakesOnlyTodaysCodeOfTheSupervisor() throws Exception {
        // Two codes are stored for supervisor 2; the one inserted later is the current code, as
        // the qrAuth assert below confirms.
        backend.store.insert("qr_codes", Map.of("supervisor_id", "2", "qr_for", "1", "qr_auth_code", "old12345"));
        backend.store.insert("qr_codes", Map.of("supervisor_id", "2", "qr_for", "1", "qr_auth_code", "cur12345"));
        TeacherAttendnceActitvity screen = teacherScreen();
        assertEquals("cur12345", first("SELECT qr_auth_code FROM qrAuth"));
        TeacherAttendanceQrFragment scanner = scanner(screen);
        // Three payloads are refused: yesterday's date with the current code, the old code with
        // today's date, and the bare code with no date or supervisor part.
        String[] refused = {encrypt("cur12345~" + LocalDate.now().minusDays(1) + "~2"), encrypt("old12345~" + TODAY + "~2"), encrypt("cur12345")};
        for (String qr : refused) {
            // Resetting before each scan means each assert reads only the toast from that scan.
            ShadowToast.reset();
            scanner.handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
            // The scanned payload is the assert message, so a failure names which refused code got
            // through.
            assertEquals(qr, screen.getString(R.string.invalid), ShadowToast.getTextOfLatestToast());
        }
        // Text that isn't an ApiCrypter payload gets try_again and not invalid, which separates
        // unreadable codes from valid but wrong ones.
        scanner.handleResult(new Result("not a code of ours", null, null, BarcodeFormat.QR_CODE));
        assertEquals(screen.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
        // After four rejected scans neither the local table nor the backend may hold a check-in
        // for today.
        assertNull(first("SELECT att_date FROM TodayAttendance"));
        assertNull(backend.store.first("staff_attendance", "emp_id", "1", "att_date", TODAY));
    }

    @Test
    public void supervisorShowsAFreshQrAndTodaysTeachers() throws Exception {
        // Gives employee 3 a check-in today, so that teacher's row shows an in time and the
        // checked icon while the others do not.
        backend.store.insert("staff_attendance", Map.of("emp_id", "3", "att_date", TODAY, "in_status", "1", "out_status", "0",
                "in_time", "07:40:00", "out_time", "0"));
        AttendanceSup screen = supervisorScreen();
        Attendance_FragmentSup f = page(screen, R.id.attendance_Vpager, 0);
        String code = first("SELECT authcode FROM AuthCode");
        List<Map<String, String>> codes = backend.store.select("qr_codes", "supervisor_id", "2");
        // The authcode shown locally must be the newest qr_codes row for supervisor 2, that is,
        // the code the screen just generated.
        assertEquals(codes.get(codes.size() - 1).get("qr_auth_code"), code);
        // Decrypting the scanned text gives back the plain payload code~date~2.
        assertEquals(code + "~" + TODAY + "~2", new String(new ApiCrypter().decrypt(scan(f.getView().findViewById(R.id.qrImage)))));

        LinearLayout teachers = f.getView().findViewById(R.id.container_layout);
        // The container is expected to hold four children; child 1 is the teacher with today's
        // check-in and child 0 has none, so it shows the not-taken icon.
        waitFor(() -> teachers.getChildCount() == 4);
        View lina = teachers.getChildAt(1);
        assertEquals("Lina Brown", text(lina, R.id.teacher_nametv));
        assertEquals("07:40:00", text(lina, R.id.intimevalueTv));
        assertEquals(R.mipmap.new_check_circle, shadowOf(((ImageView) lina.findViewById(R.id.in_status_iv)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_att_not_taken, shadowOf(((ImageView) teachers.getChildAt(0).findViewById(R.id.in_status_iv)).getDrawable()).getCreatedFromResId());

        // Refresh asks for a new code; the wait succeeds once the locally stored authcode differs
        // from the one captured before.
        f.getView().findViewById(R.id.refreshBtn).performClick();
        waitFor(() -> !code.equals(first("SELECT authcode FROM AuthCode")));

        Attendance_History_FragmentSup h = page(screen, R.id.attendance_Vpager, 1);
        Spinner teacher = h.getView().findViewById(R.id.spnTeacher);
        // Five spinner entries are expected; idle lets the spinner settle on its default position
        // before submitting.
        waitFor(() -> teacher.getCount() == 5);
        idle();
        // Submitting while the spinner is still at its default position sets an error on the
        // selected view instead of making a request.
        h.getView().findViewById(R.id.history_submit_btn).performClick();
        assertNotNull(((TextView) teacher.getSelectedView()).getError());
        select(teacher, 2);
        // Spinner entries read as "id - name".
        assertEquals("3 - Lina Brown", teacher.getSelectedItem());
        select(h.getView().findViewById(R.id.spnMonth), 10);
        h.getView().findViewById(R.id.history_submit_btn).performClick();
        LinearLayout days = h.getView().findViewById(R.id.historycontainerlayer);
        // Two history days are expected for this teacher and month.
        waitFor(() -> days.getChildCount() == 2);
        // Dates here are shown day-month-year, unlike the year-first dates on the teacher's own
        // history tab.
        assertEquals("04-10-2026", text(days.getChildAt(0), R.id.datevalueTv));
        assertEquals("13:58:00", text(days.getChildAt(0), R.id.outtimevalueTv));
        // The second day has no check-out, so its out-time view is hidden instead of showing an
        // empty value.
        assertEquals(View.GONE, days.getChildAt(1).findViewById(R.id.outtimevalueTv).getVisibility());
    }

    @Test
    public void qrPageGoneWhileItsCodeOrTeachersLoadEndsQuietly() {
        Attendance_FragmentSup f = page(supervisorScreen(), R.id.attendance_Vpager, 0);
        // Holds both the code request and today's-teachers request, so a refresh leaves both
        // pending.
        CountDownLatch code = hold("Attendance_api/generateQRAuthCode"), teachers = hold("Attendance_api/teacherTodaysAttendanceList");
        f.getView().findViewById(R.id.refreshBtn).performClick();
        // Advances the main looper clock by five seconds so delayed posts run while both requests
        // stay held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Leaves the page while the code request is pending and releases it through the latch.
        leaveWhileLoading(f, code);
        // Releasing the teachers request afterwards lets its late reply arrive with no page
        // attached; backgroundDone waits for that work before the test ends.
        teachers.countDown();
        RoutineJobsTest.backgroundDone();
    }

    /**
     * Inserts a today row for a student with in_status 2 and alert_raised 0, the state the
     * absentee screen lists as alertable.
     */
    void absent(String student, String cls, String section) {
        backend.store.insert("attendance", Map.of("att_date", TODAY, "class_id", cls, "section_id", section, "student_id", student,
                "in_status", "2", "out_status", "0", "bus_in", "0", "bus_out", "0", "alert_raised", "0", "comment_by_parent", ""));
    }

    String alerted(String student) {
        // Throws a NullPointerException if the student has no row today, so it is only used on
        // students inserted by absent.
        return backend.store.first("attendance", "student_id", student, "att_date", TODAY).get("alert_raised");
    }

    @Test
    public void todaysAbsenteesAreAlertedAndFiltered() {
        // Three absentees: one in class 1 section 1 and two in class 1 section 2.
        absent("2", "1", "1");
        absent("4", "1", "2");
        absent("5", "1", "2");
        AbsenteesActivitySup screen = openTile(login("omar@school.test", "omar123"), R.string.absentees);
        Absent_Today_FragmentSup f = page(screen, R.id.absentees_Vpager, 0);
        RecyclerView list = f.getView().findViewById(R.id.recycler_today_absentees);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // each class is listed once, however many sections it has: the prompt, Grade 1, Grade 2
        Spinner classes = f.getView().findViewById(R.id.spnClassInAbs);
        waitFor(() -> classes.getCount() > 1);
        // Three entries means the class with two sections appears only once next to the prompt and
        // the other class.
        assertEquals(3, classes.getCount());
        // Alert-all with the select-all box unchecked only toasts; student 4 is still unalerted
        // after the single alert below.
        f.getView().findViewById(R.id.alertallBtn).performClick();
        assertEquals(screen.getString(R.string.select_all_not_checked), ShadowToast.getTextOfLatestToast());

        // layout makes the RecyclerView create its child views so rows can be read and clicked.
        layout(list);
        assertEquals("Yara Aziz", text(list.getChildAt(0), R.id.nameValueTv));
        assertEquals("Grade 1 / A", text(list.getChildAt(0), R.id.classValueTv));
        // Alerts only the first listed student.
        list.getChildAt(0).findViewById(R.id.ItemBtnAlertInMonthly).performClick();
        // the list comes again from the server once the alert is sent
        waitFor(() -> "1".equals(first("SELECT alert_raised FROM Absentees WHERE student_id=?", "2")));
        // The server marks the alerted student while the one in another section stays at 0.
        assertEquals("1", alerted("2"));
        assertEquals("0", alerted("4"));

        ((CheckBox) f.getView().findViewById(R.id.selectalcheck)).setChecked(true);
        f.getView().findViewById(R.id.alertallBtn).performClick();
        // here too the list comes again from the server; the filters below read what it stored
        waitFor(() -> "1".equals(first("SELECT alert_raised FROM Absentees WHERE student_id=?", "5")) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", alerted("4"));
        assertEquals("1", alerted("5"));
        // Three alert rows exist for today in total after the single alert and the alert-all.
        assertEquals(3, backend.store.select("absent_alerts", "att_date", TODAY).size());

        // Class position 1 with section position 2 leaves the two absentees of that section.
        select(f.getView().findViewById(R.id.spnClassInAbs), 1);
        Spinner sections = f.getView().findViewById(R.id.spnSectionInAbs);
        select(sections, 2);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        assertEquals("Zaid Nouri", text(list.getChildAt(0), R.id.nameValueTv));
        // A student already alerted has the row's alert button disabled.
        assertFalse(list.getChildAt(0).findViewById(R.id.ItemBtnAlertInMonthly).isEnabled());

        // no one is absent in Grade 2 / A: the list empties
        Object before = sections.getAdapter();
        LeaveJobsTest.select(f.getView().findViewById(R.id.spnClassInAbs), "Grade 2");
        MarksJobsTest.selectReloaded(sections, before, "A");
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void absenteeHistoryByClassAndDates() {
        AbsenteesActivitySup screen = openTile(login("omar@school.test", "omar123"), R.string.absentees);
        Absent_History_New_FragmentSup h = page(screen, R.id.absentees_Vpager, 1);
        // Class and section at position 1, with no dates chosen yet.
        select(h.getView().findViewById(R.id.spnClassInHist), 1);
        select(h.getView().findViewById(R.id.spnSectionInHist), 1);
        Button from = h.getView().findViewById(R.id.fromBtnInAbsentView), to = h.getView().findViewById(R.id.toBtnInAbsentView);
        h.getView().findViewById(R.id.viewSubmitBtnInAbsent).performClick();
        // Submitting without dates toasts date_validation and sends nothing.
        assertEquals(screen.getString(R.string.date_validation), ShadowToast.getTextOfLatestToast());
        pickDate(from, 2026, 10, 31);
        pickDate(to, 2026, 10, 1);
        h.getView().findViewById(R.id.viewSubmitBtnInAbsent).performClick();
        // A from date after the to date gives todate_validation instead.
        assertEquals(screen.getString(R.string.todate_validation), ShadowToast.getTextOfLatestToast());

        pickDate(from, 2026, 10, 1);
        pickDate(to, 2026, 10, 31);
        h.getView().findViewById(R.id.viewSubmitBtnInAbsent).performClick();
        LinearLayout cards = h.getView().findViewById(R.id.contentlayerinabsent);
        waitFor(() -> cards.getChildCount() == 2);
        assertEquals("Sara Adams", text(h.getView(), R.id.teachernameTv));
        assertEquals("Ali Salem", text(cards.getChildAt(0), R.id.nametv));
        // The counter is the number_of_days string with the count appended directly, with no
        // separator.
        assertEquals(screen.getString(R.string.number_of_days) + "1", text(cards.getChildAt(0), R.id.counterTv));
        assertEquals("Yara Aziz", text(cards.getChildAt(1), R.id.nametv));
        // Absent dates are joined by a comma with no space.
        assertEquals("2026-10-04,2026-10-05", text(cards.getChildAt(1), R.id.absentDatestv));

        // a search that matches nobody leaves no cards; clearing it brings the list back
        EditText search = h.getView().findViewById(R.id.seachEdit);
        // Filtering happens on the text change itself, so the card count is checked with no wait.
        search.setText("zz");
        assertEquals(0, cards.getChildCount());
        search.setText("");
        assertEquals(2, cards.getChildCount());
    }

    @Test
    public void leaveRecordsGoneWhileTheSectionsLoadEndQuietly() {
        AbsenteesActivitySup screen = openTile(login("omar@school.test", "omar123"), R.string.absentees);
        Leave_Record_FragmentSup l = page(screen, R.id.absentees_Vpager, 2);
        // Holds the sections request so the page can be left while it is still pending.
        CountDownLatch held = hold("Classes_api/sections");
        select(l.getView().findViewById(R.id.spnleaveacSelectClass), 1);
        leaveWhileLoading(l, held);
    }

    @Test
    public void leaveRecordsByClassAndDates() {
        AbsenteesActivitySup screen = openTile(login("omar@school.test", "omar123"), R.string.absentees);
        Leave_Record_FragmentSup l = page(screen, R.id.absentees_Vpager, 2);
        select(l.getView().findViewById(R.id.spnleaveacSelectClass), 1);
        select(l.getView().findViewById(R.id.spnleaveSelectSection), 1);
        Button from = l.getView().findViewById(R.id.btnFromDateInLeaveAccepted), to = l.getView().findViewById(R.id.btnToDateInLeaveAccepted);
        pickDate(from, 2026, 10, 31);
        pickDate(to, 2026, 10, 1);
        l.getView().findViewById(R.id.btnSubmitInLeaveAccepted).performClick();
        idle();
        // Reversed dates are reported on this page in an alert dialog, not in a toast as on the
        // history page.
        assertEquals(screen.getString(R.string.end_date_less), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        pickDate(from, 2026, 10, 1);
        pickDate(to, 2026, 10, 31);
        l.getView().findViewById(R.id.btnSubmitInLeaveAccepted).performClick();
        LinearLayout leaves = l.getView().findViewById(R.id.llLeaveApprovedLst);
        // Two leave rows are expected: an accepted one, and a rejected one whose reason is shown.
        waitFor(() -> leaves.getChildCount() == 2);
        assertEquals("Yara Aziz", text(leaves.getChildAt(0), R.id.ItemLblStudentName));
        assertEquals(screen.getString(R.string.accepted), text(leaves.getChildAt(0), R.id.ItemLblStatusResult));
        assertEquals(screen.getString(R.string.rejected), text(leaves.getChildAt(1), R.id.ItemLblStatusResult));
        assertEquals("Exam week", text(leaves.getChildAt(1), R.id.ItemLblrejectReason));
    }
}
