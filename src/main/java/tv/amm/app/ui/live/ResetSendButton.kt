/*
 * Disposes any live subscription held by the fragment and restores the send button's label to
 * send_gift.
 */
package tv.amm.app.ui.live

import android.widget.TextView

import tv.amm.app.R

internal class ResetSendButton(private val fragment: LiveFragment): () -> Unit {
    override fun invoke() {
        if (fragment.disposable != null && !fragment.disposable!!.isDisposed) {
            fragment.disposable!!.dispose()
        }
        // Cleared even when already disposed, so later checks see no subscription.
        fragment.disposable = null
        fragment.requireView().findViewById<TextView>(R.id.send).text = fragment.getString(R.string.send_gift)
    }
}
