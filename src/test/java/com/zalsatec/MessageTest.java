/*
 * Exercises the message centre: the red dot on the browser header, its pages of dynamics, comments
 * and notices, clearing them, and the separate public notice screen used when file comments are
 * off. Server state is set up and checked with api calls made as a named user, and minute moves
 * time on so the periodic red-dot poll runs again. Each test signs in, opens the centre with
 * openMessages and waits on rows, dots or toasts; page, shown, read and opened wrap the lookups
 * and conditions handed to waitFor.
 */
package com.zalsatec;

import static com.zalsatec.CommentTest.api;
import static com.zalsatec.CommentTest.row;
import static com.zalsatec.CommentTest.rows;
import static com.zalsatec.CommentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.FileBrowserActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.activity.MessageActivity;
import com.zalsatec.controller.activity.NoticeActivity;
import com.zalsatec.controller.activity.NoticeDetailActivity;
import com.zalsatec.controller.activity.PreviewTXTActivity;
import com.zalsatec.controller.fragment.FileBrowserFragment;
import com.zalsatec.controller.fragment.MessageFragment;
import com.zalsatec.model.comment.Comment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

public class MessageTest extends AppTestBase {
    View header(MainActivity main, int id) {
        // Header views live in the browser fragment, so the current fragment must still be a
        // FileBrowserFragment.
        return ((FileBrowserFragment) main.getCurrentFragment()).getView().findViewById(id);
    }

    MessageActivity openMessages(MainActivity main) {
        header(main, R.id.header_message).performClick();
        // Tapping the header's message button starts the centre, which is taken from main's
        // started activities.
        return started(main, MessageActivity.class);
    }

