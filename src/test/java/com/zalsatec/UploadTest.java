/*
 * Drives upload flows end to end through the app's screens against the test server from
 * TransferTestBase. The flows are picking a photo from the media store, taking a picture with the
 * camera, choosing files from phone storage, uploads that fail, and files shared in from another
 * app before anyone has signed in. A content provider registered under the media authority plays
 * the device's media store, and its static cursor is the state a test fills before it opens the
 * picker. Each test signs in as demo, walks the UI by clicks, and then polls with waitFor, since
 * uploads finish asynchronously.
 */
package com.zalsatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.AuthActivity;
import com.zalsatec.controller.activity.ChoseSdCardOrMemoryActivity;
import com.zalsatec.controller.activity.ChoseShareFileSpaceActivity;
import com.zalsatec.controller.activity.ChoseUploadPositionActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.activity.MediaFileSelectActivity;
import com.zalsatec.controller.activity.ShareUploadPositionActivity;
import com.zalsatec.controller.activity.TakePictureActivity;
import com.zalsatec.model.trans.TaskInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class UploadTest extends TransferTestBase {
    /** The device's media store, as far as the app reads it. */
    public static class Media extends ContentProvider {
        /**
         * Every query returns this same cursor whatever its arguments; the Before method replaces
         * it before each test, so rows added in one test never reach another.
         */
        static MatrixCursor rows;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        public Bundle call(String method, String arg, Bundle extras) { // scan_file, for a file:// EXTRA_OUTPUT
            Bundle out = new Bundle();
            // Whatever the method name, it hands back the file Uri of the path passed as arg under
            // EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    @Before
    public void mediaStore() {
        // These are the columns the picker reads: id, file path, date added and media type; each
        // test starts with a new cursor that has no rows.
        Media.rows = new MatrixCursor(new String[]{"_id", "_data", "date_added", "media_type"});
        // The provider is registered under the media authority, which MediaStore Uris use, so the
        // app's media queries reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** Opens the folder's "+" menu and taps one of its entries. */
    static void plusMenu(MainActivity main, int entry) {
        // The "+" button opens a popup window rather than a dialog, so the entry is looked up in
        // the latest popup's content view.
        shown(main.getWindow().getDecorView(), R.id.header_more).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    MainActivity home() throws Exception {
        MainActivity main = signIn("demo", "demo");
        rows(main);
        return main;
    }

    Callable<Boolean> onServer(String path, byte[] data) {
        // Only the length is compared, so this turns true once the whole upload is stored; a test
        // that needs the bytes checks them after waiting.
        return () -> server.readFile("demo", "ent", path) != null && server.readFile("demo", "ent", path).length == data.length;
    }

    /** From the "+" menu through phone storage to the upload picker. */
    static ChoseUploadPositionActivity phonePicker(MainActivity main) {
        plusMenu(main, R.id.upload_file);
        // The upload entry first asks for SD card or memory; choosing memory leads on to the
        // upload picker.
        ChoseSdCardOrMemoryActivity where = started(main, ChoseSdCardOrMemoryActivity.class);
        where.findViewById(R.id.chose_memory).performClick();
        return started(where, ChoseUploadPositionActivity.class);
    }

    @Test
    public void uploadsPickedPhoto() throws Exception {
        byte[] data = bytes(9000000); // sent in three parts
        // The single image row holds id 1, the path of a file really written on the device, and
        // date_added 1, so the picker has exactly one item.
        Media.rows.addRow(new Object[]{1, localFile("DCIM/p1.jpg", data).getPath(), 1, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE});
        MainActivity main = home();
        plusMenu(main, R.id.upload_pic_video);
        MediaFileSelectActivity pick = started(main, MediaFileSelectActivity.class);
        GridView grid = (GridView) pick.findViewById(R.id.gridView1);
        // The grid may fill after the activity has started, so the test waits for its one item
        // before clicking it.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        pick.findViewById(R.id.sure).performClick();
        waitFor(onServer("/p1.jpg", data));
        // A byte-for-byte check after the length matches shows the parts were joined in order.
        assertArrayEquals(data, server.readFile("demo", "ent", "/p1.jpg"));
    }

    @Test
    public void uploadsTakenPictureUnderNewName() throws Exception {
        MainActivity main = home();
        plusMenu(main, R.id.camera_upload);
        TakePictureActivity take = started(main, TakePictureActivity.class);
        // TakePictureActivity launches the camera itself, and the test plays the camera app from
        // that intent.
        Intent camera = shadowOf(take).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] data = bytes(4000); // what the camera app writes
        // As a camera app would, the test writes the photo where EXTRA_OUTPUT points before it
        // reports success.
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), data);
        // The result is RESULT_OK with no data intent, so the picture can only be found through
        // EXTRA_OUTPUT.
        shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
        ((EditText) take.findViewById(R.id.et_rename)).setText("holiday");
        take.findViewById(R.id.upload_camera_pic).performClick();
        // The typed name gains .jpg, and the file lands in the server's root folder.
        waitFor(onServer("/holiday.jpg", data));
    }

    @Test
    public void uploadsFileFromPhoneStorage() throws Exception {
        byte[] data = bytes(5000);
        localFile("docs/r.txt", data);
        ChoseUploadPositionActivity pick = phonePicker(home());
        tap(pick, R.id.chose_upload_listview, "docs");
        // Opening a folder adds its name to the breadcrumb bar.
        assertTrue(texts(pick.findViewById(R.id.breadcrumbs)).contains("docs"));
        tap(pick, R.id.chose_upload_listview, "r.txt");
        pick.findViewById(R.id.sure).performClick();
        // The local docs folder does not carry over: the file lands in the server's root.
        waitFor(onServer("/r.txt", data));
    }

    @Test
    public void emptyOrVanishedFilesFailWithTheirReason() throws Exception {
        File empty = localFile("fail/empty.txt", new byte[0]), gone = localFile("fail/gone.txt", bytes(10));
        ChoseUploadPositionActivity pick = phonePicker(home());
        tap(pick, R.id.chose_upload_listview, "fail");
        tap(pick, R.id.chose_upload_listview, "empty.txt");
        tap(pick, R.id.chose_upload_listview, "gone.txt");
        // The file is deleted after it was picked but before the upload starts, so it vanishes
        // between selection and transfer.
        assertTrue(gone.delete());
        pick.findViewById(R.id.sure).performClick();
        waitFor(() -> failed(empty) != null && failed(gone) != null);
        // Each failure keeps its own reason: zero bytes gives the empty-file error, and a missing
        // file gives the not-found one.
        assertEquals(TaskInfo.TRANS_ERROR_EMPTY_FILE, failed(empty));
        assertEquals(TaskInfo.TRANS_ERROR_FILE_NOT_FOUND3, failed(gone));
        // The empty file never creates a file on the server.
        assertNull(server.readFile("demo", "ent", "/empty.txt"));
    }

    static String failed(File local) {
        // Looks up the upload task, of type U, for this local path and the signed-in user.
        TaskInfo t = TaskInfo.select(local.getPath(), "U", AppContext.userId);
        // The result is null both when no task exists and when the task has not failed yet, so
        // waitFor keeps polling until both tasks have failed.
        return t != null && t.state == TaskInfo.State.STATE_FAILED ? t.error : null;
    }

    @Test
    public void uploadsSharedFilesOnceEachAfterSigningIn() throws Exception {
        AppContext.userId = null; // a fresh start: nobody signed in
        byte[] one = bytes(100), two = bytes(200);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(localFile("Download/s1.txt", one)));
        uris.add(Uri.fromFile(localFile("Download/s2.txt", two)));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // ACTION_SEND_MULTIPLE carries two file Uris, as another app's share would send them;
        // setup runs the activity through to resumed.
        ChoseShareFileSpaceActivity share = Robolectric.buildActivity(ChoseShareFileSpaceActivity.class, send).setup().get();

        // With nobody signed in, the share screen first starts the login screen.
        Intent login = shadowOf(share).getNextStartedActivity();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, login).setup().get();
        type(auth.findViewById(R.id.edit_user), "demo");
        type(auth.findViewById(R.id.edit_password), "demo");
        auth.findViewById(R.id.btn_login).performClick();
        waitFor(auth::isFinishing);
        // The login result is passed back by hand from the finished AuthActivity to the share
        // screen.
        shadowOf(share).receiveResult(login, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());

        share.findViewById(R.id.chose_disk).performClick();
        // peek leaves the intent queued for started below; it is kept so the picker's result can
        // be returned later.
        Intent choose = shadowOf(share).peekNextStartedActivity();
        ShareUploadPositionActivity pos = started(share, ShareUploadPositionActivity.class);
        pos.findViewById(R.id.create_folder).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.folder_name)).setText("inbox");
        name.findViewById(R.id.positiveButton).performClick();
        // The new folder shows in the list only after it has been created, so the test waits for
        // it.
        waitFor(() -> find(pos, R.id.chose_position_listview, "inbox") >= 0);
        tap(pos, R.id.chose_position_listview, "inbox");
        pos.findViewById(R.id.sure).performClick();
        // Toasts are counted before the result is delivered, so only notices raised by queueing
        // the upload are counted.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(share).receiveResult(choose, shadowOf(pos).getResultCode(), shadowOf(pos).getResultIntent());
        // Both shared files land in the chosen folder.
        waitFor(onServer("/inbox/s1.txt", one));
        waitFor(onServer("/inbox/s2.txt", two));
        assertEquals(1, ShadowToast.shownToastCount() - toasts); // the list is queued once: one "added" notice
        assertEquals(app().getString(R.string.task_upload_add_to_list), ShadowToast.getTextOfLatestToast());
    }
}
