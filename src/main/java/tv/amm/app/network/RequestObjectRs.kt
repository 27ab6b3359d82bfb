/*
 * Runs a suspend request returning ObjectRs in a new coroutine of the receiver scope and routes
 * its outcome to a callback or a LiveData. All four helpers share one rule: response code 1 starts
 * MultipleLoginActivity from the application context and delivers nothing. Otherwise they differ
 * in what they report: the data, a ServerMsg, or a code, message and data triple. Cancellation is
 * rethrown, while other exceptions end as a null or -1 result.
 */
package tv.amm.app.network

import android.content.Intent
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.dylanc.longan.startActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.MyApplication
import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.ServerMsg
import tv.amm.app.util.MyToast

/**
 * Code 1 opens MultipleLoginActivity and never calls the callback. Otherwise the callback gets the
 * data, or null after showing any server message. Exceptions other than cancellation are logged,
 * toasted and also give null; cancellation is passed on.
 */
fun <T> CoroutineScope.fetchObj(
    block: suspend () -> ObjectRs<T>,
    callback: (T?) -> Unit
) {
    launch {
        try {
            val rs: ObjectRs<T> = block.invoke()
            if (rs != null) {
                if (rs.code == 1) {
                    startActivity(Intent(MyApplication.context, MultipleLoginActivity::class.java))
                } else if (rs.data != null) {
                    callback(rs.data)
                } else {
                    if (rs.message!=null) {
                        MyToast.show(rs.message)
                    }
                    callback(null)
                }
            }else{
                callback(null)
            }
        }catch (e: CancellationException) {
            // Rethrown so the coroutine is cancelled normally; otherwise the general catch below
            // would turn cancellation into a null callback.
            throw e
        }catch (e: Exception) {
            Log.e("Exception", e.toString())
            ToastUtils.showLong(e.toString())
            callback(null)
        }
    }
}

/**
 * Reports code and message for every code except 1, whether or not data is present; exceptions
 * give null without a log or a toast.
 */
fun <T> CoroutineScope.fetchCodeObj(
    block: suspend () -> ObjectRs<T>,
    callback: (ServerMsg?) -> Unit
) {
    launch {
        try {
            val rsr = block.invoke()
            if (rsr != null) {
                if (rsr.code == 1) {
                    startActivity(Intent(MyApplication.context, MultipleLoginActivity::class.java))
                } else {
                    // Only code and message come from the response; the other fields get constant
                    // values.
                    callback(ServerMsg(rsr.code, rsr.message, "", 0, 0L, null))
                }
            }else{
                callback(null)
            }
        }catch (e: CancellationException) {
            throw e
        }catch (e: Exception) {
            callback(null)
        }
    }

}

/**
 * MutableLiveData.value may only be set on the main thread, so the receiver scope must run there.
 */
fun <T> CoroutineScope.fetchObjWithLD(
        liveData: MutableLiveData<T>,
        block: suspend () -> ObjectRs<T>
) {
    launch {
        try {
            val rs: ObjectRs<T> = block.invoke()
            if (rs != null) {
                if (rs.code == 1) {
                    startActivity(Intent(MyApplication.context, MultipleLoginActivity::class.java))
                } else if (rs.data != null) {
                    liveData.value = rs.data
                } else {
                    if (rs.message!=null) {
                        MyToast.show(rs.message)
                    }
                    liveData.value = null
                }
            }else{
                liveData.value = null
            }
        }catch (e: CancellationException) {
            throw e
        }catch (e: Exception) {
            liveData.value = null
        }
    }
}

/**
 * Success is reported as code 0 whatever rs.code was, so code 200 with data gives callback(0,
 * message, data); without data the real code is passed on.
 */
fun <T> CoroutineScope.fetchObjRetCode(
    block: suspend () -> ObjectRs<T>,
    callback: (Int, String, T?) -> Unit
) {

    launch {
        try {
            val rs: ObjectRs<T>? = block.invoke()
            if (rs != null) {
                if (rs.code == 1) {
                    startActivity(Intent(MyApplication.context, MultipleLoginActivity::class.java))
                } else if (rs.data != null) {
                    // Calling toString on a null message yields the text "null", not an empty
                    // string.
                    callback(0, rs.message.toString(), rs.data)
                } else {
                    callback(rs.code, rs.message.toString(), null)
                }
            } else {
                // A -1 code with an empty message marks both a null response and a thrown
                // exception.
                callback(-1, "", null)
            }
        }catch (e: CancellationException) {
            throw e
        }catch (e: Exception) {
            callback(-1, "", null)
        }
    }
}
