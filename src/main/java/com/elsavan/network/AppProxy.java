/*
 * Hooks into the uni-app application lifecycle and only writes a debug log line when the main
 * process or a sub-process is created.
 */
package com.elsavan.network;

import android.app.Application;
import android.util.Log;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class AppProxy implements UniAppHookProxy {
    private static final String TAG = "console";

    @Override
    public void onCreate(Application application) {
        Log.d(TAG, "AppProxy onCreate");
    }
    @Override
    public void onSubProcessCreate(Application application) {
        Log.d(TAG, "AppProxy onSubProcessCreate");
    }
}
