/*
 * Lets the user pick one stream from a list of definitions, highlighting the one currently in use.
 * newInstance puts the stream list and the current index into the arguments, and onViewCreated
 * reads both back to fill an inner adapter. The adapter colours each row by comparing its position
 * with that stored index. Tapping a row passes its index and stream to the caller's callback and
 * dismisses the dialog; the cancel icon only dismisses it.
 */
package tv.amm.app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import tv.amm.app.R
import tv.amm.app.data.entity.Stream

class BottomDefinitionDialogFragment : CommonBottomDialog() {

    companion object {
        const val ITEM_LIST = "item_list"
        const val ITEM_CODE = "itemcode"
        fun newInstance(
            position: Int,
            stringList: ArrayList<Stream>,
            menuClickListener: ((position: Int, item: Stream) -> Unit)? = null
        ): BottomDefinitionDialogFragment {
            val commentDialogFragment = BottomDefinitionDialogFragment()
            commentDialogFragment.menuClickListener = menuClickListener
            val bundle = Bundle()
            // The list is stored as a Serializable, so every Stream must be serializable for the
            // bundle to be saved.
            bundle.putSerializable(ITEM_LIST, stringList)
            bundle.putInt(ITEM_CODE, position)
            commentDialogFragment.arguments = bundle
            return commentDialogFragment
        }
    }

    private var menuClickListener: ((position: Int, item: Stream) -> Unit)? = null

    /**
     * Index of the stream in use, used only to pick the highlight colour.
     */
    private var itemCode: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_definition_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.definitionlist)
        recyclerView.addItemDecoration(
            RecyclerViewLinearItemDecoration.Builder(recyclerView.context)
                .color(ContextCompat.getColor(recyclerView.context, R.color.bg))
                .thickness(ConvertUtils.dp2px(0f))
                .lastLineVisible(false)
                .create()
        )
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        itemCode = arguments?.getInt(ITEM_CODE) ?: 0
        // The unchecked cast needs the arguments built by newInstance; with no arguments, null
        // cannot be cast and this throws.
        val stringsList = arguments?.getSerializable(ITEM_LIST) as ArrayList<Stream>
        val itemAdapter = ItemAdapter()
        itemAdapter.setOnItemClickListener { adapter, view, position ->
            menuClickListener?.invoke(position, stringsList[position])
            dismiss()
        }
        itemAdapter.setList(stringsList)
        recyclerView.adapter = itemAdapter
        requireView().findViewById<ImageView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.setLayout(
            ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(32f),
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    private inner class ItemAdapter :
        BaseQuickAdapter<Stream, BaseViewHolder>(R.layout.fragment_bottom_definition_dialog) {
        override fun convert(holder: BaseViewHolder, item: Stream) {
            val view = holder.getView<TextView>(R.id.text)
            view.text = item.getDefinitionName()
            // Highlight the currently selected definition
            if (itemCode == holder.bindingAdapterPosition) {
                view.setTextColor(ContextCompat.getColor(view.context, R.color.bg_selected))
            } else {
                view.setTextColor(ContextCompat.getColor(view.context, R.color.color9))
            }
        }

    }


}
