/*
 * Shows each News item as a row in the item_news layout, with title and description text and a
 * cover image that ImageLoader loads from the URL imageUrl builds out of the cover path.
 */
package tv.amm.app.ui.news.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import tv.amm.app.R
import tv.amm.app.data.entity.News
import tv.amm.app.network.imageUrl
import tv.amm.app.util.ImageLoader

/**
 * The LoadMoreModule interface lets the BaseQuickAdapter base class attach its load-more footer to
 * this list.
 */
class NewsAdapter : BaseQuickAdapter<News, BaseViewHolder>(R.layout.item_news), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: News) {
        holder.setText(R.id.tvTitle, item.title)
            .setText(R.id.tvContent, item.description)
        ImageLoader.loadImage(
            context,
            imageUrl(item.cover),
            holder.getView<View>(R.id.imgImage) as ImageView
        )
    }
}
