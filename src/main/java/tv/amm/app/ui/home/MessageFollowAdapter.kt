/*
 * Binds each follow notice into item_msg_follow. The avatar goes through imageUrl to ImageLoader's
 * head-image loader, the time is formatted by TimeUtil, and the content line is always the
 * follow_you string, whatever the item holds.
 */
package tv.amm.app.ui.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.MsgDetailBean
import tv.amm.app.network.imageUrl
import tv.amm.app.util.ImageLoader
import tv.amm.app.util.TimeUtil

/**
 * One "followed you" notice: the follower's avatar and name, the time, and a dot while unread.
 */
class MessageFollowAdapter :
    BaseQuickAdapter<MsgDetailBean, BaseViewHolder>(R.layout.item_msg_follow), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MsgDetailBean) {
        ImageLoader.loadHeadImage(context, imageUrl(item.avatar), holder.getView(R.id.imgHead))
        // The unread dot is visible only when readingStatus is 0.
        holder.setText(R.id.tvName, item.nickname)
            .setText(R.id.tvContent, context.getString(R.string.follow_you))
            .setText(R.id.tvTime, TimeUtil.formatTimeString(item.msgTime))
            .setVisible(R.id.imgUnread, item.readingStatus == 0)
    }
}
