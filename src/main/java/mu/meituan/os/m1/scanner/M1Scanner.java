/*
 * Static helpers that start and stop a scan on the scanner held by M1SDK, reporting any failure as
 * false instead of throwing.
 */
package mu.meituan.os.m1.scanner;

import android.os.Bundle;
import android.os.RemoteException;

import com.meituan.pos.holygrail.sdk.scanner.ScannerCallback;

import mu.meituan.os.m1.sdk.M1NotFoundException;
import mu.meituan.os.m1.sdk.M1SDK;

public class M1Scanner {

    /**
     * Packs cameraId and timeout into a Bundle under the keys "cameraId" and "timeout", then
     * delegates to the Bundle overload so both entry points reach the scanner the same way.
     */
    public static boolean startScan(int cameraId, int timeout, ScannerCallback scannerCallback) {
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", cameraId);
        bundle.putInt("timeout",timeout);

        return startScan(bundle, scannerCallback);
    }

    public static boolean startScan(Bundle bundle, ScannerCallback scannerCallback) {
        try {
            M1SDK.getInstance().getScanner().startScan(bundle,scannerCallback);
            return true;
        } catch (RemoteException | M1NotFoundException e) {
            e.fillInStackTrace();
            return false;
        }

    }

    public static boolean stopScan() {
        try {
            M1SDK.getInstance().getScanner().stopScan();
            return true;
        } catch (RemoteException | M1NotFoundException e) {
            e.fillInStackTrace();
            return false;
        }
    }

}
