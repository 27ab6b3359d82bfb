/*
 * Shows a full-screen bottom dialog pairing the current user's avatar, taken from Sp.avatar, with
 * a second avatar handed to newInstance. newInstance stores that avatar in the argument bundle
 * under ZB_AVATAR and keeps the click callback in a field. onViewCreated reads the avatar back,
 * wires cancel and starts both Glide loads.
 */
package tv.amm.app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_bottom_apply_dialog.view.*
import tv.amm.app.R
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.Sp

class BottomApplyDialogFragment : CommonBottomDialog() {

    /**
     * Receives an int code; cancel is the only caller here and always passes 0.
     */
    private var menuClickListener: ((Int) -> Unit)? = null
    companion object {
        const val ZB_AVATAR = "avatar"

        fun newInstance(avatar: String, menuClickListener: ((Int) -> Unit)? = null):BottomApplyDialogFragment{
            val fragment = BottomApplyDialogFragment()
            fragment.menuClickListener = menuClickListener
            val bundle = Bundle()
            bundle.putString(ZB_AVATAR, avatar)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var avatar = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bottom_apply_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a missing key leave the avatar empty.
        avatar = arguments?.getString(ZB_AVATAR) ?: ""
        requireView().tv_cancel.setOnClickListener {
            dismiss()
            // The dialog is dismissed before the callback runs.
            menuClickListener?.invoke(0)
        }
        GlideApp.with(requireView().my_avatar).load(imageUrl(Sp.avatar)).placeholder(R.drawable.head_default).into(requireView().my_avatar)
        GlideApp.with(requireView().zb_avatar).load(imageUrl(avatar)).placeholder(R.drawable.head_default).into(requireView().zb_avatar)
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog window exists, so the dialog fills the screen in both
        // directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
