/*
 * Stacks a header bar, the content and a footer bar vertically. Negative margins park both bars
 * just outside the visible area, and scrolling this layout reveals them. Touches pass through
 * onInterceptTouchEvent and onTouchEvent, which share a mode field. A drag past the slop at the
 * list's top or bottom starts a pull, the view then follows half the finger's travel, and a
 * release past one bar height locks the view in refreshing or loading and calls the listener. The
 * caller must end that state with setRefreshComplete, which resets the bars and the scroll.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a list: pulling down at its top refreshes, pulling up at its bottom loads more.
 * Pull types: 10 none, 11 refresh and load more, 12 refresh only. The listener gets state 14
 * for a refresh and 15 for loading more.
 */
public class PullToRefreshView extends LinearLayout {

    public static final int TYPE_NONE = 10;
    public static final int TYPE_BOTH = 11;
    public static final int TYPE_REFRESH = 12;
    public static final int STATE_REFRESH = 14;
    public static final int STATE_LOAD_MORE = 15;

    public interface ScrollInterface {
        /**
         * A pull was released past its threshold: state 14 refresh, 15 load more.
         */
        void onRefresh(PullToRefreshView view, int state);

        /**
         * setRefreshComplete was called with type.
         */
        void onRefreshFinished(PullToRefreshView view, int type);
    }

