/*
 * Wraps the Tencent IM V2 SDK in one process-wide object that initializes the SDK, logs in and
 * out, manages friends and the blacklist, and sends and receives live-room group messages. Login
 * goes through the app API: loginAndProfile fetches user info, and when IM is not logged in or no
 * IM account is stored, getImAccount fetches IM credentials, calls login and then rejoins the
 * current live group. Incoming group custom messages reach the observer registered by receive only
 * when their group ID equals liveId, and removeReceive clears that state. Retrying methods share
 * public counters that stop at 10 and reset on success or at the cap, so overlapping calls of one
 * method draw from one budget.
 */
package tv.amm.app.im

import android.content.Context
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMFriendAddApplication
import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMUserInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.amm.app.MyApplication
import tv.amm.app.data.entity.IM
import tv.amm.app.data.entity.IMUserInfo
import tv.amm.app.network.api
import tv.amm.app.network.fetchObj
import tv.amm.app.tag.GlobalVar
import tv.amm.app.ui.listener.SendListener
import tv.amm.app.util.MyLog
import tv.amm.app.util.Sp
import tv.amm.cpp.HyperV

/**
 * A singleton, so every field below is shared state for the whole process, not per screen.
 */
object IMTool {

    const val TAG = "IMTool"

    // Offline push certificate ID from the IM console
    private const val PUSH_BUSINESS_ID = 0L

    /**
     * Set by receive and cleared by removeReceive; gets each group custom message from liveId that
     * parses as IM.
     */
    private var observer: ((IM) -> Unit)? = null
    /**
     * lateinit, so setSendListener must run before any sendTextGroupMsg callback fires, or reading
     * it throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: SendListener

    /**
     * Group ID that incoming custom messages are filtered on; logout's re-login also rejoins this
     * group.
     */
    private var liveId: String? = null
    /**
     * Marks that a listener was registered, so removeReceive only unregisters and clears state
     * once.
     */
    private var isReceive = false

    /**
     * Retry counters, one per operation; each one is reset to 0 on success or when it reaches 10.
     */
    var joinGroupTimes = 0
    var quitGroupTimes = 0
    var loginProfileTimes = 0
    var getImAccountTimes = 0
    var logoutTimes = 0
    var sendGroupMsgTimes = 0

    /**
     * Only onKickedOffline does more than log: it posts 1 on the "logged_device" LiveEventBus key.
     */
    fun initIM(context: Context, timAppID: String?) {
        val config = V2TIMSDKConfig()
        config.logLevel = V2TIMSDKConfig.V2TIM_LOG_DEBUG
        // The app ID comes from timAppID when it parses as an Int, e.g. "1400" gives 1400; null,
        // blank or non-numeric input such as "abc" falls back to HyperV.timId().
        val sdkAppId = timAppID?.takeIf { it.isNotBlank() }?.toIntOrNull() ?: HyperV.timId().toInt()
        V2TIMManager.getInstance().initSDK(context, sdkAppId, config, object : V2TIMSDKListener() {
            override fun onConnecting() {
                super.onConnecting()
                MyLog.d(TAG, "onConnecting")
            }

            override fun onConnectFailed(code: Int, error: String?) {
                super.onConnectFailed(code, error)
                MyLog.d(TAG, "onConnectFailed $code -> $error")
            }

            override fun onConnectSuccess() {
                super.onConnectSuccess()
                MyLog.d(TAG, "onConnectSuccess")
            }

            override fun onKickedOffline() {
                super.onKickedOffline()
                LiveEventBus.get<Int>("logged_device").post(1)
            }

        })
    }

    /**
     * Carries the caller's observer across checkIsLogin's logout-then-login round trip, because
     * the SDK logout callback cannot receive it directly.
     */
    private var pendingLoginObserver: (() -> Unit)? = null

