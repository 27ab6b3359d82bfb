/*
 * Sends the watch duration for bnsId and bnsType through the api.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.api

internal suspend fun addWatchDuration(
    bnsId: Int,
    bnsType: String,
    duration: Int
): BaseRs = api.addWatchDuration(bnsId, bnsType, duration)
