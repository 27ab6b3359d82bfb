/*
 * Binds GroupCode items as label chips; a chip whose isClick is true gets the stroked background
 * and bg_selected text colour, and the others get the plain background and color9.
 */
package tv.amm.app.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.GroupCode

class HomeNoticeGroupAdapter :
    BaseQuickAdapter<GroupCode, BaseViewHolder>(R.layout.item_home_notice_group) {

    override fun convert(holder: BaseViewHolder, item: GroupCode) {
        val tv = holder.getView<TextView>(R.id.type)
        tv.text = item.label
        tv.background = if (item.isClick) tv.context.getDrawable(R.drawable.drawable_stroke__m_12) else tv.context.getDrawable(
            R.drawable.drawable_bg_12)
        tv.setTextColor(
            ContextCompat.getColor(tv.context,if (item.isClick)R.color.bg_selected else R.color.color9)
        )
    }

}
