/*
 * Answers whether a package is installed by asking the PackageManager for its info.
 */
package tv.amm.app.util

import android.content.Context
import android.content.pm.PackageManager

object SystemUtil {
    /** True when the package is installed; false for a null context. */
    fun isAppExist(context: Context?, packageName: String): Boolean {
        if (context == null) return false
        return try {
            // The info itself is unused; the answer depends only on whether the lookup throws
            // NameNotFoundException.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun appInstalledOrNot(context: Context?, packageName: String): Boolean {
        return isAppExist(context, packageName)
    }
}
