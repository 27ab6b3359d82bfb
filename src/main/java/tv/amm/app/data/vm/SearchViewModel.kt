/*
 * Holds the search screen's state as LiveData fields and fills them from network requests, with
 * each method passing an api call and this view model to one of the fetch helpers. Most methods
 * give fetchArrayLD the field that the result should land in. getTag and the follow methods use
 * callbacks that pick or set the field themselves. search and searchUser log a Firebase SEARCH
 * event with the term before they request.
 */
package tv.amm.app.data.vm

import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope

import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.SearchKeyWords
import tv.amm.app.data.entity.SearchResult
import tv.amm.app.data.entity.Tag
import tv.amm.app.data.entity.User
import tv.amm.app.network.api
import tv.amm.app.network.fetchArray
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchBase
import tv.amm.app.util.MyToast

class SearchViewModel(scope: CoroutineScope) : MyViewModel(scope) {

    val history = MutableLiveData<Any>()

    val tag = MutableLiveData<ArrayList<Tag>>()
    val tagKey = MutableLiveData<ArrayList<Tag>>()
    val tab = MutableLiveData<Any>()
    val tagResult = MutableLiveData<Any>()

    val keyWords = MutableLiveData<ArrayList<SearchKeyWords>>()
    val highLightKeys = MutableLiveData<ArrayList<String>>()
    val key = MutableLiveData<String>()
    val keyNotify = MutableLiveData<String>()
    val searchResult = MutableLiveData<ArrayList<SearchResult>>()
    val followState = MutableLiveData<Int>()
    val users = MutableLiveData<ArrayList<User>>()

    // Tags for the "search" module go to tagKey, all others to tag
    fun getTag(module: String? = "search") {
        // Only the exact string "search" goes to tagKey, so passing null also fills tag.
        fetchArray(this,
                { api.getSearchTag(module) },
                { if (module == "search") tagKey.value = it else tag.value = it })
    }

    fun getKeyWord(labelType: String) {
        fetchArrayLD(this, keyWords) { api.keyWordInSearch(labelType) }
    }

    fun getHighLightKeys(keyword: String) {
        fetchArrayLD(this, highLightKeys) { api.keyHighLight(keyword) }
    }

    fun search(keyword: String, index: Int, moduleName: String?) {
        FirebaseAnalytics.getInstance(MyApplication.context).logEvent(FirebaseAnalytics.Event.SEARCH, Bundle().apply {
            putString(FirebaseAnalytics.Param.SEARCH_TERM, keyword)
        })

        // The analytics event is logged before this request is made, so it is recorded whatever
        // the request returns.
        fetchArrayLD(this, searchResult) { api.search(keyword, index, moduleName) }
    }

    fun searchUser(key: String) {
        FirebaseAnalytics.getInstance(MyApplication.context).logEvent(FirebaseAnalytics.Event.SEARCH, Bundle().apply {
            putString(FirebaseAnalytics.Param.SEARCH_TERM, key)
        })

        fetchArrayLD(this, users) { api.searchUser(key) }
    }

    fun follow(account: String) {
        fetchBase(this, { api.follow(account) }) {
            MyToast.show(MyApplication.context.getString(R.string.follow_success))
            it?.code
            // follow and noFollow both set followState to 1, so observers cannot tell from this
            // value which of the two calls finished.
            this.followState.value = 1
        }
    }

    fun noFollow(account: String) {
        fetchBase(this, { api.noFollow(account) }) {
            MyToast.show(MyApplication.context.getString(R.string.no_follow_success))
            it?.code
            // The same value as in follow; the toast text is the only difference an observer sees.
            this.followState.value = 1
        }
    }
}
