/*
 * Checks connectivity through the application context's ConnectivityManager, so callers need no
 * Context.
 */
package tv.amm.app.util

import android.content.Context
import android.net.ConnectivityManager
import tv.amm.app.MyApplication

object NetworkUtils {
    /** True when there is a connected active network. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val cm = MyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A missing service and a missing active network both give false.
        return cm?.activeNetworkInfo?.isConnected == true
    }
}
