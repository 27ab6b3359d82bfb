/*
 * Draws outlined text by pairing this view with a second TextView whose paint strokes instead of
 * filling. That inner view is created in every constructor from the same arguments, so it shares
 * this view's attributes. It is sent the same layout params, measure specs and bounds as this
 * view. Each onDraw copies the current text into it and draws its white italic outline first, so
 * this view's normal fill is painted on top.
 */
package tv.amm.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import tv.amm.app.R

class StrokeTextView: AppCompatTextView {
    constructor(context: Context): super(context) {
        borderText = TextView(context)
        init()
    }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        borderText = TextView(context, attrs)
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        borderText = TextView(context, attrs, defStyle)
        init()
    }

    /**
     * Assigned in each constructor before init runs, because init reads its paint.
     */
    lateinit var borderText: TextView
    fun init() {
        val textPaint = borderText.paint
        // The 4.5 px stroke width is the outline thickness drawn around each glyph.
        textPaint.strokeWidth = 4.5F
        textPaint.style = Paint.Style.STROKE
        borderText.setTextColor(this.resources.getColor(R.color.white))
        // The gravity is copied once here, so a later gravity change on this view does not reach
        // the outline.
        borderText.gravity = this.gravity
        borderText.setTypeface(null, Typeface.ITALIC)
    }
    override fun setLayoutParams(params: ViewGroup.LayoutParams) {
        super.setLayoutParams(params)
        borderText.layoutParams = params
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        borderText.measure(widthMeasureSpec, heightMeasureSpec)
    }
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        borderText.layout(left, top, right, bottom)
    }
    override fun onDraw(canvas: Canvas) {
        // The text is copied on every draw so the outline follows text set after construction;
        // super.onDraw comes second to paint the fill over the stroke.
        borderText.text = this.text
        borderText.draw(canvas)
        super.onDraw(canvas)
    }
}
