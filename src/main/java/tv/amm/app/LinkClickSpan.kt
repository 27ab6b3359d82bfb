/*
 * A clickable span for link text that keeps ClickableSpan's default drawing, because
 * updateDrawState only delegates to super.
 */
package tv.amm.app

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

internal class LinkClickSpan : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
    }

    override fun onClick(widget: View) {

    }
}
