package tv.amm.app.data.vm

import tv.amm.app.network.api

/**
 * objectId may be null and is forwarded as null.
 */
suspend fun shareData(moduleName: String, objectId: Long?, userIds: String) =
    api.evaluateLiveShare(moduleName = moduleName, objectId = objectId, userIds = userIds)
