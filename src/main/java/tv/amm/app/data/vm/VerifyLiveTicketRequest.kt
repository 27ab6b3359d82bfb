/*
 * Asks the shared api to verify the ticket for a liveId given as text.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

class VerifyLiveTicketRequest(private val liveId: String) {
    suspend operator fun invoke() = api.getVerifyLiveTicket(liveId)
}
