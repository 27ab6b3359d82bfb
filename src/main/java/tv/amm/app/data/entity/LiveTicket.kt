/*
 * Immutable pair of a pay flag and an integer ticketDiamond; equality compares both.
 */
package tv.amm.app.data.entity

data class LiveTicket(
    val pay: Boolean,
    val ticketDiamond: Int
)
