/*
 * Shows an announcement text in a centered dialog that the close icon or the confirm button
 * dismisses. setData only stores the text, and show writes it into the content view each time the
 * dialog appears.
 */
package tv.amm.app.ui.main

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

import tv.amm.app.R
import tv.amm.app.widget.BaseCenterDialog

/**
 * 公告
 */
class AnnouncementDialog(context: Context) : BaseCenterDialog(context) {

    override fun doBusiness() {
        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
        findViewById<QMUIRoundButton>(R.id.know).setOnClickListener {
            dismiss()
        }
        // Tapping outside does not close it; only the two buttons or back do.
        setCanceledOnTouchOutside(false)
    }

    var text = ""
    /**
     * The text is applied on the next show, so a call made while the dialog is visible has no
     * effect until it is shown again.
     */
    fun setData(text: String) {
        this.text = text
    }

    override fun show() {
        super.show()
        findViewById<TextView>(R.id.content).text = text
    }


    override fun contentView(): Int {
        return R.layout.dialog_announcement
    }
}
