/*
 * Shows a popup attached beside its anchor view with a single action whose label and icon depend
 * on whether the post's account equals the stored account. Tapping the action first checks for a
 * non-blank stored token. Without one, it sets a login flag and opens the login screen while the
 * popup stays open. With a token, an own post gets a confirmation dialog whose positive button
 * calls the registered delete listener. Another user's post closes the popup and opens a web page
 * at a report URL built from that post's account.
 */
package tv.amm.app.ui.dynamic.dialog

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import com.lxj.xpopup.core.HorizontalAttachPopupView

import java.io.Serializable

import kotlinx.android.synthetic.main.dialog_report_delete.view.*

import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.config.URL
import tv.amm.app.data.entity.Dynamic
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.Sp

class ReportOrDeleteDialog(
    context: Context,
    var dynamicInfo: Dynamic
) : HorizontalAttachPopupView(context) {

    /**
     * Stays null until setDynamicDeleteListener is called; confirming a delete then has no effect.
     */
    private var deleteListener: DynamicDeleteListener? = null

    override fun onCreate() {
        super.onCreate()
        // Own posts can be deleted, posts of others can only be reported
        if (dynamicInfo.account == Sp.account) {
            tvReportOrDelete.text = context.getString(R.string.delete)
            tvReportOrDelete.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_community_list_pop_delete_default), null, null, null)
        } else {
            tvReportOrDelete.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_community_list_pop_report_default), null, null, null)
            tvReportOrDelete.text = context.getString(R.string.report)
        }
        // The ownership check is repeated at tap time, so the action taken always agrees with the
        // label set above.
        rootLayout.setOnClickListener {
            if (Sp.token.isNotBlank()) {
                if (dynamicInfo.account == Sp.account) {
                    ConfirmDialog.Builder(context)
                        .title(context.getString(R.string.tips))
                        .message(context.getString(R.string.deletl_program_tips))
                        .setNegativeButtonVisible(true)
                        .setPositive { deleteListener?.delete() }
                        .build()
                        .show()
                } else {
                    dismiss()
                    // The post's account goes in as reportObject and the module name is fixed to
                    // dynamic, appended after the configured base URL.
                    val url = URL.BASE_URL + "user/report_page/report.html?reportObject=" + dynamicInfo.account + "&moduleName=dynamic"
                    val map = hashMapOf("url" to url, "title" to context.getString(R.string.report))
                    val intent = Intent(context, WebActivity::class.java)
                    // Each map entry becomes a String extra, so WebActivity receives "url" and
                    // "title".
                    for (key in map.keys) {
                        intent.putExtra(key, map[key] as Serializable?)
                    }
                    context.startActivity(intent)
                }
            } else {
                // The flag is stored before the login screen is started.
                Sp.putBool("NEED_LOGIN", true)
                context.startActivity(Intent(context, MultipleLoginActivity::class.java))
            }
        }
    }


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_report_delete
    }

    fun setDynamicDeleteListener(listener: DynamicDeleteListener?) {
        this.deleteListener = listener
    }

    interface DynamicDeleteListener {
        fun delete()
    }

}