    /**
     * If a session exists, checkIsLogin logs out and logs in again from its own callback with the
     * same credentials and observer. The SDK login below is issued only when no session exists.
     */
    fun login(identifier: String, userSig: String, observer: (() -> Unit)? = null) {
        MyLog.d(this, identifier)
        // Any status other than LOGOUT, including one where login is still in progress, sends the
        // call through the logout-and-retry path.
        if (V2TIMManager.getInstance().loginStatus != V2TIMManager.V2TIM_STATUS_LOGOUT) {
            pendingLoginObserver = observer
            checkIsLogin(identifier, userSig)
            return
        }
        V2TIMManager.getInstance().login(identifier, userSig, object : V2TIMCallback {

            override fun onError(code: Int, desc: String) {
                MyLog.d(TAG, "login failed. code: $code errmsg: $desc")
            }

            // The observer runs on every successful login, but the profile upload, status flags,
            // unread reset and push token setup happen only when Sp.token is non-blank.
            override fun onSuccess() {
                MyLog.d(TAG, "login success")
                observer?.invoke()
                if (Sp.token.isNotBlank()){
                    setIMProfile(identifier)
                    GlobalVar.imLoginStatus.value = 1
                    GlobalVar.unreadCount.value = 0
                    setPushToken()
                }
            }
        })
    }

    /**
     * Once logout succeeds, it re-enters login, which now sees LOGOUT and issues the SDK login. If
     * logout fails, nothing follows and the pending observer stays stored until the next login
     * call overwrites it.
     */
    private fun checkIsLogin(identifier: String, userSig: String){
        if (V2TIMManager.getInstance().loginStatus != V2TIMManager.V2TIM_STATUS_LOGOUT) {
            V2TIMManager.getInstance().logout(object : V2TIMCallback {
                override fun onSuccess() {
                    MyLog.d(this@IMTool, "checkIsLogin logout success")
                    // The observer is taken and cleared before re-entry, so it is used once and a
                    // later login cannot pick up a stale one.
                    val pending = pendingLoginObserver
                    pendingLoginObserver = null
                    login(identifier, userSig, pending)
                }

                override fun onError(code: Int, desc: String?) {
                    MyLog.d(this@IMTool, "checkIsLogin logout fail $desc")
                }

            })
        }
    }

    /**
     * Gets the FCM registration token and registers it with the IM offline push manager under
     * PUSH_BUSINESS_ID. If the task fails or gives no token, it stops without logging or retrying.
     */
    fun setPushToken(){
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@addOnCompleteListener
                }
                // Get new FCM registration token
                val token = task.result?.token

                if (token == null) {
                    return@addOnCompleteListener
                }

