/*
 * Fetches news labels and pages of news for one label, and publishes each returned list into
 * LiveData that views observe.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.News
import tv.amm.app.data.entity.NewsLabel
import tv.amm.app.network.api
import tv.amm.app.network.fetchArray

class NewsViewModel(scope: CoroutineScope) : MyViewModel(scope) {
    var newsLabelList = MutableLiveData<ArrayList<NewsLabel>>()

    fun getNewsLabelList() {
        fetchArray({
            api.getNewsLabelList()
        }, {
            newsLabelList.value = it
        })
    }

    var newsList = MutableLiveData<ArrayList<News>>()
    fun getNewsListFromId(id: String, page: Int) {
        fetchArray({
            api.getNewsListFromId(id, page)
        }, {
            // Each page replaces the previous list instead of being appended, so observers see
            // only the most recently loaded page.
            newsList.value = it
        })
    }
}
