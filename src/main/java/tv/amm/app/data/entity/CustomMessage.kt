/*
 * Carries one typed message with optional sender, target, gift and share details.
 */
package tv.amm.app.data.entity

/**
 * Only type is required; every other field defaults to null.
 */
data class CustomMessage(
    val type: Int,
    val msg: String? = null,
    val account: String? = null,
    val nickName: String? = null,
    val avatar: String? = null,
    val objAccount: String? = null,
    val objNickName: String? = null,
    val objAvatar: String? = null,
    val gift: Gift? = null,
    val shareBean: ShareBean? = null,
    val text: String? = null,
    val moduleName: String? = null,
)
