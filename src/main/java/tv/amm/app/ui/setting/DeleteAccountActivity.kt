/*
 * Account deletion screen. It shows the bound phone number or email from the intent extras,
 * requests a verification code for it, and submits the deletion with the code the user types. A
 * code result of 0 restyles the send button and starts a 60-second countdown that keeps the button
 * disabled. Typing enables the delete button. A successful delete result clears stored
 * credentials, logs out of IM, closes the settings screens and opens the login screen. The timer
 * is cancelled in onDestroy.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.aliyun.svideo.common.utils.DensityUtils
import com.blankj.utilcode.util.ActivityUtils
import com.hjq.shape.view.ShapeTextView
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.config.Constants
import tv.amm.app.data.vm.LoginViewModel
import tv.amm.app.im.IMTool
import tv.amm.app.network.api
import tv.amm.app.network.fetchBase
import tv.amm.app.tag.GlobalVar
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

/**
 * 注销账号界面
 */
class DeleteAccountActivity : BaseActivity<LoginViewModel>() {

    override fun getLayout(): Int = R.layout.activity_delete_account

    /**
     * Set in initView from the "type" extra and passed to cancelAccount.
     */
    private var cancelType = 1 // 1手机号注销 0邮箱注销
    override fun initView() {
        // The "code" extra is forwarded unchanged to both sendSMSCode and cancelAccount.
        val account = intent?.getStringExtra("account")
        val type = intent?.getStringExtra("type")
        val code = intent?.getStringExtra("code")
        // Any type other than "mobile", including a missing extra, is treated as email.
        if (type == "mobile") {
            findViewById<TextView>(R.id.tvBindType).text = getString(R.string.had_bound_mobile)
            cancelType = 1
        } else {
            cancelType = 0
            findViewById<TextView>(R.id.tvBindType).text = getString(R.string.had_bound_email)
        }
        findViewById<TextView>(R.id.tvAccount).text = account

        findViewById<ShapeTextView>(R.id.tvGetCode).setOnClickListener {
            // With a null or blank account no code is requested, and the button does nothing.
            if (!account.isNullOrBlank()) {
                mViewModel.sendSMSCode(account, 5, code)
            }
        }
        val editText: EditText = findViewById(R.id.etVerifyCode)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only input keeps the delete button disabled.
                findViewById<Button>(R.id.btCancellation).isEnabled = s.toString().isNotBlank()
            }
        })
        findViewById<Button>(R.id.btCancellation).setOnClickListener {
            mViewModel.cancelAccount(
                account.toString(),
                cancelType,
                findViewById<EditText>(R.id.etVerifyCode).text.toString(),
                code
            )
        }
    }

    override fun liveData() {
        mViewModel.code.observe(this) {
            // Only code 0 starts the countdown. Any other code leaves the button as it was.
            if (it.code == 0) {
                val color = ContextCompat.getColor(this, R.color.color9)
                findViewById<ShapeTextView>(R.id.tvGetCode).setTextColor(color)
                // Widens the horizontal padding to 30dp during the countdown. onFinish sets it
                // back to 15dp.
                findViewById<ShapeTextView>(R.id.tvGetCode).setPadding(
                    DensityUtils.dip2px(
                        this,
                        30f
                    ), DensityUtils.dip2px(this, 8f), DensityUtils.dip2px(this, 30f), DensityUtils.dip2px(this, 8f)
                )
                findViewById<ShapeTextView>(R.id.tvGetCode).shapeDrawableBuilder.setStrokeColor(color)
                    .intoBackground()
                startCountDown()
            }
        }
        mViewModel.cancelAccountResult.observe(this) {
            // A refused request was already shown by fetchBase.
            it ?: return@observe
            if (it.code == 0) {
                MyToast.show(getString(R.string.account_logout))
                // Closes the security and settings screens as well, so going back does not reach
                // the deleted account's settings.
                ActivityUtils.finishActivity(SecurityActivity::class.java)
                ActivityUtils.finishActivity(SettingsActivity::class.java)
                finish()
                // Sent through fetchBase before the stored tokens below are cleared.
                fetchBase({ api.bindToken("111") })
                // Blanks the stored tokens and account IDs, so later reads find empty strings.
                Sp.putString("ACCESS_TOKEN", "")
                Sp.putString("REFRESH_TOKEN", "")
                Sp.putString("ACCOUNT", "")
                Sp.putString("TIM_ACCOUNT", "")
                Sp.putString("TIM_USERSIG", "")
                //退出腾讯云IM
                IMTool.logout()
                // Set to 0 right after the IM logout call.
                GlobalVar.imLoginStatus.value = 0
                Constants.isJump = false
                // Starts the login screen last, after all state has been reset.
                startActivity(Intent(this@DeleteAccountActivity, MultipleLoginActivity::class.java))
            } else {
                MyToast.show(it.message)

            }
        }
    }

    /**
     * Runs for 60 seconds with a tick every second. startCountDown starts it, and onDestroy
     * cancels it.
     */
    var countDownTimer: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onTick(l: Long) {
            //设置文本框为倒计时
            val sfs = (l.toInt() - 60) / 1000
            findViewById<ShapeTextView>(R.id.tvGetCode).text = "${sfs}s"
        }

        override fun onFinish() {
            //还原文本框为发送验证码
            findViewById<ShapeTextView>(R.id.tvGetCode).text = "重新发送验证码"

            val color = ContextCompat.getColor(this@DeleteAccountActivity, R.color.bg_selected)
            findViewById<ShapeTextView>(R.id.tvGetCode).setPadding(
                DensityUtils.dip2px(
                    this@DeleteAccountActivity,
                    15f
                ), DensityUtils.dip2px(this@DeleteAccountActivity, 8f), DensityUtils.dip2px(
                    this@DeleteAccountActivity,
                    15f
                ), DensityUtils.dip2px(this@DeleteAccountActivity, 8f)
            )
            findViewById<ShapeTextView>(R.id.tvGetCode).setTextColor(color)
            findViewById<ShapeTextView>(R.id.tvGetCode).shapeDrawableBuilder.setStrokeColor(color).intoBackground()
            // Re-enables the button that startCountDown disabled, so a new code can be requested.
            findViewById<ShapeTextView>(R.id.tvGetCode).isEnabled = true
            this.cancel()
        }

    }

    private fun startCountDown() {
        // Disabling the button before starting stops repeat taps from requesting another code
        // during the countdown.
        findViewById<ShapeTextView>(R.id.tvGetCode).isEnabled = false
        countDownTimer.start()
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so no tick or finish callback updates the views after
        // the activity is gone.
        countDownTimer.cancel()
        super.onDestroy()
    }
}
