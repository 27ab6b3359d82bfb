/*
 * Requests the streams for a video and exposes them through one LiveData that callers obtain via
 * getThemeList.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.Stream
import tv.amm.app.network.api
import tv.amm.app.network.fetchArrayLD

class ProjectionModel(scope: CoroutineScope) : MyViewModel(scope) {
    private val themeList = MutableLiveData<ArrayList<Stream>>()

    fun getThemeList(): MutableLiveData<ArrayList<Stream>> {
        return themeList
    }

    fun getStream(videoId: String) {
        // The helper is given the target LiveData directly rather than a result callback.
        fetchArrayLD(themeList) {
            api.getStream(videoId)
        }
    }

}
