/*
 * Bottom dialog that shows a user's profile card in a live room and turns taps on it into either
 * screen launches or callbacks. A caller fills it through setInfo, which binds the views and
 * stores the user and anchor flag, then calls show, which applies the record flag and the stored
 * width. doBusiness attaches the click handlers, and each handler reads the stored user at tap
 * time, so before a user is stored taps do little beyond login prompts or dismissing. Actions the
 * dialog does not carry out itself go to observer as the user plus an integer code from 0 to 5.
 */
package tv.amm.app.ui.live

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import de.hdodenhof.circleimageview.CircleImageView
import java.io.Serializable
import kotlinx.coroutines.cancel
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.MyApplication
import tv.amm.app.R
import tv.amm.app.config.URL
import tv.amm.app.data.entity.User
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.ui.me.FanFollowActivity
import tv.amm.app.ui.setting.ProfileActivity
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp
import tv.amm.app.util.StringUtil
import tv.amm.app.util.fastClick
import tv.amm.app.widget.BaseBottomDialog

/**
 * observer gets the shown user and an action code chosen by the handler that fired; the dialog
 * does nothing further with the code.
 */
class InfoDialog(context: Context, val observer: (User, Int) -> Unit) : BaseBottomDialog(context) {

    /**
     * Set by setInfo or setUser; while null, every user-dependent handler does nothing.
     */
    private var user: User? = null
    private var isAnchor = false
    private var isRecord = false
    /**
     * Width in pixels passed to the window in show; it stays 0 unless setScreenWidth or setWidth
     * is called.
     */
    private var screenWidth = 0

    override fun doBusiness() {
        findViewById<TextView>(R.id.at).setOnClickListener {
            user?.let {
                observer(it, 0)
                dismiss()
            }
        }

        findViewById<TextView>(R.id.follow).setOnClickListener {
            // When logged out, this shows a toast and opens login, leaving the dialog open and the
            // follow state unchanged.
            if (Sp.token.isNullOrBlank()) {
                MyToast.show(context.getString(R.string.login_first))
                context.startActivity(Intent(context, MultipleLoginActivity::class.java))
                return@setOnClickListener
            }
            user?.let { user ->
                if (user.followState == 0) {
                    observer(user, 1)
                    findViewById<TextView>(R.id.follow).text = context.getString(R.string.followed)
                    findViewById<TextView>(R.id.follow).setTextColor(
                        context.resources.getColor(R.color.bg_selected)
                    )
                    // Changing the shared User object decides which branch the next tap takes, so
                    // repeated taps alternate between codes 1 and 2.
                    user.followState = 1
                    user.fansNum += 1
                    findViewById<TextView>(R.id.n_fan).text =
                        StringUtil.formatTenThousand(user.fansNum)
                } else {
                    observer(user, 2)
                    findViewById<TextView>(R.id.follow).text = context.getString(R.string.follow)
                    findViewById<TextView>(R.id.follow).setTextColor(
                        context.resources.getColor(R.color.divide_color)
                    )
                    user.followState = 0
                    user.fansNum -= 1
                    findViewById<TextView>(R.id.n_fan).text =
                        StringUtil.formatTenThousand(user.fansNum)
                }
            }
        }

        findViewById<CircleImageView>(R.id.head).setOnClickListener {
            user?.account?.let {
                val map = hashMapOf(
                    "account" to it
                )
                val intent = Intent(context, ProfileActivity::class.java)
                for (entry in map.entries) {
                    // The cast selects the putExtra(String, Serializable) overload, since the
                    // map's value type is not one of the specific extra types.
                    intent.putExtra(entry.key, entry.value as Serializable?)
                }
                context.startActivity(intent)
            }

            // Runs even when the user or account is null, so a tap on the head always closes the
            // dialog.
            dismiss()
        }

        findViewById<LinearLayout>(R.id.ly_fan).fastClick {
            user?.let {
                // Only the type value differs from the follow-list handler below: 0 here, 1 there.
                val map = hashMapOf(
                    "type" to 0,
                    "nickName" to it.nickname,
                    "account" to it.account
                )
                val intent = Intent(context, FanFollowActivity::class.java)
                for (entry in map.entries) {
                    intent.putExtra(entry.key, entry.value as Serializable?)
                }
                context.startActivity(intent)
            }
        }

        findViewById<LinearLayout>(R.id.ly_follow).fastClick {
            user?.let {
                val map = hashMapOf(
                    "type" to 1,
                    "nickName" to it.nickname,
                    "account" to it.account
                )
                val intent = Intent(context, FanFollowActivity::class.java)
                for (entry in map.entries) {
                    intent.putExtra(entry.key, entry.value as Serializable?)
                }
                context.startActivity(intent)
            }
        }

        findViewById<TextView>(R.id.info).fastClick {
            // Unlike the follow button, a logged-out tap here also closes the dialog.
            if (Sp.token.isNullOrBlank()) {
                MyToast.show(context.getString(R.string.login_first))
                context.startActivity(Intent(context, MultipleLoginActivity::class.java))
                dismiss()
                return@fastClick
            }
            user?.let {
                observer(it, 4)
            }
            dismiss()
        }

        // This handler and manage notify observer but keep the dialog open.
        findViewById<TextView>(R.id.lianmai).setOnClickListener {
            user?.let {
                observer(it, 5)
            }
        }

        findViewById<TextView>(R.id.manage).setOnClickListener {
            user?.let {
                observer(it, 3)
            }
        }

        findViewById<TextView>(R.id.report).setOnClickListener {
            user?.let {
                // Report page address is BASE_URL plus a fixed path, with the shown account as the
                // reportObject query value.
                val link = URL.BASE_URL + "user/report_page/report.html?reportObject=${it.account}"
                val map = hashMapOf(
                    "url" to link,
                    "title" to context.getString(R.string.report)
                )
                val intent = Intent(context, WebActivity::class.java)
                for (entry in map.entries) {
                    intent.putExtra(entry.key, entry.value as Serializable?)
                }
                context.startActivity(intent)
            }
        }
    }

