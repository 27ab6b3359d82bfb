/*
 * Passes moduleName and the Long objectId to api.setDisLike, returning its result.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun VideoViewModel.setDisLike(moduleName: String, objectId: Long) =
    api.setDisLike(moduleName, objectId)
