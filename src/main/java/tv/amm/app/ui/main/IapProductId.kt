package tv.amm.app.ui.main

/**
 * The order and token of a Google Play purchase, read from the purchase's JSON.
 */
data class IapProductId(
    val orderId: String?,
    val purchaseToken: String?
)
