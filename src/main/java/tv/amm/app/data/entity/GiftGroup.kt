/*
 * Immutable data holder for one gift group; giftList and both names may be null.
 */
package tv.amm.app.data.entity

import java.util.ArrayList

data class GiftGroup(
    val id: String,
    val moduleName: String? = null,
    val groupName: String? = null,
    val isShow: Int,
    val sorts: Int,
    val isNewGift: Int,
    val giftList: ArrayList<Gift>? = null
)
