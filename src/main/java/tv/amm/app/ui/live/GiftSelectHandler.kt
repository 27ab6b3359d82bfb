/*
 * Selection callback for a gift row: clears focus in every group, then focuses only the tapped
 * index in this adapter, resets the count, stores the gift as current and enables send.
 */
package tv.amm.app.ui.live

import android.widget.TextView


import tv.amm.app.R
import tv.amm.app.data.entity.Gift

internal class GiftSelectHandler(private val fragment: LiveFragment, private val  giftAdapter: GiftAdapter) : Function2<Gift, Int, Unit> {
    override fun invoke(p1: Gift, p2: Int) {
        fragment.groupList.map { group -> group.map { it.focus = false } }
        fragment.groupAdapterList.map { it.notifyDataSetChanged() }

        giftAdapter.list.mapIndexed { index, gift ->
            if (index == p2) {
                gift.focus = true
            }
            else {
                gift.focus = false
            }
        }
        // Rebinding with the same list redraws the changed focus flags.
        giftAdapter.setData(giftAdapter.list)
        fragment.setCount(0)
        fragment.currentGift = p1
        fragment.requireView().findViewById<TextView>(R.id.send).isEnabled = true
    }
}
