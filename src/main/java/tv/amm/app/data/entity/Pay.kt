package tv.amm.app.data.entity

import androidx.annotation.Keep

/**
 * @Describe:充值金额对象
 */
@Keep
data class Pay(

        val buyNum: Long?,  //充值金额 单位：分
        var currency:  String?,  //币种 CNY
        val giveNum: Long?,  // 赠送碟数
        var price: String?,  //价格 报价 单位：分
        val paymentCode: String?,  //支付方式
        val eventRemark: String?,  //事件备注（json）
        val payMoney: Long?,  // 实际支付金额 单位：分
        val productId: String?,  // 商品Id
        val rechargeId: Long?,  // 充值ID
        var focus:Boolean = false
)
