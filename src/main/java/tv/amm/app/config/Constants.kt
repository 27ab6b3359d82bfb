/*
 * Holds app-wide constants and a few mutable process-wide flags in one singleton object. It groups
 * SharedPreferences key names under SP and Intent extra names under INTENT_KEY. It also holds
 * message module and type strings, live state codes and cache size limits. Other classes read and
 * write the var fields directly, with no synchronization. For example, MessageReceiver resets
 * isJump during a forced logout.
 */
package tv.amm.app.config

/**
 * The memory cache size is computed once, when the object is first accessed. A 268,435,456-byte
 * heap gives a cache of 67,108,864 bytes. The disk limit of 262,144,000 bytes still fits in an
 * Int.
 */
object Constants {
    /**
     * 是否用户主动点击某条消息跳转至其它module，再重新回到当前module
     */
    var isJump: Boolean = false
    var cover = ""
    /**
     * 是否正在刷新
     */
    const val IS_REFRESHING = true
    /**
     * 认证验证
     */
    const val KEY = "Basic YOUR_CLIENT_CREDENTIALS"
    /**
     * Http请求结果之成功标识 如果为其他情况易在客户端给提示
     */
    const val SUCCESS_CODE = 0
    /**
     * 数据缓存
     */
    //获取手机最大内存
    private val MAX_HEAP_SIZE: Int = Runtime.getRuntime().maxMemory().toInt()

    //设置缓存大小：手机最大内存的1/4
    val MAX_CACHE_MEMORY_SIZE = MAX_HEAP_SIZE / 4

    //主要功能是设计磁盘缓存，设置最大缓存大小：250*1024*1024
    const val MAX_CACHE_DISK_SIZE = 250 * 1024 * 1024

    /**
     * isOpenMessage and openMessage are plain mutable globals. Any class can set them, and they
     * keep their values until the process ends.
     */
    var isOpenMessage: Boolean = false
    var openMessage: String = ""
    //公共key
    object SP {
        /**
         * These strings are the actual keys written to storage. Changing a value orphans data that
         * was saved under the old key.
         */
        const val FIRST_OPEN = "FIRST_OPEN"
        const val LANGUAGE_TYPE = "LANGUAGE"
        const val LANGUAGE_VALUE = "LANGUAGE_VALUE"
        const val TOKEN_TYPE = "TOKEN_TYPE"
        const val CID = "CID" // 推送的ID
        /**
         * MessageReceiver clears this key, REFRESH_TOKEN, ACCOUNT, TIM_ACCOUNT and TIM_USERSIG
         * together on a forced logout.
         */
        const val ACCESS_TOKEN = "ACCESS_TOKEN" // token
        const val REFRESH_TOKEN = "REFRESH_TOKEN" // 刷新token
        const val ACCOUNT = "ACCOUNT" // 用户的标识
        const val EXPIRES_IN = "EXPIRES_IN"
        const val SCOPE = "SCOPE"
        const val NICKNAME = "NICKNAME" // 用户昵称
        const val AVATAR = "AVATAR" // 用户头像
        const val LIVE_TIPS = "LIVE_TIPS" // 直播时是否显示关闭直播的提示
        /**
         * Unlike most keys here, DATAID and BALANCE store lowercase values, so each key string
         * must be used exactly as written.
         */
        const val DATAID = "dataId" // 广播的房间信息
        const val BALANCE = "balance" // 广播余额
        const val NEED_LOGIN = "NEED_LOGIN"
        const val SHOW_BARRAGE = "SHOW_BARRAGE"
        const val TIM_ACCOUNT = "TIM_ACCOUNT"
        const val TIM_USERSIG = "TIM_USERSIG"
        const val ROOM_LIVEID = "ROOM_LIVEID"
        const val SP_USER_INFO = "userInfoList"
        const val SP_INPUT_DIALOG_IS_SHOW = "inputDialogIsShow"
        const val SP_PRIVATE_LIVE_PASSWORD_ERROR_MORE_THREE = "privateLivePasswordErrorMoreThree"
        const val SEARCH_TEXT = "searchText"
        const val GROUPID = "groupId"
    }

    const val PRIVATE_LIVE_PASSWORD_ERROR = 5
    //分享类型
    const val MSG_MODULE_PLAYER = "player" //视频
    const val MSG_MODULE_LIVE = "live"//直播
    const val MSG_MODULE_DYNAMIC = "dynamic"//动态
    const val MSG_MODULE_NEW_FRIEND = "newFriends"//交友
    const val MSG_ALL = "all"//全部
    const val MSG_ALT = "alt"//@
    const val MSG_COMMENT = "comment"//评论
    const val MSG_LIKE = "like"//点赞
    const val MSG_FOLLOW = "follow"//关注
    const val MSG_SHARE = "share"//分享
    /**
     * These values label what a dynamic post contains: text only, text with an image, or text with
     * a video.
     */
    const val DYNAMIC_TYPE_TEXT = "text"//纯文本
    const val DYNAMIC_TYPE_IMAGE = "image"//文本+图片
    const val DYNAMIC_TYPE_VIDEO = "video"//文本+视频
    /**
     * These are local live states from 0 to 4. They differ from the top-level IM codes in this
     * package. Constants.LIVE_END is 2, while an unqualified LIVE_END in IMDelegate.kt resolves to
     * 320.
     */
    const val LIVE_START = 0
    const val LIVE_PAUSE = 1
    const val LIVE_END = 2
    const val LIVE_EXIT = 3
    const val LIVE_SHOW = 4

    //微信appid
    var APP_ID = "YOUR_WECHAT_APP_ID"

    //IntentKey
    object INTENT_KEY {
        /**
         * These are the extra names used when passing values between screens through an Intent.
         * Sender and receiver must use the same constant.
         */
        const val CODE = "code" //手机验证码
        const val COUNTRY_ID = "countryId" //国家id
        const val COUNTRY_NAME = "countryName" // 国家名称
        const val PROVINCE_ID = "provinceId" // 省id
        const val PROVINCE_NAME = "provinceName" // 省名称
        const val CITY_ID = "cityId" //市id
        const val CITY_NAME = "cityName"//市名称
        const val PICTURE = "picture"//头像
        const val BIRTHDAY = "birthday"//生日
        const val NICKNAME = "nickname"//昵称
        const val SEX = "sex"//性别
        const val FROM = "from"
        const val TYPE = "type"
        const val ID = "id"
        const val INDEX = "index"
        const val COUNTRY_INFO = "countryInfo"
        const val PAGE_TYPE = "pagerType"
        const val CHILD_ID = "childId"
        const val PAGE_INDEX = "pageIndex"
        const val DATA = "data"
        const val COMMENT_ID = "commentId"
        const val REPLY_ID = "replyId"
        const val ACCOUNT = "account"

    }

    /**
     * These top-level keys sit outside the nested objects. They are referenced as Constants.AREA
     * and the like.
     */
    const val LOGGED_DEVICE = "logged_device"
    const val AREA = "area" //域内
    const val MODULE_NAME = "moduleName" //模块名称
    const val OPERATION = "operation" //直播一级回复
    const val HIDDEN = "hidden" //直播内部广播
    const val TAGSLIDE = "tagslide" //个人中心滑动显示
    /**
     * needEnd is a mutable global flag that starts as false.
     */
    var needEnd = false;
}
