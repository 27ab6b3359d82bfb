/*
 * Drives one live room's video for both roles, chosen by the "type" argument. For a viewer,
 * loadData asks the view model to verify the ticket. The liveTicket, isPlayLieveTicket and
 * passwordErrorMsg observers then lead through payment and password dialogs until enter() is
 * called, and the rtmpUrl the view model posts is played. For the anchor, loadData fetches the
 * live categories and, once camera and microphone are granted, starts the camera preview; start()
 * checks the setup form, and the rtmpUrl that follows is pushed. One TXLivePlayer and one
 * TXLivePusher are created lazily, reused across calls and stopped in onDestroyView, and
 * co-hosting swaps the plain stream for an RTC push-and-play pair and back.
 */
package tv.amm.app.ui.live

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.ITXLivePushListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXLivePlayer
import com.tencent.rtmp.TXLivePusher
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import java.io.File
import java.io.Serializable
import kotlinx.android.synthetic.main.fragment_preview.*
import kotlinx.coroutines.launch
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.config.Constants
import tv.amm.app.data.entity.LiveType
import tv.amm.app.data.entity.ProgramBean
import tv.amm.app.data.entity.RTCBean
import tv.amm.app.data.vm.LiveViewModel
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.ui.adapter.TagsAdapter
import tv.amm.app.ui.dialog.BottomMenuDialogFragment
import tv.amm.app.ui.dialog.LivePaidDialog
import tv.amm.app.ui.dialog.TicketsDialog
import tv.amm.app.util.MyToast

/**
 * The room's video. A viewer (type 1) passes the ticket and password checks, enters and plays the
 * stream; the anchor (type 0) sets up the room over the camera preview, starts it and pushes.
 */
class PreviewFragment : BaseFragment<LiveViewModel>() {
    /**
     * Cover image path sent to startLive; set from the passed program or from a finished upload.
     */
    var fileUrl: String? = null
    /**
     * Category code of the live; start() refuses to start while it is blank.
     */
    var currentType = ""
    /**
     * Topic of the selected tag; cleared whenever another category is picked, because the tag list
     * is reloaded for that category.
     */
    var topicId: Long? = null
    /**
     * Id of the program passed in for editing, 0 when none was passed; sent unchanged to
     * startLive.
     */
    var programId = 0

    /**
     * Read from the arguments on every access: 0 takes the anchor path, 1 the viewer path;
     * requireArguments throws if the fragment has no arguments.
     */
    private val type get() = requireArguments().getInt("type")
    /**
     * Room id as text, "0" when absent; enter() parses it with toLong, which throws on text that
     * is not a number.
     */
    private val dataId get() = requireArguments().getString("dataId") ?: "0"
    /**
     * Room password; starts from the "pwd" argument and is replaced by whatever the password
     * dialog returns.
     */
    private var password = ""
    private var player: TXLivePlayer? = null
    private var pusher: TXLivePusher? = null
    /**
     * Flattened categories for the type menu; empty until liveTypes arrives, so a menu opened
     * before then has no entries.
     */
    private var types = listOf<LiveType>()
    private val tagsAdapter = TagsAdapter()

    companion object {
        // Request code that pairs the Matisse cover picker with onActivityResult.
        private const val REQUEST_COVER = 0x330

        // Bundles all four values; data is read only on the anchor path, and only if it is a
        // ProgramBean.
        fun newInstance(type: Int, dataId: String = "0", pwd: String = "", data: Serializable? = null) =
            PreviewFragment().apply { arguments = bundleOf("type" to type, "dataId" to dataId, "pwd" to pwd, "data" to data) }
    }

    override fun args() {
        shareViewModel()
    }

    override fun getLayout(): Int = R.layout.fragment_preview

    override fun initView(view: View) {
        password = requireArguments().getString("pwd") ?: ""
        setupLayout.isVisible = type == 0
        // Only the anchor gets the setup form and its listeners; a viewer returns here with the
        // form hidden.
        if (type != 0) return
        (requireArguments().getSerializable("data") as? ProgramBean)?.let {
            programId = it.id
            currentType = it.liveCode
            topicId = it.topicId
            fileUrl = it.liveCover
            mViewModel.ticketPrice = it.ticketPrice
            input.setText(it.liveTitle)
            liveType.text = it.liveCodeName
            GlideApp.with(this).load(imageUrl(it.liveCover)).into(coverPick)
        }
        close.setOnClickListener { requireActivity().finish() }
        coverPick.setOnClickListener {
            // Picks a single image; the result comes back in onActivityResult under REQUEST_COVER.
            Matisse.from(this).choose(MimeType.ofImage()).maxSelectable(1).imageEngine(GlideEngine()).forResult(REQUEST_COVER)
        }
        liveType.setOnClickListener {
            // The menu gets a new ArrayList copied from types, so a later liveTypes update does
            // not change a menu that is already open.
            BottomMenuDialogFragment.newInstance(ArrayList(types)) { _, t ->
                currentType = t.liveCode
                liveType.text = t.liveName
                topicId = null
                // Loads the new category's tags; the result refills tagsAdapter through the
                // liveTags observer.
                mViewModel.liveTags(t.liveCode)
            }.show(childFragmentManager, "type")
        }
        tagRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        tagRecycler.adapter = tagsAdapter
        tagsAdapter.setOnItemClickListener { _, _, p ->
            tagsAdapter.data.forEachIndexed { i, t -> t.focus = i == p }
            topicId = tagsAdapter.data[p].topicId
            tagsAdapter.notifyDataSetChanged()
        }
        ticket.setOnClickListener {
            TicketsDialog.Builder(requireContext()).moneyText(mViewModel.ticketPrice)
                .setPositiveButton(TicketDiamondSelected(this)).build().show()
        }
        // Flips pushRotation, with a null value counting as false: null or false becomes true, and
        // true becomes false.
        rotate.setOnClickListener { mViewModel.pushRotation.value = mViewModel.pushRotation.value != true }
        start.setOnClickListener { start() }
    }

