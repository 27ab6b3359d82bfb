package tv.amm.app.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.SwitchCompat

/**
 * An on/off switch whose state can also be set without notifying its listener.
 */
class SwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwitchCompat(context, attrs) {

    private var checkedListener: OnCheckedChangeListener? = null

    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        checkedListener = listener
        super.setOnCheckedChangeListener(listener)
    }

    /**
     * attachToCallback = false changes the state without calling the listener, for syncing the
     * switch to a stored value.
     */
    fun setChecked(checked: Boolean, attachToCallback: Boolean) {
        if (attachToCallback) {
            isChecked = checked
        } else {
            super.setOnCheckedChangeListener(null)
            isChecked = checked
            super.setOnCheckedChangeListener(checkedListener)
        }
    }
}