    /** The message centre's page: 0 dynamics, 1 comments, 2 notices. */
    static MessageFragment page(MessageActivity m, int index) {
        ViewPager pager = (ViewPager) m.findViewById(R.id.content_viewpager);
        // The tests read mListView from the returned fragment, so they depend on getItem handing
        // back the fragment the pager shows.
        return (MessageFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    static Callable<Boolean> shown(View v, boolean shown) {
        // True when visibility matches: VISIBLE for shown, and either GONE or INVISIBLE for not
        // shown.
        return () -> (v.getVisibility() == View.VISIBLE) == shown;
    }

    /** No unread messages of that kind for demo on the server. */
    Callable<Boolean> read(String key) {
        // Queries the red-dot counts as demo and reads one by key, such as message_retval,
        // comment_retval or notice_retval.
        return () -> api(server, "demo", "/comment/get_redpoint", "").getInt(key) == 0;
    }

    /** A minute passes: the red-dot task polls again. */
    static void minute() {
        // Sixty-one seconds, so a task repeating every minute is sure to be due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    Intent opened(Activity a) throws Exception {
        // Waits until a start is queued, then removes it, so each call returns the next launch.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    void comment(String user, String path) throws Exception {
        // The comment is posted by neid, so the file's metadata is fetched first to get it.
        JSONObject f = api(server, user, "/metadata/databox" + path, "path_type=ent");
        api(server, user, "/comment/create_comment", "neid=" + f.getInt("neid") + "&comm_type=2&words=look");
    }

    static void fling(ListView list, int dy) {
        // Scrolls forty times by dy, so dy 300 moves 12000 pixels; a negative dy goes back toward
        // the top.
        for (int i = 0; i < 40; i++) list.scrollListBy(dy);
    }

    /** The user drags the list down from its top and lets go. */
    static void pull(View v) {
        // All four events share one down time; y runs 10, 60, 400 at x 50, a drag of 390 pixels
        // released at 400.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
    }

    @Test
    public void messageButtonAndPagesShowNewMessages() throws Exception {
        server.addUser("bob", "bob");
        server.putFile("demo", "ent", "/doc.txt", "d".getBytes());
        MainActivity main = signIn("demo", "demo");
        View dot = header(main, R.id.iv_newnotice);
        // The dot is lit at sign-in because demo has an unread notice and dynamic, which the next
        // lines fetch.
        waitFor(shown(dot, true));
        int notice = api(server, "demo", "/notice/pull", "limit=1").getJSONArray("messages").getJSONObject(0).getInt("id");
        int dyn = api(server, "demo", "/message/list_msg", "page_num=1").getJSONArray("content").getJSONObject(0).getInt("id");
        // Marking the newest notice and dynamic read on the server leaves nothing unread, so the
        // dot hides after the next poll.
        api(server, "demo", "/notice/batch_modify", "latestId=" + notice);
        api(server, "demo", "/message/set_msg_status", "logId=" + dyn);
        minute();
        waitFor(shown(dot, false));
        // A comment from bob on demo's file lights the dot again on the next poll.
        comment("bob", "/doc.txt");
        minute();
        waitFor(shown(dot, true));

        MessageActivity m = openMessages(main);
        // Inside the centre only the comments point is lit; the notice point stays GONE.
        waitFor(shown(m.findViewById(R.id.point_tomycomment), true));
        assertEquals(View.GONE, m.findViewById(R.id.point_notice).getVisibility());
        m.findViewById(R.id.rl_notice).performClick();
        // Bob's upload becomes a new dynamic, so the dynamics point lights after the next poll.
        server.putFile("bob", "ent", "/new.txt", "n".getBytes());
        minute();
        waitFor(shown(m.findViewById(R.id.point_dynamic), true));
        m.findViewById(R.id.rl_tomycomment).performClick();
        // The comments tab moves the pager to page 1 and clears its point once the comments are
        // marked read.
        assertEquals(1, ((ViewPager) m.findViewById(R.id.content_viewpager)).getCurrentItem());
        waitFor(shown(m.findViewById(R.id.point_tomycomment), false));
    }

    @Test
    public void dynamicsListMarkReadAndOpen() throws Exception {
        server.addUser("bob", "bob");
        server.putFile("bob", "ent", "/a.txt", "a".getBytes());
        api(server, "bob", "/fileops/create_folder/databox/docs", "path_type=ent");
        MainActivity main = signIn("demo", "demo");
        MessageActivity m = openMessages(main);
        ListView list = page(m, 0).mListView;
        waitFor(rows(list, 3));
        // Newest first: the folder was created after the upload.
        assertEquals("bob created folder docs", text(list, 0, R.id.tv_name));
        assertEquals("bob uploaded a.txt", text(list, 1, R.id.tv_name));
        // Showing the list marks dynamics read on the server.
        waitFor(read("message_retval"));

        list.performItemClick(null, 0, 0);
        Intent folder = opened(m);
        assertEquals(FileBrowserActivity.class.getName(), folder.getComponent().getClassName());
        // A folder opened from a dynamic hides its own message button.
        assertFalse(folder.getBooleanExtra(Constants.HAS_MESSAGE_BUTTON, true));
        list.performItemClick(null, 1, 1);
        assertEquals(PreviewTXTActivity.class.getName(), opened(m).getComponent().getClassName());

        // After bob deletes a.txt, tapping its dynamic gives a toast instead of opening a preview.
        api(server, "bob", "/fileops/batch_delete", "json="
                + URLEncoder.encode("{\"pathes\":[{\"path\":\"/a.txt\",\"path_type\":\"ent\"}]}", "UTF-8"));
        list.performItemClick(null, 1, 1);
        waitFor(toast(m.getString(R.string.source_not_found)));
    }

    @Test
    public void dynamicsLoadMoreAndPullToRefresh() throws Exception {
        server.addUser("bob", "bob");
        for (int i = 0; i < 31; i++) {
            server.putFile("bob", "ent", "/f" + i + ".txt", "f".getBytes());
        }
        MainActivity main = signIn("demo", "demo");
        MessageActivity m = openMessages(main);
        MessageFragment dynamics = page(m, 0);
        ListView list = dynamics.mListView;
        // Scrolling to the end and then reporting an idle scroll state to the list's listener
        // loads more, raising the rows from 31 to 32.
        waitFor(rows(list, 31));
        fling(list, 300);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(rows(list, 32));
        // Rows 0 to 30 hold the 31 uploads newest first, so the oldest, f0.txt, is at row 30.
        assertEquals("bob uploaded f0.txt", text(list, 30, R.id.tv_name));

        server.putFile("bob", "ent", "/late.txt", "l".getBytes());
        // The list is scrolled back to its top, since the pull only counts from there.
        fling(list, -300);
        pull(dynamics.mRefreshListView);
        // The count returns to 31 with late.txt first, so the refresh replaces the loaded rows
        // rather than adding to them.
        waitFor(rows(list, 31));
        assertEquals("bob uploaded late.txt", text(list, 0, R.id.tv_name));
    }

    @Test
    public void commentMessagesListMarkReadAndOpen() throws Exception {
        server.addUser("bob", "bob");
        server.putFile("demo", "ent", "/doc.txt", "d".getBytes());
        comment("bob", "/doc.txt");
        MainActivity main = signIn("demo", "demo");
        MessageActivity m = openMessages(main);
        m.findViewById(R.id.rl_tomycomment).performClick();
        ListView list = page(m, 1).mListView;
        waitFor(rows(list, 2));
        assertEquals("bob commented on doc.txt", text(list, 0, R.id.tv_name));
        // Showing the comments page marks comments read on the server.
        waitFor(read("comment_retval"));

        // The item is kept so its state can be checked after the tap.
        Comment c = (Comment) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        assertEquals(PreviewTXTActivity.class.getName(), opened(m).getComponent().getClassName());
        // The same Comment object is updated in place, so its mState changes without reloading the
        // list.
        waitFor(() -> c.mState == 1);
    }

    @Test
    public void clearAllDynamicsAndComments() throws Exception {
        server.addUser("bob", "bob");
        server.putFile("demo", "ent", "/doc.txt", "d".getBytes());
        comment("bob", "/doc.txt");
        MainActivity main = signIn("demo", "demo");
        MessageActivity m = openMessages(main);
        View clean = m.findViewById(R.id.iv_delete);
        ListView dynamics = page(m, 0).mListView;
        waitFor(rows(dynamics, 2));

        // With sessions expired the clear fails with a toast, and both rows stay.
        server.expireSessions();
        clean.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(toast(m.getString(R.string.info_clean_fail)));
        assertEquals(2, dynamics.getAdapter().getCount());

        // Signing in again restores a session, and the same centre's clean button then succeeds.
        signIn("demo", "demo");
        clean.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(rows(dynamics, 1));
        // The clean button hides once the page is cleared, and the server's dynamic total is 0.
        assertEquals(View.GONE, clean.getVisibility());
        assertEquals(0, api(server, "demo", "/message/list_msg", "page_num=1").getInt("total"));

        m.findViewById(R.id.rl_tomycomment).performClick();
        ListView comments = page(m, 1).mListView;
        waitFor(rows(comments, 2));
        // Switching to the comments page shows the clean button again, since that page has
        // entries.
        waitFor(shown(clean, true));
        clean.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(rows(comments, 1));
        assertEquals(0, api(server, "demo", "/comment/list_comment", "page_num=1").getInt("totalNum"));
    }

    @Test
    public void noticesListMarkReadAndDetail() throws Exception {
        MainActivity main = signIn("demo", "demo");
        MessageActivity m = openMessages(main);
        m.findViewById(R.id.rl_notice).performClick();
        ListView list = page(m, 2).mListView;
        waitFor(rows(list, 2));
        assertEquals("Welcome", text(list, 0, R.id.tv_notice_title));
        // The notices page offers no clean button.
        assertEquals(View.GONE, m.findViewById(R.id.iv_delete).getVisibility());
        waitFor(read("notice_retval"));

        list.performItemClick(null, 0, 0);
        NoticeDetailActivity detail = started(m, NoticeDetailActivity.class);
        assertEquals("The server is ready.", ((TextView) detail.findViewById(R.id.tv_notice_body)).getText().toString());
    }

    @Test
    public void publicNoticesMarkedAllViewed() throws Exception {
        MainActivity main = signIn("demo", "demo");
        // With file comments off the header button opens the notice screen instead of the centre;
        // the static flag is restored in finally so later tests see it set.
        Constants.FILE_COMMENT = false;
        try {
            header(main, R.id.header_message).performClick();
        } finally {
            Constants.FILE_COMMENT = true;
        }
        NoticeActivity n = started(main, NoticeActivity.class);
        ListView list = (ListView) n.findViewById(R.id.listview_notice);
        waitFor(rows(list, 1));
        // The unviewed marker shows on the notice; "all viewed" hides it at once, before the
        // server's count is checked.
        assertEquals(View.VISIBLE, row(list, 0, R.id.iv_notice_isviewed).getVisibility());
        n.findViewById(R.id.tv_all_viewed).performClick();
        assertEquals(View.GONE, row(list, 0, R.id.iv_notice_isviewed).getVisibility());
        waitFor(read("notice_retval"));
        list.performItemClick(null, 0, 0);
        assertEquals(NoticeDetailActivity.class.getName(), opened(n).getComponent().getClassName());
    }
}
