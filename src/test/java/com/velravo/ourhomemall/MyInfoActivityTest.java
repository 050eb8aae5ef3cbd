/*
 * Robolectric tests of the profile screen, which shows the name, group and mail handed in its
 * intent and runs a password-change form against a MallServer built from readData. In that data,
 * user01 starts with password pass1234. Each test gets a fresh server and activity from start().
 * change() fills the three fields, submits, and returns the popup text after dismissing it.
 * Fixed-answer servers from TestSupport.serve and a closed port cover the error answers.
 */
package com.velravo.ourhomemall;

import static com.velravo.ourhomemall.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {
    private MallServer server;
    private MyInfoActivity activity;

    @Before
    public void start() throws Exception {
        server = new MallServer(0, MallServer.readData());
        config().setServerUrl(server.getUrl());
        Intent intent = new Intent().putExtra("uid", "user01").putExtra("un", "홍길동")
                .putExtra("gn", "G100").putExtra("mail", "user01@velravo.com");
        activity = Robolectric.buildActivity(MyInfoActivity.class, intent).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private View form() {
        return activity.findViewById(R.id.changePassLayout);
    }

    /**
     * Dismissing the popup before returning keeps the next waitForPopup from reading the previous
     * dialog.
     */
    private String change(String current, String newPass, String rePass) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.curPass)).setText(current);
        ((EditText) activity.findViewById(R.id.newPass)).setText(newPass);
        ((EditText) activity.findViewById(R.id.rePass)).setText(rePass);
        activity.findViewById(R.id.btn_change_password).performClick();
        String message = waitForPopup();
        clickPopup(R.id.confirm_ok);
        return message;
    }

    @Test
    public void showsProfileAndChangesPassword() throws Exception {
        assertEquals("홍길동", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("G100", ((TextView) activity.findViewById(R.id.group)).getText().toString());
        assertEquals("user01@velravo.com", ((TextView) activity.findViewById(R.id.email)).getText().toString());

        assertFalse(form().isShown());
        activity.findViewById(R.id.btn_show_change_password).performClick();
        assertTrue(form().isShown());
        assertEquals(activity.getString(R.string.popup_password_changed), change("pass1234", "new5678", "new5678"));
        // A successful change hides the form, and reopening it shows emptied fields.
        assertFalse(form().isShown());

        activity.findViewById(R.id.btn_show_change_password).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.curPass)).getText().toString());
        // the server now knows the new password only
        assertEquals(activity.getString(R.string.popup_password_mismatch), change("pass1234", "x", "x"));
        // Changing back with new5678 as current proves the first change was stored and leaves the
        // original password in place.
        assertEquals(activity.getString(R.string.popup_password_changed), change("new5678", "pass1234", "pass1234"));
    }

    @Test
    public void changePasswordRefusalsAndServerErrors() throws Exception {
        activity.findViewById(R.id.btn_show_change_password).performClick();
        // An empty field gives popup_fill_all, and differing new and repeated passwords give
        // popup_fields_different.
        assertEquals(activity.getString(R.string.popup_fill_all), change("pass1234", "", "new5678"));
        assertEquals(activity.getString(R.string.popup_fields_different), change("pass1234", "new5678", "new9999"));
        // the popup's OK closes the form too
        assertFalse(form().isShown());

        // while the request runs the form stays
        activity.findViewById(R.id.btn_show_change_password).performClick();
        ((EditText) activity.findViewById(R.id.curPass)).setText("pass1234");
        ((EditText) activity.findViewById(R.id.newPass)).setText("new5678");
        ((EditText) activity.findViewById(R.id.rePass)).setText("new5678");
        activity.findViewById(R.id.btn_change_password).performClick();
        activity.findViewById(R.id.btn_hide_change_password).performClick();
        assertTrue(form().isShown());
        // The popup that appears answers the request that was still running when hide was pressed;
        // closing it lets the loop start with no dialog showing.
        waitForPopup();
        clickPopup(R.id.confirm_ok);

        // An OK envelope with inner result 7 and a non-OK envelope both map to the same
        // server-error popup.
        for (String body : new String[]{"{\"result\":\"OK\",\"value\":{\"result\":7}}", "{\"result\":\"NO\"}"}) {
            HttpServer http = serve(body);
            config().setServerUrl(url(http));
            assertEquals(activity.getString(R.string.popup_msg_server_error), change("pass1234", "a", "a"));
            http.stop(0);
        }

        config().setServerUrl(closedUrl());
        // A refused connection shows no resource string but a text containing refused.
        assertTrue(change("pass1234", "a", "a").contains("refused"));
    }

    @Test
    public void backSignOutAndExit() {
        activity.findViewById(R.id.btn_show_change_password).performClick();
        // The first back press only closes the open form; the second finishes the activity.
        activity.onBackPressed();
        assertFalse(form().isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Sign-out and exit need no intent extras; sign-out sets signOutResultCode as the activity
        // result before finishing.
        MyInfoActivity signOut = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        signOut.findViewById(R.id.btn_sign_out).performClick();
        assertEquals(MyInfoActivity.signOutResultCode, shadowOf(signOut).getResultCode());
        assertTrue(signOut.isFinishing());

        MyInfoActivity exit = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        exit.findViewById(R.id.btn_exit).performClick();
        assertTrue(exit.isFinishing());
    }
}
