/*
 * Binds a list of Comment objects to item_reply rows, filling in the badge, avatar, timestamp,
 * HTML-escaped text and like state for each row. Row 0 is handled on its own: only it shows the
 * reply count, and a tap on it is not passed on. All user actions leave through the single
 * observer callback, and callers tell them apart by the type of the first argument. A row tap
 * sends the Comment, while a like tap sends the id and then the new like value. A like tap also
 * changes the Comment in the list directly and redraws every row.
 */
package tv.amm.app.ui.play

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import tv.amm.app.R
import tv.amm.app.data.entity.Comment
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.MyToast

/**
 * observer gets a payload plus the row position. The payload type depends on which view was
 * tapped.
 */
class ReplyAdapter(private val list: ArrayList<Comment>, val context: Context, val observer: (Any, position: Int) -> Unit)
    : RecyclerView.Adapter<ReplyAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_reply, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // Type 1 and type 2 each pick a badge. Any other value, including a null identify, sets
        // resource 0, so a recycled row does not keep an earlier badge.
        when (item.identify?.type) {
            1 -> holder.iconSignInReply.setImageResource(R.drawable.icon_live_head_v_personal)
            2 -> holder.iconSignInReply.setImageResource(R.drawable.icon_live_head_v_company)
            else -> holder.iconSignInReply.setImageResource(0)
        }

        GlideApp.with(context).load(imageUrl(item.avatar)).placeholder(R.drawable.head_default).into(holder.head)
        // The time text below takes the first twelve characters of addTime's string form, so it
        // needs at least twelve digits. For example, 123456789012 becomes 1234/56/78 90:12.
        holder.name.text = item.nickname
        // addTime digits rendered as yyyy/MM/dd HH:mm
        holder.time.text = StringBuilder().append(item.addTime.toString().substring(0, 4))
                .append("/")
                .append(item.addTime.toString().substring(4, 6))
                .append("/")
                .append(item.addTime.toString().substring(6, 8))
                .append(" ")
                .append(item.addTime.toString().substring(8, 10))
                .append(":")
                .append(item.addTime.toString().substring(10, 12)).toString()
        // Escapes user text so characters like < and & appear as written instead of being parsed
        // as markup by Html.fromHtml below.
        val content = htmlText(item.content)
        // With no reply text, only the escaped content is shown. Otherwise reply_who joins the
        // content, the replied-to nickname and the reply text, all escaped, and only the
        // template's own markup gets rendered.
        val reply = if (item.replyContent.isNullOrBlank()) {
            content
        } else {
            context.getString(R.string.reply_who, content, htmlText(item.replyNickname), htmlText(item.replyContent))
        }
        holder.content.text = Html.fromHtml(reply)
        holder.likeNum.text = item.likeNum.toString()

        // Only the first row shows the reply count. Every other row hides it, so a recycled view
        // does not keep it.
        if (position == 0) {
            holder.replyNum.text = context.getString(R.string.reply_num, item.replyNum.toString())
            holder.replyNum.visibility = View.VISIBLE
        } else {
            holder.replyNum.visibility = View.GONE
        }

        holder.icLike.setImageResource(if (item.like) R.drawable.icon_thumb_up_light else R.drawable.icon_thumb_up_gray)

        // position is the one captured at bind time.
        holder.itemView.setOnClickListener {
            if (position != 0)
                observer.invoke(item, position)
        }
        // Sends two observer calls in order, first the comment id and then the toggled like value.
        // It then flips like and moves likeNum by one, so false with 4 becomes true with 5.
        // notifyDataSetChanged rebinds all rows so the icon and the count update.
        holder.ly_l.setOnClickListener {
            observer.invoke(item.id, position)
            observer.invoke(!item.like, position)
            item.like = !item.like
            if (item.like) {
                item.likeNum++
            } else if (!item.like) {
                item.likeNum--
            }
            notifyDataSetChanged()
        }
        // The option button only shows a toast and makes no observer call.
        holder.option.setOnClickListener {
            MyToast.show(context.getString(R.string.report_success))
        }
    }

    /**
     * Returns null for null input so the nullable arguments stay null.
     */
    private fun htmlText(text: String?): String? {
        return if (text == null) null else TextUtils.htmlEncode(text)
    }

    /**
     * Looks up each child view once per holder so rebinding can reuse them.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val head: CircleImageView = mView.findViewById(R.id.head)
        val name: TextView = mView.findViewById(R.id.name)
        val time: TextView = mView.findViewById(R.id.time)
        val content: TextView = mView.findViewById(R.id.content)
        val likeNum: TextView = mView.findViewById(R.id.ln)
        val replyNum: TextView = mView.findViewById(R.id.reply_num)
        val option: ImageView = mView.findViewById(R.id.option)
        val icLike: ImageView = mView.findViewById(R.id.iv_like)
        val ly_l: LinearLayout = mView.findViewById(R.id.ly_l)
        val iconSignInReply: ImageView = mView.findViewById(R.id.iconSignInReply)

    }
}
