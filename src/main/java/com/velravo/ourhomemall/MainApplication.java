/*
 * Process-wide application class that only logs its creation, then runs the multidex base startup.
 */
package com.velravo.ourhomemall;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

public class MainApplication extends MultiDexApplication {
    private static final String TAG = "##" + MainApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        // Logged before super.onCreate(), so this message appears ahead of any base-class
        // initialization.
        Log.d(TAG, "onCreate()");
        super.onCreate();
    }
}
