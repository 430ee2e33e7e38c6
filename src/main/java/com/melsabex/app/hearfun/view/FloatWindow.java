/*
 * Shows one View at a time as an overlay window through WindowManager, anchored at the bottom-left
 * corner and draggable by touch. A single LayoutParams holds the type, transparency, size and
 * position for every view shown. The attached flag records whether a view is currently added:
 * setSize and setPosition apply at once only while one is, and otherwise their values wait for the
 * next showView.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.melsabex.app.hearfun.util.AppLog;
import org.ixrotor.android.kit.floatwindow.FloatWindowManager;

public class FloatWindow {
	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private boolean attached = false;
	private View view;

	public FloatWindow(Context context) {
		this.context = context;
		// 获取WindowManager
		layoutParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		AppLog.debug("mWindowManager--->" + windowManager);
		// 设置LayoutParams(全局变量）相关参数
		layoutParams.type = FloatWindowManager.getInstance(context)
				.getWindowType();
		layoutParams.token = null;
		layoutParams.format = PixelFormat.RGBA_8888; // 背景透明
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.alpha = 0.7f; // 窗口透明度--悬浮窗
		layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;// 调整悬浮窗口至左下角
		// 以屏幕左下角为原点，设置x、y初始值，即悬浮窗的位置
		layoutParams.x = 0;
		layoutParams.y = 0;
		// 设置悬浮窗口大小
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;

	}

	private void setupDragListener() {
		view.setOnTouchListener(new View.OnTouchListener() {
			// These persist between touch events, so each move is measured from the previous one.
			int lastX, lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					int deltaX = (int) event.getRawX() - lastX;
					int deltaY = (int) event.getRawY() - lastY;
					layoutParams.x += deltaX;
					// The origin is the bottom edge, so Y is subtracted: a finger moving from raw
					// Y 500 to 520 gives deltaY 20 and lowers y by 20, moving the window down.
					layoutParams.y -= deltaY;
					windowManager.updateViewLayout(view, layoutParams);
					break;
				default:
					// Other actions such as ACTION_UP return before the stored point is updated.
					return true;
				}
				// On ACTION_DOWN this records the start point, so the first move counts from where
				// the touch began.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				return true;
			}
		});
	}

	public void removeFloatView() {
		// Guards against removing a view that is not attached, so a second call does nothing.
		if (view != null && attached) {
			windowManager.removeView(view);
			attached = false;
		}
	}

	public void setSize(int w, int h) {
		layoutParams.width = w;
		layoutParams.height = h;
		if(view != null && attached){
			windowManager.updateViewLayout(view, layoutParams);
		}
	}

	/**
	 * 设置窗口的坐标（以屏幕左下角为原点）
	 * 
	 * @param x
	 * @param y
	 * @param isRelativeX
	 *            x 是否是相对当前的坐标
	 * @param isRelativeY
	 *            y 是否是相对当前的坐标
	 */
	public void setPosition(int x, int y, boolean isRelativeX,
			boolean isRelativeY) {
		if (isRelativeX) {
			layoutParams.x += x;
		} else {
			layoutParams.x = x;
		}

		if (isRelativeY) {
			layoutParams.y += y;
		} else {
			layoutParams.y = y;
		}
		if(view != null && attached){
			windowManager.updateViewLayout(view, layoutParams);
		}
	}

	public void showView(View view) {
		if (attached) {
			// Showing the same view again is a no-op; a different view replaces the attached one.
			if (this.view == view) {
				return;
			}
			removeFloatView();

		}
		windowManager.addView(view, layoutParams); // 悬浮窗的view
		this.view = view;
		setupDragListener();
		attached = true;
	}

	public void showViewWithSize(View view, int w, int h) {
		// Size is set before adding, so the view is added with it.
		layoutParams.width = w;
		layoutParams.height = h;
		showView(view);
	}

}
