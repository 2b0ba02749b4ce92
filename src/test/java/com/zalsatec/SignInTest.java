/*
 * Tests of the sign-in screen and of session handling. Most tests build an AuthActivity, type
 * credentials and press login, then check the started activity, the toasts and the values kept in
 * Params, DynamicURI and the request cookie. Some turn on enterprise sign-in against the same test
 * server, run a throwaway local HTTP server whose reply changes between attempts, or fake lost
 * connectivity and foreign broadcasts to see whether the app signs in again or stays where it is.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torlazo.zalsatec.R;
import com.zalsatec.async.engine.NetConnect;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.controller.activity.AuthActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.util.DynamicURI;
import com.zalsatec.util.tools.Params;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

public class SignInTest extends AppTestBase {
    private AuthActivity tryAuth(String user, String password) {
        // setup() takes the activity through its start-up lifecycle, so the form is live before
        // anything is typed.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        type(auth.findViewById(R.id.edit_user), user);
        type(auth.findViewById(R.id.edit_password), password);
        auth.findViewById(R.id.btn_login).performClick();
        return auth;
    }

    /** Enterprise sign-in on, at the stub server (which also serves /oauth/callback). */
    private static void enterpriseAuth() {
        DynamicURI uri = DynamicURI.getInstance();
        uri.setEnableEnterpriseAuth(true);
        uri.setEnterpriseAuthURI(uri.getMasterURI());
    }

    @Test
    public void signInOpensMainScreen() throws Exception {
        // Config values set on the server before sign-in are expected in Params as the default
        // open node and the English self-space name.
        server.setConfig("custom_default_selected_node", "self");
        server.setConfig("custom_my_space_en_name", "Mine");
        MainActivity main = signIn("demo", "demo");
        assertNotNull(main);
        assertEquals("2", AppContext.userId);
        Params p = Params.getInstance();
        assertEquals("demo", p.getDomain());
        assertEquals("demo", p.getPasswd());
        assertEquals("2", p.getUserId());
        // The cookie string is expected to start with the session-id cookie name from the sign-in
        // reply.
        assertTrue(RequestParser.getCookieString().startsWith("X-LENOVO-SESS-ID="));
        assertEquals("self", p.getDefaultOpenNode());
        assertEquals("Mine", p.getSelfSpaceNameEn());
        String master = DynamicURI.getInstance().getMasterURI();
        // The content URI matching the master URI and one registered push device can both arrive
        // after the main screen, so they are awaited together.
        waitFor(() -> master.equals(DynamicURI.getInstance().getContentURI()) && server.pushDevices().size() == 1);
        // Push device entries start with the user id followed by a slash.
        assertTrue(server.pushDevices().iterator().next().startsWith("2/"));
    }

    @Test
    public void enterpriseSignIn() throws Exception {
        enterpriseAuth();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        TextView switcher = (TextView) auth.findViewById(R.id.btn_auth_switcher);
        assertEquals(View.VISIBLE, switcher.getVisibility());
        switcher.performClick();
        // After the switch, the switcher offers the normal account and default box sign-in is off.
        assertEquals(auth.getString(R.string.login_normal_account), switcher.getText().toString());
        assertFalse(DynamicURI.getInstance().enableDefaultBoxAuth());
        auth.findViewById(R.id.btn_login).performClick();
        // Empty fields in enterprise mode get the domain-account toast, read synchronously right
        // after the click.
        assertEquals(auth.getString(R.string.domain_account_not_null), ShadowToast.getTextOfLatestToast());
        type(auth.findViewById(R.id.edit_user), "demo");
        type(auth.findViewById(R.id.edit_password), "demo");
        auth.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", Params.getInstance().getUserId());
    }

    @Test
    public void wrongPasswordAndEmptyFields() throws Exception {
        // Each attempt builds a new screen; the empty-field toasts are read synchronously right
        // after the click, so they appear before any wait.
        AuthActivity auth = tryAuth("", "demo");
        assertEquals(auth.getString(R.string.login_username_null_privatecloud), ShadowToast.getTextOfLatestToast());
        auth = tryAuth("demo", "");
        assertEquals(auth.getString(R.string.login_password_null), ShadowToast.getTextOfLatestToast());
        auth = tryAuth("demo", "nope");
        // A wrong password shows the server's message, starts nothing and leaves no saved
        // password.
        waitFor(toast("Wrong user name or password"));
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertEquals("", Params.getInstance().getPasswd());
    }

    /** A 200 reply signs in only with user_id and without code: a server that says otherwise is refused. */
    @Test
    public void replyFieldsDecideSuccess() throws Exception {
        // The reply sits in a one-element array, so the handler can read a reply that the test
        // replaces between logins.
        String[] reply = {"{\"code\":\"login:locked\",\"message\":\"Account locked\",\"user_id\":\"2\"}"};
        // Port 0 lets the system pick a free loopback port, and the base URL is then built from
        // the bound address.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        other.createContext("/", x -> {
            byte[] b = reply[0].getBytes("UTF-8");
            // Every path gets status 200 with the current reply as its body, so only the fields in
            // the reply decide the outcome.
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        other.start();
        try {
            DynamicURI.getInstance().setMasterURI("http://127.0.0.1:" + other.getAddress().getPort());
            AuthActivity auth = tryAuth("demo", "demo");
            waitFor(toast("Account locked"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // After a short idle, the txt_set control is expected to be enabled.
            assertTrue(auth.findViewById(R.id.txt_set).isEnabled());
            // A reply with neither user_id nor code gets the server-address toast, no next screen
            // and no stored user id.
            reply[0] = "{\"result\":\"success\"}";
            auth.findViewById(R.id.btn_login).performClick();
            waitFor(toast(auth.getString(R.string.input_right_ServerAddress)));
            assertNull(shadowOf(auth).getNextStartedActivity());
            assertEquals("", Params.getInstance().getUserId());
            // The role is set to admin first, so the final assertion shows that an empty role in
            // the reply resets it to member.
            Params.getInstance().setUserRoleId(Params.ROLE_ADMIN);
            reply[0] = "{\"user_id\":\"2\",\"user_name\":\"demo\",\"role\":\"\"}";
            auth.findViewById(R.id.btn_login).performClick();
            waitFor(() -> "2".equals(Params.getInstance().getUserId()));
            assertEquals(Params.ROLE_MEMBER, Params.getInstance().getUserRoleId());
        } finally {
            // stop(0) shuts the throwaway server without waiting, and the finally block runs it
            // even when an assertion fails.
            other.stop(0);
        }
    }

    @Test
    public void autoSignInAndOfflineEntry() throws Exception {
        Params p = Params.getInstance();
        p.setDomain("demo");
        p.setPasswd("demo");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // With a saved domain and password, the screen shows the splash and signs in without a
        // click.
        assertEquals(View.VISIBLE, auth.findViewById(R.id.splash).getVisibility());
        waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", p.getUserId());

        // No network and a saved user: straight to the main screen.
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both wifi and mobile are reported as disconnected.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        // The user id is cleared, so the assertion below shows that the offline path restores it
        // from the saved user.
        AppContext.userId = null;
        AuthActivity offline = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Offline, the main screen is started during setup itself with no waiting, and the sign-in
        // screen finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", AppContext.userId);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void forgotPasswordOpensTheServersPage() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The forgot-password link is hidden by default; a second screen built after
        // StartTest.setPublicCloud shows it.
        assertEquals(View.GONE, auth.findViewById(R.id.forgot_password).getVisibility());
        StartTest.setPublicCloud();
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.forgot_password).performClick();
        Intent page = shadowOf(auth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page is the master URI with /user/find_password appended, opened through a view
        // intent.
        assertEquals(DynamicURI.getInstance().getMasterURI() + "/user/find_password", page.getDataString());
    }

    @Test
    public void sessionTimeoutSignsInAgainSilently() throws Exception {
        enterpriseAuth();
        MainActivity main = signIn("demo", "demo");
        String session = RequestParser.getCookieString();
        // Once the server expires sessions, opening the favorites tab and its collection makes
        // requests whose failure should lead to a new sign-in, seen as a changed cookie.
        server.expireSessions();
        main.findViewById(R.id.tab_favorite).performClick();
        // The favorites tab creates its views later, so rb_collection is awaited before it is
        // clicked.
        waitFor(() -> main.findViewById(R.id.rb_collection) != null);
        main.findViewById(R.id.rb_collection).performClick();
        waitFor(() -> !RequestParser.getCookieString().equals(session));
        // The sign-in is silent: no screen is started, the main screen stays open and the password
        // is kept.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertEquals("demo", Params.getInstance().getPasswd());
    }

    /** Another app's session-timeout broadcast is ignored; the app's own 401 still reaches the sign-in screen. */
    @Test
    public void sessionTimeoutFromOtherAppsIsIgnored() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        String unauthorized = auth.getString(R.string.login_unauthorized);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app().getPackageManager()).installPackage(other);
        // A context of another installed package sends the timeout action, so the broadcast's
        // sender is not the app.
        app().createPackageContext(other.packageName, 0).sendBroadcast(new Intent("box.zalsatec.session.timeout"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast(unauthorized));
        // A direct request to the metadata path is expected to return null, after which the
        // unauthorized toast is awaited.
        assertNull(RequestParser.getParseData(DynamicURI.getInstance().getMasterURI() + "/v2/metadata/databox/", null, NetConnect.GET));
        waitFor(() -> ShadowToast.showedToast(unauthorized));
    }

    @Test
    public void signsInAgainWhenConnectivityReturns() throws Exception {
        enterpriseAuth();
        Params.getInstance().setDomain("demo");
        Params.getInstance().setPasswd("demo");
        String before = RequestParser.getCookieString();
        // With saved credentials and enterprise sign-in, a connectivity-change broadcast should
        // bring a new sign-in, seen as a changed cookie and the user id "2".
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !RequestParser.getCookieString().equals(before));
        assertEquals("2", Params.getInstance().getUserId());
    }

    @Test
    public void outdatedClientMustUpdateAtSignIn() throws Exception {
        // A forced update to 2.0 blocks sign-in: a toast, then an alert whose message contains the
        // version followed by a newline, and no main screen.
        server.setUpdate("2.0", "Fixes", true, new byte[]{1, 2, 3});
        AuthActivity auth = tryAuth("demo", "demo");
        waitFor(toast("This client is out of date, please update it"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(auth.getString(R.string.setting_update_new), shadowOf(d).getTitle().toString());
        assertTrue(shadowOf(d).getMessage().toString().contains("2.0\n"));
        assertNull(shadowOf(auth).getNextStartedActivity());
    }
}
