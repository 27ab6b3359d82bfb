/*
 * Recycler adapter that binds each Gift to item_gift, showing its name, price, new-gift badge and
 * an icon loaded through Glide. The focused gift gets a stroke background and plays the shared
 * loadAnimation on its icon; GiftSelectHandler sets that focus flag.
 */
package tv.amm.app.ui.live

import android.view.animation.Animation
import android.widget.ImageView
import android.widget.RelativeLayout

import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.Gift
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class GiftAdapter(
    private val fragment: LiveFragment,
    private val loadAnimation: Animation,
    list: ArrayList<Gift>
) : SingleAdapter<Gift>(list, R.layout.item_gift) {
    override fun bind(holder: RecyclerViewHolder, data: Gift, position: Int) {
        holder.setText(R.id.name, data.giftName)
        // The price is passed into the my_wallet string, so a null price becomes a null format
        // argument.
        holder.setText(R.id.priceCount, fragment.getString(R.string.my_wallet, data.giftPrice?.toString()))
        // The badge shows only when isNewGift equals 1.
        holder.setVisible(R.id.iconNewGift, data.isNewGift == 1)

        val icon = holder.getView<ImageView>(R.id.icon)
        GlideApp.with(context)
            .load(imageUrl(data.picUrl))
            .placeholder(R.drawable.icon_live_detail_gift_cover_default)
            .override(300, 300)
            .into(icon!!)
        holder.getView<RelativeLayout>(R.id.bg)?.run {
            // Resource 0 clears the background, so a recycled row that lost focus drops the
            // stroke.
            setBackgroundResource(if (data.focus) R.drawable.drawable_stroke__m_10 else 0)
        }

        holder.getImageView(R.id.icon)?.run {
            if (data.focus) {
                startAnimation(loadAnimation)
            }
        }
    }
}
