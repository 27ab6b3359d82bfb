/*
 * Converts the integer score to a string before passing it to api.postScore.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun VideoViewModel.postScore(score: Int, moduleName: String, objectId: String) =
    api.postScore(score.toString(), moduleName, objectId)
