package tv.amm.app.network

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.dylanc.longan.startActivity
import com.lxj.xpopup.XPopup
import java.io.Serializable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.MyApplication
import tv.amm.app.data.ArrayRs
import tv.amm.app.data.BaseRs
import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.ServerMsg
import tv.amm.app.util.MyToast

fun getApi(): ApiService = api

/**
 * Code 1 opens MultipleLoginActivity and never calls the callback. Another code other than 0 is
 * toasted and the callback gets null, as with fetchObj; a caller that turns the toast off
 * (showToast, isShowToast, needToast or isShowError false) gets the reply to read its code itself,
 * as does one that shows the message itself (isShowUnbind or showSuccessToast true).
 * An exception gives null. showLoading (or showBar) shows a loading popup while the request runs.
 */
fun CoroutineScope.fetchBase(
    request: suspend () -> BaseRs?,
    showToast: Boolean = true,
    isShowToast: Boolean = true,
    needToast: Boolean = true,
    isShowError: Boolean = true,
    showLoading: Boolean = false,
    showBar: Boolean = false,
    isShowUnbind: Boolean = false,
    showSuccessToast: Boolean = false,
    success: ((BaseRs?) -> Unit)? = null,
    callback: ((BaseRs?) -> Unit)? = success
) {
    val toast = showToast && isShowToast && needToast && isShowError && !isShowUnbind && !showSuccessToast
    launch {
        val loading = if (showLoading || showBar) MyApplication.activityStack.lastOrNull()?.let { XPopup.Builder(it).asLoading(null).show() } else null
        try {
            val rs = request.invoke()
            if (rs?.code == 1) {
                startActivity(Intent(MyApplication.context, MultipleLoginActivity::class.java))
                return@launch
            }
            if (rs != null && rs.code != 0 && toast) {
                rs.message?.let { MyToast.show(it) }
                callback?.invoke(null)
            } else callback?.invoke(rs)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            callback?.invoke(null)
        } finally {
            loading?.dismiss()
        }
    }
}

fun CoroutineScope.fetchBase(request: suspend () -> BaseRs?) = fetchBase(request, callback = null)

/** The LiveData gets the reply as it is; its observers read the code and show the message. */
fun CoroutineScope.fetchBaseLD(ld: MutableLiveData<BaseRs>, block: suspend () -> BaseRs?) =
    fetchBase(block, showToast = false) { ld.value = it }

// The same requests, called with the scope as the first argument
fun fetchBase(scope: CoroutineScope, request: suspend () -> BaseRs?, callback: ((BaseRs?) -> Unit)? = null) =
    scope.fetchBase(request, callback = callback)

fun <T> fetchObj(scope: CoroutineScope, block: suspend () -> ObjectRs<T>, callback: (T?) -> Unit) =
    scope.fetchObj(block, callback)

fun <T> fetchCodeObj(scope: CoroutineScope, block: suspend () -> ObjectRs<T>, callback: (ServerMsg?) -> Unit) =
    scope.fetchCodeObj(block, callback)

fun <T> fetchObjWithLD(scope: CoroutineScope, liveData: MutableLiveData<T>, block: suspend () -> ObjectRs<T>) =
    scope.fetchObjWithLD(liveData, block)

fun <T> fetchObjRetCode(scope: CoroutineScope, block: suspend () -> ObjectRs<T>, callback: (Int, String, T?) -> Unit) =
    scope.fetchObjRetCode(block, callback)

fun <T> fetchArrayLD(scope: CoroutineScope, liveData: MutableLiveData<ArrayList<T>>, block: suspend () -> ArrayRs<T>?) =
    scope.fetchArrayLD(liveData, block)

fun <T> fetchArray(scope: CoroutineScope, block: suspend () -> ArrayRs<T>?, callback: (result: ArrayList<T>?) -> Unit) =
    scope.fetchArray(block, callback)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    params.forEach { (key, value) ->
        when (value) {
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
        }
    }
    startActivity(intent)
}

fun String?.imageUrl(): String = imageUrl(this)
