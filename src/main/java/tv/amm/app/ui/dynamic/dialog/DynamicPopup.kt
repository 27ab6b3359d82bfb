/*
 * A popup attached beside a dynamic post, with two actions. The first button toggles the post's
 * top (pinned) state when fromPage is PAGE_MY_DYNAMIC, and otherwise shares it through
 * ShareDialog, subject to the post's auth and follow state. The second button deletes the post
 * after a confirmation if it belongs to the logged-in account, and otherwise opens a web report
 * page. Both buttons first check for a login token and open the login screen if there is none. The
 * actual top, delete and share work is handed to listeners set by the caller.
 */
package tv.amm.app.ui.dynamic.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lxj.xpopup.core.HorizontalAttachPopupView
import java.io.Serializable
import org.json.JSONObject
import tv.amm.app.MultipleLoginActivity
import tv.amm.app.R
import tv.amm.app.config.URL
import tv.amm.app.data.entity.Dynamic
import tv.amm.app.ui.dialog.ConfirmDialog
import tv.amm.app.ui.play.ShareDialog
import tv.amm.app.ui.web.WebActivity
import tv.amm.app.util.MyToast
import tv.amm.app.util.Sp

/**
 * description ：动态的更多操作Popup
 */
class DynamicPopup(context: Context, var dynamicInfo: Dynamic, fromPage: Int) : HorizontalAttachPopupView(context) {
    /**
     * Overwritten by the constructor argument in init, so the default only holds until
     * construction finishes.
     */
    var fromPage: Int = PAGE_MY_DYNAMIC
    private var shareDialog: ShareDialog? = null
    private var topListener: DynamicTopListener? = null
    private var deleteListener: DynamicDeleteListener? = null
    private var shareListener: DynamicShareListener? = null

    init {
        this.fromPage = fromPage;
    }

