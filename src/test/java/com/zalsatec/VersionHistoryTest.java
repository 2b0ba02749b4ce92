/*
 * Checks a file's version history screen: listing versions newest first, restoring an old version,
 * previewing it and downloading it. history() puts two versions of /a.txt on the test server,
 * signs in, and opens the file's more menu and its old-version entry. It then stores the history
 * list in the list field, which row, version and waitRows read, so each test calls history()
 * first.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.HistoryVersionActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.activity.PreviewTXTActivity;
import com.zalsatec.controller.fragment.FileBrowserFragment;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.tools.Params;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

public class VersionHistoryTest extends TransferTestBase {
    private ListView list;

    /** The app's database outlives a test; rows of another test's server are dropped. */
    @Before
    public void freshData() {
        FileEntity.deleteAll();
        TaskInfo.deleteAllDownloadTask("2");
    }

    private View row(int position) {
        // Each call builds a fresh row view from the adapter with no view to reuse, so the row
        // shows the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private String version(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_version)).getText().toString();
    }

    private void waitRows(final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == n;
            }
        });
    }

    /** Opens the version history of the only file through its "more" menu. */
    private HistoryVersionActivity history() throws Exception {
        // Two puts to the same path give one file with two versions: v1 holds "one" and v2 holds
        // "two".
        server.putFile("demo", "ent", "/a.txt", "one".getBytes());
        server.putFile("demo", "ent", "/a.txt", "two".getBytes());
        MainActivity main = signIn("demo", "demo");
        final ListView files = (ListView) ((FileBrowserFragment) main.getCurrentFragment()).getView().findViewById(R.id.disk_list_data);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return files.getAdapter().getCount() == 1;
            }
        });
        files.getAdapter().getView(0, null, files).findViewById(R.id.folder_show_bottom_more).performClick();
        // Idling lets the menu open, since it appears through work queued on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.getCurrentFragment().getView().findViewById(R.id.tv_menu_oldversion).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HistoryVersionActivity history = started(main, HistoryVersionActivity.class);
        list = (ListView) history.findViewById(R.id.lv_oldversion_list);
        // The rows arrive from the server, so the test waits until both versions are listed.
        waitRows(2);
        return history;
    }

    @Test
    public void listAndRestore() throws Exception {
        history();
        assertEquals("v2", version(0));
        // Only the newest version is marked current.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_current).getVisibility());
        assertEquals("v1", version(1));
        row(1).findViewById(R.id.folder_show_bottom_setcurrent).performClick();
        // Restoring v1 adds a third version instead of reverting, and v1's content becomes
        // current.
        waitRows(3);
        assertEquals("v3", version(0));
        assertEquals("one", new String(server.readFile("demo", "ent", "/a.txt")));
    }

    @Test
    public void previewOldVersion() throws Exception {
        HistoryVersionActivity history = history();
        // Position 1 is v1, the older version.
        list.performItemClick(null, 1, 1);
        Intent preview = shadowOf(history).getNextStartedActivity();
        assertEquals(PreviewTXTActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("is_pastverion_preview", false));
    }

    @Test
    public void downloadOldVersion() throws Exception {
        history();
        row(1).findViewById(R.id.folder_show_bottom_download).performClick();
        // The past-version copy goes under the user's download root, at a path built from space
        // ent, version 1 and the file's path.
        final File local = new File(Params.getInstance().getDownloadPosition(AppContext.userId),
                Params.getInstance().getPastVersionDownloadPosition("ent", "1", "/a.txt"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A length of 3 only shows the download has finished; both versions are 3 bytes,
                // so the content check below tells v1 from v2.
                return local.exists() && local.length() == 3;
            }
        });
        assertEquals("one", new String(Files.readAllBytes(local.toPath())));
    }
}
