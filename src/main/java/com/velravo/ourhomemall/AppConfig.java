/*
 * Wraps the app's private shared preferences in typed accessors for boolean flags and three URLs:
 * serverUrl, portalUrl and commonUrl. Each getInstance call builds a new wrapper, but every
 * wrapper reads the one store from SharedPrefs.get, so a value written through one is seen by the
 * others. Setters use apply, which updates memory at once and writes to disk in the background.
 */
package com.velravo.ourhomemall;

import android.content.Context;
import android.content.SharedPreferences;

import util.SharedPrefs;

public class AppConfig {
    /**
     * A static field in memory only; it is never saved to preferences.
     */
    public static String loadingImageVersion;

    private final SharedPreferences prefs;

    private AppConfig(Context context) {
        prefs = SharedPrefs.get(context);
    }

    public static AppConfig getInstance(Context context) {
        return new AppConfig(context);
    }

    // accepted signing-certificate hashes, served by the native library "Android"
    public static native String fo();

    public static native String fg();

    /**
     * A key that was never set reads as false.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns an empty string, not null, when no URL was stored.
     */
    public String getServerUrl() {
        return prefs.getString("serverUrl", "");
    }

    public void setServerUrl(String url) {
        prefs.edit().putString("serverUrl", url).apply();
    }

    public String getPortalUrl() {
        return prefs.getString("portalUrl", "");
    }

    public void setPortalUrl(String url) {
        prefs.edit().putString("portalUrl", url).apply();
    }

    public String getCommonUrl() {
        return prefs.getString("commonUrl", "");
    }

    public void setCommonUrl(String url) {
        prefs.edit().putString("commonUrl", url).apply();
    }
}
