/*
 * Stand-in for the M1 printer's job result callback (Meituan SDK, not served by any registry), in
 * the shape AIDL generates.
 */
package com.meituan.pos.holygrail.sdk.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrintCallback extends IInterface {
    void onFinish(int error) throws RemoteException;

    abstract class Stub extends Binder implements PrintCallback {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.printer.PrintCallback";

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
