/*
 * Turns live-room IM traffic into UI updates. handleIms parses JSON strings with Gson and passes
 * each one to handle. handle first drops duplicates. It then dispatches on imCode, either updating
 * LiveData, views and timers, or passing the message to the observer callback. Codes listed in
 * filter are then added to the chat adapter, after which the list either scrolls to the end or the
 * new-message count goes up. handleIMSpanString builds the colored, clickable chat line for one
 * message. init must run before handle, because handle force-unwraps msg_recycler and adapter.
 */
package tv.amm.app.config

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.google.gson.Gson
import com.tencent.mm.opensdk.utils.Log
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.data.entity.IM
import tv.amm.app.data.entity.ImGift
import tv.amm.app.data.vm.LiveViewModel
import tv.amm.app.im.IMTool
import tv.amm.app.ui.adapter.LiveRoomMessageAdapter
import tv.amm.app.ui.adapter.LiveUserAdapter
import tv.amm.app.ui.listener.SendListener
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil

/**
 * Im通讯协议号协议
 */
const val LIVE_SYSTEM =100;//系统消息
const val LIVE_USER_AT = 200;//用户at用户
const val LIVE_NOTIFY_FAN = 201;//粉丝信息提示
const val LIVE_UPDATE_INCOME = 202;//用户收入变化存储开播ID
const val LIVE_FOLLOW = 203;//用户关注
const val LIVE_GIFT = 250; // 用户发礼物
const val LIVE_BACKGROUND = 323;  // 直播返回
const val LIVE_MSG = 322 ; //用户发送消息
const val LIVE_KICK_OUT = 332;//踢出房间
const val LIVE_ENTER = 321;//用户进入房间

const val LIVE_END = 320;  // 直播结束
const val LIVE_BACK = 324; // 直播返回

const val LIVE_SET_MANAGER = 325; // 设置管理员广播
const val LIVE_CANCEL_MANAGER = 326; // 取消管理员广播

const val LIVE_QUIET = 327; // 设置禁言广播
const val LIVE_CANCEL_QUIET = 328; // 取消禁言广播
const val LIVE_QUIT = 329; // 主动退出房间IM广播


const val LIVE_SHOP = 330; // 推广商品
const val LIVE_UPDATE_NUM = 331; // 更新台下人数
const val LIVE_PING = 334; //自动评论
const val LIVE_PING_NOT = 335; //屏蔽评论
const val KAMA_CONNECT = 340; //通知卡马连麦权限
const val OPEN_KAMA = 339; //开启卡马连麦
const val CLOSE_KAMA = 338; //关闭卡马连麦
const val ANCHOR_INVITED_AUDIENCE_CONNECT = 337; //邀请观众连麦
const val ANCHOR_GET_AUDIENCE_PUSH = 343; //主播连麦成功收到观众流地址
const val REJECT_CONNECT = 341; //主播拒绝连麦请求广播
const val AUDIENCE_REJECT_CONNECT = 342; //观众拒绝连麦邀请
const val REFUSE_LM = 345; //拒绝边播
const val LIAN_MAI_APPLY = 346; //连麦申请广播
const val LIAN_MAI_KICK = 347; //踢出连麦用户广播
const val MIXED_FLOW_SUCCESS = 348;// 混流成功广播
const val OPEN_LIVE_CHAT = 350; // 开启直播连线广播
const val CLOSE_LIVE_CHAT = 349; // 关闭直播连线广播
const val CLOSE_LIVE_PRO = 352; // 关闭直播连线广播
const val OPEN_LIVE_PRO = 351; // 开启直播连线广播
const val LIVE_PRO_URL = 353; // 直播连线流广播
const val DRAW_LIVE_USER_LIST = 354;//拉取抽奖直播间人员
const val START_DRAW_LIVE = 355;//主播开奖通知
const val LIVE_ASSISTANT = 361;// 主播助播广播


//黑名单
const val ADVERT_LIST = 336; //不需要处理的广播

/**
 * Only these codes reach the chat-list step at the end of handle. For example, LIVE_SET_MANAGER is
 * forwarded to the observer but never listed.
 */
