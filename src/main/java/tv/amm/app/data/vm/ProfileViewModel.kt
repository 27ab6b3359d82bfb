/*
 * Backs a profile screen by turning user-profile, follow and block, live-list and program-schedule
 * requests into LiveData values or toasts. Each method starts one request through the network
 * fetch helpers. Most write their outcome into one of the MutableLiveData fields below for the UI
 * to observe. The two IM lookups instead hand the result to a caller-supplied callback. For
 * ServerMsg replies, code 0 is treated as success, and the server's message is usually shown as a
 * toast whatever the code.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.LiveTicket
import tv.amm.app.data.entity.LiveUser
import tv.amm.app.data.entity.ProgramBean
import tv.amm.app.data.entity.ServerMsg
import tv.amm.app.data.entity.User
import tv.amm.app.data.entity.Video
import tv.amm.app.network.api
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchObj
import tv.amm.app.network.fetchObjRetCode
import tv.amm.app.network.fetchObjWithLD
import tv.amm.app.util.MyToast

class ProfileViewModel(scope: CoroutineScope) : MyViewModel(scope) {
    val info = MutableLiveData<User>()
    val arts = MutableLiveData<ArrayList<Video>>()

    /**
     * Holds 0 when a block or unblock response is null, 1 after a non-null block response, and 2
     * after a non-null unblock response.
     */
    val blockState = MutableLiveData<Int>()
    /**
     * Both operatorReservation (true to reserve, false to cancel) and setLiveProgramPayTicket
     * (true) write this field, so an observer cannot tell which call produced a value.
     */
    var isSubscribe = MutableLiveData<Boolean>() //是否认购成功
    var isRecharge = MutableLiveData<Boolean>() //是否认购代币不足

    var liveTicket = MutableLiveData<LiveTicket>()
    var LiveProgramList = MutableLiveData<ArrayList<ProgramBean>>()
    val isDelete = MutableLiveData<Boolean>()
    val isHide = MutableLiveData<Boolean>()
    val liveUser = MutableLiveData<LiveUser>()
    val isBroadcast = MutableLiveData<Boolean>()
    val isEdit = MutableLiveData<Boolean>()
    //门票观看直播节目结果
    val isPlayLieveTicket = MutableLiveData<Boolean>()

    //置顶 操作结果
    val toTopResult = MutableLiveData<Boolean>()

    fun getProfile(account: String) {
        fetchObjWithLD(info) {
            api.getUserInfo(account)
        }
    }

    fun follow(account: String) {
        fetchBase({ api.follow(account) }, success = {
            MyToast.show(MyApplication.context.getString(R.string.follow_success))
        })
    }

    fun noFollow(account: String) {
        fetchBase({ api.noFollow(account) }, success = {})
    }

    /**
     * The success callback checks the response for null, so a null result still posts 0 instead of
     * leaving blockState unchanged.
     */
    fun block(account: String) {
        fetchBase({ api.block(account) }, success = {
            blockState.value = if (it == null) 0 else 1
        })

    }

    fun unblock(account: String) {
        fetchBase({ api.unblock(account) }, success = {
            blockState.value = if (it == null) 0 else 2
        })
    }

    /**
     * Pages are fixed at 20 items, and index picks the page. getAnchorProgramList uses the same
     * size.
     */
    fun getArts(account: String, index: Int) {
        fetchArrayLD(arts) {
            api.userLiveList(account, index, 20)
        }
    }

    fun delete(liveId: String) {
        fetchBase { api.deleteMyLive(liveId) }
    }

    fun hide(liveId: String, isHide: Boolean) {
        if (isHide) {
            fetchBase { api.hideMyLive(liveId, true) }
        } else {
            fetchBase { api.hideMyLive(liveId, false) }
        }
    }

    /**
     * The observer runs only when both the response and its account are non-null. Otherwise
     * nothing is called, and the caller gets no signal.
     */
    fun getIMUser(imAccount: String, observer: (String) -> Unit) {
        fetchObj(block = { api.getIMUserInfo(imAccount) }, callback = { response ->
            response?.let { user ->
                user.account?.let { account ->
                    observer.invoke(account)
                }
            }
        })
    }

    /**
     * This is the reverse lookup of getIMUser: it passes back accid instead of account, with the
     * same silent skip on null.
     */
    fun getUserIM(account: String,observer: (String) -> Unit){
        fetchObj(block = { api.getUserIMInfo(account) }, callback = { response ->
            response?.let { user ->
                user.accid?.let { imAccount ->
                    observer.invoke(imAccount)
                }
            }
        })
    }

    /**
     * 预约/取消预约 直播节目
     * 0为预约 1为取消预约
     */
    fun operatorReservation(isReservation: Int, id: String) {
        // Only 0 maps to true (reserve). Any other value, for example 1 or 5, maps to false and
        // cancels.
        val reserVation = when (isReservation) {
            0 -> {
                true
            }
            else -> {
                false
            }
        }
        // The toast is shown for every non-null reply, but isSubscribe changes only on code 0.
        fetchBase(request = { api.operatorReservation(reserVation, id) }, needToast = true, success = {
            it?.let { message ->
                MyToast.show(message.message)
                if (message.code == 0) {
                    isSubscribe.value = reserVation
                }
            }
        })
    }

    /**
     * 获取主播的节目列表
     */
    fun getAnchorProgramList(account: String, index: Int) {
        fetchArrayLD(LiveProgramList) {
            api.getAnchorProgramList(account, index, 20)
        }
    }

    /**
     * 删除节目表
     */
    fun deleteProgram(id: Int) {
        fetchBase(request = { api.deleteProgram(id) }, needToast = true, success = {
            it?.let { message ->
                MyToast.show(message.message)
                if (message.code == 0) {
                    isDelete.value = true
                }
            }
        })
    }


    fun hideProgram(id: Int, hideState: Int) {
        // The mapping is inverted from the parameter: hideState 0 sends ishide = true, and 1 sends
        // false.
        val ishide = when (hideState) {
            0 -> {
                true
            }
            else -> {
                false
            }
        }

        fetchBase(request = { api.hideProgram(id, ishide) }, needToast = true, success = {
            it?.let { message ->
                MyToast.show(message.message)
                if (message.code == 0) {
                    // Because isHide receives ishide itself, an unhide that succeeds posts false,
                    // not true.
                    isHide.value = ishide
                }
            }
        })
    }

    fun getIsEdit(id: Int){
        fetchBase(request = { api.getIsEdit(id) }, needToast = true, success = {
            it?.let { message ->
                MyToast.show(message.message)
                if (message.code == 0) {
                    isEdit.value = true
                }
            }
        })
    }

    fun programDebutLive(id: Int){
        fetchBase(request = { api.programDebutLive(id) }, needToast = true, success = {
            it?.let { message ->
                MyToast.show(message.message)
                if (message.code == 0) {
                    isBroadcast.value = true
                }
            }
        })
    }

    fun setLiveProgramPayTicket(id: Int){
        // A code of 0 posts isSubscribe = true and 2202 posts isRecharge = true. Any other code
        // toasts the raw text and posts nothing.
        fetchObjRetCode<ServerMsg>(block = { api.setLiveProgramPayTicket(id) }) { code, raw, data ->
            when (code) {
                0 -> {
                    isSubscribe.value = true
                }
                2202 -> {
                    isRecharge.value = true
                }

                else -> {
                    MyToast.show(raw)
                }
            }
        }
    }

    fun getLiveUser(account: String){
        fetchObj(block = { api.getLiveUser(account) }, callback = { response ->
            response?.let { user ->
                liveUser.value = user
            }
        })
    }

    fun getVerifyLiveTicket(liveId:String){
        fetchObj(block = { api.getVerifyLiveTicket(liveId) }, callback = { response ->
            response?.let { ticket ->
                liveTicket.value = ticket
            }
        })
    }

    fun playLieveTicket(liveId:String){
        // liveId must be numeric, because toInt throws NumberFormatException for something like
        // "abc" before any request is made.
        fetchObjRetCode<ServerMsg>(block = { api.setLivePayTicket(liveId.toInt()) }) { code, raw, data ->
            when (code) {
                0 -> {
                    isPlayLieveTicket.value = true
                }
                2202 -> {
                    // Code 2202 posts false, so observers see a result here. For other codes, only
                    // a toast is shown.
                    isPlayLieveTicket.value = false
                }

                else -> {
                    MyToast.show(raw)
                }
            }
        }
    }

    fun liveListToTop(liveId: Long, top: Boolean) {
        // toTopResult only ever receives true. A null reply or a non-zero code toasts the message
        // instead, and that message may itself be null.
        fetchBase({ api.liveToTop(liveId, top) }, success = { rs ->
            if (rs != null && rs.code == 0) {
                toTopResult.value = true
            } else {
                MyToast.show(rs?.message)
            }
        })
    }
}
