/*
 * Suspending wrapper that passes moduleName to api.getTag and returns the tag result.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun getTheme(moduleName: String) = api.getTag(moduleName)
