package tv.amm.app.data.entity

import java.io.Serializable

/**
 * Serializable only works if every non-null element at runtime is serializable too, including the
 * list contents; connectList is typed as List, so the list class it actually holds matters as
 * well. Because every parameter has a default, a no-argument constructor is also generated.
 * Equality and hashCode cover every field, including UI flags like isFoldClick and showed, so
 * changing one alters equality and breaks lookups in hash-based collections.
 */
data class IM(
    var imCode: Int? = null,
    val langCode: String? = null,
    var avatar: String? = null,
    val visitNum: String? = null,
    val liveId: Long? = null,
    var countNum: Int = 0,
    // 是否关注
    var isFollow: Boolean? = false,
    // 当前观众数
    var audienceNum: Long? = null,
    // 聊天消息
    var msg: String? = null,
    val msgId: String? = null,
    // 收听功能 1:所有人  2：部分人 3:仅发送者看
    var voiceType: Int = 1,
    // 观众列表(铁杆粉丝)
    val audienceList: ArrayList<Audience>? = null,
    // top3
    val topThree: ArrayList<Top>? = null,
    // 呢称
    var nickname: String? = null,
    // 发送人账户
    var account: String? = null,
    // 送礼人账号
    var sendAccount: String? = null,
    // @某人的账号
    val atAccount: String? = null,
    // @某人的呢称
    val atNickname: String? = null,
    // 角色名称
    val roleName: String? = null,
    // 房间id
    val roomId: String? = null,
    // 发言时间
    val sendTime: Long? = null,
    // 标题
    val title: String? = null,
    // 总盈利
    val totalTicket: Long? = null,
    // 盈利数(收益)
    val incomeNum: Long? = null,
    // 直播时长
    val liveDuration: String? = null,
    // 礼物信息实体对象
    val giftInfo: ImGift? = null,
    // 列表商品
    var liveGoods: ArrayList<Shopping>? = null,
    // 正在连麦的观众
    var connectList: List<Connect>? = null,
    // 当前在线人数
    var curAudience: Long? = null,
    // 是否正在发送弹幕
    var isBarrage: Boolean = false,
    // 发的是否是弹幕
    var bulletChat: Boolean = false,
    // 连麦服务器id
    var sdkappid: Long = 0L,
    // 人的id
    var userId: Long = 0L,
    // 直播URL
    var rtcPlayUrl: String = "",
    // 推流URL
    var rtcPushUrl: String = "",
    // 是否添加播放器
    var isAddFirst: Boolean = false,
    // 观众头像显示开关
    var showed: Boolean = true,
    // 显示的最大值
    var max: Int = 0,
    // 相差总人数
    val diffNum: Int = 0,
    // 消息类型
    val newsType: String = "",
    // 消息折叠
    var isFoldClick: Boolean = false,
    // 素材id
    var materialId: String = "",
    // 是否有权限复制 true不允许 false允许
    val authCopy: Boolean = false,
    // 商品详情链接
    var linkUrl: String = "",
    // 封面
    var prePlayPicture: String = "",
    // 直播间胜出用户列表
    var userInfoList: ArrayList<User>? = null,
    // 晒单获得钻石数量
    var diamond: Int = 0,
    // 补货开奖时间
    var drawDate: Long = 0,
    // 中奖几率（仅对晒单有效）
    var prizeCount: Int = 0,
) : Serializable
