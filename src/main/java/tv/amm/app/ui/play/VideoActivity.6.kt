package tv.amm.app.ui.play

import android.content.res.Configuration
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.TrackInfo
import com.aliyun.player.source.Definition
import com.aliyun.player.source.VidAuth
import com.aliyun.vodplayerview.data.PlayAds
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import master.flame.danmaku.ui.widget.DanmakuView
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.data.vm.VideoViewModel
import tv.amm.app.network.imageUrl
import tv.amm.app.router.Router
import tv.amm.app.router.UriParser
import tv.amm.app.ui.play.manager.VideoTouManager
import tv.amm.app.util.MyLog
import tv.amm.app.util.Sp
import tv.amm.app.util.TimeUtil

class VideoActivity : BaseActivity<VideoViewModel>(), VideoTouManager.TouMessageListener,
    KeyboardUtils.OnSoftInputChangedListener {

    /**********************广告相关*****************************/
    private var isAdv = false

    private var isEpisodesSwitch = false
    private var mCurrentPosition: Long = 0 //当前播放时间
    private var seek = false
    var playType: Int = 0
        private set
    private var videoDetail: VideoDetailVo? = null
    private var videoDetailVo: VideoDetailVo? = null
    private fun initAliyunPlayerView() {
        val visible = Sp.getBool("SHOW_BARRAGE", false)//弹幕是否开启
        player.showBarrage(visible)
        player.setKeepScreenOn(true)
        val savePath = cacheDir.absolutePath + "/save_cache"
        player.setPlayingCache(false, savePath, 60 * 60, 300)
        player.setTheme(AliyunVodPlayerView.Theme.Blue)
        player.setAutoPlay(true)
        player.setOnCompletionListener {
            // Autoplay is switched off on completion and is not switched back on in this listener.
            player.setAutoPlay(false)
            player.onStop()
            if (videoDetailVo?.groupList != null && videoDetailVo?.groupList?.isNotEmpty() == true) {
                // Advances only while a next entry exists; with 5 entries and index 4 the check is
                // 5 <= 4, so playback ends on the last entry with autoplay still off.
                if (index + 1 <= (videoDetailVo?.groupList?.size ?: 0) - 1) {
                    index++
                    mViewModel.index.value = index
                    // Both ids come from the same jumpAddress; if it is null both are null, and
                    // only the default branch skips the request then.
                    val id = videoDetailVo?.groupList?.get(index)?.jumpAddress?.let { UriParser.parse(it) }?.get("dataId")
                    val groupId = videoDetailVo?.groupList?.get(index)?.jumpAddress?.let { UriParser.parse(it) }?.get("groupId")
                    when (playType) {
                        //电视剧 加载下一集的播放
                        1 -> {
                            mViewModel.getDramaDetail(id, groupId)
                        }
                        //综艺 加载下一集的播放
                        3 -> {
                            mViewModel.getVarietyDetail(id, groupId)
                        }
                        //联播 加载下一集的播放
                        6 -> {
                            mViewModel.getMakingUnionDetail(id, groupId)
                        }
                        else -> {
                            id?.let { mViewModel.getDetail(it, playType) }
                        }
                    }

                }
            }
        }

        /**
         * 更多等设置点击的监听器接口。
         */
        player.setOnShowMoreClickListener(
            MyShowMoreClickListener(this)
        )
        player.setOnScreenBrightness { brightness ->
            setWindowBrightness(brightness)
            player.screenBrightness = brightness//记录状态
        }

        player.setOnSeekCompleteListener {
            seek = true // 下一次进度回调时同步弹幕位置
        }
        player.setOnLoadingListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingBegin() {
                loading(true)
            }

            override fun onLoadingProgress(percent: Int, netSpeed: Float) {

            }

            override fun onLoadingEnd() {
                loading(false)

            }
        })

        player.enableNativeLog()
        player.setOnInfoListener { infoBean -> //已播放进度，单位ms。
            if (infoBean.code == InfoCode.CurrentPosition) {
                // Playback position in milliseconds.
                mCurrentPosition = infoBean.extraValue
                // One-shot flag, set after a seek or when the barrage is shown, so the danmaku
                // view is moved to the player position only on the next tick after that.
                if (seek) {
                    seek = false
                    findViewById<DanmakuView>(R.id.danmaView).seekTo(mCurrentPosition)
                }
                videoNeedPayWithProgress()
            }
        }

        player.setOnSuspendAdvClickListener {
            if (it == 3) {
                // Code 3 is a pause: the pause ad appears only for advType 1 and when no episode
                // switch is flagged; otherwise the flag is cleared so the next pause can show it.
                if (videoDetailVo?.advType == 1 && !isEpisodesSwitch) {
                    //暂停广告展示
                    if (videoDetailVo?.suspendAdv != null)
                        findViewById<ConstraintLayout>(R.id.ly_advs).visibility = View.VISIBLE
                } else {
                    isEpisodesSwitch = false
                }

            } else if (it == 4) {
                //暂停广告关闭
                if (videoDetailVo?.suspendAdv != null)
                    findViewById<ConstraintLayout>(R.id.ly_advs).visibility = View.GONE
            }
        }
        player.setOnPlayStateBtnClickListener {
            // Codes 3 and 4 pause and resume the danmaku together with the player.
            if (it == 3) { //点击暂停/播放弹幕
                findViewById<DanmakuView>(R.id.danmaView).pause()
            } else if (it == 4) {
                findViewById<DanmakuView>(R.id.danmaView).resume()
            }
        }
        //字幕Listener
        player.setSubtitleListener(object : IPlayer.OnSubtitleDisplayListener {
            override fun onSubtitleShow(trackIndex: Int, id: Long, subtitle: String?) {
                findViewById<TextView>(R.id.subtitle).text = subtitle
                Log.e("字幕", "onSubtitleShow = $subtitle")
            }

            override fun onSubtitleHide(trackIndex: Int, id: Long) {
                findViewById<TextView>(R.id.subtitle).text = ""
                Log.e("字幕", "onSubtitleHide = $id")

            }

            override fun onSubtitleExtAdded(trackIndex: Int, url: String?) {
            }

            override fun onSubtitleHeader(trackIndex: Int, header: String?) {
            }
        })
    }

    private var accessProgress: String? = null
    /**
     * Called on every CurrentPosition update; it updates the trial tip and locks playback when the
     * trial ends.
     */
    private fun videoNeedPayWithProgress() {
        videoDetail?.let {
            // A null ifPay or userIfNeedPay counts as 0, so the trial countdown runs only when
            // both are 1.
            if ((it.ifPay ?: 0) == 1 && (it.userIfNeedPay ?: 0) == 1) { // 付费才统计
                //试看时间
                it.tryTime?.let { tryTime ->
                    val d: Int = tryTime - (mCurrentPosition / 1000).toInt()
                    findViewById<TextView>(R.id.tvPayTipText).text = getString(R.string.try_watch_tip, TimeUtil.getTimeFromInt(d * 1000))
                    // Runs on every position tick, so the player stays locked and the layouts stay
                    // switched even if playback continues.
                    if (d <= 0) {
                        //试看时间到
                        player.setPlayerViewEnable(false)
                        findViewById<LinearLayoutCompat>(R.id.payInfoLayout).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.tryWatchCompleteLayout).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.barrageLayout).visibility = View.GONE
                        findViewById<DanmakuView>(R.id.danmaView).visibility = View.GONE
                        // mutate() keeps the 0xd2 (210 of 255) alpha from reaching other views
                        // that share this drawable's state.
                        findViewById<RelativeLayout>(R.id.tryWatchCompleteLayout).background.mutate().alpha = 0xd2
                    }
                }
            }
        }
    }


    /**
     * Copies the ad fields from videoDetailVo into playAds, then chooses the ad or direct playback
     * path.
     */
    private fun playAdv(playAds: PlayAds) {
        videoDetailVo?.apply {
            playAds.advType = advType
            //前贴广告
            playAds.playBeforeAdv = if (advType == 1) playBeforeAdv.imageUrl() else playBeforeAdv
            //跳转地址
            playAds.playBeforeAdvUrl = playBeforeAdvUrl
            playAds.playBeforeForeNum = playBeforeForeNum
            //暂停广告
            playAds.suspendAdv = suspendAdv
            //暂停广告跳转地址
            playAds.suspendAdvUrl = suspendAdvUrl
        }
        Glide.with(findViewById<ImageView>(R.id.advCover))
            .load(videoDetailVo?.suspendAdv.imageUrl())
            .placeholder(R.drawable.icon_amm_cover_rectangle_default).into(findViewById<ImageView>(R.id.advCover))
        findViewById<ImageView>(R.id.advCover).setOnClickListener { Router.go(videoDetailVo?.suspendAdvUrl.toString(), this) }
        findViewById<ImageView>(R.id.colse).setOnClickListener { findViewById<ConstraintLayout>(R.id.ly_advs).visibility = View.GONE }
        isEpisodesSwitch = false

        //创建VidAuth对象，一次性传递所有视频播放数据
        val vidAuth: VidAuth = VidAuth()
        vidAuth.vid = playAds.videoMeta?.videoId
        vidAuth.definition = arrayListOf(Definition.DEFINITION_AUTO)
        vidAuth.playAuth = playAds.playAuth
        vidAuth.title = videoDetailVo?.title ?: ""
        // The ad path needs both a non-zero ad type and a positive count; advType is copied from
        // videoDetailVo above, so a null detail leaves the previous playAds value.
        if (playAds.advType != 0 && playAds.playBeforeForeNum > 0) {
            isAdv = true
            //判断是否有广告，若有广告则走if里的方法，无广告则走else里的方法
            player.setAdsAuthInfo(vidAuth, playAds)
            player.advVideoView.isShowAdvVideoBackIamgeView(true)
            //注意：是否显示广告进入全屏按钮
            player.advVideoView.isShowAdvVideoFullImageView(true)
            findViewById<ImageView>(R.id.iconBack).visibility = View.GONE
            findViewById<LinearLayoutCompat>(R.id.payInfoLayout).visibility = View.GONE
        } else {
            player.advVideoView.isShowAdvVideoFullImageView(false)
            player.advVideoView.isShowAdvVideoBackIamgeView(false)
            loading(true)
            player.setAuthInfo(vidAuth)
            // The pay bar is visible only when both ifPay and userIfNeedPay are 1.
            findViewById<LinearLayoutCompat>(R.id.payInfoLayout).visibility = if (videoDetail?.ifPay == 1 && videoDetail?.userIfNeedPay == 1) View.VISIBLE else View.GONE
            showPayCompleteTip()
            findViewById<ImageView>(R.id.iconBack).visibility = View.VISIBLE
        }
        player.aliyunVodPlayer.aliPlayer.setOnTrackReadyListener { mediaInfo ->
            var trackInfo: TrackInfo
            for (i in 0 until mediaInfo.trackInfos.size) {
                trackInfo = mediaInfo.trackInfos[i]
                MyLog.d("AliVideoSub", "show subtitle -> \$" + trackInfo.subtitleLang)
            }
        }
        /*
         * 广告播放完成回调
         */
        player.setOnAdvCompletionListener {
            isAdv = false
            findViewById<LinearLayoutCompat>(R.id.payInfoLayout).visibility = if (videoDetail?.ifPay == 1 && videoDetail?.userIfNeedPay == 1) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.iconBack).visibility = View.VISIBLE
            showPayCompleteTip()
        }
        /**
         * 广告准备完成回调
         */
        player.setOnAdvPreparedListener {
            loading(false)
        }
        player.setOnAdvPlayListener {
            loading(it)
        }

        //调用原播放器的prepare方法开始正常流程的播放
        player.setOnPreparedListener {
            if (videoDetailVo?.suspendAdv != null)
                findViewById<ConstraintLayout>(R.id.ly_advs).visibility = View.GONE
            // Only advType 0 starts the main video, the danmaku and the delayed resume here; any
            // other type only hides the pause-ad layout.
            if (videoDetailVo?.advType == 0) {
                //播放正片
                player.start()
                findViewById<DanmakuView>(R.id.danmaView).start()
                //获取所有可用清晰度
                player.currentMediaInfo.trackInfos.forEach {
                    MyLog.d(this, "MyVodUrl -> ${it.vodPlayUrl}")
                }
                // The local val gives the delayed lambdas a stable, non-null copy of the field as
                // it is at prepare time.
                val accessProgress = accessProgress
                accessProgress?.let {
                    // For paid content the resume point comes from VideoTouManager in seconds;
                    // otherwise the stored string is read as whole seconds, and a non-numeric
                    // string makes toLong throw.
                    if (videoDetail?.ifPay == 1 && (videoDetail?.userIfNeedPay ?: 0) != 0) {
                        // 最新登录时间-订单时间=剩余时间* 消耗试看时间
                        player.postDelayed({ player.seekTo(VideoTouManager.getAccessProgress(it) * 1000, IPlayer.SeekMode.Accurate) }, 100)
                    } else {
                        player.postDelayed({ player.seekTo(it.toLong() * 1000, IPlayer.SeekMode.Accurate) }, 100)
                    }
                }
                // The barrage is shown only in landscape with the saved setting on, and it
                // re-syncs its position via the seek flag.
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { //判断是否是横屏 并展示
                    if (Sp.getBool("SHOW_BARRAGE", false)) {
                        Handler().postDelayed({
                            seek = true
                            showBarrage()
                        }, 200)
                    }
                }
                loading(false)

                // The pre-roll is shown only when its value is non-empty.
                Handler().postDelayed({
                    if (videoDetailVo?.playBeforeAdv?.isNotEmpty() == true) {
                        player.showBeforeAdv()
                    }
                }, 300)
            }
        }
        player.setSwitchClickListener { isFull -> // 切换 全屏、小屏
            Log.d("flagFull", isFull.toString() + "flag")
        }
        player.setFirstFramelistener { flag -> Log.d("flagFirst", flag.toString() + "flag") } // 第一帧渲染回调
        player.setJumpClickListener { url ->
            //前贴广告跳转
            Router.go(url, this)
        }
    }

}
