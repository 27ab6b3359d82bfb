/*
 * Immutable data class pairing three Boolean flags with mobile and area-code strings.
 */
package tv.amm.app.data.entity

data class Platform(
    val weixin: Boolean,
    val facebook: Boolean,
    val mobile: String,
    val areaCode: String,
    val password: Boolean
)
