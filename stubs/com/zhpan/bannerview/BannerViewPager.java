// Stand-in for BannerViewPager, written for this app: a ViewPager2 of banner pages that can loop and play by itself,
// with an indicator that follows the page.
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.indicator.base.IIndicator;

import java.util.List;

public class BannerViewPager<T> extends FrameLayout {
    private static final long INTERVAL = 3000;
    private final ViewPager2 pager;
    private BaseBannerAdapter<T> adapter;
    private IIndicator indicator;
    private boolean canLoop;
    private boolean autoPlay;
    private int indicatorVisibility = View.VISIBLE;
    private int indicatorStyle;
    private int indicatorGravity;
    private int normalColor = 0x80FFFFFF;
    private int checkedColor = 0xFFFFFFFF;
    private int normalWidth;
    private int checkedWidth;
    private int sliderHeight;
    private int sliderGap;
    /**
     * Auto-play keeps running while the user drags, as nothing here handles touch; the library's
     * banner pauses it on touch and resumes it on release.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int size = adapter == null ? 0 : adapter.getListSize();
            if (size > 1) {
                int item = pager.getCurrentItem() + 1;
                pager.setCurrentItem(canLoop ? item : item % size, !(item == size && !canLoop));
                postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        int dp = Math.round(getResources().getDisplayMetrics().density);
        normalWidth = checkedWidth = sliderHeight = sliderGap = 8 * dp;
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                int size = adapter == null ? 0 : adapter.getListSize();
                if (indicator != null && size > 0) {
                    indicator.onPageSelected(position % size);
                }
            }
        });
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T> setIndicatorVisibility(int visibility) {
        indicatorVisibility = visibility;
        return this;
    }

    public BannerViewPager<T> setIndicatorView(IIndicator indicator) {
        this.indicator = indicator;
        return this;
    }

    public BannerViewPager<T> setIndicatorStyle(int style) {
        indicatorStyle = style;
        return this;
    }

    /** Where an indicator that is not already in a layout sits along the bottom edge; 0 centres it. */
    public BannerViewPager<T> setIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderWidth(int normalWidth, int checkedWidth) {
        this.normalWidth = normalWidth;
        this.checkedWidth = checkedWidth;
        return this;
    }

    public BannerViewPager<T> setIndicatorHeight(int height) {
        sliderHeight = height;
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderGap(int gap) {
        sliderGap = gap;
        return this;
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    public void create(List<? extends T> data) {
        if (adapter == null) {
            throw new IllegalStateException("setAdapter before create");
        }
        adapter.loop = canLoop;
        adapter.setData(data);
        if (pager.getAdapter() != adapter) {
            pager.setAdapter(adapter);
        }
        int size = adapter.getListSize();
        int start = canLoop && size > 1 ? Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % size : 0;
        pager.setCurrentItem(start, false);
        if (indicator != null) {
            indicator.setIndicatorStyle(indicatorStyle);
            indicator.setSliderColor(normalColor, checkedColor);
            indicator.setSliderWidth(normalWidth, checkedWidth);
            indicator.setSliderHeight(sliderHeight);
            indicator.setSliderGap(sliderGap);
            indicator.setPageSize(size);
            indicator.onPageSelected(0);
            if (indicator instanceof View) {
                View view = (View) indicator;
                view.setVisibility(indicatorVisibility);
                if (view.getParent() == null) {
                    int horizontal = indicatorGravity == 0 ? Gravity.CENTER_HORIZONTAL : indicatorGravity;
                    addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | horizontal));
                }
            }
        }
        removeCallbacks(next);
        if (autoPlay && isAttachedToWindow()) {
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(next);
        if (autoPlay) {
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
