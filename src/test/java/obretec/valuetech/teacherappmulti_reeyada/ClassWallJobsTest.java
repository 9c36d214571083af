/*
 * Drives the class wall, gallery, daily update, event and curriculum screens through their real
 * views under Robolectric. Each test logs in, opens a home tile, taps, long-presses or confirms,
 * and then checks two things: what the screen lists, and the rows in backend.store or in the app's
 * local database. Loading and sending finish later, so each check that depends on them sits inside
 * waitFor. Small helpers rebuild adapter rows, pick spinner entries, read curriculum columns, find
 * hosted fragments and find a shown AlertDialog by its title. The last test deletes rows from the
 * store before the device deletes them, so each delete on the device must report failure.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Class wall, gallery, daily updates, school events and curriculum lists. */
public class ClassWallJobsTest extends AppTestBase {

    /** A list row as the adapter binds it, listeners included. */
    private static View row(AdapterView<?> list, int i) {
        // Passing null as convertView makes the adapter inflate a new view on each call, so two
        // calls for one position return different View objects; a state seen on a later call must
        // therefore come from the adapter's data, not from an earlier view.
        return list.getAdapter().getView(i, null, list);
    }



    /** Picks the spinner entry with the given label; the screen's listener runs on layout. */
    private static void select(Spinner spinner, String label) {
        // Requires at least two entries, so an adapter that still holds a single entry is not
        // taken as loaded.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        // The loop does not break, so if the label appears twice the later position is the one
        // selected.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (spinner.getAdapter().getItem(i).equals(label)) spinner.setSelection(i);
        // If no entry carries the label, this condition can never become true.
        waitFor(() -> label.equals(spinner.getSelectedItem()));
    }

    /** The texts a curriculum fragment added to one of its columns, after the header and image. */
    private static List<String> items(Fragment f, int column) {
        // Collects the texts in on-screen order, so comparing them with curriculum(...) also
        // checks the order.
        List<String> out = new ArrayList<>();
        LinearLayout ll = f.getView().findViewById(column);
        // Index 2 skips the header and image children; any later child that is not a TextView
        // makes the cast throw ClassCastException.
        for (int i = 2; i < ll.getChildCount(); i++) out.add(((TextView) ll.getChildAt(i)).getText().toString());
        return out;
    }

