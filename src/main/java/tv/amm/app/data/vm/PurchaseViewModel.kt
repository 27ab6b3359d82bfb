/*
 * Holds purchase state: charge details, the payment option list and the user profile are each
 * fetched from the API into their own public LiveData, while verify only records a signature and
 * origin locally.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.Charge
import tv.amm.app.data.entity.Pay
import tv.amm.app.data.entity.User
import tv.amm.app.data.entity.VerifyCharge
import tv.amm.app.network.api
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchObjWithLD

class PurchaseViewModel(scope: CoroutineScope) : MyViewModel(scope) {
    private val charge = MutableLiveData<String>()

    private val verify = MutableLiveData<VerifyCharge>()

    val payInfo = MutableLiveData<ArrayList<Pay>>()

    val userInfo = MutableLiveData<User>()

    val chargeLiveData = MutableLiveData<Charge>()

    fun getCharge(id: String) {
        fetchObjWithLD(chargeLiveData) {
            api.charge(id)
        }
    }

    fun verify(signature: String, origin: String) {
        // No request is made here; the pair goes into a private LiveData that nothing in this
        // class exposes.
        verify.value = VerifyCharge(signature, origin)

    }

    fun getPayInfo() {
        fetchArrayLD(payInfo) {
            api.payList()
        }
    }

    fun getUserInfo() {
        fetchObjWithLD(userInfo) {
            api.getUserInfo()
        }
    }


}
