/*
 * Calls api.likeReply for a reply, passing objectType as its moduleName parameter.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun replyLike(replyId: String, objectType: String) =
    api.likeReply(replyId = replyId, moduleName = objectType)
