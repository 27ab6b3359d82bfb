/*
 * Forwards moduleName and objectId to api.noCollect in that order, returning its result.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun VideoViewModel.noCollect(moduleName: String, objectId: String) =
    api.noCollect(moduleName, objectId)
