/*
 * Suspending wrapper that passes diamond, liveId and personNum to the API's startLottery call and
 * returns its ServerMsg result.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.ServerMsg
import tv.amm.app.network.getApi

internal suspend fun startLotteryRequest(
    diamond: Int,
    liveId: String,
    personNum: Int
): ObjectRs<ServerMsg> {
    return getApi().startLottery(diamond, liveId, personNum)
}
