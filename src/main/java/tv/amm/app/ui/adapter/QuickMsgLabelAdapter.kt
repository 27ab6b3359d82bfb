/*
 * Binds QuickList entries as selectable text labels, with the label's selected state mirroring
 * isSelected so a state-list background or colour can react to it.
 */
package tv.amm.app.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import tv.amm.app.R
import tv.amm.app.data.entity.QuickList

class QuickMsgLabelAdapter : BaseQuickAdapter<QuickList, BaseViewHolder>(
    R.layout.item_quick_list, null
) {
    override fun convert(holder: BaseViewHolder, item: QuickList) {
        holder.getView<TextView>(R.id.tvMsg).apply {
            isSelected = item.isSelected
            text = item.words
        }
    }
}
