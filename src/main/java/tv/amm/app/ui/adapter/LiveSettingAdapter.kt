/*
 * Binds settings rows from MeListBean: description text, an icon resource and an unread marker.
 */
package tv.amm.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.MeListBean

class LiveSettingAdapter :
    BaseQuickAdapter<MeListBean, BaseViewHolder>(R.layout.item_live_setting) {
    override fun convert(holder: BaseViewHolder, item: MeListBean) {
        holder.getView<TextView>(R.id.text).text = item.desc
        // The icon id comes from tv.amm.cpp.R, not this module's R. The un_read marker is shown
        // when isRead is true and is gone otherwise.
        holder.getView<ImageView>(tv.amm.cpp.R.id.icon).setImageResource(item.icon)
        holder.getView<ImageView>(R.id.un_read).visibility = if (item.isRead) View.VISIBLE else View.GONE
    }
}
