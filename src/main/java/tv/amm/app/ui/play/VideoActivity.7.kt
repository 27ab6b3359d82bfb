package tv.amm.app.ui.play

import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.aliyun.svideo.common.utils.DensityUtils
import com.blankj.utilcode.util.KeyboardUtils
import kotlinx.android.synthetic.main.activity_video.*
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.data.vm.VideoViewModel
import tv.amm.app.router.Router
import tv.amm.app.ui.play.manager.VideoTouManager
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.Sp

class VideoActivity : BaseActivity<VideoViewModel>(), VideoTouManager.TouMessageListener,
        KeyboardUtils.OnSoftInputChangedListener {
    private var isFull = false
    private var isBig = false
    private var isChangeScreen = false
    private var isScreenHorizontal = false
    private var mCurrentPosition: Long = 0
    private var type: String? = null
    private var videoDetail: VideoDetailVo? = null
    var videoDetailVo: VideoDetailVo? = null
        private set
    private var dataId = ""
    var videoId = ""

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updatePlayerViewMode()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus changes re-apply the layout only while isBig is false.
        if (!isBig) {
            updatePlayerViewMode()
        }
    }

    // Adjusts the pay tip, the try-watch layout and the player to the current orientation
    private fun updatePlayerViewMode(send: Boolean = false) {
        // Any other orientation value leaves the layout unchanged.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                isScreenHorizontal = false
                if (player.controlView.isShown) {
                    val lp = payInfoLayout.layoutParams as RelativeLayout.LayoutParams
                    lp.setMargins(dp15, 0, dp15, dp40)
                    payInfoLayout.layoutParams = lp
                }
                tryWatchCompleteLayout.setPadding(0, 0, 0, 0)
                // isFull keeps the full-screen layout even when the device is held upright.
                if (isFull) {
                    landscapeView()
                } else {
                    portravitView()
                }
                iconChangeScreen.visibility = View.VISIBLE
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                isScreenHorizontal = true
                isChangeScreen = true
                iconChangeScreen.visibility = View.GONE
                val lp = payInfoLayout.layoutParams as RelativeLayout.LayoutParams
                lp.setMargins(dp15, 0, dp15, dp90)
                payInfoLayout.layoutParams = lp
                tryWatchCompleteLayout.setPadding(dp15, 0, 0, 0)
                landscapeView(send)
            }
        }
    }

    //全屏
    private fun landscapeView(send: Boolean = false) {
        //隐藏
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // layoutInDisplayCutoutMode exists only from API 28, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 28) {
            val lp = window.attributes
            //新增特性：窗口延伸到刘海屏区域
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        //隐藏虚拟导航栏
        player.systemUiVisibility = ((View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN //布局全屏
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //布局隐藏导航栏
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))

        var lp = player.layoutParams as RelativeLayout.LayoutParams

        lp.height = MATCH_PARENT
        lp.width = MATCH_PARENT

        val layoutParams =
                tryWatchCompleteLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = MATCH_PARENT
        layoutParams.width = MATCH_PARENT

        lp = imgBg.layoutParams as RelativeLayout.LayoutParams
        lp.height = MATCH_PARENT
        lp.width = MATCH_PARENT

        lp = tvPayStatusTipText1.layoutParams as RelativeLayout.LayoutParams
        lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        // The margin is -100 raw pixels, not dp, lifting the centred tip above the middle.
        lp.setMargins(0, -100, 0, 0)
        tvPayStatusTipText1.layoutParams = lp

        val cl1 = tp_lay.layoutParams as FrameLayout.LayoutParams
        cl1.width = MATCH_PARENT
        cl1.height = MATCH_PARENT

        val cl2 = ly_advs.layoutParams as RelativeLayout.LayoutParams
        cl2.width = MATCH_PARENT
        cl2.height = MATCH_PARENT

        val pp3 = iconBack.layoutParams as RelativeLayout.LayoutParams
        pp3.addRule(RelativeLayout.ALIGN_TOP, vod_player.id)
        iconBack.layoutParams = pp3

        // 设置弹幕
        if (Sp.getBool("SHOW_BARRAGE", false)) {
            lp = danmaView.layoutParams as RelativeLayout.LayoutParams
            lp.width = MATCH_PARENT
            lp.height = MATCH_PARENT
            lp.topMargin = DisplayUtil.dp2px(this, 80f)
            // When send is true the barrage resumes from where it is instead of jumping to
            // mCurrentPosition.
            if (!send) {
                danmaView.seekTo(mCurrentPosition)
            }
            danmaView.resume()
            showBarrage()
        }

        if (android.os.Build.VERSION.SDK_INT >= 28) {
            try {
                getDecorView()
            } catch (e: Exception) {
            }
        }

    }


    //退出全屏
    private fun portravitView() {
        //显示虚拟导航栏
        if (isBig) {
            val window = window
            window.statusBarColor = resources.getColor(R.color.bg_normal)
            val allLinearParams =
                vod_player.layoutParams as RelativeLayout.LayoutParams
            allLinearParams.topMargin = DisplayUtil.dp2px(this, 0f)
            vod_player.layoutParams = allLinearParams
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        player.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

        var lp = player.layoutParams as RelativeLayout.LayoutParams

        // Every overlay below uses this same 220dp height so they cover the player exactly; change
        // them together.
        lp.height = DisplayUtil.dp2px(this, 220f)
        lp.width = MATCH_PARENT

        val layoutParams =
                tryWatchCompleteLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = DisplayUtil.dp2px(this, 220f)
        layoutParams.width = MATCH_PARENT

        lp = imgBg.layoutParams as RelativeLayout.LayoutParams
        lp.height = DisplayUtil.dp2px(this, 220f)
        lp.width = MATCH_PARENT

        lp = tvPayStatusTipText1.layoutParams as RelativeLayout.LayoutParams
        // Converts dp to pixels, e.g. 50dp at density 2.0 gives 100px.
        val mTopMargin = DensityUtils.dip2px(this, 50f)
        val mHorizontalMargin = DensityUtils.dip2px(this, 35f)
        lp.setMargins(mHorizontalMargin, mTopMargin, mHorizontalMargin, 0)
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // Restores the top alignment that the landscape layout removes.
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        tvPayStatusTipText1.layoutParams = lp

        val cl1 = tp_lay.layoutParams as FrameLayout.LayoutParams
        cl1.height = DisplayUtil.dp2px(this, 220f)
        cl1.width = MATCH_PARENT

        val cl2 = ly_advs.layoutParams as RelativeLayout.LayoutParams
        cl2.height = DisplayUtil.dp2px(this, 220f)
        cl2.width = MATCH_PARENT

        val anchorLP = danmaView.layoutParams as RelativeLayout.LayoutParams
        anchorLP.topMargin = DisplayUtil.dp2px(this, 0f)
        anchorLP.width = MATCH_PARENT
        anchorLP.height = DisplayUtil.dp2px(this, 220f)

        rootLayout.setPadding(0, 0, 0, 0)
        danmaView.setPadding(0, 0, 0, 0)

    }

    private var accessProgress: String? = null

    // 拖动播放进度 and clear the pending progress
    private fun seekToProgress(position: String) {
        // position must be a whole number: toInt throws on other text or on values beyond Int
        // range. The player takes an Int, the barrage a Long.
        player.seekTo(position.toInt())
        danmaView.seekTo(position.toLong())
        // Cleared so the pending progress is applied only once.
        accessProgress = null
    }

    private fun seekDanma(position: String) {
        danmaView.seekTo(position.toLong())
    }

    // Restarts the barrage from the beginning
    private fun restartDanma() {
        danmaView.seekTo(0L)
        showBarrage()
    }

    // Hands the current episode over to the tou manager and shows the tou layout for this video
    private fun pauseForTou() {
        // Runs once per true episodes flag: it is cleared here, so later calls skip the handover
        // and only re-record the position below.
        if (VideoTouManager.instance(MyApplication.context)?.episodes!!) {
            VideoTouManager.instance(MyApplication.context)?.episodes = false
            if (player != null) {
                player.pause()
                VideoTouManager.instance(MyApplication.context)?.setmVideoPosition(player.videoPosition)
                VideoTouManager.instance(MyApplication.context)?.initialPlayUrl()
                VideoTouManager.instance(MyApplication.context)?.setVideoId(videoId, videoDetailVo?.title!!)
            }
        }
        val touVideoId = VideoTouManager.instance(MyApplication.context)?.videoId ?: ""
        // The tou layout shows only when the manager holds this same video; an empty manager id
        // never matches.
        if (touVideoId.isNotEmpty() && touVideoId == videoId) {
            if (player != null) {
                player.pause()
                VideoTouManager.instance(MyApplication.context)?.setmVideoPosition(player.videoPosition)
            }
            tp_lay.visibility = View.VISIBLE
        }
    }

    //全屏或非全屏切换
    private fun onFullChanged(isFull: Boolean) {
        this.isFull = isFull
        if (isFull) {
            landscapeView()
        } else {
            portravitView()
        }
    }

    //弹幕
    private fun requestDanma() {
        // dataId must parse as a Long and type must be set first, or this throws.
        mViewModel.getDanma(dataId.toLong(), type!!, "0", "200000")
    }

    private fun jump(jumpUIR: String) {
        Router.go(jumpUIR, this)
    }

    private fun showPayCompleteTip(){
        // && binds tighter than ||, so this shows for a paid video needing no payment, or for any
        // non-blank viewValidity. A null videoDetail makes both sides false.
        if (videoDetail?.ifPay == 1 && videoDetail?.userIfNeedPay == 0 || videoDetail?.viewValidity?.isBlank() == false) {
            payInfoLayout.visibility = View.VISIBLE
            payLayoutIcon.visibility = View.GONE
            payTipTextSpan()
                // Each call queues its own 5000 ms hide.
                payInfoLayout.postDelayed({
                    payInfoLayout.visibility = View.GONE
                }, 5000)
        }
    }

    private fun loading(state: Boolean) {
        loading.visibility = if (state) View.VISIBLE else View.GONE
        // The loading background must be an AnimationDrawable, or this cast throws.
        val anim = loading.background as AnimationDrawable
        // Starts only when not already running, so showing twice does not restart the animation.
        if (!anim.isRunning && state) {
                anim.start()
        }
        if (!state) {
            anim.stop()
        }
    }


}
