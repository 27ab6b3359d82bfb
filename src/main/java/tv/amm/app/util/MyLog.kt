/*
 * Forwards log calls to android.util.Log only when the debug flag is set and the message is
 * non-null. A tag may be any object.
 */
package tv.amm.app.util

import android.util.Log
import tv.amm.app.network.isDebugVersion

object MyLog {

    /**
     * Evaluated once, when MyLog is first initialized, from isDebugVersion().
     */
    private val debug_mode: Boolean = isDebugVersion()

    public fun v(tag: Any, msg: String?) {
        if (debug_mode && msg != null) {
            Log.v(tagName(tag), msg)
        }
    }

    public fun d(tag: Any, msg: String?) {
        if (debug_mode && msg != null) {
            Log.d(tagName(tag), msg)
        }
    }

    public fun i(tag: Any, msg: String?) {
        if (debug_mode && msg != null) {
            Log.i(tagName(tag), msg)
        }
    }

    public fun e(tag: Any, msg: String?) {
        if (debug_mode && msg != null) {
            Log.e(tagName(tag), msg)
        }
    }

    public fun wtf(tag: Any, msg: String?) {
        if (debug_mode && msg != null) {
            Log.wtf(tagName(tag), msg)
        }
    }

    /**
     * A String tag is used as is. Any other object gives its fully qualified class name, e.g.
     * "tv.amm.app.util.MyLog".
     */
    private fun tagName(tag: Any): String {
        return (if (tag is String) tag else tag.javaClass.name)
    }

}
