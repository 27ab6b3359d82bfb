/*
 * Shows search keywords as a numbered list, one text row per keyword. Tapping a row hands its
 * keyword to the observer passed in at construction.
 */
package tv.amm.app.ui.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.amm.app.R
import tv.amm.app.data.entity.SearchKeyWords

class TagTypeAdapter(
    val list: ArrayList<SearchKeyWords>,
    val context: Context,
    val observer: (bannerBean: SearchKeyWords?) -> Unit
) :
    RecyclerView.Adapter<TagTypeAdapter.HomeViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_tag_type, parent, false)
        return HomeViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: HomeViewHolder, position: Int) {
        // Numbering is one-based: the keyword "news" at position 0 reads "1.news".
        holder.tagType.text=StringBuilder().append((position+1).toString()).append(".").append(list[position].name).toString()
        holder.itemView.setOnClickListener {
            // The position captured at bind time picks which keyword the observer receives.
            observer.invoke(list[position])
        }
    }

    override fun getItemCount() = list.size
    /**
     * The base implementation returns 0 for every position, so all rows share one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    class HomeViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val tagType = mView.findViewById<TextView>(R.id.tag_type)

    }
}
