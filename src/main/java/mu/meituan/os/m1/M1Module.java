/*
 * Bridges uni-app JavaScript to the printer and scanner through the static M1Printer and M1Scanner
 * helpers, after M1SDK.init connects using the module's Context. Printing takes two steps. The
 * add* methods hand text, barcodes, QR codes, images and line feeds to M1Printer and return
 * whether each was accepted, then start runs the job and reports the outcome through a callback.
 * printImage does both steps for a single image. In every add method "align" wins over "offset",
 * and missing options fall back to defaults. Results reach JavaScript as {code, message} objects,
 * with -2 marking a job that could not be started or added.
 */
package mu.meituan.os.m1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.meituan.pos.holygrail.sdk.printer.PrintCallback;
import com.meituan.pos.holygrail.sdk.scanner.ScannerCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import mu.meituan.os.m1.callback.InitM1Callback;
import mu.meituan.os.m1.printer.M1Printer;
import mu.meituan.os.m1.scanner.M1Scanner;
import mu.meituan.os.m1.sdk.M1SDK;

public class M1Module extends UniModule {
    @UniJSMethod
    public void init(final UniJSCallback callback) {
        // Passes the uni-app Context to M1SDK. The JS callback gets true from onConnected and
        // false from onDisconnected.
        M1SDK.getInstance().init(mUniSDKInstance.getContext(), new InitM1Callback() {
            @Override
            public void onConnected() {
                callback.invoke(true);
            }

            @Override
            public void onDisconnected() {

                callback.invoke(false);
            }
        });
    }

    /**
     * Returns the M1Printer status integer synchronously and as is; its values are not interpreted
     * here.
     */
    @UniJSMethod(uiThread = false)
    public int getPrinterStatus() {
        return M1Printer.getPrinterStatus();
    }

    @UniJSMethod
    public void open() {
        M1Printer.open();
    }

    /**
     * Has no result. start and printImage also call this themselves when a print finishes with
     * error 0, so after a successful job the printer has already been closed.
     */
    @UniJSMethod
    public void close() {
        M1Printer.close();
    }

    @UniJSMethod(uiThread = false)
    public boolean addText(JSONObject options) {
        // Returns false without touching the printer when options is null or lacks "content".
        boolean ret = false;
        if (options != null && options.containsKey("content")) {
            String content = options.getString("content");

            // Font type and font scale both default to 1 when absent.
            int fontType = 1;
            if (options.containsKey("fontType")) {
                fontType = options.getIntValue("fontType");
            }

            int fontScale = 1;
            if (options.containsKey("fontScale")) {
                fontScale = options.getIntValue("fontScale");
            }

            // align takes priority. With {"content":"abc","align":1,"offset":20},
            // addAlignedText(1, 1, 1, "abc") is called and the offset is ignored. Without align,
            // offset defaults to 0.
            if (options.containsKey("align")) {
                int align = options.getIntValue("align");
                ret = M1Printer.addAlignedText(align, fontType, fontScale, content);
            } else {
                int offset = 0;
                if (options.containsKey("offset")) {
                    offset = options.getIntValue("offset");
                }
                ret = M1Printer.addText(offset, fontType, fontScale, content);
            }
        }
        return ret;
    }

    @UniJSMethod(uiThread = false)
    public boolean addBarcode(JSONObject options) {
        // Returns false and adds nothing unless options exists and contains "content".
        boolean ret = false;
        if (options != null) {
            if (options.containsKey("content")) {
                String content = options.getString("content");
                // Defaults when absent are height 100, barcodeType 7 and hriPosition 3. Each value
                // goes to M1Printer unchanged.
                int height = 100;
                if (options.containsKey("height")) {
                    height = options.getIntValue("height");
                }

                int barcodeType = 7;
                if (options.containsKey("barcodeType")) {
                    barcodeType = options.getIntValue("barcodeType");
                }

                int hriPosition = 3;
                if (options.containsKey("hriPosition")) {
                    hriPosition = options.getIntValue("hriPosition");
                }

                // As in addText, a present align selects the aligned call and drops any offset;
                // otherwise offset defaults to 0.
                if (options.containsKey("align")) {
                    int align = options.getIntValue("align");
                    ret = M1Printer.addAlignedBarcode(align, height, content, barcodeType, hriPosition);
                } else {
                    int offset = 0;
                    if (options.containsKey("offset")) {
                        offset = options.getIntValue("offset");
                    }
                    ret = M1Printer.addBarcode(offset, height, content, barcodeType, hriPosition);
                }
            }
        }
        return ret;
    }

