/*
 * Refreshes the IM user, then rebuilds the fragment's options menu; the menu must already be set.
 */
package tv.amm.app.ui.chat

class OptionsIMUserRefresh4(private val fragment: ChatFragment) : () -> Unit{
    override fun invoke() {
        fragment.mViewModel.getIMUser{
            fragment. onCreateOptionsMenu(
                fragment.menu!!,
                fragment.requireActivity().menuInflater
            )
        }
    }
}
