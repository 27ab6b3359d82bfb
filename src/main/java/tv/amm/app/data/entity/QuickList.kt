/*
 * Holds one selectable entry; only isSelected can change after construction, and it is
 * Serializable.
 */
package tv.amm.app.data.entity

import java.io.Serializable

data class QuickList(
    val id: String,
    val sorts: String,
    val words: String,
    var isSelected: Boolean
):Serializable
