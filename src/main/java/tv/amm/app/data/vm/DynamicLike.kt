/*
 * Passes objectId and objectType unchanged to api.like and returns its BaseRs.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.api

suspend fun dynamicLike(objectId: String, objectType: String): BaseRs {
   return api.like(objectId, objectType)
}
