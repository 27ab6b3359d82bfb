/*
 * Suspends on the api's disconnect call for the live id.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.api

suspend fun setDisconnect(liveId: Long): BaseRs {
    return api.setDisconnect(liveId)
}
