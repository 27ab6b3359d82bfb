/*
 * Suspends while the shared api client fetches user info for an account.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun getUserInfo(account: String) = api.getUserInfo(account)
