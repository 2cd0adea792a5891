/*
 * Stand-in for the cash-box helper of the Meituan SDK (not served by any registry) and the drawer
 * behind it: after Init, openCashbox opens the drawer for the duration last set, shown as a
 * "device cash box: ..." line; before Init nothing opens.
 */
package com.sankuai.mtsdk;

public class MTSDKHelper {
    private static boolean initialised;
    private static int duration = 200;

    public static void Init() {
        initialised = true;
        System.out.println("device cash box: ready");
    }

    public static void setDuration(int newDuration) {
        duration = newDuration;
    }

    public static void openCashbox() {
        System.out.println(initialised ? "device cash box: opened for " + duration + " ms"
                : "device cash box: not initialised, stays shut");
    }
}
