/*
 * Binds a list of BannerBean items to banner rows in a RecyclerView, loading each cover with Glide
 * and filling in title and subtitle. Clicks on a row go to the caller's observer, along with the
 * position and the cover view.
 */
package tv.amm.app.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.amm.app.R
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.MyLog
import tv.amm.app.util.fastClick

class BannerAdapter(
    val list: ArrayList<BannerBean>?,
    val context: Context,
    val observer: (Int, ImageView, BannerBean) -> Unit,
) : RecyclerView.Adapter<BannerAdapter.HomeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false)
        return HomeViewHolder(view)
    }

    override fun onBindViewHolder(holder: HomeViewHolder, position: Int) {
        val bean = list?.get(position)
        // Shows the default rectangle cover until the image at the URL built by imageUrl() from
        // imgUrl loads.
        GlideApp.with(context).load(bean?.imgUrl.imageUrl()).placeholder(R.drawable.icon_amm_cover_rectangle_default).into(holder.cover)
        // Missing title or subtitle are set to empty text, so a recycled holder never keeps the
        // previous row's text.
        holder.name.text = bean?.title ?: ""
        holder.desc.text = bean?.subtitle ?: ""
        MyLog.d(bean!!, bean.imgUrl.imageUrl())
        holder.itemView.fastClick {
            observer(position, holder.cover, bean)
        }
    }

    override fun getItemCount(): Int {
        return list!!.size!!
    }

    /**
     * Looks up the three child views once per holder, so each bind reuses them.
     */
    class HomeViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val cover: ImageView = mView.findViewById(R.id.cover)
        val name: TextView = mView.findViewById(R.id.name)
        val desc: TextView = mView.findViewById(R.id.desc)
    }
}
