/*
 * Binds Comment rows for a reply list with paged loading. Each row shows a verification badge,
 * avatar, nickname, author marker, formatted time, content and like state. The row at position 0
 * is laid out as a header: it shows the reply count and hides the like controls, while every other
 * row does the reverse.
 */
package tv.amm.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import tv.amm.app.R
import tv.amm.app.data.entity.Comment
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class ReplyAdapter: BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_live_reply, null),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Comment) {
        holder.getView<ImageView>(R.id.tag).apply {
            // Identify type 1 and 2 pick the personal and company badges. A null identify or any
            // other type passes 0, which clears the image left by a recycled row.
            when (item.identify?.type) {
                1 -> this.setImageResource(R.drawable.icon_live_head_v_personal)
                2 -> this.setImageResource(R.drawable.icon_live_head_v_company)
                else -> this.setImageResource(0)
            }
        }
        GlideApp.with(context)
            .load(item.avatar.imageUrl())
            .placeholder(R.drawable.head_default)
            .into(holder.getView<ImageView>(R.id.iv_head))

        holder.getView<TextView>(R.id.nickName).apply {
            text = item.nickname
        }

        // The anchor marker is shown only when release is true.
        holder.setGone(R.id.anchor, !item.release)

        val time = holder.getView<TextView>(R.id.time)
        // addTime's digits are sliced by position: 0-4, 4-6 and 6-8 become the slash-separated
        // date, and 8-10 and 10-12 become the hour and minute. The value therefore needs at least
        // 12 digits.
        val str = item.addTime.toString()
        time.text =  "${str.substring(0, 4)}/${str.substring(4, 6)}/${str.substring(6, 8)} " +
                "${str.substring(8, 10)}:${str.substring(10, 12)}"

        holder.getView<TextView>(R.id.content).apply {
            text = item.content
        }

        holder.getView<TextView>(R.id.tv_like).apply {
            text = item.likeNum.toString()
        }.also {
            holder.getView<ImageView>(R.id.like).apply {
                setImageResource(if (item.like) R.drawable.icon_thumb_up_light else R.drawable.icon_thumb_up_gray)
            }
        }

        // Both position checks run on every bind so a recycled holder that moves into or out of
        // position 0 switches its views back.
        if (holder.position == 0) {
            holder.getView<TextView>(R.id.tv_like).visibility = View.GONE
            holder.getView<ImageView>(R.id.like).visibility = View.GONE
        } else {
            holder.getView<TextView>(R.id.tv_like).visibility = View.VISIBLE
            holder.getView<ImageView>(R.id.like).visibility = View.VISIBLE
        }

        if (holder.position == 0) {
            holder.getView<TextView>(R.id.tv_notice).apply {
                text = context.getString(R.string.reply_num, item.replyNum.toString())
                visibility = View.VISIBLE
            }
        } else {
            holder.getView<TextView>(R.id.tv_notice).visibility = View.GONE
        }
    }

}
