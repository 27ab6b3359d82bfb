/*
 * Saves one history item by wrapping it in a single-element list for the API's saveHistory call.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.data.entity.ItemHistory
import tv.amm.app.network.getApi

internal suspend fun uploadRecordRequest(item: ItemHistory): BaseRs {
    return getApi().saveHistory(arrayListOf(item))
}
