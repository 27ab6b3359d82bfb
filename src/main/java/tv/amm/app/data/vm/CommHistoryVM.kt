/*
 * Pages through comment history (type 0) or like history (other types) from the api, appending
 * each page to an observable list and publishing a LoadState; it can also delete entries. index is
 * the shared offset for the next request, and state keeps repeated non-refresh calls from
 * overlapping or running past the end.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.CommentHistory
import tv.amm.app.network.api
import tv.amm.app.network.fetchBase
import tv.amm.app.widget.LoadState

class CommHistoryVM(scope: CoroutineScope) : MyViewModel(scope) {

	private val _liveList = MutableLiveData<ArrayList<CommentHistory>>()
	val list: LiveData<ArrayList<CommentHistory>>
		get() = _liveList

	val state = MutableLiveData<LoadState>()

	var index = 0

	fun getHistory(type: Int, refresh: Boolean? = null) {

		scope.launch {
			if (refresh == true) {
				// A refresh restarts from offset 0 and clears the held list below, even while
				// Loading or End.
				index = 0
			} else if (state.value == LoadState.Loading || state.value == LoadState.End) {
				return@launch
			}

			list.value?.let {
				// Loading is shown only once at least 10 items are held.
				if (it.size >= 10) state.value = LoadState.Loading
			}

			val deferred = if (type == 0) async { api.getCommHistory(index) }
			else async { api.getLikeHistory(index) }

			val rs = deferred.await()
			val data = rs?.data

			val last = list.value ?: ArrayList()
			if (refresh == true) last.clear()

			data?.let {
				last.addAll(it)
				// The offset advances by items received, e.g. 10 then 20.
				index += it.size
			}

			_liveList.value = last

			state.value = LoadState.Success

			// End is set only when 10 or more items are held and this page had fewer than 10, e.g.
			// 15 held after a page of 5.
			if (last.size == 0 || last.size < 10) {
				state.value = LoadState.Success
			} else if (data != null && data.size < 10) {
				state.value = LoadState.End
			}

		}
	}

	fun clearHistory(type: Int, ids: String? = null) {
		// Brackets are stripped, e.g. "[1,2]" becomes "1,2"; when ids is null, true is passed as
		// the second argument.
		val data = ids?.replace("[", "")?.replace("]", "")
		if (type == 0) fetchBase { api.deleteComm(data, ids == null) }
		else fetchBase { api.deleteLike(data, ids == null) }
	}
}
