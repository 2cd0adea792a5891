/*
 * Stand-in for the M1 scanner's binder interface (Meituan SDK, not served by any registry), in the
 * shape AIDL generates; the Bundle carries "cameraId" and "timeout" (seconds).
 */
package com.meituan.pos.holygrail.sdk.scanner;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScanner extends IInterface {
    void startScan(Bundle options, ScannerCallback callback) throws RemoteException;

    void stopScan() throws RemoteException;

    abstract class Stub extends Binder implements IScanner {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.scanner.IScanner";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScanner asInterface(IBinder binder) {
            return binder == null ? null : (IScanner) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
