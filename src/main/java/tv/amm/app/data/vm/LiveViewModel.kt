/*
 * Holds the state of one live room for both the streaming host and a viewer, and makes the room's
 * network calls. Most methods pass this object to the fetch helpers and write the result into a
 * MutableLiveData field that the UI observes, or into a plain var that later calls read. startLive
 * (host) or enterLive (viewer) fills liveId and the room fields, and almost every later call sends
 * that liveId, so one of them must succeed first. After pushSuccess gets a non-null reply it
 * starts a 10-second heartbeat, and endLive stops it. switchLive can move a viewer to another room
 * by re-entering or by running the ticket check.
 */
package tv.amm.app.data.vm

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.faceunity.nama.FURenderer
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.rtmp.TXImageSprite

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.config.Constants
import tv.amm.app.config.IMDelegate
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.data.entity.ClassifyList
import tv.amm.app.data.entity.GiftGroup
import tv.amm.app.data.entity.IM
import tv.amm.app.data.entity.IMUser
import tv.amm.app.data.entity.ItemHistory
import tv.amm.app.data.entity.LiveTicket
import tv.amm.app.data.entity.LotterySettingBean
import tv.amm.app.data.entity.Pay
import tv.amm.app.data.entity.QuickList
import tv.amm.app.data.entity.RTCBean
import tv.amm.app.data.entity.RoomInfo
import tv.amm.app.data.entity.ServerMsg
import tv.amm.app.data.entity.Topic
import tv.amm.app.data.entity.Upload
import tv.amm.app.data.entity.User
import tv.amm.app.im.IMTool
import tv.amm.app.network.api
import tv.amm.app.network.exitLive
import tv.amm.app.network.fetchArray
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchCodeObj
import tv.amm.app.network.fetchObj
import tv.amm.app.network.fetchObjRetCode
import tv.amm.app.network.fetchObjWithLD
import tv.amm.app.network.followOperate
import tv.amm.app.router.UriParser
import tv.amm.app.tag.GlobalVar
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

/**
 * The scope is handed to LiveRecordModel; manage calls launch with no receiver, so it runs on this
 * object as a CoroutineScope.
 */
class LiveViewModel(scope: CoroutineScope) : LiveRecordModel(scope) {
    var isError = false
    /**
     * Set only by startLive; exitLive sends no leave request while it is true.
     */
    var isAnchorLive = false
    val roomInfo = MutableLiveData<RoomInfo>()
    val endLive = MutableLiveData<RoomInfo>()
    val liveTypes = MutableLiveData<ArrayList<ClassifyList>>()
    val liveTags = MutableLiveData<ArrayList<Topic>>()
    val countEnd = MutableLiveData<Boolean>()

    /**
     * The string fields below are overwritten only when the server returns a non-null value, so
     * after a room switch a missing field keeps the previous room's value.
     */
    var account = ""
    var title = ""
    var cover = ""
    var liveCode = ""
    var shareUrl = ""
    var nickName = ""
    var avatar = ""
    var materialId=""
    var jumpAddress=""
    /**
     * When 1, startLive pushes to rtcPushUrl instead of pushUrl.
     */
    var isKama=0

    /**
     * Stays -1 until startLive, enterLive or switchLive sets it; calls made before then send -1.
     */
    var liveId: Long = -1L
    var userId: Long = 0L
    var commentNum: Long = 0L
    var likeNum: Long = 0L
    var durationTotal = 0
    var netErrTime = 0
    val upload = MutableLiveData<Upload>()
    val shopUpload = MutableLiveData<Upload>()
    val _sendGift = MutableLiveData<ServerMsg>()
    val receiveGift = MutableLiveData<IM>()
    val imAccount = MutableLiveData<IMUser>()
    val user = MutableLiveData<User>()
    val me = MutableLiveData<User>()
    val liveMe = MutableLiveData<User>()
    val rotation = MutableLiveData<Int>()
    val scrollDistance = MutableLiveData<Int>()
    val camera = MutableLiveData<Int>()
    val audienceCamera = MutableLiveData<Int>()
    val serverMsg = MutableLiveData<ServerMsg>()
    val contributions = MutableLiveData<ArrayList<User>>()
    val advs = MutableLiveData<ArrayList<BannerBean>>()
    val payInfo = MutableLiveData<ArrayList<Pay>>()

