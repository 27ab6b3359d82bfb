// Stand-in for Longan, written for this app: clickable text.
package com.dylanc.longan

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

fun SpannableStringBuilder.appendClickable(
    text: CharSequence,
    isUnderlineText: Boolean = true,
    onClick: (View) -> Unit
): SpannableStringBuilder {
    val start = length
    append(text)
    setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) = onClick(widget)

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = isUnderlineText
        }
    }, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

fun TextView.transparentHighlightColor() {
    highlightColor = Color.TRANSPARENT
}
