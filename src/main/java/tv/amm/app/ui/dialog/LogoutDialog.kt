/*
 * Shows a forced-logout notice that cannot be closed by touching outside it or by pressing back.
 * Its only button starts MultipleLoginActivity with force_out set to true, finishes every activity
 * held in MyApplication.activityStack, and then dismisses itself.
 */
package tv.amm.app.ui.dialog

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.widget.BaseCenterDialog

class LogoutDialog(context: Context) : BaseCenterDialog(context) {
    override fun doBusiness() {
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.know).setOnClickListener {
            context.startActivity(Intent(context, MultipleLoginActivity::class.java).apply {
                putExtra("force_out", true)
            })
            MyApplication.activityStack.forEach {
                it.finish()
            }
            dismiss()
        }
    }

    // Back press is ignored so the dialog can only be closed via its button
    override fun onBackPressed() {
    }

    override fun contentView(): Int {
        return R.layout.dialog_logout
    }

    override fun show() {
        super.show()
        // Applied after super.show() so the dialog window covers the whole screen.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