    val payList = MutableLiveData<ArrayList<Pay>>()
    val pushSuccess = MutableLiveData<Boolean>()
    val isRecharge = MutableLiveData<String>()
    val progress = MutableLiveData<Int>()
    val duration = MutableLiveData<Int>()
    val seek = MutableLiveData<Int>()
    val seekWhenTouch = MutableLiveData<Int>()
    val pause = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val giftGroup = MutableLiveData<ArrayList<GiftGroup>>()
    val opList = MutableLiveData<ArrayList<User>>()
    val blockState = MutableLiveData<Array<Any>>()
    val manageState = MutableLiveData<Array<Any>>()
    val leaveStatus = MutableLiveData<Boolean>()
    val isfollowState = MutableLiveData<Boolean>()
    val isTextClear = MutableLiveData<Boolean>()
    val isThumb = MutableLiveData<Boolean>()
    val isLianmai = MutableLiveData<IM>()
    val isApplyDialog = MutableLiveData<RoomInfo>()
    val liveEvent = MutableLiveData<Int>()
    //提示重新输入密码
    val passwordErrorMsg = MutableLiveData<String>()
    val errorMsg = MutableLiveData<String>()
    var isGiftShowing = false
    var isLike = false
    /**
     * Set true while like or unLike is in flight and false after a reply with code 0 or after
     * enterLive; it stays true when the reply is null or has another code.
     */
    var isClickLike = true
    var isPlayWav = true
    var isFollow = false
    var isHorizontal = false
    var goLiveId=0
    var mirror=false
    var isLianMaizhong=false
    var isReceive=false
    var isinitLive=false
    var isJoinIm=false
    var isAnchorOpen=true
    var isPushSuccess=true
    /**
     * Read from the accessProgress query parameter of historyAddress in enterLive; "0" when that
     * parameter is missing or the address does not parse.
     */
    var accessProgress="0"
    /**
     * enterLive sets it from the replay URL and room status; when true, exitLive sends no leave
     * request.
     */
    var isRecord=false
    var isTickets = false
    val rtmpUrl = MutableLiveData<String>()
    val closureLM = MutableLiveData<Boolean>()
    val bigModel = MutableLiveData<Boolean>()
    val isMirror = MutableLiveData<Boolean>()
    var liveTicket = MutableLiveData<LiveTicket>()
    val isPlayLieveTicket = MutableLiveData<Boolean>()
    var identityType = 0//身份类型
    var isBigModel = false
    var ticketPrice = 0
    var isApplyShow = false//是否已展示上麦申请弹框
    val isFrancis = MutableLiveData<IM>()
    val isLiveConfig = MutableLiveData<IM>()
    val isRtcPlay = MutableLiveData<RTCBean>()//是否进入观众连看
    val isClosure = MutableLiveData<Boolean>()
    val isPushFail = MutableLiveData<RTCBean>()//观众视频陪播是否推流失败
    var imDel:IMDelegate?=null
    val smallAnimShowing = PublicMutableLiveData<Boolean>()
    val flingState = MutableLiveData<Int>()
    val touchState = MutableLiveData<Int>()
    val bulletMsg = MutableLiveData<IM>()
    val giftbannerMsg = MutableLiveData<IM>()
    val recorDingIm = MutableLiveData<ArrayList<IM>>()//录屏Im
    val callState = MutableLiveData<Int>()//电话状态
    val adY = MutableLiveData<Int>()
    /**
     * Assigned by liveHeart; endLive checks isInitialized because the heartbeat never starts if
     * pushSuccess gets no reply.
     */
    lateinit var dispose : Disposable
    /**
     * Flipped when a follow or unfollow request starts and flipped back on a non-null reply, so it
     * differs from its old value only while a request is pending or after a failed one.
     */
    @Volatile var isClickFollow = false
    var giftHeight = 0
    val showMsg = MutableLiveData<Boolean>()
    val pushRotation = MutableLiveData<Boolean>()
    val pushLiveType = MutableLiveData<String>()
    val sendMsg = MutableLiveData<ServerMsg>()
    val readGifts = MutableLiveData<Boolean>()//礼物未读信息
    val speed = MutableLiveData<IntArray>()//网络速度
    var isMuteModel = MutableLiveData<Boolean>()
    var fuRenderer: FURenderer?=null//美颜模块
    val quickList = MutableLiveData<ArrayList<QuickList>>()
    var presetTitleList = MutableLiveData<ArrayList<QuickList>>()
    var presetCountDownList = MutableLiveData<ArrayList<QuickList>>()
    var pushControl = MutableLiveData<Boolean>()
    var txImageSprite = MutableLiveData<TXImageSprite>()//视频缩略图
    var lotterySettingInfo = MutableLiveData<LotterySettingBean>()
    var lotteryList = MutableLiveData<IM>()
    var startLottery = MutableLiveData<Boolean>()


