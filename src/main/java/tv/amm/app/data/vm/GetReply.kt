/*
 * Passes the comment id, module, direction, index, count and sorts unchanged to the api reply list
 * call.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun getReply(commentId: String, moduleName: String, direction: String, index: Int, count: Int, sorts: String) = api.replyList(commentId, moduleName, direction, index, count, sorts)
