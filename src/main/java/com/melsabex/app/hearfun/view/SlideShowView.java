package com.melsabex.app.hearfun.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.image.ImageLoader;
import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.melsabex.assistant.imageloader.ImageUrlHelper;
import com.melsabex.assistant.imageloader.core.DisplayOptions;
import com.google.gson.annotations.Expose;
import com.mfday.but.persist.hearfun.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.ixrotor.common.util.ScreenInfo;

/**
 * Desc  : 焦点图组件
 */
public class SlideShowView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static class SlideAds implements NotConfuseInterface {
        public static int OPENTYPT_WEB = 1;
        public static int OPENTYPT_SEARCH = 2;
        public static int OPENTYPT_BOOK = 3;

        public static int BOOK_OPEN_GENERAL = 1;

        @Expose
        public String imgUri;
        @Expose
        public int openType;
        @Expose
        public String des;
        @Expose
        public String title;
        @Expose
        public String params;

        public Drawable imgDrawable;

        SlideAds(String imgUri, String des) {
            this.imgUri = imgUri;
            this.des = des;
        }

        SlideAds(Drawable imgDrawable, String des) {
            this.imgDrawable = imgDrawable;
            this.des = des;
        }

        SlideAds() {

        }
    }

    public interface OnSlideClickListener {
        void onSlideClick(View v, SlideAds ads);
    }

    /**
     * Holds the view weakly so queued delayed messages do not keep a dropped view alive. Message 1
     * moves one page and requeues itself every 3000 ms. It stops requeuing once the view is gone,
     * autoPlay is off, it is not started, or it is paused.
     */
    static class SlideHandler extends Handler {
        WeakReference<SlideShowView> viewRef;

        public SlideHandler(SlideShowView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SlideShowView view = viewRef.get();
            if ((view == null) || !view.autoPlay || !view.started || view.paused)
                return;

            if (!view.dragging) {
                // After a drag ends, one tick is skipped so the page the user just landed on is
                // not advanced at once.
                if (!view.skipNextScroll) {
                    int position = view.viewPager.getCurrentItem();
                    // No wraparound is needed. pageCount is close to Integer.MAX_VALUE and slides
                    // repeat by position modulo the slide count.
                    view.viewPager.setCurrentItem(++position);
                } else {
                    view.skipNextScroll = false;
                }
            }
            this.sendEmptyMessageDelayed(1, 3000);
        }

    }

    public class SlideViewPagerAdapter extends PagerAdapter {
        private List<SlideAds> slideAds;

        public SlideViewPagerAdapter(List<SlideAds> slideAds) {
            this.slideAds = slideAds;
        }

        /**
         * At least 300 px high and 500 px wide, so image requests made before layout, when
         * getHeight() and getWidth() are 0, still get a usable size. Both read the outer
         * SlideShowView.
         */
        private int getSafeHeight() {
            return Math.max(getHeight(), 300);
        }

        private int getSafeWidth() {
            return Math.max(getWidth(), 500);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // instantiateItem always returns an ImageView, so the cast holds. Removed pages are
            // queued for reuse.
            ImageView v = (ImageView) object;
            ((ViewPager) container).removeView(v);
            recycleView(v);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // notifyDataSetChanged() never rebuilds pages that already exist.
            return POSITION_UNCHANGED;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView v = getViewFromCache();
            // A page made before any slide is added stays blank.
            if (slideAds != null && slideAds.size() > 0) {
                // Example: page 1000 with 3 slides shows slide index 1.
                int adsIndex = (position % slideAds.size());
                SlideAds ads = slideAds.get(adsIndex);
                if (ads.imgDrawable != null) {
                    v.setImageDrawable(ads.imgDrawable);
                } else {
                    ImageLoader.getInstance(MyApplication.getInstance()).display(getStringTag(), ImageUrlHelper.buildUrl(ads.imgUri, -1, -1), v, getSafeWidth(), getSafeHeight(),
                            DisplayOptions.create(R.drawable.ic_def_bookview, R.drawable.ic_def_bookview, ScreenInfo.getInstance(MyApplication.getInstance()).width, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP));
                }
                // The tag carries the SlideAds so onClick can pass it to the listener.
                v.setTag(ads);
            }
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private SlideViewPagerAdapter pagerAdapter;
    private FixDragViewPager viewPager;
    private DotIndicator dotIndicator;
    private OnSlideClickListener clickListener;
    private boolean autoPlay;
    private boolean paused;
    private boolean started;
    private boolean dragging;
    private boolean skipNextScroll;
    private int pageCount = Integer.MAX_VALUE - 10;
    private int slideCount;
    private String stringTag;
    private Queue<ImageView> recycledViews;

    private List<ImageView> imageViews;
    private List<SlideAds> slideAds;

    private SlideHandler handler;

    public SlideShowView(Context context) {
        super(context);
        initView();
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void recycleView(ImageView view) {
        recycledViews.offer(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        this.dragging = false;
        this.autoPlay = true;
        this.handler = new SlideHandler(this);
        this.slideAds = new ArrayList<>();
        this.recycledViews = new LinkedList<>();
        this.imageViews = new ArrayList<>();
        this.viewPager = new FixDragViewPager(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPager, params);

        this.dotIndicator = new DotIndicator(getContext());
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.bottomMargin = ScreenInfo.dip2px(MyApplication.getInstance(), 10);
        addView(dotIndicator, params);

        this.pagerAdapter = new SlideViewPagerAdapter(slideAds);
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        this.viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragging = true;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        skipNextScroll = true;
                        break;
                }
                // Returning false leaves the drag to the ViewPager. These flags only hold back
                // autoplay.
                return false;
            }
        });
    }

    private ImageView getViewFromCache() {
        ImageView view = recycledViews.poll();
        // A view that still has a parent cannot be added to the pager again, because addView
        // throws for a child that already has one.
        if ((view == null) || (view.getParent() != null)) {
            view = getViewFromContainer();
            if ((view == null) || (view.getParent() != null)) {
                view = new ImageView(getContext());
                view.setBackgroundColor(getResources().getColor(R.color.bookview_bg_color));
                view.setOnClickListener(this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);

                imageViews.add(view);
            }
        }
        return view;
    }

    /**
     * Returns the first detached view. If none is detached, it returns the last entry, which is
     * still attached, or null for an empty list. The caller therefore checks the parent again.
     */
    private ImageView getViewFromContainer() {
        ImageView view = null;
        for (int i = 0; i < imageViews.size(); ++i) {
            view = imageViews.get(i);
            if ((view != null) && (view.getParent() == null)) {
                return view;
            }
        }
        return view;
    }


    /**
     * Only sets the flag. The next tick returns without requeuing, which ends the loop until
     * resume().
     */
    public void pause() {
        this.paused = true;
    }

    public void addSlideAd(int drawableId, String des) {
        Drawable drawable = getResources().getDrawable(drawableId);
        slideAds.add(new SlideAds(drawable, des));
    }

    public void addSlideAds(List<SlideAds> ads) {
        if (ads != null)
            slideAds.addAll(ads);
    }

    public void start(boolean autoPlay) {
        // Runs once until release(). Slides added afterwards are not counted in slideCount. At
        // least one slide must be added first, since slideCount is used as a divisor here and in
        // onPageSelected.
        if (!started) {
            this.pagerAdapter.notifyDataSetChanged();
            this.slideCount = this.slideAds.size();
            int startPageIndex = 1000;
            // Rounds 1000 down to a multiple of slideCount so the first page shows slide 0 and
            // there is room to swipe backwards. Example: 3 slides gives 999.
            startPageIndex -= (startPageIndex % slideCount);
            this.viewPager.setCurrentItem(startPageIndex);

            this.dotIndicator.setDot(slideCount);
            this.dotIndicator.setFocusedIndex(0);

            // Autoplay runs only with more than one slide. The first tick waits 5000 ms and later
            // ones wait 3000 ms.
            this.autoPlay = autoPlay && slideCount>1;
            if (this.autoPlay) {
                this.handler.sendEmptyMessageDelayed(1, 5000);
            }
            this.started = true;
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            // Drops a still-queued tick so only one loop runs after resuming.
            handler.removeMessages(1);
            if (autoPlay)
                handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    /**
     * Queued ticks are removed, so a later start() runs a single loop again.
     */
    public void release() {
        paused = false;
        started = false;
        handler.removeMessages(1);
    }

    public String getStringTag() {
        return stringTag;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if ((tag != null) && (tag instanceof SlideAds)) {
            if (clickListener != null) {
                clickListener.onSlideClick(v, (SlideAds) tag);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                dragging = true;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                dragging = false;
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages can be swiped before start() has counted any slide.
        if (slideCount > 0)
            this.dotIndicator.setFocusedIndex(position % slideCount);
    }

    public void setClickListener(OnSlideClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 更改高度
     */
    public void setHeight(int h) {
        // Only edits the params. No layout is requested here, so the new height shows at the next
        // layout pass.
        if (viewPager != null) {
            ViewGroup.LayoutParams params = viewPager.getLayoutParams();
            params.height = h;
        }
    }

    public void setStringTag(String tag) {
        this.stringTag = tag;
    }

}
