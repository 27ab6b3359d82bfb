/*
 * Wraps the network calls for the dynamic feed: lists, detail, publishing, deleting, pinning,
 * likes, comments, replies, follows, banners and theme tags. Most methods pass a request lambda to
 * a shared fetch helper. In its callback, the method either posts the result to one of the
 * LiveData fields below or, for comment traffic, pushes it into the open DynamicCommentDialog.
 * showCommentDialog must run first for the comment flow: it stores the object id, reply mode and
 * origin flag that commentList and sendComment read later, and it routes the dialog's load-more
 * and like clicks back into this model. Failed likes, follows and comments show the server message
 * as a toast instead of changing state.
 */
package tv.amm.app.data.vm

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.data.entity.Comment
import tv.amm.app.data.entity.Dynamic
import tv.amm.app.data.entity.Tag
import tv.amm.app.data.entity.User
import tv.amm.app.network.fetchArray
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchArrayWithCount
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchObj
import tv.amm.app.network.fetchObjRetCode
import tv.amm.app.ui.dynamic.dialog.DynamicCommentDialog
import tv.amm.app.util.MyToast
import tv.amm.app.data.vm.getDynamicList as fetchDynamicList
import tv.amm.app.data.vm.getFollowDynamicList as fetchFollowDynamicList
import tv.amm.app.data.vm.getDynamicDetail as fetchDynamicDetail
import tv.amm.app.data.vm.releaseDynamic as fetchReleaseDynamic
import tv.amm.app.data.vm.deleteDynamic as fetchDeleteDynamic
import tv.amm.app.data.vm.topDynamic as fetchTopDynamic
import tv.amm.app.data.vm.shareData as fetchShareData
import tv.amm.app.data.vm.getBanner as fetchBanner
import tv.amm.app.data.vm.dynamicLike as fetchDynamicLike
import tv.amm.app.data.vm.dynamicCancelLike as fetchDynamicCancelLike
import tv.amm.app.data.vm.commentLike as fetchCommentLike
import tv.amm.app.data.vm.commentCancelLike as fetchCommentCancelLike
import tv.amm.app.data.vm.replyLike as fetchReplyLike
import tv.amm.app.data.vm.replyCancelLike as fetchReplyCancelLike
import tv.amm.app.data.vm.commentList as fetchCommentList
import tv.amm.app.data.vm.replyList as fetchReplyList
import tv.amm.app.data.vm.comment as fetchComment
import tv.amm.app.data.vm.reply as fetchReply
import tv.amm.app.data.vm.followUser as fetchFollowUser
import tv.amm.app.data.vm.cancelFollow as fetchCancelFollow
import tv.amm.app.data.vm.getNextVideo as fetchNextVideo
import tv.amm.app.data.vm.getTheme as fetchTheme

/**
 * Open so screens can subclass it; the scope is handed unchanged to MyViewModel.
 */
open class DynamicViewModel(scope: CoroutineScope) : MyViewModel(scope) {
    companion object {
        const val DYNAMIC = "dynamic"
        const val LIVE = "live"
    }
    /**
     * Each feed LiveData receives the page for the requested index as returned, so observers
     * decide whether to append or replace.
     */
    var dynamicList = MutableLiveData<ArrayList<Dynamic>>()
    var dynamicFollowList = MutableLiveData<ArrayList<Dynamic>>()
    var dynamicDetail = MutableLiveData<Dynamic>()
    var dynamicVideo = MutableLiveData<Dynamic>()
    var followDynamicList = MutableLiveData<List<Dynamic>>()
    var releaseDynamicResult = MutableLiveData<Dynamic>()
    /**
     * deleteDynamicResult and topDynamicResult are only ever set to true, after a non-null
     * response; a failed call leaves them unchanged, so observers get no event.
     */
    var deleteDynamicResult = MutableLiveData<Boolean>()
    var topDynamicResult = MutableLiveData<Boolean>()

    var bannerBean = MutableLiveData<ArrayList<BannerBean>>()

    /**
     * Hold the whole response object of a feed like or unlike, posted only when its code is 0.
     */
    var likeResult = MutableLiveData<Any>()
    var cancelLikeResult = MutableLiveData<Any>()

    var commentLikeResult = MutableLiveData<Any>()
    var commentCancelLikeResult = MutableLiveData<Any>()
    var replyLikeResult = MutableLiveData<Any>()
    var replyCancelLikeResult = MutableLiveData<Any>()

