/*
 * Backs a video playback screen with network state: each public method starts one request through
 * the network fetch helpers and writes the outcome into a MutableLiveData field for observers. The
 * four detail loaders share one result handling: code 0 fills videoDetail and starState, code -1
 * fills historyVideoError, and any other code shows the server message as a toast. Each request
 * body is a private suspend method with a 1 suffix. Some of these call `api` directly; others call
 * top-level functions of this package through the ...Api aliases. The class keeps no ordering
 * between calls, so a later response overwrites whatever an earlier one wrote.
 */
package tv.amm.app.data.vm

import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.aliyun.vodplayerview.data.PlayAds
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.ArrayRs
import tv.amm.app.data.BaseRs
import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.Actor
import tv.amm.app.data.entity.Comment
import tv.amm.app.data.entity.Danma
import tv.amm.app.data.entity.Drama
import tv.amm.app.data.entity.ItemHistory
import tv.amm.app.data.entity.Pay
import tv.amm.app.data.entity.PayVideoResultBean
import tv.amm.app.data.entity.User
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.data.entity.VideoOrderBean
import tv.amm.app.data.vm.getMakingUnionDetail as getMakingUnionDetailApi
import tv.amm.app.data.vm.getMovieDetail as getMovieDetailApi
import tv.amm.app.data.vm.getPayInfo as getPayInfoApi
import tv.amm.app.data.vm.getReply as getReplyApi
import tv.amm.app.data.vm.getSnapShots as getSnapShotsApi
import tv.amm.app.data.vm.getUserInfo as getUserInfoApi
import tv.amm.app.data.vm.getVarietyDetail as getVarietyDetailApi
import tv.amm.app.data.vm.getVideoOrder as getVideoOrderApi
import tv.amm.app.data.vm.like as likeApi
import tv.amm.app.data.vm.likeComment as likeCommentApi
import tv.amm.app.data.vm.likeReply as likeReplyApi
import tv.amm.app.data.vm.noCollect as noCollectApi
import tv.amm.app.data.vm.postScore as postScoreApi
import tv.amm.app.data.vm.reply as replyApi
import tv.amm.app.data.vm.sendDanma as sendDanmaApi
import tv.amm.app.data.vm.setDisLike as setDisLikeApi
import tv.amm.app.data.vm.unLike as unLikeApi
import tv.amm.app.data.vm.unLikeComment as unLikeCommentApi
import tv.amm.app.data.vm.unLikeReply as unLikeReplyApi
import tv.amm.app.data.vm.uploadRecord as uploadRecordApi
import tv.amm.app.network.api
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchObj
import tv.amm.app.network.fetchObjRetCode
import tv.amm.app.network.fetchObjWithLD
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.ui.play.PayVideoDialog
import tv.amm.app.util.MyToast

class VideoViewModel(scope: CoroutineScope) : MyViewModel(scope) {
    val userInfo = MutableLiveData<User>()
    /**
     * A null account is passed through to getUserInfo1, which then calls fetchMe() instead of the
     * per-account lookup.
     */
    fun getUserInfo(account: String? = null) {
        fetchObjWithLD(userInfo) { getUserInfo1(account) }
    }

    val index = MutableLiveData<Int>()

    val nextVideoId = MutableLiveData<HashMap<String, String>>()

    /**
     * Written by all four detail loaders, so it holds the response of whichever detail request
     * finished last.
     */
    var videoDetail = MutableLiveData<VideoDetailVo>()

    /**
     * Set only when a detail request returns code -1, with the server message as its value.
     */
    var historyVideoError = MutableLiveData<String>()
    val videoConfig = MutableLiveData<PlayAds>()

    val commentList = MutableLiveData<ArrayList<Comment>>()

    val videoOrderList = MutableLiveData<ArrayList<VideoOrderBean>>()

    val actorList = MutableLiveData<ArrayList<Actor>>()

