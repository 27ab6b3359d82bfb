/*
 * Shows a paged home feed for one tag in a RecyclerView, with pull-to-refresh and scroll-triggered
 * load-more. The arguments supply the tag and module, and args() turns them into the labelType,
 * themeCode and playType that every request uses. Both refresh and load-more call the view model's
 * getVideoList. Results come back through the data and banner observers, which rebuild the shared
 * list of Home sections and pass it to HomeParentAdapter. The isRefresh and isLoading flags are
 * set before a request and cleared in the observers; they tell the observers whether to wipe the
 * list first and stop load-more requests from overlapping.
 */
package tv.amm.app.ui.home

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.data.entity.Home
import tv.amm.app.data.entity.Tag
import tv.amm.app.data.entity.Video
import tv.amm.app.data.vm.HomeViewModel
import tv.amm.app.network.loadMore
import tv.amm.app.router.UriParser
import tv.amm.app.util.MyLog

class HomeLiveFragment : BaseFragment<HomeViewModel>(), SwipeRefreshLayout.OnRefreshListener {
    override fun getLayout(): Int = layout
    private val layout = R.layout.home_fragment


    private lateinit var tagInfo: Tag
    var module = 0

    companion object {
        /**
         * Stores the tag under "tagVo" and the module under "module", the keys args() reads back;
         * args() casts and force-unwraps them, so the fragment must be built here.
         */
        fun newInstance(tagInfo: Tag, module: Int): HomeLiveFragment {
            val fragment = HomeLiveFragment()
            val bundle = Bundle()
            bundle.putSerializable("tagVo", tagInfo)
            bundle.putInt("module", module)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Values for playType; args() maps any labelType not listed below to TYPE_MOVIE.
         */
        const val TYPE_LIVE = 0
        const val TYPE_DRAMA = 1
        const val TYPE_MOVIE = 2
        const val TYPE_VARIETY = 3
        const val TYPE_CMS = 4
        const val TYPE_SHORT_VIDEO = 5
    }

    override fun args() {
        super.args()
        tagInfo = arguments?.getSerializable("tagVo") as Tag
        module = arguments?.getInt("module")!!
        key = tagInfo.labelName
        // A "type" parameter in the tag's jump address takes priority over the tag's own
        // labelType, and themeCode can only come from the jump address.
        if (tagInfo.jumpAddress != null) {
            val deepLinkMappings = UriParser.parse(tagInfo.jumpAddress!!)
            deepLinkMappings?.get("type")?.let { labelType = it }
            themeCode = UriParser.parse(tagInfo.jumpAddress!!)?.get("themeCode")
        }
        // Falls back to the tag's labelType when there is no jump address or it has no usable
        // "type".
        if (labelType.isNullOrEmpty()) labelType = tagInfo.labelType
        playType = when (labelType) {
            "cms" -> TYPE_CMS
            "live" -> TYPE_LIVE
            "drama" -> TYPE_DRAMA
            "variety" -> TYPE_VARIETY
            "shortVideo" -> TYPE_SHORT_VIDEO
            else -> TYPE_MOVIE
        }
    }


    private val list = ArrayList<Home>()
    private val videoList = ArrayList<Video>()
    var key: String? = ""
    var labelType: String? = null
    lateinit var homeAdapter: HomeParentAdapter
    private var index = 0
    private var isRefresh = false
    var playType = 0
    /**
     * Page size; it sets the load-more threshold and also decides when the data has run out.
     */
    private val count = 10
    private var isLoading = false
    private var loadEnd = false
    private var loadMore = false
    var pages = 0 //起始页
    private var addBanner = false
    private var hasBanner = false
    private val bannerList = ArrayList<BannerBean>()
    var themeCode: String? = null
    var sortType = 1
    var action: QMUIPullLayout.PullAction? = null
    var firstEnter = true
    override fun initView(view: View) {
        showLoading(true)
        homeAdapter = HomeParentAdapter(requireContext(), module, themeCode ?: "")
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = homeAdapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
            .setColorSchemeColors(
                resources.getColor(R.color.bg_selected),
                Color.RED, Color.GREEN
            )
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
        requireView().findViewById<RecyclerView>(R.id.recycler).loadMore {
            //已加载的数据满页时才请求下一页
            val a = list.size % count == 0
            // Section a holds whenever the section count is a multiple of 10, and an empty list
            // also counts. Sections b, c and d check that the last section holds whole pages: with
            // a banner at 0 and 20 videos at 1, c is true; with 15 videos it is false and no
            // request is sent.
            val b = list.size == 1 && list[0] != null && list[0].list != null && list[0].list.size > 0 && list[0].list.size % count == 0
            val c = list.size == 2 && list[1] != null && list[1].list != null && list[1].list.size > 0 && list[1].list.size % count == 0
            val d = list.size > 2 && list[list.size - 1] != null && list[list.size - 1].list != null && list[list.size - 1].list.size > 0 && list[list.size - 1].list.size % count == 0
            MyLog.d(this, "Need More a->$a b->$b c->$c d->$d")
            // isLoading is cleared only by the data observer, so scroll events that arrive while a
            // page is in flight are ignored.
            if ((a || b || c || d) && !isLoading) {
                isLoading = true
                mViewModel.getVideoList(
                    labelType = labelType!!, themeCode = themeCode, module = module, sortType = sortType
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // In module 1, resuming reloads the feed while at most one page is loaded and no refresh
        // is pending.
        if (module == 1 && pages <= 1 && isRefresh == false) {
            loadData()
        }
    }

    override fun loadData() {
        onRefresh()
    }

    /**
     * isRefresh is set before the guard, and a request is sent only when both labelType and key
     * are non-empty; clearBanner asks the view model to reset the banner too.
     */
    override fun onRefresh() {
        isRefresh = true
        index = 0
        if (!labelType.isNullOrEmpty() && !key.isNullOrEmpty()) {
            addBanner = false
            hasBanner = false
            loadEnd = false
            mViewModel.getVideoList(
                labelType = labelType!!, themeCode = themeCode, module = module, isRefresh = true, clearBanner = true, sortType = sortType
            )
        }
    }

    override fun liveData() {

        // A null result means the request failed; a non-null result is a page of Home sections.
        mViewModel.data.observe(this) {
            if (it != null) {
                // On refresh the accumulated sections and videos are discarded before the new page
                // is applied.
                if (isRefresh) {
                    list.clear()
                    videoList.clear()
                    pages = 0
                }
                if (it.size != 0) {
                    // A null first section ends the call early: loading and refresh state are
                    // reset, but the adapter is not updated.
                    if (it[0] == null) {
                        MyLog.d(this@HomeLiveFragment, "Fuck Stub!")
                        showLoading(false)
                        isLoading = false
                        if (isRefresh) {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                            isRefresh = false
                        }
                        return@observe
                    }
                    if (it.size < count) {
                        loadEnd = true
                        homeAdapter.loadEnd = true
                    } else {
                        loadEnd = false
                        homeAdapter.loadEnd = false
                    }
                    val title = it[0].title
                    // A blank title marks a flat video page. Its videos are added to videoList,
                    // and the existing video section is overwritten with the whole of videoList,
                    // so it grows rather than gaining a new row. For example, pages of 10 and then
                    // 4 give 14 videos, and loadEnd becomes true.
                    if (title.isNullOrBlank() && it[0].list != null) {
                        for (i in it.indices) {
                            videoList.addAll(it[i].list)
                            if (!it[i].isBanner) {
                                if (it[i].list.size < count) {
                                    loadEnd = true
                                    homeAdapter.loadEnd = true
                                } else {
                                    loadEnd = false
                                    homeAdapter.loadEnd = false
                                }
                            } else {
                                hasBanner = true
                            }
                        }
                        // With no video section yet (an empty list or a banner only), the new
                        // sections are appended as they are.
                        if (list.none { h -> !h.isBanner }) {
                            list.addAll(it)
                            index += it[0].list.size
                        } else {
                            // The banner observer always inserts the banner at index 0, so the
                            // video section sits at index 1.
                            if (hasBanner) {
                                list[1].list.clear()
                                list[1].list.addAll(videoList)
                                index += list[1].list.size
                            } else {
                                list[0].list.clear()
                                list[0].list.addAll(videoList)
                                index += list[0].list.size
                            }
                        }
                    } else {
                        // Titled sections are appended as new rows.
                        list.addAll(it)
                        index += list.size
                    }
                    // Throws if the last section has no paging value.
                    loadMore = it[it.size - 1].paging!!
                    pages++
                } else {
                    homeAdapter.loadEnd = true
                }
                homeAdapter.setData(list)

                if (list.size != 0) {
                    showEmpty(false)
                } else {
                    showEmpty(true)
                }
            } else {
                // Offers a retry that repeats the request as a refresh, and empties the list so
                // stale rows disappear.
                netError(true) {
                    showLoading(true)
                    mViewModel.getVideoList(
                        labelType = labelType!!, themeCode = themeCode, module = module, isRefresh = true,
                    )
                }
                list.clear()
                videoList.clear()
                pages = 0
                homeAdapter.notifyDataSetChanged()
            }
            showLoading(false)

            // Reopens load-more for the next scroll to the end.
            isLoading = false
            if (isRefresh) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                isRefresh = false
            }
        }
        // Observed with viewLifecycleOwner, whereas data uses the fragment itself. During a
        // refresh, whichever observer runs first clears the list and resets isRefresh, so if the
        // banner arrives first, the data that follows is appended without clearing.
        mViewModel.banner.observe(this.viewLifecycleOwner) {
            if (isRefresh) {
                list.clear()
                videoList.clear()
                pages = 0
            }
            bannerList.clear()
            if (it != null) {
                if (it.size > 0) {
                    hasBanner = true
                    bannerList.addAll(it)
                    // Puts the banner at position 0, which the hasBanner branch in the data
                    // observer relies on.
                    list.add(0, Home(bannerList, false, true))
                }
            }
            homeAdapter.setData(list)
            if (list.size != 0) {
                showEmpty(false)
            } else {
                showEmpty(true)
            }
            if (isRefresh) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                isRefresh = false
            }
        }
    }
}
