/*
 * Gets its LiveViewModel through shareViewModel in args, and does most of its work in the
 * observers that liveData registers. roomInfo drives bindRoom, which calls joinIm for a new liveId
 * and requests the side lists. IMDelegate, built for each room, passes the codes it does not show
 * to onIm, which reacts according to type and role. Outgoing chat, gifts and manager changes go to
 * the server through the view model, and the server's IM payload goes on to the group through
 * imDelegate. leave and onDestroy undo the group join and the receiver.
 */
package tv.amm.app.ui.live

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.tencent.imsdk.v2.V2TIMManager
import com.youth.banner.Banner
import com.zhihu.matisse.Matisse
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_live.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.config.ANCHOR_GET_AUDIENCE_PUSH
import tv.amm.app.config.ANCHOR_INVITED_AUDIENCE_CONNECT
import tv.amm.app.config.CLOSE_KAMA
import tv.amm.app.config.CLOSE_LIVE_CHAT
import tv.amm.app.config.Constants
import tv.amm.app.config.IMDelegate
import tv.amm.app.config.LIAN_MAI_APPLY
import tv.amm.app.config.LIAN_MAI_KICK
import tv.amm.app.config.LIVE_CANCEL_MANAGER
import tv.amm.app.config.LIVE_KICK_OUT
import tv.amm.app.config.LIVE_PING
import tv.amm.app.config.LIVE_SET_MANAGER
import tv.amm.app.config.LIVE_SHOP
import tv.amm.app.config.OPEN_KAMA
import tv.amm.app.config.OPEN_LIVE_CHAT
import tv.amm.app.config.REJECT_CONNECT
import tv.amm.app.config.START_DRAW_LIVE
import tv.amm.app.config.buildIM
import tv.amm.app.data.entity.Audience
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.data.entity.Focus
import tv.amm.app.data.entity.Gift
import tv.amm.app.data.entity.GiftGroup
import tv.amm.app.data.entity.IM
import tv.amm.app.data.entity.ImGift
import tv.amm.app.data.entity.ItemHistory
import tv.amm.app.data.entity.LianmaiManag
import tv.amm.app.data.entity.LotterySettingBean
import tv.amm.app.data.entity.QuickList
import tv.amm.app.data.entity.RoomInfo
import tv.amm.app.data.entity.Top
import tv.amm.app.data.entity.User
import tv.amm.app.data.vm.LiveRecordModel
import tv.amm.app.data.vm.LiveViewModel
import tv.amm.app.glide.GlideApp
import tv.amm.app.im.IMTool
import tv.amm.app.network.fetchObj
import tv.amm.app.network.imageUrl
import tv.amm.app.router.Router
import tv.amm.app.ui.adapter.LiveRoomMessageAdapter
import tv.amm.app.ui.adapter.LiveUserAdapter
import tv.amm.app.ui.adapter.QuickMsgLabelAdapter
import tv.amm.app.ui.dialog.BottomApplyDialogFragment
import tv.amm.app.ui.dialog.BottomConnectionDialogFragment
import tv.amm.app.ui.dialog.BottomInviteDialogFragment
import tv.amm.app.ui.dialog.BottomLianmaiDialogFragment
import tv.amm.app.ui.dialog.BottomLianmaiManagDialogFragment
import tv.amm.app.ui.dialog.LotteryPeopleDialog
import tv.amm.app.ui.dialog.LotterySettingDialog
import tv.amm.app.ui.dialog.LotteryTipDialog
import tv.amm.app.ui.dialog.RechargeDialog
import tv.amm.app.ui.dialog.TicketsDialog
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.ui.listener.ClickListener
import tv.amm.app.ui.play.ShareDialog
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.MyToast
import tv.amm.app.util.RxTimer
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil
import tv.amm.app.util.TimeUtil

/**
 * The live room's overlay: room header, chat, gifts, menus and the room's IM group. Type 0 is the
 * anchor's room, type 1 a viewer's; the video itself is in PreviewFragment behind it.
 */
class LiveFragment : BaseFragment<LiveViewModel>() {
    /**
     * Rebuilt by joinIm for each room and also stored on the view model as imDel; it is null
     * before the first room, so every use goes through a safe call.
     */
    var imDelegate: IMDelegate? = null
    /**
     * The last message pinned from this device, built in onChatSend.
     */
    var topMessage: IM? = null
    /**
     * The 3-second timer that resets the gift send button; each tap replaces it.
     */
    var disposable: Disposable? = null
    /**
     * Vertical drag distance in pixels since the last ACTION_DOWN, set by onRootTouch.
     */
    var mDistance = 0
    /**
     * True while the chat list can still scroll down, meaning the user has scrolled up; new
     * messages then stop auto-scrolling and the unseen-count tip is used instead.
     */
    var isScrollStop = false
    /**
     * While true, progress updates leave the seek bar alone, so they do not overwrite a drag.
     */
    var isTracking = false
    /**
     * The window of the apply sheet, kept so that a REJECT_CONNECT message can dismiss it.
     */
    var bottomApplyDialog: Dialog? = null
    /**
     * Set when an invite sheet opens, so that another invite does not stack a second sheet.
     */
    var bottomInviteisShowing = false
    /**
     * Set to the view model once screen recording has started; stopRecordAndClear stops recording
     * and clears it.
     */
    var recordService: LiveRecordModel? = null
    /**
     * Recorded chat of a replay that has not been shown yet; showRecorded moves each message into
     * the chat once the play position reaches it.
     */
    val recorDingList = ArrayList<IM>()
    val msgAdapter = LiveRoomMessageAdapter()
    /**
     * Parallel to groupAdapterList: index i holds the gifts of the i-th visible group. While it is
     * empty, showGifts fetches the gifts.
     */
    val groupList = ArrayList<ArrayList<Gift>>()
    /**
     * Index i is the grid adapter of groupList[i], and the tab at position i selects it.
     */
    val groupAdapterList = ArrayList<GiftAdapter>()
    /**
     * The gift the send button sends; while it is null, sendGift does nothing.
     */
    var currentGift: Gift? = null
    /**
     * The user picked for an @ from the info card; cleared when the sendMsg answer arrives.
     */
    var atUser: User? = null
    var dialog: LotterySettingDialog? = null

