/*
 * Calls liveKick with true and the model's liveId as a string.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.api

internal suspend fun blockUser(account: String, model: LiveViewModel): BaseRs =
    api.liveKick(account, true, model.liveId.toString())
