/*
 * Shows the phone number or email that the account is bound to, in masked form, and lets the user
 * start changing that binding. The screen reads a binding type (0 or 1) and a BindInfo from its
 * Intent, then fills the icon, button text and account label to match. Tapping the button requests
 * a code through api.sendSMSCode in a coroutine. When a non-null response comes back, it opens
 * VerifyActivity with the same type and info and closes itself.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.BaseRs
import tv.amm.app.data.entity.BindInfo
import tv.amm.app.data.vm.NULL
import tv.amm.app.network.api
import tv.amm.app.ui.me.VerifyActivity
import tv.amm.app.util.StringUtil

class BindInfoActivity : BaseActivity<NULL>() {
    override fun getLayout() = R.layout.activity_bind_info
    private var job: Job? = null
    var deferred: Deferred<BaseRs?>? = null
    override fun liveData() {

    }

    override fun initView() {
        // type 0 is a phone binding, 1 an email binding
        val type = intent.getIntExtra("type", 0)
        // The caller must put a BindInfo under "info"; the non-null cast throws if that extra is
        // missing.
        val info = intent.getSerializableExtra("info") as BindInfo
        // A type other than 0 or 1 leaves the views as the layout defines them, but the click
        // handler still treats it like 1 and sends to the email.
        when (type) {
            0 -> {
                findViewById<ImageView>(R.id.bind_info_plat).setImageResource(R.drawable.icon_user_phone)
                findViewById<Button>(R.id.go).text = getString(R.string.update_bind, getString(R.string.phone))
                val sStr = StringUtil.securityPhone(info.mobile!!)
                findViewById<TextView>(R.id.bind_info_account).text = getString(R.string.current_bind, getString(R.string.phone), sStr)
            }
            1 -> {
                findViewById<ImageView>(R.id.bind_info_plat).setImageResource(R.drawable.icon_user_email)
                findViewById<Button>(R.id.go).text =
                    getString(R.string.update_bind, getString(R.string.email))
                val sStr = StringUtil.securityEmail(info.email!!)
                findViewById<TextView>(R.id.bind_info_account).text = getString(R.string.current_bind, getString(R.string.email), sStr)
            }
        }


        findViewById<Button>(R.id.go).setOnClickListener {
            findViewById<Button>(R.id.go).isEnabled = false
            // Any earlier request that is still pending is cancelled before a new one starts.
            job?.cancel()
            job = launch {
                deferred = when (type) {
                    0 -> {
                        async { api.sendSMSCode(info.mobile!!, 5, info.areaCode) }
                    }
                    else -> {
                        async { api.sendSMSCode(info.email!!, 5, null) }
                    }
                }
                val res = deferred?.await()
                findViewById<Button>(R.id.go).isEnabled = true
                // A null result counts as failure, so the user stays on this screen with the
                // button enabled and can retry.
                if (res != null) {
                    val intent = Intent(this@BindInfoActivity, VerifyActivity::class.java)
                    intent.putExtra("type", type)
                    intent.putExtra("info", info)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

}