    /**
     * Set to true when switchLive gets a null reply.
     */
    val retry = MutableLiveData<Boolean>()

    /**
     * Starts a broadcast as host. On a non-null reply it copies the room fields, chooses the push
     * URL and persists liveId. It marks the model as the host before publishing roomInfo.
     */
    fun startLive(
        cover: String?,
        title: String,
        password: String,
        type: String,
        ticketPrice: Int,
        topicId: String?,
        programId:Int
    ) {
        fetchObj(
            this, {
                api.startLive(
                    cover,
                    title,
                    password,
                    type,
                    ticketPrice,
                    topicId,
                    programId
                )
            }
        ) {
            // Runs whenever the callback runs, even if the reply carries no room.
            Constants.needEnd = false
            it?.let {
                isKama=it.isKama
                it.jumpAddress?.let { str ->
                    jumpAddress=str
                }
                it.materialId?.let { str ->
                    materialId=str
                }
                // For example, a reply with isKama 1 pushes to rtcPushUrl, and isKama 0 or 2
                // pushes to pushUrl.
                if (it.isKama==1){
                    rtmpUrl.value = it.rtcPushUrl
                } else {
                    rtmpUrl.value = it.pushUrl
                }
                liveId = it.liveId
                // Stored as an Int under ROOM_LIVEID, so a liveId above Int.MAX_VALUE is narrowed
                // by toInt.
                Sp.putInt("ROOM_LIVEID", liveId.toInt())
                it.account?.let { str ->
                    account = str
                }
                it.shareUrl?.let { str ->
                    shareUrl = str
                }
                it.nickname?.let { str ->
                    nickName = str
                }
                it.liveCover?.let { str ->
                    this.cover = str
                }
                it.liveTitle?.let { str ->
                    this.title = str
                }
                it.userId?.let { l ->
                    userId = l
                }
                isAnchorLive = true
                // Published last, so observers that read this model's vars see the values copied
                // above.
                roomInfo.value = it
            }
        }
    }

