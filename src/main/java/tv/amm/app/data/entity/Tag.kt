/*
 * Serializable data class describing one tag, with styling, ordering and address fields; flags
 * such as isShow and isFixed are Ints rather than Booleans.
 */
package tv.amm.app.data.entity

import java.io.Serializable
import java.util.ArrayList

data class Tag(
    val addTime: Long,
    val backgroundColor: String?,
    val backgroundColors: ArrayList<String>?,
    val backgroundDirection: Int,
    val categoryId: Int,
    val id: Int,
    val isDefault: Int,
    val isFixed: Int,
    val isShow: Int,
    val isIndex: Int,
    val screenAddress: String?,
    val jumpAddress: String?,
    val labelName: String?,
    val labelType: String?,
    val moduleName: String,
    val name: String,
    val sorts: Int,
    val state: Int
) : Serializable
