/*
 * Calls readGiftsNews for one gift group id through the shared api.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

class ReadGiftsNewsRequest(private val giftGroupId: String) {
    suspend operator fun invoke() = api.readGiftsNews(giftGroupId)
}
