/*
 * Builds a home screen whose pager holds one page per tag fetched from the view model, in player
 * mode when the "tag" argument is 0 and live mode otherwise. When the tags arrive, the observer
 * appends them to the shared list, fills the tab strip and the global name and type lists, and
 * picks a start page. Each page change restyles the header with the page's gradient or solid
 * colour and switches which header buttons show. An area popup lists group codes; picking one, or
 * the default one after loading, publishes its code through GlobalVar.tagArea and the "area" event
 * channel. Other global observers can move the pager to a page by type.
 */
package tv.amm.app.ui.home

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.CommonTabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import java.io.Serializable
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.GroupCode
import tv.amm.app.data.entity.Tag
import tv.amm.app.data.vm.TagViewModel
import tv.amm.app.network.cutoutPadding
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.adapter.MainAreaAdapter
import tv.amm.app.ui.filter.FilterActivity
import tv.amm.app.ui.history.HistoryActivity
import tv.amm.app.ui.live.PushActivity
import tv.amm.app.ui.search.SearchActivity
import tv.amm.app.ui.search.SearchUserActivity
import tv.amm.app.util.FyTabTools
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.fastClick

class MainFragment : BaseFragment<TagViewModel>() {
    /**
     * Assigned in initView; the tags observer calls notifyDataSetChanged on it after appending to
     * list.
     */
    lateinit var adapter: PagerAdapter

    /**
     * Set just before mViewModel.liveTypes() and cleared in the liveTypes observer, so taps while
     * a request is pending send nothing.
     */
    var requesting = false

    /**
     * Set through setPageIndex; it is read only in the tags observer, so it takes effect only if
     * set before the tags arrive.
     */
    var oneLinkIndex = 0

    /**
     * Shared by reference with PagerAdapter and read by position in onPageSelected, so its order
     * is the page order.
     */
    val list = ArrayList<Tag>()

    override fun getLayout(): Int = R.layout.fragment_main


    override fun args() {
        super.args()
        // 0 selects player mode and any other value live mode; the value comes from newInstance.
        tag = arguments?.getInt("tag")!!
    }

    /**
     * 区域弹出框
     */
    val areaPopup: PopupWindow by lazy {
        PopupWindow(context)
    }
    /**
     * Filled from groupCodeList; each item's isClick flag marks the selected area.
     */
    val areaAdapter = MainAreaAdapter()

    /**
     * Measured once in initView and used by showPop to centre the popup on its anchor.
     */
    var popupHeight = 0
    var popupWidth = 0

    override fun loadData() {
        // Also called again by the netError retry when the tags come back null.
        mViewModel.getData(if (tag == 0) "player" else "live")
        showLoading(true)
    }

    override fun initView(view: View) {
        adapter = PagerAdapter(this, list, tag)
        requireView().findViewById<ViewPager2>(R.id.pager).adapter = adapter

        //区域弹出框
        val view = LayoutInflater.from(context).inflate(R.layout.popup_area_lay, null)
        //数据列表

        val areaView = view.findViewById<RecyclerView>(R.id.areaView)
        // The popup's list is laid out once here; later data changes only go through areaAdapter.
        areaView.layoutManager = LinearLayoutManager(areaView.context)
        areaView.adapter = areaAdapter
        //重新测量控件大小
        view.measure(0, 0)
        // measure(0, 0) passes UNSPECIFIED for both sides, so these hold the content's natural
        // size before it is ever shown.
        popupHeight = view.measuredHeight
        popupWidth = view.measuredWidth
        areaPopup.contentView = view
        areaPopup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Together with the background drawable, this lets a tap outside the popup dismiss it.
        areaPopup.isOutsideTouchable = true
        areaPopup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //区域弹窗关闭监听
        areaPopup.setOnDismissListener {
            // Restores the down arrow, which the area click swaps to an up arrow while the popup
            // is open.
            requireView().findViewById<ImageView>(R.id.iv_area).background =
                context?.getDrawable(R.drawable.icon_navbar_locate_dropdown_default)
        }
        //区域选中数据
        areaAdapter.setOnItemClickListener { adapter, view1, position ->
            areaAdapter.data.onEach { it.isClick = false }
            // Keeps exactly one item selected: every flag is cleared first, then the tapped one is
            // set, and the whole list is redrawn.
            areaAdapter.data[position].isClick = true
            areaAdapter.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.tv_area).text =
                areaAdapter.data[position].label
            // Publishes the choice in the same two ways as the default selection in the
            // groupCodeList observer.
            GlobalVar.tagArea.value = areaAdapter.data[position].code
            LiveEventBus.get<Any>("area").post(areaAdapter.data[position])
            areaPopup.dismiss()
        }

