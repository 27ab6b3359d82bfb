/*
 * Selects a tapped gift: it unfocuses gifts in every group, refreshes each group adapter, marks
 * only the tapped index in giftAdapter, records the gift as the fragment's current gift and
 * enables sending.
 */
package tv.amm.app.ui.chat

import android.widget.TextView
import tv.amm.app.R
import tv.amm.app.data.entity.Gift

class GiftSelectHandler(private val fragment: ChatFragment,private val giftAdapter: GiftAdapter) : (Gift, Int) -> Unit{
    override fun invoke(data: Gift, position: Int) {
        // Clear the focus in every group, then focus only the tapped gift
        fragment.groupList.map {
            it.map { gift ->
                gift.focus = false
            }
        }
        fragment.groupAdapterList.map {
            it.notifyDataSetChanged()
        }
        giftAdapter.list.mapIndexed { index, gift ->
            gift.focus = index == position
        }
        giftAdapter.setData(giftAdapter.list)
        fragment.currentGift = data
        // Throws if the fragment has no view at tap time.
        fragment.view!!.findViewById<TextView>(R.id.send_gift).isEnabled = true
    }
}
