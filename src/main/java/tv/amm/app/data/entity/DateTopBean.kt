/*
 * Holds one date as string parts, two Int flags and isClick, the only mutable property.
 */
package tv.amm.app.data.entity

data class DateTopBean(
	val strDate:String,
	val strYears:String,
	val strMonth:String,
	val strDay:String,
	val strWeek:String,
	val isExitData:Int,//是否有数据
	val isDay:Int,//是否是当天
	var isClick:Boolean = false

)
