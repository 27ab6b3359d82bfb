/*
 * Binds Drama items as recommendation cards showing cover, title, synopsis, heat and explain text;
 * LoadMoreModule lets the list page in more items at its end.
 */
package tv.amm.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.Drama
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class GuessYouLikeAdapter :
    BaseQuickAdapter<Drama, BaseViewHolder>(R.layout.item_guess_you_like),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Drama) {
        GlideApp.with(context).load(imageUrl(item.cover))
            .placeholder(R.drawable.icon_amm_cover_rectangle_default)
            .into(holder.getView<ImageView>(R.id.coverImg))
        holder.getView<TextView>(R.id.title).text = item.title
        // The charge label shows only for a ticketPrice above 0, and it is set on every bind, so a
        // recycled row never keeps a stale label.
        holder.getView<TextView>(R.id.ht_charge).visibility =
            if (item.ticketPrice > 0) View.VISIBLE else View.GONE
        holder.getView<TextView>(R.id.introduction).text = item.synopsis
        holder.getView<TextView>(R.id.heat).text = item.hotNum
        holder.getView<TextView>(R.id.comment_count).text = item.explain
    }

}
