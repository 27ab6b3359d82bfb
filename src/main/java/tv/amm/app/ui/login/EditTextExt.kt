/*
 * Wraps EditText's TextWatcher so that a caller passes one lambda that gets the full text after
 * each change; the before and on-change callbacks do nothing.
 */
package tv.amm.app.ui.login

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Calls afterTextChanged with the new text after every edit. */
fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // s.toString() on a null Editable gives the text "null".
            afterTextChanged.invoke(s.toString())
        }
    })
}
