/*
 * Immutable data class of four nullable strings, any of which may be absent.
 */
package tv.amm.app.data.entity

data class PlatformAccount(
    val nickname: String?,
    val accid: String?,
    val avatar: String?,
    val account: String?
)
