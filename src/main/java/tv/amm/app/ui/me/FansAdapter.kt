/*
 * Binds a list of User into item_fans rows, showing the nickname, the signature, the plain fans
 * count and the avatar, which Glide loads with a default head placeholder. The list is kept by
 * reference, so callers must notify the adapter after changing it.
 */
package tv.amm.app.ui.me

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import tv.amm.app.R
import tv.amm.app.data.entity.User
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class FansAdapter(
    private val list: ArrayList<User>, val context: Context,
    val type: Int
) : RecyclerView.Adapter<FansAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_fans, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = list[position]
        holder.name.text = user.nickname
        holder.sign.text = user.signature
        holder.fans.text = "${user.fansNum}"
        GlideApp.with(context)
            .load(user.avatar.imageUrl())
            .placeholder(R.drawable.head_default).into(holder.head)
        // FOLLOW lists show the follow button and hide the enter arrow; FAN and any other type
        // show the arrow instead.
        if (type == FanFollowFragment.FOLLOW) {
            holder.enter.visibility = View.GONE
            holder.follow.visibility = View.VISIBLE
        } else {
            holder.enter.visibility = View.VISIBLE
            holder.follow.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Looks up the row's views once per inflated row, so rebinding only sets values.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val head: ImageView = view.findViewById(R.id.head)
        val name: TextView = view.findViewById(R.id.text)
        val sign: TextView = view.findViewById(R.id.sign)
        val fans: TextView = view.findViewById(R.id.fans)
        val enter: ImageView = view.findViewById(R.id.iv_enter)
        val follow: ImageView = view.findViewById(R.id.bt_follow)
    }
}