    /**
     * Gives the expected titles for one programme and sub type, in the order the store's select
     * returns them; the tests compare them with items(...) using List.equals, which also compares
     * order.
     */
    private List<String> curriculum(String programme, String subType) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> c : backend.store.select("curriculum", "prg_type", programme, "sub_type", subType)) out.add(c.get("title"));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(CurriculumActivity host, Class<T> type) {
        // A one-element array lets the lambda record its match, because a local variable used
        // inside a lambda must be effectively final.
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        // The unchecked cast cannot fail, because only objects that passed type.isInstance are
        // stored in found.
        return (T) found[0];
    }

    private static AlertDialog dialogTitled(String title) {
        // Only dialogs still showing are considered, so a dismissed dialog with the same title is
        // passed over; the first match in shown order is returned.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                return (AlertDialog) d;
        // Fails at once instead of waiting, so callers use this only after the step that opens the
        // dialog.
        throw new AssertionError("no dialog " + title);
    }

    /**
     * Sara likes a post, is refused a second like, deletes the other post and then writes a new
     * post that appears at the top of a freshly launched wall.
     */
    @Test
    public void classWallLikesDeletesAndPosts() {
        LiveFeedActivity wall = openTile(login("sara@school.test", "sara123"), R.string.livefeed);
        ListView list = wall.findViewById(R.id.liveFeedList);
        // the posts of branch 1, division 1, newest first
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Sports day", text(row(list, 0), R.id.lblCaptionInLiveFeed));
        assertEquals("Science fair", text(row(list, 1), R.id.lblCaptionInLiveFeed));

        row(list, 1).findViewById(R.id.LikeStarimgInLiveFeed).performClick();
        toast("Liked");
        assertNotNull(backend.store.first("likes", "post_id", "1", "by_id", "1", "by_name", "Sara Adams"));
        // The local Posts table is updated after the server answers, so the test polls until
        // Like_Count reads "1".
        waitFor(() -> {
            Cursor c = new DatabaseAdapter(wall).getReadableDatabase().rawQuery("SELECT Like_Count FROM Posts WHERE Post_Id=?", new String[]{"1"});
            return c.moveToFirst() && c.getString(0).equals("1");
        });
        // a second star on the same post is refused on the device
        row(list, 1).findViewById(R.id.LikeStarimgInLiveFeed).performClick();
        assertEquals("You Already Gave Star", ShadowToast.getTextOfLatestToast());
        // A single stored like shows that the second tap added nothing on the server.
        assertEquals(1, backend.store.select("likes", "post_id", "1").size());

        row(list, 0).findViewById(R.id.lblPostDeleteInLiveFeed).performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.deleteYesBtnInBottomSheet).performClick();
        toast(wall.getString(R.string.deleted_successfully));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertNull(backend.store.first("posts", "post_id", "2"));

        wall.findViewById(R.id.fabInClassWall).performClick();
        // The floating button starts the compose screen, which launch(nextStarted(wall)) brings
        // up.
        PostFeedActivity compose = launch(nextStarted(wall));
        ((EditText) compose.findViewById(R.id.edtTitleInPostFeed)).setText("Library visit");
        compose.findViewById(R.id.btnSubmitInPostFeed).performClick();
        // With only a title filled in, the screen refuses to send and shows the empty_fields text.
        assertEquals(compose.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
        ((EditText) compose.findViewById(R.id.edtDescInPostFeed)).setText("Grade 1 visits the library on Sunday.");
        compose.findViewById(R.id.btnSubmitInPostFeed).performClick();
        // A successful send starts a new wall activity, so the rest of the test reads that one and
        // not the old list.
        LiveFeedActivity again = launch(nextStarted(compose));
        ListView list2 = again.findViewById(R.id.liveFeedList);
        // The count is two again: the post that survived the delete plus the new one.
        waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 2);
        // The newest post comes first, so the new post is row 0; its poster name is the logged-in
        // teacher's.
        View mine = row(list2, 0);
        assertEquals("Library visit", text(mine, R.id.lblCaptionInLiveFeed));
        assertEquals("Grade 1 visits the library on Sunday.", text(mine, R.id.lblTitleInLiveFeed));
        assertEquals("Sara Adams", text(mine, R.id.lblPostByInLiveFeed));
    }

    /**
     * Deletes both wall posts, then reopens the wall to check that an empty feed leaves the list
     * empty.
     */
    @Test
    public void wallWithEveryPostDeletedShowsNoPostWhenReopened() {
        LiveFeedActivity wall = openTile(login("sara@school.test", "sara123"), R.string.livefeed);
        ListView list = wall.findViewById(R.id.liveFeedList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // both posts of branch 1, division 1 are deleted on the wall
        row(list, 0).findViewById(R.id.lblPostDeleteInLiveFeed).performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.deleteYesBtnInBottomSheet).performClick();
        toast(wall.getString(R.string.deleted_successfully));
        // Waits for the first delete to show on the list before deleting the one post that is
        // left, which is now row 0.
        waitFor(() -> list.getAdapter().getCount() == 1);
        row(list, 0).findViewById(R.id.lblPostDeleteInLiveFeed).performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.deleteYesBtnInBottomSheet).performClick();
        toast(wall.getString(R.string.deleted_successfully));
        // the refresh after the last delete has run; an empty feed comes back with code "0"
        RoutineJobsTest.backgroundDone();
        wall.onBackPressed();
        // Back from the wall returns to the screen that launched it; the test launches that screen
        // and opens the wall tile again.
        LiveFeedActivity again = openTile(launch(nextStarted(wall)), R.string.livefeed);
        RoutineJobsTest.backgroundDone();
        // ListView.getCount returns 0 both for an empty adapter and when no adapter is set, so
        // this check passes either way.
        assertEquals(0, ((ListView) again.findViewById(R.id.liveFeedList)).getCount());
    }

    /**
     * Lina opens the first album, selects two of its three images with long presses and deletes
     * them together; the one image left must be both listed and fetchable.
     */
    @Test
    public void galleryOpensAnAlbumAndDeletesTheSelectedImages() throws Exception {
        AlbumActivity albums = openTile(login("lina@school.test", "lina123"), R.string.gallery_name);
        ListView list = albums.findViewById(R.id.lstAlbum);
        // the albums of branch 1, division 1 with their image counts
        waitFor(() -> list.getAdapter().getCount() == 2);
        View first = row(list, 0);
        assertEquals("Science fair", text(first, R.id.lblTitleInAlbum));
        // The album row shows its image count as text, here "3" for "Science fair".
        assertEquals("3", text(first, R.id.lblCountInAlbum));
        list.performItemClick(first, 0, list.getAdapter().getItemId(0));
        GalleryDelActivity gallery = launch(nextStarted(albums));
        GridView grid = gallery.findViewById(R.id.grdGallery);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        // nothing selected: delete asks nothing
        Dialog before = ShadowDialog.getLatestDialog();
        gallery.findViewById(R.id.btnDeleteInGallery).performClick();
        // The latest dialog is still the same object, so tapping delete with nothing selected
        // opened no dialog.
        assertSame(before, ShadowDialog.getLatestDialog());

        // one long press on each image marks it, one after another
        row(grid, 0).findViewById(R.id.imgInGalleryItems).performLongClick();
        View second = row(grid, 1);
        second.findViewById(R.id.imgInGalleryItems).performLongClick();
        // Row 0 is rebuilt here, so its visible delete marker shows that the selection is kept in
        // the adapter and not only in the first inflated view.
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.RlDelete).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.RlDelete).getVisibility());
        gallery.findViewById(R.id.btnDeleteInGallery).performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.deleteYesBtnInBottomSheet).performClick();
        toast(gallery.getString(R.string.deleted_successfully));
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertNull(backend.store.first("gallery", "gal_id", "1"));
        assertNull(backend.store.first("gallery", "gal_id", "2"));

        // the image left is served where the screen loads it from
        Cursor c = new DatabaseAdapter(gallery).getReadableDatabase().rawQuery("SELECT Gal_Img_Url FROM Gallery WHERE Album_Id='1'", null);
        c.moveToFirst();
        // The stored URL is Config.imgGalleryPath followed by the file name, so the image left is
        // "3.png".
        assertEquals(Config.imgGalleryPath + "3.png", c.getString(0));
        // This opens a real HTTP connection to that URL, so the host named in
        // Config.imgGalleryPath must answer 200 for this test to pass.
        HttpURLConnection con = (HttpURLConnection) new URL(c.getString(0)).openConnection();
        assertEquals(200, con.getResponseCode());
            }

    /**
     * Sara posts a daily update for Grade 1-A, finds it on the view screen for that class and
     * deletes it there with a long press.
     */
    @Test
    public void dailyUpdateIsPostedListedAndDeleted() {
        DailyUpdatesActivity post = openTile(login("sara@school.test", "sara123"), R.string.daily_update);
        Spinner classes = post.findViewById(R.id.spnClassesInCur);
        // Sara teaches Grade 1-A, Grade 1-B and Grade 2-A
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 4);
        ((EditText) post.findViewById(R.id.edtCurTitle)).setText("Art: drawing animals");
        post.findViewById(R.id.btnSubmitInCur).performClick();
        // A title without a chosen class is refused with the empty_fields text.
        assertEquals(post.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
        select(classes, "Grade 1-A");
        post.findViewById(R.id.btnSubmitInCur).performClick();
        toast(post.getString(R.string.send_success));
        Map<String, String> sent = backend.store.first("daily_updates", "todays_update", "Art: drawing animals");
        // Grade 1-A is stored as class_id "1" with section_id "1".
        assertEquals("1", sent.get("class_id"));
        assertEquals("1", sent.get("section_id"));
        // The expected date is today in yyyy-MM-dd; Locale.ENGLISH keeps the digits ASCII whatever
        // the default locale is.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()), sent.get("date"));

        post.findViewById(R.id.btnViewInCurriculum).performClick();
        DailyUpdatesViewActivity view = launch(nextStarted(post));
        select(view.findViewById(R.id.spnClassesInUpdates), "Grade 1-A");
        ListView list = view.findViewById(R.id.lstUpdates);
        // n is read after the send, so it counts the new update together with any older ones for
        // the same class and section.
        int n = backend.store.select("daily_updates", "class_id", "1", "section_id", "1").size();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        // The new update is expected as the last row, at position n - 1.
        View mine = row(list, n - 1);
        assertEquals("Art: drawing animals", text(mine, R.id.ItemLblNoticeTitle));
        assertEquals(sent.get("date"), text(mine, R.id.ItemLblNoticeDate));
        // The long press on the item deletes it directly; no confirmation sheet is answered here.
        mine.findViewById(R.id.llGradientInItemNotice).performLongClick();
        toast(view.getString(R.string.deleted_successfully));
        waitFor(() -> list.getAdapter().getCount() == n - 1);
        assertNull(backend.store.first("daily_updates", "update_id", sent.get("update_id")));
    }

    /**
     * Omar adds two events in the current month, sees their days marked on the month view and
     * deletes one of them through its dialogs.
     */
    @Test
    public void eventsAreAddedMarkedShownAndDeleted() {
        CalendarActivity add = openTile(login("omar@school.test", "omar123"), R.string.events);
        EditText title = add.findViewById(R.id.edtEventTitle);
        TextView date = add.findViewById(R.id.btnSelectDateInEvent);
        title.setText("Art exhibition");
        add.findViewById(R.id.btnSubmitInEvent).performClick();
        // A title without a date is refused with the empty_fields text.
        assertEquals(add.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());

        Calendar now = Calendar.getInstance();
        String[] days = new String[2], titles = {"Art exhibition", "Quran contest"};
        for (int i = 0; i < 2; i++) {
            title.setText(titles[i]);
            date.performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // The two events fall on days 10 and 20 of the current month (10 + 10 * i).
            picker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 10 + 10 * i);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Calendar.MONTH counts from zero, so one is added to it; for March and i = 1 this
            // gives "YYYY-03-20", the form the date label shows.
            String day = days[i] = String.format(Locale.ENGLISH, "%04d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 10 + 10 * i);
            waitFor(() -> date.getText().toString().equals(day));
            add.findViewById(R.id.btnSubmitInEvent).performClick();
            toast(add.getString(R.string.send_success));
            assertNotNull(backend.store.first("events", "title", titles[i], "date", days[i]));
        }

        add.findViewById(R.id.btnDelInEvent).performClick();
        EventsDeleteActivity month = launch(nextStarted(add));
        View calendar = month.findViewById(R.id.mFCalendarView);
        // Calendar cells carry their yyyy-MM-dd date as a tag, and an event day gets a background;
        // the test waits until both days are marked.
        waitFor(() -> calendar.findViewWithTag(days[0]).getBackground() != null && calendar.findViewWithTag(days[1]).getBackground() != null);
        // substring(0, 8) keeps "yyyy-MM-", so this is the 15th of the same month, which must have
        // no background.
        assertNull(calendar.findViewWithTag(days[0].substring(0, 8) + "15").getBackground());

        calendar.findViewWithTag(days[1]).performClick();
        // Tapping a marked day shows both an events dialog carrying the event title and a delete
        // dialog; dialogTitled tells them apart by title.
        AlertDialog shown = dialogTitled(month.getString(R.string.events));
        assertEquals("Quran contest", shadowOf(shown).getMessage().toString());
        dialogTitled(month.getString(R.string.delete)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast(month.getString(R.string.deleted_successfully));
        // The deleted day loses its background, while the other event is kept both on screen and
        // in the store.
        waitFor(() -> calendar.findViewWithTag(days[1]).getBackground() == null);
        assertNull(backend.store.first("events", "title", "Quran contest"));
        assertNotNull(backend.store.first("events", "title", "Art exhibition"));
    }

    /**
     * Checks every programme's two columns against the store, then cancels and confirms a delete
     * of one subject by long press.
     */
    @Test
    public void curriculumListsEachProgrammeAndDeletesOnLongPress() {
        CurriculumActivity host = openTile(login("omar@school.test", "omar123"), R.string.curriculum);
        // The first two pages' fragments are found without paging; fragment(...) waits until each
        // one has a view.
        PreSchoolFrag pre = fragment(host, PreSchoolFrag.class);
        PrimarySchoolFrag primary = fragment(host, PrimarySchoolFrag.class);
        waitFor(() -> items(primary, R.id.llAcadamicContainerOfPrimary).equals(curriculum("Primary", "Academic")));
        assertEquals(curriculum("Primary", "Islamic"), items(primary, R.id.llIslamicContainerOfPrimary));
        // The preschool fragment uses the same container ids as the primary one.
        assertEquals(curriculum("Preschool", "Academic"), items(pre, R.id.llAcadamicContainerOfPrimary));
        assertEquals(curriculum("Preschool", "Islamic"), items(pre, R.id.llIslamicContainerOfPrimary));

        LinearLayout academic = primary.getView().findViewById(R.id.llAcadamicContainerOfPrimary);
        // The offset of 2 skips the header and image, so the child index is the title's position
        // in the expected list.
        View arithmetic = academic.getChildAt(2 + curriculum("Primary", "Academic").indexOf("Arithmetic"));
        arithmetic.performLongClick();
        dialogTitled(host.getString(R.string.delete)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button keeps the subject in the store.
        assertNotNull(backend.store.first("curriculum", "title", "Arithmetic"));
        arithmetic.performLongClick();
        dialogTitled(host.getString(R.string.delete)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast(host.getString(R.string.deleted_successfully));
        assertNull(backend.store.first("curriculum", "title", "Arithmetic"));
        waitFor(() -> items(primary, R.id.llAcadamicContainerOfPrimary).equals(curriculum("Primary", "Academic")));

        ((ViewPager) host.findViewById(R.id.Vpager)).setCurrentItem(2);
        HighSchoolFrag high = fragment(host, HighSchoolFrag.class);
        waitFor(() -> items(high, R.id.llAcadamicContainerOfPrimary).equals(curriculum("High", "Academic")));
        assertEquals(curriculum("High", "Islamic"), items(high, R.id.llIslamicContainerOfPrimary));
    }

    /**
     * Both a curriculum item and an event are removed from the store after the screen has loaded
     * them, so each delete on the device must show the failed text.
     */
    @Test
    public void deletesTheServerNoLongerHasShowFailed() {
        CurriculumActivity host = openTile(login("omar@school.test", "omar123"), R.string.curriculum);
        PreSchoolFrag pre = fragment(host, PreSchoolFrag.class);
        waitFor(() -> items(pre, R.id.llIslamicContainerOfPrimary).contains("Short surahs"));
        Map<String, String> surahs = backend.store.first("curriculum", "title", "Short surahs");
        // Removing the row from the store first means the device's delete request has nothing left
        // to delete.
        backend.store.delete("curriculum", "cur_id", surahs.get("cur_id"));
        LinearLayout islamic = pre.getView().findViewById(R.id.llIslamicContainerOfPrimary);
        // Child 2 is the first item after the header and image.
        islamic.getChildAt(2).performLongClick();
        dialogTitled(host.getString(R.string.delete)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast(host.getString(R.string.failed));

        // Day 05 of the current month, inserted directly into the store so that the month view
        // loads it.
        String day = new SimpleDateFormat("yyyy-MM-", Locale.ENGLISH).format(new Date()) + "05";
        backend.store.insert("events", Map.of("event_id", "", "title", "Book fair", "date", day));
        host.onBackPressed();
        CalendarActivity add = openTile(launch(nextStarted(host)), R.string.events);
        add.findViewById(R.id.btnDelInEvent).performClick();
        EventsDeleteActivity month = launch(nextStarted(add));
        View calendar = month.findViewById(R.id.mFCalendarView);
        waitFor(() -> calendar.findViewWithTag(day).getBackground() != null);
        // The event is removed from the store only after its day is marked, so the screen still
        // offers to delete it.
        backend.store.delete("events", "title", "Book fair");
        calendar.findViewWithTag(day).performClick();
        dialogTitled(month.getString(R.string.delete)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast(month.getString(R.string.failed));
    }
}
