/*
 * Permission request callback that ignores the result, whether granted or denied.
 */
package tv.amm.app.ui.chat

import com.permissionx.guolindev.callback.RequestCallback

object PermissionCallback : RequestCallback {
    override fun onResult(
        allGranted: Boolean,
        grantedList: List<String>,
        deniedList: List<String>
    ) {
    }
}
