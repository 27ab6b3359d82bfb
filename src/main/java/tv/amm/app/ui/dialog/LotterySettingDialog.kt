/*
 * Lets the user enter a lottery's number of winners and its diamond amount in a bottom popup,
 * prefilled from the optional `info`. Both the save button and the draw button check the two
 * fields the same way and then hand the parsed numbers to the registered `LotteryDialogListener`.
 * The listener also gets the title bar's option click for showing the lottery list, while the
 * title bar's back click only closes the popup.
 */
package tv.amm.app.ui.dialog

import android.content.Context
import com.blankj.utilcode.util.ToastUtils
import com.hjq.shape.view.ShapeEditText
import com.hjq.shape.view.ShapeTextView
import com.lxj.xpopup.core.BottomPopupView
import tv.amm.app.R
import tv.amm.app.TitleView
import tv.amm.app.data.entity.LotterySettingBean

class LotterySettingDialog(context: Context,var info: LotterySettingBean?) : BottomPopupView(context) {
    /**
     * Stays null until `setOnLotteryDialogListener` is called, so any save, draw or list click
     * before that does nothing after passing the checks.
     */
    private var listener:LotteryDialogListener?=null
    override fun onCreate() {
        super.onCreate()
        findViewById<TitleView>(R.id.titleView).setBackClick {
            dismiss()
        }
        findViewById<TitleView>(R.id.titleView).setTvOptionClick {
            listener?.showLotteryList()
        }
        findViewById<ShapeTextView>(R.id.tvSaveSetting).setOnClickListener {
            val peopleNumber = findViewById<ShapeEditText>(R.id.etPeopleNumber).text.toString()
            val diamondNumber = findViewById<ShapeEditText>(R.id.etDiamondNumber).text.toString()
            // Rejects blank input, the exact text "0" and text that is not an Int. The draw button
            // below repeats this same check, so save and draw accept the same input.
            if (peopleNumber.isBlank() || peopleNumber=="0" || peopleNumber.toIntOrNull()==null){
                ToastUtils.showShort("请设置抽奖人数")
            }else if (diamondNumber.isBlank() || diamondNumber=="0" || diamondNumber.toIntOrNull()==null){
                ToastUtils.showShort("请设置抽奖钻石数量")
            }else{
                // `toInt()` cannot throw here, because the check above already saw that
                // `toIntOrNull()` returns a value.
                listener?.saveSetting(peopleNumber.toInt(),diamondNumber.toInt())
            }
        }
        findViewById<ShapeTextView>(R.id.tvLotteryNow).setOnClickListener {
            val peopleNumber = findViewById<ShapeEditText>(R.id.etPeopleNumber).text.toString()
            val diamondNumber = findViewById<ShapeEditText>(R.id.etDiamondNumber).text.toString()
            if (peopleNumber.isBlank() || peopleNumber=="0" || peopleNumber.toIntOrNull()==null){
                ToastUtils.showShort("请设置抽奖人数")
            }else if (diamondNumber.isBlank() || diamondNumber=="0" || diamondNumber.toIntOrNull()==null){
                ToastUtils.showShort("请设置抽奖钻石数量")
            }else{
                // Same as save except for the callback, so the listener gets numbers that passed
                // the same checks.
                listener?.startDraw(peopleNumber.toInt(),diamondNumber.toInt())
            }
        }
        // When `info` is null both fields stay as the layout inflates them, so the user must type
        // both numbers before save or draw will pass the checks.
        info?.let{
            findViewById<ShapeEditText>(R.id.etPeopleNumber).setText("${it.personNum}")
            findViewById<ShapeEditText>(R.id.etDiamondNumber).setText("${it.diamond}")
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_lottery_setting
    }

    /**
     * Set this before the popup is shown so that the first button click reaches the caller.
     */
    fun setOnLotteryDialogListener(listener: LotteryDialogListener){
        this.listener = listener
    }

    interface LotteryDialogListener{
        fun startDraw(peopleNumber:Int,diamondNumber:Int)
        fun saveSetting(peopleNumber:Int,diamondNumber:Int)
        fun showLotteryList()
    }
}
