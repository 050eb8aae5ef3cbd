/*
 * Robolectric tests for the MeerueUtils helpers, run against the Robolectric application. They
 * cover how the device model string is built, the app version and package lookups, URL parsing,
 * and the status bar colour on a live activity window.
 */
package com.velravo.ourhomemall.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;

import com.velravo.ourhomemall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MeerueUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceModelLeavesOutTheManufacturer() {
        // With the manufacturer set to "samsung", a model that starts with that word is expected
        // back without the prefix and its space. A model that does not start with it is expected
        // back unchanged.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("samsung SM-G991N");
        assertEquals("SM-G991N", MeerueUtils.getDeviceModel());
        ShadowBuild.setModel("Galaxy S21");
        assertEquals("Galaxy S21", MeerueUtils.getDeviceModel());
    }

    @Test
    public void appAndPackageInformation() {
        // "1.0.0" ties this test to the version name of the build under test, so changing that
        // version means changing this line.
        assertEquals("1.0.0", MeerueUtils.getVersionName(app));
        assertTrue(MeerueUtils.isPackageInstalled(app, app.getPackageName()));
        assertFalse(MeerueUtils.isPackageInstalled(app, "com.velravo.notinstalled"));
    }

    @Test
    public void urlParsing() {
        assertEquals("shop.velravo.com", MeerueUtils.toUrl("https://shop.velravo.com/home").getHost());
        // A string with no scheme is expected to give null from toUrl rather than an exception.
        assertNull(MeerueUtils.toUrl("shop.velravo.com/home"));
    }

    @Test
    public void statusBarTakesTheLoadingColour() {
        // setup() takes the activity through create, start and resume, so its window exists before
        // the colour is applied to it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MeerueUtils.applyStatusBarColor(activity.getWindow(), activity);
        assertEquals(app.getColor(R.color.loading_bg), activity.getWindow().getStatusBarColor());
    }
}
