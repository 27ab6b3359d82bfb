package tv.amm.app.ui.play.manager

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo

/** What DeviceManager and NetworkReceiver report to the casting screen's manager. */
interface IUIUpdateListener {
    fun onBindSuccess()
    fun onUpdateDevices(list: List<LelinkServiceInfo>)
    fun onConnect(info: LelinkServiceInfo?)
    fun onDisconnect(info: LelinkServiceInfo?)
    fun onNetChanged()
}
