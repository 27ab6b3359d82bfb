/*
 * Binds the top-level comments on a post. Each comment row holds a nested reply list, with its own
 * DynamicReplyAdapter created on every bind. Reply taps are forwarded to a ReplyListener set by
 * the host. A tap on a reply's like area records that reply adapter and position; the host later
 * calls likeResult or unlikeResult to change the count, play a like animation and refresh the row.
 * fromMessage and fromReplyMessage flag a highlight for screens opened from a message. The show
 * and hide reply labels are toggled from the reply count and the loaded replies.
 */
package tv.amm.app.ui.dynamic.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.Comment
import tv.amm.app.network.imageUrl
import tv.amm.app.util.ImageLoader
import tv.amm.app.util.TimeUtil

/**
 * 适配器
 */
class DynamicCommentAdapter : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_dynamic_comment),
    LoadMoreModule {

    /**
     * Replaced on every convert, so it only ever holds the reply adapter of the most recently
     * bound comment.
     */
    private var replyAdapter: DynamicReplyAdapter? = null

    /**
     * Reply adapter of the last tapped reply; likeResult and unlikeResult act on that one.
     */
    private var clickAdapter: DynamicReplyAdapter? = null

    private var index = 0

    /**
     * Position inside clickAdapter of the last tapped reply; likeResult and unlikeResult update
     * that row.
     */
    private var clickPosition: Int? = null

    /**
     * Host callback for reply taps and reply like requests; while it is null those taps are
     * dropped by the null-safe calls.
     */
    private var replyListener: ReplyListener? = null

    /**
     * Set by fromMessage and cleared by the first convert that sees it, so only one bound row
     * fades its background.
     */
    private var fromMessage: Boolean = false
    /**
     * Passed to each newly created reply adapter while true; unlike fromMessage, it stays set
     * until cancelReplyBling clears it.
     */
    private var fromReply: Boolean = false

    fun fromMessage() {
        this.fromMessage = true
        // Rebinding position 0 makes convert run for that row, which plays the highlight.
        notifyItemChanged(0)
    }

    fun fromReplyMessage() {
        this.fromReply = true
        notifyItemChanged(0)
    }

    fun cancelReplyBling() {
        this.fromReply = false
    }

    override fun convert(holder: BaseViewHolder, item: Comment) {
        if (fromMessage) {
            // Fades the row background from #272727 to transparent over 2.5 seconds. The
            // ArgbEvaluator is needed because ofInt would otherwise interpolate the packed color
            // as a plain integer and pass through unrelated colors.
            val animator = ObjectAnimator.ofInt(holder.getView(R.id.cl_holder), "backgroundColor",
                Color.parseColor("#272727"), Color.TRANSPARENT)
            animator.setEvaluator(ArgbEvaluator())
            animator.duration = 2500
            animator.start()
            fromMessage = false
        }
        //加载头像
        ImageLoader.loadHeadImage(context, imageUrl(item.avatar), holder.getView(R.id.civHeader))

        // Runs before the label logic below, so the count check below decides the final visibility
        // wherever it sets the labels.
        initRecyclerView(holder, item)

        holder.getView<TextView>(R.id.tvName).run {
            this.text = item.nickname
            holder.setVisible(R.id.authorIcon, item.issuer)
            // A sex value of 1 puts the boy icon after the name and 2 the girl icon; any other
            // value clears the icon, so a recycled row loses a stale one.
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                when (item.sex) {
                    1L -> ContextCompat.getDrawable(this@DynamicCommentAdapter.context, R.drawable.icon_mine_boy_default)
                    2L -> ContextCompat.getDrawable(this@DynamicCommentAdapter.context, R.drawable.icon_mine_girl_default)
                    else -> null
                }, null)
        }

        val ivLike = holder.getView<ImageView>(R.id.ivLike)
        if (item.like) {
            ivLike.setBackgroundResource(R.drawable.like32px_00001)
        } else {
            ivLike.setBackgroundResource(R.drawable.icon_community_detail_comment_like_default)
        }
        //毫秒级
        val millis = TimeUtils.string2Millis(TimeUtil.formatAddString(item.addTime), "yyyy/MM/dd HH:mm")

        //转换成显示用的时间
        val timeTrans = TimeUtil.formatSpecificTime(millis, true)

        // The reply label set here is overwritten below with the number of replies not yet loaded.
        holder.setText(R.id.tvDesc, item.content)
                .setText(R.id.tvTime, timeTrans)
                .setText(R.id.tvShowReply, String.format(context.getString(R.string.comment_reply_num), item.replyNum.toString()))
                .setText(R.id.tvLikeNum, item.likeNum.toString())

        val tvShowReply = holder.getView<TextView>(R.id.tvShowReply)
        val tvHideReply = holder.getView<TextView>(R.id.tvHideReply)
        //有子评论时，从回复数中减去已加载的子评论数
        var replyLeft = item.replyNum
        if (!item.replyData.isNullOrEmpty()) {
            // Only the label changes: with replyNum 10 and 3 loaded replies it shows 7, and the
            // stored replyNum stays 10, so binding the row again shows 7 again.
            replyLeft = item.replyNum - item.replyData!!.size
            tvShowReply.text = String.format(context.getString(R.string.comment_reply_num), replyLeft.toString())
        } else {
            tvShowReply.text = String.format(context.getString(R.string.comment_reply_num), item.replyNum.toString())
        }
        // When no replies are left to load, the show label is hidden. The hide label is shown only
        // if this row's reply adapter has data and clearReplyData is not true; otherwise it keeps
        // the state initRecyclerView gave it.
        if (replyLeft <= 0) {
            tvShowReply.visibility = View.GONE
            //这里刷新之后，如果前面加载了全部，只显示收起，否则都显示
            if (replyAdapter?.data != null && !replyAdapter?.data.isNullOrEmpty() && replyAdapter != null) {
                //可以显示隐藏
                if (item.clearReplyData != true) {
                    tvHideReply.visibility = View.VISIBLE
                }
            }
        } else {
            // Replies remain to be loaded, so show is offered and hide is removed, whatever
            // replayListIsEnd said.
            tvHideReply.visibility = View.GONE
            tvShowReply.visibility = View.VISIBLE
        }

    }

    private fun initRecyclerView(holder: BaseViewHolder, item: Comment) {
        // getViewOrNull allows a layout without rvReply; the reply adapter is still created and
        // stored in that case.
        val rvReply = holder.getViewOrNull(R.id.rvReply) as RecyclerView?
        val replyAdapter = DynamicReplyAdapter()
        this.replyAdapter = replyAdapter
        if (fromReply) {
            replyAdapter?.fromReplyMessage()
        }
        //显示
        rvReply?.run {
            // A fresh layout manager and adapter are attached on every bind, so the reply list is
            // rebuilt from item.replyData each time.
            layoutManager = LinearLayoutManager(context)
            // Removing the item animator stops the change fade when a reply row is refreshed after
            // a like.
            cancelFlashing(this)
            adapter = replyAdapter
        }
        item.replyData?.let { replyAdapter?.addData(it) }

        //点击item
        replyAdapter?.setOnItemClickListener { _, _, position ->
            replyAdapter?.data?.let {
                // Forwards the tapped reply's id and nickname to the host.
                replyListener?.replyListener(it[position].id, it[position].nickname)
            }
        }
        //点击的是like的时候
        replyAdapter?.setOnItemChildClickListener { _, view, position ->
            //记录一下点击的位置，从而去修改点赞的数量
            clickPosition = position
            // This row's adapter is captured, so likeResult and unlikeResult update the reply list
            // that was tapped even if other rows have been bound since.
            clickAdapter = replyAdapter
            if (view.id == R.id.likeLayout) {
                // The current like flag picks the request: a liked reply asks the host to unlike
                // it (false), any other reply asks to like it (true). Counts change only when the
                // host calls back.
                if (replyAdapter?.data!![position].like) {
                    replyListener?.replyLike(false, replyAdapter?.data!![position].id.toString())
                } else {
                    replyListener?.replyLike(true, replyAdapter?.data!![position].id.toString())
                }
            }
        }

        val tvShowReply = holder.getView<TextView>(R.id.tvShowReply)
        val tvHideReply = holder.getView<TextView>(R.id.tvHideReply)
        //回复列表已全部加载时
        if (item.replayListIsEnd == true) {
            //隐藏showReply 显示hide的按钮
            tvShowReply.visibility = View.GONE
            tvHideReply.visibility = View.VISIBLE
        } else {
            //显示showReply 隐藏hide的按钮
            tvHideReply.visibility = View.GONE
            tvShowReply.visibility = View.VISIBLE
        }

    }

    /**
     * 点赞
     */
    fun likeResult() {
        // Nothing happens without a recorded tap. The position is copied so the delayed refresh
        // uses the same row.
        if (clickPosition != null) {
            val nowPosition = clickPosition!!
            val replyAdapter = clickAdapter
            if (replyAdapter?.data != null) {
                // The model is updated first, so likeNum 4 becomes 5. The one-shot like animation
                // then plays on the visible icon, and after 750 ms the row is rebound so convert
                // redraws it from the model.
                replyAdapter!!.data[nowPosition].likeNum += 1
                replyAdapter!!.data[nowPosition].like = true
                val view = replyAdapter?.getViewByPosition(nowPosition, R.id.ivLike)
                view?.setBackgroundResource(R.drawable.anim_like_32px)
                val background = view?.background
                (background as? AnimationDrawable)?.run {
                    isOneShot = true
                    start()
                }
                //延时刷新
                view?.postDelayed({
                    replyAdapter?.notifyItemChanged(nowPosition)
                }, 750)
            }
        }
    }

    /**
     * 取消点赞
     */
    fun unlikeResult() {
        if (clickPosition != null) {
            val nowPosition = clickPosition!!
            val replyAdapter = clickAdapter
            if (replyAdapter?.data != null) {
                // The count is floored at zero, so a likeNum of 0 stays 0 rather than becoming -1.
                // The row is rebound after 310 ms, once the cancel animation has played.
                val newNum = replyAdapter!!.data[nowPosition].likeNum - 1
                replyAdapter!!.data[nowPosition].likeNum = if (newNum < 0) 0 else newNum
                replyAdapter!!.data[nowPosition].like = false
                val view = replyAdapter?.getViewByPosition(nowPosition, R.id.ivLike)
                view?.setBackgroundResource(R.drawable.anim_cancel_like_32px)
                val background = view?.background
                (background as? AnimationDrawable)?.run {
                    isOneShot = true
                    start()
                }
                //延时刷新
                view?.postDelayed({
                    replyAdapter?.notifyItemChanged(nowPosition)
                }, 310)
            }
        }
    }

    /**
     * 取消闪光
     */
    private fun cancelFlashing(recyclerView: RecyclerView?) {
        // Change animations are turned off and the animator is then removed. The cast holds for
        // RecyclerView's default animator, which is a SimpleItemAnimator.
        if (recyclerView?.itemAnimator != null) {
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            recyclerView.itemAnimator = null
        }
    }

    init {
        // Taps on these views go to the host's item child click listener.
        addChildClickViewIds(R.id.likeLayout, R.id.tvReply, R.id.tvShowReply, R.id.tvHideReply, R.id.civHeader)
    }

    //定义接口
    interface ReplyListener {
        /**
         * Receives the id and nickname of the reply that was tapped.
         */
        fun replyListener(replyId: Long?, replyName: String)
        //isLike 为 true 是点赞，false 是取消点赞
        fun replyLike(isLike: Boolean, objectId: String)
    }


    /**
     * Must be set before replies are tapped; until then reply clicks and like taps are ignored.
     */
    fun setReplyListener(replyListener: ReplyListener) {
        this.replyListener = replyListener
    }


}
