/*
 * Binds search results into a RecyclerView list and adds a loading or end footer row once ten or
 * more results are held. Result rows show score, HTML title, cover and up to two info lines. The
 * play button reports the tap to the observer and then routes to the result's jump address.
 * Callers swap rows with setData and set the footer state with loadEnd before the next rebind.
 */
package tv.amm.app.ui.search

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.amm.app.R
import tv.amm.app.data.entity.SearchResult
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.router.Router
import tv.amm.app.widget.AngryImageView
import tv.amm.app.widget.BottomHolder

class SearchAdapter (
    val context: Context, val observer: (pos: Int, data: SearchResult) -> Unit
    ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * setData replaces this reference instead of copying it, so a caller that keeps mutating the
     * same ArrayList changes what the adapter reads.
     */
    var list = ArrayList<SearchResult>()

    /**
     * Read only when the footer binds, so a change shows after the next notify.
     */
    var isEnd = false
    var NORMAL = 0
        private set
    val BOTTOM = 1

    fun setData(list: ArrayList<SearchResult>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == BOTTOM) {
            return BottomHolder(LayoutInflater.from(context).inflate(R.layout.layout_bottom, parent, false))
        }
        val mView = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false)
        return HomeViewHolder(mView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer row sits at index list.size and has no result, so any other row past the
        // list returns here without binding.
        if (holder is HomeViewHolder && position > list.size - 1) {
            return
        }

        if (holder is HomeViewHolder) {
            val searchResult = list[position]
            holder.score.text = searchResult.score

            // Counter mapping info entries to slots; entries past the second are walked but not
            // shown.
            var i = 0

            // first info entry is the extra description, second the actors
            searchResult.info?.onEach {
                when (i) {
                    0 -> holder.aditional.text = it
                    1 -> holder.actors.text = it
                }
                i++
            }

            GlideApp.with(context)
                .load(searchResult.cover.imageUrl())
                .placeholder(R.drawable.icon_amm_cover_square_default)
                .into(holder.cover)
            holder.title.text = Html.fromHtml(searchResult.title)

            holder.play.setOnClickListener {
                // position is the one captured when this row was bound.
                observer.invoke(position, searchResult)
                searchResult.jumpAddress?.let {
                    Router.go(it, context)
                }
            }
        } else {
            val bottomHolder = holder as BottomHolder
            if (isEnd) {
                bottomHolder.loading.visibility = View.GONE
                bottomHolder.tips.text = context.getString(R.string.load_end)
            } else {
                bottomHolder.loading.visibility = View.VISIBLE
                bottomHolder.tips.text = context.getString(R.string.loading)
            }
        }
    }

    /**
     * Only stores the flag and issues no notify, so the footer text changes when it is next bound,
     * for example after setData.
     */
    fun loadEnd(isEnd: Boolean) {
        this.isEnd = isEnd
    }

    override fun getItemCount(): Int {
        // With 12 results the count is 13, the last row being the footer; with 9 results there are
        // 9 rows and no footer.
        return if (list.size >= 10) list.size + 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (list.size >= 10) {
            // position + 1 equals list.size + 1 only at position == list.size, the row
            // getItemCount adds; with 10 results position 10 is BOTTOM and 0 to 9 are NORMAL.
            when (position + 1) {
                list.size + 1 -> BOTTOM
                else -> NORMAL
            }
        } else {
            NORMAL
        }
    }

    /**
     * Looks up the result row's views once per holder so binding skips repeated findViewById
     * calls.
     */
    class HomeViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val score: TextView = mView.findViewById<TextView>(R.id.score)
        val aditional = mView.findViewById<TextView>(R.id.explain)
        val title: TextView = mView.findViewById<TextView>(R.id.title)
        val cover: AngryImageView = mView.findViewById<AngryImageView>(R.id.cover)
        val actors: TextView = mView.findViewById<TextView>(R.id.actors)
        val play: Button = mView.findViewById<Button>(R.id.play)
        val download: TextView = mView.findViewById<TextView>(R.id.download)
    }
}
