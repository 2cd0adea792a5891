/*
 * Finds the presentation display of the selected live-video media route, keeps a WindowManager for
 * it, and adds and removes full-screen overlay views there. One shared instance holds the latest
 * context, the window manager (null whenever no such display exists), the most recently added view
 * and a set of every added view. addView repeats the display lookup before each add. A lookup that
 * finds no display removes the tracked views and drops the manager, so callers can simply retry
 * later.
 */
package com.android.uniplugin_lysdk_common.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaRouter;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Set;

public class WindowManagerUtils {

    private static WindowManagerUtils ins;

    private Context context;

    private Context displayContext;

    private WindowManager windowManager;

    private Display display;

    /**
     * 和windowManger 一起创建的view
     */
    private View currentView = null;
    /**
     * 所有添加到WindowManager的view
     */
    private Set<View> currentViews = new HashSet<>();


	private WindowManager.LayoutParams layoutParams;

    private WindowManagerUtils(Context ctx) {
        this.context = ctx;
    }

	public static WindowManagerUtils instance(Context ctx) {
		if (ins == null) {
			ins = new WindowManagerUtils(ctx);
		}
		// 界面重建后用新的 context
		ins.context = ctx;

		return ins;
	}

	/**
	 * 返回副屏的 windowMnanger
	 */
	public WindowManager getSendWindowManger(){
        // The display is looked up only when no manager is cached, so a later disconnect is
        // noticed only through the boolean overload or addView.
        if (windowManager == null){
            getSecondDisplay();
        }
		return windowManager;
	}

	/**
	 * 重新获取并返回副屏的 windowMnanger
	 */
	public WindowManager getSendWindowManger(boolean load){
        	getSecondDisplay();
		return windowManager;
	}

	/**
	 * 添加view 并且替换之前的 view
	 * @param view
	 */
	public void addViewReplace(View view) {
		addView(view, true);
	}

	public void addView(View view) {
		addView(view, false);
	}

	/**
	 * 添加view 到windowmanger
	 * @param view
	 */
	public void addView(View view, Boolean isReplaceCurrentView) {
		getSendWindowManger(true);
		if (windowManager == null || view == null)
			return;
		try {
			// With replacement on, a different view causes the earlier view and every tracked view
			// to be removed first.
			if (isReplaceCurrentView != null && isReplaceCurrentView) {
				if (currentView != null && view != currentView) {
					removeView();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// 同一个 view 不能重复添加以免触发异常
			if (view != currentView) {
                windowManager.addView(view, initParams());
                currentView = view;
                currentViews.add(view);
            }
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("ddddddddd",e.toString());
		}
	}

    /**
     * 移除 wm 管理的 view
     * @param view
     */
	public void removeView(View view) {
		// The view stays in currentViews, so a later removeView() tries it again and catches that
		// failure.
		if (windowManager == null || view == null)
			return;
		windowManager.removeView(view);
		currentView = null;
	}

    /**
     * 移除当前 wm 管理的 全部view
     */
	public void removeView() {
		// currentView is also in currentViews, so the loop tries to remove it a second time; each
		// failure is caught per view, so the rest are still removed.
		if (windowManager != null && currentView != null) {
			windowManager.removeView(currentView);
			currentView = null;
		}
        //删除全部
        if (windowManager != null && currentViews != null && currentViews.size() > 0){
            for (View view :currentViews) {
                try {
                    windowManager.removeView(view);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            currentViews = new HashSet<>();
		}
	}

	/**
	 * 获得副屏的display 获得对应的windowManager 和对应的 context环境
	 *        context
	 *          ↓
	 *       display 屏幕
	 *          ↓
	 *       window manager（管理各种view）
	 */
	private void getSecondDisplay() {
		MediaRouter mMediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
		MediaRouter.RouteInfo presentationRoute = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
		display = presentationRoute.getPresentationDisplay();
		// 没有副屏时不创建 windowManager，副屏断开后移除其上的 view 并丢掉旧的 windowManager
		if (display == null) {
			removeView();
			windowManager = null;
			return;
		}


		// The window manager comes from a context bound to that display, so added views appear
		// there and not on the main screen.
		Context windowContext = context.createDisplayContext(display);

		windowManager = (WindowManager) windowContext.getSystemService(Context.WINDOW_SERVICE);

		displayContext = context.createDisplayContext(display);
	}


    /**
     * 重新初始化 layout params
     */
    private WindowManager.LayoutParams initParams() {
	    // Each add builds new params: the overlay window type from API 26 and the system alert
	    // type before it, both of which need the permission that PermissionUtils checks; the
	    // window fills the display from 0,0.
	    layoutParams = new WindowManager.LayoutParams();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
		    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

		//窗口位置坐标
		layoutParams.x = 0;
		layoutParams.y = 0;

		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.dimAmount = 0.0f;

    return layoutParams;
  }
}
