/*
 * Holds a nullable dismiss flag; omitting it yields false, not null.
 */
package tv.amm.app.data.event

data class SmallGiftDismissEvent(val giftIsDismiss: Boolean? = false)
