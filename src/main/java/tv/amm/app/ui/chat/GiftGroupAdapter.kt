package tv.amm.app.ui.chat

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.Gift
import tv.amm.app.network.imageUrl

/**
 * Item count is fragment.size(), not the size of the list passed in, so fragment.giftLists needs
 * at least that many entries.
 */
class GiftGroupAdapter(private val fragment: ChatFragment, list: ArrayList<Gift>) :
    SingleAdapter<Gift>(list) {
    override fun resId(viewType: Int): Int {
        return R.layout.item_recycler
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
                // Resource 0 removes the background, so a recycled view loses a previous gift's
                // highlight.
                setBackgroundResource(0)
            }
        }
        // Each page hosts a 4-column grid of the gifts in that group
        holder.getView<View>(R.id.recycler_gift_parent)?.apply {
            (this as RecyclerView).run {
                layoutManager = GridLayoutManager(fragment.requireContext(), 4)
                // Each page gets its own adapter for the group at the same position.
                adapter = fragment.getAdapter(fragment.giftLists[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return fragment.size()
    }
}
