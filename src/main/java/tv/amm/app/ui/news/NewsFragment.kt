/*
 * Hosts the news screen: a tab bar over a ViewPager2 with one NewsListFragment page per label.
 * loadData asks NewsViewModel for the labels, and the observer in liveData builds the tabs and
 * pages and paints the header once a non-empty list arrives. Two listeners keep the tab bar and
 * the pager in step, each moving the other to the same position. A further page callback repaints
 * menuLayout with the selected label's gradient or solid color. getInstance hands out one shared
 * instance.
 */
package tv.amm.app.ui.news

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.BarUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.NewsLabel
import tv.amm.app.data.entity.TabEntity
import tv.amm.app.data.vm.NewsViewModel
import tv.amm.app.network.cutoutPadding
import tv.amm.app.ui.adapter.ViewPager2FragmentStateAdapter

class NewsFragment : BaseFragment<NewsViewModel>() {

    companion object {
        /**
         * Created once, when the companion is first used; getInstance returns this same object on
         * every call.
         */
        private val newsFragment = NewsFragment()
        fun getInstance(): NewsFragment {
            return newsFragment
        }
    }

    override fun getLayout(): Int = R.layout.fragment_news

    private val fragments = mutableListOf<Fragment>()


    override fun initView(v: View) {
        // cutoutPadding is applied to menuLayout, the same view whose background setThemeColor
        // paints later.
        BarUtils.transparentStatusBar(requireActivity())
        val menuLayout = requireView().findViewById<LinearLayout>(R.id.menuLayout)
        cutoutPadding(menuLayout)
    }


    /** 初始化tabLayout */
    private fun initTabs(list: ArrayList<NewsLabel>) {
        val tabs = arrayListOf<CustomTabEntity>()
        // Tab i and page i come from the same label, so their positions line up. For example, the
        // label at index 0 becomes the first tab and a NewsListFragment created with pageIndex 0
        // and that label's id.
        for ((index, tab) in list.withIndex()) {
            fragments.add(NewsListFragment.getInstance(index, tab.id))
            tabs.add(TabEntity(tab.name))
        }
        requireView().findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(tabs)

        requireView().findViewById<ViewPager2>(R.id.viewpager).adapter =
            ViewPager2FragmentStateAdapter(this@NewsFragment, fragments)

        requireView().findViewById<ViewPager2>(R.id.viewpager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // A swipe moves the tab indicator, and the tab listener below does the reverse, so
                // the two show the same position.
                override fun onPageSelected(position: Int) {
                    requireView().findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = (position)
                }
            })
        requireView().findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                requireView().findViewById<ViewPager2>(R.id.viewpager).currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }


    override fun loadData() {
        mViewModel.getNewsLabelList()
    }

    override fun liveData() {
        // A null or empty list is ignored, so tabs and colors are built only once labels arrive.
        mViewModel.newsLabelList.observe(this) { list ->
            if (!list.isNullOrEmpty()) {
                initTabs(list)
                initThemeColor(list)
            }
        }
    }


    /**
     * 初始化主题色
     */
    private fun initThemeColor(list: ArrayList<NewsLabel>) {
        // Paints label 0 before any page change, then repaints on each selected page.
        setThemeColor(list, 0)
        requireView().findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setThemeColor(list, position)
            }
        })
    }

    private fun setThemeColor(list: MutableList<NewsLabel>, position: Int) {
        val newsLabel = list[position]
        val colors = newsLabel.backgroundColors
        if (colors != null && colors.size >= 2) {
            // backgroundDirection picks the orientation: 2 is left to right, 3 is top-left to
            // bottom-right and 4 is bottom-left to top-right. 1 and any other value give top to
            // bottom.
            val orientation = when (newsLabel.backgroundDirection) {
                1 -> GradientDrawable.Orientation.TOP_BOTTOM
                2 -> GradientDrawable.Orientation.LEFT_RIGHT
                3 -> GradientDrawable.Orientation.TL_BR
                4 -> GradientDrawable.Orientation.BL_TR
                else -> GradientDrawable.Orientation.TOP_BOTTOM
            }
            // Exactly three colors use all three. Two colors, or four and more, use only the first
            // two, so [a, b, c, d] gives a gradient of a and b.
            val colorArray = if (colors.size == 3) {
                intArrayOf(Color.parseColor(colors[0]), Color.parseColor(colors[1]), Color.parseColor(colors[2]))
            } else {
                intArrayOf(Color.parseColor(colors[0]), Color.parseColor(colors[1]))
            }
            val gradientDrawable = GradientDrawable(orientation, colorArray)
            requireView().findViewById<LinearLayout>(R.id.menuLayout).background = gradientDrawable
        } else if (!newsLabel.backgroundColor.isNullOrBlank()) {
            requireView().findViewById<LinearLayout>(R.id.menuLayout).setBackgroundColor(Color.parseColor(newsLabel.backgroundColor))
        } else {
            requireView().findViewById<LinearLayout>(R.id.menuLayout).setBackgroundColor(Color.BLACK)
        }
    }
}
