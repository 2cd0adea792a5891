/*
 * Shows a web page on a second display and passes messages between it and the uni-app side.
 * openSecondScreen checks and normalizes the url, then checks the draw-overlay permission. It then
 * goes through open2screen, which inflates one WebView layout, hands it to WindowManagerUtils for
 * the presentation display and loads the page. If the permission is missing, the settings screen
 * opens instead, and the openingWeb/openedWeb flags make onActivityResume retry the load when the
 * activity returns. sendDataToSecondScreen runs receiveData and ata in the page, the page answers
 * through the lyjsdk interface, and closeSecondScreen and onActivityDestroy take the overlay views
 * down.
 */
package com.android.UniPlugin.lysdkmodule;

import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.UniPlugin.lysdkmodule.jsbridge.JavaScriptInterface;
import com.android.uniplugin_lysdk_common.utils.PermissionUtils;
import com.android.uniplugin_lysdk_common.utils.WindowManagerUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class LySDKModule extends UniModule {
	private static final int REQ_CODE_OVERLAY = 2774;

	/**
	 * Set true by onPageFinished and never reset in this class, so once any page has finished
	 * loading, onActivityResume stops reopening the screen.
	 */
	private Boolean openedWeb = false;

	/**
	 * Set when openSecondScreen accepts a url and cleared by onPageFinished; while it is true and
	 * no page has finished, each resume calls open2screen again.
	 */
	private Boolean openingWeb = false;

	/**
	 * web 页面的地址
	 */
	private String screen2Url = null;

	/**
	 * Created by initWebView on the first open2screen and null until then, which
	 * sendDataToSecondScreen checks; closing the screen does not clear it.
	 */
	private WebView screen2WebView = null;

	private View webViewLayout;

	@UniJSMethod(uiThread = true)
	public void sdktest(JSONObject options, UniJSCallback callback) {
		if (callback != null) {
			JSONObject data = new JSONObject();
			data.put("code", "success");
			callback.invoke(data);
		}
	}

	/**
	 * <b>function：</b>打开副屏
	 * <p>
	 *  @param options 说明:
	 * <pre>
	 * 	* url 必填，网页的加载地址
	 * </pre>
	 */
	@UniJSMethod(uiThread = true)
	public void openSecondScreen(JSONObject options, UniJSCallback callback) {
		try {
			Log.i("openSecondScreen", "打开2screen");

			// Null options, a missing key, or a null or blank url all end here with a toast and no
			// callback.
			if(null == options || !options.containsKey("url") || options.getString("url") == null || options.getString("url").trim().equals("")){
				Toast.makeText(mUniSDKInstance.getContext(), "副屏地址填写错误", Toast.LENGTH_SHORT).show();
				return;
			}
			openingWeb = true;
			screen2Url = options.containsKey("url")?options.getString("url"):"http://www.baidu.com";
			//如果不含http,就处理为file
			screen2Url = screen2Url.indexOf("http") > -1? screen2Url:"file://"+screen2Url;

			// 判断SYSTEM_ALERT_WINDOW 权限允许开启
			PermissionUtils permissionUtils = PermissionUtils.instance(mUniSDKInstance.getContext());
			// Without the overlay permission the settings screen is opened and the method returns
			// with no callback; openingWeb stays true, so onActivityResume calls open2screen with
			// the stored url once the user comes back.
			if (!permissionUtils.canDrawOverlays()){
				permissionUtils.openDrawOverlays();
				return;
			}else{
				//先调一次 open2screen
				open2screen(screen2Url);
			}

			JSONObject data = new JSONObject();
			if (callback != null) {
				// 没有副屏时 view 加不上，不报成功
				data.put("code", WindowManagerUtils.instance(mUniSDKInstance.getContext()).getSendWindowManger() != null ? "success" : "fail");
				callback.invoke(data);
			}
		}catch (Exception e){
			// Any exception thrown above is reported as code fail with its text in msg.
			Log.i("cuowu", e.toString());
			if (callback != null) {
				JSONObject data = new JSONObject();
				data.put("code", "fail");
				data.put("msg", e.toString());
				callback.invoke(data);
			}
		}

	}

	/**
	 * <b>function：</b>关闭副屏
	 */
	@UniJSMethod(uiThread = true)
	public void closeSecondScreen(JSONObject args, UniJSCallback callback) {
		Log.i("closeSecondScreen", "关闭2screen");
		try{
			// removeView() takes down every view the window manager tracks; failures are only
			// printed, so the callback still reports code 0.
			WindowManagerUtils manager = WindowManagerUtils.instance(mUniSDKInstance.getContext());
			manager.removeView(); // 移除windowManager的view
		}catch (Exception e){
			e.printStackTrace();
		}
		JSONObject resJson = new JSONObject();
		resJson.put("code" , 0);
		resJson.put("msg" , "关闭副屏成功!");
		if (callback != null){
			callback.invoke(resJson);
		}
	}

	/**
	 * <b>function：</b>向副屏发送消息
	 */
	@UniJSMethod(uiThread = true)
	public void sendDataToSecondScreen(JSONObject message, UniJSCallback callback) {
		// The message is serialized to JSON, then backslashes are doubled before single quotes are
		// escaped, so the text survives inside a single-quoted JS literal: {"a":"it's"} becomes
		// '{"a":"it\'s"}'. The same string goes to receiveData and then to ata in the page.
		Log.i("执行js" , "执行js");
		// 副屏还没打开过时没有 web view，返回 -1
		if (screen2WebView == null) {
			JSONObject resJson = new JSONObject();
			resJson.put("code" , -1);
			resJson.put("msg" , "副屏未打开!");
			if (callback != null){
				callback.invoke(resJson);
			}
			return;
		}
		// 转义后放入单引号字符串
		String messageJson = JSON.toJSONString(message).replace("\\", "\\\\").replace("'", "\\'");
		//loadUrl
		String receiveDataJS = "javascript:" + "receiveData('" + messageJson + "')";
		//队列消息
		String ataJS = "javascript:" + "ata('" + messageJson + "')";

		//判断版本
		//Android API 19以上才支持
		if (Build.VERSION.SDK_INT >= 19) {
			// 4.4
			screen2WebView.evaluateJavascript(receiveDataJS, new ValueCallback<String>() {
				// The value returned by receiveData is ignored.
				@Override
				public void onReceiveValue(String value) {
				}
			});
			//队列消息
			screen2WebView.evaluateJavascript(ataJS, null);
		}else {
			// Before API 19 the same two calls go through loadUrl with the javascript: scheme.
			screen2WebView.loadUrl(receiveDataJS);
			//队列消息
			screen2WebView.loadUrl(ataJS);
		}

		// Code 0 means the scripts were handed to the WebView, not that the page handled them.
		JSONObject resJson = new JSONObject();
		resJson.put("code" , 0);
		resJson.put("msg" , "发送js!");
		if (callback != null){
			callback.invoke(resJson);
		}
	}

	@UniJSMethod(uiThread = true)
	public void hasMultiScreen(UniJSCallback callback) {
		// The boolean overload forces a fresh display lookup, so a screen attached or removed
		// since the last call is seen; callback must be non-null here.
		JSONObject resJson = new JSONObject();
		resJson.put("code" , 0);
		resJson.put("msg" , "");
		if (WindowManagerUtils.instance(mUniSDKInstance.getContext()).getSendWindowManger(true) != null){
			resJson.put("msg", "已检测到副屏!");
			resJson.put("result", true);
		}else {
			resJson.put("msg", "未检测到副屏!");
			resJson.put("result", false);
		}
		callback.invoke(resJson);
	}

	//初始化web页面
	private View initWebLayout(){
		// Inflated and configured only once; later opens pass the same View, which
		// WindowManagerUtils.addView skips if it is already the current view.
		if (webViewLayout == null) {
			webViewLayout = LayoutInflater.from(mUniSDKInstance.getContext()).inflate(R.layout.activity_web, null);
			initWebView();
		}
		return webViewLayout;
	}

	/**
	 * 初始化 web view
	 */
	private void initWebView() {
		screen2WebView = webViewLayout.findViewById(R.id.webview);
		// The page can call lyjsdk.sendToFirstScreen(text) to send data back to the uni-app side.
		screen2WebView.addJavascriptInterface(new JavaScriptInterface(mUniSDKInstance), "lyjsdk");
		WebSettings webSettings = screen2WebView.getSettings();
		// 启用Javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);//启用或禁用DOM缓存
		webSettings.setAllowFileAccess(true);//启用或者禁用File Access。
		webSettings.setAllowContentAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccessFromFileURLs(true);

		screen2WebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				Uri uri = Uri.parse(url);
				Log.e("打印Scheme", uri.getScheme() + "==" + url);
				if ("http".equals(uri.getScheme()) && "https".equals(uri.getScheme()) && "file".equals(uri.getScheme())) {
					webView.loadUrl(url);
				}
				// Returning false lets the WebView load each URL itself.
				return false;
			}

			/**
			 * 页面加载完成以后处理的业务逻辑
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				screen2Url = url;
				super.onPageFinished(view, url);
				Log.i("网页加载完成", url);

				// Marks the open as done, so onActivityResume stops retrying.
				openingWeb = false;
				openedWeb = true;
			}


		});
	}

	/**
	 * 打开副屏页面
	 * @param url
	 */
	private void open2screen(String url) {
		Log.i("打开网页地址", url);
		// initWebLayout runs before loadUrl, so screen2WebView exists by then; with no display,
		// addView attaches nothing but the url is still loaded.
		WindowManagerUtils.instance(mUniSDKInstance.getContext()).addView(initWebLayout());
		screen2WebView.loadUrl(url);
	}

	/**
	 * 释放的时候移除window里面的view
	 */
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// The null callback means only the views are removed.
		closeSecondScreen(null , null);
	}

	@Override
	public void onActivityResume() {
		Log.i("onActivityResume", "onActivityResume来了来了");

		Log.i("openingWeb-openedWeb", openingWeb +"--" + openedWeb);
		// True only after an open was blocked by the permission check or is still loading, and
		// before the first page finishes.
		if (openingWeb && !openedWeb){
			open2screen(screen2Url);
		}
		super.onActivityResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.i("permissionRes", "" + requestCode + permissions + grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
