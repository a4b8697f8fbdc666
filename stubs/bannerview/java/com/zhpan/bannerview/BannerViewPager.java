/*
 * Stand-in for the banner library's BannerViewPager (com.zhpan.bannerview), which no registry
 * serves. Written for this project from its callers (HomeFragment, com.jalbeno.adapter): a
 * ViewPager2-based banner with only the members the app calls. The adapter base is the project's
 * own copy of the library's base adapter, com.jalbeno.adapter.BannerAdapter.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import cn.mivovia.elephantclip.R;

import com.jalbeno.adapter.BannerAdapter;
import com.zhpan.indicator.IndicatorView;

import java.util.List;

/**
 * Banner pager: pages come from a {@link BannerAdapter}; an indicator, either the banner's own one
 * at its bottom or one placed elsewhere in the layout, follows the real page. The options are
 * applied when {@link #create(List)} is called.
 */
public class BannerViewPager<T> extends RelativeLayout implements LifecycleObserver {

    /** Page styles: one page, or neighbours revealed at the sides (optionally scaled down). */
    public static final int PAGE_STYLE_NORMAL = 0;
    public static final int PAGE_STYLE_MULTI_PAGE_SCALE = 8;

    /**
     * Auto-play in this stub always waits this fixed 3000 ms per page and has no setter for it,
     * unlike the library, whose setInterval changes the period.
     */
    private static final int DEFAULT_INTERVAL = 3000;

    private final ViewPager2 viewPager;
    /** Holds the banner's own indicator; setIndicatorVisibility applies to it. */
    private final FrameLayout indicatorLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BannerAdapter<T> adapter;
    private IndicatorView indicatorView;
    private boolean customIndicator;
    private int indicatorVisibility = View.VISIBLE;

    private boolean canLoop = true;
    private boolean autoPlay = true;
    private boolean looping;

    private int pageStyle = PAGE_STYLE_NORMAL;
    private float pageScale = 0.85f;
    private int pageMargin;
    private int leftRevealWidth;
    private int rightRevealWidth;

