/*
 * Forwards reply fields to api.sendReply by position, so their order must match that signature;
 * altAccount may be null.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun reply(
    commentId: String,
    replyId: Long,
    objectType: String,
    content: String,
    altAccount: String?
) =
    api.sendReply(
        commentId, replyId,
        objectType, content, altAccount
    )
