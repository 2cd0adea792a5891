/*
 * Checks M1Module through commands handed to run and the output they print. That output holds the
 * module's return and callback lines together with the "device M1 ..." lines of
 * StandInDeviceService. Most tests call M1Module.init first. The test that skips it expects
 * adding, status, printing and scanning to fail, so the connection made by init is what the other
 * calls depend on. Printing is checked as one job: content added one call at a time must appear in
 * a single printed line that start produces, in order and with defaults filled in. Scanning is
 * checked for its three endings: a presented code, stopScan and a timeout.
 */
package mu.meituan.os.m1;

import com.bradevex.pos.HostCase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class M1ModuleTest extends HostCase {
    // A 1x1 PNG.
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    @Test
    public void initConnectsTheDeviceService() throws Exception {
        // Expects init to answer through a callback rather than a return value, and with true.
        assertShown("callback M1Module.init: true", run("M1Module.init"));
    }

    @Test
    public void openStatusAndClose() throws Exception {
        // Reads the status before open, after open and after close, so each expected block below
        // pairs a device line with the status read right after it.
        String printed = run("M1Module.init", "M1Module.getPrinterStatus", "M1Module.open", "M1Module.getPrinterStatus",
                "M1Module.close", "M1Module.getPrinterStatus");
        assertShown("return M1Module.getPrinterStatus: 1\n", printed);
        assertShown("device M1 printer: open\nreturn M1Module.getPrinterStatus: 0\n", printed);
        assertShown("device M1 printer: closed\nreturn M1Module.getPrinterStatus: 1\n", printed);
    }

    @Test
    public void addedContentIsPrintedOnStart() throws Exception {
        File image = File.createTempFile("logo", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        String printed = run("M1Module.init", "M1Module.open",
                "M1Module.addText {\"content\":\"Total 12.50\",\"fontType\":2,\"fontScale\":3,\"offset\":4}",
                "M1Module.addBarcode {\"content\":\"6901\",\"align\":1,\"height\":80,\"barcodeType\":8,\"hriPosition\":2}",
                "M1Module.addQRCode {\"content\":\"https://pay\",\"offset\":5,\"height\":150}",
                "M1Module.addImage {\"image\":\"" + PNG + "\",\"align\":2}",
                "M1Module.addImage {\"image\":\"" + image + "\",\"imageType\":1,\"offset\":6}",
                "M1Module.addLineFeed 3", "M1Module.start");
        // One printed line lists the whole job in the order it was added. The base64 PNG, with no
        // imageType, arrives decoded as a 1x1 bitmap, and its align 2 selects the aligned image
        // call.
        assertShown("device M1 printer: printed [text 'Total 12.50' offset 4 font 2x3, barcode 6901 align 1 height 80 type 8 hri 2, "
                + "qrcode https://pay offset 5 height 150, image 1x1 align 2, image file " + image + " (3 bytes) offset 6, line feed 3]", printed);
        // start closes the printer once the job is printed, as the closed device line shows.
        assertShown("device M1 printer: closed\n", printed);
        assertShown("callback M1Module.start: {\"code\":0,\"message\":\"打印正常\"}", printed);
    }

    @Test
    public void addMethodsFillDefaultsAndPreferAlignOverOffset() throws Exception {
        // No open is called here, yet start still prints, so adding content and starting need only
        // init.
        String printed = run("M1Module.init", "M1Module.addText {\"content\":\"a\"}", "M1Module.addText {\"content\":\"b\",\"align\":1,\"offset\":9}",
                "M1Module.addBarcode {\"content\":\"1\"}", "M1Module.addBarcode {\"content\":\"2\",\"align\":2,\"offset\":9}",
                "M1Module.addQRCode {\"content\":\"q\"}", "M1Module.addQRCode {\"content\":\"r\",\"align\":0,\"offset\":9}",
                "M1Module.addText {}", "M1Module.addBarcode {\"align\":1}", "M1Module.addQRCode null", "M1Module.addImage {\"image\":\"x\",\"imageType\":4}",
                "M1Module.start");
        // Worked defaults: text "a" gets offset 0 and font 1x1, a barcode gets height 100, type 7
        // and hri 3, and a QR code gets height 200. Where align is given, offset 9 is dropped, and
        // even align 0 counts as given, as "qrcode r align 0" shows.
        assertShown("printed [text 'a' offset 0 font 1x1, text 'b' align 1 font 1x1, barcode 1 offset 0 height 100 type 7 hri 3, "
                + "barcode 2 align 2 height 100 type 7 hri 3, qrcode q offset 0 height 200, qrcode r align 0 height 200]", printed);
        // Each rejected call returns false and adds nothing to the job: text or barcode without
        // content, a null QR argument, and imageType 4.
        assertShown("return M1Module.addText: false\nreturn M1Module.addBarcode: false\nreturn M1Module.addQRCode: false\n"
                + "return M1Module.addImage: false\n", printed);
    }

    @Test
    public void withoutTheDeviceServiceNothingIsAddedOrStarted() throws Exception {
        // No init here, so each call meets a missing device service.
        String printed = run("M1Module.addText {\"content\":\"a\"}", "M1Module.getPrinterStatus", "M1Module.start",
                "M1Module.printImage {\"image\":\"" + PNG + "\"}", "M1Module.startScan {}");
        assertShown("return M1Module.addText: false", printed);
        // Without the device service the status is 107010, neither 0 nor 1.
        assertShown("return M1Module.getPrinterStatus: 107010", printed);
        assertShown("callback M1Module.start: {\"code\":-2,\"message\":\"打印异常\"}", printed);
        assertShown("callback M1Module.printImage: {\"code\":-2,\"message\":\"打印异常\"}", printed);
        assertShown("callback M1Module.startScan: {\"code\":-2,\"message\":\"开启扫码异常\"}", printed);
    }

    @Test
    public void printImagePrintsOneImage() throws Exception {
        String printed = run("M1Module.init", "M1Module.printImage {\"image\":\"" + PNG + "\",\"offset\":3}");
        assertShown("device M1 printer: printed [image 1x1 offset 3]", printed);
        assertShown("callback M1Module.printImage: {\"code\":0,\"message\":\"打印正常\"}", printed);
    }

    @Test
    public void printImageRejectsAMissingImageOrAnUnknownType() throws Exception {
        // A missing image or a null argument gives code -1. A known image with imageType 2, or a
        // string that is not base64, gets past that check but fails with -2.
        String printed = run("M1Module.init", "M1Module.printImage {\"imageType\":0}", "M1Module.printImage null",
                "M1Module.printImage {\"image\":\"" + PNG + "\",\"imageType\":2}", "M1Module.printImage {\"image\":\"not base64!\"}");
        assertShown("callback M1Module.printImage: {\"code\":-1,\"message\":\"缺少必要参数\"}\n"
                + "callback M1Module.printImage: {\"code\":-1,\"message\":\"缺少必要参数\"}\n"
                + "callback M1Module.printImage: {\"code\":-2,\"message\":\"打印异常\"}\n"
                + "callback M1Module.printImage: {\"code\":-2,\"message\":\"打印异常\"}", printed);
        // None of these four calls reaches the printer.
        assertNotShown("device M1 printer: printed", printed);
    }

    @Test
    public void startScanAnswersWithTheCodeACancelOrATimeout() throws Exception {
        String printed = run("M1Module.init", "M1Module.startScan {\"cameraId\":0,\"timeout\":5}", "!scan 6901234567892");
        assertShown("device M1 scanner: scanning with camera 0", printed);
        assertShown("callback M1Module.startScan: {\"code\":1,\"data\":\"6901234567892\",\"message\":\"扫码成功\"}", printed);
        // stopScan cancels the pending scan, which answers with code 0.
        assertShown("callback M1Module.startScan: {\"code\":0,\"message\":\"扫码取消\"}", run("M1Module.startScan {}", "M1Module.stopScan"));
        // With a 1 s timeout, 500 ms is too short for any callback.
        printed = run("M1Module.startScan {\"timeout\":1}", "!wait 500");
        assertNotShown("callback", printed);
        // The waits add up to 1100 ms across the two run calls, passing the 1000 ms timeout, so
        // the timeout callback with code -1 appears in this second output.
        assertShown("callback M1Module.startScan: {\"code\":-1,\"message\":\"扫码超时\"}", run("!wait 600"));
    }
}
