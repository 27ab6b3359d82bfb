/*
 * Hosts a TV screen that plays either a live stream through the Tencent TXLivePlayer or an
 * on-demand video through AliPlayer, with a week strip and a schedule list choosing what plays.
 * initView sends the view-model requests and wires the controls, args builds the adapters and
 * player listeners, and liveData reacts to the view model. In liveData the tv result starts live
 * play, week and subjects fill the lists, and videoConfig hands a PlayAds to playBack. Both
 * players share one playState and one pair of play/pause buttons, and isLive chooses which player
 * a button acts on. Only one player view is visible at a time: playLive hides the AliPlayer
 * surface and playBack hides the live view.
 */
package tv.amm.app.ui.tv

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager

import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.VidAuth
import com.aliyun.vodplayerview.data.PlayAds
import com.aliyun.vodplayerview.utils.TimeFormater
import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXLivePlayer

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_tv.*

import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.TvSubject
import tv.amm.app.data.entity.TvWeek
import tv.amm.app.data.vm.TvViewModel
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.TimeUtil

class TvActivity : BaseActivity<TvViewModel>() {

    override fun getLayout(): Int = R.layout.activity_tv

    /**
     * Both adapters are assigned in args. The liveData observers call notifyDataSetChanged on
     * them, so args must have run before the first week or subjects emission arrives.
     */
    lateinit var weekAdapter: SingleAdapter<TvWeek>
    lateinit var subjectAdapter: SingleAdapter<TvSubject>

    /**
     * These lists are the adapters' backing data. Click handlers and observers change the items'
     * focus flags in place and then refresh the adapter.
     */
    val weekList = arrayListOf<TvWeek>()
    val subjectList = arrayListOf<TvSubject>()

    // 直播地址
    var rtmpUrl = ""

    // 定时器
    var disposable: Disposable? = null

    // 播放器
    val player: AliPlayer by lazy {
        // Created lazily on first access, which happens in args when the surface callback and
        // listeners are attached; onDestroy releases it.
        AliPlayerFactory.createAliPlayer(this)
    }

    // 腾讯云播放器
    val mLivePlayer: TXLivePlayer by lazy { TXLivePlayer(this) }

    // 正在播放状态
    var playState = 0

    /**
     * playState starts at STATE_PLAYING (0), and the play/pause button flips it between these two
     * values.
     */
    companion object {
        const val STATE_PLAYING = 0
        const val STATE_PAUSED = 1
    }

    /**
     * Chooses which player the play/pause button controls: true sends the action to mLivePlayer,
     * false to the AliPlayer.
     */
    var isLive = false

