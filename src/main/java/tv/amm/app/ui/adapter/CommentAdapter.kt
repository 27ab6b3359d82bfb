/*
 * Binds comment items into a paged list, with a verification badge, avatar, name, an anchor
 * marker, a formatted timestamp, content, like and reply counts, and a like icon. LoadMoreModule
 * lets further pages be appended at the end.
 */
package tv.amm.app.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.Comment
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class CommentAdapter : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_live_comment),
        LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Comment) {
        holder.getView<ImageView>(R.id.type)
                .run {
                    // Type 1 and type 2 pick their badges, and any other value or a null identify
                    // clears the image with resource 0.
                    when (item.identify?.type) {
                        1 -> setImageResource(R.drawable.icon_live_head_v_personal)
                        2 -> setImageResource(R.drawable.icon_live_head_v_company)
                        else -> setImageResource(0)
                    }
                }
        GlideApp.with(context)
                .load(item.avatar.imageUrl())
                .placeholder(R.drawable.head_default)
                .into(holder.getView<ImageView>(R.id.iv_head))
        holder.getView<TextView>(R.id.tv_name).text = item.nickname
        // The anchor marker shows only when release is true.
        holder.setGone(R.id.anchor, !item.release)
        // addTime is read as a digit string of at least 12 characters in year, month, day, hour
        // and minute order, so YYYYMMDDhhmm becomes YYYY/MM/DD hh:mm; a shorter value makes
        // substring throw.
        holder.getView<TextView>(tv.amm.cpp.R.id.time)
                .text = "${item.addTime.toString().substring(0, 4)}/${item.addTime.toString().substring(4, 6)}/${item.addTime.toString().substring(6, 8)} ${item.addTime.toString().substring(8, 10)}:${item.addTime.toString().substring(10, 12)}"
        holder.getView<TextView>(tv.amm.cpp.R.id.content).text = item.content
        holder.getView<TextView>(R.id.like_cnt).text = item.likeNum.toString()
        holder.getView<TextView>(R.id.comment_cnt).text = item.replyNum.toString()
        // The thumb icon is chosen from item.like on every bind, so recycled rows always match
        // their own item.
        holder.getView<ImageView>(R.id.like).setImageResource(if (item.like) R.drawable.icon_thumb_up_light else R.drawable.icon_thumb_up_gray)
    }
}
