/*
 * After a non-null result, and only while the fragment is added, refreshes the IM user and then
 * rebuilds the options menu.
 */
package tv.amm.app.ui.chat

import tv.amm.app.data.BaseRs

class OnRsLoaded(private val fragment: ChatFragment) : (BaseRs?)->Unit{
    override fun invoke(rs: BaseRs?) {
        rs?.also {
            if (fragment.isAdded) {
                fragment.mViewModel.getIMUser {
                    fragment.onCreateOptionsMenu(fragment.menu!!, fragment.requireActivity().menuInflater)
                }
            }
        }
    }
}
