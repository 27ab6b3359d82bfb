/*
 * Holds one identity record: person and enterprise names, region, industry, occupation and
 * timestamps.
 */
package tv.amm.app.data.entity

import java.io.Serializable

data class Identity(val id: String,
                    val userId: String,
                    val name: String,
                    val enterpriseName: String,
                    val type: Int = 0,
                    val region: String,
                    val regionCode: String,
                    val industry: String,
                    val occupation: String,
                    val addTime: String , val updateTime:String):Serializable