    /**
     * Read from the arguments on every access, so requireArguments throws for a fragment made
     * without arguments.
     */
    private val type get() = requireArguments().getInt("type")
    private val userAdapter = LiveUserAdapter()
    private val recordTimer = RxTimer()
    /**
     * Gifts sent in the current 3-second burst, shown on the send button as xN and attached to a
     * locally built gift message.
     */
    private var count = 0
    /**
     * The last text sent; SendMessageAction reuses it when the server's answer carries no IM
     * payload.
     */
    private var lastMsg = ""
    /**
     * Id of the room whose IM group is joined; -1 means none, and every check treats a value of 0
     * or less as none.
     */
    private var joinedId = -1L
    /**
     * Taken from liveMe; gives a viewer the anchor's rights to unpin, to open the settings menu
     * and to moderate through the info card.
     */
    private var isManager = false
    /**
     * Set when onStop reported the anchor's room as in the background, so onStart reports the
     * return exactly once.
     */
    private var stopped = false
    private var downY = 0f
    private var qfAnimator: ObjectAnimator? = null
    private var chatDialog: ChatDialog? = null
    private var infoDialog: InfoDialog? = null
    private var listDialog: ListDialog? = null
    private var shopDialog: ShopDialog? = null
    private var advPageListener: LiveFragmentBannerPageListener? = null

    companion object {
        /**
         * Request codes that let onActivityResult tell the screen-capture result from the shop
         * cover result.
         */
        private const val REQUEST_RECORD = 0x329
        private const val REQUEST_SHOP_COVER = 0x328

        /**
         * dataId, exModeId and commentId are only written to the arguments; this class reads back
         * only type.
         */
        fun newInstance(type: Int, dataId: String? = null, exModeId: String? = null, commentId: Long = 0L) =
            LiveFragment().apply {
                arguments = bundleOf("type" to type, "dataId" to dataId, "exModeId" to exModeId, "commentId" to commentId)
            }
    }

    override fun args() {
        shareViewModel()
    }

    override fun getLayout(): Int = R.layout.fragment_live

