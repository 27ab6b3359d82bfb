/*
 * Suspending pass-through that forwards the page index to api.getFollowDynamicList by name.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun getFollowDynamicList(index: Int) = api.getFollowDynamicList(index = index)
