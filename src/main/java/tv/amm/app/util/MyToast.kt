/*
 * Shows a toast through the application context for non-null messages. A null message is ignored.
 */
package tv.amm.app.util

import com.aliyun.svideo.common.utils.ToastUtils
import tv.amm.app.MyApplication

object MyToast {

    @JvmStatic
    fun show(msg: String?) {
        msg?.let {
            ToastUtils.show(MyApplication.context, msg)
        }
    }
}
