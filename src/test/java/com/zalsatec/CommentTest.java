/*
 * Robolectric tests drive the comment screen of a file against the stub server, checking both what
 * the screen shows and what the server stores. Each test signs in as "demo" and reaches the
 * comment screen through the "more" menu of the first row in the main file list. The static
 * helpers act as other users over plain HTTP, so comments and mentions can exist before the screen
 * opens and can be read back afterwards. Views are polled through waitFor conditions, such as
 * exact row counts, because lists and server calls complete asynchronously.
 */
package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.CommentActivity;
import com.zalsatec.controller.activity.ContactsListActivity;
import com.zalsatec.controller.activity.ContactsSearchingActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.controller.fragment.FileBrowserFragment;
import com.zalsatec.model.FileEntity;
import com.zalsatec.stubserver.StubServer;
import com.zalsatec.util.tools.Params;
import com.zalsatec.view.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

public class CommentTest extends AppTestBase {
    /** Another person's call to the stub server: signs them in (password = name) and posts the form. */
    static JSONObject api(StubServer server, String user, String path, String form) throws Exception {
        // Signs in with the password equal to the user name, which matches users created as
        // addUser("bob", "bob"). The session id from this login reply is added as a form field to
        // the second request.
        JSONObject login = new JSONObject(http(server, "/v2/user/login", "user_slug=" + user + "&password=" + user));
        // The path is prefixed with "/v2", so "/comment/get_comment" is posted to
        // "/v2/comment/get_comment".
        return new JSONObject(http(server, "/v2" + path, form + "&X-LENOVO-SESS-ID=" + login.getString("X-LENOVO-SESS-ID")));
    }

    /**
     * Posts the form to the stub server on the loopback address and returns the response body as a
     * string.
     */
    static String http(StubServer server, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        // Enabling output makes HttpURLConnection send the request as a POST with the form as its
        // body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // For status 400 or higher the body is read from the error stream, so error replies come
        // back as text instead of getInputStream throwing.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Bytes are read one at a time until -1 and decoded only at the end, so a multi-byte UTF-8
        // character is never split.
        for (int n; (n = in.read()) >= 0; ) b.write(n);
        return b.toString("UTF-8");
    }

    /**
     * Reads the server's stored comments for the file as "demo". In commentOnFile the newest
     * comment comes back at index 0.
     */
    JSONArray comments(int neid) throws Exception {
        return api(server, "demo", "/comment/get_comment", "neid=" + neid).getJSONArray("comments");
    }

    /** The first row of the main file list, once it is shown. */
    FileEntity firstRow(MainActivity main) throws Exception {
        ListView list = (ListView) ((FileBrowserFragment) main.getCurrentFragment()).getView().findViewById(R.id.disk_list_data);
        // The fragment loads its rows asynchronously, so the adapter is polled until it has at
        // least one item.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return (FileEntity) list.getAdapter().getItem(0);
    }

    /** Opens the comments of the first row through the row's "more" menu. */
    CommentActivity openComments(MainActivity main) throws Exception {
        // Called only to wait until the list has rows.
        firstRow(main);
        View root = ((FileBrowserFragment) main.getCurrentFragment()).getView();
        ListView list = (ListView) root.findViewById(R.id.disk_list_data);
        // A fresh row view is built from the adapter and its "more" button is clicked; the menu
        // entry is then looked up in the fragment's root view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.folder_show_bottom_more).performClick();
        root.findViewById(R.id.tv_menu_comment).performClick();
        // Advancing the main looper by a second lets delayed posts run before the started
        // CommentActivity is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return started(main, CommentActivity.class);
    }

