/*
 * Wraps XXPermissions requests for camera, storage, install-package and location permissions,
 * reporting back through two small callback interfaces. Each method builds a request for the given
 * Activity and calls success() only when every requested permission is granted. A partial grant
 * calls nothing. Denial handling differs: the storage request always reports fail(), the repeat
 * location request reports fail() only on a permanent denial, and the others just log.
 */
package tv.amm.app.util

import android.Manifest
import android.app.Activity
import com.blankj.utilcode.util.LogUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

object PermissionUtils {

    private val cameraPermissions =
        arrayOf(Manifest.permission.CAMERA)

    private val storagePermissions =
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

    fun getCameraPermission(context: Activity, callback: PermissionSingleCallback) {
        XXPermissions.with(context)
            .permission(Manifest.permission.CAMERA)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // all is true only when every requested permission was granted. A partial
                    // grant leaves the callback silent.
                    if (all) {
                        callback.success()
                    }
                }

                // A denial is only logged. PermissionSingleCallback has no failure method, so the
                // caller hears nothing back.
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    LogUtils.d("never = $never")
                }
            })
    }


    fun getStoragePermissions(context: Activity, callback: PermissionCallback) {
        // Requests the library's storage permission group as one unit.
        XXPermissions.with(context)
            .permission(Permission.Group.STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        callback.success()
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // fail() runs on any denial, temporary or permanent, before the log line.
                    callback.fail()
                    LogUtils.d("never = $never")
                }
            })
    }

    fun getInstallPermissions(context: Activity, callback: PermissionSingleCallback) {
        XXPermissions.with(context)
            .permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        callback.success()
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    LogUtils.d("never = $never")
                }
            })

    }

    fun getLocationPermissions(context: Activity, callback: PermissionSingleCallback) {
        // Coarse and fine location are requested together, so success needs both.
        XXPermissions.with(context)
            .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
            .permission(Manifest.permission.ACCESS_FINE_LOCATION)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        callback.success()
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    LogUtils.d("never = $never")
                }
            })
    }

    fun getLocationPermissionsRepeat(context: Activity, callback: PermissionCallback) {
        XXPermissions.with(context)
            .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
            .permission(Manifest.permission.ACCESS_FINE_LOCATION)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        callback.success()
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // never marks a denial the user made permanent. An ordinary denial is only
                    // logged, so the caller may ask again.
                    if (never) {
                        callback.fail()
                    }

                    LogUtils.d("never = $never")
                }
            })
    }

    /**
     * For callers that react only to a full grant.
     */
    interface PermissionSingleCallback {
        fun success()
    }

    /**
     * Adds fail() for the methods that report denials.
     */
    interface PermissionCallback {
        fun success()
        fun fail()
    }

}
