/*
 * Calls liveKick with false and the model's liveId as a string.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.api

internal suspend fun unblockUser(account: String, model: LiveViewModel): BaseRs =
    api.liveKick(account, false, model.liveId.toString())
