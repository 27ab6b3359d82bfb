/*
 * Suspends while the shared api client fetches the pay list; it takes no arguments.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun getPayInfo() = api.payList()
