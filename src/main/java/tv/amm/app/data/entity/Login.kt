package tv.amm.app.data.entity

import java.io.Serializable

/**
 * The token reply of every login and of the token refresh. Sp.saveLogin stores all but areaCode.
 */
data class Login(
    val access_token: String?,
    val token_type: String?,
    val refresh_token: String?,
    val expires_in: String?,
    val scope: String?,
    val areaCode: String?,
    val cancelApply: Int? = null
) : Serializable
