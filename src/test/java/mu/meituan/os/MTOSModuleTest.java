package mu.meituan.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;

import com.bradevex.pos.HostCase;

import mu.meituan.os.printer.IMTPrinter;
import mu.meituan.os.printer.impl.SelfPrinter;
import mu.meituan.os.printer.sdk.MTPrinterApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Proxy;
import java.util.regex.Pattern;

public class MTOSModuleTest extends HostCase {
    private static final String PRINTED = "{\"code\":0,\"message\":\"打印成功\"}";

    /**
     * The return code keeps the callback alive, and the printer's later outcome still reaches it.
     */
    private static String answered(String method) {
        // Both answers must appear on adjacent lines: the keep-alive answer, then the final one.
        return "callback MTOSModule." + method + " keepAlive: " + PRINTED + "\ncallback MTOSModule." + method + ": " + PRINTED;
    }

    @Test
    public void appStartRunsBothHooks() throws Exception {
        // This line is printed while the hook runs during start, so it is looked for in the whole
        // output.
        assertShown("D/console: AppProxy onCreate", output());
        // Without setDuration the cash box opens for 200 ms.
        assertShown("device cash box: opened for 200 ms", run("MTOSModule.openCashbox"));
    }

    @Test
    public void initPrinterConnectsInBothModes() throws Exception {
        assertShown("callback MTOSModule.initPrinter: true", run("MTOSModule.initPrinter {\"mode\":0}"));
        assertShown("callback MTOSModule.initPrinter: true", run("MTOSModule.initPrinter {\"mode\":1}"));
        // A repeated mode 1 init leaves exactly one bound service connection.
        run("MTOSModule.initPrinter {\"mode\":1}");
        assertEquals(1, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void printSendsTheHexBytesToThePrinter() throws Exception {
        // print takes a single JSON string. "1b40" reaches the printer as the bytes 1B 40.
        String printed = run("MTOSModule.initPrinter {}", "MTOSModule.print \"1b40\"");
        assertShown("device hardware printer: printed 1B40", printed);
        assertShown(answered("print"), printed);
        printed = run("MTOSModule.initPrinter {\"mode\":1}", "MTOSModule.print \"1B401d5600\"");
        assertShown("device service printer: printed 1B401D5600", printed);
        assertShown(answered("print"), printed);
    }

    @Test
    public void printOrderPrintsWithItsOrderNumber() throws Exception {
        String printed = run("MTOSModule.initPrinter {\"mode\":1}", "MTOSModule.printOrder {\"orderId\":\"A7\",\"data\":\"0a\"}");
        assertShown("device service printer: printed 0A for order A7", printed);
        assertShown(answered("printOrder"), printed);
        printed = run("MTOSModule.initPrinter {\"mode\":0}", "MTOSModule.printOrder {\"orderId\":\"A8\",\"data\":\"0a\"}");
        // In mode 0 the printed line carries no order number.
        assertShown("device hardware printer: printed 0A", printed);
        assertShown(answered("printOrder"), printed);
    }

    @Test
    public void missingPrintArgumentsGive500() throws Exception {
        String missing = "{\"code\":500,\"message\":\"缺少打印参数\"}";
        // Four calls each lack an argument. Splitting with limit -1 keeps trailing empty pieces,
        // so the count of pieces minus one is the number of occurrences; four occurrences give
        // five pieces.
        String printed = run("MTOSModule.initPrinter {}", "MTOSModule.print null", "MTOSModule.printOrder null",
                "MTOSModule.printOrder {\"data\":\"0a\"}", "MTOSModule.printOrder {\"orderId\":\"A9\"}");
        assertEquals(4, printed.split(Pattern.quote(missing), -1).length - 1);
        assertNotShown("printed", printed);
    }

    @Test
    public void printWithoutAPrinterGives404() throws Exception {
        String absent = "{\"code\":404,\"message\":\"打印服务不存在\"}";
        // Without initPrinter no printer is connected, so both calls answer 404.
        assertShown("callback MTOSModule.print: " + absent, run("MTOSModule.print \"0a\""));
        assertShown("callback MTOSModule.printOrder: " + absent, run("MTOSModule.printOrder {\"orderId\":\"A1\",\"data\":\"0a\"}"));
    }

    @Test
    public void otherPrinterCodesKeepTheirValue() throws Exception {
        // A printer's own code is passed through: 400 comes with its message, and an unknown code
        // such as 7 comes with an empty message.
        MTPrinterApi.getInstance().init(host.activity, printerAnswering(400), null);
        assertShown("{\"code\":400,\"message\":\"打印服务异常\"}", run("MTOSModule.print \"0a\""));
        MTPrinterApi.getInstance().init(host.activity, printerAnswering(7), null);
        assertShown("{\"code\":7,\"message\":\"\"}", run("MTOSModule.printOrder {\"orderId\":\"A1\",\"data\":\"0a\"}"));
    }

    private static IMTPrinter printerAnswering(int code) {
        // The proxy answers every method whose name starts with "print" with the given code, and
        // every other method with null.
        return (IMTPrinter) Proxy.newProxyInstance(IMTPrinter.class.getClassLoader(), new Class<?>[]{IMTPrinter.class},
                (proxy, method, args) -> method.getName().startsWith("print") ? code : null);
    }

    @Test
    public void unknownModesUseTheHardwareCenter() throws Exception {
        assertShown("device hardware printer: printed 0A", run("MTOSModule.initPrinter {\"mode\":5}", "MTOSModule.print \"0a\""));
    }

    @Test
    public void gettersGiveTheConnectedPrintersValuesInBothModes() throws Exception {
        for (String mode : new String[]{"0", "1"}) {
            // After printing the 3 bytes 1D 56 00, the printer reports a length of 3 and one cut.
            // Serial numbers are "SN-" followed by the printer's name with a dash.
            String printed = run("MTOSModule.initPrinter {\"mode\":" + mode + "}", "MTOSModule.print \"1d5600\"",
                    "MTOSModule.isConnected", "MTOSModule.getPrintedLength", "MTOSModule.getCutPaperTimes",
                    "MTOSModule.getPrinterSerialNo", "MTOSModule.getPrinterInfo");
            String printer = mode.equals("0") ? "hardware-printer" : "service-printer";
            assertShown("return MTOSModule.isConnected: true", printed);
            assertShown("return MTOSModule.getPrintedLength: 3", printed);
            assertShown("return MTOSModule.getCutPaperTimes: 1", printed);
            assertShown("return MTOSModule.getPrinterSerialNo: \"SN-" + printer + "\"", printed);
            assertShown("\"printerSerialNo\":\"SN-" + printer + "\"", printed);
            assertShown("\"printerStatus\":0", printed);
        }
    }

    @Test
    public void releaseDisconnectsInBothModes() throws Exception {
        for (String mode : new String[]{"0", "1"}) {
            // After release, print answers 404, isConnected is false and the status is -10.
            String printed = run("MTOSModule.initPrinter {\"mode\":" + mode + "}", "MTOSModule.release",
                    "MTOSModule.print \"0a\"", "MTOSModule.isConnected", "MTOSModule.getPrinterStatus");
            assertShown("callback MTOSModule.print: {\"code\":404", printed);
            assertShown("return MTOSModule.isConnected: false", printed);
            assertShown("return MTOSModule.getPrinterStatus: -10", printed);
        }
    }

    @Test
    public void selfPrinterAnswers404UntilTheServiceIsBound() {
        SelfPrinter printer = new SelfPrinter();
        // The service connection is only delivered when the main looper runs, so until then print
        // answers 404, the printed length is -1 and the brand is empty.
        printer.init(host.activity, null);
        assertEquals(404, printer.print(new byte[]{10}, null));
        assertEquals(-1, printer.getPrintedLength());
        assertEquals("", printer.getBrandName());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stand-in service printer", printer.getBrandName());
        printer.release();
        assertFalse(printer.isConnected());
        // A second release must not throw.
        printer.release();
    }

    @Test
    public void openCashboxOpensForTheDurationSet() throws Exception {
        // setDuration takes a bare number, which sets the opening time used by openCashbox.
        assertShown("device cash box: opened for 900 ms", run("MTOSModule.setDuration 900", "MTOSModule.openCashbox"));
    }
}
