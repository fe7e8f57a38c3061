/*
 * Checks that CourseOverviewPresenter saves downloaded lessons into a SqliteDownloadStore and
 * deletes them. The presenter's AppDataManager wraps the same store instance, so each save made
 * through the presenter can be read straight back with findItem and loadAll. The content helper
 * builds a ContentBaseModel where only the id, duration text, max count and max duration change.
 * This lets each test tie one stored column to one input.
 */
package app.data.download

import app.common.constants.ContentType
import app.common.rx.AppSchedulerProvider
import app.course.overview.presenter.CourseOverviewPresenter
import app.course.overview.presenter.CourseOverviewView
import app.data.AppDataManager
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DownloadStoreTest {
    /**
     * JUnit builds a new test-class instance for every test method, so each test gets its own
     * store and presenter.
     */
    private val store = SqliteDownloadStore(RuntimeEnvironment.getApplication())
    private val presenter = CourseOverviewPresenter<CourseOverviewView>(
            AppDataManager(RuntimeEnvironment.getApplication(), store), AppSchedulerProvider(), CompositeDisposable())

    /**
     * The fixed 4_000L argument is the duration the store falls back to when the duration text
     * cannot be parsed, as the second test shows.
     */
    private fun content(id: Int, duration: String?, maxCount: Int?, maxDuration: Long?) = ContentBaseModel(id, "Lesson $id",
            "About $id", null, "https://videos/$id", "key$id", duration, 4_000L, 12L, null, 30L, maxDuration, maxCount)

    @Test
    fun savedContentIsStoredAsVideoAndDeleted() {
        // A max count of -1 and a max duration of 600 should give countLimited 0 and
        // durationLimited 1. The 42 is stored as batchId.
        presenter.saveContent(content(7, "01:02:03", -1, 600L), 42)
        assertEquals(1, presenter.countCoupons("7"))
        val item = store.findItem("7")!!
        assertEquals(ContentType.VIDEO.value.toString(), item.type)
        // The text "01:02:03" is read as hours:minutes:seconds: 3600 + 120 + 3 = 3723 s, which is
        // 3,723,000 ms.
        assertEquals(3_723_000L, item.duration)
        assertEquals(listOf(-1, 42, -1, 0, 1), listOf(item.status, item.batchId, item.videoCountAvailable, item.countLimited, item.durationLimited))
        assertEquals(listOf("-1", "-1", "-1", "-1"), listOf(item.tag, item.label, item.note, item.extra))
        assertEquals(-1L, item.timestamp)

        // countCoupons("7") follows the stored rows: it is 1 after the save and 0 after this
        // delete.
        presenter.deleteContent("7")
        assertEquals(0, presenter.countCoupons("7"))
        assertNull(store.findItem("7"))
    }

    @Test
    fun unparsableDurationFallsBackAndUnknownLimitsCountAsLimited() {
        presenter.saveContent(content(8, "soon", null, -1L), 1)
        // Saving the same id again overwrites the row instead of adding a second one. "05:00" is
        // read as minutes:seconds, which is 300 s or 300,000 ms.
        presenter.saveContent(content(8, "05:00", null, -1L), 1)
        assertEquals(1, store.loadAll().blockingGet().size)
        assertEquals(300_000L, store.findItem("8")!!.duration)

        presenter.saveContent(content(9, "soon", null, -1L), 1)
        val item = store.findItem("9")!!
        assertEquals(4_000L, item.duration)
        // A null max count counts as limited (1), but a max duration of -1 does not (0).
        assertEquals(listOf(1, 0), listOf(item.countLimited, item.durationLimited))
    }
}
