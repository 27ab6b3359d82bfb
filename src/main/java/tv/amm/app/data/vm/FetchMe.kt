/*
 * Fetches a User from the api user-info call, which takes no arguments.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.User
import tv.amm.app.network.api

internal suspend fun fetchMe(): ObjectRs<User> = api.getUserInfo()
