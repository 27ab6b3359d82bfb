/*
 * Suspending wrapper that forwards objectId and moduleName to the API's unLike call and returns
 * its BaseRs.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.getApi

internal suspend fun unLikeRequest(objectId: String, moduleName: String): BaseRs {
    return getApi().unLike(objectId, moduleName)
}