    val replyList = MutableLiveData<ArrayList<Comment>>()
    val sendComment = MutableLiveData<BaseRs>()
    var playListType = 0
    val moduleName = MutableLiveData<String>()
    /**
     * Filled from VideoDetailVo.isCollect on a successful detail load, and left as it was when
     * isCollect is null. collect and noCollect write isCollect instead, not this field.
     */
    val starState = MutableLiveData<Boolean>()
    val danmas = MutableLiveData<ArrayList<Danma>>()
    val guessYouLikeList = MutableLiveData<ArrayList<Drama>>()

    val scoreState = MutableLiveData<Boolean>()
    val isinterest = MutableLiveData<Boolean>()  //是否设置为不感兴趣
    val isSendDanma = MutableLiveData<Boolean>()
    val isCollect = MutableLiveData<Boolean>()
    var dramaLayoutShow = MutableLiveData<Boolean>()
    val payInfo = MutableLiveData<ArrayList<Pay>>()
    val buyVideoResult = MutableLiveData<PayVideoResultBean>()
    var thumbnailUrl = MutableLiveData<String>()
    val videoPlayStatus = MutableLiveData<Int>()

    /**
     * Both branches call getMovieDetail, so playType has no effect on which endpoint is requested.
     */
    fun getDetail(movieId: String, playType: Int) {
        if (playType == 2) {
            this.getMovieDetail(movieId)
        } else {
            this.getMovieDetail(movieId)
        }
    }

    private fun getMovieDetail(movieId: String) {
        // The callback receives the result code, the message and the possibly null data. The when
        // below splits success, code -1 and every other code.
        fetchObjRetCode({ getMovieDetail1(movieId) }) { code, msg, data ->
            when (code) {
                0 -> {
                    videoDetail.value = data
                    // For example, a response with isCollect true and code 0 sets both videoDetail
                    // and starState. With data null, videoDetail becomes null and starState keeps
                    // its old value.
                    data?.isCollect?.let { starState.value = it }
                }

                -1 -> {
                    historyVideoError.value = msg
                }

                else -> {
                    MyToast.show(msg)
                }
            }
        }
    }

    /**
     * Same handling as getMovieDetail; movieId and groupId are passed on as they are, including
     * null.
     */
    fun getDramaDetail(movieId: String?, groupId: String? = null) {
        fetchObjRetCode({ getDramaDetail1(movieId, groupId) }) { code, msg, data ->
            when (code) {
                0 -> {
                    videoDetail.value = data
                    data?.isCollect?.let { starState.value = it }
                }

                -1 -> {
                    historyVideoError.value = msg
                }

                else -> {
                    MyToast.show(msg)
                }
            }
        }
    }

    /**
     * getVarietyDetail1 turns null ids into empty strings before the request.
     */
    fun getVarietyDetail(varietyId: String?, groupId: String? = null) {
        fetchObjRetCode({ getVarietyDetail1(varietyId, groupId) }) { code, msg, data ->
            when (code) {
                0 -> {
                    videoDetail.value = data
                    data?.isCollect?.let { starState.value = it }
                }

                -1 -> {
                    historyVideoError.value = msg
                }

                else -> {
                    MyToast.show(msg)
                }
            }
        }
    }

    /**
     * getMakingUnionDetail1 turns null ids into empty strings, as in getVarietyDetail.
     */
    fun getMakingUnionDetail(worksId: String?, groupId: String?) {
        fetchObjRetCode({ getMakingUnionDetail1(worksId, groupId) }) { code, msg, data ->
            when (code) {
                0 -> {
                    videoDetail.value = data
                    data?.isCollect?.let { starState.value = it }
                }

                -1 -> {
                    historyVideoError.value = msg
                }

                else -> {
                    MyToast.show(msg)
                }
            }
        }
    }

    fun buyVideo(dialog: PayVideoDialog?, id: String?, moduleName: String?) {
        // A null id or moduleName is sent as an empty string.
        fetchObjRetCode({ buyVideo1(id.orEmpty(), moduleName.orEmpty()) }) { code, msg, data ->
            when (code) {
                0 -> {
                    buyVideoResult.value = data
                }

                // 余额不足
                2202 -> {
                    // The fallback text is shown only when the message is blank or the literal
                    // text "null". Any other message for this code is not shown at all.
                    if (msg.isBlank() || "null" == msg) {
                        MyToast.show(MyApplication.context.getString(R.string.not_enough))
                    }
                    // The dialog is closed before payInfo is reloaded, whether or not a toast was
                    // shown.
                    dialog?.dismiss()
                    getPayInfo_2()
                }

                else -> {
                    MyToast.show(msg)
                }
            }
        }
    }

