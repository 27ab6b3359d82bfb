/*
 * Fragment version of the paging base, starting from page 1 instead of 0. The refresh layout
 * listener is registered in onViewCreated after initView, refresh resets page to 1, load-more
 * increments it, and getPagingData then reports back through setPagingData.
 */
package tv.amm.app.base

import android.os.Bundle
import android.view.View
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

abstract class BaseVmPagingFragment<V : MyViewModel> :
	BaseFragment<V>(), OnRefreshLoadMoreListener {

	private val starPage = 1//起始页面
	var page = starPage //第几页

	abstract fun getRefreshLayout(): RefreshLayout?

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		getRefreshLayout()?.setOnRefreshLoadMoreListener(this)
	}

	/**
	 * page is advanced here; setPagingData appends only once page differs from 1, otherwise it
	 * replaces the list.
	 */
	override fun onLoadMore(refreshLayout: RefreshLayout) {
		page++
		getPagingData()
	}

	override fun onRefresh(refreshLayout: RefreshLayout) {
		// Resetting to starPage is what makes the next setPagingData replace rather than append.
		page = starPage
		getPagingData()
	}

	abstract fun getPagingData()

	/**
	 * Example: refresh sets page 1 so refreshData runs; two load-mores give page 3 so loadMoreData
	 * runs. nextPage false stops further load-more.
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
	 * Stops the refresh indicator on page 1 and the load-more indicator on any other page.
	 */
	fun finishRefreshLoadMore(){
		if (page == starPage) {
			getRefreshLayout()?.finishRefresh()

		}else{
			getRefreshLayout()?.finishLoadMore()
		}
	}
}
