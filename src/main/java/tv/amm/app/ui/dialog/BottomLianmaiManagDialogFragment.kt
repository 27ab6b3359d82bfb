/*
 * Shows a full-screen bottom dialog that lists LianmaiManag entries passed in the arguments
 * bundle, one row per entry labelled with its name. Tapping a row sends that entry's type, not its
 * row position, to menuClickListener and then dismisses the dialog; the cancel button dismisses
 * without any callback. newInstance puts the list in the arguments as Serializable and keeps the
 * listener only in a field.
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.amm.app.R
import tv.amm.app.data.entity.LianmaiManag
import java.io.Serializable

class BottomLianmaiManagDialogFragment : CommonBottomDialog() {
    private var menuClickListener:((Int)->Unit)?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_menu_dialog_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds a 0.5dp divider between rows and none after the last row.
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
            // The same list object is given to the adapter and read in the click handler, so
            // position indexes the row that was tapped.
            val list = arguments?.getSerializable(ITEM_LIST) as ArrayList<LianmaiManag>
            adapter = ItemAdapter().apply {
                setOnItemClickListener { _, _, position ->
                   menuClickListener?.invoke(list[position].type)
                    dismiss()
                }
                setList(list)
            }
        }
    }

    private inner class ItemAdapter :
        BaseQuickAdapter<LianmaiManag, BaseViewHolder>(R.layout.fragment_bottom_menu_dialog_list_dialog_item) {
        override fun convert(holder: BaseViewHolder, item: LianmaiManag) {
            // Only name is shown; type is never displayed.
            holder.setText(R.id.text, item.name)
        }
    }

    override fun onStart() {
        super.onStart()
        // 宽高均铺满屏幕
            dialog?.window?.run {

                setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
            }
    }

    companion object {
        /**
         * Bundle key for the list; newInstance writes it and onViewCreated reads it back.
         */
        const val ITEM_LIST = "manag_list"
        fun newInstance(
            stringList: ArrayList<LianmaiManag>,
            menuClickListener:((Int)->Unit)? = null
        ): BottomLianmaiManagDialogFragment {
            val f = BottomLianmaiManagDialogFragment()
            f.menuClickListener = menuClickListener
            val args = Bundle()
            args.putSerializable(ITEM_LIST, stringList as Serializable)
            f.arguments = args
            return f
        }
    }
}