        cutoutPadding(requireView().findViewById(R.id.head))

        requireView().findViewById<ViewPager2>(R.id.pager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Restyles the shared header for the new page and stores its position for the
                // filter button.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    val tag = list[position]

                    val colors = tag.backgroundColors
                    val solid = tag.backgroundColor

                    // 优先使用多色渐变
                    if (colors != null && colors.size >= 2) {
                        // 方向映射
                        val orientation = when (tag.backgroundDirection) {
                            // Any direction other than 2, 3 or 4, null included, falls to
                            // top-to-bottom.
                            2 -> GradientDrawable.Orientation.LEFT_RIGHT  // 从左到右
                            3 -> GradientDrawable.Orientation.TL_BR       // 左上 → 右下
                            4 -> GradientDrawable.Orientation.BL_TR       // 左下 → 右上
                            else -> GradientDrawable.Orientation.TOP_BOTTOM // 默认 → 上到下
                        }
                        // Exactly three strings use all three; any other size of two or more uses
                        // only the first two, e.g. four entries give a two-colour gradient.
                        // toColorInt throws on a string it cannot parse.
                        val colors = if (colors.size == 3) {
                            intArrayOf(
                                colors[0].toColorInt(),
                                colors[1].toColorInt(),
                                colors[2].toColorInt()
                            )
                        } else {
                            intArrayOf(
                                colors[0].toColorInt(),
                                colors[1].toColorInt()
                            )
                        }
                        val gradientDrawable = GradientDrawable(orientation, colors)
                        requireView().findViewById<LinearLayout>(R.id.head)
                            .background = gradientDrawable

                        // 单色背景
                    } else if (!solid.isNullOrBlank()) {
                        // The solid colour is used only when fewer than two gradient colours are
                        // given.
                        requireView().findViewById<LinearLayout>(R.id.head)
                            .setBackgroundColor(solid.toColorInt())
                        // 默认黑色
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.head).setBackgroundColor(
                            Color.BLACK
                        )
                    }
                    // The area selector shows only on the page whose labelType is "recommend".
                    if (tag.labelType == "recommend") {
                        requireView().findViewById<LinearLayout>(R.id.lv_area)
                            .visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.lv_area).visibility =
                            View.GONE
                    }
                    // Filter and history buttons are mutually exclusive: a page with a
                    // screenAddress gets the filter, every other page the time button.
                    if (tag.screenAddress != null) {
                        requireView().findViewById<LinearLayout>(R.id.filter).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ly_time).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.filter).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_time).visibility =
                            View.VISIBLE
                    }
                    // Read by the filter click to pick entries from the global type and name
                    // lists.
                    index = position
                }
            })

        requireView().findViewById<LinearLayout>(R.id.lv_area).setOnClickListener {
            val context = context
            // An empty area list gives a toast instead of an empty popup.
            if (areaAdapter.data.isEmpty()) {
                MyToast.show(context?.getString(R.string.data_empty))
            } else {
                showPop(requireView().findViewById<LinearLayout>(R.id.lv_area))
                requireView().findViewById<ImageView>(R.id.iv_area).background =
                    context?.getDrawable(R.drawable.icon_navbar_locate_up_default)
            }
        }

        requireView().findViewById<TextView>(R.id.search).setOnClickListener {
            if (tag == 0) {
                // Only player mode passes the tag list; the ArrayList is sent as a Serializable
                // extra under "typeList".
                val params: MutableMap<String, Any?> = HashMap()
                params.put("typeList", list)
                startActivity(
                    Intent(
                        context,
                        SearchActivity::class.java
                    ).apply {
                        for (key in params.keys) {
                            putExtra(key, params[key] as Serializable?)
                        }
                    }
                )
            } else {
                startActivity(Intent(context, SearchUserActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.filter).setOnClickListener {
            // The global lists are filled only in player mode, so in live mode, or before the tags
            // load, this returns without opening anything.
            if (index >= GlobalVar.tagTypeList.size) return@setOnClickListener
            val params: MutableMap<String, Any?> = HashMap()
            params.put("type", GlobalVar.tagTypeList.get(index))
            params.put("title", GlobalVar.tagNameList.get(index))
            startActivity(
                Intent(
                    context,
                    FilterActivity::class.java
                ).apply {
                    for (key in params.keys) {
                        putExtra(key, params[key] as Serializable?)
                    }
                }
            )
        }
        // Player mode opens history; live mode swaps the icon and starts the live-type request, or
        // sends a user with a blank token to login.
        if (tag == 0) {
            requireView().findViewById<ImageView>(R.id.time).fastClick {
                startActivity(Intent(context, HistoryActivity::class.java))
            }
        } else {
            requireView().findViewById<ImageView>(R.id.time)
                .setImageResource(R.drawable.icon_navbar_video_default)
            requireView().findViewById<ImageView>(R.id.time).fastClick {
                if (Sp.token.isNotBlank()) {
                    if (!requesting) {
                        requesting = true
                        mViewModel.liveTypes()
                    }
                } else {
                    startActivity(Intent(context, MultipleLoginActivity::class.java))
                }
            }
        }
    }

    var index = 0
    var tag = 0

    override fun liveData() {
        if (tag == 0)
            // Area codes are fetched only in player mode; they arrive through groupCodeList.
            mViewModel.getAreaTypeMapByGroupCode()
        mViewModel.tags.observe(viewLifecycleOwner) {
            // A null value counts as a failed load and shows the error view with a retry.
            if (it == null) netError(true) {
                loadData()
            }
            it?.let {
                // Each non-null emission is appended to what list already holds, not swapped in.
                list.addAll(it)
                if (tag == 0) {
                    GlobalVar.tagNameList.clear()
                    GlobalVar.tagTypeList.clear()
                    for (c in list) {
                        // Both fields must be non-null here, or the !! throws; the two lists stay
                        // index-aligned with the pages.
                        GlobalVar.tagNameList.add(c.labelName!!)
                        GlobalVar.tagTypeList.add(c.labelType!!)
                    }
                }
                // A limit equal to the page count keeps every page alive once created.
                if (list.isNotEmpty()) requireView().findViewById<ViewPager2>(R.id.pager).offscreenPageLimit = list.size
                adapter.notifyDataSetChanged()
                val list1 = ArrayList<String>()

                // Only non-null labels become tabs, so the tab count can be lower than the page
                // count.
                val list2 = it.map {
                    it.labelName?.let { it1 -> list1.add(it1) }
                }
                FyTabTools.initCommTab(
                    requireView().findViewById<CommonTabLayout>(R.id.tab),
                    list1, requireView().findViewById<ViewPager2>(R.id.pager)
                )

                // Later checks override earlier ones in each pass: with five tags, isIndex on tag
                // 3 and oneLinkIndex 1, pass 3 sets 3 and then 1, so the deep link wins; a
                // liveTagType match wins only if no later pass reapplies oneLinkIndex.
                var default = 0

                for ((i, tag) in it.withIndex()) {
                    if (tag.isIndex == 1) {
                        default = i
                    }
                    if (oneLinkIndex != 0 && list1.size > oneLinkIndex) {
                        default = oneLinkIndex
                    }
                    if (tag.labelType == GlobalVar.liveTagType) {
                        default = i
                        GlobalVar.liveTagType = ""
                    }
                }
                // Page 0 is already current, so nothing is set for it.
                if (default != 0) {
                    // Only the deep-link case waits; any other non-zero start page is set right
                    // away.
                    if (oneLinkIndex != 0 && list1.size > oneLinkIndex) {
                        // This runs 300 ms later on the current thread's looper. It does
                        // nothing if the view is gone by then.
                        Handler().postDelayed({
                            view?.findViewById<ViewPager2>(R.id.pager)
                                ?.setCurrentItem(default)
                            MyLog.i(this, "---default != 0---index:$index")
                        }, 300)
                    } else {
                        requireView().findViewById<ViewPager2>(R.id.pager)
                            .setCurrentItem(default)
                    }
                }

                // The empty state depends on the label count, not on the page count.
                showEmpty(list1.size == 0)
            }
            // The spinner is hidden on both success and failure.
            showLoading(false)
        }
        GlobalVar.tagMore.observe(viewLifecycleOwner) {
            // Types map to pages through the shared order of tagTypeList and list; a type not
            // found gives -1 and leaves the page as it is.
            val index = GlobalVar.tagTypeList.indexOf(it)
            if (index != -1) {
                val i = requireView().findViewById<ViewPager2>(R.id.pager).getCurrentItem()
                requireView().findViewById<ViewPager2>(R.id.pager).setCurrentItem(index)
                MyLog.i(this, "---tagMore---index:$index")
            }

        }
        GlobalVar.liveTagMore.observe(viewLifecycleOwner) {
            // After 100 ms the list is scanned for liveTagType; the last match is selected and the
            // global type is cleared, so the jump happens once.
            Handler().postDelayed({
                var default = -1
                for ((it, tag) in list.withIndex()) {
                    if (tag.labelType == GlobalVar.liveTagType) {
                        GlobalVar.liveTagType = ""
                        default = it
                    }
                }
                if (default != -1) {
                    view?.findViewById<ViewPager2>(R.id.pager)?.setCurrentItem(default)
                }

            }, 100)
        }
        // True opens the push screen; requesting is cleared either way so the button works again.
        mViewModel.liveTypes.observe(this) {
            if (it) {
                startActivity(Intent(context, PushActivity::class.java))
            }
            requesting = false
        }

        //区域码
        mViewModel.groupCodeList.observe(this) {
            // setList replaces the area data with each new emission.
            areaAdapter.setList(it)
            if (areaAdapter.data.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_area).postDelayed({
                    // Every item marked selectDefault is flagged and posted, so with several
                    // defaults the label and GlobalVar.tagArea end with the last one.
                    for (code in areaAdapter.data) {
                        if (code.selectDefault) {
                            //通知点击
                            code.isClick = true
                            LiveEventBus.get<Any>("area").post(code)
                            view?.findViewById<TextView>(R.id.tv_area)?.apply {
                                this.text = code.label
                            }
                            GlobalVar.tagArea.value = code.code
                        }
                    }
                }, 500)
            }
        }
    }

    /**
     * 区域选择弹框
     */
    private fun showPop(v: View) {
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        // Centres the popup on the anchor, then shifts it by fixed offsets; e.g. anchor at x 200,
        // width 100, popup width 300 gives 200 + 50 - 150 + 130 = 230.
        val x = location[0] + v.width / 2 - popupWidth / 2 + 130
        // The popup's top sits popupHeight above the anchor's top, then moves 100 pixels down.
        val y = location[1] - popupHeight + 100
        areaPopup.showAtLocation(v, Gravity.NO_GRAVITY, x, y)
    }

    companion object {
        /**
         * The type becomes the "tag" argument that args reads.
         */
        fun newInstance(type: Int): MainFragment {
            val fragment = MainFragment()
            val bundle = Bundle()
            bundle.putInt("tag", type)
            fragment.arguments = bundle
            return fragment
        }

        fun setPageIndex(mainFragment: MainFragment, pageIndex: Int) {
            mainFragment.oneLinkIndex = pageIndex
            MyLog.i(this, "---setPageIndex---pageIndex:$pageIndex,oneLinkIndex:${mainFragment.oneLinkIndex}")
        }
    }
}
