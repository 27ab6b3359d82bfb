/*
 * Provides one process-wide Room database named "amm" that holds the PlayHistory and Search tables
 * and hands out a DAO for each. Callers go through instance(), which builds the database on first
 * use and caches it in a companion field. The schema is at version 3, and registered migrations
 * upgrade an existing file from 1 to 2 and then from 2 to 3.
 */
package tv.amm.app.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import tv.amm.app.database.dao.PlayHistoryDao
import tv.amm.app.database.dao.SearchDao
import tv.amm.app.database.entity.PlayHistory
import tv.amm.app.database.entity.Search

@Database(entities = [PlayHistory::class, Search::class], version = 3, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun playHistoryDao(): PlayHistoryDao

    abstract fun searchDao(): SearchDao

    companion object {
        private var _instance: AppDatabase? = null
        val MIGRATION_0_1: Migration = object : Migration(0, 1) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE PlayHistory (id INTEGER,dataId TEXT,groupId TEXT,type TEXT,cover TEXT,playTime INTEGER,PRIMARY KEY(id))")
            }
        }

        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE PlayHistory ADD COLUMN remarks TEXT")
            }
        }

        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE PlayHistory ADD COLUMN content TEXT")
            }
        }

        /**
         * Synchronized on the companion so two threads calling at once cannot build two databases;
         * later calls return the cached object and ignore their context.
         */
        @Synchronized
        fun instance(context: Context): AppDatabase {
            if (_instance == null) {
                // Room chains the registered migrations, so opening a version-1 file runs 1→2 and
                // then 2→3.
                _instance = Room.databaseBuilder(
                    context,
                    AppDatabase::class.java,
                    "amm"
                ).addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .build()
            }
            return _instance!!
        }
    }
}
