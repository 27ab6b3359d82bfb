/*
 * Binds a plain list of Gift items to item_gift rows with name, price text and an icon loaded
 * through the holder, framing the row when the gift is focused. Unlike GiftAdapter it adds no
 * animation or fixed image size.
 */
package tv.amm.app.ui.chat

import android.view.View
import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.Gift
import tv.amm.app.network.imageUrl

class GiftListAdapter(private val giftList: List<Gift>,private val fragment: ChatFragment) :
    SingleAdapter<Gift>(giftList.toMutableList()) {
    override fun resId(viewType: Int): Int {
        return R.layout.item_gift
    }

    override fun bind(holder: RecyclerViewHolder, data: Gift, position: Int) {
        holder.setText(R.id.name, data.giftName)
        holder.setText(
            R.id.price,
            fragment.getString(R.string.my_wallet, data.giftPrice?.toString())
        )
        holder.loadImage(R.id.icon, imageUrl(data.picUrl))
        holder.getView<View>(R.id.ll_bg)?.apply {
            if (data.focus) {
                setBackgroundResource(R.drawable.drawable_stroke__m_10)
            } else {
                setBackgroundResource(0)
            }
        }
    }

}
