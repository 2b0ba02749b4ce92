/*
 * Tests the collection tab's pages (collected, recently browsed, offline) for the demo user
 * against the stub server. Each test seeds the company space, opens the app through open(), acts
 * on file rows or on the tab's current page, and waits on either the page's row count or the
 * locally stored Favorite records. The page's list is the current fragment's private diskListView,
 * read by reflection on every call because switching pages may change its adapter. freshStart
 * resets the static page choice so each test starts on the offline page.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.FileBrowserActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.fragment.CollectionFragment;
import com.zalsatec.controller.activity.PreviewPhotoActivity;
import com.zalsatec.controller.fragment.FileBrowserFragment;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.view.CollectionBottomView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class CollectionTest extends AppTestBase {
    private MainActivity main;
    /**
     * The root view of the FileBrowserFragment shown after sign-in, set by open().
     */
    private View files;

    /** The app's database outlives a test in this JVM: start each as a new install would. */
    @Before
    public void freshStart() {
        // The page last shown is kept in a static field; a new install starts on the offline page.
        ReflectionHelpers.setStaticField(CollectionFragment.class, "currentListType", 0);
    }

    /** Signs in and waits for the company space to list that many entries. */
    private void open(final int count) throws Exception {
        main = signIn("demo", "demo");
        // The cast requires the first screen after sign-in to be a FileBrowserFragment.
        files = ((FileBrowserFragment) main.getCurrentFragment()).getView();
        waitFor(() -> fileList().getAdapter().getCount() == count);
    }

    private ListView fileList() {
        return (ListView) files.findViewById(R.id.disk_list_data);
    }

    private int fileRow(String name) {
        for (int i = 0; i < fileList().getAdapter().getCount(); i++) {
            if (((FileEntity) fileList().getAdapter().getItem(i)).name.equals(name)) {
                return i;
            }
        }
        // Fails with the missing name instead of returning -1.
        throw new AssertionError("no " + name);
    }

    /** Taps a row's action button in a list. */
    private static void action(ListView list, int row, int button) {
        // Builds a new row for that position through getView and taps its button, so the row need
        // not be on screen.
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
    }

    private View collectionTab(int page) {
        // Opens the collection tab, then the page button; idling the looper lets the page switch
        // and its loading start.
        main.findViewById(R.id.tab_favorite).performClick();
        View root = main.getCurrentFragment().getView();
        root.findViewById(page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    /** The list of the collection tab's current page. */
    private ListView page() {
        return ReflectionHelpers.getField(main.getCurrentFragment(), "diskListView");
    }

    private void waitRows(final int count) throws Exception {
        // The adapter is null until the page has loaded, so that is checked before counting.
        waitFor(() -> page().getAdapter() != null && page().getAdapter().getCount() == count);
    }

    private boolean isRow(int i, String name) {
        return name.equals(row(i).getName());
    }

    private Favorite row(int i) {
        return (Favorite) page().getAdapter().getItem(i);
    }

    private void waitCollected(final int count) throws Exception {
        // Counts the collected favorites stored on the device for the signed-in user, not the rows
        // on screen.
        waitFor(() -> Favorite.getOnlineAll(AppContext.userId, Favorite.TYPE_COLLECTION).size() == count);
    }

    @Test
    public void collectionPagesAndSelectMode() throws Exception {
        // Fifty-one files, f00.txt to f50.txt, one more than the 50 rows the collection page first
        // shows.
        for (int i = 0; i < 51; i++) {
            server.putFile("demo", "ent", String.format("/f%02d.txt", i), "x".getBytes());
        }
        open(51);
        // Select all in the file list and collect.
        fileList().getOnItemLongClickListener().onItemLongClick(fileList(), null, 0, 0);
        files.findViewById(R.id.all_select).performClick();
        files.findViewById(R.id.longpress_show_bottom).findViewById(R.id.folder_show_bottom_collection).performClick();
        waitCollected(51);

        View root = collectionTab(R.id.rb_collection);
        waitRows(50);
        // At rest on the last row, the next page of the server's list is added.
        final ListView list = page();
        // Row 49 is the last loaded row; the private scroll listener is called with the idle state
        // directly, which triggers loading the next page.
        list.setSelection(49);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitRows(51);

        // Select mode: one row allows sharing, all rows don't.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        CollectionBottomView bar = (CollectionBottomView) root.findViewById(R.id.collection_bottom);
        assertTrue(bar.isShow());
        assertTrue(bar.share.isEnabled());
        root.findViewById(R.id.collection_all_select).performClick();
        // With every row selected, sharing is disabled, and the select-all checkbox reads checked.
        assertFalse(bar.share.isEnabled());
        assertTrue(((CheckBox) root.findViewById(R.id.collection_all_select)).isChecked());
    }

    @Test
    public void collectFromListPreviewAndRecentPage() throws Exception {
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        server.putFile("demo", "ent", "/b.jpg", "b".getBytes());
        server.putFile("demo", "ent", "/c.txt", "c".getBytes());
        open(3);
        action(fileList(), fileRow("a.txt"), R.id.folder_show_bottom_collection);
        waitCollected(1);

        // From the photo preview's star.
        shadowOf(fileList()).performItemClick(fileRow("b.jpg"));
        // started() takes the activity queued by the row click, here the photo preview for b.jpg.
        PreviewPhotoActivity photo = started(main, PreviewPhotoActivity.class);
        photo.findViewById(R.id.photo_file_collection).performClick();
        waitCollected(2);

        // From the recent page: c.txt was opened, then collected from its row.
        shadowOf(fileList()).performItemClick(fileRow("c.txt"));
        collectionTab(R.id.rb_recentBrowse);
        waitFor(() -> page().getAdapter().getCount() == 2 && (isRow(0, "c.txt") || isRow(1, "c.txt")));
        action(page(), isRow(0, "c.txt") ? 0 : 1, R.id.folder_show_bottom_collection);
        waitCollected(3);

        // The server's list has all three.
        collectionTab(R.id.rb_collection);
        // All three ways of collecting reach the server, so its collected list has three rows.
        waitRows(3);
    }

    @Test
    public void removeFromCollection() throws Exception {
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        server.putFile("demo", "ent", "/b.txt", "b".getBytes());
        open(2);
        action(fileList(), 0, R.id.folder_show_bottom_collection);
        action(fileList(), 1, R.id.folder_show_bottom_collection);
        waitCollected(2);
        View root = collectionTab(R.id.rb_collection);
        waitRows(2);
        // On the collected page the same button removes the row from the collection.
        action(page(), 0, R.id.folder_show_bottom_collection);
        waitRows(1);
        // And through select mode's bar.
        page().getOnItemLongClickListener().onItemLongClick(page(), null, 0, 0);
        // The select-mode bar's cancel button removes the selected row; the id's spelling is as
        // declared.
        root.findViewById(R.id.collection_bottom_calcel_collection).performClick();
        waitRows(0);
        waitCollected(0);
        // The server's list is empty too.
        collectionTab(R.id.rb_offline);
        collectionTab(R.id.rb_collection);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitRows(0);
    }

    @Test
    public void recentListFilledAndCleared() throws Exception {
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        server.putFile("demo", "ent", "/b.txt", "b".getBytes());
        server.putFile("demo", "ent", "/c.txt", "c".getBytes());
        open(3);
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            // Opening each file adds one recently browsed entry, giving three rows.
            shadowOf(fileList()).performItemClick(fileRow(name));
        }
        View root = collectionTab(R.id.rb_recentBrowse);
        waitRows(3);
        // One row's delete, then the rest through select mode.
        action(page(), 0, R.id.folder_show_bottom_delete);
        waitRows(2);
        page().getOnItemLongClickListener().onItemLongClick(page(), null, 0, 0);
        root.findViewById(R.id.collection_all_select).performClick();
        root.findViewById(R.id.collection_bottom_delete).performClick();
        waitRows(0);
        // Deleting from the page also empties the recent-browse records stored on the device.
        assertTrue(Favorite.getAll(AppContext.userId, Favorite.TYPE_RECENT_BROWSE).isEmpty());
    }

    @Test
    public void openCollectedItems() throws Exception {
        server.putFile("demo", "ent", "/d/x.txt", "x".getBytes());
        server.putFile("demo", "ent", "/b.jpg", "b".getBytes());
        server.putFile("demo", "ent", "/c.txt", "c".getBytes());
        open(3);
        for (String name : new String[]{"d", "b.jpg", "c.txt"}) {
            action(fileList(), fileRow(name), R.id.folder_show_bottom_collection);
        }
        waitCollected(3);
        collectionTab(R.id.rb_collection);
        waitRows(3);
        // Drops activities started earlier, so each peek below sees only the tap just made.
        shadowOf(main).clearNextStartedActivities();
        for (int i = 0; i < 3; i++) {
            String name = row(i).getName();
            shadowOf(page()).performItemClick(i);
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent next = shadowOf(main).getNextStartedActivity();
            String opened = next.getComponent().getClassName();
            // The folder opens a FileBrowserActivity whose OpenFolder extra has path "/d", the
            // image opens PreviewPhotoActivity, and the text file opens some other class with
            // Preview in its name.
            if (name.equals("d")) {
                assertEquals(FileBrowserActivity.class.getName(), opened);
                assertEquals("/d", ((FileEntity) next.getSerializableExtra("OpenFolder")).path);
            } else if (name.equals("b.jpg")) {
                assertEquals(PreviewPhotoActivity.class.getName(), opened);
            } else {
                assertTrue(opened, opened.contains("Preview"));
            }
        }
    }

    @Test
    public void favoriteWatchMarksDeletedItems() throws Exception {
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        server.putFile("demo", "ent", "/b.txt", "b".getBytes());
        open(2);
        action(fileList(), fileRow("a.txt"), R.id.folder_show_bottom_collection);
        waitCollected(1);
        // Deleted on the server (here through the item menu).
        action(fileList(), fileRow("a.txt"), R.id.folder_show_bottom_more);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        files.findViewById(R.id.tv_menu_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Confirms the delete in the dialog, after which the file list has one row.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(() -> fileList().getAdapter().getCount() == 1);
        // The watch runs every two minutes and marks the favorite deleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor(() -> Favorite.select("2").get(0).isDeleted());
        collectionTab(R.id.rb_collection);
        waitFor(() -> page().getAdapter().getCount() == 1 && row(0).isDeleted());
        // A favorite marked deleted does not open; the tap shows the file_del_move_rename toast.
        shadowOf(page()).performItemClick(0);
        assertEquals(app().getString(R.string.file_del_move_rename), ShadowToast.getTextOfLatestToast());
    }
}
