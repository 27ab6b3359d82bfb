// Stand-in for Longan, written for this app: starting activities.
package com.dylanc.longan

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils

/** Starts from the top activity, or from the application in a new task when no activity is up. */
fun startActivity(intent: Intent) {
    val top: Activity? = ActivityUtils.getTopActivity()
    if (top != null) {
        top.startActivity(intent)
    } else {
        Utils.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

inline fun <reified T : Activity> Context.startActivity(vararg pairs: Pair<String, Any?>) =
    startActivity(Intent(this, T::class.java).putExtras(bundleOf(*pairs)))
