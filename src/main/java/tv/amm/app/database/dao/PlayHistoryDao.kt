/*
 * Reads and writes PlayHistory rows in the shared database.
 */
package tv.amm.app.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import tv.amm.app.database.entity.PlayHistory

@Dao
interface PlayHistoryDao {
    /**
     * REPLACE overwrites a row whose primary key id already exists instead of failing, so saving
     * an entry again updates it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg history: PlayHistory)

    @Delete
    fun delete(history: PlayHistory)

    /**
     * Deletes rows by primary key and returns how many were removed.
     */
    @Delete
    fun deleteAll(all: List<PlayHistory>): Int

    /**
     * Newest first by addTime.
     */
    @Query("select * from PlayHistory order by addTime desc")
    fun getAll(): List<PlayHistory>

    @Query("select * from PlayHistory where dataId = :value ")
    fun getOne(value: String): PlayHistory?
}
