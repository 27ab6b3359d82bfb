/*
 * Suspending pass-through that forwards dynamicId to api.getNextVideo and returns its result.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun getNextVideo(dynamicId: String) = api.getNextVideo(dynamicId = dynamicId)
