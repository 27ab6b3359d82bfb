/*
 * Wraps a single required Int, msgLimit, in an immutable data class.
 */
package tv.amm.app.data.entity

data class UserExtend(
    val msgLimit: Int
)