    val commentList = MutableLiveData<ArrayList<Comment>>()
    val replyList = MutableLiveData<ArrayList<Comment>>()
    val sendComment = MutableLiveData<Comment>()
    val replyComment = MutableLiveData<Comment>()
    var focusSuccess = MutableLiveData<Boolean>()
    var cancelFocus = MutableLiveData<Boolean>()
    val themeStyle = MutableLiveData<ArrayList<Tag>>()
    /**
     * Per-dialog state written by showCommentDialog: dynamicId is the commented object, isReply
     * selects reply-thread mode in commentList, and fromMsgList is forwarded to the dialog.
     */
    private var dynamicId: String? = null
    private var isReply: Boolean? = false
    /**
     * Latest total comment count from commentList. It outlives a single dialog, so a dialog
     * dismissed before its first page loads reports the previous dialog's total.
     */
    private var commentNum: Long? = 0L
    private var fromMsgList: Boolean? = null

    // 获取动态列表数据
    fun getDynamicList(account: String?, index: Int) {
        // Both branches post the result unchanged, so a null result clears the list for observers
        // rather than being skipped.
        fetchArray({ fetchDynamicList(account, index) }) { result ->
            if (result == null) {
                dynamicList.value = null
            } else {
                dynamicList.value = result
            }
        }
    }

    // 获取关注动态列表数据
    fun getFollowDynamicList(index: Int) {
        fetchArray({ fetchFollowDynamicList(index) }) { result ->
            if (result == null) {
                dynamicFollowList.value = null
            } else {
                dynamicFollowList.value = result
            }
        }
    }

    // 获取动态详情
    fun getDynamicDetail(dynamicId: String) {
        fetchObj({ fetchDynamicDetail(dynamicId) }) {
            dynamicDetail.value = it
        }
    }

    // 发布动态
    fun releaseDynamic(
        auth: Int,
        city: String?,
        cover: String,
        content: String?,
        location: String?,
        metaValue: String,
        typeCode: String
    ) {
        fetchObj(
            {
                fetchReleaseDynamic(
                    auth,
                    city,
                    cover,
                    content,
                    location,
                    metaValue,
                    typeCode
                )
            }
        ) {
            // Only a non-null created dynamic is posted; on failure observers get no event.
            if (it != null) {
                releaseDynamicResult.value = it
            }
        }
    }

    // 删除动态
    fun deleteDynamic(dynamicId: String) {
        fetchBase({
            fetchDeleteDynamic(dynamicId)
        }) {
            if (it != null) {
                deleteDynamicResult.value = true
            }
        }
    }

    // 置顶动态
    fun topDynamic(dynamicId: String, top: Boolean) {
        fetchBase({
            fetchTopDynamic(dynamicId, top)
        }) {
            if (it != null) {
                topDynamicResult.value = true
            }
        }
    }

    // 动态分享数据
    fun shareData(moduleName: String, objectId: Long?, userIds: String) {
        // The response is ignored, so nothing is posted back to observers.
        fetchObj({ fetchShareData(moduleName, objectId, userIds) }) { }
    }

    // 获取banner
    fun getBanner(labelType: String) {
        fetchArray({
            fetchBanner(labelType)
        }) {
            if (it == null) {
                bannerBean.value = null
            } else {
                bannerBean.value = it
            }
        }
    }

    // 动态点赞
    fun dynamicLike(objectType: String, objectId: String) {
        fetchBase({ fetchDynamicLike(objectId, objectType) }) {
            // Success means a response is present and its code is 0. Otherwise the server message
            // is toasted, and that message is null when no response arrived.
            if (it != null && it.code == 0) {
                likeResult.value = it
            } else {
                MyToast.show(it?.message)
            }
        }
    }

    // 动态点赞取消
    fun dynamicCancelLike(objectType: String, objectId: String) {
        fetchBase({ fetchDynamicCancelLike(objectId, objectType) }) {
            if (it != null && it.code == 0) {
                cancelLikeResult.value = it
            } else {
                MyToast.show(it?.message)
            }
        }
    }

    // 评论点赞
    fun commentLike(objectType: String, commentId: String) {
        fetchBase({ fetchCommentLike(commentId, objectType) }) {
            if (it != null && it.code == 0) {
                // Success is forwarded only to the open dialog, so with no dialog shown it is
                // dropped; failures still toast.
                commentDialog?.likeResult()
            } else {
                MyToast.show(it?.message)
            }
        }
    }

    //评论取消点赞
    fun commentCancelLike(objectType: String, commentId: String) {
        fetchBase({ fetchCommentCancelLike(commentId, objectType) }) {
            if (it != null && it.code == 0) {
                commentDialog?.unlikeResult()
            } else {
                MyToast.show(it?.message)
            }
        }
    }

