/*
 * Starts activity T with each pair put in as an extra, picking the putExtra overload from the
 * value's runtime type.
 */
package tv.amm.app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

/** Starts T with each pair as an extra; null values are left out. */
inline fun <reified T : Activity> Context.launch(vararg extras: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in extras) {
        // Int, Long, Boolean and String are also Serializable, so they are matched first and keep
        // their own extra types; an unsupported type throws before anything starts.
        when (value) {
            null -> {}
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("extra $key: ${value.javaClass.name} cannot go in an Intent")
        }
    }
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
