/*
 * Suspends on api.likeComment with commentId and objectType, returning its BaseRs as received.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.api

suspend fun commentLike(commentId: String, objectType: String): BaseRs {
    return api.likeComment(commentId, objectType)
}
