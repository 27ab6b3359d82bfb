/*
 * Code and label pair whose isClick flag is the only mutable field.
 */
package tv.amm.app.data.entity

data class GroupCode(
    val code: String,
    val label: String,
    val selectDefault: Boolean,
    var isClick: Boolean = false
)
