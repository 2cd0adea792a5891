/*
 * Stand-in for the uni-app runtime's JavaScript callback (not served by any registry); the
 * runtime, here the host in example/, supplies it.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