    /**
     * Joins a room as a viewer. Code 0 copies the room into the fields and publishes it. Codes
     * 911, 912 and 914 send the password prompt event, and 2303 closes the top activity. Every
     * other code is posted to errorMsg.
     */
    fun enterLive(liveId: Long, password: String) {
        fetchObjRetCode(
            this,
            {
                api.enterLive(
                    liveId,
                    password
                )
            }
        ) { code, msg, it ->
            Constants.needEnd = false
            when (code) {
                0 -> {
                    it?.let {
                        // isRecord first comes from whether replayUrl starts with http, then
                        // status overrides it when present. For example, an http replayUrl with
                        // status 1 gives false, and status 2 gives true.
                        it.replayUrl?.let { str ->
                            isRecord = str.startsWith("http")
                        }
                        it.status?.let { s ->
                            isRecord = s == 2
                        }
                        this.liveId = it.liveId
                        GlobalVar.currentLiveId = it.liveId
                        it.account?.let { str ->
                            account = str
                        }
                        it.isHorizontal?.let { b ->
                            isHorizontal = b == 1
                        }
                        it.shareUrl?.let { str ->
                            shareUrl = str
                        }
                        it.liveCode?.let { str ->
                            liveCode = str
                        }
                        it.liveCover?.let { str ->
                            cover = str
                        }
                        it.liveTitle?.let { str ->
                            title = str
                        }
                        // Follow states 1 and 2 both count as following; any other value counts as
                        // not following.
                        it.followState?.let { s->
                            isFollow = s == 1 || s == 2
                        }

                        it.nickname?.let { str ->
                            nickName = str
                        }
                        goLiveId=it.goLiveId

                        // Viewers start with tapping enabled, and isLike reflects the server's
                        // stored like.
                        isClickLike = false
                        isLike = it.like

                        commentNum = it.commentNum
                        likeNum = it.likeNum
                        it.identify?.type?.let {i->
                            identityType=i
                        }
                        it.avatar?.let {
                            avatar=it
                        }
                        it.historyAddress?.let {
                            accessProgress = UriParser.parse(it)?.get("accessProgress")?:"0"
                        }
                        it.jumpAddress?.let {
                            jumpAddress=it
                        }
                        isKama=it.isKama
                    }
                    // Set outside the null check, so a null room or a missing replayUrl posts null
                    // to the player URL.
                    this.rtmpUrl.value = it?.replayUrl
                    roomInfo.value = it
                }
                911,914 -> {
                    // The key embeds the liveId parameter, not the field, and the room id is
                    // stored as its value; liveEvent 5 is the same event that code 912 sends.
                    Sp.putString("privateLivePasswordErrorMoreThree$liveId",liveId.toString())
                    liveEvent.value = 5
                    passwordErrorMsg.value = msg
                }
                912 -> {
                    liveEvent.value = 5
                    passwordErrorMsg.value = msg
                }
                2303 -> {
                    // Finishes the activity at the top of the app's activity stack, if the stack
                    // is not empty.
                    MyApplication.activityStack.apply {
                        if(size>=1){
                            get(size-1).finish()
                        }
                    }
                }
                else -> {
                    errorMsg.value = msg
                }
            }
        }
    }

    /**
     * Calls the imported exitLive(Long) network function, not this member; it is sent only by a
     * viewer of a live room, never by the host or while watching a recording.
     */
    fun exitLive(){
        if (!isRecord && !isAnchorLive) exitLive(liveId)
    }

    private fun liveHeart() {
        // Flowable.interval first ticks after 10 seconds and then every 10 seconds. Each tick
        // sends a heartbeat for the current liveId on the main thread. onBackpressureLatest drops
        // ticks that pile up.
        dispose = Flowable.interval(10, TimeUnit.SECONDS)
            .onBackpressureLatest()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe{
                fetchBase(this, { api.liveHeart(liveId) }) {}
            }
    }

    /**
     * The heartbeat is disposed right after the end request is issued, without waiting for endLive
     * to receive its reply.
     */
    fun endLive(endType: Int) {
        fetchObjWithLD(this, endLive) {
            api.endLive(liveId, endType)
        }
        if (::dispose.isInitialized) dispose.dispose()
    }

    fun getClassifyList(type: String) {
        fetchArrayLD(this,liveTypes) { api.getClassifyList(type) }
    }

    fun liveTags(moduleName: String="video"){
        fetchArrayLD(this,liveTags) { api.liveTags(moduleName) }
    }

    fun pushSuccess() {
        fetchBase(this, { api.pushSuccess(liveId) }) {
            // isPushSuccess becomes true whenever a callback arrives, but the heartbeat and the
            // pushSuccess event need a non-null reply.
            isPushSuccess=true
            it?.let {
                liveHeart()
                pushSuccess.value = true
            }
        }
    }
    /**
     * Uploads the file as a multipart part named file typed image/jpeg. The scene sent is always
     * shop_cover, and shop only chooses which LiveData gets the result.
     */
    fun upload(file: File,shop:Boolean=false){
        val requestFile = file.asRequestBody(
            "image/jpeg".toMediaTypeOrNull()
        )
        val body = MultipartBody.Part.createFormData(
            "file",
            file.name,
            requestFile
        )

        val scene = "shop_cover".toRequestBody(
            "text/plain".toMediaTypeOrNull()
        )
        fetchObj(this,{ api.upload(body, scene) }) {
            if (shop) shopUpload.value = it else upload.value = it
        }
    }
    fun getGifts(){
        fetchArrayLD(this,giftGroup) { api.getGiftGroup() }
    }
    /**
     * Code 0 publishes the reply on _sendGift. Code 2202 posts a recharge message and calls block,
     * using the not_enough string when msg is blank or the literal text null. Other codes are
     * ignored.
     */
    fun sendGift(giftId: Long, countNum: Int? = 0, block: () -> Unit) {
        fetchObjRetCode(this, {
            api.sendGift(liveId, giftId, countNum)
        }) { code, msg, t ->
            when (code) {
                0 -> _sendGift.value = t
                2202 -> {
                    if (msg.isBlank() || "null" == msg)
                        isRecharge.value = MyApplication.context.getString(R.string.not_enough)
                    else isRecharge.value = msg
                    block()
                }
            }
        }
    }

