/*
 * Holds the app configuration, which getUpdate loads from api.config into the configuration
 * LiveData for observers.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.Configuration
import tv.amm.app.network.api
import tv.amm.app.network.fetchObjWithLD

class SettingViewModel(scope: CoroutineScope) : MyViewModel(scope) {

    val configuration = MutableLiveData<Configuration>()

    fun getUpdate() {
        fetchObjWithLD(configuration) { api.config() }
    }

}
