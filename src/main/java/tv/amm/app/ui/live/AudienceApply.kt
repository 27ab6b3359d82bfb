/*
 * Suspending helper that initialises the live SDK, passing true.
 */
package tv.amm.app.ui.live

import tv.amm.app.MyApplication

internal suspend fun audienceApply() {
    MyApplication.initLiveSdk(true)
}
