/*
 * Process-wide facade that forwards every printer call to whichever IMTPrinter was passed to init,
 * such as the hardware-center or the service-backed implementation. Until init supplies a printer,
 * each method returns a fixed default instead of throwing. The single instance is created lazily
 * by the holder class.
 */
package mu.meituan.os.printer.sdk;

import android.content.Context;

import mu.meituan.os.printer.IMTPrinter;
import mu.meituan.os.printer.PrinterInfo;
import mu.meituan.os.printer.callback.InitCallback;
import mu.meituan.os.printer.callback.PrintCallback;

public class MTPrinterApi {

    /**
     * Set only by init with a non-null printer. release does not clear it, so calls after release
     * still reach the same printer.
     */
    private IMTPrinter mPrinter;

    /**
     * Private so the holder's instance is the only one.
     */
    private MTPrinterApi() {
    }

    public static MTPrinterApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A null printer is ignored and any earlier printer remains active. Otherwise the earlier
     * printer is released, so its connection is not left behind. The printer is stored before its
     * own init runs, so calls made in between reach it and get its unconnected defaults.
     */
    public void init(Context context, IMTPrinter printer, InitCallback initCallback) {
        if (printer != null) {
            release();
            this.mPrinter = printer;
            printer.init(context, initCallback);
        }
    }

    /**
     * 释放当前打印机实例
     */
    public void release() {
        if (mPrinter != null) {
            mPrinter.release();
        }
    }

    public int print(byte[] bytes, PrintCallback callback) {
        if (mPrinter != null) {
            return mPrinter.print(bytes, callback);
        }
        // Same 404 as an unbound SelfPrinter, so callers see one code when there is no printer.
        return 404;
    }

    public int printOrder(String orderInfo, byte[] bytes, PrintCallback callback) {
        if (mPrinter != null) {
            return mPrinter.printOrder(orderInfo, bytes, callback);
        }
        return 404;
    }

    public boolean isSupported() {
        if (mPrinter != null) {
            return mPrinter.isSupported();
        }
        return false;
    }

    public boolean isConnected() {
        if (mPrinter != null) {
            return mPrinter.isConnected();
        }
        return false;
    }

    public int getConnectionType() {
        if (mPrinter != null) {
            return mPrinter.getConnectionType();
        }
        return -1;
    }

    public int getPaperType() {
        if (mPrinter != null) {
            return mPrinter.getPaperType();
        }
        // Paper type falls back to 0 here, while the other integer getters use -1.
        return 0;
    }

    public int getPrintedLength() {
        if (mPrinter != null) {
            return mPrinter.getPrintedLength();
        }
        return -1;
    }

    public int getCutPaperTimes() {
        if (mPrinter != null) {
            return mPrinter.getCutPaperTimes();
        }
        return -1;
    }

    public String getFirmwareVersion() {
        if (mPrinter != null) {
            return mPrinter.getFirmwareVersion();
        }
        return "";
    }

    public String getHardwareVersion() {
        if (mPrinter != null) {
            return mPrinter.getHardwareVersion();
        }
        return "";
    }

    public String getBrandName() {
        if (mPrinter != null) {
            return mPrinter.getBrandName();
        }
        return "";
    }

    public String getPrinterSerialNo() {
        if (mPrinter != null) {
            return mPrinter.getPrinterSerialNo();
        }
        return "";
    }

    public int getPrinterStatus() {
        if (mPrinter != null) {
            return mPrinter.getPrinterStatus();
        }
        return -10;
    }

    public PrinterInfo getPrinterInfo() {
        if (mPrinter != null) {
            return mPrinter.getPrinterInfo();
        }
        // A fresh empty PrinterInfo, never null.
        return new PrinterInfo();
    }

    /**
     * The JVM initializes this class on first access from getInstance, which gives lazy,
     * thread-safe creation without locking.
     */
    private static final class InstanceHolder {
        static final MTPrinterApi INSTANCE = new MTPrinterApi();
    }
}
