/*
 * A popup attached beside a view that shows the given reason text, which is read once in onCreate,
 * so changing reason afterwards is not displayed.
 */
package tv.amm.app.ui.dynamic.dialog

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.HorizontalAttachPopupView
import tv.amm.app.R

class DynamicExamFailPopup(context: Context, var reason: String) : HorizontalAttachPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tvReason).text = reason;
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_dynamic_exam_fail
}
