/*
 * Describes one live category; Serializable, with only focus and the nullable info reassignable.
 */
package tv.amm.app.data.entity

import java.io.Serializable

data class LiveType(
    val liveCode: String,
    val liveName: String,
    val ticket: Int,
    var focus: Boolean, // 订阅
    var info: Info?,
) : Serializable