    override fun onCreate() {
        super.onCreate()
        val layout = findViewById<LinearLayout>(R.id.dynamicMenu)
        val txtOne = findViewById<TextView>(R.id.tvTop)
        // The label is chosen by equality with PAGE_MY_DYNAMIC, and the click is chosen by
        // equality with PAGE_DYNAMIC_LIST. For the two defined constants these agree.
        if (fromPage == PAGE_MY_DYNAMIC) {
            // A myTop value of 1 offers un_top, and any other value offers top.
            if (dynamicInfo.myTop == 1) {
                txtOne.text = context.getString(R.string.un_top);
            } else {
                txtOne.text = context.getString(R.string.top);
            }
            txtOne.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.icon_mine_live_list_pop_topic_default),
                null,
                null,
                null
            )
        } else {
            txtOne.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.icon_community_list_pop_share_default),
                null,
                null,
                null
            )
            txtOne.text = context.getString(R.string.share)
        }

        // Requires an Activity context because of the cast. The callback ignores its Int argument
        // and forwards only to shareListener, which is read at callback time.
        shareDialog = ShareDialog(context as Activity, { _: Int -> shareListener?.share() }, 0);
        var content = "";
        // dynamicInfo.content is parsed as a JSON object. If it has no "content" key, the shared
        // text is an empty string.
        var obj = JSONObject(dynamicInfo.content);
        if (obj.has("content")) {
            content = obj.getString("content");
        }

        txtOne.setOnClickListener {
            // A null or blank token counts as logged out.
            if (Sp.token.isNullOrBlank().not()) {
                if (fromPage == PAGE_DYNAMIC_LIST) {//我的动态中没有分享。只有置顶
                    // auth 2 always blocks sharing. auth 1 blocks only when followState is 0, so
                    // auth 1 with followState 1 reaches share.
                    if (dynamicInfo.auth == 1 && dynamicInfo.followState == 0) {
                        MyToast.show(context.getString(R.string.cannot_share_tip_1))
                        return@setOnClickListener
                    }
                    if (dynamicInfo.auth == 2) {
                        MyToast.show(context.getString(R.string.cannot_share_tip_2))
                        return@setOnClickListener
                    }

                    share(content);
                } else {
                    // Dismisses before notifying, so the listener runs with the popup already
                    // closing.
                    dismiss()
                    //置顶
                    topListener?.toTop()
                }
            } else {
                // Sets the NEED_LOGIN flag before opening the login screen, and this popup stays
                // open.
                Sp.putBool("NEED_LOGIN", true)
                context.startActivity(
                    Intent(
                        context,
                        MultipleLoginActivity::class.java
                    )
                )
            }
        }
        val txtTwo = findViewById<TextView>(R.id.tvReport)
        // Ownership is decided by comparing the post's account with the stored Sp.account. The
        // same comparison selects the click action below.
        if (dynamicInfo.account == Sp.account) {//自己的动态
            txtTwo.text = context.getString(R.string.delete)
            txtTwo.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.icon_community_list_pop_delete_default),
                null,
                null,
                null
            )
        } else {//他人的动态
            txtTwo.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.icon_community_list_pop_report_default),
                null,
                null,
                null
            )
            txtTwo.text = context.getString(R.string.report)
        }

        txtTwo.setOnClickListener {
            if (Sp.token.isNullOrBlank().not()) {
                if (dynamicInfo.account == Sp.account) {//自己的动态
                    // The popup is not dismissed here. Confirming only calls deleteListener, and a
                    // null listener means confirming does nothing.
                    ConfirmDialog.Builder(context)
                        .title(context.getString(R.string.tips))
                        .message(context.getString(R.string.deletl_program_tips))
                        .setNegativeButtonVisible(true)
                        .setPositive {
                            deleteListener?.delete()
                        }
                        .build()
                        .show()
                } else {//他人的动态
                    dismiss()
                    // Builds the report page URL from BASE_URL, with the post's account as
                    // reportObject and dynamic as moduleName.
                    val url =
                        URL.BASE_URL + "user/report_page/report.html?reportObject=${dynamicInfo.account}&moduleName=dynamic"
                    val map = hashMapOf<String, Any>(
                        "url" to url,
                        "title" to context.getString(R.string.report)
                    )
                    val intent = Intent(
                        context,
                        WebActivity::class.java
                    )
                    // Every value in the map is a String, so each cast to Serializable succeeds.
                    // The extras passed are "url" and "title".
                    for (key in map.keys) {
                        intent.putExtra(key, map[key] as Serializable)
                    }
                    context.startActivity(intent)
                }
            } else {
                Sp.putBool("NEED_LOGIN", true)
                context.startActivity(
                    Intent(
                        context,
                        MultipleLoginActivity::class.java
                    )
                )
            }
        }
    }

    private fun share(content: String) {
        // Passes the parsed text, cover, nickname and share URL, the fixed type "dynamic" and
        // dynamicId converted to Long. The popup dismisses only if the call returns normally. Any
        // exception, including one from the id conversion, is printed and leaves the popup open.
        try {
            shareDialog?.shareDynamic(
                content,
                dynamicInfo.cover,
                dynamicInfo.nickname,
                dynamicInfo.shareUrl,
                "dynamic",
                dynamicInfo.dynamicId.toLong()
            )
            dismiss();
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The listeners are read at click time, so they may be set before or after the popup is shown.
     */
    fun setDynamicDeleteListener(deleteListener: DynamicDeleteListener?) {
        this.deleteListener = deleteListener;
    }

    fun setDynamicTopListener(topListener: DynamicTopListener?) {
        this.topListener = topListener;
    }

    fun setDynamicShareListener(shareListener: DynamicShareListener?) {
        this.shareListener = shareListener
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_dynamic_menu

    interface DynamicDeleteListener {
        fun delete()
    }

    interface DynamicTopListener {
        fun toTop()
    }

    interface DynamicShareListener {
        fun share()
    }

    companion object {
        const val PAGE_MY_DYNAMIC = 1//我的动态
        const val PAGE_DYNAMIC_LIST = 2//动态列表
    }
}
