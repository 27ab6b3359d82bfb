/*
 * Hands dynamicId to api.deleteDynamic and returns the BaseRs without inspecting it.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.api

suspend fun deleteDynamic(dynamicId: String): BaseRs {
    return api.deleteDynamic(dynamicId)
}