    //打赏次数不足，显示充值
    private fun showRechargeDialog(context: Activity, msg: String) {
        // The negative button has an empty action. The positive button reloads payInfo through
        // getPayInfo_2, the same path buyVideo takes on code 2202.
        TipsDialog.Builder(context)
            .title(context.getString(R.string.charge_coin))
            .message(msg)
            .setNegativeButton(
                context.getString(R.string.cancel), {
                }, ContextCompat.getColor(context, R.color.color9)
            )
            .setPositiveButton(
                context.getString(R.string.to_recharge), {
                    getPayInfo_2()
                }, ContextCompat.getColor(context, R.color.bg_selected)
            )
            .build().show()
    }

    fun getPayInfo_2() {
        // Replaces payInfo with the returned array of pay options.
        fetchArrayLD(payInfo) { getPayInfo1() }
    }

    fun getVideoOrder(index: Int) {
        // Each call replaces videoOrderList with a single page for the given index; earlier pages
        // are not kept.
        fetchArrayLD(videoOrderList) { getVideoOrder1(index) }
    }

    fun getConfig(movieId: String?) {
        // getConfig1 applies !! to movieId, so a null id throws inside the request instead of
        // reaching the api.
        fetchObjWithLD(videoConfig) { getConfig1(movieId) }
    }

    fun getComment(
        objectId: String,
        moduleName: String,
        direction: String?,
        index: Int,
        count: Int,
        sorts: String?
    ) {
        // moduleName and objectId are handed to getComment1 in swapped order; getComment1 swaps
        // them back when calling api.commentList. A null direction or sorts becomes an empty
        // string.
        fetchArrayLD(commentList) { getComment1(moduleName, objectId, direction.orEmpty(), index, count, sorts.orEmpty()) }
    }

    fun getReply(
        commentId: String,
        moduleName: String,
        direction: String?,
        index: Int,
        count: Int,
        sorts: String?
    ) {
        // The nullable direction and sorts are passed on, and getReply1 turns them into empty
        // strings.
        fetchArrayLD(replyList) { getReply1(commentId, moduleName, direction, index, count, sorts) }
    }

    fun comment(objectId: String, moduleName: String, content: String) {
        // comment and reply both post into sendComment, so observers of that field cannot tell a
        // new comment from a reply.
        fetchBase({ comment1(moduleName, objectId, content) }) {
            sendComment.value = it
        }
    }

    fun reply(commentId: String, replyId: String, moduleName: String, content: String) {
        fetchBase({ reply1(commentId, replyId, moduleName, content) }) {
            sendComment.value = it
        }
    }

    fun actorList(index: Int, count: Int, moduleName: String, position: String, targetId: String) {
        // The LiveData field and this method share the name actorList; inside the body, the name
        // refers to the field.
        fetchArrayLD(actorList) { actorList1(index, count, moduleName, position, targetId) }
    }

    fun like(objectId: String, moduleName: String, observe: () -> Unit) {
        // observe runs from the fetchBase callback without checking the value it receives.
        fetchBase({ like1(objectId, moduleName) }) { observe() }
    }

    fun unLike(objectId: String, moduleName: String, observe: () -> Unit) {
        fetchBase({ unLike1(objectId, moduleName) }) { observe() }
    }

    fun likeComment(commentId: String, moduleName: String) {
        // No callback is given, so the like leaves no trace in this class's LiveData fields.
        fetchBase({ likeComment1(commentId, moduleName) })
    }

    fun unLikeComment(commentId: String, moduleName: String) {
        fetchBase({ unLikeComment1(commentId, moduleName) })
    }

    fun likeReply(replyId: String, moduleName: String) {
        fetchBase({ likeReply1(replyId, moduleName) })
    }

