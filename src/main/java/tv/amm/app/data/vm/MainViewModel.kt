/*
 * Holds the main screen's LiveData, such as the user profile, live user, gift groups,
 * configuration and end-of-live result, and fills them through the fetch helpers from
 * tv.amm.app.network. When a profile arrives, getUserInfo caches its fields in Sp and then brings
 * the Tencent IM session up to date. Big gift animations are queued in animList by setDownGiftList
 * and cached to disk one at a time, starting with downloadGift(). The downloads need context,
 * which only getGifts sets.
 */
package tv.amm.app.data.vm

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import tv.amm.app.R
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.BaseRs
import tv.amm.app.data.entity.AliPhotoConfig
import tv.amm.app.data.entity.Configuration
import tv.amm.app.data.entity.Gift
import tv.amm.app.data.entity.GiftGroup
import tv.amm.app.data.entity.IMUserInfo
import tv.amm.app.data.entity.ItemHistory
import tv.amm.app.data.entity.LiveUser
import tv.amm.app.data.entity.RoomInfo
import tv.amm.app.data.entity.User
import tv.amm.app.data.entity.VerifyCharge
import tv.amm.app.im.IMTool
import tv.amm.app.network.api
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchBaseString
import tv.amm.app.network.fetchObj
import tv.amm.app.network.fetchObjWithLD
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

class MainViewModel(scope: CoroutineScope) : MyViewModel(scope) {
    /**
     * Only getGifts assigns this, and downloadGift reads it for the cache directory, so starting a
     * download before getGifts throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    val uploadResult: MutableLiveData<Boolean> = MutableLiveData()
    val configuration = MutableLiveData<Configuration>()
    val aliPhotoConfig = MutableLiveData<AliPhotoConfig>()
    val giftGroup = MutableLiveData<ArrayList<GiftGroup>>()
    val info = MutableLiveData<User>()
    /**
     * Download queue, always used at its head. Every access here is inside synchronized(animList)
     * because the OkHttp callbacks touch it from other threads.
     */
    val animList = ArrayList<Gift>()
    val liveUser = MutableLiveData<LiveUser>()
    val endLive = MutableLiveData<RoomInfo>()

    fun getUserInfo(account: String? = null) {
        fetchObj({ api.getUserInfo(account) }) {
            it?.let {
                Sp.putString("ACCOUNT", it.account)
                Sp.putString("NICKNAME", it.nickname)
                Sp.putString("AVATAR", it.avatar)
                Sp.putString("CID", it.cid)
                // An IM session that is already logged in only gets its profile refreshed.
                // Otherwise the stored credentials are used, or new ones are fetched first when no
                // IM account is stored.
                if (V2TIMManager.getInstance()
                        .loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED
                ) {
                    //已经登录，设置自己个人信息
                    IMTool.setIMProfile(Sp.timAccount)
                } else {
                    //判断IM是否登录，没有登录则请求IM登录
                    if (Sp.timAccount.isBlank()) {
                        getImAccount()
                    } else {
                        IMTool.login(Sp.timAccount, Sp.getTimUserSig())
                    }
                }
                // Set only for a non-null response, after the IM step has been started.
                info.value = it
            }
        }
    }

    fun getLiveUser(account: String) {
        fetchObj({ api.getLiveUser(account) }) {
            it?.let {
                liveUser.value = it
            }
        }
    }

    fun uploadHistory(list: ArrayList<ItemHistory>) {
        fetchBase({ api.saveHistory(list) }) {
            // True exactly when fetchBase hands back a non-null result.
            uploadResult.value = it != null
        }
    }

    private fun getImAccount() {
        fetchObj({ api.getImAccount() }) {
            // Credentials are stored and used only when both accid and token are present;
            // otherwise nothing is saved and no login is tried.
            if (it != null && it.accid != null && it.token != null) {
                Sp.putString("TIM_ACCOUNT", it.accid)
                Sp.putString("TIM_USERSIG", it.token)
                IMTool.login(it.accid, it.token)
            }
        }
    }

    fun endLive(liveId: Long, endType: Int) {
        fetchObjWithLD(endLive, { api.endLive(liveId, endType) })
    }

    fun getGifts(context: Context) {
        // Kept for downloadGift, which builds its cache path from context.externalCacheDir.
        this.context = context
        fetchArrayLD(giftGroup, { api.getGiftGroup() })
    }

    fun setDownGiftList(gift: Gift) {
        // Only gifts with isBig == 1 are queued, with no duplicate check; a repeated gift finds
        // its file already cached and is just removed.
        if (gift.isBig == 1) {
            synchronized(animList) {
                animList.add(gift)
            }
        }
    }

    fun downloadGift() {
        synchronized(animList) {
            // An empty queue does nothing; otherwise the head starts the chain that
            // downloadGift(gift) keeps going.
            if (animList.size > 0) {
                val gift = animList.get(0)
                downloadGift(gift)
            }
        }
    }

