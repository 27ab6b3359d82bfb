/*
 * Calls liveManager with the account, the op flag, and the view model's liveId as text, which is
 * read anew on each call.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

class ManageRequest(
    private val account: String,
    private val op: Boolean,
    private val viewModel: LiveViewModel
) {
    suspend operator fun invoke() = api.liveManager(account, op, viewModel.liveId.toString())
}
