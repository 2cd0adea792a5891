/*
 * Checked exception thrown by M1SDK when its printer or scanner has not been obtained yet; the
 * wrappers catch it and return fallback values.
 */
package mu.meituan.os.m1.sdk;

public class M1NotFoundException extends Exception {

    public M1NotFoundException() {
        super();
    }

    public M1NotFoundException(String message) {
        super(message);
    }

    public M1NotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public M1NotFoundException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets callers turn off suppression or stack trace capture, passed straight to Exception.
     */
    public M1NotFoundException(String message, Throwable cause,
                               boolean enableSuppression,
                               boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }


}
