package tv.amm.app.config

import android.graphics.Color
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import androidx.core.content.ContextCompat
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.data.entity.IM
import tv.amm.app.data.entity.ImGift

/**
 * Im通讯协议号协议
 */
const val LIVE_SYSTEM =100;//系统消息
/**
 * These are the values compared with IM.imCode, so they cannot be renumbered. Numeric order does
 * not follow meaning; CLOSE_LIVE_CHAT 349 comes before OPEN_LIVE_CHAT 350.
 */
const val LIVE_USER_AT = 200;//用户at用户
const val LIVE_NOTIFY_FAN = 201;//粉丝信息提示
const val LIVE_UPDATE_INCOME = 202;//用户收入变化存储开播ID
const val LIVE_FOLLOW = 203;//用户关注
const val LIVE_GIFT = 250; // 用户发礼物
const val LIVE_BACKGROUND = 323;  // 直播返回
const val LIVE_MSG = 322 ; //用户发送消息
const val LIVE_KICK_OUT = 332;//踢出房间
const val LIVE_ENTER = 321;//用户进入房间

/**
 * Shares its name with Constants.LIVE_END (2); inside this package an unqualified LIVE_END is this
 * 320.
 */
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
 * Holds eleven codes; ADVERT_LIST 336 is not among them.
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
    // Drawable and colours come from MyApplication.activity, so it must be set before this runs.
    val mContext = MyApplication.activity
    // The offsets below count the separator as one character, except for LIVE_PING, whose
    // separator is four.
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
    // The !! throws if the resource cannot be loaded.
    var drawable = ContextCompat.getDrawable(
        mContext,
        R.drawable.icon_live_detai_topic_default
    )!!
    val drawableWidth = drawable.intrinsicWidth
    val drawableHeight = drawable.intrinsicHeight
    drawable.bounds = Rect(0, 0, drawableWidth, drawableHeight)
    val span = ImageSpan(drawable)
    var content = data.msg
    // A null or blank nickname leaves content as the bare message with no prefix.
    if (!data.nickname.isNullOrBlank()) content = if (data.atNickname == null) "${data.nickname}$style$content" else "${data.nickname}$style@${data.atNickname} $content"
    val messageContent = SpannableString(content)

    // Manager and mute notices show the nickname in white; every other code uses live_nick.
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
            // With nickname "Tom", a one-character style and atNickname "Ann", content is
            // "Tom：@Ann hi". This gives 3+3+3 = 9, the index of "hi"; the 3 counts separator, '@'
            // and space.
            data.nickname!!.length + data.atNickname!!.length + 3
        } else {
            // "Tom：hi" gives 3+1 = 4.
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
                // For LIVE_PING, "Tom:   hi" gives 3+4 = 7, the start of "hi".
                data.nickname!!.length + if(isPing) 4 else 1
            }
        } else {
            0
        }
        // Ping messages get no message click. The click only fires when account is non-null.
        if(!isPing)
            messageContent.setSpan(clickMessage, colorM_index, messageContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        data.nickname?.apply {
            //名字span点击事件
            messageContent.setSpan(clickNickName, 0, length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //用户名span颜色
            messageContent.setSpan(colorM, 0, length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //自动评论span图片
            if(isPing)
                // For "Tom" this covers index 5 only, the second of the three spaces after the
                // colon.
                messageContent.setSpan(span, length + 2, length+style.length-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The !! below requires nickname to be non-null whenever atNickname is set.
        data.atNickname?.apply {
            //@名字span颜色
            var index = data.nickname!!.length + if(isPing) style.length else 1
            // For "Tom：@Ann hi" white runs from 4 until 8, covering "@Ann".
            messageContent.setSpan(colorAt, index, (if(isPing) data.nickname!!.length + style.length else data.nickname!!.length) + this.length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //@名称点击事件
            index = (1+data.nickname!!.length)
            // Same range, 4 until 8, so a tap on "@Ann" reports atAccount.
            messageContent.setSpan(clickAtNickName, index, index+this.length+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    return messageContent


}

/**
 * liveId is stored as appId and count as auditStatus, so readers must look under those names.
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
    return IM(
        imCode = code,
        avatar = avatar,
        appId = liveId,
        auditStatus = count,
        msg = msg,
        msgId = msgId,
        voiceType = voiceType,
        nickname = nickName,
        account = account,
        atAccount = receiveAccount,
        atNickname = receiveNickname,
        gift = gift,
        isBarrage = isBarrage,
        authCopy = authCopy
    )
}
