package tv.amm.app.data.entity

/**
 * 联麦管理
 */
data class LianmaiManag(
    val name: String,
    val type: Int
)
