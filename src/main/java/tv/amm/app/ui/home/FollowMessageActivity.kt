/*
 * Lists new-follower messages in pages: the user can pull to refresh, scroll to load more, or tap
 * a row to open that account's profile. index is the offset sent to getMessageFollowList; it
 * starts at 0, goes back to 0 on refresh and grows by the page size after each full page. Every
 * result arrives through the msgFollow observer, which replaces the list when index is 0 and
 * appends otherwise.
 */
package tv.amm.app.ui.home

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.MsgDetailBean
import tv.amm.app.data.vm.MessageViewModel
import tv.amm.app.ui.setting.ProfileActivity

class FollowMessageActivity : BaseActivity<MessageViewModel>(),
    SwipeRefreshLayout.OnRefreshListener {
    private var index = 0
    private val followAdapter = MessageFollowAdapter()

    override fun getLayout(): Int {
        return R.layout.activity_follow_message
    }

    override fun initView() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        initRecyclerView()
    }

    override fun liveData() {
        mViewModel.getMessageFollowList("follow", "newFriends", index)
        mViewModel.msgFollow.observe(this) {
            // The empty view is set on every emission, so an empty first page shows it.
            followAdapter.setEmptyView(getEmptyView())
            if (findViewById<SwipeRefreshLayout>(R.id.refreshLayout) != null && findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            }
            if (it == null) return@observe
            // An empty page after the first means there is nothing more, so load-more stops
            // without changing the list.
            if (index > 0 && it.isEmpty()) {
                followAdapter.loadMoreModule.loadMoreEnd()
                return@observe
            }
            if (index == 0) {
                followAdapter.setList(it)
            } else {
                followAdapter.addData(it)
            }
            // Load-more is ended first, and only a full page of 20 turns it back on and advances
            // the offset. For example, 20 items at index 0 move index to 20, while 7 items leave
            // index unchanged and load-more ended.
            followAdapter.loadMoreModule.loadMoreEnd()
            if (it.size == 20) {
                followAdapter.loadMoreModule.loadMoreComplete()
                index += it.size
            }
        }
    }

    private fun getEmptyView(): View {
        return layoutInflater.inflate(R.layout.empty_view, null, false)
    }

    private fun initRecyclerView() {
        val rvFollow = findViewById<RecyclerView>(R.id.rvFollow)
        rvFollow.layoutManager = LinearLayoutManager(this)
        rvFollow.adapter = followAdapter
        followAdapter.setOnItemClickListener { _, _, position ->
            val msgDetailBean = followAdapter.data[position]
            val account = msgDetailBean.account
            val intent = Intent(this, ProfileActivity::class.java)
            intent.putExtra("account", account)
            startActivity(intent)
        }
        followAdapter.loadMoreModule.setOnLoadMoreListener {
            mViewModel.getMessageFollowList("follow", "newFriends", index)
        }
    }

    override fun onRefresh() {
        // Resetting the offset makes the next result replace the list instead of being appended.
        index = 0
        mViewModel.getMessageFollowList("follow", "newFriends", index)
    }
}