    /**
     * Internal touch states; REFRESHING and LOADING block all pull handling until
     * setRefreshComplete sets IDLE again.
     */
    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    /**
     * Not final, because setTargetViews can swap in a caller's header.
     */
    private View headerView;
    private final TextView footerView;
    private AbsListView targetList;
    private ScrollInterface scrollInterface;
    /**
     * Starts as refresh only. Values are not checked: any value other than TYPE_NONE or TYPE_BOTH
     * allows pulling down but not pulling up.
     */
    private int pullType = TYPE_REFRESH;
    private int mode = IDLE;
    private final int touchSlop;
    /**
     * 50 dp in pixels; it is both each bar's height and the pull distance needed to trigger.
     */
    private final int barHeight;
    /**
     * Y of the gesture's ACTION_DOWN; every pull offset is measured from it.
     */
    private float downY;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        barHeight = (int) (50 * getResources().getDisplayMetrics().density);
        headerView = createBar("下拉刷新");
        footerView = createBar("上拉加载更多");
        LayoutParams headerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
        // A negative top margin equal to the bar's height puts the header just above the visible
        // top.
        headerParams.topMargin = -barHeight;
        addView(headerView, 0, headerParams);
    }

    private TextView createBar(String text) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.GRAY);
        bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bar.setText(text);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children inflated from XML get a weighted height so the content fills the space between
        // the bars. The first AbsListView among them becomes the watched list, unless a list is
        // already set.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                child.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                if (targetList == null && child instanceof AbsListView) {
                    targetList = (AbsListView) child;
                }
            }
        }
        // The footer is added after inflation so it ends up last, below the inflated content.
        addFooter();
    }

    private void addFooter() {
        // Removing the footer first keeps a single footer and moves it to the end, so views added
        // since then stay above it.
        if (footerView.getParent() == this) {
            removeView(footerView);
        }
        LayoutParams footerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
        // A negative bottom margin hides the footer just below the visible bottom.
        footerParams.bottomMargin = -barHeight;
        addView(footerView, footerParams);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Views added next to the content (an EmptyView) share its space.
        if (child != headerView && child != footerView && footerView != null
                && footerView.getParent() == this) {
            // The caller's index and params are ignored: the child goes just before the footer,
            // with a weighted height. Until the footer is attached, the normal path is used.
            super.addView(child, indexOfChild(footerView), new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            super.addView(child, index, params);
        }
    }

    public void setPullRefreshType(int type) {
        this.pullType = type;
    }

    /**
     * The list to watch; a non-null header replaces the pull-down bar.
     */
    public void setTargetViews(View header, AbsListView list) {
        if (header != null && header != headerView) {
            // The old header's params, including its negative top margin, are reused so the new
            // header is hidden the same way.
            LayoutParams params = (LayoutParams) headerView.getLayoutParams();
            removeView(headerView);
            // headerView is reassigned before addView, so the override treats the new view as the
            // header and keeps it at index 0.
            headerView = header;
            addView(headerView, 0, params);
        }
        // A null list is allowed; listAtTop and listAtBottom then both report true.
        targetList = list;
    }

    public void setContentView(View content) {
        // When the view is built in code, onFinishInflate never runs, so this is where the footer
        // is first added. Moving the footer to the end first places the content just before it.
        addFooter();
        addView(content);
        if (content instanceof AbsListView) {
            targetList = (AbsListView) content;
        }
    }

    public void setScrollInterface(ScrollInterface scrollInterface) {
        this.scrollInterface = scrollInterface;
    }

    /**
     * Must be called after each refresh or load, because until then all touches are ignored. type
     * is only passed on to onRefreshFinished.
     */
    public void setRefreshComplete(int type) {
        mode = IDLE;
        setBarText(headerView, "下拉刷新");
        footerView.setText("上拉加载更多");
        scrollTo(0, 0);
        if (scrollInterface != null) {
            scrollInterface.onRefreshFinished(this, type);
        }
    }

    private boolean listAtTop() {
        // With no list, a hidden list or no rows on screen, the edge counts as reached, so any
        // pull is allowed.
        if (targetList == null || targetList.getVisibility() != VISIBLE || targetList.getChildCount() == 0) {
            return true;
        }
        // The list is at the top only when the first item is on screen and its row is not scrolled
        // up past the top padding.
        return targetList.getFirstVisiblePosition() == 0
                && targetList.getChildAt(0).getTop() >= targetList.getPaddingTop();
    }

    private boolean listAtBottom() {
        if (targetList == null || targetList.getVisibility() != VISIBLE || targetList.getChildCount() == 0) {
            return true;
        }
        View last = targetList.getChildAt(targetList.getChildCount() - 1);
        // Example: with 20 items, the list is at the bottom only when the last visible position is
        // 19 and that row's bottom lies within the height minus the bottom padding.
        return targetList.getLastVisiblePosition() == targetList.getCount() - 1
                && last.getBottom() <= targetList.getHeight() - targetList.getPaddingBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch with the child while no pull is possible.
        if (pullType == TYPE_NONE || mode == REFRESHING || mode == LOADING) {
            return false;
        }
        return detectPull(ev);
    }

    private boolean detectPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets to IDLE and records where it started.
                downY = ev.getY();
                mode = IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Pulling down is tested first and wins when both tests could apply. Pulling up
                // also requires TYPE_BOTH.
                if (dy > touchSlop && listAtTop()) {
                    mode = PULL_DOWN;
                    return true;
                } else if (dy < -touchSlop && pullType == TYPE_BOTH && listAtBottom()) {
                    mode = PULL_UP;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullType == TYPE_NONE || mode == REFRESHING || mode == LOADING) {
            return false;
        }
        if (mode == IDLE) {
            // Touches that no child consumed arrive here without intercept having caught the pull,
            // so detection runs again here.
            detectPull(ev);
            if (mode == IDLE) {
                // Returning true keeps the rest of the gesture coming to this view; an ACTION_UP
                // with no pull returns false.
                return ev.getActionMasked() != MotionEvent.ACTION_UP;
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The view moves half the finger's travel. Example with a 100 px bar: a 250 px
                // drag down scrolls to -125 and shows the release text.
                int offset = (int) ((ev.getY() - downY) / 2);
                if (mode == PULL_DOWN) {
                    // Clamping keeps a pull-down from swinging into a pull-up in the same gesture;
                    // the other branch clamps the same way.
                    offset = Math.max(0, offset);
                    scrollTo(0, -offset);
                    setBarText(headerView, offset >= barHeight ? "松开刷新" : "下拉刷新");
                } else {
                    offset = Math.min(0, offset);
                    scrollTo(0, -offset);
                    footerView.setText(-offset >= barHeight ? "松开加载更多" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an ACTION_UP past one bar height triggers; a cancel always springs back.
                release(Math.abs(getScrollY()) >= barHeight && ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return true;
        }
    }

    /**
     * Either snaps back to rest, or keeps one bar's height showing while the listener works.
     */
    private void release(boolean passed) {
        if (!passed) {
            mode = IDLE;
            scrollTo(0, 0);
            return;
        }
        if (mode == PULL_DOWN) {
            mode = REFRESHING;
            // A negative scroll shows the header; a positive one shows the footer.
            scrollTo(0, -barHeight);
            setBarText(headerView, "正在刷新...");
            if (scrollInterface != null) {
                scrollInterface.onRefresh(this, STATE_REFRESH);
            }
        } else {
            mode = LOADING;
            scrollTo(0, barHeight);
            footerView.setText("正在加载...");
            if (scrollInterface != null) {
                scrollInterface.onRefresh(this, STATE_LOAD_MORE);
            }
        }
    }

    private static void setBarText(View bar, String text) {
        // A custom header that is not a TextView keeps its own content.
        if (bar instanceof TextView) {
            ((TextView) bar).setText(text);
        }
    }
}
