/*
 * Forwards commentId and moduleName to api.unLikeComment, returning its result as is.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun VideoViewModel.unLikeComment(commentId: String, moduleName: String) =
    api.unLikeComment(commentId, moduleName)
