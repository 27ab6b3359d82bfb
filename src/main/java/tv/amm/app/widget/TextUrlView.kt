package tv.amm.app.widget

import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.util.Patterns

/**
 * Turns the web addresses in a text into links; an address without a scheme links to http://.
 */
class TextUrlView {

    fun identifyUrl(text: CharSequence): CharSequence {
        val result = SpannableString(text)
        val m = Patterns.WEB_URL.matcher(text)
        while (m.find()) {
            val url = m.group()
            val target = if (url.contains("://")) url else "http://$url"
            result.setSpan(URLSpan(target), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result
    }
}
