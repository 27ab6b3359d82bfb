/*
 * Prompts the user to fill in personal info and cannot be dismissed except through its button,
 * which opens InfoActivity and closes the dialog. Each show first records through Sp that the
 * prompt has been displayed.
 */
package tv.amm.app.ui.main

import android.content.Context
import android.content.Intent

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

import tv.amm.app.R
import tv.amm.app.ui.setting.InfoActivity
import tv.amm.app.util.Sp
import tv.amm.app.widget.BaseCenterDialog

/**
 * 填写用户信息
 */
class InputUserInfoDialog (context: Context) : BaseCenterDialog(context) {
    override fun contentView(): Int {
        return R.layout.dialog_input_user_info
    }

    override fun doBusiness() {
        //进入个人信息界面
        findViewById<QMUIRoundButton>(R.id.know).setOnClickListener {
            val intent=Intent(context,InfoActivity::class.java)
            context.startActivity(intent)
            // Dismissed after the activity starts, so the dialog never stays behind the info
            // screen.
            dismiss()

        }
        //点击弹窗外面不消失
        setCanceledOnTouchOutside(false)
        // Together with the line above, this blocks both outside taps and back, leaving the button
        // as the only exit.
        setCancelable(false)

    }
    override fun show() {
        // Written before super.show on every call, so the flag is set even if showing the dialog
        // fails.
        Sp.putBool("inputDialogIsShow",true)
        super.show()
    }
}
