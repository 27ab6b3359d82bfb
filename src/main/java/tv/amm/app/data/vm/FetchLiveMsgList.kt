/*
 * Suspends on the shared api client's live message list call, passing all three arguments through
 * unchanged.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ArrayRs
import tv.amm.app.data.entity.IM
import tv.amm.app.network.api

internal suspend fun fetchLiveMsgList(liveId: Long, diffNum: String, count: Int): ArrayRs<IM> {
    return api.getLiveMsgList(liveId, diffNum, count)
}
