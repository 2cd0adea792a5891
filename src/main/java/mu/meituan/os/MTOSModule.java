/*
 * Exposes printer, cash-box and device-info calls to uni-app JavaScript, forwarding each call to
 * the MTPrinterApi singleton or to MTSDKHelper. initPrinter comes first: it picks an IMTPrinter
 * implementation from the options and passes it, with the module's Context, to MTPrinterApi.init,
 * then reports the connection as a boolean. print and printOrder turn a hex string into bytes and
 * submit it. Through the same JS callback they report the immediate return code and the later
 * PrintCallback outcome, each as a {code, message} object. The uiThread=false getters return
 * printer state to the caller synchronously.
 */
package mu.meituan.os;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.mtsdk.MTSDKHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import mu.meituan.os.printer.IMTPrinter;
import mu.meituan.os.printer.PrinterInfo;
import mu.meituan.os.printer.callback.InitCallback;
import mu.meituan.os.printer.callback.PrintCallback;
import mu.meituan.os.printer.impl.HardwarePrinter;
import mu.meituan.os.printer.impl.SelfPrinter;
import mu.meituan.os.printer.sdk.MTPrinterApi;
import mu.meituan.os.util.HexDump;

public class MTOSModule extends UniModule {
    /**
     * 初始化打印机连接
     */
    @UniJSMethod
    public void initPrinter(JSONObject options, final UniJSCallback callback) {
        // Mode stays 0 when options is null or has no "mode" key. fastjson's getIntValue also
        // yields 0 for a key that is present but null.
        int mode = 0;
        if (options != null && options.containsKey("mode")) {
            mode = options.getIntValue("mode");
        }
        IMTPrinter printer = null;
        // Only 1 selects SelfPrinter. 0 and every other value, for example mode 5, fall through to
        // HardwarePrinter.
        switch (mode) {
            case 1:
                printer = new SelfPrinter();
                break;
            case 0:
            default:
                printer = new HardwarePrinter();
                break;
        }

        // The Context comes from the uni-app instance. The JS callback gets true from onConnected
        // and false from onDisconnected.
        MTPrinterApi.getInstance().init(mUniSDKInstance.getContext(), printer, new InitCallback() {
            @Override
            public void onConnected() {
                // 初始化成功
                callback.invoke(true);
            }

            @Override
            public void onDisconnected() {
                // 初始化失败
                callback.invoke(false);
            }

        });
    }

    /**
     * 释放打印机连接
     */
    @UniJSMethod
    public void release() {
        // Acts on the same singleton that initPrinter set up; no result is reported to JavaScript.
        MTPrinterApi.getInstance().release();
    }

    /**
     * 打印
     */
    @UniJSMethod
    public void print(String printData, final UniJSCallback callback) {
        // A null printData returns code 500 before anything is sent to the printer.
        if (printData == null) {
            JSONObject object = new JSONObject();
            object.put("code", 500);
            object.put("message", "缺少打印参数");
            callback.invoke(object);
        } else {
            // The JS side sends the print data as a string, which HexDump.hexStringToByteArray
            // turns into the byte array the printer receives.
            byte[] messagePrint = HexDump.hexStringToByteArray(printData);
            // Both the synchronous return code and the asynchronous PrintCallback answer the same
            // JS callback. invoke ends a callback, so a return code of 0, whose outcome follows
            // through PrintCallback, keeps it alive for that outcome.
            int result = MTPrinterApi.getInstance().print(messagePrint, new PrintCallback() {
                @Override
                public void onSuccess() {
                    JSONObject object = new JSONObject();
                    object.put("code", 0);
                    object.put("message", "打印成功");
                    callback.invoke(object);
                }

                @Override
                public void onFailure(int code, String msg) {
                    JSONObject object = new JSONObject();
                    object.put("code", code);
                    object.put("message", msg);
                    callback.invoke(object);
                }
            });

            // Maps the immediate return code to a message: 0, 400 and 404 have fixed texts. Any
            // other code, for example 1, keeps its value but gets an empty message.
            JSONObject object = new JSONObject();
            object.put("code", result);
            if (result == 0) {
                object.put("message", "打印成功");
            } else if (result == 400) {
                object.put("message", "打印服务异常");
            } else if (result == 404) {
                object.put("message", "打印服务不存在");
            } else {
                object.put("message", "");
            }
            if (result == 0) {
                callback.invokeAndKeepAlive(object);
            } else {
                callback.invoke(object);
            }
        }
    }