    override fun liveData() {
        with(mViewModel) {
            // One url feeds both roles: the anchor pushes to it, and a viewer plays it. Null
            // values are skipped.
            rtmpUrl.observe(this@PreviewFragment) { it?.let { url -> if (type == 0) push(url) else play(url) } }
            // A room arriving means the live has begun: the setup form hides and LIVE_START is
            // posted, and a viewer also gets the room's cover behind the video.
            roomInfo.observe(this@PreviewFragment) { room ->
                room ?: return@observe
                if (type == 1) GlideApp.with(this@PreviewFragment).load(imageUrl(room.liveCover)).into(this@PreviewFragment.cover)
                setupLayout.isVisible = false
                liveEvent.value = Constants.LIVE_START
            }
            liveTicket.observe(this@PreviewFragment) {
                // A ticket already paid enters at once; otherwise the payment dialog shows the
                // ticketDiamond price.
                if (it.pay) enter()
                else LivePaidDialog.Builder(requireContext()).moneyText(it.ticketDiamond)
                    .setPositiveButton(PlayTicketAction(this@PreviewFragment)).build().show()
            }
            isPlayLieveTicket.observe(this@PreviewFragment) { if (it) enter() else MyToast.show(getString(R.string.not_enough)) }
            // Every password failure, including the first demand for one, goes through
            // askPassword.
            passwordErrorMsg.observe(this@PreviewFragment) { askPassword(it) }
            // Any error message is shown and then ends the activity.
            errorMsg.observe(this@PreviewFragment) {
                MyToast.show(it)
                requireActivity().finish()
            }
            // Categories come grouped; only their resultLive entries reach the menu, and a null
            // list empties it.
            liveTypes.observe(this@PreviewFragment) { list -> types = list?.flatMap { it.resultLive } ?: listOf() }
            liveTags.observe(this@PreviewFragment) { tagsAdapter.setList(it) }
            upload.observe(this@PreviewFragment) {
                it?.fileUrl?.let { url ->
                    fileUrl = url
                    GlideApp.with(this@PreviewFragment).load(imageUrl(url)).into(coverPick)
                }
            }
            // Co-hosting starts only after the SDK initialisation step in the coroutine has run.
            isRtcPlay.observe(this@PreviewFragment) { it?.let { rtc -> launch { InitLiveSdkAction()(); coHost(rtc) } } }
            // A host closing the link and a failed co-host push both return the viewer to the
            // plain stream.
            closureLM.observe(this@PreviewFragment) { if (it) endCoHost() }
            isPushFail.observe(this@PreviewFragment) { endCoHost() }
            endLive.observe(this@PreviewFragment) { pusher?.stopPusher() }
            // Call state 0 resumes playback; any other value pauses it.
            callState.observe(this@PreviewFragment) { if (it == 0) player?.resume() else player?.pause() }
            pause.observe(this@PreviewFragment) { if (it) player?.pause() else player?.resume() }
            // The seek value is in milliseconds and player.seek takes seconds, so 90500 ms seeks
            // to second 90 by integer division.
            seek.observe(this@PreviewFragment) { it?.let { ms -> player?.seek(ms / 1000) } }
        }
    }

