/*
 * Robolectric tests of the sign-in screen and its settings popup, each run against a real loopback
 * server. A MallServer built from readData answers normal requests, and TestSupport.serve supplies
 * single fixed answers for refusals, bad results and non-JSON text. The server's address goes into
 * AppConfig before LoginActivity is built. Tests then idle the main looper through waitUntil until
 * a popup or a started activity appears, and check its text or extras.
 */
package com.velravo.ourhomemall;

import static com.velravo.ourhomemall.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        // setup() runs the whole create-to-resume lifecycle, so anything the activity begins on
        // creation, such as the automatic sign-in, is already under way when this returns.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static Intent waitForActivity(LoginActivity activity) throws InterruptedException {
        // Sign-in answers arrive from a background thread, so this polls until an intent is queued
        // and then takes it off the queue so a later check does not see it again.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String signInWith(LoginActivity activity, String serverUrl) throws InterruptedException {
        // The address is set before the click so the request it triggers goes there; the returned
        // text is the popup's message.
        config().setServerUrl(serverUrl);
        activity.findViewById(R.id.btn_home).performClick();
        return waitForPopup();
    }

    @Test
    public void startWithPermissionRecordedSignsInAndOpensHome() throws Exception {
        startServer(MallServer.readData());
        // With initPermission recorded, the activity skips the permission options and signs in as
        // soon as it starts.
        config().setBoolean("initPermission", true);
        LoginActivity activity = start();
        // the root and signature check stays in force: the stand-in library knows no accepted hash
        assertTrue(activity.isFinishing());

        Intent home = waitForActivity(activity);
        // The expected values come from readData's data: group G100, app version 1.0.0, home at
        // the server URL plus mall/home, and an app list that includes this package.
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(server.getUrl() + "mall/home", home.getStringExtra("hu"));
        assertEquals("G100", home.getStringExtra("id"));
        assertEquals("B2C", home.getStringExtra("um"));
        assertEquals("1.0.0", home.getStringExtra("ver"));
        assertEquals("1.0.0", home.getStringExtra("sav"));
        assertTrue(home.getStringExtra("al").contains("com.velravo.ourhomemall"));
    }

    @Test
    public void homeLoadsTheUrlItIsHanded() {
        Intent intent = new Intent().putExtra("hu", "http://127.0.0.1:8080/mall/home");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView webView = home.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8080/mall/home", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void signInFailuresShowTheirPopups() throws Exception {
        LoginActivity activity = start();
        assertEquals(activity.getString(R.string.text_popup_hankook_not_service), signInWith(activity, closedUrl()));
        // Each popup is dismissed before the next sign-in, otherwise popupMessage would still read
        // the old dialog.
        clickPopup(R.id.confirm_ok);

        HttpServer refused = serve("{\"result\":\"OK\",\"value\":{\"result\":20481}}");
        // An OK envelope whose inner result is 20481 and a FAIL envelope both end in the same
        // login_fail popup.
        assertEquals(activity.getString(R.string.login_fail), signInWith(activity, url(refused)));
        clickPopup(R.id.confirm_ok);
        refused.stop(0);

        HttpServer notOk = serve("{\"result\":\"FAIL\"}");
        assertEquals(activity.getString(R.string.login_fail), signInWith(activity, url(notOk)));
        clickPopup(R.id.confirm_ok);
        notOk.stop(0);

        JSONObject data = MallServer.readData();
        // With group G100 removed from the data, sign-in ends in the txt_not_execute_app popup.
        data.getJSONObject("groups").remove("G100");
        startServer(data);
        assertEquals(activity.getString(R.string.txt_not_execute_app), signInWith(activity, server.getUrl()));
    }

    @Test
    public void answerThatIsNotJsonOpensHomeWithError() throws Exception {
        HttpServer http = serve("<html>maintenance</html>");
        config().setServerUrl(url(http));
        config().setBoolean("initPermission", true);
        Intent home = waitForActivity(start());
        // The server is stopped only after home has started, so it still answers during sign-in.
        http.stop(0);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("publicAppsJsonError", false));
    }

    @Test
    public void versionMismatchOffersTheStore() throws Exception {
        JSONObject data = MallServer.readData();
        JSONObject app = data.getJSONObject("packages").getJSONObject("com.velravo.ourhomemall");
        // The installed version is 1.0.0, so 2.0.0 on the server brings up the mismatch popup;
        // with updateType 1 it has no cancel button, and OK opens the package's path with
        // ACTION_VIEW.
        app.put("version", "2.0.0").put("updateType", 1);
        startServer(data);
        config().setBoolean("initPermission", true);

        LoginActivity forced = start();
        assertEquals(forced.getString(R.string.confirm_version_mismatch), waitForPopup());
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel).isShown());
        clickPopup(R.id.confirm_ok);
        Intent store = shadowOf(forced).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString("path"), store.getDataString());

        // The same JSONObject the server was built from is changed before the second start, and
        // the next sign-in is expected to read updateType 2.
        app.put("updateType", 2);
        LoginActivity optional = start();
        assertEquals(optional.getString(R.string.confirm_version_mismatch), waitForPopup());
        // With updateType 2 the popup can be cancelled, which goes home with version 2.0.0 and the
        // store path in the edu extra.
        clickPopup(R.id.confirm_cancel);
        Intent home = shadowOf(optional).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("2.0.0", home.getStringExtra("ver"));
        assertEquals(app.getString("path"), home.getStringExtra("edu"));
    }

    @Test
    public void settingsPopupShowsAndSavesAddresses() throws Exception {
        config().setServerUrl("http://127.0.0.1:8080/");
        LoginActivity activity = start();
        activity.findViewById(R.id.btn_settings).performClick();
        View popup = activity.findViewById(R.id.popup_root);
        EditText server = activity.findViewById(R.id.setting_input);
        EditText portal = activity.findViewById(R.id.setting_input_portal);
        assertTrue(popup.isShown());
        assertEquals("http://127.0.0.1:8080/", server.getText().toString());

        // An empty server address is refused with a popup, and after its OK the settings popup is
        // still open for correction.
        server.setText("");
        activity.findViewById(R.id.setting_save).performClick();
        assertEquals(activity.getString(R.string.confirm_url_setting_failed), popupMessage());
        clickPopup(R.id.confirm_ok);
        assertTrue(popup.isShown());

        server.setText("http://127.0.0.1:9090");
        portal.setText("http://127.0.0.1:9091");
        ((EditText) activity.findViewById(R.id.setting_input_common)).setText("http://127.0.0.1:9092/common");
        activity.findViewById(R.id.setting_save).performClick();
        assertFalse(popup.isShown());
        // Server and portal addresses gain a trailing slash on save, so 9090 becomes 9090/, while
        // the common address is stored as typed; saving starts no activity.
        assertEquals("http://127.0.0.1:9090/", config().getServerUrl());
        assertEquals("http://127.0.0.1:9091/", config().getPortalUrl());
        assertEquals("http://127.0.0.1:9092/common", config().getCommonUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btn_settings).performClick();
        assertTrue(popup.isShown());
        assertEquals("http://127.0.0.1:9090/", server.getText().toString());
        activity.findViewById(R.id.setting_cancel).performClick();
        assertFalse(popup.isShown());
    }

    @Test
    public void settingsUseHomeOpensCommonAddress() {
        config().setPortalUrl("http://127.0.0.1:9091/");
        config().setServerUrl("http://127.0.0.1:9090/");
        LoginActivity activity = start();
        activity.findViewById(R.id.btn_settings).performClick();
        ((EditText) activity.findViewById(R.id.setting_input_common)).setText("http://127.0.0.1:9092/common");
        // With the use-home box ticked, saving opens MainActivity straight at the common address
        // instead of the configured server.
        activity.findViewById(R.id.setting_check_use_home).performClick();
        activity.findViewById(R.id.setting_save).performClick();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9092/common", home.getStringExtra("hu"));
    }
}
