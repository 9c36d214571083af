/*
 * Robolectric tests drive the app's mark entry, class-teacher approval, mark-sheet report and
 * student profile screens, and check the outcome both on screen and in the fake backend's "marks"
 * rows. Each test logs in, opens a tile, then works through fragments, spinners and generated row
 * views. Loading is asynchronous, so every lookup goes through waitFor polling rather than reading
 * views at once. The static helpers walk view trees, wait for a fragment or a reloaded spinner,
 * and read a report card's fields. The private mark helper reads the shared backend store. In
 * those rows status "1" is a mark that was entered and "2" is an approved one.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.MarkSheetReportActivitySup;
import schoolbackend.SchoolBackend;

import static obretec.valuetech.teacherappmulti_reeyada.LeaveJobsTest.page;
import static obretec.valuetech.teacherappmulti_reeyada.LeaveJobsTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exam marks by subject and class teachers, the mark-sheet reports and the student profile. */
public class MarksJobsTest extends AppTestBase {

    // ---- helpers ----

    /** Every view of the given class under a view, in layout order. */
    static <T extends View> List<T> views(View v, Class<T> c) {
        // Walks the tree depth first, adding the view itself before its children, so results
        // follow layout order.
        List<T> out = new ArrayList<>();
        if (c.isInstance(v)) out.add(c.cast(v));
        // Spinners are not descended into, so their adapter item views never show up, though the
        // spinner itself can still match.
        if (v instanceof ViewGroup && !(v instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), c));
        return out;
    }

    /**
     * EditText and Button extend TextView, so their contents are included too; row lookups by text
     * can therefore also match a typed value.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        for (TextView t : views(v, TextView.class)) out.add(t.getText().toString());
        return out;
    }

    /** The first view with the given id (or any, for 0) among the children of list whose texts include text, once shown. */
    static View item(View list, int id, String text) {
        // A one-element array lets the polling lambda hand its match back out, since a lambda
        // cannot assign a local variable.
        View[] found = new View[1];
        waitFor(() -> {
            for (View v : views(list, View.class))
                if ((id == 0 ? v.getParent() == list : v.getId() == id) && texts(v).contains(text)) {
                    found[0] = v;
                    return true;
                }
            return false;
        });
        return found[0];
    }

    /** The platform fragment shown in contentLayout once it is of the given class and has its view. */
    static <F extends android.app.Fragment> F shown(Activity a, Class<F> c) {
        Object[] f = new Object[1];
        // The assignment inside isInstance keeps the latest fragment on every poll, and the view
        // check skips a fragment that is committed but not yet created.
        waitFor(() -> c.isInstance(f[0] = a.getFragmentManager().findFragmentById(R.id.contentLayout))
                && ((android.app.Fragment) f[0]).getView() != null);
        return c.cast(f[0]);
    }

    /** Chooses a spinner entry once the spinner has a new adapter (the list was reloaded). */
    static void selectReloaded(Spinner spinner, Object before, String item) {
        // Compares adapter identity, so a select on the old, stale entries is avoided until the
        // list has been replaced.
        waitFor(() -> spinner.getAdapter() != before);
        select(spinner, item);
    }


    /** A report card's roll number, name, total, percentage, grade and comment. */
    static List<String> summary(View card) {
        List<String> out = new ArrayList<>();
        // The id order fixes the list indexes used by callers: 0 roll, 1 name, 2 total, 3
        // percentage, 4 grade, 5 comment.
        for (int id : new int[]{R.id.ItemLblRollNoInMarkListView, R.id.ItemLblNameInMarkListView, R.id.ItemLblTotalInMarkListView,
                R.id.ItemLblPercentageInMarkListView, R.id.ItemLblGradeInMarkListView, R.id.ItemLblCommentInMarkListView})
            out.add(text(card, id));
        return out;
    }

    private Map<String, String> mark(String student, String subject, String exam) {
        // The arguments are student, subject and exam ids in that order, so mark("4", "1", "2") is
        // student 4, subject 1, exam 2. It returns the first matching row, and tests assert null
        // when nothing was stored.
        return backend.store.first("marks", "student_id", student, "subject_id", subject, "exam_id", exam);
    }

    // ---- jobs ----

    @Test
    public void subjectTeacherEntersMarksOrAbsentAndCannotEditLockedOnes() {
        Subject_Teacher_Activity screen = openTile(login("sara@school.test", "sara123"), R.string.subject_teacher);
        View exams = shown(screen, SubjectTeacherSelectFragment.class).getView();
        // The exam list groups exams under term headers, so the second term's header must be
        // present alongside the first term's exams.
        assertNotNull(item(exams, R.id.ItemLLInTermView, "Second Final"));
        item(exams, R.id.ItemLlExamInExamView, "First Final").performClick();
        View entry = shown(screen, SubjectTeacherExamEntryFragment.class).getView();
        assertEquals("First Final", text(screen.getWindow().getDecorView(), R.id.lblHeaderNameInStudentLeave));
        Spinner classes = entry.findViewById(R.id.spnSelectClassInExamEntry), subjects = entry.findViewById(R.id.spnSelectSubjectinExamEntry);
        ViewGroup list = entry.findViewById(R.id.llStudentList);
        View submit = entry.findViewById(R.id.btnSubmitInMarksEntry);

        // Grade 1-A's maths marks of this exam are approved: shown, locked, no submit
        select(classes, "Grade 1-A");
        select(subjects, "Mathematics");
        View adam = item(list, 0, "Adam Haddad");
        // The first EditText in a student row is its mark box.
        assertEquals("88", views(adam, EditText.class).get(0).getText().toString());
        assertFalse(views(adam, EditText.class).get(0).isEnabled());
        assertEquals(View.GONE, submit.getVisibility());

        // Changing the class reloads the subject spinner, so the old adapter is kept in order to
        // wait for its replacement.
        Object before = subjects.getAdapter();
        select(classes, "Grade 1-B");
        selectReloaded(subjects, before, "Mathematics");
        EditText zaid = views(item(list, 0, "Zaid Nouri"), EditText.class).get(0);
        View maya = item(list, 0, "Maya Aziz");
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        // Submitting with an empty mark flags the box and sends nothing, as the null row on the
        // next line shows.
        assertEquals(screen.getString(R.string.required_field), zaid.getError());
        assertNull(mark("4", "1", "2"));

        // A value of 150 is not kept, and the box reads empty afterwards.
        zaid.setText("150");
        assertEquals("", zaid.getText().toString());
        zaid.setText("81");
        // The row's third TextView toggles absence, which writes AB into the mark box.
        views(maya, TextView.class).get(2).performClick();
        assertEquals("AB", views(maya, EditText.class).get(0).getText().toString());
        submit.performClick();
        // A successful submit starts MainActivity and shows the send_success toast.
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(screen.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = mark("4", "1", "2");
        // The stored row has status "1" (entered, not approved) and carries class 1, section 1 and
        // academic id 2 from the selection.
        assertEquals(List.of("81", "1", "1", "2", "2"), List.of(sent.get("mark_obtained"), sent.get("status"), sent.get("class_id"),
                sent.get("section_id"), sent.get("ac_id")));
        assertEquals("AB", mark("5", "1", "2").get("mark_obtained"));

        // reloading shows what was sent, still editable
        entry.findViewById(R.id.btnSubmitinExamEntry).performClick();
        // Waiting for a new EditText instance makes the asserts read the rebuilt rows rather than
        // the ones that were just typed into.
        waitFor(() -> list.getChildCount() == 2 && views(list.getChildAt(0), EditText.class).get(0) != zaid);
        EditText again = views(item(list, 0, "Zaid Nouri"), EditText.class).get(0);
        assertEquals("81", again.getText().toString());
        assertTrue(again.isEnabled());

        // the back key returns to the exam list
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNotNull(item(shown(screen, SubjectTeacherSelectFragment.class).getView(), R.id.ItemLlExamInExamView, "First Mid-term"));
    }

    @Test
    public void classTeacherApprovesEachStudentsMarksOfTheirOwnClass() {
        // Yusuf is class teacher of Grade 2-A; its First Final marks are entered, not yet approved
        ClassTeacherActivity screen = openTile(login("yusuf@school.test", "yusuf123"), R.string.classTeacher);
        item(shown(screen, ClassTeacherSelectFragment.class).getView(), R.id.ItemLlExamInExamView, "First Final").performClick();
        View entry = shown(screen, ClassTeacherExamEntry.class).getView();
        select(entry.findViewById(R.id.spnSelectClassInClassExamEntry), "Grade 2-A");
        ViewGroup cards = entry.findViewById(R.id.llStudentMarkList);
        // Two cards are expected: one whose marks are editable and one that holds an AB.
        View lea = item(cards, 0, "Lea Haddad");
        assertNotNull(item(cards, 0, "Sami Salem"));
        assertEquals(2, cards.getChildCount());
        // Judging by the later edits, EditTexts 0 to 2 are the three subject marks and 3 is the
        // comment box, which is the empty seventh text checked below.
        List<EditText> boxes = views(lea, EditText.class);
        assertEquals(List.of("Mathematics", "90", "English", "93", "Science", "88", ""), texts(views(lea, ViewGroup.class).get(2)).subList(0, 7));
        Button approve = views(lea, Button.class).get(0);
        // Approve starts disabled; after a mark is emptied and a comment is typed it is enabled.
        assertFalse(approve.isEnabled());

        // an emptied mark stops the approval
        boxes.get(1).setText("");
        boxes.get(3).setText("Well done");
        assertTrue(approve.isEnabled());
        approve.performClick();
        assertEquals(screen.getString(R.string.required_field), boxes.get(1).getError());
        // The failed approval leaves subject 5's row at status "1".
        assertEquals("1", mark("6", "5", "2").get("status"));

        boxes.get(1).setText("94");
        approve.performClick();
        waitFor(() -> screen.getString(R.string.updateed_success).equals(ShadowToast.getTextOfLatestToast()));
        // Each subject id maps to its expected mark (4 to 90, 5 to the corrected 94, 6 to 88), and
        // every row gets the one shared comment and status "2".
        for (String[] m : new String[][]{{"4", "90"}, {"5", "94"}, {"6", "88"}})
            assertEquals(List.of(m[1], "Well done", "2"), List.of(mark("6", m[0], "2").get("mark_obtained"),
                    mark("6", m[0], "2").get("comment"), mark("6", m[0], "2").get("status")));
        // An approved student's card is removed, so one card is left.
        waitFor(() -> cards.getChildCount() == 1);

        // an absent student's AB stays locked and is approved as AB
        View sami = item(cards, 0, "Sami Salem");
        // The second mark box holds the absent subject, disabled and shown in red.
        EditText ab = views(sami, EditText.class).get(1);
        assertEquals("AB", ab.getText().toString());
        assertFalse(ab.isEnabled());
        assertEquals(Color.RED, ab.getCurrentTextColor());
        views(sami, EditText.class).get(3).setText("Was ill for English");
        views(sami, Button.class).get(0).performClick();
        // Approving the last card empties the list, and the AB is stored as the mark with status
        // "2".
        waitFor(() -> cards.getChildCount() == 0);
        assertEquals(List.of("AB", "2"), List.of(mark("7", "5", "2").get("mark_obtained"), mark("7", "5", "2").get("status")));
    }

    @Test
    public void classTeacherSeesNoRecordsForAnExamTheirClassHasNoMarksFor() {
        // Grade 2-A has First Mid-term and First Final marks, none for Second Mid-term
        ClassTeacherActivity screen = openTile(login("yusuf@school.test", "yusuf123"), R.string.classTeacher);
        item(shown(screen, ClassTeacherSelectFragment.class).getView(), R.id.ItemLlExamInExamView, "Second Mid-term").performClick();
        View entry = shown(screen, ClassTeacherExamEntry.class).getView();
        select(entry.findViewById(R.id.spnSelectClassInClassExamEntry), "Grade 2-A");
        // With no marks for the chosen exam the no-records panel is shown and the details panel
        // hidden.
        waitFor(() -> entry.findViewById(R.id.llNoRecordsInExamEntry).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, entry.findViewById(R.id.llDetailsInExamEntry).getVisibility());
    }

    @Test
    public void classTeacherSeesNoRecordsWhenTheYearHasNoSemesters() {
        // The semester list route is replaced with a failure before login, so the exam list can
        // only show its no-records panel.
        backend.route("Marksheet_api/listSemesters", r -> SchoolBackend.fail("No semesters"));
        ClassTeacherActivity screen = openTile(login("yusuf@school.test", "yusuf123"), R.string.classTeacher);
        View exams = shown(screen, ClassTeacherSelectFragment.class).getView();
        waitFor(() -> exams.findViewById(R.id.llNoRecordsInClassTeacher).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, exams.findViewById(R.id.llDetailsInClassTeacher).getVisibility());
    }

    @Test
    public void classTeachersApprovalSentAsTheScreenGoesIsStored() throws InterruptedException {
        ClassTeacherActivity screen = openTile(login("yusuf@school.test", "yusuf123"), R.string.classTeacher);
        item(shown(screen, ClassTeacherSelectFragment.class).getView(), R.id.ItemLlExamInExamView, "First Final").performClick();
        ClassTeacherExamEntry entry = shown(screen, ClassTeacherExamEntry.class);
        select(entry.getView().findViewById(R.id.spnSelectClassInClassExamEntry), "Grade 2-A");
        View lea = item(entry.getView().findViewById(R.id.llStudentMarkList), 0, "Lea Haddad");
        views(lea, EditText.class).get(3).setText("Well done");
        views(lea, Button.class).get(0).performClick();
        // the screen goes once the server has the approval, before its reply is handled
        for (int i = 0; i < 1500 && !"2".equals(mark("6", "4", "2").get("status")); i++) Thread.sleep(20);
        assertEquals("2", mark("6", "4", "2").get("status"));
        // The fragment is removed with commitNow while its reply is still outstanding.
        leaveWhileLoading(() -> entry.getFragmentManager().beginTransaction().remove(entry).commitNow(), null);
    }

    @Test
    public void markSheetReportShowsTotalsPercentagesAndGradesPerExam() {
        NewMarksheetReport screen = openTile(login("sara@school.test", "sara123"), R.string.marksreport);
        Spinner classes = screen.findViewById(R.id.spnSelectClassInMarksheet), semesters = screen.findViewById(R.id.spnSelectSemester),
                exams = screen.findViewById(R.id.spnSelectExam);
        ViewGroup cards = screen.findViewById(R.id.llStudentMarkList);
        select(classes, "Grade 1-A");
        // The semester spinner only gets an adapter after a class is chosen; submitting before
        // choosing one puts an error on its selected view, which still shows the select_semester
        // prompt.
        waitFor(() -> semesters.getAdapter() != null);
        screen.findViewById(R.id.btnSubmitInMarkSheet).performClick();
        assertEquals(screen.getString(R.string.select_semester), ((TextView) semesters.getSelectedView()).getText().toString());
        assertNotNull(((TextView) semesters.getSelectedView()).getError());

        select(semesters, "First Semester");
        select(exams, "First Mid-term");
        View adam = item(cards, 0, "Adam Haddad");
        // Total 92 + 85 + 78 = 255 out of 300 is 85%, graded B.
        assertEquals(List.of("1", "Adam Haddad", "255", "85%", "B", "Excellent work"), summary(adam));
        assertEquals(List.of("Mathematics", "92", "A", "English", "85", "B", "Science", "78", "B"),
                texts(adam.findViewById(R.id.ItemLLDetailsInMarkListView)));
        // an absent subject counts nothing but keeps its 100 in the percentage
        View yara = item(cards, 0, "Yara Aziz");
        assertEquals(List.of("2", "Yara Aziz", "138", "46%", "F", "Missed the English exam"), summary(yara));
        TextView english = views(yara.findViewById(R.id.ItemLLDetailsInMarkListView), TextView.class).get(4);
        assertEquals("AB", english.getText().toString());
        assertEquals(Color.RED, english.getCurrentTextColor());
        // 165 out of 300 is 55%, graded D.
        assertEquals(List.of("3", "Ali Salem", "165", "55%", "D", "Needs more practice"), summary(item(cards, 0, "Ali Salem")));
        assertEquals(3, cards.getChildCount());

        // the grade goes by the whole percentage: 221 of 300 is 73.67, shown as 74%, graded C (60 to 74)
        select(exams, "First Final");
        // The report reloads when the exam changes, so the wait keys on the new total 273; 273 out
        // of 300 is 91%, graded A.
        waitFor(() -> summary(item(cards, 0, "Adam Haddad")).get(2).equals("273"));
        assertEquals(List.of("91%", "A"), summary(item(cards, 0, "Adam Haddad")).subList(3, 5));
        assertEquals(List.of("221", "74%", "C"), summary(item(cards, 0, "Yara Aziz")).subList(2, 5));

        // Grade 1-B has no approved marks yet
        select(classes, "Grade 1-B");
        // After a class change the submit button must be tapped again to reload.
        screen.findViewById(R.id.btnSubmitInMarkSheet).performClick();
        waitFor(() -> screen.findViewById(R.id.llNoRecordsInMarkList).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.llDetailsInMarkList).getVisibility());
    }

    @Test
    public void supervisorsReportIsOfTheSelectedClassWithItsGradeBands() {
        MarkSheetReportActivitySup screen = openTile(login("omar@school.test", "omar123"), R.string.marksreport_sup);
        // The supervisor screen is paged, and class and section are picked in two spinners rather
        // than as one combined label.
        View report = page(screen, MarkSheetReportFragment.class).getView();
        Spinner semesters = report.findViewById(R.id.spnSelectSemester);
        select(report.findViewById(R.id.spnSelectClassInMarksheet), "Grade 2");
        select(report.findViewById(R.id.spnSelectSectionInMarksheet), "A");
        waitFor(() -> semesters.getAdapter() != null);
        report.findViewById(R.id.btnSubmitInMarkSheet).performClick();
        assertNotNull(((TextView) semesters.getSelectedView()).getError());

        select(semesters, "First Semester");
        select(report.findViewById(R.id.spnSelectExam), "First Mid-term");
        ViewGroup cards = report.findViewById(R.id.llStudentMarkList);
        // Grade 2's bands: A+ from 95, B from 70 (Grade 1's would give A and C)
        View lea = item(cards, 0, "Lea Haddad");
        // 97 + 95 + 99 = 291 out of 300 is 97%, which is A+ under these bands.
        assertEquals(List.of("6", "Lea Haddad", "291", "97%", "A+", "Outstanding"), summary(lea));
        assertEquals(List.of("Mathematics", "97", "A+", "English", "95", "A+", "Science", "99", "A+"),
                texts(lea.findViewById(R.id.ItemLLDetailsInMarkListView)));
        // 212 out of 300 is 70.67%, shown as 71% and graded B because this class's B starts at 70.
        assertEquals(List.of("7", "Sami Salem", "212", "71%", "B", "Good effort"), summary(item(cards, 0, "Sami Salem")));
        assertEquals(2, cards.getChildCount());
    }

    @Test
    public void studentProfileShowsDetailsParentsContactsAndEachExamsMarks() throws Exception {
        StudentProfile screen = openTile(login("sara@school.test", "sara123"), R.string.studentprofile);
        select(screen.findViewById(R.id.spnSelectClass), "Grade 1-A");
        AutoCompleteTextView student = screen.findViewById(R.id.acSelectStudent);
        // The student box becomes usable only once its adapter holds the class's three students.
        waitFor(() -> student.isEnabled() && student.getAdapter() != null && student.getAdapter().getCount() == 3);
        // the user taps the box, leaves it empty and taps Submit (Robolectric's activity reports
        // the focused view only when told)
        student.requestFocus();
        shadowOf(screen).setCurrentFocus(student);
        student.performClick();
        screen.findViewById(R.id.btnSubmit).performClick();
        // An empty selection on submit writes the select_student prompt into the box itself.
        assertEquals(screen.getString(R.string.select_student), student.getText().toString());

        View root = screen.getWindow().getDecorView();
        choose(student, "Ad", "ST001 - Adam Haddad");
        waitFor(() -> text(root, R.id.nametv).equals("Adam Haddad"));
        assertEquals(List.of("Grade 1 A", "1", "1", "Karim Haddad", "Rania Haddad", "1", "O+", "Admitted"),
                List.of(text(root, R.id.classtv), text(root, R.id.rolltv), text(root, R.id.applicationtv), text(root, R.id.fathernametv),
                        text(root, R.id.mothernametv), text(root, R.id.siblingstv), text(root, R.id.bloddgrouptv), text(root, R.id.admissionstatustv)));
        // The address fields are joined by newlines, with the landmark prefixed.
        assertEquals("12\nKing Fahd Road\nAl Olaya\nLandmark - Near the park\n12211", text(root, R.id.addresstv));
        // A missing secondary number is shown as "-".
        assertEquals(List.of("0551000001", "-", "0551000002", "-"), List.of(text(root, R.id.fathers_primary_tv),
                text(root, R.id.fathers_secondary_tv), text(root, R.id.mother_primary_tv), text(root, R.id.mother_secondary_tv)));

        ViewGroup marks = screen.findViewById(R.id.layoutStudentMarkList);
        // Each semester block lists every exam's subjects as mark/100, then the total with one
        // decimal, the percentage with two and the grade.
        assertEquals(List.of("Semester : First Semester",
                "Exam : First Mid-term", "Mathematics", "92/100", "English", "85/100", "Science", "78/100",
                "Total :", "255.0/300", "Percentage :", "85.00", "Grade :", "B",
                "Exam : First Final", "Mathematics", "88/100", "English", "90/100", "Science", "95/100",
                "Total :", "273.0/300", "Percentage :", "91.00", "Grade :", "A"), texts(marks.getChildAt(0)));
        // the second semester has no marks yet
        assertEquals(View.GONE, marks.getChildAt(1).getVisibility());

        // Ali has approved marks in the Second Mid-term only: the semester shows them
        for (String[] m : new String[][]{{"1", "70"}, {"2", "64"}, {"3", "81"}})
            backend.store.insert("marks", SchoolBackend.map("mark_id", "", "ac_id", "2", "exam_id", "3", "class_id", "1", "section_id", "1",
                    "subject_id", m[0], "student_id", "3", "mark_obtained", m[1], "mark_total", "100", "comment", "", "status", "2"));
        choose(student, "Al", "ST003 - Ali Salem");
        // The second semester block shows its other exam's header even though that exam has no
        // marks.
        waitFor(() -> text(root, R.id.nametv).equals("Ali Salem") && marks.getChildCount() == 2);
        assertEquals(View.VISIBLE, marks.getChildAt(1).getVisibility());
        assertEquals(List.of("Semester : Second Semester", "Exam : Second Mid-term", "Mathematics", "70/100", "English", "64/100",
                "Science", "81/100", "Total :", "215.0/300", "Percentage :", "71.67", "Grade :", "C", "Exam : Second Final"),
                texts(marks.getChildAt(1)));

        // Yara was absent from an English exam: AB counts 0 out of its 100
        choose(student, "Ya", "ST002 - Yara Aziz");
        waitFor(() -> text(root, R.id.nametv).equals("Yara Aziz") && marks.getChildCount() == 2);
        // The absent subject reads AB/100 and counts 0: 138 / 3 = 46.00, graded F.
        assertEquals(List.of("Semester : First Semester",
                "Exam : First Mid-term", "Mathematics", "67/100", "English", "AB/100", "Science", "71/100",
                "Total :", "138.0/300", "Percentage :", "46.00", "Grade :", "F",
                "Exam : First Final", "Mathematics", "72/100", "English", "80/100", "Science", "69/100",
                "Total :", "221.0/300", "Percentage :", "73.67", "Grade :", "C"), texts(marks.getChildAt(0)));
    }

    /** Types the start of a name into the student box and taps its one suggestion in the drop-down list. */
    private static void choose(AutoCompleteTextView student, String typed, String suggestion) throws Exception {
        student.performClick();
        // Typing the prefix filters the adapter, and the wait requires exactly one match to be
        // left.
        student.setText(typed);
        waitFor(() -> student.getAdapter().getCount() == 1);
        student.showDropDown();
        // The drop-down list is held in AutoCompleteTextView's private mPopup field, so reflection
        // is the only way to reach it.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView suggestions = ((ListPopupWindow) popup.get(student)).getListView();
        waitFor(() -> {
            // Measuring and laying out with fixed 300 by 300 bounds makes the list create its
            // child views, which no real layout pass does here.
            suggestions.measure(0, 0);
            suggestions.layout(0, 0, 300, 300);
            return suggestions.getChildCount() == 1;
        });
        assertEquals(suggestion, ((TextView) suggestions.getChildAt(0)).getText().toString());
        // The item click at position 0 with id 0 goes through the list's item click path, as a
        // real tap would.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
    }

    // ---- rules ----

    @Test
    public void anApprovedMarkAmongEditableOnesStaysApprovedAndCannotBeChanged() throws Exception {
        // Second Mid-term maths of Grade 1-A: Yara's mark approved, Ali's entered, Adam's not yet
        backend.store.insert("marks", SchoolBackend.map("mark_id", "", "ac_id", "2", "exam_id", "3", "class_id", "1", "section_id", "1",
                "subject_id", "1", "student_id", "2", "mark_obtained", "60", "mark_total", "100", "comment", "Fair", "status", "2"));
        backend.store.insert("marks", SchoolBackend.map("mark_id", "", "ac_id", "2", "exam_id", "3", "class_id", "1", "section_id", "1",
                "subject_id", "1", "student_id", "3", "mark_obtained", "50", "mark_total", "100", "comment", "", "status", "1"));
        Subject_Teacher_Activity screen = openTile(login("sara@school.test", "sara123"), R.string.subject_teacher);
        item(shown(screen, SubjectTeacherSelectFragment.class).getView(), R.id.ItemLlExamInExamView, "Second Mid-term").performClick();
        View entry = shown(screen, SubjectTeacherExamEntryFragment.class).getView();
        select(entry.findViewById(R.id.spnSelectClassInExamEntry), "Grade 1-A");
        select(entry.findViewById(R.id.spnSelectSubjectinExamEntry), "Mathematics");
        ViewGroup list = entry.findViewById(R.id.llStudentList);
        EditText adam = views(item(list, 0, "Adam Haddad"), EditText.class).get(0), yara = views(item(list, 0, "Yara Aziz"), EditText.class).get(0),
                ali = views(item(list, 0, "Ali Salem"), EditText.class).get(0);
        // The approved mark shows but is locked, while the entered one stays editable.
        assertEquals(List.of("", "60", "50"), List.of(adam.getText().toString(), yara.getText().toString(), ali.getText().toString()));
        assertFalse(yara.isEnabled());
        adam.setText("81");
        ali.setText("58");
        entry.findViewById(R.id.btnSubmitInMarksEntry).performClick();
        waitFor(() -> screen.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
        // After submit the new and changed marks are stored with status "1", and the approved 60
        // stays at status "2".
        assertEquals(List.of("81", "1", "60", "2", "58", "1"), List.of(mark("1", "1", "3").get("mark_obtained"), mark("1", "1", "3").get("status"),
                mark("2", "1", "3").get("mark_obtained"), mark("2", "1", "3").get("status"), mark("3", "1", "3").get("mark_obtained"),
                mark("3", "1", "3").get("status")));

        // the school refuses a changed approved mark, and a mark over 100, as the app would post them
        for (String marks : new String[]{"81%2C70%2C58", "101%2C60%2C58"}) {
            // Posts directly with comma-separated id and mark lists (%2C is a URL-encoded comma).
            // The first set changes the approved 60 to 70, and the second puts 101 in the first
            // place.
            String reply = new CommonClass(screen).sendPostData("Marksheet_api/addSubjectMarks", "student_id=1%2C2%2C3&subject_id=1&class_id=1"
                    + "&section_id=1&exam_id=3&ac_id=2&mark_obtained=" + marks);
            // Both posts come back with responsecode "0".
            assertEquals("0", new JSONObject(reply).getString("responsecode"));
        }
        // Neither refused post changed the stored marks.
        assertEquals(List.of("81", "60"), List.of(mark("1", "1", "3").get("mark_obtained"), mark("2", "1", "3").get("mark_obtained")));
    }
}
