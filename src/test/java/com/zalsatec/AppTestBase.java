package com.zalsatec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.torlazo.zalsatec.R;
import com.zalsatec.controller.activity.AuthActivity;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.model.database.DatabaseManager;
import com.zalsatec.stubserver.StubServer;
import com.zalsatec.util.DynamicURI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Starts the stub server on a free loopback port and points the app at it, as the settings screen does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // The app's database outlives a test's application: start each test on empty tables, as after an install.
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        while (tables.moveToNext()) db.delete(tables.getString(0), null, null);
        tables.close();
        server = StubServer.start(0);
        DynamicURI.getInstance().setMasterURI("http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, for at most 30 seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Clears the toasts shown so far: the condition holds once a toast with this text is shown from
     * now on, whatever toasts come after it. Call it before the looper runs what shows the toast.
     */
    protected static Callable<Boolean> toast(String text) {
        ShadowToast.reset();
        return () -> ShadowToast.showedToast(text);
    }

    /** Lays the screen out at 720x1280, as a phone shows it. */
    protected static void layOut(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    protected static void type(View field, String text) {
        ((EditText) field.findViewById(R.id.account_input)).setText(text);
    }

    /** Signs in as a user would on AuthActivity and returns the main screen it opens. */
    protected MainActivity signIn(String user, String password) throws Exception {
        final AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        type(auth.findViewById(R.id.edit_user), user);
        type(auth.findViewById(R.id.edit_password), password);
        auth.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(auth).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(auth).getNextStartedActivity();
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
