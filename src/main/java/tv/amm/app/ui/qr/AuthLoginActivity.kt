/*
 * Confirms a login by sending the stored token and the launching intent's "accId" to the web auth
 * call, then closes on a result or on cancel; the requesting flag is set by the click handler and
 * cleared in the fetch callback.
 */
package tv.amm.app.ui.qr

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.NULL
import tv.amm.app.network.api
import tv.amm.app.network.cutoutView
import tv.amm.app.network.fetchBase
import tv.amm.app.network.fullLayout
import tv.amm.app.util.Sp
import tv.amm.app.util.fastClick

class AuthLoginActivity : BaseActivity<NULL>() {
    override fun initView() {
        fullLayout(this)
        val tb = findViewById<TitleView>(R.id.tb)
        cutoutView(tb)
        val mAuth = findViewById<QMUIRoundButton>(R.id.auth)
        mAuth.fastClick {
            if (!requesting) {
                requesting = true
                // Finishes only when the callback gets a non-null value; requesting is cleared
                // either way, so the button works again.
                fetchBase({
                    // A missing "accId" extra throws here.
                    api.webAuthLogin(Sp.token, intent.getStringExtra("accId")!!)
                }, callback = {
                    if (it != null)
                        finish()
                    requesting = false
                })
            }
        }
        val mCancel = findViewById<QMUIRoundButton>(R.id.cancel)
        mCancel.fastClick {
            finish()
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_auth_login
    }

    override fun liveData() {

    }

    // Set while an auth request is in flight so repeated taps don't send another one
    var requesting = false
}
