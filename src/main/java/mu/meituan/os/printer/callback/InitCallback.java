/*
 * Callback pair reporting when the printer link is established or lost.
 */
package mu.meituan.os.printer.callback;

public interface InitCallback {
    /**
     * 连接成功回调
     */
    void onConnected();

    /**
     * 连接断开回调
     */
    void onDisconnected();
}
