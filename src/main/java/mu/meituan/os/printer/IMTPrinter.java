/*
 * Contract for a printer backend: init it with a callback, query its identity, status and usage
 * figures, print raw byte data with a callback, and release it when done.
 */
package mu.meituan.os.printer;

import android.content.Context;

import mu.meituan.os.printer.callback.InitCallback;
import mu.meituan.os.printer.callback.PrintCallback;

public interface IMTPrinter {
    String getBrandName();

    void init(Context pContext, InitCallback pInitCallback);

    boolean isConnected();

    boolean isSupported();

    int getPaperType();

    String getHardwareVersion();

    String getFirmwareVersion();

    int getCutPaperTimes();

    int getPrintedLength();

    String getPrinterSerialNo();

    int getPrinterStatus();

    int getConnectionType();

    PrinterInfo getPrinterInfo();

    int print(byte[] data, PrintCallback pPrintCallback);

    /**
     * Like print, but also takes an order voucher number alongside the data.
     */
    int printOrder(String orderVoucherNo, byte[] pData, PrintCallback pPrintCallback);

    void release();
}
