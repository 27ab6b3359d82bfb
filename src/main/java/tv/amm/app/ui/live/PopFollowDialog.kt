/*
 * Bottom dialog that shows an anchor's nickname, avatar and verification badge, and lets the user
 * follow that anchor for the given live. A tap on the follow button disables it and launches
 * api.followAnchor through fetchObj on a main-thread coroutine scope. The callback re-enables the
 * button and passes any non-null ServerMsg to observer. The scope lives from doBusiness or show
 * until the dialog is detached, and show rebuilds it when it is missing.
 */
package tv.amm.app.ui.live

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.aliyun.svideo.common.utils.ScreenUtils
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import tv.amm.app.R
import tv.amm.app.data.entity.ServerMsg
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.api
import tv.amm.app.network.fetchObj
import tv.amm.app.network.imageUrl
import tv.amm.app.widget.BaseBottomDialog

class PopFollowDialog(context: Context,
                      val account:String,
                      val nickName:String,
                      val avatar:String,
                      val liveId:Long,
                      private val type: Int?,
                      private val screenStatus: Int?,
                      val observer:(ServerMsg)->Unit):BaseBottomDialog(context){

    var scope: CoroutineScope? = null

    override fun doBusiness() {
        scope = MainScope()

        findViewById<QMUIRoundButton>(R.id.follow).setOnClickListener {
            // Disabling the button before launching keeps repeated taps from sending a second
            // request while one is pending.
            findViewById<QMUIRoundButton>(R.id.follow).isEnabled = false
            scope?.launch {
                fetchObj({ api.followAnchor(account,liveId) },{
                    findViewById<QMUIRoundButton>(R.id.follow).isEnabled = true
                    if(it != null) observer(it)
                })
            }
        }

        changeDialogLayout(screenStatus)
    }

    override fun show() {
        super.show()
        if (scope == null) {
            scope = MainScope()
            findViewById<QMUIRoundButton>(R.id.follow).isEnabled = true
        }
        findViewById<TextView>(R.id.name).text = nickName
        // type 1 shows the personal badge, 2 the company badge, and anything else, including null,
        // clears the image with resource 0.
        if (type==1){
            findViewById<ImageView>(R.id.iconSign).setImageResource(R.drawable.icon_live_head_v_personal)
        } else if (type==2){
            findViewById<ImageView>(R.id.iconSign).setImageResource(R.drawable.icon_live_head_v_company)
        } else {
            findViewById<ImageView>(R.id.iconSign).setImageResource(0)
        }
        GlideApp.with(findViewById<CircleImageView>(R.id.head)).load(imageUrl(avatar)).override(300,300).placeholder(R.drawable.head_default).into(findViewById(R.id.head))
    }

    fun changeDialogLayout(screenStatus: Int?){
        // screenStatus 0 sizes the layout to the screen's real height; any other value, including
        // null, sizes it to the real width.
        if (screenStatus==0){
            findViewById<RelativeLayout>(R.id.followDialogLayout).layoutParams.width = ScreenUtils.getRealHeight(context)
        } else {
            findViewById<RelativeLayout>(R.id.followDialogLayout).layoutParams.width = ScreenUtils.getRealWidth(context)
        }
    }


    override fun contentView(): Int = R.layout.dialog_follow

    override fun onDetachedFromWindow() {
        // Cancels any pending follow request so its callback cannot touch views after detach; show()
        // creates a new scope and re-enables the button.
        scope?.cancel()
        scope = null
        super.onDetachedFromWindow()
    }
}
