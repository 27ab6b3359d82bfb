/*
 * Lets the user choose who may message them, from four rows that map to msgLimit values 0 to 3 as
 * listed in the comment below. A row's click shows its own check mark, hides the other three, and
 * sends "msgLimit=N" through the view model. After wiring the rows, initView asks for the stored
 * setting, and the settingInfo observer marks the matching row. A non-null update result closes
 * the screen.
 */
package tv.amm.app.ui.setting

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.data.vm.UserViewModel
import tv.amm.app.util.clickOnce

class ChatSettingActivity:BaseActivity<UserViewModel>() {

    /**
     *    0 所有人
     *    1 仅好友
     *    2 仅关注
     *    3 拒绝所有人
     */

    override fun getLayout(): Int = R.layout.activity_chat_setting

    override fun initView() {

        findViewById<RelativeLayout>(R.id.all).clickOnce {
            findViewById<ImageView>(R.id.iv_all).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_none).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_friend).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_focus).visibility = View.GONE
            // Sends the value as a key=value string. The other rows send 1, 2 and 3 in the same
            // form.
            mViewModel.updateUserData("msgLimit=0")
        }

        findViewById<RelativeLayout>(R.id.friend).clickOnce {
            findViewById<ImageView>(R.id.iv_friend).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_none).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_all).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_focus).visibility = View.GONE
            mViewModel.updateUserData("msgLimit=1")
        }

        findViewById<RelativeLayout>(R.id.onlyFocusLayout).clickOnce {
            findViewById<ImageView>(R.id.iv_focus).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_none).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_all).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_friend).visibility = View.GONE
            mViewModel.updateUserData("msgLimit=2")
        }

        findViewById<RelativeLayout>(R.id.none).clickOnce {
            findViewById<ImageView>(R.id.iv_none).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_friend).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_all).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_focus).visibility = View.GONE
            mViewModel.updateUserData("msgLimit=3")
        }
        // Runs after the listeners are attached. The reply arrives through settingInfo in
        // liveData.
        mViewModel.getUserMessageSetting()

    }


    override fun liveData() {
        mViewModel.update.observe(this){
            // Only a non-null result closes the screen. On a null result the screen stays open,
            // and all four rows are set enabled so the user can pick again.
            if (it!=null) finish()
            findViewById<RelativeLayout>(R.id.all).isEnabled = true
            findViewById<RelativeLayout>(R.id.friend).isEnabled = true
            findViewById<RelativeLayout>(R.id.none).isEnabled = true
            findViewById<RelativeLayout>(R.id.onlyFocusLayout).isEnabled = true
        }
        mViewModel.settingInfo.observe(this){
            // Shows one mark and hides none of the others. Any value outside 0 to 3, such as 5,
            // takes the else branch and marks "all", the same as 0.
            when(it.msgLimit){
                0->findViewById<ImageView>(R.id.iv_all).visibility = View.VISIBLE
                1->findViewById<ImageView>(R.id.iv_friend).visibility = View.VISIBLE
                2->findViewById<ImageView>(R.id.iv_focus).visibility = View.VISIBLE
                3->findViewById<ImageView>(R.id.iv_none).visibility = View.VISIBLE
                else->findViewById<ImageView>(R.id.iv_all).visibility = View.VISIBLE
            }
        }
    }

}
