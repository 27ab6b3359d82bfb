/*
 * Holds a TvWeek entry with required fields; only focus is mutable and defaults to false.
 */
package tv.amm.app.data.entity

data class TvWeek(
    val format: String,
    val itemDate: Long,
    val name: String,
    var focus: Boolean = false,
)
