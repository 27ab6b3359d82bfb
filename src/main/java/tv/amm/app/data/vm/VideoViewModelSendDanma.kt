/*
 * Forwards to api.sendBarrage under another name, keeping the arguments and their order.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun VideoViewModel.sendDanma(dataId: Long, moduleName: String, pointTime: Long, content: String) =
    api.sendBarrage(dataId, moduleName, pointTime, content)
