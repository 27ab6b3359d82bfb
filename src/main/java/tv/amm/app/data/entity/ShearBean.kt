/*
 * Holds a single non-null Long count, sharePerNum.
 */
package tv.amm.app.data.entity

data class ShearBean(
    val sharePerNum: Long
)
