/*
 * Plain stand-in for the M1 device service and its devices, shown as "device M1 ...: ..." lines.
 * The printer opens and closes (status 0 open, 1 closed), collects the content added to a job and
 * prints it on start, answering onFinish(0). The scanner keeps the callback of startScan and
 * answers it with the code presented to it, onCancel on stopScan, or onTimeout once the timeout
 * (seconds) has passed on the main looper.
 */
package com.meituan.pos.holygrail.sdk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.meituan.pos.holygrail.sdk.printer.IPrinter;
import com.meituan.pos.holygrail.sdk.printer.PrintCallback;
import com.meituan.pos.holygrail.sdk.scanner.IScanner;
import com.meituan.pos.holygrail.sdk.scanner.ScannerCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Printer and Scanner handed out here extend Stubs with no onTransact. Unlike binders of an
 * AIDL-generated service, they take no calls from another process and are reachable only
 * in-process through asInterface.
 */
public class StandInDeviceService extends IDeviceService.Stub {
    public final Printer printer = new Printer();
    public final Scanner scanner = new Scanner();

    @Override
    public IBinder getPrinter() {
        return printer;
    }

    @Override
    public IBinder getScanner() {
        return scanner;
    }

    private static void show(String device, String what) {
        System.out.println("device M1 " + device + ": " + what);
    }

    public static class Printer extends IPrinter.Stub {
        private final List<String> job = new ArrayList<>();
        private boolean opened;

        @Override
        public int getPrinterStatus() {
            return opened ? 0 : 1;
        }

        @Override
        public int open() {
            opened = true;
            show("printer", "open");
            return 0;
        }

        @Override
        public void close() {
            opened = false;
            show("printer", "closed");
        }

        @Override
        public void addText(int offset, int fontType, int fontScale, String content) {
            job.add("text '" + content + "' offset " + offset + " font " + fontType + "x" + fontScale);
        }

        @Override
        public void addAlignedText(int align, int fontType, int fontScale, String content) {
            job.add("text '" + content + "' align " + align + " font " + fontType + "x" + fontScale);
        }

        @Override
        public void addBarcode(int offset, int height, String content, int barcodeType, int hriPosition) {
            job.add("barcode " + content + " offset " + offset + " height " + height + " type " + barcodeType + " hri " + hriPosition);
        }

        @Override
        public void addAlignedBarcode(int align, int height, String content, int barcodeType, int hriPosition) {
            job.add("barcode " + content + " align " + align + " height " + height + " type " + barcodeType + " hri " + hriPosition);
        }

        @Override
        public void addQRCode(int offset, int height, String content) {
            job.add("qrcode " + content + " offset " + offset + " height " + height);
        }

        @Override
        public void addAlignedQRCode(int align, int height, String content) {
            job.add("qrcode " + content + " align " + align + " height " + height);
        }

        @Override
        public void addImage(int offset, Bitmap bitmap) {
            job.add("image " + bitmap.getWidth() + "x" + bitmap.getHeight() + " offset " + offset);
        }

        @Override
        public void addAlignedImage(int align, Bitmap bitmap) {
            job.add("image " + bitmap.getWidth() + "x" + bitmap.getHeight() + " align " + align);
        }

        @Override
        public void addImageFile(int offset, String filePath) {
            job.add("image file " + filePath + " (" + new File(filePath).length() + " bytes) offset " + offset);
        }

        @Override
        public void addLineFeed(int lines) {
            job.add("line feed " + lines);
        }

        @Override
        public void start(PrintCallback callback) throws RemoteException {
            show("printer", "printed " + job);
            job.clear();
            callback.onFinish(0);
        }
    }

    public static class Scanner extends IScanner.Stub {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private ScannerCallback pending;

        @Override
        public void startScan(Bundle options, ScannerCallback callback) {
            pending = callback;
            show("scanner", "scanning with camera " + options.getInt("cameraId"));
            handler.postDelayed(() -> {
                try {
                    take("timed out").onTimeout();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }, options.getInt("timeout") * 1000L);
        }

        @Override
        public void stopScan() throws RemoteException {
            ScannerCallback callback = take("stopped");
            if (callback != null) {
                callback.onCancel();
            }
        }

        /**
         * A code held in front of the camera.
         */
        public void present(String code) throws RemoteException {
            ScannerCallback callback = take("read " + code);
            if (callback != null) {
                callback.onResult(code);
            }
        }

        private ScannerCallback take(String what) {
            show("scanner", what);
            handler.removeCallbacksAndMessages(null);
            ScannerCallback callback = pending;
            pending = null;
            return callback;
        }
    }
}
