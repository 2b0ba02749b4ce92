package com.zalsatec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalsatec.controller.activity.AppStart;
import com.zalsatec.controller.activity.AuthActivity;
import com.zalsatec.controller.activity.ErweimaActivity;
import com.zalsatec.util.DynamicURI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void privateCloudRoutesByStoredServer() {
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ErweimaActivity.class.getName(), next.getComponent().getClassName());

        DynamicURI.getInstance().setMasterURI("http://127.0.0.1:8080");
        start = Robolectric.buildActivity(AppStart.class).setup().get();
        next = shadowOf(start).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
    }
}
