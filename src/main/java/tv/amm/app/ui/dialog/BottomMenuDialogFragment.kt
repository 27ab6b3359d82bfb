/*
 * Shows a bottom dialog that lists LiveType entries from the arguments bundle, one row per entry
 * labelled with its liveName. Tapping a row reports both the row position and that LiveType to
 * menuClickListener, then dismisses the dialog; cancel only dismisses. The dialog spans the screen
 * height and the screen width less 32dp. newInstance stores the list in the arguments and the
 * listener in a field.
 */
package tv.amm.app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.LiveType
import java.io.Serializable

class BottomMenuDialogFragment : CommonBottomDialog() {
    private var menuClickListener:((Int, LiveType)->Unit)?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_menu_dialog_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The divider is 0.5dp thick and is hidden under the last row.
        view.findViewById<RecyclerView>(R.id.list).run {
            addItemDecoration(
                RecyclerViewLinearItemDecoration.Builder(context)
                    .color(ContextCompat.getColor(context, R.color.divide_ef))
                    .thickness(ConvertUtils.dp2px(0.5f))
                    .lastLineVisible(false).create()
            )
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        with(requireView().findViewById<RecyclerView>(R.id.list)) {
            layoutManager = LinearLayoutManager(context)
            // The adapter and the click handler share this list, so position picks the tapped
            // entry.
            val list = arguments?.getSerializable(ITEM_LIST) as ArrayList<LiveType>
            adapter = ItemAdapter().apply {
                setOnItemClickListener { _, _, position ->
                   menuClickListener?.invoke(position,list[position])
                    dismiss()
                }
                setList(list)
            }
        }
    }

    private inner class ItemAdapter :
        BaseQuickAdapter<LiveType, BaseViewHolder>(R.layout.fragment_bottom_menu_dialog_list_dialog_item) {
        override fun convert(holder: BaseViewHolder, item: LiveType) {
            holder.setText(R.id.text, item.liveName)
        }
    }

    override fun onStart() {
        super.onStart()
        // 宽度为屏幕宽度减去 32dp，高度铺满
            dialog?.window?.run {

                // Width is computed in pixels: on a 1080px-wide screen at 3x density, 1080 - 96
                // leaves a 984px-wide window.
                setLayout(ScreenUtils.getScreenWidth()-ConvertUtils.dp2px(32f),ViewGroup.LayoutParams.MATCH_PARENT)
            }
    }

    companion object {
        /**
         * Bundle key written by newInstance and read in onViewCreated.
         */
        const val ITEM_LIST = "item_list"
        fun newInstance(
            stringList: ArrayList<LiveType>,
            menuClickListener:((Int, LiveType)->Unit)? = null
        ): BottomMenuDialogFragment {
            val f = BottomMenuDialogFragment()
            f.menuClickListener = menuClickListener
            val args = Bundle()
            args.putSerializable(ITEM_LIST, stringList as Serializable)
            f.arguments = args
            return f
        }
    }
}
