/*
 * Stand-in for the uni-app runtime's application hook (not served by any registry): the runtime
 * calls it when the app's main process or a sub-process is created.
 */
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
