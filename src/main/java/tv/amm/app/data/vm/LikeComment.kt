/*
 * Works like the plain like call, but sends a comment id through the api likeComment call.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun likeComment(commentId: String, moduleName: String) = api.likeComment(commentId, moduleName)
