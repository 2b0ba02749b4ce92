/*
 * Tests of the search screen, driven through its real widgets under Robolectric. openSearch
 * reaches the screen from the signed-in file list: it takes the intent the main screen starts and
 * builds a SearchActivity from that same intent. search types text into the input box and presses
 * Enter, hits reads the result names out of the list adapter, and tap clicks a result by its name.
 * The two tests put files on the test server, then check which results appear, what each result
 * opens, and whether searched keywords survive a rebuilt screen as history.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.FileBrowserActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.activity.PreviewPhotoActivity;
import com.zalsatec.controller.activity.SearchActivity;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.SearchingHistory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppTestBase {

    /** Signs in and taps the search box of the file list; returns the search screen's controller. */
    ActivityController<SearchActivity> openSearch() throws Exception {
        MainActivity main = signIn("demo", "demo");
        main.getCurrentFragment().getView().findViewById(R.id.search_header).performClick();
        // getNextStartedActivity takes the intent that the click started, and it is passed on
        // unchanged, so the search screen gets the same extras the main screen put on it.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, next).setup();
    }

    static void search(SearchActivity s, String text) {
        EditText box = (EditText) s.findViewById(R.id.edt_input);
        box.setText(text);
        // Only a key-down Enter is dispatched, with no key-up after it, so this relies on the
        // screen starting its search on key down.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static List<String> hits(SearchActivity s) {
        ListView list = (ListView) s.findViewById(R.id.Search_ListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh with no recycled view, so the names come from the adapter's
            // data even if the list was never laid out; the name view's id comes from another
            // package's R class.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(com.lm.artifex.mupdfdemo.R.id.name)).getText().toString());
        }
        return names;
    }

    void waitForHits(SearchActivity s, String expected) throws Exception {
        // The match compares the list's toString form, e.g. "[plan, plan.png, planning.txt]", so
        // the order matters, and the list must also be shown.
        waitFor(() -> s.findViewById(R.id.Search_ListView).isShown() && hits(s).toString().equals(expected));
    }

    static void tap(SearchActivity s, String name) {
        ListView list = (ListView) s.findViewById(R.id.Search_ListView);
        // The position is looked up by name among the current hits, so the name must be one of
        // them.
        list.performItemClick(null, hits(s).indexOf(name), 0);
    }

    @Test
    public void searchAndOpenResults() throws Exception {
        server.putFile("demo", "ent", "/plan/notes.txt", "n".getBytes());
        server.putFile("demo", "ent", "/plan.png", new byte[]{1});
        server.putFile("demo", "ent", "/planning.txt", "p".getBytes());
        server.putFile("demo", "ent", "/other.txt", "o".getBytes());
        SearchActivity s = openSearch().get();
        // Input made only of spaces is expected to be refused with the default prompt toast
        // instead of running a search.
        search(s, "   ");
        assertEquals(s.getString(R.string.search_default), ShadowToast.getTextOfLatestToast());
        search(s, "plan");
        // The folder plan and both files whose names start with plan match; notes.txt and
        // other.txt don't contain the keyword in their own names, so neither is listed.
        waitForHits(s, "[plan, plan.png, planning.txt]");

        tap(s, "plan");
        // A folder hit opens the file browser at that folder, whose root then lists only
        // notes.txt.
        FileBrowserActivity folder = started(s, FileBrowserActivity.class);
        waitFor(() -> BrowseTest.names(BrowseTest.root(folder)).toString().equals("[notes.txt]"));
        tap(s, "plan.png");
        assertEquals(PreviewPhotoActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        tap(s, "planning.txt");
        // A text-file hit starts a preview that carries the FileEntity under the
        // openFile_FileEntity extra.
        Intent preview = shadowOf(s).getNextStartedActivity();
        assertEquals("planning.txt", ((FileEntity) preview.getSerializableExtra("openFile_FileEntity")).name);
    }

    @Test
    public void historyListedTappedAndCleared() throws Exception {
        server.putFile("demo", "ent", "/report.doc", "r".getBytes());
        ActivityController<SearchActivity> c = openSearch();
        search(c.get(), "report");
        waitForHits(c.get(), "[report.doc]");
        // Destroying the screen and rebuilding it with the same intent shows that the keyword
        // outlives the activity instance.
        c.pause().stop().destroy();

        c = Robolectric.buildActivity(SearchActivity.class, c.getIntent()).setup();
        SearchActivity s = c.get();
        ListView history = (ListView) s.findViewById(R.id.histoty_listView);
        // The only keyword searched so far, report, is expected as the first history entry.
        assertEquals("report", ((SearchingHistory.History) history.getAdapter().getItem(0)).mKeyWord);
        // Tapping a history entry runs that search again.
        history.performItemClick(null, 0, 0);
        waitForHits(s, "[report.doc]");

        // The delete button is pressed before the clear-history button; after that the history
        // section is GONE, and a rebuilt screen gets an empty history list.
        s.findViewById(R.id.btn_delete).performClick();
        s.findViewById(R.id.btn_clear_histoty).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.histoty).getVisibility());
        c.pause().stop().destroy();
        s = Robolectric.buildActivity(SearchActivity.class, c.getIntent()).setup().get();
        assertEquals(0, ((ListView) s.findViewById(R.id.histoty_listView)).getAdapter().getCount());
    }
}
