/*
 * Suspends on the api's anchor invite call for an account and live id.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.api

suspend fun setAnchorInvite(account: String, liveId: Long): BaseRs {
    return api.setAnchorInvite(account, liveId)
}
