// Stand-in for BannerViewPager's indicator, written for this app: what the banner tells its indicator.
package com.zhpan.indicator.base;

public interface IIndicator {
    void setPageSize(int pageSize);

    void onPageSelected(int position);

    /** Style 0 draws circles; any other style draws rounded bars. */
    void setIndicatorStyle(int style);

    void setSliderColor(int normalColor, int checkedColor);

    void setSliderWidth(int normalWidth, int checkedWidth);

    void setSliderHeight(int height);

    void setSliderGap(int gap);
}
