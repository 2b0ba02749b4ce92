/*
 * Robolectric tests of file downloads, each starting from the main file list against the stub
 * server and checking the saved bytes on disk. Downloaded files go under the user's download
 * position, in a subfolder named after the space they came from, such as "ent". The tests cover
 * whole files and folders, a changed download location, a file deleted on the server, the confirm
 * dialog shown before downloading on mobile data, and resuming from a partial temp file.
 */
package com.zalsatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.os.Environment;
import android.os.Looper;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.ChoseDownloadPositionActivity;
import com.zalsatec.controller.activity.ChoseSdCardOrMemoryActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.activity.PreviewTXTActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.internal.TransmissionService;
import com.zalsatec.util.Storage;
import com.zalsatec.util.codec.DigestUtils;
import com.zalsatec.util.tools.Params;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Arrays;
import java.nio.file.Files;

public class DownloadTest extends TransferTestBase {

    @Test
    public void downloadsFileAndFolder() throws Exception {
        // Sizes of 300000 and 1000 bytes give one large file and one small file nested two folders
        // deep in "dir".
        byte[] d = bytes(300000), a = bytes(1000);
        server.putFile("demo", "ent", "/d.bin", d);
        server.putFile("demo", "ent", "/dir/sub/a.txt", a);
        MainActivity main = signIn("demo", "demo");
        rows(main, "d.bin", "dir");
        download(main, "d.bin", "dir");
        // The target root is the user's download position plus the space name.
        File root = new File(Params.getInstance().getDownloadPosition(AppContext.userId), "ent");
        waitFor(arrived(new File(root, "d.bin"), d));
        // A folder download recreates its folder path, so a.txt arrives under dir/sub.
        waitFor(arrived(new File(root, "dir/sub/a.txt"), a));
        assertArrayEquals(d, Files.readAllBytes(new File(root, "d.bin").toPath()));
        assertArrayEquals(a, Files.readAllBytes(new File(root, "dir/sub/a.txt").toPath()));
    }

    @Test
    public void chosenLocationTakesLaterDownloads() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "Saved");
        // "Saved" gets a "Sub" folder so the picker has two levels to walk into and back out of.
        new File(saved, "Sub").mkdirs();
        byte[] e = bytes(700);
        server.putFile("demo", "ent", "/e.txt", e);
        MainActivity main = signIn("demo", "demo");
        main.findViewById(R.id.tab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In the settings tab, this row opens the screen for choosing between storage and SD card.
        main.getCurrentFragment().getView().findViewById(R.id.select_default_download_location).performClick();
        ChoseSdCardOrMemoryActivity where = started(main, ChoseSdCardOrMemoryActivity.class);
        where.findViewById(R.id.chose_memory).performClick();
        ChoseDownloadPositionActivity pick = started(where, ChoseDownloadPositionActivity.class);
        tap(pick, R.id.chose_position_listview, "Saved");
        tap(pick, R.id.chose_position_listview, "Sub");
        pick.onBackPressed(); // back to "Saved", which Confirm then saves
        shadowOf(Looper.getMainLooper()).idle();
        pick.findViewById(R.id.sure).performClick();
        // The chosen path is stored per user, so getDownloadPosition now returns "Saved".
        assertEquals(saved.getPath(), Params.getInstance().getDownloadPosition(AppContext.userId));

        main.findViewById(R.id.tab_files).performClick();
        rows(main, "e.txt");
        download(main, "e.txt");
        waitFor(arrived(new File(saved, "ent/e.txt"), e));
        // Params outlives this test's application: drop the choice so later tests get the default.
        Field edit = Params.class.getDeclaredField("mPEdit");
        edit.setAccessible(true);
        ((SharedPreferences.Editor) edit.get(Params.getInstance())).remove(AppContext.userId + Params.SET_DOWNLOAD_POSITION).commit();
    }

    @Test
    public void fileRemovedOnServerAfterListingFailsAsNotFound() throws Exception {
        server.putFile("demo", "ent", "/g.txt", bytes(500));
        MainActivity main = signIn("demo", "demo");
        rows(main, "g.txt");
        // Deleted from another device while this list still shows it.
        CommentTest.api(server, "demo", "/fileops/batch_delete", "json=" + URLEncoder.encode("{\"pathes\":[{\"path\":\"/g.txt\",\"path_type\":\"ent\"}]}", "UTF-8"));
        download(main, "g.txt");
        // The task is looked up by path, type "D" and user id. The null check covers the time
        // before the task record exists.
        waitFor(() -> TaskInfo.select("/g.txt", "D", AppContext.userId) != null && TaskInfo.select("/g.txt", "D", AppContext.userId).state == TaskInfo.State.STATE_FAILED);
        // The task fails with the not-found error, not a generic one, because the file is gone
        // from the server.
        assertEquals(TaskInfo.TRANS_ERROR_FILE_NOT_FOUND, TaskInfo.select("/g.txt", "D", AppContext.userId).error);
    }

    @Test
    public void openingFileOnMobileDataAsksBeforeDownloading() throws Exception {
        byte[] m = bytes(2048);
        server.putFile("demo", "ent", "/m.txt", m);
        MainActivity main = signIn("demo", "demo");
        rows(main, "m.txt");
        // Tapping a text file starts the preview screen, which the test builds itself from that
        // intent.
        tap(main, R.id.disk_list_data, "m.txt");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewTXTActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(PreviewTXTActivity.class, open).setup();
        // The dialog is shown asynchronously, so the test waits for it before reading its message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        // The message includes the file size as formatted by Storage.toUnit.
        assertEquals(main.getString(R.string.net_3g_msg_download, Storage.toUnit(m.length)),
                ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        File f = new File(Params.getInstance().getDownloadPosition(AppContext.userId), "ent/m.txt");
        // Nothing is written until the user confirms in the dialog.
        assertFalse(f.exists());
        ask.findViewById(R.id.positiveButton).performClick();
        waitFor(arrived(f, m));
    }

    @Test
    public void downloadResumesFromPartialTempFileWithRange() throws Exception {
        byte[] r = bytes(200000);
        server.putFile("demo", "ent", "/r.bin", r);
        MainActivity main = signIn("demo", "demo");
        rows(main, "r.bin");
        // What a paused earlier run left: the first half, here as zeros so that only a ranged request keeps them.
        Method dir = TransmissionService.class.getDeclaredMethod("getDownloadDirectory");
        dir.setAccessible(true);
        // The temp file name is the SHA-256 hex of the path joined with the file's stored hash.
        String temp = DigestUtils.sha256Hex("/r.bin" + FileEntity.select("/r.bin", "ent").hash);
        // 100000 zero bytes is half of the 200000-byte file.
        write(new File((File) dir.invoke(service.get()), temp), new byte[100000]);
        download(main, "r.bin");
        File f = new File(Params.getInstance().getDownloadPosition(AppContext.userId), "ent/r.bin");
        waitFor(arrived(f, r));
        byte[] expected = r.clone();
        // The first 100000 bytes are expected to stay zero, which shows that only the rest was
        // fetched with a ranged request.
        Arrays.fill(expected, 0, 100000, (byte) 0);
        assertArrayEquals(expected, Files.readAllBytes(f.toPath()));
    }
}