    fun unLikeReply(replyId: String, moduleName: String) {
        fetchBase({ unLikeReply1(replyId, moduleName) })
    }

    fun uploadRecord(item: ItemHistory) {
        // Sends the watch history item without a callback; no field records the outcome.
        fetchBase({ uploadRecord1(item) })
    }

    fun collect(moduleName: String, objectId: String) {
        fetchBase({ collect1(moduleName, objectId) }) {
            // When the callback's value is null, the method returns early: no toast is shown and
            // isCollect keeps its value.
            if (it == null) return@fetchBase
            MyToast.show(MyApplication.context.getString(R.string.collect_success))
            isCollect.value = true
        }
    }

    fun noCollect(moduleName: String, objectId: String) {
        fetchBase({ noCollect1(moduleName, objectId) }) {
            // Same null guard as collect; only a non-null result shows the toast and sets
            // isCollect to false.
            if (it == null) return@fetchBase
            MyToast.show(
                MyApplication.context.getString(R.string.cancel_collect_success)
            )
            isCollect.value = false
        }
    }

    fun postScore(score: Int, moduleName: String, objectId: String) {
        // scoreState is true for a non-null result and false for null, so observers get a value in
        // both cases.
        fetchBase({ postScore1(score, moduleName, objectId) }) { scoreState.value = it != null }
    }

    fun sendDanma(dataId: Long, moduleName: String, pointTime: Long, content: String) {
        // isSendDanma is set to true whatever the callback's value is, null included.
        fetchBase({ sendDanma1(dataId, moduleName, pointTime, content) }) { isSendDanma.value = true }
    }

    fun getDanma(dataId: Long, moduleName: String, startTime: String, endTime: String) {
        // startTime and endTime are passed through as strings, unparsed, to api.getBarrage.
        fetchArrayLD(danmas) { getDanma1(dataId, moduleName, startTime, endTime) }
    }

    fun evaluateShare(moduleName: String?, objectId: Long?) {
        // A null moduleName becomes an empty string; a null objectId is passed on as null.
        fetchBase({ evaluateShare1(moduleName.orEmpty(), objectId) })
    }

    fun getGuessYouLikeList(id: Long, moduleName: String, index: Int) {
        fetchArrayLD(guessYouLikeList) { getGuessYouLikeList1(id, moduleName, index) }
    }

    fun setDisLike(moduleName: String, objectId: Long) {
        // Sets isinterest to true whatever the callback's value is; nothing here sets it back to
        // false.
        fetchBase({ setDisLike1(moduleName, objectId) }) { isinterest.value = true }
    }

    fun getSnapShots(videoId: String) {
        fetchObj({ getSnapShots1(videoId) }) {
            // thumbnailUrl changes only when the snapshot result is non-null; otherwise it keeps
            // the previous url.
            it?.let {
                thumbnailUrl.value = it.url
            }
        }
    }

    /**
     * The methods from here to getConfig1 call `api` directly and return the raw wrapper type that
     * the calling fetch helper unpacks.
     */
    private suspend fun getDramaDetail1(movieId: String?, groupId: String?): ObjectRs<VideoDetailVo> {
        return api.getDramaDetail(movieId, groupId)
    }

    private suspend fun buyVideo1(id: String, moduleName: String): ObjectRs<PayVideoResultBean> {
        return api.buyVideo(id, moduleName)
    }

    private suspend fun getGuessYouLikeList1(id: Long, moduleName: String, index: Int): ArrayRs<Drama> {
        return api.getGuessYouLikeList(id, moduleName, index)
    }

    private suspend fun getDanma1(dataId: Long, moduleName: String, startTime: String, endTime: String): ArrayRs<Danma> {
        // The endpoint is named getBarrage on the api, while this class calls the same data danma.
        return api.getBarrage(dataId, moduleName, startTime, endTime)
    }

    private suspend fun collect1(moduleName: String, objectId: String): BaseRs {
        return api.collect(moduleName, objectId)
    }

