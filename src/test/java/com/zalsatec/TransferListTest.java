/*
 * End-to-end Robolectric tests of the transfer list, run against the test server with
 * TransmissionService bound by TransferTestBase. Each test signs in and starts transfers, either
 * from the file list or from the upload picker. It then drives the transfer screen, using row
 * taps, pause-all and start-all, and the clean buttons. Results are checked in TaskInfo records,
 * in files on local storage, on the server and in notifications. Transfers run off the main
 * thread, so every check waits with waitFor until its condition holds. The helpers row, transfers
 * and click locate and tap rows as a user would, and downloaded maps a remote path to its local
 * copy.
 */
package com.zalsatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ListView;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.ChoseUploadPositionActivity;
import com.zalsatec.controller.activity.FileBrowserOfflineActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.activity.PreviewTXTActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.tools.Params;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransferListTest extends TransferTestBase {

    /** The row of the list that shows the name, scrolled into view. */
    static View row(ListView list, String name) {
        // The list may still be null while its tab is not laid out; the method then returns null,
        // and the caller's waitFor tries again. getView with a null convert view inflates a fresh
        // row for each position, so text can be read for rows that are off screen.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                // setSelection scrolls the row into view, and layout makes the list create its
                // child views now. The child index is the position minus the first visible
                // position: position 12 with first visible 10 gives child 2.
                list.setSelection(i);
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /** Picks the download or upload tab of the transfer screen and waits for a row with the text. */
    ListView transfers(MainActivity main, int tab, String text) throws Exception {
        View decor = main.getWindow().getDecorView();
        // The tab button exists only once the transfer screen is laid out.
        waitFor(() -> shown(decor, tab) != null);
        shown(decor, tab).performClick();
        // The list fills asynchronously, so the wait ends only when a row shows the text.
        waitFor(() -> row((ListView) shown(decor, R.id.transport_listview), text) != null);
        return (ListView) shown(decor, R.id.transport_listview);
    }

    static void click(ListView list, View row) {
        // The position is taken from the view and the id from the adapter, as a real tap would
        // pass them.
        int p = list.getPositionForView(row);
        list.performItemClick(row, p, list.getItemIdAtPosition(p));
    }

    File downloaded(String path) {
        // Downloads land under the user's download folder, in "ent" followed by the remote path:
        // "/t.jpg" becomes ent/t.jpg there.
        return new File(Params.getInstance().getDownloadPosition(AppContext.userId), "ent" + path);
    }

    @Test
    public void notificationLeadsToListOfDoneDownloadAndImageIsScanned() throws Exception {
        // bytes seeds Random with the size, so the 3000 bytes are the same on every run.
        byte[] img = bytes(3000);
        server.putFile("demo", "ent", "/t.jpg", img);
        MainActivity main = signIn("demo", "demo");
        rows(main, "t.jpg");
        download(main, "t.jpg");
        File f = downloaded("/t.jpg");
        // Equal length means the whole file has been written.
        waitFor(() -> f.length() == img.length);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        String done = app().getString(R.string.transfer_completed);
        // Waits for exactly one notification whose ticker reads the transfer-completed text.
        waitFor(() -> shadowOf(nm).size() == 1 && done.equals(String.valueOf(shadowOf(nm).getAllNotifications().get(0).tickerText)));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Passes the notification's saved intent to the running main screen as a new intent, as
        // tapping the notification would.
        new Instrumentation().callActivityOnNewIntent(main, shadowOf(n.contentIntent).getSavedIntent());
        ListView list = transfers(main, R.id.rb_download, "t.jpg");
        assertEquals(View.GONE, row(list, "t.jpg").findViewById(R.id.progress_bar).getVisibility()); // done
        // The finished image must have been broadcast to the media scanner with its own file path.
        boolean scanned = false;
        for (Intent i : shadowOf(app()).getBroadcastIntents())
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && f.getPath().equals(i.getData().getPath());
        assertTrue(scanned);
    }

    @Test
    public void wifiOnlyDownloadFailsOnMobileDataAndStartsAgainFromItsRow() throws Exception {
        byte[] w = bytes(900), v = bytes(800);
        server.putFile("demo", "ent", "/w.txt", w);
        server.putFile("demo", "ent", "/v.txt", v);
        MainActivity main = signIn("demo", "demo");
        View decor = main.getWindow().getDecorView();
        shown(decor, R.id.tab_settings).performClick();
        // Idling builds the settings tab before its wifi switch is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shown(decor, R.id.wifibtn).performClick();
        assertTrue(Params.getInstance().getIsOnlyWifi(AppContext.userId));
        shown(decor, R.id.tab_files).performClick();
        rows(main, "w.txt", "v.txt");
        download(main, "w.txt", "v.txt");
        // With wifi-only on, both downloads end as failed records, and neither file is written.
        waitFor(() -> {
            TaskInfo t = TaskInfo.select("/w.txt", "D", AppContext.userId), u = TaskInfo.select("/v.txt", "D", AppContext.userId);
            return t != null && t.state == TaskInfo.State.STATE_FAILED && u != null && u.state == TaskInfo.State.STATE_FAILED;
        });
        assertEquals(app().getString(R.string.transport_error_wifi_only), TaskInfo.select("/w.txt", "D", AppContext.userId).error);
        assertFalse(downloaded("/w.txt").exists());

        shown(decor, R.id.tab_settings).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A second tap turns wifi-only off again before retrying.
        shown(decor, R.id.wifibtn).performClick();
        shown(decor, R.id.tab_transport).performClick();
        ListView list = transfers(main, R.id.rb_download, "w.txt");
        // Tapping a failed row's progress control restarts only that task, so v.txt stays absent.
        row(list, "w.txt").findViewById(R.id.progress_bar).performClick();
        waitFor(() -> downloaded("/w.txt").length() == w.length);
        assertFalse(downloaded("/v.txt").exists());
        Button all = (Button) shown(decor, R.id.startall); // reads "pause all" since the row was started
        assertEquals(main.getString(R.string.transport_pauseall), all.getText().toString());
        // Pause all flips the button to start all; the second click starts every task, including
        // v.txt.
        all.performClick();
        assertEquals(main.getString(R.string.transport_startall), all.getText().toString());
        all.performClick();
        waitFor(() -> downloaded("/v.txt").length() == v.length);
    }

    @Test
    public void pausedUploadIsOfferedOnOpenAndContinued() throws Exception {
        byte[] q = bytes(1200);
        File local = localFile("up/q.txt", q);
        TaskInfo t = new TaskInfo(); // left paused by an earlier run
        // The task id is the local path; direction "U" and state paused make it an unfinished
        // upload for user "2".
        t.id = t.local_path = local.getPath();
        t.direction = "U";
        t.remote_path = "/";
        t.path_type = "ent";
        t.prefix_neid = "";
        t.uid = "2";
        t.state = TaskInfo.State.STATE_PAUSED;
        t.insert();
        int unfinished = 0; // every task not done is offered, whatever its direction
        // The expected count is read from the database before sign-in, because the dialog counts
        // every record for the user.
        for (TaskInfo each : TaskInfo.selectAll("2"))
            unfinished += each.state != TaskInfo.State.STATE_COMPLETED ? 1 : 0;
        List<Runnable> later = new ArrayList<>(); // a main screen left before its tasks are read: no dialog, no crash
        // AsyncTasks are collected instead of run, so the first main screen is destroyed before it
        // reads its tasks; they run afterwards, at 305.
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        MainActivity left = signIn("demo", "demo");
        left.setExitApp(false);
        new Instrumentation().callActivityOnDestroy(left);
        // The default executor is restored, so the second sign-in reads its tasks normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        later.forEach(Runnable::run);
        MainActivity main = signIn("demo", "demo");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog message is the paused-count string formatted with that count.
        assertEquals(main.getString(R.string.task_paused_count, unfinished),
                texts(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).trim());
        TransmissionManager.getInstance().destroy(false); // bound anew: continue comes before the service connects
        TransmissionManager.getInstance();
        // Continue resumes the paused upload, which lands at the server root under the file's
        // name.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(() -> server.readFile("demo", "ent", "/q.txt") != null);
    }

    @Test
    public void finishedFolderOpensOfflineAndListIsCleared() throws Exception {
        // A folder holding one file, and a file at the top level.
        server.putFile("demo", "ent", "/fold/g.txt", bytes(50));
        server.putFile("demo", "ent", "/h.txt", bytes(60));
        MainActivity main = signIn("demo", "demo");
        rows(main, "fold", "h.txt");
        download(main, "fold", "h.txt");
        waitFor(() -> downloaded("/fold/g.txt").length() == 50 && downloaded("/h.txt").length() == 60);
        View decor = main.getWindow().getDecorView();
        shown(decor, R.id.tab_transport).performClick();
        ListView list = transfers(main, R.id.rb_download, "fold");
        // A finished folder row opens the offline browser at the folder's remote path.
        click(list, row(list, "fold"));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FileBrowserOfflineActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("/fold", open.getStringExtra("path"));

        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain"); // the device's type table
        // Once .txt maps to text/plain, a finished text row opens in the text preview with its
        // FileEntity.
        click(list, row(list, "h.txt"));
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewTXTActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("/h.txt", ((FileEntity) open.getSerializableExtra("openFile_FileEntity")).path);

        View r = row(list, "h.txt"); // select one row and delete it
        int p = list.getPositionForView(r);
        // The long press enters selection mode with this row ticked, and clean_more deletes only
        // the ticked tasks.
        list.getOnItemLongClickListener().onItemLongClick(list, r, p, p);
        shown(decor, R.id.clean_more).performClick();
        waitFor(() -> TaskInfo.select("/h.txt", "D", AppContext.userId) == null);
        assertTrue(TaskInfo.select("/fold", "D", AppContext.userId) != null);
        shown(decor, R.id.back).performClick();
        // Back leaves selection mode; clean_completed then removes the remaining finished record,
        // but the downloaded files stay on disk.
        shown(decor, R.id.clean_completed).performClick();
        waitFor(() -> TaskInfo.select("/fold", "D", AppContext.userId) == null);
        assertTrue(downloaded("/fold/g.txt").exists());
    }

    @Test
    public void runningUploadPausesAndResumesFromItsRow() throws Exception {
        // Parts are 4 << 20 = 4,194,304 bytes; 40,000,000 / 4,194,304 is about 9.5, so the upload
        // is sent in ten parts.
        byte[] big = bytes(40000000); // ten parts
        File local = localFile("big/movie.bin", big);
        MainActivity main = signIn("demo", "demo");
        rows(main);
        ChoseUploadPositionActivity pick = UploadTest.phonePicker(main);
        tap(pick, R.id.chose_upload_listview, "big");
        tap(pick, R.id.chose_upload_listview, "movie.bin");
        pick.findViewById(R.id.sure).performClick();
        shown(main.getWindow().getDecorView(), R.id.tab_transport).performClick();
        ListView list = transfers(main, R.id.rb_upload, "movie.bin");
        waitFor(() -> state(local) == TaskInfo.State.STATE_WORKING && row(list, "movie.bin") != null);
        // Tapping the progress control of a working row pauses it.
        row(list, "movie.bin").findViewById(R.id.progress_bar).performClick();
        waitFor(() -> state(local) == TaskInfo.State.STATE_PAUSED);
        // Checking again after a pause shows that nothing restarts it, and no file has reached the
        // server.
        Thread.sleep(300);
        assertEquals(TaskInfo.State.STATE_PAUSED, state(local));
        assertNull(server.readFile("demo", "ent", "/movie.bin"));
        waitFor(() -> row(list, "movie.bin") != null);
        row(list, "movie.bin").findViewById(R.id.progress_bar).performClick();
        // After resuming, a position that is not a multiple of the part size shows that bytes are
        // moving inside a part.
        waitFor(() -> state(local) == TaskInfo.State.STATE_WORKING && TaskInfo.select(local.getPath(), "U", AppContext.userId).position % (4 << 20) > 0);
        synchronized (server) { // the server holds the answer to the part being sent: no news of the task until pause all
            // A position back on a part boundary means the whole part is sent while its answer is
            // still held.
            waitFor(() -> TaskInfo.select(local.getPath(), "U", AppContext.userId).position % (4 << 20) == 0); // the part is sent
            Thread.sleep(300);
            transfers(main, R.id.rb_upload, "movie.bin"); // rows read anew, the task working
            shown(main.getWindow().getDecorView(), R.id.startall).performClick();
        }
        waitFor(() -> state(local) == TaskInfo.State.STATE_PAUSED);
        // Waits for the latest dialog to close before the next tap on start all.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shown(main.getWindow().getDecorView(), R.id.startall).performClick();
        waitFor(() -> server.readFile("demo", "ent", "/movie.bin") != null);
        // The resumed upload must arrive byte for byte equal to the source.
        assertArrayEquals(big, server.readFile("demo", "ent", "/movie.bin"));
    }

    /**
     * Returns 0 when the task has no record yet, so the waits can compare states without a null
     * check.
     */
    static int state(File local) {
        TaskInfo t = TaskInfo.select(local.getPath(), "U", AppContext.userId);
        return t == null ? 0 : t.state;
    }
}
