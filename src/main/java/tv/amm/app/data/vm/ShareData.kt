package tv.amm.app.data.vm

import tv.amm.app.network.api

/**
 * objectId and userIds may be null and are forwarded as null.
 */
suspend fun shareData(moduleName: String, objectId: Long?, userIds: String?) =
    api.evaluateLiveShare(moduleName = moduleName, objectId = objectId, userIds = userIds)
