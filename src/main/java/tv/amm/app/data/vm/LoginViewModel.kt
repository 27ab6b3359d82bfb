/*
 * Runs account requests for login, registration, verification codes, password reset, binding,
 * profile and area-code lookup, and account cancellation, and publishes each result to a LiveData
 * field that the UI observes. Each request goes through the fetchObj, fetchBase or fetchObjRetCode
 * helpers from the network package, and its callback writes the outcome to that field. Some fields
 * are shared by several calls, so the last request to finish decides what observers see. All five
 * login methods pass their result to loginResult, which replaces the stored session before
 * anything is posted.
 */
package tv.amm.app.data.vm

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.dylanc.longan.startActivity
import com.tencent.android.tpush.XGPushConfig
import kotlinx.coroutines.CoroutineScope
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.MyApplication
import tv.amm.app.base.MyViewModel
import tv.amm.app.data.BaseRs
import tv.amm.app.data.entity.CountryCode
import tv.amm.app.data.entity.Login
import tv.amm.app.data.entity.User
import tv.amm.app.im.IMTool
import tv.amm.app.network.api
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fetchObj
import tv.amm.app.network.fetchObjRetCode
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

/**
 * The scope is handed to MyViewModel, and every public method starts an asynchronous request whose
 * callback sets one of the fields below.
 */
class LoginViewModel(scope: CoroutineScope) : MyViewModel(scope) {
    val login = MutableLiveData<Login>()
    val register = MutableLiveData<BaseRs>()
    val find = MutableLiveData<BaseRs>()
    val bind = MutableLiveData<BaseRs>()
    /**
     * Both sendSMSCode and sendUsrCode write here, so an observer cannot tell which of the two
     * produced the latest value.
     */
    val code = MutableLiveData<BaseRs>()
    val cancelAccountResult = MutableLiveData<BaseRs>()
    val returnCancelAccountResult = MutableLiveData<BaseRs>()
    val queryStatus = MutableLiveData<Login>()

    /**
     * Both getUserInfo overloads write here, but the Activity overload writes only when the result
     * code is 0.
     */
    val info = MutableLiveData<User>()
    /**
     * Holds only the areaCode of the country lookup, or null when the lookup returns no object.
     */
    val ISOAreaCode = MutableLiveData<String>()

    fun loginEmail(email: String, pwd: String) {
        fetchObj({
            // The same fixed Authorization value is sent by all four email and phone login calls,
            // while loginPlatform sends none.
            api.loginEmail(email, pwd, "Basic d2VraW5nOndla2luZw==")
        }, {
            loginResult(it)
        })
    }

    fun loginEmailCode(email: String, captcha: String) {
        fetchObj({
            api.loginEmailCode(email, captcha, "Basic d2VraW5nOndla2luZw==")
        }, {
            loginResult(it)
        })
    }

    fun loginPhonePwd(phone: String, pwd: String, areaCode: String) {
        fetchObj({
            api.loginPhone(phone, pwd, areaCode, "Basic d2VraW5nOndla2luZw==")
        }, {
            loginResult(it)
        })
    }

    fun loginPhoneCode(phone: String, code: String, areaCode: String) {
        fetchObj({
            api.loginPhoneCode(phone, code, areaCode, "Basic d2VraW5nOndla2luZw==")
        }, {
            loginResult(it)
        })
    }
    fun loginPlatform(platform: String, code: String) {
      fetchObj({
            // The platform name becomes a path segment, so for platform "x" the request goes to
            // /user/login/x along with code.
            api.loginPlatform("/user/login/$platform", code)
        }, {
            loginResult(it)
        })
    }

    /**
     * The old IM session is logged out before Sp.saveLogin stores the new Login, so
     * loginAndProfile and bindToken run only after the new login is saved. A null result skips
     * these steps but is still posted, so observers of login also see failed attempts.
     */
    private fun loginResult(it: Login?) {
        it?.let {
            IMTool.logout()
            Sp.saveLogin(it)
            IMTool.loginAndProfile()
            bindToken()
        }
        login.value = it
    }

