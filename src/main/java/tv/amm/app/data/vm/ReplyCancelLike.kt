/*
 * Calls api.unLikeReply for a reply, passing objectType as its moduleName parameter.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun replyCancelLike(replyId: String, objectType: String) =
    api.unLikeReply(replyId = replyId, moduleName = objectType)
