/*
 * Runs a TV channel screen with a horizontal row of dates, a list of programmes for the chosen
 * date, and a player area. The player area plays either an RTMP live stream through TXLivePlayer
 * into a TXCloudVideoView, or a replay through AliPlayer onto a SurfaceView. TvViewModel LiveData
 * drives it: the channel result stores rtmpUrl and loads today's programmes, the week result
 * focuses today, the programme result restores or auto-starts a focused row, and a videoConfig
 * result starts a replay. The fields playState, isLive, currentPlay and isPlayEnd tie the
 * play/pause buttons, the row highlighting and the two players together. Both adapters are
 * lateinit and are set in initTv, so the observers that touch them depend on initTv having run
 * first.
 */
package tv.amm.app.ui.tv

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidAuth
import com.aliyun.vodplayerview.data.PlayAds
import com.aliyun.vodplayerview.utils.TimeFormater
import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.TXLivePlayer
import com.tencent.rtmp.ui.TXCloudVideoView

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.Calendar
import java.util.concurrent.TimeUnit

import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.TvSubject
import tv.amm.app.data.entity.TvWeek
import tv.amm.app.data.vm.TvViewModel
import tv.amm.app.network.cutoutView
import tv.amm.app.network.fullLayout
import tv.amm.app.ui.main.MainActivity
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.TimeUtil

/**
 * Builds its screen through the BaseFragment hooks: getLayout supplies the layout, initView wires
 * views and starts requests, and liveData registers the observers that react to the results.
 */
class TvFragment : BaseFragment<TvViewModel>() {

    /**
     * Holds the pending 3-second timer that hides the control bar. The tap handler and the
     * live-start event both replace it, and onDestroy disposes it.
     */
    var disposable: Disposable? = null
    /**
     * Picks which player the play/pause listener drives: true sends it to mLivePlayer, false to
     * the AliPlayer.
     */
    var isLive = false
    /**
     * The code here only ever sets this to true, once a live row has auto-started. After that an
     * empty programme list for another date no longer brings up the no-TV overlay.
     */
    var isHaveLive = false
    /**
     * Becomes true when a replay completes, so the focused row shows play_again instead of play.
     * playLive and playBack both reset it.
     */
    var isPlayEnd = false
    lateinit var weekAdapter: SingleAdapter<TvWeek>
    lateinit var subjectAdapter: SingleAdapter<TvSubject>
    override fun getLayout(): Int = R.layout.fragment_tv

    companion object {
        /**
         * Values for playState, which starts as STATE_PAUSED. The play/pause listener flips
         * between the two.
         */
        const val STATE_PLAYING = 0
        const val STATE_PAUSED = 1
    }

