/*
 * Checks the wifi-only setting. With the setting on and no Wi-Fi, a download fails with the
 * wifi-only error and writes no file. Once Robolectric's connectivity manager reports a connected
 * Wi-Fi network, a new download completes.
 */
package com.zalsatec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.tools.Params;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;

public class WifiOnlyTest extends TransferTestBase {
    @Test
    public void wifiOnlyTransfersWaitForWifi() throws Exception {
        byte[] a = bytes(5000), b = bytes(6000);
        server.putFile("demo", "ent", "/a.bin", a);
        server.putFile("demo", "ent", "/b.bin", b);
        final MainActivity main = signIn("demo", "demo");
        main.findViewById(R.id.tab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turns on the wifi-only switch on the settings tab.
        main.findViewById(R.id.wifibtn).performClick();
        main.findViewById(R.id.tab_files).performClick();
        rows(main, "a.bin", "b.bin");

        download(main, "a.bin");
        waitFor(() -> {
            List<TaskInfo> tasks = TaskInfo.selectAllDownloadTask(AppContext.userId);
            // The first task's error must be the app's wifi-only message, which shows the download
            // was held back for lack of Wi-Fi rather than failing for another reason.
            return !tasks.isEmpty() && main.getString(R.string.transport_error_wifi_only).equals(tasks.get(0).error);
        });
        File root = new File(Params.getInstance().getDownloadPosition(AppContext.userId), "ent");
        org.junit.Assert.assertFalse(new File(root, "a.bin").exists());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The connectivity broadcast tells the app that the network has changed, and idling the
        // looper lets its receivers run before the next download.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        download(main, "b.bin");
        waitFor(arrived(new File(root, "b.bin"), b));
    }
}
