/*
 * Binds Player items into rows with an avatar, a name, a live badge and a follow button. The badge
 * is shown when videoId is not blank. Follow-button clicks reach the adapter's child-click
 * listener, and LoadMoreModule enables paging.
 */
package tv.amm.app.ui.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.Player
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.Sp

class MakingUnionAdapter : BaseQuickAdapter<Player, BaseViewHolder>(R.layout.item_making_union),
LoadMoreModule {
    init {
        addChildClickViewIds(R.id.tv_follow)

    }

    override fun convert(holder: BaseViewHolder, item: Player) {
        GlideApp.with(context).load(imageUrl(item.cover)).placeholder(R.drawable.head_default)
            .into(holder.getView<ImageView>(R.id.avatar))

        //自己或已关注的用户不显示关注按钮
        val myAccount = (Sp.account==item.account)
        if (myAccount){
            holder.setVisible(R.id.tv_follow, false)
        }else{
            // The button shows only when followState is exactly 0; a null or any other value hides
            // it.
            holder.setVisible(R.id.tv_follow, item.followState?.let { it==0 } ?:false)
        }
        holder.setVisible(R.id.tv_live, !item.videoId.isNullOrBlank())
        holder.setText(R.id.tv_name, item.nickname)
    }
}
