/*
 * Shows a paged list of Video items for one reservation type passed in at creation, letting the
 * user make or cancel a reservation per row, open a row's jump address, or pick several rows in
 * edit mode and cancel them together. Requests go through HomeAboutModel. Its myVoideList results
 * fill or extend the adapter. Its isSubscribe results are applied either to the rows held in
 * idsList or to the single row at itemCode, depending on isBatch, so both fields must be set
 * before the request is sent. The page offset index restarts at 0 on refresh and grows only when a
 * full page of 20 arrives.
 */
package tv.amm.app.ui.setting

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ConvertUtils
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.jeremyliao.liveeventbus.LiveEventBus
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.DeReservation
import tv.amm.app.data.entity.Video
import tv.amm.app.data.vm.HomeAboutModel
import tv.amm.app.router.Router
import tv.amm.app.ui.adapter.MyDemandAboutAdapter
import tv.amm.app.util.MyToast
import tv.amm.app.widget.AdapterLoadMore

class MyDemandListFragment : BaseFragment<HomeAboutModel>(),
    SwipeRefreshLayout.OnRefreshListener{

    override fun getLayout(): Int = R.layout.fragment_my_about

    /**
     * Read from the "leader_type" argument in liveData and copied into each loaded item's
     * reservationStatus, which decides what the row's operation button does.
     */
    private var leaderBoardType = 0//0=预约，1=已关注
    /**
     * Offset of the next page to request; reset to 0 by onRefresh and advanced only by full pages.
     */
    private var index = 0
    /**
     * Position of the row whose operation button was last tapped, read by the isSubscribe observer
     * for single-row updates.
     */
    private var itemCode = 0
    private val myAboutAdapter = MyDemandAboutAdapter()
    /**
     * True while a multi-row cancel is pending, so the isSubscribe observer removes the idsList
     * rows instead of updating one row.
     */
    private var isBatch = false
    /**
     * Rows chosen when delete was pressed, kept so they can be removed from the adapter once the
     * answer arrives.
     */
    private var idsList: MutableList<Video> = ArrayList()

    override fun initView(view: View) {
        val rv_live = requireView().findViewById<RecyclerView>(R.id.ab_recycler)
        val divider = RecyclerViewDivider.with(rv_live.context)
            .color(ContextCompat.getColor(rv_live.context, R.color.bg_normal))
            .size(ConvertUtils.dp2px(1f))
            .build()
        divider.addTo(rv_live)
        rv_live.layoutManager = LinearLayoutManager(rv_live.context)
        rv_live.adapter = myAboutAdapter
        myAboutAdapter.setEmptyView(getEmptyView())
        myAboutAdapter.loadMoreModule.isAutoLoadMore = true
        myAboutAdapter.loadMoreModule.loadMoreView = AdapterLoadMore()
        // Asks for the next page from the current index as the user nears the end; the myVoideList
        // observer decides whether more pages may follow.
        myAboutAdapter.loadMoreModule.setOnLoadMoreListener {
            mViewModel.getMyReservation(index, leaderBoardType)
        }
        // In edit mode a tap toggles the row's selection and refreshes the count on the delete
        // button; otherwise the row opens through the router, unless its dataId is below 1.
        myAboutAdapter.setOnItemClickListener { adapter, view, position ->
            if (myAboutAdapter.isEdit) {
                (myAboutAdapter.data[position]).isChoice =
                    !myAboutAdapter.data[position].isChoice
                myAboutAdapter.notifyItemChanged(position)
                setDeleteSum()
            }else {
                if (myAboutAdapter.data[position].dataId!! < 1) {
                    MyToast.show(getString(R.string.video_error))
                    return@setOnItemClickListener
                }
                context?.let {
                    Router.go(myAboutAdapter.data[position].jumpAddress!!, it)
                }
            }
        }
        myAboutAdapter.addChildClickViewIds(R.id.tv_operation)
        myAboutAdapter.setOnItemChildClickListener { adapter, view, position ->
            itemCode = position
            val video = myAboutAdapter.data[position]
            when (view.id) {
                R.id.tv_operation -> {
                    // reservationStatus equals the list type stamped in the myVoideList observer,
                    // so type 0 toggles the reservation and type 1 opens the item.
                    when (video.reservationStatus) {
                        //预约
                        0 -> {
                            isBatch = false
                            // An existing reservation is cancelled as a one-element list; isBatch
                            // stays false so only this row's reservation flag changes afterwards.
                            if (video.reservation) {
                                val list = arrayListOf(DeReservation(
                                    video.dataId!!,
                                    video.dataCode!!))
                                mViewModel.setDeReservation(list)
                            } else {
                                mViewModel.setReservation(video.dataCode!!, video.dataId!!)
                            }
                        }
                        //已关注-跳转
                        1 -> {
                            if (myAboutAdapter.data[position].dataId!! < 1) {
                                MyToast.show(getString(R.string.video_error))
                                return@setOnItemChildClickListener
                            }
                            context?.let {
                                Router.go(myAboutAdapter.data[position].jumpAddress!!, it)
                            }
                        }
                    }
                }
            }
        }
        // Shows the spinner at once; the first page is requested when liveData calls onRefresh,
        // and the myVoideList observer hides it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener (this)
        // Marks every row chosen and then shows the total, e.g. 5 rows give the delete label
        // followed by (5).
        requireView().findViewById<TextView>(R.id.btn_all).setOnClickListener {
            for (element in myAboutAdapter.data) {
                element.isChoice = true
                myAboutAdapter.notifyDataSetChanged()
            }
            setDeleteSum()
        }
        // Collects chosen rows into idsList and a matching DeReservation list; with nothing chosen
        // no request is sent, though isBatch is still set.
        requireView().findViewById<TextView>(R.id.btn_delete).setOnClickListener {
            idsList.clear()
            isBatch = true
            val list : MutableList<DeReservation> = ArrayList()
            for (element in myAboutAdapter.data) {
                if (element.isChoice) {
                    idsList.add(element)
                    list.add(DeReservation(
                        element.dataId!!,
                        element.dataCode!!))
                }
            }
            if (idsList.isNotEmpty()) {
                mViewModel.setDeReservation(list)
            }
        }
    }

    /**
     * Builds the empty-state view with its operation button visible; tapping it sets isClose to
     * true and posts 1 on the RESERVE event bus key.
     */
    private fun getEmptyView(): View {
        val recyclerView = layoutInflater.inflate(R.layout.empty_view, requireView().findViewById<RecyclerView>(R.id.ab_recycler), false)
        val tv_operation = recyclerView.findViewById<TextView>(R.id.tv_operation)
        tv_operation.visibility=View.VISIBLE
        tv_operation.setOnClickListener{
            mViewModel.isClose.value=true
            LiveEventBus.get<Int>(RESERVE).post(1)
        }
        return recyclerView
    }
    companion object {
        const val RESERVE = "reserve"
        @JvmStatic
        fun newInstance(leaderBoardType: Int) : MyDemandListFragment {
            val fragment = MyDemandListFragment()
            val bundle = Bundle()
            bundle.putInt("leader_type", leaderBoardType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun liveData() {
        // The first page is loaded only when arguments exist, so an instance made without
        // newInstance stays at type 0 and loads nothing here.
        if (arguments != null) {
            leaderBoardType = arguments?.getInt("leader_type") as Int
            onRefresh()
        }
        // In batch mode every row in idsList is removed and the delete label loses its count;
        // otherwise the posted value becomes the reservation flag of the row at itemCode.
        mViewModel.isSubscribe.observe(this) {
            if (isBatch) {
                for (element in idsList) {
                    myAboutAdapter.remove(element)
                }
                LiveEventBus.get<Int>("onlineNum").post(1)
                requireView().findViewById<TextView>(R.id.btn_delete).text = getString(R.string.delete)
            }else {
                myAboutAdapter.data[itemCode].reservation = it
                myAboutAdapter.notifyItemChanged(itemCode)
            }
        }
        mViewModel.myVoideList.observe(this) {
            // Stamps each item with this list's type so the operation button takes the matching
            // branch.
            for (element in it) {
                element.reservationStatus = (leaderBoardType)
            }
            // index 0 means a fresh load, so the list is replaced; later pages are appended.
            if (index == 0) {myAboutAdapter.setList(it)}
            else {myAboutAdapter.addData(it)}
            // Load more is first marked ended; only a page of exactly 20 reopens it and moves
            // index on, e.g. index 0 with 20 items becomes 20, while 13 items leave index at 0 in
            // the ended state.
            myAboutAdapter.loadMoreModule.loadMoreEnd(false)
            if (it.size == 20) {
                myAboutAdapter.loadMoreModule.loadMoreComplete()
                index+= it.size
            }
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            }
        }
    }

    /**
     * Entering edit mode clears every selection and shows the count (0); leaving it only resets
     * the delete label. Either way the adapter gets the mode and the lv_edit bar is shown or
     * hidden.
     */
    fun showEdit(isEdit : Boolean) {
        if (isEdit) {
            for (element in myAboutAdapter.data) {
                element.isChoice = false
                myAboutAdapter.notifyDataSetChanged()
            }
            setDeleteSum()
        }else {
            requireView().findViewById<TextView>(R.id.btn_delete).text = "${getString(R.string.delete)}"
        }
        myAboutAdapter.setIsEdit(isEdit)
        myAboutAdapter.notifyDataSetChanged()
        requireView().findViewById<LinearLayout>(R.id.lv_edit).visibility = if (isEdit) View.VISIBLE else View.GONE
    }

    /**
     * Counts chosen rows and appends the count to the delete label, e.g. 2 chosen rows give the
     * label followed by (2).
     */
    fun setDeleteSum() {
        var sum = 0
        for (element in myAboutAdapter.data) {
            if (element.isChoice) {
                sum++
            }
        }
        requireView().findViewById<TextView>(R.id.btn_delete).text="${getString(R.string.delete)}($sum)"
    }

    /**
     * Restarts paging at 0, posts 1 on "onlineNum", empties the list and requests the first page
     * of this type; the observer then replaces the list because index is 0.
     */
    override fun onRefresh() {
        index = 0
        LiveEventBus.get<Int>("onlineNum").post(1)
        myAboutAdapter.setList(null)
        mViewModel.getMyReservationList(index, leaderBoardType)
    }

    override fun loadData() {
    }
}
