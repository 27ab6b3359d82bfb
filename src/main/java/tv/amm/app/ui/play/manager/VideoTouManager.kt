/*
 * Keeps one app-wide casting session on the Lelink SDK. At construction it binds the SDK and
 * registers a network receiver. It then takes device and connection events through
 * IUIUpdateListener and player events through ILelinkPlayerListener, and relays them to every
 * registered TouMessageListener. Callers pick a device with setSelectInfo and fill definitionList
 * with setDefinitionData before startPlay sends the chosen stream URL and start position to the
 * SDK. Playback state (isPlaying, isLoad, playUrl, progress) is shared by the callbacks and the
 * control methods, and stop, disconnect and endPlay clear it and blank the dataId and groupId
 * entries kept in Sp.
 */
package tv.amm.app.ui.play.manager

import android.content.Context
import android.content.IntentFilter
import com.hpplay.sdk.source.api.ILelinkPlayerListener
import com.hpplay.sdk.source.api.LelinkPlayerInfo
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.bean.BrowserConfigBean
import com.hpplay.sdk.source.bean.MediaAssetBean
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import tv.amm.app.R
import tv.amm.app.data.entity.Stream
import tv.amm.app.util.RxTimer
import tv.amm.app.util.Sp

/**
 * The constructor is private, so callers obtain the single instance through instance(context).
 */
class VideoTouManager private constructor(val context: Context) : IUIUpdateListener, ILelinkPlayerListener {

    /**
     * Each event the manager receives is forwarded to every handler added with put, in the order
     * they were added.
     */
    interface TouMessageListener {
        fun onUpdateDevices(list: List<LelinkServiceInfo>)
        fun stopBrowse()
        fun onDisconnect()
        fun onLoading()
        fun onPlayStop()
        fun onPlayError(what: Int, extra: Int)
        fun onPositionUpdate(duration: Long, position: Long)
        fun onEndPlay()
        fun onDefinitionName(definitionName: String)
    }

    //媒资ID
    private var videoId: String = ""
    private var title: String = ""
    //播放地址
    private var playUrl: String = ""
    private var definitionName = ""

    //TOU判断投屏的
    private var isPlaying = false
    /**
     * Set from the selected device's name on each accepted startPlay and returned by
     * getEquipmentName.
     */
    private var eQuipmentName = ""
    /**
     * dataId and groupId are held here by setDataId and only written to Sp when startPlay runs, so
     * setDataId must come first.
     */
    private var dataId = ""
    private var groupId = ""
    private var jumpAddress = ""

    private var isEpisodes = false
    /**
     * put does not check for duplicates, so a handler added twice gets each event twice.
     */
    private val msgReceived = mutableListOf<TouMessageListener>()
    fun put(businessHandler: TouMessageListener) {
        msgReceived.add(businessHandler)
    }

    /**
     * Drops all listeners at once; removeTouMessageListener detaches a single handler.
     */
    fun remove() {
        msgReceived.clear()
    }

    fun removeTouMessageListener(businessHandler: TouMessageListener) {
        msgReceived.remove(businessHandler)
    }

    //计时器,搜索一段时间后没有找到就停止
    private val networkTimer = RxTimer()
    private var mNetworkReceiver = NetworkReceiver()

    /**
     * Target device for startPlay; onError and endPlay clear it, so showBrowse falls back to
     * browsing after either.
     */
    private var mSelectInfo: LelinkServiceInfo? = null
    val definitionList = ArrayList<Stream>()//当前视频的清晰度数组
    val equipmentList = ArrayList<LelinkServiceInfo>()//当前视频的设备数组
    /**
     * Index into definitionList of the stream last sent by startPlay; switchPlayUrl replays this
     * index.
     */
    private var itemCode: Int = 0
    /**
     * Start position given to the SDK; setmVideoPosition divides its argument by 1000, so 95000
     * becomes 95.
     */
    private var mVideoPosition: Int = 0
    private var isLoad = true
    /**
     * Last position from onPositionUpdate, also moved in steps of 15 by setSeekTo.
     */
    private var progress = 0

