/*
 * Shows a paged list of Video rows, filtered by a horizontal group bar, and auto-plays one row at
 * a time. Group taps, pull-to-refresh and load-more all call getLiveList with sorts, the offset
 * index and selectMap as JSON. The data observer then replaces or appends rows and advances index.
 * Playback state is shared through oldPosition, which is the row to play, and isVisibles, which is
 * true only while resumed. stopViewPlay pauses playback and hiddenView restores it. Subscribe
 * clicks save itemCode and that row's text views for the isSubscribe observer to update.
 */
package tv.amm.app.ui.home

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.aliyun.vodplayerview.widget.AliyunHomePlayerView
import com.blankj.utilcode.util.ConvertUtils
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.DeReservation
import tv.amm.app.data.entity.Operation
import tv.amm.app.data.entity.Video
import tv.amm.app.data.vm.HomeAboutModel
import tv.amm.app.ui.adapter.HomeNoticeAdapter
import tv.amm.app.ui.adapter.HomeNoticeGroupAdapter
import tv.amm.app.ui.play.ShareDialog
import tv.amm.app.widget.AdapterLoadMore

class HomeNoticeFragment : BaseFragment<HomeAboutModel>(), SwipeRefreshLayout.OnRefreshListener {
    override fun getLayout(): Int = R.layout.fragment_home_notice
    private val aboutAdapter = HomeNoticeAdapter()
    private val groupAdapter = HomeNoticeGroupAdapter()
    /**
     * sorts mirrors selectMap["sorts"]. Group clicks set both together, and sorts is passed to
     * getLiveList beside the JSON of the map.
     */
    var sorts = "all"
    val selectMap: HashMap<String, String> = HashMap()
    /**
     * index is the paging offset. It is reset to 0 on refresh and advanced by each page's size,
     * and the data observer checks index == 0 to choose between replacing and appending.
     */
    private var index = 0
    /**
     * True between onResume and onPause; it gates the delayed autoplay after scrolling and the
     * "hidden" event.
     */
    private var isVisibles = false
    override fun onRefresh() {
        hiddenView(false)
        // Resetting index before the request makes the data observer clear the list and treat the
        // response as a first page.
        index = 0
        val finalJson = Gson().toJson(selectMap)
        // Playback is stopped only when rows exist; stopViewPlay also returns early while
        // oldPosition is -1.
        if (aboutAdapter.data.isNotEmpty()) {
            aboutAdapter.isVisibles = false
            stopViewPlay()
        }
        mViewModel.getLiveList(sorts, index, finalJson)
    }

