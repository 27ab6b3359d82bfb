/*
 * Shows a three-column grid of accounts loaded page by page from HomeMakingUnionModel, with
 * swipe-to-refresh and load-more. The index field holds the offset of the next page: onRefresh
 * resets it to 0, load-more requests at the current index, and the makingUnionList observer
 * replaces or appends rows depending on index. Tapping a child view follows that account when a
 * token is stored, otherwise opens login, and a successful login result refreshes the list.
 * focusSuccess returns the followed position so that row is shown as followed.
 */
package tv.amm.app.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.Serializable
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.vm.HomeMakingUnionModel
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.util.Sp

class HomeMakingUnionFragment : BaseFragment<HomeMakingUnionModel>(),
    SwipeRefreshLayout.OnRefreshListener {

    override fun getLayout(): Int = R.layout.fragment_home_making_union
    override fun initView(view: View) {
        initRecyclerView()
    }

    private var makingUnionAdapter = MakingUnionAdapter()
    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = GridLayoutManager(requireContext(), 3)
            adapter = makingUnionAdapter
        }
        // The position is passed along with the account so that focusSuccess can report back which
        // row to update.
        makingUnionAdapter.setOnItemChildClickListener { adapter, view, position ->

            if (Sp.token.isNotBlank()) {
                mViewModel.follow(
                    makingUnionAdapter.data[position].account.toString(),
                    position
                )
            } else {
                // Without a token, the NEED_LOGIN flag is stored before login is launched; the
                // launcher's OK result then reloads from the first page.
                Sp.putBool("NEED_LOGIN", true)
                startActivityLaunch.launch(Intent(context, MultipleLoginActivity::class.java))
            }

        }

        makingUnionAdapter.setOnItemClickListener { adapter, view, position ->
            activity?.let {
                val context: Context = it
                val map = hashMapOf(
                    "account" to makingUnionAdapter.data[position].account,
                    "fromHome" to true,
                    "authState" to makingUnionAdapter.data[position].authState,
                    "videoId" to makingUnionAdapter.data[position].videoId
                )
                val intent = Intent(context, ProfileActivity::class.java)
                for (key in map.keys) {
                    // The cast makes every value, including the Boolean, go through the
                    // Serializable overload of putExtra.
                    intent.putExtra(key, map[key] as Serializable?)
                }
                context.startActivity(intent)
            }
        }
        // Asks for the page that starts at index, which the observer advanced only after a full
        // page.
        makingUnionAdapter.loadMoreModule.setOnLoadMoreListener {
            mViewModel.getMarkingUnionList(index)
        }
    }

    /**
     * Offset of the next page to request; 0 means the next response replaces the list instead of
     * appending to it.
     */
    private var index = 0
    /**
     * Shows both the loading state and the refresh indicator, registers this fragment as refresh
     * listener, then requests the first page.
     */
    override fun loadData() {
        showLoading(true)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
            .setOnRefreshListener(this)
        onRefresh()
    }


    override fun liveData() {
        mViewModel.makingUnionList.observe(this) {
            // Any response, empty or not, ends the refresh indicator and the loading state.
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
                    .isRefreshing = false
            }
            showLoading(false)
            // An empty response ends load-more on later pages but shows the empty view on the
            // first page.
            if (index > 0 && it.isEmpty()) {
                makingUnionAdapter?.loadMoreModule?.loadMoreEnd()
                return@observe
            }
            if (it.isNullOrEmpty()) {
                showEmpty(true)
                return@observe
            }

            if (index > 0 && it[0].list.isNullOrEmpty()) {
                makingUnionAdapter.loadMoreModule.loadMoreEnd()
                return@observe
            }
            if (null == it[0].list) {
                showEmpty(true)
                return@observe
            }
            if (index == 0) {
                makingUnionAdapter.setList(it[0].list)


            } else {
                makingUnionAdapter.addData(it[0].list!!)
            }
            // A full page of 20 keeps loading more; the index is also advanced by the page size
            makingUnionAdapter.loadMoreModule.loadMoreEnd()
            // For example, a first page of 20 rows sets index to 20 so the next load starts there;
            // a page of 13 leaves load-more ended and index unchanged.
            if (it[0].list?.size == 20) {
                makingUnionAdapter.loadMoreModule.loadMoreComplete()
                index += it[0].list?.size!!
            }


            // Only the first page can reach here with 0 rows, because an empty later page has
            // already returned.
            if (it[0].list?.size == 0) {
                showEmpty(true)
            } else {
                showEmpty(false)
            }

        }
        mViewModel.focusSuccess.observe(requireActivity()) {
            // -1 carries no position; any other value is an index into the adapter's data.
            if (it != -1) {
                makingUnionAdapter.data[it].followState = 1
                makingUnionAdapter.notifyItemChanged(it)
            }

        }
    }

    override fun onRefresh() {
        index = 0
        mViewModel.getMarkingUnionList(index)
    }

    private lateinit var startActivityLaunch: ActivityResultLauncher<Intent>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because result launchers must be registered before the fragment
        // is started.
        startActivityLaunch =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    onRefresh()
                }

            }
    }

    var sortType = 1

}
