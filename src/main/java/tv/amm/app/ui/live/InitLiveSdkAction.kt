/*
 * Invokable object that calls MyApplication.initLiveSdk with true when awaited.
 */
package tv.amm.app.ui.live

import tv.amm.app.MyApplication

class InitLiveSdkAction {

    suspend operator fun invoke() {
        MyApplication.initLiveSdk(true)
    }
}
