/*
 * Adds page-based pull-to-refresh and load-more to BaseActivity, starting from page 0. Refresh
 * resets page and load-more increments it, both then call getPagingData, which uses page and
 * passes its results to setPagingData.
 */
package tv.amm.app.base

import android.os.Bundle
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

abstract class BaseVmPagingActivity<V : MyViewModel> :
	BaseActivity<V>(), OnRefreshLoadMoreListener {

	private var starPage = 0//起始页面
	var page = starPage //第几页

	abstract fun getRefreshLayout(): RefreshLayout?

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Registered after super.onCreate, so initView has already run and getRefreshLayout can
		// return the inflated view.
		getRefreshLayout()?.setOnRefreshLoadMoreListener(this)
	}

	override fun onLoadMore(refreshLayout: RefreshLayout) {
		page += 1
		getPagingData()
	}

	override fun onRefresh(refreshLayout: RefreshLayout) {
		page = starPage
		getPagingData()
	}

	abstract fun getPagingData()

	/**
	 * Example: after a refresh page is 0 and refreshData runs; after one load-more page is 1 and
	 * loadMoreData runs. nextPage false turns load-more off.
	 */
	fun setPagingData(refreshData: () -> Unit, loadMoreData: () -> Unit, nextPage: Boolean) {
		if (page == starPage) {
			refreshData.invoke()

		}else{
			loadMoreData.invoke()
		}
		finishRefreshLoadMore()
		getRefreshLayout()?.setEnableLoadMore(nextPage)
	}

	/**
	 * Can be called alone to stop whichever indicator matches the current page without touching
	 * the data.
	 */
	fun finishRefreshLoadMore(){
		if (page == starPage) {
			getRefreshLayout()?.finishRefresh()

		}else{
			getRefreshLayout()?.finishLoadMore()
		}
	}
}
