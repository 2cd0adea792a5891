/*
 * Adapts the printer interface onto the MTHardwareCenter singleton, fetching it afresh on every
 * call rather than holding any state of its own. init registers a listener that turns the boolean
 * connection state into the InitCallback pair. print wraps the caller's PrintCallback in the SDK's
 * IPrintCallback, so results are forwarded unchanged. Status getters return the SDK's values
 * directly, and getPrinterInfo gathers them into one PrinterInfo.
 */
package mu.meituan.os.printer.impl;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.sankuai.hardware.mthwsrvmgrsdk.IPrintCallback;
import com.sankuai.hardware.mthwsrvmgrsdk.MTHardwareCenter;

import mu.meituan.os.printer.IMTPrinter;
import mu.meituan.os.printer.PrinterInfo;
import mu.meituan.os.printer.callback.InitCallback;
import mu.meituan.os.printer.callback.PrintCallback;

public class HardwarePrinter implements IMTPrinter {
    @Override
    public void init(Context context, InitCallback initCallback) {
        // Every state the hardware center reports goes to initCallback: true goes to onConnected
        // and false to onDisconnected. initCallback is dereferenced without a null check, so it
        // must be non-null.
        MTHardwareCenter.get().init(context, connectionState -> {
            if (connectionState) {
                initCallback.onConnected();
            } else {
                initCallback.onDisconnected();
            }
        });
    }

    @Override
    public void release() {
        MTHardwareCenter.get().release();
    }

    @Override
    public int print(byte[] bytes, PrintCallback printCallback) {
        // The return value is the hardware center's own code, and the job outcome arrives later
        // through printCallback. printCallback must be non-null, since both relay methods
        // dereference it.
        return MTHardwareCenter.get().print(bytes, new IPrintCallback.Stub() {
            @Override
            public void onSuccess() throws RemoteException {
                printCallback.onSuccess();
            }

            @Override
            public void onFailure(int errorId, String errorMsg) throws RemoteException {
                printCallback.onFailure(errorId,errorMsg);
            }
            @Override
            public IBinder asBinder() {
                return this;
            }
        });
    }

    @Override
    public int printOrder(String orderInfo, byte[] task, PrintCallback callback) {
        // The hardware center takes no order number, so the task is printed as print does.
        return print(task, callback);
    }

    @Override
    public boolean isSupported() {
        return MTHardwareCenter.get().isPrinterSupported();
    }

    @Override
    public boolean isConnected() {
        return MTHardwareCenter.get().isPrinterConnected();
    }

    @Override
    public int getConnectionType() {
        return MTHardwareCenter.get().getPrinterConnectionType();
    }

    @Override
    public int getPaperType() {
        return MTHardwareCenter.get().getPrinterPaperType();
    }

    @Override
    public int getPrintedLength() {
        return MTHardwareCenter.get().getPrintedLength();
    }

    @Override
    public int getCutPaperTimes() {
        return MTHardwareCenter.get().getPrinterCutPaperTimes();
    }

    @Override
    public String getFirmwareVersion() {
        return MTHardwareCenter.get().getPrinterFirmwareVersion();
    }

    @Override
    public String getHardwareVersion() {
        return MTHardwareCenter.get().getPrinterHardwareVersion();
    }

    @Override
    public String getBrandName() {
        return MTHardwareCenter.get().getPrinterBrandName();
    }

    @Override
    public String getPrinterSerialNo() {
        return MTHardwareCenter.get().getPrinterSerialNo();
    }

    @Override
    public int getPrinterStatus() {
        return MTHardwareCenter.get().getPrinterStatus();
    }

    @Override
    public PrinterInfo getPrinterInfo() {
        // Each field is a separate hardware-center query, so the values are read one after another
        // rather than as one snapshot. Connection type fills printerType, isPrinterConnected fills
        // checkPrinterConnection, and isPrinterSupported fills printerExist.
        PrinterInfo printerInfo = new PrinterInfo();
        printerInfo.setBrandName(MTHardwareCenter.get().getPrinterBrandName());
        printerInfo.setFirmwareVersion(MTHardwareCenter.get().getPrinterFirmwareVersion());
        printerInfo.setHardwareVersion(MTHardwareCenter.get().getPrinterHardwareVersion());
        printerInfo.setCutPaperTimes(MTHardwareCenter.get().getPrinterCutPaperTimes());
        printerInfo.setPaperType(MTHardwareCenter.get().getPrinterPaperType());
        printerInfo.setPrintedLength(MTHardwareCenter.get().getPrintedLength());
        printerInfo.setPrinterSerialNo(MTHardwareCenter.get().getPrinterSerialNo());
        printerInfo.setPrinterType(MTHardwareCenter.get().getPrinterConnectionType());
        printerInfo.setCheckPrinterConnection(MTHardwareCenter.get().isPrinterConnected());
        printerInfo.setPrinterExist(MTHardwareCenter.get().isPrinterSupported());
        printerInfo.setPrinterStatus(MTHardwareCenter.get().getPrinterStatus());
        return printerInfo;
    }
}
