/*
 * Collects the server endpoint paths as compile-time constants and works out which base URL they
 * are used with. The two candidate hosts come from HyperV when the object is first used. BASE_URL
 * then starts from the value stored under "url" in Sp, or from the remote host if nothing is
 * stored.
 */
package tv.amm.app.config

import tv.amm.app.util.Sp
import tv.amm.cpp.HyperV

object URL {
    const val LOGIN_EMAIL = "/user/login/email"
    const val LOGIN_PHONE = "/user/login/mobile"
    const val LOGIN_PCE = "/user/login/captcha"
    const val LOGIN_EC = ""
    const val REGISTER_EMAIL = "/user/register/email"
    const val REGISTER_PHONE = "/user/register/mobile"
    const val SEND_SMS_CODE = "/user/captcha/sms"
    const val SEND_USR_CODE: String = "/user/captcha/sms/username"

    /**
     * Ends with a slash, so whatever the caller appends follows as the next path segment.
     */
    const val VERIFY_CODE = "/user/captcha/verify/"
    const val BIND_EMAIL = "/connect/email"
    const val BIND_PHONE = "/connect/mobile"

    const val USER_INFO = "/user/info"
    /**
     * Ends with '?', so any text appended to it becomes the query string.
     */
    const val UPDATE_USER = "/user/info/modify?"
    const val CANCEL_ACCOUNT = "/user/applyCancel"//注销
    const val RETURN_CANCEL_ACCOUNT = "/user/revoke/applyCancel"//撤销注销申请
    const val APP_CONFIG = "/server/getAppConfig"
    const val LABEL_LIST = "/label/getUserLabelList"

    const val VARIETY_DETAIL = "/player/getPlayerVarietyDetail"//综艺详情
    const val MAKING_UNION_DETAIL = "/player/getPlayerWorksDetail"//解说详情
    const val DRAMA_DETAIL = "/player/getPlayerDramaDetail"//剧集详情
    const val VIDEO_DETAIL = "/player/getPlayerMovieDetail"//电影播放详情

    const val SEARCH_LABEL_LIST = "/label/list"

    const val BUY_VIDEO = "/player/puy/video"//购买视频
    const val BUY_VIDEO_ORDER = "/player/getMyPayOrder"//订单

    const val READ_GIFTS_NEWS = "/gift/saveUserClickGiftGroup"

    const val VIDEO_CONFIG = "/vod/get_video_play_auth"//阿里云视频点播参数
    const val GET_SNAP_SHOTS = "/vod/listSnapshots"//快照

    /**
     * Unlike the API paths above, this one and the page paths below have no leading slash.
     */
    const val REPORT = "user/report_page/report.html"//举报
    const val FEEDBACK = "user/report_page/feedback.html"//意见与反馈

    const val ABOUT_US = "cms/category/4.html"//关于我们
    const val PRIVACY_PROTOCOL = "cms/detail/5.html"//隐私制度
    const val CHARGE_PROTOCOL = "cms/detail/8.html"//充值协议
    const val SERVICE = "cms/detail/6.html"//服务协议
    const val PRIVACY = "cms/category/1.html"//免责声明
    const val PROBLEM = "cms/category/2.html"//常用问题
    const val HELP_FEEDBACK = "cms/category/3.html"//帮助反馈

    const val COUNTRY_CODE = "/config/getPlatformCountryList"//获取国家区号

    const val UPDATE_PW_CODE = "/user/editPwdByCaptcha"

    const val QUERY_USER_STATUS = "/user/query/status"//查询用户状态

    const val GET_AREA_FROM_IP = "/user/getIpInfo"


    /**
     * Also written without a leading slash, unlike the other /user paths.
     */
    const val REFRESH_TOKEN = "user/oauth/token"

    /**
     * These are not const because their values come from calls that run once, when the object is
     * initialized, in declaration order.
     */
    val LOCAL_URL: String = HyperV.testUrl()
    /**
     * REMOTE_URL must stay declared above BASE_URL, because BASE_URL's initializer reads it as the
     * fallback.
     */
    val REMOTE_URL: String = HyperV.baseUrl()

    // Stored base URL, falling back to the remote one
    var BASE_URL: String = Sp.getString("url", REMOTE_URL)

}
