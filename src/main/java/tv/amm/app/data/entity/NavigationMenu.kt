/*
 * Immutable record with nullable menuCode and index, a required show flag and Int sorts.
 */
package tv.amm.app.data.entity

data class NavigationMenu(val menuCode:String?,
                          val show:Boolean,
                          val index:Boolean?,
                          val sorts:Int)
