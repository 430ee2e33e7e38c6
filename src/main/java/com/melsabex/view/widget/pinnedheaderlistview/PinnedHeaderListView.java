/*
 * Draws one extra header view that lives outside the adapter's rows and is never added as a child.
 * onMeasure sizes it, and both onLayout and every scroll call configureHeader. configureHeader
 * asks the adapter for the state of the first visible row, lets it fill the header, and places the
 * header at the top or pushed upward. dispatchDraw paints the header over the rows only while
 * headerVisible is set. No header shows unless the adapter implements HeaderStateProvider and
 * setPinnedHeaderView has supplied a view.
 */
package com.melsabex.view.widget.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws the section header of its first visible row pinned at the top. The adapter
 * says, through HeaderStateProvider, whether a header shows and whether the next section is
 * pushing it up, and fills the header view.
 */
public class PinnedHeaderListView extends ListView {

    public interface HeaderStateProvider {
        /**
         * @return 0 for no header, 1 for a fully shown header, 2 when the next row starts a new
         *         section and pushes the header up
         */
        int getHeaderState(int position);

        /**
         * alpha runs from 255 when the header is fully shown down toward 0 as it is pushed out.
         */
        void bindSectionView(View header, int position, int alpha);
    }

    /**
     * State 1 needs no constant, because any state other than 0 and 2 draws the header fully at
     * the top.
     */
    private static final int HEADER_GONE = 0;
    private static final int HEADER_PUSHED_UP = 2;
    private static final int MAX_ALPHA = 255;

    private HeaderStateProvider provider;
    private View headerView;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        if (headerView != null) {
            // A faded top edge would show through the pinned header.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement the interface turns the pinned header off.
        provider = adapter instanceof HeaderStateProvider ? (HeaderStateProvider) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is measured with the list's own specs, and its measured size is reused by
            // every later layout and by configureHeader.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            // The header is not a child, so the list has to lay it out itself.
            headerView.layout(0, 0, headerWidth, headerHeight);
            configureHeader();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // AbsListView calls this after every scroll of its rows.
        super.onScrollChanged(l, t, oldl, oldt);
        configureHeader();
    }

    private void configureHeader() {
        if (headerView == null || provider == null) {
            headerVisible = false;
            return;
        }
        // The list's own header views are subtracted so that position becomes an adapter index.
        // While one of those views is the first visible, position is negative and no pinned header
        // shows.
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        // provider is only ever set from the adapter in setAdapter, so it can be cast back to a
        // ListAdapter to read the row count.
        if (position < 0 || getChildCount() == 0 || ((ListAdapter) provider).getCount() == 0) {
            headerVisible = false;
            return;
        }
        int state = provider.getHeaderState(position);
        if (state == HEADER_GONE) {
            headerVisible = false;
            return;
        }
        int y = 0;
        int alpha = MAX_ALPHA;
        if (state == HEADER_PUSHED_UP) {
            // The header slides up with the bottom of the first row. For example, with
            // headerHeight 40 and a row bottom of 30, y is -10 and alpha is 255*30/40 = 191; at a
            // bottom of 0, alpha reaches 0.
            int bottom = getChildAt(0).getBottom();
            if (bottom < headerHeight) {
                y = bottom - headerHeight;
                alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
            }
        }
        provider.bindSectionView(headerView, position, alpha);
        // Binding can change the header's content. If it requested a layout, the header is
        // remeasured at its fixed size; otherwise it is only moved when its top has changed, which
        // avoids a layout pass on every scroll frame.
        if (headerView.isLayoutRequested()) {
            headerView.measure(MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
            headerView.layout(0, y, headerWidth, headerHeight + y);
        } else if (headerView.getTop() != y) {
            headerView.layout(0, y, headerWidth, headerHeight + y);
        }
        headerVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // The header is drawn after the rows, so it covers the row beneath it.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
