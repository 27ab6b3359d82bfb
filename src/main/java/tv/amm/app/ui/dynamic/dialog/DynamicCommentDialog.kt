/*
 * Shows a bottom sheet of comments, two thirds of the screen tall, that pages top-level comments
 * and their replies and opens a chat dialog for writing. Row and child-view clicks record the row
 * in clickPosition and go to a CommentViewClickListener, which loads data or sends likes. The
 * caller answers through setData, setReplyData, likeResult or unlikeResult, and all but setData
 * act on the row stored in clickPosition. Comment paging keeps its offset in index with pages of
 * 20, and reply paging keeps its offset in replyIndex with pages of 10, for the row in
 * replyPosition.
 */
package tv.amm.app.ui.dynamic.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.aliyun.svideo.common.utils.ScreenUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import tv.amm.app.R
import tv.amm.app.data.entity.Comment
import tv.amm.app.data.entity.User
import tv.amm.app.ui.dynamic.adapter.DynamicCommentAdapter
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.util.StringUtil

/**
 * 评论界面
 */
class DynamicCommentDialog(context: Context, var commentNum: Long) :
    BottomPopupView(context) {

    private var commentAdapter: DynamicCommentAdapter? = null

    /**
     * Offset sent with the next comment page request; it grows only when a page of exactly 20
     * arrives and is never reset here.
     */
    private var index: Int = 0

    /**
     * Offset for the next reply page of the row in replyPosition; it grows by 10 per full page and
     * returns to 0 when another row is expanded or replies are hidden.
     */
    private var replyIndex: Int = 0

    /**
     * Row whose replies replyIndex is counting; null until the first show-replies click.
     */
    private var replyPosition: Int? = null

    /**
     * Row of the last click; the result methods below update this row, so it must still point at
     * the same comment when the caller answers.
     */
    private var clickPosition: Int? = null

    /**
     * Most recently opened chat dialog; it is replaced on every open, so setAtFriend and
     * addComment reach only the latest one.
     */
    private var chatDialog: DynamicChatDialog? = null

    private var viewClickListener: CommentViewClickListener? = null


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_dynamic_comment
    }

    override fun onCreate() {
        super.onCreate()
        // Example: on a 1800 px tall screen the sheet is 1200 px tall.
        findViewById<LinearLayout>(R.id.rootLayout).layoutParams.height =
            ScreenUtils.getHeight(context) * 2 / 3
        val ivClose = findViewById<ImageView>(R.id.ivClose)
        val tvInput = findViewById<TextView>(R.id.tv_input)

        //初始化评论窗口
        initRecyclerView()
        ivClose.setOnClickListener {
            dismiss()
        }
        tvInput.setOnClickListener {
            // Type 1 is built without comment or reply ids, unlike the row actions, which pass 2
            // or 3 through showChatDialog.
            chatDialog = DynamicChatDialog(context, 1)
            XPopup.Builder(context).moveUpToKeyboard(true)
                .asCustom(chatDialog).toggle()
        }
    }

    fun setAtFriend(user: User) {
        // Does nothing until a chat dialog has been opened.
        chatDialog?.setAtFriend(user)
    }

    /**
     * 初始化评论窗口
     */
    fun initRecyclerView() {
        val rvComment = findViewById<RecyclerView>(R.id.rvComment)
        rvComment.layoutManager = LinearLayoutManager(rvComment.context)
        commentAdapter = DynamicCommentAdapter()
        commentAdapter?.setEmptyView(R.drawable.icon_home_detail_comment_data_placeholder)
        // Turns off change animations so that notifyItemChanged rebinds a row without a
        // cross-fade.
        cancelFlashing(rvComment)
        rvComment.adapter = commentAdapter
        commentAdapter?.let { adapter ->
            adapter.loadMoreModule.setOnLoadMoreListener {
                Log.e("load", "load === $index")
                // index is the number of comments already loaded by full pages, e.g. 40 after two
                // pages of 20.
                viewClickListener?.onLoadMore(index)
            }

            adapter.setEmptyView(getEmptyView(findViewById(R.id.rvComment)))

            adapter.setOnItemClickListener { _, view, position ->
                clickPosition = position
                // The comment's own id is passed both as the target comment and as replyId.
                showChatDialog(
                    adapter,
                    position,
                    2,
                    adapter.data[position].id,
                    adapter.data[position].nickname
                )
            }

            adapter.setOnItemChildClickListener { _, view, position ->
                clickPosition = position
                when (view.id) {
                    R.id.tvHideReply -> {
                        // Hides the reply list: the row's button flips back to show, its loaded
                        // replies are dropped, and the count text returns to the comment's initial
                        // reply count.
                        commentAdapter?.cancelReplyBling()
                        val tvHide =
                            commentAdapter?.getViewByPosition(position, R.id.tvHideReply)
                        val tvShow =
                            commentAdapter?.getViewByPosition(position, R.id.tvShowReply)
                        tvHide?.visibility = View.GONE
                        tvShow?.visibility = View.VISIBLE
                        clearReplyData()
                        if (tvShow is TextView) {
                            // Overwrites the count that clearReplyData just set from the loaded
                            // replies, and restarts reply paging at 0.
                            adapter.data[position].replyNum =
                                adapter.data[position].initialReplyNum
                            replyIndex = 0
                            tvShow.text = String.format(
                                context.getString(R.string.comment_reply_num),
                                adapter.data[position].initialReplyNum.toString()
                            )
                        }
                    }
                    R.id.tvShowReply -> {
                        commentAdapter?.cancelReplyBling()
                        // Switching to a different comment restarts reply paging; clicking the
                        // same row again asks for the next page at replyIndex.
                        if (replyPosition != position) {
                            replyPosition = position
                            replyIndex = 0
                        }
                        viewClickListener?.showReply(
                            replyIndex,
                            adapter.data[position].id.toString()
                        )
                    }
                    R.id.tvReply -> {
                        showChatDialog(
                            adapter,
                            position,
                            2,
                            adapter.data[position].id,
                            adapter.data[position].nickname
                        )
                    }
                    R.id.likeLayout -> {
                        // Sends the opposite of the current state; the row changes only when the
                        // caller calls likeResult or unlikeResult.
                        if (adapter.data[position].like) {
                            viewClickListener?.clickLike(false, adapter.data[position].id.toString())
                        } else {
                            viewClickListener?.clickLike(true, adapter.data[position].id.toString())
                        }
                    }
                    // The context must be an Activity, or this cast throws.
                    R.id.civHeader -> {
                        (context as Activity).startActivity(
                            Intent(
                                context,
                                ProfileActivity::class.java
                            ).putExtra("account", adapter.data[position].account)
                        )
                    }
                }
            }

            adapter.setReplyListener(object : DynamicCommentAdapter.ReplyListener {
                override fun replyListener(replyId: Long?, replyName: String) {
                    // The parent row is the comment holding this reply; clickPosition is used
                    // only when no such comment is found.
                    val position = adapter.data.indexOfFirst { comment ->
                        comment.replyData?.any { it.id == replyId } == true
                    }.takeIf { it >= 0 } ?: clickPosition ?: return
                    // Stored so that a later setReplyData or clearReplyData updates this parent
                    // row.
                    clickPosition = position
                    showChatDialog(adapter, position, 3, replyId, replyName)
                }

                // The adapter's own flag is passed on unchanged; its answer comes back through
                // replyLikeResult or cancelReplyLikeResult.
                override fun replyLike(isLike: Boolean, objectId: String) {
                    if (isLike) {
                        viewClickListener?.replyLike(true, objectId)
                    } else {
                        viewClickListener?.replyLike(false, objectId)
                    }
                }

            })

        }
    }

    private fun getEmptyView(rvContent: RecyclerView): View {
        // Inflated against the RecyclerView without attaching, so the view gets that parent's
        // layout params while the adapter owns it.
        return (context as Activity).layoutInflater.inflate(
            R.layout.empty_view,
            rvContent as ViewGroup,
            false
        )
    }

    private fun cancelFlashing(recyclerView: RecyclerView) {
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.itemAnimator = null
    }

    private fun showChatDialog(
        adapter: DynamicCommentAdapter,
        position: Int,
        commentType: Int,
        replyId: Long? = null,
        replyName: String? = null
    ) {
        // The chat dialog always gets the parent comment's id; replyId and replyName say what the
        // message answers, e.g. type 3 with the id and name of a reply.
        chatDialog = DynamicChatDialog(
            context, commentType,
            adapter.data[position].id.toString(), replyId, replyName
        )
        XPopup.Builder(context).moveUpToKeyboard(true)
            .asCustom(chatDialog).toggle()
    }

    fun setData(
        commentList: ArrayList<Comment>?,
        fromMsgList: Boolean?,
        fromReply: Boolean?,
        commentNum: Long?
    ) {
        // A null count leaves the title as it was.
        if (commentNum != null) {
            findViewById<TextView>(R.id.tvTitle).text =
                String.format(
                    context.getString(R.string.dynamic_comment_title),
                    StringUtil.formatThousand(commentNum)
                )
        }
        // A null list ends paging at once; an empty list ends it only after the first page, and an
        // empty first page changes nothing.
        if (commentList == null || index > 0 && commentList.isEmpty()) {
            commentAdapter?.loadMoreModule?.loadMoreEnd()
        } else if (commentList.isNotEmpty()) {
            // The first page replaces the list and later pages append; because index is not reset,
            // only the first page with results replaces it.
            if (index == 0) {
                commentAdapter?.setList(commentList)
            } else {
                commentAdapter?.addData(commentList)
            }
            if (fromMsgList == true) {
                commentAdapter?.fromMessage()
            }
            if (fromReply == true) {
                commentAdapter?.fromReplyMessage()
            }
            // A full page of 20 means more may follow: 20 then 20 then 7 appends all three pages,
            // leaves index at 40 and then ends load-more.
            if (commentList.size == 20) {
                commentAdapter?.loadMoreModule?.loadMoreComplete()
                index += commentList.size
            } else {
                commentAdapter?.loadMoreModule?.loadMoreEnd()
            }

        }
    }

    /**
     * 新增评论
     */
    fun addComment(commentContent: Comment) {
        // Closes the chat dialog opened last.
        chatDialog?.dismiss()
        val list = commentAdapter?.data
    }

    /**
     * 点赞
     */
    fun likeResult() {
        // Applies to the row whose like button was clicked; nothing happens if no row was clicked.
        val position = clickPosition ?: return
        val list = commentAdapter?.data ?: return
        list[position].likeNum += 1
        list[position].like = true
        val image = commentAdapter?.getViewByPosition(position, R.id.likeLayout)
        // The background is swapped for a frame animation that plays once, and the row is rebound
        // from the updated data afterwards.
        image?.setBackgroundResource(R.drawable.anim_like_32px)
        val animationDrawable = image?.background as? AnimationDrawable
        // 区分是否仅播放一次
        animationDrawable?.isOneShot = true
        animationDrawable?.start()
        // 动画结束后刷新该条目
        image?.postDelayed({
            commentAdapter?.notifyItemChanged(position)
        }, 750)
    }

    /**
     * 取消点赞
     */
    fun unlikeResult() {
        val position = clickPosition ?: return
        val list = commentAdapter?.data ?: return
        // Floored at zero: a count of 0 stays 0 instead of becoming -1.
        val likeNum = list[position].likeNum - 1
        list[position].likeNum = if (likeNum < 0) 0 else likeNum
        list[position].like = false
        val image = commentAdapter?.getViewByPosition(position, R.id.likeLayout)
        image?.setBackgroundResource(R.drawable.anim_cancel_like_32px)
        val animationDrawable = image?.background as? AnimationDrawable
        // 区分是否仅播放一次
        animationDrawable?.isOneShot = true
        animationDrawable?.start()
        // 动画结束后刷新该条目
        image?.postDelayed({
            commentAdapter?.notifyItemChanged(position)
        }, 310)
    }

    /**
     * 回复点赞
     */
    fun replyLikeResult() {
        // The adapter tracks which reply was liked, so clickPosition is not used here.
        commentAdapter?.likeResult()
    }

    /**
     * 回复取消点赞
     */
    fun cancelReplyLikeResult() {
        commentAdapter?.unlikeResult()
    }

    /**
     * 设置评论回复
     */
    fun setReplyData(
        commentList: ArrayList<Comment>?,
        isClickAllReply: Boolean,
        fromMsgList: Boolean? = false
    ) {
        // Replies opened from the message list always go to the first row.
        if (fromMsgList == true) {
            clickPosition = 0
        }
        val position = clickPosition ?: return
        val list = commentAdapter?.data ?: return
        val comment = list[position]
        // This check uses the comment offset index, not replyIndex; past the first comment page a
        // null or empty reply list only marks the replies as ended.
        if (commentList == null || index > 0 && commentList.isEmpty()) {
            comment.replayListIsEnd = true
            return
        }
        comment.clearReplyData = false

        if (comment.replyData == null) {
            comment.replyData = arrayListOf()
        }
        // A single reply that is not a click on all replies and has no reply nickname is appended
        // and counted; otherwise the first page (replyIndex 0) replaces the loaded replies.
        if (!isClickAllReply && comment.replyNickname.isNullOrBlank()) {
            comment.replyNum += 1
        } else {
            if (replyIndex == 0) {
                comment.replyData?.clear()
            }
        }
        comment.replyData?.addAll(commentList)
        // A full page of 10 moves the offset on, e.g. 10 then 4 replies leaves replyIndex at 10; a
        // short page leaves replayListIsEnd as it was.
        if (commentList.size == 10) {
            comment.replayListIsEnd = false
            replyIndex += commentList.size
        }
        commentAdapter?.notifyItemChanged(position)
    }

    fun clearReplyData() {
        val position = clickPosition ?: return
        val list = commentAdapter?.data ?: return
        val comment = list[position]
        if (comment.replyData != null) {
            // The count becomes the number of replies loaded so far, e.g. 3 loaded gives 3, before
            // the list is emptied.
            comment.replyNum = comment.replyData!!.size.toLong()
            comment.replyData?.clear()
        }
        comment.clearReplyData = true
        commentAdapter?.notifyItemChanged(position)
    }

    /**
     * One listener receives all four callbacks, not only load-more; while it is null every request
     * is dropped.
     */
    fun setOnCommentLoadMoreListener(viewClickListener: CommentViewClickListener) {
        this.viewClickListener = viewClickListener
    }

    /**
     * Each request is answered through this dialog: onLoadMore by setData, clickLike by likeResult
     * or unlikeResult, replyLike by the reply like results, and showReply by setReplyData.
     */
    interface CommentViewClickListener {

        fun onLoadMore(index: Int)

        fun clickLike(isLike: Boolean, objectId: String)

        fun replyLike(isLike: Boolean, objectId: String)

        fun showReply(replyIndex: Int, commentId: String)

    }
}
