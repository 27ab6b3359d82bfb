/*
 * Shows one paged list of news for a label, refreshed by a swipe and extended by the adapter's
 * load-more. The label id and index come from the arguments set in getInstance, and loadData reads
 * them before asking NewsViewModel for the page held in page. Each result arrives through the
 * newsList observer, which uses page and the list to decide whether to replace, append, end, fail
 * or show the empty view. onRefresh resets page to 1, and the load-more listener increments it
 * before each request.
 */
package tv.amm.app.ui.news

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.entity.News
import tv.amm.app.data.vm.NewsViewModel
import tv.amm.app.router.Router
import tv.amm.app.ui.news.adapter.NewsAdapter

class NewsListFragment : BaseFragment<NewsViewModel>(), SwipeRefreshLayout.OnRefreshListener {

    override fun getLayout(): Int = R.layout.fragment_news_list

    /**
     * 1-based page number sent to getNewsListFromId; page 1 replaces the list rather than
     * appending to it.
     */
    private var page = 1

    private var pageIndex: Int? = 0

    private var pageId = ""

    private var clickLikePosition: Int? = null

    private val newsAdapter = NewsAdapter()

    companion object {
        // Stores the values in a Bundle under the keys pageIndex and id, so loadData can read them
        // back.
        fun getInstance(pageIndex: Int, pageId: String): NewsListFragment {
            val fragment = NewsListFragment()
            val args = Bundle()
            args.putInt("pageIndex", pageIndex)
            args.putString("id", pageId)
            fragment.arguments = args
            return fragment
        }
    }


    override fun initView(v: View) {
        initRecyclerView()
    }

    override fun loadData() {
        showLoading(true)
        // The spinner shows for the first request and is cleared in showListData when the result
        // arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        pageIndex = arguments?.getInt("pageIndex")
        pageId = arguments?.getString("id").toString()
        mViewModel.getNewsListFromId(pageId, page)
    }

    override fun liveData() {
        mViewModel.newsList.observe(this) { list ->
            if (list == null && page > 1) {
                // A null result for page 2 or later undoes the increment, so retrying load-more
                // asks for the same page again. A null on page 1 falls through to showListData,
                // which shows the empty view.
                page--
                newsAdapter.loadMoreModule.loadMoreFail()
            } else {
                showListData(list)
            }
        }
    }


    private fun showListData(list: ArrayList<News>?) {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        }
        showLoading(false)
        // An empty list after page 1 ends load-more. A non-empty page 1 replaces the data, and
        // later pages are appended. Anything else, meaning null or empty on page 1, shows the
        // empty view; for example, page 3 returning [] stops further loading.
        if (page > 1 && list != null && list.isEmpty()) {
            // load end
            newsAdapter.loadMoreModule.loadMoreEnd()
        } else if (list != null && list.isNotEmpty()) {
            if (page == 1) {
                newsAdapter.setList(list)
            } else {
                newsAdapter.addData(list)
            }
            newsAdapter.loadMoreModule.loadMoreComplete()
            showEmpty(false)
        } else {
            showEmpty(true)
        }
    }

    override fun onRefresh() {
        page = 1
        mViewModel.getNewsListFromId(pageId, page)
    }


    private fun initRecyclerView() {
        val rvCategory = requireView().findViewById<RecyclerView>(R.id.rvNews)
        rvCategory.layoutManager = LinearLayoutManager(requireContext())
        rvCategory.cancelFlashing()
        rvCategory.adapter = newsAdapter
        newsAdapter.setOnItemClickListener { _, _, position ->
            val item = newsAdapter.data[position]
            // Rows with a null or blank jumpAddress do nothing when clicked.
            val jumpAddress = item.jumpAddress
            if (!jumpAddress.isNullOrBlank()) {
                Router.go(jumpAddress, requireContext())
            }
        }
        newsAdapter.loadMoreModule.setOnLoadMoreListener {
            // Incremented before the request, and the newsList observer decrements it again if
            // this page comes back null.
            page++
            mViewModel.getNewsListFromId(pageId, page)
        }
    }

}
