/*
 * Binds connection-request items into a paged list, showing avatar and name and styling the accept
 * and delete controls from each item's connectionStatus. LoadMoreModule lets the list append
 * further pages at its end.
 */
package tv.amm.app.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.ApplyConnectBean
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class ApplyConnencAdapter : BaseQuickAdapter<ApplyConnectBean, BaseViewHolder>(R.layout.item_apply_connect),
        LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ApplyConnectBean) {
        GlideApp.with(context)
                .load(item.avatar.imageUrl())
                .placeholder(R.drawable.head_default)
                .into(holder.getView<ImageView>(R.id.avatar))
        holder.getView<TextView>(R.id.name).text = item.nickname
        // When connectionStatus is 1 the delete control is gone, and any other value shows it.
        holder.setGone(R.id.tv_delete,item.connectionStatus==1)
        holder.getView<TextView>(R.id.tv_accept).apply {
            // Status 1 shows the already-accepted text and style, and any other value shows the
            // accept prompt. Both branches set text, color and background, so a recycled row never
            // keeps the other state's look.
            if (item.connectionStatus == 1) {
                text = context.getString(R.string.accept_al)
                setTextColor(ContextCompat.getColor(context, R.color.color9))
                background = ContextCompat.getDrawable(context, R.drawable.shape_high)
            }else{
                text = context.getString(R.string.accept)
                setTextColor(ContextCompat.getColor(context, R.color.white))
                background = ContextCompat.getDrawable(context, R.drawable.shape_ff6f00_21)
            }
        }
    }
}
