/*
 * Suspends on the shared api call that saves lottery settings for a live id and returns its
 * response.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.api

suspend fun saveLotterySettingRequest(
    diamond: Int,
    liveId: String,
    personNum: Int,
): BaseRs {
    return api.saveLotterySetting(diamond, liveId, personNum)
}
