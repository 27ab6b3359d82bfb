/*
 * Builds 25 sample items once, when the object is first used, and stores each one both in an
 * ordered list and in a map keyed by its id, so views can show them by position or look them up by
 * id.
 */
package tv.amm.app.ui.me.dummy

/**
 * 虚拟内容的辅助类，用于提供示例数据，用于视图。
 */
object DummyContent {

    /**
     * 一个虚拟项目的数组
     */
    val ITEMS: MutableList<DummyItem> = ArrayList()

    /**
     * 一个虚拟项目的映射。按id索引
     */
    val ITEM_MAP: MutableMap<String, DummyItem> = HashMap()

    private const val COUNT = 25

    init {
        // 添加一些示例数据
        for (i in 1..COUNT) {
            addItem(createDummyItem(i))
        }
    }

    private fun addItem(item: DummyItem) {
        ITEMS.add(item)
        // Both collections hold the same instance, and each id is its position as text, so ITEMS
        // and ITEM_MAP stay in step.
        ITEM_MAP[item.id] = item
    }

    private fun createDummyItem(position: Int): DummyItem {
        return DummyItem(position.toString(), "Item $position", makeDetails(position))
    }

    /**
     * Item n gets one header line plus n repeated lines, so item 3's details have four lines in
     * all.
     */
    private fun makeDetails(position: Int): String {
        val builder = StringBuilder()
        builder.append("Details about Item: ").append(position)
        for (i in 0 until position) {
            builder.append("\nMore details information here.")
        }
        return builder.toString()
    }

    /**
     * 虚拟项目的数据类。包含一些基本信息。
     */
    data class DummyItem(val id: String, val content: String, val details: String) {
        override fun toString(): String = content
    }
}
