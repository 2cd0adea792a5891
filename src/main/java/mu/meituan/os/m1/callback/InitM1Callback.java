/*
 * Callback through which M1SDK.init reports device service connection results.
 */
package mu.meituan.os.m1.callback;

public interface InitM1Callback {

    void onConnected();

    void onDisconnected();

}
