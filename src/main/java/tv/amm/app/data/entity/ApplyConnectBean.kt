/*
 * Holds one connection application record; every field is non-null and fixed except
 * connectionStatus, the only var, which can change in place.
 */
package tv.amm.app.data.entity

data class ApplyConnectBean(
    val account: String,
    val avatar: String,
    var connectionStatus: Int,
    val id: Int,
    val isAnchor: String,
    val isConnect: Int,
    val level: String,
    val liveId: Int,
    val nickname: String,
    val pushUrl: String,
    val reason: String,
    val replayUrl: String,
    val role: Int,
    val roleName: String,
    val sex: Int,
    val signature: String,
    val userId: Int,
)
