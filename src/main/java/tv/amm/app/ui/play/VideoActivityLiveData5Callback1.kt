/*
 * Popup callback that shows the activity's pay dialog once the popup is dismissed, after the base
 * dismissal handling. Showing the popup adds nothing beyond the base behaviour.
 */
package tv.amm.app.ui.play

import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

internal class VideoActivityLiveData5Callback1(private val activity: VideoActivity) : SimpleCallback() {
    override fun onShow(popupView: BasePopupView?) {
        super.onShow(popupView)

    }

    override fun onDismiss(popupView: BasePopupView?) {
        super.onDismiss(popupView)
        activity.payDialog?.show()
    }
}
