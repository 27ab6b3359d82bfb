/*
 * Rebuilds the fragment's options menu at once; fails if the menu is unset.
 */
package tv.amm.app.ui.chat

class OptionsMenuRefresh2(private val fragment: ChatFragment) : ()->Unit{
    override fun invoke() {
        fragment.onCreateOptionsMenu(
            fragment.menu!!,
            fragment.requireActivity().menuInflater
        )
    }
}
