/*
 * Wraps user-related API calls for the UI and publishes their results through the LiveData fields
 * declared here. Most methods pass one of those fields to a network helper together with the API
 * call. The rest use result blocks that set fields, show toasts, call back, or start a second
 * request. Some fields are shared by more than one method, so an observer cannot tell which call
 * produced a value.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import java.io.File
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.BaseRs
import tv.amm.app.data.entity.Area
import tv.amm.app.data.entity.LiveRemindBean
import tv.amm.app.data.entity.ServerMsg
import tv.amm.app.data.entity.Upload
import tv.amm.app.data.entity.User
import tv.amm.app.data.entity.UserEditState
import tv.amm.app.data.entity.UserExtend
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchBaseLD
import tv.amm.app.network.fetchCodeObj
import tv.amm.app.network.fetchObj
import tv.amm.app.network.fetchObjWithLD
import tv.amm.app.network.getApi
import tv.amm.app.util.MyToast

class UserViewModel(scope: CoroutineScope) : MyViewModel(scope) {
    val info = MutableLiveData<User>()
    val update = MutableLiveData<BaseRs>()
    val upload = MutableLiveData<Upload>()  // 头像上传
    val areaInfo = MutableLiveData<Area>()
    val manageList = MutableLiveData<ArrayList<User>>()  // 直播管理员列表
    val userList = MutableLiveData<ArrayList<User>>()
    val liveRemindList = MutableLiveData<ArrayList<User>>() // 直播通知主播列表
    val allSwitchStatus = MutableLiveData<Int>()
    val setManagerResult = MutableLiveData<Boolean>()   // 设置管理员请求结果
    val settingInfo = MutableLiveData<UserExtend>() // 消息设置信息
    val subscribers = MutableLiveData<ArrayList<User>>()  // 粉丝列表
    val chatSet = MutableLiveData<Int>() // 聊天权限
    /**
     * Plain state rather than LiveData: it stays null until loadEditState gets a response, and it
     * is set to whatever that response holds, null included.
     */
    var editState: UserEditState? = null
    // 获取用户信息
    fun getUserInfo(account: String? = null) = fetchObjWithLD(info) { getApi().getUserInfo(account) }
    // 更新用户信息
    fun updateUserData(url: String) = fetchBaseLD(update) { getApi().updateUserData("/user/info/modify?$url") }
    /**
     * Shares the update LiveData with updateUserData, so the same observer receives the result of
     * either call.
     */
    fun updateCountryData(country: String, countryId: String, city: String, cityId: String,
                          province: String, provinceId: String) =
        fetchBaseLD(update) {
            getApi().updateCountry(country, countryId, city, cityId, province, provinceId)
        }
    // 上传头像
    fun upload(file: File) {
        // The file is always labelled image/jpeg, whatever its real format.
        val body = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val part =
            MultipartBody.Part.createFormData("file", file.name, body)
        // A second text/plain part holding the literal "avatar" is sent alongside the multipart
        // part named "file".
        val b1 = "avatar".toRequestBody("text/plain".toMediaTypeOrNull())
        fetchObjWithLD(upload) { getApi().upload(part, b1) }
    }

    /**
     * Both this and getFans write into subscribers, so whichever response arrives last replaces
     * the list; both pass 0 as the second API argument.
     */
    fun getSubscribers(account: String?) = fetchArrayLD(subscribers) { getApi().subscribers(account, 0) }

    fun getFans(account: String?) = fetchArrayLD(subscribers) { getApi().fans(account, 0) }
    fun follow(account: String) =
        fetchBase({ getApi().follow(account) }) {
            MyToast.show(MyApplication.context.getString(R.string.follow_success))
        }

    fun noFollow(account: String) =
        fetchBase({ getApi().noFollow(account) }) {
            MyToast.show(MyApplication.context.getString(R.string.follow_success))
        }

    fun loadEditState() = fetchObj({ getApi().editState() }) { editState = it }

    /**
     * Makes two requests in a row: only when the IM info has a non-null accid does it verify
     * "text" chat permission for that id.
     */
    fun getUserIM(account: String) = fetchObj({ getApi().getUserIMInfo(account) }) { user ->
        user?.accid?.let {
            // showBar = false keeps this second request silent. The inner it shadows the accid
            // once the response arrives.
            fetchBase({ getApi().verifyChatPermission(it,"text") }, showBar = false) {
                // Stores the raw response code, not a boolean, so observers decide what each code
                // means.
                it?.let { chatSet.value = it.code }
            }
        }
    }
    fun getAreaInfoFromIp() = fetchObj({ getApi().getAreaFromIp() }) { it?.let { areaInfo.value = it } }  // 根据IP获取地址信息
    fun getManagerList() = fetchArrayLD(manageList) { getApi().getLiveManagers() }
    fun setManager(account: String, isManager: Boolean) =
        fetchCodeObj({ getApi().liveManager(account, isManager, null) }) {
            // A null response and a non-zero code both count as failure: the result is false and
            // the server message, if any, is toasted. Only code 0 gives true.
            if(it == null || it.code != 0) {
                setManagerResult.value = false
                MyToast.show(it?.message)
            } else setManagerResult.value = true
        }
    fun searchUser(key: String) = fetchArrayLD(userList) { getApi().searchUser(key) }
    fun getLiveRemindList(index: Int) {
        // One response fills two fields: the anchor list and the batch reminder switch value.
        fetchObj({ getApi().getAnchorList(index) }) { it?.let {
            liveRemindList.value = it.userFollowList
            allSwitchStatus.value = it.batchReminder
        } }
    }
    fun getUserMessageSetting() { fetchObj({ getApi().getUserMessageInfo("msgLimit")}) { it?.let { settingInfo.value = it } } }
    /**
     * The callback may be null and receives the base response unchanged, so success handling is
     * left to the caller.
     */
    fun setLiveRemind(account: String?, liveRemind: Int, callback: ((BaseRs?) -> Unit)?) =
        fetchBase({ getApi().setLiveRemind(account, liveRemind) }) { callback?.invoke(it) }
}
