/*
 * A bottom dialog that reports the chosen picture source to the caller's observer as a code: 1 for
 * choose_photos, 2 for take_photo, 3 for from_wechat. Each of these rows closes the dialog after
 * reporting. Cancel closes it without calling the observer.
 */
package tv.amm.app.ui.setting

import android.content.Context
import android.widget.TextView
import tv.amm.app.R
import tv.amm.app.widget.BaseBottomDialog

@Suppress("DEPRECATION")
class ChoosePictureDialog(context:Context,val observer: (Int)->Unit):BaseBottomDialog(context) {

    override fun contentView(): Int = R.layout.dialog_choose_picture

    override fun doBusiness() {
        findViewById<TextView>(R.id.choose_photos).setOnClickListener {
            // The observer runs before dismiss, so the caller receives the code while the dialog
            // is still showing.
            observer.invoke(1)
            dismiss()
        }
        findViewById<TextView>(R.id.take_photo).setOnClickListener {
            observer.invoke(2)
            dismiss()
        }
        findViewById<TextView>(R.id.from_wechat).setOnClickListener {
            observer.invoke(3)
            dismiss()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }
}
