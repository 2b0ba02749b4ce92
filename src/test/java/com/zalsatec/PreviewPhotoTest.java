/*
 * Robolectric test of the photo preview: three server files (two PNG, one GIF) are paged through,
 * the original image is fetched for one page, and the file is collected. pages() counts only the
 * pages the ViewPager currently holds as children, not all three files. Its results therefore
 * depend on which item is current.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PreviewPhotoTest extends TransferTestBase {
    /**
     * Image bytes stored on the fake server as the .png files. The GIF array below is used for
     * p3.gif.
     */
    static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    static final byte[] GIF = java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");

    /** How many of the pager's pages show the view with this id in that visibility. */
    private int pages(Activity a, int id, int visibility) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        int n = 0;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(id).getVisibility() == visibility) n++;
        return n;
    }

    @Test
    public void swipeLoadOriginalAndGif() throws Exception {
        PreviewTest.network(app(), true, false);
        server.putFile("demo", "ent", "/p1.png", PNG);
        server.putFile("demo", "ent", "/p2.png", PNG);
        server.putFile("demo", "ent", "/p3.gif", GIF);
        MainActivity main = signIn("demo", "demo");
        Intent i = PreviewTest.tap(main, "p1.png");
        final Activity a = PreviewTest.build(this, i);
        assertEquals("p1.png", ((TextView) a.findViewById(R.id.photo_name)).getText().toString());
        assertEquals("1/3", ((TextView) a.findViewById(R.id.photo_index)).getText().toString());
        // Waits until both held pages have stopped loading and show the original-image button.
        PreviewTest.await(() -> pages(a, R.id.check_origin_image, View.VISIBLE) == 2 && pages(a, R.id.loading, View.GONE) == 2);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Clicking the original button on the pager's last child downloads p1.png locally. After
        // that, only one held page still offers the button.
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.check_origin_image).performClick();
        PreviewTest.await(() -> PreviewTest.local("/p1.png").exists() && pages(a, R.id.check_origin_image, View.VISIBLE) == 1);

        // Moving to item 2 updates the title to p3.gif and the counter to "3/3".
        pager.setCurrentItem(2);
        assertEquals("p3.gif", ((TextView) a.findViewById(R.id.photo_name)).getText().toString());
        assertEquals("3/3", ((TextView) a.findViewById(R.id.photo_index)).getText().toString());
        // A GIF never offers its original. Legacy graphics decode no GIF (Movie gives null), so the
        // page falls back to the still image, as the code does when a GIF can't be played.
        PreviewTest.await(() -> pages(a, R.id.loading, View.GONE) == pager.getChildCount());
        assertEquals(1, pages(a, R.id.check_origin_image, View.VISIBLE));

        // Collecting the file shows the success toast.
        a.findViewById(R.id.photo_file_collection).performClick();
        PreviewTest.await(() -> ShadowToast.showedToast(app().getString(R.string.file_collect_success)));
    }
}
