package tv.amm.app.network

import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.fetchBaseString(
    block: suspend () -> JsonObject?,
    ignoreNull: Boolean = false,
    tips: Boolean = true,
    needCode: Boolean = false,
    callback: ((JsonObject?) -> Unit)? = null,
) {
    launch {
        fetchWithRetry(block, ignoreNull, callback, 0)
    }
}

// Repeats the request on failure; after three attempts the callback receives null
private suspend fun fetchWithRetry(
    block: suspend () -> JsonObject?,
    ignoreNull: Boolean,
    callback: ((JsonObject?) -> Unit)?,
    attempts: Int,
) {
    val item: JsonObject?
    try {
        // Entries with attempts 0, 1 and 2 call block. The fourth entry throws, so block runs at
        // most three times.
        if (attempts >= 3) {
            throw RetryException()
        }
        item = block.invoke()
    } catch (e: Exception) {
        if (e is CancellationException) {
            throw e
        }
        if (e is RetryException) {
            if (ignoreNull) {
                return
            }
            if (callback != null) {
                callback(null)
            }
        } else {
            // Retries immediately with no delay.
            fetchWithRetry(block, ignoreNull, callback, attempts + 1)
        }
        return
    }
    // With ignoreNull the callback is skipped when the result is null.
    if (ignoreNull && item == null) {
        return
    }
    if (callback != null) {
        callback(item)
    }
}
