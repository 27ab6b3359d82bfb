/*
 * Holds the state behind a user's live-program screens as LiveData fields that callers observe.
 * Each query method gives a shared fetch helper a target LiveData and a lambda that calls the api.
 * Each action method goes through fetchBase with isShowUnbind = true and shows the server's
 * message as a toast. Only when the response code is 0 does an action method set its matching
 * Boolean field. The methods are independent of one another and share only the fields and the
 * scope handed to the base class.
 */
package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import java.io.File
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.DateTopBean
import tv.amm.app.data.entity.LiveType
import tv.amm.app.data.entity.ProgramBean
import tv.amm.app.data.entity.Topic
import tv.amm.app.data.entity.Upload
import tv.amm.app.network.api
import tv.amm.app.network.fetchArrayLD
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchObjWithLD
import tv.amm.app.util.MyToast

class ProgramViewModel(scope: CoroutineScope) : MyViewModel(scope) {

    /**
     * These two are var, so assigning a new MutableLiveData would leave any existing observers
     * attached to the old instance.
     */
    var dateTopList = MutableLiveData<ArrayList<DateTopBean>>()
    var liveProgramList = MutableLiveData<ArrayList<ProgramBean>>()
    val upload = MutableLiveData<Upload>()
    val liveTypes = MutableLiveData<ArrayList<LiveType>>()
    val liveTags = MutableLiveData<ArrayList<Topic>>()

    /**
     * Both addProgram and editProgram set this flag, so an observer cannot tell from it alone
     * which of the two succeeded.
     */
    val isSuccess = MutableLiveData<Boolean>()
    val isDelete = MutableLiveData<Boolean>()
    val isHide = MutableLiveData<Boolean>()
    val isBroadcast = MutableLiveData<Boolean>()
    val isEdit = MutableLiveData<Boolean>()

    fun getCalendarList(date: String, deviation: Int) {
        fetchArrayLD(dateTopList) { api.getCalendarList(date, deviation) }
    }

    fun getMyLiveProgram(date: String, isRange: Int, index: Int) {
        // The first argument is always 20, whatever the caller asks for; only date, isRange and
        // index vary.
        fetchArrayLD(liveProgramList) { api.getMyLiveProgram(20, date, isRange, index) }
    }

    //上传图片
    fun upload(file: File) {
        // The part is always labelled image/jpeg, whatever the file's real format.
        val body: RequestBody = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val part: MultipartBody.Part =
            MultipartBody.Part.createFormData("file", file.name, body)
        // This plain-text part always carries the fixed value "avatar" alongside the file under
        // the form field "file".
        val bodyRe: RequestBody = "avatar".toRequestBody("text/plain".toMediaTypeOrNull())

        fetchObjWithLD(upload) { api.upload(part, bodyRe) }
    }

    /**
     * 获取直播类型
     */
    fun liveTypes() {
        fetchArrayLD(liveTypes) {
            // The type query is always sent with "program", unlike liveTags, whose module name the
            // caller can change.
            api.liveTypes("program")
        }
    }

    /**
     * 获取直播分类标签/话题
     */
    fun liveTags(moduleName : String="video") {
        fetchArrayLD(liveTags) {
            api.liveTags(moduleName)
        }
    }

    //发布节目
    fun addProgram(
        liveCode: String,
        liveCover: String,
        liveTitle: String,
        reservationStartTime: String,
        topicId:Long
    ) {
        fetchBase({
            api.addProgram(liveCode, liveCover, liveTitle, reservationStartTime,topicId)
        }, isShowUnbind = true) {
            // If the response is null, the toast and the flag are both skipped. If the code is not
            // 0, the message is shown but the flag keeps its previous value.
            it?.apply {
                MyToast.show(message)
                if (code == 0) {
                    // Setting value directly needs this callback to run on the main thread, since
                    // LiveData.setValue fails on other threads.
                    isSuccess.value = true
                }
            }
        }
    }

    //编辑节目
    fun editProgram(
        id: Int,
        liveCode: String,
        liveCover: String,
        liveTitle: String,
        reservationStartTime: String,
        topicId:Long,
        ticketPrice :Int
    ) {
        fetchBase({
            api.editProgram(
                id,
                liveCode,
                liveCover,
                liveTitle,
                reservationStartTime,
                topicId,
                ticketPrice
            )
        }, isShowUnbind = true) {
            it?.apply {
                MyToast.show(message)
                if (code == 0) {
                    isSuccess.value = true
                }
            }
        }
    }

    //删除节目
    fun deleteProgram(
        id: Int
    ) {
        fetchBase({
            api.deleteProgram(id)
        }, isShowUnbind = true) {
            it?.apply {
                MyToast.show(message)
                if (code == 0) {
                    isDelete.value = true
                }
            }
        }
    }

    //隐藏/取消隐藏节目
    fun hideProgram(
        id: Int,
        hide:Int
    ) {
        // The sent flag inverts the caller's number: hide = 0 sends true, and any other value,
        // such as 1, sends false.
        val ishide = hide == 0
        fetchBase({
            api.hideProgram(id, ishide)
        }, isShowUnbind = true) {
            it?.apply {
                MyToast.show(message)
                if (code == 0) {
                    // The field receives the same Boolean that was sent, so after a hide of 0
                    // succeeds, observers see true.
                    isHide.value = ishide
                }
            }
        }
    }


    //是否可编辑节目
    fun getIsEdit(
        id: Int
    ) {
        fetchBase({
            api.getIsEdit(id)
        }, isShowUnbind = true) {
            it?.apply {
                MyToast.show(message)
                if (code == 0) {
                    // The flag is only ever set to true here; a refusal leaves it unchanged rather
                    // than setting false.
                    isEdit.value = true
                }
            }
        }
    }

    //开播节目
    fun programDebutLive(
        id : Int
    ){
        fetchBase({
            api.programDebutLive(id)
        }, isShowUnbind = true) {
            it?.apply {
                MyToast.show(message)
                if (code == 0) {
                    isBroadcast.value = true
                }
            }
        }
    }

}
