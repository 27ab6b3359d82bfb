/*
 * Wraps one history item in a single-element list for api.saveHistory, and is not a VideoViewModel
 * extension.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.entity.ItemHistory
import tv.amm.app.network.api

suspend fun uploadRecord(item: ItemHistory) =
    api.saveHistory(arrayListOf(item))
