/*
 * Receives WeChat SDK callbacks after login or share requests and closes itself once a response
 * arrives. onCreate and onNewIntent both hand the incoming intent to the API from WxUtil, which
 * calls back onReq or onResp. A login response with a code publishes that code through
 * GlobalVar.loginCode and saves the open id. Every response type ends with finish.
 */
package tv.amm.app.wxapi

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import kotlinx.android.synthetic.main.activity_w_x_entry.*

import tv.amm.app.R
import tv.amm.app.network.cutoutPadding
import tv.amm.app.tag.GlobalVar
import tv.amm.app.util.MyLog
import tv.amm.app.util.Sp
import tv.amm.app.util.WxUtil

class WXEntryActivity :AppCompatActivity() ,IWXAPIEventHandler{
    private var api: IWXAPI? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_w_x_entry)
        cutoutPadding(constraintLayout)
        api = WxUtil.api(this)
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this newer intent rather than the one the
        // activity was created with.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp){
            MyLog.d(this, "onResp---${if (resp.code.isNullOrEmpty()) "no code" else "code received"}")
            // A missing or empty code stores nothing, but the activity still finishes.
            if (!resp.code.isNullOrEmpty()) {
                GlobalVar.loginCode.value = resp.code
                Sp.putString("wx_open_id",resp.openId)
            }
            finish()
        }else if (resp is SendMessageToWX.Resp){
            when(resp.errCode){
                BaseResp.ErrCode.ERR_OK->{

                }
                else->{

                }
            }
            finish()
        }else{
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
        MyLog.d(this, "onReq---$req")
    }
}
