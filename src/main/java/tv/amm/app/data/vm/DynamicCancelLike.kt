/*
 * Passes objectId and objectType unchanged to api.unLike and returns its BaseRs.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.api

suspend fun dynamicCancelLike(objectId: String, objectType: String): BaseRs {
   return api.unLike(objectId, objectType)
}
