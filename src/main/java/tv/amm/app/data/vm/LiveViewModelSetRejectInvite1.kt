/*
 * Suspending call that passes liveId to the API's setRejectInvite and returns its BaseRs.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.getApi

internal suspend fun setRejectInviteRequest(liveId: Long): BaseRs {
    return getApi().setRejectInvite(liveId)
}
