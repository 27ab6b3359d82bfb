/*
 * Lists suggested keywords for one Tag in a two-column grid. newInstance stores the tag in the
 * arguments, args reads it back, and loadData asks the view model for keywords by labelType.
 * liveData copies each keyWords emission into list and refreshes the adapter. Each cell shows an
 * HTML-formatted, rank-numbered keyword, and a tap passes the keyword name to the callback set
 * through setOb.
 */
package tv.amm.app.ui.search

import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.SearchKeyWords
import tv.amm.app.data.entity.Tag
import tv.amm.app.data.vm.SearchViewModel

class KeyWordsFragment : BaseFragment<SearchViewModel>() {
    override fun getLayout(): Int = R.layout.layout_recycler

    companion object {
        fun newInstance(tag: Tag) =
            KeyWordsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("tag", tag)
                }
            }
    }

    var tag: Tag? = null
    override fun args() {
        super.args()
        // The cast expects a Tag under "tag", as newInstance provides.
        tag = arguments?.getSerializable("tag") as Tag
    }

    lateinit var tagTypeAdapter: SingleAdapter<SearchKeyWords>
    val list = arrayListOf<SearchKeyWords>()
    override fun initView(view: View) {
        tagTypeAdapter =
            object : SingleAdapter<SearchKeyWords>(list, R.layout.item_tag_type) {
                override fun bind(
                    holder: RecyclerViewHolder,
                    data: SearchKeyWords,
                    position: Int
                ) {
                    // The rank shown is 1-based; positions 0 to 2 each have their own format
                    // string and every later one shares key_sort4, so position 4 formats key_sort4
                    // with 5 and that entry's name.
                    val index = 1 + position
                    var resource = context.resources
                    val key_sort = resource.getString(
                        when (position) {
                            0 -> R.string.key_sort1
                            1 -> R.string.key_sort2
                            2 -> R.string.key_sort3
                            else -> R.string.key_sort4

                        },
                        index, list[position].name
                    )
                    // fromHtml turns markup in the formatted string into styled text.
                    holder.getTextView(R.id.text_name)?.text = Html.fromHtml(key_sort)
                }
            }
        // The name comes from list at the tapped position, and the tap does nothing until an
        // observer is set.
        tagTypeAdapter.click { t, position -> observer?.invoke(list[position].name) }
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
            GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = tagTypeAdapter
    }

    override fun loadData() {
        // Nothing is requested when tag is null; a null labelType throws.
        tag?.apply { mViewModel.getKeyWord(labelType!!) }
    }

    override fun liveData() {
        mViewModel.keyWords.observe(viewLifecycleOwner) {
            if (it != null) {
                // Each non-null emission replaces the entries already shown.
                list.clear()
                list.addAll(it)
                tagTypeAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Set by the host through setOb to receive the tapped keyword name.
     */
    var observer: ((String) -> Unit)? = null
    fun setOb(observer: ((String) -> Unit)) {
        this.observer = observer
    }
}
