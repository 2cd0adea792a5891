/*
 * Stand-in for the printer service's print result callback (Meituan SDK, not served by any
 * registry), in the shape AIDL generates.
 */
package com.meituan.printerservice2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrintCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onFailure(int errorId, String errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements PrintCallback {
        private static final String DESCRIPTOR = "com.meituan.printerservice2.PrintCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PrintCallback asInterface(IBinder binder) {
            return binder == null ? null : (PrintCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
