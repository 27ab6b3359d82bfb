/*
 * Asks the shared api for the push-success result for a numeric liveId.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

class PushSuccessRequest(private val liveId: Long) {
    suspend operator fun invoke() = api.getPushSuccess(liveId)
}
