/*
 * Fetches the gift group list from the api without any parameters.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ArrayRs
import tv.amm.app.data.entity.GiftGroup
import tv.amm.app.network.api

internal suspend fun getGifts(): ArrayRs<GiftGroup> = api.getGiftGroup()
