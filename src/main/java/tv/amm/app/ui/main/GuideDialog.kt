package tv.amm.app.ui.main

import android.content.Context
import android.widget.TextView
import tv.amm.app.R
import tv.amm.app.widget.BaseCenterDialog

/**
 * Shown once, on the first visit to the live tab: tells how to find lives and how to start one.
 */
class GuideDialog(context: Context) : BaseCenterDialog(context) {

    override fun contentView(): Int = R.layout.dialog_guide

    override fun doBusiness() {
        findViewById<TextView>(R.id.know).setOnClickListener { dismiss() }
    }
}