    fun getUser(): User? {
        return user
    }

    /**
     * Stores the user without touching any view, unlike setInfo, so the handlers act on this user
     * whatever the card currently shows.
     */
    fun setUser(user: User?) {
        this.user = user
    }

    fun isAnchor(): Boolean {
        return isAnchor
    }

    fun setAnchor(anchor: Boolean) {
        isAnchor = anchor
    }

    fun isRecord(): Boolean {
        return isRecord
    }

    fun setRecord(record: Boolean) {
        isRecord = record
    }

    fun getScreenWidth(): Int {
        return screenWidth
    }

    fun setScreenWidth(screenWidth: Int) {
        this.screenWidth = screenWidth
    }

    /**
     * Binds every view from user and the viewer's role, then stores user and isAnchor; isManager,
     * himAnchor, signType and isKama only steer visibility and the sign icon and are not kept.
     */
    fun setInfo(
        user: User,
        isManager: Boolean,
        isAnchor: Boolean,
        himAnchor: Boolean,
        signType: Int,
        isKama: Int
    ) {
        // On the viewer's own card the action row is removed and report turns invisible but keeps
        // its space.
        findViewById<LinearLayout>(R.id.ly_other).visibility =
            if (user.account == Sp.account) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.report).visibility =
            if (user.account == Sp.account) View.INVISIBLE else View.VISIBLE
        // Shown for an anchor viewer, or for a manager viewer when the target is neither anchor
        // nor manager, never on one's own card; e.g. isManager true, himAnchor false,
        // user.isManager true gives INVISIBLE.
        findViewById<TextView>(R.id.manage).visibility =
            if ((isAnchor || (isManager && !himAnchor && !user.isManager)) && user.account != Sp.account) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

        // The ly_lm row appears only when isKama is 1, the viewer is anchor and the card belongs
        // to someone else.
        findViewById<LinearLayout>(R.id.ly_lm).visibility =
            if (isKama == 1 && isAnchor && user.account != Sp.account) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // Any signType other than 1 and 2 clears the icon by setting resource 0.
        when (signType) {
            1 -> findViewById<ImageView>(R.id.iconSign).setImageResource(R.drawable.icon_live_head_v_personal) // 个人
            2 -> findViewById<ImageView>(R.id.iconSign).setImageResource(R.drawable.icon_live_head_v_company) // 机构
            else -> findViewById<ImageView>(R.id.iconSign).setImageResource(0)
        }

        // The default head drawable shows until the avatar loads.
        GlideApp.with(findViewById<CircleImageView>(R.id.head))
            .load(imageUrl(user.avatar))
            .placeholder(R.drawable.head_default)
            .into(findViewById<CircleImageView>(R.id.head))
        findViewById<TextView>(R.id.name).text = user.nickname
        // A null signature leaves sign's previous text in place; a non-null one longer than 12
        // characters is cut to its first 12 plus an ellipsis, so a 15-character signature shows 13
        // characters.
        user.signature?.let {
            if (it.isBlank()) {
                findViewById<TextView>(R.id.sign)
                    .text = context.getString(R.string.signature_empty)
            } else if (it.length > 12) {
                findViewById<TextView>(R.id.sign).text = it.substring(0, 12) + "…"
            } else {
                findViewById<TextView>(R.id.sign).text = it
            }
        }
        findViewById<TextView>(R.id.amm_id).text =
            context.getString(R.string.amm_id, user.account)
        findViewById<TextView>(R.id.n_fan).text = StringUtil.formatTenThousand(user.fansNum)
        findViewById<TextView>(R.id.n_follow).text = StringUtil.formatTenThousand(user.followNum)
        findViewById<TextView>(R.id.n_send).text = StringUtil.formatThousand(user.totalConsume)
        findViewById<TextView>(R.id.n_received).text = StringUtil.formatThousand(user.totalTicket)
        // Any followState other than 1 is drawn as not followed.
        if (user.followState == 1) {
            findViewById<TextView>(R.id.follow).text = context.getString(R.string.followed)
            findViewById<TextView>(R.id.follow)
                .setTextColor(context.resources.getColor(R.color.bg_selected))
        } else {
            findViewById<TextView>(R.id.follow).text = context.getString(R.string.follow)
            findViewById<TextView>(R.id.follow)
                .setTextColor(context.resources.getColor(R.color.divide_color))
        }
        // Stored after the views are bound; from here on the click handlers act on this user.
        this.user = user
        this.isAnchor = isAnchor
    }

    /**
     * Same effect as setScreenWidth.
     */
    fun setWidth(width: Int) {
        this.screenWidth = width
    }

    override fun show() {
        // The record flag and the width are applied on every show, after super.show().
        super.show()
        // Nothing in this class makes the at button visible again once it has been hidden here.
        if (isRecord) {
            findViewById<TextView>(R.id.at).visibility = View.GONE
        }
        window!!.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Layout resource handed to BaseBottomDialog for this dialog.
     */
    override fun contentView(): Int {
        return R.layout.dialog_info
    }
}