    companion object {
        private var instance: VideoTouManager? = null

        @JvmStatic
        fun instance(context: Context): VideoTouManager {
            if (instance == null) {
                synchronized(VideoTouManager::class.java) {
                    if (instance == null) {
                        instance = VideoTouManager(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

    init {
        // Listeners are set before bindSdk so bind, browse and connect results reach DeviceManager
        // and player events reach this object.
        DeviceManager.getInstance().setUIListener(this)
        LelinkSourceSDK.getInstance().setBindSdkListener(DeviceManager.getInstance().bindListener)
            .setBrowseResultListener(DeviceManager.getInstance().browseListener)
            .setConnectListener(DeviceManager.getInstance().connectListener)
            .setPlayListener(this)
            .setSdkInitInfo(context, context.getString(R.string.app_id), context.getString(R.string.app_secret))
            .bindSdk()
        mNetworkReceiver.setUIListener(this)
        // The receiver watches hotspot state and connectivity changes and reports back through
        // this object's IUIUpdateListener methods.
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED")
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        context.registerReceiver(mNetworkReceiver, intentFilter)
    }

    override fun onBindSuccess() {

    }

    /**
     * The cached equipmentList is replaced before relaying, so it always matches the last device
     * callback.
     */
    override fun onUpdateDevices(list: List<LelinkServiceInfo>) {
        equipmentList.clear()
        equipmentList.addAll(list)
        for (businessHandler in msgReceived) {
            businessHandler.onUpdateDevices(list)
        }
    }

    /**
     * Resets the session fields and blanks the stored dataId and groupId so they no longer point
     * at the cast item.
     */
    override fun onDisconnect(info: LelinkServiceInfo?) {
        videoId = ""
        playUrl = ""
        isPlaying = false
        jumpAddress = ""
        Sp.putString("dataId", "")
        Sp.putString("groupId", "")
        for (businessHandler in msgReceived) {
            businessHandler.onDisconnect()
        }

    }

    override fun onConnect(info: LelinkServiceInfo?) {

    }

    override fun onNetChanged() {

    }

    /**
     * Reopens the startPlay gate once the SDK reports loading, so a later definition switch can go
     * through.
     */
    override fun onLoading() {
        isLoad = true
        for (businessHandler in msgReceived) {
            businessHandler.onLoading()
        }
    }

    override fun onInfo(what: Int, extra: String?) {
    }

    override fun onInfo(what: Int, extra: Int) {
    }

    /**
     * isPlaying becomes true only here, and showBrowse relies on it to choose between replaying
     * and browsing.
     */
    override fun onStart() {
        isPlaying = true
    }

    override fun onPause() {
    }

    /**
     * The same reset as onDisconnect, plus reopening the startPlay gate; mSelectInfo is kept, so
     * the device stays selected.
     */
    override fun onStop() {
        isLoad = true
        videoId = ""
        playUrl = ""
        isPlaying = false
        jumpAddress = ""
        Sp.putString("dataId", "")
        Sp.putString("groupId", "")
        for (businessHandler in msgReceived) {
            businessHandler.onPlayStop()
        }

    }

    override fun onCompletion() {

    }

    /**
     * Position 120 gives progress 120, which getmVideoPosition reports as 120000.
     */
    override fun onPositionUpdate(duration: Long, position: Long) {
        progress = position.toInt()
        for (businessHandler in msgReceived) {
            businessHandler.onPositionUpdate(duration, position)
        }
    }

    /**
     * Clears the device and reopens the gate, so the next showBrowse starts a fresh device search.
     */
    override fun onError(what: Int, extra: Int) {
        isLoad = true
        isPlaying = false
        mSelectInfo = null
        for (businessHandler in msgReceived) {
            businessHandler.onPlayError(what, extra)
        }
    }

    override fun onSeekComplete(position: Int) {

    }

    override fun onVolumeChanged(volume: Float) {

    }

    /**
     * With a selected device already playing, this re-sends the last stream instead of searching.
     */
    fun showBrowse() {
        if (mSelectInfo != null && isPlaying) {
            initialPlayUrl()
        } else {
            startBrowse()
        }
    }

    /**
     * All four discovery methods are enabled, and then the timer that ends the search is started.
     */
    fun startBrowse() {
        val browserConfigBean = BrowserConfigBean()
        browserConfigBean.useLelink = true
        browserConfigBean.useDlna = true
        browserConfigBean.useBLE = true
        browserConfigBean.useSonic = true
        LelinkSourceSDK.getInstance().startBrowse(browserConfigBean)
        stopBrowse()
    }

    /**
     * Schedules the stop: when the RxTimer tick value reaches 10, browsing stops, listeners are
     * told and the timer is cancelled.
     */
    private fun stopBrowse() {
        networkTimer.interval {
            if (it.toInt() == 10) {
                LelinkSourceSDK.getInstance().stopBrowse()
                for (businessHandler in msgReceived) {
                    businessHandler.stopBrowse()
                }
                networkTimer.cancel()
            }
        }
    }

    /**
     * 切换清晰度
     */
    fun switchPlayUrl() {
        // Replays the index chosen via setItemCode from the last reported position.
        mVideoPosition = progress
        startPlay(itemCode)
    }

    fun initialPlayUrl() {
        // Plays the last entry of definitionList unless its URL is already the current one; an
        // empty list does nothing.
        if (definitionList.isNotEmpty() && (playUrl != definitionList[definitionList.size - 1].playURL)) {
            startPlay(definitionList.size - 1)
        }
    }

    /**
     * 播放 lelink
     */
    fun startPlay(position: Int) {
        // Only one startPlay goes through until onLoading, an error or the end of the cast sets
        // isLoad back to true; further calls before that are ignored.
        if (isLoad) {
            isLoad = false
            // Precondition: position must be a valid index into definitionList.
            itemCode = position
            playUrl = definitionList[position].playURL
            definitionName = definitionList[itemCode].getDefinitionName()
            for (businessHandler in msgReceived) {
                businessHandler.onDefinitionName(definitionName)
            }
            // Persists the ids given to setDataId; the stop paths blank them again.
            Sp.putString("dataId", dataId)
            Sp.putString("groupId", groupId)
            mSelectInfo?.let {
                eQuipmentName = it.name
            }
            // The request carries the URL, mVideoPosition as start position and mSelectInfo, which
            // is passed on even when null.
            val lelinkPlayerInfo = LelinkPlayerInfo()
            lelinkPlayerInfo.url = playUrl
            lelinkPlayerInfo.type = 102
            lelinkPlayerInfo.startPosition = mVideoPosition
            val mediaAssetBean = MediaAssetBean()
            mediaAssetBean.name = ""
            lelinkPlayerInfo.mediaAsset = mediaAssetBean
            lelinkPlayerInfo.lelinkServiceInfo = mSelectInfo
            LelinkSourceSDK.getInstance().startPlayMedia(lelinkPlayerInfo)
        }
    }

    /**
     * 退出投屏
     */
    fun endPlay() {
        // Resets all state and notifies listeners before asking the SDK to stop.
        isLoad = true
        isPlaying = false
        videoId = ""
        playUrl = ""
        mSelectInfo = null
        jumpAddress = ""
        Sp.putString("dataId", "")
        Sp.putString("groupId", "")
        for (businessHandler in msgReceived) {
            businessHandler.onEndPlay()
        }
        LelinkSourceSDK.getInstance().stopPlay()
    }

    /**
     * 控制声音
     */
    fun setVolume(isAdd: Boolean) {
        if (isAdd) {
            LelinkSourceSDK.getInstance().addVolume()
        } else {
            LelinkSourceSDK.getInstance().subVolume()
        }
    }

    /**
     * 赋值TOU进度
     */
    fun setmVideoPosition(position: Int) {
        mVideoPosition = position / 1000
    }

    /**
     * 获取TOU进度
     */
    fun getmVideoPosition(): Int {
        // Reverses the scaling of setmVideoPosition, so progress 42 returns 42000.
        return progress * 1000
    }

    /**
     * 设置TOU进度
     */
    fun setSeekTo(isAdd: Boolean) {
        // Seeks 15 from progress and clamps at 0 going back: progress 10 goes to 0, and 40 goes to
        // 25.
        if (isAdd) {
            progress += 15
            LelinkSourceSDK.getInstance().seekTo(progress)
        } else {
            progress = if (progress < 15) {
                0
            } else {
                progress - 15
            }
            LelinkSourceSDK.getInstance().seekTo(progress)
        }
    }

    fun timerCancel() {
        networkTimer.cancel()
    }

    /**
     * Must be called before startPlay for the request to target a device.
     */
    fun setSelectInfo(data: LelinkServiceInfo) {
        mSelectInfo = data
    }

    fun getSelectInfo(): LelinkServiceInfo? {
        return mSelectInfo
    }

    /**
     * Copies the entries, so later changes to the caller's list do not affect what startPlay
     * indexes.
     */
    fun setDefinitionData(list: MutableList<Stream>) {
        definitionList.clear()
        definitionList.addAll(list)
    }

    fun getDefinitionData(): MutableList<Stream> {
        return definitionList
    }

    fun getDefinitionName(): String {
        return definitionName
    }

    fun getEquipmentName(): String {
        return eQuipmentName
    }

    fun getItemCode(): Int {
        return itemCode
    }

    /**
     * Only stores the index; switchPlayUrl is what plays it.
     */
    fun setItemCode(position: Int) {
        itemCode = position
    }

    fun setVideoId(videoId: String, title: String) {
        this.videoId = videoId
        this.title = title
    }

    fun setDataId(dataId: String, groupId: String) {
        this.dataId = dataId
        this.groupId = groupId
    }

    fun getVideoId(): String {
        return videoId
    }

    fun getEpisodes(): Boolean {
        return isEpisodes
    }

    fun setEpisodes(episodes: Boolean) {
        isEpisodes = episodes
    }

    fun getJumpAddress(): String {
        return jumpAddress
    }

    fun setJumpAddress(jumpAddress: String) {
        this.jumpAddress = jumpAddress
    }

    fun getPlaying(): Boolean {
        return isPlaying
    }
}
