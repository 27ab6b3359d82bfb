package tv.amm.app.data.entity

/**
 * 粉丝
 */
data class Fans(
        val head: String,
        val name: String,
        val sign: String,
        val fans: Int
)
