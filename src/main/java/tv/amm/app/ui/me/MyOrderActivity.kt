/*
 * Shows the user's paged list of video orders with pull-to-refresh and load-more, and opens an
 * order's jump address when its row is tapped. `index` is the offset of the next page. `onRefresh`
 * resets it to 0 and the load-more listener reuses it, and both send requests through
 * `getVideoOrder`. Each page arrives through `videoOrderList`, whose observer decides whether to
 * replace or append rows and whether more pages can follow.
 */
package tv.amm.app.ui.me

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_my_order.*
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.VideoViewModel
import tv.amm.app.router.Router

class MyOrderActivity : BaseActivity<VideoViewModel>(), SwipeRefreshLayout.OnRefreshListener {
    private val orderAdapter by lazy { MyOrderAdapter() }
    private var index = 0
    override fun getLayout(): Int = R.layout.activity_my_order
    /**
     * Shows the spinner and calls `onRefresh` directly, so the first page loads without a pull
     * gesture.
     */
    override fun initView() {
        initRecyclerView()
        refresh.isRefreshing = true
        refresh.setOnRefreshListener(this)
        onRefresh()
    }

    private fun initRecyclerView() {
        rvMyOrder.layoutManager = LinearLayoutManager(this)
        rvMyOrder.adapter = orderAdapter
        // Rows with a null or blank `jumpAddress` ignore taps.
        orderAdapter.setOnItemClickListener { _, _, position ->
            if (!orderAdapter.data[position].jumpAddress.isNullOrBlank())
                Router.go(orderAdapter.data[position].jumpAddress!!, this)
        }
        // Asks for the page at the current `index`, which advances only after a full page has
        // arrived.
        orderAdapter.loadMoreModule.setOnLoadMoreListener {
            mViewModel.getVideoOrder(index)
        }
    }

    override fun liveData() {
        mViewModel.videoOrderList.observe(this, {
            if (refresh.isRefreshing) {
                refresh.isRefreshing = false
            }
            // An empty page after the first means the list is complete, so loading is closed and
            // the rows already shown are kept.
            if (index > 0 && it.isEmpty()) {
                orderAdapter.loadMoreModule.loadMoreEnd(false)
                return@observe

            }
            if (!it.isNullOrEmpty()) {
                if (it.isEmpty()) {
                    emptyView.visibility = View.VISIBLE
                } else {
                    emptyView.visibility = View.GONE
                    // At index 0 the rows are replaced and later pages are appended. For example,
                    // after a first page of 20 rows, `index` becomes 20 and the next request asks
                    // from offset 20.
                    if (index == 0) {
                        orderAdapter.setList(it)
                    } else {
                        orderAdapter.addData(it)
                    }
                    // Loading is first marked as ended, and only a page of exactly 20 reopens it
                    // and advances `index`. A shorter page leaves the list closed.
                    orderAdapter.loadMoreModule.loadMoreEnd(false)
                    if (it.size == 20) {
                        orderAdapter.loadMoreModule.loadMoreComplete()
                        index += it.size
                    }
                }
            } else {
                // A null or empty first page clears the rows and shows the empty view.
                orderAdapter.setList(null)
                emptyView.visibility = View.VISIBLE
            }

        })
    }

    override fun onRefresh() {
        index = 0
        mViewModel.getVideoOrder(index)
    }

}
