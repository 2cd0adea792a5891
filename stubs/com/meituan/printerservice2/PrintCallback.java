/*
 * Stand-in for the printer service's print result callback (Meituan SDK, not served by any
 * registry).
 */
package com.meituan.printerservice2;

import android.os.IInterface;
import android.os.RemoteException;

public interface PrintCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onFailure(int errorId, String errorMsg) throws RemoteException;
}
