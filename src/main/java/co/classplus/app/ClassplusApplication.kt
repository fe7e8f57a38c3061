/*
 * Builds the app-wide singletons: one event bus, a data manager created on first use over the
 * SQLite download store, and the schedulers.
 */
package co.classplus.app

import android.app.Application
import app.common.rx.AppSchedulerProvider
import app.data.AppDataManager
import app.data.DataManager
import app.data.download.SqliteDownloadStore
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ClassplusApplication : Application() {
    private val eventBus = EventBus()
    /**
     * Built on first access and reused afterwards; the Context handed in is this Application.
     */
    val dataManager: DataManager by lazy { AppDataManager(this, SqliteDownloadStore(this)) }
    val schedulerProvider = AppSchedulerProvider()

    override fun onCreate() {
        super.onCreate()
        // Set here, so ClassplusApplication.instance, which AppUtils.recordEvent reads, throws if
        // read before onCreate.
        instance = this
    }

    fun getEventBus() = eventBus

    /**
     * The app-wide bus: like the chat bus, subscribers see only what is sent after they subscribe.
     */
    class EventBus {
        private val subject = PublishSubject.create<Any>()
        fun send(event: Any) = subject.onNext(event)
        fun toObservable(): Observable<Any> = subject
    }

    companion object {
        /** The running application. */
        lateinit var instance: ClassplusApplication
    }
}