    /**
     * 打印
     */
    @UniJSMethod
    public void printOrder(JSONObject object, final UniJSCallback callback) {
        // Replies in the same {code, message} shape as print; a missing object gives code 500.
        if (object == null) {
            JSONObject resultObj = new JSONObject();
            resultObj.put("code", 500);
            resultObj.put("message", "缺少打印参数");
            callback.invoke(resultObj);
        } else {
            String orderId = object.getString("orderId");
            String printData = object.getString("data");
            // Both orderId and data are required. If either is absent, the order is rejected with
            // 500 and nothing is printed.
            if (orderId == null || printData == null) {
                JSONObject resultObj = new JSONObject();
                resultObj.put("code", 500);
                resultObj.put("message", "缺少打印参数");
                callback.invoke(resultObj);
            } else {
                byte[] messagePrint = HexDump.hexStringToByteArray(printData);
                // orderId goes along with the bytes. Apart from that, submitting and reporting
                // match print, including the callback being answered from both the return code and
                // PrintCallback.
                int result = MTPrinterApi.getInstance().printOrder(orderId, messagePrint, new PrintCallback() {
                    @Override
                    public void onSuccess() {
                        JSONObject object = new JSONObject();
                        object.put("code", 0);
                        object.put("message", "打印成功");
                        callback.invoke(object);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        JSONObject object = new JSONObject();
                        object.put("code", code);
                        object.put("message", msg);
                        callback.invoke(object);
                    }
                });

                JSONObject resultObj = new JSONObject();
                resultObj.put("code", result);
                if (result == 0) {
                    resultObj.put("message", "打印成功");
                } else if (result == 400) {
                    resultObj.put("message", "打印服务异常");
                } else if (result == 404) {
                    resultObj.put("message", "打印服务不存在");
                } else {
                    resultObj.put("message", "");
                }
                if (result == 0) {
                    callback.invokeAndKeepAlive(resultObj);
                } else {
                    callback.invoke(resultObj);
                }
            }
        }
    }

    /**
     * These uiThread=false methods run off the UI thread and hand their value straight back to the
     * JavaScript caller. Each one only reads from the MTPrinterApi singleton.
     */
    @UniJSMethod(uiThread = false)
    public boolean isSupported() {
        return MTPrinterApi.getInstance().isSupported();
    }

    @UniJSMethod(uiThread = false)
    public boolean isConnected() {
        return MTPrinterApi.getInstance().isConnected();
    }

    @UniJSMethod(uiThread = false)
    public int getConnectionType() {
        return MTPrinterApi.getInstance().getConnectionType();
    }

    @UniJSMethod(uiThread = false)
    public int getPaperType() {
        return MTPrinterApi.getInstance().getPaperType();
    }

    @UniJSMethod(uiThread = false)
    public int getPrintedLength() {
        return MTPrinterApi.getInstance().getPrintedLength();
    }

    @UniJSMethod(uiThread = false)
    public int getCutPaperTimes() {
        return MTPrinterApi.getInstance().getCutPaperTimes();
    }

    @UniJSMethod(uiThread = false)
    public String getFirmwareVersion() {
        return MTPrinterApi.getInstance().getFirmwareVersion();
    }

    @UniJSMethod(uiThread = false)
    public String getHardwareVersion() {
        return MTPrinterApi.getInstance().getHardwareVersion();
    }

    @UniJSMethod(uiThread = false)
    public String getBrandName() {
        return MTPrinterApi.getInstance().getBrandName();
    }

    @UniJSMethod(uiThread = false)
    public String getPrinterSerialNo() {
        return MTPrinterApi.getInstance().getPrinterSerialNo();
    }

    @UniJSMethod(uiThread = false)
    public int getPrinterStatus() {
        return MTPrinterApi.getInstance().getPrinterStatus();
    }

    @UniJSMethod(uiThread = false)
    public PrinterInfo getPrinterInfo() {
        return MTPrinterApi.getInstance().getPrinterInfo();
    }

    @UniJSMethod
    public void openCashbox() {
        MTSDKHelper.openCashbox();
    }

    /**
     * duration is passed to MTSDKHelper unchanged, with no range check here.
     */
    @UniJSMethod
    public void setDuration(int duration) {
        MTSDKHelper.setDuration(duration);
    }

}
