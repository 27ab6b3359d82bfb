/*
 * Shows the demand list in two pages, already online and waiting to go online, with a tab strip
 * kept in step with a ViewPager2. Tab taps move the pager and page changes move the tab, and both
 * invoke the menu callback that the host activity sets to leave edit mode. Tab labels are rebuilt
 * with counts whenever the view model publishes reservation numbers. Those numbers are requested
 * at start and on each ONLINENUM event. showEdit forwards edit mode to the list fragment on the
 * current page.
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
import tv.amm.app.data.entity.OnlineNumBean
import tv.amm.app.data.vm.HomeAboutModel
import tv.amm.app.ui.adapter.ViewPager2FragmentStateAdapter
import tv.amm.app.data.entity.TabEntity

class MyDemandAboutFragment:BaseFragment<HomeAboutModel>() {
    override fun getLayout(): Int {
        return R.layout.fragment_demand_about
    }
    /**
     * Set by the host activity; this class only ever passes true.
     */
    private var menuClickListener: ((Boolean) -> Unit)? = null

    /**
     * Page 0 is built with argument 1 and page 1 with argument 0, and showEdit relies on this
     * index order.
     */
    private val alreadyFragment = MyDemandListFragment.newInstance(1)
    private val stayFragment = MyDemandListFragment.newInstance(0)
    private val fragments: MutableList<Fragment> = mutableListOf()
    private var currentItem = 0
    override fun initView(view: View) {
        //设置跳转数据
        fragments.add(alreadyFragment)
        fragments.add(stayFragment)
        val mTabEntities: ArrayList<CustomTabEntity> = arrayListOf()
        mTabEntities.add(TabEntity(getString(R.string.online),R.drawable.icon_detail_line,R.drawable.icon_home_detaill_line_default))
        mTabEntities.add(TabEntity(getString(R.string.tobe_online),R.drawable.icon_detail_line,R.drawable.icon_home_detaill_line_default))

        view.findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(mTabEntities)
        mViewModel.getMyReservationNum()
        view.findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                view.findViewById<ViewPager2>(R.id.pager).currentItem = position
                menuClickListener?.invoke(true)
            }

            override fun onTabReselect(position: Int) {

            }
        })
        view.findViewById<ViewPager2>(R.id.pager).registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                view.findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = position
                currentItem = position
                menuClickListener?.invoke(true)
            }
        })
        view.findViewById<ViewPager2>(R.id.pager).adapter = ViewPager2FragmentStateAdapter(this, fragments)
        // With only two pages, this limit keeps both list fragments alive together.
        view.findViewById<ViewPager2>(R.id.pager).offscreenPageLimit = 2
    }

    override fun loadData() {

    }

    fun setmenuClickListener(menuClickListener: ((Boolean) -> Unit)?) {
        this.menuClickListener = menuClickListener
    }

    override fun liveData() {
        mViewModel.onlineNumBean.observe(this, {
            setTabEntity(it)
        })
        LiveEventBus.get(MyAboutActivity.ONLINENUM, Int::class.java).observe(this, {
            mViewModel.getMyReservationNum()
        })
    }
    /**
     * A zero count shows the bare label; otherwise the count is appended in parentheses, so a
     * filmOnlineNum of 3 gives the online label followed by (3). Both labels are rebuilt each
     * time. requireView means this must run while the fragment's view exists.
     */
    fun setTabEntity(bean: OnlineNumBean){
        val mTabEntities: ArrayList<CustomTabEntity> = arrayListOf()

        if (bean.filmOnlineNum != 0){
            mTabEntities.add(
                TabEntity(
                    getString(R.string.online)+ "(" + bean.filmOnlineNum + ")", R.drawable.icon_detail_line,
                    R.drawable.icon_home_detaill_line_default))
        }else{
            mTabEntities.add(TabEntity(getString(R.string.online), R.drawable.icon_detail_line, R.drawable.icon_home_detaill_line_default))
        }
        if (bean.waitOnlineNum != 0){
            mTabEntities.add(
                TabEntity(
                    getString(R.string.tobe_online)+ "(" + bean.waitOnlineNum + ")", R.drawable.icon_detail_line,
                    R.drawable.icon_home_detaill_line_default))
        }else{
            mTabEntities.add(TabEntity(getString(R.string.tobe_online), R.drawable.icon_detail_line, R.drawable.icon_home_detaill_line_default))
        }
        requireView().findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(mTabEntities)

    }
    /**
     * Picks the list fragment of the pager's current page. requireView throws if the view is gone,
     * so this must run while the fragment's view exists.
     */
    fun showEdit(edit: Boolean){
        when (requireView().findViewById<ViewPager2>(R.id.pager).currentItem) {
            0 -> {
                alreadyFragment.showEdit(edit)
            }
            1 -> {
                stayFragment.showEdit(edit)
            }
        }
    }
    companion object {
        @JvmStatic
        fun newInstance(): MyDemandAboutFragment {
            return MyDemandAboutFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

}
