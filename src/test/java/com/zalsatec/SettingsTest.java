/*
 * Tests of the settings tab. Each test signs in as demo, switches to the settings tab and idles
 * the main looper so the tab's views exist, then clicks a setting and checks its effect on stored
 * preferences, files, the offline table, the server's push registrations or the next started
 * activity. confirm presses the positive button of the latest dialog and idles again, so a test
 * can check the synchronous part of a confirmed action right after it. Slower effects, such as the
 * quota load, file deletion, the update download and push removal, are awaited with waitFor.
 */
package com.zalsatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.AboutActivity;
import com.zalsatec.controller.activity.AuthActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.activity.UserAgreementActivity;
import com.zalsatec.model.OfflineFile;
import com.zalsatec.util.Storage;
import com.zalsatec.util.tools.Params;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class SettingsTest extends AppTestBase {
    private MainActivity openSettings() throws Exception {
        MainActivity main = signIn("demo", "demo");
        main.findViewById(R.id.tab_settings).performClick();
        // Idling the main looper runs the work the tab switch posted before any of the tab's views
        // are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    private void confirm() {
        // It takes the most recent dialog, so it must be called right after the click that shows
        // the confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowAccountAndSpace() throws Exception {
        // The quota is 10 × 1024 × 1024 = 10485760 bytes, set on the server and later expected as
        // the stored total space of the signed-in user.
        server.setQuota("demo", 10L * 1024 * 1024);
        final MainActivity main = openSettings();
        // The shown name must equal the stored user name at once; only the space total, which
        // comes from the server, is awaited.
        assertEquals(Params.getInstance().getUserName(), ((TextView) main.findViewById(R.id.name)).getText().toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Params.getInstance().getLongSpaceAll(AppContext.userId) == 10L * 1024 * 1024;
            }
        });
    }

    @Test
    public void wifiOnlySwitchIsStoredPerUser() throws Exception {
        MainActivity main = openSettings();
        // The wifi-only flag is read per user id; it starts false, and a single click of the
        // switch sets it with no waiting.
        assertFalse(Params.getInstance().getIsOnlyWifi(AppContext.userId));
        main.findViewById(R.id.wifibtn).performClick();
        assertTrue(Params.getInstance().getIsOnlyWifi(AppContext.userId));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        MainActivity main = openSettings();
        // A dummy file is created in the app's cache folder, so its removal shows that the
        // confirmed clear-cache action ran.
        File cached = new File(Storage.getAppCacheDir(main), "thumb.png");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        main.findViewById(R.id.cleancache).performClick();
        confirm();
        assertFalse(cached.exists());
    }

    @Test
    public void clearOfflineFilesRemovesRowsAndLocalCopies() throws Exception {
        MainActivity main = openSettings();
        // The local copy goes under the user's download root at ent/report.txt, and a row made
        // from it is inserted, so both the table and the disk have something to clear.
        final File local = new File(Params.getInstance().getUserDowloadRootDir(), "ent/report.txt");
        local.getParentFile().mkdirs();
        new FileOutputStream(local).close();
        OfflineFile.fromFile(local).insert();
        main.findViewById(R.id.cleanofflinecache).performClick();
        confirm();
        // The rows are expected to be gone right after confirming, while the deletion of the local
        // file is awaited.
        assertTrue(OfflineFile.getAll().isEmpty());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !local.exists();
            }
        });
    }

    @Test
    public void updateCheckDownloadsNewerPackageAndHandsItToInstaller() throws Exception {
        byte[] apk = "new package".getBytes("UTF-8");
        // The server offers version 9.9, not forced, with these bytes as the package; the test
        // expects the client to treat it as newer.
        server.setUpdate("9.9", "fixes", false, apk);
        final MainActivity main = openSettings();
        main.findViewById(R.id.upgrade).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // Accepting the offer starts the download, and the test then waits for the install
        // activity to be started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(main).getNextStartedActivity();
        // The install intent must carry the package-archive MIME type and point at a file whose
        // bytes equal what the server served.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void updateCheckSaysLatestWhenVersionIsCurrent() throws Exception {
        // With version 1.0 offered, the app is expected to show its own dialog with the
        // latest-version message and no alert dialog.
        server.setUpdate("1.0", "same", false, new byte[1]);
        final MainActivity main = openSettings();
        main.findViewById(R.id.upgrade).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The null checks cover the time before any dialog exists and dialogs that have no
                // message view.
                TextView msg = d == null ? null : (TextView) d.findViewById(R.id.dialog_message);
                return msg != null && msg.getText().toString().equals(main.getString(R.string.setting_latest_version));
            }
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aboutOpensUserAgreementOnPublicCloud() throws Exception {
        // The public-cloud preference is set before sign-in, and a separate account is added and
        // used for this test.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("login_public_cloud", true).commit();
        server.addUser("ann@example.com", "secret1");
        MainActivity main = signIn("ann@example.com", "secret1");
        main.findViewById(R.id.tab_settings).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.about).performClick();
        AboutActivity about = started(main, AboutActivity.class);
        about.findViewById(R.id.user_protocol).performClick();
        assertEquals(UserAgreementActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsPasswordAndPushAndReturnsToSignIn() throws Exception {
        MainActivity main = openSettings();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Sign-in registers one push device; waiting for it ensures logout has a
                // registration to remove.
                return server.pushDevices().size() == 1;
            }
        });
        main.findViewById(R.id.logoutbtn).performClick();
        confirm();
        // After logout is confirmed, the sign-in screen starts at once and the saved password is
        // empty, while removing the push registration takes longer and is awaited.
        assertEquals(AuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Params.getInstance().getPasswd());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.pushDevices().isEmpty();
            }
        });
    }
}
