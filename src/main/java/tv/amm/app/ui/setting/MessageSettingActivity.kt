/*
 * Settings screen whose one action opens the live reminder list: tapping remindLayout starts
 * LiveRemindActivity, while onResume and liveData add nothing of their own.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import android.widget.LinearLayout
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.UserViewModel

class MessageSettingActivity : BaseActivity<UserViewModel>() {

    override fun getLayout(): Int = R.layout.activity_message_setting

    override fun initView() {
        //直播提醒
        findViewById<LinearLayout>(R.id.remindLayout).setOnClickListener {
            startActivity(Intent(this, LiveRemindActivity::class.java))

        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun liveData() {

    }

}