    /**
     * Downloads walk animList one at a time from its head; a gift leaves the list once its
     * file is written, found cached, the server answers with an error status, or the request
     * or the write fails, and then the next head is started.
     */
    private fun downloadGift(gift: Gift) {
        synchronized(animList) {
            // cached as gift id followed by the file name from the URL
            var file = File(context.externalCacheDir, "${gift.giftId}${gift.showUrl!!.substring(gift.showUrl!!.lastIndexOf("/") + 1, gift.showUrl.length)}")
            if (!file.exists()) {
                val request = Request.Builder().url(gift.showUrl).build()
                // A new client is built for each download, with 15-second connect, read and write
                // timeouts.
                val okHttpClient = OkHttpClient()
                val timeoutClient = okHttpClient.newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build()
                val call = timeoutClient.newCall(request)
                // enqueue returns at once, so this lock is released before the callback runs. Each
                // callback takes the lock again on OkHttp's thread, and the nested call is allowed
                // because the monitor is reentrant.
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // The failed gift is dropped, so an unreachable URL is not requested
                        // again at once, and the next head is started.
                        synchronized(animList) {
                            animList.remove(gift)
                            if (animList.size > 0) {
                                downloadGift(animList.get(0))
                            }
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        try {
                            response.use {
                                // A non-success status writes no file, but the gift is still
                                // removed below.
                                if (response.isSuccessful) {
                                    // A missing body throws here and lands in the catch block.
                                    val inputStream = response.body?.byteStream()!!
                                    val fos = FileOutputStream(file)
                                    fos.use {
                                        // Copies 1024 bytes per read until read returns -1.
                                        val buf = ByteArray(1024)
                                        var len = 0
                                        len = inputStream.read(buf)
                                        while (len != -1) {
                                            fos.write(buf, 0, len)
                                            len = inputStream.read(buf)
                                        }
                                        fos.close()
                                    }
                                }
                            }
                            synchronized(animList) {
                                animList.remove(gift)
                                if (animList.size > 0) {
                                    downloadGift(animList.get(0))
                                }
                            }
                        } catch (e: Exception) {
                            // Removes a partly written file, so the exists() check does not treat
                            // it as a complete animation later.
                            file.delete()
                            synchronized(animList) {
                                animList.remove(gift)
                                if (animList.size > 0) {
                                    downloadGift(animList.get(0))
                                }
                            }
                        }
                    }

                })
            } else {
                // A cached gift is removed and the next head starts in the same call. A run of
                // cached gifts therefore recurses once per gift while holding the lock.
                animList.remove(gift)
                if (animList.size > 0) {
                    downloadGift(animList.get(0))
                }
            }
        }
    }

    fun bindIM() {
        // Sends a default-constructed IMUserInfo; both outcomes are only logged.
        V2TIMManager.getInstance().setSelfInfo(IMUserInfo(), object : V2TIMCallback {
            override fun onSuccess() {
                MyLog.d("SelfInfo", "onSuccess")
            }

            override fun onError(code: Int, desc: String?) {
                MyLog.d("SelfInfo", "onError")
            }
        })
    }

    fun getConfig() {
        fetchObjWithLD(configuration, { api.config() })
    }

    fun bindPushToken(token: String?) {
        // A null or blank token sends no request; the server's reply is ignored.
        if (token.isNullOrBlank()) {
            return
        }
        fetchBase({ api.bindToken(token) }) {

        }
    }

    /**
     * Reports a Play purchase found unconsumed at start to the server's verify endpoint and tells
     * the user the result.
     */
    fun payReport(
        requestId: String, orderId: String?, packageName: String, purchaseToken: String?,
        signature: String, account: String, activity: Activity
    ) {
        // The five purchase fields become one JSON string, which goes to verifyCharge under the
        // "googlePay" channel with the signature carried separately in VerifyCharge.
        val data = Gson().toJson(
            mapOf(
                "requestId" to requestId, "orderId" to orderId, "packageName" to packageName,
                "purchaseToken" to purchaseToken, "account" to account
            )
        )
        fetchBase({ api.verifyCharge("googlePay", VerifyCharge(signature, data)) }, showToast = false) {
            // Success is shown only for code 0, so a null result or any other code shows the
            // failure message. The helper's own toast is turned off so that only this one appears.
            MyToast.show(activity.getString(if (it?.code == 0) R.string.pay_success else R.string.pay_failure))
        }
    }

    fun getAssumeRole()
    {
        // The response is stored as text through Sp.putAliPhotoConfig; this call does not update
        // the aliPhotoConfig LiveData.
        fetchBaseString({ api.getAssumeRole() }) {
            Sp.putAliPhotoConfig(it.toString())
        }
    }
}
