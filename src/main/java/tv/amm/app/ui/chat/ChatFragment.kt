/*
 * Runs a one-to-one chat screen with a single peer, objUserId, on the Tencent V2TIM SDK, with a
 * gift panel and a photo panel under the input box. args() reads the arguments and builds the
 * message adapter, the gift adapters and msgListener, and it must run before initView, which reads
 * those lateinit fields. loadMsg pages history into the shared `list`, which holds the oldest
 * message first. Older pages are prepended at index 0, while incoming messages from the listener
 * and messages sent through mViewModel.prepareMsg are appended to the same list and shown by
 * `adapter`. Gift groups from the view model become `tabs`, and initGiftGroup cuts the selected
 * group into pages of eight gifts in groupList, shown by giftParentAdapter as horizontally
 * snapping four-column grids. A long press records operatePosition and msgText, and the copy,
 * delete and recall actions in chatpopup act on that message.
 */
package tv.amm.app.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.vodplayerview.utils.FixedToastUtils
import com.lxj.xpopup.XPopup
import com.permissionx.guolindev.PermissionX
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMFriendCheckResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.filter.Filter
import java.io.File
import java.io.Serializable
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseFragment
import tv.amm.app.base.MultipleAdapter
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.config.URL
import tv.amm.app.data.entity.ChatIM
import tv.amm.app.data.entity.Focus
import tv.amm.app.data.entity.Gift
import tv.amm.app.data.entity.GiftGroup
import tv.amm.app.data.vm.ChatViewModel
import tv.amm.app.impl.GifSizeFilter
import tv.amm.app.network.followOperate
import tv.amm.app.network.blackOperate
import tv.amm.app.network.loadMoreTop
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.ui.dialog.RechargeDialog
import tv.amm.app.ui.dialog.TipsDialog
import tv.amm.app.ui.live.MyIndicator
import tv.amm.app.ui.live.PasswordDialog
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.StringUtil
import tv.amm.app.util.TimeUtil
import tv.amm.app.util.clickOnce
import tv.amm.app.util.fastClick
import tv.amm.app.widget.HorizontalLayoutAtViewPager2

