package tv.amm.app.data.entity

/**
 * user : {"accid":"","account":"","avatar":"","level":1,"nickname":"","role":1,"roleName":"普通用户","sex":1,"signature":"","token":"","userId":0}
 */

 data class IMUser(
    val accid: String?,
    val account: String?,
    val avatar: String?,
    val level: Long?,
    val nickname: String?,
    val role: Long?,
    val roleName: String?,
    val sex: Long?,
    val signature: String?,
    val token: String?,
    val userId: Long?
)
