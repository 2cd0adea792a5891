/*
 * Stand-in for the hardware center's print result callback (Meituan SDK, not served by any
 * registry).
 */
package com.sankuai.hardware.mthwsrvmgrsdk;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPrintCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onFailure(int errorId, String errorMsg) throws RemoteException;
}
