/*
 * One saved search term; the unique index on value allows each term only once.
 */
package tv.amm.app.database.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(indices = [Index(value = ["value"], unique = true)])
data class Search(
    @PrimaryKey(autoGenerate = true)
    val sid: Long? = null,
    val value: String
)
