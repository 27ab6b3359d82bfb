/*
 * Backs screens for live programs, reservations, likes and collections by calling `api` endpoints
 * through MyViewModel's fetch helpers and publishing the results into MutableLiveData fields that
 * views observe. List methods send a fixed page size of 20 with a page index from the caller and
 * hand the target LiveData to fetchArrayLD. Action methods read the response code: code 0 updates
 * a Boolean state such as isSubscribe, isLike or isCollect, and server messages are shown through
 * MyToast. isClickLike and isCollClickLike are plain flags that are cleared before a like or
 * collect request and set again from its callback.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.DeReservation
import tv.amm.app.data.entity.GroupCode
import tv.amm.app.data.entity.Home
import tv.amm.app.data.entity.OnlineNumBean
import tv.amm.app.data.entity.ProgramBean
import tv.amm.app.data.entity.StatusNumBean
import tv.amm.app.data.entity.Video
import tv.amm.app.network.api
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchObj
import tv.amm.app.network.fetchObjRetCode
import tv.amm.app.util.MyToast

class HomeAboutModel(scope: CoroutineScope) : MyViewModel(scope) {
    var myProgramList = MutableLiveData<ArrayList<ProgramBean>>()
    var myVoideList = MutableLiveData<ArrayList<Video>>()
    var LiveProgramList = MutableLiveData<ArrayList<ProgramBean>>()
    var groupCodeList = MutableLiveData<ArrayList<GroupCode>>()
    var isSubscribe = MutableLiveData<Boolean>()
    var isRecharge = MutableLiveData<Boolean>()
    var isClose = MutableLiveData<Boolean>()
    var statusNumBean = MutableLiveData<StatusNumBean>()
    var onlineNumBean = MutableLiveData<OnlineNumBean>()
    val data = MutableLiveData<ArrayList<Home>>()
    var isLike = MutableLiveData<Boolean>()
    /**
     * Plain field, not LiveData, so views must read it directly; like and unLike set it back to
     * true only in the same branch that updates isLike.
     */
    var isClickLike = true

    var isCollect = MutableLiveData<Boolean>()
    var isCollClickLike = true


    /**
     * The page size is fixed at 20, so callers advance index to page; sorts and select are passed
     * to the endpoint unchanged.
     */
    fun getRootLiveProgram(index: Int, sorts: String, select: Int) {
        fetchArrayLD(LiveProgramList) {
            api.getRootLiveProgram(20, index, sorts, select)
        }
    }

    fun getTypeMapByGroupCode() {
        fetchArrayLD(groupCodeList) {
            api.getTypeMapByGroupCode()
        }
    }

    fun operatorReservation(isReservation: Int, id: String) {
        // a state of 0 means the program gets reserved, otherwise the reservation is dropped
        val reserVation = isReservation == 0
        // The reserve and cancel paths both end in isSubscribe, so the observer sees true after a
        // reservation and false after a cancellation.
        fetchBase({
            api.operatorReservation(reserVation, id)
        }, isShowToast = true) { rs ->
            if (rs != null) {
                MyToast.show(rs.message)
                if (rs.code == 0) {
                    isSubscribe.value = reserVation
                }
            }
        }
    }

    fun getMyReservationStatusNum() {
        fetchObj({
            api.getMyReservationStatusNum()
        }) { bean ->
            if (bean != null) {
                statusNumBean.value = bean
            }
        }
    }

    fun getMyReservationNum() {
        fetchObj({
            api.getMyReservationNum()
        }) { bean ->
            if (bean != null) {
                onlineNumBean.value = bean
            }
        }

    }

    /**
     * Both reservation lists use the same endpoint arguments, but this one fills myProgramList and
     * the next fills myVoideList.
     */
    fun getMyReservation(index: Int, reservationStatus: Int) {
        fetchArrayLD(myProgramList) {
            api.getMyReservation(20, index, reservationStatus)
        }
    }

    fun getMyReservationList(index: Int, reservationStatus: Int) {
        fetchArrayLD(myVoideList) {
            api.getMyReservationList(20, index, reservationStatus)
        }
    }

    fun getLiveList(
        sorts: String,
        index: Int,
        params: String
    ) {
        fetchArrayLD(data) {
            // The first argument is fixed to "come_soon" and the fourth is always null, so this
            // only pages the upcoming list; note that the page size 20 comes after index here.
            api.getLiveList("come_soon", index, 20, null, params, sorts)
        }
    }

    fun setReservation(moduleName: String, id: Long) {
        fetchBase({
            api.setOpReservation(moduleName, id)
        }, isShowToast = true) { rs ->
            if (rs != null) {
                MyToast.show(rs.message)
                if (rs.code == 0) {
                    // Unlike operatorReservation, this always marks the item as subscribed on code
                    // 0, whatever its earlier state.
                    isSubscribe.value = true
                }
            }
        }
    }

    fun setDeReservation(list: MutableList<DeReservation>) {
        fetchBase({
            api.setDeReservation(list)
        }, isShowToast = true) { rs ->
            if (rs != null) {
                MyToast.show(rs.message)
                if (rs.code == 0) {
                    // One success for the whole list sets the single isSubscribe flag to false; no
                    // per-item result is read.
                    isSubscribe.value = false
                }
            }
        }
    }


    fun like(objectId: String, moduleName: String) {
        isClickLike = false
        fetchBase({
            api.like(objectId, moduleName)
        }) { rs ->
            if (rs != null && rs.code == 0) {
                isLike.value = true
                isClickLike = true
            }
        }
    }


    fun unLike(objectId: String, moduleName: String) {
        isClickLike = false
        fetchBase({
            api.unLike(objectId, moduleName)
        }) { rs ->
            if (rs != null && rs.code == 0) {
                isLike.value = false
                isClickLike = true
            }
        }
    }


    fun collect(moduleName: String, objectId: String) {
        // Cleared before the request and set back to true by the result callback, which sets
        // isCollect only when the server answers with code 0.
        isCollClickLike = false
        fetchBase({
            api.collect(moduleName, objectId)
        }) { rs ->
            if (rs != null && rs.code == 0) {
                isCollect.value = true
                MyToast.show(MyApplication.context.getString(R.string.collect_success))
            }
            isCollClickLike = true
        }
    }

    fun noCollect(moduleName: String, objectId: String) {
        // Works like collect, with the opposite effect: code 0 sets isCollect to false.
        isCollClickLike = false
        fetchBase({
            api.noCollect(moduleName, objectId)
        }) { rs ->
            if (rs != null && rs.code == 0) {
                isCollect.value = false
                MyToast.show(MyApplication.context.getString(R.string.cancel_collect_success))
            }
            isCollClickLike = true
        }
    }


    fun setLiveProgramPayTicket(id: Int) {
        fetchObjRetCode({
            api.setLiveProgramPayTicket(id)
        }) { code, message, _ ->
            when (code) {
                0 -> {
                    isSubscribe.value = true
                }

                // 2202 asks the user to recharge
                2202 -> {
                    isRecharge.value = true
                }

                else -> {
                    MyToast.show(message)
                }
            }
        }
    }


    fun evaluateShare(moduleName: String?, objectId: Long?) {
        // No result callback is given, so the outcome is never written to any LiveData.
        fetchBase({
            api.evaluateShare(moduleName, objectId)
        })
    }
}
