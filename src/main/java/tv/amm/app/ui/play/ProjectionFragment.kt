/*
 * Runs the screen that casts a video to a nearby receiver through the Lelink source SDK. It lists
 * discovered devices and lets the user pick a receiver and a definition, pause or resume, seek and
 * change volume. The casting work is done by the VideoTouManager singleton. initView registers
 * this fragment as its listener, and each callback posts its view changes through the main-looper
 * handler, dropping them once the fragment is detached. The flags isPlay, isLoad and isEnd are
 * mirrored to the hosting VideoActivity. The view model fetches stream data for videoId, and
 * liveData passes the resulting list to the manager as definition data.
 */
package tv.amm.app.ui.play

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ConvertUtils
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo

import java.io.Serializable

import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.vm.ProjectionModel
import tv.amm.app.network.buildUrl
import tv.amm.app.ui.adapter.ProjectAdapter
import tv.amm.app.ui.dialog.BottomCommentEquipmentFragment
import tv.amm.app.ui.dialog.BottomDefinitionDialogFragment
import tv.amm.app.ui.play.manager.VideoTouManager
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.Sp
import tv.amm.app.util.TimeUtil
import tv.amm.app.widget.MenuViewItem

/**
 * Must be hosted by VideoActivity, because several handlers cast the activity to it without a
 * check.
 */
