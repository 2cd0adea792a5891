/*
 * Uni-app hook that runs MTSDKHelper.Init once when the main app process is created, and does
 * nothing for sub-processes.
 */
package mu.meituan.os;

import android.app.Application;

import com.sankuai.mtsdk.MTSDKHelper;

import io.dcloud.feature.uniapp.UniAppHookProxy;

/**
 * 运行于APP主线程，用于初始化SDK
 */
public class MTOSAppProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application application) {
        MTSDKHelper.Init();
    }

    @Override
    public void onSubProcessCreate(Application application) {
        // 子进程无需初始化
    }
}
