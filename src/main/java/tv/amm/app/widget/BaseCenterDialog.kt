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
 * A centred dialog, four fifths of the screen wide. The layout from contentView() is set when the
 * dialog is first shown, and doBusiness() then runs once with the views in place. style 0 takes
 * the theme's dialog style.
 */
abstract class BaseCenterDialog(context: Context?, style: Int = 0) : Dialog(context!!, style) {

    abstract fun contentView(): Int

    abstract fun doBusiness()

    /** Where the window sits and how wide it is. */
    protected open fun place(window: Window) {
        window.setGravity(Gravity.CENTER)
        window.setLayout(context.resources.displayMetrics.widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(contentView())
        // After setContentView, because installing the decor resets a floating window's size.
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            place(it)
        }
        doBusiness()
    }
}
