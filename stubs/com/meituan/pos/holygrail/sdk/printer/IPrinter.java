/*
 * Stand-in for the M1 printer's binder interface (Meituan SDK, not served by any registry), in the
 * shape AIDL generates: content is added first, then start prints the job.
 */
package com.meituan.pos.holygrail.sdk.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinter extends IInterface {
    int getPrinterStatus() throws RemoteException;

    int open() throws RemoteException;

    void close() throws RemoteException;

    void addText(int offset, int fontType, int fontScale, String content) throws RemoteException;

    void addAlignedText(int align, int fontType, int fontScale, String content) throws RemoteException;

    void addBarcode(int offset, int height, String content, int barcodeType, int hriPosition) throws RemoteException;

    void addAlignedBarcode(int align, int height, String content, int barcodeType, int hriPosition) throws RemoteException;

    void addQRCode(int offset, int height, String content) throws RemoteException;

    void addAlignedQRCode(int align, int height, String content) throws RemoteException;

    void addImage(int offset, Bitmap bitmap) throws RemoteException;

    void addAlignedImage(int align, Bitmap bitmap) throws RemoteException;

    void addImageFile(int offset, String filePath) throws RemoteException;

    void addLineFeed(int lines) throws RemoteException;

    void start(PrintCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPrinter {
        private static final String DESCRIPTOR = "com.meituan.pos.holygrail.sdk.printer.IPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a binder from another process, where queryLocalInterface finds nothing.
         * AIDL-generated asInterface wraps such a binder in a Proxy instead.
         */
        public static IPrinter asInterface(IBinder binder) {
            return binder == null ? null : (IPrinter) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