    var shareDialog: ShareDialog? = null
    override fun initView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.groupRecycler).apply {
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            layoutManager = linearLayoutManager
            adapter = groupAdapter

            // The default filter is set before any group is tapped, so the first getLiveList call
            // already carries sorts "all" in its JSON.
            selectMap["sorts"] = "all"
            // Single-select: every group is cleared, the tapped one is marked and the whole bar is
            // redrawn before reloading from offset 0.
            groupAdapter.setOnItemClickListener { _, _, position ->
                groupAdapter.data.forEach {
                    it.isClick = false
                }
                sorts = groupAdapter.data[position].code
                selectMap["sorts"] = groupAdapter.data[position].code
                groupAdapter.data[position].isClick = true
                groupAdapter.notifyDataSetChanged()
                onRefresh()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler).apply {
            val divider = RecyclerViewDivider
                .with(context)
                .color(ContextCompat.getColor(context, R.color.bg_normal))
                .size(ConvertUtils.dp2px(10f))
                .build()
            divider.addTo(this)

            layoutManager = LinearLayoutManager(context)
            adapter = aboutAdapter
            // Load-more reuses the current index as the offset, so with 20 rows loaded the next
            // request starts from 20.
            aboutAdapter.loadMoreModule?.run {
                isAutoLoadMore = true
                loadMoreView = AdapterLoadMore()
                setOnLoadMoreListener {
                    mViewModel.getLiveList(sorts, index, Gson().toJson(selectMap))
                }
            }
            // Tapping a row pauses the previous row's player and makes the tapped row the one
            // hiddenView and stopViewPlay act on.
            aboutAdapter.setOnItemClickListener { adapter, _, position ->
                adapter.getViewByPosition(
                    oldPosition,
                    R.id.player
                )?.findViewById<AliyunHomePlayerView>(R.id.player)?.pause()
                isVisibles = false
                oldPosition = position
            }
            aboutAdapter.addChildClickViewIds(R.id.tv_operation, R.id.share)
            aboutAdapter.setOnItemChildClickListener { adapter, view, position ->
                itemCode = position
                val video = aboutAdapter.getItem(position)
                when (view.id) {

                    R.id.tv_operation -> {
                        mViewModel.run {
                            tv_operation =
                                adapter.getViewByPosition(position, R.id.tv_operation) as TextView?
                            tv_reserve =
                                adapter.getViewByPosition(position, R.id.tv_reserve) as TextView?
                            if (video.reservation) {
                                // A reserved video is cancelled through setDeReservation and an
                                // unreserved one is reserved through setReservation; both need
                                // dataId and dataCode non-null.
                                setDeReservation(arrayListOf(DeReservation(video.dataId!!, video.dataCode!!)))
                            } else {
                                setReservation(video.dataCode!!, video.dataId!!)
                            }
                        }
                    }
                    R.id.player -> {
                        adapter.getViewByPosition(oldPosition, R.id.player)
                            ?.findViewById<AliyunHomePlayerView>(R.id.player)?.pause()
                        isVisibles = false
                        oldPosition = position
                    }
                    R.id.share -> {
                        share =
                            adapter.getViewByPosition(position, R.id.tv_share) as TextView?
                        share(video)
                    }
                }
            }
            //监听recyclerView滑动的时候
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Remembers the last completely visible row already handled, so an idle state
                // landing on the same row does nothing.
                var thisPosition = -1
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager: LinearLayoutManager? =
                        recyclerView.layoutManager as LinearLayoutManager?
                    //newState是当前RecyclerView滑动的状态，有三种，分别是
                    // SCROLL_STATE_IDLE（停止滑动）
                    // SCROLL_STATE_DRAGGING（拖着慢慢滑动）
                    // SCROLL_STATE_SETTLING（滑翔状态）
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager != null) {
                        val startPosition: Int =
                            layoutManager.findFirstVisibleItemPosition() // 获取可视的第一个view
                        val endPosition: Int =
                            layoutManager.findLastCompletelyVisibleItemPosition() // 获取完全可视的最后一个view
                        if (thisPosition == endPosition) return
                        thisPosition = endPosition
                        // getChildAt takes an index among attached children, so the adapter
                        // position is offset by the first visible one; for example, first visible
                        // 3 and last complete 5 give child 2.
                        val child: View? = layoutManager.getChildAt(endPosition - startPosition)

                        if (child == null) return
                        //停止滑动后先暂停播放，稍后播放最后完全可见的条目
                        stopViewPlay()
                        // The row is marked 100 ms later, and only if isVisibles is still true at
                        // that moment.
                        requireView().findViewById<RecyclerView>(R.id.recycler)
                            .postDelayed({
                                if (isVisibles) {
                                    // A position equal to the data size, such as a trailing
                                    // load-more view, falls back to the last data row, size - 1.
                                    if (thisPosition == aboutAdapter.data.size) {
                                        oldPosition = thisPosition - 1
                                        aboutAdapter.data[oldPosition].isPlay = true
                                        aboutAdapter.notifyItemChanged(oldPosition)
                                    } else {
                                        oldPosition = thisPosition
                                        aboutAdapter.data[oldPosition].isPlay = true
                                        aboutAdapter.notifyItemChanged(oldPosition)

                                    }
                                }
                            }, 100)
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
    }

    /**
     * Leaving the screen pauses the current player and clears every isPlay flag, while oldPosition
     * is kept for onResume.
     */
    override fun onPause() {
        super.onPause()
        isVisibles = false
        aboutAdapter.isVisibles = false
        hiddenView(false)
    }

    override fun onResume() {
        super.onResume()
        isVisibles = true
        aboutAdapter.isVisibles = true
        hiddenView(true)
    }

    /**
     * With true, the remembered row is marked for playback again if it is still within the data;
     * with false, playback stops.
     */
    private fun hiddenView(boolean: Boolean) {
        if (boolean) {
            if (oldPosition == -1 || oldPosition >= aboutAdapter.data.size) return
            aboutAdapter.data[oldPosition].isPlay = true

            aboutAdapter.notifyItemChanged(oldPosition)
        } else {
            stopViewPlay()
        }
    }

    /**
     * Only the player at oldPosition is paused; the isPlay flags are cleared without notifying the
     * adapter, so rows pick them up on their next bind.
     */
    fun stopViewPlay(){
        //暂停当前播放器并取消所有条目的播放状态
        if (oldPosition == -1) return
        aboutAdapter.getViewByPosition(
            oldPosition,
            R.id.player
        )?.findViewById<AliyunHomePlayerView>(R.id.player)?.pause()
        for (data in aboutAdapter.data) {
            data.isPlay = false
        }
    }

    /**
     * Requests the first page and the group list; the loading indicator is hidden again by the
     * data observer.
     */
    override  fun loadData() = with(mViewModel) {
        showLoading(true)
        onRefresh()
        getTypeMapByGroupCode()
    }
    private var itemCode: Int = 0
    private var share: TextView? = null
    /**
     * -1 means no row has been chosen to play yet.
     */
    private var oldPosition: Int = -1
    private var tv_operation: TextView? = null
    private var tv_reserve: TextView? = null


    override fun liveData() {
        mViewModel.data.observe(this) {
            // A first page clears the list even when the response is empty, so an empty result
            // leaves no stale rows.
            if (index == 0) aboutAdapter.setList(null)
            if (!it.isNullOrEmpty() && it.size > 0) {

                aboutAdapter.isVisibles = true
                if (index == 0) {
                    // Only the first element's list is used; its first row is set to autoplay and
                    // oldPosition points at it.
                    aboutAdapter.setList(it[0].list)
                    //设置第一个视图自动播放
                    aboutAdapter.data.firstOrNull()?.isPlay = true
                    oldPosition = 0
                    aboutAdapter.notifyItemChanged(0)
                } else {
                    aboutAdapter.addData(it[0].list)

                }

                // For example, pages of 20 and then 7 bring index to 27.
                index += it[0].list.size
                aboutAdapter.loadMoreModule?.run {
                    // loadMoreEnd is always called first, and loadMoreComplete follows only for a
                    // full page of 20, so a shorter page ends paging.
                    loadMoreEnd()
                    if (it[0].list.size == 20) {

                        loadMoreComplete()
                    }
                }

            }
            if (!it.isNullOrEmpty() && it.size != 0) {
                showEmpty(false)
            } else {
                showEmpty(true)
            }
            showLoading(false)
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
                    .isRefreshing
            ) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
                    .isRefreshing = false
            }
        }
        // The response drives the remembered row: reserved adds one to reservationNum and
        // cancelled subtracts one, then the saved button's text and colour follow the new state.
        mViewModel.isSubscribe.observe(this) {
            if (it){
                aboutAdapter.data[itemCode].reservationNum=aboutAdapter.data[itemCode].reservationNum+1


            }else {
                aboutAdapter.data[itemCode].reservationNum=aboutAdapter.data[itemCode].reservationNum-1

            }
            aboutAdapter.data[itemCode].reservation=it
            tv_operation?.text =
                if (aboutAdapter.data[itemCode].reservation) tv_operation?.context?.getString(
                R.string.already_subscribe
            ) else tv_operation?.context?.getString(R.string.subscribe)


            tv_operation?.setTextColor(
                ContextCompat.getColor(
                    tv_operation!!.context, if (aboutAdapter.data[itemCode].reservation) R.color.color9 else R.color.bg_selected
                )
            )

            tv_reserve!!.text =
                "${aboutAdapter.data[itemCode].reservationNums} ${getString(R.string.people_subscribe)}"
        }
        mViewModel.groupCodeList.observe(this) {
            // The first group is marked selected when the list arrives.
            if (it.isNullOrEmpty()) return@observe
            it[0].isClick = true
            groupAdapter.setList(it)
        }
        // The "hidden" event shows or stops playback only while the fragment is resumed; events
        // after onPause are ignored.
        LiveEventBus.get("hidden", Boolean::class.java).observe(this) {
            if (isVisibles){
                aboutAdapter.isVisibles = it
                hiddenView(it)
            }

        }
        // Replaces a row by position; positions beyond the loaded data are ignored.
        LiveEventBus.get("operation", Operation::class.java).observe(this) {
            if (it.position < aboutAdapter.data.size) {
                aboutAdapter.data[it.position] = it.video
                aboutAdapter.notifyItemChanged(it.position)
            }

        }
    }

    private fun share(video: Video?) {
        // The dialog is built once and reused on later shares; its listener is set for this video.
        if (shareDialog == null) {
            shareDialog = ShareDialog(requireActivity(),{
            },0)
        }
            shareDialog?.setOnShareListener(object : ShareDialog.OnShareListener {
                override fun share() {
                    // The share is reported with the video's code and id, either of which may be
                    // null.
                    mViewModel.let {
                        it.evaluateShare(video?.dataCode, video?.dataId)
                    }

                    // The shared video's count is bumped 4 s later, through the adapter for its
                    // row if it is still listed.
                    share!!.postDelayed({
                        //分享数量+1
                        if (video == null) return@postDelayed
                        // The identity comparison matches this same Video instance, not an equal
                        // copy, so a row replaced by the "operation" event is no longer found.
                        video.shareNum++
                        val row = aboutAdapter.data.indexOfFirst { it === video }
                        if (row >= 0) aboutAdapter.notifyItemChanged(row, R.id.tv_share)


                    }, 4000)


                }

            })
        shareDialog?.show(video!!)
    }
}
