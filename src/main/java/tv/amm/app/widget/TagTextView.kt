/*
 * Builds the shown text in one pass. Each tag becomes a TagSpan followed by a space, then the
 * content is appended and each friend's nickname is coloured where it first appears in it. TagSpan
 * stands in for its characters with a rounded box drawn at 80% text size, so getSize and draw must
 * measure the same way or the box and its reserved width would differ.
 */
package tv.amm.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ReplacementSpan
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import tv.amm.app.R
import tv.amm.app.data.entity.User

/**
 * Text led by small rounded tag labels ("top", ...), with the nicknames of mentioned users
 * coloured.
 */
class TagTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /** Draws its text smaller, in white, on a rounded coloured box. */
    private class TagSpan(private val bg: Int, private val density: Float) : ReplacementSpan() {
        /**
         * Adds 4 dp of padding on each side of the tag's text.
         */
        private val pad = 4 * density

        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            val p = Paint(paint).apply { textSize = paint.textSize * 0.8f }
            // Reserves the shrunk text's width plus both paddings, so 30 px of text at density 2
            // takes 30 + 16 = 46 px.
            return (p.measureText(text, start, end) + pad * 2).toInt()
        }

        override fun draw(
            canvas: Canvas, text: CharSequence, start: Int, end: Int,
            x: Float, top: Int, y: Int, bottom: Int, paint: Paint
        ) {
            val p = Paint(paint).apply { textSize = paint.textSize * 0.8f; isAntiAlias = true }
            val w = p.measureText(text, start, end) + pad * 2
            val fm = p.fontMetrics
            // Spans the box from the shrunk text's ascent to its descent around the baseline,
            // widened by 1 dp above and below.
            val boxTop = y + fm.ascent - density
            val boxBottom = y + fm.descent + density
            p.color = bg
            canvas.drawRoundRect(RectF(x, boxTop, x + w, boxBottom), 3 * density, 3 * density, p)
            p.color = 0xFFFFFFFF.toInt()
            // Draws the text on the same baseline y as the line, starting after the left padding.
            canvas.drawText(text, start, end, x + pad, y.toFloat(), p)
        }
    }

    fun setContentAndTag(context: Context, content: String, tags: List<String>, friends: List<User>?) {
        val sb = SpannableStringBuilder()
        val density = context.resources.displayMetrics.density
        val tagColor = ContextCompat.getColor(context, R.color.bg_selected)
        for (tag in tags) {
            val start = sb.length
            sb.append(tag)
            sb.setSpan(TagSpan(tagColor, density), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append(" ")
        }
        // Nickname positions are found in content alone, so offset shifts them past the tags onto
        // the matching characters of sb.
        val offset = sb.length
        sb.append(content)
        val nameColor = ContextCompat.getColor(context, R.color.primary_selected)
        friends?.forEach {
            // Parsed users may lack the name, whatever the declared type says.
            val name: String? = it.nickName
            if (!name.isNullOrEmpty()) {
                // Only the first occurrence of each name is coloured, and a name that is not in
                // content is skipped.
                val index = content.indexOf(name)
                if (index >= 0) {
                    sb.setSpan(
                        ForegroundColorSpan(nameColor), offset + index, offset + index + name.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
        text = sb
    }
}