    /**
     * Gets the IM credentials and logs in with them. Once login completes it sets isJoinIm and
     * joins the group. Credentials are saved only when an app account is stored, and the save runs
     * without waiting for login.
     */
    fun loadImAccount() {
        fetchObj(this,{ api.getImAccount() },callback = {
            it?.let {
                // Returns without logging in when either credential is missing.
                if (it.accid==null||it.token==null)return@let
                IMTool.login(it.accid!!,it.token!!) { isJoinIm = true; ImAccountJoinGroup(this)() }
                if (Sp.account.isNotBlank()){
                    Sp.putString("TIM_ACCOUNT", it.accid)
                    Sp.putString("TIM_USERSIG", it.token)
                }
            }
        })
    }

    fun getAudienceApply() {
        fetchObjRetCode(this, {
            api.getAudienceApply(liveId)
        }) { code, msg, live ->
            when (code) {
                0 -> {
                    // Records that the mic request dialog has been shown, so getCancelApply can
                    // clear it.
                    isApplyShow = true
                    isApplyDialog.value = live
                }
                else -> MyToast.show(msg)
            }
        }
    }
    fun getCancelApply(liveId: Long) {
        fetchObjRetCode(this, { api.getCancelApply(liveId) }) { code, msg, live ->
            when (code) {
                0 -> {
                    isApplyShow = false
                }
                else -> MyToast.show(msg)
            }
        }
    }
    fun getInfo(account: String) {
        // Sends liveId as a string, so before any room is set the server receives -1.
        fetchObjWithLD(this, user) { api.getLiveUserInfo(account, liveId.toString()) }
    }
    fun loadLiveMe(){
        fetchObjWithLD(this, liveMe) { api.getLiveUserInfo(Sp.account, liveId.toString()) }
    }
    fun loadMe() {
        // me is set even when the reply is null. A non-null user is persisted, and the IM login
        // runs when the IM SDK is not logged in or no IM account is stored.
        fetchObj(this, { fetchMe() }) {
            me.value = it
            it?.let {
                Sp.putString("ACCOUNT", it.account)
                Sp.putString("NICKNAME", it.nickname)
                Sp.putString("AVATAR", it.avatar)
                if (V2TIMManager.getInstance().loginStatus != V2TIMManager.V2TIM_STATUS_LOGINED || Sp.timAccount.isBlank()) {
                    loadImAccount()
                }
            }
        }
    }

    /**
     * liveId defaults to -1 for follows made outside a room. isfollowState becomes true only on a
     * non-null reply.
     */
    fun follow(account: String,liveId:Long=-1) {
        isClickFollow = !isClickFollow
        followOperate(account, null, true,liveId) {
            it?.let {
                isClickFollow = !isClickFollow
                isfollowState.value = true
            }
        }

    }

    fun noFollow(account: String) {
        isClickFollow = !isClickFollow
        followOperate(account, null, false) {
            it?.let {
                isClickFollow = !isClickFollow
                isfollowState.value = false
            }
        }
    }

    fun loadContributions() {
        fetchArrayLD(this,contributions) { api.contributions(liveId.toString()) }
    }

    fun getAudiences(addTime: Long) {
        // Writes to the same contributions LiveData as loadContributions, so observers receive
        // whichever list arrived last.
        fetchArrayLD(this,contributions) { api.audienceListFix(liveId, addTime,"") }

    }

    fun loadPayInfo() {
        fetchArrayLD(this, payInfo) { fetchPayInfo() }
    }

