/*
 * Loads the user's favorites one page at a time from api.collectList and gathers them into one
 * list LiveData. state reports the paging progress, and editable tells whether any rows exist.
 * getHistory with refresh true resets the offset and replaces the list. Any other call appends the
 * next page, unless a load is already running or the end has been reached. clearHistory sends
 * either a delete for the given ids or a clear-all, and it sets isdelet when the response code is
 * 0.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.CommentHistory
import tv.amm.app.network.api
import tv.amm.app.network.fetchArray
import tv.amm.app.network.fetchBase
import tv.amm.app.widget.LoadState

/**
 * 收藏view model
 */
class FavoriteVM(scope: CoroutineScope) : MyViewModel(scope) {
    /**
     * Offset passed to collectList; it grows by the size of each returned page and is reset to 0
     * on refresh.
     */
    var index = 0
    private val _liveList = MutableLiveData<ArrayList<CommentHistory>>()
    val list: LiveData<ArrayList<CommentHistory>>  get() = _liveList


    //是否可编辑
    val editable = MutableLiveData<Boolean>()
    val state = MutableLiveData<LoadState>()
    val isdelet = MutableLiveData<Boolean>()

    /**
     * 获取收藏列表
     * refresh == true 刷新
     * refresh == false/null 加载下一页
     */
    fun getHistory(refresh: Boolean? = null) {
        if (refresh != null && refresh)
            index = 0
        else if (state.value == LoadState.Loading || state.value == LoadState.End)
            return
        // Loading is only shown once at least 10 rows are listed, so the first page never sets it.
        if (list.value != null && list.value!!.size >= 10)
            state.value = LoadState.Loading
        fetchArray(this, { api.collectList(index) }) {
            val value = list.value ?: ArrayList()
            if (refresh != null && refresh) value.clear()
            if (it != null) {
                value.addAll(it)
                index += it.size
            }
            _liveList.value = value
            // While fewer than 10 rows are held, state stays Success. For example, with 25 rows
            // held, a last page of 5 gives End, while a full page of 10 gives Success.
            if (value.size == 0 || value.size < 10) {
                state.value = LoadState.Success
            } else if (it != null && it.size < 10)
                state.value = LoadState.End
            else
                state.value = LoadState.Success
            editable.value = value.size > 0
        }

    }

    /**
     * 删除
     * ids :id,id,id 不传清空收藏
     */
    fun clearHistory(ids: String? = null) {
        // Strips the brackets from a list-style string, e.g. "[1,2]" becomes "1,2"; a null ids
        // selects the clear-all request instead.
        val newIds = ids?.replace("[", "")?.replace("]", "")
        fetchBase({ api.deleteCollect(newIds, isClear = ids == null) }) {
            if (it != null && it.code == 0) {
                isdelet.value = true
            }
        }
    }
}
