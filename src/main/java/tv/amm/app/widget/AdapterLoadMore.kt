package tv.amm.app.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import tv.amm.app.R

/**
 * The load-more footer of the app's lists: a spinner while loading, "tap to load more" when a page
 * is complete, "no more" at the end and "tap to retry" after a failure.
 */
class AdapterLoadMore : BaseLoadMoreView() {

    override fun getRootView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.view_load_more, parent, false)

    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_loading)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.load_more_complete)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_end)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_fail)
}
