/*
 * Holds a Tv record whose fields are all nullable, so any may be absent.
 */
package tv.amm.app.data.entity

data class Tv(
    val addTime: Long?,
    val address: String?,
    val id: Long?,
    val isDel: Long?,
    val sorts: Long?,
    val subtitle: String?,
    val title: String?,
)