    fun addShop(goodsName: String, goodsCover: String, goodsPrice: String, goodsUrl: String) {
        fetchObj(this,{ api.addLiveShop(liveId, goodsName, goodsCover, goodsPrice, goodsUrl) },
            callback = {
                serverMsg.value = it
                if (it != null) {
                    MyToast.show(MyApplication.context.getString(R.string.shop_success))
                }
            })
    }

    /**
     * Reports that the host paused or resumed. Any IM messages in the reply are forwarded through
     * imDel when a delegate is set.
     */
    fun liveBackground(pause: Boolean) {
        fetchObj(this,{ api.liveBackground(liveId, pause) }) {
            it?.let {
                it.imMsgList?.let { list->
                    imDel?.sendIms(list)
                }
            }
        }
    }
    fun manage(account: String,manageType:Int,nickName: String,op:Boolean) {
        // Type 0 goes through fetchCodeObj. On code 0 it refreshes the user and emits [account,
        // nickName, op] on manageState; otherwise it shows a toast. Types 1 and 2 call the API
        // directly in a coroutine and put the returned data on serverMsg. Exceptions in that path
        // show a toast and set serverMsg to null. An unknown type sets serverMsg to null and still refreshes the
        // user info.
        if (manageType == 0) {
            fetchCodeObj(this, { api.liveManager(account, op, liveId.toString()) },callback = {
                if (it!=null&&it.code==0){
                    getInfo(account)
                    manageState.value = arrayOf(account, nickName, op)
                }else{
                    MyToast.show(it?.message)
                }
            })
        } else {
            launch {
                try {
                    serverMsg.value=when(manageType){
                        0 -> api.liveManager(account, op, liveId.toString())?.data
                        1 -> api.liveKick(account, op, liveId.toString())?.data
                        2 -> api.liveBanPost(account, op, liveId.toString())?.data
                        else -> null
                    }
                    getInfo(account)
                } catch (e: Exception) {
                    MyToast.show(e.message)
                    serverMsg.value = null
                }
            }
        }

    }

    /**
     * 0 lists managers, 1 lists banned users and 2 runs OpListRequest, all into opList; any other
     * value sends nothing.
     */
    fun opList(op: Int) {
        when (op) {
            0 -> fetchArrayLD(this, opList) { api.getLiveManagers(liveId.toString()) }
            1 -> fetchArrayLD(this, opList) { api.getLiveBans(liveId.toString()) }
            2 -> fetchArrayLD(this, opList) { OpListRequest()() }
        }
    }


    fun block(account: String,nickName: String, block: Boolean) {
        // Both branches publish [account, nickName, block] on blockState when their callback runs.
        if (block) fetchBase(this, { blockUser(account, this) })
        { blockState.value = arrayOf(account,nickName, block) }
        else fetchBase(this, { unblockUser(account, this) })
        { blockState.value = arrayOf(account,nickName, block) }
    }

    fun switchLive(type: Int) {
        fetchObj(this,{ api.switchLive(liveId, type) }) {
            // dataId and password are read from the query of switchAddress. With both present, the
            // app enters the new room. With only an id, the ticket check runs for the new room,
            // which is entered once the ticket is settled.
            it?.switchAddress?.let {
                val id= UriParser.parse(it)?.get("dataId")
                val password= UriParser.parse(it)?.get("password")
                if (!id.isNullOrBlank()){
                    if (!password.isNullOrBlank()) {
                        enterLive(id.toLong(),password)
                    }else{
                        // liveId moves to the new room before the ticket check, so later calls
                        // target that room.
                        this.liveId = id.toLong()
                        getVerifyLiveTicket(id)
                    }
                }
            }
            // On a null reply the ticket check reruns for the current liveId, which is still the
            // room this call started from.
            if (it==null){
                retry.value = true
                getVerifyLiveTicket(this.liveId.toString())
            }
        }
    }

    /**
     * Code 0 publishes the sent message. Failures are toasted only for typed messages, so quick
     * list sends fail silently.
     */
    fun sendMsg(msg: String, isBarrage: Boolean, altAccount: String,isSendFromQuickList:Boolean,observer: ()->Unit) {
        fetchObjRetCode(this,{
            api.sendMsg(liveId, msg, isBarrage,altAccount)
        }) { code, codeMsg, t ->
            if (code == 0) sendMsg.value = t
            else if (!isSendFromQuickList) MyToast.show(codeMsg)
        }
    }

