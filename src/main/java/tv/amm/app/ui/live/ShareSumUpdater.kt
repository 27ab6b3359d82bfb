/*
 * Writes the share count, formatted by StringUtil.formatThousand, into the sharesum view, and
 * reveals the view when it is gone only if isRecord is true.
 */
package tv.amm.app.ui.live

import android.widget.TextView

import androidx.core.view.isGone
import androidx.core.view.isVisible

import tv.amm.app.R
import tv.amm.app.util.StringUtil

internal class ShareSumUpdater(private val fragment: LiveFragment) : (Long) -> Unit {
    override fun invoke(p1: Long) {
        if (fragment.requireView().findViewById<TextView>(R.id.sharesum).isGone && fragment.mViewModel.isRecord)
            fragment.requireView().findViewById<TextView>(R.id.sharesum).isVisible = true
        // The text is updated even when the view stays hidden, so it is current once shown.
        fragment.requireView().findViewById<TextView>(R.id.sharesum).text = StringUtil.formatThousand(p1)
    }
}