    override fun initView(view: View) {
        cutoutView(view.findViewById(R.id.ry_control), false)
        // Both requests answer through observers registered in liveData. The channel result then
        // triggers the programme request for today, passing the same 1L.
        mViewModel.getTv(1L)
        mViewModel.getWeek()
        view.findViewById<RecyclerView>(R.id.date_recycler)
            .layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.subject_recycler).layoutManager = LinearLayoutManager(requireContext())
        // In landscape the back button only leaves full screen through updatePlayView; in portrait
        // it closes the activity.
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                updatePlayView()
            } else {
                requireActivity().finish()
            }
        }
        view.findViewById<ImageView>(R.id.state_small).setOnClickListener(stateClickListener)
        view.findViewById<ImageView>(R.id.state_large).setOnClickListener(stateClickListener)
        view.findViewById<ImageView>(R.id.full).setOnClickListener {
            updatePlayView()
        }
        // Tapping the player area toggles the control bar. Showing the bar cancels any pending
        // timer and starts a new 3-second one that hides the bar again, so only the latest tap's
        // timer fires. Hiding the bar cancels the pending timer.
        view.findViewById<RelativeLayout>(R.id.ry_control).setOnClickListener {
            if (view.findViewById<RelativeLayout>(R.id.control).visibility == View.GONE) {
                view.findViewById<RelativeLayout>(R.id.control).visibility = View.VISIBLE
                disposable?.also { d ->
                    if (!d.isDisposed) {
                        d.dispose()
                    }
                }
                disposable = Flowable.timer(3, TimeUnit.SECONDS)
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        view.findViewById<RelativeLayout>(R.id.control)?.visibility = View.GONE
                    }
            } else {
                disposable?.also { d ->
                    if (!d.isDisposed) {
                        d.dispose()
                    }
                }

                view.findViewById<RelativeLayout>(R.id.control).visibility = View.GONE
            }
        }
        initTv()
    }

    override fun loadData() {
    }

    fun initTv() {
        // Binds a date cell. The focused date gets white text and the selected underline; every
        // other date gets color9 text and the default line.
        weekAdapter = object : SingleAdapter<TvWeek>(weekList, R.layout.item_week) {
            override fun bind(holder: RecyclerViewHolder, data: TvWeek, position: Int) {
                holder.setText(R.id.week, data.name)
                holder.setText(R.id.date, data.format)
                holder.getTextView(R.id.week)?.setTextColor(
                    context.resources.getColor(
                        if (data.focus) {
                            R.color.white
                        } else {
                            R.color.color9
                        }
                    )
                )
                holder.getTextView(R.id.date)?.setTextColor(
                    context.resources.getColor(
                        if (data.focus) {
                            R.color.white
                        } else {
                            R.color.color9
                        }
                    )
                )
                holder.loadImage(
                    R.id.view,
                    if (data.focus) {
                        R.drawable.icon_detail_line
                    } else {
                        R.drawable.icon_home_detaill_line_default
                    }
                )
            }
        }
        weekAdapter.apply {
            // Focuses only the tapped index, rebinds the whole list, and asks for that date's
            // programmes by its itemDate. The programme list reloads through the subjects
            // observer.
            click { week, position ->
                weekList.forEachIndexed { index, tvWeek ->
                    tvWeek.focus = (index == position)
                }
                this.setData(weekList)
                mViewModel.getSubjects(week.itemDate, 1L)
            }
        }

        subjectAdapter = object : SingleAdapter<TvSubject>(subjectList, R.layout.item_subject) {
            // Binds a programme row. Colours and the stroke background are chosen three ways: the
            // focused row, a row whose start lies after now, and a row that has already started.
            override fun bind(holder: RecyclerViewHolder, data: TvSubject, position: Int) {
                // Current time as a 14-digit yyyyMMddHHmmss number, so it compares digit for digit
                // with startTime values in the same layout.
                val now = TimeUtil.formatTimestamp(System.currentTimeMillis(), "yyyyMMddHHmmss").toLong()
                val hour = data.startTime.toString()
                val min = data.startTime.toString()
                // Takes the hour from characters 8–9 and the minute from characters 10–11 of
                // startTime. For a 14-digit value whose digits 9–12 are 2030, this gives "20:30".
                // startTime must render to at least 12 characters, otherwise substring throws.
                val time = "${hour.substring(8, 10)}:${min.substring(10, 12)}"
                holder.setText(R.id.time, time)
                holder.setText(R.id.subject, data.title)
                // The focused row reads play, or play_again once the replay has ended. Other rows
                // show the statusName they came with.
                holder.setText(
                    R.id.state,
                    if (data.focus) {
                        if (isPlayEnd) {
                            getString(R.string.play_again)
                        } else {
                            getString(R.string.play)
                        }
                    } else {
                        data.statusName
                    }
                )
                // Runs only for a non-null startTime. The focused row uses bg_selected; a start
                // greater than now uses color9; a start that is now or earlier uses white.
                data.startTime?.also {
                    holder.getTextView(R.id.subject)?.setTextColor(
                        resources.getColor(
                            if (data.focus) {
                                R.color.bg_selected
                            } else {
                                when {
                                    it.toLong() > now -> R.color.color9
                                    else -> R.color.white
                                }
                            }
                        )
                    )
                }

                holder.getTextView(R.id.state)?.also { tv ->
                    data.startTime?.also {
                        tv.setTextColor(
                            tv.resources.getColor(
                                if (data.focus) {
                                    R.color.bg_selected
                                } else {
                                    when {
                                        it.toLong() > now -> R.color.color9
                                        else -> R.color.white
                                    }
                                }
                            )
                        )
                        // Sets the stroke background by the same three-way choice as the text
                        // colour.
                        tv.setBackgroundResource(
                            if (data.focus) {
                                R.drawable.drawable_stroke_m_15
                            } else {
                                when {
                                    it.toLong() > now -> R.drawable.drawable_stroke__c9_15
                                    else -> R.drawable.drawable_stroke__w_15
                                }
                            }
                        )
                    }

                }

                // The focused row gets the anim_playing animation, started only if it is not
                // already running. Other rows clear their background with 0, so a recycled view
                // does not keep showing the animation.
                holder.getImageView(R.id.state)?.also { iv ->
                    when {
                        data.focus -> {
                            iv.setBackgroundResource(R.drawable.anim_playing)
                            val anim = iv.background as AnimationDrawable
                            if (!anim.isRunning) {
                                anim.start()
                            }
                        }
                        else -> {
                            iv.setBackgroundResource(0)
                        }
                    }
                }
            }
        }
        subjectAdapter.apply {
            // Rows with a blank videoId are ignored entirely. A live row starts the stream at
            // once. A replay row calls getConfig, and the replay begins later when the videoConfig
            // observer calls playBack. A null isLive starts neither player, but focus still moves.
            click { subject, position ->
                if (subject.videoId.isNullOrBlank()) {
                    return@click
                }

                subject.let {
                    it.isLive?.also { live ->
                        if (live) {
                            playLive()
                            isLive = true
                        } else {
                            isLive = false
                            subject.videoId?.also { id ->
                                mViewModel.getConfig(id)
                            }

                        }

                    }
                }

                // Focus is keyed by itemDate plus id in currentPlay, so the chosen row stays
                // highlighted when the subjects observer reloads the list.
                subjectList.forEachIndexed { index, tvSubject ->
                    tvSubject.focus = (position == index)
                }
                currentPlay = "${subject.itemDate}${subject.id}"
                // Hides the no-TV overlay and shows the loading animation until a player reports
                // it has started.
                noTv(false)
                this.setData(subjectList)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.date_recycler).adapter = weekAdapter
        requireView().findViewById<RecyclerView>(R.id.subject_recycler).adapter = subjectAdapter

        // Ties the AliPlayer display to the surface's lifetime: it attaches on creation, redraws
        // on resize and detaches when the surface is destroyed.
        requireView().findViewById<SurfaceView>(R.id.watch_back).holder.let {
            it.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    player.setDisplay(holder)
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    player.redraw()
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    player.setDisplay(null)
                }

            })
        }

        // A prepared replay starts immediately. Both seek bars reset to zero and take the duration
        // in milliseconds as their max; the Long is cut to Int for SeekBar. The duration labels
        // show the same value formatted.
        player.setOnPreparedListener {
            player.start()
            requireView().findViewById<SeekBar>(R.id.alivc_info_small_seekbar).progress = 0
            requireView().findViewById<SeekBar>(R.id.alivc_info_large_seekbar).progress = 0
            requireView().findViewById<SeekBar>(R.id.alivc_info_small_seekbar).max = player.duration.toInt()
            requireView().findViewById<SeekBar>(R.id.alivc_info_large_seekbar).max = player.duration.toInt()
            requireView().findViewById<TextView>(R.id.alivc_info_small_duration).text =
                TimeFormater.formatMs(player.duration)
            requireView().findViewById<TextView>(R.id.alivc_info_large_duration).text =
                TimeFormater.formatMs(player.duration)

            showTvLoading(false)
        }

        // performClick goes through stateClickListener. Because playBack left playState as
        // PLAYING, the click pauses and switches the icons to play. isPlayEnd and the rebind then
        // change the focused row's label to play_again.
        player.setOnCompletionListener {
            requireView().findViewById<ImageView>(R.id.state_small).performClick()
            isPlayEnd = true
            subjectAdapter.notifyDataSetChanged()
        }

        // Shared by both seek bars. While the user drags, playback stays paused and the position
        // labels follow the thumb. Releasing seeks to the thumb in milliseconds, and the loading
        // animation shown at drag start is hidden when the seek completes.
        val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    player.pause()
                    requireView().findViewById<TextView>(R.id.alivc_info_small_position).text =
                        TimeFormater.formatMs(seekBar.progress.toLong())
                    requireView().findViewById<TextView>(R.id.alivc_info_large_position).text =
                        TimeFormater.formatMs(seekBar.progress.toLong())

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                showTvLoading(true)
                player.pause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                player.seekTo(seekBar.progress.toLong())
                requireView().findViewById<TextView>(R.id.alivc_info_small_position).text =
                    TimeFormater.formatMs(seekBar.progress.toLong())
                requireView().findViewById<TextView>(R.id.alivc_info_large_position).text =
                    TimeFormater.formatMs(seekBar.progress.toLong())
            }
        }
        requireView().findViewById<SeekBar>(R.id.alivc_info_small_seekbar).setOnSeekBarChangeListener(seekBarListener)
        requireView().findViewById<SeekBar>(R.id.alivc_info_large_seekbar).setOnSeekBarChangeListener(seekBarListener)

        // Playback resumes after a seek only if the user's state was playing, so a replay paused
        // before the drag stays paused.
        player.setOnSeekCompleteListener {
            showTvLoading(false)
            if (playState == STATE_PLAYING) {
                player.start()
            }
        }

        player.setOnInfoListener {
            // The callback can arrive after the fragment has detached, when requireView would
            // throw, so it returns early.
            if (null == activity) {
                return@setOnInfoListener
            }
            // CurrentPosition reports the position in milliseconds in extraValue. It drives both
            // position labels and both seek bars.
            if (it.code == InfoCode.CurrentPosition) {
                requireView().findViewById<TextView>(R.id.alivc_info_small_position).text = TimeFormater.formatMs(it.extraValue)
                requireView().findViewById<TextView>(R.id.alivc_info_large_position).text = TimeFormater.formatMs(it.extraValue)
                requireView().findViewById<SeekBar>(R.id.alivc_info_small_seekbar).progress = it.extraValue.toInt()
                requireView().findViewById<SeekBar>(R.id.alivc_info_large_seekbar).progress = it.extraValue.toInt()
            }
        }
    }

    /**
     * Switches by the current orientation. From portrait it goes to landscape full screen with the
     * player filling the height. From landscape it goes back to portrait with a 210dp player and
     * no back button. The cast requires ry_control to sit inside a LinearLayout.
     */
    fun updatePlayView() {
        val playTop = requireView().findViewById<RelativeLayout>(R.id.ry_control)
        val layoutParams = playTop.layoutParams as LinearLayout.LayoutParams
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                (requireActivity() as MainActivity).hideNav(true)
                fullLayout(requireActivity(), true)
                cutoutView(requireView().findViewById(R.id.ry_control), cancel = true)
                requireView().findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
                // 监听刘海屏
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val lp = requireActivity().window.attributes
                    // On API 28 and above, this lets the window's content extend into a short-edge
                    // display cutout while in landscape.
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    requireActivity().window.attributes = lp
                }
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                requireActivity().window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                (requireActivity() as MainActivity).hideNav(false)
                fullLayout(requireActivity())
                cutoutView(requireView().findViewById(R.id.ry_control), false)
                requireView().findViewById<ImageView>(R.id.back).visibility = View.GONE
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                layoutParams.height = DisplayUtil.dp2px(requireActivity(), 210f)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun liveData() {
        // Stores the channel's stream address and title when present. Even for a null result, it
        // then asks for today's programmes.
        mViewModel.tv.observe(this) {
            if (it != null) {
                it.address?.also { url ->
                    rtmpUrl = url
                    requireView().findViewById<TextView>(R.id.live_title).text = it.title
                }
            }
            // Builds today as a zero-padded yyyyMMdd number. For example, Calendar month index 2
            // becomes "3" and then "03", and day 7 becomes "07".
            val y = Calendar.getInstance().get(Calendar.YEAR).toString()
            var m = (Calendar.getInstance().get(Calendar.MONTH) + 1).toString()
            m = if (m.length == 1) {
                "0$m"
            } else {
                m
            }
            var d = (Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).toString()
            d = if (d.length == 1) {
                "0$d"
            } else {
                d
            }

            mViewModel.getSubjects("$y$m$d".toLong(), 1L)
        }

        // Adds the received dates to weekList without clearing it, then focuses the entry whose
        // itemDate string equals today's yyyyMMdd.
        mViewModel.week.observe(this) {
            it?.let {
                val y = Calendar.getInstance().get(Calendar.YEAR).toString()
                var m = (Calendar.getInstance().get(Calendar.MONTH) + 1).toString()
                m = if (m.length == 1) {
                    "0$m"
                } else {
                    m
                }
                var d = (Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).toString()
                d = if (d.length == 1) {
                    "0$d"
                } else {
                    d
                }
                weekList.addAll(it)
                weekList.forEach {
                    if ("$y$m$d" == it.itemDate.toString()) {
                        it.focus = true
                    }
                }

                weekAdapter.notifyDataSetChanged()

                // With at least 7 dates, it jumps to the last one. After layout, it reads the
                // screen x of the item at layout position 4 and scrolls horizontally by that x
                // minus 430 pixels. If that holder is absent, the array stays at zero and the
                // scroll is −430.
                if (weekList.size >= 7){
                    requireView().findViewById<RecyclerView>(R.id.date_recycler).scrollToPosition(weekList.size - 1)
                    requireView().findViewById<RecyclerView>(R.id.date_recycler).post {
                        val holder = requireView().findViewById<RecyclerView>(R.id.date_recycler)
                            .findViewHolderForLayoutPosition(4)
                        val ary = IntArray(2)
                        holder?.itemView?.also { it.getLocationOnScreen(ary) }
                        MyLog.d(this, holder?.itemView?.x.toString())
                        MyLog.d(this, "location: ${ary[0]} ${ary[1]}")
                        requireView().findViewById<RecyclerView>(R.id.date_recycler).scrollBy(ary[0] - 430, 0)
                    }
                }
            }

        }

        // Replaces the programme list. If a row was already chosen, only its itemDate+id key
        // regains focus.
        mViewModel.subjects.observe(this) {
            it?.let {
                subjectList.clear()
                subjectList.addAll(it)
                subjectList.forEachIndexed { index, tvSubject ->
                    if (currentPlay.isNotBlank()) {
                        if (currentPlay == "${tvSubject.itemDate}${tvSubject.id}") {
                            tvSubject.focus = true
                        }
                    } else {
                        // While nothing is chosen, the first live row takes focus and starts live
                        // play. That sets currentPlay, so later rows only match by key and at most
                        // one row is focused. A row with a null isLive is skipped.
                        tvSubject.isLive?.also { live ->
                            if (live) {
                                tvSubject.focus = true
                                isHaveLive = true
                                currentPlay = "${tvSubject.itemDate}${tvSubject.id}"
                                noTv(false)
                                playLive()
                                isLive = true
                            }
                        }
                    }
                }
                subjectAdapter.notifyDataSetChanged()
            }
            // An empty list always shows ly_empty. The no-TV overlay appears only if no live
            // stream has auto-started and nothing has been chosen.
            if (subjectList.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.ly_empty).visibility = View.VISIBLE
                if (!isHaveLive) {
                    if (currentPlay.isBlank()) {
                        noTv(true)
                    }
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.ly_empty).visibility = View.GONE
            }
        }

        // A non-null playback configuration starts the replay through playBack.
        mViewModel.videoConfig.observe(this) {
            it?.let { _ ->
                playBack(it)
            }
        }
    }

    /**
     * Toggles between playing and paused on whichever player isLive selects, and updates both the
     * small and large icons. The completion listener and pause reach it through performClick on
     * state_small.
     */
    private val stateClickListener by lazy {
        View.OnClickListener {
            when (playState) {
                STATE_PLAYING -> {
                    if (isLive) {
                        mLivePlayer.pause()
                    } else {
                        player.pause()
                    }

                    requireView().findViewById<ImageView>(R.id.state_small)
                        .setImageResource(R.drawable.icon_video_play)
                    requireView().findViewById<ImageView>(R.id.state_large)
                        .setImageResource(R.drawable.icon_video_play)
                    playState = STATE_PAUSED
                }

                STATE_PAUSED -> {
                    if (isLive) {
                        mLivePlayer.resume()
                    } else {
                        player.start()
                    }

                    requireView().findViewById<ImageView>(R.id.state_small)
                        .setImageResource(R.drawable.icon_video_pause)
                    requireView().findViewById<ImageView>(R.id.state_large)
                        .setImageResource(R.drawable.icon_video_pause)
                    playState = STATE_PLAYING
                }
            }
        }
    }

    /**
     * The date list shared with weekAdapter. It is mutated in place, so the adapter sees changes
     * after notify or setData.
     */
    val weekList = arrayListOf<TvWeek>()

    /**
     * The programme list shared with subjectAdapter. It is cleared and refilled by the subjects
     * observer.
     */
    val subjectList = arrayListOf<TvSubject>()

    /**
     * Filled from the channel's address, and read by playLive when it starts the stream.
     */
    var rtmpUrl = ""

    /**
     * Both players are created on first access with requireActivity, so that first access has to
     * happen while the fragment is attached.
     */
    val mLivePlayer by lazy { TXLivePlayer(requireActivity()) }

    val player: AliPlayer by lazy {
        AliPlayerFactory.createAliPlayer(requireActivity())
    }

    /**
     * Starts as paused. setPlayingState switches it to playing whenever either player is started.
     */
    var playState: Int = STATE_PAUSED

    /**
     * The chosen row's key, itemDate followed by id; for example, itemDate digits then id 12 form
     * one string. Blank means no row has been chosen yet.
     */
    var currentPlay: String = ""

    /**
     * true shows the no-TV overlay and stops the loading animation. The empty click listener makes
     * the overlay clickable, so taps stop there instead of reaching the player area below. false
     * hides the overlay and shows loading.
     */
    fun noTv(no: Boolean) {
        if (no) {
            showTvLoading(false)
            requireView().findViewById<RelativeLayout>(R.id.ry_no_tv).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.ry_no_tv).setOnClickListener { }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.ry_no_tv).visibility = View.GONE
            showTvLoading(true)
        }
    }

    /**
     * The load view's background must be an AnimationDrawable, otherwise the cast throws. Showing
     * starts the animation only if it is not already running; hiding stops it and removes the
     * view.
     */
    fun showTvLoading(loading: Boolean) {
        var anim = requireView().findViewById<ImageView>(R.id.load).background as AnimationDrawable
        if (loading) {
            if (requireView().findViewById<ImageView>(R.id.load).visibility == View.GONE) {
                requireView().findViewById<ImageView>(R.id.load).visibility = View.VISIBLE
            }
            if (!anim.isRunning) {
                anim.start()
            }
        } else {
            anim.stop()
            requireView().findViewById<ImageView>(R.id.load).visibility = View.GONE
        }
    }

    private fun playLive() {
        // Pauses any replay and hides its surface before the live view is shown, so only one
        // player is visible and sounding.
        player.pause()
        requireView().findViewById<SurfaceView>(R.id.watch_back).visibility = View.GONE
        // Sets playState and the icons to playing.
        setPlayingState()
        mLivePlayer.resume()
        requireView().findViewById<TXCloudVideoView>(R.id.live).visibility = View.VISIBLE
        // Live streams have no duration, so the small seek bar is disabled and its labels are
        // reset to zero.
        requireView().findViewById<SeekBar>(R.id.alivc_info_small_seekbar).isEnabled = false
        requireView().findViewById<SeekBar>(R.id.alivc_info_small_seekbar).progress = 0
        requireView().findViewById<TextView>(R.id.alivc_info_small_duration).text = "00:00"
        requireView().findViewById<TextView>(R.id.alivc_info_small_position).text = "00:00"
        // The player view is set before startLivePlay so the stream has somewhere to render.
        mLivePlayer.setPlayerView(requireView().findViewById(R.id.live))
        mLivePlayer.setPlayListener(object : ITXLivePlayListener {
            override fun onPlayEvent(event: Int, param: Bundle) {
                when (event) {
                    // On event 2004 the loading animation is hidden and the control bar is
                    // scheduled to hide after 3 seconds. The view?. chain avoids touching a view
                    // that is already gone.
                    2004 -> {
                        MyLog.d(this@TvFragment, "开始播放")
                        showTvLoading(false)
                        // Replaces the stored timer, disposing an earlier one first.
                        disposable?.dispose()
                        disposable = Flowable.timer(3, TimeUnit.SECONDS)
                            .onBackpressureLatest()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                view?.findViewById<RelativeLayout>(R.id.control)?.visibility = View.GONE
                            }
                    }
                    -2301 -> {
                        // Event -2301 only shows a toast; the player is left as it is.
                        MyToast.show("net error")
                    }
                }
            }

            override fun onNetStatus(status: Bundle) {
            }

        })
        mLivePlayer.startLivePlay(rtmpUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP)
        isPlayEnd = false
    }

    /**
     * Stops showing the live stream, then loads the replay from the play auth and video id. The
     * prepared listener starts it.
     */
    private fun playBack(playAds: PlayAds) {
        mLivePlayer.pause()
        requireView().findViewById<TXCloudVideoView>(R.id.live).visibility = View.GONE
        // Sets the icons and playState to playing before the replay is ready, so a tap during
        // loading pauses it.
        setPlayingState()
        requireView().findViewById<SurfaceView>(R.id.watch_back).visibility = View.VISIBLE
        requireView().findViewById<SeekBar>(R.id.alivc_info_small_seekbar).isEnabled = true
        requireView().findViewById<SeekBar>(R.id.alivc_info_small_seekbar).progress = 0
        requireView().findViewById<TextView>(R.id.alivc_info_small_duration).text = "00:00"
        requireView().findViewById<TextView>(R.id.alivc_info_small_position).text = "00:00"
        val auth = VidAuth().apply {
            setPlayAuth(playAds.playAuth)
            setVid(playAds.videoMeta?.videoId)
        }
        player.setDataSource(auth)
        player.prepare()
        isPlayEnd = false
    }

    private fun playUrl() {
        val source = UrlSource()
        source.uri = "https://vod.example/sample/index.m3u8"
        player.setDataSource(source)
        player.prepare()
    }

    /**
     * Leaving the screen pauses both players and flips the icons through pause(true).
     */
    override fun onPause() {
        pause(true)
        super.onPause()
    }

    /**
     * Only true does anything: it pauses both players, then, if playing, flips playState and the
     * icons through performClick.
     */
    fun pause(state: Boolean) {
        if (state) {
            player.pause()
            mLivePlayer.pause()
            if (playState == STATE_PLAYING) {
                requireView().findViewById<ImageView>(R.id.state_small).performClick()
            }
        }
    }

    /**
     * Cancels the hide timer, stops the live stream, then stops and releases the AliPlayer. No
     * player calls may follow this.
     */
    override fun onDestroy() {
        disposable?.dispose()
        mLivePlayer.stopPlay(true)
        player.stop()
        player.release()
        super.onDestroy()
    }

    /**
     * Changes only the icons and playState; starting the players is left to the caller.
     */
    private fun setPlayingState() {
        requireView().findViewById<ImageView>(R.id.state_small).setImageResource(R.drawable.icon_video_pause)
        requireView().findViewById<ImageView>(R.id.state_large).setImageResource(R.drawable.icon_video_pause)
        playState = STATE_PLAYING
    }
}
