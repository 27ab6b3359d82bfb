/*
 * Provides a bottom dialog for writing live-room chat, including a length counter, a barrage
 * toggle, a keep-top toggle shown only to managers, and a quick-phrase list. doBusiness wires the
 * controls once. show() then resets keep-top, makes the window transparent with no dim, and opens
 * either the phrase panel or the keyboard. Every send goes through the observer callback, together
 * with the current barrage, keep-top, mention-account and quick-list flags. The barrage toggle,
 * the text watcher and the counter share textMaxLength, while the keyboard listener and the "more"
 * button keep the phrase panel and the soft keyboard from showing together.
 */
package tv.amm.app.ui.live

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.svideo.common.utils.DensityUtils
import com.aliyun.svideo.common.utils.FastClickUtil
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.donkingliang.labels.LabelsView

import tv.amm.app.R
import tv.amm.app.data.entity.QuickList
import tv.amm.app.ui.adapter.QuickMsgLabelAdapter
import tv.amm.app.util.DisplayUtil
import tv.amm.app.util.KeyBoardUtils
import tv.amm.app.util.MyToast
import tv.amm.app.widget.BaseBottomDialog
import tv.amm.app.widget.HorizontalRecyclerView

/**
 * The observer receives either the message payload (a String, or the Int 0 that sendMsg emits
 * first) or a quick phrase's words, along with the flags in effect at that moment.
 */
