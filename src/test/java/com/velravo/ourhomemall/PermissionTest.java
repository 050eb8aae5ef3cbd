/*
 * Robolectric tests of the permission flow LoginActivity shows before signing in. The flow runs
 * from an options screen with check boxes, through OK to a notice, and from accept to a runtime
 * request for the two NOTICE_PERMISSIONS. The outcome is stored as the initPermission setting, and
 * whatever the answer, sign-in then opens MainActivity, which is why a MallServer runs for every
 * test. answer() returns results as an activity result, and click() idles the main looper so
 * posted UI work runs before any assertion.
 */
package com.velravo.ourhomemall;

import static com.velravo.ourhomemall.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.MallServer;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * Order matters: answer compares the requested names with this array and its results are
     * matched by position, first phone numbers, then notifications.
     */
    private static final String[] NOTICE_PERMISSIONS =
            {Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.POST_NOTIFICATIONS};
    private MallServer server;

    @Before
    public void startServer() throws Exception {
        server = new MallServer(0, MallServer.readData());
        config().setServerUrl(server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static LoginActivity start(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void click(LoginActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int background(LoginActivity activity, int id) {
        // getCreatedFromResId gives the drawable resource a background was built from, so a box's
        // state reads as check_01, check_02 or check_03.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Leaves the permission request intent queued for answer, or, when nothing needs asking, the
     * home intent for signedIn.
     */
    private static LoginActivity openNotice(Intent intent) {
        LoginActivity activity = start(intent);
        click(activity, R.id.btn_ok);
        click(activity, R.id.btn_permission_accept);
        return activity;
    }

    /** The permission request the notice made, answered as Android's permission dialog answers it. */
    private static void answer(LoginActivity activity, int... results) {
        // requestPermissions shows up as a started activity with ACTION_REQUEST_PERMISSIONS whose
        // extras list the names asked for.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(NOTICE_PERMISSIONS, asked);
        // With no results the data intent is null, which the tests use for a request interrupted
        // before any answer.
        Intent result = results.length == 0 ? null : new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean signedIn(LoginActivity activity) throws InterruptedException {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        // True only when the started activity taken is MainActivity; if none appears within about
        // five seconds of waiting, the result is false.
        return home != null && MainActivity.class.getName().equals(home.getComponent().getClassName());
    }

    @Test
    public void optionsOkMovesOnToTheNotice() {
        LoginActivity activity = start(new Intent());
        assertNotNull(activity.findViewById(R.id.chkbox_enssential));
        click(activity, R.id.btn_ok);
        // After OK the options layout is gone from the view tree, so btn_ok is no longer found.
        assertNull(activity.findViewById(R.id.btn_ok));
        assertTrue(activity.findViewById(R.id.btn_permission_accept).isShown());
    }

    @Test
    public void optionBoxesToggleAndCancelSavesTheChoice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity activity = start(new Intent());
        // With CAMERA granted, the camera box starts as check_01, storage as check_02, and the
        // select box as check_03.
        assertEquals(R.drawable.check_01, background(activity, R.id.chkbox_select_camera));
        assertEquals(R.drawable.check_02, background(activity, R.id.chkbox_select_storage));
        assertEquals(R.drawable.check_03, background(activity, R.id.chkbox_select));

        // Tapping the box of a granted permission keeps it checked and only shows the
        // already-granted toast, while the storage box toggles between check_01 and check_02.
        click(activity, R.id.chkbox_select_camera);
        assertEquals(R.drawable.check_01, background(activity, R.id.chkbox_select_camera));
        assertEquals(activity.getString(R.string.btn_permission_already_granted), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.chkbox_select_storage);
        assertEquals(R.drawable.check_01, background(activity, R.id.chkbox_select_storage));
        click(activity, R.id.chkbox_select_storage);
        assertEquals(R.drawable.check_02, background(activity, R.id.chkbox_select_storage));

        click(activity, R.id.chkbox_enssential);
        assertEquals(R.drawable.check_02, background(activity, R.id.chkbox_enssential));
        // With the essential box cleared, OK shows the btn_permission_option toast and the notice
        // never opens.
        click(activity, R.id.btn_ok);
        assertEquals(activity.getString(R.string.btn_permission_option), ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.btn_permission_accept));

        click(activity, R.id.chkbox_enssential);
        assertEquals(R.drawable.check_03, background(activity, R.id.chkbox_enssential));
        // Cancel records initPermission as true, the same setting an accepted notice writes.
        click(activity, R.id.btn_cancel);
        assertTrue(config().getBoolean("initPermission"));
    }

    @Test
    public void noticeAcceptAsksAndGrantedRecordsAndSignsIn() throws Exception {
        LoginActivity activity = openNotice(new Intent());
        answer(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        // Both granted: the setting is true, the notice is gone and sign-in proceeds.
        assertTrue(config().getBoolean("initPermission"));
        assertNull(activity.findViewById(R.id.btn_permission_accept));
        assertTrue(signedIn(activity));
    }

    @Test
    public void noticeDeniedInterruptedOrAlreadyGranted() throws Exception {
        LoginActivity denied = openNotice(new Intent());
        // One denial is enough to store false, yet sign-in still goes ahead.
        answer(denied, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertFalse(config().getBoolean("initPermission"));
        assertTrue(signedIn(denied));

        // Set to true first so that the interrupted answer visibly clears it.
        config().setBoolean("initPermission", true);
        LoginActivity interrupted = openNotice(new Intent().putExtra("isNativeCalled", true));
        answer(interrupted);
        assertFalse(config().getBoolean("initPermission"));
        assertTrue(signedIn(interrupted));

        // With both permissions already held, accept asks nothing, and the first started activity
        // is home.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NOTICE_PERMISSIONS);
        LoginActivity granted = openNotice(new Intent());
        assertTrue(config().getBoolean("initPermission"));
        assertTrue(signedIn(granted));
    }

    @Test
    public void nativeCallShowsTheOptionsAgain() {
        config().setBoolean("initPermission", true);
        // isNativeCalled brings the options back even though initPermission is already recorded.
        LoginActivity activity = start(new Intent().putExtra("isNativeCalled", true));
        assertTrue(activity.findViewById(R.id.btn_ok).isShown());
    }

    @Test
    public void permissionDeniedOrInterruptedDialogOpensSettingsOrCloses() {
        int[] denied = new int[6];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        String[] permissions = new String[6];

        LoginActivity activity = start(new Intent());
        // Calling onRequestPermissionsResult with request code 1001 directly skips the notice; the
        // denial dialog's positive button opens this app's details page in system settings.
        activity.onRequestPermissionsResult(1001, permissions, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.text_for_permission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        LoginActivity other = start(new Intent());
        // Empty arrays bring up the same dialog, and its negative button starts nothing and
        // finishes the activity.
        other.onRequestPermissionsResult(1001, new String[0], new int[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }
}
