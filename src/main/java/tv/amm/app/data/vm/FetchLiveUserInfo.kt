/*
 * Fetches a User for an account, sending the model's liveId converted to a string.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.User
import tv.amm.app.network.api

internal suspend fun fetchLiveUserInfo(account: String, model: LiveViewModel): ObjectRs<User> {
    return api.getLiveUserInfo(account, model.liveId.toString())
}
