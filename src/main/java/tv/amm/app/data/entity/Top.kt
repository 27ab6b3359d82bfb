/*
 * Serializable record where every field is nullable, so any may be absent.
 */
package tv.amm.app.data.entity

import java.io.Serializable

data class Top(
    val account: String?,
    val avatar: String?,
    val followState: Long?,
    val level: Long?,
    val nickname: String?,
    val consumeNum: Long?
) : Serializable
