/*
 * Robolectric tests of where the app goes at start-up and of the server settings screen. AppStart
 * hands off to the QR screen or to sign-in, depending on the stored master address and on the
 * public-cloud flag in default shared preferences. The settings screen checks the typed addresses
 * when it is left, writes the accepted ones into the DynamicURI singleton, and then starts sign-in
 * or the QR screen, or no screen at all. Tests set the preference or the DynamicURI address before
 * building an activity. Each outcome is read from isFinishing, the latest toast, DynamicURI and
 * the next started activity.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.AppStart;
import com.zalsatec.controller.activity.AuthActivity;
import com.zalsatec.controller.activity.ErweimaActivity;
import com.zalsatec.controller.activity.HelpActivity;
import com.zalsatec.controller.activity.ServerSettingsActivity;
import com.zalsatec.util.DynamicURI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Returns the class name of the next queued started activity and takes it off the queue, or
     * null when the queue is empty, so repeated calls walk through every start.
     */
    private static String next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * commit writes the flag at once, so the next activity built in the same test already reads
     * public-cloud mode.
     */
    static void setPublicCloud() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("login_public_cloud", true).commit();
    }

    @Test
    public void privateCloudRoutesByStoredServer() {
        // Before the test sets any master address, start-up leads to the QR screen.
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ErweimaActivity.class.getName(), next.getComponent().getClassName());

        // Once a master address is stored, a fresh start goes to sign-in instead.
        DynamicURI.getInstance().setMasterURI("http://127.0.0.1:8080");
        start = Robolectric.buildActivity(AppStart.class).setup().get();
        next = shadowOf(start).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void publicCloudGuideOnFirstStartThenSignIn() {
        setPublicCloud();
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        // AppStart closes itself after handing off, so it is not left under the guide.
        assertTrue(start.isFinishing());
        // The guide is built from the intent AppStart really sent, so it gets the same extras as
        // on a device.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.viewPager);
        // Jumps to page index 3 without animation; idling the main looper then lets the pager lay
        // out its pages.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        // The pager keeps neighbouring pages as children too, so only the enter button that is
        // visible is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View enter = pager.getChildAt(i).findViewById(R.id.enter);
            if (enter.getVisibility() == View.VISIBLE)
                enter.performClick();
        }
        assertEquals(AuthActivity.class.getName(), next(help));
        assertTrue(help.isFinishing());

        // After the guide has been passed once, start-up skips it and goes straight to sign-in.
        start = Robolectric.buildActivity(AppStart.class).setup().get();
        assertEquals(AuthActivity.class.getName(), next(start));
    }

    /** Types the addresses into the server settings screen and leaves it by its back arrow. */
    private static ServerSettingsActivity settings(String master, String ent) {
        // A new screen each call, so no earlier typing carries over.
        ServerSettingsActivity s = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
        ((EditText) s.findViewById(R.id.edt_service_Address_Att)).setText(master);
        ((ToggleButton) s.findViewById(R.id.sih_isuse_attService)).setChecked(ent != null);
        ((EditText) s.findViewById(R.id.et_attser_add)).setText(ent == null ? "" : ent);
        while (next(s) != null) ;
        // Leaving by the back arrow is what checks and saves the addresses; the screen closes only
        // if every address passes.
        s.findViewById(R.id.backward).performClick();
        return s;
    }

    @Test
    public void serverSettingsSaveAndGoOnToSignIn() {
        DynamicURI uri = DynamicURI.getInstance();
        // The screen fills its master field from DynamicURI, as the first assertion below shows.
        uri.setMasterURI("http://127.0.0.1:1");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The settings link on the sign-in screen opens server settings.
        auth.findViewById(R.id.txt_set).performClick();
        ServerSettingsActivity s = Robolectric.buildActivity(ServerSettingsActivity.class,
                shadowOf(auth).getNextStartedActivity()).setup().get();
        EditText master = (EditText) s.findViewById(R.id.edt_service_Address_Att);
        assertEquals("http://127.0.0.1:1", master.getText().toString());
        // The enterprise address field stays disabled while its toggle is off.
        assertFalse(s.findViewById(R.id.et_attser_add).isEnabled());

        // An address without a scheme is refused: a toast appears, the screen stays open, and the
        // stored address does not change.
        master.setText("server.example");
        s.findViewById(R.id.backward).performClick();
        assertEquals(s.getString(R.string.illegal_server_address_format), ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        assertEquals("http://127.0.0.1:1", uri.getMasterURI());

        master.setText("http://127.0.0.1:8080/");
        ((ToggleButton) s.findViewById(R.id.sih_isuse_attService)).setChecked(true);
        assertTrue(s.findViewById(R.id.et_attser_add).isEnabled());
        ((EditText) s.findViewById(R.id.et_attser_add)).setText("https://sso.example:8443");
        // The system back key saves in the same way as the back arrow.
        s.onBackPressed();
        assertTrue(s.isFinishing());
        assertEquals("http://127.0.0.1:8080", uri.getMasterURI());
        assertTrue(uri.enableEnterpriseAuth());
        assertEquals("https://sso.example:8443", uri.getEnterpriseAuthURI());
        // Settings opened from sign-in lead back to sign-in after saving.
        assertEquals(AuthActivity.class.getName(), next(s));
    }

    @Test
    public void serverAddressRules() {
        // Accepted: an http or https scheme, a host that may contain hyphens or underscores, an
        // optional port and an optional trailing slash. Refused: no scheme, another scheme, a
        // path, an empty host, a space in the host.
        String[] good = {"http://127.0.0.1", "https://a-b.example:8443/", "http://host_1.lan:80"};
        String[] bad = {"127.0.0.1:80", "ftp://host", "http://host/path", "http://", "http://a b"};
        // The address is the assertion message, so a failure names the address that was judged
        // wrongly.
        for (String a : good)
            assertTrue(a, settings(a, null).isFinishing());
        for (String a : bad)
            assertFalse(a, settings(a, null).isFinishing());
        // A bad enterprise address keeps the screen open, but the master address is saved.
        ServerSettingsActivity s = settings("http://127.0.0.1:9", "sso.example");
        assertFalse(s.isFinishing());
        assertEquals(s.getString(R.string.illegal_ent_auth_format), ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1:9", DynamicURI.getInstance().getMasterURI());
        // The refused enterprise address is not stored, so enterprise auth stays off.
        assertFalse(DynamicURI.getInstance().enableEnterpriseAuth());
        // Private cloud: an empty address is saved and leads back to the QR screen.
        s = settings("", null);
        assertEquals(ErweimaActivity.class.getName(), next(s));
        assertEquals("", DynamicURI.getInstance().getMasterURI());

        // Public cloud: an empty address is refused; reset clears the stored values; no screen follows.
        setPublicCloud();
        assertFalse(settings("", null).isFinishing());
        s = settings("http://127.0.0.1:7", "http://127.0.0.1:8");
        assertTrue(s.isFinishing());
        // Unlike private-cloud mode, saving here starts no further activity.
        assertEquals(null, next(s));
        // When reopened in public-cloud mode, the screen shows the reset button and keeps the
        // toggle on from the save above.
        s = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, s.findViewById(R.id.reset).getVisibility());
        assertTrue(((ToggleButton) s.findViewById(R.id.sih_isuse_attService)).isChecked());
        // Reset turns enterprise auth off, clears its address, and unticks the toggle on screen as
        // well.
        s.findViewById(R.id.reset).performClick();
        assertFalse(DynamicURI.getInstance().enableEnterpriseAuth());
        assertEquals("", DynamicURI.getInstance().getEnterpriseAuthURI());
        assertFalse(((ToggleButton) s.findViewById(R.id.sih_isuse_attService)).isChecked());
    }
}
