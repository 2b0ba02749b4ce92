/*
 * Robolectric tests of push messages and the package-replaced receiver. waitForPushDevices polls
 * until the fake server holds exactly the given number of registered push devices. pushAndRead
 * sets the user's receive-push preference, then broadcasts a push action whose "content" extra is
 * a JSON message. After idling the main looper, it returns every notification posted so far in the
 * test, not just the newest.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.tencent.android.tpush.XGPushManager;
import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.AuthActivity;
import com.zalsatec.controller.activity.FileBrowserActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.receiver.InstallPackageReceiver;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.tools.Params;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

public class PushTest extends AppTestBase {
    private void waitForPushDevices(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.pushDevices().size() == count;
            }
        });
    }

    @Test
    public void pushSwitchUnregistersAndRegistersWithServer() throws Exception {
        // The public-cloud flag is set before sign-in, and sign-in then registers one push device.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("login_public_cloud", true).commit();
        server.addUser("ann@example.com", "secret1");
        MainActivity main = signIn("ann@example.com", "secret1");
        waitForPushDevices(1);
        main.findViewById(R.id.tab_settings).performClick();
        // Idling after switching to the settings tab lets its views exist before the push switch
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the switch off clears the stored preference and unregisters the device. Turning
        // it on again re-registers it.
        main.findViewById(R.id.pushmessagebtn).performClick();
        assertFalse(Params.getInstance().getIsReceivePush(AppContext.userId));
        waitForPushDevices(0);
        main.findViewById(R.id.pushmessagebtn).performClick();
        waitForPushDevices(1);
    }

    private List<Notification> pushAndRead(String userId, boolean receive) {
        Params.getInstance().setIsReceivePush(userId, receive);
        // The JSON's path "/Docs" is what the opened folder later shows.
        app().sendBroadcast(new Intent(XGPushManager.ACTION_PUSH_MESSAGE).putExtra("content",
                "{\"title\":\"Docs\",\"body\":\"new file\",\"neid\":7,\"path\":\"/Docs\",\"pathType\":\"ent\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The list is cumulative. So the one notification after the second call also shows that
        // the first call, with receiving off, posted none.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushMessageNotifiesAndTapOpensFolder() throws Exception {
        // An empty user id means no one is signed in, so the receivepush broadcast opens the
        // sign-in screen instead of the folder.
        AppContext.userId = "";
        app().sendBroadcast(new Intent("android.intent.action.receivepush").putExtra("OpenFolder", new FileEntity()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AuthActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        signIn("demo", "demo");
        assertTrue(pushAndRead(AppContext.userId, false).isEmpty());
        List<Notification> shown = pushAndRead(AppContext.userId, true);
        assertEquals(1, shown.size());
        // Firing the notification's pending intent opens the folder browser with a FileEntity
        // whose path is "/Docs".
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("/Docs", ((FileEntity) open.getSerializableExtra("OpenFolder")).path);
    }

    @Test
    public void packageReplacedClearsCachedListingsOfThisAppOnly() throws Exception {
        FileEntity cached = new FileEntity();
        cached.path = "/Docs";
        cached.pathType = "ent";
        // A cached listing row that the receiver may clear.
        cached.insert();
        Intent other = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other"));
        // A replaced package with another name leaves the row in place.
        new InstallPackageReceiver().onReceive(app(), other);
        // Passes as soon as the row is found, so this only shows that the row is present right
        // after the other package's broadcast.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FileEntity.select("/Docs", "ent") != null;
            }
        });
        Intent ours = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app().getPackageName()));
        // Replacing this app's own package removes the row, checked by polling until select
        // returns null.
        new InstallPackageReceiver().onReceive(app(), ours);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FileEntity.select("/Docs", "ent") == null;
            }
        });
    }
}
