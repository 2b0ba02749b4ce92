/*
 * Drives the browsing screens end to end against the stub server, with TransferTestBase as the
 * base. Each test seeds files under a user and a space name ("ent" or "self"), signs in as demo
 * and acts through taps, back presses and broadcasts. It then polls the main looper until a list
 * reads as expected. The helpers read list contents from the adapter of R.id.disk_list_data, found
 * in the current fragment of a MainActivity or in the content view of any other activity, so rows
 * count even when not laid out.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.FileBrowserActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.activity.SortSettingsActivity;
import com.zalsatec.controller.fragment.CollectionFragment;
import com.zalsatec.controller.fragment.SettingsFragment;
import com.zalsatec.controller.fragment.TransportFragment;
import com.zalsatec.model.FileEntity;
import com.zalsatec.view.TabBar;
import com.zalsatec.view.dialog.DiskCustomDialog;

import com.zalsatec.model.trans.TransmissionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class BrowseTest extends TransferTestBase {

    /**
     * Reads names from the adapter rather than from child views, so off-screen rows are included;
     * every item must be a FileEntity or the cast fails.
     */
    static List<String> names(View root) {
        ListView list = (ListView) root.findViewById(R.id.disk_list_data);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileEntity) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /** Waits until the list of the current tab, or of a FileBrowserActivity, reads as expected. */
    void waitForList(Object where, String expected) throws Exception {
        try {
            // Compares List.toString, so expected values are written as "[z, a.txt, b.txt]" with
            // order significant.
            waitFor(() -> names(root(where)).toString().equals(expected));
        } catch (AssertionError e) {
            // Replaces the generic "timed out" message with the list as it stands, read once more.
            throw new AssertionError("list " + names(root(where)) + ", wanted " + expected);
        }
    }

    static View root(Object where) {
        if (where instanceof MainActivity) {
            return ((MainActivity) where).getCurrentFragment().getView();
        }
        return ((Activity) where).findViewById(android.R.id.content);
    }

    /** Lays the screen out at 720x1280 and counts the file rows laid out with a height. */
    static int rowsOnScreen(MainActivity main) {
        // Without a layout pass the ListView has no children, so the count would be 0.
        layOut(main);
        ListView list = (ListView) root(main).findViewById(R.id.disk_list_data);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            rows += list.getChildAt(i).getHeight() > 0 ? 1 : 0;
        }
        return rows;
    }

    static void tapRow(View root, String name) {
        ListView list = (ListView) root.findViewById(R.id.disk_list_data);
        int i = names(root).indexOf(name);
        // Passes no row view; the click is dispatched by index to the list's item click listener.
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
    }

    static void tab(MainActivity main, int id) {
        ((TabBar) main.findViewById(com.lm.artifex.mupdfdemo.R.id.bottom_bar)).selectButton(id);
    }

    @Test
    public void mainScreenOpensDefaultSpaceAndTabs() throws Exception {
        // The file lives only in the "self" space, so seeing mine.txt proves the configured
        // default space was opened instead of another.
        server.setConfig("custom_default_selected_node", "self");
        server.putFile("demo", "self", "/mine.txt", "m".getBytes());
        MainActivity main = signIn("demo", "demo");
        waitForList(main, "[mine.txt]");
        // 100 to 103 are the bottom bar's button ids; this test checks that 101, 102 and 103 open
        // the collection, transport and settings fragments.
        tab(main, 101);
        assertTrue(main.getCurrentFragment() instanceof CollectionFragment);
        tab(main, 102);
        assertTrue(main.getCurrentFragment() instanceof TransportFragment);
        tab(main, 103);
        assertTrue(main.getCurrentFragment() instanceof SettingsFragment);
        tab(main, 100);
        // Returning to 100 must show the file list again with the same contents.
        waitForList(main, "[mine.txt]");
    }

    @Test
    public void browseFoldersFirstOpenAndBack() throws Exception {
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        server.putFile("demo", "ent", "/b.txt", "bb".getBytes());
        // /z/y.txt and /z/k/q.txt create folders z and k; the expected lists put folders first,
        // then files by name.
        server.putFile("demo", "ent", "/z/y.txt", "y".getBytes());
        server.putFile("demo", "ent", "/z/k/q.txt", "q".getBytes());
        MainActivity main = signIn("demo", "demo");
        waitForList(main, "[z, a.txt, b.txt]");
        // At 720x1280 all three entries get a laid-out row with a height.
        assertEquals(3, rowsOnScreen(main));
        tapRow(root(main), "z");
        waitForList(main, "[k, y.txt]");
        assertEquals("z", ((TextView) root(main).findViewById(R.id.current_directory)).getText().toString());
        tapRow(root(main), "k");
        waitForList(main, "[q.txt]");
        // Back goes up one folder level rather than leaving the screen.
        main.onBackPressed();
        waitForList(main, "[k, y.txt]");
        // The return_father button has the same effect as back, here from z to the top.
        root(main).findViewById(R.id.return_father).performClick();
        waitForList(main, "[z, a.txt, b.txt]");
    }

    @Test
    public void switchSpaceWithPullDownToShares() throws Exception {
        // bob shares /plans with demo and demo shares /out with bob, so demo's received shares
        // list plans and its own shares list out.
        server.addUser("bob", "pw");
        server.putFile("bob", "self", "/plans/p.txt", "p".getBytes());
        server.share("bob", "self", "/plans", "demo");
        server.putFile("demo", "self", "/out/o.txt", "o".getBytes());
        server.share("demo", "self", "/out", "bob");
        MainActivity main = signIn("demo", "demo");
        // Tapping the header title opens the space menu; the id's spelling is as declared.
        root(main).findViewById(R.id.hearder_current_title).performClick();
        root(main).findViewById(R.id.tv_menu_receivedshare).performClick();
        waitForList(main, "[plans]");
        tapRow(root(main), "plans");
        waitForList(main, "[p.txt]");
        root(main).findViewById(R.id.hearder_current_title).performClick();
        root(main).findViewById(R.id.tv_menu_personalshare).performClick();
        waitForList(main, "[out]");
    }

    @Test
    public void pushTapOpensFolderFullScreen() throws Exception {
        server.putFile("demo", "ent", "/z/y.txt", "y".getBytes());
        MainActivity main = signIn("demo", "demo");
        waitForList(main, "[z]");
        FileEntity z = (FileEntity) ((ListView) root(main).findViewById(R.id.disk_list_data)).getAdapter().getItem(0);
        // The push broadcast carries the folder's FileEntity under "OpenFolder"; the browser it
        // starts is queued on the application's shadow, not on MainActivity's.
        app().sendBroadcast(new Intent("android.intent.action.receivepush").putExtra("OpenFolder", z));
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, next).setup().get();
        waitForList(browser, "[y.txt]");
        browser.onBackPressed();
        // Back at the browser's top level finishes it instead of moving up.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void refreshShowsServerChanges() throws Exception {
        server.putFile("demo", "ent", "/z/y.txt", "y".getBytes());
        MainActivity main = signIn("demo", "demo");
        waitForList(main, "[z]");
        tapRow(root(main), "z");
        waitForList(main, "[y.txt]");
        // Added after the listing was loaded, so zz.txt appears only after the pull below
        // refreshes it.
        server.putFile("demo", "ent", "/z/zz.txt", "x".getBytes());
        // The pull gesture is applied to the list's parent view, which handles pull-to-refresh.
        MessageTest.pull((View) root(main).findViewById(R.id.disk_list_data).getParent());
        waitForList(main, "[y.txt, zz.txt]");
    }

    @Test
    public void sortListByChoice() throws Exception {
        server.putFile("demo", "ent", "/a.txt", "aaa".getBytes());
        server.putFile("demo", "ent", "/b.txt", "b".getBytes());
        // Sizes are a.txt 3, b.txt 1 and c.txt 2 bytes, making each sort order distinguishable; k
        // and m are folders.
        server.putFile("demo", "ent", "/c.txt", "cc".getBytes());
        server.putFile("demo", "ent", "/m/1", "1".getBytes());
        server.putFile("demo", "ent", "/k/1", "1".getBytes());
        MainActivity main = signIn("demo", "demo");
        waitForList(main, "[k, m, a.txt, b.txt, c.txt]");
        int[] choices = {R.id.desc_name, R.id.asc_size, R.id.desc_size, R.id.asc_name};
        // Folders stay ahead of files in every order: descending name reverses both groups, while
        // both size orders keep folders k, m by name and sort files b(1), c(2), a(3) ascending or
        // a, c, b descending.
        String[] expected = {"[m, k, c.txt, b.txt, a.txt]", "[k, m, b.txt, c.txt, a.txt]",
                "[k, m, a.txt, c.txt, b.txt]", "[k, m, a.txt, b.txt, c.txt]"};
        for (int i = 0; i < choices.length; i++) {
            root(main).findViewById(R.id.header_more).performClick();
            shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.set_sort).performClick();
            // Peeked before started() consumes the intent, because receiveResult needs the
            // original request.
            Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
            SortSettingsActivity sort = started(main, SortSettingsActivity.class);
            sort.findViewById(choices[i]).performClick();
            // Choosing an order finishes the sort screen at once.
            assertTrue(sort.isFinishing());
            // The result is delivered by hand, since activities built separately by Robolectric do
            // not return results to each other.
            shadowOf(main).receiveResult(request, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
            waitForList(main, expected[i]);
        }
    }

    @Test
    public void slideOutMenuSwitchesScreens() throws Exception {
        MainActivity main = signIn("demo", "demo");
        tab(main, 101);
        main.getCurrentFragment().getView().findViewById(R.id.collection_show_or_hidden_slidermenu).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.normal_menu_setting).isShown());
        int toasts = ShadowToast.shownToastCount();
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        assertNull(main.findViewById(R.id.normal_menu_setting));
        // Back with the slide-out menu open only closes it: the toast count is unchanged and the
        // settings entry is gone.
        assertEquals(toasts, ShadowToast.shownToastCount()); // no "press again to leave"
        main.getCurrentFragment().getView().findViewById(R.id.collection_show_or_hidden_slidermenu).performClick();
        shadowOf(main.getMainLooper()).idle();
        View menu = main.findViewById(R.id.normal_menu_setting);
        menu.performClick();
        shadowOf(main.getMainLooper()).idle();
        // The settings entry switches to the settings fragment and closes the menu.
        assertTrue(main.getCurrentFragment() instanceof SettingsFragment);
        assertNull(main.findViewById(R.id.normal_menu_setting));
    }

    @Test
    public void backAtTopAsksToPressAgain() throws Exception {
        MainActivity main = signIn("demo", "demo");
        main.onBackPressed();
        // The first back at the top shows the again_leave toast with the app name and keeps the
        // activity alive; the second back finishes it.
        assertEquals(main.getString(R.string.again_leave, main.getString(com.lm.artifex.mupdfdemo.R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWithTransferRunningAsksToConfirm() throws Exception {
        // 64 << 20 is 67,108,864 bytes, large enough that the download is still running when back
        // is pressed.
        server.putFile("demo", "ent", "/big.bin", new byte[64 << 20]);
        MainActivity main = signIn("demo", "demo");
        waitForList(main, "[big.bin]");
        ListView list = (ListView) root(main).findViewById(R.id.disk_list_data);
        // getView builds a fresh row outside the screen; tapping its download button starts a
        // transfer for row 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.folder_show_bottom_download).performClick();
        waitFor(() -> TransmissionManager.getInstance().getTaskCount() > 0);
        main.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // With a transfer running, back opens a DiskCustomDialog to confirm instead of finishing.
        assertTrue(confirm instanceof DiskCustomDialog && confirm.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void cachedListingShownWithoutServer() throws Exception {
        server.putFile("demo", "ent", "/z/y.txt", "y".getBytes());
        MainActivity main = signIn("demo", "demo");
        waitForList(main, "[z]");
        tapRow(root(main), "z");
        waitForList(main, "[y.txt]");
        main.onBackPressed();
        waitForList(main, "[z]");
        // With the server gone, opening z again can only show the listing kept from the earlier
        // visit.
        server.stop();
        tapRow(root(main), "z");
        waitForList(main, "[y.txt]");
        // Waiting a second and checking again shows that the failed refresh does not clear the
        // cached list.
        Thread.sleep(1000);
        waitForList(main, "[y.txt]");
    }
}