    private suspend fun comment1(moduleName: String, objectId: String, content: String): BaseRs {
        // The argument order is swapped back to objectId first, matching how api.comment is
        // called.
        return api.comment(objectId, moduleName, content)
    }

    private suspend fun getComment1(
        moduleName: String, objectId: String, direction: String, index: Int, count: Int, sorts: String
    ): ArrayRs<Comment> {
        return api.commentList(objectId, moduleName, direction, index, count, sorts)
    }

    private suspend fun evaluateShare1(moduleName: String, objectId: Long?): BaseRs {
        return api.evaluateShare(moduleName, objectId)
    }

    private suspend fun actorList1(
        index: Int, count: Int, moduleName: String, position: String, targetId: String
    ): ArrayRs<Actor> {
        return api.actorList(index, count, moduleName, position, targetId)
    }

    private suspend fun getConfig1(movieId: String?): ObjectRs<PlayAds> {
        // movieId is forced non-null here, which is the precondition behind getConfig's nullable
        // parameter.
        return api.getVideoConfig(movieId!!)
    }

    // The data/vm functions below share their names with members of this class, which shadow them;
    // they are reached through the ...Api import aliases.
    private suspend fun getUserInfo1(account: String?) = account?.let { getUserInfoApi(it) } ?: fetchMe()
    private suspend fun getMovieDetail1(movieId: String) = getMovieDetailApi(movieId)
    /**
     * The empty string stands in for a null id, so the request always receives both arguments.
     */
    private suspend fun getVarietyDetail1(varietyId: String?, groupId: String?) =
        getVarietyDetailApi(varietyId.orEmpty(), groupId.orEmpty())
    private suspend fun getMakingUnionDetail1(worksId: String?, groupId: String?) =
        getMakingUnionDetailApi(worksId.orEmpty(), groupId.orEmpty())
    private suspend fun getPayInfo1() = getPayInfoApi()
    private suspend fun getVideoOrder1(index: Int) = getVideoOrderApi(index)
    private suspend fun getReply1(commentId: String, moduleName: String, direction: String?, index: Int, count: Int, sorts: String?) =
        getReplyApi(commentId, moduleName, direction.orEmpty(), index, count, sorts.orEmpty())
    private suspend fun getSnapShots1(videoId: String) = getSnapShotsApi(videoId)
    private suspend fun like1(objectId: String, moduleName: String) = likeApi(objectId, moduleName)
    /**
     * The explicit this receiver makes the aliased function run with this view model as its
     * receiver.
     */
    private suspend fun unLike1(objectId: String, moduleName: String) = this.unLikeApi(objectId, moduleName)
    private suspend fun likeComment1(commentId: String, moduleName: String) = likeCommentApi(commentId, moduleName)
    private suspend fun unLikeComment1(commentId: String, moduleName: String) = this.unLikeCommentApi(commentId, moduleName)
    private suspend fun likeReply1(replyId: String, moduleName: String) = this.likeReplyApi(replyId, moduleName)
    private suspend fun unLikeReply1(replyId: String, moduleName: String) = this.unLikeReplyApi(replyId, moduleName)
    private suspend fun uploadRecord1(item: ItemHistory) = uploadRecordApi(item)
    /**
     * Uses the this receiver, like unLike1.
     */
    private suspend fun noCollect1(moduleName: String, objectId: String) = this.noCollectApi(moduleName, objectId)
    private suspend fun postScore1(score: Int, moduleName: String, objectId: String) = this.postScoreApi(score, moduleName, objectId)
    private suspend fun reply1(commentId: String, replyId: String, moduleName: String, content: String) =
        this.replyApi(commentId, replyId, moduleName, content)
    /**
     * dataId and pointTime are passed as Long values without conversion.
     */
    private suspend fun sendDanma1(dataId: Long, moduleName: String, pointTime: Long, content: String) =
        this.sendDanmaApi(dataId, moduleName, pointTime, content)
    /**
     * objectId stays a Long here, while collect and noCollect pass their object ids as strings.
     */
    private suspend fun setDisLike1(moduleName: String, objectId: Long) = this.setDisLikeApi(moduleName, objectId)
}
