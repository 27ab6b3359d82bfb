package tv.amm.app.ui.play.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Tells the UI listener when the Wi-Fi hotspot or connectivity state changes. */
class NetworkReceiver : BroadcastReceiver() {

    private var uiListener: IUIUpdateListener? = null

    fun setUIListener(listener: IUIUpdateListener?) {
        uiListener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        uiListener?.onNetChanged()
    }
}
