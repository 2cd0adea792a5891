/*
 * Outcome of one print job: success, or failure with a code and a message.
 */
package mu.meituan.os.printer.callback;

public interface PrintCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
