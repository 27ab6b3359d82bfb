/*
 * Hosts three MyLiveListFragment pages in a ViewPager2 under a three-tab CommonTabLayout, created
 * with types 2, 1 and 0 for the all, already-broadcast and waiting tabs. Tab taps move the pager
 * and page changes move the tab, and both invoke the optional menu listener with true. Tab titles
 * are rebuilt with counts whenever statusNumBean changes; counts are requested in initView and
 * again on each "statusNum" bus event. showEdit forwards the edit mode to whichever page the pager
 * currently shows.
 */
package tv.amm.app.ui.setting

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.jeremyliao.liveeventbus.LiveEventBus
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.StatusNumBean
import tv.amm.app.data.vm.HomeAboutModel
import tv.amm.app.ui.adapter.ViewPager2FragmentStateAdapter
import tv.amm.app.data.entity.TabEntity

class MyLiveAboutFragment : BaseFragment<HomeAboutModel>() {

    override fun getLayout(): Int = R.layout.fragment_live_about

    /**
     * Kept as fields so showEdit can reach the page instances directly; their order in fragments
     * must match the tab order.
     */
    private val allFragment = MyLiveListFragment.newInstance(2)
    private val alreadyFragment = MyLiveListFragment.newInstance(1)
    private val stayFragment = MyLiveListFragment.newInstance(0)

    private val fragments: MutableList<Fragment> = ArrayList()
    /**
     * Updated on every page change; showEdit reads the pager's own currentItem instead.
     */
    private var currentItem = 0

     /**
      * Invoked with true on tab and page changes; null until setmenuClickListener is called.
      */
     private var menuClickListener: ((Boolean) -> Unit)? = null

    override fun initView(view: View) {
        fragments.add(allFragment)
        fragments.add(alreadyFragment)
        fragments.add(stayFragment)

        // Initial titles without counts; setTabEntity replaces them once counts arrive.
        val tabs_tips: ArrayList<CustomTabEntity> = ArrayList()
        tabs_tips.add(TabEntity(getString(R.string.all), R.drawable.icon_detail_line, R.drawable.icon_home_detaill_line_default))
        tabs_tips.add(TabEntity(getString(R.string.already_broadcast), R.drawable.icon_detail_line, R.drawable.icon_home_detaill_line_default))
        tabs_tips.add(TabEntity(getString(R.string.stay_broadcast), R.drawable.icon_detail_line, R.drawable.icon_home_detaill_line_default))
        requireView().findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(tabs_tips)
        mViewModel.getMyReservationStatusNum()
        requireView().findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Changing the page also fires onPageSelected below, which syncs the tab and
                // invokes the listener again.
                requireView().findViewById<ViewPager2>(R.id.pager).currentItem = position
                menuClickListener?.invoke(true)
            }

            override fun onTabReselect(position: Int) {
            }
        })
        requireView().findViewById<ViewPager2>(R.id.pager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback()
        {
            override fun onPageSelected(position: Int) {
                requireView().findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = position
                currentItem=position
                menuClickListener?.invoke(true)
            }
        })
        requireView().findViewById<ViewPager2>(R.id.pager).adapter =
            ViewPager2FragmentStateAdapter(this, fragments)
        // With three pages a limit of 2 keeps every page alive from any position, so each list
        // keeps its loaded data.
        requireView().findViewById<ViewPager2>(R.id.pager).offscreenPageLimit=2
    }

    fun setmenuClickListener(listener: ((Boolean) -> Unit)?) {
        menuClickListener = listener
    }

    companion object {
        @JvmStatic
        fun newInstance(): MyLiveAboutFragment {
            val fragment = MyLiveAboutFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun liveData() {
        mViewModel.statusNumBean.observe(this) {
            setTabEntity(it)
        }
        LiveEventBus.get("statusNum", Int::class.java).observe(this) {
            mViewModel.getMyReservationStatusNum()
        }
    }

    /**
     * A count of 0 shows the plain title, any other count is appended, e.g. startedNum 4 gives the
     * already-broadcast title followed by (4); the all tab never shows a count.
     */
    fun setTabEntity (bean : StatusNumBean) {
        val tabs_tips: ArrayList<CustomTabEntity> = ArrayList()
        tabs_tips.add(TabEntity(getString(R.string.all), R.drawable.icon_detail_line, R.drawable.icon_home_detaill_line_default))
        tabs_tips.add(TabEntity(if (bean.startedNum == 0) "${getString(R.string.already_broadcast)}" else "${getString(R.string.already_broadcast)}(${bean.startedNum})", R.drawable.icon_detail_line, R.drawable.icon_home_detaill_line_default))
        tabs_tips.add(TabEntity(if (bean.awaitNum == 0) "${getString(R.string.stay_broadcast)}" else "${getString(R.string.stay_broadcast)}(${bean.awaitNum})", R.drawable.icon_detail_line, R.drawable.icon_home_detaill_line_default))
        requireView().findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(tabs_tips)
    }

    fun showEdit(isEdit : Boolean) {
        // Pager positions 0, 1 and 2 follow the order the fragments were added, so the visible
        // page receives the edit mode.
        when(requireView().findViewById<ViewPager2>(R.id.pager).currentItem){
            0-> {allFragment.showEdit(isEdit)}
            1-> {alreadyFragment.showEdit(isEdit)}
            2-> {stayFragment.showEdit(isEdit)}
        }
    }

    override fun loadData() {
    }

}