    fun topMessage(account: String,msg: String,block: () -> Unit) {
        fetchObjRetCode(this,{ api.topMessage(liveId,account,msg) })
        { code, codeMsg, _ ->
            if (code == 0) block() else MyToast.show(codeMsg)
        }
    }

    fun cancelTopMessage() {
        fetchObjWithLD(this, serverMsg) { api.cancelTopMessage(liveId) }
    }

    fun readGiftsNews(giftGroupId: String,block: () -> Unit) {
        fetchBase(this,{ api.readGiftsNews(giftGroupId) })
        { if (it != null) block() }
    }

    fun advertisement(liveId: String) {
        fetchArrayLD(this,advs) { api.liveAdv(liveId, "live_room") }
    }

    fun addWatchDuration(bnsId: Int, bnsType: String,duration: Int) {
        fetchBase(this,{ api.addWatchDuration(bnsId, bnsType,duration) }, callback = {})
    }

    fun evaluateShare(objectId: Long?, observer: (Long)->Unit) {
        // The one-argument evaluateShare inside the request is a different function from this
        // member; the reply goes to the observer wrapper.
        fetchObj(this,{ evaluateShare(objectId) },callback=evaluateShareObserver(observer))
    }

    fun getUserIM(account: String,observer: (String)->Unit) {
        fetchObj(this,{ UserImRequest(account)() }) { it?.accid?.let(observer) }
    }

    /**
     * like and unLike share the rule: only a reply with code 0 updates isThumb and isLike and
     * releases isClickLike.
     */
    fun like(objectId: String,moduleName:String) {
        isClickLike = true
        fetchBase(this,{ api.like(objectId,moduleName) })
        {
            if (it != null) {
                if (it.code==0){
                    isThumb.value = true
                    isLike = true
                    isClickLike = false
                }
            }
        }
    }
    fun unLike(objectId: String,moduleName:String) {
        isClickLike = true
        fetchBase(this,{ api.unLike(objectId,moduleName) })
        {
            if (it != null) {
                if (it.code==0){
                    isThumb.value = false
                    isLike = false
                    isClickLike = false
                }
            }
        }
    }
    fun uploadRecord(item:ItemHistory) {
        fetchBase(this,{ uploadRecordRequest(item) })
    }
    fun getMixedPushSuccess(liveId:Long,userId:String){
        fetchObjRetCode(this,{ fetchMixedPushSuccess(liveId,userId) }) { _, _, _ -> }
    }
    fun getPushSuccess(liveId:Long){
        fetchObjRetCode(this,{ api.getPushSuccess(liveId) }) { _, _, _ -> }
    }

    /**
     * closureLM becomes true only when the disconnect reply has code 0.
     */
    fun setDisconnect(liveId: Long) {
        fetchBase(this,{ api.setDisconnect(liveId) },callback = {
            if (it != null) {
                if (it.code == 0) {
                    closureLM.value = true
                }
            }
        })
    }

    /**
     * Publishes the RTCBean on isRtcPlay only for code 0; other codes are dropped without a
     * message.
     */
    fun setAcceptInvite(liveId: Long){
        fetchObjRetCode(this, { api.setAcceptInvite(liveId) }){ code, msg, it ->
            when (code) {
                0 -> {
                    isRtcPlay.value=it
                }
            }
        }
    }

    fun setRejectInvite(liveId: Long){
        fetchBase(this,{ setRejectInviteRequest(liveId) })
        {}
    }

    /**
     * setAnchorClose and setAnchorOpen change isAnchorOpen only when the reply has code 0.
     */
    fun setAnchorClose(liveId: Long){
        fetchBase(this,{ api.setAnchorClose(liveId) },callback = {
            if (it != null) {
                if (it.code == 0) {
                    isAnchorOpen = false
                }
            }
        })
    }

    fun setAnchorOpen(liveId: Long){
        fetchBase(this,{ api.setAnchorOpen(liveId) },callback = {
            if (it != null) {
                if (it.code == 0) {
                    isAnchorOpen = true
                }
            }
        })
    }

