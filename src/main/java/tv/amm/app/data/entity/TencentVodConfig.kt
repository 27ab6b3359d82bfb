/*
 * Holds one mutable subAppId Int, which can change after construction.
 */
package tv.amm.app.data.entity

data class TencentVodConfig(
    var subAppId: Int
)
