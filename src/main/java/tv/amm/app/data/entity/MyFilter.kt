/*
 * Immutable pair of non-null codes, compared by value as a data class.
 */
package tv.amm.app.data.entity

data class MyFilter(val typegroupcode: String,
                    val typecode: String)
