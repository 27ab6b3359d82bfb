/*
 * Binds area labels. The clicked label is colored bg_selected and the others divide_color, and the
 * divider is hidden under the last row.
 */
package tv.amm.app.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.GroupCode

class MainAreaAdapter : BaseQuickAdapter<GroupCode, BaseViewHolder>(R.layout.item_main_area) {
    override fun convert(holder: BaseViewHolder, item: GroupCode) {
        val text = holder.getView<TextView>(R.id.text)
        text.text = item.label
        text.setTextColor(
            ContextCompat.getColor(
                text.context,
                if (item.isClick) R.color.bg_selected else R.color.divide_color
            )
        )

        // The divider is hidden only when layoutPosition equals data.size - 1. For example, with 4
        // items only position 3 hides lin.
        holder.getView<View>(R.id.lin).visibility =
            if (holder.layoutPosition == data.size - 1) View.GONE else View.VISIBLE
    }
}
