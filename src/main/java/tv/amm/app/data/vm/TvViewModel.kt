/*
 * Exposes TV data as four LiveData fields, each filled by its own loader method. Every loader
 * hands its field and a request lambda on the shared api to a fetch helper, using the coroutine
 * scope given to the base class. The loaders share no state, so they can be called in any order.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import com.aliyun.vodplayerview.data.PlayAds
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.Tv
import tv.amm.app.data.entity.TvSubject
import tv.amm.app.data.entity.TvWeek
import tv.amm.app.network.api
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchObjWithLD

class TvViewModel(scope: CoroutineScope) : MyViewModel(scope) {
    val tv: MutableLiveData<Tv> = MutableLiveData()

    fun getTv(id: Long) {
        fetchObjWithLD(tv) { api.getTv(id) }
    }

    val week: MutableLiveData<ArrayList<TvWeek>> = MutableLiveData()
    fun getWeek() {
        fetchArrayLD(week) { api.getTvDate() }
    }

    val subjects: MutableLiveData<ArrayList<TvSubject>> = MutableLiveData()
    /**
     * Both arguments go to the request unchanged, and every call targets the one subjects field
     * whatever date or channel is asked for.
     */
    fun getSubjects(itemDate: Long, tvId: Long) {
        fetchArrayLD(subjects) { api.getTvSubjects(itemDate, tvId) }
    }

    val videoConfig: MutableLiveData<PlayAds> = MutableLiveData()
    /**
     * Unlike the other loaders, this one takes a String id.
     */
    fun getConfig(videoId: String) {
        fetchObjWithLD(videoConfig) { api.getVideoConfig(videoId) }
    }
}
