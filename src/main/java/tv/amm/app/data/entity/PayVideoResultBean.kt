/*
 * Mutable holder for a payDiamond amount, a playerName and a validity string.
 */
package tv.amm.app.data.entity

data class PayVideoResultBean(

    var payDiamond:Long ,
    var playerName:String,
    var validity:String)
