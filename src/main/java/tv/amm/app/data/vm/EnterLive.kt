/*
 * Passes the live id and password to api.enterLive and returns its RoomInfo response.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.RoomInfo
import tv.amm.app.network.api

internal suspend fun enterLive(liveId: Long, password: String): ObjectRs<RoomInfo> =
    api.enterLive(liveId, password)