    static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        // A RefreshListView wraps its ListView, so the inner view is returned to give callers a
        // ListView in both cases.
        return v instanceof RefreshListView ? ((RefreshListView) v).getRefreshableView() : (ListView) v;
    }

    ListView waitRows(Activity a, int id, int rows) throws Exception {
        ListView list = list(a, id);
        waitFor(rows(list, rows));
        return list;
    }

    static Callable<Boolean> rows(ListView list, int rows) {
        // The adapter may still be null before the first load. The count must match exactly, so
        // rows 0 waits until the list is empty.
        return () -> list.getAdapter() != null && list.getAdapter().getCount() == rows;
    }

    static View row(ListView list, int position, int id) {
        // Each call builds a new row view from the adapter's current data, so reads reflect the
        // latest items. Clicks go to a view that is not attached to the list.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    static TextView edit(Activity a) {
        return (TextView) a.findViewById(R.id.et_comment1);
    }

    static void enter(TextView edit) {
        // Only an ACTION_DOWN Enter event is sent; the comment box submits on it.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    void waitServer(int neid, int count) throws Exception {
        // Polls the server rather than the screen, so it confirms the comment was really stored or
        // removed.
        waitFor(() -> comments(neid).length() == count);
    }

    @Test
    public void commentOnFile() throws Exception {
        server.putFile("demo", "ent", "/doc.txt", "d".getBytes());
        server.addUser("bob", "bob");
        MainActivity main = signIn("demo", "demo");
        int neid = firstRow(main).neid;
        // Bob posts with comm_type 2 before the screen opens, so the first load already holds one
        // row.
        api(server, "bob", "/comment/create_comment", "neid=" + neid + "&comm_type=2&words=hi+demo");
        CommentActivity a = openComments(main);
        ListView list = waitRows(a, R.id.list_comments, 1);
        assertEquals("bob", text(list, 0, R.id.tv_name));
        assertEquals("hi demo", text(list, 0, R.id.tv_comment));

        // A long click on the comment text opens the row's action menu.
        row(list, 0, R.id.tv_comment).performLongClick();
        a.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi demo", clip.getPrimaryClip().getItemAt(0).getText().toString());

        row(list, 0, R.id.tv_comment).performLongClick();
        a.findViewById(R.id.tv_reply).performClick();
        // A reply prefills "@bob" followed by U+2005, the separator used after every mention.
        assertEquals("@bob\u2005", edit(a).getText().toString());
        edit(a).append("thanks");
        enter(edit(a));
        waitServer(neid, 2);
        JSONObject reply = comments(neid).getJSONObject(0);
        assertEquals("@bob\u2005thanks", reply.getJSONObject("content").getString("words"));
        // The reply is stored with commType 1, unlike bob's comment, which was posted with
        // comm_type 2.
        assertEquals(1, reply.getJSONObject("content").getInt("commType"));
        // Bob's own comment list counts one entry, which shows the mention in the reply reached
        // him.
        assertEquals(1, api(server, "bob", "/comment/list_comment", "page_num=1").getInt("totalNum"));

        waitRows(a, R.id.list_comments, 2);
        // The reply is demo's own comment and sits at position 1, below bob's, so it is shown in
        // tv_comment_me.
        row(list, 1, R.id.tv_comment_me).performLongClick();
        a.findViewById(R.id.tv_delete).performClick();
        // The toast check is built before the dialog is confirmed and is called only after the
        // list has shrunk.
        Callable<Boolean> deleted = toast(a.getString(R.string.comment_delete_success));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitRows(a, R.id.list_comments, 1);
        assertEquals(1, comments(neid).length());
        assertTrue(deleted.call());
    }

    @Test
    public void emptyFailedAndRetriedComments() throws Exception {
        server.putFile("demo", "ent", "/doc.txt", "d".getBytes());
        MainActivity main = signIn("demo", "demo");
        CommentActivity a = openComments(main);
        // The file's neid comes from the "file" extra that the comment screen was started with.
        int neid = ((FileEntity) a.getIntent().getSerializableExtra("file")).neid;
        // Text of spaces only is refused with a toast, and no row is added.
        edit(a).setText("   ");
        enter(edit(a));
        assertEquals(a.getString(R.string.comment_can_not_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) a.findViewById(R.id.list_comments)).getAdapter().getCount());

        // With sessions expired, the next send fails on the server but still leaves a local row
        // marked as failed.
        server.expireSessions();
        edit(a).setText("again");
        enter(edit(a));
        ListView list = waitRows(a, R.id.list_comments, 1);
        waitFor(() -> row(list, 0, R.id.send_failed).getVisibility() == View.VISIBLE);
        assertEquals(0, comments(neid).length());
        // Signed in again, the user retries the failed comment.
        signIn("demo", "demo");
        // Tapping the failed marker opens a menu whose retry entry sends the comment again under
        // the new session.
        row(list, 0, R.id.send_failed).performClick();
        a.findViewById(R.id.tv_retry).performClick();
        waitServer(neid, 1);
        waitFor(() -> row(list, 0, R.id.send_failed).getVisibility() == View.GONE);
    }

    @Test
    public void othersCommentsDeletedOnlyByBusinessRole() throws Exception {
        server.putFile("demo", "ent", "/doc.txt", "d".getBytes());
        server.addUser("bob", "bob");
        MainActivity main = signIn("demo", "demo");
        int neid = firstRow(main).neid;
        api(server, "bob", "/comment/create_comment", "neid=" + neid + "&comm_type=2&words=mine");
        CommentActivity a = openComments(main);
        ListView list = waitRows(a, R.id.list_comments, 1);

        // As a member, demo cannot delete bob's comment, so the delete entry is disabled; clicking
        // the shade closes the menu.
        Params.getInstance().setUserRoleId(Params.ROLE_MEMBER);
        row(list, 0, R.id.tv_comment).performLongClick();
        assertFalse(a.findViewById(R.id.tv_delete).isEnabled());
        a.findViewById(R.id.view_shadow).performClick();

        // The business role enables deleting another user's comment, which the server then
        // removes.
        Params.getInstance().setUserRoleId(Params.ROLE_BUSINESS);
        row(list, 0, R.id.tv_comment).performLongClick();
        assertTrue(a.findViewById(R.id.tv_delete).isEnabled());
        a.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitRows(a, R.id.list_comments, 0);
        assertEquals(0, comments(neid).length());
    }

    @Test
    public void olderPageLoadsAboveOnScrollToTop() throws Exception {
        server.putFile("demo", "ent", "/doc.txt", "d".getBytes());
        server.addUser("bob", "bob");
        MainActivity main = signIn("demo", "demo");
        int neid = firstRow(main).neid;
        // 51 comments is one more than the first page of 50, so one older comment is left for the
        // next page.
        for (int i = 0; i < 51; i++) {
            api(server, "bob", "/comment/create_comment", "neid=" + neid + "&comm_type=2&words=c" + i);
        }
        CommentActivity a = openComments(main);
        ListView list = waitRows(a, R.id.list_comments, 50);
        // The newest comment, "c50", is the last row, so older comments belong above it.
        assertEquals("c50", text(list, 49, R.id.tv_comment));
        // Flinging up to the top and then reporting an idle scroll state triggers the load of the
        // older page.
        MessageTest.fling(list, -300);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitRows(a, R.id.list_comments, 51);
        // After a pause and an idle looper the count is checked again, so no further page or
        // duplicate rows may arrive.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(51, list.getAdapter().getCount());
        // The older page is put above the rows already shown, so the oldest comment, "c0", becomes
        // row 0.
        assertEquals("c0", text(list, 0, R.id.tv_comment));
    }

    @Test
    public void mentionContactFromListAndSearch() throws Exception {
        server.putFile("demo", "ent", "/doc.txt", "d".getBytes());
        server.addUser("bob", "bob");
        server.addUser("carol", "carol");
        MainActivity main = signIn("demo", "demo");
        CommentActivity a = openComments(main);
        int neid = ((FileEntity) a.getIntent().getSerializableExtra("file")).neid;

        // Typing "@" starts the contact list. The started intent is kept so the result can be
        // delivered against it.
        edit(a).append("@");
        Intent ask = shadowOf(a).peekNextStartedActivity();
        ContactsListActivity contacts = started(a, ContactsListActivity.class);
        // search row, "all", bob, carol, load-more row
        ListView list = waitRows(contacts, R.id.contacts_list, 5);
        assertEquals("bob", text(list, 2, R.id.tv_name));
        // Row 2 is bob, after the search row and the "all" row.
        list.performItemClick(null, 2, 2);
        waitFor(finished(contacts));
        // The contact list's result is delivered to the comment screen as the platform would,
        // which inserts "@bob" and the separator.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals("@bob\u2005", edit(a).getText().toString());

        edit(a).append("@");
        ask = shadowOf(a).peekNextStartedActivity();
        contacts = started(a, ContactsListActivity.class);
        list = waitRows(contacts, R.id.contacts_list, 5);
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick();
        Intent askSearch = shadowOf(contacts).peekNextStartedActivity();
        ContactsSearchingActivity search = started(contacts, ContactsSearchingActivity.class);
        TextView box = (TextView) search.findViewById(R.id.edt_input);
        box.setText("car");
        enter(box);
        ListView found = waitRows(search, R.id.searched_contacts_list, 1);
        found.performItemClick(null, 0, 0);
        waitFor(finished(search));
        shadowOf(contacts).receiveResult(askSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The contact list finishes itself once it has received the search result, passing the
        // pick on to the comment screen.
        assertTrue(contacts.isFinishing());
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        edit(a).append("look");
        enter(edit(a));
        waitServer(neid, 1);
        // Both mentions, each ending in U+2005, stay in the stored text ahead of "look".
        assertEquals("@bob\u2005@carol\u2005look", comments(neid).getJSONObject(0).getJSONObject("content").getString("words"));
        assertEquals(1, api(server, "bob", "/comment/list_comment", "page_num=1").getInt("totalNum"));
        // Each mentioned user gets exactly one entry in their comment list.
        assertEquals(1, api(server, "carol", "/comment/list_comment", "page_num=1").getInt("totalNum"));
    }

    @Test
    public void contactWhoCannotSeeFileIsRefused() throws Exception {
        // The file is in the "self" space, so other users cannot see it until it is shared.
        server.putFile("demo", "self", "/mine.txt", "m".getBytes());
        server.addUser("bob", "bob");
        signIn("demo", "demo");
        // The file's neid is read from the metadata API, because this test starts the contact list
        // without opening the file first.
        int neid = api(server, "demo", "/metadata/databox/mine.txt", "path_type=self").getInt("neid");
        // The contact list is started directly with the "FileNeid" extra, as the comment screen
        // would start it for this file.
        ContactsListActivity contacts = Robolectric.buildActivity(ContactsListActivity.class,
                new Intent().putExtra("FileNeid", neid)).setup().get();
        ListView list = waitRows(contacts, R.id.contacts_list, 4);
        list.performItemClick(null, 2, 2);
        // Picking a user who cannot see the file shows a refusal toast and keeps the list open.
        waitFor(toast(contacts.getString(R.string.contact_no_permission)));
        assertFalse(contacts.isFinishing());
        server.share("demo", "self", "/mine.txt", "bob");
        // After the file is shared with bob, the same pick is accepted and the list finishes.
        list.performItemClick(null, 2, 2);
        waitFor(finished(contacts));
    }

    static Callable<Boolean> finished(Activity a) {
        return a::isFinishing;
    }
}
