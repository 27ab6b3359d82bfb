/*
 * Fetches the IMUser account data from the api without any parameters.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.IMUser
import tv.amm.app.network.api

internal suspend fun getImAccount(): ObjectRs<IMUser> = api.getImAccount()
