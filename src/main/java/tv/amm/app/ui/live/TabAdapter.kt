/*
 * Adapter that binds one Focus<String> per tab: the string becomes the label, the focus flag picks
 * the text colour and underline image, and an isNewGift of 1 shows the unread mark.
 */
package tv.amm.app.ui.live

import android.widget.ImageView
import android.widget.TextView

import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.Focus

class TabAdapter(private val fragment: LiveFragment, list: ArrayList<Focus<String>>) :
    SingleAdapter<Focus<String>>(list, R.layout.item_tab) {
    override fun bind(holder: RecyclerViewHolder, data: Focus<String>, position: Int) {
        holder.getTextView(R.id.tabName)?.let {
            it.text = data.data
            // Each bind sets both the focused and unfocused states, so recycled rows never keep a
            // stale colour or line.
            it.setTextColor(
                fragment.resources.getColor(
                    if (data.focus) R.color.bg_selected else R.color.white
                )
            )
        }
        holder.getImageView(R.id.line)?.let {
            it.setImageResource(
                if (data.focus) R.drawable.icon_detail_line
                else R.drawable.icon_home_detaill_line_default
            )
        }
        holder.setVisible(R.id.iconUnread, data.isNewGift == 1)
    }

}
