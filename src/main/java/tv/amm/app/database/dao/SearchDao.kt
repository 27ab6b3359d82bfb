/*
 * Stores search terms in the Search table, one row per distinct value.
 */
package tv.amm.app.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import tv.amm.app.database.entity.Search

@Dao
interface SearchDao {
    /**
     * Because value has a unique index, inserting an existing term with a null sid replaces the
     * old row with one that gets a new, higher sid, moving it to the front of the lists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg search: Search)

    @Delete
    fun delete(search: Search)

    /**
     * Highest sid, meaning latest inserted, comes first.
     */
    @Query("select * from Search order by sid desc")
    fun getAll(): List<Search?>?

    @Query("select value from Search order by sid desc")
    fun getAllValue(): List<String>?

    @Delete
    fun deleteAll(all: List<Search>): Int

    @Query("select * from Search where value = :value order by sid desc")
    fun getOne(value: String): Search?
}
