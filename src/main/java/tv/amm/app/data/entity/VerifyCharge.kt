/*
 * Pairs two required strings, signature and signatureData, in an immutable data class.
 */
package tv.amm.app.data.entity

data class VerifyCharge(
    val signature: String,
    val signatureData: String
)
