/*
 * Binds each Gift to an item_gift row: name, price text, a Glide-loaded icon, and a stroke frame
 * plus the fragment's animation when focus is set. GiftSelectHandler changes focus and calls
 * setData, so rows restyle after each tap.
 */
package tv.amm.app.ui.chat

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.Gift
import tv.amm.app.glide.GlideApp
import tv.amm.app.glide.GlideRequest
import tv.amm.app.network.imageUrl

class GiftAdapter(private val fragment: ChatFragment, list: ArrayList<Gift>) :
    SingleAdapter<Gift>(list, R.layout.item_gift) {
    override fun bind(holder: RecyclerViewHolder, data: Gift, position: Int) {
        holder.setText(R.id.name, data.giftName)
        holder.setText(
            R.id.price,
            fragment.getString(R.string.my_wallet, data.giftPrice?.toString())
        )
        // Glide loads the icon at a fixed 300 by 300 and shows the default cover until it arrives;
        // icon!! throws if the row has no icon view.
        val icon = holder.getView(R.id.icon) as ImageView?
        val request: GlideRequest<Drawable> = GlideApp.with(context)
            .load(imageUrl(data.picUrl))
            .placeholder(R.drawable.icon_live_detail_gift_cover_default).override(300, 300)
        request.into(icon!!)
        holder.getView<View>(R.id.ll_bg)?.apply {
            if (data.focus) {
                setBackgroundResource(R.drawable.drawable_stroke__m_10)
            } else {
                // Id 0 clears the frame that a recycled row may still carry.
                setBackgroundResource(0)
            }
        }
        holder.getImageView(R.id.icon)?.let {
            if (data.focus) {
                it.startAnimation(fragment.loadAnimation)
            }
        }
    }
}
