/*
 * Serializable holder of a permission code and name, with a mutable selection flag.
 */
package tv.amm.app.data.entity

import java.io.Serializable

data class DynamicPermissionBean(
    var permissionCode: Int,
    var name: String,
    var itemSelected:Boolean //控制是否选中

):Serializable{

}
