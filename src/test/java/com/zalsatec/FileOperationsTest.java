/*
 * Drives the file browser of a signed-in user through its menus, dialogs and pickers against a
 * test server, then checks both the list on screen and the files the server holds. Each test seeds
 * the server with putFile, calls open to sign in and wait for the expected listing, taps through
 * helpers such as plus, itemMenu, barMenu, enterName, confirm and pick, and then waits for the
 * resulting list, dialog or toast. The fields main and root are set by open, and names, plus,
 * itemMenu and barMenu look up views under root, so open must run before them. The received-share
 * test switches pages and so reassigns root. settle runs the main looper's due work so that menus
 * and dialogs exist before the next tap.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlazo.zalsatec.R;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.DeleteFilesAO;
import com.zalsatec.controller.BasePreviewActivity;
import com.zalsatec.controller.activity.ChoseFileTypeActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.activity.MoveOrCopyPositionActivity;
import com.zalsatec.controller.activity.PreviewTXTActivity;
import com.zalsatec.controller.fragment.FileBrowserFragment;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.TaskInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class FileOperationsTest extends TransferTestBase {
    /**
     * Activity returned by signIn in open; createTextFile, pick and openWithOtherApp take the
     * activities it starts from its shadow.
     */
    private MainActivity main;
    /**
     * Root view of the current browser fragment; lookups under it go stale once another fragment
     * replaces it.
     */
    private View root;

    /** The app's database outlives a test; rows of another test's server are dropped. */
    @Before
    public void freshData() {
        // Runs before the sign-in of every test, so the browser starts from an empty local table
        // of entries.
        FileEntity.deleteAll();
        TaskInfo.deleteAllDownloadTask("2");
    }

    /**
     * Reads names from the adapter rather than from laid-out rows, so the order is the adapter's
     * order, as in the expected listing "[docs, a.txt]".
     */
    private List<String> names() {
        ListView list = (ListView) root.findViewById(R.id.disk_list_data);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileEntity) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /**
     * Compares with List.toString, so expected is written as "[a, b]", or "[]" for an empty list,
     * and order matters.
     */
    private void waitList(final String expected) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return names().toString().equals(expected);
                }
            });
        } catch (AssertionError e) {
            // Replaces waitFor's AssertionError with one carrying the current list and the latest
            // toast, so a failure shows what the screen held instead of a bare timeout.
            throw new AssertionError("list " + names() + ", toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void waitDialog(final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Only the latest dialog counts, and only while it is showing, so a dismissed
                // dialog with the same text never matches.
                View v = d == null || !d.isShowing() ? null : d.findViewById(id);
                // Buttons are TextViews too, which lets the tests match a button's label, such as
                // the positive button's Continue or Open.
                return v instanceof TextView && ((TextView) v).getText().toString().equals(text);
            }
        });
    }

    /** Signs in and waits for the company space to list the given names. */
    private void open(String expected) throws Exception {
        main = signIn("demo", "demo");
        // The fragment is cast to FileBrowserFragment, so the company space must be the page shown
        // right after sign-in.
        root = ((FileBrowserFragment) main.getCurrentFragment()).getView();
        waitList(expected);
    }

    private static void settle() {
        // Moves the main looper's clock on by one second and runs what falls due in it, so work
        // that a tap posts is done before the next lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps an entry of the header "+" menu. */
    private void plus(int entry) {
        root.findViewById(R.id.header_more).performClick();
        // The menu entries sit in the application's latest popup window, so the header menu must
        // have been opened just before.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /** Taps a row's "more" and then an entry of the item menu. */
    private void itemMenu(int row, int entry) {
        ListView list = (ListView) root.findViewById(R.id.disk_list_data);
        // A row view is built from the adapter for that position instead of taken from the list's
        // children, so this works whether or not the list has laid that row out.
        list.getAdapter().getView(row, null, list).findViewById(R.id.folder_show_bottom_more).performClick();
        settle();
        // The item menu's entries are found under root, so that menu is part of the fragment's own
        // view, not a popup.
        root.findViewById(entry).performClick();
        settle();
    }

    /** Long-presses the rows, then taps "more" on the bottom bar and an entry of the item menu. */
    private void barMenu(int entry, int... rows) {
        ListView list = (ListView) root.findViewById(R.id.disk_list_data);
        // The first row is chosen with a long press, which starts select mode; later rows are
        // added with plain clicks, which in that mode add to the selection, as deleteSeveral
        // shows. Ids passed equal positions, and an empty rows array fails here.
        list.getOnItemLongClickListener().onItemLongClick(list, null, rows[0], rows[0]);
        for (int i = 1; i < rows.length; i++) {
            list.performItemClick(null, rows[i], rows[i]);
        }
        // The bottom bar of select mode has its own "more" button with the row's id, so it is
        // looked up under longpress_show_bottom.
        root.findViewById(R.id.longpress_show_bottom).findViewById(R.id.folder_show_bottom_more).performClick();
        settle();
        root.findViewById(entry).performClick();
        settle();
    }

    /** Types into the latest dialog's name field and taps OK. */
    private static void enterName(String name) {
        // Assumes the latest dialog is a name dialog; with no dialog, or one without folder_name,
        // this fails with a NullPointerException.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.folder_name)).setText(name);
        d.findViewById(R.id.positiveButton).performClick();
    }

    private static void confirm() {
        // Taps OK on whichever dialog was created last, so it must follow the wait for the dialog
        // it is meant for.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void createFolder() throws Exception {
        // One file is seeded so the new folder's place before it can be checked.
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        open("[a.txt]");
        plus(R.id.new_folder);
        enterName("docs");
        // The new folder is listed ahead of the existing file.
        waitList("[docs, a.txt]");
    }

    @Test
    public void folderNameRules() throws Exception {
        // Seeding a file under /docs makes the folder docs exist on the server for the clash at
        // the end.
        server.putFile("demo", "ent", "/docs/x", "x".getBytes());
        open("[docs]");
        plus(R.id.new_folder);
        Dialog create = ShadowDialog.getLatestDialog();
        // A blank name is refused with a message dialog while the name dialog stays open, which
        // the next assertion checks.
        enterName("  ");
        waitDialog(R.id.dialog_message, app().getString(R.string.edit_dir_null));
        assertTrue(create.isShowing());
        // Cancel closes that dialog before the next attempt opens a fresh one.
        create.findViewById(R.id.negativeButton).performClick();
        plus(R.id.new_folder);
        // A name of dots is refused with its own message.
        enterName("..");
        waitDialog(R.id.dialog_message, app().getString(R.string.edit_file_dir_is_point));
        plus(R.id.new_folder);
        // A name with a colon gets the general invalid-name message.
        enterName("a:b");
        waitDialog(R.id.dialog_message, app().getString(R.string.edit_file_dir_error));
        plus(R.id.new_folder);
        enterName("docs");
        // A clash shows the server's message and opens the name dialog again.
        waitDialog(R.id.dialog_title, app().getString(R.string.create_new_folder));
        // The clash created no second entry, so the listing still holds only docs.
        assertEquals("[docs]", names().toString());
    }

    @Test
    public void createTextFile() throws Exception {
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        open("[a.txt]");
        plus(R.id.new_txt);
        // Typing "a" clashes with a.txt, since the typed name is saved with .txt added, as memo
        // becomes /memo.txt below; the clash is reported by a toast.
        enterName("a");
        waitFor(toast(app().getString(R.string.file_exists)));
        plus(R.id.new_txt);
        enterName("memo");
        // The editor is started asynchronously, so the test waits for a queued start before taking
        // it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        PreviewTXTActivity editor = started(main, PreviewTXTActivity.class);
        ((EditText) editor.findViewById(R.id.et_txt_content)).setText("hello");
        editor.findViewById(R.id.save).performClick();
        // On a mobile network the upload is confirmed first.
        waitDialog(R.id.positiveButton, app().getString(R.string.open));
        confirm();
        // The upload runs in the background; the content is compared only once the server holds
        // the file.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.readFile("demo", "ent", "/memo.txt") != null;
            }
        });
        assertEquals("hello", new String(server.readFile("demo", "ent", "/memo.txt")));
    }

    @Test
    public void rename() throws Exception {
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        open("[a.txt]");
        itemMenu(0, R.id.tv_menu_rename);
        // Only the base name is typed and .txt is kept, giving b.txt.
        enterName("b");
        waitList("[b.txt]");
        // The content is unchanged under the new path.
        assertEquals("a", new String(server.readFile("demo", "ent", "/b.txt")));
    }

    @Test
    public void renameSharedAsksFirst() throws Exception {
        server.addUser("bob", "pw");
        server.putFile("demo", "ent", "/s.txt", "s".getBytes());
        // Sharing the file with bob is what makes the rename ask before going ahead.
        server.share("demo", "ent", "/s.txt", "bob");
        open("[s.txt]");
        itemMenu(0, R.id.tv_menu_rename);
        enterName("t");
        waitDialog(R.id.positiveButton, app().getString(R.string.btn_continue));
        // Until Continue is tapped, the server still holds the file under its old name.
        assertEquals("s", new String(server.readFile("demo", "ent", "/s.txt")));
        confirm();
        waitList("[t.txt]");
        assertEquals("s", new String(server.readFile("demo", "ent", "/t.txt")));
    }

    @Test
    public void deleteSeveral() throws Exception {
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        server.putFile("demo", "ent", "/b.txt", "b".getBytes());
        server.putFile("demo", "ent", "/c.txt", "c".getBytes());
        open("[a.txt, b.txt, c.txt]");
        // Rows 0 and 2 select a.txt and c.txt; b.txt at row 1 is left out.
        barMenu(R.id.tv_menu_delete, 0, 2);
        // The question is formatted with the number of selected entries, here 2.
        waitDialog(R.id.dialog_message, app().getString(R.string.file_delete_or_not, 2));
        confirm();
        waitList("[b.txt]");
        assertNull(server.readFile("demo", "ent", "/a.txt"));
        assertNull(server.readFile("demo", "ent", "/c.txt"));
    }

    @Test
    public void deleteSharedAsksToContinue() throws Exception {
        server.addUser("bob", "pw");
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        server.share("demo", "ent", "/a.txt", "bob");
        open("[a.txt]");
        itemMenu(0, R.id.tv_menu_delete);
        // The first confirm answers the delete question; the share then brings a second question
        // with a Continue button.
        confirm();
        waitDialog(R.id.positiveButton, app().getString(R.string.btn_continue));
        confirm();
        waitList("[]");
        assertNull(server.readFile("demo", "ent", "/a.txt"));
    }

    @Test
    public void deleteKeepsRefusedEntryWhosePathEndsAnother() throws Exception {
        server.addUser("bob", "pw");
        server.putFile("bob", "self", "/b/x.txt", "x".getBytes());
        // Bob shares his folder /b with demo, so demo gets a received share whose path /b is also
        // the end of demo's own /a/b.
        server.share("bob", "self", "/b", "demo");
        server.putFile("demo", "ent", "/a/b", "b".getBytes());
        server.putFile("demo", "ent", "/a/c", "c".getBytes());
        open("[a]");
        ListView list = (ListView) root.findViewById(R.id.disk_list_data);
        // Opening folder a lists its children b and c, and row 0 is demo's own /a/b.
        list.performItemClick(null, 0, 0);
        waitList("[b, c]");
        FileEntity deep = (FileEntity) list.getAdapter().getItem(0);
        // The header title opens the page menu, where the received shares page is chosen; that
        // page replaces the fragment, so root is looked up again.
        root.findViewById(R.id.hearder_current_title).performClick();
        root.findViewById(R.id.tv_menu_receivedshare).performClick();
        settle();
        root = main.getCurrentFragment().getView();
        waitList("[b]");
        FileEntity share = (FileEntity) ((ListView) root.findViewById(R.id.disk_list_data)).getAdapter().getItem(0);
        // No screen offers this selection, so the delete runs directly: "/a/b" goes, while the
        // received share "/b" is refused (403) and stays.
        final List<List<FileEntity>> cleaned = new ArrayList<>();
        AsyncOperationEngine.submitOperation(new DeleteFilesAO(Arrays.asList(deep, share), true,
                (code, ok, failed, message, clean) -> cleaned.add(clean)));
        waitFor(() -> !cleaned.isEmpty());
        assertNull(server.readFile("demo", "ent", "/a/b"));
        // The local entry for /b survives, although its path ends the deleted /a/b.
        assertNotNull("the received share's local entry", FileEntity.select("/b", "share_in"));
        // Only deep is reported as cleaned, not the refused share.
        assertEquals(Arrays.asList(deep), cleaned.get(0));
    }

    /**
     * Picks the company space, creates a folder there when "create" is given, opens the named
     * folder in the picker and taps "sure".
     */
    private void pick(String create, String folder) throws Exception {
        // The move or copy entry first starts the space chooser from main, whose disk entry starts
        // the folder picker.
        ChoseFileTypeActivity chose = started(main, ChoseFileTypeActivity.class);
        chose.findViewById(R.id.chose_disk).performClick();
        final MoveOrCopyPositionActivity picker = started(chose, MoveOrCopyPositionActivity.class);
        final ListView list = (ListView) picker.findViewById(R.id.chose_position_listview);
        // The picker loads its folders asynchronously, so it is used only once rows exist.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        if (create != null) {
            // n is the count before the new folder; waiting for n + 1 rows shows the folder has
            // appeared.
            final int n = list.getAdapter().getCount();
            picker.findViewById(R.id.create_folder).performClick();
            enterName(create);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter().getCount() == n + 1;
                }
            });
        }
        // The loop does not stop at a match, so every row with that name is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name);
            if (folder.equals(name.getText().toString())) {
                list.performItemClick(null, i, i);
            }
        }
        settle();
        // Confirms the chosen folder in the picker.
        picker.findViewById(R.id.sure).performClick();
        // The results travel back as the framework would hand them on.
        Intent pickerIntent = shadowOf(chose).getNextStartedActivityForResult().intent;
        // The picker's result reaches the chooser first, and only then is the chooser's result
        // handed to main, in the order the two were started.
        shadowOf(chose).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent choseIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(choseIntent, shadowOf(chose).getResultCode(), shadowOf(chose).getResultIntent());
    }

    @Test
    public void moveToNewFolder() throws Exception {
        server.putFile("demo", "ent", "/docs/x", "x".getBytes());
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        open("[docs, a.txt]");
        // Row 1 is a.txt, listed after the folder docs.
        itemMenu(1, R.id.tv_menu_move);
        pick("box", "box");
        // The moved file has left the root listing.
        waitList("[docs]");
        assertEquals("a", new String(server.readFile("demo", "ent", "/box/a.txt")));
        assertNull(server.readFile("demo", "ent", "/a.txt"));
    }

    @Test
    public void copyToFolder() throws Exception {
        server.putFile("demo", "ent", "/docs/b.txt", "old".getBytes());
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        server.putFile("demo", "ent", "/b.txt", "b".getBytes());
        open("[docs, a.txt, b.txt]");
        // Rows 1 and 2 select a.txt and b.txt.
        barMenu(R.id.tv_menu_copy, 1, 2);
        pick(null, "docs");
        // b.txt clashes in docs and is reported as failed, a.txt is copied.
        waitFor(toast(app().getString(R.string.count_copy_failed_successed, 1, 1)));
        assertEquals("a", new String(server.readFile("demo", "ent", "/docs/a.txt")));
        assertEquals("a", new String(server.readFile("demo", "ent", "/a.txt")));
        // The existing docs/b.txt keeps its content, so a clash is not overwritten.
        assertEquals("old", new String(server.readFile("demo", "ent", "/docs/b.txt")));
    }

    @Test
    public void openWithOtherApp() throws Exception {
        server.putFile("demo", "ent", "/a.zip", "zip".getBytes());
        open("[a.zip]");
        // A viewer app for zip files is installed.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = viewer.activityInfo.name = "viewer";
        // The viewer is registered for a VIEW intent with the MIME type MimeTypeMap gives for zip,
        // so the package manager can resolve an app for the file.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension("zip")), viewer);
        ((ListView) root.findViewById(R.id.disk_list_data)).performItemClick(null, 0, 0);
        // Tapping the zip opens the generic preview screen rather than a typed one.
        final Activity preview = started(main, BasePreviewActivity.class);
        preview.findViewById(R.id.btn_open).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(preview).peekNextStartedActivity() != null;
            }
        });
        Intent view = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The VIEW intent points at a local file holding the bytes downloaded from the server.
        assertEquals("zip", new String(java.nio.file.Files.readAllBytes(new java.io.File(view.getData().getPath()).toPath())));
    }

    @Test
    public void properties() throws Exception {
        server.putFile("demo", "ent", "/docs/x", "xyz".getBytes());
        server.putFile("demo", "ent", "/docs/in/y", "y".getBytes());
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        // Writing a.txt a second time gives it a second version, shown as v2.
        server.putFile("demo", "ent", "/a.txt", "ab".getBytes());
        open("[docs, a.txt]");
        // Row 1 is a.txt, and its properties show the version.
        itemMenu(1, R.id.tv_menu_property);
        waitDialog(R.id.property_version, "v2");
        itemMenu(0, R.id.tv_menu_property);
        // For docs, which holds x directly and y inside its subfolder in, the expected text is
        // dir_contains formatted with 2 and 1.
        waitDialog(R.id.property_contain, app().getString(R.string.dir_contains, 2, 1));
    }
}
