/*
 * Passes the chosen diamond amount, with the fragment's context, to setTicketDiamond.
 */
package tv.amm.app.ui.live

class TicketDiamondSelected(private val mFragment: PreviewFragment) : (Int) -> Unit {

    override fun invoke(diamond: Int) {
        mFragment.mViewModel.setTicketDiamond(mFragment.requireContext(), diamond)
    }
}
