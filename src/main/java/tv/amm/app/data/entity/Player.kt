package tv.amm.app.data.entity

import java.io.Serializable

/**
 * A producer in the making-union list. followState 0 means not followed yet; videoId is set while
 * the producer is live.
 */
data class Player(
    val cover: String,
    val account: String,
    val nickname: String,
    var followState: Int?,
    val videoId: String?,
    val authState: Int?
) : Serializable
