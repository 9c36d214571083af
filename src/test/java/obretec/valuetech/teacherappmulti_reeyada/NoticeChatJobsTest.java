/*
 * Drives the app's notice, bulletin board, broadcast and chat screens under Robolectric and checks
 * them against the rows of the backend store inherited from the test base. Each test logs in,
 * reaches a screen from a home tile, works its views by id and waits on conditions before it
 * asserts on both the visible text and the store. A few static helpers carry the shared view work:
 * layout forces a large measure so lists build every row, shown flattens all texts under a view
 * into lines, and row finds a list child by one of those lines. Tests that change the chat hours
 * setting or add thread clears put them back in finally blocks, so later tests see the seeded
 * rows.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.ChattingActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.ContactListActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.NewChatActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.NoticeToParentActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.NoticeToParentViewActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.NoticeToTeacherActivitySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.NoticeToTeacherViewActivitySup;
import schoolbackend.SchoolBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices to teachers and parents, bulletin board, school notices, broadcast and chat. */
public class NoticeChatJobsTest extends AppTestBase {
    /**
     * ISO form (yyyy-MM-dd), the same form pickDate parses and then expects to see written on the
     * date button.
     */
    private static final String TODAY = LocalDate.now().toString();

    /** Lays the view out large enough that lists and spinners make all their rows. */
    private static void layout(View v) {
        // An exact measure of 1000 by 20000 pixels gives lists and recycler views room to create a
        // child for every adapter item, so row and shown can see them all; idling the main looper
        // afterwards runs any work the layout posted.
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 20000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text under the view, one per line. */
    private static String shown(View v) {
        // Button and EditText are TextView subclasses, so their texts count too; the trailing
        // newline lets callers match a whole text end with contains(text + "\n"). Other leaf views
        // add nothing, and groups are walked depth first in child order.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(shown(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The child of the list whose texts include the given one. */
    private static View row(ViewGroup list, String text) {
        // Because a newline is appended, the given text must end one of the child's texts, so a
        // longer text that only starts with it does not match; the first matching child wins.
        for (int i = 0; i < list.getChildCount(); i++)
            if (shown(list.getChildAt(i)).contains(text + "\n")) return list.getChildAt(i);
        // The failure message lists every text in the list, which shows what was on screen when
        // the row was missing.
        throw new AssertionError("no row " + text + " in\n" + shown(list));
    }

    private static void pickDate(Button b, String date) {
        b.performClick();
        // The click opens the date picker on the next looper turn, so the test waits until a
        // DatePickerDialog is the latest dialog and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate d = LocalDate.parse(date);
        // DatePicker months run from zero, so a parsed month of 11 is passed as 10.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the exact ISO text relies on the screen writing the chosen date back to the
        // button in yyyy-MM-dd form.
        waitFor(() -> b.getText().toString().equals(date));
    }

    /** Picks an item as a tap in the drop-down does (Robolectric's setSelection(int) would report it twice). */
    private static void select(Activity a, Spinner spinner, String item) {
        // The adapter is filled asynchronously, so the search waits until it holds more than one
        // item.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        layout(a.getWindow().getDecorView());
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (spinner.getAdapter().getItem(i).toString().equals(item)) spinner.setSelection(i, false);
        // Fails at once if no item had the given text, rather than letting a later step act on the
        // wrong selection.
        assertEquals(item, spinner.getSelectedItem().toString());
        // AdapterView reports a selection change during layout, so the second layout and idle run
        // the listener, and anything it loads, before the caller goes on.
        layout(a.getWindow().getDecorView());
    }

    /** The picker of teachers or parents once it shows (the parents' comes after a fetch and its progress dialog). */
    private static Dialog pickerDialog() {
        // Requiring the viewlayer container skips any progress dialog shown while parents are
        // fetched, since that dialog lacks it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.viewlayer) != null);
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        // A one-slot array lets the polling lambda store its find, since a lambda may only capture
        // effectively final locals.
        Fragment[] f = new Fragment[1];
        waitFor(() -> {
            layout(a.getWindow().getDecorView());
            // Each poll lays out and idles first so pending fragment transactions finish; if
            // several fragments match, the last one listed is kept.
            for (Fragment x : a.getSupportFragmentManager().getFragments()) if (c.isInstance(x)) f[0] = x;
            // A view is required as well, because callers look up views inside the fragment
            // straight away.
            return f[0] != null && f[0].getView() != null;
        });
        // The unchecked cast holds, since only instances of c are ever stored in the slot.
        return (T) f[0];
    }

    /**
     * The expected next number is one above the largest stored notice_number, with 1000 as the
     * floor: rows numbered 1001 and 1004 give 1005, and an empty table gives 1001. Tests compare
     * the send screen's label against it, so the screen must number notices the same way.
     */
    private long nextNoticeNumber() {
        long max = 1000;
        for (Map<String, String> n : backend.store.rows("sent_notices")) max = Math.max(max, Long.parseLong(n.get("notice_number")));
        return max + 1;
    }

    /**
     * Collects the receiver ids of every row of one notice, one row per receiver; repeated ids
     * collapse in the set.
     */
    private Set<String> receivers(String number) {
        Set<String> ids = new HashSet<>();
        for (Map<String, String> n : backend.store.select("sent_notices", "notice_number", number)) ids.add(n.get("receiver_id"));
        return ids;
    }

    /** Taps a home tile without waiting for a screen: the chat tile may only show an alert. */
    private static void tap(MainActivity main, int label) {
        // The tile's position is the index of its label text in Config.listDataHeader, so the
        // label must appear there.
        RecyclerView rv = main.findViewById(R.id.rvHome);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        // Laying out first makes sure a view holder exists for that position before it is looked
        // up.
        layout(rv);
        rv.findViewHolderForAdapterPosition(obretec.valuetech.teacherappmulti_reeyada.commonclass.Config.listDataHeader
                .indexOf(main.getString(label))).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void noticeToTeachersIsSentAndItsHistoryShowsEachTeacher() {
        // Taken before the screen opens, so it is the number the send screen should show for the
        // new notice.
        String number = String.valueOf(nextNoticeNumber());
        MainActivity main = login("omar@school.test", "omar123");
        NoticeToTeacherActivitySup send = openTile(main, R.string.teachernotice);
        TextView lblNumber = send.findViewById(R.id.tv_NoticeNumber);
        // The label is filled after a load, so the test waits until it ends with the expected
        // number.
        waitFor(() -> lblNumber.getText().toString().endsWith(": " + number));

        ((EditText) send.findViewById(R.id.notice_edit)).setText("Exam duty lists are on the staff board.");
        Button pick = send.findViewById(R.id.selectTeacherBtn);
        // Submitting with no teacher picked must set an error on the picker button and write no
        // rows.
        send.findViewById(R.id.sumbitBtn).performClick();
        assertNotNull("no teacher picked", pick.getError());
        assertTrue(receivers(number).isEmpty());

        pick.performClick();
        Dialog picker = pickerDialog();
        LinearLayout cards = picker.findViewById(R.id.viewlayer);
        // The seeded school has four teachers, one card each.
        assertEquals(4, cards.getChildCount());
        // Tapping each card's name marks that teacher, and selectBtn closes the picker with the
        // marks kept.
        row(cards, "Sara Adams").findViewById(R.id.teachernametv).performClick();
        row(cards, "Mona Grey").findViewById(R.id.teachernametv).performClick();
        picker.findViewById(R.id.selectBtn).performClick();
        send.findViewById(R.id.sumbitBtn).performClick();
        // A successful send returns to MainActivity, and one row per picked teacher is stored,
        // here with receiver ids 1 and 5.
        Intent home = nextStarted(send);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Set.of("1", "5"), receivers(number));

        NoticeToTeacherActivitySup again = openTile(launch(home), R.string.teachernotice);
        again.findViewById(R.id.lblviewHistoryInNoticeSup).performClick();
        NoticeToTeacherViewActivitySup history = launch(nextStarted(again));
        // With no dates picked the search only shows the date_validation toast.
        history.findViewById(R.id.viewSubmitBtn).performClick();
        assertEquals(history.getString(R.string.date_validation), ShadowToast.getTextOfLatestToast());
        // The range from today to the fixed earlier date has its end before its start, so the
        // todate_validation toast shows; this relies on today being later than that fixed date.
        pickDate(history.findViewById(R.id.fromBtn), TODAY);
        pickDate(history.findViewById(R.id.toBtn), "2026-11-01");
        history.findViewById(R.id.viewSubmitBtn).performClick();
        assertEquals(history.getString(R.string.todate_validation), ShadowToast.getTextOfLatestToast());
        // The valid range runs from the fixed date to today and should include the notice just
        // sent.
        pickDate(history.findViewById(R.id.fromBtn), "2026-11-01");
        pickDate(history.findViewById(R.id.toBtn), TODAY);
        history.findViewById(R.id.viewSubmitBtn).performClick();
        RecyclerView rv = history.findViewById(R.id.recycler_history);
        waitFor(() -> rv.getAdapter() != null);
        layout(rv);
        int sent = 0;
        // The expected count is taken from the store: rows added by user 2 with history_of 1 on or
        // after the fixed date. Comparing added_on as a string works because it begins with
        // yyyy-MM-dd, so string order matches date order.
        for (Map<String, String> n : backend.store.select("sent_notices", "added_by", "2", "history_of", "1"))
            if (n.get("added_on").compareTo("2026-11-01") >= 0) sent++;
        assertEquals(sent, rv.getAdapter().getItemCount());
        // The new notice's row shows its number and the not-seen label, while a seeded row that
        // carries a reply shows the seen label.
        String mona = shown(row(rv, "Mona Grey"));
        assertTrue(mona, mona.contains(number + "\n") && mona.contains(history.getString(R.string.notseen) + "\n"));
        String seen = shown(row(rv, "I will attend."));
        assertTrue(seen, seen.contains("Sara Adams\n") && seen.contains(history.getString(R.string.seen) + "\n"));

        // a later search the server can't answer shows the error, not the earlier list
        down("Notification_api/noticeHistory");
        // Clearing earlier alerts means the wait below can only be satisfied by an alert raised by
        // this search.
        ShadowAlertDialog.reset();
        history.findViewById(R.id.viewSubmitBtn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && history.getString(R.string.no_records).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void teacherRemarksANewNoticeWhichThenShowsInHistory() {
        // Formatted like the store's added_on values, so the notice falls inside a date range that
        // ends today.
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // seen_status 1 is what the new-notices list counts as unseen; submitting a remark turns
        // it to 2, as asserted below.
        backend.store.insert("sent_notices", SchoolBackend.map("notice_id", "", "notice_number", String.valueOf(nextNoticeNumber()),
                "notice", "The library is closed on Thursday.", "added_by", "2", "added_on", now, "history_of", "1",
                "receiver_id", "3", "seen_status", "1", "remarks", ""));
        // The count includes the inserted notice and at least one seeded unseen notice for
        // receiver 3, and the fragment must show exactly that many cards.
        int unseen = backend.store.select("sent_notices", "history_of", "1", "receiver_id", "3", "seen_status", "1").size();
        assertTrue(unseen >= 2);
        MainActivity main = login("lina@school.test", "lina123");
        NoticeToTeacherActivity notices = openTile(main, R.string.notice);
        NoticeToTeacherFragment fresh = fragment(notices, NoticeToTeacherFragment.class);
        LinearLayout cards = fresh.getView().findViewById(R.id.valuesLL);
        waitFor(() -> cards.getChildCount() == unseen);

        View card = row(cards, "The library is closed on Thursday.");
        View submit = card.findViewById(R.id.btnSubmitInNotice);
        // Submit stays disabled until the remark field has text, and typing enables it.
        assertFalse("Submit enabled with no remark", submit.isEnabled());
        ((EditText) card.findViewById(R.id.remarksEdit)).setText("Noted, thanks.");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // A remarked notice leaves the new-notices list, one card fewer than before.
        waitFor(() -> cards.getChildCount() == unseen - 1);
        Map<String, String> seen = backend.store.first("sent_notices", "notice", "The library is closed on Thursday.");
        assertEquals("2", seen.get("seen_status"));
        assertEquals("Noted, thanks.", seen.get("remarks"));

        // The history fragment lives in the same activity as the new-notices fragment.
        NoticeToTecherHistoryFragment past = fragment(notices, NoticeToTecherHistoryFragment.class);
        Button start = past.getView().findViewById(R.id.btnStartDateInNotHist);
        // Submitting without a start date sets an error on the start button.
        past.getView().findViewById(R.id.btnSubInNotHist).performClick();
        assertNotNull("no start date", start.getError());
        pickDate(start, "2026-11-01");
        pickDate(past.getView().findViewById(R.id.btnEndDateInNotHist), TODAY);
        past.getView().findViewById(R.id.btnSubInNotHist).performClick();
        LinearLayout rows = past.getView().findViewById(R.id.histnotlayer);
        // All of receiver 3's notices fall inside the picked range, so the history should list
        // every one of them.
        waitFor(() -> rows.getChildCount() == backend.store.select("sent_notices", "history_of", "1", "receiver_id", "3").size());
        assertTrue(shown(rows), shown(row(rows, "The library is closed on Thursday.")).contains("Noted, thanks.\n"));
    }

    @Test
    public void noticeToParentsOfAClassSectionIsSentAndShownInHistory() {
        String number = String.valueOf(nextNoticeNumber());
        MainActivity main = login("omar@school.test", "omar123");
        NoticeToParentActivitySup send = openTile(main, R.string.parentnotice);
        TextView lblNumber = send.findViewById(R.id.tv_NoticeNumberInParent);
        // The number label fills after a load, as on the teachers' send screen.
        waitFor(() -> lblNumber.getText().toString().endsWith(": " + number));
        Spinner classes = send.findViewById(R.id.spnClass);
        waitFor(() -> classes.getAdapter() != null);
        // Layout gives the class spinner a selected view, which the error is read from below.
        layout(send.getWindow().getDecorView());
        send.findViewById(R.id.selectParentBtn).performClick();
        // Asking for parents with no class chosen puts the error on the spinner's selected view.
        assertNotNull("no class picked", ((TextView) classes.getSelectedView()).getError());

        select(send, classes, "Grade 1");
        // The section spinner only fills once a class is chosen; select waits for it.
        select(send, send.findViewById(R.id.spnSection), "A");
        send.findViewById(R.id.selectParentBtn).performClick();
        Dialog picker = pickerDialog();
        LinearLayout cards = picker.findViewById(R.id.viewlayer);
        // The chosen class section has three parents, one card each.
        assertEquals(3, cards.getChildCount());
        ((EditText) picker.findViewById(R.id.seachteacher)).setText("Yara");
        // The regex drops blank lines, so the assertion holds when the only non-blank text left
        // under the cards is the one parent matching the search.
        assertEquals("Yara Aziz\n", shown(cards).replaceAll("(?m)^\\s*\n", ""));
        // Select all still leaves three cards, and all three parents receive the notice, ids 1 to
        // 3.
        picker.findViewById(R.id.selectAlltv).performClick();
        assertEquals(3, cards.getChildCount());
        picker.findViewById(R.id.selectBtn).performClick();
        ((EditText) send.findViewById(R.id.notice_inParent_edit)).setText("Grade 1A goes to the museum on Monday.");
        send.findViewById(R.id.sumbitInParentBtn).performClick();
        Intent home = nextStarted(send);
        assertEquals(Set.of("1", "2", "3"), receivers(number));

        NoticeToParentActivitySup again = openTile(launch(home), R.string.parentnotice);
        again.findViewById(R.id.viewHistoryTextInParent).performClick();
        NoticeToParentViewActivitySup history = launch(nextStarted(again));
        // A range of just today covers the notice sent above.
        pickDate(history.findViewById(R.id.fromBtnInParentView), TODAY);
        pickDate(history.findViewById(R.id.toBtnInParentView), TODAY);
        history.findViewById(R.id.viewSubmitBtnInParent).performClick();
        RecyclerView rv = history.findViewById(R.id.recycler_history_parent);
        waitFor(() -> rv.getAdapter() != null);
        layout(rv);
        String list = shown(rv);
        // The history row shows each parent's name and phone with the notice text.
        assertTrue(list, list.contains("Karim Haddad\n") && list.contains("Samir Aziz\n") && list.contains("Tariq Salem\n"));
        assertTrue(list, list.contains("0551000005\n") && list.contains("Grade 1A goes to the museum on Monday.\n"));
        // A parent with two children in the section shows both names joined by a comma.
        assertTrue(list, list.contains("Yara Aziz, Maya Aziz\n"));
    }

    @Test
    public void bulletinBoardShowsTheTeachersNoticesAndATapOpensOne() {
        MainActivity main = login("sara@school.test", "sara123");
        NoticeboardActivity board = openTile(main, R.string.noticeboard);
        ListView list = board.findViewById(R.id.lstNoticeboard);
        int forTeachers = 0;
        // Expected count: the school's board rows not addressed only to parents; it is copied into
        // a final local so the lambda can read it.
        for (Map<String, String> n : backend.store.select("noticeboard", "school_id", "1"))
            if (!n.get("reciever").equals("parents")) forTeachers++;
        int expected = forTeachers;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == expected);
        layout(list);
        String titles = shown(list);
        assertTrue(titles, titles.contains("Staff training\n") && titles.contains("Winter break\n"));
        // A notice meant only for parents must not reach a teacher's board.
        assertFalse(titles, titles.contains("Fee reminder\n"));

        View details = row(list, "Staff training").findViewById(R.id.ItemLLNoticeDetails);
        // Each row's details stay hidden until its header is tapped.
        assertEquals(View.GONE, details.getVisibility());
        row(list, "Staff training").findViewById(R.id.llGradientInItemNotice).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertTrue(shown(details).contains("All teachers attend the first aid training on 18 November.\n"));

        // once the school's board is emptied, reopening it shows the no-records panel
        backend.store.delete("noticeboard", "school_id", "1");
        // Back starts an intent that is launched to reach the home screen, and the board is opened
        // afresh from there.
        board.findViewById(R.id.imgBackInNoticeboard).performClick();
        NoticeboardActivity again = openTile(launch(nextStarted(board)), R.string.noticeboard);
        // Waits for the latest dialog, taken to be the loading one, to close before checking the
        // empty state.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.llNoRecordsInNoticeBoard).getVisibility());
    }

    @Test
    public void broadcastGoesToThePickedClassSection() {
        MainActivity main = login("sara@school.test", "sara123");
        BroadcastActivity cast = openTile(main, R.string.broadcast);
        Spinner classes = cast.findViewById(R.id.spnClassesInBroadCast);
        // Four class sections are seeded for this teacher.
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 4);
        layout(cast.getWindow().getDecorView());
        EditText message = cast.findViewById(R.id.edtmsgInBroadCast);
        message.setText("Bring your art kits tomorrow.");
        cast.findViewById(R.id.btnSubmitInBroadCast).performClick();
        // A message without a chosen class is refused, with the error on the spinner's selected
        // view.
        assertNotNull("no class picked", ((TextView) classes.getSelectedView()).getError());

        int before = backend.store.rows("broadcasts").size();
        // Each entry holds the spinner label, the expected class_id and section_id, and the
        // message text.
        String[][] sends = {{"Grade 1-B", "1", "2", "Bring your art kits tomorrow."}, {"Grade 2-A", "2", "3", "Quiz on Sunday."}};
        for (String[] s : sends) {
            select(cast, classes, s[0]);
            message.setText(s[3]);
            cast.findViewById(R.id.btnSubmitInBroadCast).performClick();
            // On the second pass the row count is already above before, so it is the message field
            // emptying that holds the loop until that send finishes.
            waitFor(() -> backend.store.rows("broadcasts").size() > before && message.getText().length() == 0);
            Map<String, String> sent = backend.store.first("broadcasts", "message", s[3]);
            // Each broadcast is stored with the teacher as sender, the picked class and section,
            // and academic year 2.
            assertEquals(List.of("teacher-1", s[1], s[2], "2"), List.of(sent.get("sender"), sent.get("class_id"), sent.get("section_id"), sent.get("academic_id")));
        }
        // Exactly two rows were added, one for each send.
        assertEquals(before + 2, backend.store.rows("broadcasts").size());
    }

    @Test
    public void chatTileOpensOnlyWithinTheChatHoursAndTheTeacherChatsWithParents() {
        // The seeded chat hours are saved so the finally block can put them back even when an
        // assertion fails.
        String saved = backend.store.rows("settings").get(0).get("chat_time");
        try {
            // The setting holds a start and end time joined by a comma; a one-second window at
            // midnight keeps chat closed during the test.
            backend.store.update("settings", Map.of("chat_time", "00:00:00,00:00:01"));
            MainActivity main = login("sara@school.test", "sara123");
            tap(main, R.string.request_corner);
            // While chat is closed the tile starts no screen and only shows an alert stating the
            // hours, with start and end joined by AND.
            assertNull(shadowOf(main).getNextStartedActivity());
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("00:00:00 AND 00:00:01"));

            // The window now spans the whole day.
            backend.store.update("settings", Map.of("chat_time", "00:00:00,23:59:59"));
            main.finish();
            // The local moduleList table is emptied before a fresh MainActivity is built straight
            // from Robolectric.
            new DatabaseAdapter(main).getWritableDatabase().delete("moduleList", null, null);
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            tap(again, R.string.request_corner);
            Intent opened = nextStarted(again);
            assertEquals(ContactListActivity.class.getName(), opened.getComponent().getClassName());

            // a parent's thread with its two unread messages, answered
            ChattingActivitySup chat = answer(launch(opened), 1, "Karim Haddad", "I will send it today.");
            // After the reply the thread still shows the parent's earlier message.
            String read = shown(chat.findViewById(R.id.llMessagesInChatting));
            assertTrue(read, read.contains("Could you send his homework?\n"));
            // The reply is stored from the teacher to the parent under the thread code the
            // parent's thread already had.
            Map<String, String> answer = backend.store.first("chat_messages", "message", "I will send it today.");
            assertEquals(List.of("teacher-1", "parent-1", "parent-1_teacher-1"),
                    List.of(answer.get("sender"), answer.get("reciever"), answer.get("message_thread_code")));

            // a new chat with another parent of Sara's classes
            chat.findViewById(R.id.imgBackInChatting).performClick();
            ContactListActivity back = launch(nextStarted(chat));
            // The new thread's code starts with the teacher and names the second parent; four
            // contacts are listed.
            newChat(back, "Samir Aziz", 4, "teacher-1_parent-2", "Yara did well in the test.", "Maya needs her reading book.");
            // The new thread's message is stored for that second parent.
            assertEquals("parent-2", backend.store.first("chat_messages", "message", "Maya needs her reading book.").get("reciever"));
        } finally {
            // Puts back the saved chat hours so later tests see the seeded setting.
            backend.store.update("settings", Map.of("chat_time", saved));
        }
    }

    /** Opens the named thread of a teacher's list of that many, with its two unread messages, reads them and answers. */
    private static ChattingActivitySup answer(ContactListActivity list, int threads, String contact, String text) {
        LinearLayout contacts = list.findViewById(R.id.llContactListInChat);
        // Waits for the exact thread count, so a thread that is missing or extra fails here.
        waitFor(() -> contacts.getChildCount() == threads);
        // A thread's unread count shows as its own text line, here 2.
        assertTrue(shown(contacts), shown(row(contacts, contact)).contains("2\n"));
        row(contacts, contact).performClick();
        ChattingActivitySup chat = launch(nextStarted(list));
        LinearLayout read = chat.findViewById(R.id.llMessagesInChatting);
        // The chat shows the two earlier messages, and a sent reply makes three.
        waitFor(() -> read.getChildCount() == 2);
        ((EditText) chat.findViewById(R.id.edtMessageInChatting)).setText(text);
        chat.findViewById(R.id.btnSendInChatting).performClick();
        waitFor(() -> read.getChildCount() == 3);
        return chat;
    }

    /** "New chat" on a thread list, then the named one of the contacts listed: an empty message is not sent, the given ones show. */
    private ChattingActivitySup newChat(ContactListActivitySup list, String contact, int contacts, String thread, String... sent) {
        list.findViewById(R.id.imgBtnNewChat).performClick();
        NewChatActivitySup pick = launch(nextStarted(list));
        LinearLayout people = pick.findViewById(R.id.llTeachersInNewChat);
        // Waits for the exact number of contacts offered for a new chat.
        waitFor(() -> people.getChildCount() == contacts);
        row(people, contact).performClick();
        ChattingActivitySup chat = launch(nextStarted(pick));
        // The chat screen receives its thread code as an intent extra.
        assertEquals(thread, chat.getIntent().getStringExtra("message_thread_code"));
        LinearLayout messages = chat.findViewById(R.id.llMessagesInChatting);
        // Sending an empty field must store nothing; the check relies on the thread having no
        // stored messages yet.
        chat.findViewById(R.id.btnSendInChatting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("an empty message is not sent", backend.store.select("chat_messages", "message_thread_code", thread).isEmpty());
        for (String m : sent) {
            ((EditText) chat.findViewById(R.id.edtMessageInChatting)).setText(m);
            chat.findViewById(R.id.btnSendInChatting).performClick();
            // Each message is awaited on screen before the next one is typed.
            waitFor(() -> shown(messages).contains(m + "\n"));
        }
        // The thread starts empty, so the screen holds just the messages sent here.
        assertEquals(sent.length, messages.getChildCount());
        return chat;
    }

    @Test
    public void supervisorStartsAChatThatTheTeacherReadsAndAnswers() {
        MainActivity main = login("omar@school.test", "omar123");
        ContactListActivitySup threads = openTile(main, R.string.request_corner_sup);
        LinearLayout contacts = threads.findViewById(R.id.llContactListInChat);
        waitFor(() -> contacts.getChildCount() > 0);
        // A seeded thread shows two unread messages for the supervisor.
        assertTrue(shown(contacts), shown(row(contacts, "Yusuf Ali")).contains("2\n"));

        // The supervisor opens a new thread with a teacher; its code starts with the supervisor.
        ChattingActivitySup chat = newChat(threads, "Sara Adams", 4, "supervisor-2_teacher-1", "Please send the 1A attendance.", "And the homework list.");
        chat.finish();

        String saved = backend.store.rows("settings").get(0).get("chat_time");
        try {
            // The teacher's chat tile only opens within the chat hours, so the window is widened
            // first.
            backend.store.update("settings", Map.of("chat_time", "00:00:00,23:59:59"));
            signOff(chat);
            MainActivity sara = login("sara@school.test", "sara123");
            tap(sara, R.string.request_corner);
            // The teacher now has two threads, the new one holding the supervisor's two messages.
            answer(launch(nextStarted(sara)), 2, "Omar Khan", "Sent both just now.");
            // Opening the thread leaves none of its messages to the teacher with read_status 0.
            assertTrue(backend.store.select("chat_messages", "message_thread_code", "supervisor-2_teacher-1", "reciever", "teacher-1", "read_status", "0").isEmpty());
            Map<String, String> answer = backend.store.first("chat_messages", "message", "Sent both just now.");
            // The reply goes from the teacher back to the supervisor within the same thread.
            assertEquals(List.of("teacher-1", "supervisor-2", "supervisor-2_teacher-1"),
                    List.of(answer.get("sender"), answer.get("reciever"), answer.get("message_thread_code")));
        } finally {
            backend.store.update("settings", Map.of("chat_time", saved));
        }
    }

    @Test
    public void longPressClearsAThreadForTheSupervisorOnly() {
        try {
            MainActivity main = login("omar@school.test", "omar123");
            ContactListActivitySup threads = openTile(main, R.string.request_corner_sup);
            LinearLayout contacts = threads.findViewById(R.id.llContactListInChat);
            waitFor(() -> shown(contacts).contains("Lina Brown\n"));
            row(contacts, "Lina Brown").performLongClick();
            // Confirming the long-press alert clears the thread from the list.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> !shown(contacts).contains("Lina Brown\n"));
            // The clear is stored for the supervisor alone; the teacher keeps the thread and both
            // messages stay in the store.
            assertNotNull(backend.store.first("chat_clears", "message_thread_code", "supervisor-2_teacher-3", "user", "supervisor-2"));
            assertNull(backend.store.first("chat_clears", "message_thread_code", "supervisor-2_teacher-3", "user", "teacher-3"));
            assertEquals(2, backend.store.select("chat_messages", "message_thread_code", "supervisor-2_teacher-3").size());
        } finally {
            // Deleting the clear rows shows the thread again for any later test.
            backend.store.delete("chat_clears", "message_thread_code", "supervisor-2_teacher-3");
        }
    }

    @Test
    public void schoolNoticesListLeadsToDeletingOne() {
        // Adds a notice to delete, so the seeded notices stay untouched.
        backend.store.insert("noticeboard", SchoolBackend.map("notice_id", "", "school_id", "1", "notice_title", "Old timetable",
                "notice", "The September timetable no longer holds.", "reciever", "all", "create_timestamp", "1796115600", "notice_img", ""));
        // Counted over every school's rows, since the notices list is expected to show every row
        // in the store.
        int all = backend.store.rows("noticeboard").size();
        MainActivity main = login("omar@school.test", "omar123");
        NoticesActivity notices = openTile(main, R.string.school_notices);
        ListView list = notices.findViewById(R.id.lstNoticesInNotices);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == all);

        notices.findViewById(R.id.btnDeleteInNotices).performClick();
        NoticesDeleteActivity delete = launch(nextStarted(notices));
        ListView rows = delete.findViewById(R.id.lstNotices);
        // The delete screen lists the same rows as the notices screen.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == all);
        layout(rows);
        row(rows, "Old timetable").performClick();
        // Tapping a row asks for confirmation, and accepting deletes it and shows the
        // deleted_successfully toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> delete.getString(R.string.deleted_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(backend.store.first("noticeboard", "notice_title", "Old timetable"));
        // Only the picked row is removed from the store.
        assertEquals(all - 1, backend.store.rows("noticeboard").size());
    }
}
