/*
 * Shows a fixed list of Actor entries as rows in the item_actor layout. Each row has a round
 * avatar, the actor's real name and the role name. Views are inflated with the Context given to
 * the constructor, and avatars load through Glide from the URL imageUrl builds. The adapter reads
 * the list passed to its constructor and never changes it.
 */
package tv.amm.app.ui.play

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import tv.amm.app.R
import tv.amm.app.data.entity.Actor
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl

class ActorAdapter(
    private val list: ArrayList<Actor>,
    val context: Context
) :
    RecyclerView.Adapter<ActorAdapter.ViewHolder>() {

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val head: CircleImageView = mView.findViewById(R.id.head)
        val name: TextView = mView.findViewById(R.id.name)
        val fake: TextView = mView.findViewById(R.id.fake)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false for attachToRoot lets RecyclerView attach the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_actor, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val actor = list[position]
        // The head_default placeholder shows while the avatar loads. A recycled row therefore
        // never keeps showing the previous actor's picture.
        GlideApp.with(context).load(imageUrl(actor.pic)).placeholder(R.drawable.head_default).into(
            holder.head
        )
        holder.name.text = actor.realName
        holder.fake.text = actor.roleName
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
