package tv.amm.app.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window

/**
 * A dialog pinned to the bottom edge at full width. The layout from contentView() is set when the
 * dialog is first shown, and doBusiness() then runs once with the views in place.
 */
abstract class BaseBottomDialog(context: Context?) : Dialog(context!!) {

    abstract fun contentView(): Int

    abstract fun doBusiness()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(contentView())
        // After setContentView, because installing the decor resets a floating window's size.
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        doBusiness()
    }
}
