/*
 * Suspends on the api call that accepts an invite for a live id, returning RTCBean data.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.RTCBean
import tv.amm.app.network.api

suspend fun setAcceptInvite(liveId: Long): ObjectRs<RTCBean> {
    return api.setAcceptInvite(liveId)
}
