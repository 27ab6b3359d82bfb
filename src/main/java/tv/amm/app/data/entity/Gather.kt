/*
 * Serializable record whose icon, name, color and jump address may each be null.
 */
package tv.amm.app.data.entity

import java.io.Serializable

data class Gather(
    val icon:String?,
    val name:String?,
    val color:String?,
    val jumpAddress:String?
):Serializable
