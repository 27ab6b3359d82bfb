/*
 * Sends a live heartbeat, reading the view model's liveId anew on each call.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

class LiveHeartRequest(private val viewModel: LiveViewModel) {
    suspend operator fun invoke() = api.liveHeart(viewModel.liveId)
}
