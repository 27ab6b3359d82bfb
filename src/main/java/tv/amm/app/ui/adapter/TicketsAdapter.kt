/*
 * Binds TicketsBean options for a ticket price picker, showing the masonry amount as text. The
 * focused option shows its check icon and uses the selected background, and the others hide the
 * icon and use the normal background.
 */
package tv.amm.app.ui.adapter

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import tv.amm.app.R
import tv.amm.app.data.entity.TicketsBean

class TicketsAdapter : BaseQuickAdapter<TicketsBean, BaseViewHolder>(R.layout.item_tickets, null) {
    override fun convert(holder: BaseViewHolder, item: TicketsBean) {
        holder.getView<TextView>(R.id.tvTickets).text = item.masonry.toString()
        holder.setGone(R.id.roundIcon, !item.focus)
        holder.getView<ConstraintLayout>(R.id.altogether)?.apply {
            setBackgroundResource(
                if (item.focus) R.drawable.drawable_tickets_pay_select
                else R.drawable.drawable_tickets_pay
            )
        }

    }
}
