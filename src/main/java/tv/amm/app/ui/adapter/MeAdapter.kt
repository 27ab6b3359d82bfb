/*
 * Binds profile menu rows: text, icon, an unread count badge and a divider that is hidden on the
 * last row.
 */
package tv.amm.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.MeListBean

class MeAdapter : BaseQuickAdapter<MeListBean, BaseViewHolder>(R.layout.item_me) {
    override fun convert(holder: BaseViewHolder, item: MeListBean) {
        holder.getView<TextView>(R.id.text).text = item.desc
        holder.getView<ImageView>(tv.amm.cpp.R.id.icon).setImageResource(item.icon)
        holder.getView<View>(R.id.div).visibility =
            if (holder.adapterPosition == data.size - 1) View.GONE else View.VISIBLE
        // unReadCount is a string. Null, blank or exactly "0" hides the badge, and any other
        // value, such as "00" or "12", is shown as written.
        if (item.unReadCount.isNullOrBlank() || "0" == item.unReadCount){
            holder.setVisible(R.id.unRead,false)
        }else{
            holder.setVisible(R.id.unRead,true)
            holder.setText(R.id.unRead,item.unReadCount)
        }
    }
}
