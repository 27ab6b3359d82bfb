/*
 * Forwards replyId and moduleName to api.unLikeReply and returns its result.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun VideoViewModel.unLikeReply(replyId: String, moduleName: String) =
    api.unLikeReply(replyId, moduleName)
