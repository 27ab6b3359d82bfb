/*
 * Forwards objectId, objectType, content and the nullable altAccount, in that order, to
 * api.sendComment and returns its ObjectRs<Comment> unchanged.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.Comment
import tv.amm.app.network.api

suspend fun comment(
    objectId: String,
    objectType: String,
    content: String,
    altAccount: String?,
): ObjectRs<Comment> {
    return api.sendComment(objectId, objectType, content, altAccount)
}
