/*
 * Holds one user record whose fields are all nullable; it implements Serializable, and identify
 * alone can be reassigned.
 */
package tv.amm.app.data.entity

import java.io.Serializable

data class Audience(
    val account: String?,
    val avatar: String?,
    val level: Long?,
    val nickname: String?,
    val role: Long?,
    val roleName: String?,
    val sex: Int?,
    val signature: String?,
    val userId: Long?,
    val consumeNum: Long?,
    var identify: Identity?
): Serializable
