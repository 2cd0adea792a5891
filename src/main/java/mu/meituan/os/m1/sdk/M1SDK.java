/*
 * Process-wide singleton that binds to the device service and hands out its printer and scanner
 * interfaces. init starts an asynchronous bind. When the connection arrives, the binder is
 * wrapped, the scanner and printer are fetched from it, and the caller's callback learns whether
 * that worked. getPrinter and getScanner throw until those fields are filled, which is how the
 * M1Printer and M1Scanner wrappers detect that init has not finished.
 */
package mu.meituan.os.m1.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.meituan.pos.holygrail.sdk.IDeviceService;
import com.meituan.pos.holygrail.sdk.printer.IPrinter;
import com.meituan.pos.holygrail.sdk.scanner.IScanner;

import mu.meituan.os.m1.callback.InitM1Callback;

public class M1SDK {

    private IDeviceService mDeviceService = null;

    private IPrinter mPrinter = null;

    private IScanner mScanner = null;

    private M1SDK() {
    }

    public static M1SDK getInstance() {
        return M1SDK.InstanceHolder.INSTANCE;
    }

    /**
     * The holder class defers creating the instance until the first getInstance call, and JVM
     * class initialization makes this thread-safe without locks.
     */
    private static final class InstanceHolder {
        static final M1SDK INSTANCE = new M1SDK();
    }

    public void init(Context context, final InitM1Callback initM1Callback) {
        Intent intent = new Intent();
        intent.setPackage("com.centerm.mtsdk");
        intent.setAction("meituan_pos_device_service");

        final ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {

                mDeviceService = IDeviceService.Stub.asInterface(binder);

                if (mDeviceService != null) {
                    try {
                        mScanner = IScanner.Stub.asInterface(mDeviceService.getScanner());
                        mPrinter = IPrinter.Stub.asInterface(mDeviceService.getPrinter());

                        // Returning here skips the onDisconnected call below, which runs only when
                        // the binder could not be wrapped or fetching either device threw.
                        if (initM1Callback != null) initM1Callback.onConnected();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (initM1Callback != null) initM1Callback.onDisconnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mDeviceService = null;

                if (initM1Callback != null) initM1Callback.onDisconnected();
            }
        };

        // BIND_AUTO_CREATE starts the service if needed. Results arrive later through conn, so
        // getPrinter may still throw right after init returns.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }


    public IPrinter getPrinter() throws M1NotFoundException {
        if (mPrinter == null) {
            throw new M1NotFoundException("没有发现打印机");
        }

        return mPrinter;
    }

    public IScanner getScanner() throws M1NotFoundException {
        if (mScanner == null) {
            throw new M1NotFoundException("没有发现扫描器");
        }

        return mScanner;
    }


}