    // 回复点赞
    fun replyLike(objectType: String, replyId: String) {
        fetchBase({ fetchReplyLike(replyId, objectType) }) {
            if (it != null && it.code == 0) {
                commentDialog?.replyLikeResult()
            } else {
                MyToast.show(it?.message)
            }
        }
    }

    // 回复取消点赞
    fun replyCancelLike(objectType: String, replyId: String) {
        fetchBase({ fetchReplyCancelLike(replyId, objectType) }) {
            if (it != null && it.code == 0) {
                commentDialog?.cancelReplyLikeResult()
            } else {
                MyToast.show(it?.message)
            }
        }
    }

    // 评论列表
    fun commentList(
        objectType: String,
        objectId: String?,
        index: Int,
        sortsCommentKey: String? = null,
        sortsCommentValue: String? = null,
        sortsReplyKey: String? = null,
        sortsReplyValue: String? = null,
    ) {
        // Fetches one page of top-level comments, sorted by the optional comment key and value.
        // The reply sort pair is not sent here; it is used below for the follow-up reply load.
        fetchArrayWithCount(
            {
                fetchCommentList(
                    objectId,
                    objectType,
                    index,
                    sortsCommentKey,
                    sortsCommentValue
                )
            }
        ) { result, totalCount ->
            commentNum = totalCount
            // Copies each comment's replyNum into initialReplyNum as loaded, giving the dialog a
            // separate copy of the server count.
            result?.onEach {
                it.initialReplyNum = it.replyNum
            }
            // In reply mode the dialog is opened on a reply thread, and sortsCommentValue doubles
            // as the comment id whose replies are fetched. For example, value "123" loads page 0
            // of replies under comment 123, using the reply sort pair.
            if (isReply == true) {
                commentDialog?.setData(result, false, true, totalCount)
                // Load-more calls pass no reply sort keys. In reply mode they therefore fetch page
                // 0 of that comment's replies again, unsorted.
                if (!sortsCommentValue.isNullOrBlank()) {
                    val commentId = sortsCommentValue.toString()
                    replyList(objectType, commentId, 0, true, sortsReplyKey, sortsReplyValue)
                }
            } else {
                // Outside reply mode, the origin flag stored by showCommentDialog is passed
                // through.
                commentDialog?.setData(result, fromMsgList, false, totalCount)

            }
        }
    }

    // 回复列表
    fun replyList(
        objectType: String,
        commentId: String,
        index: Int,
        fromMsgList: Boolean? = false,
        sortsFirstField: String? = null,
        sortsFirstValue: String? = null
    ) {
        // The fromMsgList parameter shadows the stored field. showReply clicks use its default
        // false, while commentList passes true.
        fetchArray(
            {
                fetchReplyList(
                    commentId,
                    objectType,
                    index,
                    sortsFirstField,
                    sortsFirstValue
                )
            }
        ) {
            commentDialog?.setReplyData(it, true, fromMsgList)
        }
    }

    // 评论
    fun comment(
        objectType: String,
        objectId: String,
        content: String,
        altAccount: String?
    ) {
        // Uses the variant that exposes the return code. A 0 code with no data still posts null to
        // sendComment, while a non-zero code only toasts.
        fetchObjRetCode(
            { fetchComment(objectId, objectType, content, altAccount) }
        ) { retCode, message, data ->
            if (retCode == 0) {
                if (data != null) {
                    // The new comment is inserted locally, then page 0 is reloaded so the list and
                    // the stored total catch up with the server.
                    commentDialog?.addComment(data)
                    commentList(objectType, objectId, 0)
                }
                sendComment.value = data

            } else {
                MyToast.show(message)
            }
        }
    }

    // 回复
    fun reply(
        objectType: String,
        commentId: String,
        replyId: Long,
        content: String,
        altAccount: String?
    ) {
        fetchObjRetCode(
            { fetchReply(commentId, replyId, objectType, content, altAccount) }
        ) { retCode, message, data ->
            if (retCode == 0) {
                if (data != null) {
                    // A new reply is added through setReplyData with false, unlike paged loads,
                    // which pass true; nothing is posted to LiveData.
                    commentDialog?.setReplyData(arrayListOf(data), false)
                }

            } else {
                MyToast.show(message)
            }
        }
    }

    // 关注用户
    fun followUser(account: String) {
        fetchBase({ fetchFollowUser(account) }) {
            if (it != null && it.code == 0) {
                // Only the follow path toasts on success; cancelFollow updates its state without a
                // message.
                MyToast.show(MyApplication.context.getString(R.string.follow_success))
                focusSuccess.value = true
            } else {
                MyToast.show(it?.message)
            }
        }
    }

