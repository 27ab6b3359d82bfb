/*
 * Binds the audience avatar strip. Each avatar loads at 300×300 with a default placeholder, and
 * the first three positions can carry a crown.
 */
package tv.amm.app.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.Audience
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class LiveUserAdapter : BaseQuickAdapter<Audience, BaseViewHolder>(R.layout.item_user) {
    override fun convert(holder: BaseViewHolder, item: Audience) {
        val userAvatar = holder.getView<ImageView>(R.id.userAvatar)
        GlideApp.with(userAvatar).load(imageUrl(item.avatar)).override(300, 300)
            .placeholder(R.drawable.head_default).into(userAvatar)

        val crown = holder.getView<ImageView>(R.id.crown)
        crown.setImageResource(
            when (holder.position) {
                0 -> if ((item.consumeNum?:0L) > 0) {
                    R.drawable.icon_live_head_champion
                } else {
                    0
                }
                1 -> if ((item.consumeNum?:0L) > 0) {
                    R.drawable.icon_live_head_second_place
                } else {
                    0
                }
                2 -> if ((item.consumeNum?:0L) > 0) {
                    R.drawable.icon_live_head_third_place
                } else {
                    0
                }
                else -> 0
            }
        )
    }
}
