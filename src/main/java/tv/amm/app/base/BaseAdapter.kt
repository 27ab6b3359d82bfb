/*
 * Generic RecyclerView adapter that inflates item layouts, hands each item to the subclass's bind,
 * and routes item taps to one of two callbacks. Layout choice uses the fixed resId when it is not
 * -1, otherwise resId(viewType), and itemType supplies the view type. Clicks look up the item by
 * the holder's current layoutPosition at tap time, so they stay correct after items move.
 */
package tv.amm.app.base

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T>(var list: List<T>) : RecyclerView.Adapter<RecyclerViewHolder>() {

    /**
     * Set from the parent in each onCreateViewHolder; reading it before the first holder is
     * created throws.
     */
    lateinit var context: Context
    private var itemClickListener: ItemClickListener<T>? = null
    protected var observer: ((T, Int) -> Unit)? = null

    abstract fun resId(viewType: Int): Int
    /**
     * A value other than -1 forces one layout for every view type.
     */
    protected var resId = -1
    abstract fun bind(holder: RecyclerViewHolder, data: T, position: Int)
    abstract fun itemType(position: Int): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(if (resId == -1) resId(viewType) else resId, parent, false)
        val holder = RecyclerViewHolder(parent.context, view)
        // The observer is read at tap time, so calling click after holders exist still takes
        // effect.
        holder.itemView.setOnClickListener{
            observer?.invoke(list[holder.layoutPosition], holder.layoutPosition)
        }
        // Checked once per holder: holders created after setItemClickListener replace the observer
        // listener, and earlier holders keep the observer.
        if (itemClickListener != null){
            holder.itemView.setOnClickListener{
                itemClickListener?.back(list[holder.layoutPosition], holder.layoutPosition)
            }
        }
        return holder
    }

    fun setData(list: List<T>){
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // Skips binding when position is past the end of list, for example position 5 with a
        // 5-item list.
        if (list.size > position) bind(holder, list[position], position)
    }

    override fun getItemViewType(position: Int): Int {
        return itemType(position)
    }

    fun click(observer: ((T, Int)->Unit)? = null){
        this.observer = observer
    }

    interface ItemClickListener<M>{
        fun back(data: M, p: Int)
    }

    fun setItemClickListener(itemClickListener: ItemClickListener<T>){
        this.itemClickListener = itemClickListener
    }
}
