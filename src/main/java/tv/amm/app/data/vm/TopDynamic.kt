package tv.amm.app.data.vm

import tv.amm.app.network.api

/**
 * 置顶动态
 */
suspend fun topDynamic(dynamicId: String, top:Boolean) = api.topDynamic(dynamicId, top)