    @UniJSMethod(uiThread = false)
    public boolean addQRCode(JSONObject options) {
        boolean ret = false;
        if (options != null) {
            if (options.containsKey("content")) {
                String content = options.getString("content");
                // QR height defaults to 200. Unlike barcodes, there are no type or HRI options.
                int height = 200;
                if (options.containsKey("height")) {
                    height = options.getIntValue("height");
                }
                // Same precedence as the other add methods: align if present, else offset, which
                // defaults to 0.
                if (options.containsKey("align")) {
                    int align = options.getIntValue("align");
                    ret = M1Printer.addAlignedQRCode(align, height, content);
                } else {
                    int offset = 0;
                    if (options.containsKey("offset")) {
                        offset = options.getIntValue("offset");
                    }
                    ret = M1Printer.addQRCode(offset, height, content);
                }
            }
        }
        return ret;
    }

    @UniJSMethod(uiThread = false)
    public boolean addImage(JSONObject options) {
        boolean ret = false;
        // Requires an "image" key. imageType 0 treats the string as Base64 image data and 1 hands
        // it to the file-based M1Printer calls. Any other type leaves ret false.
        if (options != null && options.containsKey("image")) {
            String image = options.getString("image");
            int imageType = 0;
            if (options.containsKey("imageType")) {
                imageType = options.getIntValue("imageType");
            }
            switch (imageType) {
                case 0: {
                    // Uses NO_WRAP decoding. Malformed Base64 adds nothing, so ret stays false.
                    // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and
                    // that null is passed on as the bitmap.
                    byte[] byteArray;
                    try {
                        byteArray = Base64.decode(image, Base64.NO_WRAP);
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    if (options.containsKey("align")) {
                        int align = options.getIntValue("align");
                        ret = M1Printer.addAlignedImage(align, bitmap);
                    } else {
                        int offset = 0;
                        if (options.containsKey("offset")) {
                            offset = options.getIntValue("offset");
                        }
                        ret = M1Printer.addImage(offset, bitmap);
                    }
                }
                break;
                // The string goes unchanged to addAlignedImageFile or addImageFile; no decoding or
                // existence check happens here.
                case 1: {
                    if (options.containsKey("align")) {
                        int align = options.getIntValue("align");
                        ret = M1Printer.addAlignedImageFile(align, image);
                    } else {
                        int offset = 0;
                        if (options.containsKey("offset")) {
                            offset = options.getIntValue("offset");
                        }
                        ret = M1Printer.addImageFile(offset, image);
                    }
                }
                break;
                default:
                    break;
            }
        }
        return ret;
    }

    @UniJSMethod(uiThread = false)
    public boolean addLineFeed(int height) {
        return M1Printer.addLineFeed(height);
    }

    @UniJSMethod
    public void start(final UniJSCallback callback) {
        // onFinish reports the job outcome through the JS callback. Error 0 gives code 0 with
        // "打印正常"; any other error is passed through as the code with "打印错误".
        boolean ret = M1Printer.start(new PrintCallback.Stub() {
            @Override
            public void onFinish(int error) throws RemoteException {
                Log.d("M1Printer", "M1Printer.start.onFinish");
                // Only on success does close run, and it runs before the result is reported. After
                // an error the printer is not closed here.
                if (error == 0) {
                    M1Module.this.close();
                }
                JSONObject object = new JSONObject();
                object.put("code", error);
                object.put("message", (error == 0) ? "打印正常" : "打印错误");
                callback.invoke(object);
            }
        });
        // A false return from start means the job was not started, and the caller gets code -2
        // immediately.
        if (!ret) {
            JSONObject object = new JSONObject();
            object.put("code", -2);
            object.put("message", "打印异常");
            callback.invoke(object);
        }
    }

    @UniJSMethod
    public void printImage(JSONObject options, final UniJSCallback callback) {
        // Adds the image exactly as addImage does, then starts only if that succeeded. Codes are
        // -1 for a missing image and -2 for a failed add, an unknown imageType or a rejected
        // start. Otherwise the onFinish error becomes the code.
        if (options != null && options.containsKey("image")) {
            boolean ret = addImage(options);
            // For example, imageType 2 leaves ret false, so start is skipped and -2 "打印异常" is
            // reported.
            if (ret) {

                // onFinish is handled the same way as in start, including closing the printer only
                // when error is 0.
                boolean result = M1Printer.start(new PrintCallback.Stub() {
                    @Override
                    public void onFinish(int error) throws RemoteException {
                        Log.d("M1Printer", "M1Printer.printImage.onFinish");
                        if (error == 0) {
                            M1Module.this.close();
                        }
                        JSONObject object = new JSONObject();
                        object.put("code", error);
                        object.put("message", (error == 0) ? "打印正常" : "打印错误");
                        callback.invoke(object);
                    }
                });
                if (!result) {
                    JSONObject object = new JSONObject();
                    object.put("code", -2);
                    object.put("message", "打印异常");
                    callback.invoke(object);
                }
            } else {
                JSONObject object = new JSONObject();
                object.put("code", -2);
                object.put("message", "打印异常");
                callback.invoke(object);
            }
        } else {
            JSONObject object = new JSONObject();
            object.put("code", -1);
            object.put("message", "缺少必要参数");
            callback.invoke(object);
        }
    }

    @UniJSMethod
    public void startScan(JSONObject options, final UniJSCallback callback) {
        // cameraId defaults to 1 and timeout to 30 when options is null or lacks the key. Both go
        // to M1Scanner unchanged.
        int cameraId = (options != null && options.containsKey("cameraId")) ?
                options.getIntValue("cameraId") : 1;
        int timeout = (options != null && options.containsKey("timeout")) ?
                options.getIntValue("timeout") : 30;
        // Each scanner outcome maps to a code: 1 with the scanned text in "data", 0 for cancel, -1
        // for timeout, and the scanner's own error number for onError.
        boolean ret = M1Scanner.startScan(cameraId, timeout, new ScannerCallback.Stub() {
            @Override
            public void onResult(String result) throws RemoteException {
                JSONObject object = new JSONObject();
                object.put("code", 1);
                object.put("message", "扫码成功");
                object.put("data", result);
                callback.invoke(object);
            }

            @Override
            public void onCancel() throws RemoteException {
                JSONObject object = new JSONObject();
                object.put("code", 0);
                object.put("message", "扫码取消");
                callback.invoke(object);
            }

            @Override
            public void onError(int error) throws RemoteException {
                JSONObject object = new JSONObject();
                object.put("code", error);
                object.put("message", "扫码异常");
                callback.invoke(object);
            }

            @Override
            public void onTimeout() throws RemoteException {
                JSONObject object = new JSONObject();
                object.put("code", -1);
                object.put("message", "扫码超时");
                callback.invoke(object);
            }
        });
        // A false return means scanning did not start, and code -2 is reported immediately.
        if (!ret) {
            JSONObject object = new JSONObject();
            object.put("code", -2);
            object.put("message", "开启扫码异常");
            callback.invoke(object);
        }
    }

    @UniJSMethod
    public void stopScan() {
        // Stops scanning through M1Scanner; nothing is reported to JavaScript from here.
        M1Scanner.stopScan();
    }
}
