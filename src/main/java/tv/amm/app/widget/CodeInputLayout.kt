/*
 * Builds a digit-box code entry. The init block lays out one TextView box per digit in a row and
 * puts a transparent, cursorless EditText over the whole row, so taps and typing go to that field.
 * Each text change repaints the boxes from the field's content and then calls onCodeChanged, which
 * a subclass implements; code and isFull read the same field.
 */
package tv.amm.app.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import tv.amm.app.R

/**
 * A row of length digit boxes over an invisible number field that takes the typing. Each box
 * shows one digit, or a dot when masked; onCodeChanged gets the digits after every change.
 */
abstract class CodeInputLayout(
    context: Context,
    attrs: AttributeSet?,
    private val length: Int,
    private val masked: Boolean
) : FrameLayout(context, attrs) {

    private val boxes = ArrayList<TextView>()
    protected val input = EditText(context)

    init {
        val density = resources.displayMetrics.density
        val row = LinearLayout(context)
        repeat(length) {
            val box = TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 18f
                setTextColor(ContextCompat.getColor(context, R.color.white))
                background = GradientDrawable().apply {
                    cornerRadius = 4 * density
                    // The stroke is one dp in pixels but never thinner than one pixel, so it stays
                    // visible at density 0.75.
                    setStroke(density.toInt().coerceAtLeast(1), ContextCompat.getColor(context, R.color.divide_color))
                }
            }
            boxes.add(box)
            // Zero width with weight 1 splits the row equally after the 4dp side margins: six
            // boxes in a 300dp row get (300 - 6 × 8) / 6 = 42dp each.
            row.addView(box, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply {
                val m = (4 * density).toInt()
                setMargins(m, 0, m, 0)
            })
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, (44 * density).toInt()))
        input.apply {
            setBackgroundColor(Color.TRANSPARENT)
            setTextColor(Color.TRANSPARENT)
            isCursorVisible = false
            // Transparent text, no cursor and no long press leave the field invisible over the
            // boxes.
            isLongClickable = false
            inputType = if (masked) InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            else InputType.TYPE_CLASS_NUMBER
            // The length filter caps the input at the number of boxes, so the code never has more
            // digits than there are boxes.
            filters = arrayOf(InputFilter.LengthFilter(length))
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val code = s?.toString() ?: ""
                    boxes.forEachIndexed { i, box ->
                        box.text = if (i >= code.length) "" else if (masked) "●" else code[i].toString()
                    }
                    onCodeChanged(code)
                }
            })
        }
        addView(input, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** The digits typed so far. */
    val code: String
        get() = input.text?.toString() ?: ""

    /** True once every box is filled. */
    val isFull: Boolean
        get() = code.length == length

    protected abstract fun onCodeChanged(code: String)
}
