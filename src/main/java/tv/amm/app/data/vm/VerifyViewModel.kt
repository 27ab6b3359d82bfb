/*
 * Sends a verification code through the api and publishes the returned token to verifyResult for
 * observers.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.base.MyViewModel
import tv.amm.app.network.api
import tv.amm.app.network.fetchObj

class VerifyViewModel(scope: CoroutineScope) : MyViewModel(scope) {
    val verifyResult = MutableLiveData<String>()
    fun verify(areaCode: String?, captcha: String, mobile: String, type: Int) {
        fetchObj({ api.verifyCode(areaCode, captcha, mobile, type) }) {
            val token = it?.token
            // A null response, a null token or a blank token leaves verifyResult unchanged, so
            // observers never receive an empty value.
            if (token != null && token.isNotBlank()) {
                verifyResult.value = token
            }
        }
    }
}
