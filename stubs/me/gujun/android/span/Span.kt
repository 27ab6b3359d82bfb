// Stand-in for kotlin-span, written for this app: `span { +"text"; +span("text") { textColor = c } }`.
package me.gujun.android.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Only textColor is styled here; the library's Span has many more style properties.
 */
class Span : SpannableStringBuilder() {
    var textColor: Int? = null

    operator fun CharSequence?.unaryPlus(): Span {
        if (this != null) append(this)
        return this@Span
    }

    internal fun applyStyle(): Span {
        textColor?.let { setSpan(ForegroundColorSpan(it), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        return this
    }
}

fun span(init: Span.() -> Unit): Span = Span().apply(init).applyStyle()

fun span(text: CharSequence?, init: Span.() -> Unit): Span = Span().apply {
    if (text != null) append(text)
    init()
}.applyStyle()
