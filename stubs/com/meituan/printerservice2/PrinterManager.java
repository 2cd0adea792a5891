/*
 * Stand-in for the printer service's binder interface (Meituan SDK, not served by any registry),
 * in the shape AIDL generates; StandInPrinterService implements it.
 */
package com.meituan.printerservice2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrinterManager extends IInterface {
    int print(byte[] data, PrintCallback callback) throws RemoteException;

    int printOrder(String orderVoucherNo, byte[] data, PrintCallback callback) throws RemoteException;

    boolean isPrinterExist() throws RemoteException;

    boolean checkPrinterConnection() throws RemoteException;

    int getPrinterType() throws RemoteException;

    int getPaperType() throws RemoteException;

    int getPrintedLength() throws RemoteException;

    int getCutPaperTimes() throws RemoteException;

    String getFirmwareVersion() throws RemoteException;

    String getHardwareVersion() throws RemoteException;

    String getBrandName() throws RemoteException;

    String getPrinterSerialNo() throws RemoteException;

    int getPrinterStatus() throws RemoteException;

    abstract class Stub extends Binder implements PrinterManager {
        private static final String DESCRIPTOR = "com.meituan.printerservice2.PrinterManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here. AIDL-generated asInterface would wrap it
         * in a Proxy instead.
         */
        public static PrinterManager asInterface(IBinder binder) {
            return binder == null ? null : (PrinterManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
