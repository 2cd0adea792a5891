/*
 * Static facade over the printer held by the M1SDK singleton, turning checked failures into plain
 * return values. Each method fetches the printer through M1SDK.getInstance().getPrinter(), which
 * throws M1NotFoundException until init has bound the device service, then forwards its arguments
 * unchanged to the remote IPrinter. Status and open calls return an int code, content calls and
 * start return a boolean, and close returns nothing. Callers therefore need M1SDK.init to have
 * reported onConnected before any call here can reach the printer.
 */
package mu.meituan.os.m1.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.meituan.pos.holygrail.sdk.printer.PrintCallback;

import mu.meituan.os.m1.sdk.M1NotFoundException;
import mu.meituan.os.m1.sdk.M1SDK;

public class M1Printer {

    /**
     * 获取打印机状态
     */
    public static int getPrinterStatus() {
        // On success the remote status is passed through unchanged, and the two fixed codes below
        // stand in for the failure cases so the caller always gets an int.
        try {
            return M1SDK.getInstance().getPrinter().getPrinterStatus();
        } catch (M1NotFoundException e) {
            // fillInStackTrace only records the trace on the exception object, and nothing is
            // logged or rethrown here.
            e.fillInStackTrace();
            // Returned when no printer has been obtained yet, for example when this is called
            // before init has connected.
            return 107010;
        } catch (RemoteException e) {
            e.fillInStackTrace();
            // Returned when the binder call to the printer service throws RemoteException.
            return 107008;
        }
    }

    public static int open() {
        try {
            // Returns the printer's own result code, and failures map to the same two fixed codes
            // as getPrinterStatus.
            return M1SDK.getInstance().getPrinter().open();
        } catch (M1NotFoundException e) {
            e.fillInStackTrace();
            return 107010;
        } catch (RemoteException e) {
            e.fillInStackTrace();
            return 107008;
        }
    }

    /**
     * Both failure kinds are swallowed, so callers cannot tell whether the remote close actually
     * ran.
     */
    public static void close() {
        try {
            M1SDK.getInstance().getPrinter().close();
        } catch (M1NotFoundException e) {
            e.fillInStackTrace();
        } catch (RemoteException e) {
            e.fillInStackTrace();
        }
    }

    /**
     * true only means the remote addText call returned without throwing. It does not mean the
     * content was valid or printed, and false covers both an unbound printer and a binder failure.
     * The other add methods below follow the same rule.
     */
    public static boolean addText(int verticalAlignment, int horizontalOffset, int fontSize, String content) {
        try {
            M1SDK.getInstance().getPrinter().addText(verticalAlignment, horizontalOffset, fontSize, content);
            return true;
        } catch (M1NotFoundException e) {
            e.fillInStackTrace();
            return false;
        } catch (RemoteException e) {
            e.fillInStackTrace();
            return false;
        }
    }

    public static boolean addAlignedText(int align, int fontSize, int fontFakeEnlarge, String text) {
        try {
            M1SDK.getInstance().getPrinter().addAlignedText(align, fontSize, fontFakeEnlarge, text);
            return true;
        } catch (M1NotFoundException e) {
            e.fillInStackTrace();
            return false;
        } catch (RemoteException e) {
            e.fillInStackTrace();
            return false;
        }
    }

    public static boolean addBarcode(int verticalAlignment, int horizontalOffset, String content, int codeWidth, int codeHeight) {
        try {
            M1SDK.getInstance().getPrinter().addBarcode(verticalAlignment, horizontalOffset, content, codeWidth, codeHeight);
            return true;
        } catch (M1NotFoundException e) {
            e.fillInStackTrace();
            return false;
        } catch (RemoteException e) {
            e.fillInStackTrace();
            return false;
        }
    }

    /**
     * barcodeType is forwarded as given, and no value is checked on this side.
     */
    public static boolean addAlignedBarcode(int align, int barcodeType, String barcode, int barcodeWidth, int barcodeHeight) {
        try {
            M1SDK.getInstance().getPrinter().addAlignedBarcode(align, barcodeType, barcode, barcodeWidth, barcodeHeight);
            return true;
        } catch (M1NotFoundException e) {
            e.fillInStackTrace();
            return false;
        } catch (RemoteException e) {
            e.fillInStackTrace();
            return false;
        }
    }

    public static boolean addQRCode(int verticalAlignment, int horizontalOffset, String qrCode) {
        try {
            M1SDK.getInstance().getPrinter().addQRCode(verticalAlignment, horizontalOffset, qrCode);
            return true;
        } catch (M1NotFoundException e) {
            e.fillInStackTrace();
            return false;
        } catch (RemoteException e) {
            e.fillInStackTrace();
            return false;
        }
    }

    public static boolean addAlignedQRCode(int align, int width, String qr_text) {
        try {
            M1SDK.getInstance().getPrinter().addAlignedQRCode(align, width, qr_text);
            return true;
        } catch (M1NotFoundException e) {
            e.fillInStackTrace();
            return false;
        } catch (RemoteException e) {
            e.fillInStackTrace();
            return false;
        }
    }

    /**
     * The Bitmap is handed to the binder call as is, so its size and config are left for the
     * remote side to handle.
     */
    public static boolean addImage(int verticalAlignment, Bitmap bitmap) {
        try {
            M1SDK.getInstance().getPrinter().addImage(verticalAlignment, bitmap);
            return true;
        } catch (M1NotFoundException e) {
            e.fillInStackTrace();
            return false;
        } catch (RemoteException e) {
            e.fillInStackTrace();
            return false;
        }
    }

    public static boolean addAlignedImage(int align, Bitmap bitmap) {
        try {
            M1SDK.getInstance().getPrinter().addAlignedImage(align, bitmap);
            return true;
        } catch (M1NotFoundException e) {
            e.fillInStackTrace();
            return false;
        } catch (RemoteException e) {
            e.fillInStackTrace();
            return false;
        }
    }

    public static boolean addImageFile(int align, String filePath) {
        try {
            M1SDK.getInstance().getPrinter().addImageFile(align, filePath);
            return true;
        } catch (M1NotFoundException e) {
            e.fillInStackTrace();
            return false;
        } catch (RemoteException e) {
            e.fillInStackTrace();
            return false;
        }
    }

    public static boolean addAlignedImageFile(int align, String filePath) {
        try {
            M1SDK.getInstance().getPrinter().addImageFile(align, filePath);
            return true;
        } catch (M1NotFoundException e) {
            e.fillInStackTrace();
            return false;
        } catch (RemoteException e) {
            e.fillInStackTrace();
            return false;
        }
    }

    /**
     * lineNum is forwarded as is, with no range check on this side.
     */
    public static boolean addLineFeed(int lineNum) {
        try {
            M1SDK.getInstance().getPrinter().addLineFeed(lineNum);
            return true;
        } catch (M1NotFoundException e) {
            e.fillInStackTrace();
            return false;
        } catch (RemoteException e) {
            e.fillInStackTrace();
            return false;
        }
    }

    /**
     * printCallback is passed to the remote printer untouched, and true only means start returned
     * without throwing.
     */
    public static boolean start(PrintCallback printCallback) {
        try {
            M1SDK.getInstance().getPrinter().start(printCallback);
            return true;
        } catch (M1NotFoundException e) {
            e.fillInStackTrace();
            return false;
        } catch (RemoteException e) {
            e.fillInStackTrace();
            return false;
        }
    }


}
