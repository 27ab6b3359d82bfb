/*
 * Passes dynamicId to api.getDynamicDetail and returns its ObjectRs<Dynamic> exactly as received.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.Dynamic
import tv.amm.app.network.api

suspend fun getDynamicDetail(dynamicId: String): ObjectRs<Dynamic> {
    return api.getDynamicDetail(dynamicId)
}
