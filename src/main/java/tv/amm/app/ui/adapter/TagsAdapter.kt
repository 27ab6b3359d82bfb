/*
 * Binds Topic tags as chips whose background and text colour show focus: focused tags use the
 * stroked background and the selected colour, unfocused ones the plain background and white.
 */
package tv.amm.app.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import tv.amm.app.R
import tv.amm.app.data.entity.Topic

class TagsAdapter : BaseQuickAdapter<Topic, BaseViewHolder>(R.layout.item_addprogram_tags, null) {
    override fun convert(holder: BaseViewHolder, item: Topic) {
         holder.getView<TextView>(R.id.tv_tags).apply {
             text = item.topicTag
             setBackgroundResource(if (item.focus) R.drawable.drawable_stroke_m_15 else R.drawable.drawable_normal_15)
             setTextColor(resources.getColor(if (item.focus) R.color.bg_selected else R.color.white))
         }
    }
}
