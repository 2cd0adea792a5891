/*
 * Stand-in for the hardware center of the Meituan SDK (not served by any registry) and the
 * printer behind it: init connects at once and tells its listener; while connected, print goes
 * to a stand-in printer (StandInPrinterService), whose callback, taken as its binder, is answered
 * after print returns, and the getters give that printer's values;
 * before init or after release, print returns 404 and the getters report it unconnected.
 */
package com.sankuai.hardware.mthwsrvmgrsdk;

import android.content.Context;

import com.meituan.printerservice2.StandInPrinterService;

public class MTHardwareCenter {
    private static final MTHardwareCenter INSTANCE = new MTHardwareCenter();

    private StandInPrinterService printer = new StandInPrinterService("hardware printer");
    private boolean connected;

    public interface ConnectionListener {
        void onConnectionChanged(boolean connected);
    }

    public static MTHardwareCenter get() {
        return INSTANCE;
    }

    public void init(Context context, ConnectionListener listener) {
        connected = true;
        System.out.println("device hardware printer: connected");
        listener.onConnectionChanged(true);
    }

    public void release() {
        connected = false;
        System.out.println("device hardware printer: released");
    }

    public int print(byte[] data, IPrintCallback callback) {
        if (!connected) {
            return 404;
        }
        printer.record(null, data);
        IPrintCallback remote = IPrintCallback.Stub.asInterface(callback.asBinder());
        StandInPrinterService.answerLater(() -> remote.onSuccess());
        return 0;
    }

    public boolean isPrinterSupported() {
        return connected;
    }

    public boolean isPrinterConnected() {
        return connected;
    }

    public int getPrinterConnectionType() {
        return connected ? printer.getPrinterType() : -1;
    }

    public int getPrinterPaperType() {
        return connected ? printer.getPaperType() : 0;
    }

    public int getPrintedLength() {
        return connected ? printer.getPrintedLength() : -1;
    }

    public int getPrinterCutPaperTimes() {
        return connected ? printer.getCutPaperTimes() : -1;
    }

    public String getPrinterFirmwareVersion() {
        return connected ? printer.getFirmwareVersion() : "";
    }

    public String getPrinterHardwareVersion() {
        return connected ? printer.getHardwareVersion() : "";
    }

    public String getPrinterBrandName() {
        return connected ? printer.getBrandName() : "";
    }

    public String getPrinterSerialNo() {
        return connected ? printer.getPrinterSerialNo() : "";
    }

    public int getPrinterStatus() {
        return connected ? printer.getPrinterStatus() : -10;
    }
}
