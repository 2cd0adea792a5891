/*
 * Drives the second-screen module through the host and checks the lines it prints. The fixture
 * starts every test with one external display and overlay permission granted. Opening a URL puts a
 * WebView on that display; sending data evaluates a script in it; the page's messages come back as
 * global events. Closing or destroying removes the page. A missing URL or missing permission stops
 * the open before any callback.
 */
package com.android.UniPlugin.lysdkmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.provider.Settings;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.android.UniPlugin.lysdkmodule.databinding.ActivityWebBinding;
import com.bradevex.pos.HostCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplayManager;

public class LySDKModuleTest extends HostCase {

    @Test
    public void sdktestAnswersSuccess() throws Exception {
        assertShown("callback LySDKModule.sdktest: {\"code\":\"success\"}", run("LySDKModule.sdktest {}"));
    }

    @Test
    public void hasMultiScreenTellsWhetherASecondDisplayIsThere() throws Exception {
        assertShown("\"result\":true", run("LySDKModule.hasMultiScreen"));
    }

    @Test
    public void hasMultiScreenIsFalseWithoutASecondDisplay() throws Exception {
        // Removes the one display the host adds, so no presentation display is left.
        ShadowDisplayManager.removeDisplay(1);
        assertShown("\"result\":false", run("LySDKModule.hasMultiScreen"));
    }

    @Test
    public void openSecondScreenShowsThePageOnTheSecondDisplay() throws Exception {
        String printed = run("LySDKModule.openSecondScreen {\"url\":\"/sdcard/pos/index.html\"}", "!screen");
        assertShown("callback LySDKModule.openSecondScreen: {\"code\":\"success\"}", printed);
        assertShown("screen: file:///sdcard/pos/index.html", printed);
        assertShown("I/网页加载完成: file:///sdcard/pos/index.html", printed);
        // Resuming after a successful open does not open the page again.
        assertNotShown("打开网页地址", run("!resume"));
        // A second open replaces the shown URL.
        assertShown("screen: https://example.com/a", run("LySDKModule.openSecondScreen {\"url\":\"https://example.com/a\"}", "!screen"));
    }

    @Test
    public void openSecondScreenWithoutAUrlOnlyToasts() throws Exception {
        // Both a blank URL and a missing URL only toast. Neither reaches the callback or shows a
        // page.
        String printed = run("LySDKModule.openSecondScreen {\"url\":\" \"}", "LySDKModule.openSecondScreen {}", "!screen");
        assertShown("toast 副屏地址填写错误", printed);
        assertNotShown("callback", printed);
        assertShown("screen: nothing shown", printed);
    }

    @Test
    public void openSecondScreenWithoutOverlayPermissionAsksAndOpensOnResume() throws Exception {
        // Without overlay permission the module starts the settings screen for it and shows
        // nothing. Once permission returns, the next resume opens the waiting URL.
        String printed = run("!overlay off", "LySDKModule.openSecondScreen {\"url\":\"http://pos.local/\"}", "!screen");
        assertShown("activity " + Settings.ACTION_MANAGE_OVERLAY_PERMISSION, printed);
        assertNotShown("callback", printed);
        assertShown("screen: nothing shown", printed);
        assertShown("screen: http://pos.local/", run("!overlay on", "!resume", "!screen"));
    }

    @Test
    public void sendDataToSecondScreenHandsThePageTheJson() throws Exception {
        // Sending before a page is open answers code -1.
        assertShown("callback LySDKModule.sendDataToSecondScreen: {\"msg\":\"副屏未打开!\",\"code\":-1}",
                run("LySDKModule.sendDataToSecondScreen {}"));
        String printed = run("LySDKModule.openSecondScreen {\"url\":\"http://pos.local/\"}",
                "LySDKModule.sendDataToSecondScreen {\"name\":\"O'Neil\"}", "!screen");
        assertShown("callback LySDKModule.sendDataToSecondScreen: {\"msg\":\"发送js!\",\"code\":0}", printed);
        // The JSON is passed inside a single-quoted script string, so the apostrophe in O'Neil
        // arrives escaped with a backslash.
        assertShown("script: javascript:ata('{\"name\":\"O\\'Neil\"}')", printed);
    }

    @Test
    public void thePageSendsToTheFirstScreenAsGlobalEvents() throws Exception {
        // One message from the page is fired as two global events, each carrying it under "data".
        String printed = run("LySDKModule.openSecondScreen {\"url\":\"http://pos.local/\"}", "!page paid");
        assertShown("event receiveData: {\"data\":\"paid\"}", printed);
        assertShown("event ata: {\"data\":\"paid\"}", printed);
    }

    @Test
    public void closeSecondScreenAndActivityDestroyRemoveThePage() throws Exception {
        String printed = run("LySDKModule.openSecondScreen {\"url\":\"http://pos.local/\"}",
                "LySDKModule.closeSecondScreen {}", "!screen");
        assertShown("callback LySDKModule.closeSecondScreen: {\"msg\":\"关闭副屏成功!\",\"code\":0}", printed);
        assertShown("screen: nothing shown", printed);
        // Activity destroy removes an open page just as closeSecondScreen does.
        assertShown("screen: nothing shown", run("LySDKModule.openSecondScreen {\"url\":\"http://pos.local/\"}", "!destroy", "!screen"));
    }

    @Test
    public void activityWebBindingBindsTheLayoutsWebView() {
        // Inflating without a parent leaves the root detached.
        ActivityWebBinding binding = ActivityWebBinding.inflate(LayoutInflater.from(host.activity));
        assertSame(binding.webview, binding.getRoot().findViewById(R.id.webview));
        assertSame(binding.getRoot(), ActivityWebBinding.bind(binding.getRoot()).getRoot());
        // Binding a view that lacks the webview ID throws NullPointerException, whose message
        // names the full resource ID.
        NullPointerException missing = assertThrows(NullPointerException.class,
                () -> ActivityWebBinding.bind(new FrameLayout(host.activity)));
        assertEquals("Missing required view with ID: com.bradevex.pos:id/webview", missing.getMessage());
        assertNull(binding.getRoot().getParent());
    }
}
