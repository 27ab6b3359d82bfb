package tv.amm.app.data.entity

import androidx.annotation.Keep
import java.util.ArrayList

 /**
  * Every field defaults to null, so rechargeList may be null, not just empty.
  */
 @Keep
 data class PayInfo(
   val paymentCode: String? = null ,// 支付方式 微信 支付宝 anmidie
   val paymentName: String? = null , // 微信
   val rechargeList: ArrayList<Pay>? = null  //充值金额列表	传递 productId
  )
