/*
 * Tests SplashImageLoader, an AsyncTask given an image URL. On success it writes the image to
 * splashImage/loading_image.png under the files directory, and records its path and
 * AppConfig.loadingImageVersion in SharedPrefs. On failure it shows an Error toast and records
 * nothing.
 */
package com.velravo.ourhomemall;

import static com.velravo.ourhomemall.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import app.permission.SplashImageLoader;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;

import util.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashImageLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void downloadsSavesAndRecordsTheImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG gives the loader bytes it can decode, and serve answers any path, so
        // splash.png reaches it.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer http = serve(png.toByteArray());
        AppConfig.loadingImageVersion = "7";
        SharedPreferences prefs = SharedPrefs.get(app);

        new SplashImageLoader(app).execute(new URL(url(http) + "splash.png"));
        // The version key is the signal to stop waiting, and the server stays up until then.
        waitUntil(() -> prefs.contains("loadingImageVersion"));
        http.stop(0);
        File saved = new File(app.getFilesDir(), "splashImage/loading_image.png");
        assertTrue(saved.length() > 0);
        assertEquals(saved.getAbsolutePath(), prefs.getString("loadingImagePath", null));
        assertEquals("7", prefs.getString("loadingImageVersion", null));
    }

    @Test
    public void failedDownloadShowsError() throws Exception {
        // A closed port makes the download fail with a refused connection.
        new SplashImageLoader(app).execute(new URL(closedUrl() + "splash.png"));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefs.get(app).contains("loadingImagePath"));
    }
}
