/*
 * Holds one immutable set of app settings: server addresses, update details, notices, message
 * accounts and navigation menus, with nullable fields marking values that may be absent.
 */
package tv.amm.app.data.entity

/**
 * As a data class it gets value-based equals, hashCode, toString and copy over all twenty-one
 * properties; navigation_menu is a mutable ArrayList, so its contents can change though the
 * property is val.
 */
data class Configuration(
    val forceType: Int,
    val image_server: String,
    val barrage_price: Int?,
    val server_ip: String,
    val h5_server: String,
    val updateMsg: String,
    val appUrl: String?,
    val appCode: String,
    val appSize: String,
    val appVersion: String?,
    val feedback_url: String?,
    val weixinClientId: String,
    val platformNotice: PlatformNotice?,
    val system_msg: PlatformAccount?,
    val helper_msg: PlatformAccount?,
    val navigation_menu: ArrayList<NavigationMenu>?,
    val tencent_vod_config: String?,
    val vote_draw_url: String?,
    val live_licence_url: String?,
    val live_licence_key: String?,
    val timAppID: String?
)
