/*
 * Shows text cut to a maximum number of lines with a tappable label that switches between the
 * shortened and the full text. Each entry point waits for the first global layout pass, because
 * the view's width is only known then. It lays out the content once with StaticLayout, then builds
 * a shortened string whose last line is ellipsized to leave room for the label. Tapping the label
 * rebuilds the text in the other state and reports it through TextExpandCallback. One variant also
 * links user nicknames in the shortened text to their profile screens.
 */
package tv.amm.app.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.text.buildSpannedString
import com.dylanc.longan.appendClickable
import com.dylanc.longan.startActivity
import com.dylanc.longan.transparentHighlightColor
import tv.amm.app.data.entity.User
import tv.amm.app.ui.setting.ProfileActivity

object ReadMoreText {
    /**
     * Receives the toggle taps: expand() after the expand label is tapped, shrink() after the
     * shrink label is tapped.
     */
    interface TextExpandCallback {
        fun expand()
        fun shrink()
    }

    /**
     * isExpand picks the starting state; content that fits within maxLine lines is shown as is,
     * with no label.
     */
    fun setExpandableText(textView: TextView, content: CharSequence, maxLine: Int, expandText: String, shrinkText: String,  isExpand: Boolean = false, callBack: TextExpandCallback? = null) {
        val view = textView
        view.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed at once, so the truncation runs a single time and later layout passes
                // keep the text already set.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Before layout the width is 0, which is why this code waits for the listener.
                val width = view.width - view.compoundPaddingLeft - view.compoundPaddingRight
                val staticLayout = if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    StaticLayout.Builder.obtain(content, 0, content.length, view.paint, width).build()
                } else {
                    StaticLayout(content, 0, content.length, view.paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0F, false)
                }
                val lineCount = staticLayout.lineCount
                if (lineCount > maxLine) {
                    val end = staticLayout.getLineStart(maxLine - 1)
                    var text = content.subSequence(0, end)
                    // The rest is squeezed into one line that is narrower by the label's measured
                    // width, so the ellipsis and the label share the last line.
                    val endText = TextUtils.ellipsize(content.subSequence(end, content.length), view.paint, width - view.paint.measureText(expandText), TextUtils.TruncateAt.END)
                    // Joining through toString drops any spans the content carried from the
                    // shortened text.
                    text = text.toString() + endText
                    setText(isExpand, text)
                    // Without LinkMovementMethod the clickable label would not receive taps.
                    view.movementMethod = LinkMovementMethod.getInstance()
                    view.transparentHighlightColor()
                } else {
                    view.text = content
                }
            }
            // Each tap calls this again with the flag flipped; the same shortened string is reused
            // each time, and the full content is shown when expanded.
            private fun setText(isExpand: Boolean, ellipsize: CharSequence) {
                view.text = buildSpannedString {
                    append(if (isExpand) content else ellipsize)
                    appendClickable(if (isExpand) shrinkText else expandText, isUnderlineText = false) {
                        setText((!isExpand), ellipsize)
                        if(isExpand) callBack?.shrink() else callBack?.expand()
                    }
                }
            }
        })
    }

    /**
     * Works like setExpandableText, but spans are added to the shortened text so listed users'
     * nicknames open their profiles.
     */
    fun setExpandableTextWithAltUser(textView: TextView, context: Context, content: CharSequence, maxLine: Int, expandText: String, shrinkText: String,  isExpand: Boolean = false, list: List<User>, callBack: TextExpandCallback? = null) {
        val view = textView
        view.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val width = view.width - view.compoundPaddingLeft - view.compoundPaddingRight
                val staticLayout = if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    StaticLayout.Builder.obtain(content, 0, content.length, view.paint, width).build()
                } else {
                    StaticLayout(content, 0, content.length, view.paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0F, false)
                }
                val lineCount = staticLayout.lineCount
                if (lineCount > maxLine) {
                    val end = staticLayout.getLineStart(maxLine - 1)
                    var text = content.subSequence(0, end)
                    val endText = TextUtils.ellipsize(content.subSequence(end, content.length), view.paint, width - view.paint.measureText(expandText), TextUtils.TruncateAt.END)
                    text = (text.toString() + endText)
                    val linkText: Spannable = SpannableStringBuilder(text)
                    for(item in list) {
                        // The check and indexOf run on the shortened text, so a name only in the
                        // cut-off part gets no link, and only its first occurrence is linked.
                        if(item.nickName in text) {
                            linkText.setSpan(
                                UsernameClickSpan(context, item.account),
                                text.indexOf(item.nickName),
                                text.indexOf(item.nickName) + item.nickName.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                    setText((isExpand), linkText)
                    view.movementMethod = LinkMovementMethod.getInstance()
                    view.transparentHighlightColor()
                } else {
                    view.text = content
                }
            }

            // The expanded state appends the original content, so the nickname spans built above
            // appear only in the shortened state.
            private fun setText(isExpand: Boolean, ellipsize: CharSequence) {
                view.text = buildSpannedString {
                    append(if (isExpand) content else ellipsize)
                    appendClickable(if (isExpand) shrinkText else expandText, isUnderlineText = false) {
                        setText((!isExpand), ellipsize)
                        if(isExpand) callBack?.shrink() else callBack?.expand()
                    }
                }
            }
        })
    }

    /**
     * Class for clickable username within the text
     */
    class UsernameClickSpan(val context: Context, val account: String) : ClickableSpan() {
        /**
         * Opens ProfileActivity with the account under the key "account"; if the context is not an
         * Activity, the tap does nothing.
         */
        override fun onClick(widget: View) {
            if(context is Activity) {
                context.startActivity<ProfileActivity>("account" to account)
            }
        }

        /**
         * Draws the name in a fixed color with no underline; from Android Q the underline color is
         * made transparent as well.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FF6F00")
            // Remove the underline from the span
            ds.isUnderlineText = false
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ds.underlineColor = Color.TRANSPARENT
            }
        }
    }
}
