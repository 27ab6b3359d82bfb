/*
 * Listens for Tencent push SDK callbacks and writes each result to the log, with one exception.
 * When a shown notification carries custom JSON whose imCode is 1023, it forces a logout. It shows
 * the notification text as a toast, blanks the stored tokens and IM credentials, logs out of IM
 * and resets the shared login flags. It then opens MultipleLoginActivity. No other callback
 * changes any state.
 */
package tv.amm.app.broadcast

import android.content.Context
import android.content.Intent
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage
import org.json.JSONObject
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.config.Constants
import tv.amm.app.im.IMTool
import tv.amm.app.tag.GlobalVar
import tv.amm.app.util.MyLog
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

/**
 * Tpush 广播接收器
 */
class MessageReceiver : XGPushBaseReceiver() {
    /**
     * The log tag shared by every callback below.
     */
    val TAG: String = "MessageReceiver"
    override fun onDeleteAccountResult(context: Context?, errorCode: Int, info: String?) {
        MyLog.e(TAG, "onDeleteAccountResult: $info")
    }

    override fun onSetAttributeResult(context: Context?, errorCode: Int, info: String?) {
        MyLog.e(TAG, "onSetAttributeResult: $info")
    }

    override fun onQueryTagsResult(context: Context?, errorCode: Int, info: String?, operateName: String?) {
        MyLog.e(TAG, "onQueryTagsResult: $info")
    }

    override fun onDeleteAttributeResult(context: Context?, errorCode: Int, info: String?) {
        MyLog.e(TAG, "onDeleteAttributeResult: $info")
    }

    override fun onSetTagResult(context: Context?, errorCode: Int, info: String?) {
        MyLog.e(TAG, "onSetTagResult: $info")
    }

    override fun onUnregisterResult(context: Context?, code: Int) {
        MyLog.e(TAG, "onUnregisterResult: $code")
    }

    override fun onDeleteTagResult(context: Context?, errorCode: Int, info: String?) {
        MyLog.e(TAG, "onDeleteTagResult: $info")
    }

    override fun onRegisterResult(context: Context?, code: Int, result: XGPushRegisterResult?) {
        // Kotlin's toString on a nullable receiver yields "null" instead of throwing, so a missing
        // result still logs.
        MyLog.e(TAG, "onRegisterResult: ${result.toString()}" )
    }

    override fun onTextMessage(context: Context?, result: XGPushTextMessage?) {
        // Both this line and the next use the same "content:" label, so the plain text and the
        // custom JSON can only be told apart by their order.
        MyLog.e(TAG, "content: ${result?.content}" )
        MyLog.e(TAG, "content: ${result?.customContent}" )
    }

    override fun onNotificationClickedResult(
        context: Context?,
        result: XGPushClickedResult?
    ) {
        MyLog.e(TAG, "onNotificationClickedResult: ${result.toString()}" )
    }

    override fun onSetAccountResult(context: Context?, errorCode: Int, info: String?) {
        MyLog.e(TAG, "onSetAccountResult: $info" )
    }

    override fun onNotificationShowedResult(context: Context?, result: XGPushShowedResult?) {
        MyLog.e(TAG, "onNotificationShowedResult: ${result.toString()}" )
        // This early return is what keeps the non-null assertion on the next line from throwing.
        if(result?.customContent.isNullOrBlank())// 检查customContent是否为null或空字符串
            return
        val json=JSONObject(result!!.customContent)
        // The has() check keeps getInt from throwing on payloads without the key, so any other
        // JSON payload passes through without effect.
        if(json.has("imCode") && json.getInt("imCode") ==1023){
            MyToast.show(result.content.toString())
            // The stored values are overwritten with empty strings rather than removed.
            Sp.putString(Constants.SP.ACCESS_TOKEN, "")
            Sp.putString(Constants.SP.REFRESH_TOKEN, "")
            Sp.putString(Constants.SP.ACCOUNT, "")
            Sp.putString(Constants.SP.TIM_ACCOUNT, "")
            Sp.putString(Constants.SP.TIM_USERSIG, "")
            IMTool.logout()
            // Setting the LiveData value directly requires this callback to run on the main
            // thread.
            GlobalVar.imLoginStatus.value = 0
            Constants.isJump=false
            // If context is null, the credentials are already cleared but no screen is opened.
            context?.apply {
                val intent=Intent(this,MultipleLoginActivity::class.java)
                // 接收器的上下文不是Activity，需要新任务栈
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }

}
