/*
 * Backs a one-to-one chat screen. It loads gift groups, pay options and both users' profiles into
 * LiveData, decodes custom message payloads from JSON, sizes and loads chat images, and sends
 * text, image, gift and custom messages through the Tencent IM SDK. Sending starts at prepareMsg.
 * It fetches any missing profile and re-calls itself, checks with the server whether the chat is
 * allowed, builds the message and its offline push info, charges for a gift if needed, then hands
 * off to sendMsg, whose callbacks append to the caller's list and adapter. objUserId must be set
 * before any profile fetch or send, and user, friend, tryTime and me are state shared by these
 * calls.
 */
package tv.amm.app.data.vm

import android.Manifest
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo
import com.tencent.imsdk.v2.V2TIMSendCallback
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.ChatIM
import tv.amm.app.data.entity.CustomMessage
import tv.amm.app.data.entity.Gift
import tv.amm.app.data.entity.GiftGroup
import tv.amm.app.data.entity.Pay
import tv.amm.app.data.entity.ServerMsg
import tv.amm.app.data.entity.User
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.api
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchObj
import tv.amm.app.network.fetchObjWithLD
import tv.amm.app.network.imageUrl
import tv.amm.app.ui.chat.ChatActivity
import tv.amm.app.ui.chat.PhotoActivity
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.FileUtil
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.fastClick

class ChatViewModel(scope: CoroutineScope) : MyViewModel(scope) {

    val gifts = MutableLiveData<ArrayList<GiftGroup>>()

    fun getGifts() = fetchArrayLD(gifts) { api.getGiftGroup() }

    val serverMsg = MutableLiveData<ServerMsg>()

    /**
     * Peer profile, filled by getIMUser or prepareMsg; friend is true only when the peer's
     * followState is 2.
     */
    var user: User? = null
    var friend = false

    /**
     * Must be assigned before getIMUser or prepareMsg run, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var objUserId: String

    val nickName = MutableLiveData<String>()
    val me = MutableLiveData<User>()
    /**
     * Holds true whenever the peer's followState is anything other than 0.
     */
    val followObserver = MutableLiveData<Boolean>()
    /**
     * Set to true by loadImage when a local image needs a content Uri but write-storage permission
     * is not granted.
     */
    val imageUriNeedPermissonObserver = MutableLiveData<Boolean>()

