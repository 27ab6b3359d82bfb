/*
 * Binds Pay options in a purchase list. The focused option gets a tag and a selected background,
 * and a remark line appears when the option has one.
 */
package tv.amm.app.ui.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.Pay

class LivePayAdapter :
    BaseQuickAdapter<Pay, BaseViewHolder>(R.layout.item_pay) {

    override fun convert(holder: BaseViewHolder, item: Pay) {
        holder.setText(R.id.count, " ${item.buyNum}")
        val countTxt = holder.getView<TextView>(R.id.count)
        countTxt.setTextColor(ContextCompat.getColor(countTxt.context, R.color.divide_color))

        holder.setGone(R.id.tag, !item.focus)
        // price falls back to payMoney when it is null, and that amount and currency fill the
        // price string's format arguments.
        holder.setText(R.id.price, context.getString(R.string.price, item.price ?:item.payMoney, item.currency))
        holder.getView<RelativeLayout>(R.id.relativeLayout)?.setBackgroundResource(
            if (item.focus) R.drawable.drawable_pay_live_select else R.drawable.drawable_live_pay)
        holder.getView<TextView>(R.id.txtRemark)?.apply {
            // A null or blank remark hides the line. Visibility is set in both branches, so a
            // recycled holder never shows an old remark.
            if(item.eventRemark.isNullOrBlank()){
                visibility = View.GONE
            }else{
                text = item.eventRemark
                visibility = View.VISIBLE
            }
        }
    }

}
