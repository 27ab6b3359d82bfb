/*
 * Holds two non-nullable Int counts together as one immutable value.
 */
package tv.amm.app.data.entity

data class StatusNumBean(
    val awaitNum: Int,
    val startedNum: Int
)
