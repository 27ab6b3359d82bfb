/*
 * Holds an Int tag and icon, a description, a read flag defaulting to false and an optional unread
 * count.
 */
package tv.amm.app.data.entity

data class MeListBean(
    val tag: Int,
    var icon: Int,
    var desc: String,
    var isRead: Boolean = false,
    var unReadCount: String? = null
)
