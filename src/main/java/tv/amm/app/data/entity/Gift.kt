package tv.amm.app.data.entity

/**
 * Only focus is mutable, for selection; isBig of 1 shows it on the big-gift page.
 */
data class Gift(
    val giftId: Long?,            //小礼物id
    val giftName: String?,        //小礼物名字
    val giftPrice: Long?,         //小礼物价格
    val giftType: Long?,          //小礼物类型
    val picUrl: String?,          //小礼物地址(用于大屏显示)
    val showUrl: String?,         //手机显示
    val giftUrl: String?,         //小礼物gif地址
    val isBig: Int,               //【1 大礼物赠送页面显示】【0 不显示】
    val isNewGift: Int,           //是否为新礼物
    var focus: Boolean            //是否选中
)
