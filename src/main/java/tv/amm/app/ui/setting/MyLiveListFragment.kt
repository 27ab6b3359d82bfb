/*
 * Shows a paged, selectable list of the user's reservations for one leaderboard type taken from
 * the fragment arguments, with data coming from HomeAboutModel. A refresh resets the offset and
 * requests the first page, and load-more requests the next page from the current offset. The
 * myProgramList observer replaces or appends each page and advances the offset only when a page is
 * full. Row taps toggle selection and update the delete counter. The per-row operation and the
 * bulk delete queue items in idsList and call operatorReservation, and the isSubscribe observer
 * removes those queued items from the list.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.ConvertUtils
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.jeremyliao.liveeventbus.LiveEventBus

import java.io.Serializable

import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.ProgramBean
import tv.amm.app.data.vm.HomeAboutModel
import tv.amm.app.router.Router
import tv.amm.app.ui.adapter.MyLiveAboutAdapter
import tv.amm.app.widget.AdapterLoadMore

class MyLiveListFragment : BaseFragment<HomeAboutModel>(),
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Paging offset passed to getMyReservation. onRefresh resets it to 0, and it grows only by a
     * full page, so a short last page never moves it.
     */
    private var index = 0
    private var leaderBoardType = 0
    override fun getLayout(): Int = R.layout.fragment_my_about

    private val myAboutAdapter = MyLiveAboutAdapter()

    /**
     * Items to remove once operatorReservation reports back. The single-row operation and the bulk
     * delete both clear it before filling it, so only the latest request's items are removed.
     */
    private var idsList = arrayListOf<ProgramBean>()


    override fun loadData() {

    }

    override fun initView(view: View) {
        val recycler = requireView().findViewById<RecyclerView>(R.id.ab_recycler)
        RecyclerViewDivider
            .with(recycler.context)
            .color(ContextCompat.getColor(recycler.context, R.color.bg_normal))
            .size(ConvertUtils.dp2px(1f))
            .build().addTo(recycler)
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = myAboutAdapter
        myAboutAdapter.setEmptyView(getEmptyView())

        myAboutAdapter.loadMoreModule.isAutoLoadMore = true
        myAboutAdapter.loadMoreModule.loadMoreView = AdapterLoadMore()
        // Requests the next page from the current offset. For example, after two full pages index
        // is 40, so the request starts at item 40.
        myAboutAdapter.loadMoreModule.setOnLoadMoreListener {
            mViewModel.getMyReservation(index, leaderBoardType)
        }

        // Flips selection for the tapped row, redraws only that row, and recounts for the delete
        // label.
        myAboutAdapter.setOnItemClickListener { adapter, view, position ->
            myAboutAdapter.data[position].isChoice = !myAboutAdapter.data[position].isChoice
            myAboutAdapter.notifyItemChanged(position)
            setDleteSum()
        }

        myAboutAdapter.addChildClickViewIds(R.id.tv_operation, R.id.iv_head)
        myAboutAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_head -> {
                    val map = hashMapOf("account" to myAboutAdapter.data[position].account)
                    val intent = Intent(context, ProfileActivity::class.java)
                    for ((key, value) in map)
                        // The map holds a single "account" entry, so the intent carries one extra.
                        intent.putExtra(key, value as Serializable)
                    startActivity(intent)
                }
                R.id.tv_operation -> {
                    // Status 0 queues this row in idsList and sends a single-id
                    // operatorReservation with action 1. Status 1 opens the row's jump address,
                    // but only when liveId is non-zero. Any other status does nothing.
                    when (myAboutAdapter.data[position].reservationStatus) {
                        0 -> {
                            val s = myAboutAdapter.data[position].id.toString()
                            idsList.clear()
                            idsList.add(myAboutAdapter.data[position])
                            mViewModel.operatorReservation(1, s)
                        }
                        1 -> if (myAboutAdapter.data[position].liveId != 0) {
                            context?.let {
                                Router.go(
                                    myAboutAdapter.data[position].getJumpAddress(),
                                    it
                                )
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        }
        // Starts the spinner before the first page arrives. The myProgramList observer turns it
        // off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
            .setOnRefreshListener(this)

        requireView().findViewById<TextView>(R.id.btn_all).setOnClickListener {
            // Marks every item as chosen, so the label afterwards shows the full item count.
            myAboutAdapter.data.forEach {
                it.isChoice = true
                myAboutAdapter.notifyDataSetChanged()
            }
            setDleteSum()
        }


        requireView().findViewById<TextView>(R.id.btn_delete).setOnClickListener {
            idsList.clear()
            // Joins the chosen ids with commas, so ids 5 and 9 give "5,9". With nothing chosen the
            // string stays empty and no request is sent.
            var id = ""
            myAboutAdapter.data.forEach {
                if (it.isChoice) {
                    idsList.add(it)
                    id = if (id.isEmpty()) {
                        it.id.toString()
                    } else {
                        id + "," + it.id
                    }
                }
            }
            if (id.isNotEmpty()) {
                mViewModel.operatorReservation(1, id)
            }
        }
    }


    /**
     * Counts chosen items into the delete label. With three chosen, the label reads the delete
     * string followed by "(3)".
     */
    fun setDleteSum() {
        var sum = 0
        myAboutAdapter.data.forEach {
            if (it.isChoice) {
                sum += 1
            }
        }
        requireView().findViewById<TextView>(R.id.btn_delete).text =
            getString(R.string.delete) + "($sum)"
    }


    /**
     * Inflated with the recycler as parent for layout params but not attached to it. Its button
     * sets isClose and posts 1 on the JUMP channel.
     */
    private fun getEmptyView(): View {
        val view = layoutInflater.inflate(
            R.layout.empty_view,
            requireView().findViewById<RecyclerView>(R.id.ab_recycler) as ViewGroup,
            false
        )
        val viewById = view.findViewById<TextView>(R.id.tv_operation)
        viewById.visibility = View.VISIBLE
        viewById.setOnClickListener {
            mViewModel.isClose.value = true
            LiveEventBus.get<Int>(JUMP).post(1)
        }
        return view
    }

    override fun liveData() {
        // Reads the type that newInstance stored and loads the first page. Without arguments,
        // nothing loads from here.
        arguments?.run {
            leaderBoardType = getInt("leader_type")
            onRefresh()
        }
        // Drops the queued items from the adapter, posts 1 on "statusNum", and resets the delete
        // label to the bare delete string.
        mViewModel.isSubscribe.observe(this, {
            for (i in idsList) {
                myAboutAdapter.remove(i)
            }
            LiveEventBus.get<Int>("statusNum").post(1)
            requireView().findViewById<TextView>(R.id.btn_delete).text =
                getString(R.string.delete)
        })
        mViewModel.myProgramList.observe(this, {
            // An offset of 0 means a fresh load, so the page replaces the list; any later page is
            // appended.
            if (index == 0) {
                myAboutAdapter.setList(it)
            } else {
                myAboutAdapter.addData(it)
            }
            // Marks loading as ended first, then reopens it only for a full page. 20 items move
            // the offset from 0 to 20, while 12 items leave the offset unchanged and loading
            // ended.
            myAboutAdapter.loadMoreModule.loadMoreEnd()
            // A full page of 20 means more items may follow
            if (it.size == 20) {
                myAboutAdapter.loadMoreModule.loadMoreComplete()
                index += it.size
            }
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            }
        })
    }


    /**
     * Entering edit mode clears every selection, so the label shows "(0)". Leaving edit mode
     * resets the label. Both paths switch the adapter mode and show or hide the lv_edit bar.
     */
    fun showEdit(isEdit: Boolean) {
        if (isEdit) {
            myAboutAdapter.data.forEach {
                it.isChoice = false
                myAboutAdapter.notifyDataSetChanged()
            }
            setDleteSum()
        } else {
            requireView().findViewById<TextView>(R.id.btn_delete).text = getString(R.string.delete)
        }
        myAboutAdapter.setIsEdit(isEdit)
        myAboutAdapter.notifyDataSetChanged()
        requireView().findViewById<LinearLayout>(R.id.lv_edit).visibility =
            if (!isEdit) View.GONE else View.VISIBLE
    }

    /**
     * Clears the list before requesting, so the incoming page takes the index-0 replace branch.
     */
    override fun onRefresh() {
        index = 0
        myAboutAdapter.setList(null)
        mViewModel.getMyReservation(index, leaderBoardType)
    }

    companion object {
        const val JUMP = "jump"
        /**
         * Stores the type under "leader_type", the key that liveData reads back.
         */
        @JvmStatic
        fun newInstance(leaderBoardType: Int): MyLiveListFragment {
            val fragment = MyLiveListFragment()
            val bundle = Bundle()
            bundle.putInt("leader_type", leaderBoardType)
            fragment.arguments = bundle
            return fragment
        }

    }
}
