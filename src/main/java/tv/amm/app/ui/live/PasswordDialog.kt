/*
 * Shows a six-digit password entry dialog with two modes, chosen by comparing the title with the
 * input_password string. In that mode the dialog confirms itself once PassWordLayout reports a
 * finished entry, and otherwise only the close icon dismisses it. In the other mode the user
 * confirms with the start-live button or cancels. The PassWordLayout listener keeps pwd in step
 * with the typed digits, so callers register setConfirmListener before input and read getPassWord
 * inside the confirm callback.
 */
package tv.amm.app.ui.live

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.KeyboardUtils
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

import tv.amm.app.R
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.widget.BaseCenterDialog
import tv.amm.app.widget.PassWordLayout

class PasswordDialog(context: Activity,var title: String,var liveId: String) : BaseCenterDialog(context) {

    private var cancelBlock: (()->Unit)? = null

    private var sureBlock: (()->Unit)? = null

    /**
     * Mirrors the PassWordLayout contents; it becomes empty when the layout reports onNull or a
     * null change, and the start-button length check reads it.
     */
    var pwd: String = ""

    override fun doBusiness() {
        findViewById<TextView>(R.id.tvTitle).text = title
        if (title == context.getString(R.string.input_password)) {
            findViewById<QMUIRoundButton>(R.id.btnCancel).visibility = View.GONE
            findViewById<QMUIRoundButton>(R.id.btnStartPlay).visibility = View.GONE
            findViewById<ImageView>(R.id.closure).visibility = View.VISIBLE
            findViewById<QMUIRoundButton>(R.id.btnStartPlay).text = context.getString(R.string.alivc_dialog_sure)
            // A stored value equal to liveId under the key privateLivePasswordErrorMoreThree plus
            // liveId disables the confirm button; any other value, including none, enables it.
            if (Sp.getString("privateLivePasswordErrorMoreThree" + liveId) == liveId) {
                findViewById<QMUIRoundButton>(R.id.btnStartPlay).setBackgroundColor(context.resources.getColor(R.color.bg_unselected))
                findViewById<QMUIRoundButton>(R.id.btnStartPlay).isEnabled = false
            } else {
                findViewById<QMUIRoundButton>(R.id.btnStartPlay).setBackgroundColor(context.resources.getColor(R.color.bg_selected))
                findViewById<QMUIRoundButton>(R.id.btnStartPlay).isEnabled = true
            }
        } else {
            findViewById<QMUIRoundButton>(R.id.btnStartPlay).text = context.getString(R.string.start_live)
        }
        // Back presses and outside touches cannot close the dialog, so it closes only through the
        // confirm, cancel or close-icon handlers.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        findViewById<PassWordLayout>(R.id.passLayout).setPwdChangeListener(object : PassWordLayout.pwdChangeListener {

            override fun onNull() {
                this@PasswordDialog.pwd = ""
            }

            override fun onChange(pwd: String?) {
                this@PasswordDialog.pwd = pwd ?: ""
            }

            override fun onFinished(pwd: String?) {
                if (pwd != null) {
                    this@PasswordDialog.pwd = pwd
                    if (title == context.getString(R.string.input_password)) {
                        // A finished entry whose length is not six shows a hint and keeps the
                        // dialog open; in the other mode onFinished only stores pwd.
                        if (pwd.length != 6) {
                            MyToast.show(context.getString(R.string.hint_password_input_length))
                            return
                        }
                        // sureBlock runs before dismiss, so the callback can still read
                        // getPassWord.
                        sureBlock?.invoke()
                        KeyboardUtils.hideSoftInput(findViewById<PassWordLayout>(R.id.passLayout))
                        dismiss()
                    }
                }
            }
        })
        findViewById<QMUIRoundButton>(R.id.btnStartPlay).setOnClickListener {
            if (pwd.length != 6) {
                MyToast.show(context.getString(R.string.hint_password_input_length))
                return@setOnClickListener
            }
            sureBlock?.invoke()
            KeyboardUtils.hideSoftInput(findViewById<PassWordLayout>(R.id.passLayout))
            dismiss()
        }
        findViewById<QMUIRoundButton>(R.id.btnCancel).setOnClickListener {
            cancelBlock?.invoke()
            findViewById<PassWordLayout>(R.id.passLayout).removeAllPwd()
            dismiss()
        }
        // Unlike the cancel button, the close icon clears the entry and dismisses without invoking
        // cancelBlock.
        findViewById<ImageView>(R.id.closure).setOnClickListener {
            findViewById<PassWordLayout>(R.id.passLayout).removeAllPwd()
            dismiss()
        }
    }

    fun setCancelListener(cancelBlock: ()->Unit){
        this.cancelBlock = cancelBlock
    }

    fun setConfirmListener(sureBlock: ()->Unit){
        this.sureBlock = sureBlock
    }

    override fun show() {
        super.show()

    }

    fun getPassWord(): String = pwd


    override fun contentView(): Int = R.layout.dialog_password
}