    override fun loadData() {
        // A viewer's flow starts with the ticket check; the anchor instead loads categories and
        // opens the camera.
        if (type == 1) {
            mViewModel.getVerifyLiveTicket(dataId)
            return
        }
        mViewModel.getClassifyList("live")
        XXPermissions.with(requireContext()).permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // The preview starts only when both permissions are granted; a partial grant
                    // leaves the screen without a camera.
                    if (all) launch {
                        InitLiveSdkOnPermission()()
                        // The view may be gone by the time the coroutine resumes, so the preview
                        // is attached only while it exists.
                        if (view != null) pusher().startCameraPreview(videoView)
                    }
                }
            })
    }

    private fun enter() {
        // Uses the liveId the view model already holds; while that is 0 or less, dataId is parsed
        // instead, so "123" becomes 123.
        mViewModel.enterLive(if (mViewModel.liveId > 0) mViewModel.liveId else dataId.toLong(), password)
    }

    /** A room without a given password asks for one; a wrong one is reported first. */
    private fun askPassword(msg: String?) {
        if (password.isBlank()) showPasswordDialog()
        else LivePasswordErrorDialog.Builder(requireContext()).title(getString(R.string.tips)).message(msg ?: "")
            .setPositive { showPasswordDialog() }.setNegative(PasswordErrorDialogNoOpAction).build().show()
    }

    private fun showPasswordDialog() {
        val d = PasswordDialog(requireActivity(), getString(R.string.input_password), dataId)
        // The text typed into the dialog replaces the stored password before the retry, so a later
        // failure takes the error-dialog path.
        d.setConfirmListener {
            password = d.getPassWord()
            enter()
        }
        d.show()
    }

    private fun start() {
        val title = input.text.toString()
        // Checks run in order, title first and then category; a private live asks for a password
        // before starting, and a public one starts directly.
        when {
            title.isBlank() -> MyToast.show(getString(R.string.choice_title))
            currentType.isBlank() -> MyToast.show(getString(R.string.choice_type))
            privacy.isChecked -> PasswordDialog(requireActivity(), getString(R.string.start_live), "0").run {
                setConfirmListener(StartLiveAction(this, this@PreviewFragment))
                show()
            }
            else -> mViewModel.startLive(fileUrl, title, "", currentType, mViewModel.ticketPrice, topicId?.toString(), programId)
        }
    }

    private fun play(url: String) {
        // Reuses the existing player; the view and the listener are wired only when it is first
        // created.
        val p = player ?: TXLivePlayer(requireContext()).also {
            player = it
            it.setPlayerView(videoView)
            it.setPlayListener(object : ITXLivePlayListener {
                override fun onPlayEvent(event: Int, param: Bundle?) {
                    // Events that arrive after the view is destroyed are dropped before anything
                    // touches cover.
                    if (view == null) return
                    // A recording reports where it is; the room's seek bar and recorded chat follow it.
                    if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) param?.let {
                        mViewModel.duration.value = it.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS)
                        mViewModel.progress.value = it.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS)
                        // Progress events return early, so they do not change loading.
                        return
                    }
                    when (event) {
                        TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> cover.isVisible = false
                        TXLiveConstants.PLAY_EVT_PLAY_END, TXLiveConstants.PLAY_ERR_NET_DISCONNECT -> cover.isVisible = true
                    }
                    // Every event that is not a progress event, including ones not listed above,
                    // ends the loading state.
                    mViewModel.loading.value = false
                }

                override fun onNetStatus(status: Bundle?) {}
            })
        }
        // A recording plays as an MP4 file, and a live room as an FLV stream.
        p.startLivePlay(url, if (mViewModel.isRecord) TXLivePlayer.PLAY_TYPE_VOD_MP4 else TXLivePlayer.PLAY_TYPE_LIVE_FLV)
    }

    /**
     * Built once and kept; endCoHost sets it to null, so the next call builds a fresh pusher.
     */
    private fun pusher(): TXLivePusher = pusher ?: TXLivePusher(requireContext()).also {
        pusher = it
        it.setPushListener(object : ITXLivePushListener {
            override fun onPushEvent(event: Int, param: Bundle?) {
                // Only the push-begin event matters: the anchor reports its push as started, and
                // on the viewer path the push is reported against liveId.
                if (event != TXLiveConstants.PUSH_EVT_PUSH_BEGIN) return
                if (type == 0) mViewModel.pushSuccess() else mViewModel.getPushSuccess(mViewModel.liveId)
            }

            override fun onNetStatus(status: Bundle?) {}
        })
    }

    private fun push(url: String) {
        pusher().startPusher(url)
    }

    /** A viewer who joins as co-host pushes their own stream and plays the mixed one. */
    private fun coHost(rtc: RTCBean) {
        if (view == null) return
        mViewModel.isLianMaizhong = true
        play(rtc.rtcPlayUrl)
        // A non-zero return from startPusher counts as a failure and is reported, which can come
        // back through isPushFail to endCoHost.
        if (pusher().startPusher(rtc.rtcPushUrl) != 0) mViewModel.setPushFail(mViewModel.liveId)
    }

    private fun endCoHost() {
        // The co-host pusher is stopped and dropped, and the viewer replays the room's last
        // rtmpUrl if there is one.
        pusher?.stopPusher()
        pusher = null
        mViewModel.isLianMaizhong = false
        mViewModel.rtmpUrl.value?.let { play(it) }
    }

    fun rotationView(landscape: Boolean) {
        requireActivity().requestedOrientation =
            if (landscape) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Rotation 0 means landscape and 1 means portrait.
        mViewModel.rotation.value = if (landscape) 0 else 1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that returns data uploads; the first path is sent, and the upload
        // observer then shows the cover.
        if (requestCode == REQUEST_COVER && resultCode == Activity.RESULT_OK && data != null)
            Matisse.obtainPathResult(data)?.firstOrNull()?.let { mViewModel.upload(File(it)) }
    }

    override fun onDestroyView() {
        // Playback, the push and the camera preview all stop before the view goes, since the
        // player and the preview draw into videoView.
        player?.stopPlay(true)
        pusher?.stopPusher()
        pusher?.stopCameraPreview(true)
        super.onDestroyView()
    }
}
