/*
 * Fetches the api pay list as an array of Pay entries.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ArrayRs
import tv.amm.app.data.entity.Pay
import tv.amm.app.network.api

internal suspend fun fetchPayInfo(): ArrayRs<Pay> = api.payList()
