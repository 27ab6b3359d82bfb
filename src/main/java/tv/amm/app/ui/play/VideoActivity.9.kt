package tv.amm.app.ui.play

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.aliyun.vodplayerview.view.control.ControlView
import com.aliyun.vodplayerview.widget.AliyunScreenMode
import com.blankj.utilcode.util.KeyboardUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import java.lang.ref.WeakReference
import master.flame.danmaku.ui.widget.DanmakuView
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.VideoViewModel
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.ui.play.manager.VideoTouManager
import tv.amm.app.ui.search.TabEntity
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.TimeUtil

class VideoActivity : BaseActivity<VideoViewModel>(), VideoTouManager.TouMessageListener,
    KeyboardUtils.OnSoftInputChangedListener {

    private var videoFragment         : VideoFragment?          = null
    private var isBig                                           = false
    private var isFullBarrage                                   = false
    private var mIsInBackground                                 = false
    private var dataId                                          = ""
    private var type                  : String?                 = null

    private var currentFragment       : Fragment?               = null

    private var mPushFragment         : ProjectionFragment?     = null
    private var shareDialog           : ShareDialog?            = null

    override fun onUpdateDevices(list: List<LelinkServiceInfo>) {
    }

    override fun stopBrowse() {
    }

    override fun onLoading() {
        sHandler.post {
            VideoTouManager.instance(MyApplication.context)
                ?.setJumpAddress("amm://app/variety/detail?type=$type&dataId=$dataId")
        }
    }
    override fun onEndPlay() {
        sHandler.post {
            findViewById<ConstraintLayout>(R.id.tp_lay).visibility = View.INVISIBLE
            findViewById<FrameLayout>(R.id.container).visibility = View.GONE
            // Moves the local player to the position VideoTouManager reports. The non-null
            // assertion throws if either the instance or the position is null.
            player?.seekTo(VideoTouManager.instance(MyApplication.context)?.getmVideoPosition()!!)
        }
    }

    override fun onPlayError(what: Int, extra: Int) {

    }

    override fun onDisconnect() {
        sHandler.post {
            findViewById<FrameLayout>(R.id.container).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_disconnect).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.tp_lay).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_prompt).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.ivtp_1).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.ivtp_2).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.ivtp_3).visibility = View.INVISIBLE
        }
    }

    override fun onDefinitionName(definitionName: String) {
        sHandler.post {
            findViewById<TextView>(R.id.tp_qxd).text = definitionName
        }
    }

    /**
     * Duration and position arrive in seconds and are multiplied by 1,000 for the time formatters.
     * For example, 3,725 s becomes 3,725,000 ms, and the hour-style format is used when
     * isMoreThan1Hour holds for it.
     */
    override fun onPositionUpdate(duration: Long, position: Long) {
        // Posted to the main looper so these view updates run on the UI thread whichever thread
        // the callback arrives on.
        sHandler.post {
            findViewById<TextView>(R.id.video_duration).text = if (TimeUtil.isMoreThan1Hour(duration * 1_000)) TimeUtil.formatMs2hms(duration * 1_000) else TimeUtil.formatMs(duration * 1_000)
            findViewById<TextView>(R.id.video_position).text = if (TimeUtil.isMoreThan1Hour(position * 1_000)) TimeUtil.formatMs2hms(position * 1_000) else TimeUtil.formatMs(position * 1_000)
            // The seek bar stays in seconds, so max and progress share one unit.
            findViewById<SeekBar>(R.id.video_seek).max = duration.toInt()
            findViewById<SeekBar>(R.id.video_seek).progress = position.toInt()
        }
    }

    override fun onPlayStop() {
    }

    private val sHandler = Handler(Looper.getMainLooper())

    fun showVieoErrorDialog(tips:String) {
        ConfirmDialog.Builder(this)
            .title(getString(R.string.tips))
            .message(tips)
            .setNegativeButtonVisible(false)
            .setNegative { }
            .setPositive { finish() }
            .build()?.show()
    }

    /**
     * 处理返回事件
     */
    override fun onBackPressed() {
        // An open input area is closed through its own click handler first.
        if (findViewById<RelativeLayout>(R.id.ly_input).visibility == View.VISIBLE){
            findViewById<RelativeLayout>(R.id.ly_input).performClick()
        }
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            player.changeScreenMode(AliyunScreenMode.Small,false)
        }
        else{
            if (findViewById<FrameLayout>(R.id.container).visibility == View.VISIBLE){
                setFragmentView()
                findViewById<FrameLayout>(R.id.container).visibility = View.GONE
            }else{
                finish()
            }
        }
        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        findViewById<DanmakuView>(R.id.danmaView).run {
            removeAllDanmakus(true)
            clearDanmakusOnScreen()
            clear()
        }
        // Records that the activity is in the background.
        mIsInBackground = true
        if (player!=null) {
            player.run {
                // Autoplay is turned off before stopping so the player does not start by itself
                // once prepared again.
                setAutoPlay(false)
                /**
                 * APP切换到后台调用，底层会释放MediaCodec等，并将状态改成Idle
                 * 再回到前台，如需要播放，需要重新prepare
                 */
                onStop()
            }
        }
    }

    override fun onDestroy() {
        findViewById<DanmakuView>(R.id.danmaView).stop()
        VideoTouManager.instance(MyApplication.context)?.remove()
        if (player!=null) {
            player.run {
                onDestroy()
            }
        }
        if (mPushFragment != null){
            // commitAllowingStateLoss is used because by onDestroy the state may already be saved,
            // and a plain commit would throw then.
            supportFragmentManager.beginTransaction().remove(mPushFragment!!).commitAllowingStateLoss()
        }
        if (videoFragment != null){
            supportFragmentManager.beginTransaction().remove(videoFragment!!).commitAllowingStateLoss()
        }
        super.onDestroy()
    }

    fun setTabEntity(commentNum:Long){
        val tabData = java.util.ArrayList<CustomTabEntity>()
        tabData.add(TabEntity(getString(R.string.video),R.drawable.icon_detail_line,R.drawable.icon_home_detaill_line_default))
        // The comment count goes into the tab title, for example "(12)". Calling this again
        // replaces all tabs.
        tabData.add(TabEntity(getString(R.string.comment) + "(" + commentNum + ")",R.drawable.icon_detail_line,R.drawable.icon_home_detaill_line_default))
        findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(tabData)
    }

    private fun switchContent(from: Fragment, to: Fragment) {
        // Does nothing when the target is already current.
        if (currentFragment != to) {
            currentFragment = to
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            // The fragment is added only on its first switch; later switches hide and show it so
            // its state is kept.
            if (!to.isAdded) { // 先判断是否被add过
                transaction.hide(from).add(R.id.videoContainer, to).commit() // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit() // 隐藏当前的fragment，显示下一个
            }
        }
    }

    /**
     *  弹写区域弹出收起监听
     * */
    override fun onSoftInputChanged(height: Int) {
        if (isBig){
            (findViewById<EditText>(R.id.et_barrage).layoutParams as LinearLayout.LayoutParams).apply {
                marginStart = DisplayUtil.dp2px(this@VideoActivity,15f)
                findViewById<EditText>(R.id.et_barrage).layoutParams = this
            }
            (findViewById<Button>(R.id.send).layoutParams as LinearLayout.LayoutParams).apply {
                marginEnd = DisplayUtil.dp2px(this@VideoActivity,15f)
                findViewById<Button>(R.id.send).layoutParams = this
            }
        }

        if (!isFullBarrage){
            (findViewById<LinearLayout>(R.id.ly_et).layoutParams as RelativeLayout.LayoutParams).apply {
                // Lifts the input row by the keyboard height; a height of 0 puts it back at the
                // bottom.
                bottomMargin = height
                findViewById<LinearLayout>(R.id.ly_et).layoutParams = this
            }
        }
    }

    /**
     * 检测设备是否有底部虚拟导航栏
     * */
    fun checkDeviceHasNavigationBar(context: Context): Boolean {
        val hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        // Counts as having an on-screen bar only when neither a permanent menu key nor a back key
        // exists.
        return !(hasMenuKey || hasBackKey)
    }
    /**
     * 设置底部布局是否可见
     */
    fun setBottomLayoutVisible(visible: Boolean) {
        findViewById<RelativeLayout>(R.id.bottom_toolbar).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun getLayout(): Int {
        return R.layout.activity_video
    }

    /**
     * view回调接口实现类
     *
     */
    class MyShowMoreClickListener(activity: VideoActivity) : ControlView.OnShowMoreClickListener {
        /**
         * Held weakly so the control view keeping this listener does not keep a finished activity
         * alive; every use checks for null first.
         */
        var weakReference: WeakReference<VideoActivity>
        override fun showMore() {
            val activity = weakReference.get()
            if (null != activity) {
                val orientation = weakReference.get()?.resources?.configuration?.orientation
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The share dialog is created once and reused on later portrait taps.
                    if (activity.shareDialog == null){
                        activity.shareDialog = ShareDialog(activity, { }, 0, activity.mViewModel)
                    }
                    // Nothing is shown until videoDetail has a value.
                    activity.mViewModel.videoDetail.value?.let { activity.shareDialog?.show(it, activity.mViewModel.moduleName.value ?: "", true) }
                    return
                }
                val time = System.currentTimeMillis()
                // Debounces landscape taps. With oldTime at 5,000, a tap at 5,800 is ignored and a
                // tap at 6,200 passes and becomes the new oldTime.
                if (time - activity.oldTime <= 1_000) {
                    return
                }
                activity.oldTime = time
                activity.showMore(activity)
            }
        }

        init {
            weakReference = WeakReference(activity)
        }
    }
}