    private int indicatorStyle = IndicatorView.STYLE_CIRCLE;
    private int indicatorSlideMode = IndicatorView.SLIDE_NORMAL;
    private int indicatorNormalColor = IndicatorView.DEFAULT_NORMAL_COLOR;
    private int indicatorCheckedColor = IndicatorView.DEFAULT_CHECKED_COLOR;
    private float indicatorNormalWidth = -1;
    private float indicatorCheckedWidth = -1;
    private float indicatorGap = -1;
    private float indicatorHeight = -1;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter == null || adapter.getRealCount() <= 1) {
                looping = false;
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            if (next >= adapter.getItemCount()) {
                next = 0;
            }
            viewPager.setCurrentItem(next, next != 0);
            handler.postDelayed(this, DEFAULT_INTERVAL);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager2(context);
        viewPager.setId(R.id.vp_main);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new FrameLayout(context);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
        addView(indicatorLayout, indicatorParams);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicatorView != null) {
                    indicatorView.onPageScrolled(getRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorView != null) {
                    indicatorView.onPageSelected(getRealPosition(position));
                }
            }
        });
    }

    public BannerViewPager<T> setAdapter(BannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * Hands the data to the adapter, applies the options and shows the first page.
     */
    public void create(List<T> data) {
        if (adapter == null) {
            throw new NullPointerException("You must set adapter for BannerViewPager");
        }
        stopLoop();
        adapter.loop = canLoop;
        adapter.data.clear();
        if (data != null) {
            adapter.data.addAll(data);
        }
        viewPager.setAdapter(adapter);
        applyPageStyle();
        int realCount = adapter.getRealCount();
        setupIndicator(realCount);
        // A looping banner starts in the middle of its slots, on a slot that shows the first item.
        int start = 0;
        if (canLoop && realCount > 1) {
            int middle = adapter.getItemCount() / 2;
            start = middle - middle % realCount;
        }
        viewPager.setCurrentItem(start, false);
        indicatorView.onPageSelected(0);
        startLoop();
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public BannerViewPager<T> setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
        return this;
    }

    public BannerViewPager<T> setPageScale(float pageScale) {
        this.pageScale = pageScale;
        return this;
    }

    public BannerViewPager<T> setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
        return this;
    }

    public BannerViewPager<T> setRevealWidth(int leftRevealWidth, int rightRevealWidth) {
        this.leftRevealWidth = leftRevealWidth;
        this.rightRevealWidth = rightRevealWidth;
        return this;
    }

    /**
     * Uses an indicator placed elsewhere in the layout instead of a built-in one.
     */
    public BannerViewPager<T> setIndicatorView(IndicatorView indicatorView) {
        this.indicatorView = indicatorView;
        this.customIndicator = indicatorView != null;
        return this;
    }

    /**
     * Visibility of the banner's own indicator; an indicator set with setIndicatorView is not
     * affected.
     */
    public BannerViewPager<T> setIndicatorVisibility(int visibility) {
        this.indicatorVisibility = visibility;
        return this;
    }

    public BannerViewPager<T> setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        return this;
    }

    public BannerViewPager<T> setIndicatorSlideMode(int slideMode) {
        this.indicatorSlideMode = slideMode;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        this.indicatorNormalColor = normalColor;
        this.indicatorCheckedColor = checkedColor;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderWidth(int normalWidth, int checkedWidth) {
        this.indicatorNormalWidth = normalWidth;
        this.indicatorCheckedWidth = checkedWidth;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderGap(int gap) {
        this.indicatorGap = gap;
        return this;
    }

    public BannerViewPager<T> setIndicatorHeight(int height) {
        this.indicatorHeight = height;
        return this;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        startLoop();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        stopLoop();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        stopLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private void startLoop() {
        if (looping || !autoPlay || adapter == null || adapter.getRealCount() <= 1) {
            return;
        }
        looping = true;
        handler.postDelayed(loopRunnable, DEFAULT_INTERVAL);
    }

    private void stopLoop() {
        looping = false;
        handler.removeCallbacks(loopRunnable);
    }

    private int getRealPosition(int position) {
        int realCount = adapter == null ? 0 : adapter.getRealCount();
        return realCount == 0 ? 0 : position % realCount;
    }

    private void applyPageStyle() {
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        if (pageStyle == PAGE_STYLE_NORMAL) {
            recyclerView.setPadding(0, 0, 0, 0);
            viewPager.setPageTransformer(pageMargin > 0 ? new MarginPageTransformer(pageMargin) : null);
            return;
        }
        // Neighbouring pages show through the side padding; the margin separates the pages.
        recyclerView.setPadding(leftRevealWidth + pageMargin, 0, rightRevealWidth + pageMargin, 0);
        recyclerView.setClipToPadding(false);
        viewPager.setOffscreenPageLimit(1);
        CompositePageTransformer transformer = new CompositePageTransformer();
        transformer.addTransformer(new MarginPageTransformer(pageMargin));
        if (pageStyle == PAGE_STYLE_MULTI_PAGE_SCALE) {
            transformer.addTransformer(new ViewPager2.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    float distance = Math.min(1f, Math.abs(position));
                    page.setScaleY(1f - (1f - pageScale) * distance);
                }
            });
        }
        viewPager.setPageTransformer(transformer);
    }

    private void setupIndicator(int pageSize) {
        indicatorLayout.setVisibility(indicatorVisibility);
        if (customIndicator) {
            indicatorLayout.removeAllViews();
        } else if (indicatorView == null) {
            indicatorView = new IndicatorView(getContext());
            indicatorLayout.addView(indicatorView);
        }
        indicatorView.setIndicatorStyle(indicatorStyle);
        indicatorView.setSlideMode(indicatorSlideMode);
        indicatorView.setSliderColor(indicatorNormalColor, indicatorCheckedColor);
        if (indicatorNormalWidth >= 0) {
            indicatorView.setSliderWidth(indicatorNormalWidth, indicatorCheckedWidth);
        }
        if (indicatorGap >= 0) {
            indicatorView.setSliderGap(indicatorGap);
        }
        if (indicatorHeight >= 0) {
            indicatorView.setSliderHeight(indicatorHeight);
        }
        indicatorView.setPageSize(pageSize);
    }

    /**
     * Called with the clicked page view and the page's index in the data.
     */
    public interface OnPageClickListener {
        /**
         * This stub has no setter for this listener and never calls it, unlike the library, where
         * setOnPageClickListener registers a listener that page clicks reach.
         */
        void onPageClick(View clickedView, int position);
    }
}
