/*
 * Stand-in for the M1 scanner's result callback (Meituan SDK, not served by any registry), in the
 * shape AIDL generates.
 */
package com.meituan.pos.holygrail.sdk.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ScannerCallback extends IInterface {
    void onResult(String result) throws RemoteException;

    void onCancel() throws RemoteException;

    void onError(int error) throws RemoteException;

    void onTimeout() throws RemoteException;

    /**
     * No onTransact here, so unlike an AIDL-generated Stub, calls from another process reach none
     * of these methods.
     */
    abstract class Stub extends Binder implements ScannerCallback {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.scanner.ScannerCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ScannerCallback asInterface(IBinder binder) {
            return binder == null ? null : (ScannerCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
