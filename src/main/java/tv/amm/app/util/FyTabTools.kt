/*
 * Fills a flyco CommonTabLayout with one text tab per label and can keep it in step with a
 * ViewPager2 in both directions. Tapping a tab moves the pager and notifies the optional observer.
 * Swiping the pager moves the selected tab. Every tab shares the same pair of icon drawables.
 */
package tv.amm.app.util

import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import tv.amm.app.R
import tv.amm.app.data.entity.TabEntity

object FyTabTools {
    /**
     *  initCommTab  初始化tab，可选联动ViewPager2
     */
    public fun initCommTab(
        tab: CommonTabLayout, tagList: ArrayList<String>, pager: ViewPager2? = null,
        observer: ((position: Int) -> Unit)? = null
    ) {
        val mTitles = arrayListOf<String>()
        val mIconUnselectIds: ArrayList<Int> = ArrayList() //选中
        val mIconSelectIds: ArrayList<Int> = ArrayList()//未选中

        // Titles keep the order of tagList, so tab index i matches pager page i.
        for (it in tagList) {
            mTitles.add(it)
            mIconUnselectIds.add(R.drawable.icon_detail_line) //选中
            mIconSelectIds.add(R.drawable.icon_home_detaill_line_default)
        }
        val mTabEntities: ArrayList<CustomTabEntity> = ArrayList()
        for (index in mTitles.indices) {
            mTabEntities.add(
                TabEntity(
                    mTitles[index], mIconUnselectIds[index],
                    mIconSelectIds[index]
                )
            )
        }
        tab.setTabData(mTabEntities)
        tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                pager?.currentItem = position
                observer?.invoke(position)
            }

            // Tapping the tab that is already selected does nothing.
            override fun onTabReselect(position: Int) {

            }
        })
        // The observer is invoked only from onTabSelect, not from here. Each call to initCommTab
        // registers another callback on the same pager.
        pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                tab.currentTab = position
            }
        })
    }
}
