package tv.amm.app.data.vm

import tv.amm.app.network.api

/**
 * The call is positional, so order must match api.replyList, including both null slots.
 */
suspend fun replyList(
    commentId: String,
    objectType: String,
    index: Int,
    sortsFirstField: String?,
    sortsFirstValue: String?
) =
    // page size of 10; the unused filter arguments are passed as null
    api.replyList(
        commentId, objectType, null,
        index, 10, null, sortsFirstField, sortsFirstValue
    )
