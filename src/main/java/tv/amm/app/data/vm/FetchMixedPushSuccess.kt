/*
 * Fetches a RoomInfo from the mixed-push success call, passing liveId and userId unchanged.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.RoomInfo
import tv.amm.app.network.api

internal suspend fun fetchMixedPushSuccess(liveId: Long, userId: String): ObjectRs<RoomInfo> {
    return api.getMixedPushSuccess(liveId, userId)
}
