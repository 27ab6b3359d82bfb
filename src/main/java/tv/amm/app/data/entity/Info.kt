/*
 * Pairs an allow flag with an optional message, and is Serializable.
 */
package tv.amm.app.data.entity

import java.io.Serializable

data class Info(
    val allow: Boolean,
    val msg: String?
):Serializable
