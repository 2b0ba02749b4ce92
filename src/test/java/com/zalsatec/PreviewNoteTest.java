/*
 * Robolectric test of the note screen: a .leboxnote file is opened from the fake server, pictures
 * are inserted from the album, and the note is saved back. The WebView in this test runs no page
 * script, so page() stands in for the editor page. It calls the registered "NoteBridge" object's
 * methods by name, then drains the main looper. tapMenu opens the photo menu and clicks one entry.
 * pickFromAlbum builds on it and feeds the album screen's result back to the activity. The photo
 * button is enabled only after the page finishes, the bridge reports onLoad and a state change
 * arrives.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torlazo.zalsatec.R;
import com.zalsatec.view.NoteEditor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

public class PreviewNoteTest extends TransferTestBase {
    /**
     * The body starts at data-suffix="0". After one inserted picture the editor's next suffix is
     * expected to be 1, and the saved note is expected to carry data-suffix="1".
     */
    static final String NOTE = "<html><head></head><body data-suffix=\"0\"><p>hello</p></body></html>";

    /** Plays the editor page's part: the WebView here runs no script, so the page's bridge calls are made for it. */
    private static void page(NoteEditor editor, String call, Object... args) throws Exception {
        Object bridge = shadowOf(editor).getJavascriptInterface("NoteBridge");
        // Every public method whose name equals call is invoked with args as given. Reflection
        // unboxes wrappers, so passing 0 reaches an int parameter.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(call)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Drains queued main-thread work, so whatever the bridge methods posted to the UI thread
        // has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapMenu(Activity a, int id) {
        a.findViewById(R.id.editor_photo).performClick();
        // Advances the main looper's clock by one second, so work delayed up to that long, such as
        // the menu showing, runs before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Picks a picture from the album for the note: the album screen answers with the file's path. */
    private static void pickFromAlbum(Activity a, File picture) {
        tapMenu(a, R.id.tv_chose_picture_from_library);
        // The album screen is started for a result. Its intent is taken so receiveResult can
        // answer that same request with a "path" extra.
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
    }

    @Test
    public void editNoteInsertPictureAndSave() throws Exception {
        // Wi-Fi on and mobile off, so opening the note downloads it without the mobile-data
        // prompt.
        PreviewTest.network(app(), true, false);
        server.putFile("demo", "ent", "/h.leboxnote", NOTE.getBytes());
        final Activity a = PreviewTest.build(this, PreviewTest.tap(signIn("demo", "demo"), "h.leboxnote"));
        PreviewTest.await(() -> a.findViewById(R.id.editor) != null);
        final NoteEditor editor = (NoteEditor) a.findViewById(R.id.editor);
        File html = new File(a.getFilesDir(), "editor.html");
        // The editor loads a local editor.html in the app's files directory, and that file holds
        // the note's exact bytes.
        assertEquals("file://" + html.getPath(), shadowOf(editor).getLastLoadedUrl());
        assertEquals(NOTE, new String(Files.readAllBytes(html.toPath())));
        // The photo button stays disabled until the page reports that it is ready.
        assertFalse(a.findViewById(R.id.editor_photo).isEnabled());

        // Robolectric's WebView never calls its client on its own, so the page-finished callback
        // is fired by hand with the loaded URL.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, shadowOf(editor).getLastLoadedUrl());
        page(editor, "onLoad", NOTE, 0);
        page(editor, "onStateChange", "JUSTIFYLEFT");
        assertTrue(a.findViewById(R.id.editor_photo).isEnabled());

        File picture = new File(a.getCacheDir(), "pic.png");
        Files.write(picture.toPath(), PreviewPhotoTest.PNG);
        pickFromAlbum(a, picture);
        // The button is disabled while the picture uploads and comes back on once the upload is
        // done.
        assertFalse(a.findViewById(R.id.editor_photo).isEnabled());
        PreviewTest.await(() -> a.findViewById(R.id.editor_photo).isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        String js = ((ShadowWebView) shadowOf(editor)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("NE.update('IMAGE_0','file://"));
        assertEquals(1, editor.getNextImageSuffix());
        // The upload lands under "/leboxnote images/h.leboxnote images/" with the picture's own
        // file name.
        assertEquals(PreviewPhotoTest.PNG.length, server.readFile("demo", "ent", "/leboxnote images/h.leboxnote images/pic.png").length);

        // A second picture is still on its way when the user leaves and saves: its placeholder goes, the first picture stays.
        String edited = "<html><head></head><body><p>hello</p><img id=\"IMAGE_0\"><img id=\"IMAGE_1\"></body></html>";
        page(editor, "onTextChange", edited);
        pickFromAlbum(a, picture);
        // Leaving while the second upload is pending asks whether to save, and the positive button
        // confirms.
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The suffix stays 1 because only the first picture finished. The saved body then carries
        // data-suffix="1".
        assertEquals(1, editor.getNextImageSuffix());
        PreviewTest.await(() -> new String(server.readFile("demo", "ent", "/h.leboxnote")).contains("<body data-suffix=\"1\">"));
        PreviewTest.await(a::isFinishing);
    }
}