class ProjectionFragment: BaseFragment<ProjectionModel>(),
    VideoTouManager.TouMessageListener {
    override fun getLayout(): Int = R.layout.activity_projection

    /**
     * Holds the discovered devices. stopBrowse reads its data to decide whether the not-found
     * panel replaces the list.
     */
    private val projectAdapter = ProjectAdapter()

    /**
     * Every listener callback posts through this handler, so view changes run on the main thread
     * whatever thread made the call.
     */
    private val sHandler = Handler(Looper.getMainLooper())

    /**
     * Last reported position in seconds, written to the seek bar as its progress.
     */
    private var progress = 0

    private var isPlay = true  //toggle play button image
    /**
     * Starts true, so device taps work before any callback; onLoading sets it true again.
     */
    private var isLoad = true
    /**
     * Set true by onLoading and false by onPlayStop; the activity and getisEnd receive this value.
     */
    private var isEnd = true

    /**
     * Set from the arguments and replaced by setVideoId; onResume compares it with the video the
     * manager is casting.
     */
    internal var videoId: String = ""

    companion object {
        /**
         * Bundle keys; click handlers read TITLE from the arguments again each time.
         */
        val VIDEOID: String = "videoId"
        val TITLE: String = "title"

        @JvmStatic
        fun newInstance(videoId: String, title:String): ProjectionFragment {
            val fragment = ProjectionFragment()
            val args = Bundle()
            args.putString(VIDEOID, videoId)
            args.putString(TITLE, title)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(view: View){
        // Adds a 10dp divider in the bg colour between device rows.
        val rv = requireView().findViewById<RecyclerView>(R.id.tvRecyclerView)
        val divider = RecyclerViewDivider
            .with(rv.context)
            .color(ContextCompat.getColor(rv.context, R.color.bg))
            .size(ConvertUtils.dp2px(10f))
            .build()
        divider.addTo(rv)
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = projectAdapter

        videoId = arguments?.getString(VIDEOID).orEmpty()
        // An empty videoId is still passed to getStream.
        mViewModel.getStream(videoId)

        requireView().findViewById<TextView>(R.id.tv_title).text = arguments?.getString(TITLE).orEmpty()

        projectAdapter.setEmptyView(getEmptyView())
        projectAdapter.setOnItemClickListener { _, _, position ->
            if(isLoad) {
                // The device is selected before initialPlayUrl runs, and setVideoId then records
                // which video and title are being cast, which onResume later compares.
                VideoTouManager.instance(MyApplication.context)?.setSelectInfo(projectAdapter.data[position])
                // The tapped item is cast to LelinkServiceInfo, and !! throws if the item is null.
                requireView().findViewById<TextView>(R.id.tp_name).text = (projectAdapter.data[position] as LelinkServiceInfo?)!!.name
                VideoTouManager.instance(MyApplication.context)?.initialPlayUrl()
                VideoTouManager.instance(MyApplication.context)?.setVideoId(videoId, arguments?.getString(TITLE).orEmpty())
            }
        }
        requireView().findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(
            mProgressChangeListener
        )
        onClick()

        // Both labels start from the manager's current state, so reopening the screen shows the
        // existing session's definition and device.
        requireView().findViewById<TextView>(R.id.tv_definition).text = VideoTouManager.instance(MyApplication.context)?.getDefinitionName()
        requireView().findViewById<TextView>(R.id.tp_name).text = VideoTouManager.instance(MyApplication.context)?.getEquipmentName()

        // Registers this fragment for the callbacks handled below.
        VideoTouManager.instance(MyApplication.context)?.put(this)

    }

    private fun onClick(){

        // Shows only the searching panel, plays the animation and starts browsing; results come
        // back through onUpdateDevices and stopBrowse.
        requireView().findViewById<LottieAnimationView>(R.id.refresh).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_choice).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_find).visibility = View.GONE
            requireView().findViewById<LottieAnimationView>(R.id.refresh).playAnimation()
            VideoTouManager.instance(MyApplication.context)?.startBrowse()
        }

        // Both back buttons hand control to the activity without ending the cast; tp_back below
        // calls endPlay first.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            (activity as VideoActivity).setFragmentView()
        }

        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            (activity as VideoActivity).setFragmentView()

        }
        //mediaController control
        requireView().findViewById<ConstraintLayout>(R.id.ly_operation).setOnClickListener {

        }
        //play button
        requireView().findViewById<MenuViewItem>(R.id.menu_1).setOnClickListener {
            this.setisPlay()
        }
        //seek
        requireView().findViewById<MenuViewItem>(R.id.menu_2).setOnClickListener {
            // menu_2 and menu_4 seek with false and true, and menu_3 and menu_5 change volume with
            // true and false; the manager reads the boolean.
            VideoTouManager.instance(MyApplication.context)?.setSeekTo(false)

        }
        //volume
        requireView().findViewById<MenuViewItem>(R.id.menu_3).setOnClickListener {
            VideoTouManager.instance(MyApplication.context)?.setVolume(true)

        }
        //seek
        requireView().findViewById<MenuViewItem>(R.id.menu_4).setOnClickListener {
            VideoTouManager.instance(MyApplication.context)?.setSeekTo(true)

        }
        //volume
        requireView().findViewById<MenuViewItem>(R.id.menu_5).setOnClickListener {
            VideoTouManager.instance(MyApplication.context)?.setVolume(false)

        }

        //help
        requireView().findViewById<LinearLayout>(R.id.help).setOnClickListener {
            val country: String?
            val language: String
            // -1 means no LANGUAGE preference is stored, so the code takes the value from the
            // locale. For example, zh with TW gives 1 and en gives 2. Any stored value other than
            // 0 or 1 falls to the last URL.
            var lang = Sp.getInt("LANGUAGE", -1)
            if (lang == -1) {
                language = this.resources.configuration.locale.language
                country = this.resources.configuration.locale.country
                lang =
                    if (language == "zh") {
                        if (country == "CN") {
                            0 //zh-CN
                        } else {
                            1 //other zh regions
                        }
                    } else {
                        2 //other languages
                    }
            }
            val url = when (lang) {
                0 -> "https://help.example/22/25/p8245087835266f" //zh-CN
                1 -> "https://help.example/91/94/p824713614e17ac" //other zh regions
                else -> "https://help.example/98/25/p824717064acb62" //other languages
            }
            val map = hashMapOf("url" to url, "title" to this.getString(R.string.help))
            val intent = Intent(context, WebActivity::class.java)
            // Each extra is put as Serializable under the key WebActivity is given, "url" or
            // "title".
            for ((key, value) in map) {
                intent.putExtra(key, value as Serializable)
            }
            startActivity(intent)
        }

        //feedback
        requireView().findViewById<LinearLayout>(R.id.opinion).setOnClickListener {
            // The feedback page address is built by buildUrl from this relative path.
            val url = buildUrl("user/report_page/feedback.html")
            val map = hashMapOf("url" to url, "title" to this.getString(R.string.opinion))
            val intent = Intent(context, WebActivity::class.java)
            for ((key, value) in map) {
                intent.putExtra(key, value as Serializable)
            }
            startActivity(intent)
        }

        requireView().findViewById<ImageView>(R.id.tp_back).setOnClickListener{
            VideoTouManager.instance(MyApplication.context)?.endPlay()
            (activity as VideoActivity).setFragmentView()

        }

        //definition choose
        requireView().findViewById<TextView>(R.id.tv_definition).setOnClickListener {
            // The dialog opens only when definitions exist. Here and below, !! throws if the
            // manager instance is null.
            if(VideoTouManager.instance(MyApplication.context)?.definitionList!!.isNotEmpty()) {
                val currentItem =
                    VideoTouManager.instance(MyApplication.context)?.getItemCode()!!
                val list =
                    VideoTouManager.instance(MyApplication.context)?.definitionList!!
                val bottomDialogFragment = BottomDefinitionDialogFragment.newInstance(currentItem, list)
                { item, _ ->
                    VideoTouManager.instance(MyApplication.context)?.setItemCode(item)
                    VideoTouManager.instance(MyApplication.context)?.switchPlayUrl()
                    VideoTouManager.instance(MyApplication.context)?.setVideoId(videoId,  arguments?.getString(TITLE).orEmpty())
                }
                // If fragmentManager is null, no dialog is shown.
                fragmentManager?.let { bottomDialogFragment.show(it, "") }
            }
        }

        //Tp device
        requireView().findViewById<TextView>(R.id.tp_equipment).setOnClickListener {

            // Choosing a device updates its label, selects it, switches the play URL and records
            // the video, in the same order as the definition choice.
            val bottomDialogFragment = BottomCommentEquipmentFragment.newInstance { _, bean ->
                requireView().findViewById<TextView>(R.id.tp_name).text = bean.name
                VideoTouManager.instance(MyApplication.context)?.setSelectInfo(bean)
                VideoTouManager.instance(MyApplication.context)?.switchPlayUrl()
                VideoTouManager.instance(MyApplication.context)?.setVideoId(videoId, arguments?.getString(TITLE).orEmpty())
            }
            fragmentManager?.let { bottomDialogFragment.show(it, "") }

        }
    }

    /**
     * Pauses or resumes the cast playback
     */
    fun setisPlay(){
        //toggle play button
        if(isPlay) {
            // Flips isPlay, pauses through the SDK, shows the chrome_6 background and reports the
            // new state to the activity; the else branch mirrors this with resume and chrome_1.
            isPlay = false
            LelinkSourceSDK.getInstance().pause()

            requireView().findViewById<MenuViewItem>(R.id.menu_1).setBackgroundResource(R.drawable.chrome_6)

            (activity as VideoActivity).setPlayImg(isPlay)

        } else {
            isPlay = true
            LelinkSourceSDK.getInstance().resume()

            requireView().findViewById<MenuViewItem>(R.id.menu_1).setBackgroundResource(R.drawable.chrome_1)

            (activity as VideoActivity).setPlayImg(isPlay)

        }
    }

    fun setVideoId(videoId: String, title: String){
        // Switching videos stops the current cast and sets isPlay false, so the next play-button
        // tap calls resume. It then requests the new stream.
        this.videoId = videoId
        requireView().findViewById<TextView>(R.id.tv_title).text = title
        isPlay = false
        LelinkSourceSDK.getInstance().stopPlay()
        mViewModel.getStream(this.videoId)

    }

    override fun loadData() {

    }

    override fun liveData(){
        // A non-null theme list is handed to the manager as definition data; null values are
        // ignored.
        mViewModel.getThemeList().observe(this) {
            if(it!=null) {
                VideoTouManager.instance(MyApplication.context)?.setDefinitionData(it)
            }
        }
    }

    /**
     * return tp state
     */
    fun getisEnd(): Boolean {
        return isEnd
    }

    private fun getEmptyView(): View {
        // Inflated with attachToRoot false, so the RecyclerView only supplies layout params; the
        // adapter places the view itself.
        return layoutInflater.inflate(R.layout.empty_view_pro, requireView().findViewById<RecyclerView>(R.id.tvRecyclerView), false)
    }

    override fun onResume() {
        super.onResume()

        //show the controls when this video is being cast
        val videoId = VideoTouManager.instance(MyApplication.context)?.getVideoId().orEmpty()
        if(videoId.isNotEmpty()) {
            if(videoId == this.videoId) {
                requireView().findViewById<ConstraintLayout>(R.id.ly_operation).visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the manager's timer when this fragment is destroyed.
        VideoTouManager.instance(MyApplication.context)?.timerCancel()
    }

    private val mProgressChangeListener: SeekBar.OnSeekBarChangeListener = object :
        SeekBar.OnSeekBarChangeListener {

        // Changes during a drag are ignored, so the SDK gets one seekTo per gesture, on release.
        override fun onProgressChanged(
            seekBar: SeekBar?, progress: Int,
            fromUser: Boolean
        ) {
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // The value is in seconds, because onPositionUpdate sets max from the duration in
            // seconds. !! throws on a null bar.
            val progress = seekBar!!.progress

            if (seekBar.id == R.id.seek_bar) {
                LelinkSourceSDK.getInstance().seekTo(progress)
            }
        }
    }

    /*** Update the data of TP device*/

    private fun updateBrowseAdapter(infos: List<LelinkServiceInfo>) {
        sHandler.post(Runnable {
            // Skips the update once the fragment has no activity, since requireView would throw.
            if (activity == null) {
                return@Runnable
            }
            // List equality compares element by element, so an identical device list leaves the
            // adapter as it is; the three panels still show the device list.
            if (infos != projectAdapter.data) {
                projectAdapter.setList(infos)
            }
            requireView().findViewById<TextView>(R.id.tv_choice).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_find).visibility = View.GONE
        })
    }

    override fun onUpdateDevices(list: List<LelinkServiceInfo>) {
        updateBrowseAdapter(list)
    }

    override fun stopBrowse() {
        sHandler.post(Runnable {
            if (activity == null) {
                return@Runnable
            }
            // If devices are already listed, the list stays; only an empty result shows the
            // not-found panel.
            if (projectAdapter.data.isNotEmpty()) {
                return@Runnable
            }
            requireView().findViewById<TextView>(R.id.tv_choice).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_find).visibility = View.VISIBLE
        })
    }

    override fun onLoading() {
        sHandler.post(Runnable {
            if (activity == null) {
                return@Runnable
            }
            // Marks the cast as running, shows the controls and tells the activity.
            isLoad = true
            isEnd = true
            requireView().findViewById<ConstraintLayout>(R.id.ly_operation).visibility = View.VISIBLE
            (activity as VideoActivity).setProjection(isEnd)

        })
    }

    override fun onPlayStop() {
        sHandler.post(Runnable {
            if (activity == null) {
                return@Runnable
            }
            // isPlay becomes false, so the next play-button tap resumes; the button shows chrome_6
            // to match.
            isEnd = false
            isPlay = false
            (activity as VideoActivity).setProjection(isEnd)
            (activity as VideoActivity).setEndPlay(isEnd)
            (activity as VideoActivity).setPlayImg(isPlay)

            requireView().findViewById<MenuViewItem>(R.id.menu_1).setBackgroundResource(R.drawable.chrome_6)

        })
    }

    override fun onEndPlay() {
        sHandler.post(Runnable {
            if (activity == null) {
                return@Runnable
            }
            // Hides the playback controls when play ends.
            requireView().findViewById<ConstraintLayout>(R.id.ly_operation).visibility = View.GONE
        })
    }

    override fun onDefinitionName(definitionName: String) {

        sHandler.post(Runnable {
            // This callback checks view rather than activity before touching the label.
            if (view == null) {
                return@Runnable
            }
            requireView().findViewById<TextView>(R.id.tv_definition).text = definitionName
        })
    }

    override fun onPlayError(what: Int, extra: Int) {
    }

    /** Updates the time labels and the progress bar; duration and position are in seconds */
    override fun onPositionUpdate(duration: Long, position: Long) {
        sHandler.post(Runnable {
            if (activity == null) {
                return@Runnable
            }

            // Seconds are multiplied by 1000 because TimeUtil takes milliseconds, and
            // isMoreThan1Hour picks the format. For example, a duration of 3725 is passed as
            // 3725000.
            requireView().findViewById<TextView>(R.id.tv_duration).text = if(TimeUtil.isMoreThan1Hour(duration*1000)) {
                TimeUtil.formatMs2hms(duration * 1000)
            } else {
                TimeUtil.formatMs(duration * 1000)
            }

            requireView().findViewById<TextView>(R.id.tv_position).text = if(TimeUtil.isMoreThan1Hour(position*1000)) {
                TimeUtil.formatMs2hms(position * 1000)
            } else {
                TimeUtil.formatMs(position * 1000)
            }

            // The bar's max and progress stay in seconds; for example, position 90 of 3725 sets
            // progress 90 with max 3725.
            requireView().findViewById<SeekBar>(R.id.seek_bar).max = duration.toInt()
            progress = position.toInt()
            requireView().findViewById<SeekBar>(R.id.seek_bar).progress=progress
        })
    }

    override fun onDisconnect() {
        sHandler.post(Runnable {
            if (view == null) {
                return@Runnable
            }
            // Hides the controls and shows the searching panel, as the refresh click does, but
            // does not start browsing.
            requireView().findViewById<ConstraintLayout>(R.id.ly_operation).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_choice).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_find).visibility = View.GONE

        })
    }

}
