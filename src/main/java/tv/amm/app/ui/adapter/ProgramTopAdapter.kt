/*
 * Binds DateTopBean cells for a horizontal date strip: weekday and day text, plus three markers
 * driven by the bean's flags. isDay 0 hides the day marker, and isExitData 0 hides the event dot.
 * isClick selects the dot drawable and shows or hides the selection mark.
 */
package tv.amm.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import tv.amm.app.R
import tv.amm.app.data.entity.DateTopBean

class ProgramTopAdapter : BaseQuickAdapter<DateTopBean, BaseViewHolder>(
    R.layout.item_program_date,
    null
) {
    override fun convert(holder: BaseViewHolder, item: DateTopBean) {
        holder.getView<TextView>(R.id.tv_week).text = item.strWeek
        holder.getView<TextView>(R.id.tv_day).text = item.strDay
        holder.getView<ImageView>(R.id.iv_day).visibility =
            if (item.isDay == 0) View.GONE else View.VISIBLE
        holder.getView<ImageView>(R.id.iv_event).visibility =
            if (item.isExitData == 0) View.GONE else View.VISIBLE
        holder.getView<ImageView>(R.id.iv_event)
            .setImageResource(if (item.isClick) R.drawable.shape_dot_t else R.drawable.shape_dot_f)
        // INVISIBLE is used instead of GONE so an unselected cell keeps the mark's space and the
        // strip's cells stay aligned.
        holder.getView<ImageView>(R.id.iv_select).visibility =
            if (!item.isClick) View.INVISIBLE else View.VISIBLE

    }
}
