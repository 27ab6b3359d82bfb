/*
 * Holds a TvSubject record with nullable fields and a mutable focus flag that defaults to false.
 */
package tv.amm.app.data.entity

/**
 * focus is a constructor property, so changing it also changes equals and hashCode results.
 */
data class TvSubject(
    val addTime: Long?,
    val address: String?,
    val endTime: Long?,
    val id: Long?,
    val isDel: Long?,
    val isLive: Boolean?,
    val itemDate: Long?,
    val sorts: Long?,
    val startTime: Long?,
    val title: String?,
    val videoId: String?,
    val statusName: String?,
    val tvId: Long?,
    var focus: Boolean = false,
)
