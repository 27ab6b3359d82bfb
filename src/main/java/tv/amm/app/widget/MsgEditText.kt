package tv.amm.app.widget

import android.content.Context
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import tv.amm.app.R

/**
 * A message field that holds @mentions. Each mention is one coloured unit tied to an account;
 * editing inside a mention removes the whole mention.
 */
class MsgEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    private class MentionSpan(val label: String, val nickname: String, val account: String, color: Int) :
        ForegroundColorSpan(color)

    private var fixing = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (fixing) return
                fixing = true
                for (span in s.getSpans(0, s.length, MentionSpan::class.java)) {
                    val start = s.getSpanStart(span)
                    val end = s.getSpanEnd(span)
                    if (start < 0) continue
                    if (s.subSequence(start, end).toString() != span.label) {
                        s.removeSpan(span)
                        s.delete(start, end)
                    }
                }
                fixing = false
            }
        })
    }

    private fun mentions(): List<MentionSpan> {
        val s = text ?: return emptyList()
        return s.getSpans(0, s.length, MentionSpan::class.java).sortedBy { s.getSpanStart(it) }
    }

    /** Accounts of the mentions in the text, in text order. */
    val userIdList: List<String>
        get() = mentions().map { it.account }

    /** Nickname to account for each mention in the text. */
    val userInfo: Map<String, String>
        get() = LinkedHashMap<String, String>().apply { mentions().forEach { put(it.nickname, it.account) } }

    /**
     * Inserts "prefix + nickname " at the cursor as one mention of account.
     */
    fun addAtSpan(prefix: String?, nickname: String?, account: String?) {
        val s = text ?: return
        val name = nickname ?: ""
        val label = (prefix ?: "") + name
        val at = selectionStart.let { if (it < 0) s.length else it }
        fixing = true
        s.insert(at, "$label ")
        s.setSpan(
            MentionSpan(label, name, account ?: "", ContextCompat.getColor(context, R.color.primary_selected)),
            at, at + label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        fixing = false
        setSelection(at + label.length + 1)
    }
}
