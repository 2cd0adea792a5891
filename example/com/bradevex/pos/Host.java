/*
 * The start: a short host that does the uni-app runtime's part (not served by any registry) under
 * Robolectric. It reads the plugin registration, runs each hook's onCreate, creates each module and
 * hands it the uni-app instance, then reads commands from standard input until EOF or !quit:
 *   <Module>.<method> <arg>...   each arg one JSON value; a UniJSCallback parameter is supplied
 *   !wait <ms>, !resume, !destroy, !overlay on|off, !screen, !page <text>, !scan <code>
 * It plays the system's side too: overlay permission, a secondary presentation display, web pages
 * that load, and the stand-in printer service and M1 device service bound for their intents.
 */
package com.bradevex.pos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.android.UniPlugin.lysdkmodule.R;
import com.android.UniPlugin.lysdkmodule.jsbridge.JavaScriptInterface;
import com.meituan.pos.holygrail.sdk.StandInDeviceService;
import com.meituan.printerservice2.StandInPrinterService;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Runs under the Robolectric test runner so the Android framework calls below reach shadows
 * instead of a device. main starts the single test, session, through JUnitCore. HostCase builds
 * its own Host and calls start and command directly.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    /**
     * Modules keyed by the registration's "name", kept in registration order. !resume and !destroy
     * reach them in that order. A later entry with the same name replaces the earlier one.
     */
    private final Map<String, UniModule> modules = new LinkedHashMap<>();
    /**
     * Held as a field because !scan reaches its scanner. start binds this same object to the
     * device intent.
     */
    private final StandInDeviceService deviceService = new StandInDeviceService();
    /**
     * Null until start runs. The SDK instance's getContext returns it, and tests inflate views
     * against it.
     */
    public Activity activity;
    /**
     * The URL idle last reported as finished, so each new load of the second screen's page is
     * finished exactly once.
     */
    private String loadedUrl;
    /**
     * How many of the application's shown toasts have already been printed. idle prints only the
     * entries past this count.
     */
    private int toastsShown;

    public static void main(String[] args) {
        // An autoflushing UTF-8 stream, so each println, including non-ASCII text, reaches a pipe
        // at once.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        // The exit status is 0 only if session passed. Errors inside single commands are caught
        // and printed, so only start or reading input can fail it.
        System.exit(JUnitCore.runClasses(Host.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        // The runtime must be started before any command, because command and call use the
        // activity and the module map that start fills.
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reading stops at EOF or at a line that trims to !quit. Every other line is trimmed
        // before it is run.
        for (String line = in.readLine(); line != null && !line.trim().equals("!quit"); line = in.readLine()) {
            try {
                command(line.trim());
            } catch (Exception e) {
                // A failing command prints one error line and the loop goes on with the next line.
                System.out.println("error " + line.trim() + ": " + e);
            }
        }
    }

    public void start() throws Exception {
        // Android log calls are printed to standard output, which is how log lines such as "I/…"
        // and "D/console" appear among the command output.
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        // Overlay permission starts granted; !overlay off withdraws it.
        ShadowSettings.setCanDrawOverlays(true);
        // With this off, unbinding a service does not also deliver onServiceDisconnected to the
        // connection.
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        // The one secondary display the session has, added as external. LySDKModuleTest removes it
        // as display id 1.
        ShadowDisplayManager.addDisplay("w1280dp-h800dp", Display.TYPE_EXTERNAL);
        // Both binders are registered before hooks and modules are created, so a bind made in
        // onCreate or in a constructor already finds its service.
        bindService(application, "com.meituan.printerservice2", "com.meituan.printerservice2.PRINTER",
                new StandInPrinterService("service printer"));
        bindService(application, "com.centerm.mtsdk", "meituan_pos_device_service", deviceService);
        // setup takes the activity through create, start and resume before modules receive the
        // instance.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AbsSDKInstance instance = new AbsSDKInstance() {
            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                // Global events are printed as "event <name>: <params as JSON>".
                System.out.println("event " + eventName + ": " + JSON.toJSONString(params));
            }
        };

        JSONObject registration;
        // The plugin registration is read from the application's assets; the stream is closed
        // after parsing.
        try (InputStream json = application.getAssets().open("dcloud_uniplugins.json")) {
            registration = JSON.parseObject(new String(json.readAllBytes(), StandardCharsets.UTF_8));
        }
        // For each nativePlugins entry, its hooksClass, if present, is built and its onCreate runs
        // with the application before that entry's modules are created. Each item in "plugins" is
        // built by class name, given the instance and stored under its name.
        for (Object item : registration.getJSONArray("nativePlugins")) {
            JSONObject plugin = (JSONObject) item;
            if (plugin.containsKey("hooksClass")) {
                ((UniAppHookProxy) create(plugin.getString("hooksClass"))).onCreate(application);
            }
            for (Object entry : plugin.getJSONArray("plugins")) {
                UniModule module = (UniModule) create(((JSONObject) entry).getString("class"));
                module.mUniSDKInstance = instance;
                modules.put(((JSONObject) entry).getString("name"), module);
            }
        }
        // Runs work that the hooks and constructors posted, and prints any toasts or activity
        // starts they caused.
        idle();
    }

    public void command(String line) throws Exception {
        // Only the first space splits. "MTOSModule.print \"1b40\"" gives the target
        // "MTOSModule.print" and the argument text "\"1b40\"".
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "":
                // An empty line returns before idle, so nothing is run or printed.
                return;
            case "!wait":
                // A value that is not a number throws here, and session reports it.
                Duration wait = Duration.ofMillis(Long.parseLong(rest));
                // The real sleep gives other threads time to work, and idleFor then advances the
                // main looper's clock by the same amount so delayed posts that have come due run.
                Thread.sleep(wait.toMillis());
                shadowOf(Looper.getMainLooper()).idleFor(wait);
                break;
            case "!resume":
                modules.values().forEach(UniModule::onActivityResume);
                break;
            case "!destroy":
                modules.values().forEach(UniModule::onActivityDestroy);
                break;
            case "!overlay":
                // Any value other than "on" turns the permission off.
                ShadowSettings.setCanDrawOverlays(rest.equals("on"));
                break;
            case "!screen":
                WebView shown = secondScreenWebView();
                System.out.println(shown == null ? "screen: nothing shown" : "screen: " + shadowOf(shown).getLastLoadedUrl()
                        + " script: " + shadowOf(shown).getLastEvaluatedJavascript());
                break;
            case "!page":
                ((JavaScriptInterface) shadowOf(secondScreenWebView()).getJavascriptInterface("lyjsdk")).sendToFirstScreen(rest);
                break;
            case "!scan":
                deviceService.scanner.present(rest);
                break;
            default:
                // Any other first word is taken as Module.method.
                call(words[0], rest);
        }
        // Runs after every non-empty command, so work the command posted and its toasts, page
        // loads and activity starts are printed before the next command.
        idle();
    }

    private void call(String target, String rest) throws Exception {
        // Splits at the first dot: "LySDKModule.sdktest" gives module "LySDKModule" and method
        // "sdktest". A target without a dot looks for the name "", which never matches a method.
        String[] names = target.split("\\.", 2);
        UniModule module = modules.get(names[0]);
        Method method = null;
        // An unknown module yields no candidates. Only public methods that carry UniJSMethod
        // qualify. Among same-named matches, the last one in getMethods order wins.
        for (Method candidate : module == null ? new Method[0] : module.getClass().getMethods()) {
            if (candidate.getName().equals(names.length > 1 ? names[1] : "")
                    && candidate.isAnnotationPresent(UniJSMethod.class)) {
                method = candidate;
            }
        }
        if (method == null) {
            System.out.println("error " + target + ": no such module method");
            return;
        }
        List<Object> values = parseArguments(rest);
        Class<?>[] types = method.getParameterTypes();
        Object[] arguments = new Object[types.length];
        // Each UniJSCallback parameter gets a fresh callback. Every other parameter takes the next
        // JSON value, cast to its type. For print(String, UniJSCallback) with the text "\"1b40\"",
        // the arguments become "1b40" and a callback. Missing values are cast from null, and
        // surplus values are ignored.
        for (int i = 0, next = 0; i < types.length; i++) {
            arguments[i] = types[i] == UniJSCallback.class ? callback(target)
                    : TypeUtils.cast(next < values.size() ? values.get(next++) : null, types[i], ParserConfig.getGlobalInstance());
        }
        try {
            Object result = method.invoke(module, arguments);
            // Only non-void methods print a return line; void methods answer through their
            // callbacks or not at all.
            if (method.getReturnType() != void.class) {
                System.out.println("return " + target + ": " + JSON.toJSONString(result));
            }
        } catch (InvocationTargetException e) {
            // An exception thrown inside the module is reported by its cause. An argument mismatch
            // from invoke is reported by its message. Other reflection errors reach command's
            // caller.
            System.out.println("error " + target + ": " + e.getCause());
        } catch (IllegalArgumentException e) {
            System.out.println("error " + target + ": " + e.getMessage());
        }
    }

    /**
     * As in the runtime, invoke is a callback's last answer: what is sent to it after that is lost.
     */
    private static UniJSCallback callback(String target) {
        // Each call gets its own callback, and the printed lines name the target, so output can be
        // matched to the call.
        return new UniJSCallback() {
            // Volatile because modules may answer from their own threads as well as the main
            // thread.
            private volatile boolean done;

            @Override
            public void invoke(Object data) {
                if (!done) {
                    done = true;
                    System.out.println("callback " + target + ": " + JSON.toJSONString(data));
                }
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // Keep-alive answers are printed until the first invoke and never end the callback
                // themselves.
                if (!done) {
                    System.out.println("callback " + target + " keepAlive: " + JSON.toJSONString(data));
                }
            }
        };
    }

    /**
     * Splits the text into JSON values at the spaces that stand outside strings, objects and arrays.
     */
    private static List<Object> parseArguments(String text) {
        // Parsing "{\"a\":\"x y\"} 5 \"q\"" gives a map, the number 5 and the string "q". The
        // space inside the quoted string neither splits nor ends the object. Empty text gives an
        // empty list.
        List<Object> values = new ArrayList<>();
        int depth = 0;
        int start = -1;
        boolean quoted = false;
        // The extra pass past the end reads as a space, so the last value is parsed.
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ' ';
            if (quoted) {
                if (c == '\\') {
                    // Skips the escaped character, so \" inside a string does not end it.
                    i++;
                } else if (c == '"') {
                    quoted = false;
                }
            } else if (Character.isWhitespace(c)) {
                if (depth == 0 && start >= 0) {
                    // A value is taken only at depth 0. While brackets are open, whitespace
                    // belongs to the value.
                    values.add(JSON.parse(text.substring(start, i)));
                    start = -1;
                }
            } else {
                start = start < 0 ? i : start;
                // Every non-space character outside a string resets the quote state, and a '"'
                // opens a string.
                quoted = c == '"';
                depth += c == '{' || c == '[' ? 1 : c == '}' || c == ']' ? -1 : 0;
            }
        }
        return values;
    }

    /**
     * Runs the work posted to the main looper, finishes loading the page the second screen was given
     * (as a device's WebView tells its client) and shows the toasts and activities the code started.
     */
    private void idle() {
        // The first idle runs work the command posted, which may have added or reloaded the second
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = secondScreenWebView();
        // The shadow WebView does not finish loads itself, so each newly loaded URL is finished
        // once here. The second idle runs what the client posted in response.
        if (web != null && !Objects.equals(shadowOf(web).getLastLoadedUrl(), loadedUrl)) {
            loadedUrl = shadowOf(web).getLastLoadedUrl();
            shadowOf(web).getWebViewClient().onPageFinished(web, loadedUrl);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            // The toast's text is read from the shadow's "text" field, since a Toast offers no
            // getter for it.
            System.out.println("toast " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
        }
        // Drains every activity start recorded since the last call and prints each one's action.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
                started = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("activity " + started.getAction());
        }
    }

    /**
     * Finds the WebView that modules place on the secondary display. It returns null when there is
     * no presentation display or when no view recorded by that display's window manager contains
     * R.id.webview.
     */
    private WebView secondScreenWebView() {
        Display[] displays = activity.getSystemService(DisplayManager.class)
                .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays.length == 0) {
            return null;
        }
        // Only the first presentation display is searched.
        WindowManager windowManager = activity.createDisplayContext(displays[0]).getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            WebView web = view.findViewById(R.id.webview);
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    private static void bindService(Application application, String servicePackage, String action, IBinder service) {
        // An intent with this action and package is answered with the given binder. The
        // ComponentName reuses the action as its class part.
        Intent intent = new Intent(action).setPackage(servicePackage);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(servicePackage, action), service);
    }

    private static Object create(String className) throws Exception {
        // Each registered class needs a no-argument constructor. Otherwise this throws and start
        // fails.
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
