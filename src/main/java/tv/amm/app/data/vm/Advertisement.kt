/*
 * Fetches the BannerBean list from api.liveAdv for a live id, always using "live_room".
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ArrayRs
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.network.api

internal suspend fun advertisement(liveId: String): ArrayRs<BannerBean> =
    api.liveAdv(liveId, "live_room")
