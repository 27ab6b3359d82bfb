package tv.amm.app.ui.play

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.aliyun.svideo.common.utils.FastClickUtil
import com.aliyun.vodplayerview.view.choice.AlivcShowMoreDialog
import com.aliyun.vodplayerview.view.more.AliyunShowMoreValue
import com.aliyun.vodplayerview.view.more.ShowMoreView
import com.aliyun.vodplayerview.view.more.SpeedValue
import com.aliyun.vodplayerview.widget.AliyunScreenMode
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.blankj.utilcode.util.KeyboardUtils
import kotlin.concurrent.thread
import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.ui.widget.DanmakuView
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.Danma
import tv.amm.app.data.entity.ItemHistory
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.data.vm.VideoViewModel
import tv.amm.app.ui.play.danma.DanmaParser
import tv.amm.app.ui.play.manager.VideoTouManager
import tv.amm.app.util.MyLog
import tv.amm.app.util.Sp
import tv.amm.app.util.TimeUtil

// This file shows part 8 of 9 of VideoActivity. It covers the brightness and voice
// controls of the more-options sheet, danmaku setup and drawing, switching the views
// for end-of-play and projection, and the history upload made when playback pauses.
// Members used here but declared in other parts:
// fun updatePlayerViewMode(z: Boolean = <default>)
class VideoActivity : BaseActivity<VideoViewModel>(), VideoTouManager.TouMessageListener,
    KeyboardUtils.OnSoftInputChangedListener {


    lateinit var player: AliyunVodPlayerView
    private var videoDetail: VideoDetailVo? = null
    private var mCurrentPosition: Long = 0    // 记录播放位置
    var oldTime: Long = 0
    private val sHandler = Handler(Looper.getMainLooper())
    lateinit var showMoreDialog: AlivcShowMoreDialog        // 设置dialog

    var videoDetailVo: VideoDetailVo? = null

    private var mIsInBackground: Boolean = false

    private var mPushFragment: ProjectionFragment? = null         // 投屏fragment


    var dataId = ""
    var groupId: String? = null
    var type: String? = null
    private val danmas: ArrayList<Danma> = ArrayList()
    private var isAdv = false
    private var videoId = ""                            // 当前播放的视频id
    private var mContext: DanmakuContext? = null

    private fun showMore(activity: Activity) {
        showMoreDialog = AlivcShowMoreDialog(activity)
        val moreValue =
            AliyunShowMoreValue()
        // 播放倍速
        moreValue.speed = player.currentSpeed
        // 音量
        moreValue.volume = player.currentVolume.toInt()

        val view = ShowMoreView(activity, moreValue)

        showMoreDialog.setContentView(view)
        showMoreDialog.show()

        view.setOnScreenCastButtonClickListener {
            Toast.makeText(activity, "\u529f\u80fd\u6b63\u5728\u5f00\u53d1\u4e2d......", Toast.LENGTH_SHORT).show()
        }
        view.setOnBarrageButtonClickListener {
            Toast.makeText(activity, "\u529f\u80fd\u6b63\u5728\u5f00\u53d1\u4e2d......", Toast.LENGTH_SHORT).show()
        }
        view.setOnSpeedCheckedChangedListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_speed_normal -> player.changeSpeed(SpeedValue.One)
                R.id.rb_speed_onequartern -> player.changeSpeed(SpeedValue.OneQuartern)
                R.id.rb_speed_onehalf -> player.changeSpeed(SpeedValue.OneHalf)
                R.id.rb_speed_twice -> player.changeSpeed(SpeedValue.Twice)
                else -> {
                }
            }
        })
        if (player != null) {
            view.setBrightness(player.screenBrightness)
        }
        view.setOnLightSeekChangeListener(object :
            ShowMoreView.OnLightSeekChangeListener {
            override fun onStart(seekBar: SeekBar) {

            }

            override fun onProgress(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                setWindowBrightness(progress)
                if (player != null) {
                    player.screenBrightness = progress
                }
            }

            override fun onStop(seekBar: SeekBar) {

            }
        })
        if (player != null) {
            view.setVoiceVolume(player.currentVolume)
        }
        view.setOnVoiceSeekChangeListener(object :
            ShowMoreView.OnVoiceSeekChangeListener {
            override fun onStart(seekBar: SeekBar) {

            }

            override fun onProgress(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Seek bar progress 0 to 100 maps to a volume of 0.0 to 1.0, so 50 gives 0.5.
                player.currentVolume = (progress / 100.toFloat())
            }

            override fun onStop(seekBar: SeekBar) {

            }
        })
    }

    /**
     * 设置当前屏幕亮度值，0-255
     */
    private fun setWindowBrightness(brightness: Int) {
        val window = this.window
        val lp: WindowManager.LayoutParams
        lp = window.attributes
        // The window expects 0.0 to 1.0 while the seek bar gives 0 to 255, so 128 becomes about
        // 0.502. This changes only this window, not the system setting.
        lp.screenBrightness = brightness / 255.0f
        window.attributes = lp
    }

    override fun onResume() {
        super.onResume()
        findViewById<AliyunVodPlayerView>(R.id.vod_player).visibility = View.VISIBLE
        mIsInBackground = false
        if (isAdv) {
            // With ads, playback resumes only if the ad layout is not showing and playback had
            // moved past position 0. Otherwise the view mode is rebuilt.
            if (findViewById<ConstraintLayout>(R.id.ly_advs).visibility != View.VISIBLE && player.videoPosition != 0) {
                player.onResume()
            } else {
                updatePlayerViewMode()
            }
        }
    }

    override fun onPause() {
        // The player view is hidden and danmaku paused before super.onPause, so nothing keeps
        // drawing while the activity leaves the foreground.
        findViewById<AliyunVodPlayerView>(R.id.vod_player).visibility = View.INVISIBLE
        findViewById<DanmakuView>(R.id.danmaView).pause()
        super.onPause()
        if (player != null) {

            player.pause()
            // The upload runs on a worker thread. It reads mCurrentPosition when the thread runs,
            // not when onPause was called.
            thread {

                // Nothing is recorded when both dataId and groupId are blank. dataId wins over
                // groupId, and whichever is used must be a numeric string because toLong is
                // applied to it.
                if (dataId.isBlank() && (groupId == null || groupId!!.isBlank())) return@thread
                val id: Long = if (dataId.isBlank()) groupId!!.toLong() else dataId.toLong()
                val time = System.currentTimeMillis()
                if (Sp.token.isBlank()) {
                    // 无token
                    player.duration
                    videoDetailVo

                    val strBuffer = StringBuilder("amm://app/$type/detail?")
                        .append("&")
                        .append("type=$type")
                    if (dataId != null) {
                        strBuffer.append("&dataId=$dataId")
                    }
                    if (groupId != null) {
                        strBuffer.append("&groupId=$groupId")
                    }
                    strBuffer.append("&")
                        .append("accessProgress=$mCurrentPosition").toString()
                } else {
                    // Skips the upload when FastClickUtil.isFastClick() is true, so quick pause
                    // and resume cycles do not each send a record.
                    if(FastClickUtil.isFastClick()) return@thread
                    mViewModel.uploadRecord(
                        ItemHistory(
                            mCurrentPosition,
                            TimeUtil.formatTimestamp(time).toLong(),
                            this@VideoActivity.type!!, id
                        )
                    )
                }
            }
        }


    }


    private fun addDanmaku(danmas: ArrayList<Danma>, isOwn: Boolean) {
        danmas.forEach { danmu ->
            val danmakuContext = mContext
            if (danmakuContext != null && danmakuContext.mDanmakuFactory != null) {
                val danmu2 = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
                // This return leaves addDanmaku itself, not just this item, because forEach is
                // inline. Later items and the barrage display block below are skipped.
                if (findViewById<DanmakuView>(R.id.danmaView) == null) return
                danmu2.text = danmu.content
                danmu2.padding = 5
                danmu2.priority = 0
                danmu2.isLive = false
                // pointTime must be non-null, or the !! throws.
                danmu2.time = danmu.pointTime!!
                danmu2.textSize = 30f
                danmu2.textColor = Color.WHITE
                // The user's own danmaku get a shadow, a border and padding 6 instead of 5.
                if (isOwn || danmu.account == Sp.account)
                {
                    //个人发送弹幕样式
                    danmu2.textShadowColor =
                        ContextCompat.getColor(
                            MyApplication.getContext(),
                            R.color.whiteAlpha50
                        )
                    danmu2.borderColor = ContextCompat.getColor(
                        MyApplication.getContext(),
                        R.color.whiteAlpha30
                    )
                    danmu2.padding = 6
                }

                // Sharing the context's global flags lets context-wide filters and settings apply
                // to this item.
                danmu2.flags = danmakuContext.mGlobalFlagValues
                findViewById<DanmakuView>(R.id.danmaView).addDanmaku(danmu2)
            }
        }
        // Danmaku are shown only when the SHOW_BARRAGE setting is on and the batch is not the
        // user's own. Seeking to mCurrentPosition first lines the danmaku up with the video.
        if (Sp.getBool("SHOW_BARRAGE", false) && !isOwn) {
            findViewById<DanmakuView>(R.id.danmaView).seekTo(mCurrentPosition)
            findViewById<DanmakuView>(R.id.danmaView).resume()
            showBarrage()
        }
    }

    private fun showBarrage() {
        // The view becomes visible when there is no detail, the video is not paid, or the user
        // need not pay. Otherwise its visibility is left unchanged.
        if (videoDetail == null || videoDetail!!.ifPay != 1 ||  // 不是付费或者已经付费
            videoDetail!!.userIfNeedPay != 1
        ) { // 判断条件：不是免费视频并且没有支付，则不显示弹幕
            findViewById<DanmakuView>(R.id.danmaView).visibility = View.VISIBLE
        }
    }


    fun initDanma() {

        val parser = DanmaParser()

        val maxLinesPair = HashMap<Int, Int?>()
        maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 5 // 滚动弹幕最大显示5行
        val overlappingEnablePair = HashMap<Int, Boolean?>()
        overlappingEnablePair[BaseDanmaku.TYPE_SCROLL_RL] = true
        overlappingEnablePair[BaseDanmaku.TYPE_FIX_TOP] = true
        // mContext must already be set here. Scrolling danmaku are limited to 5 lines, overlap is
        // prevented for scrolling and top danmaku, and duplicates are merged.
        mContext!!.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3f).setDuplicateMergingEnabled(true).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f).setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair).setDanmakuMargin(40) // 弹幕之间的间距

        findViewById<DanmakuView>(R.id.danmaView).setCallback(object : DrawHandler.Callback {
            override fun drawingFinished() {
                MyLog.d(this@VideoActivity, "danma -- drawingFinished")
            }

            override fun danmakuShown(danmaku: BaseDanmaku) {
                MyLog.d(this@VideoActivity, "danma -- ${danmaku.text}")
            }

            override fun updateTimer(timer: DanmakuTimer) {

            }

            override fun prepared() {
                MyLog.d(this@VideoActivity, "danma -- prepared")
            }
        })
        // The callback is set before prepare so the prepared event is not missed.
        findViewById<DanmakuView>(R.id.danmaView).prepare(parser, mContext)
        findViewById<DanmakuView>(R.id.danmaView).showFPS(false)
        findViewById<DanmakuView>(R.id.danmaView).enableDanmakuDrawingCache(true)
    }


    fun setEndPlay(
        isEnd: Boolean
    ) {
        // Posting to the main looper lets this be called from any thread.
        sHandler.post {
            if (isEnd) {
                findViewById<TextView>(R.id.tv_prompt).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivtp_1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivtp_2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivtp_3).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ly_stop)
                    .visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.tv_prompt).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivtp_1).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivtp_2).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivtp_3).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ly_stop)
                    .visibility = View.VISIBLE
            }
        }
    }


    fun setPlayImg(
        isPlay: Boolean
    ) {
        if (isPlay) {
            findViewById<TextView>(R.id.tv_prompt)
                .text = getString(R.string.frame_projection)
            findViewById<ImageView>(R.id.ivtp_2)
                .setImageResource(R.drawable.icon_home_detail_cast_screen_pause_default)

        } else {
            findViewById<TextView>(R.id.tv_prompt)
                .text = getString(R.string.screencast_pause)
            findViewById<ImageView>(R.id.ivtp_2)
                .setImageResource(R.drawable.icon_home_detail_cast_screen_play_default)
        }
    }

    fun setFragmentView() {
        // 如果是正在投屏的视频，还原视图
        val id = VideoTouManager.instance(MyApplication.getContext())?.videoId ?: ""
        // An empty id means nothing is being cast. Only the video that is being cast restores the
        // projection layout.
        if (id.isNotEmpty() && id == videoId) {
            findViewById<ConstraintLayout>(R.id.tp_lay)
                .visibility = View.VISIBLE
            // mPushFragment must exist here, or the !! throws.
            setEndPlay(mPushFragment!!.getisEnd())
        } else {
            // 正在投屏的非本片
            player?.setProjection(false)
        }
        findViewById<FrameLayout>(R.id.container)
            .visibility = View.GONE
        player.controlView.visibility = View.VISIBLE
        player.controlView.show()
    }

    fun setProjectionView() {
        // 返回播放模式
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Fullscreen is left before the projection page is shown.
            player.changeScreenMode(AliyunScreenMode.Small, false)
        }
        // 创建投屏页面
        if (mPushFragment == null) {
            mPushFragment = ProjectionFragment.newInstance(
                videoId,
                videoDetailVo?.title!!
            )
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(com.hjq.shape.R.id.container, mPushFragment!!)
                .addToBackStack("push").commitAllowingStateLoss()
        }
        // 当前播放暂停
        if (player != null) {
            player.pause()
            player.setProjection(true)

            // The current position is handed to the cast manager so the device can continue from
            // it.
            VideoTouManager.instance(MyApplication.getContext())?.setmVideoPosition(player.videoPosition)
        }

        // 延迟显示设备浏览页面
        findViewById<LinearLayout>(R.id.ly_disconnect).postDelayed({
            VideoTouManager.instance(
                MyApplication.getContext()
            )?.showBrowse()
        }, 1500L)

        // playing!! throws if the manager instance is null.
        if (VideoTouManager.instance(MyApplication.getContext())?.playing!!) {
            findViewById<ConstraintLayout>(R.id.tp_lay)
                .visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
        }
    }

    fun setProjection(projection: Boolean) {
        val id =
            VideoTouManager.instance(MyApplication.getContext())?.videoId ?: ""
        findViewById<LinearLayout>(R.id.ly_disconnect)
            .visibility = View.INVISIBLE
        // 在播放本片视频过程中 连接上设备
        if (id.isNotEmpty() && id == videoId) {
            player?.setProjection(projection)
        }
    }
}
