/*
 * Sets the pay ticket for a live; toInt throws NumberFormatException when liveId is not numeric.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

class PlayLiveTicketRequest(private val liveId: String) {
    suspend operator fun invoke() = api.setLivePayTicket(liveId.toInt())
}
