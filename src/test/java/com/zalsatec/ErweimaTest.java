/*
 * Robolectric tests of setting the server address by picking a QR code photo, from the screen the
 * first start opens. photo renders text as a QR code into a PNG in the cache folder. scan starts
 * the app, follows the started intent into the QR screen, taps "scan" and returns the photo as the
 * chooser's result. The tests then check the stored master URI, the toast shown and which activity
 * is started next.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.AppStart;
import com.zalsatec.controller.activity.AuthActivity;
import com.zalsatec.controller.activity.ErweimaActivity;
import com.zalsatec.controller.activity.ServerSettingsActivity;
import com.zalsatec.util.DynamicURI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Setting the server from a photo of a QR code, on the screen the first private-cloud start opens. */
@RunWith(RobolectricTestRunner.class)
public class ErweimaTest {
    /** A PNG photo holding the text as a QR code, or a blank one for null. */
    private static Uri photo(String text) throws Exception {
        // A 300 by 300 bitmap, cleared to white, is the background of the QR code.
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        if (text != null) {
            // The encoder returns a 300 by 300 bit matrix, and each set bit is painted as one
            // black pixel.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++)
                for (int x = 0; x < 300; x++)
                    if (m.get(x, y)) b.setPixel(x, y, Color.BLACK);
        }
        // The PNG is written to a temp file in the cache folder and returned as a file: URI.
        File f = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** The device's media scanner, which the platform asks to scan the camera's output file. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Every method is a no-op: call returns an empty Bundle, query returns null and writes
         * change nothing.
         */
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens the QR screen as the first start does, taps "scan" and hands back the picked photo. */
    private static ErweimaActivity scan(String text) throws Exception {
        // The provider is registered at the media store authority before any activity starts, so
        // the app's calls to the media scanner resolve.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        // The QR screen is built from the intent AppStart started, so it gets the same extras as
        // on a real first start.
        ErweimaActivity e = Robolectric.buildActivity(ErweimaActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        e.findViewById(R.id.scan_erweima).performClick();
        Intent chooser = shadowOf(e).getNextStartedActivity();
        // Tapping "scan" opens a chooser, and its result is delivered back with the photo's URI as
        // data.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(e).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo(text)));
        return e;
    }

    @Test
    public void qrPhotoStoresServerAndLeadsToSignIn() throws Exception {
        ErweimaActivity e = scan("http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080", DynamicURI.getInstance().getMasterURI());
        assertEquals(e.getString(R.string.erweima_success), ShadowToast.getTextOfLatestToast());
        assertEquals(AuthActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoWithoutAddressAndManualEntry() throws Exception {
        // A blank photo has no QR code and shows the "no information" toast.
        ErweimaActivity e = scan(null);
        assertEquals(e.getString(R.string.erweima_noinformation), ShadowToast.getTextOfLatestToast());
        // "hello" decodes but is not a server address, so the error toast is shown and the master
        // URI stays empty.
        e = scan("hello");
        assertEquals(e.getString(R.string.erweima_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", DynamicURI.getInstance().getMasterURI());
        assertFalse(e.isFinishing());

        // "Manual" opens the server settings screen to type the address instead.
        e.findViewById(R.id.manual_operation).performClick();
        assertEquals(ServerSettingsActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
    }
}
