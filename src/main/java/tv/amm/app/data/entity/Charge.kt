/*
 * Pairs a product_id with an order_sn; neither may be null.
 */
package tv.amm.app.data.entity

data class Charge(val product_id: String, val order_sn: String)
