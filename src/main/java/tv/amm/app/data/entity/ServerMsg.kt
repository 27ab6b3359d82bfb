/*
 * Carries a server reply whose code, result and promptType are always set, while message,
 * surplusDiamond and imMsgList may be null.
 */
package tv.amm.app.data.entity

data class ServerMsg(
    val code: Int,
    val message: String?,
    val promptType: String,
    val result: Int,
    val surplusDiamond: Long?,
    val imMsgList: ArrayList<String>?
)
