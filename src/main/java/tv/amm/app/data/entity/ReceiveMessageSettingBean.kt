/*
 * Holds a setting name with a mutable selected flag, both changeable, and is Serializable.
 */
package tv.amm.app.data.entity

import java.io.Serializable

data class ReceiveMessageSettingBean(
    var name:String,
    var itemSelected:Boolean
):Serializable
