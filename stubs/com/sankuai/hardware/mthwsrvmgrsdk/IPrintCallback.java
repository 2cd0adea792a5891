/*
 * Stand-in for the hardware center's print result callback (Meituan SDK, not served by any
 * registry), in the shape AIDL generates.
 */
package com.sankuai.hardware.mthwsrvmgrsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrintCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onFailure(int errorId, String errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements IPrintCallback {
        private static final String DESCRIPTOR = "com.sankuai.hardware.mthwsrvmgrsdk.IPrintCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrintCallback asInterface(IBinder binder) {
            return binder == null ? null : (IPrintCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
