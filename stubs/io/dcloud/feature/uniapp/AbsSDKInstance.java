/*
 * Stand-in for the uni-app runtime's instance (not served by any registry): the page's context
 * and its global events to JavaScript. The runtime, here the host in example/, implements it.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public abstract class AbsSDKInstance {
    public abstract Context getContext();

    public abstract void fireGlobalEventCallback(String eventName, Map<String, Object> params);
}
