/*
 * Calls getCancelApply for a live id and returns its RoomInfo result.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.RoomInfo
import tv.amm.app.network.api

internal suspend fun cancelApply(liveId: Long): ObjectRs<RoomInfo> =
    api.getCancelApply(liveId)
