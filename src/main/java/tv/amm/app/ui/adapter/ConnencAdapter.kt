/*
 * Binds connection entries into a paged list showing only each entry's avatar and nickname, with
 * LoadMoreModule allowing further pages to be appended.
 */
package tv.amm.app.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.ApplyConnectBean
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class ConnencAdapter : BaseQuickAdapter<ApplyConnectBean, BaseViewHolder>(R.layout.item_connect),
        LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ApplyConnectBean) {
        // The default head image stands in while the avatar loads or when the load fails.
        GlideApp.with(context)
                .load(item.avatar.imageUrl())
                .placeholder(R.drawable.head_default)
                .into(holder.getView<ImageView>(R.id.avatar))
        holder.getView<TextView>(R.id.name).text = item.nickname
    }
}
