/*
 * Tests the evaluation flow from both sides under Robolectric: the teacher rates students on the
 * tabs of EvaluationActivity, then signs off, and the supervisor reviews on
 * StudentEvaluationActivitySup. On the teacher side, each submitted student drops out of the list
 * and the ratings land in the evaluations and evaluation_ratings tables of backend.store; monthly
 * grades go to monthly_evaluations. On the supervisor side, the test picks class, section, subject
 * and month, then edits a copy of one card, confirms on a bottom sheet and approves. Rating bars
 * are found by walking each card's view tree, and their stars are compared with stored values that
 * are kept as strings such as "4.0".
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.StudentEvaluationActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.StudentEvaluationCoScholasticSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.StudentEvaluationMonthlySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.StudentEvaluationScholasticSup;

import static obretec.valuetech.teacherappmulti_reeyada.LeaveJobsTest.page;
import static obretec.valuetech.teacherappmulti_reeyada.LeaveJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Student evaluations: Sara rates her Grade 1-A students, Omar, who supervises every
 * section, reviews, edits and approves what she sent. Each kind uses its own month.
 */
public class EvaluationJobsTest extends AppTestBase {


    /**
     * Chooses the spinner entry with the given text once the spinner shows its entries. The
     * listener hears of it once, after layout, as when a user picks it (Robolectric's
     * setSelection(int) would also call it at once).
     */
    private static void select(Spinner spinner, String item) {
        // A one-element array holds the found position because the lambda cannot assign to a local
        // variable; if the text appears twice, the last position wins.
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
                if (spinner.getAdapter().getItem(i).toString().equals(item)) at[0] = i;
            // The wait also needs a laid-out child and no pending layout, so the selection is made
            // only after the first layout.
            return at[0] >= 0 && spinner.getChildCount() > 0 && !spinner.isLayoutRequested();
        });
        // The false argument turns off the animation; the wait that follows lets the layout pass
        // run, which is when the listener hears of the choice.
        spinner.setSelection(at[0], false);
        waitFor(() -> !spinner.isLayoutRequested());
    }

    /**
     * Casts to TextView, so passing any other view throws ClassCastException.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }


    /** The rating bars in a view, in order. */
    private static List<RatingBar> bars(View v) {
        // Walks the tree depth first, checking a view before its children, so the bars come out in
        // layout order.
        List<RatingBar> out = new ArrayList<>();
        if (v instanceof RatingBar) out.add((RatingBar) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(bars(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Sets the stars of a card's first topics, in their order. */
    private static void rate(View card, float... stars) {
        // Calls bars(card) again for each star; passing fewer stars than the card has bars leaves
        // the rest unchanged, and passing more throws IndexOutOfBoundsException.
        for (int i = 0; i < stars.length; i++) bars(card).get(i).setRating(stars[i]);
    }

    private static List<Float> stars(View card) {
        // Reads every bar on the card, so an expected list must have one entry per bar; a
        // scholastic card has three, for example 4f, 3f, 5f.
        List<Float> out = new ArrayList<>();
        for (RatingBar b : bars(card)) out.add(b.getRating());
        return out;
    }

    /** Says yes on the confirmation sheet asking the given question. */
    private static void yes(String question) {
        // Waits until the latest dialog is a showing bottom sheet, then checks its label against
        // the question before pressing yes, so a sheet asking something else fails the test.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(question, text(sheet.findViewById(R.id.lblInBottomSheet)));
        sheet.findViewById(R.id.deleteYesBtnInBottomSheet).performClick();
    }

    /** topic_id to rating of the student's stored evaluation of the kind and month, or null. */
    private Map<String, String> stored(String kind, String student, String month) {
        // Returns null when no evaluation exists and an empty map when one exists without ratings;
        // the TreeMap keeps topic ids sorted as strings.
        Map<String, String> e = backend.store.first("evaluations", "kind", kind, "student_id", student, "month", month);
        if (e == null) return null;
        Map<String, String> out = new TreeMap<>();
        for (Map<String, String> g : backend.store.select("evaluation_ratings", "eval_id", e.get("eval_id")))
            out.put(g.get("topic_id"), g.get("rating"));
        return out;
    }

    private List<String> approval(String kind, String month) {
        List<String> out = new ArrayList<>();
        // Gives one approve_status per stored evaluation of that kind and month, in store order.
        for (Map<String, String> e : backend.store.select("evaluations", "kind", kind, "month", month)) out.add(e.get("approve_status"));
        return out;
    }

    private StudentEvaluationActivitySup supervisor(FragmentActivity teacherScreen) {
        // The teacher is signed off before Omar logs in, and the supervisor tile opens from his
        // home screen.
        signOff(teacherScreen);
        return openTile(login("omar@school.test", "omar123"), R.string.student_evaluation_sup);
    }

    /**
     * Sara must rate every topic before a submit is accepted; Omar then sees her stars, changes
     * one rating and approves the month.
     */
    @Test
    public void scholasticRatingsReachTheSupervisorWhoEditsAndApprovesThem() {
        EvaluationActivity screen = openTile(login("sara@school.test", "sara123"), R.string.evaluation);
        View tab = page(screen, Scholastic_fragment.class).getView();
        Spinner subject = tab.findViewById(R.id.spnSubjectInScholastic);
        select(tab.findViewById(R.id.spnClassInScholastic), "Grade 1-A");
        select(subject, "Select Subject");
        select(tab.findViewById(R.id.spnMonthsInScholastic), "March");
        // When the subject entry "Select Subject" is chosen, the selected view shows the
        // select_subject string.
        assertEquals(screen.getString(R.string.select_subject), text(subject.getSelectedView()));
        select(subject, "Mathematics");
        tab.findViewById(R.id.btnGetStuInScholastic).performClick();

        ViewGroup list = tab.findViewById(R.id.llStudentListInScholastic);
        waitFor(() -> list.getChildCount() == 3);
        View adam = row(list, R.id.lblStudenNameInScholastic, "Adam Haddad");
        // Only two of the three topics are rated, so the submit is refused and nothing is stored
        // under kind "1", student "1", month "march".
        rate(adam, 4, 3);
        adam.findViewById(R.id.btnSubmitInScholastic).performClick();
        toast("Some questions not rated, Please check");
        assertNull(stored("1", "1", "march"));
        rate(row(list, R.id.lblStudenNameInScholastic, "Yara Aziz"), 2, 2, 3);
        rate(adam, 4, 3, 5);
        adam.findViewById(R.id.btnSubmitInScholastic).performClick();
        waitFor(() -> list.getChildCount() == 2);
        View yara = row(list, R.id.lblStudenNameInScholastic, "Yara Aziz");
        // Adam's submit keeps the ratings Yara was given before it
        assertEquals(List.of(2f, 2f, 3f), stars(yara));
        rate(yara, 2, 2, 3);
        yara.findViewById(R.id.btnSubmitInScholastic).performClick();
        waitFor(() -> list.getChildCount() == 1);
        // Topic ids 1 to 3 hold the float ratings as strings, for example 4 becomes "4.0".
        assertEquals(Map.of("1", "4.0", "2", "3.0", "3", "5.0"), stored("1", "1", "march"));
        assertEquals(Map.of("1", "2.0", "2", "2.0", "3", "3.0"), stored("1", "2", "march"));

        StudentEvaluationActivitySup sup = supervisor(screen);
        View review = page(sup, StudentEvaluationScholasticSup.class).getView();
        select(review.findViewById(R.id.spnClassInEval), "Grade 1");
        select(review.findViewById(R.id.spnSectionInEval), "A");
        select(review.findViewById(R.id.spnSubjectInEVal), "Mathematics");
        select(review.findViewById(R.id.spnMonth), "March");
        ViewGroup cards = review.findViewById(R.id.contentlayer);
        // Both students Sara submitted appear as cards.
        waitFor(() -> cards.getChildCount() == 2);
        assertEquals(List.of(4f, 3f, 5f), stars(row(cards, R.id.lblStudenNameInScholastic, "Adam Haddad")));

        row(cards, R.id.lblStudenNameInScholastic, "Adam Haddad").findViewById(R.id.lblEditInScholastic).performClick();
        // Tapping edit places an editable copy of the card as child 0 of the edit container.
        View edit = ((ViewGroup) review.findViewById(R.id.llEditDetailsInStudentEvaScholastic)).getChildAt(0);
        // Only the first two topics are set, so topic 3 keeps its 5.0.
        rate(edit, 4, 1);
        edit.findViewById(R.id.btnSubmitInScholastic).performClick();
        yes(sup.getString(R.string.do_you_want_to_submit));
        toast(sup.getString(R.string.sending_updated));
        assertEquals(Map.of("1", "4.0", "2", "1.0", "3", "5.0"), stored("1", "1", "march"));
        waitFor(() -> stars(row(cards, R.id.lblStudenNameInScholastic, "Adam Haddad")).equals(List.of(4f, 1f, 5f)));

        review.findViewById(R.id.imgEditCloseInStudentEvaScholastic).performClick();
        // Both evaluations are unapproved ("0") until the single approval tap, which marks both
        // "1".
        assertEquals(List.of("0", "0"), approval("1", "march"));
        review.findViewById(R.id.btnApprovalInStudentEvaScholastic).performClick();
        yes(sup.getString(R.string.wish_to_approve));
        toast(sup.getString(R.string.approved));
        assertEquals(List.of("1", "1"), approval("1", "march"));
    }

    /**
     * The co-scholastic tab needs a class before loading; the supervisor must re-pick the month
     * after changing section, then edits Ali's ratings and approves April.
     */
    @Test
    public void coScholasticRatingsOfTheSelectedClassAndMonthAreEditedAndApproved() {
        EvaluationActivity screen = openTile(login("sara@school.test", "sara123"), R.string.evaluation);
        View tab = page(screen, CoScholastic_fragment.class).getView();
        Spinner classes = tab.findViewById(R.id.spnClassInCoScholastic);
        select(classes, screen.getString(R.string.select_class));
        select(tab.findViewById(R.id.spnMonthsInCoScholastic), "April");
        // Choosing the class entry that reads the select_class string leaves an error on the
        // selected view.
        assertNotNull("no class chosen", ((TextView) classes.getSelectedView()).getError());
        select(classes, "Grade 1-A");
        tab.findViewById(R.id.btnGetStuInCoScholastic).performClick();

        ViewGroup list = tab.findViewById(R.id.llStudentListInCoScholastic);
        waitFor(() -> list.getChildCount() == 3);
        View ali = row(list, R.id.lblStudenNameInCoScholastic, "Ali Salem");
        rate(ali, 4, 5);
        ali.findViewById(R.id.btnSubmitInCoScholastic).performClick();
        waitFor(() -> list.getChildCount() == 2);
        View adam = row(list, R.id.lblStudenNameInCoScholastic, "Adam Haddad");
        rate(adam, 3, 3);
        adam.findViewById(R.id.btnSubmitInCoScholastic).performClick();
        waitFor(() -> list.getChildCount() == 1);
        // Ali is student "3"; his co-scholastic ratings are stored under kind "2" with topic ids 4
        // and 5.
        assertEquals(Map.of("4", "4.0", "5", "5.0"), stored("2", "3", "april"));

        StudentEvaluationActivitySup sup = supervisor(screen);
        View review = page(sup, StudentEvaluationCoScholasticSup.class).getView();
        select(review.findViewById(R.id.spnClassInEval1), "Grade 1");
        select(review.findViewById(R.id.spnSectionInEval1), "B");
        select(review.findViewById(R.id.spnMonth1), "April");
        // Grade 1-B has no April evaluations, so the no-records view is shown.
        waitFor(() -> review.findViewById(R.id.llNoRecordsInStudentEvaCoScholastic).getVisibility() == View.VISIBLE);
        Spinner month = review.findViewById(R.id.spnMonth1);
        select(review.findViewById(R.id.spnSectionInEval1), "A");
        // Changing the section resets the month spinner to position 0, so April has to be picked
        // again.
        waitFor(() -> month.getSelectedItemPosition() == 0);
        select(month, "April");
        ViewGroup cards = review.findViewById(R.id.contentlayer1);
        waitFor(() -> cards.getChildCount() == 2);
        assertEquals(List.of(4f, 5f), stars(row(cards, R.id.lblStudenNameInScholastic, "Ali Salem")));

        row(cards, R.id.lblStudenNameInScholastic, "Ali Salem").findViewById(R.id.lblEditInScholastic).performClick();
        View edit = ((ViewGroup) review.findViewById(R.id.llEditDetailsInStudentEvaCoScholastic)).getChildAt(0);
        // Only the first topic is changed; topic 5 keeps its 5.0.
        rate(edit, 2);
        edit.findViewById(R.id.btnSubmitInScholastic).performClick();
        yes(sup.getString(R.string.do_you_want_to_submit));
        toast(sup.getString(R.string.sending_updated));
        assertEquals(Map.of("4", "2.0", "5", "5.0"), stored("2", "3", "april"));

        review.findViewById(R.id.imgEditCloseInStudentEvaCoScholastic).performClick();
        review.findViewById(R.id.btnApprovalInStudentEvaCoScholastic).performClick();
        yes(sup.getString(R.string.wish_to_approve));
        toast(sup.getString(R.string.approved));
        assertEquals(List.of("1", "1"), approval("2", "april"));
    }

    /**
     * Sara grades and comments per student for February; Omar approves Adam alone, edits Ali's
     * grade and comment, and reminds Ali's parent once.
     */
    @Test
    public void monthlyGradesAreApprovedEditedAndRemindedPerStudent() {
        EvaluationActivity screen = openTile(login("sara@school.test", "sara123"), R.string.evaluation);
        ((ViewPager) screen.findViewById(R.id.VpagerInEvaluation)).setCurrentItem(2);
        View tab = page(screen, Scholastic_monthly_fragment.class).getView();
        select(tab.findViewById(R.id.spnClassInMoScholastic), "Grade 1-A");
        select(tab.findViewById(R.id.spnSubjectInMoScholastic), "Mathematics");
        select(tab.findViewById(R.id.spnMonthsInMoScholastic), "February");
        ViewGroup list = tab.findViewById(R.id.llStudentListInMoScholastic);
        waitFor(() -> list.getChildCount() == 3);
        View adam = row(list, R.id.ItemLblStudentNameInMonthly, "Adam Haddad");
        Spinner grade = adam.findViewById(R.id.ItemSpnEvalInMonthly);
        adam.findViewById(R.id.ItemBtnSubmitInMonthly).performClick();
        // Submitting without a grade sets an error on the grade spinner's selected view.
        assertNotNull("no grade chosen", ((TextView) grade.getSelectedView()).getError());
        select(grade, "Excellent");
        ((EditText) adam.findViewById(R.id.ItemEdtCommentInMonthly)).setText("Quick with sums");
        adam.findViewById(R.id.ItemBtnSubmitInMonthly).performClick();
        toast(screen.getString(R.string.updated));
        waitFor(() -> list.getChildCount() == 2);
        View ali = row(list, R.id.ItemLblStudentNameInMonthly, "Ali Salem");
        select(ali.findViewById(R.id.ItemSpnEvalInMonthly), "Average");
        ((EditText) ali.findViewById(R.id.ItemEdtCommentInMonthly)).setText("Practise tables");
        ali.findViewById(R.id.ItemBtnSubmitInMonthly).performClick();
        waitFor(() -> list.getChildCount() == 1);
        Map<String, String> aliFeb = aliFebNow();
        // Right after Sara's submit, Ali's row holds approved_status "1" and parent_remained "1".
        assertEquals(List.of("Average", "Practise tables", "1", "1"), List.of(aliFeb.get("evaluation"), aliFeb.get("comment"),
                aliFeb.get("approved_status"), aliFeb.get("parent_remained")));

        StudentEvaluationActivitySup sup = supervisor(screen);
        ((ViewPager) sup.findViewById(R.id.evaluation_Vpager)).setCurrentItem(2);
        View review = page(sup, StudentEvaluationMonthlySup.class).getView();
        select(review.findViewById(R.id.spnClassInEval2), "Grade 1");
        select(review.findViewById(R.id.spnSectionInEval2), "A");
        select(review.findViewById(R.id.spnSub2), "Mathematics");
        // January comes first: Adam's grade is approved and seen, Yara's parent was reminded already
        ViewGroup cards = review.findViewById(R.id.contentlayer2);
        waitFor(() -> cards.getChildCount() == 2);
        View adamJan = row(cards, R.id.ItemLblStudentNameInMonthly, "Adam Haddad");
        // Adam's January grade is already approved and seen, so both his submit and alert buttons
        // are invisible.
        assertEquals(List.of(View.INVISIBLE, View.INVISIBLE), List.of(adamJan.findViewById(R.id.ItemBtnSubmitInMonthly).getVisibility(),
                adamJan.findViewById(R.id.ItemBtnAlertInMonthly).getVisibility()));
        row(cards, R.id.ItemLblStudentNameInMonthly, "Yara Aziz").findViewById(R.id.ItemBtnAlertInMonthly).performClick();
        toast(sup.getString(R.string.already_alerted));

        RecyclerView months = review.findViewById(R.id.recycler_monthly);
        // Under Robolectric the RecyclerView has had no layout pass, and
        // findViewHolderForAdapterPosition returns null until the test measures and lays it out by
        // hand.
        months.measure(0, 0);
        months.layout(0, 0, 2000, 200);
        // Position 1 is the month after January, which loads first; the checks that follow read
        // February data.
        months.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Excellent", text(row(cards, R.id.ItemLblStudentNameInMonthly, "Adam Haddad").findViewById(R.id.ItemLblEvaluationInMonthly)));
        row(cards, R.id.ItemLblStudentNameInMonthly, "Adam Haddad").findViewById(R.id.ItemBtnSubmitInMonthly).performClick();
        yes(sup.getString(R.string.wish_to_approve));
        waitFor(() -> "3".equals(backend.store.first("monthly_evaluations", "student_id", "1", "month", "february").get("approved_status")));
        assertEquals("1", aliFebNow().get("approved_status"));

        row(cards, R.id.ItemLblStudentNameInMonthly, "Ali Salem").findViewById(R.id.ItemLblEditInMonthly).performClick();
        View edit = ((ViewGroup) review.findViewById(R.id.llEditDetailsInStudentEvaMonthly)).getChildAt(0);
        EditText comment = edit.findViewById(R.id.ItemEdtCommentInMonthly);
        assertEquals("Practise tables", comment.getText().toString());
        comment.setText("");
        // An empty comment disables submit on the edit card.
        assertFalse(edit.findViewById(R.id.ItemBtnSubmitInMonthly).isEnabled());
        comment.setText("Knows the tables now");
        select(edit.findViewById(R.id.ItemSpnEvalInMonthly), "Good");
        edit.findViewById(R.id.ItemBtnSubmitInMonthly).performClick();
        yes(sup.getString(R.string.do_you_want_to_submit));
        waitFor(() -> "Good".equals(aliFebNow().get("evaluation")));
        assertEquals("Knows the tables now", aliFebNow().get("comment"));

        review.findViewById(R.id.imgEditCloseInStudentEvaMonthly).performClick();
        waitFor(() -> text(row(cards, R.id.ItemLblStudentNameInMonthly, "Ali Salem").findViewById(R.id.ItemLblEvaluationInMonthly)).equals("Good"));
        View aliCard = row(cards, R.id.ItemLblStudentNameInMonthly, "Ali Salem");
        // After the edit card is closed, Ali's card shows the new grade with the alert button
        // visible.
        assertEquals(View.VISIBLE, aliCard.findViewById(R.id.ItemBtnAlertInMonthly).getVisibility());
        aliCard.findViewById(R.id.ItemBtnAlertInMonthly).performClick();
        // The alert raises parent_remained from "1" to "2".
        waitFor(() -> "2".equals(aliFebNow().get("parent_remained")));
        // Waits until the card is rebuilt as a new view object, so the second tap lands on the
        // refreshed card, which answers already_alerted.
        waitFor(() -> row(cards, R.id.ItemLblStudentNameInMonthly, "Ali Salem") != aliCard);
        row(cards, R.id.ItemLblStudentNameInMonthly, "Ali Salem").findViewById(R.id.ItemBtnAlertInMonthly).performClick();
        toast(sup.getString(R.string.already_alerted));
    }

    /**
     * Ali is student "3"; the row is read again on every call, so waits see updates.
     */
    private Map<String, String> aliFebNow() {
        return backend.store.first("monthly_evaluations", "student_id", "3", "month", "february");
    }
}
