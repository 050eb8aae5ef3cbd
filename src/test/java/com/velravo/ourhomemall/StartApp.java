/*
 * Finds the launcher activity through the package manager's launch intent instead of naming a
 * class, and builds it through its full lifecycle. Once it settles, the visible texts of its
 * window and of any showing popup are printed. The started-activity queue is then drained.
 */
package com.velravo.ourhomemall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.MallServer;

/**
 * The start, with Robolectric as the app's host: starts the server stand-in on loopback, points the
 * app's server-address setting at it, launches the launcher activity as Android would and prints what
 * the screen shows and any activity that the app starts. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Walks the tree depth first in child order and prints only shown TextViews with text, so
     * button labels appear but hidden or empty views do not.
     */
    private static void printTexts(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
    }

    @Test
    public void start() throws Exception {
        // The port comes from the port system property, for example -Dport=8080, and is 0 when
        // that is unset.
        MallServer server = new MallServer(Integer.getInteger("port", 0), MallServer.readData());
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance(app).setServerUrl(server.getUrl());
        System.out.println("server stand-in at " + server.getUrl());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Waits for either a started activity or a popup; waitUntil stops after 500 rounds of 10
        // ms, about five seconds, and the screen is printed either way.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || TestSupport.popupMessage() != null);

        System.out.println(launcher.getSimpleName() + " shows:");
        printTexts(activity.getWindow().getDecorView());
        Dialog popup = ShadowDialog.getLatestDialog();
        if (popup != null && popup.isShowing()) {
            System.out.println("popup:");
            printTexts(popup.getWindow().getDecorView());
        }
        // getNextStartedActivity removes each intent it returns, so the loop prints every started
        // activity once and ends when the queue is empty.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started " + started.getComponent().getClassName() + " " + started.getExtras());
        }
        server.stop();
    }
}
