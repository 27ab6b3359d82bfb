/*
 * Helpers that launch a suspending request in the receiver scope and deliver its result through a
 * callback or LiveData. When the response carries data, that data is delivered. Otherwise the
 * response message is shown as a toast and null is delivered. Any exception other than
 * cancellation also delivers null, without a toast.
 */
package tv.amm.app.network

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.amm.app.data.ArrayRs
import tv.amm.app.data.BaseRs
import tv.amm.app.data.ObjectRs
import tv.amm.app.util.MyToast

fun <T> CoroutineScope.fetchArray(
    block: suspend () -> ArrayRs<T>?,
    callback: (result: ArrayList<T>?) -> Unit
) {
    launch {
        try {
            val rs = block.invoke()
            // Success depends only on non-null data, not on the code; a null response skips the
            // toast and delivers null.
            if (rs?.data != null) {
                callback.invoke(rs.data)
                return@launch
            }

            rs?.message?.let {
                MyToast.show(it)
            }

            when (rs?.code) {
                else -> {}
            }

            callback.invoke(null)
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the scope stops the coroutine instead of being reported
            // as a failed request.
            throw e
        } catch (e: Exception) {
            callback.invoke(null)
            return@launch
        }
    }
}

fun <T> CoroutineScope.fetchArrayWithCount(
    block: suspend () -> ArrayRs<T>?,
    callback: (result: ArrayList<T>?, count: Long?) -> Unit
) {
    launch {
        try {
            val rs = block.invoke()
            if (rs?.data != null) {
                // The count is passed through as received and can be null even when data is
                // present.
                callback.invoke(rs.data, rs.count)
                return@launch
            }

            rs?.message?.let {
                MyToast.show(it)
            }

            when (rs?.code) {
                else -> {}
            }

            callback.invoke(null, null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            callback.invoke(null, null)
            return@launch
        }
    }
}

fun <T> CoroutineScope.fetchArrayLD(
    liveData: MutableLiveData<ArrayList<T>>,
    block: suspend () -> ArrayRs<T>?
) {
    launch {
        try {
            val rs = block.invoke()
            if (rs?.data != null) {
                // LiveData's value setter must run on the main thread, so the receiver scope has
                // to dispatch there.
                liveData.value = rs.data
                return@launch
            }

            rs?.message?.let {
                MyToast.show(it)
            }

            when (rs?.code) {
                else -> {}
            }

            liveData.value = null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            liveData.value = null
            return@launch
        }
    }
}

fun CoroutineScope.fetchArrayMerge(
    blocks: Array<suspend () -> Any?>,
    callback: (result: Array<Any?>?) -> Unit
) {
    launch {
        try {
            // Blocks run one after another, not in parallel; a slot keeps the whole BaseRs, or the
            // data of ObjectRs or ArrayRs, when the code is 0, otherwise null, e.g. [BaseRs code
            // 0, ArrayRs code 1] gives [that BaseRs, null].
            val rs = blocks.indices.map { i ->
                when (val o = blocks[i].invoke()) {
                    is BaseRs -> if (o.code == 0) o else null
                    is ObjectRs<*> -> if (o.code == 0) o.data else null
                    is ArrayRs<*> -> if (o.code == 0) o.data else null
                    else -> null
                }
            }.toTypedArray()

            // 请求成功,直接返回结果
            callback.invoke(rs)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // One throwing block discards every result, including those already fetched.
            callback.invoke(null)
            return@launch
        }
    }
}
