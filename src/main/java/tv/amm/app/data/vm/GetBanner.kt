/*
 * Suspends on api.banner for the given labelType, returning its ArrayRs<BannerBean> unchanged.
 */
package tv.amm.app.data.vm

import tv.amm.app.data.ArrayRs
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.network.api

suspend fun getBanner(labelType: String): ArrayRs<BannerBean> {
    return api.banner(labelType)
}