class ChatFragment : BaseFragment<ChatViewModel>() {
    /**
     * Layout resource that getLayout hands to the base class.
     */
    private val layout = R.layout.fragment_chat
    /**
     * Set only in args() from the fragment arguments, so reading it before args() has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var objUserId: String
    lateinit var nickName: String

    companion object {
        /**
         * Stores both values under the keys that args() reads with !!, so a fragment created any
         * other way without these keys fails in args().
         */
        fun newInstance(objUserId: String, nick: String): ChatFragment {
            return ChatFragment()
                .also {
                    it.arguments = Bundle().apply {
                        putString("objUserId", objUserId)
                        putString("nick", nick)
                    }
                }
        }
    }
    /**
     * Last menu passed to onCreateOptionsMenu; onResume re-invokes that method with menu!!, so the
     * menu must have been created before the user fetch completes.
     */
    var menu: Menu? = null
    lateinit var adapter: MultipleAdapter<ChatIM>
    /**
     * Message rows in display order, oldest at index 0; loadMsg inserts older pages at 0 and new
     * messages are appended at the end, so positions shift whenever a page is loaded.
     */
    val list = arrayListOf<ChatIM>()
    lateinit var msgListener: V2TIMAdvancedMsgListener
    lateinit var giftGroupAdapter: SingleAdapter<Gift>
    private var giftParentAdapter: SingleAdapter<Gift>? = null
    /**
     * Diamond balance copied from mViewModel.me each time that observer fires.
     */
    private var balance = 0L
    /**
     * Gifts of the currently selected group; giftParentAdapter derives its page count from this
     * size and GiftGroupAdapter is built on the same list.
     */
    val gifts = arrayListOf<Gift>()
    /**
     * getAdapter clears the focus flag of every gift in each of these lists before focusing the
     * clicked one.
     */
    val giftLists = arrayListOf<List<Gift>>()
    var snapHelper: PagerSnapHelper? = null
    /**
     * Target of the camera capture built by launchCamera; onActivityResult reads outputImage for
     * any request code other than 1001.
     */
    lateinit var imageUri: Uri
    var outputImage: File? = null
    /**
     * Becomes true once the gift pager height has been pinned, so the pin happens at most once per
     * fragment.
     */
    var initHeight = false
    /**
     * Gift chosen in a gift grid; initGiftGroup resets it to null and disables the send button
     * when the group changes.
     */
    var currentGift: Gift? = null
    var isFriend = false

    /**
     * Face URL of the peer, taken from the newest non-self message seen in history or from the
     * listener.
     */
    var objHead: String = ""
    /**
     * Set to true before each page request and back to false when the request succeeds or fails.
     */
    var isLoading = true

    var copy: LinearLayout? = null
    var recall: LinearLayout? = null
    /**
     * Created lazily from the context, so it must first be touched while the fragment is attached;
     * initView fills its content.
     */
    val chatpopup: PopupWindow by lazy { PopupWindow(context) }
    var operatePosition = -1 //长按点击的位置
    var msgText: String? = "" //长按点击的消息内容

    /**
     * Block confirmation dialog, built on first use and reused; onDestroy dismisses it and drops
     * the reference.
     */
    var confirmDialog: ConfirmDialog? = null
    /**
     * giftShowing and photoShowing record whether the last tap on the gift or more button opened
     * its panel; showOrHideView reads them before they flip to pick the button icon.
     */
    private var giftShowing = false
    private var photoShowing = false

    /**
     * Measured size of the long-press popup, used by showPop to centre it above the pressed row.
     */
    var popupHeight = 0
    var popupWidth = 0

    /**
     * Loaded lazily with requireContext(), so first use must happen while attached.
     */
    val loadAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(requireContext(), R.anim.image_scale)
    }

    override fun getLayout(): Int {
        return layout
    }

    /**
     * Wires every view on the chat screen; it reads adapter and msgListener, which args() creates.
     */
    override fun initView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.recycler)
            .layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        setHasOptionsMenu(true)
        requireView().findViewById<TitleView>(R.id.tb).setTitle(StringUtil.formatEnCn(nickName))
        // isOfficial is false only for the five fixed ids, so those peers get no bottom input bar.
        if (!isOfficial()) {
            requireView().findViewById<ConstraintLayout>(R.id.ry_bottom).visibility = View.GONE
        }

        // Title option opens the peer profile; each map pair is put as a Serializable extra, here
        // only "objUserId".
        requireView().findViewById<TitleView>(R.id.tb).setOptionClick{
            val pairs = hashMapOf("objUserId" to objUserId)
            val intent = Intent(context, ProfileActivity::class.java)
            for (key in pairs.keys) {
                intent.putExtra(key, pairs[key] as Serializable)
            }
            startActivity(intent)
        }
        // Pulling past the top loads the next older page anchored at lastMsg; with an empty list
        // there has been no page yet, so no anchor exists.
        requireView().findViewById<RecyclerView>(R.id.recycler)
            .loadMoreTop {
                if (list.size == 0) return@loadMoreTop
                isLoading = true
                loadMsg(lastMsg)
            }
        // Inflated with no parent so it can be measured on its own below and used as the popup
        // content.
        val v = LayoutInflater.from(context).inflate(R.layout.popup_chat_lay, null)
        copy = v.findViewById(R.id.lv_copy)

        val deleteMsg = v.findViewById<LinearLayout>(R.id.lv_delete)
        recall = v.findViewById(R.id.lv_recall)

        copy?.setOnClickListener {
            //获取剪贴板管理器：
            val cm: ClipboardManager =
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("simple text", msgText)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            MyToast.show(getString(R.string.copy_tisp))
            chatpopup.dismiss()
        }

        // Deletion needs confirmation; the destructive action sits on the negative button and
        // cancel on the positive one, and the popup is dismissed at once either way.
        deleteMsg.setOnClickListener {
            context?.let {
                TipsDialog.Builder(it)
                    .title(getString(R.string.cozy_tips))
                    .message(getString(R.string.deletl_program_tips))
                    .setNegativeButton(
                        text = getString(R.string.delete),
                        listener = { deleteMsg() })
                    .setPositiveButton(
                        text = getString(R.string.cancel))
                    .build().show()
            }
            chatpopup.dismiss()
        }

        // Recall is offered only when showPop made this row visible; the revoke itself is
        // asynchronous.
        recall?.setOnClickListener {
            revokeMessage()
            chatpopup.dismiss()
        }

        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so the measured size is the
        // popup's natural wrap-content size.
        v.measure(0, 0)

        popupHeight = v.measuredHeight
        popupWidth = v.measuredWidth
        chatpopup.contentView = v
        chatpopup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        chatpopup.isOutsideTouchable = true

        // Snaps the gift pager one page per fling and keeps the page indicator in step with the
        // chosen page.
        snapHelper = object :PagerSnapHelper(){
            override fun findTargetSnapPosition(
                layoutManager: RecyclerView.LayoutManager?,
                velocityX: Int,
                velocityY: Int
            ): Int {
                val snapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
                // A fling with no target, for example -1, is mapped to page 0 and returns before
                // the indicator is moved.
                if (snapPosition < 0) return 0

               MyLog.d(this@ChatFragment, "SnapHelper -> $snapPosition")

                requireView().findViewById<MyIndicator>(R.id.indicator).moveToPosition(snapPosition)
                return snapPosition
            }
        }

        // Each pager item is one page of up to eight gifts, laid out horizontally so the snap
        // helper flips whole pages.
        snapHelper?.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycler_gift))
        requireView().findViewById<RecyclerView>(R.id.recycler_gift)
            .layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_gift).isNestedScrollingEnabled = true
        requireView().findViewById<RecyclerView>(R.id.recycler_gift)
            .adapter = giftParentAdapter

        //所有礼物的标签
        requireView().findViewById<RecyclerView>(R.id.tab)
            .layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.tab)
            .adapter = tabAdapter
        // Tapping the input closes both panels, shows the blank overlay that catches outside taps,
        // and opens the keyboard.
        requireView().findViewById<EditText>(R.id.input).setOnClickListener {
            requireView().findViewById<EditText>(R.id.input).isFocusableInTouchMode = true
            requireView().findViewById<EditText>(R.id.input).requestFocus()
            showOrHideView(requireView().findViewById<ConstraintLayout>(R.id.cy_photo))
            showOrHideView(requireView().findViewById<HorizontalLayoutAtViewPager2>(R.id.cy_gift))
            requireView().findViewById<View>(R.id.blank).visibility = View.VISIBLE
            // With more than five messages it first jumps to size-5 and then smooth-scrolls to the
            // last row, so the animation covers only a few rows; with 40 messages it jumps to 35
            // and animates to 39. The 300 ms delay gives the keyboard time to resize the list.
            if (list.size > 5) {
                requireView().findViewById<RecyclerView>(R.id.recycler).postDelayed({
                    if (view == null) return@postDelayed
                    requireView().findViewById<RecyclerView>(R.id.recycler)
                        .scrollToPosition(list.size - 5)
                    requireView().findViewById<RecyclerView>(R.id.recycler).post {
                        view?.findViewById<RecyclerView>(R.id.recycler)
                            ?.smoothScrollToPosition(list.size - 1)
                    }
                }, 300)
            }
            val inputMethodManager =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Forces the keyboard open because the tap alone may not raise it once focus was
            // cleared by hideInput.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }

        requireView().findViewById<EditText>(R.id.input).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Non-empty text swaps the more button for the send button, and clearing the text
            // swaps them back.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (requireView().findViewById<EditText>(R.id.input).text.toString().isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.send_msg).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.more).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.send_msg).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.more).visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // The overlay closes the keyboard and both panels and resets both flags, so the next gift
        // or more tap opens its panel again.
        requireView().findViewById<View>(R.id.blank).setOnClickListener {
            showOrHideView(requireView().findViewById<ConstraintLayout>(R.id.cy_photo))
            showOrHideView(requireView().findViewById<HorizontalLayoutAtViewPager2>(R.id.cy_gift))
            hideInput()

            requireView().findViewById<View>(R.id.blank).visibility = View.GONE
            giftShowing = false
            photoShowing = false
        }

        // Second argument 1 sends currentGift as a gift; the clicked view is passed along as well.
        // Across this file 0 means text, 1 gift and -1 an image path.
        requireView().findViewById<TextView>(R.id.send_gift).clickOnce {
            mViewModel.prepareMsg(requireContext(), 1, null, currentGift, list, adapter, requireView().findViewById<RecyclerView>(R.id.recycler), it)
        }

        // Requests payment info; the payInfo observer in liveData opens the recharge dialog with
        // the result.
        requireView().findViewById<TextView>(R.id.charge).fastClick {
            mViewModel.getPayInfo()
        }

        // Registered here and removed in onDestroy; until removal every new C2C message reaches
        // msgListener.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener)

        // Closes the keyboard and the gift panel and toggles the photo panel, with hide set to
        // false; photoShowing flips after the call, so the icon is chosen from the state before
        // the tap.
        requireView().findViewById<ImageView>(R.id.more).setOnClickListener {
            hideInput()
            showOrHideView(requireView().findViewById<HorizontalLayoutAtViewPager2>(R.id.cy_gift))
            showOrHideView(requireView().findViewById<ConstraintLayout>(R.id.cy_photo), false)
            giftShowing = false
            photoShowing = !photoShowing

        }
        // With giftShowing true the gift panel is hidden and the input is clicked to bring back
        // the keyboard; otherwise the panel is toggled open.
        requireView().findViewById<ImageView>(R.id.gift).setOnClickListener {
            hideInput()
            showOrHideView(requireView().findViewById<ConstraintLayout>(R.id.cy_photo))
            showOrHideView(requireView().findViewById<HorizontalLayoutAtViewPager2>(R.id.cy_gift), giftShowing)
            photoShowing = false
            if (giftShowing) {
                requireView().findViewById<EditText>(R.id.input).performClick()
            } else {
                // On the first opening with more than four gifts, the pager height is pinned after
                // layout to its measured height so it keeps that height when pages change.
                if (!initHeight) {
                    if (requireView().findViewById<HorizontalLayoutAtViewPager2>(R.id.cy_gift).visibility == View.VISIBLE && gifts.size > 4) {
                        requireView().findViewById<RecyclerView>(R.id.recycler_gift).post {
                            val lp = requireView().findViewById<RecyclerView>(R.id.recycler_gift).layoutParams as LinearLayout.LayoutParams
                            lp.height = requireView().findViewById<RecyclerView>(R.id.recycler_gift).height
                            requireView().findViewById<RecyclerView>(R.id.recycler_gift).layoutParams = lp
                            initHeight = true
                        }
                    }
                }
            }
            giftShowing = !giftShowing
        }

        // followState 1 or 2 counts as following, so the request asks for the opposite state; it
        // returns early when the user or account is not loaded yet.
        requireView().findViewById<TextView>(R.id.follow_tips).fastClick {
            val user = mViewModel.user ?: return@fastClick
            val account = user.account ?: return@fastClick
            val isFollow = user.followState == 1 || user.followState == 2
            followOperate(account, null, !(isFollow), -1, OnRsLoaded(this@ChatFragment))
        }

        // Picks one image after storage permission is granted; the result returns to
        // onActivityResult as request 1001.
        requireView().findViewById<TextView>(R.id.album).fastClick {
            PermissionX.init(requireActivity())
                .permissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request{ allGranted, _, _ ->
                    if (allGranted) {

                        Matisse.from(this as Fragment)
                            .choose(MimeType.ofImage())
                            .theme(R.style.Matisse_Dracula)
                            .countable(true)
                            .maxSelectable(1)
                            .addFilter(GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .thumbnailScale(0.85f)
                            .imageEngine(GlideEngine())
                            .showPreview(false)
                            .forResult(1001)
                    }else{
                        FixedToastUtils.show(context, R.string.lose_permiss_write)
                    }
                }
        }

        // When camera permission is denied nothing happens; when it is granted the capture result
        // comes back as request 1002.
        requireView().findViewById<TextView>(R.id.camera).fastClick {
            PermissionX.init(requireActivity())
                .permissions(android.Manifest.permission.CAMERA)
                .request{ allGranted, _, _ ->
                    if (allGranted) {
                        launchCamera()
                    }
                }
        }

        // Blank text is not sent; after sending, clearing the field triggers the TextWatcher,
        // which shows the more button again.
        requireView().findViewById<TextView>(R.id.send_msg).fastClick {
            if (requireView().findViewById<EditText>(R.id.input).text.isNullOrBlank()) return@fastClick
            mViewModel.prepareMsg(
                requireContext(),
                0,
                requireView().findViewById<EditText>(R.id.input).text.toString(),
                null,
                list,
                adapter,
                requireView().findViewById<RecyclerView>(R.id.recycler)
            )
            requireView().findViewById<EditText>(R.id.input).setText("")
        }

        // Opening the screen marks the conversation read and starts the gift and friend checks.
        markAsRead()
        friend()
    }
    /**
     * While true, each user fetch in onResume rebuilds the options menu.
     */
    var initMenu = true

    /**
     * Returns the gift page count from size().
     */
    fun getGetSize(): Int {
        return size()
    }


    private fun showBlank(show: Boolean) {
        requireView().findViewById<View>(R.id.blank).visibility = if (show) View.VISIBLE else View.GONE
    }



    /**
     * Pairs each panel with its button, more for cy_photo and gift for cy_gift. hide=true closes
     * the panel and resets the icon; hide=false toggles the panel and the blank overlay and picks
     * the icon from the flag before it flips.
     */
    private fun showOrHideView(view: View, hide: Boolean = true) {
        var image = requireView().findViewById<ImageView>(R.id.more)
        if (view == requireView().findViewById<ConstraintLayout>(R.id.cy_photo)) {
             image = requireView().findViewById(R.id.more)
        }
        if (view == requireView().findViewById<HorizontalLayoutAtViewPager2>(R.id.cy_gift)) {
             image = requireView().findViewById(R.id.gift)
        }
        if (hide) {
            view.visibility = View.GONE
            val resource = if (image == requireView().findViewById<ImageView>(R.id.more)) R.drawable.icon_message_chat_more_default else R.drawable.icon_message_chat_gift_default
            image.setImageResource(resource)
        } else {
            val resource = if (image == requireView().findViewById<ImageView>(R.id.more)) {
                // photoShowing false means the panel is about to open, so the more button shows
                // its selected icon.
                if (photoShowing) R.drawable.icon_message_chat_more_default else R.drawable.icon_message_chat_more_selected
            } else {
                // When the gift panel opens, its button shows the keyboard icon, since tapping it
                // again returns to text input.
                if (giftShowing) R.drawable.icon_message_chat_gift_default else R.drawable.icon_message_chat_key_default
            }
            image.setImageResource(resource)

            if (view.visibility == View.VISIBLE) {
                view.visibility = View.GONE
                showBlank(false)
            } else {
                view.visibility = View.VISIBLE
                showBlank(true)
            }
        }


    }

    /**
     * Writes the photo to a new timestamped jpg in the app cache directory so onActivityResult can
     * read it back from outputImage.
     */
    private fun launchCamera() {
        // 创建File对象，用于存储拍照后的图片
        outputImage = File(requireActivity().cacheDir, "${System.currentTimeMillis()}.jpg")
        outputImage?.createNewFile()
        // From API 24 the camera gets a content URI from FileProvider under this authority; older
        // releases get a plain file URI.
        imageUri = if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(requireContext(), "tv.amm.app.fileprovider", outputImage!!)
        } else {
            Uri.fromFile(outputImage)
        }
        // 启动相机程序
        val intents = Intent("android.media.action.IMAGE_CAPTURE")
        intents.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intents, 1002)
    }



    /**
     * Oldest message fetched so far, used as the anchor for the next older page; null asks for the
     * newest messages.
     */
    var lastMsg: V2TIMMessage? = null
    /**
     * Starts with the newest page of history.
     */
    override fun loadData() {
        loadMsg(null)
    }
    /**
     * Each resume refetches the peer and rebuilds the menu so follow and block labels match, and
     * getMe refreshes the wallet balance.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.getIMUser {
            if (activity == null) {
                return@getIMUser
            }
            if (initMenu) {
                onCreateOptionsMenu(menu!!,requireActivity().menuInflater)
            }
        }
        mViewModel.getMe()
    }

    /**
     * Fetches up to 50 C2C messages older than lastMsg and prepends them to the list, keeping the
     * reading position on later pages.
     */
    private fun loadMsg(lastMsg: V2TIMMessage? = null) {
        val layoutManager = (requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager as LinearLayoutManager)
        // Captured before the insert, because adding rows at index 0 shifts every existing
        // position.
        val top: Int = layoutManager.findLastVisibleItemPosition()
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(
            objUserId,
            50,
            lastMsg,
            object : V2TIMValueCallback<List<V2TIMMessage>> {
                override fun onSuccess(t: List<V2TIMMessage>) {
                    MyLog.d(this@ChatFragment, "success size = ${t.size}")
                    if (t.isNotEmpty()) {
                        // The last element of the batch becomes the next anchor, and the loop
                        // walks the batch from its end so the prepended rows come out oldest
                        // first.
                        this@ChatFragment.lastMsg = t[t.size - 1]
                        val list = arrayListOf<ChatIM>()
                        for (i in t.size-1 downTo 0) {
                            if (!t[i].isSelf) {
                                objHead = t[i].faceUrl
                            }
                            list.add(ChatIM(t[i]))
                        }
                        this@ChatFragment.list.addAll(0, list)
                        adapter.notifyDataSetChanged()

                        // The first page scrolls to the bottom. Later pages jump to top+pos and
                        // then smooth-scroll to pos; with top 10 and 50 fetched, pos is 49, the
                        // jump goes to 59 and the animation to 49.
                        if (isFirst) {
                            isFirst = false
                            requireView().findViewById<RecyclerView>(R.id.recycler)?.scrollToPosition(this@ChatFragment.list.size - 1)
                        } else {
                            val pos = t.size - 1
                            requireView().findViewById<RecyclerView>(R.id.recycler)?.scrollToPosition(top + pos)
                            requireView().findViewById<RecyclerView>(R.id.recycler)?.post {
                                requireView().findViewById<RecyclerView>(R.id.recycler)?.smoothScrollToPosition(pos)
                            }
                        }


                    }
                    // Cleared on empty and on error too, so a failed page request does not leave
                    // loading set.
                    isLoading = false
                }

                override fun onError(code: Int, desc: String?) {
                    isLoading = false
                }
            })
    }


    /**
     * isFirst picks the scroll-to-bottom path for the first page only; init makes the first
     * onCreateOptionsMenu inflate the menu resource and later calls add items by hand.
     */
    var isFirst = true
    var init = true

    /**
     * Observes the view model's gifts, own profile, follow state, storage permission need and pay
     * info for this fragment's lifetime.
     */
    override fun liveData() {
        // Rebuilds the groups and shows the first one. Only named groups get tabs, so tab
        // positions can differ from group indices, and the tab click maps them back.
        mViewModel.gifts.observe(this) {
            if (it == null) return@observe
            giftGroups.clear()
            tabs.clear()
            giftGroups.addAll(it)
            if (giftGroups.size > 0) {
                initGiftGroup(0)
                giftGroups.forEach { group ->
                    if (group.groupName != null) {
                        tabs.add(Focus(group.groupName!!, group.isNewGift, group.id))
                    }
                }
                if (tabs.size > 0) {
                    tabs[0].focus = true
                }
                tabAdapter?.notifyDataSetChanged()
            }

        }


        mViewModel.me.observe(this) {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.my_wallet).text =it.surplusDiamond.toString()
                balance = it.surplusDiamond
            }
        }

        // The follow hint stays hidden for the five ids that isOfficial excludes; otherwise it
        // shows while the peer is not followed.
        mViewModel.followObserver.observe(this) {
            if (!isOfficial()) {
                requireView().findViewById<TextView>(R.id.follow_tips).visibility = View.GONE
                return@observe
            }
            requireView().findViewById<TextView>(R.id.follow_tips).visibility = if (it) View.GONE else View.VISIBLE
        }

        // When the view model reports a need, the storage permission is requested and the answer
        // is not used here.
        mViewModel.imageUriNeedPermissonObserver.observe(this) {
            if (it) {
                PermissionX.init(requireActivity())
                    .permissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request { _, _, _ ->

                    }
            }
        }

        // Each pay info emission opens a recharge dialog built from it.
        mViewModel.payInfo.observe(this) {
            XPopup
                .Builder(requireContext())
                .asCustom(RechargeDialog(requireContext(), it))
                .toggle()
        }

    }


    /**
     * Marks the whole C2C conversation with objUserId as read; both outcomes are only logged.
     */
    private fun markAsRead() {
        V2TIMManager.getMessageManager().markC2CMessageAsRead(objUserId, object :
            V2TIMCallback {
            override fun onSuccess() {
                MyLog.d(this@ChatFragment, "markAsRead onSuccess")
            }

            override fun onError(code: Int, desc: String?) {
                MyLog.d(this@ChatFragment, "markAsRead onError")
            }
        })
    }


    /**
     * Also starts the gift load. With a single id checked, the single result sets isFriend, which
     * is true only when its result type equals 3.
     */
    private fun friend() {
        mViewModel.getGifts()
        V2TIMManager.getFriendshipManager().checkFriend(
            arrayListOf(objUserId),
            2,
            object : V2TIMValueCallback<List<V2TIMFriendCheckResult>> {
                override fun onSuccess(t: List<V2TIMFriendCheckResult>) {
                    t.forEach {
                        this@ChatFragment.isFriend = it.resultType == 3
                    }
                }

                override fun onError(code: Int, desc: String?) {
                }

            }
        )
    }

    /**
     * Hides the keyboard and stores the current input text as the draft for this conversation id
     * before the base pause runs.
     */
    override fun onPause() {
        //保存草稿
        hideInput()
        V2TIMManager.getConversationManager().setConversationDraft(objUserId, requireView().findViewById<EditText>(R.id.input).text.toString(), object : V2TIMCallback {
            override fun onSuccess() {
                Log.e("call", " 成功保存：${requireView().findViewById<EditText>(R.id.input).text}")
            }
            override fun onError(code: Int, desc: String?) {
                Log.e("call"," 失败保存：$code ++ $desc")
            }
        })

        super.onPause()
    }


    /**
     * Removes the listener added in initView so the SDK stops delivering messages to this
     * fragment, then drops the dialog and adapter references.
     */
    override fun onDestroy() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener)
        confirmDialog?.dismiss()
        confirmDialog = null
        giftParentAdapter = null
        tabAdapter = null
        super.onDestroy()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is Activity.RESULT_OK, so cancelled picks and captures return without closing the
        // photo panel.
        if (resultCode != -1) return
        showOrHideView(requireView().findViewById<ConstraintLayout>(R.id.cy_photo))
        // Request 1001 is the gallery picker, whose first path is used; any other code is treated
        // as the camera file from launchCamera.
        var path = if (requestCode == 1001) {
            Matisse.obtainPathResult(data)[0]
        } else {
            outputImage!!.absolutePath
        }

        mViewModel.prepareMsg(requireContext(), -1, path, null, list, adapter, requireView().findViewById<RecyclerView>(R.id.recycler))

    }

    /**
     * Returns false only when objUserId equals one of these five fixed ids; those peers lose the
     * bottom bar, menu and follow hint.
     */
    private fun isOfficial(): Boolean {
        return objUserId != "7b9db4ea4953f9b5aac0653a16021d8b" && objUserId != "9bbc4d2d5248064cd25c97feea4eb7eb" && objUserId != "56b6a0a8edf5c9f0591df0a19f51a557" && objUserId != "111" && objUserId != "2ab5e8cea5e00466a79628a1ae2fe92b"
    }
    /**
     * groupList holds one copied list of up to eight gifts per page; groupAdapterList gains a
     * GiftAdapter each time a page is bound, and both are emptied by initGiftGroup.
     */
    val groupList = ArrayList<ArrayList<Gift>>()
    val groupAdapterList = arrayListOf<SingleAdapter<Gift>>()

    /**
     * Click handling clears focus in every list in giftLists, focuses only the clicked index in
     * this adapter, stores the gift in currentGift and enables sending.
     */
    fun getAdapter(gifts: List<Gift>): GiftListAdapter {
        return GiftListAdapter(
            gifts,
            this
        ).also { adapt ->
            adapt.click {gift, position ->
                currentGift = gift
                giftLists.forEach { l ->
                    l.forEach {
                        it.focus = false
                    }
                }
                adapt.list.forEachIndexed { index, g ->
                    g.focus = index == position
                }
                giftGroupAdapter.notifyDataSetChanged()
                adapt.setData(adapt.list)

                requireView().findViewById<TextView>(R.id.send_gift).isEnabled = true
            }
        }
    }


    /**
     * Hides the keyboard only when the input method is active, then makes the input unfocusable
     * until the next tap on it.
     */
    private fun hideInput() {
        val inputMethodManager =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputMethodManager.isActive) {
            inputMethodManager.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.input).windowToken, 0)
        }
        requireView().findViewById<EditText>(R.id.input).clearFocus()
        requireView().findViewById<EditText>(R.id.input).isFocusableInTouchMode = false
    }

    /**
     * Builds the menu only for peers that isOfficial accepts. The first call inflates menu_chat;
     * later calls add items whose labels reflect the current follow and block state, and add
     * nothing while the user is null.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
        if (isOfficial()) {
            if (init) {
                inflater.inflate(R.menu.menu_chat, menu)
                init = false
            } else {
                mViewModel.user?.let {
                    // followState 1 or 2 counts as following, so the item then offers unfollow.
                    menu.add(1, R.id.follow, Menu.NONE, if (it.followState == 1 || it.followState == 2) R.string.un_follow else R.string.follow)
                    menu.add(1, R.id.to_user_profile, Menu.NONE, R.string.to_profile)
                    menu.add(1, R.id.to_report, Menu.NONE, R.string.report)
                    menu.add(1, R.id.black, Menu.NONE, if (it.isBlack) R.string.unblock else R.string.block)
                    menu.add(1, R.id.to_cancel, Menu.NONE, R.string.cancel)
                }
            }
        }
        this.menu = menu

    }

    /**
     * Only the unblock path returns true; every other branch falls through to the superclass
     * result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // Blocking, or an unknown user, goes through the single confirmation dialog;
            // unblocking is done at once. Either way the user is refetched and no_black is hidden
            // while blocked.
            R.id.black -> {
                val user = mViewModel.user
                if (user == null || !user.isBlack) {
                    if (confirmDialog == null) {
                        confirmDialog = ConfirmDialog.Builder(requireContext())
                            .title(getString(R.string.block))
                            .message(getString(R.string.black_tips))
                            .setNegative(NoOpAction)
                            .setPositive {
                                mViewModel.user?.let { usr ->
                                    blackOperate(usr.account, objUserId, !(usr.isBlack)) {
                                        mViewModel.getIMUser {
                                            requireView().findViewById<TextView>(R.id.no_black).visibility =
                                                if (mViewModel.user?.isBlack == true) View.GONE else View.VISIBLE
                                        }
                                    }
                                }

                            }.build()
                    }
                    confirmDialog?.show()

                } else {
                    blackOperate(user.account, objUserId, !(user.isBlack)) {
                        mViewModel.getIMUser {
                            requireView().findViewById<TextView>(R.id.no_black).visibility =
                                if (mViewModel.user?.isBlack == true) View.GONE else View.VISIBLE
                        }
                    }
                    return true
                }
            }
            R.id.to_cancel -> {

            }

            // Toggles following, and on a non-null result refetches the user so the follow hint
            // matches the new state.
            R.id.follow -> {
                mViewModel.user?.let {
                    val account = it.account ?: return super.onOptionsItemSelected(item)
                    val isFollow = (it.followState == 1) || (it.followState == 2)
                    (followOperate(account, null, !(isFollow),-1){ b ->
                        if (b != null) {
                            mViewModel.getIMUser {
                                val usr = mViewModel.user
                                if (usr != null && (usr.followState == 1 || usr.followState == 2)) {
                                    requireView().findViewById<TextView>(R.id.follow_tips).visibility = View.GONE
                                } else {
                                    requireView().findViewById<TextView>(R.id.follow_tips).visibility = View.VISIBLE
                                }
                            }
                        }
                    })
                }
            }

            // Opens the profile keyed by "account" from the loaded user, unlike the title click,
            // which passes "objUserId".
            R.id.to_user_profile -> {
                val userId = mViewModel.user?.account ?: return super.onOptionsItemSelected(item)
                val pairs = hashMapOf("account" to userId)
                val intent = Intent(context, ProfileActivity::class.java)
                for (key in pairs.keys) {
                    intent.putExtra(key, pairs[key] as Serializable)
                }
                startActivity(intent)
            }

            // Opens the report page under BASE_URL with the peer account as reportObject in
            // WebActivity.
            R.id.to_report -> {
                val user = mViewModel.user ?: return super.onOptionsItemSelected(item)
                val url =
                    URL.BASE_URL + "user/report_page/report.html?reportObject=" + user.account
                val pairs = hashMapOf("url" to url, "title" to getString(R.string.report))
                val intent = Intent(context, WebActivity::class.java)
                for (key in pairs.keys) {
                    intent.putExtra(key, pairs[key] as Serializable)
                }
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }





    /**
     * tabs holds one entry per named group, in group order; giftGroups holds every group from the
     * last gifts emission.
     */
    private val tabs = arrayListOf<Focus<String>>()
    private val giftGroups = arrayListOf<GiftGroup>()

    /**
     * Nullable so onDestroy can drop it.
     */
    private var tabAdapter: SingleAdapter<Focus<String>>? = null

    /**
     * Resets the previous pages, the selection and the send button, loads the gifts of group index
     * and cuts them into pages of eight. With 19 gifts, 19/8 gives 2 and the remainder 3 adds one
     * more, so there are three pages.
     */
    private fun initGiftGroup(index: Int) {
        if (groupList.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.recycler_gift).scrollToPosition(0)
            currentGift = null
            requireView().findViewById<TextView>(R.id.send_gift).isEnabled = false
            groupList.forEach { gs ->
                gs.clear()
            }
            groupAdapterList.forEach { a ->
                a.notifyDataSetChanged()
            }
            groupList.clear()
            groupAdapterList.clear()
            gifts.clear()
            giftParentAdapter?.notifyDataSetChanged()
        }
        giftGroups[index].giftList?.let {
            gifts.addAll(it)
            gifts.forEach {g -> g.focus = false }
        }
        var size = gifts.size / 8
        val y = gifts.size % 8
        if (y > 0) size++
        requireView().findViewById<MyIndicator>(R.id.indicator).apply {
            init(size)
        }
        for (i in 0 until  size) {
            // The last index is clamped to the list end; for page 2 of 19 gifts, end 23 becomes 18
            // and the page is subList(16, 19).
            var end = (i * 8) + 7
            end = if (end > (gifts.size - 1)) gifts.size - 1 else end
            var list = gifts.subList(i * 8, end + 1)
            if (list.size == 1) {
                list = arrayListOf(list[0])
            }
            // Each page is copied so it stops being a view into gifts; clearing a page on the next
            // group switch then leaves gifts alone.
            groupList.add(if (list.isNotEmpty()) ArrayList(list) else gifts)
            giftParentAdapter?.notifyDataSetChanged()

            MyLog.d(this@ChatFragment, "SnapHelper -> $list")
        }
    }


    override fun args() {
        shareViewModel()
        // Both arguments are required, and a missing one throws here.
        objUserId = arguments?.getString("objUserId")!!
        nickName = arguments?.getString("nick")!!
        mViewModel.objUserId = objUserId
        MyLog.d(this, "objUserId = $objUserId")
        // The chat adapter shares `list`, so every change to `list` must be followed by a notify
        // call.
        adapter = ChatMessageAdapter(this, list).also {
            it.click(ChatItemNoOpCallback)
        }
        giftGroupAdapter = GiftGroupAdapter(this, gifts)

        msgListener = object :  V2TIMAdvancedMsgListener() {

            // A message from any other user is not shown, although the call still marks this
            // peer's conversation read.
            override fun onRecvNewMessage(msg: V2TIMMessage) {
                if (msg.userID != objUserId) {
                    markAsRead()
                    return
                }
                if ((!msg.isSelf) && !msg.faceUrl.isNullOrEmpty()) {
                    objHead = msg.faceUrl
                }

                this@ChatFragment.list.add(ChatIM(msg))
                adapter.notifyDataSetChanged()
                requireView().findViewById<RecyclerView>(R.id.recycler)
                    .scrollToPosition(this@ChatFragment.list.size - 1)
                // A parsed custom element of type 1 triggers getMe, which refreshes the wallet
                // through the me observer.
                val message = mViewModel.parseMessage(msg.customElem?.data)

                message?.let {
                    if (it.type == 1) {
                        mViewModel.getMe()
                    }
                }
                markAsRead()
            }

            override fun onRecvC2CReadReceipt(receiptList: List<V2TIMMessageReceipt>) {

            }

            // Marks every row with the revoked message id as withdrawn and redraws only those
            // rows.
            override fun onRecvMessageRevoked(msgID: String) {
                list.forEachIndexed { index, chatBean ->
                    if (chatBean.timMessage.msgID == msgID) {
                        list[index].iswithdraw = true
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }

        // The focused tab draws the selected colour and the detail line icon.
        tabAdapter = object: SingleAdapter<Focus<String>>(tabs, R.layout.item_tab) {
            override fun bind(holder: RecyclerViewHolder, data: Focus<String>, position: Int) {
                holder.getTextView(R.id.tabName)?.apply {
                    text = data.data
                    setTextColor(resources.getColor(if (data.focus) R.color.bg_selected else R.color.white))
                }

                holder.getImageView(R.id.line)?.setImageResource(if (data.focus) R.drawable.icon_detail_line else R.drawable.icon_home_detaill_line_default)
            }
        }.apply {
            click {_, pos ->
                initGiftGroup(giftGroups.indices.filter { giftGroups[it].groupName != null }[pos])
                list.forEachIndexed { index, focus ->
                    focus.focus = index == pos
                }
                notifyDataSetChanged()
            }
        }

        // One item per page. Each bind creates a four-column grid with a new GiftAdapter filled
        // from groupList[position] and records that adapter in groupAdapterList.
        giftParentAdapter = object : SingleAdapter<Gift>(gifts, R.layout.item_recycler) {
            override fun bind(holder: RecyclerViewHolder, data: Gift, position: Int) {
                val recycler = holder.getView(R.id.recycler_gift_parent) as RecyclerView?
                recycler?.isNestedScrollingEnabled = true
                recycler?.layoutManager = GridLayoutManager(requireContext(), 4)
                val adapter = GiftAdapter(this@ChatFragment, gifts).also {
                    it.click(GiftSelectHandler(this@ChatFragment, it))
                }
                recycler?.adapter = adapter
                groupAdapterList.add(adapter)
                val list = groupList[position]
                adapter.setData(list)
            }

            // Page count is the ceiling of gifts.size/8, matching initGiftGroup, so the pager and
            // groupList agree.
            override fun getItemCount(): Int {
                var size = gifts.size / 8
                if (gifts.size % 8 > 0) size++
                MyLog.d(this@ChatFragment, "SnapHelper -> ${gifts.size} -> $size")
                return size
            }
        }
    }


    /**
     * Same ceiling as initGiftGroup; 16 gifts give 2 pages and 17 give 3.
     */
    fun size(): Int {
        var size = gifts.size / 8
        val y = gifts.size % 8
        if (y > 0) size++
        MyLog.d(this@ChatFragment, "page = $size")
        return size
    }

    //撤回消息
    private fun revokeMessage() {
        // Revokes the long-pressed message; operatePosition is read again inside the callback, so
        // the row flagged is whatever that field holds when the SDK answers.
        V2TIMManager.getMessageManager().revokeMessage(list[operatePosition].timMessage, object : V2TIMCallback {
            override fun onSuccess() {
                list[operatePosition].iswithdraw = true
                adapter.notifyItemChanged(operatePosition)
            }

            override fun onError(code: Int, desc: String?) {

            }
        })
    }
    //删除消息
    private fun deleteMsg() {
        // Deletes the long-pressed message and removes that row only after the SDK confirms.
        val msgs: MutableList<V2TIMMessage> = ArrayList()
        msgs.add(list[operatePosition].timMessage)
        V2TIMManager.getMessageManager().deleteMessages(msgs, object : V2TIMCallback {
            override fun onSuccess() {
                list.removeAt(operatePosition)
                adapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, desc: String?) {

            }
        })
    }

    /**
     * Recall is offered for the user's own messages sent successfully less than 120 seconds ago,
     * comparing seconds with the message timestamp; copy shows when isShow is true.
     */
    fun showPop(v: View, isMy: Boolean, isShow: Boolean) {
        var isRecall = false
        val currentTime = TimeUtil.getTimestamp() / 1000
        val differ: Long
        differ = currentTime - list[operatePosition].timMessage.timestamp
        isRecall = (differ < 120L) && (list[operatePosition].timMessage.status == V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC)
        if (recall != null) recall?.visibility = if (isMy && isRecall) View.VISIBLE else View.GONE
        if (copy != null) copy?.visibility = if (isShow) View.VISIBLE else View.GONE
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        val diff = 50
        // Centres the popup over the row, then shifts it 50 px right and 30 px above the row top;
        // a row at x 100, 200 wide, with a 160 px popup gives x 170.
        val x = location[0] + v.width / 2 - popupWidth / 2 + diff
        val y = location[1] - popupHeight - 30
        chatpopup.showAtLocation(v, Gravity.NO_GRAVITY, x, y)
    }

    /**
     * The hosting context must be a ChatActivity, or the cast throws.
     */
    fun showPasswordDialog(routerIt: String, dataId: String) {
        val dialog = PasswordDialog(context as ChatActivity, getString(R.string.input_password), dataId)
        dialog.setConfirmListener {
            MyLog.d(this@ChatFragment, "password confirm: $routerIt")
            // The route action runs before the dialog is dismissed.
            PasswordRouteAction(dialog, routerIt, this@ChatFragment).invoke()
            dialog.dismiss()
        }
        dialog.show()
    }

}
