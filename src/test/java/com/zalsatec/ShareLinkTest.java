/*
 * Tests of sharing a file by link. Each test signs in with a single file, /a.txt, in the company
 * space and reaches sharing either through ShareActivity or through the row's share-way dialog and
 * its settings dialog. ShareActivity is opened by a long-press and the bottom bar's share button,
 * or directly by an intent carrying the stored FileEntity. The screen's rows are found by label,
 * or by the package of an installed share target; ready returns once the server's link data has
 * turned on at least one right. Results are checked on the clipboard, on intents handed to fake
 * installed apps, on the stored FileEntity's deliveryCode and on the favorite that mirrors it.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.activity.ShareActivity;
import com.zalsatec.controller.fragment.FileBrowserFragment;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ShareLinkTest extends AppTestBase {
    /**
     * Set by open and reused by row and the tests: the signed-in main screen and the file list of
     * its current fragment.
     */
    private MainActivity main;
    private ListView list;

    /** The app's database outlives a test in this JVM: start each as a new install would. */
    @Before
    public void freshData() {
        FileEntity.deleteAll();
        // deliveryCode checks read stored rows through FileEntity.select, so stale entities or
        // favorites under user id "2", the id demo signs in with, would let such a check pass.
        for (Favorite f : Favorite.select("2")) {
            f.delete();
        }
    }

    /** Signs in with /a.txt in the company space and waits for its row. */
    private void open() throws Exception {
        server.putFile("demo", "ent", "/a.txt", "a".getBytes());
        main = signIn("demo", "demo");
        list = (ListView) ((FileBrowserFragment) main.getCurrentFragment()).getView().findViewById(R.id.disk_list_data);
        // The wait is for exactly one row, so the adapter has loaded the seeded file before any
        // row is used.
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    private View row(int id) {
        // Row 0 is built afresh on each call with no recycled view, so it reflects the adapter's
        // current data.
        return list.getAdapter().getView(0, null, list).findViewById(id);
    }

    /** Long-presses the row and taps the bottom bar's share: the share screen opens. */
    private ShareActivity shareScreen() throws Exception {
        // The long-click listener is called directly; after it, the bottom bar holding the share
        // button is looked up in the fragment's view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((FileBrowserFragment) main.getCurrentFragment()).getView().findViewById(R.id.longpress_show_bottom).findViewById(R.id.folder_show_bottom_share).performClick();
        return ready(started(main, ShareActivity.class));
    }

    /** The share screen for a file as the app opens it, once the server's link settings are shown. */
    private ShareActivity shareScreen(FileEntity f) throws Exception {
        // Passing the stored entity under FILE_TO_SHARE opens the screen for a file without going
        // through the list, as when its link is reopened.
        Intent i = new Intent(app(), ShareActivity.class).putExtra(ShareActivity.FILE_TO_SHARE, f);
        return ready(org.robolectric.Robolectric.buildActivity(ShareActivity.class, i).setup().get());
    }

    /** Waits for the server's reply on the link, which sets the rights. */
    private ShareActivity ready(final ShareActivity share) throws Exception {
        // A screen whose link has neither right never passes this wait, so ready suits only links
        // with at least one right.
        waitFor(() -> checked(share, R.string.download) || checked(share, R.string.preview));
        return share;
    }

    private static ListView rows(ShareActivity share) {
        return (ListView) share.findViewById(R.id.share_list);
    }

    /** The share screen's row with this label, or of the installed app with this package. */
    private static View shareRow(ShareActivity share, Object labelOrPkg) {
        ListView l = rows(share);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            ShareActivity.ShareItemEntity e = (ShareActivity.ShareItemEntity) l.getAdapter().getItem(i);
            // An Integer is taken as a string resource and compared with the row's name; anything
            // else is compared with the package of the row's app entry, and rows without one are
            // skipped.
            if (labelOrPkg instanceof Integer ? share.getString((Integer) labelOrPkg).equals(e.mName)
                    : e.mAppInfo != null && labelOrPkg.equals(e.mAppInfo.getAppPkgName())) {
                return l.getAdapter().getView(i, null, l);
            }
        }
        // Throwing AssertionError makes a missing row fail the test with the label or package in
        // the message.
        throw new AssertionError("no row " + labelOrPkg);
    }

    /** Sets the link's password on the share screen. */
    private static void password(ShareActivity share, String pw) {
        shareRow(share, R.string.password_secure).performClick();
        // The password dialog is the latest dialog, and its input uses the folder_name id.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.folder_name)).setText(pw);
        d.findViewById(R.id.positiveButton).performClick();
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty string is returned when nothing was copied, so callers can call contains or
        // endsWith without a null check.
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : "";
    }

    private void waitClip() throws Exception {
        // A copied link is recognised by its /link/ path segment.
        waitFor(() -> clip().contains("/link/"));
    }

    private static FileEntity stored() {
        // The row is read again by path and space on each call, so deliveryCode shows the latest
        // stored value.
        return FileEntity.select("/a.txt", "ent");
    }

    /** An installed app that takes a plain-text ACTION_SEND. */
    private void install(String pkg, String activity) {
        ComponentName c = new ComponentName(pkg, activity);
        // The activity and a filter for plain-text ACTION_SEND are registered on the package
        // manager's shadow, so the app is found among send targets and later appears as a share
        // row.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
        // Implicit intents resolve only to activities whose filters include the DEFAULT category,
        // so without it the app would not be listed.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, f);
    }

    @Test
    public void createLinkWithSettingsAndCopyIt() throws Exception {
        open();
        // Collected first, so the link's code also lands on the favorite.
        row(R.id.folder_show_bottom_collection).performClick();
        // The favorite must exist before the link is made, so that the code can later be checked
        // on it.
        waitFor(() -> Favorite.select(stored().neid, AppContext.userId) != null);
        ShareActivity share = shareScreen();
        password(share, "s3cret");
        shareRow(share, R.string.expiration).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) d.findViewById(R.id.date_picker)).updateDate(2031, 0, 5);
        d.findViewById(R.id.positiveButton).performClick();
        shareRow(share, R.string.preview).performClick(); // preview off: download only
        shareRow(share, R.string.copy_link).performClick();
        waitClip();
        // The code is read only after the clipboard holds the link, by which time the stored
        // entity has been updated.
        final String code = stored().deliveryCode;
        assertTrue(clip().endsWith("/link/" + code));
        // The favorite may get the same code later than the entity does, so its code is awaited
        // rather than asserted.
        waitFor(() -> code.equals(Favorite.select(stored().neid, AppContext.userId).getDeliveryCode()));

        // Opened again, the screen shows the server's settings of the link.
        ShareActivity second = shareScreen(stored());
        // The expiration comes back as year-month-day, and the password row shows the password-set
        // label, never the password itself.
        assertEquals("2031-01-05", desc(second, R.string.expiration));
        assertEquals(second.getString(R.string.password_set), desc(second, R.string.password_secure));
        assertTrue(checked(second, R.string.download));
        assertFalse(checked(second, R.string.preview));
        // Once a link exists, both the link text and the cancel-link button are shown.
        assertTrue(second.findViewById(R.id.tv_link).isShown() && second.findViewById(R.id.tv_cancel_link).isShown());
        layOut(second); // the title has the header's room, the back button only its own
        assertTrue(second.findViewById(R.id.hearder_current_title).getWidth() > second.findViewById(R.id.header_left).getWidth());
    }

    /** Taps the app's row and returns what the app was handed. */
    private Intent send(ShareActivity share, String pkg) throws Exception {
        shareRow(share, pkg).performClick();
        // The send is started from the application context, so the intent is read from the
        // application's shadow, not from the activity's.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void sendLinkToApps() throws Exception {
        install("com.android.email", "com.android.email.activity.MessageCompose");
        install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        open();
        ShareActivity share = shareScreen();
        Intent mail = send(share, "com.android.email");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.android.email.activity.MessageCompose", mail.getComponent().getClassName());
        // The regex keeps the last run that starts with http up to the next whitespace on the
        // line; for a one-line text, words before and after the URL are dropped.
        final String url = mail.getStringExtra(Intent.EXTRA_TEXT).replaceAll(".*(http\\S*).*", "$1");
        assertTrue(url.endsWith("/link/" + stored().deliveryCode));

        Intent qq = send(share, "com.tencent.mobileqq");
        // The second installed app is addressed by package, with the same URL at the end of its
        // text.
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
        // WeChat's own SDK is used on the public cloud only; otherwise it gets the plain send.
        Intent wx = send(share, "com.tencent.mm");
        // Before the preference changes, the third app is started through its registered
        // component.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", wx.getComponent().getClassName());
        // The public-cloud preference changes mid-test, and the next send to the third app is
        // addressed by package instead.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("login_public_cloud", true).commit();
        wx = send(share, "com.tencent.mm");
        assertEquals("com.tencent.mm", wx.getPackage());
        assertTrue(wx.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
    }

    @Test
    public void cancelLinkFromShareScreenAndItemMenu() throws Exception {
        open();
        ShareActivity share = shareScreen();
        // A password is set so that the reopened screen can show the server kept it.
        password(share, "pw");
        shareRow(share, R.string.copy_link).performClick();
        waitClip();
        final String code = stored().deliveryCode;
        share = shareScreen(stored());
        assertEquals(share.getString(R.string.password_set), desc(share, R.string.password_secure));
        final View cancel = share.findViewById(R.id.tv_cancel_link);
        cancel.performClick();
        // The cancel button disappears once the cancel has gone through.
        waitFor(() -> cancel.getVisibility() == View.GONE);
        // The server dropped the link: making one again gives a new code.
        shareRow(share, R.string.copy_link).performClick();
        waitFor(() -> !stored().deliveryCode.equals(code));

        // From the item menu: a row's link made through the share-way dialog, then cancelled.
        row(R.id.folder_show_bottom_share).performClick();
        // The first entry of the share-way grid makes the link; the test then waits until the
        // list's own entity has a non-empty code.
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_way_grid);
        grid.performItemClick(null, 0, 0);
        waitFor(() -> !((FileEntity) list.getAdapter().getItem(0)).deliveryCode.isEmpty());
        row(R.id.folder_show_bottom_more).performClick();
        // Idling the main looper for one second lets posted and delayed work run, so the more menu
        // is up before its cancel-link item is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.getCurrentFragment().getView().findViewById(R.id.tv_menu_cancellink).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A successful cancel empties the stored code and shows the success toast.
        waitFor(() -> stored().deliveryCode.isEmpty());
        assertEquals(app().getString(R.string.toast_cancel_link_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWayDialogSetsAndSendsTheLink() throws Exception {
        install("com.android.email", "com.android.email.activity.MessageCompose");
        open();
        row(R.id.folder_show_bottom_share).performClick();
        Dialog way = ShadowDialog.getLatestDialog();
        way.findViewById(R.id.share_setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        // A new link starts as download and preview.
        assertTrue(((CheckBox) settings.findViewById(R.id.share_download)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.share_preview)).isChecked());
        ((ToggleButton) settings.findViewById(R.id.toggle_enable)).setChecked(true);
        settings.findViewById(R.id.positiveButton).performClick();
        assertEquals(app().getString(R.string.password_cant_be_null), ShadowToast.getTextOfLatestToast());
        ((EditText) settings.findViewById(R.id.et_set_pass)).setText("pw");
        settings.findViewById(R.id.positiveButton).performClick();
        // OK with a password closes the settings dialog without making a link; the link is made
        // afterwards by the grid's first entry.
        assertFalse(settings.isShowing());
        ((GridView) way.findViewById(R.id.share_way_grid)).performItemClick(null, 0, 0);
        waitClip();
        assertTrue(clip().endsWith("/link/" + stored().deliveryCode));

        // Opened again, the settings come from the server's link; an app is handed the link.
        row(R.id.folder_show_bottom_share).performClick();
        way = ShadowDialog.getLatestDialog();
        way.findViewById(R.id.share_setting).performClick();
        // The reopened settings dialog fills in from the server's link later, so the toggle
        // turning on marks that the link's data, including the password, has arrived.
        waitFor(() -> {
            ToggleButton loaded = (ToggleButton) ShadowDialog.getLatestDialog().findViewById(R.id.toggle_enable);
            return loaded != null && loaded.isChecked();
        });
        settings = ShadowDialog.getLatestDialog();
        assertEquals("pw", ((EditText) settings.findViewById(R.id.et_set_pass)).getText().toString());
        ((CheckBox) settings.findViewById(R.id.share_preview)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.share_download)).setChecked(false);
        settings.findViewById(R.id.positiveButton).performClick();
        // With both rights unchecked, OK is refused with the select-link-type toast.
        assertEquals(app().getString(R.string.select_link_type), ShadowToast.getTextOfLatestToast());
        ((CheckBox) settings.findViewById(R.id.share_preview)).setChecked(true);
        settings.findViewById(R.id.positiveButton).performClick();
        ((GridView) way.findViewById(R.id.share_way_grid)).performItemClick(null, 1, 1);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.android.email.activity.MessageCompose", mail.getComponent().getClassName());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("/link/" + stored().deliveryCode));
        // Preview only now: the share screen shows it.
        ShareActivity share = shareScreen(stored());
        assertTrue(checked(share, R.string.preview));
        // Download is now off because the second save had only preview checked.
        assertFalse(checked(share, R.string.download));
    }

    @Test
    public void linkNeedsARight() throws Exception {
        open();
        ShareActivity share = shareScreen();
        shareRow(share, R.string.preview).performClick();
        shareRow(share, R.string.download).performClick();
        shareRow(share, R.string.copy_link).performClick();
        // With both rights turned off, copying is refused with a toast and no code is stored.
        assertEquals(app().getString(R.string.select_one_right), ShadowToast.getTextOfLatestToast());
        assertEquals("", stored().deliveryCode);

        // Both back on ("rp"): the row's share-way dialog reads the link's rights, and OK takes them.
        shareRow(share, R.string.preview).performClick();
        shareRow(share, R.string.download).performClick();
        shareRow(share, R.string.copy_link).performClick();
        waitClip();
        // After a pull on the list's parent, the list's entity is awaited until it holds the same
        // code as the stored one.
        MessageTest.pull((View) list.getParent());
        waitFor(() -> stored().deliveryCode.equals(((FileEntity) list.getAdapter().getItem(0)).deliveryCode));
        row(R.id.folder_show_bottom_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_setting).performClick();
        // The settings dialog appears before the link's rights are loaded, so the download
        // checkbox is awaited first.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.share_download) != null);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) settings.findViewById(R.id.share_download)).isChecked());
        // With both rights on, OK is accepted and closes the dialog.
        settings.findViewById(R.id.positiveButton).performClick();
        assertFalse(settings.isShowing());
    }

    private static boolean checked(ShareActivity share, int label) {
        // The checkbox of the labelled row is read; shareRow fails the test if no row has that
        // label.
        return ((CheckBox) shareRow(share, label).findViewById(R.id.checkbox)).isChecked();
    }

    private static String desc(ShareActivity share, int label) {
        // The description text is read, such as the expiration or the password-set label.
        return ((TextView) shareRow(share, label).findViewById(R.id.description)).getText().toString();
    }
}
