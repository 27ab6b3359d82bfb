/*
 * Binds each User into an item_friend row, setting a badge by identify type, the avatar loaded
 * from its image URL and the nickname.
 */
package tv.amm.app.ui.chat

import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.User
import tv.amm.app.network.imageUrl

class UserAdapter(list:ArrayList<User>) : SingleAdapter<User>(list) {
    override fun bind(holder: RecyclerViewHolder, data: User, position: Int) {
        holder.getImageView(R.id.iconSignInFriend)?.let {
            // Type 1 gets the personal badge and type 2 the company badge. Any other type, or a
            // null identify, clears the image with resource 0 so a reused row loses its old badge.
            when(data.identify?.type){
                1 -> it.setImageResource(R.drawable.icon_live_head_v_personal)

                2 -> it.setImageResource(R.drawable.icon_live_head_v_company)

                else -> it.setImageResource(0)
            }
        }
        // head_default is passed along with the URL that imageUrl builds from the avatar.
        holder.loadImage(R.id.avatar,data.avatar.imageUrl(),R.drawable.head_default)
        holder.setText(R.id.nickname,data.nickname)
    }

    override fun resId(viewType: Int): Int {
        // Every view type uses the same row layout.
        return R.layout.item_friend
    }
}
