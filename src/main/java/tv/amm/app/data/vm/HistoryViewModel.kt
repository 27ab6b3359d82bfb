/*
 * Loads a module's play history one page at a time from api.getHistory and gathers it into one
 * list LiveData, with state telling whether more pages may follow. A refresh resets the offset and
 * clears the list. Any other call is skipped while loading or after the end. clearHistory either
 * clears everything or deletes the given ids, and it reports the result through deleteState.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.base.MyViewModel
import tv.amm.app.database.entity.PlayHistory
import tv.amm.app.network.api
import tv.amm.app.network.fetchArray
import tv.amm.app.network.fetchBase
import tv.amm.app.widget.LoadState

class HistoryViewModel(scope: CoroutineScope): MyViewModel(scope) {
    /**
     * Offset sent with each request; it advances by the number of rows returned.
     */
    var index = 0
    val _liveList = MutableLiveData<ArrayList<PlayHistory>>()
    val list: LiveData<ArrayList<PlayHistory>>  get() = _liveList

    val state = MutableLiveData<LoadState>()
    val deleteState = MutableLiveData<Boolean>()
    /**
     * 获取播放记录
     * refresh == true 刷新
     * refresh == false 加载下一页
     */
    fun getHistory(moduleName: String, refresh: Boolean = false) {
        if (refresh)
            index = 0
        else if (state.value == LoadState.Loading || state.value == LoadState.End)
            return
        // Loading is only set once 10 or more rows are already listed, so the first load does not
        // show it.
        if (list.value != null && list.value!!.size >= 10)
            state.value = LoadState.Loading
        fetchArray(this, { api.getHistory(moduleName,index) }){
            val value = list.value?: ArrayList()
            if (refresh) value.clear()
            if (it!=null) {
                value.addAll(it)
                index += it.size
            }
            _liveList.value = value
            // End is set first, so a null page leaves paging ended. A full page of 10, or an empty
            // list, goes back to Success; a page of 7 keeps End.
            state.value = LoadState.End
            if (it!= null) {
                if (value.size == 0 || it.size == 10)
                    state.value = LoadState.Success
                else state.value = LoadState.End
            }
        }
    }

    /**
     * 删除
     * ids :id,id,id 不传清空播放记录
     */
    fun clearHistory(ids: String? = null) {
        // A null ids calls clearHistory. Otherwise the brackets are removed, e.g. "[3,4]" becomes
        // "3,4". In both cases deleteState is true whenever any response arrives, without checking
        // its code.
        if (ids == null) {
            fetchBase({api.clearHistory()}){
                deleteState.value = it!=null
            }
        }else {
            fetchBase({ api.deleteHistory(ids.replace("[", "").replace("]", "")) }) {
                deleteState.value = it != null
            }
        }
    }
}
