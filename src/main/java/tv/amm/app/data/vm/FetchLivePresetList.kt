/*
 * Fetches the api tip list for a code as a QuickList array.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ArrayRs
import tv.amm.app.data.entity.QuickList
import tv.amm.app.network.api

internal suspend fun fetchLivePresetList(code: String): ArrayRs<QuickList> = api.getTipList(code)
