/*
 * Fetches the api quick list, which takes no arguments, as a QuickList array.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ArrayRs
import tv.amm.app.data.entity.QuickList
import tv.amm.app.network.api

internal suspend fun fetchLiveQuickList(): ArrayRs<QuickList> = api.getQuickList()
