/*
 * Runs each test through the host as the app starts it: singletons back at their start state,
 * the registration read, hooks run, modules created, stand-in devices bound. Output (callbacks,
 * events, logs, device lines) is collected for the assertions.
 */
package com.bradevex.pos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.uniplugin_lysdk_common.utils.PermissionUtils;
import com.android.uniplugin_lysdk_common.utils.WindowManagerUtils;
import com.meituan.printerservice2.StandInPrinterService;
import com.sankuai.hardware.mthwsrvmgrsdk.MTHardwareCenter;
import com.sankuai.mtsdk.MTSDKHelper;

import mu.meituan.os.m1.sdk.M1SDK;
import mu.meituan.os.printer.sdk.MTPrinterApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/**
 * Each test gets a fresh Host started just as the app starts. It records everything printed, so
 * tests can check output per command or across the whole test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostCase {
    /**
     * Collects all output from start onward, including lines printed later by other threads.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private PrintStream console;
    /**
     * JUnit builds a new test instance per test method, so each test has its own Host.
     */
    protected final Host host = new Host();

    @Before
    public void startHost() throws Exception {
        // These static fields keep their values from one test to the next. Each is put back to its
        // starting value before start runs hooks that may fill them again.
        reset(WindowManagerUtils.class, null, "ins", null);
        reset(PermissionUtils.class, null, "PermissionInstance", null);
        reset(MTPrinterApi.class, MTPrinterApi.getInstance(), "mPrinter", null);
        reset(M1SDK.class, M1SDK.getInstance(), "mPrinter", null);
        reset(M1SDK.class, M1SDK.getInstance(), "mScanner", null);
        reset(MTHardwareCenter.class, MTHardwareCenter.get(), "connected", false);
        reset(MTHardwareCenter.class, MTHardwareCenter.get(), "printer", new StandInPrinterService("hardware printer"));
        reset(MTSDKHelper.class, null, "initialised", false);
        console = System.out;
        // Output is captured before start, so lines printed while hooks run are in output().
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        host.start();
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    private static void reset(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets a static field.
        field.set(target, value);
    }

    protected String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * Runs the commands and returns what they printed.
     */
    protected String run(String... commands) throws Exception {
        // The offset makes run return only what these commands printed. Lines that other threads
        // print meanwhile fall into the same slice.
        int from = output().length();
        for (String command : commands) {
            host.command(command);
        }
        return output().substring(from);
    }

    protected void assertShown(String expected, String printed) {
        assertTrue("expected «" + expected + "» in:\n" + printed, printed.contains(expected));
    }

    protected void assertNotShown(String unexpected, String printed) {
        assertFalse("unexpected «" + unexpected + "» in:\n" + printed, printed.contains(unexpected));
    }

    /**
     * Waits for a line that another thread (Netty) prints.
     */
    protected void await(String expected) throws InterruptedException {
        // Polls 100 times at 50 ms intervals, about 5 seconds, before failing with everything
        // printed so far.
        for (int i = 0; i < 100; i++) {
            if (output().contains(expected)) {
                return;
            }
            Thread.sleep(50);
        }
        fail("expected «" + expected + "» in:\n" + output());
    }

    protected static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed before the number is
        // returned, so the port is free but not reserved.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