val filter = arrayOf<Int>(LIVE_MSG,LIVE_BACKGROUND,LIVE_QUIET,LIVE_CANCEL_QUIET,LIVE_QUIT,LIVE_GIFT,LIVE_KICK_OUT,LIVE_USER_AT,LIVE_NOTIFY_FAN,LIVE_FOLLOW,LIVE_SYSTEM);

//订阅者处理消息
fun handleIMSpanString(
    data: IM,
    observerNick: ((account:String) -> Unit)?  = null,
    observerAt:((atAccount:String) -> Unit)? = null,
    observerMsg:((data:IM) -> Unit)?  = null,
    observerMsgTop:((userName:SpannableString) -> Unit)?  = null,
): SpannableString {
    val mContext = MyApplication.getActivity()
    // Picks the separator placed after the nickname. Most codes use one full-width colon. Kick,
    // manager and quiet codes use two spaces. LIVE_PING uses an ASCII colon and three spaces,
    // which is four characters.
    var style =when(data.imCode){
        LIVE_MSG-> "："
        LIVE_BACKGROUND-> "："
        LIVE_KICK_OUT-> "  "
        LIVE_UPDATE_NUM-> "："
        LIVE_SET_MANAGER -> "  "
        LIVE_CANCEL_MANAGER -> "  "
        LIVE_QUIET -> "  "
        LIVE_CANCEL_QUIET -> "  "
        LIVE_PING-> ":   "
        else  -> "："
    }
    val isPing =data.imCode == LIVE_PING
    // The drawable's bounds are set to its intrinsic size because ImageSpan draws using the
    // drawable's bounds.
    var drawable = ContextCompat.getDrawable(
        mContext,
        R.drawable.icon_live_detai_topic_default
    )!!
    val drawableWidth = drawable.intrinsicWidth
    val drawableHeight = drawable.intrinsicHeight
    drawable.bounds = Rect(0, 0, drawableWidth, drawableHeight)
    val span = ImageSpan(drawable)
    var content = data.msg
    // For example, nickname "Ann", atNickname "Bo", msg "hi" and style "：" give "Ann：@Bo hi". A
    // null or blank nickname leaves only the message.
    if (!data.nickname.isNullOrBlank()) content = if (data.atNickname == null) "${data.nickname}$style$content" else "${data.nickname}$style@${data.atNickname} $content"
    val messageContent = SpannableString(content)

    // Nicknames get the live_nick color, except in manager and quiet notices, where they are
    // white.
    val colorIntM = if(data.imCode != LIVE_SET_MANAGER && data.imCode != LIVE_CANCEL_MANAGER && data.imCode != LIVE_QUIET && data.imCode !=LIVE_CANCEL_QUIET) R.color.live_nick else R.color.white
    val colorM = ForegroundColorSpan(mContext.resources.getColor(colorIntM))
    //@评论内容
    val colorAt = ForegroundColorSpan(Color.WHITE)
    //直播间返回
    val colorBg = if(data.imCode==LIVE_BACKGROUND) ForegroundColorSpan(Color.parseColor("#3EFFF4")) else ForegroundColorSpan(Color.WHITE)
    //获取用户名span
    //用户名点击事件
    val clickNickName = object : ClickableSpan(){
        override fun onClick(widget: View) {
            data.account?.apply {
                observerNick?.invoke(this)
            }
        }
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }
    //@用户名点击事件
    val clickAtNickName = object : ClickableSpan(){
        override fun onClick(widget: View) {
            data.atAccount?.apply {
                observerAt?.invoke(this)
            }
        }
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }
    //评论点击事件
    val clickMessage = object : ClickableSpan(){
        override fun onClick(widget: View) {
            data.account?.apply {
                observerMsg?.invoke(data)
            }
        }
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }
    //设置内容的位置
    val index = if (data.nickname != null) {
        if (data.atNickname != null) {
            data.nickname!!.length + data.atNickname!!.length + 3
        } else {
            data.nickname!!.length + 1
        }
    } else {
        0
    }
    with(messageContent) {
        //评论内容
        messageContent.setSpan(colorBg, index, messageContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //评论文字处理
        val colorM_index = if (data.nickname != null) {
            if (data.atNickname != null) {
                data.nickname!!.length + data.atNickname!!.length + 3
            } else {
                data.nickname!!.length + if(isPing) 4 else 1
            }
        } else {
            0
        }
        if(!isPing)
            messageContent.setSpan(clickMessage, colorM_index, messageContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The name spans cover the nickname plus one separator character. In the ping case, the
        // image covers the range from length + 2 to length + 3. For "Ann:   hi", that is the space
        // at index 5.
        data.nickname?.apply {
            //名字span点击事件
            messageContent.setSpan(clickNickName, 0, length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //用户名span颜色
            messageContent.setSpan(colorM, 0, length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //自动评论span图片
            if(isPing)
                messageContent.setSpan(span, length + 2, length+style.length-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // This block requires a non-null nickname whenever atNickname is set, because of the
        // force-unwraps. For "Ann：@Bo hi", both spans cover indices 4 to 7, which is "@Bo". In the
        // ping case, the color starts after the four-character separator.
        data.atNickname?.apply {
            //@名字span颜色
            var index = data.nickname!!.length + if(isPing) style.length else 1
            messageContent.setSpan(colorAt, index, (if(isPing) data.nickname!!.length + style.length else data.nickname!!.length) + this.length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //@名称点击事件
            index = (1+data.nickname!!.length)
            messageContent.setSpan(clickAtNickName, index, index+this.length+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    return messageContent


}

/**
 * count is stored as countNum.
 */
fun buildIM(
    liveId:Long,
    msgId: String,
    account:String,
    nickName:String?,
    code:Int,
    msg:String? = null,
    avatar:String = "",
    gift: ImGift? = null,
    count: Int = 0,
    receiveAccount:String? = null,
    receiveNickname:String? = null,
    isBarrage:Boolean = false,
    voiceType:Int = 1,
    authCopy:Boolean = false
):IM{
    // Maps parameters to the IM fields. nickName becomes nickname, receiveAccount and
    // receiveNickname become atAccount and atNickname, and gift becomes giftInfo. voiceType
    // defaults to 1.
    return IM(
        imCode = code,
        avatar = avatar,
        liveId = liveId,
        countNum = count,
        msg = msg,
        msgId = msgId,
        voiceType = voiceType,
        nickname = nickName,
        account = account,
        atAccount = receiveAccount,
        atNickname = receiveNickname,
        giftInfo = gift,
        isBarrage = isBarrage,
        authCopy = authCopy
    )
}

/**
 * observer receives two kinds of value: an IM for forwarded codes, or an Int holding the unread
 * new-message count.
 */
class IMDelegate(val observer: ((Any) -> Unit)? = null) {
    private var mViewModel: LiveViewModel? = null
    private var adapter: LiveRoomMessageAdapter? = null
    private var msg_recycler: RecyclerView? = null
    private var isOrientation: Boolean = true
    private var isShowkey: Boolean = false
    private var disposable: Disposable? = null
    private var context: Context? = null
    /**
     * This value is converted with toLong when the local user enters the room, so it must be
     * numeric.
     */
    private var liveId: String = "0"
    private var tips_enter: TextView? = null
    private var tips_leave: TextView? = null
    private var hot: TextView? = null
    private var coin: TextView? = null
    private var userAdapter: LiveUserAdapter? = null
    //是否不在底部，滑动的状态
    private var isScrollStop: Boolean? = false
    //最后一个IM
    private var lastIM: IM? = null
    //直播间观众数量
    private var num_audience: TextView? = null
    //间隔多少新的消息
    private var newMsgCount: Int = 0

    /**
     * Copies every argument into the fields. A null isScrollStop becomes false, so handleIms can
     * force-unwrap it later.
     */
    fun init(
        mViewModel: LiveViewModel?,
        adapter: LiveRoomMessageAdapter,
        msg_recycler: RecyclerView?,
        isOrientation: Boolean,
        isShowkey: Boolean,
        context: Context?,
        liveId: String,
        hot: TextView?,
        coin: TextView,
        userAdapter: LiveUserAdapter,
        tips_enter: TextView?,
        num_audience: TextView?,
        tips_leave: TextView?,
        isScrollStop: Boolean?,
        newMsgCount: Int
    ) {
        this.mViewModel = mViewModel
        this.adapter = adapter
        this.msg_recycler = msg_recycler
        this.isOrientation = isOrientation
        this.isShowkey = isShowkey
        this.context = context
        this.liveId = liveId
        this.hot = hot
        this.coin = coin
        this.userAdapter = userAdapter
        this.tips_enter = tips_enter
        this.num_audience = num_audience
        this.tips_leave = tips_leave
        this.isScrollStop = isScrollStop ?: false
        this.newMsgCount = newMsgCount
    }

    fun handleIms(ims: ArrayList<String>?) {
        // A null list is ignored. Strings are parsed and handled in list order.
        ims?.let { list ->
            list.map { json ->
                try {
                    val im  = Gson().fromJson(json, IM::class.java)
                    // This uses the field, which is set by init and updated by every handle call.
                    // An exception, from parsing or from handle, skips only that message and is
                    // logged.
                    handle(im, isScrollStop!!)
                } catch (e: Exception) {
                    Log.e("IMDelegate", "handleIms: ${e.message}")
                }
            }
        }
    }
    /**
     * 单个IM
     */
    fun handle(im: IM, isScrollStop: Boolean) {
        // The parameter is stored first, but the scroll decision below reads the parameter, not
        // the field.
        this.isScrollStop = isScrollStop
        // Caps the recycler height. With the keyboard shown, a measured height over 100dp becomes
        // 140dp. Otherwise a height over 130dp becomes 210dp.
        if (isShowkey) {
            if (msg_recycler?.measuredHeight!! > ConvertUtils.dp2px(100F)) {
                msg_recycler?.layoutParams!!.height = ConvertUtils.dp2px(140F)
            }
        } else {
            if (msg_recycler?.measuredHeight!! > ConvertUtils.dp2px(130F)) {
                msg_recycler?.layoutParams!!.height = ConvertUtils.dp2px(210F)
            }
        }

        // Uses IM equality to skip repeated messages before any side effects. A null adapter
        // throws here.
        if (adapter?.data!!.contains(im)) {
            return
        }
        Log.e("imCode", "imCode = ${im.imCode}")
        // These are literal codes: 200 is @, 100 is system, 202 is income, 203 is follow, 321 is
        // enter, 322 is message, 323 and 324 are leave and return, 329 is quit, 330 is goods, 345
        // is gift and 250 is audience.
        when (im.imCode) {
            200 -> {
                if (im.isBarrage) {
                    mViewModel?.bulletMsg?.value = im
                }
            }
            // A system message with a blank text returns here, so it never reaches the list.
            100 -> {
                im.run {
                    if (msg.isNullOrBlank()) {
                        return
                    }
                }
            }
            202 -> {
                im?.totalTicket?.let { coin?.text = StringUtil.formatThousand(it) }
            }
            // A follow notice with no nickname is dropped. Otherwise its text is replaced with the
            // localized follow string.
            203 -> {//关注主播
                if (im.nickname.isNullOrBlank()) {
                    return
                }
                im.msg = context?.getString(R.string.follow_anchor)
            }
            321 -> {
                im.msg = context?.getString(R.string.enter_room)
                val str = handleIMSpanString(im)
                tips_enter?.text = str
                tips_enter?.visibility = View.VISIBLE

                // Disposes the pending 5-second timer, so a second entry shows its own text for a
                // full 5 seconds.
                if (disposable?.isDisposed == false) {
                    disposable?.dispose()
                }
                disposable = Flowable.timer(5, TimeUnit.SECONDS)
                    .onBackpressureLatest()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { tips_enter?.visibility = View.GONE;tips_enter?.text = "" }
                // When the local account enters, a welcome LIVE_MSG with the same msgId is posted
                // as a bullet. msgId must be non-null here.
                if (Sp.account == im.account) {
                    val IM = buildIM(
                        liveId.toLong(),
                        im.msgId!!,
                        mViewModel?.account ?: "",
                        mViewModel?.nickName ?: "",
                        322,
                        context?.getString(R.string.welcome_tips, im.nickname),
                        mViewModel?.roomInfo?.value?.avatar ?: ""
                    )
                    mViewModel?.bulletMsg?.value = IM
                }
            }
            // Barrage messages also go to bullets. Because 322 is in filter, they are listed as
            // well.
            322 -> {
                if (im.isBarrage) {
                    mViewModel?.bulletMsg?.value = im
                }
            }
            323 -> {
                im.msg = context?.getString(R.string.live_background)
                tips_leave?.visibility = View.VISIBLE
                mViewModel?.leaveStatus?.value = true
            }
            324 -> {
                im.msg = context?.getString(R.string.live_back)
                tips_leave?.visibility = View.GONE
                mViewModel?.leaveStatus?.value = false
            }
            329 -> {
                im.msg = context?.getString(R.string.live_quit)
            }
            330 -> {
                im.liveGoods?.let { list ->
                    if (list.size > 0) {
                        observer?.invoke(im)
                    }
                }
            }
            // Code 345 is handled as a gift. The text is built from giftName, and the IM is posted
            // only when giftInfo exists.
            345 -> {
                im.msg = context?.getString(R.string.what_gift, im.giftInfo?.giftName)
                if (im.giftInfo != null) {
                    mViewModel?.receiveGift?.value = im
                }
            }
            // Code 250 updates the audience numbers and user list. It is also in filter, so it is
            // listed as well.
            250 -> {
                im.audienceNum?.let { hot?.text = StringUtil.formatTenThousand(it) }
                im.curAudience?.let { num_audience?.text = StringUtil.formatTenThousand(it) }
                im.audienceList?.let { userAdapter?.setList(it) }
            }
            // Codes 327, 328 and 332 are both forwarded here and handled again in the filter step
            // below.
            334, 335, 336, 361, 325, 326, 327, 328, 332, 320, 340, 343, 342, 350, 349, 348,
            346, 341, 347, 338, 339, 337, 331, 351, 352, 353, 354, 355 -> observer?.invoke(im)
        }
        if (filter.contains(im.imCode)) {
            when (im.imCode) {
                327 -> {
                    //禁言
                    if (Sp.account == im.account || Sp.account == im.sendAccount) {
                        im.msg = context?.getString(R.string.manage_ban)
                        adapter?.addData(im)
                    }
                }
                328 -> {
                    //取消禁言
                    if (Sp.account == im.account || Sp.account == im.sendAccount) {
                        im.msg = context?.getString(R.string.manage_up_ban)
                        adapter?.addData(im)
                    }
                }
                332 -> {
                    if (Sp.account == im.account) {
                    } else if (Sp.account == im.sendAccount) {
                    }
                }

                else -> {
                    adapter?.addData(im)
                }
            }
            // A message from another user while scrolled away increments the count only if it was
            // actually added. Otherwise the list scrolls to its last item.
            if (im.account != Sp.account && isScrollStop) {//是否需要滚动
                if (adapter?.data?.contains(im) == true) {
                    newMsgCount++
                    observer?.invoke(newMsgCount)
                }
            } else {
                adapter?.data?.let { if (it.size > 0) msg_recycler?.smoothScrollToPosition(it.size - 1) }
            }
            if (im.imCode == 200) {
                // For code 200, atAccount must be non-null. The observer is notified only when the
                // local user is the one mentioned.
                if (im.atAccount!! == Sp.account) {
                    observer?.invoke(im)
                }
            }
            // Only codes in filter update lastIM.
            lastIM = im
        }
    }

    fun sendIM(im: IM?, isScrollStop: Boolean) {
        im?.let {
            // The message is shown locally right after sending, without waiting for a result.
            IMTool.sendGroupMsg(it, liveId)
            handle(it, isScrollStop)
        }
    }

    fun sendTextIM(im: IM?, isScrollStop: Boolean) {
        im?.let {
            // Local display waits for the listener. On failure, a sensitive-words toast is shown
            // and the message is not displayed.
            IMTool.sendTextGroupMsg(it, liveId)
            IMTool.setSendListener(object : SendListener {
                override fun send(success: Boolean) {
                    if (success) {

                        handle(it, isScrollStop)
                    } else {
                        MyToast.show(context?.getString(R.string.sensitive_words))
                    }
                }
            })
        }
    }

    fun sendIms(ims: ArrayList<String>?) {
        ims?.let { list ->
            list.map { json ->
                try {
                    val im  = Gson().fromJson(json, IM::class.java)
                    // Each message is stamped with the local account and sent with isScrollStop
                    // set to false, so the list scrolls to the end.
                    im.sendAccount = Sp.account
                    sendIM(im, false)
                } catch (e: Exception) {
                    Log.e("IMDelegate", "sendIms: ${e.message}")
                }
            }
        }
    }
}
