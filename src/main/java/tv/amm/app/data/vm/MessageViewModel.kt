package tv.amm.app.data.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.CustomMessage
import tv.amm.app.data.entity.MsgDetailBean
import tv.amm.app.data.entity.MsgReadStateBean
import tv.amm.app.network.api
import tv.amm.app.network.fetchArray
import tv.amm.app.network.fetchBase
import tv.amm.app.tag.GlobalVar

class MessageViewModel(scope: CoroutineScope) : MyViewModel(scope) {
    val msgDetail = MutableLiveData<ArrayList<MsgDetailBean>>()
    val msgFollow = MutableLiveData<ArrayList<MsgDetailBean>>()
    val msgReadState = MutableLiveData<ArrayList<MsgReadStateBean>>()
    val readOrDeleteResult = MutableLiveData<Any>()
    val readOrDeleteALLResult = MutableLiveData<Any>()

    var unreadCount = 0

    fun parseMessage(byteArray: ByteArray?): CustomMessage? {
        // A null payload returns null without parsing.
        byteArray ?: return null
        var customMsg: CustomMessage? = null
        try {
            // Decodes the bytes as UTF-8 JSON; any failure while decoding or parsing yields null,
            // so callers cannot tell a bad payload from an absent one.
            customMsg = byteArray.run {
                val data = String(this, Charsets.UTF_8)
                Gson().fromJson(data, CustomMessage::class.java)
            }

        } catch (e: Exception) {
            // Malformed payload: treat as no message
        }
        return customMsg
    }

    fun updateUnreadCount(count: Int) {
        // Keeps this count and the shared GlobalVar value equal on every call.
        this.unreadCount = count
        GlobalVar.unreadCount.value = this.unreadCount
    }

    //消息交互-获取消息列表
    fun getMessageDetailList(msgInteractType: String, msgModuleName: String, index: Int) {
        fetchArray({
            api.getMsgDetailList(msgInteractType, msgModuleName, index)
        }, {
            // A null result is still posted, so observers must handle a null list.
            if (it == null) msgDetail.value = null
            else msgDetail.value = it
        })
    }

    //关注列表
    fun getMessageFollowList(msgInteractType: String, msgModuleName: String, index: Int) {
        fetchArray({
            api.getMsgFollowList(msgInteractType, msgModuleName, index)
        }, {
            if (it == null) msgFollow.value = null
            else msgFollow.value = it
        })
    }

    //通知未读数目
    fun getMsgReadState_2() {
        fetchArray({
            api.getMsgReadState()
        }, {
            // Posted as received, including null.
            msgReadState.value = it
        })
    }

    /**
     * 已读或删除
     */
    fun readMsg(id: String, op: Int) {
        fetchBase({
            api.readOrDeleteMsg(id, op)
        }) {
            readOrDeleteResult.value = it
        }
    }

    /**
     * Results go to a separate LiveData from readMsg, so bulk and single-message results never
     * overwrite each other.
     */
    fun readOrDeleteAll(opType: Int, sendRoleType: Int) {
        fetchBase({
            api.clearOrDeleteMsg(opType, sendRoleType)
        }) {
            readOrDeleteALLResult.value = it
        }
    }
}