    fun registerPhone(phone: String, pwd: String, captcha: String, areaCode: String, nickname: String, sex: String, birthday: String) {
        fetchBase({
            api.registerPhone(phone, pwd, captcha, areaCode, nickname, sex, birthday)
        }) {
            register.value = it
        }
    }

    fun registerEmail(email: String, pwd: String, captcha: String, nickname: String, sex: String, birthday: String) {
        fetchBase({
            api.registerEmail(email, pwd, captcha, nickname, sex, birthday)
        }) {
            register.value = it
        }
    }

    fun sendSMSCode(phone: String, type: Int,area:String?) {
        fetchBase({
            api.sendSMSCode(phone, type,area)
        }) {
            code.value = it
        }
    }
    fun sendUsrCode(usr: String, type: Int) {
        fetchBase({
            // Sends null as the area argument, where sendSMSCode passes one through.
            api.sendSMSCode(usr, type,null)
        }) {
            code.value = it
        }
    }

    fun updatePwdCode(phone: String, newPwd: String, captcha: String, areaCode: String) {
        fetchBase({
            api.updatePwdCode(phone, newPwd, captcha, areaCode)
        }) {
            find.value = it
        }
    }

    fun bindPhone(phone: String, captcha: String, areaCode: String, token: String?) {
        fetchBase({
            api.bindOrUpdatePhone(areaCode, phone, captcha, Sp.token)
        }) {
            bind.value = it
        }
    }

    fun bindEmail(email: String, captcha: String, token: String?) {
        fetchBase({
            api.bindOrUpdateEmail(email, captcha, Sp.token)
        }) {
            bind.value = it
        }
    }

    /**
     * Account, nickname and avatar are cached in Sp under fixed keys before info is posted, so
     * observers can already read the stored values. A null user leaves the cache unchanged but
     * still posts null.
     */
    fun getUserInfo(account: String? = null, type:Int = 0) {
        fetchObj({
            api.getUserInfo(account)
        }, {
            it?.let { u ->
                Sp.putString("ACCOUNT", u.account)
                Sp.putString("NICKNAME", u.nickname)
                Sp.putString("AVATAR", u.avatar)
            }
            info.value = it
        })
    }

    fun getUserInfo(context: Activity, account: String? = null) {
        fetchObjRetCode({
            api.getUserInfo(account)
        }, {code,msg,user->
            when(code){
                0->{
                    user?.let { u ->
                        Sp.putString("ACCOUNT", u.account)
                        Sp.putString("NICKNAME", u.nickname)
                        Sp.putString("AVATAR", u.avatar)
                    }
                    info.value = user
                }
                1->{
                    startActivity(Intent(context, MultipleLoginActivity::class.java))
                    context.finish()
                }
                else->{
                    MyToast.show(msg)
                }
            }
        })
    }

    /**
     * 注册消息token
     */
    private fun bindToken() {
        // A null or blank push token skips the request entirely, and the empty callback ignores
        // whatever the server returns.
        val token: String? = XGPushConfig.getToken(MyApplication.context)
        if (!token.isNullOrBlank()) {
            fetchBase({
               api.bindToken(token)
            }) {

            }
        }
    }

    fun getAreaCode(){
        fetchObj({
            api.countryCode()
        }, {
            ISOAreaCode.value = it?.areaCode
        })
    }

    fun cancelAccount(applyNum: String,cancelType: Int,captcha: String?,areaCode:String?) {
        fetchBase({
            api.cancelAccount(applyNum, cancelType, captcha,areaCode)
        }) {
            cancelAccountResult.value = it
        }
    }

    fun returnCancelAccount(passWord: String,querySignIn: Int,signIn: String?) {
        fetchBase({
            api.returnCancelAccount(passWord, querySignIn, signIn)
        }) {
            returnCancelAccountResult.value = it
        }
    }
    /**
     * Posts the Login object returned by the status query, or null when there is none.
     */
    fun checkAccount(signIn: String,querySignIn: Int) {
        fetchObj({
            api.queryUserStatus(signIn, querySignIn)
        }, {
            queryStatus.value = it
        })
    }
}
