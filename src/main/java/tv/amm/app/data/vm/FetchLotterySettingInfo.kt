/*
 * Fetches the lottery setting for a live id, passing the string through unchanged.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.LotterySettingBean
import tv.amm.app.network.api

internal suspend fun fetchLotterySettingInfo(liveId: String): ObjectRs<LotterySettingBean> {
    return api.getLotterySetting(liveId)
}