    // 取消关注用户
    fun cancelFollow(account: String) {
        fetchBase({ fetchCancelFollow(account) }) {
            if (it != null && it.code == 0) {
                cancelFocus.value = true
            } else {
                MyToast.show(it?.message)
            }
        }
    }

    // 获取下一条视频
    fun getNextVideo(dynamicId: String) {
        fetchObj({ fetchNextVideo(dynamicId) }) {
            dynamicVideo.value = it
        }
    }

    // 获取图片视频主题标签
    fun getTheme(moduleName: String) {
        // fetchArrayLD is given themeStyle directly instead of a callback.
        fetchArrayLD(themeStyle) { fetchTheme(moduleName) }
    }

    /**
     * Replaced on every showCommentDialog call, so callbacks from requests still in flight reach
     * the newest dialog.
     */
    private var commentDialog: DynamicCommentDialog? = null
    fun showCommentDialog(
        context: Context,
        objectType: String,
        objectId: String?,
        commentNum: Long,
        isReply: Boolean? = false,
        sortsCommentKey: String? = null,
        sortsCommentValue: String? = null,
        sortsReplyKey: String? = null,
        sortsReplyValue: String? = null,
        fromMsgList: Boolean? = null,
        dialogDismissCallback: ((Long) -> Unit)? = null,
    ) {
        // State is stored before the popup is built because the commentList call in onShow reads
        // isReply and fromMsgList.
        this.fromMsgList = fromMsgList
        dynamicId = objectId
        this.isReply = isReply
        commentDialog = DynamicCommentDialog(context, commentNum)
        // Keyboard push-up is disabled for this popup. toggle() shows it, and onShow then loads
        // the first comment page with all four sort parameters.
        XPopup.Builder(context)
            .moveUpToKeyboard(false)
            .setPopupCallback(object : SimpleCallback() {
                override fun onShow(popupView: BasePopupView?) {
                    super.onShow(popupView)
                    commentList(objectType, objectId, 0, sortsCommentKey, sortsCommentValue, sortsReplyKey, sortsReplyValue)
                }

                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    // this@DynamicViewModel is needed because the commentNum parameter shadows the
                    // field. The caller receives the latest server total, not the count passed in.
                    this@DynamicViewModel.commentNum?.let { dialogDismissCallback?.invoke(it) }
                }
            })
            .asCustom(commentDialog)
            .toggle()
        // The listener is attached after toggle(). Its clicks route back into this model with the
        // objectType and objectId captured from this call.
        commentDialog?.setOnCommentLoadMoreListener(object :
            DynamicCommentDialog.CommentViewClickListener {
            override fun onLoadMore(index: Int) {
                Log.e("load", "load2222 === $index")
                commentList(objectType, objectId, index, sortsCommentKey, sortsCommentValue)
            }

            override fun clickLike(isLike: Boolean, commentId: String) {
                if (isLike) {
                    commentLike(objectType, commentId)
                } else {
                    commentCancelLike(objectType, commentId)
                }
            }

            override fun showReply(replyIndex: Int, commentId: String) {
                // replyIndex is passed as the page index of that comment's replies, with no sort
                // pair.
                replyList(objectType, commentId, replyIndex)
            }

            // Here objectId is a reply id and shadows the outer objectId.
            override fun replyLike(isLike: Boolean, objectId: String) {
                if (isLike) {
                    replyLike(objectType, objectId)
                } else {
                    replyCancelLike(objectType, objectId)
                }
            }
        })
    }

    // 设置@好友信息
    fun setAtFriend(user: User) {
        // Does nothing when no dialog has been shown.
        commentDialog?.setAtFriend(user)
    }

    // 发表评论
    fun sendComment(
        objectType: String,
        commentText: String,
        atAccount: String,
        commentType: Int,
        commentId: String?,
        replyId: Long?
    ) {
        // 1是评论此信息 2是回复此评论 3是回复此评论下的回复
        when (commentType) {
            // A comment targets the dynamicId stored by showCommentDialog, so that method must
            // have run first.
            1 -> {
                comment(objectType, dynamicId.toString(), commentText, atAccount)
            }
            2 -> {
                // A direct reply to a comment sends replyId 0.
                reply(objectType, commentId.toString(), 0L, commentText, atAccount)
            }
            else -> {
                // Any other type is a reply to a reply and needs a non-null replyId; a null value
                // throws NullPointerException here.
                reply(objectType, commentId.toString(), replyId!!, commentText, atAccount)
            }
        }
    }

}
