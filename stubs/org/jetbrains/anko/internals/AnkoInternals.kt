// Stand-in for Anko, written for this app.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        // Extras go through bundleOf here, so an unsupported type throws IllegalArgumentException
        // rather than Anko's AnkoException.
        ctx.startActivity(Intent(ctx, activity).putExtras(bundleOf(*params)))
    }
}
