/*
 * Runs the live room's co-host (connect) requests and publishes each result to its own LiveData
 * field for observers. Each method starts a request through a shared fetch helper and passes it
 * the scope given to the constructor. The list requests fill applyList, contributions and
 * connectList. The reject, accept, invite and disconnect actions post a value only when the code
 * is 0; on other codes, accept, invite and disconnect show the server message in a toast.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.BaseRs
import tv.amm.app.data.entity.ApplyConnectBean
import tv.amm.app.data.entity.RoomInfo
import tv.amm.app.data.entity.User
import tv.amm.app.network.api
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchObjRetCode
import tv.amm.app.util.MyToast

class LianMaiModel(scope: CoroutineScope) : MyViewModel(scope) {
    val applyList = MutableLiveData<ArrayList<ApplyConnectBean>>()
    val contributions = MutableLiveData<ArrayList<User>>()
    val connectList = MutableLiveData<ArrayList<ApplyConnectBean>>()
    val reject = MutableLiveData<RoomInfo>()
    val applyRoomInfo = MutableLiveData<RoomInfo>()
    val anchorDisconnect = MutableLiveData<RoomInfo>()
    val anchor = MutableLiveData<Boolean>()

    fun getapplyList(index: Int, liveId: Long, account: String) {
        fetchArrayLD(applyList) {
            // A fixed 20 is passed along with index for every request.
            api.getapplyList(index, 20, liveId, account)
        }
    }

    fun getAudiences(liveId: Long, addTime: Long, account: String) {
        fetchArrayLD(contributions) {
            api.audienceListFix(liveId, addTime, account)
        }
    }

    fun getConnectList(liveId: Long) {
        fetchArrayLD(connectList) {
            api.getConnectList(liveId)
        }
    }

    fun getRejectApply(account: String, liveId:Long) {
        fetchObjRetCode( {
            api.getRejectApply(account, liveId)
        }) { code, message, info ->
            if (code == 0) {
                // A non-zero code is dropped here with no toast, unlike the other actions.
                reject.value = info
            }
        }
    }

    fun getAcceptApply(account: String, liveId:Long) {
        fetchObjRetCode( {
            api.getAcceptApply(account, liveId)
        }) { code, message, info ->
            if (code == 0) {
                applyRoomInfo.value = info
            } else {
                MyToast.show(message)
            }
        }
    }

    fun setAnchorInvite(account: String, liveId: Long) {
        fetchBase( {
            api.setAnchorInvite(account, liveId)
        }) { rs: BaseRs? ->
            if (rs != null) {
                if (rs.code == 0) {
                    // anchor only ever receives true, so each successful invite posts the same
                    // value again.
                    anchor.value = true
                } else {
                    MyToast.show(rs.message)
                }
            }
        }
    }

    fun setAnchorDisconnect(account: String, liveId: Long) {
        fetchObjRetCode( {
            api.setAnchorDisconnect(account, liveId)
        }) { code, message, info ->
            if (code == 0) {
                anchorDisconnect.value = info
            } else {
                MyToast.show(message)
            }
        }
    }
}
