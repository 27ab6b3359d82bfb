/*
 * Backs a ViewPager2 with a list of fragments built by the caller. The secondary constructors take
 * either a host fragment's child manager and lifecycle or an activity's support manager and
 * lifecycle, and page positions map straight onto list indexes.
 */
package tv.amm.app.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPager2FragmentStateAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle, fragments: List<Fragment>) : FragmentStateAdapter(fragmentManager, lifecycle) {

    constructor(fragment: Fragment, fragments: List<Fragment>) : this(fragment.childFragmentManager, fragment.lifecycle, fragments)

    constructor(fragmentActivity: FragmentActivity, fragments: List<Fragment>) :
            this(fragmentActivity.supportFragmentManager, fragmentActivity.lifecycle, fragments)

    private val fragments = fragments

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // Hands back the list's own instance for the position rather than constructing a new
        // fragment.
        return fragments[position]
    }
}
