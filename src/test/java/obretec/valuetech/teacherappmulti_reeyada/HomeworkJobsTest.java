/*
 * Drives the homework, notebook-check and supervisor screens under Robolectric and checks what
 * they show against the stub backend's store. Each test logs in, opens a home tile, chooses
 * spinner entries with pick, taps buttons, then polls with waitFor until the asynchronous work
 * reaches the views, toasts, dialogs or backend.store. The expected values rest on the store's
 * starting rows, such as two assignments for the first class. The students and marks helpers share
 * fixed keys: class, section, subject and teacher "1", which is why their results agree with what
 * the notebook test submits.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.HomeWorkActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.NotebookSup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Homework, notebook checks and their supervision. */
public class HomeworkJobsTest extends AppTestBase {

    /**
     * Picks the spinner entry with this text; its listener runs once, from the layout, as on a
     * device (Robolectric's setSelection(int) would call it at once as well).
     */
    private static void pick(Spinner spinner, String text) {
        // Spinners are filled from network replies, so this waits for both the adapter and the
        // entry before selecting; calling index earlier would hit a null adapter. The last wait
        // makes sure the selection has taken before the caller reads any results that depend on
        // it.
        waitFor(() -> spinner.getAdapter() != null && index(spinner, text) >= 0);
        spinner.setSelection(index(spinner, text), false);
        waitFor(() -> text.equals(spinner.getSelectedItem()));
    }

    /**
     * A linear scan that compares text.equals(item). It returns the first matching position, so a
     * duplicate label resolves to its earliest entry. It returns -1 when nothing matches, and also
     * when the items are not Strings equal to the text.
     */
    private static int index(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (text.equals(spinner.getAdapter().getItem(i))) return i;
        return -1;
    }

