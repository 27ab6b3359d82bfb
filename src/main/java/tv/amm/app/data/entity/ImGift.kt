/*
 * Describes a gift with its id, name, price, type and image URLs.
 */
package tv.amm.app.data.entity

data class ImGift(  val giftId:Long?,
                    val giftName:String?,
                    val giftPrice:Long?,
                    val giftType:Long?,
                    val picUrl:String?,
                    val showUrl:String?,
                    val giftUrl: String?,
                    val isBig:Int,
                    var focus:Boolean)
