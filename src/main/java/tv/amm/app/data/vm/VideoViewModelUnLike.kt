/*
 * Forwards objectId, then moduleName, to api.unLike and returns its result unchanged.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun VideoViewModel.unLike(objectId: String, moduleName: String) =
    api.unLike(objectId, moduleName)
