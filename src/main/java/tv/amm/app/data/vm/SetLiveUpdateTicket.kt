/*
 * Suspends on the api call that updates a live id's ticket price.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.BaseRs
import tv.amm.app.network.api

suspend fun setLiveUpdateTicket(liveId: Long, ticketPrice: Int): BaseRs {
    return api.setLiveUpdateTicket(liveId, ticketPrice)
}
