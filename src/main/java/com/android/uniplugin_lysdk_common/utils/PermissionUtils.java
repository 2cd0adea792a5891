/*
 * Checks and requests the draw-over-other-apps permission; instance keeps one shared object but
 * swaps in the context from each call.
 */
package com.android.uniplugin_lysdk_common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {
    private Context context;
    private static final int REQ_CODE_OVERLAY = 2774;
    private static PermissionUtils PermissionInstance;

    private PermissionUtils(Context ctx) {
        context = ctx;
    }

    public static PermissionUtils instance(Context ctx) {
        if (PermissionInstance == null) {
            PermissionInstance = new PermissionUtils(ctx);
        }
        // 界面重建后用新的 activity
        PermissionInstance.context = ctx;
        return PermissionInstance;
    }

    public boolean canDrawOverlays(){
        // Below API 23 the method always reports true.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }else{
            return true;
        }
    }

    public void openDrawOverlays() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The context must be an Activity because it is cast for startActivityForResult, and the
        // result comes back under request code 2774.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Activity)context).startActivityForResult(intent, REQ_CODE_OVERLAY);
    }
}
