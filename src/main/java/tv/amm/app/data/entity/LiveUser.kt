/*
 * Read-only account record with avatar, anchor level and three integer link values.
 */
package tv.amm.app.data.entity

data class LiveUser(

    val account: String,
    val avatar: String,
    val anchorLevel: Int,
    val fanLink: Int,
    val inviteLink: Int,
    val adminLink: Int
)
