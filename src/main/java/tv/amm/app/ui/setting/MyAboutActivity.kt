/*
 * Hosts a demand fragment and a live fragment in one container, switched by a two-tab strip, and
 * runs one edit mode across them. Tab taps are refused while editing; otherwise the titles are
 * resized and the shown fragment is swapped with hide/show transactions. The title bar option
 * toggles edit mode on the fragment at oldSelectedPosition, and each fragment's menu callback
 * calls setEditView to leave edit mode. A jump or reserve event on the event bus closes the
 * screen.
 */
package tv.amm.app.ui.setting

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.jeremyliao.liveeventbus.LiveEventBus
import org.jetbrains.anko.startActivity
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.TabEntity
import tv.amm.app.data.vm.HomeAboutModel
import tv.amm.app.util.MyToast

class MyAboutActivity : BaseActivity<HomeAboutModel>() {
    private val demandAboutFragment = MyDemandAboutFragment()
    private val liveAboutFragment = MyLiveAboutFragment()
    private var currentFragment: Fragment? = null
    /**
     * Index of the tab being shown. It starts at 1 so initView can add the live fragment first,
     * and initView then sets it to 0.
     */
    private var oldSelectedPosition = 1
    /**
     * True while edit mode is off, which is when the option reads edit. False while a fragment is
     * editing, and tab switches are refused during that time.
     */
    private var isEdit = true
    private val fragments: MutableList<Fragment> = mutableListOf()
    companion object {
        const val STATUSNUM: String = "statusNum"
        const val ONLINENUM: String = "onlineNum"
        const val LEADER_TYPE: String = "leader_type"


        fun star(context: Context) {
            context.startActivity<MyAboutActivity>()
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_my_about
    }

    override fun initView() {
        val tabLayout = findViewById<CommonTabLayout>(R.id.tabLayout)
        val tb = findViewById<TitleView>(R.id.tb)
        //设置跳转数据
        fragments.add(demandAboutFragment)
        fragments.add(liveAboutFragment)
        val mTabEntities: ArrayList<CustomTabEntity> = arrayListOf()
        mTabEntities.add(TabEntity(getString(R.string.demand)))
        mTabEntities.add(TabEntity(getString(R.string.live)))

        tabLayout.setTabData(mTabEntities)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // While editing, the tab snaps back to the previous position instead of switching.
                if (!isEdit) {
                    tabLayout.currentTab = oldSelectedPosition
                    MyToast.show(getString(R.string.editing_tips))
                    return
                }
                if (oldSelectedPosition != position) {
                    // The selected title is shown at 18sp and the other at 16sp.
                    tabLayout.getTitleView(oldSelectedPosition).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    tabLayout.getTitleView(position).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    oldSelectedPosition = position
                }
                currentFragment?.let { switchContent(it, fragments[position]) }
            }

            override fun onTabReselect(position: Int) {
                MyToast.show(getString(R.string.editing_tips))
            }
        })
        tabLayout.currentTab = oldSelectedPosition
        // This adds the live fragment, then switchContent hides it and adds the demand fragment.
        // Both end up added, with demand shown and tab 0 selected.
        supportFragmentManager.beginTransaction()
            .add(com.hjq.shape.R.id.container, fragments[oldSelectedPosition]).commit()
        currentFragment = fragments[oldSelectedPosition]
        currentFragment?.let { switchContent(it, fragments[0]) }
        tabLayout.currentTab = 0;
        tabLayout.getTitleView(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        tabLayout.getTitleView(1).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        oldSelectedPosition = 0
        // Any inner tab or page change in either fragment leaves edit mode for the current tab's
        // fragment.
        demandAboutFragment.setmenuClickListener {
            setEditView(oldSelectedPosition)
        }
        liveAboutFragment.setmenuClickListener {
            setEditView(oldSelectedPosition)
        }
        tb.setTvOptionVisibility(View.VISIBLE)
        tb.setTvOptionClick {
            // The flag is passed before it is flipped. With isEdit true, the fragment gets
            // showEdit(true) and the label becomes cancel; the next click sends showEdit(false)
            // and restores edit.
            when (oldSelectedPosition) {
                0 -> {
                    demandAboutFragment.showEdit(isEdit)
                }
                1 -> {
                    liveAboutFragment.showEdit(isEdit)
                }
            }
            isEdit = !isEdit
            tb.setTvOptionText(if (isEdit) getString(R.string.edit) else getString(R.string.cancel))

        }

    }

    /**
     * Forces edit mode off by resetting the flag and label and telling the fragment at currentItem
     * to hide editing. Indexes other than 0 or 1 only reset the flag and label.
     */
    fun setEditView(currentItem: Int){
        isEdit = true
        findViewById<TitleView>(R.id.tb).setTvOptionText(getString(R.string.edit))
        when (currentItem) {
            0 -> {
                demandAboutFragment.showEdit(false)
            }
            1 -> {
                liveAboutFragment.showEdit(false)
            }
        }
    }

    /**
     * currentFragment is updated before the commit. The from fragment is always hidden, and to is
     * added if not yet added or shown otherwise. A call whose to is already current does nothing.
     */
    private fun switchContent(from: Fragment, to: Fragment) {
        if (currentFragment!=to){
            currentFragment = to
            val transaction = supportFragmentManager.beginTransaction()
            if (!to.isAdded) {
                transaction.hide(from).add(com.hjq.shape.R.id.container, to).commit()
            } else {
                (transaction.hide(from).show(to).commit())
            }
        }
    }

    override fun liveData() {
        // Either event finishes this screen, whatever its value.
        LiveEventBus.get("jump", Int::class.java).observe(this, {
            finish()
        })
        LiveEventBus.get("reserve", Int::class.java).observe(this, {
            finish()
        })

    }
}
