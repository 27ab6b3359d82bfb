/*
 * Shows the user's search history as a row of chips and hosts a tabbed pager of keyword
 * categories, using a SearchViewModel obtained through shareViewModel. args restores the history
 * list from the "searchText" preference, which holds a JSON string array, and initChipGroup
 * rebuilds every chip from that list and shows or hides the history section. Tapping a chip or a
 * pager entry writes the term into keyNotify. Each value emitted by key moves that term to the
 * front of the history after a 500 ms delay, and each tagKey emission rebuilds the pager and its
 * tabs.
 */
package tv.amm.app.ui.search

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlin.concurrent.thread
import tv.amm.app.R
import tv.amm.app.base.BaseFragment
import tv.amm.app.data.vm.SearchViewModel
import tv.amm.app.database.entity.Search
import tv.amm.app.util.FyTabTools
import tv.amm.app.util.Sp

class KeyRootFragment : BaseFragment<SearchViewModel>() {

    override fun getLayout(): Int = R.layout.fragment_key_root

    companion object {
        @JvmStatic
        fun newInstance() =
            KeyRootFragment()
    }

    /**
     * History terms in display order, newest first once key emissions arrive; args, the delete
     * button and the key observer all change it.
     */
    val list = arrayListOf<String>()

    override fun args() {
        shareViewModel()
        // A stored value that fails to parse is printed and leaves list empty, so the screen still
        // opens.
        try {
            val searchText = Sp.getString("searchText")
            if (!searchText.isNullOrBlank()) {
                val parseArray = JSON.parseArray(
                    searchText,
                    String::class.java
                )
                if (parseArray.isNotEmpty()) {
                    list.addAll(parseArray)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun initView(view: View) {
        initChipGroup(requireView().findViewById(R.id.chip_group))
        // Delete empties the in-memory list, rebuilds the now empty group, which hides ly_history,
        // and overwrites the stored history.
        requireView().findViewById<ImageView>(R.id.delete).setOnClickListener {
            list.clear()
            initChipGroup(requireView().findViewById(R.id.chip_group))
            Sp.putString("searchText", "")
        }
    }

    private fun initChipGroup(chipGroup: ChipGroup) {
        // Clearing first lets every call rebuild all chips from list, so it is safe to call after
        // any change to list.
        chipGroup.removeAllViews()
        chipGroup.isSingleSelection = true
        list.forEach { s ->
            val inflate: Chip = layoutInflater.inflate(
                R.layout.cat_chip_group_item_choice, chipGroup, false
            ) as Chip
            inflate.text = s
            inflate.isCloseIconVisible = false
            inflate.chipBackgroundColor
            // Removing a chip drops only the first equal entry from list and hides the history
            // section once nothing is left.
            inflate.setOnCloseIconClickListener {
                chipGroup.removeView(inflate)
                thread {
                }
                list.remove(s)
                if (list.isEmpty()) {
                    requireView().findViewById<LinearLayout>(
                        R.id.ly_history
                    ).visibility = View.GONE
                }
            }
            inflate.setOnClickListener { mViewModel.keyNotify.value = inflate.text.toString() }
            chipGroup.addView(inflate)
        }
        requireView().findViewById<LinearLayout>(R.id.ly_history).visibility =
            if (list.size > 0) View.VISIBLE
            else View.GONE
    }

    override fun liveData() {
        // Each non-null tag list replaces the pager adapter; tab titles are taken from labelName
        // in the same order as the pages, and a null labelName throws.
        mViewModel.tagKey.observe(viewLifecycleOwner, {
            if (it != null) {
                requireView().findViewById<ViewPager2>(R.id.viewPager).adapter =
                    SearchPagerAdapter(requireActivity(), it) {
                        mViewModel.keyNotify.value = it
                    }
                val mTabEntities = arrayListOf<String>()
                it.forEach { tag -> mTabEntities.add(tag.labelName!!) }
                FyTabTools.initCommTab(
                    requireView().findViewById(R.id.comm_tab), mTabEntities,
                    requireView().findViewById(R.id.viewPager)
                )
            }
        })
        mViewModel.key.observe(viewLifecycleOwner, {
            run {
                Search(value = it)
                // lastIndexOf removes at most one earlier copy; for example, history ["a","b"]
                // with key "b" becomes ["a"], then ["b","a"] after the delay.
                val index = list.lastIndexOf(it)
                if (index != -1)
                    list.removeAt(index)
            }
            // The insert runs 500 ms later on the main looper; if the view is gone by then, list
            // still changes but no chips are rebuilt.
            Handler().postDelayed({
                list.add(0, it)
                view?.let { v -> initChipGroup(v.findViewById(R.id.chip_group)) }
            }, 500)
        })
    }

    override fun loadData() {
    }

}
