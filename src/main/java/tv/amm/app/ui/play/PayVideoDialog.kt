/*
 * Bottom popup for buying a video. onCreate shows one of two layouts in the same view, chosen by
 * payType: the completed-purchase summary when it is 1, and the purchase offer otherwise. The
 * offer reads a VideoDetailVo and the summary reads a PayVideoResultBean, and both arrive through
 * the untyped videoDetail field. The commit button opens a confirmation dialog, and its positive
 * button runs whatever callback setPayListener stored. The popup itself makes no payment call.
 */
package tv.amm.app.ui.play

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.aliyun.svideo.common.utils.FastClickUtil
import com.lxj.xpopup.core.BottomPopupView

import kotlinx.android.synthetic.main.dialog_pay_video.view.*

import tv.amm.app.R
import tv.amm.app.data.entity.PayVideoResultBean
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.ui.dialog.ConfirmDialog

/**
 * payType is compared with 1, the same value as PAY_COMPLETE. balance is shown exactly as given
 * and is highlighted inside the tip text.
 */
class PayVideoDialog(context: Context, var videoDetail: Any?, var payType: Int,
                     var balance: String) : BottomPopupView(context) {

    /**
     * The confirm button reads this field when it is pressed, so a listener set after onCreate
     * still runs.
     */
    private var payListener: (() -> Unit)? = null

    override fun onCreate() {
        super.onCreate()
        if (payType == 1) {
            initPayCompleteLayout()
        } else {
            initPayingLayout()
        }
        imgClose.setOnClickListener {
            dismiss()
        }
    }

    private fun initPayCompleteLayout() {
        payingLayout.visibility = View.GONE
        payCompleteLayout.visibility = View.VISIBLE

        // Visibility is switched before this check, so a null detail still shows the correct
        // layout, just without any filled-in text.
        if (videoDetail == null) return
        val bean = videoDetail as PayVideoResultBean
        tvFinalPrice.text = String.format(context.getString(R.string.paid_success_price), bean.payDiamond)
        tvVideoName.text = bean.playerName
        tvTime.text = bean.validity
    }

    private fun initPayingLayout() {
        payingLayout.visibility = View.VISIBLE
        payCompleteLayout.visibility = View.GONE

        if (videoDetail == null) return
        if (videoDetail is VideoDetailVo) {
            videoDetail as VideoDetailVo
            var str = String.format(context.getString(R.string.pay_video_limit_time_text),
                    (videoDetail as VideoDetailVo).groupTitle, (videoDetail as VideoDetailVo).payExpire)
            val ssb = SpannableStringBuilder(str)
            // Colours the first place the expiry value appears in the formatted text, for as many
            // characters as that value has. For example, a payExpire of 7 highlights one character
            // at that spot.
            val startPosition = str.indexOf((videoDetail as VideoDetailVo).payExpire.toString())
            ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.bg_selected)),
                    startPosition, ((videoDetail as VideoDetailVo).payExpire.toString()).length + startPosition,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            tvLimitTime.text = ssb

            tvPrice.text = (videoDetail as VideoDetailVo).payDiamond.toString()

            tvTitle.text = String.format(context.getString(R.string.buy_video_title), (videoDetail as VideoDetailVo).groupTitle)

            str = String.format(context.getString(R.string.pay_video_balance_text), balance)
            val ssb1 = SpannableStringBuilder(str)
            // Highlights the balance the same way: from its first index in the tip text to that
            // index plus balance.length.
            ssb1.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.bg_selected)),
                    str.indexOf(balance), str.indexOf(balance) + balance.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            tvTip.text = ssb1

            tvCommit.setOnClickListener {
                // Returns without opening the confirm dialog when FastClickUtil reports a fast
                // click.
                if (FastClickUtil.isFastClick()) return@setOnClickListener
                ConfirmDialog.Builder(context)
                        .title(context.getString(R.string.tips))
                        .message(context.getString(R.string.buy_confirm_tip))
                        .setNegativeButtonVisible(true)
                        .setPositive { payListener?.invoke() }
                        .build()
                        .show()
            }
        }
    }

    companion object {
        const val PAYING_STATUS = 0
        const val PAY_COMPLETE = 1
    }

    fun setPayListener(listener: (() -> Unit)?) {
        payListener = listener
    }

    /**
     * BottomPopupView inflates this layout, and the synthetic view references above look up their
     * views in it.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_pay_video
    }
}
