/*
 * Shows an account's works in a two-column grid, paging through the view model by an item offset.
 * Refresh and load-more both call getWorksList with the current offset. The single playerInfo
 * observer either replaces or appends the result and advances the offset, so index is shared state
 * between requests and responses.
 */
package tv.amm.app.ui.setting

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.vm.HomeMakingUnionModel
import tv.amm.app.router.Router

class WorksFragment : BaseFragment<HomeMakingUnionModel>(), SwipeRefreshLayout.OnRefreshListener {
    private var index = 0
    override fun getLayout(): Int = R.layout.fragment_works
    private var account = ""

    override fun initView(view: View) {
        // Throws if the arguments have no string under this key.
        account = arguments?.getString(ProfileLiveFragment.ACCOUNT)!!
        initRecyclerView()
    }

    private var worksAdapter: WorksAdapter?=null
    private fun initRecyclerView() {
        worksAdapter = WorksAdapter()
        val recycler = requireView().findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = GridLayoutManager(requireContext(), 2)
        recycler.adapter = worksAdapter
        worksAdapter?.setOnItemClickListener { adapter, view, position ->
            worksAdapter?.data?.get(position)?.jumpAddress?.also {
                Router.go(
                    it,requireContext()
                )
            }

        }

        worksAdapter?.setEmptyView(getEmptyView())
        worksAdapter?.loadMoreModule?.setOnLoadMoreListener {
            // index is the offset of the next page to request.
            mViewModel.getWorksList(account,index)
        }
    }

    override fun loadData() {
        showLoading(true)
        //设置SwipeRefreshLayout显示刷新动画
        val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
        refresh.isRefreshing = true
        refresh.setOnRefreshListener(this)
        // Starts the first request with offset zero.
        onRefresh()
    }

    override fun liveData() {
        mViewModel.playerInfo.observe(this) {
            if (it == null) return@observe
            // An offset of zero means a fresh first page, so the list is replaced rather than
            // extended.
            if (index == 0)
                worksAdapter?.setList(it)
            else{
                worksAdapter?.addData(it)
            }
            // Marks paging finished first, and only a full page reopens it below.
            worksAdapter?.loadMoreModule?.loadMoreEnd()
            //加载结束
            if (it.size == 20) {
                worksAdapter?.loadMoreModule?.loadMoreComplete()
                index += it.size

            }
            showLoading(false)
            val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
            if(refresh.isRefreshing)
            refresh.isRefreshing = false
        }
    }

    private fun getEmptyView(): View {
        return layoutInflater
            .inflate(R.layout.empty_view, requireView().findViewById(R.id.recycler), false)
    }

    override fun onRefresh() {
        // Resetting here makes the observer replace the list.
        index=0
        mViewModel.getWorksList(account,index)
    }

    companion object {
        /**
         * Argument key under which newInstance stores the account.
         */
        val ACCOUNT="account"
        @JvmStatic
        fun newInstance(account: String): WorksFragment {
            val fragment = WorksFragment()
            val bundle = Bundle()
            bundle.putString(ACCOUNT,account)
            fragment.arguments = bundle
            return fragment
        }
    }

}
