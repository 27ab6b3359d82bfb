/*
 * Adapter whose rows each inflate layout_recycler, and each holder exposes that layout's nested
 * RecyclerView. The row count comes straight from the list given at construction.
 */
package tv.amm.app.ui.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.amm.app.R
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.data.entity.Tag

class TagAdapter(
    val list: ArrayList<Tag>?,
    val context: Context,
    val observer: (position: Int, bannerBean: BannerBean?) -> Unit
) :
    RecyclerView.Adapter<TagAdapter.HomeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_recycler, parent, false)
        return HomeViewHolder(inflate)

    }

    /**
     * The list must be non-null by the time the RecyclerView asks for a count, because !! throws
     * on null.
     */
    override fun getItemCount() = list!!.size

    class HomeViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * The nested list view, looked up once when the holder is created.
         */
        val recyclerView = mView.findViewById<RecyclerView>(R.id.recycler)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: HomeViewHolder, position: Int) {

    }

    fun getData() {


    }
}
