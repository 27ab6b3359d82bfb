/*
 * Passes all four arguments unchanged to api.reply and returns whatever it yields.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun VideoViewModel.reply(commentId: String, replyId: String, moduleName: String, content: String) =
    api.reply(commentId, replyId, moduleName, content)
