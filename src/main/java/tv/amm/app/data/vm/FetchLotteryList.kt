/*
 * Fetches lottery data for bnsId as a single IM object result.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.IM
import tv.amm.app.network.api

internal suspend fun fetchLotteryList(bnsId: String): ObjectRs<IM> = api.getLotteryList(bnsId)
