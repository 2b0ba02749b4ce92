package com.zalsatec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.model.trans.internal.TransmissionService;
import com.zalsatec.util.tools.Params;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.Callable;

/** The device's part for transfers: the phone storage volume, and TransmissionService's binder handed to TransmissionManager. */
public abstract class TransferTestBase extends AppTestBase {
    ServiceController<TransmissionService> service;

    @Before
    public void bindTransmission() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((StorageManager) app().getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(new StorageVolumeBuilder("phone",
                Environment.getExternalStorageDirectory(), "Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        Params.getInstance().setOnlyWifi("2", false); // Params outlives each test's application: a fresh install's choice
        service = Robolectric.buildService(TransmissionService.class).create();
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), TransmissionService.class), service.get().onBind(null));
        // The manager the application made at start bound before the service was there: bind anew.
        TransmissionManager.getInstance().destroy(false);
        TransmissionManager.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unbindTransmission() {
        TransmissionManager.getInstance().destroy(false);
        service.destroy();
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    static File localFile(String name, byte[] data) throws Exception {
        return write(new File(Environment.getExternalStorageDirectory(), name), data);
    }

    static File write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
        return f;
    }

    static Callable<Boolean> arrived(File f, byte[] data) {
        return () -> f.length() == data.length;
    }

    /** All text shown under the view. */
    static String texts(View v) {
        String all = v instanceof TextView ? ((TextView) v).getText() + " " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            all += texts(((ViewGroup) v).getChildAt(i));
        return all;
    }

    /** The view with this id that is on screen (hidden tabs hold the same ids). */
    static View shown(View v, int id) {
        if (v.getId() == id && v.isShown())
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The position of the first row of the list on screen that shows the name, or -1. */
    static int find(Activity a, int list, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView l = (ListView) shown(a.getWindow().getDecorView(), list);
        for (int i = 0; l != null && i < l.getAdapter().getCount(); i++) {
            if (texts(l.getAdapter().getView(i, null, l)).contains(name))
                return i;
        }
        return -1;
    }

    /** Taps the row of a list on screen that shows the name. */
    static void tap(Activity a, int list, String name) {
        int i = find(a, list, name);
        if (i < 0)
            throw new AssertionError(name + " not listed");
        ((ListView) shown(a.getWindow().getDecorView(), list)).performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the folder on the main screen to list the names. */
    void rows(MainActivity main, String... names) throws Exception {
        waitFor(() -> {
            boolean all = FileEntity.select("/", "ent") != null;
            for (String name : names)
                all &= find(main, R.id.disk_list_data, name) >= 0;
            return all;
        });
    }

    /** Long-presses the first row, also ticks the others named, and taps download on the bar. */
    static void download(MainActivity main, String first, String... more) {
        ListView list = (ListView) shown(main.getWindow().getDecorView(), R.id.disk_list_data);
        int i = find(main, R.id.disk_list_data, first);
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        for (String name : more)
            tap(main, R.id.disk_list_data, name);
        shown(main.getWindow().getDecorView(), R.id.longpress_show_bottom).findViewById(R.id.folder_show_bottom_download).performClick();
    }
}
