/*
 * Hosts FanFollowFragment for a given account and list type, taking them from intent extras or,
 * when no account extra is present, from a deep link. It opens the login screen first if no token
 * is stored but still builds the page. The title depends on whether a nickname extra names another
 * user.
 */
package tv.amm.app.ui.me

import android.content.Intent
import android.text.TextUtils

import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.NULL
import tv.amm.app.util.Sp

/**
 * 粉丝，关注用户集合
 */
class FanFollowActivity : BaseActivity<NULL>() {

    private var enter_type = 0
    private var account:String?=null

    override fun getLayout(): Int  = R.layout.activity_fan_follow

    override fun liveData() {

    }

    override fun initView() {

        // The login screen is started on top; this activity continues initializing rather than
        // finishing.
        if (Sp.token.isBlank()) {
            startActivity(Intent(this, MultipleLoginActivity::class.java))
            MultipleLoginActivity.openActivity = true
        }
        //数据源跳转
        val intent = intent
        // Type 0 is the default; the title logic treats 0 as fans and any other value as follows.
        enter_type = intent.getIntExtra("type", 0)
        account = intent.getStringExtra("account")
        if (account.isNullOrEmpty()){
            val data = intent.data
            if (data != null) {
                // A deep link always targets the stored account of the current user.
                account = Sp.account
                if (!TextUtils.isEmpty(data.getQueryParameter("type"))) {
                    val type = data.getQueryParameter("type")
                    // A type parameter that is not a number keeps the current type.
                    enter_type = type?.toIntOrNull() ?: enter_type
                }
            }
        }
        val nickName=intent.getStringExtra("nickName")
        if (nickName!=null){
            // With a nickname, type 0 gives the other user's fans title, anything else their
            // follow title.
            findViewById<TitleView>(R.id.tb).setTitle(getString(if (enter_type==0) R.string.other_fans else R.string.other_follow,nickName))
        }else{
            // Without a nickname, type 0 keeps the title from the layout.
            if (enter_type==1) findViewById<TitleView>(R.id.tb).setTitle(getString(R.string.my_follow))
        }


        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Requires that account was set by the extra or the link branch above.
        fragmentTransaction.replace(R.id.root, FanFollowFragment.newInstance(account!!, enter_type)).commit()
    }

    override fun onDestroy() {
        checkMainActivity()
        super.onDestroy()
    }
}
