/*
 * Holds the casting SDK's callbacks in one process-wide instance and forwards each event to the UI
 * listener that was set last; while none is set, events are dropped.
 */
package tv.amm.app.ui.play.manager

import com.hpplay.sdk.source.api.IBindSdkListener
import com.hpplay.sdk.source.api.IConnectListener
import com.hpplay.sdk.source.browse.api.IBrowseListener
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo

/** Receives the casting SDK's bind, browse and connect events and passes them to one UI listener. */
class DeviceManager private constructor() {

    private var uiListener: IUIUpdateListener? = null

    fun setUIListener(listener: IUIUpdateListener?) {
        uiListener = listener
    }

    /**
     * Failed binds are not reported.
     */
    val bindListener = IBindSdkListener { success ->
        if (success) uiListener?.onBindSuccess()
    }

    /**
     * Only successful browse results are forwarded, with a null list sent as an empty one.
     */
    val browseListener = IBrowseListener { resultCode, list ->
        if (resultCode == IBrowseListener.BROWSE_SUCCESS) {
            uiListener?.onUpdateDevices(list ?: emptyList())
        }
    }

    val connectListener = object : IConnectListener {
        override fun onConnect(info: LelinkServiceInfo?, extra: Int) {
            uiListener?.onConnect(info)
        }

        override fun onDisconnect(info: LelinkServiceInfo?, what: Int, extra: Int) {
            uiListener?.onDisconnect(info)
        }
    }

    companion object {
        /**
         * Created eagerly; the private constructor keeps this the only instance.
         */
        private val instance = DeviceManager()

        @JvmStatic
        fun getInstance(): DeviceManager = instance
    }
}
