package tv.amm.app.data.vm

import tv.amm.app.data.ArrayRs
import tv.amm.app.data.entity.Comment
import tv.amm.app.network.api

/**
 * Callers cannot change the page size; they choose only the index and sort key/value pair.
 */
suspend fun commentList(
    objectId: String?,
    objectType: String,
    index: Int,
    sortsCommentKey: String?,
    sortsCommentValue: String?,
): ArrayRs<Comment> {
    // Page size is fixed at 20; the unused filters are passed as null.
    return api.commentList(
        objectId,
        objectType,
        null,
        index,
        20,
        null,
        sortsCommentKey,
        sortsCommentValue
    )
}
