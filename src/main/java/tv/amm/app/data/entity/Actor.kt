/*
 * Holds one actor's data, linked to a target through targetId, along with the role name, picture
 * and sort order.
 */
package tv.amm.app.data.entity

data class Actor(
    val addTime: Long,
    val description: String,
    val id: Long,
    val moduleName: String,
    val pic: String,
    val position: Long,
    val realName: String,
    val roleName: String,
    val sorts: Long,
    val state: Long,
    val targetId: Long
)
