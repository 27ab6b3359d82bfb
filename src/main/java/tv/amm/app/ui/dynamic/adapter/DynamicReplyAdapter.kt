/*
 * Binds each Comment into a reply row: avatar, nickname with a sex icon, author badge, like state
 * and count, a relative time, and content prefixed by a reply target when one exists.
 * fromReplyMessage sets a one-shot flag that makes the next bound row fade its background from
 * dark grey to transparent. Taps on the like area go to the child click listener.
 */
package tv.amm.app.ui.dynamic.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import me.gujun.android.span.span

import tv.amm.app.R
import tv.amm.app.data.entity.Comment
import tv.amm.app.network.imageUrl
import tv.amm.app.util.ImageLoader
import tv.amm.app.util.TimeUtil

class DynamicReplyAdapter :
    BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_dynamic_reply),
    LoadMoreModule {

    init {
        addChildClickViewIds(R.id.likeLayout)
    }

    // 标记第一条加载的时候增加一个渐变效果
    private var fromReply: Boolean = false

    /**
     * Sets the flag, then rebinds position 0 so that row picks it up; whichever row binds next
     * consumes the flag.
     */
    fun fromReplyMessage() {
        fromReply = true
        notifyItemChanged(0)
    }

    override fun convert(holder: BaseViewHolder, item: Comment) {
        if (fromReply) {
            val animator = ObjectAnimator.ofInt(
                holder.getView<View>(R.id.container),
                "backgroundColor",
                Color.parseColor("#272727"), Color.TRANSPARENT
            )
            //设置估值器
            animator.setEvaluator(ArgbEvaluator())
            animator.duration = 2500
            animator.start()
            // Clearing the flag after one start keeps later binds, including recycled views, from
            // animating again.
            fromReply = false
        }
        val ivAvatar = holder.getView<ImageView>(R.id.ivAvatar)
        ImageLoader.loadHeadImage(context, item.avatar.imageUrl(), ivAvatar)

        val tvUsername = holder.getView<TextView>(R.id.tvUsername)
        tvUsername.text = item.nickname

        holder.setVisible(R.id.authorIcon, item.issuer)

        // A sex of 1 shows the boy icon and 2 the girl icon; any other value passes null, which
        // clears an icon left on a recycled view.
        val drawable = when (item.sex) {
            1L -> ContextCompat.getDrawable(context, R.drawable.icon_mine_boy_default)
            2L -> ContextCompat.getDrawable(context, R.drawable.icon_mine_girl_default)
            else -> null
        }
        tvUsername.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)

        val ivLike = holder.getView<ImageView>(R.id.ivLike)
        if (item.like) {
            ivLike.setBackgroundResource(R.drawable.like32px_00001) //已点赞
        } else {
            ivLike.setBackgroundResource(R.drawable.like32px_00000) //未点赞
        }

        // The addTime string is normalised by TimeUtil, parsed to millis with pattern "yyyy/MM/dd
        // HH:mm", then formatted for display.
        val addTime = TimeUtils.string2Millis(TimeUtil.formatAddString(item.addTime), "yyyy/MM/dd HH:mm")
        val time = TimeUtil.formatSpecificTime(addTime, true)

        holder.setText(R.id.tvContent, item.content)
            .setText(R.id.tvTime, time)
            .setText(R.id.tvLike, item.likeNum.toString())

        val tvDynamicContent = holder.getView<TextView>(R.id.tvContent)
        // With replyNickname "Ann" and content "hi", the text becomes the reply string, then
        // "Ann:" in color9, then "hi".
        if (item.replyNickname.isNullOrBlank()) {
            tvDynamicContent.text = item.content
        } else {
            val spanner = span {
                +context.getString(R.string.reply)
                +span("${item.replyNickname}:") {
                    textColor = ContextCompat.getColor(context, R.color.color9)
                }
                +item.content
            }
            tvDynamicContent.text = spanner
        }
    }
}
