/*
 * Requests start-page banners: advertisement() gives fetchArrayLD this model, the advs LiveData,
 * and a block that calls api.liveAdv for start_page.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.network.api
import tv.amm.app.network.fetchArrayLD

class LaunchModel(scope: CoroutineScope) : MyViewModel(scope) {

    /**
     * Observers read the fetched banner list from here.
     */
    val advs = MutableLiveData<ArrayList<BannerBean>>()

    fun advertisement() {
        fetchArrayLD(this, advs) {
            api.liveAdv("", "start_page")
        }
    }
}
