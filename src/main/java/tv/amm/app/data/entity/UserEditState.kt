/*
 * Groups four required, immutable Boolean flags in one data class.
 */
package tv.amm.app.data.entity

data class UserEditState(
    val editAccount: Boolean,
    val editAvatar: Boolean,
    val editNickname: Boolean,
    val editSex: Boolean
)
