/*
 * Renders live-room chat messages and sends taps to clickListener with a code (NAME_CLI, AT_CLI or
 * MAS_CLI), the item and the row view. Messages with authCopy set show the nickname in a separate
 * view and pad the body so it starts after it. All other messages get their spans from
 * handleIMSpanString. setOnClickListener must be called before any tap, because clickListener is
 * lateinit. setBigModel only affects rows bound after it is called.
 */
package tv.amm.app.ui.adapter

import android.text.method.LinkMovementMethod
import android.util.Log
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.config.handleIMSpanString
import tv.amm.app.data.entity.IM
import tv.amm.app.ui.listener.ClickListener
import tv.amm.app.util.DemoUtils
import tv.amm.app.util.Sp
import tv.amm.app.widget.TextUrlView

class LiveRoomMessageAdapter : BaseQuickAdapter<IM, BaseViewHolder>(R.layout.item_live_msg) {
     private val AT_CLI = 0x1
     val MAS_CLI = 0x2
    private val MAS_LINK = 0x3
    private var NAME_CLI = 0
    private var isBigModel = false

     lateinit var clickListener: ClickListener

    override fun convert(holder: BaseViewHolder, item: IM) {
        val msgTxt = holder.getView<TextView>(R.id.msg)
        msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,if (isBigModel) 18f else 14f)
        // The tag marks which item this TextView currently shows, so the posted padding task can
        // tell whether the view was rebound before that task ran.
        msgTxt.tag = item


        if (item.authCopy == true){
            if(item.nickname.isNullOrBlank()){
                holder.setVisible(R.id.tvNickname,false)
                holder.setText(R.id.tvNickname,"")
            }else{
                holder.setVisible(R.id.tvNickname,true)
                holder.setText(R.id.tvNickname, "${item.nickname}:")
            }
            val sb = StringBuilder()
            val nickname = item.nickname
            if (!nickname.isNullOrBlank()){
                val tvNickname = holder.getView<TextView>(R.id.tvNickname)
                msgTxt.text = ""
                // post runs once tvNickname has a laid-out paint, and a rebound holder fails the
                // tag check, so its stale text is dropped. For example, a 95px nickname with a
                // 20px full-width space gives p = 4.75, and 0..4 appends five spaces. Two ASCII
                // spaces are added when getEngLength is above zero.
                tvNickname.post {
                    if (msgTxt.tag !== item) return@post
                    val d = DemoUtils.getEngLength(nickname)
                    val count = tvNickname.paint.measureText(nickname)
                    // Pad the message with full-width spaces so it starts after the nickname
                    val p = count / tvNickname.paint.measureText("　")
                    Log.e("width","${tvNickname.paint.measureText(nickname)}-----${p}")
                    for (i in 0..p.toInt()) {
                        sb.append("　")
                    }
                    if (d > 0) {
                        sb.append("  ")
                    }
                    sb.append(item.msg)
                    msgTxt.text = TextUrlView().identifyUrl(sb)
                }
            } else {
                sb.append(item.msg)
                msgTxt.text = TextUrlView().identifyUrl(sb)
            }
            holder.getView<TextView>(R.id.tvNickname).setOnClickListener { v->
                clickListener.onClick(NAME_CLI , item,holder.itemView)
            }
            msgTxt.setOnClickListener{
                // Taps are forwarded only when no text is selected, which shows as selectionStart
                // and selectionEnd both equal to -1.
                if (msgTxt.selectionStart == -1 && msgTxt.selectionEnd == -1){
                    clickListener.onClick(MAS_CLI, item,holder.itemView)
                }
            }
            holder.getView<FrameLayout>(R.id.itemLayout).setOnClickListener { clickListener.onClick(MAS_CLI ,item, holder.itemView) }
        }else{
            holder.setVisible(R.id.tvNickname,false)
            msgTxt.text = handleIMSpanString(
                item,
                observerNick = { name->  clickListener.onClick(NAME_CLI, item,holder.itemView) },
                observerAt = { atAccount -> clickListener.onClick(AT_CLI, item,holder.itemView) },
                observerMsg = {
                    val d = item.nickname
                    clickListener.onClick(MAS_CLI, item,holder.itemView)
                }
            )
        }

        msgTxt.movementMethod = LinkMovementMethod.getInstance()

        // Rows whose atAccount equals the stored Sp.account get rect_live_msg_r12, and all others
        // get the dark background.
        holder.getView<FrameLayout>(R.id.itemLayout).background =
            if (item.atAccount == Sp.account) context.resources.getDrawable(R.drawable.rect_live_msg_r12) else context.resources.getDrawable(
                R.drawable.drawable_dark_12r_30a
            )
    }

    fun setOnClickListener(clickListener: ClickListener){
        this.clickListener = clickListener
    }

    fun setBigModel(bigModel: Boolean) {
        isBigModel = bigModel
    }

}
