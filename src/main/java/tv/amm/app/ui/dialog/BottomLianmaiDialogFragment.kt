/*
 * Shows a full-screen bottom dialog with a tab strip over three child pages, each built with the
 * same liveId, plus a setting button and an open/close button. The tab layout and the ViewPager2
 * update each other: selecting a tab moves the pager, and swiping the pager moves the highlighted
 * tab. The child pages and both buttons report through the single menuClickListener, which
 * receives an Int code and an optional RoomInfo; the buttons pass null. liveId and isAnchorOpen
 * travel in the arguments bundle, while the listener is held only in the field that newInstance
 * sets.
 */
package tv.amm.app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import androidx.viewpager2.widget.ViewPager2
import tv.amm.app.R
import tv.amm.app.data.entity.RoomInfo
import tv.amm.app.ui.adapter.ViewPager2FragmentStateAdapter
import tv.amm.app.ui.live.ApplyConnectionFragment
import tv.amm.app.ui.live.ConnectionFragment
import tv.amm.app.ui.live.InviteConnectionFragment
import tv.amm.app.data.entity.TabEntity

class BottomLianmaiDialogFragment : CommonBottomDialog() {
    /**
     * Page order here is the pager order, and it must match the order of the tab entities added
     * below, so tab i shows fragments[i].
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    private var menuClickListener: ((Int, RoomInfo?) -> Unit)? = null
    private var liveId:Long = 0
    /**
     * Stays true when no arguments are set, which makes the closure button read close_connection.
     */
    private var isAnchorOpen: Boolean = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_lianmai_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are read before the pages are built because every page is created with liveId;
        // without arguments liveId stays 0.
        arguments?.let { args ->
            liveId = args.getLong(LIVEID)
            isAnchorOpen = args.getBoolean(ANCHOR_OPEN)
        }
        // The apply page forwards its callback and closes the dialog, while the connection page
        // only forwards, so the dialog stays open after its actions.
        val f0 = ApplyConnectionFragment.newInstance(liveId) { index, mLianmaiUser ->
            menuClickListener?.invoke(index, mLianmaiUser)
            dismiss()
        }
        val f2 = ConnectionFragment.newInstance(liveId) { index, mLianmaiUser ->
            menuClickListener?.invoke(index, mLianmaiUser)
        }
        fragments.add(f0)
        fragments.add(InviteConnectionFragment.newInstance(liveId))
        fragments.add(f2)
        val mTabEntities: ArrayList<CustomTabEntity> = ArrayList()
        mTabEntities.add(
            TabEntity(
                getString(R.string.application_message),
                R.drawable.icon_detail_line, R.drawable.icon_home_detaill_line_default
            )
        )
        mTabEntities.add(
            TabEntity(
                getString(R.string.invite_connection),
                R.drawable.icon_detail_line, R.drawable.icon_home_detaill_line_default
            )
        )
        mTabEntities.add(
            TabEntity(
                getString(R.string.connection_list),
                R.drawable.icon_detail_line, R.drawable.icon_home_detaill_line_default
            )
        )

        requireView().findViewById<CommonTabLayout>(R.id.lm_tabLayout).setTabData(mTabEntities)
        requireView().findViewById<CommonTabLayout>(R.id.lm_tabLayout)
            .setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // Tab position maps straight to page index: tapping the third tab shows
                    // ConnectionFragment at index 2.
                    requireView().findViewById<ViewPager2>(R.id.lm_pager).currentItem = position
                }

                override fun onTabReselect(position: Int) {}
            })
        requireView().findViewById<ViewPager2>(R.id.lm_pager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    requireView().findViewById<CommonTabLayout>(R.id.lm_tabLayout)
                        .currentTab = position
                }
            })
        requireView().findViewById<ViewPager2>(R.id.lm_pager).adapter =
            ViewPager2FragmentStateAdapter(this, fragments)
        requireView().findViewById<TextView>(R.id.tv_setting).setOnClickListener {
            // Code 0 with no RoomInfo means the setting button was tapped.
            menuClickListener?.invoke(0, null)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_closure).run {
            setOnClickListener { 
                menuClickListener?.invoke(1, null)
                 dismiss() 
            }
             // When isAnchorOpen is true the button is labelled close_connection, and when it is
             // false the label is open_connection; a click sends code 1 in both cases.
             text = getString(if (isAnchorOpen) R.string.close_connection else R.string.open_connection)
        }
    }

    override fun onStart() {
        super.onStart()
        // 宽高均铺满屏幕
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    companion object {
        const val LIVEID = "liveid"
        const val ANCHOR_OPEN = "anchoropen"
        fun newInstance(
            liveid: Long,
            isAnchorOpen: Boolean,
            menuClickListener: ((Int, RoomInfo?) -> Unit)? = null
        ): BottomLianmaiDialogFragment {
            val f = BottomLianmaiDialogFragment()
            f.menuClickListener = menuClickListener
            val args = Bundle()
            args.putLong(LIVEID, liveid)
            args.putBoolean(ANCHOR_OPEN, isAnchorOpen)
            f.arguments = args
            return f
        }
    }
}
