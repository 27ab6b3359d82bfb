/*
 * Fetches binding info and binds or unbinds external platforms through the api, exposing results
 * as LiveData. getInfo fills bindData, while binding and unbinding both post their response to
 * optResult, so observers cannot tell which operation produced it.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.BaseRs
import tv.amm.app.data.entity.BindInfo
import tv.amm.app.network.api
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchObjRetCode
import tv.amm.app.network.fetchObjWithLD
import tv.amm.app.util.MyToast

class SecurityInfoViewModel(scope: CoroutineScope) : MyViewModel(scope) {

    val bindData = MutableLiveData<BindInfo>()
    val optResult = MutableLiveData<BaseRs>()

    fun getInfo() {
        fetchObjWithLD(bindData) {
            api.bindInfo()
        }
    }

    fun bindPlatForm(url: String, code: String) {
        // A url of x requests connect/x; retCode -1 shows a toast and leaves optResult untouched.
        fetchObjRetCode({ api.bindPlatform("connect/${url}", code) }) { retCode, _, rs ->
            // -1: the platform is already bound
            if (retCode == -1) {
                MyToast.show(MyApplication.context.getString(R.string.bind_already_exists))
                return@fetchObjRetCode
            }
            optResult.value = rs
        }
    }

    fun unbindPlatForm(url: String) {
        // A url of x requests connect/cancel/x.
        fetchBase({ api.unbindPlatform("connect/cancel/${url}") }) {
            optResult.value = it
        }
    }
}
