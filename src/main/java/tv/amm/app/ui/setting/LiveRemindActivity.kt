/*
 * Shows a paged list of users, with a live reminder switch on each row and one switch for all
 * rows; every change goes through UserViewModel.setLiveRemind. Pages are requested with the offset
 * index from onResume, pull to refresh and load more. The liveRemindList observer replaces the
 * list when index is 0 and appends otherwise, moving index forward only after a full page of 20.
 * Adapter data takes a switch's new value only once the server answers with code 0.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.Serializable
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.UserViewModel
import tv.amm.app.ui.dynamic.LiveRemindAdapter
import tv.amm.app.util.MyToast
import tv.amm.app.widget.SwitchButton

class LiveRemindActivity : BaseActivity<UserViewModel>(), SwipeRefreshLayout.OnRefreshListener {


    internal val userInfoAdapter: LiveRemindAdapter by lazy {
        LiveRemindAdapter()
    }

    private val userInfoList = ArrayList<User>()
    private var clickPosition: Int? = null

    /**
     * Offset of the next page to request; while it is 0 the next result replaces the whole list
     * instead of being appended.
     */
    private var index = 0
    private var isFirst = false

    override fun initView() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.cancelFlashing()
        rvList.adapter = userInfoAdapter
        userInfoAdapter.run {
            setEmptyView(emptyView(findViewById(R.id.rvList)))
            setOnItemClickListener { adapter, view, position ->
                val params = hashMapOf<String, Any?>(
                    "account" to userInfoAdapter.data[position].account
                )
                val intent = Intent(this@LiveRemindActivity, ProfileActivity::class.java)
                // Each param is put as a Serializable extra; here the only one is the row's
                // account, read by ProfileActivity.
                params.keys.map { intent.putExtra(it, params[it] as Serializable?) }
                startActivity(intent)
            }
            setOnSwitchCheckListener(object : LiveRemindAdapter.SwitchCheckListener {
                // On code 0 the row keeps the new value. Any other code or a null response writes
                // back the previous value and redraws the row so its switch flips back, then shows
                // the returned message.
                override fun onCheck(position: Int, isCheck: Boolean) {
                    mViewModel.setLiveRemind(
                        userInfoAdapter.data[position].account,
                        liveRemind =
                        if (isCheck) 1
                        else
                            0
                    ) {
                        if (it?.code == 0) {
                            userInfoAdapter.data[position].liveRemind = if (isCheck) 1 else 0
                            userInfoAdapter.notifyItemChanged(position)
                        } else {
                            userInfoAdapter.data[position].liveRemind =
                                if (isCheck) 0 else 1;userInfoAdapter.notifyItemChanged(position);
                            MyToast.show(it?.message)
                        }
                    }
                }

            })
            loadMoreModule.setOnLoadMoreListener { mViewModel.getLiveRemindList(index) }
        }

        findViewById<TitleView>(R.id.titleView).setTvOptionClick {
            startActivity(Intent(this, SearchUserToSetManagerActivity::class.java))
        }
        // Sends one request with no account; on success every row loaded in the adapter takes the
        // same value.
        findViewById<SwitchButton>(R.id.allSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            mViewModel.setLiveRemind(null, liveRemind = if (isChecked) 1 else 0) {
                // A refused or failed request changes no row and turns the switch back.
                if (it?.code != 0) {
                    findViewById<SwitchButton>(R.id.allSwitch).setChecked(!isChecked, attachToCallback = false)
                    return@setLiveRemind
                }
                userInfoAdapter.data.forEach {
                    it.liveRemind = if (isChecked) 1 else 0
                }
                userInfoAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Requests the page at the current offset, which stays 0 until a full page has arrived.
        mViewModel.getLiveRemindList(index)
    }


    override fun liveData() {
        mViewModel.allSwitchStatus.observe(this) {
            // The all switch shows checked only when the status equals 1.
            findViewById<SwitchButton>(R.id.allSwitch).setChecked(it == 1, attachToCallback = false)
        }
        mViewModel.liveRemindList.observe(this) {
            findViewById<SwipeRefreshLayout>(R.id.refreshLayout).apply {
                if (isRefreshing)
                    isRefreshing = false
            }
            // An empty later page ends loading more; an empty or null first page leaves the
            // current list untouched.
            if (index > 0 && it?.isEmpty() == true) {
                userInfoAdapter.loadMoreModule.loadMoreEnd(false)
                return@observe
            }
            if (it.isNullOrEmpty())
                return@observe
            if (index == 0) {
                userInfoAdapter.setList(it)
            } else {
                userInfoAdapter.addData(it)
            }

            // loadMoreEnd is applied to every non-empty page, and only a full page of 20 turns it
            // back to complete and moves the offset. A first page of 20 makes index 20; a
            // following page of 7 is appended and leaves index at 20.
            userInfoAdapter.loadMoreModule.loadMoreEnd(false)
            if (it.size == 20) {
                userInfoAdapter.loadMoreModule.loadMoreComplete()
                index += it.size
            }
        }
    }

    override fun onRefresh() {
        // Resetting the offset makes the next result replace the list rather than add to it.
        index = 0
        mViewModel.getLiveRemindList(index)
    }

    override fun getLayout(): Int = R.layout.activity_live_remind
}
