/*
 * Exercises the app's Room database directly through its search and play-history DAOs. Every query
 * goes through off, which runs the block on a new thread against the shared database instance and
 * hands its result or exception back to the test thread.
 */
package tv.amm.app.me

import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.amm.app.AppHost
import tv.amm.app.database.AppDatabase
import tv.amm.app.database.entity.PlayHistory
import tv.amm.app.database.entity.Search

@RunWith(RobolectricTestRunner::class)
class LocalDbTest : AppHost() {

    /** Room refuses queries on the main thread, so the app's database is used from a worker as it would be. */
    private fun <T> off(block: (AppDatabase) -> T): T {
        var r: Result<T>? = null
        // runCatching captures any exception thrown on the worker. join makes sure r is set before
        // it is read.
        thread { r = runCatching { block(AppDatabase.instance(RuntimeEnvironment.getApplication())) } }.join()
        // A failure inside the block is rethrown here, so the test fails instead of r staying
        // null.
        return r!!.getOrThrow()
    }

    @Test
    fun searchInsertAgainMovesTheValueToTheTop() {
        val values = off { db ->
            val dao = db.searchDao()
            dao.insert(Search(value = "alpha"), Search(value = "beta"))
            dao.insert(Search(value = "alpha"))
            dao.getAllValue()
        }
        // The database is shared, so only the two values inserted here are compared. alpha must
        // come before beta because it was inserted again after beta.
        assertEquals(listOf("alpha", "beta"), values!!.filter { it == "alpha" || it == "beta" })
        assertNull(off { it.searchDao().getOne("never typed") })
    }

    @Test
    fun playHistoryIsFoundByItsDataIdAndAnUnplayedOneIsNull() {
        val found = off { db ->
            db.playHistoryDao().insert(PlayHistory(playId = "p1", dataId = 42, groupId = 4, type = "movie", accessProgress = 5))
            db.playHistoryDao().getOne("42")
        }
        assertEquals(listOf("p1", "movie"), listOf(found?.playId, found?.type))
        // Nothing was inserted with data id 43, so getOne gives null.
        assertNull(off { it.playHistoryDao().getOne("43") })
    }
}