    override fun initView() {
        // Requests the live channel, the week strip and today's schedule. The day is passed as the
        // current date formatted yyyyMMdd and parsed to a Long, the same form compared against
        // TvWeek.itemDate in liveData.
        mViewModel.getTv(1)
        mViewModel.getWeek()
        mViewModel.getSubjects(TimeUtil.formatTimestamp(System.currentTimeMillis(), "yyyyMMdd").toLong(), 1)



        date_recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        subject_recycler.layoutManager = LinearLayoutManager(this)

        back.setOnClickListener {
            onBackPressed()
        }

        // 播放暂停
        state_small.setOnClickListener(stateClickListener)
        state_large.setOnClickListener(stateClickListener)

        // 全屏
        full.setOnClickListener {
            updatePlayView()
        }

        // 控制器 3s隐藏
        ry_control.setOnClickListener {
            // Tapping the player area toggles the control bar. When the bar appears, any pending
            // hide timer is disposed and a new 3 s timer is stored in disposable, so each tap
            // restarts the countdown; tapping while the bar is visible cancels the timer and hides
            // the bar at once.
            if (control.visibility == View.GONE) {
                control.visibility = View.VISIBLE
                if (disposable == null || disposable?.isDisposed != true) {
                    disposable?.dispose()
                }
                disposable = Flowable.timer(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        control.visibility = View.GONE
                    }
            } else {
                if (disposable == null || disposable?.isDisposed != true) {
                    disposable?.dispose()
                }
                control.visibility = View.GONE
            }
        }
    }

//------------------------- 横竖屏
    private fun updatePlayView() {
        // Chooses the direction from the current orientation rather than a stored flag. Portrait
        // goes to landscape fullscreen with the player container set to MATCH_PARENT; landscape
        // returns to portrait, clears fullscreen and sets the container to 210 dp converted to
        // pixels.
        val params = ry_control.layoutParams as LinearLayout.LayoutParams
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // 点击按钮切换为横屏
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                // 全屏显示
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                // 切换为竖屏
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                // 取消全屏显示
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                // 支持导航栏显示
                ry_control.systemUiVisibility = View.VISIBLE
                params.height = DisplayUtil.dp2px(this, 210F)

            }
        }
    }

    // 点击播放暂停按钮
    private val stateClickListener by lazy {
        // Pauses or resumes whichever player isLive selects and swaps both the small and large
        // icons together, so the two buttons always match playState.
        View.OnClickListener {
            when (playState) {
                // 暂停
                STATE_PLAYING -> {
                    if (isLive) {
                        mLivePlayer.pause()
                    } else {
                        player.pause()
                    }
                    state_small.setImageResource(R.drawable.icon_video_play)
                    state_large.setImageResource(R.drawable.icon_video_play)
                    playState = STATE_PAUSED
                }
                // 开始
                STATE_PAUSED -> {
                    if (isLive) {
                        mLivePlayer.resume()
                    } else {
                        player.start()
                    }
                    state_small.setImageResource(R.drawable.icon_video_pause)
                    state_large.setImageResource(R.drawable.icon_video_pause)
                    playState = STATE_PLAYING
                }
            }
        }
    }

    override fun args() {
        // Each week row shows its name and formatted date; a focused row gets the highlighted
        // background and line image.
        weekAdapter = object : SingleAdapter<TvWeek>(weekList, R.layout.item_week) {
            override fun bind(holder: RecyclerViewHolder, data: TvWeek, position: Int) {
                holder.setText(R.id.week, data.name)
                holder.setText(R.id.date, data.format)
                val view = holder.getView(R.id.ll_week) as LinearLayout?
                if (view != null) {
                    if (data.focus) {
                        view.setBackgroundResource(R.drawable.drawable_main_15)
                    } else {
                        view.setBackgroundResource(R.drawable.drawable_normal_15)
                    }
                }
                holder.loadImage(
                    R.id.view,
                    if (data.focus) R.drawable.icon_detail_line else R.drawable.icon_home_detaill_line_default
                )
            }
        }.apply {
            // Selecting a day moves focus to exactly that index, rebinds the list and requests
            // that day's schedule. The result arrives through the subjects observer, which
            // replaces subjectList.
            click { tvWeek, i ->
                weekList.forEachIndexed { index, it ->
                    it.focus = index == i
                }
                setData(weekList)
                // 获取课程
                mViewModel.getSubjects(tvWeek.itemDate, 1)
            }
        }

        subjectAdapter = object : SingleAdapter<TvSubject>(subjectList, R.layout.item_subject) {
            override fun bind(holder: RecyclerViewHolder, data: TvSubject, position: Int) {
                // 开始时间的小时和分钟
                val hour = data.startTime.toString().substring(8, 10)
                val minute = data.startTime.toString().substring(10, 12)
                holder.setText(tv.amm.cpp.R.id.time, "$hour:$minute")
                holder.setText(R.id.subject, data.title)
                // With a null isLive the label is cleared, so a recycled row does not keep the text
                // from its previous binding.
                holder.setText(R.id.tv_state, data.isLive?.let { getString(if (it) R.string.live else R.string.play_back) } ?: "")
                // Text colours and stroke backgrounds follow the focus flag. The state icon is
                // shown only on the focused row, and 0 is passed otherwise.
                holder.getTextView(R.id.subject)?.setTextColor(
                    resources.getColor(if (data.focus) R.color.bg_selected else R.color.white)
                )
                holder.getTextView(R.id.tv_state)?.let {
                    it.setTextColor(it.resources.getColor(if (!data.focus) R.color.white else R.color.bg_selected))
                    it.setBackgroundResource(
                        if (data.focus) R.drawable.drawable_stroke_m_15 else R.drawable.drawable_stroke__w_15
                    )
                }
                holder.loadImage(R.id.state, if (data.focus) R.drawable.icon_home_detail_live else 0)
            }
        }.apply {
            // isLive true starts the live stream; false with a videoId asks the view model for
            // playback config, which later reaches playBack through videoConfig. A null isLive
            // starts nothing but still moves focus. Loading is shown only in the two cases that
            // start loading, and PLAY_EVT_PLAY_BEGIN or the AliPlayer prepared listener hides it
            // again.
            click { tvSubject, i ->
                tvSubject.isLive?.let {
                    if (it) {
                        playLive()
                        isLive = true
                    } else {
                        isLive = false
                        if (tvSubject.videoId!=null){
                            mViewModel.getConfig(tvSubject.videoId!!)
                        }

                    }
                }
                subjectList.forEachIndexed { index, it ->
                    it.focus = i == index
                }
                if (tvSubject.isLive == true || (tvSubject.isLive == false && tvSubject.videoId != null))
                    loading.visibility = View.VISIBLE
                setData(subjectList)
            }
        }

        date_recycler.adapter = weekAdapter
        subject_recycler.adapter = subjectAdapter
        // Attaches the AliPlayer to the watch_back surface while that surface exists and detaches
        // it when the surface is destroyed; a size change asks the player to redraw.
        watch_back.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                player.setDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, p1: Int, p2: Int, p3: Int) {
                player.let {
                    it.redraw()
                }

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                player.setDisplay(null)
            }

        })

        // Once prepare completes, playback starts immediately and the buttons switch to playing.
        // Both seek bars are reset with max equal to the duration in milliseconds, matching the
        // millisecond positions written by the info listener, so for a 125000 ms video both bars
        // run from 0 to 125000.
        player.setOnPreparedListener {
            player.start()
            setPlayingState()
            alivc_info_small_seekbar.progress = 0
            alivc_info_large_seekbar.progress = 0
            alivc_info_small_seekbar.max = player.duration.toInt()
            alivc_info_large_seekbar.max = player.duration.toInt()

            alivc_info_small_duration.text = TimeFormater.formatMs(player.duration)
            alivc_info_large_duration.text = TimeFormater.formatMs(player.duration)

            loading.visibility = View.GONE
        }

        val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Dragging pauses playback and updates the position labels as the thumb moves; the
                // actual seek waits for onStopTrackingTouch.
                if (fromUser) {
                    player.pause()
                    alivc_info_small_position.text = TimeFormater.formatMs(seekBar.progress.toLong())
                    alivc_info_large_position.text = TimeFormater.formatMs(seekBar.progress.toLong())

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                loading.visibility = View.VISIBLE
                player.pause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The seek target is the bar's progress in milliseconds. The seek-complete
                // listener below hides loading and resumes only if playState is still
                // STATE_PLAYING, so a video paused with the button stays paused after seeking.
                player.seekTo(seekBar.progress.toLong())
                alivc_info_small_position.text = TimeFormater.formatMs(seekBar.progress.toLong())
                alivc_info_large_position.text = TimeFormater.formatMs(seekBar.progress.toLong())

            }

        }
        alivc_info_small_seekbar.setOnSeekBarChangeListener(seekBarListener)
        alivc_info_large_seekbar.setOnSeekBarChangeListener(seekBarListener)

        player.setOnSeekCompleteListener {
            loading.visibility = View.GONE
            if (playState == STATE_PLAYING) {
                player.start()
            }
        }

        player.setOnCompletionListener {
            when (playState) {
                STATE_PLAYING -> {

                }
            }
        }
        player.setOnInfoListener {
            when (it.code) {
                // CurrentPosition carries the play position in milliseconds in extraValue, which
                // drives both labels and both seek bars; other info codes are ignored.
                InfoCode.CurrentPosition -> {
                    alivc_info_small_position.text = TimeFormater.formatMs(it.extraValue)
                    alivc_info_large_position.text = TimeFormater.formatMs(it.extraValue)

                    alivc_info_small_seekbar.progress = it.extraValue.toInt()
                    alivc_info_large_seekbar.progress = it.extraValue.toInt()
                }
                else -> {
                }
            }
        }
    }


    override fun liveData() {
        mViewModel.let {
            it.tv.observe(this, { tv ->
                if (tv != null) {
                    // rtmpUrl must be set before playLive, which starts the stream from it. A tv
                    // result with a null address leaves the current playback untouched.
                    tv.address?.let {
                        rtmpUrl = it
                        playLive()
                        isLive = true
                        live_title.text = tv.title
                    }
                }
            })

            it.week.observe(this, { list ->
                list?.let {
                    // Today is formatted yyyyMMdd as a Long. The received days are appended to
                    // weekList, and the one whose itemDate equals today gets focus.
                    val date = TimeUtil.formatTimestamp(System.currentTimeMillis(), "yyyyMMdd").toLong()

                    weekList.addAll(it)
                    weekList.forEachIndexed { index, tvWeek ->
                        if (date == tvWeek.itemDate) {
                            tvWeek.focus = true
                        }

                    }
                    weekAdapter.notifyDataSetChanged()
                }
            })
            it.subjects.observe(this, { list ->
                list?.let {
                    subjectList.clear()
                    subjectList.addAll(list)
                    // The current time, formatted by TimeUtil's default pattern and read as a
                    // Long, is compared numerically with startTime and endTime. A subject whose
                    // half-open range [startTime, endTime) contains it gets focus, and a null
                    // startTime or endTime throws here.
                    val time = TimeUtil.formatTimestamp(System.currentTimeMillis()).toLong()
                    subjectList.forEach { subject ->
                        if (time >= subject.startTime!! && time < subject.endTime!!) {
                            subject.focus = true
                        }
                    }

                    subjectAdapter.notifyDataSetChanged()
                }


            })
            // A non-null config is handed straight to playBack.
            it.videoConfig.observe(this,{result->
                result?.let {
                    playBack(result)
                }
            })
        }
    }

    private fun playLive() {
        // To switch to live play, the AliPlayer is paused and its surface hidden, then the live
        // view is shown and bound. The button state is set to playing before the stream starts
        // from rtmpUrl, and the play listener is set again on every call.
        player.pause()
        watch_back.visibility = View.GONE
        mLivePlayer.resume()
        setPlayingState()
        live.visibility = View.VISIBLE
        mLivePlayer.setPlayerView(live)
        mLivePlayer.setPlayListener(object:ITXLivePlayListener{
            override fun onPlayEvent(event: Int, param: Bundle) {
                when (event) {
                    // When the stream begins, loading is hidden and the control bar is scheduled
                    // to hide after 3 s. The timer is stored in disposable so that onDestroy can
                    // dispose it.
                    TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> {
                        MyLog.d(this@TvActivity, "开始播放")
                        loading.visibility = View.GONE
                        Flowable.timer(3,TimeUnit.SECONDS).onBackpressureLatest()
                            .observeOn(AndroidSchedulers.mainThread())
                            .let{flowable->
                                disposable = flowable.subscribe {
                                    control.visibility = View.GONE
                                }
                            }
                    }
                    TXLiveConstants.PLAY_ERR_NET_DISCONNECT->{
                        MyToast.show("net error")
                    }
                    else ->{

                    }
                }
            }

            override fun onNetStatus(status: Bundle) {

            }

        })
        mLivePlayer.startLivePlay(rtmpUrl, 0)
        //	PLAY_TYPE_LIVE_RTMP：传入的URL为RTMP直播地址。
        //	PLAY_TYPE_LIVE_FLV：传入的URL为FLV直播地址。
        //	PLAY_TYPE_LOCAL_VIDEO：传入的URL为视频文件路径。
        //	PLAY_TYPE_VOD_FLV：传入的URL为FLV点播URL。
        //	PLAY_TYPE_VOD_HLS：传入的URL为HLS点播URL。
    }

    private fun playBack(playAds:PlayAds){
        // To switch to on-demand play, the live player is paused and hidden. The AliPlayer is then
        // given a VidAuth built from the play auth and video id and is prepared, and playback
        // starts in the prepared listener set up in args.
        mLivePlayer.pause()
        live.visibility = View.GONE
        watch_back.visibility = View.VISIBLE


        //手动设置sts或者auth
        val vidAuth = VidAuth()
        vidAuth.setPlayAuth(playAds.playAuth)
        vidAuth.setVid(playAds.videoMeta?.videoId)
        player.setDataSource(vidAuth)
        player.prepare()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the pending hide timer, stops the live stream and releases the AliPlayer.
        disposable?.dispose()
        mLivePlayer.stopPlay(true)
        player.release()

    }

    override fun onBackPressed() {
        // In landscape, back returns to portrait through updatePlayView instead of closing the
        // screen.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                updatePlayView()
            }
            else -> {
                finish()
            }
        }
    }

    /**
     * Used by both the prepared listener and playLive, so both buttons and playState show playing
     * whenever a player starts.
     */
    private fun setPlayingState() {
        state_small.setImageResource(R.drawable.icon_video_pause)
        state_large.setImageResource(R.drawable.icon_video_pause)
        playState = STATE_PLAYING
    }
}
