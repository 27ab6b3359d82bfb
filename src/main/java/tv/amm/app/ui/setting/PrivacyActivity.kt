/*
 * Privacy settings screen whose two rows open the blacklist and chat settings screens; it observes
 * no view-model data, so liveData is empty.
 */
package tv.amm.app.ui.setting

import android.content.Intent
import android.widget.RelativeLayout
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.NULL
import tv.amm.app.ui.me.BlackListActivity
import tv.amm.app.util.fastClick

class PrivacyActivity : BaseActivity<NULL>() {
    /**
     * Each row starts its screen through fastClick rather than a plain click listener.
     */
    override fun initView() {
        var blacklist = findViewById<RelativeLayout>(R.id.blacklist)
        blacklist.fastClick {
            startActivity(Intent(this, BlackListActivity::class.java))
        }
        var chatUse = findViewById<RelativeLayout>(R.id.chat_user)
        chatUse.fastClick {
            startActivity(Intent(this, ChatSettingActivity::class.java))
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_privacy
    }

    override fun liveData() {

    }
}
