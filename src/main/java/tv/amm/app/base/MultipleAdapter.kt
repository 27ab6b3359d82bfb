/*
 * An abstract adapter base that only passes its list on to BaseAdapter.
 */
package tv.amm.app.base

abstract class MultipleAdapter<T>(list: MutableList<out T>) : BaseAdapter<T>(list)
