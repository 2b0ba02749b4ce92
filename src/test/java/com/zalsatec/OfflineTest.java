/*
 * Checks the offline page of the favourites tab: entries downloaded for offline use are listed,
 * open as a folder browser or a preview, can be refreshed from the server and can be cancelled
 * from a row or from select mode. downloaded signs in, starts the download, waits until each entry
 * has a refreshed OfflineFile record whose copy exists on disk, and switches to the offline page.
 * page, find, row and action then read and tap that page's list.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.FileBrowserOfflineActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.OfflineFile;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.tools.Params;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class OfflineTest extends TransferTestBase {
    /**
     * Set by downloaded; the offline list is reached through its current fragment.
     */
    private MainActivity main;

    /** The app's database outlives a test in this JVM: start each as a new install would. */
    @Before
    public void freshData() {
        FileEntity.deleteAll();
        OfflineFile.deleteAll();
        TaskInfo.deleteAllDownloadTask("2");
    }

    /** Signs in, downloads these entries from the company space and waits for their offline copies. */
    private void downloaded(String... names) throws Exception {
        main = signIn("demo", "demo");
        rows(main, names);
        download(main, names[0], java.util.Arrays.copyOfRange(names, 1, names.length));
        for (final String name : names) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Records are keyed by the user's download position followed by "/ent/" and
                    // the name.
                    OfflineFile f = OfflineFile.select(Params.getInstance().getDownloadPosition(AppContext.userId) + "/ent/" + name);
                    return f != null && f.refreshing_state == OfflineFile.REFRESHING_STATE_REFRESHED && new File(f.offlinePath).exists();
                }
            });
        }
        main.findViewById(R.id.tab_favorite).performClick();
        main.getCurrentFragment().getView().findViewById(R.id.rb_offline).performClick();
        // Idling the main looper lets the tab and page switch take effect before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The offline page's list. */
    private ListView page() {
        // The list is a private field of the fragment, read by reflection.
        return ReflectionHelpers.getField(main.getCurrentFragment(), "diskListView");
    }

    private int row(final String name) throws Exception {
        // Waits for the row, then scans again, since the list can be reloaded while the test runs.
        waitFor(() -> find(name) >= 0);
        return find(name);
    }

    private int find(String name) {
        // A null adapter counts as an empty list, so find gives -1 until the page has loaded.
        for (int i = 0; page().getAdapter() != null && i < page().getAdapter().getCount(); i++) {
            if (((OfflineFile) page().getAdapter().getItem(i)).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void action(String name, int button) throws Exception {
        ListView l = page();
        // The button is tapped on a row view built from the adapter at the row's current position.
        l.getAdapter().getView(row(name), null, l).findViewById(button).performClick();
    }

    @Test
    public void offlineListOpensItems() throws Exception {
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        server.putFile("demo", "ent", "/d/x.txt", "x".getBytes());
        downloaded("d", "a.txt");
        // Clears earlier starts so the next started activity comes from this tap.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(page()).performItemClick(row("d"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FileBrowserOfflineActivity.class.getName(), next.getComponent().getClassName());
        // The intent is not launched by itself, so the folder screen is built from it to check
        // that its listing starts with x.txt.
        FileBrowserOfflineActivity folder = org.robolectric.Robolectric.buildActivity(FileBrowserOfflineActivity.class, next).setup().get();
        assertTrue(texts(folder.findViewById(R.id.files_list)).startsWith("x.txt "));

        shadowOf(page()).performItemClick(row("a.txt"));
        next = shadowOf(main).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().contains("Preview"));
    }

    @Test
    public void refreshAndCancelOffline() throws Exception {
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        server.putFile("demo", "ent", "/b.txt", "b".getBytes());
        downloaded("a.txt", "b.txt");
        final File a = new File(((OfflineFile) page().getAdapter().getItem(row("a.txt"))).offlinePath);
        // Unchanged on the server: nothing to fetch.
        action("a.txt", R.id.folder_show_bottom_updateoffline);
        waitFor(toast(app().getString(R.string.file_up_to_date)));
        // Changed on the server: downloaded again.
        server.putFile("demo", "ent", "/a.txt", "new a".getBytes());
        action("a.txt", R.id.folder_show_bottom_updateoffline);
        waitFor(() -> a.exists() && new String(Files.readAllBytes(a.toPath())).equals("new a"));
        // The list shows it refreshed (its loader has run), so rows keep their places for the taps below.
        waitFor(() -> ((OfflineFile) page().getAdapter().getItem(row("a.txt"))).refreshing_state == OfflineFile.REFRESHING_STATE_REFRESHED);

        // Cancel offline from the row, then from select mode's bar.
        action("a.txt", R.id.folder_show_bottom_canceloffline);
        // b's path is read while its row still exists, before a's removal reloads the list.
        final File b = new File(((OfflineFile) page().getAdapter().getItem(row("b.txt"))).offlinePath);
        waitFor(() -> !a.exists() && find("a.txt") < 0);
        // A long press on b's row enters select mode, and the bar's cancel acts on that selection.
        page().getOnItemLongClickListener().onItemLongClick(page(), null, row("b.txt"), 0);
        View root = main.getCurrentFragment().getView();
        root.findViewById(R.id.collection_bottom_canceloffline).performClick();
        waitFor(() -> !b.exists() && page().getAdapter().getCount() == 0);
        // No offline records remain after both cancels.
        assertFalse(OfflineFile.getAll().iterator().hasNext());
    }
}
