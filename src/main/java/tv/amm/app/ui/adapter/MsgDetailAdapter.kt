/*
 * Binds each message entry to an item_msg_detail row in a list that can load more pages. convert
 * loads the sender's avatar and the related cover, fills in the time and nickname, and shows the
 * unread dot. It then picks one of three content styles: a removed target, a removed message, or
 * live content where a comment may quote a reply. Tapping the avatar opens ProfileActivity for the
 * item's account.
 */
package tv.amm.app.ui.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.aliyun.vodplayerview.utils.DensityUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import me.gujun.android.span.span

import tv.amm.app.R
import tv.amm.app.data.entity.MsgDetailBean
import tv.amm.app.network.imageUrl
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.util.ImageLoader
import tv.amm.app.util.TimeUtil

class MsgDetailAdapter :
    BaseQuickAdapter<MsgDetailBean, BaseViewHolder>(R.layout.item_msg_detail), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MsgDetailBean) {
        ImageLoader.loadHeadImage(context, imageUrl(item.avatar), holder.getView(R.id.imgHead))
        ImageLoader.loadImage(context,imageUrl(item.releaseAvatar),holder.getView(R.id.imgCover))
        val tvReply = holder.getView<TextView>(R.id.tvReply)
        val contentView = holder.getView<TextView>(R.id.tvContent)
        // The time shows month, day and hour:minute only, with no year.
        holder.setText(R.id.tvTime, TimeUtil.formatTimeString(item.msgTime,"MM/dd HH:mm"))
            .setText(R.id.tvName,item.nickname)
        // Only readingStatus 0 counts as unread, so any other value hides the dot.
        val unread = item.readingStatus == 0
        holder.setVisible(R.id.imgUnread,unread)
        // objectDel is tested before del, so an item with both set to 1 takes this branch. Both
        // branches give the same boxed title with no reply line.
        if (item.objectDel == 1){
            // This is one dp in pixels, giving 2dp of horizontal padding and 1dp of vertical
            // padding. At 3px per dp the padding is 6, 3, 6, 3.
            val dp1 = DensityUtil.dip2px(context,1f)
            contentView.setPadding(dp1*2,dp1,dp1*2,dp1)
            contentView.setBackgroundColor(Color.parseColor("#50ffffff"))
            contentView.text = item.title
            tvReply.visibility = View.GONE
        } else if (item.del == 1){
            val dp1 = DensityUtil.dip2px(context,1f)
            contentView.setPadding(dp1*2,dp1,dp1*2,dp1)
            contentView.setBackgroundColor(Color.parseColor("#50ffffff"))
            tvReply.visibility = View.GONE
            contentView.text = item.title
        } else {
            // Only the dataType "comment" shows comment text. Every other type falls through to
            // the title.
            if (item.dataType == "comment") {
                if (item.replyComment.isNullOrBlank()){
                    holder.setText(R.id.tvContent,item.comment)
                    tvReply.visibility = View.GONE
                } else {
                    // A comment that has a replyComment gets the reply label in color9 before it.
                    // The quoted reply is shown in tvReply underneath.
                    holder.setText(R.id.tvContent, span {
                        +span(context.getString(R.string.reply_you)) {
                            textColor = ContextCompat.getColor(context, R.color.color9)
                        }
                        +item.comment
                    })
                    tvReply.text = item.replyComment
                    tvReply.visibility = View.VISIBLE
                }
            } else {
                holder.setText(R.id.tvContent, item.title)
                tvReply.visibility = View.GONE
            }
            // The translucent box set by the deleted branches is reset here, so a recycled row
            // that showed a deleted item does not keep that background.
            contentView.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent))
        }
        holder.getView<ImageView>(R.id.imgHead)
            .setOnClickListener {
                // The adapter's context must be an Activity for this cast and for startActivity to
                // work.
                val context = context as Activity
                val intent = Intent(context, ProfileActivity::class.java)
                intent.putExtra("account",item.account)
                context.startActivity(intent)
            }

    }

}
