package com.velravo.ourhomemall;

import android.util.Log;

import r0.b_2;

public class MainApplication extends b_2 {
    private static final String TAG = "##" + MainApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        super.onCreate();
    }
}
