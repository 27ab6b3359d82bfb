package tv.amm.app.data.entity

/**
 * Wraps any item with its id and selection state; focus starts false.
 */
data class Focus<T>(
    val data: T,//真实对象
    var isNewGift: Int,//是不是最新礼物
    val id: String,//id
    var focus: Boolean = false//是否被选中
)
