package tv.amm.app.data.vm

import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.aliyun.vodplayerview.data.PlayAds
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.BaseRs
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
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchObj
import tv.amm.app.network.fetchObjRetCode
import tv.amm.app.network.fetchObjWithLD
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.ui.play.PayVideoDialog
import tv.amm.app.util.MyToast

/**
 * Each request writes its outcome into one of these LiveData fields, so screens observe the fields
 * rather than reading return values.
 */
class VideoViewModel(scope: CoroutineScope) : MyViewModel(scope) {
    val userInfo = MutableLiveData<User>()
    fun getUserInfo(account: String? = null) {
        fetchObjWithLD(userInfo) { getUserInfo1(account) }
    }

    val index = MutableLiveData<Int>()

    val nextVideoId = MutableLiveData<HashMap<String, String>>()

    var videoDetail = MutableLiveData<VideoDetailVo>()

    var historyVideoError = MutableLiveData<String>()
    val videoConfig = MutableLiveData<PlayAds>()

    val commentList = MutableLiveData<ArrayList<Comment>>()

    val videoOrderList = MutableLiveData<ArrayList<VideoOrderBean>>()

    val actorList = MutableLiveData<ArrayList<Actor>>()

    val replyList = MutableLiveData<ArrayList<Comment>>()
    val sendComment = MutableLiveData<BaseRs>()
    var playListType = 0
    val moduleName = MutableLiveData<String>()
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

    fun getDetail(movieId: String, playType: Int) {
        if (playType == 2) {
            this.getMovieDetail(movieId)
        } else {
            this.getMovieDetail(movieId)
        }
    }

    private fun getMovieDetail(movieId: String) {
        // The result code picks the target: 0 publishes the detail, -1 sends the message to
        // historyVideoError instead of a toast, and any other code only shows a toast and leaves
        // videoDetail unchanged.
        fetchObjRetCode({ getMovieDetail1(movieId) }) { code, msg, data ->
            when (code) {
                0 -> {
                    videoDetail.value = data
                    // starState changes only when the response carries an isCollect value; a null
                    // keeps the previous star state.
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
     * Drama, variety and making-union details use the same code handling and all write to
     * videoDetail, so whichever response is applied last is what observers see.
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
        // Code 2202 dismisses the purchase dialog and loads payment options into payInfo instead
        // of publishing to buyVideoResult, so buyVideoResult observers get nothing for that case.
        fetchObjRetCode({ buyVideo1(id, moduleName) }) { code, msg, data ->
            when (code) {
                0 -> {
                    buyVideoResult.value = data
                }

                // 余额不足
                2202 -> {
                    if (msg.isBlank() || "null" == msg) {
                        MyApplication.getContext().getString(R.string.not_enough)
                    }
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
        // Cancel closes without further action; the recharge button loads payment options into
        // payInfo, the same request the 2202 branch of buyVideo makes.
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
        fetchArrayLD(payInfo) { getPayInfo1() }
    }

    fun getVideoOrder(index: Int) {
        fetchArrayLD(videoOrderList) { getVideoOrder1(index) }
    }

    fun getConfig(movieId: String?) {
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
        fetchArrayLD(commentList) { getComment1(objectId, moduleName, direction, index, count, sorts) }
    }

    fun getReply(
        commentId: String,
        moduleName: String,
        direction: String?,
        index: Int,
        count: Int,
        sorts: String?
    ) {
        fetchArrayLD(replyList) { getReply1(commentId, moduleName, direction, index, count, sorts) }
    }

    fun comment(objectId: String, moduleName: String, content: String) {
        fetchBase({ comment1(objectId, moduleName, content) }) {
            // comment and reply both publish to sendComment, so one observer receives both results
            // and cannot tell them apart from the LiveData alone.
            sendComment.value = it
        }
    }

    fun reply(commentId: String, replyId: String, moduleName: String, content: String) {
        fetchBase({ reply1(commentId, replyId, moduleName, content) }) {
            sendComment.value = it
        }
    }

    fun actorList(index: Int, count: Int, moduleName: String, position: String, targetId: String) {
        fetchArrayLD(actorList) { actorList1(index, count, moduleName, position, targetId) }
    }

    fun like(objectId: String, moduleName: String, observe: () -> Unit) {
        // observe runs only from the success callback, so a failed like or unlike never invokes
        // it.
        fetchBase({ like1(objectId, moduleName) }) { observe() }
    }

    fun unLike(objectId: String, moduleName: String, observe: () -> Unit) {
        fetchBase({ unLike1(objectId, moduleName) }) { observe() }
    }

    fun likeComment(commentId: String, moduleName: String) {
        // No callback is passed, so the outcome of comment and reply likes is not published to any
        // LiveData.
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
        fetchBase({ uploadRecord1(item) })
    }

    fun collect(moduleName: String, objectId: String) {
        fetchBase({ collect1(moduleName, objectId) }) {
            MyToast.show(MyApplication.getContext().getString(R.string.collect_success))
            // collect and noCollect update isCollect, while the detail loaders update starState;
            // the two fields are kept separately.
            isCollect.value = true
        }
    }

    fun noCollect(moduleName: String, objectId: String) {
        fetchBase({ noCollect1(moduleName, objectId) }) {
            MyToast.show(
                MyApplication.getContext().getString(R.string.cancel_collect_success)
            )
            isCollect.value = false
        }
    }

    fun postScore(score: Int, moduleName: String, objectId: String) {
        // scoreState is false when the callback receives null and true otherwise.
        fetchBase({ postScore1(score, moduleName, objectId) }) { scoreState.value = it != null }
    }

    fun sendDanma(dataId: Long, moduleName: String, pointTime: Long, content: String) {
        // Only true is ever posted here, so repeated sends post the same value again.
        fetchBase({ sendDanma1(dataId, moduleName, pointTime, content) }) { isSendDanma.value = true }
    }

    fun getDanma(dataId: Long, moduleName: String, startTime: String, endTime: String) {
        fetchArrayLD(danmas) { getDanma1(dataId, moduleName, startTime, endTime) }
    }

    fun evaluateShare(moduleName: String?, objectId: Long?) {
        fetchBase({ evaluateShare1(moduleName, objectId) })
    }

    fun getGuessYouLikeList(id: Long, moduleName: String, index: Int) {
        fetchArrayLD(guessYouLikeList) { getGuessYouLikeList1(id, moduleName, index) }
    }

    fun setDisLike(moduleName: String, objectId: Long) {
        // isinterest is only ever set to true in this class.
        fetchBase({ setDisLike1(moduleName, objectId) }) { isinterest.value = true }
    }

    fun getSnapShots(videoId: String) {
        fetchObj({ getSnapShots1(videoId) }) {
            // A null snapshot leaves thumbnailUrl at its previous value.
            it?.let {
                thumbnailUrl.value = it.url
            }
        }
    }

}
