package tv.amm.app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import tv.amm.app.R
import tv.amm.app.glide.GlideApp
import tv.amm.app.network.imageUrl
import tv.amm.app.util.RxTimer

/**
 * Modal invite prompt. It reports 0 for refuse and 1 for accept, and refuses on its own when the
 * countdown ends.
 */
class BottomInviteDialogFragment : CommonBottomDialog() {

    companion object {
        const val AVATAR = "avatar"
        fun newInstance(
            avatar: String,
            menuClickListener: ((position: Int) -> Unit)? = null
        ): BottomInviteDialogFragment {
            val commentDialogFragment = BottomInviteDialogFragment()
            commentDialogFragment.menuClickListener = menuClickListener
            val bundle = Bundle()
            bundle.putString(AVATAR, avatar)
            commentDialogFragment.arguments = bundle
            return commentDialogFragment
        }
    }

    private var menuClickListener: ((position: Int) -> Unit)? = null

    private val netTimer = RxTimer()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_invite_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back and outside taps cannot close the dialog. Every close goes through refuse, accept
        // or the countdown, and each of these reports a result.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false);
        val avatar = arguments?.getString(AVATAR) ?: ""
        // The default head image shows while the avatar loads.
        GlideApp.with(requireView().findViewById<RoundedImageView>(R.id.avatar))
            .load(imageUrl(avatar))
            .placeholder(R.drawable.head_default)
            .into(requireView().findViewById<ImageView>(R.id.avatar))

        requireView().findViewById<TextView>(R.id.tv_refuse).setOnClickListener {
            menuClickListener?.invoke(0)
            // The timer is cancelled before dismissing, so the countdown cannot report a second
            // result after a button press.
            netTimer.cancel()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_accept).setOnClickListener {
            menuClickListener?.invoke(1)
            netTimer.cancel()
            dismiss()
        }
        // Counts down and refuses the invite automatically after 10 seconds
        netTimer.interval { second ->
            if (second.toInt() == 10) {
                menuClickListener?.invoke(0)
                netTimer.cancel()
                dismiss()
            }
            // The label shows the seconds remaining. For example, tick 3 shows "(7s)", and tick 10
            // shows "(0s)" just as the refusal is sent.
            requireView().findViewById<TextView>(R.id.tv_refuse).text =
                getString(R.string.refuse) + " (" + (10 - second.toInt()) + "s)"
        }
    }

    /**
     * Full-screen window so the prompt covers the whole screen.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

}
