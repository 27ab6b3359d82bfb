/*
 * Suspends while the shared api client fetches snapshots for one video id.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun getSnapShots(videoId: String) = api.snapShots(videoId)
