/*
 * Suspends on api.unLikeComment with commentId and objectType, returning its BaseRs as received.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.api

suspend fun commentCancelLike(commentId: String, objectType: String): BaseRs {
    return api.unLikeComment(commentId, objectType)
}
