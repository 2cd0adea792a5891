/*
 * Bridge object injected into the second-screen WebView: a string the page passes to
 * sendToFirstScreen is wrapped as {data: string} and fired to the uni-app side as global events.
 */
package com.android.UniPlugin.lysdkmodule.jsbridge;

import android.webkit.JavascriptInterface;

import io.dcloud.feature.uniapp.AbsSDKInstance;

import java.util.HashMap;
import java.util.Map;

public class JavaScriptInterface {
    private AbsSDKInstance mUniSDKInstance;
    public JavaScriptInterface(AbsSDKInstance mUniSDKInstance) {
        this.mUniSDKInstance = mUniSDKInstance;
    }

    /**
     * 注意这里的JavascriptInterface
     * 必须加上才能调用 ...js会无效.
     * 并且这里的方法[sendToFirstScreen]是和HTML中的函数名要相同
     */
    @JavascriptInterface
    public void sendToFirstScreen(String data)
    {
        // The same map goes to both events, receiveData first and then ata.
        Map<String, Object> params = new HashMap<>();
        params.put("data", data);
        mUniSDKInstance.fireGlobalEventCallback("receiveData", params);// fireGlobalEventCallback 之后 js只需要定义了 uni.$on('receiveData', (data) => { 就能收到对应的通信
        mUniSDKInstance.fireGlobalEventCallback("ata", params);// fireGlobalEventCallback 之后 js只需要定义了 uni.$on('ata', (data) => { 就能收到对应的通信

    }
}
