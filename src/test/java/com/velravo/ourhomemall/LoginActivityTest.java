package com.velravo.ourhomemall;

import static com.velravo.ourhomemall.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private MallServer server;

    private void startServer(JSONObject data) throws Exception {
        server = new MallServer(0, data);
        config().setServerUrl(server.getUrl());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void startWithPermissionRecordedSignsInAndOpensHome() throws Exception {
        startServer(MallServer.readData());
        config().setBoolean("initPermission", true);
        LoginActivity activity = start();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(server.getUrl() + "mall/home", home.getStringExtra("hu"));
        assertEquals("G100", home.getStringExtra("id"));
        assertEquals("B2C", home.getStringExtra("um"));
        assertEquals("1.0.0", home.getStringExtra("sav"));
    }
}
