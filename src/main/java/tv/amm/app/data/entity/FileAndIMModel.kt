/*
 * Pairs an IM value with a gift ID that may be null.
 */
package tv.amm.app.data.entity

data class FileAndIMModel(
        val giftId: Long?,
        val im: IM
)
