/*
 * Shows a year, month and day picker that runs from 1 January 1900 to the day it is shown; on
 * confirm it splits the picked Date into three numbers for the listener set before show().
 */
package tv.amm.app.ui.setting

import android.content.Context
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar
import tv.amm.app.R

/**
 * Birthday picker: year, month and day from 1900-01-01 up to today. OK hands the date to the
 * listener with the month counted from 1.
 */
class ChooseDateDialog(private val context: Context) {
    fun interface DateListener {
        fun dateResult(year: Int, month: Int, day: Int)
    }

    private var listener: DateListener? = null

    fun setDateListener(listener: DateListener) {
        this.listener = listener
    }

    fun show() {
        val start = Calendar.getInstance().apply { set(1900, Calendar.JANUARY, 1) }
        TimePickerBuilder(context) { date, _ ->
            val c = Calendar.getInstance().apply { time = date }
            // Calendar counts months from 0, so picking March gives MONTH 2 and the listener gets
            // 3; with no listener set, the choice is dropped.
            listener?.dateResult(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
        }.setType(booleanArrayOf(true, true, true, false, false, false))
            .setRangDate(start, Calendar.getInstance())
            .setCancelText(context.getString(R.string.cancel))
            .setSubmitText(context.getString(R.string.sure))
            .build()
            .show()
    }
}