    override fun initView(view: View) {
        msg_recycler.layoutManager = LinearLayoutManager(requireContext())
        msg_recycler.adapter = msgAdapter
        msgAdapter.setOnClickListener(object : ClickListener {
            // Type 1 opens the card of the @-mentioned account, any other type the card of the
            // sender.
            override fun onClick(type: Int, t: IM, view: View) {
                (if (type == 1) t.atAccount else t.account)?.let { mViewModel.getInfo(it) }
            }
        })
        msg_recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // canScrollVertically(1) is false at the bottom, so reaching the bottom resumes
                // auto-scroll and hides the new-message tip.
                isScrollStop = recyclerView.canScrollVertically(1)
                if (!isScrollStop) tvNewMsg.isVisible = false
            }
        })
        tvNewMsg.setOnClickListener {
            // Jumps to the newest message and resumes auto-scrolling.
            msg_recycler.scrollToPosition(msgAdapter.itemCount - 1)
            isScrollStop = false
            it.isVisible = false
        }
        userRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        userRecycler.adapter = userAdapter
        // A tap on an audience avatar opens that user's card, through the user observer.
        userAdapter.setOnItemClickListener { _, _, p -> userAdapter.data[p].account?.let { mViewModel.getInfo(it) } }
        rvQuick.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        giftRecycler.layoutManager = GridLayoutManager(requireContext(), 4)
        tabRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        head.setOnClickListener { mViewModel.getInfo(mViewModel.account) }
        num_audience.setOnClickListener { mViewModel.getAudiences(0) }
        // Closing goes through liveEvent, whose observer calls exit, so every exit path shares one
        // handler.
        close.setOnClickListener { mViewModel.liveEvent.value = Constants.LIVE_EXIT }
        tvFollow.setOnClickListener { popFollow() }
        qf_lay.setOnClickListener { popFollow() }
        // Only the anchor or a manager can remove the pinned message.
        tvTopMessage.setOnClickListener {
            if (type == 0 || isManager) {
                mViewModel.cancelTopMessage()
                it.isVisible = false
            }
        }
        input.setOnClickListener { showChat(null, "") }
        like.setOnClickListener {
            // Picks unlike or like from the current state; the icon changes when isThumb reports
            // back.
            if (mViewModel.isLike) mViewModel.unLike(mViewModel.liveId.toString(), "live")
            else mViewModel.like(mViewModel.liveId.toString(), "live")
        }
        share.setOnClickListener {
            ShareDialog(requireActivity(), { mViewModel.evaluateShare(mViewModel.liveId, ShareSumUpdater(this)) })
                .show(mViewModel.title, mViewModel.cover, mViewModel.shareUrl)
        }
        gift.setOnClickListener { showGifts(true) }
        message.setOnClickListener { mViewModel.showMsg.value = true }
        more.setOnClickListener { showMenu() }
        send.setOnClickListener { sendGift() }
        // Tapping the goods bar hides it until the next shop message.
        goods.setOnClickListener { it.isVisible = false }
        seekBar.setOnSeekBarChangeListener(LiveFragmentSeekBarListener(this))
        // Toggles pause; a null value counts as playing, so the first tap pauses.
        btn_play.setOnClickListener { mViewModel.pause.value = mViewModel.pause.value != true }
        tvRecordStop.setOnClickListener { LiveFragmentHideRecordAction(this)() }
        tvReset.setOnClickListener { LiveFragmentResetRecordAction(this)() }
        liveRoot.setOnTouchListener { v, e -> onRootTouch(v, e) }
    }

    override fun liveData() {
        with(mViewModel) {
            // Every room value rebinds the header; only a new liveId also rejoins IM.
            roomInfo.observe(this@LiveFragment) { it?.let { bindRoom(it) } }
            liveEvent.observe(this@LiveFragment) { if (it == Constants.LIVE_EXIT) exit() }
            user.observe(this@LiveFragment) { it?.let { showInfo(it) } }
            // A missing liveMe takes away manager rights.
            liveMe.observe(this@LiveFragment) { isManager = it?.isManager == true }
            contributions.observe(this@LiveFragment) { list ->
                userAdapter.setList(list?.map {
                    Audience(it.account, it.avatar, it.level.toLong(), it.nickname, it.role.toLong(), it.roleName, it.sex,
                        it.signature, it.userId, it.consumeNum, it.identify)
                })
            }
            // The header follow button follows the follow state only while the info card last
            // filled shows the anchor.
            isfollowState.observe(this@LiveFragment) { if (infoDialog?.getUser()?.account == account) tvFollow.isVisible = !it }
            isThumb.observe(this@LiveFragment) {
                like.setImageResource(if (it) R.drawable.icon_community_like_selected else R.drawable.icon_community_like_default)
                // Only a new like plays the animation, and it starts from a visible view.
                if (it) lottieLike.run {
                    isVisible = true
                    addAnimatorListener(LottieHideListener(this))
                    playAnimation()
                }
            }
            sendMsg.observe(this@LiveFragment) {
                LiveFragmentBottomMenuCallback(this@LiveFragment)(1L)
                it?.imMsgList?.let { l -> imDelegate?.sendIms(l) }
                    ?: SendMessageAction(this@LiveFragment, System.currentTimeMillis().toString(), lastMsg)()
                atUser = null
            }
            _sendGift.observe(this@LiveFragment) { onGiftSent(it?.surplusDiamond, it?.imMsgList) }
            isRecharge.observe(this@LiveFragment) { msg ->
                val pays = payList.value
                // Without a pay list the message is only toasted; otherwise the recharge popup
                // opens.
                if (pays.isNullOrEmpty()) MyToast.show(msg)
                else XPopup.Builder(requireContext()).asCustom(RechargeDialog(requireContext(), pays)).show()
            }
            giftGroup.observe(this@LiveFragment) { it?.let { bindGifts(it) } }
            manageState.observe(this@LiveFragment) {
                // manageState holds account, nickname and a flag at 0, 1 and 2; true becomes
                // LIVE_SET_MANAGER and any other value LIVE_CANCEL_MANAGER.
                val im = buildIM(liveId, System.currentTimeMillis().toString(), it[0] as String, it[1] as String,
                    if (it[2] == true) LIVE_SET_MANAGER else LIVE_CANCEL_MANAGER)
                imDelegate?.sendIM(im, isScrollStop)
            }
            serverMsg.observe(this@LiveFragment) { it?.imMsgList?.let { l -> imDelegate?.sendIms(l) } }
            opList.observe(this@LiveFragment) { it?.let { l -> listDialog?.setData(l) } }
            advs.observe(this@LiveFragment) { it?.let { bindAdv(it) } }
            quickList.observe(this@LiveFragment) { it?.let { bindQuick(it) } }
            isApplyDialog.observe(this@LiveFragment) {
                // Each value opens a new apply sheet, and its window is kept for REJECT_CONNECT.
                val f = BottomApplyDialogFragment.newInstance(avatar, LiveFragmentCancelApplyCallback(this@LiveFragment))
                f.showNow(childFragmentManager, "apply")
                bottomApplyDialog = f.dialog
            }
            lotterySettingInfo.observe(this@LiveFragment) { showLottery(it) }
            lotteryList.observe(this@LiveFragment) { it?.let { showLotteryResult(it) } }
            startLottery.observe(this@LiveFragment) {
                // Only a true value is the anchor's draw: it announces START_DRAW_LIVE to the
                // room, then fetches the winners that lotteryList shows.
                if (it != true) return@observe
                imDelegate?.sendIM(IM(imCode = START_DRAW_LIVE, liveId = liveId, msgId = System.currentTimeMillis().toString(),
                    account = Sp.account, nickname = Sp.nickname), isScrollStop)
                getLotteryList(liveId.toString())
            }
            endLive.observe(this@LiveFragment) { it?.let { onLiveEnded(it) } }
            shopUpload.observe(this@LiveFragment) { it?.fileUrl?.let { url -> shopDialog?.setCover(url) } }
            bigModel.observe(this@LiveFragment) {
                isBigModel = it
                // Changing big mode redraws every chat row.
                msgAdapter.setBigModel(it)
                msgAdapter.notifyDataSetChanged()
            }
            leaveStatus.observe(this@LiveFragment) { target.isVisible = it }
            recorDingIm.observe(this@LiveFragment) {
                // Adds the fetched page, then at once shows the messages that are already due.
                it?.let { recorDingList.addAll(it) }
                showRecorded()
            }
            progress.observe(this@LiveFragment) {
                // Progress moves the bar unless the user is dragging it, and releases recorded
                // chat as it goes.
                if (!isTracking) seekBar.progress = it
                showRecorded()
            }
            duration.observe(this@LiveFragment) { seekBar.max = it }
            // isLianMaizhong tracks co-hosting: RTC play sets it and closing the link clears it.
            // showMenu and LIAN_MAI_KICK read it.
            closureLM.observe(this@LiveFragment) { isLianMaizhong = false }
            isRtcPlay.observe(this@LiveFragment) { isLianMaizhong = true }
            touchState.observe(this@LiveFragment, LiveFragmentObserver())
            // Only viewers switch rooms with a fling.
            flingState.observe(this@LiveFragment) { if (type == 1) switchLive(it) }
        }
    }

    /**
     * Left empty: the room arrives through the roomInfo observer instead.
     */
    override fun loadData() {
    }

    private fun bindRoom(room: RoomInfo) {
        GlideApp.with(this).load(imageUrl(room.avatar)).placeholder(R.drawable.head_default).into(head)
        name.text = room.nickname
        hot.text = StringUtil.formatTenThousand(room.audienceNum)
        num_audience.text = StringUtil.formatTenThousand(room.curAudience)
        coin.text = StringUtil.formatThousand(room.totalTicket)
        // The follow button is for viewers who do not follow the anchor yet.
        tvFollow.isVisible = type == 1 && !mViewModel.isFollow
        like.setImageResource(if (mViewModel.isLike) R.drawable.icon_community_like_selected else R.drawable.icon_community_like_default)
        CommentSumUpdater(this)(mViewModel.commentNum)
        ShareSumUpdater(this)(room.sharePerNum)
        userAdapter.setList(room.audienceList)
        // Only the first temporary message is pinned; a missing or empty list keeps the current
        // pin.
        room.tempMsgList?.firstOrNull()?.let {
            tvTopMessage.text = it
            tvTopMessage.isVisible = true
        }
        // The seek bar shows only for a recorded room.
        seekLayout.isVisible = mViewModel.isRecord
        // Rebinding the same room keeps the joined group and its chat.
        if (joinedId != room.liveId) joinIm(room)
        // The viewer's own room role needs a login, so it is requested only when there is a token.
        if (Sp.token.isNotBlank()) mViewModel.loadLiveMe()
        mViewModel.loadContributions()
        mViewModel.advertisement(room.liveId.toString())
        mViewModel.getLiveQuickList()
        if (mViewModel.isRecord) setRecorDingIm(true)
        // The cover blur runs on the IO dispatcher, off the main thread.
        room.liveCover?.let { url -> launch(Dispatchers.IO) { LiveFragmentBlurTask(this@LiveFragment, url)() } }
        // A viewer who does not follow sees the follow tip at full opacity; it fades out over 500
        // ms after 5 s.
        if (type == 1 && !mViewModel.isFollow) {
            qf_lay.isVisible = true
            qf_lay.alpha = 1f
            qfAnimator = ObjectAnimator.ofFloat(qf_lay, "alpha", 1f, 0f).apply {
                startDelay = 5000
                duration = 500
                addListener(LiveFragmentFollowTipFadeListener(this@LiveFragment))
                start()
            }
        }
    }

    /** Leaves the previous room's group and listens to this room's. */
    private fun joinIm(room: RoomInfo) {
        // Quits the previous group before switching, so only one room's group stays joined.
        if (joinedId > 0) IMTool.quitGroup(joinedId.toString())
        joinedId = room.liveId
        val id = room.liveId.toString()
        // Clears the previous room's chat.
        msgAdapter.setList(null)
        imDelegate = IMDelegate(::onIm).also {
            it.init(mViewModel, msgAdapter, msg_recycler, true, false, requireContext(), id, hot, coin, userAdapter,
                tips_enter, num_audience, tips_leave, isScrollStop, 0)
        }
        mViewModel.imDel = imDelegate
        // The receiver is registered for this id before the group join.
        IMTool.receive(id, LiveFragmentImHandler(this))
        // Joins at once when IM is logged in; otherwise no join happens here, and loadMe is
        // requested if there is a token.
        if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) IMTool.joinGroup(id)
        else if (Sp.token.isNotBlank()) mViewModel.loadMe()
        // Messages delivered with the room go through the delegate like live ones.
        room.imMsgList?.let { imDelegate?.sendIms(it) }
    }

    /** IMDelegate hands over the codes it does not show itself, or the count of unseen messages. */
    private fun onIm(any: Any) {
        // An Int is the unseen-message count, and 0 hides the tip.
        if (any is Int) {
            tvNewMsg.text = getString(R.string.live_new_msg, any)
            tvNewMsg.isVisible = any > 0
            return
        }
        val im = any as? IM ?: return
        // The message counts as mine when this account sent it or was @-mentioned in it.
        val mine = im.account == Sp.account || im.atAccount == Sp.account
        when (im.imCode) {
            // A pin message already in the list is not added twice; it scrolls into view unless
            // the user has scrolled up.
            LIVE_PING -> if (!msgAdapter.data.contains(im)) {
                msgAdapter.addData(im)
                if (!isScrollStop) msg_recycler.scrollToPosition(msgAdapter.itemCount - 1)
            }
            // Shows the goods name of the last goods in a shop message.
            LIVE_SHOP -> im.liveGoods?.lastOrNull()?.let {
                goods.text = it.goodsName
                goods.isVisible = true
            }
            // Viewers go to the summary; the anchor's own end goes through onLiveEnded.
            tv.amm.app.config.LIVE_END -> if (type == 1) showEnd(im)
            // Only the kicked viewer leaves.
            LIVE_KICK_OUT -> if (type == 1 && im.account == Sp.account) {
                MyToast.show(getString(R.string.live_kicked))
                exit()
            }
            // A change to this account's manager state reloads its room role.
            LIVE_SET_MANAGER, LIVE_CANCEL_MANAGER -> if (mine) mViewModel.loadLiveMe()
            // A viewer invited to co-host sees at most one invite sheet at a time.
            ANCHOR_INVITED_AUDIENCE_CONNECT -> if (type == 1 && mine && !bottomInviteisShowing) {
                bottomInviteisShowing = true
                BottomInviteDialogFragment.newInstance(mViewModel.avatar, InviteReplyHandler(this)).show(childFragmentManager, "invite")
            }
            LIAN_MAI_APPLY -> if (type == 0) MyToast.show(getString(R.string.live_apply_tips))
            // A rejection closes the apply sheet and clears isApplyShow.
            REJECT_CONNECT -> if (mine) {
                bottomApplyDialog?.dismiss()
                mViewModel.isApplyShow = false
            }
            // Disconnects only if this account is co-hosting right now.
            LIAN_MAI_KICK -> if (mine && mViewModel.isLianMaizhong) mViewModel.setDisconnect(mViewModel.liveId)
            OPEN_LIVE_CHAT, OPEN_KAMA -> mViewModel.isAnchorOpen = true
            CLOSE_LIVE_CHAT, CLOSE_KAMA -> mViewModel.isAnchorOpen = false
            // Only the anchor confirms a viewer's push.
            ANCHOR_GET_AUDIENCE_PUSH -> if (type == 0) mViewModel.getMixedPushSuccess(mViewModel.liveId, im.userId.toString())
            // Viewers fetch the winners when the anchor starts a draw.
            START_DRAW_LIVE -> if (type == 1) mViewModel.getLotteryList(mViewModel.liveId.toString())
        }
    }

    private fun showChat(nick: String?, alt: String) {
        // One chat dialog is built and reused; the rights flag and quick list are taken when it is
        // first built.
        val d = chatDialog ?: ChatDialog(requireActivity(), type == 0 || isManager, mViewModel.quickList.value ?: arrayListOf(),
            false, ::onChatSend).also { chatDialog = it }
        d.show(nick, alt)
    }

    /** A keep-top message is pinned through the server first; any other text is sent as chat. */
    private fun onChatSend(msg: Any, isBarrage: Boolean, isKeepTop: Boolean, altAccount: String, isSendFromQuickList: Boolean) {
        // Input that is not text, or is blank, is dropped.
        if (msg !is String || msg.isBlank()) return
        lastMsg = msg
        if (isKeepTop) {
            // The pin message is built locally with a millisecond id, and a blank @ account
            // becomes null.
            val im = IM(imCode = LIVE_PING, liveId = mViewModel.liveId, msg = msg, msgId = System.currentTimeMillis().toString(),
                account = Sp.account, nickname = Sp.nickname, atAccount = altAccount.ifBlank { null }, atNickname = atUser?.nickname)
            topMessage = im
            mViewModel.topMessage(Sp.account, msg, SendPopMenMessageAction(this, im))
            // The pin shows at once, without waiting for the server.
            tvTopMessage.text = msg
            tvTopMessage.isVisible = true
        } else mViewModel.sendMsg(msg, isBarrage, altAccount, isSendFromQuickList) {}
        chatDialog?.dismiss()
    }

    private fun bindQuick(list: ArrayList<QuickList>) {
        // An empty list keeps the label row hidden.
        if (list.isEmpty()) return
        val adapter = QuickMsgLabelAdapter()
        adapter.setList(list)
        adapter.setOnItemClickListener { _, _, p ->
            lastMsg = adapter.data[p].words
            mViewModel.sendMsg(lastMsg, false, "", true) {}
        }
        rvQuick.adapter = adapter
        labelLayout.isVisible = true
        // Hides the label row after 10 s, unless the view has gone by then.
        labelLayout.postDelayed({ if (view != null) LiveFragmentHideLabelAction(this)() }, 10_000)
    }

    private fun showInfo(user: User) {
        // One info card is reused, and its actions go to onInfoAction.
        val d = infoDialog ?: InfoDialog(requireContext()) { u, action -> onInfoAction(u, action) }.also { infoDialog = it }
        d.setRecord(mViewModel.isRecord)
        d.setScreenWidth(DisplayUtil.getScreenWidth(requireContext()))
        d.show()
        // Passes manager rights, the anchor side, whether the user is this room's anchor, and the
        // identity type, with 0 when it is missing.
        d.setInfo(user, isManager, type == 0, user.account == mViewModel.account, user.identify?.type ?: 0, mViewModel.isKama)
    }

    private fun onInfoAction(user: User, action: Int) {
        // Card actions: 0 starts an @ chat, 1 follows, 2 unfollows, 3 opens management, 4 opens a
        // private chat after fetching IM info, and 5 invites the user to co-host.
        when (action) {
            0 -> {
                atUser = user
                showChat(user.nickname, user.account)
            }
            1 -> mViewModel.follow(user.account, mViewModel.liveId)
            2 -> mViewModel.noFollow(user.account)
            3 -> ManageDialog(requireContext()) { acc, nick, op, on -> mViewModel.manage(acc, op, nick, on) }.show(user, type == 0)
            4 -> fetchObj({ fetchUserIMInfo(user) }, ChatLauncher(this, user))
            5 -> mViewModel.setAnchorInvite(user.account, mViewModel.liveId)
        }
    }

    private fun popFollow() {
        PopFollowDialog(requireContext(), mViewModel.account, mViewModel.nickName, mViewModel.avatar, mViewModel.liveId,
            mViewModel.identityType, mViewModel.rotation.value) {
            // After a follow, both follow prompts hide and the server's IM payload goes to the
            // room.
            mViewModel.isFollow = true
            tvFollow.isVisible = false
            qf_lay.isVisible = false
            it.imMsgList?.let { l -> imDelegate?.sendIms(l) }
        }.show()
    }

    /** The tools each role has: the anchor runs the room, managers moderate, viewers co-host. */
    private fun showMenu() {
        val items = ArrayList<LianmaiManag>()
        // Ids match onMenu: the anchor and managers get 1; only the anchor gets 2 to 5 and 9;
        // others get 7 while co-hosting and 6 otherwise; everyone gets 8.
        if (type == 0 || isManager) items.add(LianmaiManag(getString(R.string.setting), 1))
        if (type == 0) {
            items.add(LianmaiManag(getString(R.string.live_lottery), 2))
            items.add(LianmaiManag(getString(R.string.live_shop), 3))
            items.add(LianmaiManag(getString(R.string.live_ticket), 4))
            items.add(LianmaiManag(getString(R.string.live_lianmai), 5))
            items.add(LianmaiManag(getString(R.string.connection_list), 9))
        } else if (mViewModel.isLianMaizhong) items.add(LianmaiManag(getString(R.string.live_disconnect), 7))
        else items.add(LianmaiManag(getString(R.string.live_apply), 6))
        items.add(LianmaiManag(getString(R.string.live_record), 8))
        BottomLianmaiManagDialogFragment.newInstance(items) { onMenu(it) }.show(childFragmentManager, "menu")
    }

    private fun onMenu(item: Int) {
        val id = mViewModel.liveId
        when (item) {
            // The settings dialog picks a list index, a ListDialog opens for it, and opList fills
            // it through the opList observer.
            1 -> SettingDialog(requireContext()) { index, anchor ->
                listDialog = ListDialog(requireContext(), this) { m -> m.imMsgList?.let { imDelegate?.sendIms(it) } }
                    .also { it.show(index, id.toString(), anchor) }
                mViewModel.opList(index)
            }.show(type == 0)
            2 -> mViewModel.getLotterySettingInfo(id.toString())
            3 -> ShopDialog(requireContext(), this) {
                // Missing shop fields are sent as empty text.
                mViewModel.addShop(it.goodsName ?: "", it.goodsCover ?: "", it.goodsPrice ?: "", it.goodsUrl ?: "")
            }.also { shopDialog = it }.show()
            4 -> TicketsDialog.Builder(requireContext()).moneyText(mViewModel.ticketPrice).setShow(true)
                .setPositiveButton(LiveFragmentTicketPriceCallback(this)).build().show()
            5 -> BottomLianmaiDialogFragment.newInstance(id, mViewModel.isAnchorOpen, LiveFragmentConnectionMenuCallback(this))
                .show(childFragmentManager, "lianmai")
            // audienceApply runs before getAudienceApply, in one coroutine.
            6 -> launch {
                audienceApply()
                mViewModel.getAudienceApply()
            }
            7 -> mViewModel.setDisconnect(id)
            // Asks for screen capture; the answer arrives in onActivityResult under
            // REQUEST_RECORD.
            8 -> startActivityForResult((requireContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager)
                .createScreenCaptureIntent(), REQUEST_RECORD)
            9 -> BottomConnectionDialogFragment.newInstance(id) { p, room -> LiveFragmentConnectionMenuCallback(this)(p, room) }
                .show(childFragmentManager, "connection")
        }
    }

    private fun showLottery(info: LotterySettingBean?) {
        val id = mViewModel.liveId.toString()
        val d = LotterySettingDialog(requireContext(), info)
        d.setOnLotteryDialogListener(object : LotterySettingDialog.LotteryDialogListener {
            override fun startDraw(peopleNumber: Int, diamondNumber: Int) =
                mViewModel.startLottery(diamondNumber, id, peopleNumber, LotteryDialogDismissAction(this@LiveFragment))

            override fun saveSetting(peopleNumber: Int, diamondNumber: Int) =
                mViewModel.saveLotterySetting(diamondNumber, id, peopleNumber, LiveFragmentSaveSettingAction(this@LiveFragment))

            override fun showLotteryList() = mViewModel.getLotteryList(id)
        })
        // Kept in the public dialog field, which the action objects given this fragment can reach.
        dialog = d
        XPopup.Builder(requireContext()).asCustom(d).show()
    }

    /** The anchor sees the winners; a viewer learns whether they won. */
    private fun showLotteryResult(im: IM) {
        val winners = im.userInfoList
        // The winner count is the list size, or 0 without a list; a viewer wins when their account
        // appears in it.
        val popup: BasePopupView = if (type == 0) LotteryPeopleDialog(requireContext(), winners, winners?.size ?: 0, im.drawDate, im.diamond)
        else LotteryTipDialog(requireContext(),
            if (winners?.any { it.account == Sp.account } == true) LotteryTipDialog.TYPE_WIN else LotteryTipDialog.TYPE_FAIL, im.diamond)
        XPopup.Builder(requireContext()).asCustom(popup).show()
    }

    private fun showGifts(show: Boolean) {
        giftLayout.isVisible = show
        bottomMenuLayout.isVisible = !show
        mViewModel.isGiftShowing = show
        // Gifts are fetched only when the panel opens with none loaded.
        if (show && groupList.isEmpty()) mViewModel.getGifts()
    }

    private fun bindGifts(groups: ArrayList<GiftGroup>) {
        // One scale animation is shared by every group adapter.
        val anim = AnimationUtils.loadAnimation(requireContext(), R.anim.image_scale)
        groupList.clear()
        groupAdapterList.clear()
        val tabs = ArrayList<Focus<String>>()
        // Only groups with isShow 1 become tabs, and the first tab starts focused.
        groups.filter { it.isShow == 1 }.forEach { g ->
            val gifts = g.giftList ?: arrayListOf()
            groupList.add(gifts)
            groupAdapterList.add(GiftAdapter(this, anim, gifts).apply { click(GiftSelectHandler(this@LiveFragment, this)) })
            tabs.add(Focus(g.groupName ?: "", g.isNewGift, g.id, tabs.isEmpty()))
        }
        val tabAdapter = TabAdapter(this, tabs)
        tabAdapter.click { focus, p ->
            tabs.forEach { it.focus = it === focus }
            giftRecycler.adapter = groupAdapterList[p]
            // A tab with new gifts is marked read on the server first, and TabReadHandler follows
            // up; other tabs redraw at once.
            if (focus.isNewGift == 1) mViewModel.readGiftsNews(focus.id, TabReadHandler(focus, tabAdapter))
            else tabAdapter.notifyDataSetChanged()
        }
        tabRecycler.adapter = tabAdapter
        giftRecycler.adapter = groupAdapterList.firstOrNull()
    }

    /** Each tap sends one gift; taps within 3 s count up on the button. */
    private fun sendGift() {
        val giftId = currentGift?.giftId ?: return
        mViewModel.sendGift(giftId, 1) { showGifts(false) }
        // Three taps within 3 s send three requests and show x1, x2 and x3; 3 s after the last
        // tap, count returns to 0.
        setCount(count + 1)
        send.text = "x$count"
        // Each tap restarts the 3-second window.
        disposable?.dispose()
        disposable = Flowable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // The button resets only while the view exists, but count is cleared either way.
            if (view != null) ResetSendButton(this)()
            count = 0
        }
    }

    private fun onGiftSent(surplus: Long?, ims: ArrayList<String>?) {
        // Shows the remaining diamonds when the answer includes them.
        surplus?.let { diamond.text = StringUtil.formatThousand(it) }
        // The server's IM payload is used when present; otherwise a gift message is built locally
        // from currentGift and count.
        if (ims != null) imDelegate?.sendIms(ims)
        else currentGift?.let { g ->
            // 345 is the gift code IMDelegate turns into a gift effect.
            val im = buildIM(mViewModel.liveId, System.currentTimeMillis().toString(), Sp.account, Sp.nickname, 345, avatar = Sp.avatar,
                gift = ImGift(g.giftId, g.giftName, g.giftPrice, g.giftType, g.picUrl, g.showUrl, g.giftUrl, g.isBig, false), count = count)
            imDelegate?.sendIM(im, isScrollStop)
        }
    }

    fun setCount(count: Int) {
        this.count = count
    }

    private fun bindAdv(list: ArrayList<BannerBean>) {
        if (list.isEmpty()) return
        val banner = requireView().findViewById<Banner<BannerBean, LiveFragmentBannerAdapter>>(R.id.advBanner)
        banner.isVisible = true
        banner.setAdapter(LiveFragmentBannerAdapter(list, this)).addBannerLifecycleObserver(this)
        banner.setOnBannerListener { data, _ -> data.jumpAddress?.let { Router.go(it, requireContext()) } }
        // Unregisters the previous page listener, so rebinding does not stack callbacks.
        advPageListener?.let { banner.viewPager2.unregisterOnPageChangeCallback(it) }
        advPageListener = LiveFragmentBannerPageListener(list, this).also { banner.viewPager2.registerOnPageChangeCallback(it) }
        // The indicator shows only when there is more than one banner.
        if (list.size > 1) {
            advBannerIndicator.init(list.size)
            advBannerIndicator.isVisible = true
        }
    }

    /** Replays show the recorded chat as the play position passes each message. */
    fun setRecorDingIm(reload: Boolean) {
        // Asks for 50 messages from the seek position in seconds; a seek of 90500 ms gives 90.
        if (reload) mViewModel.getLiveMsgList(mViewModel.liveId, ((mViewModel.seek.value ?: 0) / 1000).toString(), 50)
    }

    private fun showRecorded() {
        // At progress 65000 ms, sec is 65, and every pending message with diffNum of 65 or less
        // moves into the chat in list order.
        val sec = (mViewModel.progress.value ?: 0) / 1000
        val due = recorDingList.filter { it.diffNum <= sec }
        if (due.isEmpty()) return
        // Removed from the pending list, so no message shows twice.
        recorDingList.removeAll(due)
        msgAdapter.addData(due)
        msg_recycler.scrollToPosition(msgAdapter.itemCount - 1)
    }

    /** Stores how far a replay was watched. */
    fun addAccessProgress() {
        // Only replays record history: the progress in ms, the current time and the live id.
        if (mViewModel.isRecord) mViewModel.uploadRecord(
            ItemHistory((mViewModel.progress.value ?: 0).toLong(), System.currentTimeMillis(), "live", mViewModel.liveId))
    }

    fun stopTimer() {
        recordTimer.cancel()
    }

    fun stopRecordAndClear() {
        recordService?.stopRecord()
        recordService = null
        tvRecordTime.text = ""
    }

    fun toast(msg: String) {
        MyToast.show(msg)
    }

    /** Reports false when back only closed the gift panel or the messages. */
    fun backPress(block: (Boolean) -> Unit) {
        // The gift panel closes first, then the message panel; only when neither is open is back
        // reported as not handled.
        when {
            giftLayout.isVisible -> {
                showGifts(false)
                block(false)
            }
            mViewModel.showMsg.value == true -> {
                mViewModel.showMsg.value = false
                block(false)
            }
            else -> block(true)
        }
    }

    private fun exit() {
        // The anchor confirms first; the sure button, set as the negative one, calls endLive(0).
        if (type == 0) TipsDialog.Builder(requireContext()).title(getString(R.string.tips)).message(getString(R.string.live_end_tips))
            .setNegativeButton(getString(R.string.sure), { mViewModel.endLive(0) })
            .setPositiveButton(getString(R.string.cancel)).build().show()
        else {
            // A viewer saves the replay progress, leaves the room and reports LIVE_END.
            addAccessProgress()
            leave()
            mViewModel.liveEvent.value = Constants.LIVE_END
        }
    }

    private fun leave() {
        if (type == 1) {
            // Only a viewer reports the exit and the watch time.
            mViewModel.exitLive()
            mViewModel.addWatchDuration(mViewModel.liveId.toInt(), "live", mViewModel.durationTotal)
        }
        if (joinedId > 0) IMTool.quitGroup(joinedId.toString())
        joinedId = -1L
        // Leaves no group joined and no receiver registered.
        IMTool.removeReceive()
    }

    /** The anchor's end: the room hears it, then the summary opens. */
    private fun onLiveEnded(room: RoomInfo) {
        // The top three spenders come from the audience strip: rows whose consumeNum is above 0,
        // highest first.
        val tops = userAdapter.data.filter { (it.consumeNum ?: 0) > 0 }.sortedByDescending { it.consumeNum }.take(3)
            .map { Top(it.account, it.avatar, null, it.level, it.nickname, it.consumeNum) }
        val im = IM(imCode = tv.amm.app.config.LIVE_END, liveId = room.liveId, msgId = System.currentTimeMillis().toString(),
            avatar = room.avatar, account = room.account, nickname = room.nickname, incomeNum = room.incomeNum,
            liveDuration = room.liveDuration, topThree = ArrayList(tops), isFollow = false)
        // Sends the server's payload if there is one, otherwise the LIVE_END message built here.
        room.imMsgList?.let { imDelegate?.sendIms(it) } ?: imDelegate?.sendIM(im, false)
        showEnd(im)
    }

    private fun showEnd(im: IM) {
        // A viewer's summary carries their follow state; the anchor's summary keeps false.
        if (type == 1) im.isFollow = mViewModel.isFollow
        // The summary opens, the group is left, LIVE_END is reported and the hosting activity
        // finishes.
        startActivity(Intent(requireContext(), LiveEndActivity::class.java).putExtra("result", im))
        leave()
        mViewModel.liveEvent.value = Constants.LIVE_END
        requireActivity().finish()
    }

    private fun onRootTouch(v: View, e: MotionEvent): Boolean {
        // The anchor, or an open gift panel, leaves touches to other views.
        if (type == 0 || giftLayout.isVisible) return false
        when (e.action) {
            MotionEvent.ACTION_DOWN -> downY = e.rawY
            MotionEvent.ACTION_MOVE -> {
                mDistance = (e.rawY - downY).toInt()
                // The overlay follows the finger vertically.
                v.translationY = mDistance.toFloat()
            }
            // On release it springs back to 0 in 200 ms, and FlingAnimatorListener takes over from
            // there.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> ObjectAnimator.ofFloat(v, "translationY", v.translationY, 0f).apply {
                duration = 200
                addListener(FlingAnimatorListener(this@LiveFragment))
            }.start()
        }
        // Consumes every viewer touch, so the drag receives the whole gesture.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // The first picked path is uploaded as the shop cover.
            REQUEST_SHOP_COVER -> Matisse.obtainPathResult(data)?.firstOrNull()?.let { mViewModel.upload(File(it), true) }
            REQUEST_RECORD -> {
                val manager = requireContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                mViewModel.setMediaProject(manager.getMediaProjection(resultCode, data))
                // If recording fails to start, the layout stays as it was.
                if (!mViewModel.startRecord(requireActivity())) return
                recordService = mViewModel
                recordLayout.isVisible = true
                bottomMenuLayout.isVisible = false
                tvReset.isVisible = true
                // Each tick's count, times 1000, is formatted as milliseconds.
                recordTimer.interval { tvRecordTime.text = TimeUtil.formatMs(it * 1000) }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (stopped) {
            stopped = false
            mViewModel.liveBackground(false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Only an anchor with a joined room whose live has not ended reports going to the
        // background.
        if (type == 0 && joinedId > 0 && mViewModel.endLive.value == null) {
            stopped = true
            mViewModel.liveBackground(true)
        }
    }

    override fun onDestroyView() {
        // Stops the fade so it does not keep animating a view that is gone.
        qfAnimator?.cancel()
        super.onDestroyView()
    }

    override fun onDestroy() {
        recordTimer.cancel()
        disposable?.dispose()
        // The receiver is removed only while a group is joined, because leave has already removed
        // it otherwise.
        if (joinedId > 0) IMTool.removeReceive()
        super.onDestroy()
    }
}
