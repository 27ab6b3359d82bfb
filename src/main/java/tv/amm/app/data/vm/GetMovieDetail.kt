/*
 * Suspends while the shared api client's getVideoDetail call fetches detail for one movie id.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun getMovieDetail(movieId: String) = api.getVideoDetail(movieId)