    /** The text of view {@code id} in each row of a list, in order. */
    private static List<String> texts(ViewGroup holder, int id) {
        // A RecyclerView creates child rows only when it is laid out, so it is measured and laid
        // out in a 1000 by 4000 box first. Rows that fall below that height may not be bound, and
        // then they are missing from the result. LinearLayout holders already keep every child.
        if (holder instanceof RecyclerView) {
            holder.measure(0, 0);
            holder.layout(0, 0, 1000, 4000);
        }
        List<String> out = new ArrayList<>();
        // Each child must contain a TextView with this id; otherwise the cast or the getText call
        // throws instead of returning a list.
        for (int i = 0; i < holder.getChildCount(); i++)
            out.add(((TextView) holder.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    @Test
    public void homeworkListsDownloadsAndReviews() throws Exception {
        HomeworkActivity home = openTile(login("sara@school.test", "sara123"), R.string.homework);
        // The fragment is added after the activity starts, so the test waits for it, then takes
        // the first fragment as the homework view.
        waitFor(() -> !home.getSupportFragmentManager().getFragments().isEmpty());
        Homework_view_frag frag = (Homework_view_frag) home.getSupportFragmentManager().getFragments().get(0);
        View v = frag.getView();
        Spinner classes = v.findViewById(R.id.spnClassInAssignment);
        pick(classes, "Grade 1-A");
        LinearLayout cards = v.findViewById(R.id.llHomeworkViewHolder);
        waitFor(() -> cards.getChildCount() == 2);
        assertEquals(List.of("Fractions worksheet", "Number line"), texts(cards, R.id.ItemLblHomeworkTitle));

        // the first card's document comes from the uploads folder into BookPath/Assignments
        View card = cards.getChildAt(0);
        // The card is expanded first; the document link is tapped only after that.
        card.findViewById(R.id.llGradientInHomework).performClick();
        card.findViewById(R.id.ItemLblInDocument).performClick();
        File saved = new File(Config.BookPath + "Assignments/fractions-worksheet.txt");
        // The download is done once an alert titled dwnd_complete appears; the saved bytes must
        // then equal the stub upload byte for byte.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && home.getString(R.string.dwnd_complete).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/backend/uploads/assignments_teacher/fractions-worksheet.txt")), Files.readAllBytes(saved.toPath()));

        // an emptied remark disables the card's button; a remark posts the review and opens the submissions
        EditText remark = card.findViewById(R.id.edtRemark);
        Button submit = card.findViewById(R.id.btnSubmit);
        // Typing and then clearing the field exercises the change from non-empty to empty, which
        // is the case the submit button has to react to.
        remark.setText("x");
        remark.setText("");
        assertFalse(submit.isEnabled());
        remark.setText("Checked in class");
        submit.performClick();
        // The review is stored as the remarks of assignment 1, and the status becomes "2".
        waitFor(() -> "Checked in class".equals(backend.store.first("assignments", "assignment_id", "1").get("remarks")));
        assertEquals("2", backend.store.first("assignments", "assignment_id", "1").get("status"));
        waitFor(() -> home.getString(R.string.updateed_success).equals(ShadowToast.getTextOfLatestToast()));
        LinearLayout rows = v.findViewById(R.id.llHolderInHomeworkSubmission);
        // Three submission rows appear, in the order submitted, ask-for-review, pending.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals(List.of("Adam Haddad", "Yara Aziz", "Ali Salem"), texts(rows, R.id.ItemLblNameInHomeworkSubmission));
        assertEquals(List.of(home.getString(R.string.submitted), home.getString(R.string.ask_for_review), home.getString(R.string.pending)),
                texts(rows, R.id.ItemLblStatusInHomeworkSubmission));

        // The pending status filter leaves one row. The name filter that follows yields a row that
        // was not pending, so the name search runs over all rows rather than over the filtered
        // one, and its upper-case "YA" matching a mixed-case name shows that case is ignored.
        pick(v.findViewById(R.id.spnStatusInHomeworkSubmission), home.getString(R.string.pending));
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(List.of("Ali Salem"), texts(rows, R.id.ItemLblNameInHomeworkSubmission));
        ((EditText) v.findViewById(R.id.etNameInHomeworkSubmission)).setText("YA");
        waitFor(() -> texts(rows, R.id.ItemLblNameInHomeworkSubmission).equals(List.of("Yara Aziz")));
    }

    @Test
    public void supervisorSeesATeachersHomework() {
        HomeWorkActivitySup sup = openTile(login("omar@school.test", "omar123"), R.string.homeworkcheck);
        Spinner teachers = sup.findViewById(R.id.spnSectionTeacher);
        RecyclerView list = sup.findViewById(R.id.recycler_homework);
        waitFor(() -> teachers.getAdapter() != null);
        // Submitting with no teacher chosen marks the spinner's text red and never sets an adapter
        // on the list.
        sup.findViewById(R.id.sumbitBtnHomework).performClick();
        assertEquals(Color.RED, ((TextView) teachers.getSelectedView()).getCurrentTextColor());
        assertNull(list.getAdapter());

        // Assignment 2 is set to status "2" before loading, so the second row is expected to read
        // completed.
        backend.store.update("assignments", Map.of("status", "2"), "assignment_id", "2");
        pick(teachers, "Sara Adams");
        pick(sup.findViewById(R.id.spnSelectClassInHw), "Grade 1-A");
        sup.findViewById(R.id.sumbitBtnHomework).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Fractions worksheet", "Number line"), texts(list, R.id.title_value));
        assertEquals(sup.getString(R.string.completed), texts(list, R.id.status_value).get(1));

        pick(sup.findViewById(R.id.spnSelectClassInHw), "Grade 1-B");
        sup.findViewById(R.id.sumbitBtnHomework).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Addition drill"), texts(list, R.id.title_value));

        // a class of hers with no homework shows no records
        pick(sup.findViewById(R.id.spnSelectClassInHw), "Grade 2-A");
        sup.findViewById(R.id.sumbitBtnHomework).performClick();
        // The loading dialog is grabbed right after the tap; the no-records panel is checked only
        // once that dialog has closed.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        assertEquals(View.VISIBLE, sup.findViewById(R.id.llNoRecordsInHomeworkCheck).getVisibility());
    }

    @Test
    public void notebookMarksAreSentAndComeBack() {
        NotebookCorrectionActivity nb = openTile(login("sara@school.test", "sara123"), R.string.notebook_check);
        Spinner classes = nb.findViewById(R.id.spnClassInNotebook);
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 4);
        nb.findViewById(R.id.btnGetStuInNotebook).performClick();
        // With neither date nor class chosen, the toast joins both prompts with a single space.
        assertEquals(nb.getString(R.string.select_date) + " " + nb.getString(R.string.select_class), ShadowToast.getTextOfLatestToast());

        LinearLayout list = students(nb);
        // Every student starts as status "1"; tapping the second row's icon flips that student to
        // "2", giving the stored map 1, 2, 1.
        list.getChildAt(1).findViewById(R.id.imgStatusInNotebookItem).performClick();
        nb.findViewById(R.id.btnSubmitInNotebook).performClick();
        waitFor(() -> nb.getString(R.string.notebook_marked).equals(ShadowToast.getTextOfLatestToast()));
        // The date comes from the button's text and serves as the store key for both checks.
        String date = ((Button) nb.findViewById(R.id.btnDateInNotebook)).getText().toString();
        assertEquals(Map.of("1", "1", "2", "2", "3", "1"), marks(date));

        // the sheet leads home; the tile again shows the stored marks, and select all checks everyone
        ShadowDialog.getLatestDialog().findViewById(R.id.sheetBtnInBottomSheet).performClick();
        // The sheet's button starts the home activity; nextStarted and launch bring it up so the
        // tile can be opened again.
        NotebookCorrectionActivity again = openTile(launch(nextStarted(nb)), R.string.notebook_check);
        list = students(again);
        List<Integer> icons = new ArrayList<>();
        // Icons are identified by the resource they were created from, so check, close, check
        // mirrors the stored statuses 1, 2, 1.
        for (int i = 0; i < 3; i++)
            icons.add(shadowOf(((ImageView) list.getChildAt(i).findViewById(R.id.imgStatusInNotebookItem)).getDrawable()).getCreatedFromResId());
        assertEquals(List.of(R.mipmap.new_check_circle, R.mipmap.new_close_circle, R.mipmap.new_check_circle), icons);
        again.findViewById(R.id.imgSelectAllInNotebook).performClick();
        again.findViewById(R.id.btnSubmitInNotebook).performClick();
        // Select all followed by submit rewrites the same date's rows, turning the second student
        // from "2" back to "1".
        waitFor(() -> Map.of("1", "1", "2", "1", "3", "1").equals(marks(date)));
    }

    /**
     * Chooses the first class and its subject, then waits for exactly three student rows and
     * checks their order. That order is what the row indexes in the notebook test rely on.
     */
    private LinearLayout students(NotebookCorrectionActivity nb) {
        pick(nb.findViewById(R.id.spnClassInNotebook), "Grade 1-A");
        pick(nb.findViewById(R.id.spnSubjectInNotebook), "Mathematics");
        LinearLayout list = nb.findViewById(R.id.llStudentListInNotebook);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(List.of("Adam Haddad", "Yara Aziz", "Ali Salem"), texts(list, R.id.lblNameInNotebookItem));
        return list;
    }

    /**
     * Reads the stored marks for one date as student_id to status. If a student has more than one
     * row, the last row returned wins.
     */
    private Map<String, String> marks(String date) {
        Map<String, String> out = new HashMap<>();
        for (Map<String, String> m : backend.store.select("notebook_corrections", "teacher_id", "1", "class_id", "1", "section_id", "1", "subject_id", "1", "date", date))
            out.put(m.get("student_id"), m.get("status"));
        return out;
    }

    @Test
    public void supervisorReviewsNotebookChecks() {
        NotebookSup sup = openTile(login("omar@school.test", "omar123"), R.string.notebook_correction);
        pick(sup.findViewById(R.id.spnSelectTeacher), "Sara Adams");
        pick(sup.findViewById(R.id.spnSelectClassInNotes), "Grade 1-A");
        pick(sup.findViewById(R.id.spnSelectSubject), "Mathematics");
        Button submit = sup.findViewById(R.id.submiBtn);
        // With no dates picked, the date_validation toast is shown; a from date after the to date
        // gives todate_validation instead.
        submit.performClick();
        assertEquals(sup.getString(R.string.date_validation), ShadowToast.getTextOfLatestToast());
        date(sup, R.id.notefromBtn, 2026, 9, 7);
        date(sup, R.id.notetoBtn, 2026, 9, 6);
        submit.performClick();
        assertEquals(sup.getString(R.string.todate_validation), ShadowToast.getTextOfLatestToast());

        // From and to both on the 6th returns one row per student, three in all.
        date(sup, R.id.notefromBtn, 2026, 9, 6);
        submit.performClick();
        LinearLayout rows = sup.findViewById(R.id.contentlayer3);
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals(List.of("Adam Haddad", "Yara Aziz", "Ali Salem"), texts(rows, R.id.studentnameTv));
        String yes = sup.getString(R.string.corrected), no = sup.getString(R.string.not_corrected);
        assertEquals(List.of(yes, no, yes), texts(rows, R.id.correctionTv));

        // Extending the range to the 7th adds a fourth row. The lower-case name then leaves one
        // row per date, so the filter ignores case.
        date(sup, R.id.notetoBtn, 2026, 9, 7);
        submit.performClick();
        waitFor(() -> rows.getChildCount() == 4);
        ((EditText) sup.findViewById(R.id.etStudentInNotebookCorrection)).setText("adam");
        assertEquals(List.of("Adam Haddad", "Adam Haddad"), texts(rows, R.id.studentnameTv));
        assertEquals(List.of("2026-09-06", "2026-09-07"), texts(rows, R.id.dateTv));
        assertEquals(List.of(yes, no), texts(rows, R.id.correctionTv));

        // dates with no checks show no records
        date(sup, R.id.notefromBtn, 2026, 9, 8);
        date(sup, R.id.notetoBtn, 2026, 9, 9);
        submit.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        assertEquals(View.VISIBLE, sup.findViewById(R.id.llNoRecordsInNotebookCorrection).getVisibility());
    }

    /** Picks a date in the picker that the button opens (month 1-12). */
    private static void date(android.app.Activity a, int button, int y, int m, int d) {
        // The parameter m runs 1 to 12 while DatePicker months start at 0, so 9 becomes 8, meaning
        // September. The helper waits for the picker to close so the button's listener has run
        // before it returns.
        a.findViewById(button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(y, m - 1, d);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }
}
