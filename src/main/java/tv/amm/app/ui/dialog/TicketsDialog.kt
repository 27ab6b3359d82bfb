/*
 * Shows a centered dialog where a ticket amount is picked from six preset values or typed in, and
 * the chosen integer is reported to a callback. Callers configure it through Builder, which uses
 * the private constructor to pass in the starting amount and the cancel-button flag. The presets'
 * focus flags follow the text field: a tap on a preset writes its value into the field, and a
 * typed value that equals a preset marks that preset.
 */
package tv.amm.app.ui.dialog

import android.content.Context
import android.text.InputFilter
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.arjinmc.recyclerviewdecoration.RecyclerViewGridSpaceItemDecoration
import com.blankj.utilcode.util.ConvertUtils

import kotlinx.android.synthetic.main.dialog_tickets.*

import tv.amm.app.R
import tv.amm.app.data.entity.TicketsBean
import tv.amm.app.ui.adapter.TicketsAdapter
import tv.amm.app.ui.login.afterTextChanged
import tv.amm.app.widget.BaseCenterDialog

class TicketsDialog(context: Context) : BaseCenterDialog(context) {

    /**
     * Set by Builder.build to the builder that created this dialog.
     */
    private lateinit var builder: Builder
    private var ticketsAdapter = TicketsAdapter()
    private var menuClickListener: ((Int) -> Unit)? = null
    /**
     * 0 means no starting amount, so the first preset is used instead.
     */
    private var moneySum: Int = 0
    private var isShow = false

    /**
     * Because this constructor is private, callers outside the class have to go through Builder to
     * supply a starting amount and the cancel flag.
     */
    private constructor(context: Context, moneySum: Int, isShow: Boolean = false) : this(context) {
        this.moneySum = moneySum
        this.isShow = isShow
    }

    override fun doBusiness() {
        masonryView.layoutManager = GridLayoutManager(masonryView.context, 3)
        masonryView.adapter = ticketsAdapter
        masonryView.addItemDecoration(
            RecyclerViewGridSpaceItemDecoration.Builder(masonryView.context)
                .marginVertical(ConvertUtils.dp2px(10f))
                .marginHorizontal(ConvertUtils.dp2px(10f))
                .create()
        )
        // Focuses only the tapped preset, copies its amount into the field, and takes focus off
        // the field so its highlighted background is dropped.
        ticketsAdapter.setOnItemClickListener { _, _, position ->
            ticketsAdapter.data.forEachIndexed { index, ticketsBean ->
                ticketsBean.focus = position == index
            }
            ticketsAdapter.notifyDataSetChanged()
            edit.setText(ticketsAdapter.data[position].masonry.toString())
            edit.clearFocus()
        }
        ticketsAdapter.setList(
            mutableListOf(
                TicketsBean(15, false),
                TicketsBean(40, false),
                TicketsBean(80, false),
                TicketsBean(100, false),
                TicketsBean(150, false),
                TicketsBean(200, false)
            )
        )
        // By default the first preset (15) is marked and its value is put in the field.
        ticketsAdapter.data[0].focus = true
        ticketsAdapter.notifyItemChanged(0)
        edit.setText(ticketsAdapter.data[0].masonry.toString())
        // A starting amount replaces the default: 80 marks the 80 preset, while 55 is only shown
        // in the field and leaves no preset marked.
        if (moneySum != 0) {
            edit.setText(moneySum.toString())
            ticketsAdapter.data.map {
                it.focus = moneySum.toLong() == it.masonry
            }
        }
        reply_close.setOnClickListener {
            dismiss()
        }
        // Cancel is shown only when the builder enabled it, and it reports 0 before closing.
        cancel.visibility = if (isShow) View.VISIBLE else View.GONE
        cancel.setOnClickListener {
            menuClickListener?.invoke(0)
            dismiss()
        }
        playBtn.setOnClickListener {
            val currentMoney = edit.text.toString()
            // An empty field closes the dialog without calling the callback; otherwise the text is
            // parsed as an Int.
            if (currentMoney.isNotEmpty()) {
                menuClickListener?.invoke(currentMoney.toInt())
            }
            dismiss()
        }
        edit.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (edit.text.toString().isNotEmpty()) {
                    clear_text.visibility = View.VISIBLE
                }
                ly_edit.background = ContextCompat.getDrawable(context, R.drawable.drawable_f8f8f8_8_true)
            } else {
                clear_text.visibility = View.GONE
                ly_edit.background = ContextCompat.getDrawable(context, R.drawable.drawable_f8f8f8_8)
            }
        }
        // Allows at most 7 characters, so a value of up to 9999999 still fits an Int.
        edit.filters = arrayOf<InputFilter>(object : InputFilter.LengthFilter(7) {})
        // Keeps the cursor at the end and marks the preset whose amount equals the typed value:
        // typing "4" marks none, and "40" marks the 40 preset. Clearing the field unmarks them
        // all.
        edit.afterTextChanged {
            clear_text.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
            if (it.isNotEmpty()) {
                edit.setSelection(it.length)
                ticketsAdapter.data.map { bean ->
                    bean.focus = it.toLong() == bean.masonry
                }
            } else {
                ticketsAdapter.data.forEach {
                    it.focus = false
                }
            }
            ticketsAdapter.notifyDataSetChanged()
        }
        clear_text.setOnClickListener {
            edit.setText("")
        }
    }

    @JvmOverloads
    fun setPositiveButton(
        listener: ((Int) -> Unit)? = null
    ): TicketsDialog {
        this.menuClickListener = listener
        return this
    }


    /**
     * Gathers the listener, starting amount and cancel flag, then hands them to a new dialog in
     * build.
     */
    class Builder(val context: Context) {

        private var menuClickListener: ((Int) -> Unit)? = null
        private var moneySum: Int = 0
        private var isShow = false
        private var dialog: TicketsDialog? = null

        fun setPositiveButton(
            listener: ((Int) -> Unit)? = null
        ): Builder {
            this.menuClickListener = listener
            return this
        }

        fun moneyText(moneySum: Int): Builder {
            this.moneySum = moneySum
            return this
        }

        fun setShow(isShow: Boolean): Builder {
            this.isShow = isShow
            return this
        }

        /**
         * Each call creates a new dialog, keeps the latest one in dialog, passes the listener on,
         * and links the dialog back to this builder.
         */
        fun build(): TicketsDialog {
            dialog = TicketsDialog(
                context,
                moneySum,
                isShow
            )
            dialog!!.setPositiveButton(menuClickListener)
            dialog!!.builder = this
            return dialog!!
        }
    }

    override fun contentView() = R.layout.dialog_tickets


}