class ChatDialog(
    var context: Activity,
    private var isManager: Boolean,
    val quickList: ArrayList<QuickList>,
    var isClickMore: Boolean,
    val observer: (Any, isBarrage: Boolean, isKeepTop: Boolean, altAccount: String, isSendFromQuickList: Boolean) -> Unit // 发送事件
) : BaseBottomDialog(context) {
    /**
     * 是否是发送的快捷语列表信息
     */
    var isSendFromQuickList= false
    /**
     * 是否是弹幕
     */
    var isBarrage = false

    /**
     * 是否置顶
     */
    private var isKeepTop = false
    /**
     * Gates the send button. It starts true, and clear() and setSend() set it true again; the code
     * shown here never sets it to false.
     */
    private var isSend = true
    var isAnchor = false
    /**
     * Sets the counter limit: 99 for normal chat and 50 in barrage mode. The counter shows
     * textMaxLength minus the input length, so 12 characters in barrage mode shows 38.
     */
    private var textMaxLength = 99
    var name: String? = null
    /**
     * When non-null, dismiss removes this watcher from the input and nulls it.
     */
    var textWatcher: TextWatcher? = null
    /**
     * beforeTextChanged captures the input's line count here, and afterTextChanged compares
     * against it to decide whether to resize.
     */
    var beforeLineCount = 1
    var altAccount = ""
    /**
     * 输入框中的内容
     */
    private var inputText = ""

    /**
     * The horizontal label list and moreButtonVisible share this adapter, reading its itemCount to
     * estimate the total row width.
     */
    private val quickMsgAdapter = QuickMsgLabelAdapter()


    /**
     * Sets up the controls once: the quick list, send, the barrage toggle, role-based visibility,
     * the auto-growing input and the keep-top toggle.
     */
    override fun doBusiness() {
        initRecyclerView()
        findViewById<TextView>(R.id.send).setOnClickListener {
            // A typed message is never a quick-list send, so the flag is reset before sendMsg
            // passes it on.
            isSendFromQuickList=false
            if (isSend) {
                sendMsg()
            }
        }
        findViewById<ImageView>(R.id.barrage).setOnClickListener {
            isBarrage = !isBarrage
            findViewById<ImageView>(R.id.barrage).setImageResource(if (isBarrage) R.drawable.icon_live_detail_barrage_selected else R.drawable.icon_live_detail_barrage_default)
            findViewById<EditText>(R.id.et_comment).hint =
                context.getString(if (isBarrage) R.string.bullet_tips else R.string.comm_hint)
            // textMaxLength must be updated before editLimit50 calls setText, because that
            // triggers afterTextChanged, which recomputes the counter from the new limit.
            textMaxLength = if (isBarrage) 50 else 99
            if (isBarrage) {
                // Text longer than 50 characters is cut down to 50 with a toast. Otherwise only
                // the 50-character filter is applied and the counter is refreshed.
                if (findViewById<EditText>(R.id.et_comment).text.toString().length > 50) {
                    editLimit50()
                    MyToast.show(context.getString(R.string.live_enter_max_hint))

                } else {
                    findViewById<EditText>(R.id.et_comment).filters = arrayOf<InputFilter>(
                        InputFilter.LengthFilter(50)
                    )
                    findViewById<TextView>(R.id.textLength).text =
                        String.format((textMaxLength - findViewById<EditText>(R.id.et_comment).text.toString().length).toString())
                }
            } else {
                editLimit99()
            }
        }
        // Managers see the keep-top toggle in place of the character counter, so the two never
        // show at the same time.
        if (isManager) {
            findViewById<TextView>(R.id.tvKeepTop).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textLength).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.textLength).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvKeepTop).visibility = View.GONE
        }
        findViewById<EditText>(R.id.et_comment).addTextChangedListener(object :
            TextWatcher {
            // Updates the counter and inputText, then resizes the input only when the line count
            // differs from beforeLineCount. The container becomes 50dp plus 14dp per line and the
            // EditText becomes 15dp plus 15dp per line; for 3 lines that is 92dp and 60dp.
            override fun afterTextChanged(s: Editable?) {
                var comm = s?.toString()
                var chatStr = ""
                if (comm != null) {
                    findViewById<TextView>(R.id.textLength).text =
                        (textMaxLength - comm.length).toString()
                    chatStr = comm
                    inputText = chatStr
                }

                val layoutParams: ViewGroup.LayoutParams =
                    findViewById<LinearLayout>(R.id.inputLayout).layoutParams
                if (findViewById<EditText>(R.id.et_comment).lineCount > beforeLineCount) {
                    layoutParams.height =
                        DensityUtils.dip2px(context, 50f) + DensityUtils.dip2px(
                            context,
                            14f
                        ) * findViewById<EditText>(R.id.et_comment).lineCount
                    findViewById<EditText>(R.id.et_comment).layoutParams.height =
                        DensityUtils.dip2px(context, 15f) + DensityUtils.dip2px(
                            context,
                            15f
                        ) * findViewById<EditText>(R.id.et_comment).lineCount
                } else {
                    // Shrinking recomputes both heights from the full line count, as growth does.
                    if (findViewById<EditText>(R.id.et_comment).lineCount < beforeLineCount) {
                        layoutParams.height =
                            DensityUtils.dip2px(context, 50f) + DensityUtils.dip2px(
                                context,
                                14f
                            ) * findViewById<EditText>(R.id.et_comment).lineCount
                        findViewById<EditText>(R.id.et_comment).layoutParams.height =
                            DensityUtils.dip2px(context, 15f) + DensityUtils.dip2px(
                                context,
                                15f
                            ) * findViewById<EditText>(R.id.et_comment).lineCount
                    }
                }
                // The container's params are set back so the new height is applied.
                findViewById<LinearLayout>(R.id.inputLayout).layoutParams = layoutParams
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                beforeLineCount = findViewById<EditText>(R.id.et_comment).lineCount
                // inputText is emptied here and refilled in afterTextChanged, so it tracks the
                // current input.
                inputText = ""

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        // Each tap flips keep-top, switching between the blue stroke with the selected colour and
        // the plain stroke with color9. show() resets it to off every time.
        findViewById<TextView>(R.id.tvKeepTop).setOnClickListener {
            isKeepTop = !isKeepTop
            if (isKeepTop) {
                findViewById<TextView>(R.id.tvKeepTop).setBackgroundResource(R.drawable.drawable_stroke_blue)
                findViewById<TextView>(R.id.tvKeepTop).setTextColor(
                    context.resources.getColor(R.color.primary_selected)
                )
            } else {
                findViewById<TextView>(R.id.tvKeepTop).setBackgroundResource(R.drawable.drawable_stroke)
                findViewById<TextView>(R.id.tvKeepTop).setTextColor(
                    context.resources.getColor(R.color.color9)
                )
            }
        }
    }


    /**
     * Returns immediately when there are no quick phrases, in which case no quick-list, "more" or
     * keyboard listeners are registered at all.
     */
    private fun initRecyclerView() {
        if (quickList.isEmpty()) {
            return
        }
        // Before any call to setLabelListHeight, the phrase panel is sized to one third of the
        // screen height.
        findViewById<ScrollView>(R.id.quickMsgLabelLayout).layoutParams.height =
            DisplayUtil.getScreenHeight(context) / 3
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<HorizontalRecyclerView>(R.id.rvLabel).layoutManager = layoutManager
        findViewById<HorizontalRecyclerView>(R.id.rvLabel).adapter = quickMsgAdapter
        quickMsgAdapter.setList(quickList)

        // A tap on a horizontal item sends its words without closing the dialog. A tap within 2000
        // ms of the previous one, as judged by FastClickUtil, is ignored.
        quickMsgAdapter.setOnItemClickListener { adapter, view, position ->

            if (!FastClickUtil.isFastClick(2000)) {
                isSendFromQuickList=true
                observer.invoke(
                    (quickMsgAdapter.data[position] as QuickList).words,
                    isBarrage, isKeepTop, altAccount, isSendFromQuickList
                )
            }
        }

        // "More" shows the phrase panel and takes the keyboard and focus away from the input.
        findViewById<TextView>(R.id.iconMore).setOnClickListener {
            findViewById<ScrollView>(R.id.quickMsgLabelLayout).visibility = View.VISIBLE
            KeyBoardUtils.closeKeyboard(findViewById<EditText>(R.id.et_comment), context)
            findViewById<EditText>(R.id.et_comment).clearFocus()
        }
        // Whenever the soft keyboard reports a height above 0, the input regains focus and the
        // phrase panel is hidden, which keeps the panel and the keyboard apart.
        KeyboardUtils.registerSoftInputChangedListener(
            context
        ) {
            if (it > 0) {
                findViewById<EditText>(R.id.et_comment).requestFocus()
                KeyBoardUtils.openKeyboard(
                    findViewById<EditText>(R.id.et_comment),
                    context
                )
                findViewById<ScrollView>(R.id.quickMsgLabelLayout).visibility = View.GONE
            }
        }

        // Each QuickList is shown in the label grid by its words.
        findViewById<LabelsView>(R.id.labelView).setLabels(quickList) { label, position, data ->
            data.words
        }
        findViewById<LabelsView>(R.id.labelView).setOnLabelClickListener { label, data, position ->
            if (data is QuickList) {
                // This path marks the send as coming from the quick list, then closes the dialog.
                isSendFromQuickList = true
                observer.invoke(data.words, isBarrage, isKeepTop, altAccount, isSendFromQuickList)
                // Unlike the horizontal list, a tap here closes the dialog after sending.
                dismiss()
            }
        }
    }

    /**
     * Each call that sets a show listener also resets the input container to its single-line
     * height of 50dp.
     */
    override fun setOnShowListener(listener: DialogInterface.OnShowListener?) {
        super.setOnShowListener(listener)
        findViewById<LinearLayout>(R.id.inputLayout).layoutParams.height =
            DensityUtils.dip2px(context, 50f)
    }

    /**
     * Decides whether the "more" button is shown, based on whether the phrase row is wider than
     * the space left beside it.
     */
    private fun moreButtonVisible() {
        if (quickList.size == 0) {
            return
        }
        try {
            // Runs posted so that the RecyclerView has laid out its children before their widths
            // are read.
            findViewById<HorizontalRecyclerView>(R.id.rvLabel).post {
                var width = 0
                var size = 0
                var count = 0
                var lastItemWidth = 0
                (findViewById<HorizontalRecyclerView>(R.id.rvLabel).adapter as QuickMsgLabelAdapter)
                    .itemCount.apply {
                        // Only positions with an attached view (findViewByPosition non-null) add
                        // to width and count. Position 0 also supplies the estimate width.
                        for (i in 0..this) {
                            if (findViewById<HorizontalRecyclerView>(R.id.rvLabel).layoutManager?.findViewByPosition(
                                    i
                                ) != null
                            ) {
                                size =
                                    findViewById<HorizontalRecyclerView>(R.id.rvLabel).layoutManager?.findViewByPosition(
                                        i
                                    )?.width!!
                                width += size
                                count++
                                if (i == 0) {
                                    lastItemWidth =
                                        findViewById<HorizontalRecyclerView>(R.id.rvLabel).layoutManager?.findViewByPosition(
                                            0
                                        )?.width!!
                                }
                            }
                        }
                    }
                // Items not laid out yet are estimated with the first item's width
                val width2 = width + lastItemWidth * ((findViewById<HorizontalRecyclerView>(R.id.rvLabel).adapter as QuickMsgLabelAdapter).itemCount - count)
                // For example, with 10 items where 4 are laid out, a total of 400px and a first
                // item of 90px: width2 = 400 + 90×6 = 940. On a 1080px screen with a 60px icon the
                // threshold is 1020, so the button is hidden.
                findViewById<TextView>(R.id.iconMore).visibility =
                    if (width2 >= (ScreenUtils.getScreenWidth() - findViewById<TextView>(R.id.iconMore).width)) View.VISIBLE else View.GONE
                LogUtils.e("width = ${width}")
                LogUtils.e("width = ${ScreenUtils.getScreenWidth() - findViewById<TextView>(R.id.iconMore).width}")


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Truncates the input to its first 50 characters, sets a 50-character filter, moves the cursor
     * to the end and sizes the container to 50dp plus 10dp per line. The caller only calls this
     * when the text is longer than 50.
     */
    private fun editLimit50() {
        findViewById<EditText>(R.id.et_comment).apply {
            val text = findViewById<EditText>(R.id.et_comment).text.toString().substring(0, 50)
            setText(text)
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
            setSelection(findViewById<EditText>(R.id.et_comment).text.length)
        }

        findViewById<LinearLayout>(R.id.inputLayout).layoutParams.height =
            DensityUtils.dip2px(context, 50f) + DensityUtils.dip2px(
                context,
                10f
            ) * findViewById<EditText>(R.id.et_comment).lineCount
    }

    /**
     * Restores the 99-character filter and limit, then refreshes the counter from the current
     * length.
     */
    private fun editLimit99() {
        findViewById<EditText>(R.id.et_comment).apply {
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(99))
            textMaxLength = 99
        }
        findViewById<TextView>(R.id.textLength).text =
            String.format((textMaxLength - findViewById<EditText>(R.id.et_comment).text.length).toString())
    }

    /**
     * A blank input only shows a toast. Otherwise the text is sent, the input is cleared and the
     * heights go back to 50dp for the container and 30dp for the EditText.
     */
    private fun sendMsg() {
        if (findViewById<EditText>(R.id.et_comment).text.toString().isBlank()) {
            MyToast.show(context.getString(R.string.say_blank))
        } else {
            // If the text contains name and is at least name.length + 2 long, the first
            // name.length + 2 characters are dropped. For example, with a 2-character name and 6
            // characters of text, the send is characters 4 to 5.
            if ((name != null && findViewById<EditText>(R.id.et_comment).text.toString() .contains(name!!) && findViewById<EditText>(R.id.et_comment).text.toString().length - 2 >= name!!.length)) {
                observer.invoke(
                    findViewById<EditText>(R.id.et_comment).text.toString().substring( name!!.length + 2,
                        findViewById<EditText>(R.id.et_comment).text.length), isBarrage, isKeepTop, altAccount, isSendFromQuickList
                )
            } else {
                // If the text is exactly one character longer than name and contains it, the part
                // after name.length + 1 is sent, which is the empty string.
                if (name != null && findViewById<EditText>(R.id.et_comment).text.toString().contains(name!!) && findViewById<EditText>(R.id.et_comment).text.toString().length - 1 == name!!.length) {
                    observer.invoke(
                        findViewById<EditText>(R.id.et_comment).text.toString().substring( name!!.length + 1,
                            findViewById<EditText>(R.id.et_comment).text.length), isBarrage, isKeepTop, altAccount, isSendFromQuickList
                    )
                } else {
                    // On the plain path the observer is called twice: first with the Int 0, then
                    // with the full text.
                    observer.invoke(0, isBarrage, isKeepTop, altAccount, isSendFromQuickList)
                    observer.invoke(
                        findViewById<EditText>(R.id.et_comment).text.toString(),
                        isBarrage, isKeepTop, altAccount, isSendFromQuickList)
                }
            }

            // Clearing the text also runs the watcher, which resets the counter to the full
            // textMaxLength.
            findViewById<EditText>(R.id.et_comment).setText("")
            findViewById<LinearLayout>(R.id.inputLayout).layoutParams.height =
                DensityUtils.dip2px(context, 50f)
            findViewById<EditText>(R.id.et_comment).layoutParams.height =
                DensityUtils.dip2px(context, 30f)
        }
    }


    /**
     * Stores the mention target before showing. After show(), a non-null name pre-fills the input
     * with the at_nick string, and that setText also updates the counter.
     */
    fun show(name: String?, altAccount: String) {
        this.name = name
        this.altAccount = altAccount
        show()
        if (name != null) {
            findViewById<EditText>(R.id.et_comment).setText(context.getString(R.string.at_nick, name))
        }
    }

    /**
     * Every show turns keep-top off and reapplies its default style, so keep-top never carries
     * over from one opening to the next.
     */
    override fun show() {
        super.show()
        findViewById<TextView>(R.id.tvKeepTop).setBackgroundResource(R.drawable.drawable_stroke)
        findViewById<TextView>(R.id.tvKeepTop).setTextColor(
            context.resources.getColor(R.color.color9)
        )
        isKeepTop = false
        // A transparent background with alpha 1 and dimAmount 0 leaves the content behind the
        // dialog fully visible.
        window!!.setBackgroundDrawableResource(R.color.transparent)
        val lp = window!!.attributes
        lp.alpha = 1f
        lp.dimAmount = 0f
        window!!.attributes = lp
        checkMsgList()
        // isClickMore opens the phrase panel with the keyboard closed. Otherwise the input gets
        // focus and the keyboard is forced open 50 ms later, with the cursor placed at the end of
        // any pre-filled text.
        if (isClickMore) {
            findViewById<ScrollView>(R.id.quickMsgLabelLayout).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_comment).clearFocus()
            KeyBoardUtils.closeKeyboard(findViewById<EditText>(R.id.et_comment), context)

        }else{

            findViewById<EditText>(R.id.et_comment).requestFocus()
            findViewById<EditText>(R.id.et_comment).postDelayed(Runnable {
                findViewById<EditText>(R.id.et_comment).requestFocus()
                findViewById<EditText>(R.id.et_comment).setSelection(findViewById<EditText>(R.id.et_comment).text.length)
                val systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE)
                (systemService as InputMethodManager).toggleSoftInput(
                    InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY
                )
            }, 50)
        }

    }

    /**
     * The label area and the "more" check apply only when quick phrases exist.
     */
    private fun checkMsgList() {
        if (quickList.isEmpty()) {
            return
        }
        findViewById<LinearLayout>(R.id.labelLayout).visibility = View.VISIBLE
        moreButtonVisible()
    }

    /**
     * Empties the input and allows sending again.
     */
    fun clear() {
        findViewById<EditText>(R.id.et_comment)?.setText("")
        isSend = true
    }

    fun setSend() {
        isSend = true
    }

    /**
     * Overrides the phrase panel height that initRecyclerView set to one third of the screen.
     */
    fun setLabelListHeight(height: Int) {
        findViewById<ScrollView>(R.id.quickMsgLabelLayout).layoutParams.height = height
    }

    override fun contentView(): Int {
        return R.layout.dialog_chat
    }


    /**
     * Resets per-opening state before closing: it hides the phrase panel, clears isClickMore so
     * the next show opens the keyboard unless the flag is set again, empties inputText and hides
     * the keyboard while the input method is active.
     */
    override fun dismiss() {
        if (textWatcher != null) {
            findViewById<EditText>(R.id.et_comment).removeTextChangedListener(textWatcher)
            textWatcher = null
        }
        findViewById<ScrollView>(R.id.quickMsgLabelLayout).visibility = View.GONE
        isClickMore = false

        inputText = ""

        val manager: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val isOpen = manager.isActive
        if (isOpen) {
            manager.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_comment).windowToken, 0)
        }
        super.dismiss()
    }


}
