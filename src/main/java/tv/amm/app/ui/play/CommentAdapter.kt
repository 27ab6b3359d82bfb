/*
 * Shows Comment rows with the author's avatar, name, identity badge, a friendly post time, text,
 * like and reply counts and the like icon. User actions go to one untyped observer callback, so
 * the receiver must tell events apart by value type. A row tap sends the Comment itself. A tap on
 * the like area sends the comment id, then the new like state, and then changes the comment in
 * place so the row shows the new state at once.
 */
package tv.amm.app.ui.play

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.ArrayList

import tv.amm.app.R
import tv.amm.app.data.entity.Comment
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.TimeUtil

class CommentAdapter(
    private val list: ArrayList<Comment>,
    val context: Context,
    val observer: (Any) -> Unit
) :
    RecyclerView.Adapter<CommentAdapter.ViewHolder>() {

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val head: CircleImageView = mView.findViewById(R.id.head)
        val name: TextView = mView.findViewById(R.id.name)
        val time: TextView = mView.findViewById(R.id.time)
        val content: TextView = mView.findViewById(R.id.content)
        val likeNum: TextView = mView.findViewById(R.id.ln)
        val commNum: TextView = mView.findViewById(R.id.cn)
        val icLike: ImageView = mView.findViewById(R.id.iv_like)
        val ly_l: LinearLayout = mView.findViewById(R.id.ly_l)
        val iconSignInComment: ImageView = mView.findViewById(R.id.iconSignInComment)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val comment = list[position]
            // Identity type 1 shows the personal badge and 2 the company badge. Any other value,
            // or a null identify, clears the image so a recycled row does not keep an old badge.
            when (comment.identify?.type) {
                1 -> {
                    holder.iconSignInComment.setImageResource(R.drawable.icon_live_head_v_personal)
                }
                2 -> {
                    holder.iconSignInComment.setImageResource(R.drawable.icon_live_head_v_company)
                }
                else -> {
                    holder.iconSignInComment.setImageResource(0)
                }
            }
            GlideApp.with(context).load(imageUrl(comment.avatar)).placeholder(R.drawable.head_default).into(
                holder.head
            )
            holder.name.text = comment.nickname
            // The line below turns addTime into text and reads it as a run of digits by position:
            // characters 0-3 are the year, 4-5 the month, 6-7 the day, 8-9 the hour and 10-11 the
            // minute. The pieces are rebuilt into the "yyyy/MM/dd HH:mm" form for parsing. A value
            // shorter than 12 characters makes substring throw, and a badly formed string makes
            // parse throw. Either exception leaves this method.
            val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm")
            val s = comment.addTime.toString()
            val date = formatter.parse(
                StringBuilder().append(s.substring(0, 4)).append("/")
                    .append(s.substring(4, 6)).append("/").append(
                        s.substring(
                            6,
                            8
                        )
                    ).append(" ").append(s.substring(8, 10)).append(
                        ":"
                    ).append(s.substring(10, 12))
                    .toString()
            )
            holder.time.text = TimeUtil.formatFriendly(date)
            holder.content.text = comment.content
            holder.likeNum.text = comment.likeNum.toString()
            holder.commNum.text = comment.replyNum.toString()
            holder.icLike.setImageResource(if (comment.like) R.drawable.icon_thumb_up_light else R.drawable.icon_thumb_up_gray)
            // A tap on the whole row sends the Comment object, which the receiver can tell apart
            // from the Boolean and id events below.
            holder.itemView.setOnClickListener {
                observer(comment)
            }
            // Events go out in a fixed order: the comment id first, then the new like state as a
            // Boolean. The local like flag and count change only after both are sent. For example,
            // an unliked comment with 5 likes sends id and true, then shows 6 and the lit thumb.
            holder.ly_l.setOnClickListener {
                observer(comment.id)
                observer(!comment.like)
                comment.like = !comment.like
                if (comment.like) {
                    comment.likeNum = comment.likeNum + 1L
                } else if (!comment.like) {
                    comment.likeNum = comment.likeNum - 1L
                }
                // Rebinding every row refreshes this row's icon and count from the changed
                // Comment.
                notifyDataSetChanged()
            }
        } catch (throwable: Throwable) {
            throw throwable
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
