/*
 * A bottom dialog of moderation actions for one user. Call show(user, isAnchor) to open it,
 * because both the display setup and the click handlers read the lateinit user. Each action button
 * passes the user's account and nickname, an action code (0 manager, 1 block, 2 ban) and the
 * inverted current flag to observer, then dismisses.
 */
package tv.amm.app.ui.live

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import tv.amm.app.R
import tv.amm.app.data.entity.User
import tv.amm.app.widget.BaseBottomDialog

class ManageDialog(context: Context, val observer: (String, String, Int, Boolean) -> Unit) :
    BaseBottomDialog(context) {
    var isAnchor: Boolean = false
    lateinit var user: User

    override fun doBusiness() {
        findViewById<TextView>(R.id.manager).setOnClickListener {
            // The flag is the target state: a current manager yields false, meaning remove the
            // role.
            observer(user.account, user.nickname, 0, !user.isManager)
            dismiss()
        }
        findViewById<TextView>(R.id.block).setOnClickListener {
            observer(user.account, user.nickname, 1, !user.isBlack)
            dismiss()
        }
        findViewById<TextView>(R.id.ban).setOnClickListener {
            observer(user.account, user.nickname, 2, !user.isForbid)
            dismiss()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun contentView(): Int {
        return R.layout.dialog_manage
    }

    fun show(user: User, isAnchor: Boolean) {
        this.user = user
        this.isAnchor = isAnchor
        show()
    }

    /**
     * Calling this directly before user is set throws UninitializedPropertyAccessException.
     */
    override fun show() {
        super.show()
        findViewById<TextView>(R.id.manager).text =
            if (this.user.isManager) context.getString(R.string.un_manager) else context.getString(R.string.set_manager)
        // The label is always kick-out, but the click still sends the inverse of isBlack.
        findViewById<TextView>(R.id.block).text = context.getString(R.string.kick_out)
        findViewById<TextView>(R.id.ban).text =
            if (this.user.isForbid) context.getString(R.string.un_ban) else context.getString(R.string.ban)
        // The manager row is shown only when the viewer is the anchor.
        findViewById<LinearLayout>(R.id.ly_manager).visibility =
            if (isAnchor) View.VISIBLE else View.GONE
    }

}