                //设置推送
                V2TIMManager.getOfflinePushManager().setOfflinePushConfig(V2TIMOfflinePushConfig(PUSH_BUSINESS_ID, token), object : V2TIMCallback {
                    override fun onError(p0: Int, p1: String?) {
                        MyLog.d(this@IMTool, "setOfflinePushConfig failed $p1")
                    }

                    override fun onSuccess() {
                        MyLog.d(this@IMTool, "setOfflinePushConfig success")
                    }

                })
            }
    }

    /**
     * Uploads a fresh IMUserInfo as the self profile. Only after that succeeds does it read the
     * profile back for identifier, so the read sees the new values.
     */
    fun setIMProfile(identifier: String) {
        val v2TIMUserFullInfo = IMUserInfo()
        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, object : V2TIMCallback {
            override fun onSuccess() {
                MyLog.d("SelfInfo", "onSuccess")
                getIMProfile(identifier)
            }

            override fun onError(code: Int, desc: String?) {
                MyLog.d("SelfInfo", "onError")
            }
        })
    }

    /**
     * The check comes before the request, so calls with retryTime 0, 1 and 2 reach the SDK and
     * retryTime 3 stops: at most three attempts.
     */
    fun addFriend(identifier: String, retryTime: Int = 0) {
        if (retryTime >= 3) return
        val application =
            V2TIMFriendAddApplication(identifier)
        // Single-direction add: the friend entry is created on this user's side only.
        application.addType =
            V2TIMFriendInfo.V2TIM_FRIEND_TYPE_SINGLE
        V2TIMManager.getFriendshipManager().addFriend(application,
            object :
                V2TIMValueCallback<V2TIMFriendOperationResult> {
                override fun onSuccess(v2TIMResult: V2TIMFriendOperationResult) {
                    // 添加好友成功
                    v2TIMResult.resultCode
                    MyLog.d(this@IMTool, "addFriend success ${v2TIMResult.resultCode}")
                }

                override fun onError(code: Int, desc: String?) {
                    // 添加好友失败
                    addFriend(identifier, retryTime + 1)
                    MyLog.d(this@IMTool, "addFriend error")
                }
            })
    }

    /**
     * Here the cap is checked in onError after a failed request, so retryTime 0 through 3 all send
     * a request: at most four attempts. The success log reads only the first result, because
     * exactly one ID is sent.
     */
    fun deleteFriend(identifier: String, retryTime: Int = 0) {
        V2TIMManager.getFriendshipManager().deleteFromFriendList(
            listOf(identifier),
            V2TIMFriendInfo.V2TIM_FRIEND_TYPE_SINGLE,
            object : V2TIMValueCallback<List<V2TIMFriendOperationResult?>?> {
                override fun onSuccess(v2TIMResults: List<V2TIMFriendOperationResult?>?) {
                    // 删除好友成功
                    MyLog.d(this@IMTool, "deleteFriend success ${v2TIMResults?.get(0)?.resultCode}")
                }
                override fun onError(code: Int, desc: String?) {
                    // 删除好友失败
                    if (retryTime >= 3) return
                    deleteFriend(identifier, retryTime + 1)
                    MyLog.d(this@IMTool, "deleteFriend error")
                }
            })
    }

    /**
     * Same retry scheme as deleteFriend: up to four attempts, and only the first result code is
     * logged.
     */
    fun addToBlackList(identifier: String, retryTime: Int = 0){
        V2TIMManager.getFriendshipManager().addToBlackList(
            listOf(identifier),
            object : V2TIMValueCallback<List<V2TIMFriendOperationResult?>?> {
                override fun onSuccess(v2TIMResults: List<V2TIMFriendOperationResult?>?) {
                    // 添加黑名单成功
                    MyLog.d(this@IMTool, "addToBlackList success ${v2TIMResults?.get(0)?.resultCode}")
                }
                override fun onError(code: Int, desc: String?) {
                    // 添加黑名单失败
                    if (retryTime >= 3) return
                    addToBlackList(identifier, retryTime + 1)
                    MyLog.d(this@IMTool, "addToBlackList error")
                }
            })
    }

    /**
     * Mirror of addToBlackList for removal, with the same four-attempt limit.
     */
    fun removeFromBlackList(identifier: String, retryTime: Int = 0){
        V2TIMManager.getFriendshipManager().deleteFromBlackList(
            listOf(identifier),
            object : V2TIMValueCallback<List<V2TIMFriendOperationResult?>?> {
                override fun onSuccess(v2TIMResults: List<V2TIMFriendOperationResult?>?) {
                    // 删除黑名单成功
                    MyLog.d(this@IMTool, "removeFromBlackList success ${v2TIMResults?.get(0)?.resultCode}")
                }
                override fun onError(code: Int, desc: String?) {
                    // 删除黑名单失败
                    if (retryTime >= 3) return
                    removeFromBlackList(identifier, retryTime + 1)
                    MyLog.d(this@IMTool, "removeFromBlackList error")
                }
            })
    }

    /**
     * Accepts with agree-and-add, which also adds the applicant to this user's list. The result
     * and errors are ignored.
     */
    fun acceptFriend(friend: V2TIMFriendApplication){
        V2TIMManager.getFriendshipManager().acceptFriendApplication(
            friend,
            V2TIMFriendApplication.V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD,
            object : V2TIMValueCallback<V2TIMFriendOperationResult> {
                override fun onSuccess(v2TIMResult: V2TIMFriendOperationResult) {
                    // 同意添加好友成功
                    v2TIMResult.resultCode
                }
                override fun onError(code: Int, desc: String?) {
                    // 同意添加好友失败
                }
            })
    }

    /**
     * Refuses the application; the result and errors are ignored, with no retry.
     */
    fun refuseFriend(friend: V2TIMFriendApplication){
        V2TIMManager.getFriendshipManager().refuseFriendApplication(
            friend,
            object : V2TIMValueCallback<V2TIMFriendOperationResult> {
                override fun onSuccess(v2TIMResult: V2TIMFriendOperationResult) {
                    // 拒绝添加好友成功
                    v2TIMResult.resultCode
                }
                override fun onError(code: Int, desc: String?) {
                    // 拒绝添加好友失败
                }
            })
    }

    /**
     * Only logs the first returned entry; nothing is stored or returned to the caller.
     */
    fun getIMProfile(identifier: String) {
        V2TIMManager.getInstance().getUsersInfo(mutableListOf(identifier), object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
            override fun onSuccess(infoList: List<V2TIMUserFullInfo>) {
                MyLog.d("GetSelfInfo", "onSuccess")
                if (infoList.isNotEmpty()) {
                    MyLog.d("GetSelfInfo", "" + infoList[0].toString())
                    infoList[0].userID
                }
            }

            override fun onError(code: Int, desc: String) {
                MyLog.d("GetSelfInfo", "onError $code $desc")
            }
        })
    }

    /**
     * block runs only on success, so callers that update their UI in it will not see a deleted
     * conversation when the delete fails.
     */
    fun deleteConversation(conversationId: String, block: () -> Unit) {
        V2TIMManager.getConversationManager().deleteConversation(conversationId, object : V2TIMCallback {
            override fun onSuccess() {
                block.invoke()
                MyLog.d(TAG, "deleteConversation onSuccess")
            }

            override fun onError(code: Int, desc: String?) {
                MyLog.d(TAG, "deleteConversation onError")
            }

        })
    }
    /**
     * When not logged in, it resets the counter and returns without invoking block.
     */
    fun logout(block: (()-> Unit)?=null) {
        if (V2TIMManager.getInstance().loginStatus != V2TIMManager.V2TIM_STATUS_LOGINED) {
            logoutTimes = 0
            return
        }
        // After ten failed SDK logouts, block is still invoked, so the caller goes ahead even
        // though the IM session may still be open.
        if (logoutTimes >= 10) {
            logoutTimes = 0
            block?.invoke()
            return
        }
        MyLog.d(this, "logout")
        // The LiveData-style globals are reset inside the application coroutine scope rather than
        // from the SDK callback thread.
        MyApplication.applicationScope.launch {
            GlobalVar.unreadCount.value = 0
            GlobalVar.imLoginStatus.value = 0
        }
        //清除登录信息
        Sp.putString("REFRESH_TOKEN", "")
        Sp.putString("ACCESS_TOKEN", "")
        Sp.putString("ACCOUNT", "")
        Sp.putString("TIM_ACCOUNT", "")
        Sp.putString("TIM_USERSIG", "")
        V2TIMManager.getInstance().logout(object : V2TIMCallback {
            override fun onSuccess() {
                block?.invoke()
                MyLog.d(TAG, "logout yes")
                logoutTimes = 0
                MyApplication.applicationScope.launch {
                    // After logout it fetches a new IM account and logs in with it, rejoining
                    // liveId if a live room is being watched. The new credentials are saved only
                    // when Sp.account is non-blank.
                    fetchObj({ api.getImAccount() }, {
                        it ?: return@fetchObj
                        it.accid ?: return@fetchObj
                        it.token ?: return@fetchObj
                        IMTool.login(it.accid, it.token) {
                            liveId?.let { id -> IMTool.joinGroup(id) }
                        }
                        if (Sp.account.isNotBlank()){
                            Sp.putString("TIM_ACCOUNT", it.accid)
                            Sp.putString("TIM_USERSIG", it.token)
                        }
                    })
                }
            }
            // Each failure counts toward the cap of ten before retrying; the status check at the
            // top still sees the logged-in state.
            override fun onError(code: Int, desc: String) {
                MyLog.d(TAG, "logout failed. code: $code errmsg: $desc")
                logoutTimes++
                logout(block)
            }
        })
    }

    /**
     * 发送群组text消息
     */
    fun sendTextGroupMsg(im: IM, groupId: String) {

        // The text message goes out first, then the same IM is sent as a custom message, which is
        // the form the receive path parses. The listener gets true on success. On failure it gets
        // false only for code 80001; any other error reports nothing.
        V2TIMManager.getInstance().sendGroupTextMessage(im.msg, groupId, V2TIMMessage.V2TIM_PRIORITY_HIGH, object : V2TIMValueCallback<V2TIMMessage> {
            override fun onSuccess(p0: V2TIMMessage?) {
                sendGroupMsg(im, groupId)
                listener.send(true)
            }

            override fun onError(code: Int, desc: String?) {
                if (code == 80001) {
                    listener.send(false)
                }

            }
        })
    }

    fun setSendListener(sendListener: SendListener) {
        listener = sendListener
    }
    /**
     * 发送群组custom消息
     */
    fun sendGroupMsg(im: IM, groupId: String, isQuit: Boolean = false) {
        // Checked on entry, so a call made while the counter sits at its cap resets it and sends
        // nothing.
        if (sendGroupMsgTimes >= 10) {
            sendGroupMsgTimes = 0
            return
        }
        // The IM is serialized with Gson, passed through JSONObject and sent as bytes in the
        // platform default charset, which the receiver decodes as UTF-8.
        val imGson = Gson()
        val json = imGson.toJson(im)
        val data = JSONObject(json).toString().toByteArray()
        V2TIMManager.getInstance().sendGroupCustomMessage(data, groupId, V2TIMMessage.V2TIM_PRIORITY_HIGH, object : V2TIMValueCallback<V2TIMMessage> {
            override fun onSuccess(p0: V2TIMMessage?) {
                // The quit waits until the message has been delivered, so the group gets the
                // message while the sender is still a member.
                if (isQuit) {
                    quitGroup(groupId)
                }
                sendGroupMsgTimes = 0
            }

            // isQuit is passed along, so after ten straight failures the group is never quit.
            override fun onError(code: Int, desc: String?) {
                sendGroupMsgTimes++
                if (sendGroupMsgTimes >= 10) {
                    sendGroupMsgTimes = 0
                    return
                }
                sendGroupMsg(im, groupId, isQuit)
            }
        })
    }

    private var msgListener: V2TIMSimpleMsgListener? = null

    /**
     * Each call builds a new listener and stores it in msgListener; removeReceive unregisters
     * whichever instance is stored at that time.
     */
    private fun getMsgListener(): V2TIMSimpleMsgListener {
        msgListener = object : V2TIMSimpleMsgListener() {
            override fun onRecvC2CTextMessage(msgID: String?, sender: V2TIMUserInfo?, text: String?) {
                super.onRecvC2CTextMessage(msgID, sender, text)
                MyLog.d(TAG, "onRecvC2CTextMessage -> $text")
            }

            override fun onRecvGroupTextMessage(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, text: String?) {
                super.onRecvGroupTextMessage(msgID, groupID, sender, text)
                MyLog.d(TAG, "onRecvGroupTextMessage -> $text")
            }

            override fun onRecvGroupCustomMessage(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo, customData: ByteArray) {
                super.onRecvGroupCustomMessage(msgID, groupID, sender, customData)

                // Messages from any other group are dropped before decoding, so one SDK-wide
                // listener serves only the current live room.
                if (groupID != liveId) return

                val data = customData.toString(Charsets.UTF_8)

                MyLog.d(TAG, "onRecvGroupCustomMessage -> $data")

                if (data.isNullOrBlank()) return

                // Bad JSON is caught and printed, so one malformed message neither reaches the
                // observer nor throws out of the SDK callback.
                try {
                    val msg = Gson().fromJson(data, IM::class.java)
                    observer?.invoke(msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }
        }
        return msgListener!!
    }

    /**
     * observer and liveId are set before the listener is registered, so the first incoming message
     * is already filtered and delivered.
     */
    fun receive(liveId: String, observer: (IM) -> Unit) {
        IMTool.observer = observer
        IMTool.liveId = liveId
        V2TIMManager.getInstance().addSimpleMsgListener(getMsgListener())
        isReceive = true

    }

    /**
     * Changes the filtered group in place, without registering the listener again.
     */
    fun setLiveId(liveId: String) {
        IMTool.liveId = liveId
    }

    /**
     * Does nothing unless receive ran since the last removal; otherwise it unregisters the stored
     * listener and clears all receive state.
     */
    fun removeReceive(){
        if (isReceive){
            V2TIMManager.getInstance().removeSimpleMsgListener(msgListener)
            isReceive = false
            msgListener = null
            liveId = null
            observer = null
        }
    }


    //加入聊天室
    fun joinGroup(groupIp: String) {
        // Joins with a null request message and retries on error, up to ten attempts in a row,
        // sharing joinGroupTimes across all groups.
        if (joinGroupTimes >= 10) {
            joinGroupTimes = 0
            return
        }
        V2TIMManager.getInstance().joinGroup(groupIp, null, object : V2TIMCallback {
            override fun onError(code: Int, desc: String) {
                MyLog.d(TAG, "applyJoinGroup err code = $code, desc = $desc")
                joinGroupTimes++
                if (joinGroupTimes >= 10) {
                    joinGroupTimes = 0
                    return
                }
                joinGroup(groupIp)
            }

            override fun onSuccess() {
                MyLog.d(TAG, "applyJoinGroup success")
                joinGroupTimes = 0
            }
        })
    }

    /**
     * Same retry scheme as joinGroup, with its own counter.
     */
    fun quitGroup(groupIp: String) {
        if (quitGroupTimes >= 10) {
            quitGroupTimes = 0
            return
        }
        V2TIMManager.getInstance().quitGroup(groupIp, object : V2TIMCallback {
            override fun onError(code: Int, desc: String) {
                MyLog.d(TAG, "quitGroup err code = $code, desc = $desc")
                quitGroupTimes++
                if (quitGroupTimes >= 10) {
                    quitGroupTimes = 0
                    return
                }
                quitGroup(groupIp)
            }

            override fun onSuccess() {
                MyLog.d(TAG, "quitGroup success")
                quitGroupTimes = 0
            }
        })
    }

    /**
     * Fetches the user profile and retries while the response is null, up to ten times. On success
     * it stores account, nickname and avatar, then fetches IM credentials when IM is not logged in
     * or no IM account is saved.
     */
    fun loginAndProfile(){
        if (loginProfileTimes >= 10){
            loginProfileTimes = 0
            return
        }
        MyApplication.applicationScope.launch {
            fetchObj({ api.getUserInfo() }, {
                it ?: kotlin.run {
                    loginProfileTimes++
                    if (loginProfileTimes >= 10) {
                        loginProfileTimes = 0
                        return@fetchObj
                    }
                    loginAndProfile()
                    return@fetchObj
                }
                Sp.putString("ACCOUNT", it.account)
                Sp.putString("NICKNAME", it.nickname)
                Sp.putString("AVATAR", it.avatar)
                if (V2TIMManager.getInstance().loginStatus != V2TIMManager.V2TIM_STATUS_LOGINED || Sp.timAccount.isBlank()){
                    getImAccount()
                }
                loginProfileTimes = 0
            })
        }
    }

    /**
     * On a null response it schedules a retry, then falls through to the null check below, which
     * ends this call. With valid credentials it logs in and, once the login succeeds, joins
     * GlobalVar.currentLiveId if one is set.
     */
    fun getImAccount(){
        if (getImAccountTimes >= 10){
            getImAccountTimes = 0
            return
        }
        MyApplication.applicationScope.launch {
            fetchObj({ api.getImAccount() }, {
                it ?: kotlin.run {
                    getImAccountTimes++
                    if (getImAccountTimes >= 10) {
                        getImAccountTimes = 0
                        return@fetchObj
                    }
                    getImAccount()
                }
                it ?: return@fetchObj
                it.accid ?: return@fetchObj
                it.token ?: return@fetchObj
                IMTool.login(it.accid, it.token) {
                    GlobalVar.currentLiveId?.let { liveId ->
                        IMTool.joinGroup(liveId.toString())
                    }
                }
                // Credentials are saved only for an account that has a stored account name. The IM
                // login above runs either way.
                if (Sp.account.isNotBlank()){
                    Sp.putString("TIM_ACCOUNT", it.accid)
                    Sp.putString("TIM_USERSIG", it.token)
                }
                getImAccountTimes = 0
            })
        }
    }

}
