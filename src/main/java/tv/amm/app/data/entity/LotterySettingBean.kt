package tv.amm.app.data.entity

import java.io.Serializable

/**
 * A live room's saved lottery: how many viewers win and how many diamonds each gets.
 */
data class LotterySettingBean(
    val liveId: String?,
    val diamond: Int,
    val personNum: Int
) : Serializable
