/*
 * Holds one goods entry tied to a livdId; every field defaults to null.
 */
package tv.amm.app.data.entity

data class Shopping(
        val livdId: Long? = null,
        val goodsCover: String? = null,
        val goodsName: String? = null,
        val goodsPrice: String? = null,
        val goodsUrl: String? = null
)
