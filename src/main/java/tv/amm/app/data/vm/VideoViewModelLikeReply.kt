/*
 * Forwards replyId and moduleName to api.likeReply unchanged, returning its result.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun VideoViewModel.likeReply(replyId: String, moduleName: String) =
    api.likeReply(replyId, moduleName)