    /**
     * As with setAcceptInvite, only code 0 posts a value on isPushFail.
     */
    fun setPushFail(liveId: Long){
        fetchObjRetCode(this, { api.setPushFail(liveId) }){ code, msg, it ->
            when (code) {
                0 -> {
                    isPushFail.value=it
                }
            }
        }

    }

    fun setAnchorInvite(account: String,liveId: Long){
        fetchBase(this, { api.setAnchorInvite(account,liveId) },callback = {})
    }

    fun getLiveMsgList(liveId:Long,diffNum:String,count:Int){
        fetchArrayLD(this,recorDingIm) { api.getLiveMsgList(liveId, diffNum, count) }
    }

    fun setLiveUpdateTicket(context: Context,liveId: Long,ticketPrice: Int){
        fetchBase(this,{ api.setLiveUpdateTicket(liveId, ticketPrice) },callback = {
            if (it != null) {
                MyToast.show(context.getString(R.string.ticket_settings_success))
            }
        })
    }

    /**
     * ticketPrice is stored locally only after the server accepts it; a failure shows the server
     * message.
     */
    fun setTicketDiamond(context: Context,ticketPrice: Int) {
        fetchObjRetCode(this, { api.setTicketDiamond(ticketPrice) }) { code, msg, it ->
            when (code) {
                0 -> {
                    this.ticketPrice=ticketPrice
                    MyToast.show(context.getString(R.string.ticket_settings_success))
                }
                else -> {
                    MyToast.show(msg)
                }
            }
        }
    }

    /**
     * A null reply leaves liveTicket unchanged, so observers do not fire.
     */
    fun getVerifyLiveTicket(liveId: String){
        fetchObj(this,{ VerifyLiveTicketRequest(liveId)() }) {
            it?.let {
                liveTicket.value=it
            }
        }
    }

    /**
     * Code 0 posts true. 2202, the code that sendGift turns into a recharge prompt, posts false.
     * Other codes only show a toast.
     */
    fun playLiveTicket(liveId: String) {
        fetchObjRetCode(this, { PlayLiveTicketRequest(liveId)() }) { code, msg, it ->
            when (code) {
                0 -> {
                    isPlayLieveTicket.value=true
                }
                2202 -> {
                    isPlayLieveTicket.value=false
                }
                else -> {
                    MyToast.show(msg)
                }
            }
        }
    }

    fun getLiveQuickList(){
        fetchArray(this,{ fetchLiveQuickList() }){
        // Both branches assign it, so a null reply clears quickList.
        if (it==null) quickList.value=null else quickList.value=it
        }
    }

    fun getLivePresetList(code: String){
        fetchArray(this,{ fetchLivePresetList(code) }) {
            // Only the code title fills presetTitleList; any other code fills presetCountDownList.
            if (code == "title") presetTitleList.value = it else presetCountDownList.value = it
        }
    }

    fun getLotterySettingInfo(liveId: String) {
        fetchObj(this,{ fetchLotterySettingInfo(liveId) }) {
            // A null reply posts null, clearing the previous lottery settings.
            if (it == null) {
                lotterySettingInfo.value=null
            } else {
                lotterySettingInfo.value=it
            }
        }
    }

    fun getLotteryList(bnsId: String) {
        // A null reply keeps the previous lottery list.
        fetchObj(this,{ api.getLotteryList(bnsId) }) {
            it?.let {
                lotteryList.value=it
            }
        }
    }
    fun saveLotterySetting(diamond:Int,liveId:String,personNum:Int,observer: ()->Unit){
        // observer runs only for a non-null reply.
        fetchBase(this,{ api.saveLotterySetting(diamond, liveId, personNum) },callback = {
            if (it != null) observer()
        })
    }

    fun startLottery(diamond:Int,liveId:String,personNum:Int,observer: ()->Unit) {
        // Code 0 publishes startLottery and then calls observer; other codes show the message and
        // skip the observer.
        fetchObjRetCode(this,{ api.startLottery(diamond, liveId, personNum) }) { code, msg, _ ->
            if (code == 0) {
                startLottery.value = true
                observer()
            } else MyToast.show(msg)
        }
    }
}
