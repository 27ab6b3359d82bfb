/*
 * Binds Video items as subject cards with paged loading, loading the cover through Glide with a
 * square placeholder and copying explain, title and subtitle straight into their text views.
 */
package tv.amm.app.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView

import tv.amm.app.R
import tv.amm.app.data.entity.Video
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class SubjectAdapter: BaseQuickAdapter<Video, BaseViewHolder>(R.layout.item_more_subject, null),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Video) {
        GlideApp.with(holder.getView<RoundedImageView>(R.id.iv_cover))
            .load(item.cover.imageUrl())
            .placeholder(R.drawable.icon_amm_cover_square_default)
            .into(holder.getView<RoundedImageView>(R.id.iv_cover))
        holder.getView<TextView>(R.id.tv_explain).text = item.explain
        holder.getView<TextView>(R.id.tv_title).text = item.title
        holder.getView<TextView>(R.id.tv_subtitle).text = item.subtitle
    }

}
