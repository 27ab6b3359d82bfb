/*
 * Suspending wrapper that forwards all seven start-live fields to the API's startLive call and
 * returns its RoomInfo response.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.RoomInfo
import tv.amm.app.network.getApi

internal suspend fun startLiveRequest(
    cover: String,
    title: String,
    password: String,
    type: String,
    ticketPrice: Int,
    topicId: String,
    programId: Int
): ObjectRs<RoomInfo> {
    // Arguments are passed by position, so their order must match the API method's parameters.
    return getApi().startLive(cover, title, password, type, ticketPrice, topicId, programId)
}
