/*
 * Checks a verification code sent to the user's phone or email before passing control to
 * `MultipleLoginActivity`. `initView` reads the bind type and `BindInfo` from the intent, shows
 * the masked account, and turns the commit button on only while the code view holds a complete
 * code. Pressing commit sends the code through `VerifyViewModel`. When `verifyResult` emits a
 * token, that token is forwarded and this screen closes.
 */
package tv.amm.app.ui.me

import android.content.Intent
import android.util.Log
import kotlinx.android.synthetic.main.activity_verfify.*
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.entity.BindInfo
import tv.amm.app.data.vm.VerifyViewModel
import tv.amm.app.util.StringUtil
import tv.amm.app.widget.verifyview.VerifyCodeView

class VerifyActivity : BaseActivity<VerifyViewModel>() {
    private lateinit var info: BindInfo
    // 0 = phone, 1 = email
    private var bindType = 0
    private var index = 0
    override fun getLayout(): Int = R.layout.activity_verfify

    override fun initView() {
        bindType = intent.getIntExtra("type", 0)
        // The cast throws if the "info" extra is missing or is not a `BindInfo`.
        info = intent.getSerializableExtra("info") as BindInfo

        // A type other than 0 or 1 leaves both labels unset, and `verifyCode` then sends nothing.
        when (bindType) {
            0 -> {
                verify_title.text = getString(R.string.input_code,getString(R.string.phone))
                // The `!!` throws when `mobile` is null, and the email branch does the same for
                // `email`.
                verify_account.text =
                    getString(R.string.phone_code, getString(R.string.phone), StringUtil.securityPhone(info.mobile!!))
            }
            1 -> {
                verify_title.text = getString(R.string.input_code,getString(R.string.email))
                verify_account.text =
                    getString(R.string.phone_code, getString(R.string.email), StringUtil.securityEmail(info.email!!))
            }
        }
        // The button is enabled after `inputComplete` and disabled again on `invalidContent`, so
        // it tracks the current state of the input.
        verifyCodeView.setInputCompleteListener(object : VerifyCodeView.InputCompleteListener {
            override fun inputComplete() {
                Log.e("view", "inputComplete")
                btnCommit.isEnabled = true
            }

            override fun invalidContent() {
                btnCommit.isEnabled = false
                Log.e("view", "invalidContent")
            }
        })
        btnCommit.setOnClickListener {
            verifyCode()
        }
    }

    /**
     * Phone verification sends the area code with the mobile number. Email sends null in its
     * place.
     */
    private fun verifyCode() {
        when (bindType) {
            0 -> {
                mViewModel.verify(
                    info.areaCode,
                    verifyCodeView.editContent,
                    info.mobile!!, 5
                )
            }
            1 -> {
                mViewModel.verify(
                    null,
                    verifyCodeView.editContent,
                    info.email!!, 5
                )
            }
        }
    }

    override fun liveData() {
        mViewModel.verifyResult.observe(this) {
            startActivity(Intent(this, MultipleLoginActivity::class.java).apply {
                putExtra("enter_type", 3)
                putExtra("token", it)
                // The forwarded type is 15 for email and 14 for phone.
                putExtra("type", if (bindType == 1) 15 else 14)
            })
            // Finishing removes this screen, so going back from the next screen skips it.
            finish()
        }
    }

}
