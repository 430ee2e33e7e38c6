/*
 * FrameLayout used as the root view of a floating window that the user can drag across the screen.
 * onInterceptTouchEvent hands a gesture to this layout once the finger moves more than 5 pixels.
 * onTouchEvent then moves the window by writing the new position into the shared
 * WindowManager.LayoutParams and calling updateViewLayout. setParams must be called before any
 * drag, since moveTo writes into those params.
 */
package org.ixrotor.android.kit.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.ixrotor.common.util.LogUtils;
import org.ixrotor.common.util.ScreenInfo;

/**
 * 悬浮布局类，放在ViewGroup（这里为FrameLayout），作为悬浮窗的rootView;
 * 实现了自由拖动，如果需要贴边，可以继承此类，拖动事件中进行自定义实现.
 *
 */
public class FloatLayout extends FrameLayout {
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Touch position inside this view at the down event. Subtracting it from the raw position
     * keeps the same point of the view under the finger while dragging.
     */
    private float downX;
    private float downY;
    /**
     * Raw screen position of the last down or move, used for the 5-pixel drag threshold.
     */
    private float rawDownX;
    private float rawDownY;
    private boolean isShowing = false;
    private WindowManager windowManager = null;
    private boolean locked = false;

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindowManager();
    }

    public FloatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWindowManager();
    }

    private void initWindowManager(){
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private void moveTo(int x, int y) {

        // Clamped so the window never goes left of 0 or above the status bar; a computed y of 10
        // with a 60-pixel status bar becomes 60.
        layoutParams.x = x < 0 ? 0 : x;
        layoutParams.y = y < ScreenInfo.getInstance(getContext()).statusBarHeight ? ScreenInfo.getInstance(getContext()).statusBarHeight : y;

        LogUtils.logWithTag("FloatWindowManager","x  " + layoutParams.x + "   y  " + layoutParams.y);
        windowManager.updateViewLayout(this,layoutParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Positions are recorded here too because, once a later move is intercepted,
                // onTouchEvent never sees this down event.
                rawDownX = ev.getRawX();
                rawDownY = ev.getRawY();
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawX() - rawDownX) > 5f || Math.abs(ev.getRawY() - rawDownY) > 5f) {
                    // 避免小的移动时间也能传递到最终的item中导致click事件被拖动子view拦截
                    return true;
                }
                break;
            default:
                return super.onInterceptTouchEvent(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, every event is consumed and the window stays put.
        if (locked) return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rawDownX = event.getRawX();
                rawDownY = event.getRawY();
                downX = event.getX();
                downY = event.getY();
                // Returning true for the down event makes the rest of the gesture arrive here when
                // no child took it.
                return true;

            case MotionEvent.ACTION_MOVE:
                // A finger at raw (300, 500) holding the view at (40, 20) moves the window to
                // (260, 480).
                moveTo((int) (event.getRawX() - downX), (int) (event.getRawY() - downY));
                rawDownX = event.getRawX();
                rawDownY = event.getRawY();
                setSelected(true);

                return true;

            case MotionEvent.ACTION_UP:
                // re-set the selected status so that the item clicks will be switched
                // to the normal exit status
                setSelected(false);
                break;
            default:
                return true;
        }
        return true;
    }

    /**
     * 设置对应的hideAndShow标志值.
     *
     * @param showing 是否显示
     */
    public void setIsShowing(boolean showing) {
        isShowing = showing;
    }

    /**
     * 设置自己的{@link WindowManager.LayoutParams}.
     *
     * @param params 参数
     */
    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

}
