/*
 * Holds one serializable node of a nested country tree.
 */
package tv.amm.app.data.entity

import java.io.Serializable

/**
 * The children list is nullable, and only itemIsSelected can change after construction.
 */
data class CountryEntity(
    val id: String,
    val parentId: String,
    val title: String,
    val en_US: String,
    val zh_HK: String,
    val level: Int,
    val spread: Boolean,
    val checked: Boolean,
    val disabled: Boolean,
    var itemIsSelected: Boolean,
    val children: ArrayList<CountryEntity>?
) : Serializable