    /**
     * Decodes the bytes as UTF-8 JSON; null input, or any exception during parsing, returns null
     * instead of throwing.
     */
    fun parseMessage(byteArray: ByteArray?): CustomMessage? {

        byteArray ?: return null

        return try {
            Gson().fromJson(byteArray.toString(Charsets.UTF_8), CustomMessage::class.java)
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Only custom-element messages are decoded; every other element type, and any exception (for
     * example malformed JSON), yields null.
     */
    fun parseMsg(msg: ChatIM): CustomMessage? {

        return try {
            if (msg.timMessage.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                val data = msg.timMessage.customElem.data
                val json = data.toString(Charsets.UTF_8)
                MyLog.d(this, json)
                Gson().fromJson(json, CustomMessage::class.java)
            }
            else {
                null
            }
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * The result is stored in user even when null, but friend, followObserver and nickName change
     * only when the profile (or its nickname) is present; observer is always called afterwards.
     */
    fun getIMUser(observer: ()->Unit) = fetchObj({ api.getIMUserInfo(objUserId) }) {
        user = it

        if (it != null) {
            friend = it.followState == 2
            followObserver.value = it.followState != 0
        }

        user?.nickname?.let { it1 ->
            nickName.value = it1
        }

        observer()
    }

    /**
     * payInfo is declared below, but property initialisers run at construction, so it exists
     * before this can be called.
     */
    fun getPayInfo() = fetchArrayLD(payInfo) { api.payList() }

    val payInfo = MutableLiveData<ArrayList<Pay>>()

    /**
     * Picks an image source: the first server image URL, else the element's local path, else the
     * gift picture from the custom payload. For image elements it also sizes and positions the
     * view and makes it open PhotoActivity on click, then Glide loads the source or a failure
     * drawable.
     */
    fun loadImage(data: ChatIM, itemViewType: Int, imageView: ImageView?) {
        imageView ?: return

        // Null when the image list is missing or empty.
        val url = data.timMessage.imageElem?.imageList?.let { if (it.size > 0) it[0].url else null }

        val imageUrl = if (url.isNullOrBlank()) {
            data.timMessage.imageElem?.path
                    ?: parseMsg(data)?.gift?.picUrl.imageUrl()
        } else {
            url
        }

        // A content Uri is only built when there is no server URL, and only if write-storage
        // permission is granted.
        val imageUri: Uri? = if (url.isNullOrBlank()) {

            val permission = ContextCompat.checkSelfPermission(imageView.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val uri = if (permission != PackageManager.PERMISSION_GRANTED) {
                imageUriNeedPermissonObserver.value = true
                null
            }
            else {
                FileUtil.getImageContentUri(imageView.context, imageUrl)
            }

            MyLog.d(this, "imageUri = $uri")
            uri
        }
        else {
            null
        }

        val imageInfo = data.timMessage.imageElem?.imageList?.let { if (it.size > 0) it[0] else null }
        if (data.timMessage.imageElem != null) {
            // The file is decoded only to read its dimensions when the server gave no size, and it
            // is recycled right after.
            val bitmap: Bitmap? = if (imageInfo == null) {
                BitmapFactory.decodeFile(imageUrl)
            } else {
                null
            }
            // Both sizes fall back to 0, which chatImageSize turns into a square of maximum width.
            val width = (imageInfo?.width
                    ?: bitmap?.width ?: 0)
            val height = (imageInfo?.height
                    ?: bitmap?.height ?: 0)
            MyLog.d(this, "imageUrl = $imageUrl, bitmap == null(${bitmap == null})")
            bitmap?.recycle()
            val iSize = intArrayOf(
                    width,
                    height
            )
            chatImageSize(MyApplication.context, iSize)
            val rParams = RelativeLayout.LayoutParams(iSize[0], iSize[1])
            rParams.addRule(RelativeLayout.BELOW, tv.amm.cpp.R.id.time)
            rParams.bottomMargin = DisplayUtil.dp2px(MyApplication.context, 10f)
            // View type 2 puts the image left of the avatar with an end margin; any other type
            // puts it to the right with a start margin.
            if (itemViewType == 2) {
                rParams.addRule(RelativeLayout.LEFT_OF, R.id.head)
            } else {
                rParams.addRule(RelativeLayout.RIGHT_OF, R.id.head)
            }
            if (itemViewType == 2) {
                rParams.marginEnd = DisplayUtil.dp2px(MyApplication.context, 10f)
            } else {
                rParams.marginStart = DisplayUtil.dp2px(MyApplication.context, 10f)
            }
            imageView.layoutParams = rParams
            imageView.fastClick {
                val intent = Intent(it.context, PhotoActivity::class.java)
                intent.putExtra("photo", imageUrl)

                // The cast requires the view's context to be a ChatActivity.
                it.context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(imageView.context as ChatActivity, imageView, "shared element").toBundle())
            }
        }

        // Strings containing the package name or starting with "http" go to Glide as is; anything
        // else uses the content Uri, and a null Uri shows the failure drawable.
        val img = when {
            imageUrl?.contains("tv.amm.app") == true -> imageUrl
            imageUrl?.startsWith("http") == true -> imageUrl
            else -> imageUri
        }
        img?.let {
            GlideApp.with(imageView)
                    .load(it)
                    .placeholder(R.color.semitransparent)
                    .error(R.drawable.icon_message_chat_image_failure_default)
                    .into(imageView)
        } ?: run {
            GlideApp.with(imageView)
                    .load(R.drawable.icon_message_chat_image_failure_default)
                    .into(imageView)
        }
    }

    /**
     * Rescales iSize in place. Equal sides or zero width give 150dp×150dp. Landscape is fixed at
     * 150dp wide, e.g. 400×200 → 150dp×75dp. Portrait is fixed at 80dp wide with height capped at
     * 170dp, e.g. 200×400 → 80dp×160dp and 100×400 → 80dp×170dp. A zero height with non-zero width
     * gives an infinite ratio and a height of 0.
     */
    private fun chatImageSize(context: Context, iSize: IntArray) {
        val mapMinW = DisplayUtil.dp2px(context, 80f)
        val mapMaxW = DisplayUtil.dp2px(context, 150f)
        val mapMaxH = DisplayUtil.dp2px(context, 170f)
        if (iSize[0] == iSize[1] || iSize[0] == 0) {
            iSize[0] = mapMaxW
            iSize[1] = mapMaxW
            return
        }
        val ratio = iSize[0] * 1.0 / iSize[1]
        if (ratio > 1) {
            iSize[0] = mapMaxW
            iSize[1] = (iSize[0] / ratio).toInt()
        } else {
            iSize[1] = (mapMinW * (iSize[1] * 1.0 / iSize[0])).toInt()
            iSize[0] = mapMinW
            if (iSize[1] > mapMaxH) {
                iSize[1] = mapMaxH
            }
        }
    }

    /**
     * Counts consecutive failed profile fetches inside prepareMsg; reaching 5 resets it and
     * abandons the send with a network error toast.
     */
    var tryTime = 0

    fun getMe() = fetchObjWithLD(me) { api.getUserInfo() }

    /**
     * type -1 sends an image whose path or Uri string is msg, 0 sends text, 1 sends a gift, and
     * other values send a custom message. The server permission scene is "image" only for -1.
     */
    fun prepareMsg(context: Context, type: Int = -1, msg: String? = null, gift: Gift? = null, list: ArrayList<ChatIM>, adapter: RecyclerView.Adapter<*>, recycler: RecyclerView, btGift: View? = null) {

        val scene = if (type == -1) "image" else "text"

        if (tryTime >= 5) {
            tryTime = 0
            MyToast.show(context.getString(R.string.net_error_tips))
            return
        }

        // Fetches the own profile and re-enters with the same arguments; each null result raises
        // tryTime toward the cap of 5.
        if (me.value == null) {
            fetchObj({ api.getUserInfo() }) {
                me.value = it
                if (it != null) {
                    tryTime = 0
                } else {
                    tryTime ++
                }

                prepareMsg(context, type, msg, gift, list, adapter, recycler, btGift)
            }
            return
        }

        // Same retry pattern for the peer profile, also refreshing friend, followObserver and
        // nickName on success.
        if (user == null) {
            fetchObj({ api.getIMUserInfo(objUserId) }) {
                user = it
                if (user != null) {
                    if (it != null) {
                        friend = it.followState == 2
                        followObserver.value = it.followState != 0
                    }

                    user?.nickname?.let { nick ->
                        nickName.value = nick
                    }

                    tryTime = 0
                } else {
                    tryTime ++
                }

                prepareMsg(context, type, msg, gift, list, adapter, recycler, btGift)
            }
            return
        }

        fetchBase({ api.verifyChatPermission(objUserId, scene) }, showToast = false) {
            // map the permission check code to a local result; a missing response counts as 3
            val result = when (it?.code) {
                null -> 3
                2303 -> 1
                5407 -> 2
                5408 -> -1
                5409 -> -2
                else -> 0
            }

            // The own msgLimit setting only produces an informational toast (1 when not friends, 2
            // always) and does not stop the send.
            var tip = me.value?.extend?.let { extend ->
                when (extend.msgLimit) {
                    1 -> if (!friend) {
                        context.getString(R.string.my_set_f)
                    }
                    else {
                        null
                    }
                    2 -> context.getString(R.string.my_set_n)
                    else -> null
                }
            }
            MyToast.show(tip)

            // A blacklisted peer, or results 2, -2 and -1, abort with a tip; results 0, 1 and 3 go
            // on. For example, code 5408 maps to -1, so chat_close_tips is shown and nothing is
            // sent.
            var hasError = false
            user?.let { obj ->
                if (obj.isBlack) {
                    hasError = true
                    tip = context.getString(R.string.black_obj_tips)
                }
            }

            when (result) {
                2 -> {
                    hasError = true
                    tip = context.getString(R.string.chat_not_friend_tips)
                }
                -2 -> {
                    hasError = true
                    tip = context.getString(R.string.chat_friend_tips)
                }
                -1 -> {
                    hasError = true
                    tip = context.getString(R.string.chat_close_tips)
                }
            }

            if (hasError) {
                MyToast.show(tip)
                return@fetchBase
            }

            val timMessage = when (type) {
                -1 -> {
                    // Image sends require msg to be non-null. Paths containing the package name
                    // are used directly; others are copied to a local file first, and a failed
                    // copy aborts.
                    val message = if (msg!!.contains("tv.amm.app")) {
                        V2TIMManager.getMessageManager().createImageMessage(msg)
                    } else {
                        val picFile = FileUtil.copyFileToLocal(context, msg)
                        if (picFile == null) {
                            MyToast.show("Pic file error")
                            return@fetchBase
                        }
                        V2TIMManager.getMessageManager().createImageMessage(picFile.absolutePath)
                    }
                    message
                }
                0 -> {
                    V2TIMManager.getMessageManager().createTextMessage(msg)
                }
                // Gift and any other type are both wrapped as custom JSON messages.
                1 -> {
                    buildMsg(type, msg, gift)
                }
                else -> {
                    buildMsg(type, msg, gift)
                }
            }

            val pushInfo = V2TIMOfflinePushInfo().apply {
                title = me.value?.nickname ?: ""
                desc = when (type) {
                    -1 -> {
                        context.getString(R.string.type_msg_image)
                    }
                    0 -> msg
                    1 -> {
                        context.getString(R.string.type_msg_gift)
                    }
                    else -> msg
                }
                // The push extra carries a deep link built from Sp.timAccount and the URL-encoded
                // nickName value.
                ext = "amm://app/message?objUserId=${Sp.timAccount}&nick=${Uri.encode(nickName.value ?: "")}".toByteArray()
            }

            // For gifts the server charges first, and giftId must be non-null. Only code 0 sends
            // the message and refreshes the own profile, 2202 reports insufficient balance, and
            // btGift is re-enabled whatever the response.
            if (type == 1) {
                user?.let {
                    fetchBase({ api.sendChatGift(it.account, gift!!.giftId!!) }, showLoading = true) { rs ->

                        rs?.let {
                            if (it.code == 0) {
                                sendMsg(context, timMessage, pushInfo, list, adapter, recycler, msg, type)
                                getMe()
                            }

                            if (it.code == 2202) {
                                MyToast.show(MyApplication.context.getString(R.string.not_enough))
                            }
                        }

                        btGift?.isEnabled = true
                    }
                }
            }
            else {
                sendMsg(context, timMessage, pushInfo, list, adapter, recycler, msg, type)
            }
        }
    }

    /**
     * Serialises type, text and gift to JSON bytes, the same shape parseMessage and parseMsg
     * decode.
     */
    private fun buildMsg(type: Int, msg: String? = null, gift: Gift? = null): V2TIMMessage {

        val message = CustomMessage(type, msg = msg, gift = gift)

        val data = Gson().toJson(message).toByteArray()

        return V2TIMManager.getMessageManager().createCustomMessage(data)
    }

    /**
     * For local images, a separate image message built from msg is kept only for the failure row,
     * while timMessage is what gets sent.
     */
    private fun sendMsg(context: Context, timMessage: V2TIMMessage, pushInfo: V2TIMOfflinePushInfo, list: ArrayList<ChatIM>, adapter: RecyclerView.Adapter<*>, recycler: RecyclerView, msg: String?, type: Int) {
        val message = if (type == -1 && msg?.contains("tv.amm.app") != true) {
            V2TIMManager.getMessageManager().createImageMessage(msg)
        } else {
            timMessage
        }

        val im = ChatIM(message, 0)

        // Sends to objUserId as a one-to-one message (group ID null) at default priority,
        // including to offline users with pushInfo.
        V2TIMManager.getMessageManager().sendMessage(timMessage, objUserId, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, pushInfo, object : V2TIMSendCallback<V2TIMMessage> {
            override fun onProgress(progress: Int) {
                MyLog.d(this@ChatViewModel, "sendMessage Pic onProgress $progress")
            }

            // The failed message is still added to the list with a status code: -4 for sensitive
            // words and for unknown errors, 1 for being blocked, -3 for network errors.
            override fun onError(code: Int, desc: String) {
                list.add(im)
                val error = when (code) {
                    80001 -> {
                        im.status = -4
                        context.getString(R.string.sensitive_words)
                    }
                    20007 -> {
                        im.status = 1
                        context.getString(R.string.chat_black_tips)
                    }
                    9519 -> {
                        im.status = -3
                        context.getString(R.string.net_error_tips)
                    }
                    else -> {
                        im.status = -4
                        "$code & $desc"
                    }

                }
                adapter.notifyItemInserted(list.size - 1)
                MyToast.show(error)
                MyLog.d(this@ChatViewModel, "sendMessage onError $code - $desc")
            }

            override fun onSuccess(v2TIMMessage: V2TIMMessage) {
                list.add(ChatIM(v2TIMMessage, 0))
                adapter.notifyItemInserted(list.size - 1)
                // The scroll is posted so it runs after the adapter has processed the insertion.
                recycler.post { recycler.scrollToPosition(list.size - 1) }
            }
        })
    }
}
