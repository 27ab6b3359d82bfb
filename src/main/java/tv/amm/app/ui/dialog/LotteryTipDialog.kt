/*
 * Shows the result of a lottery draw as a centred popup whose only button closes it. `dialogType`
 * picks which layout section is shown: a win shows the diamond amount formatted into a string
 * resource, and a fail shows the "nothing" section.
 */
package tv.amm.app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.hjq.shape.view.ShapeTextView
import com.lxj.xpopup.core.CenterPopupView
import tv.amm.app.R

/**
 * `diamondNumber` is only read for `TYPE_WIN`, where it is the argument passed to the format
 * string.
 */
class LotteryTipDialog(context: Context, var dialogType:Int, var diamondNumber:Int?=null) :CenterPopupView(context) {
    companion object{
        const val TYPE_WIN = 0
        const val TYPE_FAIL = 2
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ShapeTextView>(R.id.tvConfirm).setOnClickListener {
            dismiss()
        }
        // A `dialogType` other than the two constants matches no branch and leaves all three
        // sections as the layout inflates them; `layoutHaveMoney` is hidden in both branches.
        when(dialogType){
            TYPE_WIN ->{
                findViewById<LinearLayoutCompat>(R.id.layoutNothing).visibility = View.GONE
                findViewById<LinearLayoutCompat>(R.id.layoutNoMoney).visibility = View.VISIBLE
                findViewById<LinearLayoutCompat>(R.id.layoutHaveMoney).visibility = View.GONE
                findViewById<TextView>(R.id.tvTitleNoMoney).text = String.format(context.getString(R.string.get_diamonds_tips),diamondNumber)
            }
            TYPE_FAIL ->{
                findViewById<LinearLayoutCompat>(R.id.layoutNothing).visibility = View.VISIBLE
                findViewById<LinearLayoutCompat>(R.id.layoutNoMoney).visibility = View.GONE
                findViewById<LinearLayoutCompat>(R.id.layoutHaveMoney).visibility = View.GONE
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_lottery_tip
    }
}
