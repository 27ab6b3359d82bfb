/*
 * Same as OptionsMenuRefresh2: rebuilds the options menu immediately, needing a stored menu and an
 * attached activity.
 */
package tv.amm.app.ui.chat

    class OptionsMenuRefresh5(private val fragment: ChatFragment) : ()->Unit{
        override fun invoke() {
            fragment.onCreateOptionsMenu(
                fragment.menu!!,
                fragment.requireActivity().menuInflater
            )
        }
    }
