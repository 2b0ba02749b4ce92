/*
 * Shared helpers and per-file-type tests for the preview screens. await polls a condition for up
 * to 60 seconds, idling the main looper before each check. tap finds a file in the main list,
 * clicks it and returns the intent it starts, without starting the activity. build then creates
 * that activity while holding the server's lock. network sets which connections exist, local maps
 * a server path to its downloaded copy, and waitFile waits until that copy holds given text. Tests
 * follow the usual chain of network, putFile, signIn, tap, build and await.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.tools.Params;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class PreviewTest extends TransferTestBase {
    /**
     * A minimal PDF whose Pages object lists two kids with /Count 2. The test expects "1 / 2" and
     * two thumbnails from it.
     */
    static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R>>endobj\n4 0 obj<</Type/Page/Parent 2 0 R>>endobj\n%%EOF\n";

    /** Like waitFor, with room for a loaded machine: downloads and uploads go through several calls. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idling first delivers main-thread callbacks posted by background downloads or
            // uploads before the condition is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Fails once 60 seconds have passed without the condition holding. Otherwise the loop
            // sleeps 20 ms so background threads can progress.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Taps the file of that name in the main screen's file list and returns the intent it starts. */
    static Intent tap(final MainActivity main, final String name) throws Exception {
        // One-element arrays let the anonymous Callable write results out, since it can capture
        // only effectively final locals. at stays -1 until a match is found.
        final ListView[] list = {null};
        final int[] at = {-1};
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The list is looked up again on each poll because it may not be shown yet right
                // after sign-in.
                list[0] = (ListView) shown(main.getWindow().getDecorView(), R.id.disk_list_data);
                for (int i = 0; list[0] != null && i < list[0].getAdapter().getCount(); i++)
                    if (((FileEntity) list[0].getAdapter().getItem(i)).path.endsWith("/" + name)) at[0] = i;
                return at[0] >= 0;
            }
        });
        shadowOf(list[0]).performItemClick(at[0]);
        // Only the intent is returned. The caller decides when and how to build the activity.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Builds the screen an intent starts. The server waits meanwhile (its calls hold its lock), so a
     * download the screen starts in onCreate can't end before onStart registers for its events.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T build(AppTestBase t, Intent i) throws Exception {
        synchronized (t.server) {
            // setup() drives create, start and resume, all while the server lock is held. The
            // activity class is loaded from the intent's component name.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        }
    }

    static void network(Context c, boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // With mobile off, no mobile network info is registered at all, rather than a disconnected
        // one.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static File local(String path) {
        // Example: "/s.txt" maps to "ent/s.txt" under the current user's download position.
        return new File(Params.getInstance().getDownloadPosition(AppContext.userId), "ent" + path);
    }

    static void waitFile(final String path, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Passes only when the file exists and its whole content, decoded with the default
                // charset, equals text.
                return local(path).exists() && new String(Files.readAllBytes(local(path).toPath())).equals(text);
            }
        });
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void extensionPicksScreen() throws Exception {
        // Each pair is a file name and the simple name of the activity expected for its extension.
        // .zip falls back to the base screen, and .mp3 goes to the video screen.
        String[][] cases = {{"xa.zip", "BasePreviewActivity"}, {"xb.png", "PreviewPhotoActivity"}, {"xc.pdf", "PreviewPDFActivity"},
                {"xd.txt", "PreviewTXTActivity"}, {"xe.mp3", "PreviewVideoActivity"}, {"xf.docx", "PreviewOWAActivity"},
                {"xg.dwg", "PreviewCADActivity"}, {"xh.leboxnote", "PreviewNoteActivity"}};
        // Each file's content is just its own name. Only the extension decides the screen.
        for (String[] c : cases) server.putFile("demo", "ent", "/" + c[0], c[0].getBytes());
        MainActivity main = signIn("demo", "demo");
        for (String[] c : cases)
            assertTrue(c[0], tap(main, c[0]).getComponent().getClassName().endsWith("." + c[1]));
    }

    @Test
    public void genericPreviewOpensInOtherAppAndCollects() throws Exception {
        network(app(), true, false);
        server.putFile("demo", "ent", "/a.zip", "zip bytes".getBytes());
        Activity a = build(this, tap(signIn("demo", "demo"), "a.zip"));
        assertEquals(app().getString(R.string.file_format_not_support), text(a, R.id.unsupport_text));
        // Opening in another app first downloads the file. Robolectric has no app for it, so the
        // not-found toast follows.
        a.findViewById(R.id.btn_open).performClick();
        waitFile("/a.zip", "zip bytes");
        await(() -> ShadowToast.showedToast(app().getString(R.string.not_found_preview_application)));
        a.findViewById(R.id.photo_file_collection).performClick();
        await(() -> ShadowToast.showedToast(app().getString(R.string.file_collect_success)));
        // Deleting asks for confirmation, closes the screen and removes the file from the server.
        a.findViewById(R.id.photo_file_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        await(a::isFinishing);
        assertEquals(null, server.readFile("demo", "ent", "/a.zip"));
    }

    @Test
    public void downloadAsksOnMobileAndForLargeFiles() throws Exception {
        // Mobile only: even a 5-byte file asks first, showing its size as "5 Bytes".
        network(app(), false, true);
        server.putFile("demo", "ent", "/s.txt", "small".getBytes());
        // 10 << 20 is 10,485,760 bytes, shown as "10.00 MB". This is large enough to trigger the
        // prompt even on Wi-Fi.
        server.putFile("demo", "ent", "/big.txt", new byte[10 << 20]);
        MainActivity main = signIn("demo", "demo");
        Activity a = build(this, tap(main, "s.txt"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.net_3g_msg_download, "5 Bytes"), ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        // Nothing is downloaded until the prompt is confirmed.
        assertFalse(local("/s.txt").exists());
        d.findViewById(R.id.positiveButton).performClick();
        waitFile("/s.txt", "small");

        network(app(), true, false);
        build(this, tap(main, "big.txt"));
        d = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.more_tenM_msg_download, "10.00 MB"), ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());

        // With no connection, no prompt appears, only the network-failure toast.
        network(app(), false, false);
        build(this, tap(main, "big.txt"));
        assertEquals(app().getString(R.string.open_file_failed_for_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfShowsLocalPagesOrOnlineViewer() throws Exception {
        network(app(), true, false);
        // ISO-8859-1 keeps each character as exactly one byte.
        server.putFile("demo", "ent", "/c.pdf", PDF.getBytes("ISO-8859-1"));
        server.putFile("demo", "ent", "/bad.pdf", "not a pdf".getBytes());
        MainActivity main = signIn("demo", "demo");
        // A file that is not a PDF closes the screen with the cannot-open toast.
        final Activity bad = build(this, tap(main, "bad.pdf"));
        await(bad::isFinishing);
        assertEquals(app().getString(R.string.file_cannot_open), ShadowToast.getTextOfLatestToast());
        Intent i = tap(main, "c.pdf");
        final Activity a = build(this, i);
        await(() -> a.findViewById(R.id.pageNumber) != null);
        assertEquals("1 / 2", text(a, R.id.pageNumber));
        a.findViewById(R.id.btn_thumbnails).performClick();
        GridView grid = (GridView) a.findViewById(R.id.pdf_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());

        FileEntity f = (FileEntity) i.getSerializableExtra("openFile_FileEntity");
        // accessMode 1 makes the same file open in the online viewer, whose URL goes through
        // preview_router with type=doc.
        f.accessMode = 1;
        final Activity online = build(this, new Intent(i).putExtra("openFile_FileEntity", f));
        await(() -> shadowOf((WebView) online.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        assertTrue(shadowOf((WebView) online.findViewById(R.id.webview)).getLastLoadedUrl().contains("/preview_router?type=doc&"));
    }

    @Test
    public void txtEditSavesNewVersion() throws Exception {
        network(app(), true, false);
        server.putFile("demo", "ent", "/d.txt", "first".getBytes());
        final Activity a = build(this, tap(signIn("demo", "demo"), "d.txt"));
        await(() -> a.findViewById(R.id.et_txt_content) != null);
        EditText e = (EditText) a.findViewById(R.id.et_txt_content);
        assertEquals("first", e.getText().toString());
        e.setText("second");
        // Leaving after an edit asks whether to save. Confirming uploads "second" as the file's
        // content and then closes the screen.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.positiveButton).performClick();
        await(() -> "second".equals(new String(server.readFile("demo", "ent", "/d.txt"))));
        await(a::isFinishing);
    }

    @Test
    public void videoChecksStateThenStreams() throws Exception {
        network(app(), true, false);
        server.putFile("demo", "ent", "/e.mp4", "video".getBytes());
        server.putFile("demo", "ent", "/f.mp4", "video".getBytes());
        MainActivity main = signIn("demo", "demo");
        final Activity a = build(this, tap(main, "e.mp4"));
        // The stream URL is expected to go through the /v2/blob/ endpoint.
        await(() -> shadowOf((VideoView) a.findViewById(R.id.videoview)).getVideoURIString() != null);
        assertTrue(shadowOf((VideoView) a.findViewById(R.id.videoview)).getVideoURIString().contains("/v2/blob/"));

        Intent i = tap(main, "f.mp4");
        // The server copy changes between the tap and the build, so the entry the intent carries
        // no longer matches. The screen then shows the unavailable toast and finishes.
        server.putFile("demo", "ent", "/f.mp4", "changed".getBytes());
        // The toast check is created before the screen is built and called after the screen
        // finishes.
        Callable<Boolean> unavailable = toast("The video is not available");
        final Activity b = build(this, i);
        await(b::isFinishing);
        assertTrue(unavailable.call());
    }

    @Test
    public void officeOnlineViewer() throws Exception {
        server.putFile("demo", "ent", "/f.docx", "doc".getBytes());
        final Activity a = build(this, tap(signIn("demo", "demo"), "f.docx"));
        await(() -> shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl().contains("/v2/blob/"));
    }

    @Test
    public void officeLocalChoiceAndReconcile() throws Exception {
        network(app(), true, false);
        // Forcing local preview makes the screen download the file and hand it to another app
        // instead of the online viewer.
        server.setConfig("custom_preview_type", "local");
        server.putFile("demo", "ent", "/g.docx", "doc".getBytes());
        MainActivity main = signIn("demo", "demo");
        Activity a = build(this, tap(main, "g.docx"));
        assertEquals(app().getString(R.string.file_owa_not_support), text(a, R.id.unsupport_text));
        waitFile("/g.docx", "doc");
        await(() -> ShadowToast.showedToast(app().getString(R.string.not_found_preview_application)));
        a.finish();

        // Changing the local copy makes the next open ask whether to send the local version.
        // Choosing updatecloud uploads "edited".
        Files.write(local("/g.docx").toPath(), "edited".getBytes());
        build(this, tap(main, "g.docx"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.local_file_changed), ((TextView) d.findViewById(R.id.tv_showupdate)).getText().toString());
        d.findViewById(R.id.updatecloud).performClick();
        await(() -> "edited".equals(new String(server.readFile("demo", "ent", "/g.docx"))));
    }

    @Test
    public void cadIsDownloadedThenHandedToViewer() throws Exception {
        network(app(), true, false);
        server.putFile("demo", "ent", "/g.dwg", "cad".getBytes());
        final Activity a = build(this, tap(signIn("demo", "demo"), "g.dwg"));
        await(a::isFinishing);
        // The viewer is given the downloaded copy's absolute path in the "fileName" extra.
        Intent cad = shadowOf(a).getNextStartedActivity();
        assertEquals(local("/g.dwg").getAbsolutePath(), cad.getStringExtra("fileName"));
        assertEquals("cad", new String(Files.readAllBytes(local("/g.dwg").toPath())));
    }
}
