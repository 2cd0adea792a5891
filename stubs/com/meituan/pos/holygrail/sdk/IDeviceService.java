/*
 * Stand-in for the M1 device service's binder interface (Meituan SDK, not served by any registry),
 * in the shape AIDL generates; StandInDeviceService implements it.
 */
package com.meituan.pos.holygrail.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceService extends IInterface {
    IBinder getPrinter() throws RemoteException;

    IBinder getScanner() throws RemoteException;

    abstract class Stub extends Binder implements IDeviceService {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.IDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceService asInterface(IBinder binder) {
            return binder == null ? null : (IDeviceService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
