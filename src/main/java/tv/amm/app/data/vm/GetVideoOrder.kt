/*
 * Suspends while the shared api client fetches the video order for the given index.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun getVideoOrder(index: Int) = api.getVideoOrder(index)
