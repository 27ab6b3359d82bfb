/*
 * A base adapter for lists with one item type: every position reports type 0, and the second
 * constructor stores a layout id.
 */
package tv.amm.app.base

abstract class SingleAdapter<T> : BaseAdapter<T> {
    constructor(list: MutableList<out T>) : super(list)
    constructor(list: ArrayList<T>, resId:Int) : this(list) {
        this.resId = resId
    }

    override fun itemType(position: Int): Int {
        return 0
    }

    override fun resId(viewType: Int): Int {
        return -1
    }

}
