/*
 * Shows the commentSum view and fills it with the count formatted by StringUtil.formatThousand; a
 * null value leaves the view untouched.
 */
package tv.amm.app.ui.live

import android.widget.TextView

import androidx.core.view.isVisible

import tv.amm.app.R
import tv.amm.app.util.StringUtil

internal class CommentSumUpdater(private val fragment: LiveFragment) : (Long?) -> Unit {
    override fun invoke(interval: Long?) {
        interval?.let {
            fragment.requireView().findViewById<TextView>(R.id.commentSum).isVisible = true
            fragment.requireView().findViewById<TextView>(R.id.commentSum).text = StringUtil.formatThousand(it)
        }
    }
}
