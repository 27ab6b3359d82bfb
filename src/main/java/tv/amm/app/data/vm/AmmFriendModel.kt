/*
 * Shares content with friends through the server API and the Tencent IM SDK. The friend list and
 * the share result go into LiveData for observers. prepareMsg checks chat permission first, then
 * builds a custom message with buildMsg and passes it to sendMsg along with offline push info.
 * Send failures appear only as a toast.
 */
package tv.amm.app.data.vm

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo
import com.tencent.imsdk.v2.V2TIMSendCallback
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.R
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.entity.CustomMessage
import tv.amm.app.data.entity.FriendList
import tv.amm.app.data.entity.ShareBean
import tv.amm.app.network.api
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchObj
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

class AmmFriendModel(scope: CoroutineScope) : MyViewModel(scope) {

    /**
     * Set only to true in this class and never reset, so observers keep seeing true after the
     * first non-null share response.
     */
    val isShare=MutableLiveData<Boolean>()


    val friend = MutableLiveData<FriendList>()
    /**
     * userIds goes to the API as one string, unchanged.
     */
    fun shareData(shareBean: ShareBean, userIds: String){
        fetchObj({
            api.evaluateLiveShare(shareBean.type,shareBean.objectId,userIds)
        }){
            if (it!=null){
                isShare.value=true
            }
        }

    }
    fun getFriendList(){
       fetchObj({
            api.getFriendList()
        }){
           if (it!=null) friend.value=it
       }
    }

    /**
     * Sending happens only when the permission check returns code 0. A null response makes
     * it?.code null, which is not 0, so nothing is sent.
     */
    fun prepareMsg(context:Context,msg:String?=null,shareBean: ShareBean,nickName:String,objUserId:String){
        fetchBase({
            api.verifyChatPermission(objUserId,"text")
        },isShowError = false){
            if (it?.code != 0) return@fetchBase
            // msg is also the push description, so a null msg leaves that description null.
            val message=buildMsg(2,msg,shareBean)

            val pushInfo = V2TIMOfflinePushInfo()
            pushInfo.title = Sp.nickname
            pushInfo.desc=msg
            // Deep link opened when the offline push is tapped
            pushInfo.ext="amm://app/message?objUserId=${Sp.timAccount}&nick=${Uri.encode(nickName)}".toByteArray()
            sendMsg(context,message,pushInfo,objUserId)
        }
    }


}

/**
 * The CustomMessage is turned into JSON with Gson, encoded to UTF-8 bytes and wrapped as a custom
 * IM message, so the receiver must parse the same JSON shape.
 */
private fun buildMsg(
    type: Int,
    msg: String?=null,
    shareBean: ShareBean,
): V2TIMMessage {
    val message=CustomMessage(type,msg,shareBean= shareBean)
    val gson=Gson()
    val json=gson.toJson(message)
    val timMessage=V2TIMManager.getMessageManager().createCustomMessage(json.toByteArray())
    return timMessage
}

private fun sendMsg(context:Context,timMessage: V2TIMMessage,pushInfo: V2TIMOfflinePushInfo,objUserId: String){
    // Passing null as the group ID sends a one-to-one message to objUserId. The false argument
    // lets it reach offline users via pushInfo.
    V2TIMManager.getMessageManager().sendMessage(
        timMessage,
        objUserId,
        null,
        V2TIMMessage.V2TIM_PRIORITY_DEFAULT,
        false,
        pushInfo,
        object : V2TIMSendCallback<V2TIMMessage> {
            override fun onProgress(progress: Int) {}
            override fun onError(code: Int, desc: String) {
                // Codes without a mapping show raw text; for example, code 123 with desc "x" shows
                // "123 & x".
                MyToast.show( when(code){
                    9519-> context.getString(R.string.net_error_tips)
                    80001 -> context.getString(R.string.sensitive_words)
                    20007-> context.getString(R.string.chat_black_tips)
                    else -> "$code & $desc"
                }
                )

            }

            // Success updates no LiveData.
            override fun onSuccess(v2TIMMessage: V2TIMMessage) {

            }
        })
}
