package tv.amm.app.ui.qr

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.NULL

/**
 * Takes a web-login code and hands it to AuthLoginActivity as "accId". There is no camera here:
 * the code comes as the text of the launching Intent's data, or is typed in.
 */
class ScanActivity : BaseActivity<NULL>() {
    override fun getLayout(): Int = R.layout.activity_scan

    override fun initView() {
        val data = intent.dataString
        if (!data.isNullOrBlank()) {
            authLogin(data)
            return
        }
        val code = findViewById<EditText>(R.id.code)
        findViewById<Button>(R.id.confirm).setOnClickListener {
            val text = code.text.toString().trim()
            if (text.isNotEmpty()) authLogin(text)
        }
    }

    private fun authLogin(code: String) {
        startActivity(Intent(this, AuthLoginActivity::class.java).putExtra("accId", code))
        finish()
    }

    override fun liveData() {
    }
}
