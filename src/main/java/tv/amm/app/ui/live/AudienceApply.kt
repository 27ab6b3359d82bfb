package tv.amm.app.ui.live

import tv.amm.app.MyApplication

/**
 * Private to this file. Its one step starts the live SDK with true.
 */
private suspend fun audienceApply() {
    MyApplication.initLiveSdk(true)
}
