/*
 * Suspending wrapper that sends ticketPrice to the API's setTicketDiamond call and returns its
 * ServerMsg response.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.ServerMsg
import tv.amm.app.network.getApi

internal suspend fun setTicketDiamondRequest(ticketPrice: Int): ObjectRs<ServerMsg> {
    return getApi().setTicketDiamond(ticketPrice)
}
