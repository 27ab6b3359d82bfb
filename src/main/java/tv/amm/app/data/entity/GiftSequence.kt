/*
 * Pairs an account string with a gift id in an immutable value.
 */
package tv.amm.app.data.entity

data class GiftSequence(
    val account: String,
    val giftId: Long
)
